/*
 * Shows a swipeable pager of images and videos around one opened file, using state inherited from
 * FilePreviewActivity. readIntentExtras fills in the file, the sort settings and the ids of a
 * cached cursor or item list. initContent then builds items from one of three sources and installs
 * PhotoPagerAdapter. items is the only data the adapter reads, and onPageSelected keeps file and
 * currentIndex in step with the visible page. Deletes, renames and async reloads edit items and
 * call setupPager again, while taps, drags and the fullscreen callback show or hide the toolbar,
 * action row and arrows.
 */
package com.valtalix.mz.appui.activity.filepreview;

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

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.ImagePreviewFragment;
import com.valtalix.mz.appui.fragments.VideoPreviewFragmentWithSuraceView;
import com.valtalix.mz.appui.widget.PhotoViewPager;

import album.FileItem;
import files.ResultCallback;
import results.LoadResult;
import app.storage2.ImageAudioArgs;
import app.util.DepthPageTransformer;
import app.util.LoadingAnimator;
import app.media.query.MediaQueryBuilder;
import app.browse.TreeNode;
import album.QueryCache;
import model.CachePolicy;
import model.FileCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class MediaViewerActivity extends FilePreviewActivity
    implements ImagePreviewFragment.ImagePreviewFragmentListener,
        ViewPager.OnPageChangeListener,
        VideoPreviewFragmentWithSuraceView.VideoControlsListener {
  @BindView(R.id.img_next_img)
  ImageView imgNextImage;

  @BindView(R.id.img_prev_img)
  ImageView imgPrevImage;

  @BindView(R.id.photoViewPager)
  PhotoViewPager vpPhotoBrowser;

  @BindView(R.id.rl_file_preview_action_items)
  LinearLayout rl_action_items;

  /**
   * Index into items of the page to show. loadCursorIntoItems can leave it at -1, and then
   * setupPager leaves the pager where it is.
   */
  int currentIndex;
  int initialIndex = -1;

  @BindView(R.id.img_loading)
  ImageView imgLoading;

  @BindView(R.id.cl_main_layout)
  CoordinatorLayout cl_main_layout;

  @BindView(R.id.action_share)
  ImageView action_share;

  /** List of items which will be shown in this carousel */
  private List<FileItem> items;

  /**
   * Read from the intent arguments and passed unchanged to every preview fragment the adapter
   * creates.
   */
  private String sourceKey;

  private Cursor cursor;

  public MediaViewerActivity() {
    items = new ArrayList<>();
  }

  /**
   * setAlpha here takes 0 to 255, so 255 is fully opaque and 90 is dimmed. Disabling the view also
   * stops onShare from firing for a file the storage manager reports as not shareable.
   */
  private void updateShareButton() {
    if (StorageManager2.getInstance().isShareable(file)) {
      action_share.setAlpha(255);
      action_share.setEnabled(true);
    } else {
      action_share.setAlpha(90);
      action_share.setEnabled(false);
    }
  }

  private void hideActionItems() {
    rl_action_items.setVisibility(View.INVISIBLE);
    imgPrevImage.setVisibility(View.INVISIBLE);
    imgNextImage.setVisibility(View.INVISIBLE);
    getSupportActionBar().hide();
    hideSystemUi();
  }

  /** Loads the items from the cached cursor. */
  private void loadCursorItems() {
    // The cursor is taken from QueryCache under cursorId. A missing entry closes the viewer
    // instead of showing an empty pager.
    cursor = QueryCache.getInstance().getCursor(cursorId);

    if (cursor == null) {
      finish();
      return;
    }

    // Only a starting guess: loadCursorIntoItems overwrites currentIndex with the opened file's
    // position if it finds that file in the cursor.
    if (cursorPosition == -1) {
      currentIndex = 0;
    } else {
      currentIndex = cursorPosition;
    }

    loadCursorIntoItems(cursor);
  }

  /**
   * Lists the folder of the given file with the current sort field and order, and returns the
   * request's task id. The caller records that id in pendingTaskIds until a callback removes it.
   */
  private String startItemLoad(FileItem file, CachePolicy cachePolicy, ResultCallback<LoadResult> callback) {
    return StorageManager2.getInstance()
        .requestFileListNoFilter(
            file, sortField, sortOrder, false, cachePolicy, callback);
  }

  /**
   * Picks the item source in this order: opened from recents shows only the given file; a non-zero
   * cursorId reads the cached cursor; otherwise a non-zero itemListId reads a cached item
   * list. When both are 0, nothing loads and the share button is not updated.
   */
  private void initContent() {
    if (isFromRecents) {
      showSingleItem();
    } else {
      if (cursorId != 0) {
        loadCursorItems();
      } else if (itemListId == 0) {
        return;
      } else {
        loadItemList();
      }
    }

    updateShareButton();
  }

  /**
   * Replaces the constructor's empty list with the list cached under itemListId; an itemPosition
   * of -1 means start at the first page.
   */
  private void loadItemList() {

    if (itemPosition == -1) {
      currentIndex = 0;
    } else {
      currentIndex = itemPosition;
    }

    items = QueryCache.getInstance().getItemList(itemListId);

    if (items == null || items.size() == 0) {
      finish();
      return;
    }

    // handleFileSelected runs here only when the opened file is the first entry. For a later
    // position, setupPager's jump to currentIndex fires onPageSelected, which makes the call.
    if (file != null && items.get(0).equals(file)) {
      this.handleFileSelected(file, false);
    }

    setupPager();
  }

  private void showSingleItem() {
    items.add(file);
    currentIndex = 0;
    this.handleFileSelected(file, false);

    setupPager();
  }

  /**
   * Reloads the folder of pendingFile and rebuilds items from the returned cursor. The callbacks
   * move their UI work onto the main thread with runOnUiThread.
   */
  private void loadCurrentItemAsync() {
    showLoading();

    ResultCallback callback =
        new ResultCallback<LoadResult>() {

          @Override
          public void onError(TreeNode error) {
            // The error node's name carries the failed request's task id, so that id is dropped
            // from pendingTaskIds before the loading indicator is hidden.
            String taskID = error.getName();
            if (pendingTaskIds.contains(taskID)) {
              pendingTaskIds.remove(taskID);
            }
            MediaViewerActivity.this.runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    hideLoading();
                  }
                });
          }

          @Override
          public void onSuccess(LoadResult loadResult) {
            Cursor result = loadResult.getCursor();
            pendingTaskIds.remove(loadResult.getTaskId());
            MediaViewerActivity.this.runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    loadCursorIntoItems(result);
                  }
                });
          }
        };

    if (pendingFile != null) {
      pendingTaskIds.add(
          startItemLoad(pendingFile, CachePolicy.UPDATE_IF_EXPIRED, callback));
    } else {
      hideLoading();
    }
  }

  private void hideNavButtons() {

    imgNextImage.setVisibility(View.INVISIBLE);
    imgPrevImage.setVisibility(View.INVISIBLE);
  }

  /**
   * The first call installs the adapter, the page listener and the depth transformer. Later calls
   * only tell the adapter its data changed, jump back to currentIndex without animation and hide
   * the arrows.
   */
  private void setupPager() {

    if (vpPhotoBrowser.getAdapter() == null) {
      LoadingAnimator.getInstance().hide(imgLoading, this);
      vpPhotoBrowser.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
      vpPhotoBrowser.addOnPageChangeListener(this);
      vpPhotoBrowser.setPageTransformer(true, new DepthPageTransformer());
      if (currentIndex != -1) {
        vpPhotoBrowser.setCurrentItem(currentIndex, false);
      }
    } else {
      vpPhotoBrowser.getAdapter().notifyDataSetChanged();
      if (currentIndex != -1) {
        vpPhotoBrowser.setCurrentItem(currentIndex, false);
      }
      hideNavButtons();
    }
  }

  private void showActionItems() {
    rl_action_items.setVisibility(View.VISIBLE);
    hideNavButtons();
    getSupportActionBar().show();
  }

  private void replaceCurrentItem() {
    items.set(currentIndex, file);
    setupPager();
  }

  /**
   * Example: with 3 items and currentIndex 2, removal leaves 2 items, so currentIndex equals the
   * new size and drops to 1, the item before. With currentIndex 0, the index stays 0 and the
   * following item takes its place. Removing the only item finishes the activity.
   */
  private void removeCurrentItem() {
    items.remove(currentIndex);

    if (items.size() > 0) {
      if (currentIndex == items.size()) {
        currentIndex = currentIndex - 1;
      }

      file = items.get(currentIndex);
      this.handleFileSelected(file, false);
    }

    if (items.size() == 0) {
      finish();
      return;
    }

    setupPager();
  }

  /**
   * Only a completed delete that asks for a screen refresh keeps the viewer open, and not when it
   * was opened from recents; any other operation report closes it. resultIntent is what
   * onBackPressed hands back to the caller.
   */
  @Override
  public void onFileOperationStarted(Intent intent) {
    if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)
        && intent.getBooleanExtra("EXTRA_DELETE_COMPLETE", false)) {
      if (isFromRecents) {
        finish();
      } else {
        resultIntent = new Intent();
        resultIntent.putExtra("com.valtalix.mz.refresh_on_file_operation", true);
        removeCurrentItem();
      }
    } else {
      finish();
    }
  }

  @Override
  public void onFenneDexDetached() {
    finish();
  }

  @Override
  public void showLoading() {
    LoadingAnimator.getInstance().show(imgLoading, this);
  }

  @Override
  public void hideLoading() {
    LoadingAnimator.getInstance().hide(imgLoading, this);
  }

  @Override
  public View getSnackbarAnchor() {
    return cl_main_layout;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_media_browser;
  }

  @Override
  public void refreshRenamedFile(FileItem renamedItem) {
    file = renamedItem;
    this.handleFileSelected(file, true);
    // A non-zero itemListId means items came from QueryCache and can be patched in place.
    // Otherwise the folder is listed again.
    if (itemListId != 0) {
      replaceCurrentItem();
    } else {
      loadCurrentItemAsync();
    }
    updateShareButton();
  }

  /**
   * A true value shows the action row and action bar; false hides them along with the arrows and
   * system bars.
   */
  @Override
  public void onControlsVisibilityChanged(boolean fullScreen) {
    if (fullScreen) {
      showActionItems();
    } else {
      hideActionItems();
    }
  }

  @Override
  public boolean hasNavigationDrawer() {
    return true;
  }

  /**
   * Rebuilds items from every cursor row, keeping only images and videos, and points currentIndex
   * at the opened file within that filtered list. Example: rows image A, audio B, video C with
   * file C give items A and C, and currentIndex 1. If file is B, currentIndex becomes 0, the last
   * kept item before it; if B were the first row, it would be -1.
   */
  public void loadCursorIntoItems(Cursor cursor) {
    items.clear();
    int size_count;

    cursor.moveToFirst();
    for (size_count = 0; size_count < cursor.getCount(); size_count++) {
      cursor.moveToPosition(size_count);
      FileItem fileItem = MediaQueryBuilder.getInstance().readItem(cursor);
      if (file != null && file.equals(fileItem)) {
        this.handleFileSelected(file, false);
      }

      if (fileItem.getType() == FileCategory.IMAGE
          || fileItem.getType() == FileCategory.VIDEO) {
        items.add(fileItem);
      }

      if (fileItem.equals(file)) {
        currentIndex = items.size() - 1;
      }
    }

    if (items.size() == 0) {
      finish();
      return;
    }

    hideLoading();
    setupPager();
  }

  /**
   * Pauses the video fragment on the shown page. Any failure is logged and ignored so the delete or
   * menu action still proceeds.
   */
  public void stopVideoPlayback() {
    try {
      FragmentManager fragmentManager = getSupportFragmentManager();

      List<Fragment> fragmentList = fragmentManager.getFragments();
      for (Fragment frag : fragmentList) {
        // FragmentStatePagerAdapter marks only the primary page's fragment as menu-visible, so
        // this picks the video on screen and not a neighbouring page kept alive for swiping.
        if (frag instanceof VideoPreviewFragmentWithSuraceView && frag.isMenuVisible()) {
          ((VideoPreviewFragmentWithSuraceView) frag).pauseVideo();
          break;
        }
      }
    } catch (Exception e) {
      Timber.d("" + e.getMessage());
    }
  }

  @Override
  public void onImageTap() {
    if (rl_action_items.getVisibility() == View.VISIBLE) {
      hideActionItems();
    } else showActionItems();
  }

  @Override
  public void readIntentExtras() {
    // All launch arguments arrive in one serializable ImageAudioArgs extra, except isFromRecents,
    // which is a separate boolean extra. fileCategory starts as the source file's type.
    ImageAudioArgs imageAudioArgs =
        (ImageAudioArgs) getIntent().getSerializableExtra("imageAudioArgs");

    pendingFile = imageAudioArgs.getDestination();
    file = imageAudioArgs.getSource();
    sortOrder = imageAudioArgs.getSortOrder();
    sortField = imageAudioArgs.getSortField();
    fileCategory = file.getType();
    memoryLocation = imageAudioArgs.getStorageLocation();
    isFromRecents = getIntent().getBooleanExtra("isFromRecents", false);
    itemListId = imageAudioArgs.getItemListId();
    itemPosition = imageAudioArgs.getItemPosition();
    cursorId = imageAudioArgs.getCursorId();
    cursorPosition = imageAudioArgs.getCursorPosition();
    sourceKey = imageAudioArgs.getLocalyticsSource();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  /**
   * Keeps file, currentIndex and fileCategory in step with the visible page, then re-checks whether
   * sharing is allowed for the new file.
   */
  @Override
  public void onPageSelected(int position) {
    file = items.get(position);
    currentIndex = position;
    this.handleFileSelected(file, false);

    fileCategory = file.getType();
    updateShareButton();
  }

  /**
   * Starting a drag hides the chrome; a tap or the fullscreen callback brings it back.
   */
  @Override
  public void onPageScrollStateChanged(int state) {
    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
      hideActionItems();
    }
  }

  /**
   * After a rename, isFileRenamed suppresses caching for one view and is then cleared, so the next
   * preview is cached again.
   */
  @Override
  public void onPreviewViewed(FileItem file) {
    if (!isFileRenamed) {
      cacheFile(file);
    }
    isFileRenamed = false;
  }

  /**
   * Only a refresh-after-delete sets resultIntent, so the caller gets RESULT_OK only when an item
   * was removed.
   */
  @Override
  public void onBackPressed() {
    if (resultIntent != null) {
      setResult(RESULT_OK, resultIntent);
    }
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views must be bound before initContent, which uses the pager, the loading image and the
    // share button.
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    initContent();
    getWindow()
        .getDecorView()
        .setOnSystemUiVisibilityChangeListener(
            new View.OnSystemUiVisibilityChangeListener() {
              @Override
              public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen flag is cleared, the layout fits the system bars again. When
                // it is set, fitting is turned off and leftover inset padding is removed so
                // content fills the screen.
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
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.showmore:
        stopVideoPlayback();
        showMoreActionsDialog();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @OnClick(R.id.action_delete)
  public void onDelete() {
    stopVideoPlayback();

    onDelete(file);
  }

  @OnClick(R.id.action_info)
  public void onInfoClicked() {
    onInfo(file);
  }

  @OnClick(R.id.action_share)
  public void onShare() {
    onShare(file);
  }

  @OnClick(R.id.img_next_img)
  public void onNextImageClick() {
    // ViewPager clamps the index to the page range, so pressing next on the last page leaves the
    // pager there.
    vpPhotoBrowser.setCurrentItem(vpPhotoBrowser.getCurrentItem() + 1);
    hideNavButtons();
  }

  @OnClick(R.id.img_prev_img)
  public void onPrevImageClick() {
    vpPhotoBrowser.setCurrentItem(vpPhotoBrowser.getCurrentItem() - 1);
    hideNavButtons();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onPlaybackStopped(FileItem file) {
    cacheFile(file);
  }

  /**
   * Creates each page from the outer items list: a video fragment for VIDEO items and an image
   * fragment for everything else.
   */
  private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      if (items.get(position).getType() == FileCategory.IMAGE) {
        return ImagePreviewFragment.newInstance(items.get(position), sourceKey);
      } else if (items.get(position).getType() == FileCategory.VIDEO) {
        return VideoPreviewFragmentWithSuraceView.newInstance(items.get(position), sourceKey);
      }
      return ImagePreviewFragment.newInstance(items.get(position), sourceKey);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    // necessary for notifyDataSetChanged to work
    @Override
    public int getItemPosition(Object object) {
      // Every existing page is recreated on notifyDataSetChanged, so a removed or renamed entry
      // never keeps a stale fragment.
      return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }

  }
}
