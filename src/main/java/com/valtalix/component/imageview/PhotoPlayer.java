/*
 * Full-screen photo viewer that queries a content provider for image rows and shows one decoded
 * bitmap at a time. The launching intent supplies a filter, sort order and memory type for the
 * query, plus a start index. The cursor's current row is the photo on screen: gotoNext and
 * gotoPrev move it with wrap-around, getNewImage decodes that row's file into tempBmp, and a
 * posted updateICON hands the bitmap to the touch image view and hides the progress bar. Touches
 * pass through a GestureDetector first, so flings change photos and taps toggle the top and bottom
 * bars, which hide again through a 5-second delayed runnable restarted on each interaction. In
 * slideshow mode updateICON and updatePhotoSlideShow chain so that each shown photo schedules the
 * next one a second later.
 */
package com.valtalix.component.imageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.valtalix.construct.AddToItem;
import com.valtalix.construct.GalleryItem;
import com.valtalix.mz.R;
import com.valtalix.mz.provider.ProviderConstants;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements OnGestureListener itself, so the GestureDetector built in findView reports flings and
 * taps to this activity.
 */
public class PhotoPlayer extends Activity implements GestureDetector.OnGestureListener
{
    private static final String TAG = PhotoPlayer.class.getSimpleName();

    /**
     * Dialog ids passed to showDialog and removeDialog and handled in onCreateDialog, and request
     * codes matched in onActivityResult.
     */
    private class Constants
    {
        static public final int REQUEST_CODE_SHARE_APP = 0;
        static public final int REQUEST_CODE_TAKE_PICTURE = 1;
        static public final int REQUEST_CODE_SETTING = 2;
        static public final int REQUEST_CODE_CROP_FROM_APP = 3;
        static public final int REQUEST_CODE_CROP_PICK_CONTACT = 4;

        static public final int RESULT_CODE_NOTHING = 0;
        static public final int RESULT_CODE_UPDATE = 1;

        static public final int DIALOG_PROGRESS = 0;

        static public final int DIALOG_DELETE = 1;
        static public final int DIALOG_PHOTO_INFO = 2;
        static public final int DIALOG_COPY = 3;

        static public final int DIALOG_SHARE = 4;
        static public final int DIALOG_ADDTO = 5;
        static public final int DIALOG_NOTIFY = 6;
        static public final int DIALOG_ADD_TO_PLAYLIST = 7;
        static public final int DIALOG_OPEN_DOCUMENT = 8;
        static public final int DIALOG_SHARE_FEEDBACK = 9;
    }

    /**
     * Runs the closeUploadMenu runnable; every caller removes the pending callback before posting,
     * so only one 5-second auto-hide timer is pending at once.
     */
    private Handler handler_CloseUploadMenu = new Handler();
    private Handler handler_ShowAddToMenu = new Handler();
    private Handler handler_ShowShareMenu = new Handler();
    private Handler handler_CopyComplete = new Handler();

    private ArrayList<AddToItem> mAddToMenu = new ArrayList<AddToItem>();

    private Context mContext;

    private String mAlbumName = "";
    /**
     * Start row taken from the intent and reset to 0 in initialize when it is past the cursor's
     * end; after that the cursor position tracks the current photo.
     */
    private int mPhotoIndex = 0;
    private ArrayList<GalleryItem> mAlbumList = new ArrayList<GalleryItem>();

    /**
     * Latest decoded bitmap, shared by updateICON, stopSlideShow, the wallpaper thread and
     * onDestroy, which recycles it.
     */
    private Bitmap tempBmp = null;

    private LinearLayout llayout_leftback;
    private TextView photo_title;
    private TextView txtIndex;
    private ImageView imgbtnCamera;

    private RelativeLayout rlayoutTopBar;
    private LinearLayout llayoutBottomBar;

    private ImageView imgPhotoIcon;

    private ImageViewTouch imgPhoto;

    private RelativeLayout rlayoutZoom;
    private ImageButton imgbtnZoomIn;
    private ImageButton imgbtnZoomOut;

