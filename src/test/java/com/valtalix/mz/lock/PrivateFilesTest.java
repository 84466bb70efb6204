package com.valtalix.mz.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.MMM;
import com.valtalix.mz.R;
import com.valtalix.mz.Settings;
import com.valtalix.mz.Steps;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudListOTG;
import com.valtalix.mz.otg.OnTheGoReceiver;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.provider.MMMProviderTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Private files' password. Setting a password needs the key that PrivateManager derives with a key
 * factory whose name the code keeps hidden, so no password can be set here (README): Settings
 * refuses to change or recover one, and the new password's dialog ends there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateFilesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void withoutAPasswordSettingsNeitherChangesNorRecoversOne() {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    for (int button : new int[] {R.id.changePass, R.id.forgotPass}) {
      ShadowToast.reset();
      settings.findViewById(button).performClick();
      assertEquals(settings.getString(R.string.need_pass), ShadowToast.getTextOfLatestToast());
    }
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void unlockingADrivesPrivateFileAsksForANewPasswordUpToItsKey() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File usb = tmp.newFolder("usb");
    MMMProviderTest.write(new File(usb, "DCIM"), "pic.jpg" + com.valtalix.mz.Utils.PRIVATE_EXTENSTION, 300_000);
    HostApp.plugUsbDrive(usb);
    new OnTheGoReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
    MMM main = Robolectric.buildActivity(MMM.class).setup().get();
    CloudConstants.getCloudScanDialog(main, 14, true).show();
    Steps.waitFor(() -> OtgManager.getInstance().getScanStatus(app) == 2);

    // the drive's photos, the private one's options: unlock it, on a phone with no password yet
    CloudListOTG list = Robolectric.buildActivity(CloudListOTG.class,
        new Intent(app, CloudListOTG.class).putExtra("memoryType", 14).putExtra("fileType", 1)).setup().get();
    Steps.idle();
    ListView photos = list.findViewById(R.id.image_listview);
    photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getAdapter().getView(0, null, photos), 0, 0);
    AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
    int unlock = 0;
    while (!options.getListView().getAdapter().getItem(unlock).toString().equals(list.getString(R.string.unlockprivate))) unlock++;
    shadowOf(options).clickOnItem(unlock);
    Steps.idle();
    Dialog password = ShadowDialog.getLatestDialog();
    assertTrue(password.isShowing());
    Spinner question = password.findViewById(R.id.pass_question);
    assertEquals(list.getString(R.string.password_question_0), ((TextView) question.getSelectedView()).getText().toString());

    // the password is checked: too short, then not the same twice, then an answer is wanted
    entered(password, "abc", "abc", "");
    assertEquals(list.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());
    entered(password, "secret", "secrets", "");
    assertEquals(list.getString(R.string.password_do_not_match), ShadowToast.getTextOfLatestToast());
    entered(password, "secret", "secret", "");
    assertEquals(list.getString(R.string.write_answer), ShadowToast.getTextOfLatestToast());
    // a good one goes to PrivateManager, which ends where it derives its key
    assertThrows(NullPointerException.class, () -> entered(password, "secret", "secret", "Rex"));
    assertNull(PrivateManager.getInstance().getPassword(app));
  }

  /** Types the password twice and the answer into the new password's dialog, and taps set. */
  private static void entered(Dialog dialog, String password, String again, String answer) {
    ((EditText) dialog.findViewById(R.id.password1)).setText(password);
    ((EditText) dialog.findViewById(R.id.password2)).setText(again);
    ((EditText) dialog.findViewById(R.id.pass_answer)).setText(answer);
    dialog.findViewById(R.id.set_btn).performClick();
  }
}
