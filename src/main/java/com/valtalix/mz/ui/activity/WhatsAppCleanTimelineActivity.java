/*
 * Shows a list of WhatsApp media files selected on an earlier screen, keeps the toolbar title and
 * clean button in step with how many of them are checked, and cleans them. There are two routes:
 * copy to a chosen destination before deleting, or delete after a confirmation dialog. The list is
 * fetched from FileSelectionHelper by an int key from the launching intent, and is handed on by
 * storing it again under a new key. After the clean process reports success, either as an activity
 * result or as a broadcast, cleaned items are dropped and the fragment is rebuilt. A broadcast
 * that arrives while the activity is paused is held in pendingRefresh until onResume.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.WhatsAppMediaType;
import com.valtalix.mz.backend.interfaces.FileItem;
import com.valtalix.mz.backend.data.FileSelectionHelper;
import com.valtalix.mz.backend.data.ItemStatus;
import com.valtalix.mz.backend.localytics.LocalyticsHelper;
import com.valtalix.mz.ui.dialog.BackupAndDeleteDialog;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.fragments.WhatsAppCleanTimelineCollapsedFragment;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppCleanTimelineActivity extends BaseActivity implements WhatsAppCleanTimelineCollapsedFragment.SelectionListener {

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.btnWClean) Button btnWClean;
  @BindView(R.id.frame_container) FrameLayout frameContainer;

  private WhatsAppMediaType mediaType;
  private String mediaTypeTitle = "";
  private Intent resultIntent;

  /**
   * Static, so the collapsed fragment and this activity work on the same list;
   * recalculateSelection casts every element to ItemStatus, so only ItemStatus items may be stored
   * here.
   */
  public static List<FileItem> selectedItems;

  private String sizeText;
  private int selectedCount = 0;
  private long selectedSize = 0;
  /**
   * True between onResume and onPause; the receiver reads it to decide whether the fragment can be
   * swapped now.
   */
  private boolean resumed = false;
  private boolean pendingRefresh = false;

  @Override public boolean isDrawerEnabled() {
    return false;
  }

  @Override public int getLayoutId() {
    return R.layout.activity_whats_app_clean_timeline;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Picasso.with(this).cancelTag("MemoryZone");

    showCollapsedFragment();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE");
    // Registered here and unregistered in onDestroy, so this receiver lives for the whole activity
    // lifetime.
    registerReceiver(cleanDoneReceiver, filter);

  }

  @Override public void initData() {
    mediaType = (WhatsAppMediaType) getIntent().getSerializableExtra("EXTRA_WHATSAPP_MEDIA_TYPE");
    mediaTypeTitle = getString(WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaType));

    // Falls back to -1 when the extra is absent; that key goes to getSelectedFiles unchanged.
    int key = getIntent().getIntExtra("fileSelectionAction", -1);

    selectedItems = FileSelectionHelper.getInstance().getSelectedFiles(key);

    resultIntent = new Intent();
    resultIntent.putExtra("EXTRA_WHATSAPP_MEDIA_TYPE", mediaType);

    // RESULT_OK with the media type is set up front, so the caller gets it however the activity
    // ends, including the early finish when no items remain.
    setResult(RESULT_OK, resultIntent);
  }

  private void showCollapsedFragment() {
    // After a clean removes every item, the list becomes empty and the activity closes instead of
    // showing an empty timeline.
    if ((selectedItems == null) || (selectedItems.size() == 0)) {
      finish();
      return;
    }

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // replace rather than add, so repeated refreshes swap the fragment instead of stacking copies
    // over the same container.
    fragmentTransaction
        .replace(R.id.frame_container, WhatsAppCleanTimelineCollapsedFragment.newInstance(selectedItems, mediaTypeTitle));
    fragmentTransaction.commit();
    // Recomputed after every rebuild so the title and button describe only the items still in the
    // list.
    recalculateSelection();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onSelectionChanged() {
    recalculateSelection();
  }

  @OnClick(R.id.btnWClean)
  public void cleanWhatsAppMedia() {
    showBackupDialog();
  }

  public void showConfirmDialog() {
    MessageDialog dialog = MessageDialog.newInstance(
        getResources().getString(R.string.str_wclean_dialog_title, sizeText),
        getResources().getString(R.string.str_wclean_dialog_msg), getResources().getString(R.string.str_clean),
        getResources().getString(R.string.str_cancel));
    dialog.setCancelable(true);
    dialog.setListener(new MessageDialog.MessageListener() {
      @Override public void onOk() {
        dialog.dismiss();
        Intent intent = new Intent(WhatsAppCleanTimelineActivity.this, WhatsAppCleanProcessActivity.class);
        // Each confirmation stores the current list under a fresh key; the process activity reads
        // the files back through that key.
        intent.putExtra("fileSelectionAction",
            FileSelectionHelper.getInstance().storeSelection(selectedItems));
        // 2225: request code for the clean process result
        WhatsAppCleanTimelineActivity.this.startActivityForResult(intent, ConstantUtils.REQUEST_WHATSAPP_MEDIA_CLEANUP);
      }

      @Override public void onCancel() {
        dialog.dismiss();
      }
    });
    dialog.show(getSupportFragmentManager(), "");
  }

  private void showBackupDialog() {
    BackupAndDeleteDialog dialog = BackupAndDeleteDialog.newInstance();
    dialog.setCancelable(true);
    dialog.setListener(new BackupAndDeleteDialog.BackupAndDeleteListener() {
      // Backup route: goes to the destination picker instead of the confirmation dialog.
      @Override public void onBackupAndDelete() {
        dialog.dismiss();
        startDestinationSelection();
      }

      @Override public void onDelete() {
        dialog.dismiss();
        showConfirmDialog();
      }

      @Override public void onCancel() {
        dialog.dismiss();
      }
    });
    dialog.show(getSupportFragmentManager(), "");
  }

  private void startDestinationSelection() {
    Log.d("WhatsAppCleanTimelineActivity", "startDestinationSelectionScreen");
    Intent intent = new Intent(this, FileOperationActivity.class);

    // Same hand-off as the delete route: the shared list is stored and only its key travels in the
    // intent.
    int key = FileSelectionHelper.getInstance().storeSelection(selectedItems);

    intent.putExtra("fileSelectionAction", key);
    intent.putExtra("fileAction", FileAction.COPY_TO);
    intent.putExtra("isFileSelectionWhatsappCopy", true);

    LocalyticsHelper.eventId = 1115;

    startActivity(intent);
  }

  private void updateTitle() {
    getSupportActionBar()
        .setTitle(getString(R.string.str_whatsapp_timeline_title, mediaTypeTitle, selectedCount));
  }

  private void updateCleanButton() {
    if (selectedCount == 0) {
      btnWClean.setEnabled(false);
      // A low alpha dims the button so the disabled state is visible.
      btnWClean.setAlpha(0.1f);
    } else {
      btnWClean.setEnabled(true);
      btnWClean.setAlpha(1.0f);
    }

    // The size text is refreshed even at zero selected, so the label never shows a stale total.
    btnWClean.setText(getString(R.string.str_clean_size, sizeText));
  }

  /**
   * Both totals are rebuilt from scratch each time; for example, with three items where two
   * checked ones are 1,000 and 2,500 bytes, the count is 2 and the size 3,500, which Formatter
   * then turns into a locale-aware size string.
   */
  private void recalculateSelection() {
    selectedCount = 0;
    selectedSize = 0;
    for (FileItem item : selectedItems) {
      ItemStatus status = (ItemStatus) item;
      if (status.isSelected()) {
        selectedCount++;
        selectedSize += status.getSize();
      }
    }

    sizeText = Formatter.formatFileSize(this, selectedSize);
    updateTitle();
    updateCleanButton();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful result from the cleanup request prunes and refreshes; a cancel leaves the
    // list untouched.
    if (requestCode == ConstantUtils.REQUEST_WHATSAPP_MEDIA_CLEANUP && resultCode == RESULT_OK) {
      removeCleanedItems();
      showCollapsedFragment();
    }
  }

  private void removeCleanedItems() {
    // Iterates a copy because removing from the list being looped over would throw
    // ConcurrentModificationException.
    List<FileItem> itemsCopy = new ArrayList<>(selectedItems);
    for (FileItem item : itemsCopy) {
      // Drops every item whose isCleaned flag is true, whatever its selection state.
      if (((ItemStatus) item).isCleaned()) {
        selectedItems.remove(item);
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    resumed = true;
    // A fragment commit after the state has been saved throws IllegalStateException, so a refresh
    // requested while paused runs here instead.
    if (pendingRefresh) {
      pendingRefresh = false;
      showCollapsedFragment();
    }
  }

  @Override public void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(cleanDoneReceiver);
  }

  public BroadcastReceiver cleanDoneReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Prunes the list at once even when not visible, so the data is current before any deferred
      // rebuild.
      if (intent.getAction().equals("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE")) {
        removeCleanedItems();
        // refresh now if visible, otherwise on next resume
        if (resumed) {
          showCollapsedFragment();
        } else {
          pendingRefresh = true;
        }
      }
    }
  };
}
