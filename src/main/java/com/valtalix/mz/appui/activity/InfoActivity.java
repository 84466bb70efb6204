/*
 * Shows details of one file or folder taken from the intent: a preview image, a type icon, a title
 * and a list of rows built from two parallel string lists. onCreate binds the views and starts the
 * loading animation. populateInfo then adds the date and path rows, and loadFileDetails appends
 * the rows that depend on the type. For folders and images, a StorageManager2 request supplies the
 * detail text; its callback adds the remaining rows and posts showInfoList to the UI thread. Other
 * types are filled in and shown at once, and showInfoList stops the loading animation when it
 * hands both lists to an InfoViewAdapter.
 */
package com.valtalix.mz.appui.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.StorageManager2;
import app.util.DateFormatter;
import app.util.LoadingAnimator;
import app.browse.TreeNode;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import d3.FolderStats;
import d3.FileInfo;

import album.FileItem;
import files.ResultCallback;

import model.FileCategory;

import app.util.FileIconProvider;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import base.BaseActivity;

/**
 * Info Activity, an activity that shows more information like metadata of a file or a directory.
 */
public class InfoActivity extends BaseActivity
{
    /**
     * Filled in by ButterKnife.bind in onCreate through InfoActivity_ViewBinding, and set to null
     * again by that binding's unbind.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.ivPreview) ImageView imagePreview;
    @BindView(R.id.iv_placeHolder) ImageView ivPlaceHolder;
    @BindView(R.id.tvInfoTitle) TextViewCustomFont tvInfoTitle;
    @BindView(R.id.rv_info_list) RecyclerView rvInfoList;
    @BindView(R.id.imgLoadingFiles) ImageView imgLoadingFiles;
    /**
     * Row icons, indexed by row position in InfoViewAdapter. They are obtained in onCreate and
     * recycled in onDestroy.
     */
    TypedArray iconArray;
    InfoViewAdapter infoAdapter;
    /**
     * The two lists run in parallel: entry i of mainInfoList is row i's main text and entry i of
     * sideInfoList is its secondary text. For a plain file they end as main [date, path, location]
     * and side [weekday time, size, "lat , lon"].
     */
    List mainInfoList = new ArrayList<String>();
    List sideInfoList = new ArrayList<String>();
    /**
     * The file or folder being described, read from the "fileMetaData" intent extra in
     * readIntentExtras.
     */
    private FileItem fileMetaData;

    private void hideLoadingIndicator() {
        LoadingAnimator.getInstance().stopAnimation(imgLoadingFiles, this);
    }

