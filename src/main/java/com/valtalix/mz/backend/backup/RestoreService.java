/*
 * Restores a backup report's pictures, audio, video, documents and contacts to device storage as
 * an Android service, handling one category at a time. onStartCommand gets the report from the job
 * registry (or from preferences when the intent is redelivered), and prepareRestore refuses if a
 * restore or backup is running and counts the items. startRestore groups records by category,
 * buildRestoreMap turns them into source-to-target item maps, and startNextRestore submits the
 * first remaining category as a copy task whose callback submits the next. Progress reports update
 * the percentage, the transferred text, the live activity and the shared notification;
 * finishRestore cancels outstanding tasks, resets shared state and stops the service.
 */
package com.valtalix.mz.backend.backup;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.backend.events.BackupRestoreFileTransferManagerUpdatedEvent;
import com.valtalix.mz.backend.events.BackupRestoreKickStartResultEvent;
import com.valtalix.mz.backend.events.FinishedRestoreEvent;
import com.valtalix.mz.backend.events.PrepareBackupTransferDialog;
import com.valtalix.mz.enums.BackupRestoreKickStartResult;
import com.valtalix.mz.enums.BackupRestoreResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.RestoreProcessActivity;
import com.valtalix.mz.appui.worker.AutoBackupWorker;

import app.result.ImportResult;

import album.FileItem;
import files.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import album.BackupReport;
import album.FileRecord;
import album.JobRegistry;
import album.UriStorageItem;

import app.backup.BackupSessionService;
import app.backup2.AppPreferences;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.util.BackupRestoreNotifier;

import transfer.TransferResult;