    private ImageButton imgbtnAddTo;
    private ImageButton imgbtnShare;
    private ImageButton imgbtnDelete;
    private ImageButton imgbtnOption;

    private ProgressBar progressbar_Loading;

    /**
     * Rotation in degrees, moved in 90-degree steps by getRotateLeft and getRotateRight and reset
     * to 0 whenever a new photo is shown.
     */
    private int nowRotate = 0;

    /**
     * True while the slideshow runs; updateICON reads it to decide whether to schedule the next
     * advance, and onFling ignores swipes while it is set.
     */
    private boolean slideshowFlag = false;

    private final Handler handler_UpdatePhotoSlideShow = new Handler();

    private Handler handler_UpdateICON = new Handler();

    private String ms_NowGetPath = "";
    private boolean mb_IsUpdateNowImage = false;

    private long startTime = System.currentTimeMillis();
    private int viewCount = 1;

    /**
     * Result of getFilesCursor; the current row is the photo on screen, and the cursor is closed
     * in onDestroy.
     */
    private Cursor mCursor = null;

    private GestureDetector gestureDetector;

    private LocalyticsSession localyticsSession;

    private ListView listAddTo;
    private ListView listShare;

    private TextView txtAddToTitle;
    private TextView txtCancel;
    private TextView txtOK;

    private TextView txtPhotoAlbum;
    private TextView txtPhotoLocation;
    private TextView txtPhotoName;
    private TextView txtPhotoSize;
    private TextView txtPhotoTaken;
    private TextView txtPhotoType;

    /**
     * Restarts the 5-second auto-hide timer on any touch and returns false so the touched view
     * still handles the event.
     */
    private View.OnTouchListener OnTouch_Handler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            handler_CloseUploadMenu.removeCallbacks(closeUploadMenu);
            handler_CloseUploadMenu.postDelayed(closeUploadMenu, 5000);

