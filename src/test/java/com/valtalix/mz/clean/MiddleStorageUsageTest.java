/*
 * Checks that the storage usage screen gives the Box source a row whose available space is its
 * total less the bytes of the files in its local folder, and that the row's texts each fit on one
 * line. The test writes two files into the app's "box-server" folder and mounts Box through
 * DataManager. It waits for the mount callback to deliver a MountedSourceEvent, then opens
 * StorageUsageFragment inside FragmentHost and reads the rows of its list. Rows named "My phone"
 * and "SD card" are looked up as well.
 */
package com.valtalix.mz.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.box.androidsdk.content.LocalBox;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.cloud.MiddleCloudTest;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.ui.fragment.StorageUsageFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The middle generation's storage usage: a row per source with its free and total space. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiddleStorageUsageTest {

  @Test
  public void eachSourceShowsTheSpaceItsFilesTake() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The two files written here total 3000 + 2000 = 5000 bytes, which is the amount the expected
    // available value subtracts from LocalBox.TOTAL below.
    File box = new File(app.getFilesDir(), "box-server");
    box.mkdirs();
    Files.write(new File(box, "report.pdf").toPath(), new byte[3000]);
    Files.write(new File(box, "photo.jpg").toPath(), new byte[2000]);
    DataManager data = DataManager.getInstance();
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The double cast lets the untyped callback that MiddleCloudTest.await supplies pass as an
    // ISDCallback<MountedSourceEvent>. The instanceof check makes any other result of the mount
    // fail the test before the screen is opened.
    assertTrue(MiddleCloudTest.await(cb -> data.mount(activity, data.getRootForMemorySource(MemorySource.BOX), MemorySource.BOX,
        (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb)) instanceof MountedSourceEvent);

    // The "fragment" extra carries the class name of the fragment that FragmentHost is to show.
    FragmentHost host = Robolectric.buildActivity(FragmentHost.class, new Intent(app, FragmentHost.class)
        .putExtra("fragment", StorageUsageFragment.class.getName())).setup().get();
    // The rows are read only once the storage detail layout is on show.
    Steps.waitFor(() -> host.findViewById(R.id.rl_storage_detail).isShown());

    View boxRow = Screens.row(host.findViewById(R.id.rv_storage_usage), "Box");
    // Both expected texts go through Formatter.formatFileSize with the app context, so they use
    // the same units and rounding as the screen.
    assertEquals(Formatter.formatFileSize(app, LocalBox.TOTAL - 5000),
        ((TextView) boxRow.findViewById(R.id.tv_item_available_val)).getText().toString());
    assertEquals(Formatter.formatFileSize(app, LocalBox.TOTAL),
        ((TextView) boxRow.findViewById(R.id.tv_item_total_val)).getText().toString());
    // each of its texts shows whole, on one line, at the width the row gets
    for (int id : new int[] {R.id.tv_storage_type, R.id.tv_item_available_val, R.id.tv_item_total_val}) {
      TextView text = boxRow.findViewById(id);
      // A text passes only when it has one line and its measured width fits the view's width less
      // both paddings; for example, a 300 px view with 16 px of padding on each side leaves 268
      // px. The class runs in native graphics mode, so measureText gives rendered widths.
      assertTrue(text.getText() + " is cut", text.getLineCount() == 1 && text.getPaint().measureText(text.getText().toString())
          <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
    }
    // the phone is listed too, and the card that is not in is offered
    Screens.row(host.findViewById(R.id.rv_storage_usage), "My phone");
    Screens.row(host.findViewById(R.id.rv_storage_usage), "SD card");
  }
}
