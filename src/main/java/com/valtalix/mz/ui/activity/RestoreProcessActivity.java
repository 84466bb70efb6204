/*
 * Shows the progress and final outcome of a restore. When the "showRestore" extra is set, onCreate
 * registers the screen with the RestoreService singleton, shows its current progress and, while
 * the service is preparing, a loading state. The service then calls updateProgress and showResult,
 * which both switch to the UI thread and leave the loading state. Cancel forwards to the service
 * when one was obtained and otherwise closes the screen; Done may clear a notification before
 * closing.
 */
package com.valtalix.mz.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.BackupResult;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.utils.NotificationHelper;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class RestoreProcessActivity extends BaseActivity
{
    @BindView(R.id.tvRestore)
    TextViewCustomFont tvRestore;
    @BindView(R.id.btnCancel)
    TextViewCustomFont btnCancel;
    @BindView(R.id.btnDone)
    TextViewCustomFont btnDone;
    @BindView(R.id.progressBar)
    CustomProgressBar customProgressBar;
    @BindView(R.id.tvRestoreDescriptionProgress)
    TextViewCustomFont tvRestoreDescriptionProgress;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.tvRestoreDescription)
    TextViewCustomFont tvRestoreDescription;
    /**
     * Public flag: false from onCreate on and true once onDestroy has run.
     */
    public boolean finished;

    /**
     * Obtained only when showRestore is true; while null, onCreate skips the service and cancel
     * just closes.
     */
    private RestoreService restoreService;
    private boolean showRestore;
    private boolean backupRestoreIncomplete;

    @Override
    public void readIntentExtras()
    {
        showRestore = getIntent()
            .getBooleanExtra("showRestore", false);
        if (showRestore)
        {
            restoreService = RestoreService.getInstance();
        }
        // A missing extra counts as complete, so backupRestoreIncomplete defaults to false and
        // onCreate then finishes the activity.
        backupRestoreIncomplete = !getIntent()
            .getBooleanExtra("backupRestoreComplete", true);

    }

    @Override
    public boolean useToolbar()
    {
        return false;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_restore_process;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (!backupRestoreIncomplete)
        {
            // finish() only schedules closing; the setup below still runs.
            finish();
        }
        finished = false;

        if (showRestore)
        {
            tvRestoreDescriptionProgress.setText(getString(R.string.setting_up_restore));

        }

        customProgressBar.setMax(100);

        if (restoreService != null && restoreService instanceof RestoreService)
        {

            restoreService.setActivity(this);
            // On the UI thread runOnUiThread runs at once, so this first hides the progress state,
            // and showProgressState can then show it again while the service is preparing.
            updateProgress(restoreService.getProgress(), restoreService.getProgressText());

            if (restoreService.isPreparing())
            {
                showProgressState();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        finished = true;
    }

    /**
     * Any thread may call this; every update also leaves the preparing state.
     */
    public void updateProgress(int progressPercentage, String progressString)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideProgressState();
                customProgressBar.setProgressWithText(progressPercentage, progressString);
            }
        });

    }

    public void showResult(BackupResult result)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideProgressState();
                // COMPLETE forces the bar to 100; other results keep the bar as it was and only
                // change the text, with any unlisted result shown as failed.
                if (result == BackupResult.COMPLETE)
                {
                    customProgressBar.setProgress(100);
                    tvRestoreDescription.setText(getString(R.string.str_restore_successful));
                    tvRestore.setText(getString(R.string.str_restore_complete));
                }
                else if (result == BackupResult.SPACE_ERROR)
                {
                    tvRestoreDescription.setText(getString(R.string.no_space));
                    tvRestore.setText(getString(R.string.no_space));
                }
                else if (result == BackupResult.CANCELED)
                {
                    tvRestoreDescription.setText(getString(R.string.restore_canceled));
                    tvRestore.setText(getString(R.string.restore_canceled));
                }
                else
                {
                    tvRestoreDescription.setText(getString(R.string.restore_failed));
                    tvRestore.setText(getString(R.string.restore_failed));
                }
                // After any result only Done remains.
                btnCancel.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reversed by hideProgressState, which every progress update and result calls.
     */
    private void showProgressState()
    {
        tvRestoreDescription.setVisibility(View.INVISIBLE);
        tvRestoreDescriptionProgress.setVisibility(View.VISIBLE);
        LoadingIndicator.getInstance()
            .show(imgLoadingFiles, this);

        tvRestore.setVisibility(View.INVISIBLE);

    }

    private void hideProgressState()
    {
        tvRestore.setVisibility(View.VISIBLE);
        tvRestoreDescription.setVisibility(View.VISIBLE);
        tvRestoreDescriptionProgress.setVisibility(View.GONE);
        LoadingIndicator.getInstance()
            .hide(imgLoadingFiles, this);
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick()
    {
        // Notification 3 is cancelled only when no restore, backup or social media backup is
        // running and NotificationHelper holds a manager.
        if (!RestoreService.isRestoreInProgress() && !BackupService.isBackupInProgress() && !SocialMediaBackupService.isBackupInProgress()
            && NotificationHelper.notificationManager != null )
        {
            NotificationHelper.notificationManager.cancel(3);
        }
        finish();
    }

    @OnClick(R.id.btnCancel)
    public void onCancelClick()
    {
        if (restoreService != null)
        {
            // With a service the screen is not finished here; cancelRestore receives this
            // activity.
            restoreService.cancelRestore(this);
        }
        else
        {
            finish();
        }
    }

}
