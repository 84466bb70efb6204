/*
 * Backup-and-restore screen that lists existing backups found on connected storage, launches the
 * backup settings screens, and shows the progress of a running device or social media backup. On
 * each resume it fetches backup mapper files, falling back to legacy ones when none match, copies
 * them into the app cache, parses each into a BackupItem and shows them in the list. Request ids
 * in pendingRequestIds tie each asynchronous storage callback to a live request. While a backup
 * runs, this activity registers with the service and receives progress and status calls, caching
 * the last texts and status so a tap on the progress bar can open the detailed process screen.
 */
package com.valtalix.mz.ui.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.BackupResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.CleanType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.results.BackupFileList;
import com.valtalix.mz.backend.results.FileListResult;
import com.valtalix.mz.backend.results.operation.OperationResult;
import com.valtalix.mz.backend.data.FileMetaData;
import com.valtalix.mz.backend.data.StorageDevice;
import com.valtalix.mz.backend.model.BackupItem;
import com.valtalix.mz.backend.model.BackupMetaData;
import com.valtalix.mz.backend.model.BackupModelManager;
import com.valtalix.mz.backend.model.FolderItem;
import com.valtalix.mz.backend.model.MapperFile;
import com.valtalix.mz.backend.model.SourceLocation;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.adapter.BackupListAdapter;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.GridSpacingDecoration;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class BackupTypeActivity extends BaseActivity implements BackupListAdapter.OnItemClickListener
{

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.rvBackupList) RecyclerView rvBackupList;
	@BindView(R.id.nestedScrollView) NestedScrollView nestedScrollView;
	@BindView(R.id.tvAutoBackupSummary) TextViewCustomFont tvAutoBackupSummary;
	@BindView(R.id.tvRestore) TextViewCustomFont tvRestore;

	@BindView(R.id.totalProgressPercentage) TextViewCustomFont totalProgressPercentage;
	@BindView(R.id.pbFileTransferOverall) ProgressBar pbFileTransferOverall;
	@BindView(R.id.tvTotalProgress) TextViewCustomFont tvTotalProgress;
	@BindView(R.id.rl_copy_move_progress)
	RelativeLayout rlProgressStatusLayout;
	@BindView(R.id.imgLoadingFiles) ImageView imgLoadingFiles;

	/**
	 * Whichever backup service updateBackupProgress last found running; it stays set after that
	 * backup ends, so onProgressStatusClick can still pick the matching extras.
	 */
	private Service backupService;
	/**
	 * Metadata from the last onBackupStatus call, sent to the process screen under the
	 * fileMetaData key for device backups.
	 */
	private BackupMetaData fileMetaData;
	/**
	 * Size text from the latest progress update and the short status text from the latest status
	 * update; both are passed to the process screen as extras.
	 */
	private String totalSizeText, smallDescription;
	/**
	 * Source and type from the last progress callback, used when the service is no longer running
	 * and can't be asked for them.
	 */
	private MemorySource memorySource;
	private BackupType backupType;
	/**
	 * Result text for the process screen; reset to null by updateBackupProgress when no backup of
	 * either kind is running.
	 */
	private String backupResult;
	private BackupResult lastStatus;
	/**
	 * Public flag cleared in onResume and set in onStop and onDestroy; nothing in this class reads
	 * it.
	 */
	public boolean paused;
	/**
	 * Social media backup metadata from the last onSocialMediaBackupStatus call, sent under the
	 * same fileMetaData key when the social media service is the tracked one.
	 */
	private BackupFileList socialMediaMetaData = null;


	/**
	 * Ids returned by the storage calls still awaiting a reply; a callback whose id is no longer
	 * listed is ignored, so replies to an older reload do nothing.
	 */
	private List<String> pendingRequestIds = new ArrayList<>();
	private BackupListAdapter backupListAdapter;

	@Override protected void onCreate(Bundle bundle)
	{
		// Binding must run after super.onCreate, which presumably sets the layout from
		// getLayoutId, or the @BindView fields would stay null.
		super.onCreate(bundle);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);

		// Title text is wrapped by FontManager with a bundled font instead of being set as a plain
		// resource string.
		getSupportActionBar().setTitle(
			FontManager.getInstance().applyFont(this, getResources().getString(R.string.backup_and_restore), "common_sans_regular.otf"));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		rvBackupList.setLayoutManager(new LinearLayoutManager(this));
		// Spacing decoration with a span count of 1 to match the single-column linear layout.
		rvBackupList.addItemDecoration(
			new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.backup_gridline_margin), 1));
		AnalyticsTracker.getInstance().tagScreen("Backup and Restore");
	}

	@Override public void onResume()
	{
		super.onResume();
		// Summary text is refreshed here rather than in onCreate, so a change made in the auto
		// backup settings screen shows on return.
		paused = false;
		tvAutoBackupSummary.setText(getString(AppPreferences.getInstance().isAutoBackupEnabled() ? R.string.on : R.string.off));

		// Rebuilding the list on every resume picks up backups made, restored or deleted while
		// this screen was hidden.
		reloadBackupEntries();

		updateBackupProgress();
	}

	@Override protected void onStop()
	{
		super.onStop();
		paused = true;
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		paused = true;
	}

	private void updateBackupProgress()
	{
		// Device backup is checked before social media backup; if both report running, only the
		// device backup is shown and registered.
		if (com.valtalix.mz.backend.backup.BackupService.isBackupInProgress())
		{
			backupService = BackupService.getInstance();
			((BackupService)backupService).setActivity(this);
			int progress = ((BackupService)backupService).getProgress();
			pbFileTransferOverall.setProgress(progress);
			tvTotalProgress.setText(getResources().getString(R.string.backingup, ((BackupService)backupService).getSizeText()));
			totalProgressPercentage.setVisibility(View.VISIBLE);
			rlProgressStatusLayout.setVisibility(View.VISIBLE);
			totalProgressPercentage.setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
		}
		else if (SocialMediaBackupService.isBackupInProgress())
		{
			backupService = SocialMediaBackupService.getInstance();
			((SocialMediaBackupService)backupService).setActivity(this);
			int progress = ((SocialMediaBackupService)backupService).getProgress();
			pbFileTransferOverall.setProgress(progress);
			tvTotalProgress.setText(getResources().getString(R.string.backingup, ((SocialMediaBackupService)backupService).getSizeText()));
			totalProgressPercentage.setVisibility(View.VISIBLE);
			rlProgressStatusLayout.setVisibility(View.VISIBLE);
			totalProgressPercentage.setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
		}
		// Hides the progress bar and forgets the last result only when neither service is running;
		// a finished backup's status text is therefore not shown on the next resume.
		if(!BackupService.isBackupInProgress() && !SocialMediaBackupService.isBackupInProgress())
		{
			rlProgressStatusLayout.setVisibility(View.GONE);
			backupResult = null;
		}

	}

	/**
	 * Builds the extras for the process screen from the tracked service. If backupService is null
	 * because no backup was seen by this activity instance, neither branch runs and only the
	 * isBackup and backupRestoreComplete extras are sent.
	 */
	@OnClick(R.id.rl_copy_move_progress) public void onProgressStatusClick()
	{
		Intent intent = new Intent(this, com.valtalix.mz.ui.activity.BackupProcessActivity.class);
		Bundle bundle = new Bundle();
		if(backupService instanceof com.valtalix.mz.backend.backup.BackupService)
		{
			// A running service is asked for its current source and type; after it finishes, the
			// values cached by onBackupProgress are used instead.
			if (com.valtalix.mz.backend.backup.BackupService.isBackupInProgress())
			{
				bundle.putSerializable("memorySourceString", ((BackupService)backupService).getMemorySource());
				bundle.putSerializable("backupType", ((BackupService)backupService).getBackupType());
			}
			else
			{
				bundle.putSerializable("memorySourceString", memorySource);
				bundle.putSerializable("backupType", backupType);
			}
			intent.putExtra("EXTRA_BACKUP_RESULT", backupResult);
			intent.putExtra("EXTRA_BACKUP_TOTAL_SIZE", totalSizeText);
			intent.putExtra("EXTRA_BACKUP_SMALL_DESC", smallDescription);
			bundle.putSerializable("fileMetaData", fileMetaData);
			bundle.putSerializable("EXTRA_BACKUP_RESTORE_RESULT", lastStatus);
		}
		else if(backupService instanceof SocialMediaBackupService)
		{
			if (SocialMediaBackupService.isBackupInProgress())
			{
				bundle.putSerializable("memorySourceString", ((SocialMediaBackupService)backupService).getMemorySource());
				bundle.putSerializable("backupType", ((SocialMediaBackupService)backupService).getBackupType());
			}
			else
			{
				bundle.putSerializable("memorySourceString", memorySource);
				bundle.putSerializable("backupType", backupType);
			}
			intent.putExtra("EXTRA_BACKUP_RESULT", backupResult);
			intent.putExtra("EXTRA_BACKUP_TOTAL_SIZE", totalSizeText);
			intent.putExtra("EXTRA_BACKUP_SMALL_DESC", smallDescription);
			// Same key as the device branch, but with the social media file list instead of the
			// device backup metadata.
			bundle.putSerializable("fileMetaData", socialMediaMetaData);
			bundle.putSerializable("EXTRA_BACKUP_RESTORE_RESULT", lastStatus);

		}
		intent.putExtra("isBackup", true);
		intent.putExtra("backupRestoreComplete", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Only the home button is handled; it falls through to the super call, and other items go
		// straight to it.
		case android.R.id.home:
			if (AppPreferences.getInstance().isApptentiveEnabled())
			{
				Apptentive.engage(BaseApp.getContext(), "event_back_button");
			}
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public int getLayoutId()
	{
		return R.layout.activity_backup;
	}

	@Override public boolean isToolbarEnabled()
	{
		return false;
	}

	@Override public void onActivityReady()
	{
	}

	@OnClick(R.id.tvAutoBackup) public void showAutoBackupSettings()
	{
		if (AppPreferences.getInstance().isApptentiveEnabled())
		{
			Apptentive.engage(BaseApp.getContext(), "event_backup_restore");
		}
		Intent intent = new Intent(this, AutoBackupSettingsActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tvManualBackup) public void showManualBackupSettings()
	{

		// Checks run in a fixed order, so when several operations are active the device backup
		// message wins, then restore, then social media; the settings screen opens only when none
		// are running.
		if (com.valtalix.mz.backend.backup.BackupService.isBackupInProgress())
		{
			showMessage(getString(R.string.backup_in_progress));
		}
		else if (RestoreService.isRestoreInProgress())
		{
			showMessage(getString(R.string.restore_in_progress));
		}
		else if (SocialMediaBackupService.isBackupInProgress())
		{
			showMessage(getString(R.string.social_media_backup_in_progress));
		}
		else
		{
			if (AppPreferences.getInstance().isApptentiveEnabled())
			{
				Apptentive.engage(BaseApp.getContext(), "event_backup_restore");
			}
			Intent intent = new Intent(this, ManualBackupSettingsActivity.class);
			startActivity(intent);
		}
	}

	private void showMessage(String message)
	{
		Snackbar.make(nestedScrollView, message, Snackbar.LENGTH_SHORT).show();
	}

	@OnClick(R.id.tvSocialMediaBackup) public void showSocialMediaBackupSettings()
	{

		// Same guard order as the manual backup entry, so only one backup or restore can be
		// started from this screen at a time.
		if (com.valtalix.mz.backend.backup.BackupService.isBackupInProgress())
		{
			showMessage(getString(R.string.backup_in_progress));
		}
		else if (RestoreService.isRestoreInProgress())
		{
			showMessage(getString(R.string.restore_in_progress));
		}
		else if (SocialMediaBackupService.isBackupInProgress())
		{
			showMessage(getString(R.string.social_media_backup_in_progress));
		}
		else
		{
			if (AppPreferences.getInstance().isApptentiveEnabled())
			{
				Apptentive.engage(BaseApp.getContext(), "event_backup_restore");
			}
			Intent intent = new Intent(this, SocialMediaBackupActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Starts an asynchronous reload: hides the list and restore label, shows the spinner, then
	 * fetches backup mapper files. Matching files are copied into the app cache and parsed by
	 * showBackupList; if none match, loadBackupMappers tries the legacy location.
	 */
	private void reloadBackupEntries()
	{
		tvRestore.setVisibility(View.GONE);
		rvBackupList.setVisibility(View.GONE);
		showLoading();
		com.valtalix.mz.backend.data.ResultCallback<FileListResult> fileListCallback =
			new com.valtalix.mz.backend.data.ResultCallback<FileListResult>()
			{
				@Override public void onSuccess(FileListResult result)
				{
					String requestId = result.getRequestId();
					if (pendingRequestIds.contains(requestId))
					{
						pendingRequestIds.remove(requestId);
						List<FileMetaData> fileList = filterBackupMapperFiles(result.getFiles());
						// No current-format mapper on any available device, so the spinner is
						// stopped and the legacy lookup starts its own spinner and request.
						if (fileList == null || fileList.isEmpty())
						{
							hideLoading();
							loadBackupMappers();
						}
						else
						{
							// LinkedHashMap keeps the fetched file order; every file gets a fresh
							// FolderItem pointing at the same cache folder.
							LinkedHashMap<FileMetaData, FolderItem> copyMap = new LinkedHashMap<>();
							for (FileMetaData file : fileList)
							{
								copyMap.put(file, buildCacheLocation());
							}
							com.valtalix.mz.backend.data.ResultCallback<OperationResult> operationCallback =
								new com.valtalix.mz.backend.data.ResultCallback<OperationResult>()
								{
									@Override public void onSuccess(OperationResult operationResult)
									{
										String requestId = operationResult.getRequestId();
										if (pendingRequestIds.contains(requestId))
										{
											pendingRequestIds.remove(requestId);
											// Stored backup items are cleared before the list is
											// rebuilt, so a source whose mapper is no longer found
											// does not keep a stale entry.
											clearMapper();
											showBackupList(operationResult.getMapperFiles());
										}
									}

									@Override public void onError(OperationError error)
									{
										String requestId = error.getRequestId();
										if (!TextUtils.isEmpty(requestId) && pendingRequestIds.contains(requestId))
										{
											pendingRequestIds.remove(requestId);
										}
										hideLoading();
									}
								};
							pendingRequestIds.add(StorageManager.getInstance()
								.copyFiles(copyMap, CleanType.NONE, operationCallback, BackupTypeActivity.this, null));
						}
					}
				}

				// On a failed fetch only the id is dropped; the loading indicator is left as it
				// is.
				@Override public void onError(OperationError error)
				{
					String requestId = error.getRequestId();
					if (!TextUtils.isEmpty(requestId) && pendingRequestIds.contains(requestId))
					{
						pendingRequestIds.remove(requestId);
					}
				}
			};
		// The returned request id is recorded so the callback above accepts its reply.
		pendingRequestIds.add(StorageManager.getInstance().fetchBackupMapperFiles(fileListCallback));
	}

	/**
	 * Before opening a restore, checks that the storage device holding the backup is still
	 * connected. If it isn't, the list is reloaded so entries whose device is gone can drop out.
	 */
	@Override public void onItemClick(BackupItem backupItem, int position)
	{

		MemorySource memorySource = StorageManager.getInstance().getMemorySource(backupItem.getSource());
		StorageDevice device = StorageManager.getInstance().getStorageDevice(memorySource);
		if (!StorageManager.getInstance().isDeviceConnected(device))
		{
			showMessage(getString(R.string.error_device_not_detected));
			reloadBackupEntries();
			return;
		}

		Intent restoreIntent = new Intent(this, RestoreActivity.class);
		restoreIntent.putExtra("backupModel", BackupModelManager.getInstance().serialize(backupItem));
		// Passes the backup as a serialized string and waits for a result, which onActivityResult
		// turns into a snackbar message.
		startActivityForResult(restoreIntent, ConstantUtils.REQUEST_RESTORE_CALLBACK);
	}

	/**
	 * Builds a copy destination with scheme internal and the app cache directory as its path, for
	 * example a cache dir of /data/app/cache gives internal:/data/app/cache.
	 */
	private FolderItem buildCacheLocation()
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("internal");
		uriBuilder.path(BaseApp.getContext().getCacheDir().getAbsolutePath());
		return new FolderItem(uriBuilder.build());
	}

	/**
	 * Merges the parsed mapper files into the stored backup items, saves them, and shows them in
	 * the list. The map is keyed by MemorySource, so each storage source shows at most one backup
	 * and a later file for the same source replaces an earlier one.
	 */
	private void showBackupList(List<MapperFile> fileList)
	{

		HashMap<MemorySource, BackupItem> backupItemMap = AppPreferences.getInstance().getBackupItems();

		for (MapperFile sourceBackupFile : fileList)
		{
			readBackupMapper(backupItemMap, sourceBackupFile, false);
		}

		// The merged map is saved once after the loop, which is why readBackupMapper is called
		// with setPref false here.
		AppPreferences.getInstance().setBackupItems(backupItemMap);

		List<BackupItem> items = new ArrayList<>(backupItemMap.values());

		// View updates are posted to the UI thread so they are correct whichever thread runs the
		// copy callback.
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				hideLoading();
				tvRestore.setVisibility(View.VISIBLE);
				rvBackupList.setVisibility(View.VISIBLE);
				// The adapter is created once and then only given new items, so later reloads
				// reuse it.
				if (backupListAdapter == null)
				{
					backupListAdapter = new BackupListAdapter(items, BackupTypeActivity.this, BackupTypeActivity.this);
				}
				else
				{
					backupListAdapter.setItems(items);
				}

				rvBackupList.setAdapter(backupListAdapter);
			}
		});
	}

	/**
	 * Reads one copied mapper file as JSON into a BackupItem, stamps it with the mapper's source
	 * and the file's modification time, and stores it under that source's MemorySource. Any read
	 * or parse error is logged and swallowed, so a bad file leaves the map entry for that source
	 * unchanged.
	 */
	private void readBackupMapper(HashMap<MemorySource, BackupItem> backupItemMap, MapperFile sourceBackupFile, boolean setPref)
	{
		FileReader fileReader = null;
		try
		{
			MemorySource memorySource = StorageManager.getInstance().getMemorySource(sourceBackupFile.getSource());
			// Reads the local cache copy made by copyFiles, not the file on the backup device.
			File file = new File(sourceBackupFile.getLocalFile().getUri().getPath());
			fileReader = new FileReader(file);
			JsonReader jsonReader = new JsonReader(fileReader);

			// Accept JSON that is not strictly well-formed
			jsonReader.setLenient(true);
			BackupItem backupItem = new Gson().fromJson(jsonReader, BackupItem.class);
			// Gson returns null for an empty document, in which case nothing is stored for this
			// source.
			if (backupItem != null)
			{
				backupItem.setSource((SourceLocation)sourceBackupFile.getSource());
				backupItem.setLastModified(file.lastModified());
				backupItemMap.put(memorySource, backupItem);
			}
			// Persisting per file is optional; callers that merge several files save the map once
			// at the end.
			if (setPref)
			{
				AppPreferences.getInstance().setBackupItems(backupItemMap);
			}
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			Timber.e(fileNotFoundException, fileNotFoundException.getMessage());
			fileNotFoundException.printStackTrace();
		}
		catch (Exception e)
		{
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// closeQuietly also copes with a null reader, which happens when the FileReader
			// constructor throws.
			IOUtils.closeQuietly(fileReader);
		}
	}

	private void showLoading()
	{
		LoadingIndicator.getInstance().show(imgLoadingFiles, this);
	}

	private void hideLoading()
	{
		LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
	}

	/**
	 * Legacy filter: keeps files whose path starts with the mapper file path in the app's folder
	 * at the storage root. For the external scheme that path is prefixed with the external storage
	 * root; for any other scheme it starts at the root separator.
	 */
	private List<FileMetaData> filterMapperFiles(List<FileMetaData> fileMetaDataList)
	{
		List<FileMetaData> updatedList = new ArrayList<>();
		if (fileMetaDataList != null && !fileMetaDataList.isEmpty())
		{
			for (FileMetaData sourceMapperFile : fileMetaDataList)
			{
				String mapperSrcFileName = null;
				Uri srcUri = sourceMapperFile.getUri();
				if (srcUri.getScheme().equals("external"))
				{
					mapperSrcFileName =
						BaseApp.getInstance().getExternalStorage().getRootPath() + File.separator + "MemoryZone" + File.separator + "sandisk_backup_mapper.txt";
				}
				else
				{
					mapperSrcFileName = File.separator + "MemoryZone" + File.separator + "sandisk_backup_mapper.txt";
				}
				if (!TextUtils.isEmpty(mapperSrcFileName))
				{
					// A prefix match, so any path that begins with the expected mapper path is
					// kept.
					if (srcUri.getPath().startsWith(mapperSrcFileName))
					{
						updatedList.add(sourceMapperFile);
					}
				}
			}
		}
		return updatedList;
	}

	/**
	 * Current-format filter: like filterMapperFiles, but it skips files whose storage device is
	 * missing or unavailable and expects the dot-prefixed mapper file inside a Backup subfolder.
	 */
	private List<FileMetaData> filterBackupMapperFiles(List<FileMetaData> fileMetaDataList)
	{
		List<FileMetaData> updatedList = new ArrayList<>();
		if (fileMetaDataList != null && !fileMetaDataList.isEmpty())
		{
			for (FileMetaData sourceMapperFile : fileMetaDataList)
			{
				String mapperSrcFileName = null;
				StorageDevice device = StorageManager.getInstance().getStorageDeviceForFile(sourceMapperFile);
				// Files on an unavailable device are dropped here, so they never reach the copy
				// step or the list.
				if (device != null && device.isAvailable())
				{
					Uri srcUri = sourceMapperFile.getUri();
					if (srcUri.getScheme().equals("external"))
					{
						mapperSrcFileName =
							BaseApp.getInstance().getExternalStorage().getRootPath() + File.separator + "MemoryZone" + File.separator + "Backup" + File.separator
							+ ".sandisk_backup_mapper.txt";
					}
					else
					{
						mapperSrcFileName = File.separator + "MemoryZone" + File.separator + "Backup" + File.separator
							+ ".sandisk_backup_mapper.txt";
					}
					if (!TextUtils.isEmpty(mapperSrcFileName))
					{
						if (srcUri.getPath().startsWith(mapperSrcFileName))
						{
							updatedList.add(sourceMapperFile);
						}
					}
				}
			}
		}
		return updatedList;
	}

	/**
	 * Sets the stored backup items to null, so showBackupList starts from what getBackupItems
	 * returns after the clear rather than from entries left by an earlier load.
	 */
	private void clearMapper()
	{
		AppPreferences.getInstance().setBackupItems((HashMap<MemorySource, BackupItem>)null);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful restore screen result with data shows its backupDeleteSuccess text;
		// cancelled or other results are ignored.
		if (requestCode == ConstantUtils.REQUEST_RESTORE_CALLBACK && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				showMessage(data.getStringExtra("backupDeleteSuccess"));
			}
		}
	}

	/**
	 * Fallback for older mapper files: the same fetch, filter, copy and show flow as
	 * reloadBackupEntries, using the legacy fetch and filterMapperFiles. When none are found the
	 * spinner is stopped and the list stays hidden.
	 */
	private void loadBackupMappers()
	{
		showLoading();
		com.valtalix.mz.backend.data.ResultCallback<FileListResult> fileListCallback = new com.valtalix.mz.backend.data.ResultCallback<FileListResult>()
		{
			@Override public void onSuccess(FileListResult result)
			{
				String requestId = result.getRequestId();
				if (pendingRequestIds.contains(requestId))
				{
					pendingRequestIds.remove(requestId);
					List<FileMetaData> fileList = filterMapperFiles(result.getFiles());
					if (fileList == null || fileList.isEmpty())
					{
						hideLoading();
					}
					else
					{
						LinkedHashMap<FileMetaData, FolderItem> copyMap = new LinkedHashMap<>();
						for (FileMetaData file : fileList)
						{
							copyMap.put(file, buildCacheLocation());
						}
						com.valtalix.mz.backend.data.ResultCallback<OperationResult> operationCallback =
							new com.valtalix.mz.backend.data.ResultCallback<OperationResult>()
						{
							@Override public void onSuccess(OperationResult operationResult)
							{
								String requestId = operationResult.getRequestId();
								if (pendingRequestIds.contains(requestId))
								{
									pendingRequestIds.remove(requestId);
									clearMapper();
									showBackupList(operationResult.getMapperFiles());
								}
							}

							@Override public void onError(OperationError error)
							{
								String requestId = error.getRequestId();
								if (!TextUtils.isEmpty(requestId) && pendingRequestIds.contains(requestId))
								{
									pendingRequestIds.remove(requestId);
								}
								hideLoading();
							}
						};
						pendingRequestIds.add(StorageManager.getInstance()
							.copyFiles(copyMap, CleanType.NONE, operationCallback, BackupTypeActivity.this, null));
					}
				}
			}

			@Override public void onError(OperationError error)
			{
				String requestId = error.getRequestId();
				if (!TextUtils.isEmpty(requestId) && pendingRequestIds.contains(requestId))
				{
					pendingRequestIds.remove(requestId);
				}
			}
		};
		// Recorded like the main fetch so stale legacy replies are ignored.
		pendingRequestIds.add(StorageManager.getInstance().fetchLegacyMapperFiles(fileListCallback));
	}

	/**
	 * Progress callback from a running backup service. Source and type are stored at once on the
	 * calling thread; the view updates and totalSizeText are set on the UI thread.
	 */
	public void onBackupProgress(final int progress, final String sizeText, MemorySource memorySource, BackupType backupType)
	{
		this.memorySource = memorySource;
		this.backupType = backupType;
		BackupTypeActivity.this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				pbFileTransferOverall.setProgress(progress);
				tvTotalProgress.setText(getResources().getString(R.string.backingup, sizeText));
				totalProgressPercentage.setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
				// Kept so the COMPLETE status can show the final size and the process screen
				// receives it.
				totalSizeText = sizeText;
			}
		});

	}

	/**
	 * Final status from the device backup service. It stores the metadata and status, then on the
	 * UI thread fills in the progress label, backupResult and smallDescription for that status.
	 * Every status ends by hiding the percentage; a status not listed leaves the texts from
	 * before.
	 */
	public void onBackupStatus(final BackupResult status, BackupMetaData fileMetaData, final int errorCount, final int totalCount,
		final int completedCount)
	{
		this.fileMetaData = fileMetaData;
		lastStatus = status;
		BackupTypeActivity.this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (status)
				{
				case COMPLETE:
					pbFileTransferOverall.setProgress(100);
					// Uses the size from the last progress update; if no update arrived,
					// totalSizeText is still null.
					tvTotalProgress.setText(getResources().getString(R.string.str_items_backed_up, totalSizeText));
					backupResult = getResources().getString(R.string.str_item_sucessful_backup);
					smallDescription = getString(R.string.str_backed_up);
					break;
				case CANCELED:
					tvTotalProgress.setText(getString(R.string.backup_canceled));
					smallDescription = getString(R.string.backup_canceled);
					backupResult = getString(R.string.backup_canceled);
					break;
				case SPACE_ERROR:
					// With errors, the message gets the number not completed and the total, for
					// example totalCount 10 and completedCount 7 give 3 and 10.
					if (errorCount > 0)
					{
						backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount,
							totalCount);
						tvTotalProgress.setText(getString(R.string.no_space));
					}
					else
					{
						backupResult = getString(R.string.no_space);
						tvTotalProgress.setText(getString(R.string.no_space));
					}
					smallDescription = getString(R.string.no_space);
					break;
				case FAILED:
					if (errorCount > 0)
					{
						backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount,
							totalCount);
						tvTotalProgress.setText(getString(R.string.backup_failed));
					}
					else
					{
						backupResult = getString(R.string.backup_failed);
						tvTotalProgress.setText(getString(R.string.backup_failed));
					}
					smallDescription = getString(R.string.backup_failed);
					break;
				case EMPTY:
					tvTotalProgress.setText(getString(R.string.backup_empty));
					smallDescription = getString(R.string.backup_empty);
					backupResult = getString(R.string.backup_empty);
					break;
				case COMPLETE_ERRORS:
					if (errorCount > 0)
					{
						backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount,
							totalCount);
						tvTotalProgress.setText(getString(R.string.backup_finished_errors));
					}
					else
					{
						backupResult = getString(R.string.backup_finished_errors);
						tvTotalProgress.setText(getString(R.string.backup_finished_errors));
					}
					// A backup with errors still uses the backed-up short text; only the result
					// and label mention the errors.
					smallDescription = getString(R.string.str_backed_up);
					break;
				case DEVICE_NOT_CONNECTED:
					tvTotalProgress.setText(getString(R.string.error_device_not_detected));
					smallDescription = getString(R.string.error_device_not_detected);
					backupResult = getString(R.string.error_device_not_detected);
					break;
				case NETWORK_ERROR:
					tvTotalProgress.setText(getString(R.string.no_internet_connection));
					backupResult = getString(R.string.error_network);
					smallDescription = getString(R.string.backup_failed);
					break;
				case FILE_SIZE_LIMIT_EXCEEDED:
					tvTotalProgress.setText(getString(R.string.error_file_size_limit_exceeded));
					backupResult = getString(R.string.error_file_size_limit_exceeded);
					smallDescription = getString(R.string.backup_failed);
					break;
				case UNKNOWN_ERROR:
					tvTotalProgress.setText(getString(R.string.backup_failed));
					backupResult = getString(R.string.error_social_media);
					smallDescription = getString(R.string.backup_failed);
					break;
				}
				totalProgressPercentage.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Final status from the social media backup service, with the same three texts as
	 * onBackupStatus. Partial-failure messages are chosen by whether the error lists failed items,
	 * not by errorCount, and there is no DEVICE_NOT_CONNECTED case, so that status only updates
	 * lastStatus and hides the percentage.
	 */
	public void onSocialMediaBackupStatus(final BackupResult status, BackupFileList fileList, final OperationError error, final int errorCount, final int totalCount)
	{
		socialMediaMetaData = fileList;
		lastStatus = status;

		BackupTypeActivity.this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (status)
				{
				case COMPLETE:
					pbFileTransferOverall.setProgress(100);
					backupResult = getResources().getString(R.string.str_item_sucessful_backup);
					tvTotalProgress.setText(getResources().getString(R.string.str_items_backed_up, totalSizeText));
					smallDescription = getString(R.string.str_backed_up);
					break;
				case CANCELED:
					backupResult = getString(R.string.backup_canceled);
					tvTotalProgress.setText(getString(R.string.backup_canceled));
					smallDescription = getString(R.string.backup_canceled);
					break;
				case SPACE_ERROR:
					// The message arguments here are errorCount minus totalCount and errorCount,
					// for example errorCount 10 and totalCount 3 give 7 and 10.
					if (error != null && error.getFailedItems()!=null && error.getFailedItems().size()>0)
					{
						backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, errorCount - totalCount,
							errorCount);
						tvTotalProgress.setText(getString(R.string.no_space));
					}
					else
					{
						backupResult = getString(R.string.no_space);
						tvTotalProgress.setText(getString(R.string.no_space));
					}
					smallDescription = getString(R.string.no_space);
					break;
				case FAILED:
					if (error != null && error.getFailedItems()!=null && error.getFailedItems().size()>0)
					{
						backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, errorCount - totalCount,
							errorCount);
						tvTotalProgress.setText(getString(R.string.backup_failed));
					}
					else
					{
						backupResult = getString(R.string.backup_failed);
						tvTotalProgress.setText(getString(R.string.backup_failed));
					}
					smallDescription = getString(R.string.backup_failed);
					break;
				case EMPTY:
					backupResult = getString(R.string.backup_empty);
					tvTotalProgress.setText(getString(R.string.backup_empty));
					smallDescription = getString(R.string.backup_empty);
					break;
				case COMPLETE_ERRORS:
					backupResult = getString(R.string.backup_finished_errors);
					tvTotalProgress.setText(getString(R.string.backup_finished_errors));
					// Unlike the device backup, completion with errors uses the
					// finished-with-errors text as the short description too.
					smallDescription = getString(R.string.backup_finished_errors);
					break;
				case NETWORK_ERROR:
					backupResult = getString(R.string.error_network);
					tvTotalProgress.setText(getString(R.string.no_internet_connection));
					smallDescription = getString(R.string.backup_failed);
					break;
				case FILE_SIZE_LIMIT_EXCEEDED:
					backupResult = getString(R.string.error_file_size_limit_exceeded);
					tvTotalProgress.setText(getString(R.string.error_file_size_limit_exceeded));
					smallDescription = getString(R.string.backup_failed);
					break;
				case UNKNOWN_ERROR:
					backupResult = getString(R.string.error_social_media);
					tvTotalProgress.setText(getString(R.string.backup_failed));
					smallDescription = getString(R.string.backup_failed);
					break;
				}
				// Hidden for every status, since the final text replaces the percentage.
				totalProgressPercentage.setVisibility(View.GONE);
			}
		});

	}
}
