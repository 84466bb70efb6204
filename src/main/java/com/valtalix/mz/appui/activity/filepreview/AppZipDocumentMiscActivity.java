/*
 * Shows a placeholder preview for a file with no inline view: an icon, info, share and delete
 * buttons, and a loading spinner. For DOCUMENTS and APPS items, onCreate starts a download through
 * StorageManager2. The result comes back to FileLoadCallback, which posts OpenFileRunnable or
 * ShowDownloadErrorRunnable; these read this activity's file, showChooser and pendingTaskIds. For
 * documents, it also records the file, its type and the intent's source in ClipboardState's shared
 * collections, and onDestroy adds the time spent to a shared total. onCreate dereferences file
 * right after super.onCreate, so file must already be set by then.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.content.Intent;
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

import app.permission.StorageManager2;
import app.util.LoadingAnimator;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileItem;
import clipboard.ClipboardState;
import model.DocumentType;
import model.FileCategory;
import app.util.FileIconProvider;

import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

/**
 * Tapping the icon toggles between a full-screen view and a view with the toolbar and action row.
 */
public class AppZipDocumentMiscActivity extends FilePreviewActivity {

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
    /**
     * Set when the instance is constructed, not in onCreate, so the time measured runs from
     * construction until onDestroy.
     */
    private long startTimeMillis = System.currentTimeMillis();
    /**
     * Read from the intent in readIntentExtras; it may be null, and onCreate skips recording it
     * when it is empty.
     */
    private String localyticsSource;

    @OnClick(R.id.action_info)
    public void onInfoClicked() {
        // Uses the current file, so after refreshRenamedFile the buttons act on the renamed item.
        onInfo(file);
    }

    @OnClick(R.id.action_share)
    public void onShare() {
        onShare(file);
    }

    @OnClick(R.id.action_delete)
    public void onDelete() {
        onDelete(file);
    }

    @OnClick(R.id.file_icon_layout)
    public void onIconClick() {
        toggleActionItems();
    }

    private void hideActionItems() {
        // INVISIBLE rather than GONE keeps the row's space in the layout, so the icon does not
        // shift when the row is toggled.
        rl_file_preview_action_items.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
        hideSystemUi();
    }

    private void showActionItems() {
        // Unlike hideActionItems, this does not call any counterpart to hideSystemUi.
        rl_file_preview_action_items.setVisibility(View.VISIBLE);
        getSupportActionBar().show();
    }

