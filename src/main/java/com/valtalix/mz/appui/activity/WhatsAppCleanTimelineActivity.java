/*
 * Shows one WhatsApp media category as a timeline fragment and lets the user delete the selected
 * items, or back them up and then delete them. readIntentExtras takes the item list from
 * QueryCache using the fileSelectionAction extra and keeps it in the static cleanItems list. That
 * list is passed to the fragment and registered again in QueryCache for the file-operation and
 * clean-process screens. The fragment reports selection changes through onSelectionUpdated, which
 * recounts the selection and refreshes the toolbar and button. When a clean finishes, either the
 * process result or the WHATSAPP_CLEAN_DONE broadcast drops scanned items and rebuilds the
 * fragment; a broadcast that arrives while paused waits for onResume.
 */
package com.valtalix.mz.appui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.BackupAndDeleteDialog;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.fragments.WhatsAppCleanTimelineCollapsedFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import album.QueryCache;
import album.SelectableFileItem;

import album.FileItem;

import clipboard.ClipboardState;

import model.FileAction;
import model.WhatsAppMediaType;

import base.BaseActivity;

/**
 * Timeline of one WhatsApp media category. The toolbar shows the media type and the
 * selected count; the clean button shows the total size of the selected items.
 */
public class WhatsAppCleanTimelineActivity extends BaseActivity implements WhatsAppCleanTimelineCollapsedFragment.WhatsMediaSelectionListener {

	@BindView(R.id.toolbar)
	Toolbar mToolbar;

	@BindView(R.id.frame_container)
	FrameLayout frameContainer;

	@BindView(R.id.btnWClean)
	Button btnWClean;

	/**
	 * Static, so it is shared beyond this instance, and removeCleanedItems edits it in place
	 * rather than replacing it.
	 */
	public static List<FileItem> cleanItems;
	private WhatsAppMediaType mediaType;

	private String mediaTypeTitle = "";
	private int selectedCount = 0;
	private long selectedSize = 0;
	private String totalSizeText;

	/**
	 * Mirrors onResume/onPause so the broadcast receiver knows whether a fragment transaction can
	 * be committed now; committing after the state is saved makes FragmentTransaction.commit
	 * throw.
	 */
	private boolean resumed = false;
	/**
	 * Set by the receiver when a clean finishes while paused, consumed once by onResume.
	 */
	private boolean pendingRefresh = false;

	private Intent resultIntent;

	private HashMap<WhatsAppMediaType, String> appSuggestion;