            return false;
        }
    };

	private View.OnClickListener OnClick_Handler = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
        	switch(v.getId())
        	{
            case R.id.llayout_leftback:
                closePhotoPlayer();
                break;

        	// Reads fullpath from the current cursor row and shares it as a file Uri through a
        	// chooser, but only when the file exists; otherwise the tap does nothing.
        	case R.id.imgbtnShare:
        		if(mCursor != null)
        		{
        			String fullpath = mCursor.getString(mCursor.getColumnIndexOrThrow("fullpath"));
                    File mFile = new File(fullpath);
        			if(mFile.exists())
        			{
        				Uri mUri = Uri.fromFile(mFile);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, mUri);
                        startActivity(Intent.createChooser(share, "Share To"));
        			}
        		}
        		break;
        	// Stops the slideshow and restarts the auto-hide timer before asking for the delete
        	// dialog by id.
        	case R.id.imgbtnDelete:
        		stopSlideShow();
        		handler_CloseUploadMenu.removeCallbacks(closeUploadMenu);
        		handler_CloseUploadMenu.postDelayed(closeUploadMenu, 5000);
        		showDialog(Constants.DIALOG_DELETE);
        		break;
        		
        	// Zooming first stops the slideshow, which puts the current bitmap back on the image
        	// view and clears the pending advance, so the zoom applies to a photo that stays on
        	// screen.
        	case R.id.imgbtnZoomIn:
        	    stopSlideShow();
                handler_CloseUploadMenu.removeCallbacks(closeUploadMenu);
                handler_CloseUploadMenu.postDelayed(closeUploadMenu, 5000);
                imgPhoto.setZoomIn();
                break;
                
        	case R.id.imgbtnZoomOut:
        	    stopSlideShow();
                handler_CloseUploadMenu.removeCallbacks(closeUploadMenu);
                handler_CloseUploadMenu.postDelayed(closeUploadMenu, 5000);
                imgPhoto.setZoomOut();
                break;
        	}
        }
    };

    /**
     * Long-pressing share does the same as tapping it; returning true consumes the long press, so
     * the click listener does not fire as well.
     */
    private View.OnLongClickListener OnLongClick_Handler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v)
        {
        	switch(v.getId())
        	{
        	case R.id.imgbtnShare:
        		if(mCursor != null)
        		{
        			String fullpath = mCursor.getString(mCursor.getColumnIndexOrThrow("fullpath"));
                    File mFile = new File(fullpath);
        			if(mFile.exists())
        			{
        				Uri mUri = Uri.fromFile(mFile);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, mUri);
                        startActivity(Intent.createChooser(share, "Share To"));
        			}
        		}
        		break;
        	}

            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
        // Returning from the share chooser closes the option popup and removes the progress dialog
        // if it was shown.
        case Constants.REQUEST_CODE_SHARE_APP:
            closeSubMenu();
            removeDialog(Constants.DIALOG_PROGRESS);
            break;
        }
    }

    /**
     * The back key removes the info dialog, so it is rebuilt next time; returning false still lets
     * the dialog's own back handling run.
     */
    private DialogInterface.OnKeyListener dialogPhotoInfo_KeyHandler = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                removeDialog(Constants.DIALOG_PHOTO_INFO);
            }
            return false;
        }

    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views must be found before listeners are attached and before initialize, which loads the
        // first image into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_play_screen);

        findView();
        setListener();
        initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Drops the info dialog and the option popup so that neither is still showing after the
        // configuration change.
        removeDialog(Constants.DIALOG_PHOTO_INFO);

        closeSubMenu();
    }

    /**
     * Removes the list entry at the start index, then steps the cursor back one row with
     * wrap-around and loads that photo.
     */
    public void refreshList()
    {
        mAlbumList.remove(mPhotoIndex);
        gotoPrev();
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the cursor and the last decoded bitmap; isRecycled guards against recycling
        // twice.
        if (mCursor != null)
        {
            mCursor.close();
        }

        if (tempBmp != null && tempBmp.isRecycled() == false)
        {
            tempBmp.recycle();
            tempBmp = null;
            System.gc();
        }
    }

    @Override
    public void onBackPressed()
    {
        // When the option popup is open, back only closes it, shows the bars and restarts the
        // timer; otherwise back stops any slideshow and leaves.
        if (popupWindowOption != null && popupWindowOption.isShowing())
        {
            closeSubMenu();

            openUploadMenu();
            handler_CloseUploadMenu.removeCallbacks(closeUploadMenu);
            handler_CloseUploadMenu.postDelayed(closeUploadMenu, 5000);
        }
        else
        {
            if (slideshowFlag == true)
            {
                slideshowFlag = false;
                handler_UpdatePhotoSlideShow.removeCallbacks(updatePhotoSlideShow);
            }

            closePhotoPlayer();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
        default:
            super.onPrepareDialog(id, dialog);
        }
    }
    
    /**
     * Only DIALOG_PROGRESS is built here; every other id falls through to the Activity default.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case Constants.DIALOG_PROGRESS:
            dialog = createDialog_Progress();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Sends every touch to the gesture detector before the views. Only onFling returns true, so a
     * detected fling is swallowed and its final event never reaches the child views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (gestureDetector != null)
        {
            if (gestureDetector.onTouchEvent(ev))
            {
                return true;
            }
        }
        
        return super.dispatchTouchEvent(ev);
     }

    /**
     * Reached only for events no view consumed.
     */
    public boolean onTouchEvent(MotionEvent me)
    {
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent arg0)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(progressbar_Loading.getVisibility() == View.INVISIBLE)
        {
            closeUploadMenu();
            
            if( !slideshowFlag )
            {
                // Horizontal swipe changes photo only when not zoomed in
                if( imgPhoto.getCurrentScale() <= 1.0f && Math.abs(velocityX) > 100.0f )
                {
                    if( e1.getX() - e2.getX() > 50 )
                    {
                        gotoNext();
                    }
                    else if( e2.getX() - e1.getX() > 50 )
                    {
                        gotoPrev();
                    }
                }
            }
        }
        
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        if (rlayoutTopBar.getVisibility() == View.VISIBLE)
        {
            int orientation = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if (e.getY() <= Dimension.statusBarHeight + Dimension.dip2px(mContext, 50.0f)
                        || e.getY() >= Dimension.displayHeight - Dimension.dip2px(mContext, 90.0f))
                {
                    return false;
                }
            }
            else
            {
                if (e.getY() <= Dimension.dip2px(mContext, 50.0f)
                        || e.getY() >= Dimension.displayWidth - Dimension.dip2px(mContext, 90.0f))
                {
                    return false;
                }
            }

            closeUploadMenu();
        }
        else
        {
            openUploadMenu();

            handler_CloseUploadMenu.removeCallbacks(closeUploadMenu);
            handler_CloseUploadMenu.postDelayed(closeUploadMenu, 5000);
        }
        // The option popup closes on every tap that gets past the early returns, whether the bars
        // were just shown or just hidden.
        closeSubMenu();

        return false;
    }

    private void findView()
    {
        // Keeps the activity as mContext and builds the gesture detector here; dispatchTouchEvent
        // checks the detector for null because it exists only after this step.
        mContext = PhotoPlayer.this;

        gestureDetector = new GestureDetector(this);

        imgPhoto = (ImageViewTouch) findViewById(R.id.imgPhoto);
        progressbar_Loading = (ProgressBar) findViewById(R.id.progressbar_Loading);

        rlayoutTopBar = (RelativeLayout) findViewById(R.id.rlayoutTopBar);

        llayout_leftback = (LinearLayout) findViewById(R.id.llayout_leftback);
        photo_title = (TextView) findViewById(R.id.photo_title);
        txtIndex = (TextView) findViewById(R.id.txtIndex);
        imgbtnCamera = (ImageView) findViewById(R.id.imgbtnCamera);

        llayoutBottomBar = (LinearLayout) findViewById(R.id.llayoutBottomBar);

        imgbtnAddTo = (ImageButton) findViewById(R.id.imgbtnAddTo);
        imgbtnShare = (ImageButton) findViewById(R.id.imgbtnShare);
        imgbtnDelete = (ImageButton) findViewById(R.id.imgbtnDelete);
        imgbtnOption = (ImageButton) findViewById(R.id.imgbtnOption);
        
        // Add to, delete and option buttons are hidden
        imgbtnAddTo.setVisibility(View.GONE);
        imgbtnDelete.setVisibility(View.GONE);
        imgbtnOption.setVisibility(View.GONE);
        
        rlayoutZoom = (RelativeLayout) findViewById(R.id.rlayoutZoom);
        
        imgbtnZoomIn = (ImageButton) findViewById(R.id.imgbtnZoomIn);
        imgbtnZoomOut = (ImageButton) findViewById(R.id.imgbtnZoomOut);
        
    }

    private void setListener()
    {
        llayout_leftback.setOnClickListener(OnClick_Handler);
        imgbtnCamera.setOnClickListener(OnClick_Handler);
        imgbtnAddTo.setOnClickListener(OnClick_Handler);
        imgbtnShare.setOnClickListener(OnClick_Handler);
        imgbtnShare.setOnLongClickListener(OnLongClick_Handler);
        imgbtnDelete.setOnClickListener(OnClick_Handler);
        imgbtnOption.setOnClickListener(OnClick_Handler);
        
        imgbtnZoomIn.setOnClickListener(OnClick_Handler);
        imgbtnZoomOut.setOnClickListener(OnClick_Handler);
    }

    private void initialize()
    {
        
        // The filter, sort order, arrange mode and memory type extras go straight into
        // getFilesCursor; the index extra picks the starting row.
        Intent intent = getIntent();

        mPhotoIndex     = intent.getIntExtra("photoPlayerCurrentPhotoIndex", 0);
        String filter   = intent.getStringExtra("photoPlayerFilter");
        int mSortOrder  = intent.getIntExtra("photoPlayerSortOrder", 0);
        int mMemoryType = intent.getIntExtra("photoPlayerMemoryType", 0);
        boolean mbArrangeMode = intent.getBooleanExtra("photoPlayerArrangeMode", false);
        
        mCursor = getFilesCursor(filter, mSortOrder, mbArrangeMode, mMemoryType);
        
        Log.e(TAG, "mPhotoIndex = " + mPhotoIndex);
        // With no query result or no matching photo there is nothing to show, so the player
        // closes.
        if( mCursor == null || mCursor.getCount() == 0 )
        {
            Toast.makeText(PhotoPlayer.this, R.string.inform_unsupported_file, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if( mCursor != null )
        {
            // Fall back to the first photo when the index is out of range
            if( mPhotoIndex >= mCursor.getCount() ) 
            {
                mPhotoIndex = 0;
            }
            
            // The cursor must sit on a valid row before getNewImage reads columns from it; the
            // checks above ensure the index is below the row count.
            mCursor.moveToPosition(mPhotoIndex);
        }
        
        Log.e(TAG, "mPhotoIndex = " + mPhotoIndex);

        getNewImage();
    }
    
    /**
     * Builds a selection string and positional arguments for the provider query. Sort orders 6 and
     * 7 treat the filter as one MM/dd/yyyy day compared against last_modif; all other orders treat
     * it as space-separated words, and each word must appear in Title. The selection always ends
     * with MMMFileType = 1. Memory types 0 and 1 query CONTENT_URI, and any other type queries
     * CONTENT_URI_CLOUD.
     */
    public Cursor getFilesCursor(String filter, int mSortOrder, boolean mbArrangeMode, int mMemoryType)
	{
    	final int fileType = 1;

    	StringBuilder where = new StringBuilder();
        String keywords[] = null;

        if( mSortOrder != 6 && mSortOrder != 7 ){
            
            // Title keyword filter
            if (filter != null)
            {
                // Example: filter "red car" gives keywords {"%red%", "%car%"} and selection "Title
                // LIKE ? AND Title LIKE ?", one placeholder per word. Two consecutive spaces yield
                // an empty word whose "%%" pattern matches any title.
                String[] searchWords = filter.split(" ");
                keywords = new String[searchWords.length];
                int i = 0;
                for (i = 0; i < searchWords.length; i++)
                {
                    keywords[i] = "%" + searchWords[i] + "%";
                }
    
                for (i = 0; i < searchWords.length; i++)
                {
                    if (i != 0)
                    {
                        where.append(" AND ");
                    }
                    where.append("Title LIKE ?");
    
                }
            }
            
        } else if (filter != null && filter.trim().length() > 0) {
        
            // Date sort orders filter by a single day
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            // If parsing fails, both bounds stay 0, so the range last_modif >= 0 AND last_modif <
            // 0 matches no row.
            long inputDate = 0;
            long inputDateNext = 0;
            try
            {
                // Parsed date has time 00:00:00
                inputDate = sdf.parse(filter).getTime();
            } catch (ParseException e1)
            {
                Log.d(TAG, "ParseException " + e1.toString());
            }
            // The upper bound is 86,400,000 ms after the parsed midnight, which limits matches to
            // that single day in the device time zone.
            if (inputDate > 0)
                inputDateNext = (inputDate + 24 * 60 * 60 * 1000);

            where.append("( ").append("last_modif").append(" >= ") // last_modif is stored in milliseconds.
                .append( inputDate ).append(" AND ").append("last_modif").append(" < ")
                .append( inputDateNext ).append(" ) ");
        }

        // The joining AND is added whenever there is any filter. For a memory type other than
        // 0, 1 or 14 no category is appended, and the AND before MMMFileType is then skipped.
        if (where.length() > 0)
        {
            where.append(" AND ");
        }

        if( mMemoryType == 1 )
        {
            where.append("category = 1");
        }
        else if( mMemoryType == 0 )
        {
            where.append("category = 0");
        }
        else if( mMemoryType == 14 )
        {
            where.append("category = 14");
        }

        if (where.length() > 0 && !where.toString().endsWith(" AND "))
        {
            where.append(" AND ");
        }
        where.append("MMMFileType = " + fileType);

        String whereclause = where.toString();
        String[] cols = new String[] {  "_id", 
                                        "Title", 
                                        "fullpath", 
                                        "MimeType", 
                                        "Description", 
                                        "TotalBytes", 
                                        "lock", 
                                        "last_modif" };
        
        // Sort orders 0 and 2, and any value not matched below, keep a case-insensitive title
        // order; 1 reverses it, 4 and 5 sort by size, and 6 and 7 sort by modification time.
        String order = "UPPER(Title)";
        if (mSortOrder == 1)
        {
            order = "UPPER(Title) DESC ";
        } else if (mSortOrder == 4)
        {
            order = "TotalBytes ASC ";
        } else if (mSortOrder == 5)
        {
            order = "TotalBytes DESC ";
        } else if (mSortOrder == 3)
        {
            // Order 3 puts rows with a higher lock value first, then sorts by time in arrange mode
            // and by title otherwise.
            if (mbArrangeMode)
            {
                order = "lock DESC , UPPER(last_modif)";
            } else
            {
                order = "lock DESC , UPPER(Title)";
            }
        } else if (mSortOrder == 8)
        {
            if (fileType == 4)
            {
                order = "lock ASC , UPPER(Title)";
            } else if (fileType == 3)
            {
                order = "MimeType ASC , UPPER(Title)";
            }
        } else if (mSortOrder == 9)
        {
            if (fileType == 4)
            {
                order = "lock DESC , UPPER(Title)";
            } else if (fileType == 3)
            {
                order = "MimeType DESC , UPPER(Title)";
            }
        } else if( mSortOrder == 6 ){		
			order = "last_modif ASC ";
        } else if( mSortOrder == 7 ){			
			order = "last_modif DESC ";
        }
        Log.e(TAG, "where = " + where);
        Log.e(TAG, "order = " + order);
        
        Cursor ret = null;

        // keywords is null when there was no title filter, which matches a selection with no
        // placeholders.
        if( mMemoryType != 1 && mMemoryType != 0 )
        {
            // Cloud storage
            ret = getContentResolver().query(ProviderConstants.CONTENT_URI_CLOUD, 
                    cols, 
                    whereclause, 
                    keywords, 
                    order);  

        }
        else
        {
            ret = getContentResolver().query(ProviderConstants.CONTENT_URI, 
                    cols, 
                    whereclause, 
                    keywords, 
                    order);  

        }        

        return ret;
	}
    
    /**
     * Fades the view out, swaps in the new bitmap only when the fade-out ends, then fades in, so
     * the new image never appears during the fade-out.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image)
    {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation)
            {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    /******************************************************************************
     * 
     * 
     * 
     * 開啟動態視窗 #Dialog
     * 
     * 
     * 
     ******************************************************************************/
    private Dialog createDialog_Progress()
    {
        // Plain dialog styled with R.style.dialog whose layout is progress_dialog; it is created
        // on demand through onCreateDialog.
        Dialog dialogProgress = new Dialog(mContext, R.style.dialog);
        dialogProgress.setContentView(R.layout.progress_dialog);

        return dialogProgress;
    }

    private void openUploadMenu()
    {
        rlayoutTopBar.setVisibility(View.VISIBLE);
        llayoutBottomBar.setVisibility(View.VISIBLE);
        rlayoutZoom.setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the option popup, so hiding the bars never leaves the popup showing.
     */
    private void closeUploadMenu()
    {
        closeSubMenu();
        rlayoutTopBar.setVisibility(View.GONE);
        llayoutBottomBar.setVisibility(View.GONE);
        rlayoutZoom.setVisibility(View.GONE);
    }

    private ScrollView scrollOptions;
    private TextView textSetAsWallpaper;
    private TextView textCrop;
    private TextView textRotateLeft;
    private TextView textRotateRight;
    private TextView textDetail;
    private TextView textSlideShow;

    private PopupWindow popupWindowOption;

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void closeSubMenu()
    {
        if (popupWindowOption != null && popupWindowOption.isShowing())
        {
            popupWindowOption.dismiss();
        }

    }

    private void setSlideShow()
    {
        if (slideshowFlag == true)
        {
            stopSlideShow();
        }
        else
        {
            startSlideShow();
        }
    }

    /**
     * The first advance comes after 1 second. Each later one is rescheduled by updateICON after
     * the new photo is shown, so every delay counts from the end of loading.
     */
    private void startSlideShow()
    {
        slideshowFlag = true;
        imgPhoto.setSlideShow(slideshowFlag);
        handler_UpdatePhotoSlideShow.removeCallbacks(updatePhotoSlideShow);
        handler_UpdatePhotoSlideShow.postDelayed(updatePhotoSlideShow, 1000);
    }
    
    /**
     * Clearing the flag and the pending callback ends the chain; an updateICON already queued will
     * not repost, because it checks the flag.
     */
    private void stopSlideShow()
    {
        slideshowFlag = false;
        imgPhoto.setImageBitmapReset(tempBmp, false);
        imgPhoto.setSlideShow(slideshowFlag);
        handler_UpdatePhotoSlideShow.removeCallbacks(updatePhotoSlideShow);
    }

    /******************************************************************************
     *
     * Controller
     * 
     ******************************************************************************/
    private void gotoPrev()
    {
        progressbar_Loading.setVisibility(View.VISIBLE);

        if( mCursor.moveToPrevious() == true )
        {
            getNewImage( );
            
        } else {
        
            mCursor.moveToLast();
            
            getNewImage( );
        }
    }

    /**
     * Same as gotoPrev in the other direction: at the last row, moveToNext fails and moveToFirst
     * wraps to position 0.
     */
    private void gotoNext()
    {
        progressbar_Loading.setVisibility(View.VISIBLE);

        if( mCursor.moveToNext() == true )
        {
            getNewImage( );
        }
        else
        {
            mCursor.moveToFirst();
            
            getNewImage( );
        }
    }

    /**
     * Decodes the current row's file in two passes. A bounds-only pass fills outWidth and
     * outHeight, and calculateInSampleSize turns those into a downsampling factor for the real
     * decode. A zero-length or missing file, a null decode or any exception shows the unsupported
     * toast and finishes the activity.
     */
    private void getNewImage( )
    {
        String fullpath = mCursor.getString(mCursor.getColumnIndexOrThrow("fullpath"));
        String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow("Title"));

        // Show Image Title
        photo_title.setText(fileName);
        // Position is 0-based, so row 2 of 10 shows "( 3 / 10 )".
        txtIndex.setText("( " + (mCursor.getPosition() + 1 ) + " / " + (mCursor.getCount()) + " )");
        
        File file = new File(fullpath);
        // File.length() returns 0 for a missing file, so that case takes the else branch too.
        if (file != null && file.length() > 0)
        {
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                
                BitmapFactory.decodeFile(fullpath, options);
                
                // Downsample to the display size to limit memory use
                options.inSampleSize = calculateInSampleSize(options, Dimension.displayWidth, Dimension.displayHeight);
                
                options.inJustDecodeBounds = false;
                
                tempBmp = BitmapFactory.decodeFile(fullpath, options);
                
                Log.i("getNewImage", "load cache update icon");

                // A null decode with a nonzero file size is treated as an unsupported file and
                // closes the player.
                if (tempBmp != null)
                {
                    // A zero delay still runs updateICON later on the main looper, after this
                    // method returns; removing first keeps a single pending run.
                    handler_UpdateICON.removeCallbacks(updateICON);
                    handler_UpdateICON.postDelayed(updateICON, 0);
                }
                else
                {
                    Toast.makeText(PhotoPlayer.this, R.string.inform_unsupported_file, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(PhotoPlayer.this, R.string.inform_unsupported_file, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        else
        {
            Toast.makeText(PhotoPlayer.this, R.string.inform_unsupported_file, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
     * Example: an 8000×6000 image with a 1000×1000 request gives halves 4000 and 3000; sizes 1→2→4
     * pass (3000, 1500 > 1000), 750 fails, so the result is 4 and the decode is 2000×1500. Any
     * image within the request in both dimensions returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
    
        if (height > reqHeight || width > reqWidth)
        {
    
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
    
            // Largest power of two that keeps both half dimensions above the requested size
            while (heightRatio/inSampleSize > reqHeight
                    && widthRatio/inSampleSize > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }

    /**
     * Returns a newWidth×newHeight ARGB_8888 bitmap with bm drawn centered; a larger bm is cropped
     * evenly on each side. Example: 1200×800 into 1080×1920 draws at (-60, 560).
     */
    public static Bitmap getWallpaperBitmap(Bitmap bm, int newWidth, int newHeight)
    {
        Bitmap bmOverlay = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmOverlay, new Matrix(), null);
        canvas.drawBitmap(bm, (bmOverlay.getWidth() - bm.getWidth()) / 2,
                (bmOverlay.getHeight() - bm.getHeight()) / 2, null);

        return bmOverlay;
    }

    /**
     * Builds and sets the wallpaper on a new background thread, using whatever tempBmp holds when
     * the thread runs; nothing is set when it is null. Only IOException from setBitmap is caught.
     */
    private void setWallpaper()
    {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        if (wallpaperManager != null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean isSuccess = false;
                    try
                    {

                        if (tempBmp != null)
                        {
                            Bitmap bitmap = getWallpaperBitmap(tempBmp, Dimension.displayWidth, Dimension.displayHeight);

                            wallpaperManager.setBitmap(bitmap);
                            
                            isSuccess = true;
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if (isSuccess == true)
                    {
                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                            }
                        });
                    }
                    else
                    {
                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Wraps 0 to 360 before subtracting, so from 0 it returns 270, and repeated calls cycle 270,
     * 180, 90, 0.
     */
    private int getRotateLeft()
    {
        if (nowRotate <= 0)
        {
            nowRotate = 360;
        }

        nowRotate -= 90;
        return nowRotate;
    }

    /**
     * Wraps 360 to 0 before adding, so repeated calls from 0 cycle 90, 180, 270, 360; 360 is
     * returned rather than 0.
     */
    private int getRotateRight()
    {
        if (nowRotate >= 360)
        {
            nowRotate = 0;
        }

        nowRotate += 90;
        return nowRotate;
    }

    @SuppressLint("NewApi")
    private void deleteFile()
    {
    }

    public void deleteComplete(int totalCount, int addToCount)
    {
    }

    /**
     * Stops the slideshow before finishing, so no pending advance calls gotoNext on a finishing
     * activity.
     */
    private void closePhotoPlayer()
    {
        stopSlideShow();

        finish();
    }

    /**
     * Runs on the main thread after getNewImage. It resets rotation, hands tempBmp to the view and
     * hides the progress bar, which re-enables flings. While the slideshow runs, it schedules the
     * next advance 1 second later.
     */
    private Runnable updateICON = new Runnable()
    {
        @Override
        public void run()
        {
            nowRotate = 0;

            imgPhoto.setImageBitmapReset(tempBmp, true);

            progressbar_Loading.setVisibility(View.INVISIBLE);

            if (slideshowFlag == true)
            {
                handler_UpdatePhotoSlideShow.removeCallbacks(updatePhotoSlideShow);
                handler_UpdatePhotoSlideShow.postDelayed(updatePhotoSlideShow, 1000);
            }
        }
    };

    /**
     * Reloads the photo at the cursor's current row when posted.
     */
    private Runnable getICON = new Runnable()
    {
        @Override
        public void run()
        {
            getNewImage();
        }
    };

    /**
     * Posted 5000 ms after the last interaction to hide the bars; it calls the method of the same
     * name.
     */
    private Runnable closeUploadMenu = new Runnable()
    {
        @Override
        public void run()
        {
            closeUploadMenu();
        }
    };

    /**
     * Each run advances one photo with wrap-around, so a slideshow loops through all rows until it
     * is stopped.
     */
    private Runnable updatePhotoSlideShow = new Runnable()
    {
        @Override
        public void run()
        {
            gotoNext();
        }
    };
}
