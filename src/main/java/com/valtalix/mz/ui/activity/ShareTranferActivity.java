/*
 * Shows the progress of a batch of file transfers, sending or receiving, for one receiver. Intent
 * extras set the action, the file count, the receiver name and the device time. onCreate builds
 * the list either from the map kept across a configuration change or from a sticky
 * ShareTransferManagerEvent, and later EventBus deliveries on the main thread either replace the
 * list or update one transfer. After each single-transfer update, the pending count, percentage
 * and bar are recomputed from mTransfers; once none are pending, the subtitle and the dismiss
 * label switch to their finished form. mTransfers is the shared state: it is handed to the
 * adapter, retained on rotation and counted for progress.
 */
package com.valtalix.mz.ui.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.FileTransferManagerUpdatedEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.ui.adapter.ShareTransferAdapter;
import com.valtalix.mz.ui.events.CloseShareScreenEvent;
import com.valtalix.mz.ui.events.ShareTransferManagerEvent;
import com.valtalix.mz.ui.events.ShareTransferManagerUpdatedEvent;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareTranferActivity extends BaseActivity {

    @BindView(R.id.tv_transfer_file_title)
    TextViewCustomFont tvTransferFileTitle;

    @BindView(R.id.tv_transfer_file_sub_title)
    TextViewCustomFont tvTransferFileSubTitle;

    @BindView(R.id.rv_file_transfer)
    RecyclerView rvFileTransfer;

    @BindView(R.id.tv_transfer_pending_files)
    TextViewCustomFont tvTransferPendingFilesCount;

    @BindView(R.id.tv_transfer_pending_files_progress_percentage)
    TextViewCustomFont tvTransferOverallProgressValue;

    @BindView(R.id.pb_file_transfer_overall)
    ProgressBar tvTransferOverallProgress;

    @BindView(R.id.tv_dismiss)
    TextViewCustomFont tvTransferDismissButton;

    private ShareTransferAdapter mShareTransferAdapter;
    /**
     * Keyed by file metadata, with one FileTransfer per file. It stays null until onCreate or a
     * ShareTransferManagerEvent supplies it, and is also null when that event's list is empty.
     */
    private HashMap<IFileMetadata, FileTransfer> mTransfers;
    private FileAction mFileAction;
    /**
     * Stays -1 until readIntentExtras reads the extra; it is shown only in the initial subtitle.
     */
    private int mFileTransferCount = -1;
    private String mFileTransferTitle;
    private String mReceiverName;
    private long mDeviceTime;
    private List<IFileMetadata> metadataList;

    @Override
    public void readIntentExtras() {
        // mFileAction must be non-null by the time onCreate builds the titles, since a switch on a
        // null enum throws NullPointerException.
        mFileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
        mFileTransferCount = (Integer) getIntent().getSerializableExtra("fileCount");
        mReceiverName = getIntent().getStringExtra("fileTransferDestination");
        // Is -1 when the extra is absent, and is passed unchanged to every adapter built here.
        mDeviceTime = getIntent().getLongExtra("deviceTime", -1);
    }

    @Override
    protected void onDestroy() {
        // Posted on every destroy, including the dismiss button and back press, so listeners learn
        // the screen is gone; not when a turn of the phone recreates it, as the transfer goes on.
        if (!isChangingConfigurations()) {
            EventBus.getDefault().post(new CloseShareScreenEvent());
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The same map object comes back from getLastCustomNonConfigurationInstance in the next
        // onCreate, with whatever statuses it holds, instead of being rebuilt as NOT_STARTED.
        return mTransfers;
    }

    @OnClick(R.id.tv_dismiss)
    public void onDissMissClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_share_transfer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        rvFileTransfer.setLayoutManager(new LinearLayoutManager(this));
        mFileTransferTitle = getTitleForSpecificFileAction(mFileAction);
        tvTransferFileTitle.setText(getResources().getString(R.string.transfer_files_title, mFileTransferTitle));
        tvTransferFileSubTitle.setText(getResources().getString(R.string.transfer_files_sub_title_progress,
                getTitleForSpecificFileAction(mFileAction), mFileTransferCount, mReceiverName));

        // A screen recreated on a turn of the phone keeps the transfers the one before it followed.
        mTransfers = (HashMap<IFileMetadata, FileTransfer>) getLastCustomNonConfigurationInstance();
        if (mTransfers != null) {
            mShareTransferAdapter = new ShareTransferAdapter(this, mTransfers, mFileAction, mDeviceTime, mReceiverName);
            rvFileTransfer.setAdapter(mShareTransferAdapter);
            // Only this path recounts at once; a freshly built list shows its counts after the
            // first update event.
            setPendingFilesCountAndOverallProgress();
            return;
        }
        // Removing the sticky event consumes it, so it is applied once here. When none was posted
        // it is null, and the list is left without an adapter.
        ShareTransferManagerEvent shareTransferManagerEvent = EventBus.getDefault().removeStickyEvent(ShareTransferManagerEvent.class);
        if (shareTransferManagerEvent != null) {
            try {
                metadataList = shareTransferManagerEvent.getFileMetadataList();
                mTransfers = getTransfers(metadataList);
                mShareTransferAdapter = new ShareTransferAdapter(this, mTransfers, mFileAction, mDeviceTime, mReceiverName);
                rvFileTransfer.setAdapter(mShareTransferAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getTitleForSpecificFileAction(FileAction fileAction) {
        String title = null;
        // Any action other than SEND or RECEIVE leaves the title null.
        switch (fileAction) {
            case SEND:
                title = getResources().getString(R.string.str_sending_files);
                break;
            case RECEIVE:
                title = getResources().getString(R.string.str_receiveing_files);
                break;
        }
        return title;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareTransferManagerEvent shareTransferManagerEvent) {
        // Replaces the map and the adapter wholesale, so every file restarts at NOT_STARTED and
        // earlier statuses are dropped; the progress views are not recounted here.
        if (shareTransferManagerEvent != null) {
            try {
                metadataList = shareTransferManagerEvent.getFileMetadataList();
                mTransfers = getTransfers(metadataList);
                mShareTransferAdapter = new ShareTransferAdapter(this, mTransfers, mFileAction, mDeviceTime, mReceiverName);
                rvFileTransfer.setAdapter(mShareTransferAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareTransferManagerUpdatedEvent shareTransferManagerUpdatedEvent) {
        try {
            // Updates that arrive before an adapter exists are ignored.
            if (shareTransferManagerUpdatedEvent.getFileMetaData() != null &&
                    shareTransferManagerUpdatedEvent.getTransfer() != null &&
                    mShareTransferAdapter != null) {
                mShareTransferAdapter.updateData(shareTransferManagerUpdatedEvent.getFileMetaData(),
                        shareTransferManagerUpdatedEvent.getTransfer());
                setPendingFilesCountAndOverallProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts from mTransfers alone. Example with four transfers, one COMPLETE, one FAILED and two
     * still running: completed 2, failed 1, pending 2, progress (2/4)*100 = 50.
     */
    private void setPendingFilesCountAndOverallProgress() {
        int mTotalCount = 0, mCompletedCount = 0, mFailedCount = 0;

        if (mTransfers != null && mTransfers.size() > 0) {
            mTotalCount = mTransfers.size();
            Iterator iterator = mTransfers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                FileTransfer fileTransfer = (FileTransfer) pair.getValue();
                // failed transfers count as finished as well
                if (fileTransfer.getStatus() == FileTransferStatus.COMPLETE || fileTransfer.getStatus() == FileTransferStatus.FAILED) {
                    mCompletedCount++;
                    if (fileTransfer.getStatus() == FileTransferStatus.FAILED) {
                        mFailedCount++;
                    }
                }
            }
        }

        int mIsPendingCount = mTotalCount - mCompletedCount;
        int overallProgress = 0;
        if (mTotalCount > 0) {
            // The int cast truncates, so 1 done of 3 gives 33, and 100 is reached only when
            // nothing is pending.
            overallProgress = (int) ((mCompletedCount * 1.0 / mTotalCount) * 100);
        }

        tvTransferPendingFilesCount.setText(getResources().getString(R.string.file_transfer_pending_files, mIsPendingCount));
        tvTransferOverallProgressValue.setText(getResources().getString(R.string.file_transfer_overall_progress_val, overallProgress));
        tvTransferOverallProgress.setProgress(overallProgress);

        // With no map, total and completed are both 0, so pending is 0 and this finished branch
        // runs as well.
        if (mIsPendingCount == 0) {
            BaseApp.getInstance().clearSelectedItems();
            if (mFailedCount == 0) {
                tvTransferFileSubTitle.setText(getResources().getString(R.string.transfer_files_sub_title_completed, getMsgForSpecificFileAction(mFileAction), mReceiverName));
            } else {
                // Continuing the example, once all four finish with one failure the text reports 3
                // succeeded out of 4.
                tvTransferFileSubTitle.setText(
                        getResources().getString(R.string.transfer_files_sub_title_failed_and_completed,
                                (mTotalCount - mFailedCount),
                                getMsgForSpecificFileAction(mFileAction),
                                mReceiverName,
                                mTransfers.size()));
            }
            // Drops the last sticky FileTransferManagerUpdatedEvent once the batch has finished.
            EventBus.getDefault().removeStickyEvent(FileTransferManagerUpdatedEvent.class);
            tvTransferDismissButton.setText(getResources().getString(R.string.done));
        }
    }

    /**
     * A LinkedHashMap keeps the list's order for the adapter, and metadata that compare equal
     * collapse into one entry at the first one's position. A null or empty list returns null, not
     * an empty map.
     */
    private HashMap<IFileMetadata, FileTransfer> getTransfers(List<IFileMetadata> metadataList) {
        LinkedHashMap<IFileMetadata, FileTransfer> transfers = null;
        if (metadataList != null && !metadataList.isEmpty()) {
            transfers = new LinkedHashMap<>();
            for (IFileMetadata meta : metadataList) {
                transfers.put(meta, new FileTransfer(meta, FileTransferStatus.NOT_STARTED));
            }
        }
        return transfers;
    }

    private String getMsgForSpecificFileAction(FileAction fileAction) {
        String msgFormat = null;
        // Same rule as the title: any other action gives null.
        switch (fileAction) {
            case SEND:
                msgFormat = getResources().getString(R.string.str_sent_files);
                break;
            case RECEIVE:
                msgFormat = getResources().getString(R.string.str_received_files);
                break;
        }
        return msgFormat;
    }
}