	/** Removes cleaned items and refreshes the timeline when a clean has finished. */
	public BroadcastReceiver cleanDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE")) {
				removeCleanedItems();
				if (resumed) {
					showTimelineFragment();
				} else {
					pendingRefresh = true;
				}
			}
		}
	};

	private void showTimelineFragment() {
		// Nothing left to show closes the screen; the caller still gets RESULT_OK with the media
		// type because readIntentExtras already set the result.
		if (cleanItems == null || cleanItems.size() == 0) {
			finish();
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(
				R.id.frame_container,
				WhatsAppCleanTimelineCollapsedFragment.newInstance(cleanItems, mediaTypeTitle)
		);
		transaction.commit();

		// Runs after the replace so the title and button reflect the list as it now stands, e.g.
		// selected items just removed no longer count.
		recalculateSelection();
	}

	/** Shows the media type and the selected count in the toolbar. */
	private void updateTitle() {
		getSupportActionBar().setTitle(
				getString(R.string.str_whatsapp_timeline_title, mediaTypeTitle, selectedCount)
		);
	}

	private void updateCleanButton() {
		// With nothing selected the button is disabled and faded to 0.1 alpha, but its text still
		// shows the formatted zero size.
		if (selectedCount == 0) {
			btnWClean.setEnabled(false);
			btnWClean.setAlpha(0.1f);
		} else {
			btnWClean.setEnabled(true);
			btnWClean.setAlpha(1f);
		}
		btnWClean.setText(getString(R.string.str_clean_size, totalSizeText));
	}

	@OnClick(R.id.btnWClean)
	public void cleanWhatsAppMedia() {
		showBackupAndDeleteDialog();
	}

	private void showBackupAndDeleteDialog() {
		BackupAndDeleteDialog dialog = BackupAndDeleteDialog.newInstance();
		dialog.setCancelable(true);
		dialog.setListener(
				new BackupAndDeleteDialog.ActionListener() {
					@Override
					public void onCancel() {
						dialog.dismiss();
					}

					@Override
					public void onDelete() {
						dialog.dismiss();
						showCleanConfirmDialog();
					}

					@Override
					public void onBackupAndDelete() {
						dialog.dismiss();
						startDestinationSelectionScreen();
					}
				}
		);
		dialog.show(getSupportFragmentManager(), "");
	}

	private  void startDestinationSelectionScreen() {
		Log.d("WhatsAppCleanTimelineActivity", "startDestinationSelectionScreen");
		Intent intent = new Intent(this, FileOperationActivity.class);
		// The list travels as whatever setItemList returns rather than inside the intent, the same
		// way this screen received its own list.
		intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(cleanItems));
		intent.putExtra("fileAction", FileAction.COPY_TO);
		intent.putExtra("isFileSelectionWhatsappCopy", true);
		// startActivity carries no request code, so the code is stored in ClipboardState before
		// the screen is started.
		ClipboardState.requestCode = 1115;
		intent.putExtra("AppSuggestion", appSuggestion);
		startActivity(intent);
	}

	/** Recomputes the selected count and total size, then refreshes the title and button. */
	private void recalculateSelection() {
		selectedCount = 0;
		selectedSize = 0;
		// Every item is cast to SelectableFileItem, so a plain FileItem in the list would throw
		// ClassCastException. For example, two selected items of 500 and 1,500 bytes give a count
		// of 2 and a size of 2,000 bytes, which is then formatted for display.
		for (FileItem item : cleanItems) {
			SelectableFileItem sf = (SelectableFileItem) item;
			if (sf.isSelected()) {
				selectedCount++;
				selectedSize = selectedSize + sf.getSize();
			}
		}
		totalSizeText = Formatter.formatFileSize(this, selectedSize);
		updateTitle();
		updateCleanButton();
	}

	private void removeCleanedItems() {
		// Iterates over a copy so removing from cleanItems mid-loop cannot throw
		// ConcurrentModificationException; only items reporting isScanned are dropped.
		List<FileItem> cleanedItems = new ArrayList<>(cleanItems);
		for (FileItem cleaned : cleanedItems) {
			if (((SelectableFileItem) cleaned).isScanned()) {
				cleanItems.remove(cleaned);
			}
		}
	}

	/** Asks for confirmation before starting the clean process. */
	public void showCleanConfirmDialog() {
		DialogFragment d = MessageDialog.newInstanceWithListener(
				getResources().getString(R.string.str_wclean_dialog_title, totalSizeText),
				getResources().getString(R.string.str_wclean_dialog_msg),
				getResources().getString(R.string.str_clean),
				getResources().getString(R.string.str_cancel),
				new MessageDialog.ResultListener() {
					@Override
					public void onConfirm() {
						Intent process = new Intent(WhatsAppCleanTimelineActivity.this,
								WhatsAppCleanProcessActivity.class);
						process.putExtra("fileSelectionAction",
								QueryCache.getInstance().setItemList(cleanItems));
						process.putExtra("AppSuggestion", appSuggestion);
						// Request code 2225 is the one onActivityResult checks before pruning and
						// refreshing.
						startActivityForResult(process, 2225);
					}

					@Override
					public void onCancel() {
					}
				}
		);
		d.setCancelable(true);
		d.show(getSupportFragmentManager(), "");
	}

	@Override
	public boolean hasNavigationDrawer() {
		return false;
	}

	@Override
	public void readIntentExtras() {
		Intent intent = getIntent();
		mediaType = (WhatsAppMediaType) intent.getSerializableExtra("EXTRA_WHATSAPP_MEDIA_TYPE");
		mediaTypeTitle = getString(WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaType));
		int fileSelectionAction = intent.getIntExtra("fileSelectionAction", -1);
		cleanItems = QueryCache.getInstance().getItemList(fileSelectionAction);
		appSuggestion = (HashMap<WhatsAppMediaType, String>) intent.getSerializableExtra(
				"AppSuggestion");

		// The result is set up front so every exit, including finish on an empty list, returns
		// RESULT_OK carrying the media type.
		resultIntent = new Intent();
		resultIntent.putExtra("EXTRA_WHATSAPP_MEDIA_TYPE", mediaType);
		setResult(Activity.RESULT_OK, resultIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Only a successful clean-process result triggers pruning. If the broadcast has already
		// pruned, the second pass finds nothing more to remove.
		if (requestCode == 2225 && resultCode == Activity.RESULT_OK) {
			removeCleanedItems();
			showTimelineFragment();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Cancels any pending Picasso loads tagged "MemoryZone" before the timeline starts
		// loading.
		Picasso.with(this).cancelTag("MemoryZone");

		// The list must already be loaded by readIntentExtras here; a null list ends the activity
		// immediately.
		showTimelineFragment();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE");
		// From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED keeps
		// other apps from delivering this action.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(cleanDoneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cleanDoneReceiver, filter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving the receiver registered would leak the
		// activity.
		unregisterReceiver(cleanDoneReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// A clean may have finished while paused; refresh now.
		if (pendingRefresh) {
			pendingRefresh = false;
			showTimelineFragment();
		}
	}

	/** Fragment callback when the selection changes. */
	@Override
	public void onSelectionUpdated() {
		recalculateSelection();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_whats_app_clean_timeline;
	}
}
