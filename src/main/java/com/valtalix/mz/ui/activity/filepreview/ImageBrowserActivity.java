/*
 * Shows the image files from the opened image's listing as a full-screen pager. The activity keeps
 * a cursor over that listing, plus a list of the cursor rows that hold images. onCreate binds
 * views and calls fetchData, which asks DataManager for the listing and passes the resulting
 * cursor to fetchedCursor on the UI thread. fetchedCursor rebuilds mImgPositionList, chooses the
 * page to show, and installs or refreshes the adapter, whose pages map a pager index to a cursor
 * row through that list. Page changes, taps and drags then move the cursor, update
 * mCurrentlyShownPreviewFileMetadata and toggle the toolbar, arrows and action row.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.database.Cursor;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.appui.fragments.ImagePreviewFragment;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.ui.model.ImageBrowserAndAudioPlayerArgs;
import app.util.LoadingAnimator;
import app.util.DepthPageTransformer;
import com.valtalix.mz.appui.widget.PhotoViewPager;

import album.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager listener and as the listener for tap events from each
 * ImagePreviewFragment.
 */
public class ImageBrowserActivity extends FilePreviewActivity implements ImagePreviewFragment.ImagePreviewFragmentListener, ViewPager.OnPageChangeListener {

    /**
     * Pager index, which is an index into mImgPositionList rather than a cursor row; -1 after a
     * reload that did not find the shown file.
     */
    int                mCurrentSelectedImgPosition;
    /**
     * Pager index from before a reload, used to pick a fallback page when the shown file is gone.
     */
    int                mPreviouslySelectedPosition = -1;
    /**
     * Owned here: closed when a different cursor replaces it, on back, on unmount and on a file
     * operation event.
     */
    Cursor             mCursor;
    @BindView(R.id.img_next_img)
    ImageView          imgNextImage;
    @BindView(R.id.img_prev_img)
    ImageView          imgPrevImage;
    @BindView(R.id.photoViewPager)
    PhotoViewPager     vpPhotoBrowser;
    @BindView(R.id.img_loading)
    ImageView          imgLoading;
    @BindView(R.id.cl_main_layout)
    CoordinatorLayout  cl_main_layout;
    @BindView(R.id.rl_file_preview_action_items)
    LinearLayout       rl_action_items;
    /**
     * Maps pager index to cursor row; with rows 0 folder, 1 image, 2 image the list is [1, 2], so
     * page 1 reads row 2.
     */
    private ArrayList  <Integer> mImgPositionList = new ArrayList<>();
    private String     mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fetchData();
        View decorView = getWindow().getDecorView();
        // With the fullscreen flag clear the layout fits system windows again; with it set the fit
        // is dropped and padding zeroed so the image can use the whole screen.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            cl_main_layout.setFitsSystemWindows(true);
                        } else {
                            cl_main_layout.setFitsSystemWindows(false);
                            cl_main_layout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
    }

    @Override
    public View getParentLayout() {
        return cl_main_layout;
    }

    @Override
    public boolean isFullScreenActivity() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_media_browser;
    }

    /**
     * Shows the known file at once, then starts an asynchronous listing whose operation id is kept
     * in mOperationList until a result arrives.
     */
    private void fetchData() {
        if (mCurrentlyShownPreviewFileMetadata != null) {
            setPreviewFileUi(mCurrentlyShownPreviewFileMetadata, true);
        }
        ISDCallback<FetchedFilesEvent> callback = new ISDCallback<FetchedFilesEvent>() {
            @Override
            public void onSuccess(FetchedFilesEvent response) {
                final Cursor cursor = response.getCursor();
                // The operation id is dropped before the cursor is handed to the UI thread.
                mOperationList.remove(response.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       fetchedCursor(cursor);
                    }
                });

            }

            @Override
            public void onError(com.valtalix.mz.backend.model.error.Error error) {
                String id = error.getId();
                if (mOperationList.contains(id))
                    mOperationList.remove(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed first load installs an adapter; with mCursor still null,
                        // getCount is 1 and the pager shows just the opened image.
                        if (vpPhotoBrowser.getAdapter() == null) {
                            LoadingAnimator.getInstance().stopAnimation(imgLoading, ImageBrowserActivity.this);
                            vpPhotoBrowser.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
                        }
                    }
                });
            }
        };
        // Lists the folder given in the intent when there is one, otherwise the root of
        // mMemorySource.
        if (mFileMetadata != null) {
            mOperationList.add(fetchData(mFileMetadata, CacheFetchPolicy.UPDATE_IF_EXPIRED, callback));
        } else {
            mOperationList.add(fetchData(CacheFetchPolicy.UPDATE_IF_EXPIRED, callback));
        }
    }

    /**
     * Returns null and starts no listing when mMemorySource is null; the caller still adds that
     * null to mOperationList.
     */
    private String fetchData(CacheFetchPolicy cacheFetchPolicy, ISDCallback<FetchedFilesEvent> callback) {
        String operationId= null;
        List<IFileMetadata> mountedRoots = DataManager.getInstance().listAllMountedRoots();

        if (mMemorySource != null) {
            IFileMetadata root = DataManager.getInstance().getRootForMemorySource(mountedRoots, mMemorySource);
            operationId = fetchData(root, cacheFetchPolicy, callback);
        }
        return operationId;
    }

    /**
     * Returns the operation id that DataManager gives for the listing, sorted by the intent's
     * field and order.
     */
    private String fetchData(IFileMetadata rootMetaData, CacheFetchPolicy cacheFetchPolicy, ISDCallback<FetchedFilesEvent> listener) {
        return (DataManager.getInstance().listFiles
                (rootMetaData, mSortField, mSortOrder, false, cacheFetchPolicy, listener));
    }
    @Override
    public void fetchedCursor(Cursor cursor) {
        // The same cursor may arrive again, so it is closed only when it is a different object.
        if (mCursor != null && mCursor != cursor) {
            mCursor.close();
        }
        mCursor = cursor;
        mCursor.moveToFirst();
        // On a reload the old index is remembered and reset to -1, so it becomes valid again only
        // if the shown file is found in the new cursor.
        if (mImgPositionList.size() > 0) {
            mImgPositionList.clear();
            mPreviouslySelectedPosition = mCurrentSelectedImgPosition;
            mCurrentSelectedImgPosition = -1;
        }
        for (int i = 0; i < mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            IFileMetadata fileMetaData = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor);
            if (fileMetaData.getType() == FileType.IMAGE) {
                mImgPositionList.add(i);
            }
            // On a match this takes the index of the last image added so far, which is the matched
            // file's own page when it is an image.
            if (fileMetaData.equals(mCurrentlyShownPreviewFileMetadata)){
                mCurrentSelectedImgPosition = mImgPositionList.size() -1;
            }
        }
        // In the single-view case, row 0 is appended to the list when the shown file is an image.
        if (mViewSingle) {
            mCursor.moveToPosition(0);
            IFileMetadata fileMetaData = mCurrentlyShownPreviewFileMetadata;
            if (fileMetaData.getType() == FileType.IMAGE) {
                mImgPositionList.add(0);
            }
        }

        // The first result builds the adapter and attaches the listener and transformer; later
        // results only notify the existing adapter.
        if (vpPhotoBrowser.getAdapter() == null) {
            LoadingAnimator.getInstance().stopAnimation(imgLoading, this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vpPhotoBrowser.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
                    vpPhotoBrowser.addOnPageChangeListener(ImageBrowserActivity.this);
                    vpPhotoBrowser.setPageTransformer(true, new DepthPageTransformer());
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vpPhotoBrowser.getAdapter().notifyDataSetChanged();
                }
            });
        }
        // Three outcomes: the shown file was found, so jump to it without animation; no images are
        // left, so leave; or fall back to the previous index, clamped to 0.
        if (mCurrentSelectedImgPosition != -1) {
            vpPhotoBrowser.setCurrentItem(mCurrentSelectedImgPosition, false);
            setPreviewFileUi(mCurrentlyShownPreviewFileMetadata,true);
        } else if (mImgPositionList.size() == 0) {
            onBackPressed();
        } else {
            vpPhotoBrowser.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
            vpPhotoBrowser.addOnPageChangeListener(ImageBrowserActivity.this);
            vpPhotoBrowser.setPageTransformer(true, new DepthPageTransformer());
            // The previously shown image was at or past the end of the new list: start again from the first image
            if (mPreviouslySelectedPosition >= mImgPositionList.size()) {
                mPreviouslySelectedPosition = 0;
                mCursor.moveToPosition(mImgPositionList.get(0));
            } else {
                // Example: the previous index is 1 and the new list is [3, 5], so the cursor goes
                // to row 5 and that file becomes the shown one.
                mCursor.moveToPosition(mImgPositionList.get(mPreviouslySelectedPosition));
            }
            vpPhotoBrowser.setCurrentItem(mPreviouslySelectedPosition);
            mCurrentSelectedImgPosition = mPreviouslySelectedPosition;
            mCurrentlyShownPreviewFileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor);
            setPreviewFileUi(mCurrentlyShownPreviewFileMetadata,true);
        }
        setNextPreviousVisibility();
    }

    @Override
    public FileType getFileType() {
        return FileType.IMAGE;
    }

    /**
     * Expects a Serializable "imageAudioArgs" extra whose selected file is non-null, because its
     * type is read at once; "isFromRecents" defaults to false.
     */
    @Override
    public void readIntentExtras() {
        ImageBrowserAndAudioPlayerArgs args = (ImageBrowserAndAudioPlayerArgs)
                getIntent().getSerializableExtra("imageAudioArgs");
        mFileMetadata = args.getFileMetaData();
        mCurrentlyShownPreviewFileMetadata = args.getSelectedFileMetaDataForAudioOrImage();
        mSortOrder = args.getSortOrder();
        mSortField = args.getSortField();
        mFileType = mCurrentlyShownPreviewFileMetadata.getType();
        mMemorySource = args.getMemorySource();
        mSource= args.getSource();
        mViewSingle =getIntent().getBooleanExtra("isFromRecents", false);
    }

    /**
     * ViewPager clamps the index to the valid range and calls onPageSelected synchronously, so
     * mCurrentSelectedImgPosition is current before the arrows are updated.
     */
    @OnClick(R.id.img_prev_img)
    public void onPrevImageClick() {
        vpPhotoBrowser.setCurrentItem(vpPhotoBrowser.getCurrentItem() - 1);
        setNextPreviousVisibility();
    }

    @OnClick(R.id.img_next_img)
    public void onNextImageClick() {
        vpPhotoBrowser.setCurrentItem(vpPhotoBrowser.getCurrentItem() + 1);
        setNextPreviousVisibility();
    }

    /**
     * Example with 3 images: index 0 hides prev, 2 hides next, 1 shows both. A single image or an
     * index of -1 also hides the arrows as coded.
     */
    private void setNextPreviousVisibility() {
        if (mCurrentSelectedImgPosition == 0)
            imgPrevImage.setVisibility(View.INVISIBLE);
        else
            imgPrevImage.setVisibility(View.VISIBLE);

        if (mCurrentSelectedImgPosition == mImgPositionList.size() - 1)
            imgNextImage.setVisibility(View.INVISIBLE);
        else
            imgNextImage.setVisibility(View.VISIBLE);
        if (mImgPositionList.size() == 1) {
            imgNextImage.setVisibility(View.INVISIBLE);
            imgPrevImage.setVisibility(View.INVISIBLE);
        }
        if(mCurrentSelectedImgPosition == -1){
            imgPrevImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the action row's visibility as the toggle state for the toolbar, arrows and action row
     * together.
     */
    @Override
    public void onImageTap() {
        if (rl_action_items.getVisibility() == View.VISIBLE) {
            hideViews();
        } else {
            showViews();
        }
    }

    @Override
    public void onPreviewViewed(FileItem fileItem) {
    }

    /**
     * Also hides the status bar through the base class; showViews does not undo that call.
     */
    private void hideViews() {
        rl_action_items.setVisibility(View.INVISIBLE);
        imgPrevImage.setVisibility(View.INVISIBLE);
        imgNextImage.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
        hideStatusBar();
    }

    /**
     * The arrows are recomputed from the current index rather than made visible outright.
     */
    private void showViews() {
        rl_action_items.setVisibility(View.VISIBLE);
        setNextPreviousVisibility();
        getSupportActionBar().show();
    }

    /**
     * The result intent must be set before super finishes the activity; the cursor is closed
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        if(mResultIntent!=null){
            setResult(RESULT_OK,mResultIntent);
        }
        super.onBackPressed();
        if (mCursor != null) {
            mCursor.close();
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    /**
     * Moves the shared cursor to the selected image's row, because getItem may have left it on
     * another row.
     */
    @Override
    public void onPageSelected(int position) {
        if (mCursor != null) {
            mCursor.moveToPosition(mImgPositionList.get(position));
            mCurrentlyShownPreviewFileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor);
        }
        mCurrentSelectedImgPosition = position;
        setPreviewFileUi(mCurrentlyShownPreviewFileMetadata,true);
    }
    /**
     * Starting a drag hides the toolbar, arrows and action row.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            hideViews();
        }
    }
    /**
     * Pages are fragments that the state adapter can destroy and recreate, so getItem must rebuild
     * each page from the cursor alone.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Repositions the shared cursor as a side effect; any code reading it afterwards must move
         * it again. A missing, closed or empty cursor yields the opened file instead.
         */
        @Override
        public Fragment getItem(int position) {
            ImagePreviewFragment imagePreviewFragment;
            if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
                mCursor.moveToPosition(mImgPositionList.get(position));
                imagePreviewFragment = ImagePreviewFragment.newInstance(FileMetadataUtils.toFileItem(DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor)), mSource);
            } else {
                imagePreviewFragment = ImagePreviewFragment.newInstance(FileMetadataUtils.toFileItem(mCurrentlyShownPreviewFileMetadata), mSource);
            }
            return imagePreviewFragment;
        }

        @Override
        public int getCount() {
            // Reports 1 before any cursor arrives, so the opened image shows while the listing
            // loads.
            return mCursor != null ? mImgPositionList.size() : 1;
        }
    }
    /**
     * Home behaves like back, and showmore opens the extra actions; both still fall through to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.showmore:
                showMoreActions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the changed file, then reloads the listing so pages and positions reflect the change.
     */
    @Override
    public void updateFile(IFileMetadata fileMetadata) {
        mCurrentlyShownPreviewFileMetadata = fileMetadata;
        setPreviewFileUi(mCurrentlyShownPreviewFileMetadata,true);
        fetchData();
    }

    /**
     * The listing is no longer readable once its source is gone, so the screen closes and releases
     * the cursor.
     */
    @Override
    public void onMemorySourceUnmounted() {
        finish();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onFileOperationEvent() {
        finish();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Loading here is shown by imgLoading, which fetchedCursor and onError stop, so these hooks do
     * nothing.
     */
    @Override
    public void hideLoadingProgress() {

    }

    @Override
    public void showLoadingProgress() {

    }

    /**
     * The delete, info and share buttons each act on the file on the current page.
     */
    @OnClick(R.id.action_delete)
    public void onDelete(){
        onFileActionDeleteClicked(mCurrentlyShownPreviewFileMetadata);
    }
    @OnClick(R.id.action_info)
    public void onInfoClicked(){
        onInfoViewClicked(mCurrentlyShownPreviewFileMetadata);
    }
    @OnClick(R.id.action_share)
    public void onShare(){
        onShareFileClicked(mCurrentlyShownPreviewFileMetadata);
    }
}
