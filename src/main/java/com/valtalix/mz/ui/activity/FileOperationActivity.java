/*
 * Shows a two-column grid of storage locations that the user picks as the target of a copy, move,
 * backup or WhatsApp copy, then passes that choice to the next screen or service. onCreate depends
 * on mode fields that readIntentExtras fills from the launching Intent. setupStorageGrid rebuilds
 * the storage list from those fields, both at creation and after the add-cloud screen returns.
 * onStorageClick branches on the same flags to start a backup service, a WhatsApp copy screen, a
 * folder browser or an SD card warning. A receiver registered in onCreate and unregistered in
 * onDestroy closes the screen once a file operation starts, and pendingCallbacks lets only this
 * screen's own SD card access requests act on their answers.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileOperationInitiationType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.results.OperationResult;
import com.valtalix.mz.backend.data.FileMetaData;
import com.valtalix.mz.backend.data.ResultCallback;
import com.valtalix.mz.backend.files.FileSelectionHelper;
import com.valtalix.mz.backend.files.UriFile;
import com.valtalix.mz.backend.files.error.OperationError;
import com.valtalix.mz.common.AppPreferences;
import com.valtalix.mz.common.ConnectivityMonitor;
import com.valtalix.mz.ui.adapter.FileOperationStorageViewAdapter;
import com.valtalix.mz.ui.model.StorageItem;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.utils.PurchaseHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.widget.GridSpacingDecoration;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's click listener so each grid tap comes back to onStorageClick with the
 * chosen source and the free space the adapter reports for it.
 */