import model.BackupState;
import model.FileCategory;
import model.OperationType;
import model.TaskState;
import model.TransferStatus;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class RestoreService extends Service
{
	/**
	 * Static so that start() can check it without an instance; set in startRestore and cleared in
	 * finishRestore, and while true both prepareRestore and start refuse a second run.
	 */
	private static boolean restoreRunning;
	/**
	 * Filled by prepareRestore with each non-empty category; onStartCommand maps them to FileType
	 * by name, so each FileCategory used here needs a FileType constant of the same name or
	 * valueOf throws.
	 */
	private List<FileCategory> pendingTypes;
	private BackupReport backupModel;
	/**
	 * Denominator of the percentage: the file count of each non-empty category plus the contacts
	 * count, accumulated in collectRestoreTypes and reset to zero in finishRestore.
	 */
	private int totalItems = 0;
	/**
	 * Filled in the order IMAGE, AUDIO, VIDEO, DOCUMENTS, CONTACTS; buildRestoreMap copies that
	 * order into cardUriMap, which sets the order in which categories are restored.
	 */
	private LinkedHashMap<FileCategory, List<FileRecord>> cardItemMap = new LinkedHashMap<>();
	/**
	 * Per category, each source item maps to its target folder item; startNextRestore removes a
	 * category once it has submitted it, so an empty map means nothing remains to submit.
	 */
	private LinkedHashMap<FileCategory, LinkedHashMap<FileItem, FileItem>> cardUriMap = new LinkedHashMap<>();
	private final String logTag = RestoreService.class.getCanonicalName();
	/**
	 * Ids of submitted tasks still waiting for a result; every callback ignores a result whose id
	 * is absent, so results that arrive after finishRestore clears this list change nothing.
	 */
	private List<String> taskIds = new ArrayList<>();
	/**
	 * True only between a STARTED prepareRestore and the first progress report; refusals and any
	 * progress update set it to false.
	 */
	private boolean startedOk = true;
	/**
	 * Handed to copy requests and, when it is a live RestoreProcessActivity, given progress and
	 * the final result.
	 */
	private androidx.appcompat.app.AppCompatActivity restoreActivity;
	/**
	 * Set on every onStartCommand, even a refused one, and never cleared, so getInstance can
	 * return a service whose run has ended.
	 */
	private static RestoreService instance;
	/** How the last run ended (null while one runs), for a screen that opens after its end. */
	private TransferStatus endStatus;
	/**
	 * Items already reported; a repeat report of an equal item is ignored, so an item whose first
	 * report is not COMPLETE is not counted by a later COMPLETE report.
	 */
	private List<FileItem> processedFiles = new ArrayList<>();
	private int processedCount = 0;
	/**
	 * Whole percent of processedCount over totalItems, truncated toward zero.
	 */
	int progressPercent = 0;
	/**
	 * Formatted byte total for file restores, or the number of contacts restored so far once only
	 * contacts remain.
	 */
	private String transferredSizeText = "";
	private long transferredBytes = 0;
	/**
	 * Taken from the count held by the first contacts record, not from the size of the contacts
	 * list.
	 */
	private int contactsCount = 0;
	private List<FileCategory> restoreTypes = new ArrayList<>();



	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created once per service instance; prepareRestore appends to it and finishRestore clears
		// it.
		pendingTypes = new ArrayList<>();

	}

	@Override
	public void onDestroy()
	{
		Timber.d("Restore service being destroyed");
		// Removes the persisted report so a later redelivery does not pick up this run again.
		AppPreferences.getInstance().setCurrentRestoreModel(null);
		// A destroy while running counts as a cancellation, which cancels outstanding tasks and
		// clears the static running flag.
		if(restoreRunning)
			finishRestore(TransferStatus.CANCELED);
		// Passing false leaves the notification on screen after the service leaves the foreground.
		stopForeground(false);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// With no extra the key is -1, and the registry lookup decides what that yields.
		int modelKey = intent.getIntExtra("backupModel", -1);
		backupModel = JobRegistry.getInstance().getJob(modelKey);
		// restore model was null, try to load from its persistence
		if (backupModel == null && (flags & START_FLAG_REDELIVERY) != 0)
		{
			Timber.d("Fetch backupModel from Preference, as RestoreService restarted");
			backupModel = AppPreferences.getInstance().getCurrentRestoreModel();
		}
		// Whatever the result (STARTED, RESTORE_WORKING, BACKUP_WORKING or EMPTY), the progress
		// screen below is still opened.
		BackupState result = prepareRestore(backupModel);
		if (result == BackupState.STARTED)
		{
			List<FileType> types = new ArrayList<>();
			for (FileCategory category : pendingTypes)
			{
				types.add(FileType.valueOf(category.name()));
			}
			// Posted sticky so a dialog that subscribes after this point still receives the type
			// list.
			EventBus.getDefault().postSticky(new PrepareBackupTransferDialog(types, BackupType.MANUAL));
			startRestore();
		}
		instance = this;
		Intent progressIntent = new Intent(this, RestoreProcessActivity.class);
		progressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showRestore",true);
		bundle.putBoolean("backupRestoreComplete",false);
		progressIntent.putExtras(bundle);
		startActivity(progressIntent);
		// After the process is killed the system redelivers this intent with
		// START_FLAG_REDELIVERY, which enables the preferences fallback above.
		return Service.START_REDELIVER_INTENT;
	}
	public String getTransferredSizeText()
	{
		return transferredSizeText;
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public int getProgressPercent()
	{
		return progressPercent;
	}

	public boolean isStarted()
	{
		return startedOk;
	}

	public TransferStatus getEndStatus()
	{
		return endStatus;
	}
	public void setActivity(androidx.appcompat.app.AppCompatActivity callingActivity)
	{
		restoreActivity = callingActivity;
	}
	/**
	 * Counts each distinct item once and adds its size only when it is COMPLETE; for example, with
	 * totalItems 8 the third completed file gives 3 * 1.0 / 8 * 100 = 37.5, stored as 37.
	 */
	public void updateProgress(FileItem fileItem, TaskState taskState)
	{
		// Any progress report means the run is past its start.
		startedOk = false;
		if(!processedFiles.contains(fileItem))
		{
			processedFiles.add(fileItem);
			if(taskState == TaskState.COMPLETE)
			{
				processedCount++;
				progressPercent = (int) (processedCount * 1.0 / totalItems * 100.0);
		postProgress();
				postProgress();
				transferredBytes +=  fileItem.getSize();
				transferredSizeText = Formatter.formatFileSize(getBaseContext(),transferredBytes);
            }
            // The screen is updated only when it is a RestoreProcessActivity that is not
            // destroyed.
            if(restoreActivity != null && restoreActivity instanceof RestoreProcessActivity && !((RestoreProcessActivity)restoreActivity).isDestroyed)
            {
            	((RestoreProcessActivity)restoreActivity).updateProgress(progressPercent, transferredSizeText);
            }

            // The notification is rebuilt only when the percentage differs from the last one
            // shown, which limits posts to whole-percent changes.
            if ((BackupRestoreNotifier.notification != null) && (BackupRestoreNotifier.notificationManager != null) && (progressPercent != BackupRestoreNotifier.overallProgress)) {
                BackupRestoreNotifier.overallProgress = progressPercent;
                BackupRestoreNotifier.notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100,
                        progressPercent, false);
                BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_time,
                        DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
                BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_percentage,
                        BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progressPercent));
                // On Android 12 and later the expanded view is updated as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    BackupRestoreNotifier.expandedView.setProgressBar(R.id.pb_backup_restore_overall, 100,
                            progressPercent, false);
                    BackupRestoreNotifier.expandedView.setTextViewText(R.id.backup_restore_time,
                            DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
                    BackupRestoreNotifier.expandedView.setTextViewText(R.id.backup_restore_percentage,
                            BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progressPercent));
                }
                // Id 3 matches the id used in startForeground, so this replaces the foreground
                // notification in place.
                BackupRestoreNotifier.notificationManager.notify(3, BackupRestoreNotifier.notification);
            }
        }
	}
	/**
	 * The middle generation's progress dialog follows the restore on the bus.
	 */
	private void postProgress()
	{
		// Every file type receives the same overall percentage; no per-type split is computed.
		HashMap<FileType, Integer> typeProgress = new HashMap<>();
		for (FileType type : FileType.values())
		{
			typeProgress.put(type, progressPercent);
		}
		EventBus.getDefault().post(new BackupRestoreFileTransferManagerUpdatedEvent(progressPercent, typeProgress));
	}

	/**
	 * Counts one item that carries no identity or size, so the same item can be counted more than
	 * once.
	 */
	public void incrementProgress()
	{
		startedOk = false;
		processedCount++;
		progressPercent = (int) (processedCount * 1.0 / totalItems * 100.0);
		// cardUriMap becomes empty once the last category is submitted, and CONTACTS is added
		// last, so for a contacts-only restore of 50 contacts the text goes "1" to "50".
		if(cardUriMap.isEmpty() && processedCount <= contactsCount)
		{
			transferredSizeText = String.valueOf(processedCount);
		}
		if(restoreActivity != null && restoreActivity instanceof RestoreProcessActivity && !((RestoreProcessActivity)restoreActivity).isDestroyed)
		{
			((RestoreProcessActivity)restoreActivity).updateProgress(progressPercent, transferredSizeText);
		}

		// Same change check as in updateProgress: nothing is rebuilt when the percentage has not
		// changed.
		if ((BackupRestoreNotifier.notification == null) || (BackupRestoreNotifier.notificationManager == null)  ||
                (progressPercent == BackupRestoreNotifier.overallProgress)) {
			return;
		}
        BackupRestoreNotifier.overallProgress = progressPercent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BackupRestoreNotifier.expandedView.setProgressBar(R.id.pb_backup_restore_overall, 100,
                    progressPercent, false);
            BackupRestoreNotifier.expandedView.setTextViewText(R.id.backup_restore_time,
                    DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
            BackupRestoreNotifier.expandedView.setTextViewText(R.id.backup_restore_percentage,
                    BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progressPercent));
        }
        BackupRestoreNotifier.notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100,
                progressPercent, false);
        BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_time,
                DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
        BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_percentage,
                BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progressPercent));
        BackupRestoreNotifier.notificationManager.notify(3, BackupRestoreNotifier.notification);
    }


    /**
     * Checks run in a fixed order (running restore, then running backup, then the report), so with
     * both a restore and a backup running the result is RESTORE_WORKING.
     */
    private BackupState prepareRestore(BackupReport backupModel)
    {
        if (restoreRunning)
        {
            Timber.d("Restore already in process");
            startedOk = false;
            return BackupState.RESTORE_WORKING;
        }
        if (BackupService.isBackupRunning() ||
		AutoBackupWorker.Companion.isRunning())
        {
            startedOk = false;
            Timber.d("Backup already in process");
            return BackupState.BACKUP_WORKING;
        }
        if (Objects.nonNull(backupModel))
        {
            // collectRestoreTypes also adds to totalItems as a side effect, so this call is the
            // point where the progress denominator is set.
            pendingTypes.addAll(collectRestoreTypes(backupModel));
            if (pendingTypes.isEmpty())
            {
                Timber.d("Restore empty");
                startedOk = false;
                return BackupState.EMPTY;
            } else
            {
                startedOk = true;
                // Logs the storage type resolved from the report's backup folder.
                Timber.d("%s restore started", StorageManager2.getInstance().resolveStorageType(backupModel.getFolder()));
                return BackupState.STARTED;
            }
        }
        Timber.d("Restore empty, backupModel is null");
        startedOk = false;
        return BackupState.EMPTY;
    }

    /**
     * Returns the non-empty categories in the order IMAGE, AUDIO, VIDEO, DOCUMENTS, CONTACTS and
     * adds their sizes to totalItems; a list that is null counts as empty.
     */
    private List<FileCategory> collectRestoreTypes(BackupReport backupModel)
    {
        List<FileCategory> result = new ArrayList<>();
        List<FileRecord> images = backupModel.getPictures();
        List<FileRecord> audios = backupModel.getAudios();
        List<FileRecord> videos = backupModel.getVideos();
        List<FileRecord> docs = backupModel.getDocuments();
    	List<FileRecord> contacts = backupModel.getContacts();
        if ((images != null) && (!images.isEmpty()))
        {
            result.add(FileCategory.IMAGE);
            totalItems += images.size();
        }
        if ((audios != null) && (!audios.isEmpty()))
        {
            result.add(FileCategory.AUDIO);
            totalItems += audios.size();
        }
        if ((videos != null) && (!videos.isEmpty()))
        {
            result.add(FileCategory.VIDEO);
            totalItems += videos.size();
        }
        if ((docs != null) && (!docs.isEmpty()))
        {
            result.add(FileCategory.DOCUMENTS);
            totalItems += docs.size();
        }
        if ((contacts != null) && (!contacts.isEmpty()))
        {
            result.add(FileCategory.CONTACTS);
            // Contacts are counted by the first record's count; for example, one record holding
            // 120 contacts adds 120 rather than 1.
            totalItems += contacts.get(0).getCount();
            contactsCount = contacts.get(0).getCount();
        }
        return result;
    }

    /**
     * Pairs each record's source item, built from the backup folder, with its internal target
     * folder, then starts the first category.
     */
    private void buildRestoreMap(LinkedHashMap<FileCategory, List<FileRecord>> restoreMap)
    {
        for (Map.Entry<FileCategory, List<FileRecord>> restoreMapEntry : restoreMap.entrySet())
        {
            FileCategory type = restoreMapEntry.getKey();
            List<FileRecord> restoreItems = restoreMapEntry.getValue();
            LinkedHashMap<FileItem, FileItem> fileItemIntegerMap = new LinkedHashMap<>();
            for (FileRecord item : restoreItems)
            {
                FileItem from = buildUri(backupModel.getFolder(), item);
                FileItem to = buildInternalUri(item);
                fileItemIntegerMap.put(from, to);
            }
            cardUriMap.put(type, fileItemIntegerMap);
        }
        if (cardUriMap != null && cardUriMap.size() > 0)
        {
            Timber.d(logTag + " Restore starrted");
            startNextRestore();
        }
    }
    /**
     * Synchronized so that a task id is added and its category removed before any callback, each
     * of which first enters an empty block on the same lock, can act on its result.
     */
    private synchronized void startNextRestore()
    {
        // An empty map means every category has been submitted, so completion depends only on
        // outstanding task ids.
        if (cardUriMap == null || cardUriMap.isEmpty())
        {
            checkComplete();
            return;
        }
        // Only the first entry in insertion order is taken; the callbacks of its task start the
        // next category.
        Iterator<Map.Entry<FileCategory, LinkedHashMap<FileItem, FileItem>>> it = cardUriMap.entrySet().iterator();

            if (it.hasNext())
            {
                Map.Entry<FileCategory, LinkedHashMap<FileItem, FileItem>> next = it.next();
                // File categories share one callback, which moves on to the next category on
                // success.
                if (next.getKey() != FileCategory.CONTACTS)
                    taskIds.add(StorageManager2.getInstance().requestCopyFiles(next.getValue(), OperationType.RESTORE, createTaskCallback(), restoreActivity, this, null));
                else
                {
                    // Handle contacts restore separately
                    taskIds.add(StorageManager2.getInstance().requestCopyFiles(next.getValue(), OperationType.RESTORE, new ResultCallback<TransferResult>()
                    {
                        @Override
                        public void onSuccess(TransferResult result)
                        {
                            synchronized (RestoreService.this) {} // a result waits until its request is recorded
                            String taskId = result.getKey();
                            // Only a result for a recorded id is handled, so a late result after
                            // finishing or cancelling is dropped.
                            if (taskIds.contains(taskId))
                            {
                                taskIds.remove(taskId);
                                File cacheDir = getCacheDir();
                                // The import reads a file with this fixed name from the app's
                                // cache directory.
                                File contactFile = new File(cacheDir, "ContactsBackup.vcf");
                               ResultCallback importCallBack = new ResultCallback<ImportResult>() {
                                    @Override
                                    public void onSuccess(ImportResult importResult) {
                                        synchronized (RestoreService.this) {} // a result waits until its request is recorded
                                        Timber.d("importContacts: onSuccess");
                                        String taskId = importResult.getTaskId();
                                        if (taskIds.contains(taskId))
                                        {
                                            taskIds.remove(taskId);
                                            // A successful import moves on to the next category
                                            // or, with none left, to the completion check.
                                            startNextRestore();
                                        }
                                    }

                                    @Override
                                    public void onError(TreeNode taskError) {
                                        synchronized (RestoreService.this) {} // a result waits until its request is recorded
                                        String taskId = taskError.getName();
                                        // Errors are sorted the same way as copy errors: no space
                                        // ends with SPACE_ERROR, only missing files lets the next
                                        // category start, and anything else ends with FAILED.
                                        if (!TextUtils.isEmpty(taskId) && taskIds.contains(taskId)) {
                                            taskIds.remove(taskId);
                                            TreeNode errNode = taskError.getLeaf();
                                            if (Objects.nonNull(errNode)) {
                                                Timber.d("importContacts: onError message - " + errNode.getKey());
                                                if (!TextUtils.isEmpty(errNode.getKey()) &&
                                                        errNode.getKey().equalsIgnoreCase(getString(R.string.no_space)))
                                                    finishRestore(TransferStatus.SPACE_ERROR);
                                                else if (allFilesMissing(taskError.getPath()))
                                                    startNextRestore();
                                                else
                                                    finishRestore(TransferStatus.FAILED);
                                            } else {
                                                finishRestore(TransferStatus.FAILED);
                                            }
                                        }
                                    }
                                };
                                // The import id is added under the lock so the import callbacks,
                                // which wait on the same lock, see it.
                                synchronized (RestoreService.this) { taskIds.add(StorageManager2.getInstance().requestImportContacts(contactFile, getContentResolver(), importCallBack, RestoreService.this)); }
                            }
                        }

                        @Override
                        public void onError(TreeNode taskError)
                        {
                            synchronized (RestoreService.this) {} // a result waits until its request is recorded
                            String taskId = taskError.getName();
                            // A missing or empty task name means the error cannot be matched to a
                            // task and is ignored.
                            if (!TextUtils.isEmpty(taskId) && taskIds.contains(taskId))
                            {
                                taskIds.remove(taskId);
                                TreeNode errNode = taskError.getLeaf();
                                if (Objects.nonNull(errNode))
                                {
                                    if (!TextUtils.isEmpty(errNode.getKey()) &&
                                            errNode.getKey().equalsIgnoreCase(getString(R.string.no_space)))
                                        finishRestore(TransferStatus.SPACE_ERROR);
                                    else if (allFilesMissing(taskError.getPath()))
                                        startNextRestore();
                                    else
                                        finishRestore(TransferStatus.FAILED);
                                } else
                                {
                                    finishRestore(TransferStatus.FAILED);
                                }
                            }
                        }
                    }, restoreActivity, this, null));
                }
                // Removing the entry under the same lock means the next call takes the following
                // category.
                cardUriMap.remove(next.getKey());
            }
    }

    /**
     * True when every error node's key matches the "file does not exist" text, ignoring case; an
     * empty list also gives true, so the restore then continues.
     */
    private boolean allFilesMissing(List<TreeNode> errorList)
	{
		for (TreeNode node : errorList)
		{
			if (!node.getKey().equalsIgnoreCase(getString(R.string.error_file_not_exist)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This is the single exit point. It cancels outstanding tasks, resets both the static and the
	 * notifier state so that a new restore can start, reports the result to a live activity (and keeps
	 * it for a screen that opens later), and stops the service.
	 */
	private void finishRestore(TransferStatus status)
	{
		// The status name must also be a BackupRestoreResult constant.
		EventBus.getDefault().post(new FinishedRestoreEvent(BackupRestoreResult.valueOf(status.name())));
		// Needs backupModel to be non-null; callers reach this only while a run is active, and
		// backupModel is set before the run starts.
		Timber.d("Finished %s restore with result %s", StorageManager2.getInstance().resolveStorageType(backupModel.getFolder()), status);
		// The ongoing notification is removed before the result notification is shown.
		stopForeground(true);
		BackupRestoreNotifier.showRestoreNotification(BaseApp.getAppContext(), status, false);
		if (taskIds != null && !taskIds.isEmpty())
		{
            for (String taskId : taskIds)
            {
                // Every task still outstanding is cancelled, and clearing the list makes any
                // result that arrives later be ignored.
                StorageManager2.getInstance().cancelTask(taskId);
            }
            taskIds.clear();
        }
        // Clearing the static flag lets start() and prepareRestore accept a new restore.
        restoreRunning = false;
        backupModel = null;
        pendingTypes.clear();
        endStatus = status; // instance stays, so a screen that opens after the end still finds the run
        totalItems = 0;
		// Resetting the notifier's shared fields lets the next run build a new notification and
		// start again from 0.
		BackupRestoreNotifier.overallProgress = 0;
		BackupRestoreNotifier.notification = null;
		BackupRestoreNotifier.expandedView = null;
		if (restoreActivity != null && restoreActivity instanceof RestoreProcessActivity && !((RestoreProcessActivity) restoreActivity).isDestroyed)
		{
			((RestoreProcessActivity) restoreActivity).showRestoreResult(status);
		}
		if (restoreTypes != null && !restoreTypes.isEmpty())
			restoreTypes.clear();
		// Stopping leads to onDestroy, which clears the persisted report; by then the running flag
		// is already false, so this method is not entered again.
		stopSelf();
	}

    /**
     * Ends with COMPLETE only while running and with no task ids outstanding; when not running it
     * does nothing.
     */
    private void checkComplete()
    {
        if (!taskIds.isEmpty() && restoreRunning)
        {
            return;
        }
        if (restoreRunning)
        {
            finishRestore(TransferStatus.COMPLETE);
        }
    }


    /**
     * Shared callback for image, audio, video and document copy tasks.
     */
    private ResultCallback<TransferResult> createTaskCallback()
	{
		return new ResultCallback<TransferResult>()
		{
			@Override
			public void onSuccess(TransferResult result)
			{
			    synchronized (RestoreService.this) {} // a result waits until its request is recorded
				String taskId = result.getKey();
				if (taskIds.contains(taskId))
				{
					taskIds.remove(taskId);
					// A finished category starts the next, or with none left, the completion
					// check.
					startNextRestore();
				}
			}

			@Override
			public void onError(TreeNode taskError)
			{
			    synchronized (RestoreService.this) {} // a result waits until its request is recorded
					String taskId = taskError.getName();
				// Same error rules as the contacts copy: no space ends with SPACE_ERROR, only
				// missing files moves on, and any other error ends with FAILED.
				if (!TextUtils.isEmpty(taskId) && taskIds.contains(taskId))
				{
					taskIds.remove(taskId);
					TreeNode errNode = taskError.getLeaf();
					if (Objects.nonNull(errNode))
					{
						if (!TextUtils.isEmpty(errNode.getKey()) &&
								errNode.getKey().equalsIgnoreCase(getString(R.string.no_space)))
							finishRestore(TransferStatus.SPACE_ERROR);
						else if (allFilesMissing(taskError.getPath()))
							startNextRestore();
						else
							finishRestore(TransferStatus.FAILED);
					} else
					{
						finishRestore(TransferStatus.FAILED);
					}
				}
			}
		};
	}

    /**
     * The target has scheme "internal" and is the folder of the record's original path, so each
     * file returns to the place it was backed up from.
     */
    private UriStorageItem buildInternalUri(FileRecord fileRecord)
    {
        // For example, a record path /storage/emulated/0/DCIM/a.jpg gives the path
        // /storage/emulated/0/DCIM; a bare file name has no parent, so the path is null.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(new File(fileRecord.getPath()).getParent());
        return new UriStorageItem(builder.build());
    }


    public static RestoreService getInstance()
	{
		return instance;
	}

	private UriStorageItem buildUri(FileItem sourceFolder, FileRecord fileRecord)
    {
        // Only the backup folder's scheme is kept, not its authority; the path is the record's
        // display path, and its id and size travel with the item.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(sourceFolder.getUri().getScheme());
        builder.path(fileRecord.getDisplayPath());
        return new UriStorageItem(builder.build(), fileRecord.getId(), fileRecord.getSize());
    }


    public static boolean isRestoreRunning()
    {
        return restoreRunning;
    }

    /**
     * Persists the report for redelivery, marks the run active, goes to the foreground and builds
     * the per-category maps that drive the restore.
     */
    private void startRestore()
    {
        if (backupModel == null)
        {
            return;
        }
        AppPreferences.getInstance().setCurrentRestoreModel(backupModel);

	// endStatus goes back to null, which tells a screen that a run is in progress.
	restoreRunning = true;
	endStatus = null;
        BackupRestoreNotifier.buildRestoreNotification(getApplicationContext(), null, true);
        if (Objects.nonNull(BackupRestoreNotifier.notification))
        {
            // The service enters the foreground only if the notifier built a notification.
            startForeground(3, BackupRestoreNotifier.notification);
        }
        if (backupModel != null)
        {
            if (backupModel.getPictures() != null && !backupModel.getPictures().isEmpty())
            {
                cardItemMap.put(FileCategory.IMAGE, backupModel.getPictures());
				restoreTypes.add(FileCategory.IMAGE);
			}
			if (backupModel.getAudios() != null && !backupModel.getAudios().isEmpty())
			{
				cardItemMap.put(FileCategory.AUDIO, backupModel.getAudios());
				restoreTypes.add(FileCategory.AUDIO);
			}
			if (backupModel.getVideos() != null && !backupModel.getVideos().isEmpty())
			{
				cardItemMap.put(FileCategory.VIDEO, backupModel.getVideos());
				restoreTypes.add(FileCategory.VIDEO);
			}
			if (backupModel.getDocuments() !=
	
	null && !backupModel.getDocuments().isEmpty())
            {
                cardItemMap.put(FileCategory.DOCUMENTS, backupModel.getDocuments());
                restoreTypes.add(FileCategory.DOCUMENTS);
            }
            if (backupModel.getContacts() != null && !backupModel.getContacts().isEmpty())
            {
                cardItemMap.put(FileCategory.CONTACTS, backupModel.getContacts());
                restoreTypes.add(FileCategory.CONTACTS);
            }
            // No non-empty category ends the run at once with EMPTY.
            if (!cardItemMap.isEmpty())
            {
                buildRestoreMap(cardItemMap);
            } else
            {
				finishRestore(TransferStatus.EMPTY);
			}
		} else
		{
			finishRestore(TransferStatus.FAILED);
		}

	}

	/**
	 * Static entry point: starts the service only when no restore, backup, automatic backup or
	 * backup session is running, and posts the outcome to the bus.
	 */
	public static void start(Context context, BackupReport model)
	{
		if (!isRestoreRunning() && !BackupService.isBackupRunning() &&
				!AutoBackupWorker.Companion.isRunning() &&
				!BackupSessionService.isBackupRunning())
		{
			Intent intent = new Intent(context, RestoreService.class);
			// The report is registered and only its integer key goes into the intent, and
			// onStartCommand looks it up again by that key.
			int jobKey = JobRegistry.getInstance().registerJob(model);
			intent.putExtra("backupModel", jobKey);
			context.startService(intent);
			// STARTED is posted as soon as the service is asked to start, before its own
			// prepareRestore checks run.
			EventBus.getDefault().post(new BackupRestoreKickStartResultEvent(false, BackupRestoreKickStartResult.STARTED));
		} else {
			// The middle generation's backup screen tells what keeps the restore from starting.
			EventBus.getDefault().post(new BackupRestoreKickStartResultEvent(false, isRestoreRunning()
					? BackupRestoreKickStartResult.RESTORE_WORKING : BackupRestoreKickStartResult.BACKUP_WORKING));
		}
	}

	/**
	 * Stopping goes through onDestroy, which ends an active run as CANCELED.
	 */
	public void stop(Context context)
	{
		Intent intent = new Intent(context, RestoreService.class);
		context.stopService(intent);
	}

    /** A file of the middle data layer's operation, reported as updateProgress reports it. */
    public void setFileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // The status name must also be a TaskState constant, or valueOf throws.
        updateProgress(FileMetadataUtils.toFileItem(fileMetadata), TaskState.valueOf(status.name()));
    }
}
