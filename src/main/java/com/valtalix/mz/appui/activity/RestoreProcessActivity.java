/*
 * Shows the progress and outcome of a restore and lets the user cancel it or close the screen.
 * readIntentExtras decides from the launching intent whether a restore service is attached and
 * whether the screen stays open. onCreate then hands itself to that service and replays its
 * current progress and, if the restore has already ended, its end status. updateProgress and
 * showRestoreResult post their view changes through runOnUiThread, so they can be called from any
 * thread. Both reset the layout to its idle state first.
 */
package com.valtalix.mz.appui.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

import app.backup.BackupSessionService;
import app.util.BackupRestoreNotifier;
import app.util.LoadingAnimator;

import model.TransferStatus;

import base.BaseActivity;

/**
 * Activity for showing restore progress and options to navigate
 */
public class RestoreProcessActivity extends BaseActivity {
    /**
     * Set false in onCreate and true in onDestroy, so anything holding this activity can check
     * whether it has been torn down.
     */
    public boolean isDestroyed;

    /**
     * Filled by ButterKnife.bind in onCreate and set back to null by the binding's unbind.
     */
    @BindView(R.id.tvRestore) TextViewCustomFont tvRestore;
    @BindView(R.id.progressBar) CustomProgressBar customProgressBar;
    @BindView(R.id.tvRestoreDescriptionProgress) TextViewCustomFont tvRestoreDescriptionProgress;
    @BindView(R.id.imgLoadingFiles) ImageView imgLoadingFiles;
    @BindView(R.id.tvRestoreDescription) TextViewCustomFont tvRestoreDescription;
    @BindView(R.id.btnDone) TextViewCustomFont btnDone;
    @BindView(R.id.btnCancel) TextViewCustomFont btnCancel;
    /**
     * True only when the intent carries "showRestore"; it decides whether restoreService is
     * fetched and whether the set-up message is shown.
     */
    private boolean showRestore;
    /**
     * Inverse of the "backupRestoreComplete" extra, which defaults to true, so an intent without
     * that extra yields false and onCreate closes the screen.
     */
    private boolean restoreInProgress;
    /**
     * Null unless showRestore was set; while it is null, Cancel only closes the screen.
     */
    private RestoreService restoreService;

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        showRestore = getIntent().getBooleanExtra("showRestore", false);
        if (showRestore) {
            restoreService = RestoreService.getInstance();
        }
        restoreInProgress = !getIntent().getBooleanExtra("backupRestoreComplete", true);
    }

    @OnClick(R.id.btnCancel)
    public void onCancelClick() {
        if (restoreService != null) {
            // With a service attached, Cancel asks it to stop and does not finish here, so the
            // screen stays open.
            restoreService.stop(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        // finish only schedules the close; the rest of onCreate still runs, which is why the views
        // are bound first.
        if (!restoreInProgress) {
            finish();
        }
        isDestroyed = false;
        if (showRestore) {
            tvRestoreDescriptionProgress.setText(getString(R.string.setting_up_restore));
        }
        // Progress values are percentages, so the bar's range is 0 to 100.
        customProgressBar.setMax(100);
        if (restoreService != null) {
            if (restoreService instanceof RestoreService) {
                restoreService.setActivity(this);
                // Replays the current percentage and size text so a reopened screen does not start
                // at zero. On the UI thread this runs at once and leaves the views in the idle
                // state, which showProgressState below overrides if the restore has started.
                updateProgress(restoreService.getProgressPercent(), restoreService.getTransferredSizeText());
                if (restoreService.isStarted()) {
                    showProgressState();
                }
                // a restore that ended before this screen opened shows its result at once
                if (restoreService.getEndStatus() != null) {
                    showRestoreResult(restoreService.getEndStatus());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick() {
        // The notification with id 3 is cleared only when no restore, manual backup, auto backup
        // or session backup is running, so it stays while any of them runs. The screen closes
        // either way.
        if (!RestoreService.isRestoreRunning()
                && !BackupService.isBackupRunning()
                && !AutoBackupWorker.Companion.isRunning()
                && !BackupSessionService.isBackupRunning()) {
            NotificationManager notificationManager = BackupRestoreNotifier.notificationManager;
            // The notifier's manager may be null, and then there is nothing to cancel.
            if (notificationManager != null) {
                notificationManager.cancel(3);
            }
        }

        finish();
    }

    /**
     * Updates restore progress bar
     */
    public void updateProgress(int progress, final String progressMessage) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Each update first returns the views to the idle layout, which hides the
                        // progress description and stops the loading animation.
                        resetViewState(RestoreProcessActivity.this);
                        customProgressBar.updateProgress(progress, progressMessage);
                    }
                });
    }

    /**
     * Show user success and error screen for restore failed, cancelled and completed
     */
    public void showRestoreResult(final TransferStatus transferStatus) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        resetViewState(RestoreProcessActivity.this);
                        // COMPLETE forces the bar to 100, while SPACE_ERROR and CANCELED get their
                        // own texts. Any other status, including null, is shown as a failure; for
                        // example, a status that is none of these three shows restore_failed in
                        // both texts.
                        if (transferStatus == TransferStatus.COMPLETE) {
                            customProgressBar.setProgress(100);
                            tvRestoreDescription.setText(getString(R.string.str_restore_successful));
                            tvRestore.setText(getString(R.string.str_restore_complete));
                        } else if (transferStatus == TransferStatus.SPACE_ERROR) {
                            tvRestoreDescription.setText(getString(R.string.no_space));
                            tvRestore.setText(getString(R.string.no_space));
                        } else if (transferStatus == TransferStatus.CANCELED) {
                            tvRestoreDescription.setText(getString(R.string.restore_canceled));
                            tvRestore.setText(getString(R.string.restore_canceled));
                        } else {
                            tvRestoreDescription.setText(getString(R.string.restore_failed));
                            tvRestore.setText(getString(R.string.restore_failed));
                        }
                        // Once a result is shown the restore can no longer be cancelled, so only
                        // Done remains.
                        btnCancel.setVisibility(View.GONE);
                        btnDone.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_restore_process;
    }

    static void resetViewState(RestoreProcessActivity activity) {
        activity.showIdleState();
    }

    /**
     * Counterpart of showProgressState: the title and description are visible, the progress text
     * is removed from the layout and the loading animation is stopped.
     */
    private void showIdleState() {
        tvRestore.setVisibility(View.VISIBLE);
        tvRestoreDescription.setVisibility(View.VISIBLE);
        tvRestoreDescriptionProgress.setVisibility(View.GONE);
        LoadingAnimator.getInstance().stopLoading(imgLoadingFiles, this);
    }

    private void showProgressState() {
        // INVISIBLE rather than GONE keeps the space of the title and description, so the layout
        // does not shift when the result replaces the progress.
        tvRestoreDescription.setVisibility(View.INVISIBLE);
        tvRestoreDescriptionProgress.setVisibility(View.VISIBLE);
        LoadingAnimator.getInstance().startLoading(imgLoadingFiles, this);
        tvRestore.setVisibility(View.INVISIBLE);
    }
}
