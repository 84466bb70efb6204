/*
 * Shows the backup and restore screen: it finds backup mapper files on the connected storages,
 * copies them into the app cache and lists the backup reports they hold. It also shows progress
 * for whichever backup job is running. The scan is a chain of asynchronous StorageManager2
 * requests: a search, then a copy, then parsing in populateBackupList. Each request id goes into
 * pendingTaskIds, and a callback only acts on results whose id is still pending.
 * refreshProgressStatus attaches this activity to the running BackupService, AutoBackupWorker or
 * BackupSessionService. That job then reports back through updateProgress, onBackupStatusChanged
 * and onMediaStatusChanged, and these store what onProgressStatusClick passes on to
 * BackupProcessActivity.
 */
package com.valtalix.mz.appui.activity;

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

import app.permission.StorageManager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.BackupListAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

import app.result.QueryResult;
import data.SocialMediaFileMetaData;

import transfer.TransferResult;

import files.DownloadOptions;
import album.FileItem;
import files.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.FontManager;
import app.util.LoadingAnimator;

import album.BackupReport;
import album.JobRegistry;
import album.MediaCategories;
import album.StorageFolder;
import album.TransferPair;
import album.UriStorageItem;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

import model.BackupMode;
import model.OperationType;
import model.StorageLocation;
import model.TransferStatus;

import app.browse.TreeNode;

import app.backup.BackupSessionService;

import app.backup2.AppPreferences;

import base.BaseActivity;

import decoration.GridSpacingDecoration;

/**
 * Lists the backup reports through BackupListAdapter and receives its item clicks through the
 * BackupItemListener callback onItemClick.
 */
