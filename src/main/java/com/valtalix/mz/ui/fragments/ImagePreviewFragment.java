/*
 * Shows one image in a zoomable view inside a media viewer. The fragment reads file metadata from
 * its arguments, asks StorageManager to download the file, and on success loads the local uri into
 * a PhotoView with Glide. Download results are matched against pendingTaskIds, and a failure shows
 * an error on the hosting MediaViewerActivity and then closes it. Visibility hints, pause and
 * destroy drive view-duration callbacks to the listener and counters on Analytics. The host
 * context must implement ImagePreviewFragmentListener, which receives image taps and logged view
 * durations.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.results.AlbumResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.errors.types.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.ui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.loading.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ImagePreviewFragment extends BaseFragment {

    @BindView(R.id.img_file)
    PhotoView img_file;

    @BindView(R.id.img_loading)
    ImageView imgLoadingImage;

    @BindView(R.id.rl_image_container)
    RelativeLayout rl_image_container;
    /**
     * fileMeta is assigned only in readIntentArgs, and startDownloadTask passes it to
     * downloadFile.
     */
    private FileMetaData fileMeta;
    ImagePreviewFragmentListener listener;
    private PhotoViewAttacher imageAttacher;
    /**
     * This is captured when the fragment object is constructed, so onDestroy measures the
     * fragment's whole lifetime, not just the time the image was on screen.
     */
    private long loadStartTime = System.currentTimeMillis();
    private Uri imageUri;
    private FileMetaData taskFileMeta;
    /**
     * Holds the ids of download tasks this fragment started whose result hasn't been handled; the
     * callbacks drop any result whose id is no longer here.
     */
    private List<String> pendingTaskIds = new ArrayList<>();
    /**
     * Set to false once Glide fails to load the image; while it is false, each visible hint shows
     * the unsupported-format toast.
     */
    private boolean formatSupported = true;
    private boolean userVisible = false;
    /**
     * imageShown flips when the Glide request is issued, not when the bitmap arrives.
     * viewStartTime is zero whenever no visible period is being timed.
     */
    private boolean imageShown = false;
    private long viewStartTime = 0;
    private String sourceName;

    /**
     * The arguments go through a Bundle so they survive the fragment being recreated; FileMetaData
     * is Serializable, as putSerializable requires.
     */
    public static ImagePreviewFragment newInstance(FileMetaData fileMetaData, String sourceName) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("fileMetaData", fileMetaData);
        args.putString("localyticsSource", sourceName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // Binding and starting the download share one try block, so a binding failure also skips
        // the download and is only logged.
        try {
            ButterKnife.bind(this, view);
            startDownloadTask();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }

        LoadingIndicator.getInstance().startLoading(imgLoadingImage, getActivity());

        return view;
    }

    private void startDownloadTask() {
        ResultCallback<AlbumResult> initDownloadCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(AlbumResult result) {
                // Only results for ids still in pendingTaskIds are used. The id is removed after
                // the UI work is posted, so a repeated result for the same task is ignored.
                if (pendingTaskIds.contains(result.getTaskId())) {
                    imageUri = result.getUri();
                    taskFileMeta = result.getFileMetaData();
                    // Glide and the views must be used on the main thread, so showImage is posted
                    // there. Without an activity the result is dropped, but the id is still
                    // removed.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showImage(imageUri, taskFileMeta);
                            }
                        });
                    pendingTaskIds.remove(result.getTaskId());
                }
            }

            @Override
            public void onError(OperationError error) {
                String currentTaskId = error.getTaskId();
                if (pendingTaskIds.contains(currentTaskId))
                    pendingTaskIds.remove(currentTaskId);
                // With no activity attached, nothing is shown and the viewer isn't closed; only
                // the pending id is cleared.
                if (getActivity() != null) {
                    if (error.getMessage().equalsIgnoreCase(getString(R.string.error_file_download))) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity is checked again inside the runnable because the
                                // fragment can detach before the posted work runs.
                                if (getActivity() != null)
                                    ((MediaViewerActivity) getActivity()).showErrorMessage(getString(R.string.no_internet_connection));
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    ((MediaViewerActivity) getActivity()).showErrorMessage(getString(R.string.error_file_download));
                            }
                        });
                    }
                    // Close the viewer shortly after showing the error
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers a fragment that detached during the 2000 ms
                            // wait on the main looper.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 2000);
                }
            }
        };

        // The task id is added to pendingTaskIds before startTask, so a callback that fires as
        // soon as the task starts still finds its id.
        String taskId = StorageManager.getInstance().downloadFile(fileMeta, initDownloadCallback);
        pendingTaskIds.add(taskId);
        StorageManager.getInstance().startTask(taskId);

    }

    private void showImage(Uri uri, FileMetaData mFileMetaData) {
        img_file.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            // Keying the cache signature on lastModified makes Glide reload rather than reuse a
            // cached bitmap when the same uri holds a changed file.
            Glide.with(getContext())
                    .load(uri)
                    .signature(new StringSignature(String.valueOf(mFileMetaData.getLastModified())))
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                        // On a load failure no PhotoViewAttacher exists, so taps on the
                        // surrounding container are forwarded to the listener instead. Returning
                        // false lets Glide apply its normal failure handling.
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                            LoadingIndicator.getInstance().stopLoading(imgLoadingImage, getActivity());
                            img_file.setVisibility(View.VISIBLE);
                            formatSupported = false;
                            rl_image_container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null)
                                        listener.onImageTap();
                                }
                            });

                            // The toast shows immediately only if the page is visible; otherwise
                            // setUserVisibleHint shows it when the page is made visible.
                            if(!formatSupported && userVisible) {
                                Toast.makeText(getActivity(), BaseApp.getAppContext().getText(R.string.str_unsupported_image_format), Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            img_file.setVisibility(View.VISIBLE);
                            LoadingIndicator.getInstance().stopLoading(imgLoadingImage, getActivity());
                            // One attacher is kept per fragment, and update() re-reads the new
                            // drawable so the zoom bounds fit it.
                            if (imageAttacher == null) {
                                imageAttacher = new PhotoViewAttacher(img_file);
                            }
                            imageAttacher.update();
                            imageAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
                                @Override
                                public void onPhotoTap(ImageView view, float x, float y) {
                                    if (listener != null)
                                        listener.onImageTap();
                                }
                            });

                            return false;
                        }
                    })
                    .dontAnimate()
                    .into(img_file);
            imageShown = true;
            // If the page is already visible, timing starts here, and the file and the source are
            // each added to the Analytics lists at most once. Otherwise setUserVisibleHint starts
            // the timing later.
            if(userVisible){
                viewStartTime = System.currentTimeMillis();

                if (Analytics.viewedFiles != null && fileMeta != null && !Analytics.viewedFiles.contains(fileMeta))
                    Analytics.viewedFiles.add(fileMeta);
                if (!TextUtils.isEmpty(sourceName) && !Analytics.viewSources.contains(sourceName))
                    Analytics.viewSources.add(sourceName);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that doesn't implement ImagePreviewFragmentListener throws, so a
        // host without these callbacks fails immediately.
        if (context instanceof ImagePreviewFragmentListener) {
            listener = (ImagePreviewFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImagePreviewFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so that taps and duration logs arriving after detach are dropped
        // by the listener null checks.
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // A view counts only while timing is running and has lasted over one second. For example,
        // viewStartTime 10_000 and now 11_500 gives 1_500 ms, which logs. Resetting viewStartTime
        // stops the hidden-hint path from logging the same view again.
        long timeDiff = System.currentTimeMillis() - viewStartTime;
        if (viewStartTime > 0 && timeDiff > 1000 && listener != null) {
            listener.onViewDurationLogged(fileMeta);
            if (fileMeta != null && !TextUtils.isEmpty(fileMeta.getMimeType())) {
                Analytics.imageViewCount += 1;
            }
            viewStartTime = 0;
        }

        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    public void readIntentArgs() {
        this.fileMeta = (FileMetaData) getArguments().getSerializable("fileMetaData");
        this.sourceName = getArguments().getString("localyticsSource");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The toast check uses the incoming hint before userVisible is updated, so it fires every
        // time a true hint arrives while formatSupported is false.
        if(!formatSupported && isVisibleToUser) {
            Toast.makeText(getActivity(), BaseApp.getAppContext().getText(R.string.str_unsupported_image_format), Toast.LENGTH_SHORT).show();
        }

        userVisible = isVisibleToUser;

        // Track how long the loaded image stays visible to the user
        if (userVisible && imageShown) {
            // Timing starts only once an image request has been issued. A page hidden before then
            // still has viewStartTime at zero and logs nothing.
            viewStartTime = System.currentTimeMillis();

        } else if (!userVisible && viewStartTime != 0) {
            // Hiding the page logs a duration only past one second, as onPause does, but this path
            // leaves imageViewCount unchanged.
            long timeDiff = System.currentTimeMillis() - viewStartTime;
            if (timeDiff > 1000 && listener != null) {
                listener.onViewDurationLogged(fileMeta);
            }
            viewStartTime = 0;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        formatSupported = false;
        long loadTime = 0;
        try {
            // Add this fragment's lifetime to the total preview time
            loadTime = System.currentTimeMillis() - loadStartTime;
            // A non-positive difference is clamped to zero. toSeconds truncates, so 4_700 ms adds
            // 4 seconds.
            if (loadTime <= 0)
                loadTime = 0;
            Analytics.imageViewSeconds += TimeUnit.MILLISECONDS.toSeconds(loadTime);
        } catch (Exception e) {
        }
        // The first pending id is cancelled with StorageManager if its result never arrived.
        if (pendingTaskIds != null && pendingTaskIds.size() > 0 && pendingTaskIds.get(0) != null) {
            Timber.d("Cancelling task id :" + pendingTaskIds.get(0));
            StorageManager.getInstance().cancelTask(pendingTaskIds.get(0));
        }
        if (img_file != null) {
            // Glide.clear cancels any request still loading into img_file and releases its
            // resource.
            Glide.clear(img_file);
        }
        super.onDestroy();
    }

    /**
     * The host context implements this, as onAttach enforces. onImageTap receives taps on the
     * photo or, after a load failure, on the container.
     */
    public interface ImagePreviewFragmentListener {
        void onImageTap();

        void onViewDurationLogged(FileMetaData fileMetaData);
    }
}
