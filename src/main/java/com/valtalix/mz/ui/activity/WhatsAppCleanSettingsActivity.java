/*
 * Scans the media folder of each WhatsAppMediaType in turn, lists the results as groups and lets
 * the user choose which groups to clean. scanNextMediaType chains the scans through StorageManager
 * callbacks. Each result is stored in mediaGroups and added to the running totals totalCount,
 * selectedCount and totalSize, which drive the size label and the clean button. Changes to a
 * group's selection adjust those totals step by step, while a clean-done broadcast triggers a full
 * recount or closes the screen. The clean button opens a backup-or-delete dialog, which leads
 * either to a copy destination picker or to a confirmation that starts the clean process screen.
 */
package com.valtalix.mz.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.WhatsAppMediaType;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.model.CleanFileStats;
import com.valtalix.mz.backend.model.FileSelectionHelper;
import com.valtalix.mz.backend.model.ItemStatus;
import com.valtalix.mz.backend.model.ScanResult;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.ui.adapter.WhatsAppCleanFileTypeAdapter;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.dialog.BackupAndDeleteDialog;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhatsAppCleanSettingsActivity extends BaseActivity implements WhatsAppCleanFileTypeAdapter.OnMediaTypeClickListener {
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.tvWCleanSize)
	TextViewCustomFont tvWCleanSize;
	@BindView(R.id.tvWCleanText)
	TextViewCustomFont tvWCleanText;
	@BindView(R.id.tvSelectItems)
	TextViewCustomFont tvSelectItems;
	@BindView(R.id.rvWClean)
	RecyclerView rvWClean;
	@BindView(R.id.btnWCleanParent)
	LinearLayout btnWCleanParent;
	@BindView(R.id.btnWClean)
	ButtonCustomFont btnWClean;
	@BindView(R.id.imgWCleanEmpty)
	ImageView imgWCleanEmpty;

	WhatsAppCleanFileTypeAdapter adapter;
	/**
	 * Fixes both the scan order and the adapter's row order, so a row's position equals its type's
	 * ordinal.
	 */
	WhatsAppMediaType[] mediaTypes = WhatsAppMediaType.values();
	/**
	 * Index of the type being scanned; once it reaches mediaTypes.length, every scan has been
	 * started.
	 */
	private int mediaTypeIndex = 0;
	/**
	 * Session ids returned by scanFolder; a success callback is acted on only when its scan id is
	 * still in this list, and that id is removed on first use.
	 */
	private List<String> pendingScanPaths = new ArrayList<>();
	/**
	 * The same map instance is handed to the adapter, so entries added here appear in the list
	 * after the next notify call.
	 */
	private Map<WhatsAppMediaType, CleanFileStats> mediaGroups = new HashMap<>();
	/**
	 * Formatted form of totalSize, reused by the size text, the button, the confirmation title and
	 * the free-space description.
	 */
	private String sizeLabel = null;
	/**
	 * Sum of the selected sizes of the selected groups only, while totalCount counts the files of
	 * every group.
	 */
	private long totalSize = 0;
	private int selectedCount = 0;
	private int totalCount = 0;
	/**
	 * Set when the last scan result has been handled; until then the button stays disabled and row
	 * clicks are ignored.
	 */
	private boolean scanComplete = false;

	public BroadcastReceiver cleanDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE")) {
				// openDestinationPicker sets this flag to true, so the copy flow closes the
				// screen, while any other sender falls through to pruning the cleaned files.
				boolean clearStack = intent.getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
				if (clearStack) {
					finish();
				} else {
					onCleanDone();
				}
			}
		}
	};

	@Override
	public boolean hasNavigationDrawer() {
		return false;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_whatsapp_clean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		// The title text gets the custom font before it is set, and the home button shows as up.
		getSupportActionBar().setTitle(FontManager.getInstance().applyFont(WhatsAppCleanSettingsActivity.this, getResources().getString(R.string.str_whatsapp_clean), "common_sans_regular.otf"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Builds the views and the adapter before the first scan, because handleScanResult writes
		// to both.
		setupList();
		scanNextMediaType();

		AnalyticsTracker.getInstance().tagScreen("Clean up WhatsApp Media");

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE");
		// Registered here and unregistered in onDestroy.
		registerReceiver(cleanDoneReceiver, filter);

	}

	private void setupList() {
		totalCount = 0;
		selectedCount = 0;
		totalSize = 0;

		// The totals are reset to zero first, so the label shows a zero size until results arrive.
		sizeLabel = Formatter.formatFileSize(this, totalSize);
		tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeLabel));
		// mediaTypeIndex is 0 here, so the text names the first type being scanned.
		String mediaType = getString(WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaTypes[mediaTypeIndex]));
		tvWCleanText.setText(getResources().getString(R.string.str_scanning, mediaType));
		updateCleanButton();

		rvWClean.setLayoutManager(new LinearLayoutManager(this));
		adapter = new WhatsAppCleanFileTypeAdapter(mediaTypes, this, this, mediaGroups);
		rvWClean.setAdapter(adapter);

	}

	private void updateCleanButton() {
		// Three states. Before scanning ends, the button is disabled. After scanning with no
		// files, the button bar is hidden. Otherwise it is enabled only when selectedCount > 0.
		// For example, with 5 files found and 0 selected, it is visible but disabled at alpha 0.1.
		if (scanComplete) {
			if (totalCount == 0) {
				btnWCleanParent.setVisibility(View.GONE);
			} else {
				if (selectedCount == 0) {
					btnWClean.setEnabled(false);
					btnWClean.setAlpha(0.1f);
					btnWCleanParent.setVisibility(View.VISIBLE);
				} else {
					btnWClean.setEnabled(true);
					btnWClean.setAlpha(1);
					btnWCleanParent.setVisibility(View.VISIBLE);
				}
			}
		} else {
			btnWClean.setEnabled(false);
			btnWClean.setAlpha(0.1f);
			btnWCleanParent.setVisibility(View.VISIBLE);
		}
		// The text is refreshed in every state, so it always carries the current sizeLabel.
		btnWClean.setText(getString(R.string.str_clean_size, sizeLabel));
	}

	// Media types are scanned one after another; each finished scan starts the next one.
	private void scanNextMediaType() {
		// Ends the chain once all types have been requested.
		if (mediaTypeIndex < mediaTypes.length) {
			ResultCallback<ScanResult> callback = new ResultCallback<ScanResult>() {
				@Override
				public void onSuccess(ScanResult scanResult) {

					String path = scanResult.getScanId();

					if (pendingScanPaths.contains(path)) {
						pendingScanPaths.remove(path);
						// The index is advanced and the next scan started before the UI update is
						// posted. handleScanResult therefore sees the index of the type now
						// scanning: with three types, after the first result it is 1, and after
						// the last it is 3.
						mediaTypeIndex++;
						scanNextMediaType();

						// The callback is not assumed to run on the main thread, so view updates
						// are posted to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleScanResult(scanResult);
							}
						});
					}
				}

				@Override
				public void onError(OperationError operationError) {
					if (pendingScanPaths.isEmpty()) {
						pendingScanPaths.clear();
					}

				}
			};
			String path = WhatsAppMediaType.getWhatsAppMediaTypePath(mediaTypes[mediaTypeIndex]);
			String scanSessionID = StorageManager.getInstance().scanFolder(path, callback, MemorySource.INTERNAL);
			// The id is recorded so that onSuccess can match the result to this request.
			pendingScanPaths.add(scanSessionID);
		}
	}

	private void handleScanResult(ScanResult result) {
		CleanFileStats stats = result.getStats();
		// Keyed by the type the stats report, not by mediaTypes[mediaTypeIndex], which has already
		// moved on.
		this.mediaGroups.put(stats.getMediaType(), stats);

		this.totalCount += stats.getFileCount();
		this.selectedCount += stats.getSelectedCount();
		this.totalSize += stats.getSelectedSize();

		sizeLabel = Formatter.formatFileSize(this, totalSize);
		tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeLabel));
		// Because the index was advanced before this runs, a value below length means more scans
		// are pending.
		if (mediaTypeIndex < mediaTypes.length) {
			String mediaType = getString(WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaTypes[mediaTypeIndex]));
			tvWCleanText.setText(getResources().getString(R.string.str_scanning, mediaType));
		} else {
			scanComplete = true;
			tvWCleanText.setText(getResources().getString(R.string.str_can_be_cleaned));
			// When nothing was found in any type, the list is swapped for the empty image and
			// message.
			if (totalCount == 0) {
				tvWCleanText.setVisibility(View.INVISIBLE);
				rvWClean.setVisibility(View.GONE);
				imgWCleanEmpty.setVisibility(View.VISIBLE);
				tvSelectItems.setText(getResources().getString(R.string.str_whatsapp_no_items_to_clean));
			} else {
				tvWCleanText.setVisibility(View.VISIBLE);
				rvWClean.setVisibility(View.VISIBLE);
				imgWCleanEmpty.setVisibility(View.GONE);
				tvSelectItems.setText(getResources().getString(R.string.str_select_items_clean));
			}
			updateCleanButton();
		}
		adapter.notifyDataSetChanged();
	}

	private void refreshMediaType(WhatsAppMediaType mediaType) {
		// With no files left in any group, there is nothing to show, so the screen closes.
		if (!hasScannedItems()) {
			finish();
			return;
		}
		CleanFileStats stats = this.mediaGroups.get(mediaType);
		int ic = 0;
		long bc = 0;

		for (FileMetaData item : stats.getFiles()) {
			// Each file in a group must be an ItemStatus, or this cast throws.
			ItemStatus itemStatus = (ItemStatus) item;
			if (itemStatus.isChecked()) {
				ic += 1;
				bc += itemStatus.getSize();
			}
		}

		// Only a selected group counts toward the totals, so its old contribution is swapped for
		// the new one. For example, selectedCount 10, 4 checked before and 6 now gives 10 - 4 + 6
		// = 12.
		if (stats.isSelected()) {
			this.selectedCount -= stats.getSelectedCount();
			this.selectedCount += ic;

			this.totalSize -= stats.getSelectedSize();
			this.totalSize += bc;
		}

		// Stored even for an unselected group, so selecting it later adds the fresh values in
		// onItemSelectionChanged.
		stats.setSelectedCount(ic);
		stats.setSelectedSize(bc);

		sizeLabel = Formatter.formatFileSize(this, totalSize);
		tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeLabel));

		updateCleanButton();
		// The row position is the ordinal, which matches the adapter built from values().
		adapter.notifyItemChanged(mediaType.ordinal());

	}

	/**
	 * Full recount used after a clean, when files may have been removed from several groups.
	 */
	private void recalculateSelection() {
		if (!hasScannedItems()) {
			finish();
			return;
		}
		totalCount = 0;
		selectedCount = 0;
		totalSize = 0;
		for (CleanFileStats stats : this.mediaGroups.values()) {
			this.totalCount += stats.getFileCount();
			// Unselected groups keep their stored selected count and size unchanged.
			if (stats.isSelected()) {
				int ic = 0;
				long bc = 0;

				for (FileMetaData item : stats.getFiles()) {
					ItemStatus itemStatus = (ItemStatus) item;
					if (itemStatus.isChecked()) {
						ic += 1;
						bc += itemStatus.getSize();
					}
				}

				this.selectedCount += ic;

				this.totalSize += bc;

				stats.setSelectedCount(ic);
				stats.setSelectedSize(bc);

			}
		}
		sizeLabel = Formatter.formatFileSize(this, totalSize);
		tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeLabel));
		updateCleanButton();
		adapter.notifyDataSetChanged();
	}

	private boolean hasScannedItems() {
		// Returns false for an empty map, which closes the screen in both callers.
		for (CleanFileStats stats : this.mediaGroups.values()) {
			if (stats.getFiles().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Toggles a whole group. It adds or subtracts the group's stored selected size and count, so
	 * the totals stay consistent only while those stored values match what was last added.
	 */
	public void onItemSelectionChanged(boolean isSelected, int position, CleanFileStats stats) {
		// For null stats, the labels and button are still redrawn with the unchanged sizeLabel.
		if (stats != null) {
			if (isSelected) {
				stats.setSelected(true);
				this.totalSize += stats.getSelectedSize();
				this.selectedCount += stats.getSelectedCount();

			} else {
				this.totalSize -= stats.getSelectedSize();
				this.selectedCount -= stats.getSelectedCount();
				stats.setSelected(false);
			}
			sizeLabel = Formatter.formatFileSize(this, totalSize);
		}
		tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeLabel));
		updateCleanButton();
		adapter.notifyItemChanged(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Treats the toolbar up button as back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(WhatsAppMediaType mediaType, int position) {
		if (scanComplete) {
			CleanFileStats stats = this.mediaGroups.get(mediaType);

			Intent intent = new Intent(this, WhatsAppCleanTimelineActivity.class);
			// The file list travels as the value returned by storeSelection rather than as the
			// list itself.
			intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeSelection(stats.getFiles()));
			// Sent along so the returned result can name the group that refreshMediaType must
			// recount.
			intent.putExtra("EXTRA_WHATSAPP_MEDIA_TYPE", stats.getMediaType());
			startActivityForResult(intent, ConstantUtils.REQUEST_WHATSAPP_MEDIA_SELECTION);
		}
	}

	@OnClick(R.id.btnWClean)
	public void cleanWhatsAppMedia() {
		showBackupDialog();
	}

	public void showCleanConfirmation() {
		MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.str_wclean_dialog_title, sizeLabel), getResources().getString(R.string.str_wclean_dialog_msg),
				getResources().getString(R.string.str_clean), getResources().getString(R.string.str_cancel));
		dialog.setCancelable(true);
		dialog.setListener(new MessageDialog.MessageListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				List files = new ArrayList();
				// Gathers the full file lists of every selected group.
				for (CleanFileStats stats : mediaGroups.values()) {
					if (stats.isSelected()) {
						files.addAll(stats.getFiles());
					}
				}
				Intent intent = new Intent(WhatsAppCleanSettingsActivity.this, WhatsAppCleanProcessActivity.class);
				intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeSelection(files));
				// A RESULT_OK for this request closes the screen in onActivityResult.
				startActivityForResult(intent, ConstantUtils.REQUEST_WHATSAPP_MEDIA_CLEANUP);
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show(getSupportFragmentManager(), "");
	}

	private void showBackupDialog() {
		BackupAndDeleteDialog dialog = BackupAndDeleteDialog.newInstance();
		dialog.setCancelable(true);
		dialog.setListener(new BackupAndDeleteDialog.BackupAndDeleteListener() {
			@Override
			public void onBackupAndDelete() {
				dialog.dismiss();
				// Backing up first goes through the copy destination picker, while deleting goes
				// straight to the confirmation.
				openDestinationPicker();
			}

			@Override
			public void onDelete() {
				dialog.dismiss();
				showCleanConfirmation();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show(getSupportFragmentManager(), "");
	}

	private void openDestinationPicker() {
		Log.d("WhatsAppCleanSettingsActivity", "startDestinationSelectionScreen");
		List files = new ArrayList();
		for (CleanFileStats stats : mediaGroups.values()) {
			if (stats.isSelected()) {
				files.addAll(stats.getFiles());
			}
		}
		Intent intent = new Intent(this, FileOperationActivity.class);
		intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeSelection(files));
		// Copies the selection elsewhere, passing totalSize as the free space needed and sizeLabel
		// inside the description.
		intent.putExtra("fileAction", FileAction.COPY_TO);
		intent.putExtra("isFileSelectionWhatsappCopy", true);
		intent.putExtra("FileSelectionWhatsappCopyDescription", getString(R.string.s_of_free_space_required, sizeLabel));
		intent.putExtra("FileSelectionWhatsappCopyTotalSizeRequired", totalSize);
		// Started without a result, so this screen learns of completion through the broadcast
		// carrying this flag.
		intent.putExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", true);
		Analytics.sourceScreen = 1115;
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled selection screen leaves the totals as they were.
		if (requestCode == ConstantUtils.REQUEST_WHATSAPP_MEDIA_SELECTION && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Serializable serializable = data.getSerializableExtra("EXTRA_WHATSAPP_MEDIA_TYPE");
				WhatsAppMediaType mediaType = (WhatsAppMediaType) serializable;
				refreshMediaType(mediaType);
			}
		} else if (requestCode == ConstantUtils.REQUEST_WHATSAPP_MEDIA_CLEANUP && resultCode == Activity.RESULT_OK) {
			finish();
		}

	}

	// Drops the files that the clean operation has already removed.
	private void onCleanDone() {
		for (CleanFileStats stats : this.mediaGroups.values()) {
			if (stats.isSelected()) {
				// Iterates a copy because items are removed from stats.getFiles() inside the loop,
				// which would otherwise fail while iterating the same list.
				List<FileMetaData> tempList = new ArrayList(stats.getFiles());
				for (FileMetaData item : tempList) {
					ItemStatus itemStatus = (ItemStatus) item;
					if (itemStatus.isCleaned()) {
						// Only selected groups are pruned, and only the items marked as cleaned.
						stats.getFiles().remove(item);
					}
				}
			}
		}
		recalculateSelection();
	}

	@Override
	public void onDataRefresh() {

	}

	@Override
	protected void onDestroy() {
		// Once cleared, any scan result arriving later fails the id check in onSuccess and is
		// dropped.
		if (!pendingScanPaths.isEmpty()) {
			pendingScanPaths.clear();
		}
		super.onDestroy();
		unregisterReceiver(cleanDoneReceiver);
	}
}
