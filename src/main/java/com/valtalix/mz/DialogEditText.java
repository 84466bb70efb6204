/*
 * Dialog with a title, up to two text fields and a preview image, set up by DIALOG_EDIT_TYPE.
 * RECOMMEND prefills the second field with the message, IMAGE shows a downsampled photo from the
 * file path, and VIDEO shows a video thumbnail with both fields visible. OK calls
 * ReportManager.setRecommend(1, false), passes both field texts to FacebookManager, runs the
 * continue listener and dismisses. The cancel button or cancelling the dialog runs the cancel
 * listener.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.reports.ReportManager;

public class DialogEditText extends Dialog {
    private View.OnClickListener mContinueListener;
    private View.OnClickListener mCancelListener;
    private ImageView mImageView;
    private Bitmap mImage;
    private String mFilePath;
    public static final int PREVIEW_SIZE = 200;

    private String mTitle;
    private String mMessage;
    /**
     * Static, so one options object is shared by every dialog; the IMAGE path resets inSampleSize
     * and inJustDecodeBounds before each decode.
     */
    private static final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

    public enum DIALOG_EDIT_TYPE {
	RECOMMEND,
	IMAGE,
	VIDEO
    }

    private DIALOG_EDIT_TYPE mDialogType;

    /**
     * Either listener may be null; both are null-checked before they are called.
     */
    public DialogEditText(Context context, String title, String message,
	String path, DIALOG_EDIT_TYPE type, View.OnClickListener counfirm,
	View.OnClickListener cancel) {
	super(context);
	mTitle = title;
	mMessage = message;
	mFilePath = path;
	mDialogType = type;
	mContinueListener = counfirm;
	mCancelListener = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_edittext);

	TextView menuTitle = (TextView) findViewById(R.id.dialog_title);
	menuTitle.setText(mTitle);

	mImageView = (ImageView) findViewById(R.id.imageView1);
	final EditText edit1 = (EditText) findViewById(R.id.dialog_edit1);
	final EditText edit2 = (EditText) findViewById(R.id.dialog_edit2);

	switch (mDialogType) {
	case RECOMMEND:
	    // With edit1 hidden, only edit2 takes input, yet both texts are still read when OK is
	    // pressed.
	    edit1.setVisibility(View.GONE);
	    edit2.setText(mMessage);
	    break;

	case IMAGE:
	    edit1.setVisibility(View.GONE);
	    edit2.setHint(R.string.description_text);

	    int scale = 1;
	    mBitmapOptions.inSampleSize = scale;
	    // This first pass only fills outWidth and outHeight; with inJustDecodeBounds set, no
	    // pixels are decoded.
	    mBitmapOptions.inJustDecodeBounds = true;
	    mImage = BitmapFactory.decodeFile(mFilePath, mBitmapOptions);

	    // Halves the size until both sides fit in PREVIEW_SIZE, doubling inSampleSize; a 1600x1200
	    // image reaches 200x150 with scale 8.
	    int width = mBitmapOptions.outWidth;
	    int height = mBitmapOptions.outHeight;
	    while (width > PREVIEW_SIZE || height > PREVIEW_SIZE) {
		width >>= 1;
		height >>= 1;
		scale <<= 1;
	    }
	    mBitmapOptions.inSampleSize = scale;
	    // The second pass decodes real pixels at the chosen power-of-two sample size. inPurgeable
	    // and inDither stay set on the shared options afterwards.
	    mBitmapOptions.inJustDecodeBounds = false;
	    mBitmapOptions.inPurgeable = true;
	    mBitmapOptions.inDither = true;

	    mImage = BitmapFactory.decodeFile(mFilePath, mBitmapOptions);
	    mImageView.setImageBitmap(mImage);
	    break;

	case VIDEO:
	    edit1.setHint(R.string.title_text);
	    edit2.setHint(R.string.description_text);
	    // If no thumbnail can be made, the result is null and the image view shows nothing.
	    mImage =
		ThumbnailUtils.createVideoThumbnail(mFilePath,
		    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
	    mImageView.setImageBitmap(mImage);
	    break;
	}

	TextView applyButton = (TextView) findViewById(R.id.dialog_ok);
	applyButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		ReportManager.getInstance().setRecommend(1, false);

		FacebookManager fbm = FacebookManager.getInstance();
		fbm.setUploadStr1(edit1.getText().toString());
		fbm.setUploadStr2(edit2.getText().toString());

		if (mContinueListener != null) {
		    mContinueListener.onClick(v);
		}
		// Calls dismiss rather than cancel, so the cancel listener is not also triggered.
		DialogEditText.this.dismiss();
	    }
	});

	TextView cancleButton = (TextView) findViewById(R.id.dialog_cencel);
	cancleButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		if (mCancelListener != null) {
		    mCancelListener.onClick(v);
		}
		// Dismissing here instead of cancelling keeps the cancel listener from running a second
		// time.
		DialogEditText.this.dismiss();
	    }
	});
    }

    @Override
    public void dismiss() {
	super.dismiss();
    }

    @Override
    public void cancel() {
	if (mCancelListener != null) {
	    // Passes null as the view, so a cancel listener must not rely on its argument. This path
	    // covers closes that are neither OK nor the cancel button.
	    mCancelListener.onClick(null);
	}
	super.cancel();
    }
}
