/*
 * Shows one media file full screen in a zoomable PhotoView. When the view is created it asks
 * StorageManager2 for a local Uri of the file, and a successful download callback hands that Uri
 * to Glide. Glide takes a GIF, HEIC-bitmap or plain drawable path, chosen by the file extension
 * and the detected format. A successful load stops the loading animation and forwards taps to the
 * host activity, which must implement ImagePreviewFragmentListener; a failed load marks the file
 * unsupported. The visibility hint, onPause and onDestroy time how long the preview stays on
 * screen and update the shared counters in ClipboardState.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;

import app.browse.TreeNode;
import clipboard.ClipboardState;
import results.DownloadResult;
import album.FileItem;
import files.ResultCallback;
import app.permission.StorageManager2;
import app.preferences.LayoutFragment;
import app.storage.MimeTypeResolver;
import app.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ImagePreviewFragment extends LayoutFragment
{
  /**
   * Read from the arguments; when the preview is shown while visible, it is added once to
   * ClipboardState.viewedSources.
   */
  private String localyticsSource;
  @BindView(R.id.img_loading) ImageView imgLoadingImage;
  /**
   * File to preview, read from the "fileMetaData" argument; it is passed to the storage request
   * and reported to the listener.
   */
  private FileItem fileMetaData;
  @BindView(R.id.img_file) PhotoView img_file;
  private Uri localUri;
  /**
   * Created on the first successful load and reused afterwards, so later loads only need update()
   * to fit the new drawable.
   */
  private PhotoViewAttacher photoViewAttacher;
  private FileItem downloadedFile;
  /**
   * Set when the fragment object is constructed; onDestroy uses it to add the fragment's lifetime
   * to ClipboardState.viewDurationSeconds.
   */
  private long startTime = System.currentTimeMillis();
  /**
   * Storage task ids still pending; the success callback ignores any result whose task id is not
   * in this list and removes ids once handled.
   */
  private List<String> taskIds = new ArrayList<>();
  /**
   * Cleared by a load failure and by onDestroy; while false, becoming visible shows the
   * unsupported-format toast.
   */
  private boolean supported = true;
  @BindView(R.id.rl_image_container) RelativeLayout rl_image_container;
  ImagePreviewFragmentListener listener;
  /**
   * Last value passed to setUserVisibleHint; showPreview checks it to decide whether to start the
   * view timer and record the file as viewed.
   */
  private boolean visibleToUser = false;
  /**
   * Set once showPreview has started a load, so a later visible hint can start the view timer.
   */
  private boolean previewReady = false;
  /**
   * Start of the current on-screen period in milliseconds, or 0 when none is running; a period
   * longer than 1000 ms counts as a view.
   */
  private long viewStartTime = 0;

  /**
   * Requests a local Uri for fileMetaData and starts the task. The callback may run off the main
   * thread, so all view work is posted with runOnUiThread.
   */
  private void startFileDownload()
  {
    final ResultCallback<DownloadResult> downloadCallback = new ResultCallback<DownloadResult>()
    {
      @Override public void onError(TreeNode node)
      {
        // The failing node's name is used as the task id to drop from taskIds.
        String id = node.getName();
        if (taskIds.contains(id)) {
          taskIds.remove(id);
        }
        if (getActivity() != null) {
          // A key equal to the download-error string is reported as no internet connection; any
          // other key is reported as a generic download error.
          if (node.getKey().equalsIgnoreCase(getString(R.string.error_file_download))) {
            getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run() {
                if (getActivity() != null)
                  ((MediaViewerActivity) getActivity()).showSnackbar(getString(R.string.no_internet_connection));
              }
            });
          } else {
            getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run() {
                if (getActivity() != null)
                  ((MediaViewerActivity) getActivity()).showSnackbar(getString(R.string.error_file_download));
              }
            });
          }
          // Closes the activity two seconds after the snackbar, so the message can be seen first;
          // nothing happens if the fragment has left its activity by then.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
          {
            @Override
            public void run() {
              if (getActivity() != null) {
                getActivity().finish();
              }
            }
          }, 2000);
        }
      }

      @Override public void onSuccess(DownloadResult bundle)
      {
        // A result for a task that is not tracked, for example one already handled, is dropped.
        if (taskIds.contains(bundle.getTaskId())) {
          localUri = bundle.getUri();
          downloadedFile = bundle.getFileItem();
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run() {
                showPreview(localUri, downloadedFile);
              }
            });
          }
          taskIds.remove(bundle.getTaskId());
        }
      }
    };
    // The id is recorded before resumeTask is called, so a result that arrives once the task runs
    // passes the contains check in onSuccess.
    String taskId = StorageManager2.getInstance().requestMediaFileUri(fileMetaData, downloadCallback);
    taskIds.add(taskId);
    StorageManager2.getInstance().resumeTask(taskId);
  }

  /**
   * With no decoded image, taps are caught by the container's click listener rather than the photo
   * tap listener; both forward to listener.onImageTap.
   */
  private void showLoadFailure() {
    LoadingAnimator.getInstance().stopAnimation(imgLoadingImage, getActivity());
    img_file.setVisibility(View.VISIBLE);
    supported = false;
    rl_image_container.setOnClickListener(this::onImageContainerClick);
    // The toast appears only if this page is visible right now; setUserVisibleHint shows it later
    // otherwise.
    if (!supported && visibleToUser) {
      Toast.makeText(getActivity(), BaseApp.getAppContext().getText(R.string.str_unsupported_image_format), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The attacher is created only once per fragment; update() makes it recompute its zoom matrix
   * for the drawable just set.
   */
  private void showLoadedImage() {
    img_file.setVisibility(View.VISIBLE);
    LoadingAnimator.getInstance().stopAnimation(imgLoadingImage, getActivity());
    if (photoViewAttacher == null) {
      photoViewAttacher = new PhotoViewAttacher(img_file);
    }
    photoViewAttacher.update();
    photoViewAttacher.setOnPhotoTapListener(this::onPhotoTap);
  }

  private void onImageContainerClick(View view) {
    if (listener != null) {
      listener.onImageTap();
    }
  }

  private void onPhotoTap(ImageView view, float x, float y) {
    if (listener != null) {
      listener.onImageTap();
    }
  }

  /**
   * Loads uri as a drawable into img_file. The ObjectKey built from getSignatureKey becomes part
   * of Glide's cache key, so a different key forces a fresh load instead of a cached image. Both
   * listener methods return false, so Glide still delivers the result or error to img_file.
   */
  private void loadImageWithGlide(Uri uri, FileItem fileItem) {
    Glide.with(requireContext())
            .load(uri)
            .signature(new ObjectKey(String.valueOf(fileItem.getSignatureKey())))
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                showLoadedImage();
                return false;
              }

              @Override
              public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                showLoadFailure();
                return false;
              }
            })
            .dontAnimate()
            .into(img_file);
  }

  /**
   * Stores the arguments under the same "fileMetaData" and "localyticsSource" keys that
   * readArguments reads back.
   */
  public static ImagePreviewFragment newInstance(FileItem fileItem, String localyticsSource) {
    ImagePreviewFragment fragment = new ImagePreviewFragment();
    Bundle args = new Bundle();
    args.putSerializable("fileMetaData", fileItem);
    args.putString("localyticsSource", localyticsSource);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Picks a decoder from the Uri. If the fragment has no context, the view is only made visible
   * and no load starts.
   */
  private void showPreview(Uri localUri, FileItem fileItem) {
    img_file.setVisibility(View.VISIBLE);
    if (getContext() != null) {
      // The extension is taken from the Uri string, so a path ending in "photo.gif" gives "gif";
      // contains also accepts any extension with "gif" inside it.
      String extension = MimeTypeMap.getFileExtensionFromUrl(localUri.toString());
      if (!TextUtils.isEmpty(extension) && (extension.contains("gif"))) {
        Glide.with(getContext())
                .asGif()
                .load(localUri)
                .signature(new ObjectKey(String.valueOf(fileItem.getSignatureKey())))
                .listener(new RequestListener<GifDrawable>() {
                  @Override
                  public boolean onResourceReady(GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                      showLoadedImage();
                    return false;
                  }

                  @Override
                  public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, boolean isFirstResource) {
                    showLoadFailure();
                    return false;
                  }
                })
                .into(img_file);
      } else {
        // For non-GIF files the format comes from MimeTypeResolver; only "heic", in any letter
        // case, takes the bitmap path below.
        String fileFormat = MimeTypeResolver.ImageOrientationHelper.getImageFormat(requireContext(), localUri);
        Timber.tag("ImagePreview").d(fileFormat);
        if ("heic".equalsIgnoreCase(fileFormat)) {
          Glide.with(requireContext())
              .asBitmap()
              .load(localUri)
              .signature(new ObjectKey(String.valueOf(fileItem.getSignatureKey())))
              .dontAnimate()
              .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                  // A HEIC bitmap is rotated by the orientation read from the Uri and set
                  // directly; an orientation of -1 sends the file through loadImageWithGlide
                  // instead.
                  int orientation = MimeTypeResolver.ImageOrientationHelper.getOrientation(localUri);
                  Timber.tag("ImagePreview").d("heic-orientation: %s", orientation);
                  Bitmap bitmap;
                  if (orientation != -1) {
                    bitmap = MimeTypeResolver.ImageOrientationHelper.rotateBitmap(resource, orientation);
                    img_file.setImageBitmap(bitmap);
                  } else {
                    loadImageWithGlide(localUri, fileItem);
                  }
                  showLoadedImage();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                  showLoadFailure();
                }
              });
        } else {
          loadImageWithGlide(localUri, fileItem);
        }
      }
      // Records that a load has started, not that it finished, so a later visible hint starts the
      // view timer.
      previewReady = true;
      // When already visible, the timer starts now, and the file and the source are each added to
      // the shared ClipboardState lists at most once.
      if (visibleToUser) {
        viewStartTime = System.currentTimeMillis();
        if (ClipboardState.viewedFiles != null && fileMetaData != null && !ClipboardState.viewedFiles.contains(fileMetaData)) {
          ClipboardState.viewedFiles.add(fileMetaData);
        }
        if (!TextUtils.isEmpty(localyticsSource) && !ClipboardState.viewedSources.contains(localyticsSource)) {
          ClipboardState.viewedSources.add(localyticsSource);
        }
      }
    }
  }

  @Override public int getLayoutResId()
  {
    return R.layout.fragment_image_preview;
  }

  /**
   * Reads back the two values stored by newInstance; getArguments must not be null here.
   */
  @Override public void readArguments()
  {
    this.fileMetaData = (FileItem) getArguments().getSerializable("fileMetaData");
    this.localyticsSource = getArguments().getString("localyticsSource");
  }

  /**
   * Fails fast when the host does not implement the listener; onDetach clears the listener again,
   * which is why every call site checks it for null.
   */
  @Override public void onAttach(Context context)
  {
    super.onAttach(context);
    if (!(context instanceof ImagePreviewFragmentListener)) {
      throw new RuntimeException(context.toString() + " must implement ImagePreviewFragmentListener");
    }
    listener = (ImagePreviewFragmentListener) context;
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  /**
   * Views are bound before the download starts, because the callbacks use img_file. An exception
   * from either step is logged and swallowed, and the loading animation starts in any case.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutResId(), container, false);
    try {
      ButterKnife.bind(this, view);
      startFileDownload();
    } catch (Exception e) {
      Timber.e(e, e.getMessage());
      e.printStackTrace();
    }
    LoadingAnimator.getInstance().startAnimation(imgLoadingImage, getActivity());
    return view;
  }

  /**
   * Adds the fragment's lifetime in whole seconds; for example, 4500 ms adds 4 because toSeconds
   * truncates, and a negative difference is clamped to 0.
   */
  @Override public void onDestroy()
  {
    supported = false;
    try {
      long timeSpent = System.currentTimeMillis() - startTime;
      ClipboardState.viewDurationSeconds += (TimeUnit.MILLISECONDS.toSeconds(Math.max(timeSpent, 0)));
    } catch (Exception e) {
    }
    // Only the first recorded task id is passed to cancelTask.
    if (taskIds != null && taskIds.size() > 0 && taskIds.get(0) != null) {
      Timber.d("Cancelling task id :" + taskIds.get(0));
      StorageManager2.getInstance().cancelTask(taskIds.get(0));
    }
    // The Glide request for img_file is released only while the activity is neither finishing nor
    // destroyed.
    if (img_file != null && getActivity() != null && !getActivity().isFinishing()
        && !getActivity().isDestroyed()) {
      Glide.with(img_file.getContext()).clear(img_file);
    }
    super.onDestroy();
  }

  /**
   * The host activity implements this, as onAttach enforces. onImageTap fires for taps on the
   * photo or the container; onPreviewViewed fires once an on-screen period passes 1000 ms.
   */
  public interface ImagePreviewFragmentListener
  {
    void onImageTap();
    void onPreviewViewed(FileItem fileItem);
  }

  @Override public void onDetach()
  {
    super.onDetach();
    listener = null;
  }

  /**
   * Reports a view if the timer ran longer than 1000 ms; for example, a start at 10000 and a pause
   * at 11500 gives 1500. viewedCount goes up only when the file has a non-empty location, and the
   * timer resets only when a listener is attached.
   */
  @Override public void onPause()
  {
    long currentTime = System.currentTimeMillis();
    if (viewStartTime > 0 && currentTime - viewStartTime > 1000) {
      if (listener != null) {
        listener.onPreviewViewed(fileMetaData);
        if (fileMetaData != null && !TextUtils.isEmpty(fileMetaData.getLocation())) {
          ClipboardState.viewedCount++;
        }
        viewStartTime = 0;
      }
    }
    super.onPause();
  }

  @Override public void onStop()
  {
    super.onStop();
  }

  /**
   * The toast check runs before the state is updated. Becoming visible after the preview is ready
   * starts the timer. Becoming hidden while the timer runs reports a view if more than 1000 ms
   * passed, then always resets the timer to 0.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser)
  {
    if (!supported && isVisibleToUser) {
      Toast.makeText(getActivity(), BaseApp.getAppContext().getText(R.string.str_unsupported_image_format), Toast.LENGTH_SHORT).show();
    }
    visibleToUser = isVisibleToUser;
    if (isVisibleToUser && previewReady) {
      viewStartTime = System.currentTimeMillis();
    } else if (!isVisibleToUser && viewStartTime != 0) {
      long diff = System.currentTimeMillis() - viewStartTime;
      if (diff > 1000) {
        if (listener != null) {
          listener.onPreviewViewed(fileMetaData);
        }
      }
      viewStartTime = 0;
    }
    super.setUserVisibleHint(isVisibleToUser);
  }
}