public class BackupTypeActivity extends BaseActivity implements BackupListAdapter.BackupItemListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvRestore)
    TextViewCustomFont tvRestore;

    @BindView(R.id.rvBackupList)
    RecyclerView rvBackupList;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.totalProgressPercentage)
    TextViewCustomFont totalProgressPercentage;

    /**
     * Progress strip for a running backup; refreshProgressStatus shows or hides it, and clicking
     * it opens BackupProcessActivity.
     */
    @BindView(R.id.rl_copy_move_progress)
    RelativeLayout rlProgressStatusLayout;

    @BindView(R.id.tvAutoBackupSummary)
    TextViewCustomFont tvAutoBackupSummary;

    @BindView(R.id.pbFileTransferOverall)
    ProgressBar pbFileTransferOverall;

    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    @BindView(R.id.tvTotalProgress)
    TextViewCustomFont tvTotalProgress;

    /**
     * Set false in onResume and true in onStop and onDestroy, so it is false only while the screen
     * is resumed.
     */
    public boolean isPaused;
    /**
     * Created on the first populateBackupList and then reused, with new items passed through
     * updateItems.
     */
    private BackupListAdapter backupListAdapter;
    /**
     * Ids of requests whose results are still wanted; the list is also the lock that pairs each
     * request with its callback.
     */
    private List<String> pendingTaskIds = new ArrayList<>();
    /**
     * Holds either a BackupService or a BackupSessionService, told apart with instanceof; it keeps
     * its value after the job ends.
     */
    private Service service;
    private MediaCategories mediaCategories;
    private SocialMediaFileMetaData socialFileMetaData = null;
    /**
     * Last source reported through updateProgress; used when the job that sent it has stopped.
     */
    private StorageLocation memorySource;
    /**
     * Long result text for BackupProcessActivity; refreshProgressStatus sets it to null when no
     * backup is running.
     */
    private String backupResult;
    /**
     * Size text from the last updateProgress, reused by the COMPLETE message in both status
     * callbacks.
     */
    private String backupTotalSize;
    private String backupSmallDesc;
    private TransferStatus transferStatus;
    private BackupMode backupType;
    /**
     * Set only by refreshProgressStatus when the worker is running; later refreshes do not clear
     * it.
     */
    private AutoBackupWorker autoBackupWorker;

    // Searches the backup mapper files, copies them into the cache and lists the backups they describe;
    // falls back to the older mapper location when none is found.
    private void loadBackupMappers() {
        // The list and restore header stay hidden until populateBackupList has parsed the copied
        // mappers.
        tvRestore.setVisibility(View.GONE);
        rvBackupList.setVisibility(View.GONE);
        startLoadingAnimation();
        // The search result is filtered to the current mapper location; each match is copied into
        // the cache, and the copies are then parsed.
        ResultCallback<QueryResult> resultCallback = new ResultCallback<QueryResult>() {
            @Override
            public void onSuccess(QueryResult result) {
                String taskId = result.getTaskId();
                synchronized (pendingTaskIds) {} // waits until the request below has recorded its id
                // The id is added only after requestBackupMapperFiles returns. A result delivered before
                // that add would fail this check and be ignored.
                if (pendingTaskIds.contains(taskId)) {
                    // Removing the id means a second delivery for the same request is ignored.
                    pendingTaskIds.remove(taskId);

                    // filterBackupMappers never returns null, so the null test only guards against
                    // an empty list.
                    List<FileItem> mapperFiles = filterBackupMappers(result.getFiles());
                    if (mapperFiles != null && !mapperFiles.isEmpty()) {
                        // Keys are the found mapper files and values are their cache folders;
                        // LinkedHashMap keeps the search order for the copy request.
                        LinkedHashMap<FileItem, FileItem> fileItemUriStorageItemLinkedHashMap =
                                new LinkedHashMap<>();
                        for (FileItem item : mapperFiles) {
                            fileItemUriStorageItemLinkedHashMap.put(item, buildInternalStorage(item));
                        }

                        // A separate callback for the copy request; it checks the copy task id,
                        // not the search task id.
                        ResultCallback<TransferResult> resultCallback = new ResultCallback<TransferResult>() {
                            @Override
                            public void onError(TreeNode error) {
                                String task = error.getTaskId();
                                // The id is removed only if it is non-empty and still pending; the
                                // animation is stopped in every case.
                                if (!TextUtils.isEmpty(task) && pendingTaskIds.contains(task)) {
                                    pendingTaskIds.remove(task);
                                }
                                stopLoadingAnimation();
                            }

                            @Override
                            public void onSuccess(TransferResult result) {

                                String taskId = result.getTaskId();
                                synchronized (pendingTaskIds) {} // waits until the request below has recorded its id
                                if (pendingTaskIds.contains(taskId)) {
                                    pendingTaskIds.remove(taskId);
                                    List<TransferPair> transferResults = result.getTransferPairs();
                                    // Clears the stored report map just before populateBackupList
                                    // reads it back, so reports from an earlier scan are not
                                    // merged into this list.
                                    clearBackupModelMap();
                                    populateBackupList(transferResults);
                                }
                            }
                        };
                        // The copy request and the recording of its id share one lock, the same
                        // pattern as the search request below.
                        synchronized (pendingTaskIds) {
                        String batchCopyTask = StorageManager2
                                .getInstance()
                                .requestCopyFiles(
                                        fileItemUriStorageItemLinkedHashMap,
                                        OperationType.NONE,
                                        resultCallback,
                                        BackupTypeActivity.this, null, null

                                );
                        pendingTaskIds.add(batchCopyTask);
                        }
                    } else {
                        // No mapper at the current location: stops this animation and retries with
                        // the older location, which starts its own animation.
                        stopLoadingAnimation();
                        loadMapperFiles();
                    }
                }
            }

            @Override
            public void onError(TreeNode error) {
                String task = error.getTaskId();
                if (!TextUtils.isEmpty(task) && pendingTaskIds.contains(task)) {
                    pendingTaskIds.remove(task);
                }
                stopLoadingAnimation();
            }
        };
        // Holding the lock from the request until the add means a callback's empty synchronized
        // block cannot pass before the id is recorded.
        synchronized (pendingTaskIds) {
            String fileSearchTask = StorageManager2.getInstance().requestBackupMapperFiles(resultCallback);
            pendingTaskIds.add(fileSearchTask);
        }
    }

    /**
     * Same search, copy and parse chain as loadBackupMappers, but it uses
     * requestLegacyBackupMapperFiles and filterMapperFiles. It has no further fallback.
     */
    private void loadMapperFiles() {
        startLoadingAnimation();
        ResultCallback<QueryResult> resultCallback = new ResultCallback<QueryResult>() {
            @Override
            public void onSuccess(QueryResult result) {
                String taskId = result.getTaskId();
                synchronized (pendingTaskIds) {} // waits until the request below has recorded its id
                if (pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);

                    List<FileItem> mapperFiles = filterMapperFiles(result.getFiles());
                    // When no legacy mapper is found either, only the animation stops; the list
                    // and restore header stay hidden.
                    if (mapperFiles != null && !mapperFiles.isEmpty()) {
                        LinkedHashMap<FileItem, FileItem> fileItemUriStorageItemLinkedHashMap =
                                new LinkedHashMap<>();
                        for (FileItem item : mapperFiles) {
                            fileItemUriStorageItemLinkedHashMap.put(item, buildInternalStorage(item));
                        }

                        // On success this fills the list the same way as the current-location
                        // path, replacing the stored report map.
                        ResultCallback<TransferResult> resultCallback = new ResultCallback<TransferResult>() {
                            @Override
                            public void onError(TreeNode error) {
                                String task = error.getTaskId();
                                if (!TextUtils.isEmpty(task) && pendingTaskIds.contains(task)) {
                                    pendingTaskIds.remove(task);
                                }
                                stopLoadingAnimation();
                            }

                            @Override
                            public void onSuccess(TransferResult result) {
                                String taskId = result.getTaskId();
                                synchronized (pendingTaskIds) {} // waits until the request below has recorded its id
                                if (pendingTaskIds.contains(taskId)) {
                                    pendingTaskIds.remove(taskId);
                                    List<TransferPair> transferResults = result.getTransferPairs();
                                    clearBackupModelMap();
                                    populateBackupList(transferResults);
                                }
                            }
                        };
                        synchronized (pendingTaskIds) {
                        String batchCopyTask = StorageManager2
                                .getInstance()
                                .requestCopyFiles(
                                        fileItemUriStorageItemLinkedHashMap,
                                        OperationType.NONE,
                                        resultCallback,
                                        BackupTypeActivity.this, null, null

                                );
                        pendingTaskIds.add(batchCopyTask);
                        }
                    } else {
                        stopLoadingAnimation();
                    }
                }
            }

            @Override
            public void onError(TreeNode error) {
                String task = error.getTaskId();
                if (!TextUtils.isEmpty(task) && pendingTaskIds.contains(task)) {
                    pendingTaskIds.remove(task);
                }
                stopLoadingAnimation();
            }
        };
        synchronized (pendingTaskIds) {
            // The result goes to the callback above, which drops it unless fileSearchTask is in
            // pendingTaskIds.
            String fileSearchTask = StorageManager2.getInstance().requestLegacyBackupMapperFiles(resultCallback);
            pendingTaskIds.add(fileSearchTask);
        }
    }

    /**
     * Keeps only files from a storage whose source adapter exists and is connected, and whose path
     * starts with the mapper path in the Backup folder. Returns an empty list for null or empty
     * input.
     */
    private List<FileItem> filterBackupMappers(List<FileItem> fileItems) {
        List<FileItem> mappers = new ArrayList<>();
        if (fileItems == null || fileItems.isEmpty()) {
            return mappers;
        }
        for (FileItem item : fileItems) {
            // Storages with no adapter, or whose adapter reports no connection, are skipped before
            // the path is checked.
            DownloadOptions downloadOptions = StorageManager2.getInstance().getSourceAdapter(item);
            if (downloadOptions == null) {
                continue;
            }
            if (!downloadOptions.isConnected()) {
                continue;
            }
            Uri uri = item.getUri();
            String backupFolderPath = null;
            // On the "external" scheme, paths include the device root path, so the expected prefix
            // is the root path followed by the mapper's relative path. Other schemes use the
            // relative path starting with a separator.
            if (uri.getScheme().equals("external")) {
                String deviceFolder = BaseApp.getInstance().getComponent().getRootPath();
                backupFolderPath =
                        deviceFolder
                                + File.separator
                                + "MemoryZone"
                                + File.separator
                                + "Backup"
                                + File.separator
                                + ".acme_backup_mapper.txt";
            } else {
                backupFolderPath =
                        File.separator
                                + "MemoryZone"
                                + File.separator
                                + "Backup"
                                + File.separator
                                + ".acme_backup_mapper.txt";
            }
            // The test is a prefix match on the URI path, not an equality test.
            if (!TextUtils.isEmpty(backupFolderPath) && uri.getPath().startsWith(backupFolderPath)) {
                mappers.add(item);
            }
        }
        return mappers;
    }

    /**
     * Legacy filter: the mapper file sits straight in the top folder and has no leading dot in its
     * name. This filter skips the adapter and connection checks that filterBackupMappers makes.
     */
    private List<FileItem> filterMapperFiles(List<FileItem> fileItems) {
        List<FileItem> mappers = new ArrayList<>();
        if (fileItems == null || fileItems.isEmpty()) {
            return mappers;
        }
        for (FileItem item : fileItems) {
            Uri uri = item.getUri();
            String backupFolderPath = null;
            // The path is chosen by scheme the same way as in filterBackupMappers, so a legacy
            // file on "external" must start with the root path.
            if (uri.getScheme().equals("external")) {
                String deviceFolder = BaseApp.getInstance().getComponent().getRootPath();
                backupFolderPath =
                        deviceFolder
                                + File.separator
                                + "MemoryZone"
                                + File.separator
                                + "acme_backup_mapper.txt";
            } else {
                backupFolderPath =
                        File.separator + "MemoryZone" + File.separator + "acme_backup_mapper.txt";
            }
            if (!TextUtils.isEmpty(backupFolderPath) && uri.getPath().startsWith(backupFolderPath)) {
                mappers.add(item);
            }
        }
        return mappers;
    }

    // Target folder in the app cache, one per source scheme.
    private UriStorageItem buildInternalStorage(FileItem fileItem) {
        // The source scheme names the cache subfolder, so all files from one scheme are copied
        // into the same folder. For example, scheme "external" gives the cache dir followed by
        // "/external".
        String scheme = fileItem.getUri().getScheme();
        File workDir =
                new File(BaseApp.getAppContext().getCacheDir().getAbsolutePath() + File.separator + scheme);
        // The folder is created before the copy request, which receives only its URI.
        if (!workDir.exists()) {
            workDir.mkdirs();
        }

        // The target is an "internal" URI whose path is the absolute cache folder path;
        // readBackupModel later opens that path directly as a File.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(workDir.getPath());
        return new UriStorageItem(builder.build());
    }

    private void stopLoadingAnimation() {
        LoadingAnimator.getInstance().stopAnimation(imgLoadingFiles, this);
    }

    /**
     * Parses one copied mapper as JSON into a BackupReport and stores it in backupReportMap under
     * the storage type of the source file. A later report for the same storage type replaces the
     * earlier one. When isReloadQuery is true the map is saved right away.
     */
    private void readBackupModel(
            HashMap<StorageLocation, BackupReport> backupReportMap,
            TransferPair transferPair,
            boolean isReloadQuery
    ) {
        FileReader reader = null;
        try {
            // The key comes from the original source, not from the cache copy, so each storage
            // keeps at most one entry.
            StorageLocation storageLocation =
                    StorageManager2.getInstance().resolveStorageType(transferPair.getSource());
            // The copied file is read; transferPair.getTarget() holds the cache URI that
            // buildInternalStorage produced.
            File backupModelFile = new File(transferPair.getTarget().getUri().getPath());
            reader = new FileReader(backupModelFile);
            JsonReader jsonReader = new JsonReader(reader);
            // Lenient mode lets Gson accept JSON that strict parsing would reject.
            jsonReader.setLenient(true);
            Gson gson = new Gson();
            BackupReport backupReport = gson.fromJson(jsonReader, BackupReport.class);
            if (backupReport != null) {
                // The file's modification time is used as the backup time.
                backupReport.setFolder(transferPair.getSource());
                backupReport.setBackupTime(backupModelFile.lastModified());
                backupReportMap.put(storageLocation, backupReport);
            }
            // populateBackupList passes false and saves the map itself once after the loop, so the
            // map is not written once per file.
            if (isReloadQuery) {
                AppPreferences.getInstance().setBackupModelMap(backupReportMap);
            }
        } catch (FileNotFoundException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures, and closes the reader quietly.
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Merges each copied mapper into the stored report map, saves the map, then shows the reports.
     * The view changes run through runOnUiThread because this is called from the copy callback.
     */
    private void populateBackupList(List<TransferPair> backupDataList) {
        HashMap<StorageLocation, BackupReport> backupReports = AppPreferences.getInstance().getBackupModelMap();
        for (TransferPair pair : backupDataList) {
            readBackupModel(backupReports, pair, false);
        }
        AppPreferences.getInstance().setBackupModelMap(backupReports);
        // The list is taken after the loop and saved before the Runnable runs, so the UI shows
        // exactly the saved values.
        List<BackupReport> backupModels = new ArrayList<>(backupReports.values());
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        stopLoadingAnimation();
                        tvRestore.setVisibility(View.VISIBLE);
                        rvBackupList.setVisibility(View.VISIBLE);
                        // The adapter is built once with this activity as both context and click
                        // listener. Later scans only replace its items.
                        if (backupListAdapter == null) {
                            backupListAdapter = new BackupListAdapter(backupModels, BackupTypeActivity.this, BackupTypeActivity.this);
                        } else {
                            backupListAdapter.updateItems(backupModels);
                        }
                        // Setting the adapter again after updateItems attaches the existing
                        // adapter to the RecyclerView again.
                        rvBackupList.setAdapter(backupListAdapter);
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        // Given to BaseActivity as this screen's layout.
        return R.layout.activity_backup;
    }

    @Override
    public boolean hasNavigationDrawer() {
        // Tells BaseActivity that this screen has no navigation drawer.
        return false;
    }

    @Override
    public void readIntentExtras() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setSupportActionBar and the RecyclerView setup, since those use bound
        // views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The title gets the custom font from FontManager before it is set.
        getSupportActionBar().setTitle(
                FontManager.getInstance().applyFont(this, getResources().getString(R.string.backup_and_restore), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvBackupList.setLayoutManager(new LinearLayoutManager(this));
        // A span count of 1 matches the single-column LinearLayoutManager above.
        rvBackupList.addItemDecoration(
                new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.backup_gridline_margin), 1));
    }

    @Override
    public void onResume() {
        // The toggle summary and the backup list are reloaded on every resume, so changes made in
        // the settings screens show up on return.
        super.onResume();
        isPaused = false;
        tvAutoBackupSummary.setText(
                getString(
                        AppPreferences.getInstance().isAutomaticBackup()
                                ? R.string.on
                                : R.string.off));

        // The mapper scan runs again on each resume, and each run adds new pending ids.
        loadBackupMappers();
        // Reattaches to any running backup so the progress strip reflects it.
        refreshProgressStatus();
    }

    /**
     * Receives progress from a running job. memorySource and backupType are stored at once on the
     * calling thread; backupTotalSize is stored only when the UI Runnable runs.
     */
    public void updateProgress(final int progress, final String sizeText, StorageLocation memorySource, BackupMode backupMode) {
        this.memorySource = memorySource;
        this.backupType = backupMode;
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        pbFileTransferOverall.setProgress(progress);
                        tvTotalProgress.setText(getResources().getString(R.string.backingup, sizeText));
                        // The progress value goes into the percentage string as is, so callers
                        // pass 0 to 100; for example 42 fills the bar to 42 and shows 42 in the
                        // percent text.
                        totalProgressPercentage.setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
                        backupTotalSize = sizeText;
                    }
                });
    }

    private void startLoadingAnimation() {
        LoadingAnimator.getInstance().startAnimation(imgLoadingFiles, this);
    }

    /**
     * Anchored to nestedScrollView and shown for a short time.
     */
    private void showSnackbar(String verb) {
        Snackbar.make(nestedScrollView, verb, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opens a backup for restore only if its storage is mounted. Otherwise it shows an error and
     * scans again so the list can drop backups that are now unreachable.
     */
    @Override
    public void onItemClick(BackupReport backupModel, int position) {
        StorageLocation storageType =
                StorageManager2.getInstance().resolveStorageType(backupModel.getFolder());
        // The storage type from the report's folder picks the storage root, and the mount state of
        // that root decides which branch runs.
        boolean isSyncEnabled =
                StorageManager2
                        .getInstance()
                        .isMounted(StorageManager2.getInstance().findRootOfType(storageType));
        if (!isSyncEnabled) {
            showSnackbar(getString(R.string.error_device_not_detected));
            loadBackupMappers();
        } else {
            Intent intent = new Intent(BackupTypeActivity.this, RestoreActivity.class);
            // The report is registered in JobRegistry and only its int id goes into the Intent, so
            // BackupReport need not be put into the extras.
            int jobId = JobRegistry.getInstance().registerJob(backupModel);
            intent.putExtra("backupModel", jobId);
            // Request code 2223 is the one onActivityResult checks.
            startActivityForResult(intent, 2223);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a RESULT_OK return from RestoreActivity that carries data; cancelled or
        // empty returns show nothing.
        if (requestCode == 2223
                && resultCode == RESULT_OK
                && data != null) {

            // The Snackbar shows the message RestoreActivity put under "backupDeleteSuccess".
            String deleteSuccess = data.getStringExtra("backupDeleteSuccess");
            showSnackbar(deleteSuccess);
        }
    }

    private void clearBackupModelMap() {
        // Stores null as the report map; called right before each populateBackupList so a new scan
        // starts from an empty map.
        AppPreferences.getInstance().setBackupModelMap(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow acts like back; super is still called for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btnAutoBackupSettings)
    public void showAutoBackupSettings() {
        startActivity(new Intent(this, AutoBackupSettingsActivity.class));
    }

    @OnClick(R.id.btnManualBackupSettings)
    public void showManualBackupSettings() {
        // Checks run in a fixed order: file backup or auto-backup worker first, then restore, then
        // social media backup. The first running job picks the message, and the settings screen
        // opens only when none is running.
        if (BackupService.isBackupRunning() || AutoBackupWorker.Companion.isRunning()) {
            showSnackbar(getString(R.string.backup_in_progress));
        } else if (RestoreService.isRestoreRunning()) {
            showSnackbar(getString(R.string.restore_in_progress));
        } else if (BackupSessionService.isBackupRunning()) {
            showSnackbar(getString(R.string.social_media_backup_in_progress));
        } else {
            startActivity(new Intent(this, ManualBackupSettingsActivity.class));
        }
    }

    @OnClick(R.id.btnSocialMediaSettings)
    public void showSocialMediaBackupSettings() {
        // Same guard order as showManualBackupSettings, leading to the social media backup screen.
        if (BackupService.isBackupRunning() || AutoBackupWorker.Companion.isRunning()) {
            showSnackbar(getString(R.string.backup_in_progress));
        } else if (RestoreService.isRestoreRunning()) {
            showSnackbar(getString(R.string.restore_in_progress));
        } else if (BackupSessionService.isBackupRunning()) {
            showSnackbar(getString(R.string.social_media_backup_in_progress));
        } else {
            startActivity(new Intent(this, SocialMediaBackupActivity.class));
        }
    }

    /**
     * Status callback from a social media backup. It stores the metadata and status at once, then
     * sets the result texts on the UI thread. The counts feed the partial-failure message.
     */
    public void onBackupStatusChanged(
            final TransferStatus status,
            final SocialMediaFileMetaData fileMetaData,
            final TreeNode node,
            final int totalCount,
            final int completedCount
    ) {
        this.socialFileMetaData = fileMetaData;
        this.transferStatus = status;
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Each case sets backupResult, the visible progress text and
                        // backupSmallDesc. Statuses not listed change nothing except hiding the
                        // percentage.
                        switch (status) {
                            case COMPLETE:
                                pbFileTransferOverall.setProgress(100);
                                backupResult = getResources().getString(R.string.str_item_sucessful_backup);
                                // Uses backupTotalSize from the last updateProgress; it is null if
                                // no progress arrived on this screen.
                                tvTotalProgress.setText(getResources().getString(R.string.str_items_backed_up, backupTotalSize));
                                backupSmallDesc = getString(R.string.str_backed_up);
                                break;

                            case COMPLETE_ERRORS:
                                backupResult = getString(R.string.backup_finished_errors);
                                tvTotalProgress.setText(getString(R.string.backup_finished_errors));
                                backupSmallDesc = getString(R.string.backup_finished_errors);
                                break;

                            case FILE_SIZE_LIMIT_EXCEEDED:
                                backupResult = getString(R.string.error_file_size_limit_exceeded);
                                tvTotalProgress.setText(getString(R.string.error_file_size_limit_exceeded));
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;

                            case FAILED:
                                // A node with a non-empty path gives the count message. For
                                // example, totalCount 10 and completedCount 7 give 3 failed out of
                                // 10.
                                if (node != null
                                        && node.getPath() != null
                                        && node.getPath().size() > 0) {
                                    backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount, totalCount);
                                    tvTotalProgress.setText(getString(R.string.backup_failed));
                                } else {
                                    backupResult = getString(R.string.backup_failed);
                                    tvTotalProgress.setText(getString(R.string.backup_failed));
                                }
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;
                            case SPACE_ERROR:
                                // Same rule as FAILED, but the visible text reports missing space.
                                if (node != null
                                        && node.getPath() != null
                                        && node.getPath().size() > 0) {
                                    backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount, totalCount);
                                    tvTotalProgress.setText(getString(R.string.no_space));
                                } else {
                                    backupResult = getString(R.string.no_space);
                                    tvTotalProgress.setText(getString(R.string.no_space));
                                }
                                backupSmallDesc = getString(R.string.no_space);
                                break;
                            case CANCELED:
                                backupResult = getString(R.string.backup_canceled);
                                tvTotalProgress.setText(getString(R.string.backup_canceled));
                                backupSmallDesc = getString(R.string.backup_canceled);
                                break;

                            case EMPTY:
                                backupResult = getString(R.string.backup_empty);
                                tvTotalProgress.setText(getString(R.string.backup_empty));
                                backupSmallDesc = getString(R.string.backup_empty);
                                break;

                            case NETWORK_ERROR:
                                backupResult = getString(R.string.error_network);
                                tvTotalProgress.setText(getString(R.string.no_internet_connection));
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;

                            case UNKNOWN_ERROR:
                                backupResult = getString(R.string.error_social_media);
                                tvTotalProgress.setText(getString(R.string.backup_failed));
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;
                            default:
                        }
                        // Hidden for every status, because a final state has no percentage to
                        // show.
                        totalProgressPercentage.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Status callback for media backups. Unlike onBackupStatusChanged, the count message depends
     * on failedCount being above zero, and it also handles DEVICE_NOT_CONNECTED. It stores the
     * media categories passed on later by onProgressStatusClick.
     */
    public void onMediaStatusChanged(
            final TransferStatus status,
            final MediaCategories mediaCategories1,
            final int failedCount,
            final int totalCount,
            final int completedCount
    ) {
        this.mediaCategories = mediaCategories1;
        this.transferStatus = status;
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        switch (status) {
                            case COMPLETE:
                                // Sets the bar to full on success; the other statuses leave the
                                // bar where it was.
                                pbFileTransferOverall.setProgress(100);
                                tvTotalProgress.setText(getResources().getString(R.string.str_items_backed_up, backupTotalSize));
                                backupResult = getResources().getString(R.string.str_item_sucessful_backup);
                                backupSmallDesc = getString(R.string.str_backed_up);
                                break;

                            case COMPLETE_ERRORS:
                                // If failedCount is above zero the message shows totalCount minus
                                // completedCount, for example 10 and 8 give 2 of 10. Otherwise the
                                // general text is used.
                                if (failedCount > 0) {
                                    backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount, totalCount);
                                    tvTotalProgress.setText(getString(R.string.backup_finished_errors));
                                } else {
                                    backupResult = getString(R.string.backup_finished_errors);
                                    tvTotalProgress.setText(getString(R.string.backup_finished_errors));
                                }
                                // Partial success keeps the "backed up" short text rather than a
                                // failure text.
                                backupSmallDesc = getString(R.string.str_backed_up);
                                break;

                            case FILE_SIZE_LIMIT_EXCEEDED:
                                backupResult = getString(R.string.error_file_size_limit_exceeded);
                                tvTotalProgress.setText(getString(R.string.error_file_size_limit_exceeded));
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;

                            case FAILED:
                                if (failedCount > 0) {
                                    backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount, totalCount);
                                    tvTotalProgress.setText(getString(R.string.backup_failed));
                                } else {
                                    backupResult = getString(R.string.backup_failed);
                                    tvTotalProgress.setText(getString(R.string.backup_failed));
                                }
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;
                            case SPACE_ERROR:
                                if (failedCount > 0) {
                                    backupResult = getString(R.string.transfer_files_sub_title_failed_and_completed, totalCount - completedCount, totalCount);
                                    tvTotalProgress.setText(getString(R.string.no_space));
                                } else {
                                    backupResult = getString(R.string.no_space);
                                    tvTotalProgress.setText(getString(R.string.no_space));
                                }
                                backupSmallDesc = getString(R.string.no_space);
                                break;

                            case CANCELED:
                                backupResult = getString(R.string.backup_canceled);
                                tvTotalProgress.setText(getString(R.string.backup_canceled));
                                backupSmallDesc = getString(R.string.backup_canceled);
                                break;

                            case EMPTY:
                                backupResult = getString(R.string.backup_empty);
                                tvTotalProgress.setText(getString(R.string.backup_empty));
                                backupSmallDesc = getString(R.string.backup_empty);
                                break;

                            case NETWORK_ERROR:
                                backupResult = getString(R.string.error_network);
                                tvTotalProgress.setText(getString(R.string.no_internet_connection));
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;

                            case UNKNOWN_ERROR:
                                backupResult = getString(R.string.error_social_media);
                                tvTotalProgress.setText(getString(R.string.backup_failed));
                                backupSmallDesc = getString(R.string.backup_failed);
                                break;
                            // A status only this callback handles: the storage was not detected.
                            case DEVICE_NOT_CONNECTED:
                                tvTotalProgress.setText(getString(R.string.error_device_not_detected));
                                backupResult = getString(R.string.error_device_not_detected);
                                backupSmallDesc = getString(R.string.error_device_not_detected);
                                break;

                            default:
                        }
                        // Hidden in all cases, as in onBackupStatusChanged.
                        totalProgressPercentage.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Opens the backup detail screen. Branches are checked in order: service is a BackupService,
     * then autoBackupWorker is set, then service is a BackupSessionService. The first match
     * supplies the extras.
     */
    @OnClick(R.id.rl_copy_move_progress)
    public void onProgressStatusClick() {
        Intent activity = new Intent(this, BackupProcessActivity.class);
        Bundle bundle = new Bundle();
        // service keeps the last attached job, so this branch is used even after that backup ends.
        // In that case the stored memorySource and backupType are sent instead of values from the
        // job.
        if (service instanceof BackupService) {
            if (BackupService.isBackupRunning()) {
                bundle.putSerializable("memorySourceString",
                        ((BackupService) service).getMemorySource());
                bundle.putSerializable("backupType",
                        ((BackupService) service).getBackupType());
            } else {
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putSerializable("backupType", backupType);
            }
            activity.putExtra("EXTRA_BACKUP_RESULT", backupResult);
            activity.putExtra("EXTRA_BACKUP_TOTAL_SIZE", backupTotalSize);
            activity.putExtra("EXTRA_BACKUP_SMALL_DESC", backupSmallDesc);
            // File and auto backups send mediaCategories as "fileMetaData"; only the
            // BackupSessionService branch sends socialFileMetaData.
            bundle.putSerializable("fileMetaData", mediaCategories);
            bundle.putSerializable("EXTRA_BACKUP_RESTORE_RESULT", transferStatus);
        } else if (autoBackupWorker != null) {
            if (AutoBackupWorker.Companion.isRunning()) {
                bundle.putSerializable("memorySourceString",
                        autoBackupWorker.getMemorySource());
                bundle.putSerializable("backupType",
                        autoBackupWorker.getBackupType());
            } else {
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putSerializable("backupType", backupType);
            }
            activity.putExtra("EXTRA_BACKUP_RESULT", backupResult);
            activity.putExtra("EXTRA_BACKUP_TOTAL_SIZE", backupTotalSize);
            activity.putExtra("EXTRA_BACKUP_SMALL_DESC", backupSmallDesc);
            bundle.putSerializable("fileMetaData", mediaCategories);
            bundle.putSerializable("EXTRA_BACKUP_RESTORE_RESULT", transferStatus);
        } else if (service instanceof BackupSessionService) {
            if (BackupSessionService.isBackupRunning()) {
                bundle.putSerializable("memorySourceString",
                        ((BackupSessionService) service).getMemorySource());
                bundle.putSerializable("backupType",
                        ((BackupSessionService) service).getBackupType());
            } else {
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putSerializable("backupType", backupType);
            }
            activity.putExtra("EXTRA_BACKUP_RESULT", backupResult);
            activity.putExtra("EXTRA_BACKUP_TOTAL_SIZE", backupTotalSize);
            activity.putExtra("EXTRA_BACKUP_SMALL_DESC", backupSmallDesc);
            bundle.putSerializable("fileMetaData", socialFileMetaData);
            bundle.putSerializable("EXTRA_BACKUP_RESTORE_RESULT", transferStatus);
        }
        // These two flags are added on every path; if no branch matched, they are the only extras
        // sent.
        activity.putExtra("isBackup", true);
        activity.putExtra("backupRestoreComplete", false);
        activity.putExtras(bundle);
        startActivity(activity);
    }

    // Attaches to whichever backup is running and shows its progress; hides the bar when none is.
    private void refreshProgressStatus() {
        // Checks jobs by priority: BackupService, then AutoBackupWorker, then
        // BackupSessionService. The first running one is given this activity and fills the
        // progress views with its current state.
        if (BackupService.isBackupRunning()) {
            service = BackupService.getInstance();
            ((BackupService) service).setActivity(this);
            int progress = ((BackupService) service).getProgress();
            pbFileTransferOverall.setProgress(progress);
            tvTotalProgress.setText(getResources().getString(R.string.backingup, ((BackupService) service).getProgressText()));
            totalProgressPercentage.setVisibility(View.VISIBLE);
            rlProgressStatusLayout.setVisibility(View.VISIBLE);
            totalProgressPercentage.setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
        } else {
            if (AutoBackupWorker.Companion.isRunning()) {
                // If the worker reports running but no instance comes back, this branch changes no
                // views, and the check below does not hide the strip either, so its visibility
                // stays as it was.
                autoBackupWorker = AutoBackupWorker.Companion.getInstance3();
                if (autoBackupWorker != null) {
                    autoBackupWorker.setActivity(this);
                    // The worker's progress and size text come from its companion object, not from
                    // the instance.
                    int progress = AutoBackupWorker.Companion.getProgress();
                    pbFileTransferOverall.setProgress(progress);
                    tvTotalProgress.setText(getResources().getString(R.string.backingup, AutoBackupWorker.Companion.getSizeText()));
                    totalProgressPercentage.setVisibility(View.VISIBLE);
                    rlProgressStatusLayout.setVisibility(View.VISIBLE);
                    totalProgressPercentage.setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
                }
            } else {
                if (BackupSessionService.isBackupRunning()) {
                    service = BackupSessionService.getInstance();
                    ((BackupSessionService) service).setActivity(this);
                    // This service gives progress as a percentage and size as preformatted text,
                    // which fill the same views as the other branches.
                    int progress = ((BackupSessionService) service).getProgressPercent();
                    pbFileTransferOverall.setProgress(progress);
                    tvTotalProgress.setText(getResources().getString(R.string.backingup, ((BackupSessionService) service).getFormattedSize()));
                    totalProgressPercentage.setVisibility(View.VISIBLE);
                    rlProgressStatusLayout.setVisibility(View.VISIBLE);
                    totalProgressPercentage
                            .setText(getResources().getString(R.string.bottom_bar_file_transfer_progress_val, progress));
                }
            }
        }
        // Checked again after the branches: when no job is running the strip is hidden and
        // backupResult is cleared. Other result fields keep their values.
        if (!BackupService.isBackupRunning() && !AutoBackupWorker.Companion.isRunning() && !BackupSessionService.isBackupRunning()) {
            rlProgressStatusLayout.setVisibility(View.GONE);
            backupResult = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as not in the foreground; onResume sets it back to false.
        isPaused = true;
    }
}