    @Override
    public void onFileOperationStarted(Intent intent) {
        // When the operation asks for a refresh, the caller is told through RESULT_OK plus the
        // refresh flag; the activity finishes in either case.
        if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
            resultIntent = new Intent();
            resultIntent.putExtra("com.valtalix.mz.refresh_on_file_operation", true);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    @Override
    public void onFenneDexDetached() {
        // Nothing on this screen can work once this happens, so it simply closes.
        finish();
    }

    /**
     * The download is tracked by the task id returned from requestUsableFileUri; callbacks ignore or
     * drop results whose id is no longer in pendingTaskIds.
     */
    @Override
    protected void startDownload(boolean showChooser) {
        // The spinner starts before the request and stays until OpenFileRunnable or
        // ShowDownloadErrorRunnable calls hideLoading.
        showLoading();
        FileLoadCallback fileLoadCallback = new FileLoadCallback(this, showChooser);
        pendingTaskIds.add(StorageManager2.getInstance().requestUsableFileUri(file, fileLoadCallback));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_zip_document_misc;
    }

    @Override
    public void showLoading() {
        // The view field is null before ButterKnife.bind and after unbind, so these calls do
        // nothing outside that window.
        if (imgLoadingFiles != null)
            LoadingAnimator.getInstance().start(imgLoadingFiles, this);
    }

    @Override
    public void hideLoading() {
        if (imgLoadingFiles != null)
            LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
    }

    @Override
    public void refreshRenamedFile(FileItem file) {
        // Replaces the item that the action buttons and icon use, then re-renders the header for
        // it.
        this.file = file;
        handleFileSelected(file, true);
    }

    protected void toggleActionItems() {
        // Anything other than VISIBLE, such as INVISIBLE after a hide, counts as hidden and leads
        // to a show.
        if (rl_file_preview_action_items.getVisibility() == View.VISIBLE) hideActionItems();
        else showActionItems();
    }

    @Override
    public boolean hasNavigationDrawer() {
        return true;
    }

    @Override
    public void readIntentExtras() {
        // A missing "fileType" or "fileMetaData" extra leaves the matching field null.
        fileCategory =
                (FileCategory) getIntent().getSerializableExtra("fileType");
        file = (FileItem) getIntent().getSerializableExtra("fileMetaData");

        memoryLocation = StorageManager2.getInstance().resolveStorageType(file);
        localyticsSource = getIntent().getStringExtra("localyticsSource");
    }


    @Override
    public void onBackPressed() {
        // Hands back the refresh result built in onFileOperationStarted; when there is none, the
        // caller gets the default result.
        if (resultIntent != null) {
            setResult(RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView; the binder looks up required views and
        // throws if any is missing from this layout.
        setContentView(R.layout.activity_app_zip_document_misc);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handleFileSelected(file, true);

        // Only DOCUMENTS and APPS items are downloaded and opened; other categories just show
        // their icon and actions.
        if (file.getType() == FileCategory.DOCUMENTS) {
            // Download the file, then open it
            startDownload(false);

            //get document details for Localytics
            if (!ClipboardState.openedDocuments.contains(file)) {
                // The contains check keeps each file, type and source from being added more than
                // once to the shared collections.
                ClipboardState.openedDocuments.add(file);
            }

            // The extension comes from the URI string; for example ".../report.pdf" gives "pdf". A
            // type that fromExtension does not recognise is null and is skipped.
            DocumentType documentType = DocumentType.fromExtension(FilenameUtils.getExtension(file.getUri().toString()));
            if (documentType != null && !ClipboardState.openedDocumentTypes.contains(documentType)) {
                ClipboardState.openedDocumentTypes.add(documentType);
            }
            //Add localytics source
            if (!TextUtils.isEmpty(localyticsSource) && !ClipboardState.documentSources.contains(localyticsSource)) {
                ClipboardState.documentSources.add(localyticsSource);
            }
        } else if (file.getType() == FileCategory.APPS) {
            // Download the file, then open it
           startDownload(false);
        }
        file_icon.setImageResource(FileIconProvider.getInstance().getIconResId(file));
        // Points the base progress image at the loading spinner since this screen has no real
        // preview.
        progressImage = imgLoadingFiles;

        // Share is dimmed and disabled for items StorageManager2 reports as not shareable.
        if (!StorageManager2.getInstance().isShareable(file)) {
            action_share.setAlpha(90);
            action_share.setEnabled(false);
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int uiVisibility) {
                        // When the fullscreen bit is clear, the system bars are showing and the
                        // layout is inset below them. When hideSystemUi sets the bit, insets are
                        // turned off and leftover padding is cleared so the content fills the
                        // screen.
                        if ((uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            rl_main_layout.setFitsSystemWindows(true);
                        } else {
                            rl_main_layout.setFitsSystemWindows(false);
                            rl_main_layout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed so up navigation also returns resultIntent. Every item,
        // known or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.showmore:
                showMoreActionsDialog();
                break;

        }
        return true;
    }

    @Override
    public View getSnackbarAnchor() {
        return rl_main_layout;
    }

    @Override
    protected void onDestroy() {

        // The null check matters because a missing "fileMetaData" extra leaves file null.
        if (file != null && file.getType() == FileCategory.DOCUMENTS) {
            // Keep track of total active usage time for documents
            long endTimeMillis = System.currentTimeMillis();
            long diffTime = (endTimeMillis - startTimeMillis);
            // A negative span, for example after the device clock moves back, counts as zero.
            // toSeconds truncates, so 2999 ms adds 2 seconds.
            if (diffTime <= 0) {
                diffTime = 0;
            }
            ClipboardState.totalDocumentSeconds += TimeUnit.MILLISECONDS.toSeconds(diffTime);
        }

        super.onDestroy();
    }
}
