/*
 * Backup and restore screen that lists existing backups, opens the backup-type screen, starts
 * restores and deletes backups through an event-bus round trip. A delete first asks DataManager to
 * test write permission and records the returned operation id against the backup in
 * mOperationIdList; the matching TestWritePermissionsEvent then performs the delete, while a
 * matching ErrorEvent either launches an authorization screen or drops the pending entry. Restore
 * results arrive as BackupRestoreKickStartResultEvent and decide between the progress dialog and a
 * snackbar. The list is rebuilt from AppPreferences when the view is created and on each
 * UpdatedBackupModelEvent.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.appui.adapter.BackupListAdapter;
import com.valtalix.mz.appui.activity.SAFEducationalWalkThroughActivity;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.BackupRestoreKickStartResultEvent;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UpdatedBackupModelEvent;
import com.valtalix.mz.backend.indexing.Indexer;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.activity.BackUpTypeActivity;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.events.UpdateAutoBackupStatus;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.fragment.dialog.BackupRestoreProgressDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import album.BackupReport;

import androidx.appcompat.app.AppCompatActivity;

import app.backup.BackupSessionService;
import app.backup2.AppPreferences;
import app.util.LoadingAnimator;

import model.StorageLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupRestoreFragment extends BaseFragment {

    @BindView(R.id.tv_automatic_backup_on_off) TextViewCustomFont tvAutoBackUpStatus;
    @BindView(R.id.rv_backup_list) RecyclerView rvBackupList;
    @BindView(R.id.tv_restore) TextViewCustomFont tvRestore;
    @BindView(R.id.tv_restore_desc) TextViewCustomFont tvRestoreDesc;
    @BindView(R.id.ll_backup_restore_content) LinearLayout llBackupRestoreContent;
    @BindView(R.id.ll_loading_backup) LinearLayout llLoadingBackup;
    @BindView(R.id.img_deleting_loading) ImageView imgViewDeletingLoading;

    private BackupRestoreProgressDialog mBackupRestoreProgressDialog;
    private BackupListAdapter mBackupListAdapter;

    /**
     * Pending deletions: operation id of a write-permission test mapped to the backup to delete
     * once that test succeeds.
     */
    private HashMap<String, BackupReport> mOperationIdList;

    public static final String TAG = "BackupRestoreFragment";

    /**
     * Set by loadIntentExtras from the arguments and consumed once in onCreateView, which also
     * reads mIsBackupInProgress to pick backup or restore mode.
     */
    private boolean mShouldShowProgressDialog;
    private boolean mIsBackupInProgress;


    private BackupListAdapter.RestoreListItemListener mRestoreListItemListener = new BackupListAdapter.RestoreListItemListener() {
        @Override
        public void deleteBackup(final BackupReport backupModel) {

            final MessageDialog messageDialog = MessageDialog.newInstance(getResources().getString(R.string.delete_backup_title),
                    getResources().getString(R.string.delete_backup_message),
                    getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel));

            messageDialog.setListener(new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                    // The backup folder is resolved to file metadata by its URI; if none is found,
                    // confirming does nothing.
                    IFileMetadata fileMetadata = DataManager.getInstance().getFileMetadata(backupModel.getFolder().getUri());
                    if (fileMetadata != null) {
                        BusCallback<TestWritePermissionsEvent> callback = new BusCallback<>();
                        // The map key is what callback.of returns for the value
                        // testWritePermissions hands back, so the later TestWritePermissionsEvent
                        // or ErrorEvent must report that same id to be matched here.
                        mOperationIdList.put(callback.of(DataManager.getInstance().testWritePermissions(fileMetadata, callback, (AppCompatActivity) getActivity())), backupModel);
                    }
                }

                @Override
                public void onCancel() {

                }
            });

            messageDialog.show(getActivity().getSupportFragmentManager(), "");

        }

        @Override
        public void restoreFromBackup(final BackupReport backupModel) {

            final MessageDialog messageDialog = MessageDialog.newInstance(getResources().getString(R.string.restore_from_title),
                    getResources().getString(R.string.restore_from_message),
                    getResources().getString(R.string.str_restore),
                    getResources().getString(R.string.str_cancel));

            messageDialog.setListener(new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                    // Only RestoreService is started here; the progress dialog appears when its
                    // BackupRestoreKickStartResultEvent arrives.
                    messageDialog.dismiss();
                    RestoreService.start(getActivity(), backupModel);
                }

                @Override
                public void onCancel() {

                }
            });

            messageDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    };

    /**
     * A null bundle leaves the arguments unset, so loadIntentExtras sees no flags and no progress
     * dialog is shown.
     */
    public static BackupRestoreFragment newInstance(Bundle bundle) {
        BackupRestoreFragment backupRestoreFragment = new BackupRestoreFragment();
        if (bundle != null) {
            backupRestoreFragment.setArguments(bundle);

        }
        return backupRestoreFragment;
    }

    public BackupRestoreFragment() {
        // Created in the constructor so pending ids survive view recreation for as long as this
        // fragment instance lives.
        mOperationIdList = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is tagged for analytics only when the user has opted in.
        if (PreferencesManager.getInstance().isOptinAgreed()) {
            Localytics.tagScreen("Backup and Restore");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes whatever items the menu already holds before delegating to the base class.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before setAutoBackupStatus and updateRestoreList touch them.
        ButterKnife.bind(this, rootView);

        setAutoBackupStatus();
        // Visiting this screen marks the backup "new" badge as shown.
        PreferencesManager.getInstance().setBackupNewBadgeShown(true);

        rvBackupList.setLayoutManager(new LinearLayoutManager(getActivity()));

        updateRestoreList();

        // The flag is cleared after use so a later view recreation does not reopen the dialog.
        if (mShouldShowProgressDialog) {
            tryShowDialog(mIsBackupInProgress);
            mShouldShowProgressDialog = false;
        }

        return rootView;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_back_up_and_restore;
    }

    @Override
    public void loadIntentExtras() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only acts when one of the show flags is set; a missing backupRestoreComplete
            // defaults to true, so no dialog. Example: showRestore true and backupRestoreComplete
            // false gives a dialog in restore mode, since showBackup is false.
            if (bundle.getBoolean("showBackup", false) || bundle.getBoolean("showRestore", false)) {
                mShouldShowProgressDialog = !bundle.getBoolean("backupRestoreComplete", true);
                mIsBackupInProgress = bundle.getBoolean("showBackup", false);
            }
        }
    }

    @OnClick(R.id.rl_manual_backup)
    public void manualBackupClick(View view) {
        // Each of the three entry points opens the same activity and differs only in the
        // BackupType passed under "backupType".
        Intent intent = new Intent(getActivity(), BackUpTypeActivity.class);
        intent.putExtra("backupType", BackupType.MANUAL);
        startActivity(intent);
    }

    @OnClick(R.id.rl_automatic_backup)
    public void automaticBackupClick(View view) {
        Intent intent = new Intent(getActivity(), BackUpTypeActivity.class);
        intent.putExtra("backupType", BackupType.AUTOMATIC);
        startActivity(intent);
    }

    @OnClick(R.id.rl_social_media_backup)
    public void socialMediaBackupClick(View view) {
        Intent intent = new Intent(getActivity(), BackUpTypeActivity.class);
        intent.putExtra("backupType", BackupType.SOCIAL_MEDIA);
        startActivity(intent);
    }

    private void delete(BackupReport backupModel) {
        // The storage type is derived from the folder URI's scheme via StorageLocation and mapped
        // to a MemorySource value, which selects the entry to remove from the indexer's backup
        // model map.
        Indexer.getInstance().removeSourceFromBackupModelMapAndPropagate(MemorySource.fromInt(
                StorageLocation.fromScheme(backupModel.getFolder().getUri().getScheme()).getValue()));

        // The loading state replaces the list and stays until updateRestoreList runs again, for
        // example on an UpdatedBackupModelEvent.
        LoadingAnimator.getInstance().start(imgViewDeletingLoading, getActivity());
        llLoadingBackup.setVisibility(View.VISIBLE);

        rvBackupList.setVisibility(View.GONE);
        tvRestoreDesc.setVisibility(View.GONE);
        tvRestore.setVisibility(View.GONE);
    }

    private void setAutoBackupStatus() {
        // Called on view creation and on each UpdateAutoBackupStatus event so the label follows
        // the stored preference.
        if (PreferencesManager.getInstance().isAutoBackupOn()) {
            tvAutoBackUpStatus.setText(getResources().getString(R.string.str_on));
        } else {
            tvAutoBackUpStatus.setText(getResources().getString(R.string.str_off));
        }

    }

    private void showMessage(String message) {
        // Anchored to the content layout, so this needs the view to be bound.
        Snackbar.make(llBackupRestoreContent, message, Snackbar.LENGTH_SHORT).show();
    }

    private void updateRestoreList() {

        // The list is a copy of the stored map's values, in that map's iteration order.
        List<BackupReport> backupModelList = new ArrayList<>(AppPreferences.getInstance().getBackupModelMap().values());

        // Stopping the animation and hiding the loader here ends any loading state that delete
        // started.
        LoadingAnimator.getInstance().stop(imgViewDeletingLoading, getActivity());
        llLoadingBackup.setVisibility(View.GONE);

        if (!backupModelList.isEmpty()) {
            rvBackupList.setVisibility(View.VISIBLE);
            tvRestore.setVisibility(View.VISIBLE);
            tvRestoreDesc.setVisibility(View.VISIBLE);

            // The adapter is created once and then refreshed, keeping the RecyclerView's
            // adapter instance stable and attaching it to a recreated RecyclerView.
            if (mBackupListAdapter == null) {
                mBackupListAdapter = new BackupListAdapter(backupModelList, mRestoreListItemListener, getActivity());
                rvBackupList.setAdapter(mBackupListAdapter);
            } else {
                mBackupListAdapter.updateItems(backupModelList);
                if (rvBackupList.getAdapter() != mBackupListAdapter) {
                    rvBackupList.setAdapter(mBackupListAdapter);
                }
            }
        } else {
            // With no backups, the restore header, description and list are all hidden.
            rvBackupList.setVisibility(View.GONE);
            tvRestore.setVisibility(View.GONE);
            tvRestoreDesc.setVisibility(View.GONE);
        }


    }

    public void tryShowDialog(final boolean isBackup) {
        // An already visible dialog is kept to avoid stacking duplicates; one that exists but is
        // not showing is discarded and replaced.
        if (mBackupRestoreProgressDialog != null) {
            if (mBackupRestoreProgressDialog.getDialog() != null && mBackupRestoreProgressDialog.getDialog().isShowing()) {
                return;
            } else {
                mBackupRestoreProgressDialog = null;
            }
        }

        mBackupRestoreProgressDialog = BackupRestoreProgressDialog.newInstance(isBackup);
        mBackupRestoreProgressDialog.setBackupRestoreProgressListener(new BackupRestoreProgressDialog.BackupRestoreProgressListener() {
            @Override
            public void onConfirmClick() {
                mBackupRestoreProgressDialog.dismiss();
                mBackupRestoreProgressDialog = null;
            }

            @Override
            public void onCancelClick() {
                // A backup is stopped through BackupSessionService when that reports a running
                // backup, otherwise through BackupService; restore mode always stops
                // RestoreService.
                if (isBackup) {
                    if (BackupSessionService.isBackupRunning()) {
                        BackupSessionService.getInstance().stopBackupService(getActivity());
                    } else {
                        BackupService.getInstance().stop(getActivity());
                    }
                } else {
                    RestoreService.getInstance().stop(getActivity());
                }
                // The reference is cleared after dismissing so the next tryShowDialog builds a
                // fresh dialog.
                mBackupRestoreProgressDialog.dismiss();
                mBackupRestoreProgressDialog = null;
            }
        });

        mBackupRestoreProgressDialog.show(getFragmentManager(), "");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackupRestoreKickStartResultEvent backupRestoreKickStartResultEvent) {
        // Only restore results are handled; backup results are ignored on this screen.
        if (!backupRestoreKickStartResultEvent.isBackup()) {
            switch (backupRestoreKickStartResultEvent.getBackupRestoreKickStartResult()) {
                // STARTED and both "working" results open the restore progress dialog, the working
                // ones also showing a snackbar; EMPTY and FAILED only show a snackbar, and any
                // other result does nothing.
                case STARTED:
                    tryShowDialog(false);
                    break;
                case BACKUP_WORKING:
                    tryShowDialog(false);
                    showMessage(getResources().getString(R.string.backup_in_progress));
                    break;
                case RESTORE_WORKING:
                    tryShowDialog(false);
                    showMessage(getResources().getString(R.string.restore_in_progress));
                    break;
                case EMPTY:
                    showMessage(getResources().getString(R.string.restore_empty));
                    break;
                case FAILED:
                    showMessage(getResources().getString(R.string.restore_failed));
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent error) {
        String operationId = error.getId();
        // Only errors for this screen's pending deletions are handled; other ids are ignored.
        if (mOperationIdList.containsKey(operationId)) {
            com.valtalix.mz.backend.model.error.Error lastError = error.getLastError();
            if (lastError != null && lastError instanceof NeedsExternalAuthorizationError) {
                NeedsExternalAuthorizationError needsExternalAuthorizationError = (NeedsExternalAuthorizationError) lastError;
                // A document-tree request goes through the walkthrough screen with the request
                // code under "showSdCardPermission", while any other authorization intent is
                // launched directly for a result.
                if (needsExternalAuthorizationError.getIntent().getAction().equals(Intent.ACTION_OPEN_DOCUMENT_TREE)) {
                    Intent intent = new Intent(getActivity(), SAFEducationalWalkThroughActivity.class);
                    intent.putExtra("showSdCardPermission", needsExternalAuthorizationError.getRequestCode());
                    getActivity().startActivity(intent);
                } else {
                    getActivity().startActivityForResult(needsExternalAuthorizationError.getIntent(), needsExternalAuthorizationError.getRequestCode());
                }
            } else {
                // Any other error abandons the pending deletion; after an authorization error the
                // entry is kept, so a later TestWritePermissionsEvent with the same id can still
                // complete it.
                mOperationIdList.remove(operationId);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TestWritePermissionsEvent testWritePermissionsEvent) {
        String id = testWritePermissionsEvent.getId();
        // The id is removed after the delete so each permission test deletes at most once.
        if (mOperationIdList.containsKey(id)) {
            BackupReport backupModel = mOperationIdList.get(id);
            delete(backupModel);
            mOperationIdList.remove(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateAutoBackupStatus autoBackupStatus) {
        setAutoBackupStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatedBackupModelEvent updatedBackupReportEvent) {
        // Rebuilds the list from AppPreferences, which also clears the loading state shown during
        // a delete.
        updateRestoreList();
    }

}
