/*
 * Shows one file's image in a zoomable PhotoView, with an animated loading indicator until a load
 * succeeds or fails. The file metadata travels in the fragment arguments. Once the view exists,
 * the fragment asks DataManager for a usable file URI and keeps the returned operation id, then
 * waits on the main thread for a UsableFilePathEvent carrying that id. Both that URI and the
 * thumbnail URI from loadImage go through setImage, where Glide loads into the PhotoView; on
 * failure, a placeholder matching the current orientation is shown instead. Taps on the image are
 * forwarded to the host activity.
 */
package com.valtalix.mz.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.ui.events.ImageBrowserOrientationChangeEvent;
import com.valtalix.mz.ui.uiutils.AnimationUtils;
import com.valtalix.mz.ui.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends BaseFragment
{
    private static final String ARG_PARAM_FILE_METADATA = "fileMetaData";
    @BindView(R.id.img_file)
    PhotoView imgFile;
    @BindView(R.id.img_default_portrait)
    SquareImageView imgDefaultPortrait;
    @BindView(R.id.img_default_landscape)
    ImageView imgDefaultLandscape;
    @BindView(R.id.img_loading_image)
    ImageView imgLoadingImage;
    private IFileMetadata mFileMetadataImage;
    private ImagePreviewFragmentListener mListener;
    private PhotoViewAttacher mPhotoViewAttacher;
    private int mImageWidth;
    /**
     * Last known orientation, taken first from the resource configuration in onCreateView and then
     * from each ImageBrowserOrientationChangeEvent; the Glide failure path reads it to choose a
     * placeholder.
     */
    private int mOrientation;
    /**
     * Ids of URI requests this fragment issued that have not been answered yet; events carrying
     * any other id are ignored.
     */
    private List<String> mOperationIdList = new ArrayList<String>();

    public static ImagePreviewFragment newInstance(IFileMetadata fileMetaData)
    {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_FILE_METADATA, fileMetaData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the default display from the host activity's window manager, so an activity must
        // already be attached here.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mImageWidth = size.x;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            // If binding throws, the error is logged and view creation carries on instead of
            // failing.
            ButterKnife.bind(this,rootView);
        }
        catch (Exception en)
        {
            Timber.e(en,en.getMessage());
            en.printStackTrace();
        }

        AnimationUtils.startAnimating(imgLoadingImage);
        // getUsableFileUri returns an operation id rather than the URI; the URI arrives later in a
        // UsableFilePathEvent matched against this id. mFileMetadataImage must already hold the
        // argument metadata at this point.
        mOperationIdList.add(DataManager.getInstance().getUsableFileUri(mFileMetadataImage));
        mOrientation = getResources().getConfiguration().orientation;
        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host receives the tap callbacks, so a host that does not implement the listener
        // fails at attach time with a RuntimeException.
        if (context instanceof ImagePreviewFragmentListener)
        {
            mListener = (ImagePreviewFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared on detach so that taps arriving afterwards are dropped by the null checks in
        // photoTapListener.
        mListener = null;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_image_view;
    }

    @Override
    public void loadIntentExtras()
    {
        mFileMetadataImage = (IFileMetadata) getArguments()
                .getSerializable(ARG_PARAM_FILE_METADATA);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UsableFilePathEvent usableFilePathEvent)
    {
        String id = usableFilePathEvent.getId();
        // Only answers to this fragment's own requests are applied; the id is removed afterwards,
        // so a repeated event with the same id loads nothing.
        if (mOperationIdList.contains(id))
        {
            setImage(usableFilePathEvent.getUri());
            mOperationIdList.remove(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageBrowserOrientationChangeEvent
                                       imageBrowserOrientationChangeEvent)
    {
        mOrientation = imageBrowserOrientationChangeEvent.getOrientation();
        // A placeholder is swapped only when the opposite one is visible, which happens after a
        // failed load; after a successful load both are gone and only mOrientation changes.
        switch (mOrientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                if (imgDefaultLandscape.getVisibility() == View.VISIBLE)
                {
                    imgDefaultLandscape.setVisibility(View.GONE);
                    imgDefaultPortrait.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (imgDefaultPortrait.getVisibility() == View.VISIBLE)
                {
                    imgDefaultPortrait.setVisibility(View.GONE);
                    imgDefaultLandscape.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void loadImage()
    {
        // Does nothing when there is no metadata; otherwise the thumbnail is shown, and a later
        // usable-file event can replace it through the same setImage path.
        if (mFileMetadataImage != null)
            setImage(DataManager.getInstance().getThumbnailFileUri(mFileMetadataImage));
    }

    private void setImage(Uri imgPath)
    {
        imgFile.setVisibility(View.VISIBLE);
        Glide.with(this).load(imgPath).listener(new RequestListener<Uri, GlideDrawable>()
        {
            @Override
            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                    boolean isFirstResource)
            {
                // On failure the loading animation stops and the placeholder for the current
                // orientation replaces the PhotoView; for any orientation other than portrait or
                // landscape, neither placeholder is made visible.
                AnimationUtils.stopAnimating(imgLoadingImage);
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    imgDefaultPortrait.setVisibility(View.VISIBLE);
                    imgDefaultLandscape.setVisibility(View.GONE);
                }
                else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    imgDefaultLandscape.setVisibility(View .VISIBLE);
                    imgDefaultPortrait.setVisibility(View.GONE);
                }
                imgFile.setVisibility(View.GONE);
                // Returning false lets Glide continue with its default failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                imgFile.setVisibility(View.VISIBLE);
                imgDefaultPortrait.setVisibility(View.GONE);
                imgDefaultLandscape.setVisibility(View.GONE);
                // The attacher is created once per fragment and reused for later loads; update()
                // makes it recompute for the new image, and the tap listener is set again on every
                // load.
                if (mPhotoViewAttacher == null)
                {
                    mPhotoViewAttacher = new PhotoViewAttacher(imgFile);
                }
                mPhotoViewAttacher.update();
                mPhotoViewAttacher.setOnPhotoTapListener(photoTapListener);
                AnimationUtils.stopAnimating(imgLoadingImage);
                // Returning false lets Glide put the drawable into the PhotoView itself.
                return false;
            }


        }).dontAnimate().into(imgFile);
    }

    /**
     * A tap on the image and a tap outside it both produce the same onImgClick callback.
     */
    PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher
            .OnPhotoTapListener()
    {
        @Override
        public void onPhotoTap(View view, float x, float y)
        {
            if (mListener != null)
                mListener.onImgClick();
        }

        @Override
        public void onOutsidePhotoTap()
        {
            if (mListener != null)
                mListener.onImgClick();
        }
    };

    public interface ImagePreviewFragmentListener
    {
        void onImgClick();
    }

}
