/*
 * Shows a preview screen for one file, with its icon and info, delete and share buttons. For
 * documents and apps it also starts a download through StorageManager at once and passes the
 * resulting Uri to FileShareHelper to open. Each download's request id is kept in
 * pendingDownloads, so the callbacks act only on requests this screen started, and they switch to
 * the UI thread before touching views. Before Android N, an APK that lands in the private cache is
 * first copied in chunks to the external files directory. Document views also feed the Analytics
 * collections, and their time on screen is added up in onDestroy.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.common.StorageUtils;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.results.AlbumResult;
import com.valtalix.mz.backend.core.FileMetaData;
import com.valtalix.mz.backend.core.ResultCallback;
import com.valtalix.mz.backend.operation.error.OperationError;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.enums.DocumentType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.ui.helpers.FileShareHelper;
import com.valtalix.mz.ui.helpers.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class AppZipDocumentMiscActivity extends BaseFilePreviewActivity {

    @BindView(R.id.rl_file_preview_action_items)
    LinearLayout rl_file_preview_action_items;

    @BindView(R.id.file_icon)
    ImageView file_icon;

    @BindView(R.id.file_icon_layout)
    RelativeLayout file_icon_layout;

    @BindView(R.id.file_preview_subtitle)
    TextViewCustomFont file_preview_subtitle;

    @BindView(R.id.rl_main_layout)
    RelativeLayout rl_main_layout;

    @BindView(R.id.action_info)
    ImageView action_info;

    @BindView(R.id.action_delete)
    ImageView action_delete;

    @BindView(R.id.action_share)
    ImageView action_share;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    private String localyticsSource;

    /**
     * Set when the activity object is constructed, so the duration measured in onDestroy includes
     * setup and download time, not just the time the file was visible.
     */
    private long startTimeMillis = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_zip_document_misc);
        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setFileMetaData(fileMetaData, true);

        // Documents and apps are opened right away without a chooser (false); other file types
        // only show the icon and action buttons.
        if (fileMetaData.getFileType() == FileType.DOCUMENTS) {
            openFile(false);
            // The Analytics collections are used like sets: each contains check keeps a file,
            // document type or source from being recorded twice.
            if (!Analytics.viewedDocuments.contains(fileMetaData)) {
                Analytics.viewedDocuments.add(fileMetaData);
            }
            // The extension is taken from the Uri string, and fromExtension can return null for an
            // unknown extension, which is why the next check tests for null.
            DocumentType documentType =
                    DocumentType.fromExtension(FilenameUtils.getExtension(fileMetaData.getUri().toString()));
            if (documentType != null && !Analytics.viewedDocumentTypes.contains(documentType)) {
                Analytics.viewedDocumentTypes.add(documentType);
            }

            if (!TextUtils.isEmpty(localyticsSource) && !Analytics.documentSources.contains(localyticsSource)) {
                Analytics.documentSources.add(localyticsSource);
            }
        } else if (fileMetaData.getFileType() == FileType.APPS) {
            openFile(false);
        }

        file_icon.setImageResource(FileIconProvider.getInstance().getIconResId(fileMetaData));

        // Hands the bound spinner view to the inherited field so shared base-class code can use
        // the same indicator.
        loadingIndicatorView = imgLoadingFiles;

        if (!StorageManager.getInstance().canShare(fileMetaData)) {
            // ImageView.setAlpha(int) takes 0 to 255, so 90 leaves the disabled share button at
            // roughly a third opacity.
            action_share.setAlpha(90);
            action_share.setEnabled(false);
        }

        // When the system UI leaves fullscreen the layout fits around the system bars again; in
        // fullscreen its padding is cleared so content reaches the edges.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    rl_main_layout.setFitsSystemWindows(true);
                } else {
                    rl_main_layout.setFitsSystemWindows(false);
                    rl_main_layout.setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * onCreate reads fileMetaData right after super.onCreate, so it relies on these extras already
     * being loaded; fileStatus is looked up for that same file.
     */
    @Override
    public void loadIntentExtras() {
        fileType = (FileType) getIntent().getSerializableExtra("fileType");

        fileMetaData =
                (FileMetaData) getIntent().getSerializableExtra("fileMetaData");
        fileStatus = StorageManager.getInstance().getFileStatus(fileMetaData);

        localyticsSource = getIntent().getStringExtra("localyticsSource");
    }

    @Override
    public void updateFileMetaData(FileMetaData fileMetaData) {
        this.fileMetaData = fileMetaData;
        setFileMetaData(this.fileMetaData, true);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void handleResultIntent(Intent intent) {
        // A refresh result goes back to the caller only when the delete flow asked for it; the
        // screen closes in both cases.
        if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
            resultIntent = new Intent();
            resultIntent.putExtra("com.valtalix.mz.refresh_on_file_operation", true);
            setResult(RESULT_OK,resultIntent);
        }
        finish();
    }

    @Override
    public void hideLoadingIndicator() {
        if (imgLoadingFiles != null) {
            LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
        }
    }

    @Override
    public void showLoadingIndicator() {
        if (imgLoadingFiles != null) {
            LoadingIndicator.getInstance().show(imgLoadingFiles, this);
        }
    }

    @Override
    public View getMainLayout() {
        return rl_main_layout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_zip_document_misc;
    }

    @Override
    public boolean shouldShowActionBar() {
        return true;
    }

    @OnClick({ R.id.file_icon_layout }) public void onIconClick() {
        toggleActionItems();
    }

    protected void toggleActionItems() {
        if (rl_file_preview_action_items.getVisibility() == View.VISIBLE) {
            hideActionItems();
        } else {
            showActionItems();
        }
    }

    private void hideActionItems() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the icon does not
        // shift when the actions are toggled.
        rl_file_preview_action_items.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
        hideActionBarOptions();
    }

    private void showActionItems() {
        rl_file_preview_action_items.setVisibility(View.VISIBLE);
        getSupportActionBar().show();
    }

    @OnClick(R.id.action_delete) public void onDelete() {
        deleteFile(fileMetaData);
    }

    @OnClick(R.id.action_info) public void onInfoClicked() {
        showFileInfo(fileMetaData);
    }

    @OnClick(R.id.action_share) public void onShare() {
        shareFile(fileMetaData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.showmore) {
            showMoreOptions();
        }
        // Returns true for every item, so any menu selection counts as handled, including ids
        // other than home and showmore.
        return true;
    }

    @Override
    protected void openFile(final boolean chooser) {
        showLoadingIndicator();

        final ResultCallback<AlbumResult> resultCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(final AlbumResult result) {
                // The request id is the same string that downloadFile returned and that was added
                // to pendingDownloads, so it identifies which download finished.
                final String fileName = result.getRequestId();
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }

                // Results for requests not in pendingDownloads are ignored, for example a request
                // already handled or cleared by onError.
                if (pendingDownloads.contains(fileName)) {
                    Uri responseUri = result.getUri();
                    Timber.d("openFileIntent: responseUri - " + responseUri);

                    // Before Android N, an APK in the private cache directory is copied out so the installer can read it
                    if (fileMetaData.getFileType() == FileType.APPS && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                            && responseUri.getPath().contains(getCacheDir().getAbsolutePath())) {
                        // The copy returns null when external storage is missing, the copy fails
                        // or the activity is finishing; that null reaches the error message below.
                        responseUri = copyFileToExternalFilesDirectory(new File(responseUri.getPath()));
                        Timber.d("openFileIntent: after copy responseUri - " + responseUri);
                    }

                    // When the activity is finishing, nothing is shown and the request id is left
                    // in pendingDownloads.
                    if (!isFinishing()) {
                        final Uri finalResponseUri = responseUri;
                        runOnUiThread(() -> {
                            hideLoadingIndicator();
                            if (finalResponseUri == null) {
                                showErrorMessage(getString(R.string.error_file_download));
                            } else if (fileMetaData.getFileType() != FileType.APPS) {
                                FileShareHelper.getInstance().openFile(finalResponseUri, AppZipDocumentMiscActivity.this);
                            } else {
                                FileShareHelper.getInstance().openApk(finalResponseUri, AppZipDocumentMiscActivity.this, chooser);
                            }
                            // Removed only after the open is handed off, so the id stays pending
                            // until the UI step has run.
                            pendingDownloads.remove(fileName);
                        });
                    }
                }
            }

            @Override
            public void onError(final OperationError error) {

                final String filePath = error.getRequestId();
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                // A failed request is always removed, whether or not the screen is still alive to
                // show a message.
                if (pendingDownloads.contains(filePath)) {
                    pendingDownloads.remove(filePath);
                }

                if (!isFinishing()) {
                    runOnUiThread(() -> {
                        hideLoadingIndicator();
                        // An error whose message equals the generic download error is shown as a
                        // no-connection message; any other error falls back to the generic
                        // download message.
                        if (error.getMessage()
                                .equalsIgnoreCase(getString(R.string.error_file_download))) {
                            showErrorMessage(getString(R.string.no_internet_connection));
                        } else {
                            showErrorMessage(getString(R.string.error_file_download));
                        }
                    });
                }
            }
        };

        // downloadFile returns the request id, stored here so the callbacks above can match their
        // result to this request.
        pendingDownloads.add(StorageManager.getInstance().downloadFile(fileMetaData, resultCallback));
    }

    /**
     * Returns a Uri to a copy of the APK in the external files "apk" folder, or null when storage
     * is unavailable, the activity starts finishing or any I/O step throws.
     */
    private Uri copyFileToExternalFilesDirectory(File apkFile) {
        if (!StorageUtils.isExternalStorageAvailable()) {
            Timber.d("copyFileToExternalFilesDirectory: isExternalStorageAvailable - false");
            return null;
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        File dupFile = new File(BaseApp.getAppContext().getExternalFilesDir("apk"), apkFile.getName());
        // A non-empty copy with the same length is reused without copying; one of a different
        // length is deleted and written again. For example, an existing 40 MB copy of a 52 MB APK
        // is replaced.
        if (dupFile.exists() && dupFile.length() > 0) {
            if (dupFile.length() == apkFile.length()) {
                return Uri.fromFile(dupFile);
            } else {
                dupFile.delete();
            }
        }
        try {
            in = new FileInputStream(apkFile);
            out = new FileOutputStream(dupFile);

            inChannel = in.getChannel();
            outChannel = out.getChannel();

            // Copy in chunks so the copy can be abandoned when the activity is finishing
            final long chunkSize = 30 * 1024 * 1024;
            long size = inChannel.size();
            long transferredSize = 0;
            long sizeToBeTransferred = size;
            while (transferredSize < size) {
                // Checked before each chunk, so a cancelled copy leaves no partial file behind.
                if (isFinishing()) {
                    dupFile.delete();
                    Timber.d("copyFileToExternalFilesDirectory: cancel copy as activity finishing");
                    return null;
                }
                // Trace for a 70 MiB file: the chunks are 30, 30 and then 10 MiB, because the
                // remainder is capped at chunkSize and recomputed after each transfer.
                sizeToBeTransferred = (sizeToBeTransferred > chunkSize) ? chunkSize : sizeToBeTransferred;
                // transferFrom may move fewer bytes than asked, so the actual count is added, and
                // it also sets the position for the next call.
                transferredSize += outChannel.transferFrom(inChannel, transferredSize, sizeToBeTransferred);
                sizeToBeTransferred = size - transferredSize;
            }
            return Uri.fromFile(dupFile);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.getMessage());
            // Deleting on failure keeps a truncated APK from being reused later by the length
            // check above.
            if (dupFile.exists()) {
                dupFile.delete();
            }
        } finally {
            // Channels and streams are closed on every path, including the early returns inside
            // the try.
            IOUtils.closeQuietly(outChannel);
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(inChannel);
            IOUtils.closeQuietly(in);
        }
        return null;
    }

    @Override
    public void onBackPressed() {

        // Delivers a result prepared earlier, such as the refresh flag, even when the user leaves
        // by back instead of through handleResultIntent.
        if (resultIntent != null) {
            setResult(RESULT_OK, resultIntent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Only document views are timed; a negative duration, possible if the wall clock moves
        // backwards, is clamped to zero.
        if (fileMetaData != null && fileMetaData.getFileType() == FileType.DOCUMENTS) {
            long endTimeInMillis = System.currentTimeMillis();
            long durationInMillis = endTimeInMillis - startTimeMillis;
            if (durationInMillis <= 0) {
                durationInMillis = 0;
            }
            // toSeconds truncates, so 2,999 ms adds 2 seconds and anything under 1,000 ms adds
            // nothing.
            Analytics.documentViewDurationSeconds += TimeUnit.MILLISECONDS.toSeconds(durationInMillis);
        }

        super.onDestroy();
    }
}
