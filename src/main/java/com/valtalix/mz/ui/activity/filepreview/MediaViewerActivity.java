/*
 * Shows a swipeable pager of image and video previews and keeps the displayed file in step with
 * the selected page. loadContent picks one of three sources for the list: the single current file,
 * a list kept by FileSelectionHelper under folderId, or a cursor kept under cursorId, which
 * populateFromCursor filters to images and videos. items, currentIndex and currentFile are shared
 * state. Page changes, edits and deletes update them, then setupPager either creates the adapter
 * or refreshes it. Taps from the preview fragments toggle the toolbar, action row and system bars,
 * and the share button is enabled or disabled for each file.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.enums.CachePolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.results.CursorResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.util.FileSelectionHelper;
import com.valtalix.mz.backend.util.errors.OperationError;
import com.valtalix.mz.ui.model.ImageAudioArgs;
import com.valtalix.mz.ui.animation.LoadingIndicator;
import com.valtalix.mz.ui.animation.PreviewPageTransformer;
import com.valtalix.mz.ui.fragments.ImagePreviewFragment;
import com.valtalix.mz.ui.fragments.VideoPreviewFragmentWithSuraceView;
import com.valtalix.mz.ui.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MediaViewerActivity extends BaseFilePreviewActivity
    implements ViewPager.OnPageChangeListener,
        ImagePreviewFragment.ImagePreviewFragmentListener,
        VideoPreviewFragmentWithSuraceView.VideoPreviewListener {

  @BindView(R.id.photoViewPager)
  PhotoViewPager vpPhotoBrowser;

  @BindView(R.id.rl_file_preview_action_items)
  LinearLayout rl_action_items;

  @BindView(R.id.img_next_img)
  ImageView imgNextImage;

  @BindView(R.id.img_prev_img)
  ImageView imgPrevImage;

  @BindView(R.id.img_loading)
  ImageView imgLoading;

  @BindView(R.id.cl_main_layout)
  CoordinatorLayout cl_main_layout;

  @BindView(R.id.action_share)
  ImageView action_share;

  private Cursor cursor;

  private String sourceName;

  int pendingIndex = -1;

  /**
   * Fragment the pager last made primary, set in setPrimaryItem; pauseVideo compares fragments
   * against it to find the page on screen.
   */
  private Object primaryPage;

  /**
   * Backs the adapter; getItem and getCount read it directly, so every change to it is followed by
   * setupPager.
   */
  private List<FileMetaData> items = new ArrayList<>();

  /**
   * Position of currentFile within items, used to select the pager page.
   */
  int currentIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Binding must come before loadContent, which uses the pager and the share button.
    ButterKnife.bind(this);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    loadContent();

    getWindow()
        .getDecorView()
        .setOnSystemUiVisibilityChangeListener(
            visibility -> {
              // Fit system windows only while the status bar is shown.
              if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                cl_main_layout.setFitsSystemWindows(true);
              } else {
                cl_main_layout.setFitsSystemWindows(false);
                // Turning off fitting does not remove padding already applied for the insets, so
                // it is zeroed explicitly.
                cl_main_layout.setPadding(0, 0, 0, 0);
              }
            });
  }

  private void loadContent() {

    // Recents shows only currentFile; otherwise a non-zero cursorId wins over folderId. With
    // neither, nothing loads and the share button is left as it is.
    if (isFromRecents) loadSingleItem();
    else {
      if (cursorId != 0) loadFromCursor();
      else if (folderId != 0) loadFromArgsList();
      else return;
    }
    updateShareButton();
  }

  private void updateShareButton() {
    // Recomputed after every change of currentFile; an alpha of 90 out of 255 dims the icon while
    // it is disabled.
    if (!StorageManager.getInstance().isShareable(currentFile)) {
      action_share.setAlpha(90);
      action_share.setEnabled(false);
    } else {
      action_share.setAlpha(255);
      action_share.setEnabled(true);
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_media_browser;
  }

  @Override
  public boolean hasOptionsMenu() {
    return true;
  }

  private void loadSingleItem() {

    // A one-element list, so the pager has no neighbouring pages to swipe to.
    items.add(currentFile);
    currentIndex = 0;
    bindFile(currentFile, false);
    setupPager();
  }

  private void loadFromArgsList() {

    // A startIndex of -1 means no start position was given, so the first item is shown.
    if (startIndex == -1) currentIndex = 0;
    else currentIndex = startIndex;
    items = FileSelectionHelper.getInstance().getFileList(folderId);
    // A missing or empty list closes the screen before any pager is built.
    if (items == null || items.size() == 0) {
      finish();
      return;
    }
    if (currentFile != null && items.get(0).equals(currentFile)) {
      bindFile(currentFile, false);
    }
    setupPager();
  }

  @Override
  public void readIntentArgs() {

    // currentFile must be present, since its file type is read right away. A folderId or cursorId
    // of 0 means that source is absent, which is how loadContent treats them.
    ImageAudioArgs args = (ImageAudioArgs) getIntent().getSerializableExtra("imageAudioArgs");
    initialFile = args.getInitialFile();
    currentFile = args.getCurrentFile();
    fileFilter = args.getFileFilter();
    folderPath = args.getFolderPath();
    fileType = currentFile.getFileType();
    sortMode = args.getSortMode();
    isFromRecents = getIntent().getBooleanExtra("isFromRecents", false);
    folderId = args.getFolderId();
    startIndex = args.getStartIndex();
    cursorId = args.getCursorId();
    cursorPosition = args.getCursorPosition();
    sourceName = args.getSourceName();
  }

  @Override
  protected void onStop() {

    super.onStop();
  }

  @OnClick(R.id.img_prev_img)
  public void onPrevImageClick() {

    // ViewPager clamps the target index, so a tap at either end leaves the page unchanged.
    vpPhotoBrowser.setCurrentItem(vpPhotoBrowser.getCurrentItem() - 1);
    hideNavArrows();
  }

  @OnClick(R.id.img_next_img)
  public void onNextImageClick() {

    vpPhotoBrowser.setCurrentItem(vpPhotoBrowser.getCurrentItem() + 1);
    hideNavArrows();
  }

  private void hideNavArrows() {

    imgNextImage.setVisibility(View.INVISIBLE);
    imgPrevImage.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onImageTap() {

    // The action row's visibility decides whether a tap shows or hides all controls.
    if (rl_action_items.getVisibility() == View.VISIBLE) {
      hideControls();
    } else {
      showControls();
    }
  }

  @Override
  public void onViewDurationLogged(FileMetaData file) {

    // skipVisibilityCallback suppresses exactly one logged view and is then reset, whatever its
    // value was.
    if (!skipVisibilityCallback) handleFileViewed(file);
    skipVisibilityCallback = false;
  }

  private void hideControls() {

    rl_action_items.setVisibility(View.INVISIBLE);
    imgPrevImage.setVisibility(View.INVISIBLE);
    imgNextImage.setVisibility(View.INVISIBLE);
    getSupportActionBar().hide();
    hideSystemUi();
  }

  private void showControls() {

    rl_action_items.setVisibility(View.VISIBLE);
    hideNavArrows();
    getSupportActionBar().show();
  }

  @Override
  public void onBackPressed() {

    // resultIntent is only set after a completed delete, and it lets the caller refresh its list.
    if (resultIntent != null) setResult(RESULT_OK, resultIntent);
    super.onBackPressed();
  }

  @OnClick(R.id.action_delete)
  public void onDelete() {

    // The video on screen is paused before the delete flow starts.
    pauseVideo();
    deleteFile(currentFile);
  }

  @OnClick(R.id.action_share)
  public void onShare() {

    shareFile(currentFile);
  }

  @OnClick(R.id.action_info)
  public void onInfoClicked() {

    showFileInfo(currentFile);
  }

  @Override
  public View getRootView() {

    return cl_main_layout;
  }

  private class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    public PreviewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {

      // Anything that is neither an image nor a video falls back to the image preview.
      if (items.get(position).getFileType() == FileType.IMAGE)
        return ImagePreviewFragment.newInstance(items.get(position), sourceName);
      else if (items.get(position).getFileType() == FileType.VIDEO)
        return VideoPreviewFragmentWithSuraceView.newInstance(items.get(position), sourceName);
      else return ImagePreviewFragment.newInstance(items.get(position), sourceName);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

      super.setPrimaryItem(container, position, object);
      // Remembered so that pauseVideo can tell which fragment is on screen.
      primaryPage = object;
    }

    @Override
    public int getCount() {

      return items.size();
    }

    // Makes the pager rebuild its pages after notifyDataSetChanged().
    @Override
    public int getItemPosition(Object object) {

      return POSITION_NONE;
    }
  }

  @Override
  public void onPageScrolled(int i, float v, int i1) {}

  @Override
  public void onPageSelected(int i) {
    // Keeps currentFile, currentIndex and fileType in step with the swiped page, so share, delete
    // and info act on that file.
    currentFile = items.get(i);
    currentIndex = i;
    bindFile(currentFile, false);
    fileType = currentFile.getFileType();
    updateShareButton();
  }

  @Override
  public void onPageScrollStateChanged(int i) {

    // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the controls hide as soon as the user starts
    // dragging.
    if (i == 1) hideControls();
  }

  @Override
  public void onControlsVisibilityChanged(boolean visible) {

    if (visible) showControls();
    else hideControls();
  }

  @Override
  public void onVideoClosed(FileMetaData item) {

    handleFileViewed(item);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    if (id == android.R.id.home) onBackPressed();
    else if (id == R.id.showmore) {
      {
        // Pause before showMoreOptions; every menu item still reaches the superclass handler.
        pauseVideo();
        showMoreOptions();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemUpdated(FileMetaData item) {

    currentFile = item;
    bindFile(currentFile, true);
    // A list kept under folderId is edited in place; the cursor and single-item sources are
    // refreshed by a new listing request instead.
    if (folderId != 0) replaceCurrentItem();
    else requestFileUpdate();
    updateShareButton();
  }

  private void replaceCurrentItem() {

    // The pager rebuilds correctly only because getItemPosition returns POSITION_NONE, which
    // recreates the edited page.
    items.set(currentIndex, currentFile);
    setupPager();
  }

  private void removeCurrentItem() {

    // Example: with 3 items and currentIndex 2, removal leaves 2 items, so the index steps back to
    // 1 and that file becomes current. Removing the only item closes the screen.
    items.remove(currentIndex);
    if (items.size() > 0) {
      if (currentIndex == items.size()) currentIndex = currentIndex - 1;
      currentFile = items.get(currentIndex);
      bindFile(currentFile, false);
    }
    if (items.size() == 0) {
      finish();
      return;
    }
    setupPager();
  }

  private void requestFileUpdate() {

    // Each request id is tracked in pendingRequestIds until its result or error arrives; with a
    // null initialFile no request is made.
    hideLoading();
    ResultCallback mUpdateCallback =
        new ResultCallback<CursorResult>() {
          @Override
          public void onSuccess(CursorResult result) {

            Cursor cursor = result.getCursor();
            pendingRequestIds.remove(result.getRequestId());
            // populateFromCursor changes items and the pager, so it is posted to the UI thread.
            runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {

                    populateFromCursor(cursor);
                  }
                });
          }

          @Override
          public void onError(OperationError error) {

            String requestId = error.getRequestId();
            if (pendingRequestIds.contains(requestId)) {
              pendingRequestIds.remove(requestId);
            }
          }
        };
    if (initialFile != null)
      pendingRequestIds.add(
          requestFile(initialFile, CachePolicy.UPDATE_IF_EXPIRED, mUpdateCallback));
  }

  private String requestFile(
      FileMetaData file, CachePolicy cachePolicy, ResultCallback<CursorResult> callback) {

    return StorageManager.getInstance()
        .listFiles(
            file,
            folderPath,
            fileFilter,
            false,
            cachePolicy,
            callback);
  }

  @Override
  public void onResultIntent(Intent intent) {

    // The screen stays open only for a finished delete that asks for a refresh, and only when the
    // list did not come from recents. Every other result closes it.
    if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)
        && intent.getBooleanExtra("EXTRA_DELETE_COMPLETE", false)) {
      if (isFromRecents) finish();
      else {
        // Kept for onBackPressed, which hands it back with RESULT_OK.
        resultIntent = new Intent();
        resultIntent.putExtra("com.valtalix.mz.refresh_on_file_operation", true);
        removeCurrentItem();
      }
    } else finish();
  }

  private void loadFromCursor() {

    // The cursor is looked up in FileSelectionHelper by id, and a missing one closes the screen.
    cursor = FileSelectionHelper.getInstance().getCursor(cursorId);
    if (cursor == null) {
      finish();
      return;
    } else {
      if (cursorPosition == -1) currentIndex = 0;
      else currentIndex = cursorPosition;
      populateFromCursor(cursor);
    }
  }

  public void pauseVideo() {

    try {
      // Only the video fragment on the shown page is paused. Exceptions are only logged, so delete and
      // the menu go ahead regardless.
      List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
      for (Fragment fragment : fragmentList) {
        if (fragment == primaryPage && fragment instanceof VideoPreviewFragmentWithSuraceView) {
          ((VideoPreviewFragmentWithSuraceView) fragment).pauseVideo();
          break;
        }
      }
    } catch (Exception e) {
      Timber.d(e.getMessage() + "");
    }
  }

  @Override
  public void showLoading() {

    LoadingIndicator.getInstance().show(imgLoading, this);
  }

  @Override
  public void hideLoading() {

    LoadingIndicator.getInstance().hide(imgLoading, this);
  }

  public void populateFromCursor(Cursor cursor) {

    // Rebuilds items from scratch, skipping rows that are neither images nor videos, while
    // currentIndex follows currentFile's row. Example: rows image A, document B and video C with
    // currentFile C give items A, C and currentIndex 1.
    items.clear();
    cursor.moveToFirst();

    for (int i = 0; i < cursor.getCount(); i++) {
      cursor.moveToPosition(i);
      FileMetaData file = CursorFileMapper.getInstance().fromCursor(cursor);
      if (currentFile != null && currentFile.equals(file)) bindFile(currentFile, false);
      if (file.getFileType() == FileType.IMAGE || file.getFileType() == FileType.VIDEO) {
        items.add(file);
      }
      if (file.equals(currentFile)) currentIndex = items.size() - 1;
    }

    if (items.size() == 0) {
      finish();
      return;
    } else {
      showLoading();
      setupPager();
    }
  }

  @Override
  public void onCloseRequested() {

    finish();
  }

  private void setupPager() {

    // The first call creates the adapter, registers this activity as page listener and jumps to
    // currentIndex without animation. Later calls only refresh the existing adapter, which
    // recreates every page because of POSITION_NONE, then jump again.
    if (vpPhotoBrowser.getAdapter() == null) {
      LoadingIndicator.getInstance().show(imgLoading, this);
      vpPhotoBrowser.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager()));
      vpPhotoBrowser.addOnPageChangeListener(MediaViewerActivity.this);
      vpPhotoBrowser.setPageTransformer(true, new PreviewPageTransformer());
      if (currentIndex != -1) vpPhotoBrowser.setCurrentItem(currentIndex, false);
    } else {
      vpPhotoBrowser.getAdapter().notifyDataSetChanged();
      if (currentIndex != -1) vpPhotoBrowser.setCurrentItem(currentIndex, false);
      hideNavArrows();
    }
  }
}
