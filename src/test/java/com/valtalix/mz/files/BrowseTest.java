/*
 * Drives the phone-storage folder screen end to end. It lists the storage root, opens a subfolder
 * and re-sorts it by size through the sort dialog. It then opens one file and checks which preview
 * activity receives it. The files are written first, and each check polls the list text before it
 * asserts.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import album.FileItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseTest {
  @Test
  public void opensTheStorageRootAndAFolderSortedAsChosenAndAFileByItsType() throws Exception {
    // The three sizes differ, so a size sort has one strict order: small.txt is 1 byte, medium.txt
    // is 11 and big.txt is 23.
    file("Docs/medium.txt", "hello hello");
    file("Docs/big.txt", "hello hello hello hello");
    file("Docs/small.txt", "h");
    file("top.txt", "x");
    FolderContentActivity folder = openFolder();
    waitUntil(() -> texts(list(folder)).contains("Docs"));
    assertTrue(texts(list(folder)).contains("top.txt"));

    tapRow(list(folder), "Docs");
    waitUntil(() -> texts(list(folder)).contains("small.txt"));
    shadowOf(folder).clickMenuItem(R.id.action_more);
    idle();
    // The lookup comes after idle(), so the menu click has already run; if no fragment is tagged
    // "sort", findFragmentByTag returns null and the cast-then-getDialog line throws a
    // NullPointerException.
    Dialog sort = ((DialogFragment) folder.getSupportFragmentManager().findFragmentByTag("sort")).getDialog();
    sort.findViewById(R.id.rb_sort_size).performClick();
    sort.findViewById(R.id.btn_asc).performClick();
    // matches() must cover the whole text, hence the outer .*; the pattern only asks that the
    // three names appear in ascending size, whatever lies between them.
    waitUntil(() -> texts(list(folder)).matches(".*small.txt.*medium.txt.*big.txt.*"));
    assertTrue(texts(list(folder)), texts(list(folder)).matches(".*small.txt.*medium.txt.*big.txt.*"));

    tapRow(list(folder), "medium.txt");
    AppZipDocumentMiscActivity preview = next(folder, AppZipDocumentMiscActivity.class);
    // The preview receives the tapped row as a serialized FileItem under "fileMetaData", so its
    // name shows which file was opened.
    FileItem opened = (FileItem) preview.getIntent().getSerializableExtra("fileMetaData");
    assertEquals("medium.txt", opened.getName());
  }

}