    /**
     * Folders get a fixed drawable. Any other type is loaded by Picasso from the file's URI at
     * high priority, center-cropped to the info image dimensions, with the type icon shown while
     * loading.
     */
    private void loadPreviewImage() {
        if (fileMetaData.getType() == FileCategory.FOLDER) {
            imagePreview.setImageResource(R.drawable.folder_info);

        } else {
            // Cancels any request still pending for this ImageView so that an older load cannot
            // replace this one.
            Picasso.with(this).cancelRequest(imagePreview);
            Picasso.with(this).load(StorageManager2.getInstance().getFileUri(fileMetaData))
                    .priority(Picasso.Priority.HIGH)
                    .tag(R.string.app_name)
                    .centerCrop()
                    .resize(getResources().getDimensionPixelOffset(R.dimen.info_img_width),
                            getResources().getDimensionPixelOffset(R.dimen.info_img_height))
                    .placeholder(FileIconProvider.getInstance().getIconResource(fileMetaData))
                    .into(imagePreview, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // If the load fails, the preview falls back to the same type icon used
                            // as the placeholder.
                            imagePreview.setImageResource(FileIconProvider.getInstance().getIconResource(fileMetaData));
                        }
                    });
        }
    }

    private void bindTitleAndIcon() {
        ivPlaceHolder.setImageResource(FileIconProvider.getInstance().getIconResource(fileMetaData));
        tvInfoTitle.setText(fileMetaData.getName());
    }

    /**
     * Builds a new adapter over the lists passed in, so the rows reflect their contents at that
     * moment. Callbacks reach this method through runOnUiThread; the default branch of
     * loadFileDetails calls it directly.
     */
    private void showInfoList(List mainList, List sideList) {
        hideLoadingIndicator();
        Timber.d("main list %s side list %s", mainList.size(), sideList.size());
        infoAdapter = new InfoViewAdapter(this, iconArray, mainList, sideList);
        rvInfoList.setLayoutManager(new LinearLayoutManager(this));
        rvInfoList.setAdapter(infoAdapter);
    }

    private void showLoadingIndicator() {
        LoadingAnimator.getInstance().startAnimation(imgLoadingFiles, this);
    }

    /**
     * Runs when a folder or image detail request fails. The empty string takes the size's place as
     * the path row's secondary text, which keeps both lists at three entries. The rows are shown
     * through runOnUiThread because the callback thread is not known here.
     */
    private void showInfoWithoutDetails(FileItem fileItem) {
        sideInfoList.add("");
        mainInfoList.add(fileItem.getLocation());
        sideInfoList.add(fileItem.getLatitude() + " , " + fileItem.getLongitude());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInfoList(mainInfoList, sideInfoList);
            }
        });
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    /**
     * The extra has to be present and has to be a FileItem. onCreate reads fileMetaData without a
     * null check, and the cast fails on any other type.
     */
    @Override public void readIntentExtras() {
        fileMetaData = (FileItem) getIntent().getSerializableExtra("fileMetaData");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Obtained before populateInfo so the adapter has icons when the rows appear; it is
        // released in onDestroy.
        iconArray = getResources().obtainTypedArray(R.array.info_array_drawables);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.info);
        // populateInfo may start an asynchronous request, so the loading indicator is shown before
        // it and hidden again when the list is shown.
        showLoadingIndicator();
        // For folders and images this returns before the rows exist; the preview and title below
        // are set independently of that request.
        populateInfo(fileMetaData);
        loadPreviewImage();
        bindTitleAndIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The TypedArray obtained in onCreate is handed back to the system here, once the activity
        // is being destroyed.
        iconArray.recycle();
    }

    /**
     * Clears both lists first so that a repeated call rebuilds the rows instead of adding to them.
     * Row 0 gets the modification date as its main text and the weekday and time as its secondary
     * text. Row 1 gets the URI path here; loadFileDetails supplies its secondary text and row 2.
     */
    public void populateInfo(FileItem fileItem) {
        mainInfoList.clear();
        sideInfoList.clear();
        mainInfoList.add(DateFormatter.getInstance().formatMonthDayYear(fileItem.getDateModified()));
        sideInfoList.add(DateFormatter.getInstance().formatWeekdayTime(fileItem.getDateModified()));
        mainInfoList.add(fileItem.getUri().getPath());
        loadFileDetails(fileItem);
    }

    /**
     * Chooses how the path row's secondary text is obtained: an asynchronous folder-stats request,
     * an asynchronous image-info request, or the size already held in the FileItem.
     */
    private void loadFileDetails(FileItem fileItem) {
        switch (fileItem.getType()) {
            case FOLDER:
                ResultCallback<FolderStats> folderCallback = new ResultCallback<FolderStats>() {
                    // On error the size row is left empty and the list is still shown.
                    @Override
                    public void onError(TreeNode node) {
                        showInfoWithoutDetails(fileItem);
                    }

                    @Override
                    public void onSuccess(FolderStats folderStats) {
                        // In the detail line, a count of exactly 1 uses the singular string
                        // resource and any other count, including 0, uses the plural one. For
                        // example, 1 folder and 3 files use R.string.folder and then
                        // R.string.files.
                        long foldesrCount = folderStats.getFolderCount();
                        long filesCount = folderStats.getFileCount();
                        sideInfoList.add(Formatter.formatFileSize(getApplicationContext(), folderStats.getSize())
                                + " , "
                                + foldesrCount
                                + (foldesrCount == 1 ? " " + getResources().getString(R.string.folder) : " " + getResources().getString(R.string.folders))
                                + " " + filesCount
                                + (filesCount == 1 ? " " + getResources().getString(R.string.file) : " " + getResources().getString(R.string.files)));
                        // The location row is appended only after the size text, so both lists
                        // stay in step at three entries.
                        mainInfoList.add(fileItem.getLocation());
                        sideInfoList.add(fileItem.getLatitude() + " , " + fileItem.getLongitude());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InfoActivity.this.showInfoList(mainInfoList, sideInfoList);
                            }
                        });
                    }
                };
                // The result arrives through folderCallback. Its thread is not assumed, which is
                // why the callback posts to the UI thread.
                StorageManager2.getInstance().requestFolderStats(fileItem, folderCallback);
                break;
            case IMAGE:
                ResultCallback<FileInfo> fileCallback = new ResultCallback<FileInfo>() {
                    @Override
                    public void onError(TreeNode node) {
                        showInfoWithoutDetails(fileItem);
                    }

                    @Override
                    public void onSuccess(FileInfo fileMetaInfo) {
                        // The resolution is appended only when at least one dimension is non-zero.
                        // With 0 x 0 only the size is shown, while 1920 x 0 still adds " , 1920 x
                        // 0 PX ".
                        long width = fileMetaInfo.getWidth();
                        long height = fileMetaInfo.getHeight();
                        boolean isImageSize = false;
                        if (width != 0 || height != 0) {
                            isImageSize = true;
                        }
                        String fileSize = Formatter.formatFileSize(getApplicationContext(), fileMetaInfo.getSize());
                        String imageResolution = width + " x " + height + " PX ";
                        sideInfoList.add(fileSize
                                + (isImageSize == true ? " , " + imageResolution : ""));

                        mainInfoList.add(fileItem.getLocation());
                        sideInfoList.add(fileItem.getLatitude() + " , " + fileItem.getLongitude());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InfoActivity.this.showInfoList(mainInfoList, sideInfoList);
                            }
                        });
                    }
                };

                StorageManager2.getInstance().requestImageInfo(fileItem, fileCallback);
                break;
            default:
                // The size comes straight from the FileItem, so no request is needed and the list
                // is shown synchronously on the calling thread.
                sideInfoList.add(Formatter.formatFileSize(this, fileItem.getSize()));
                mainInfoList.add(fileItem.getLocation());
                sideInfoList.add(fileItem.getLatitude() + " , " + fileItem.getLongitude());
                showInfoList(mainInfoList, sideInfoList);
        }

    }
}