public class FileOperationActivity extends BaseActivity implements FileOperationStorageViewAdapter.OnStorageClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.gridLayout)
    RecyclerView rvGridLayout;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.tvBackupDescription)
    TextViewCustomFont tvBackupDescription;
    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;

    private FileOperationStorageViewAdapter storageAdapter;
    /**
     * Cleared and refilled in place by setupStorageGrid and handed to the adapter; onStorageClick
     * reads grid titles from it by position.
     */
    private List<StorageItem> storageItems = new ArrayList<>();
    private FileAction fileAction;
    /**
     * Source of the first selected file, or null when nothing is selected; it is used only to hide
     * OneDrive as a copy target.
     */
    private MemorySource cloudMemorySource;
    /**
     * Request ids returned by StorageManager.requestAccess; an access callback acts only if its id
     * is listed here, and the id is removed as soon as its answer arrives.
     */
    private List<String> pendingCallbacks = new ArrayList<>();
    /**
     * Key passed to FileSelectionHelper to fetch the selected files, and forwarded unchanged to
     * the next screens; -1 when the extra is absent.
     */
    private int fileSelectionAction;
    private int fileSelectionActionAlbum;
    private Long artistId;
    private int fileSelectionActionArtist;
    private MemorySource memorySourceAlbum;
    /**
     * onCreate tests isFileSelection first, then backup, then WhatsApp copy, but onStorageClick
     * tests backup first, then WhatsApp copy, then isFileSelection, so the order matters if
     * several flags are set.
     */
    private boolean isFileSelection;
    private boolean isFileSelectionBackup;
    private boolean isFileSelectionWhatsappCopy;
    private String fileBackupDescription;
    private String whatsappCopyDescription;
    /**
     * Compared with the free space reported for a tapped source in WhatsApp copy mode and also
     * given to the adapter; the default of 0 lets any positive free size pass.
     */
    private long totalSizeRequired = 0;
    private BackupType backupType;
    private FileOperationInitiationType operationInitiationType;
    private boolean clearWhatsappStack;

    /**
     * Closes this picker when the file-operation-started broadcast arrives, so it is not left
     * behind the running operation.
     */
    public BroadcastReceiver operationStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                FileOperationActivity.this.finish();
            }
        }
    };

    /**
     * Missing extras fall back to -1 for the ints and artistId, false for the flags, 0 for the
     * size and null for the enums and strings.
     */
    @Override
    public void readIntentExtras() {
        fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
        fileSelectionAction = getIntent().getIntExtra("fileSelectionAction", -1);
        fileSelectionActionAlbum = getIntent().getIntExtra("fileSelectionActionAlbum", -1);
        artistId = getIntent().getLongExtra("artistId", -1);
        fileSelectionActionArtist = getIntent().getIntExtra("fileSelectionActionArtist", -1);
        memorySourceAlbum = (MemorySource) getIntent().getSerializableExtra("memorySourceStringAlbum");
        isFileSelection = getIntent().getBooleanExtra("isFileSelection", false);
        isFileSelectionBackup = getIntent().getBooleanExtra("isFileSelectionBackup", false);
        isFileSelectionWhatsappCopy = getIntent().getBooleanExtra("isFileSelectionWhatsappCopy", false);
        fileBackupDescription = getIntent().getStringExtra("FileBackupDescription");
        whatsappCopyDescription = getIntent().getStringExtra("FileSelectionWhatsappCopyDescription");
        totalSizeRequired = getIntent().getLongExtra("FileSelectionWhatsappCopyTotalSizeRequired", 0);
        backupType = (BackupType) getIntent().getSerializableExtra("backupType");
        operationInitiationType = (FileOperationInitiationType) getIntent().getSerializableExtra("fileOperationInitiationType");
        clearWhatsappStack = getIntent().getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
    }

    /**
     * Chooses the title and the visibility of the description and cancel bar from the mode flags,
     * then hides the empty-state panel and builds the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        registerReceiver(operationStartedReceiver, filter);

        String title;
        // INVISIBLE keeps the description's space in the layout, while GONE on the cancel bar
        // removes it entirely.
        if (isFileSelection) {
            title = getString(R.string.str_where_to_copy_from, getFileActionName(fileAction));
            bottomLayout.setVisibility(View.GONE);
            tvBackupDescription.setVisibility(View.INVISIBLE);
        } else if (isFileSelectionBackup) {
            title = getString(R.string.str_backup_to);
            tvBackupDescription.setVisibility(View.VISIBLE);
            tvBackupDescription.setText(fileBackupDescription);
            bottomLayout.setVisibility(View.GONE);
        } else if (isFileSelectionWhatsappCopy) {
            tvBackupDescription.setVisibility(View.VISIBLE);
            tvBackupDescription.setText(whatsappCopyDescription);
            title = getString(R.string.str_file_operation_title, getFileActionName(fileAction));
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            tvBackupDescription.setVisibility(View.INVISIBLE);
            title = getString(R.string.str_file_operation_title, getFileActionName(fileAction));
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Hidden by default; setupStorageGrid shows it only when no usable storage is found in
        // backup or WhatsApp copy mode.
        cLParent.setVisibility(View.GONE);
        // The action bar is the toolbar set just above, so it is available here.
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, title, "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupStorageGrid();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back, optionally recording an Apptentive event first.
        if (item.getItemId() == android.R.id.home) {
            if (AppPreferences.getInstance().isApptentiveEnabled()) {
                Apptentive.engage(BaseApp.getAppContext(), "event_back_button");
            }
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean showNavigationIcon() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_operations;
    }

    /**
     * Only COPY_TO and MOVE_TO have a word; any other action, such as BACKUP, yields "" and leaves
     * that slot of the title empty.
     */
    private String getFileActionName(FileAction fileAction) {
        switch (fileAction) {
            case COPY_TO:
                return getResources().getString(R.string.str_copy).toLowerCase();
            case MOVE_TO:
                return getResources().getString(R.string.str_move).toLowerCase();
        }
        return "";
    }

    /**
     * The bottom bar acts as a cancel button and simply goes back.
     */
    @OnClick(R.id.bottomLayout)
    public void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Runs from onCreate and again from onActivityResult, so each step must be safe to repeat.
     */
    public void setupStorageGrid() {
        // Two columns, matching the span count given to the spacing decoration.
        rvGridLayout.setLayoutManager(new GridLayoutManager(this, 2));
        int spacing = getResources().getDimensionPixelSize(R.dimen.file_item_grid_spacing);
        // The grid is rebuilt after returning from another screen; add the spacing only once
        if (rvGridLayout.getItemDecorationCount() == 0) {
            rvGridLayout.addItemDecoration(new GridSpacingDecoration(spacing, 2));
        }
        StorageManager storageManager = StorageManager.getInstance();
        MemorySourceHelper memorySourceHelper = MemorySourceHelper.getInstance();

        // Reuses the same list instance because the adapter is created with it.
        if (storageItems != null && !storageItems.isEmpty()) {
            storageItems.clear();
        }
        // Must run before the loop, since the OneDrive rule below reads cloudMemorySource.
        loadCloudMemorySource();
        // Walks every MemorySource constant in declaration order, which also sets the order of the
        // tiles in the grid.
        for (MemorySource memorySource : MemorySource.values()) {
            if (isFileSelectionWhatsappCopy && memorySource == MemorySource.INTERNAL)
                //In Case of selection for Whatsapp copy do not offer internal storage as a folder source/destination
                continue;
            // Skip sources that cannot be used for the current action
            if (memorySource == MemorySource.APPS ||
                    (fileAction == FileAction.MOVE_TO || fileAction == FileAction.BACKUP)
                            && ConnectivityMonitor.getInstance().isKitKat()
                            && memorySource == MemorySource.SDCARD && !AppPreferences.getInstance().hasSdCardPermission() ||
                    (fileAction == FileAction.BACKUP && memorySource == MemorySource.INTERNAL) ||
                    (cloudMemorySource == memorySource && memorySource == MemorySource.ONEDRIVE && fileAction == FileAction.COPY_TO)) {
                continue;
            }
            FileMetaData fileMetaData = storageManager.getRootFile(memorySource);
            // A source is listed only if its root is both available and enabled.
            if (storageManager.isAvailable(fileMetaData) && storageManager.isEnabled(fileMetaData)) {
                StorageItem storageItem = new StorageItem(memorySourceHelper.getIconResId(memorySource), memorySourceHelper.getTitleResId(memorySource), memorySource);
                storageItems.add(storageItem);
            }
        }
        if (!storageItems.isEmpty()) {
            // A new adapter is built on each rebuild and receives the required size for the
            // WhatsApp space check.
            storageAdapter = new FileOperationStorageViewAdapter(this, storageItems, totalSizeRequired, this);
            rvGridLayout.setAdapter(storageAdapter);
        } else {
            // With nothing to list, the empty-state panel appears only for backup or WhatsApp
            // copy; other modes just show an empty grid.
            if (fileAction == FileAction.BACKUP || isFileSelectionWhatsappCopy) {
                cLParent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the first selected file decides the source, so a selection drawn from several sources
     * is judged by its first item.
     */
    private void loadCloudMemorySource() {
        cloudMemorySource = null;
        List<FileMetaData> fileMetaDataList = FileSelectionHelper.getInstance().getSelectedFiles(fileSelectionAction);
        if (fileMetaDataList != null && !fileMetaDataList.isEmpty()) {
            cloudMemorySource = StorageManager.getInstance().getMemorySource(fileMetaDataList.get(0));
        }
    }

    /**
     * Backup mode wins over every other flag, then WhatsApp copy, then plain selection, and the
     * default path covers copy and move.
     */
    @Override
    public void onStorageClick(View view, int position, final MemorySource memorySource, final long availableSize) {
        if (isFileSelectionBackup) {
            // With no backup type the tap does nothing and the screen stays open.
            if (backupType != null) {
                // The SD card needs an access grant first; the backup starts only after a
                // successful answer to this request.
                if (memorySource == MemorySource.SDCARD) {
                    ResultCallback<OperationResult> resultCallback = new ResultCallback<OperationResult>() {
                        @Override
                        public void onSuccess(OperationResult operationResult) {
                            String callbackId = operationResult.getRequestId();
                            // Ignores answers to requests this screen did not make or has already
                            // handled.
                            if (pendingCallbacks.contains(callbackId)) {
                                pendingCallbacks.remove(callbackId);
                                // MANUAL starts BackupService and SOCIAL_MEDIA starts
                                // SocialMediaBackupService; every type saves the chosen
                                // destination first.
                                if (backupType == BackupType.MANUAL) {
                                    AppPreferences.getInstance().setBackupDestination(backupType, memorySource);
                                    BackupService.start(getApplicationContext(), backupType, memorySource);
                                } else if (backupType == BackupType.SOCIAL_MEDIA) {
                                    AppPreferences.getInstance().setBackupDestination(backupType, memorySource);
                                    SocialMediaBackupService.start(getApplicationContext(), backupType, memorySource);
                                } else {
                                    AppPreferences.getInstance().setBackupDestination(backupType, memorySource);
                                }
                                finish();

                            }
                        }

                        @Override
                        public void onError(OperationError operationError) {
                            // On failure only the id is dropped; the screen stays open so the user
                            // can choose another location.
                            String callbackId = operationError.getRequestId();
                            if (pendingCallbacks.contains(callbackId)) {
                                pendingCallbacks.remove(callbackId);
                            }
                        }
                    };
                    FileMetaData directory = StorageManager.getInstance().getRootFile(MemorySource.SDCARD);
                    // The returned id is stored so the callback above can match the answer to this
                    // request.
                    String callbackId = StorageManager.getInstance().requestAccess(directory, resultCallback, FileOperationActivity.this);
                    pendingCallbacks.add(callbackId);
                } else {
                    // Non-SD sources skip the access request and act at once, with the same
                    // per-type handling as the SD callback.
                    if (backupType == BackupType.MANUAL) {
                        AppPreferences.getInstance().setBackupDestination(backupType, memorySource);
                        BackupService.start(getApplicationContext(), backupType, memorySource);
                    } else if (backupType == BackupType.SOCIAL_MEDIA) {
                        AppPreferences.getInstance().setBackupDestination(backupType, memorySource);
                        SocialMediaBackupService.start(getApplicationContext(), backupType, memorySource);
                    } else {
                        // Types other than MANUAL and SOCIAL_MEDIA only save the destination on
                        // this path.
                        AppPreferences.getInstance().setBackupDestination(backupType, memorySource);
                    }
                    finish();
                }
            }
        } else {
            if (isFileSelectionWhatsappCopy) {
                // -1 from the adapter means the free space is not yet known, so the tap only shows
                // a wait message.
                if (availableSize == -1) {
                    Toast.makeText(this, getString(R.string.str_please_wait), Toast.LENGTH_LONG).show();
                } else {
                    // Strictly greater: with 500 required and exactly 500 free, the no-space toast
                    // is shown.
                    if (availableSize > totalSizeRequired) {
                        if (memorySource == MemorySource.SDCARD) {
                            ResultCallback<OperationResult> resultCallback = new ResultCallback<OperationResult>() {
                                @Override
                                public void onSuccess(OperationResult operationResult) {
                                    String callbackId = operationResult.getRequestId();
                                    if (pendingCallbacks.contains(callbackId)) {
                                        pendingCallbacks.remove(callbackId);
                                        // The picker closes before the copy screen opens, which
                                        // receives the source, action, selection key and
                                        // stack-clearing flag.
                                        finish();
                                        Intent intent = new Intent(FileOperationActivity.this, WhatsAppCopyProcessActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("memorySourceString", memorySource);
                                        bundle.putSerializable("fileAction", fileAction);
                                        bundle.putBoolean("isFileSelectionWhatsappCopy", true);
                                        bundle.putInt("fileSelectionAction", fileSelectionAction);
                                        bundle.putBoolean("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsappStack);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onError(OperationError operationError) {
                                    String callbackId = operationError.getRequestId();
                                    if (pendingCallbacks.contains(callbackId)) {
                                        pendingCallbacks.remove(callbackId);
                                    }
                                }
                            };
                            FileMetaData directory = StorageManager.getInstance().getRootFile(MemorySource.SDCARD);
                            String callbackId = StorageManager.getInstance().requestAccess(directory, resultCallback, FileOperationActivity.this);
                            pendingCallbacks.add(callbackId);
                        } else {
                            finish();
                            Intent intent = new Intent(FileOperationActivity.this, WhatsAppCopyProcessActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("memorySourceString", memorySource);
                            bundle.putSerializable("fileAction", fileAction);
                            bundle.putBoolean("isFileSelectionWhatsappCopy", true);
                            bundle.putInt("fileSelectionAction", fileSelectionAction);
                            bundle.putBoolean("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsappStack);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.no_space), Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                // Plain selection opens the folder browser in selection mode to pick where to copy
                // from; the selection key is forced to -1 here.
                if (isFileSelection) {
                    Intent intent = new Intent(this, FolderContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    bundle.putBoolean("isFileOperation", false);
                    bundle.putSerializable("fileAction", fileAction);
                    intent.putExtra("fileSelectionAction", -1);


                    // Bounds check: the app bar title is sent only when the position still indexes
                    // the current list.
                    if (!storageItems.isEmpty() && position < storageItems.size()) {
                        StorageItem storageItem = storageItems.get(position);
                        bundle.putSerializable("appBarTitle", getResources().getString(storageItem.getTitleResId()));
                    }


                    bundle.putBoolean("isFileOperationComplete", false);
                    bundle.putString("isFileOperationCompleteCount", "");
                    bundle.putSerializable("fileMetaData", null);

                    bundle.putBoolean("isFileSelection", true);
                    // Set directly on the Intent rather than in the bundle; putExtras then merges
                    // the bundle keys alongside it.
                    intent.putExtra("fileMetaDataList", -1);

                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // On KitKat without SD permission the SD card cannot be browsed directly; a
                    // warning is shown, and if no SD path is known the tap does nothing.
                    if (ConnectivityMonitor.getInstance().isKitKat() && memorySource == MemorySource.SDCARD && !AppPreferences.getInstance().hasSdCardPermission()) {
                        if (!TextUtils.isEmpty(ConnectivityMonitor.getInstance().getSdCardPath())) {
                            // Builds an "external"-scheme Uri on the SD path and wraps it as the
                            // file passed through the warning dialog.
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme("external");
                            builder.path(ConnectivityMonitor.getInstance().getSdCardPath());
                            FileMetaData fileMetaData = new UriFile(builder.build());
                            showKitkatWarning(fileMetaData, memorySource);
                        }
                    } else {
                        // Copy or move target: opens the folder browser with every selection key
                        // so it can carry out the operation there.
                        Intent intent = new Intent(this, FolderContentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("memorySourceString", memorySource);
                        bundle.putBoolean("isFileOperation", true);
                        bundle.putSerializable("fileAction", fileAction);
                        bundle.putInt("fileSelectionAction", fileSelectionAction);
                        bundle.putInt("fileSelectionActionAlbum", fileSelectionActionAlbum);
                        bundle.putLong("artistId", artistId);
                        bundle.putInt("fileSelectionActionArtist", fileSelectionActionArtist);
                        bundle.putBoolean("isFileSelection", false);
                        bundle.putSerializable("memorySourceStringAlbum", memorySourceAlbum);

                        if (!storageItems.isEmpty() && position < storageItems.size()) {
                            StorageItem storageItem = storageItems.get(position);
                            bundle.putSerializable("appBarTitle", getResources().getString(storageItem.getTitleResId()));
                        }
                        bundle.putBoolean("isFileOperationComplete", false);
                        bundle.putString("isFileOperationCompleteCount", "");
                        bundle.putSerializable("fileMetaData", null);

                        intent.putExtra("fileMetaDataList", -1);

                        // Only this path forwards the initiation type.
                        bundle.putSerializable("fileOperationInitiationType", operationInitiationType);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {

        unregisterReceiver(operationStartedReceiver);

        super.onDestroy();
    }

    /**
     * Not cancelable, so the user must press OK or Cancel; OK opens the transfer screen with the
     * SD file, Cancel only dismisses, and the picker stays open in both cases.
     */
    private void showKitkatWarning(FileMetaData fileMetaData, MemorySource memorySource) {

        final MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.kitkat_warning_title), getResources().getString(R.string.kitkat_warning, getResources().getString(R.string.str_destination), ConnectivityMonitor.getInstance().getSdCardPath()), getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel));
        dialog.setCancelable(false);

        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                Intent intent = new Intent(FileOperationActivity.this, FileTransferActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putSerializable("fileAction", fileAction);
                bundle.putInt("fileSelectionAction", fileSelectionAction);
                bundle.putInt("fileSelectionActionAlbum", fileSelectionActionAlbum);
                bundle.putLong("artistId", artistId);
                bundle.putInt("fileSelectionActionArtist", fileSelectionActionArtist);
                bundle.putSerializable("memorySourceStringAlbum", memorySourceAlbum);

                bundle.putSerializable("fileMetaData", fileMetaData);
                intent.putExtra("fileMetaDataList", -1);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Opens the purchase flow for the FENNEDEX source.
     */
    @OnClick(R.id.btnGetSandiskDevices)
    public void onBuyNowlick(View view) {
        PurchaseHelper.getInstance().openBuyNow(this, MemorySource.FENNEDEX);
    }

    /**
     * Opens the add-cloud screen for a result, passing the mode flags so it can tailor itself to
     * backup or WhatsApp copy.
     */
    @OnClick(R.id.btnAddCloud)
    public void onAddCloudClick(View view) {
        Intent intent = new Intent(this, AddCloudStorageActivity.class);
        intent.putExtra("isFileSelectionBackup", isFileSelectionBackup);
        intent.putExtra("isFileSelectionWhatsappCopy", isFileSelectionWhatsappCopy);
        startActivityForResult(intent, ConstantUtils.CLOUD_REQUEST_CODE);
    }

    /**
     * Any returning activity rebuilds the grid whatever its result code; only the cloud request
     * hides the panel first, and the rebuild shows it again if the list is still empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantUtils.CLOUD_REQUEST_CODE) {
            cLParent.setVisibility(View.GONE);
        }
        setupStorageGrid();

    }
}
