/*
 * Shows one swipeable page per storage source, with used and free space, per-file-type counts and
 * a stacked usage bar, all read from the memory content provider. addMemoryView clears the
 * workspace and runs two queries: categories up to 1 ordered by category, then higher categories
 * by update time. It hands each row whose Added column is 1 to updateMemoryUsage, which inflates
 * and fills a page and draws its bar through updateChart. Change and scanner-finished broadcasts
 * queue a rebuild through mHandler after 100 ms, and a memory-change broadcast jumps to a page.
 * Scanner start and finish toggle an indexing banner in the flipper, and the title follows the
 * selected page.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdView;
import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.cloud.AbstractScanDialog;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.SlideAnimationFactory;
import com.valtalix.ui.VWorkspace;

import java.util.HashMap;

public class MMMDetail extends Activity {

	private final static String TAG = MMMDetail.class.getSimpleName();
	
	// UI
	private ViewFlipper mIndexing;
	private ImageView mMenuOpen;
	private VWorkspace mVWorkspace;
	private TextView mMainTitle;
	private LayoutInflater mInflater;
	private RelativeLayout mainTitleLayer;
	private AdView mADView;
	
	/**
	 * Memory type whose page should be selected. It comes from the launching intent's memoryType
	 * extra, is replaced whenever changeMemoryType finds a page, and is re-applied after each
	 * rebuild so the same source stays in view.
	 */
	private int mInitMemoryType = 0;
    


    /**
     * True while the flipper shows the indexing banner. showIndexing and closeIndexing check it,
     * so showNext and showPrevious always alternate and the flipper never moves past that pair of
     * children.
     */
    private boolean mShowIndexing;
    /**
     * Workspace child index of the selected page, set only after a successful lookup in
     * changeMemoryType.
     */
    private int mMemoryIndex = 0;
    
    private static final int MSG_START_AD = 1;
    private static final int MSG_UPDATE_MEMORY = (MSG_START_AD + 1);
    /**
     * Volatile and static, so a value written by any thread or instance is seen here. onNewIntent
     * opens the scan dialog only while it is set and then clears it, so one login yields at most
     * one dialog.
     */
    public static volatile boolean isLoggedIn = false;
    private AbstractScanDialog mCloudScanDialog;
    
    private LocalyticsSession localyticsSession;

    /**
     * Runs on the thread that created the activity, so addMemoryView, which touches views, runs on
     * the UI thread even when a receiver asks for the rebuild.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_AD:
                    break;
                case MSG_UPDATE_MEMORY:
                	addMemoryView();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("sandisk.intent.action.MMM_CHANGE")) {
                	// Any pending rebuild is removed before a new one is queued 100 ms ahead, so a
                	// burst of change broadcasts inside that window collapses into one
                	// addMemoryView call.
                	mHandler.removeMessages(MSG_UPDATE_MEMORY);
                	mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MEMORY, 100);
                }else if (intent.getAction().equals("sandisk.intent.action.MMM_SCANNER_FINISHED")) {
                    Log.e("mzdebug", "MMMDetail ACTION_MMM_SCANNER_FINISHED");
                    mHandler.removeMessages(MSG_UPDATE_MEMORY);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MEMORY, 100);
                }
            }
        }
    };
    
    private BroadcastReceiver mChangeMemoryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("sandisk.intent.action.MMM_CHANGE_MEMORY")) {
                	// Without the extra the type is 0. changeMemoryType ignores types that have no
                	// page, so an unknown value leaves the selection as it is.
                	int memoryType = intent.getIntExtra("memoryType", 0);
                	changeMemoryType(memoryType);
                }
            }
        }
    };
    
    private VWorkspace.OnWorkspaceSelectionChanged mVWorkspaceChangeListener = new VWorkspace.OnWorkspaceSelectionChanged() {

        @Override
        public void onWorkspaceSelectionChanged(int screen, boolean setCurrent) {
        	// Keeps the title bar in step with the page the user swiped to; the setCurrent flag is
        	// not consulted.
        	onChanageWorkspace(screen);
        }
    };
    
    private View.OnClickListener mOpenMenuListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};
	
	private BroadcastReceiver mScanListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the activity on any unmount the filter lets through, whichever volume it
			// was.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				MMMDetail.this.finish();
			}
		}
	};
	
    private BroadcastReceiver mMMMScanerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Scanner starts and the platform's scanner-finished action only refresh the banner.
            // The MMM_SCANNER_FINISHED action also queues a rebuild, as mIntentReceiver does for
            // the same action; removeMessages collapses the two requests into one.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                    || action.equals("sandisk.intent.action.MMM_SCANNER_STARTED")) {
            	updateBackupUI();
            } else if (action.equals("sandisk.intent.action.MMM_SCANNER_FINISHED")) {
            	mHandler.removeMessages(MSG_UPDATE_MEMORY);
            	mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MEMORY, 100);
            	updateBackupUI();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        Utils.setOriantion(this);
        setContentView(R.layout.mmmdetail);
        Log.e("mzdebug", "MMMDetail");
        Intent intent = getIntent();
        // The extra is read only when present; otherwise the page tagged 0, if any, is the first
        // one selected.
        if (intent != null && intent.hasExtra("memoryType")) {
        	mInitMemoryType = intent.getIntExtra("memoryType", 0);
        }
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainTitleLayer = (RelativeLayout) findViewById(R.id.maintitle_layer);
        mainTitleLayer.setVisibility(View.VISIBLE);
        
        mMainTitle = (TextView) findViewById(R.id.titletext);
        mMainTitle.setText("");

        mMenuOpen = (ImageView) findViewById(R.id.btn_menu);
        mMenuOpen.setOnClickListener(mOpenMenuListener);
        
        mIndexing = (ViewFlipper) findViewById(R.id.index_flipper);
        mShowIndexing = false;
        mVWorkspace = (VWorkspace) findViewById(R.id.vworkspace);
        mVWorkspace.setCacheEnable(false);
        mVWorkspace.setWorkspaceSelectionListener(mVWorkspaceChangeListener);

        Object obj = getLastNonConfigurationInstance();
        if (obj != null) {
            @SuppressWarnings("unused")
			HashMap<String, Object> data = (HashMap<String, Object>) obj;
        }
        
        // ACTION_MEDIA_UNMOUNTED carries a file: data URI, and a filter naming no data scheme does
        // not match intents that carry data, so the scheme line is what lets this receiver fire.
        IntentFilter unmountFilter = new IntentFilter();
		unmountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		unmountFilter.addDataScheme("file");
		registerReceiver(mScanListener, unmountFilter);
		
		// This receiver and the next are registered here and unregistered in onDestroy, so they
		// stay active between onPause and onResume as well.
		IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("sandisk.intent.action.MMM_CHANGE");
        intentfilter.addAction("sandisk.intent.action.MMM_SCANNER_FINISHED");
        registerReceiver(mIntentReceiver, intentfilter);
        
        IntentFilter changeMemoryFilter = new IntentFilter();
        changeMemoryFilter.addAction("sandisk.intent.action.MMM_CHANGE_MEMORY");
        registerReceiver(mChangeMemoryReceiver, changeMemoryFilter);
        
        // Paired with Background.setBackground in onDestroy; onResume and onPause make the same
        // pair of calls.
        Background.setForeground();
        
		// The analytics session is opened here and again in onResume and closed in onPause, with
		// an upload after each step.
		localyticsSession = new LocalyticsSession(this.getApplicationContext());
		localyticsSession.open();
		localyticsSession.tagScreen("Memory Sources Detail");
		localyticsSession.upload();
    }

    @Override
    protected void onDestroy() {
        // Unregisters exactly the three receivers registered in onCreate; unregistering a receiver
        // that is not registered throws, so this list must stay in step with onCreate.
        unregisterReceiver(mChangeMemoryReceiver);
        unregisterReceiver(mIntentReceiver);
        unregisterReceiver(mScanListener);
        
    	super.onDestroy();
        Background.setBackground();
    }
    
    protected void startShowAD() {
    }
    
    protected void changeMemoryType(int memoryType) {
    	// A negative index means no workspace child carries this type's tag; then nothing changes,
    	// not even mInitMemoryType.
    	int index = getMemoryUsageViewIndex(memoryType);
    	if (index >= 0) {
    		mInitMemoryType = memoryType;
    		mMemoryIndex = index;
    		// Moves the workspace and also sets the title for the new index directly.
    		mVWorkspace.setCurrentScreen(mMemoryIndex);
    		onChanageWorkspace(mMemoryIndex);
    	}
    }
    
    protected void onChanageWorkspace(int index) {
    	if (mMainTitle != null && mVWorkspace != null) {
    		// getChildAt returns null for an index outside the child range, and the check turns
    		// that into a no-op.
    		View view = mVWorkspace.getChildAt(index);
    		if (view != null) {
    			// Each page's tag is the Integer memory type set in updateMemoryUsage, which maps
    			// the page back to the source name shown.
    			Integer memType = (Integer) view.getTag();
    			String title = Utils.getCloudName(this, memType);
    			mMainTitle.setText(title);
    		}
    	}
    }

    @Override
	public Object onRetainNonConfigurationInstance() 
    {
        // An empty map is handed across configuration changes; onCreate fetches it but reads
        // nothing from it.
        HashMap<String, Object> data = new HashMap<String, Object>();
        return data;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that created
        // the activity.
        setIntent(intent);

        // -1 marks the extra as absent; any other value is passed as the memory type for the cloud
        // scan dialog.
        int memType = intent.getIntExtra("cloud_first_added", -1);
        if (memType != -1 && isLoggedIn) {
            mCloudScanDialog = CloudConstants.getCloudScanDialog(this, memType, true);
            mCloudScanDialog.show();
            isLoggedIn = false;
        }
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
   		localyticsSession.open();
   		localyticsSession.upload();
      	
    	// Rebuilds every page from the provider on each resume, which also re-selects
    	// mInitMemoryType. The banner is then matched to the current scanner state before the
    	// scanner receiver starts listening.
    	addMemoryView();
    	
       	updateBackupUI();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("sandisk.intent.action.MMM_SCANNER_STARTED");
        intentfilter.addAction("sandisk.intent.action.MMM_SCANNER_FINISHED");
        intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Registered only while resumed and unregistered in onPause, so banner updates happen only
        // while the screen is in the foreground.
        registerReceiver(mMMMScanerReceiver, intentfilter);
        
        Background.setForeground();
    }
    
    @Override
    protected void onPause() 
    {        
   		localyticsSession.close();
   		localyticsSession.upload();

        // Queued rebuilds and any other messages are dropped, so no addMemoryView runs from the
        // queue until after onResume has rebuilt directly.
        mHandler.removeMessages(MSG_UPDATE_MEMORY);
        mHandler.removeMessages(MSG_START_AD);
        mHandler.removeCallbacksAndMessages(null);
        // The banner is hidden before the scanner receiver goes away; onResume checks the scanner
        // state again.
        closeIndexing();
        unregisterReceiver(mMMMScanerReceiver);
    	super.onPause();
        Background.setBackground();
    }
    
    @Override
    protected void onStop() {
        // The cloud scan dialog is dismissed whenever the activity stops; a later onNewIntent
        // replaces the reference.
        if (mCloudScanDialog != null) {
            mCloudScanDialog.dismiss();
        }
        super.onStop();
    }
    
    private void showIndexing()
    {
    	// Returns at once when the banner is already up, so repeated scanner broadcasts never
    	// advance the flipper a second step.
    	if (mShowIndexing) return;
        mShowIndexing = true;
    	mIndexing.setInAnimation(SlideAnimationFactory.slideInFromTopAnimation());
    	mIndexing.setOutAnimation(SlideAnimationFactory.slideOutToDownAnimation());
    	mIndexing.showNext();
    }
    
    private void closeIndexing()
    {
    	if (mShowIndexing) 
    	{
    		// Reverses showIndexing with the opposite slide directions and steps back to the first
    		// child; nothing happens when the banner is not shown.
    		mShowIndexing = false;
        	mIndexing.setInAnimation(SlideAnimationFactory.slideInFromBottomAnimation());
        	mIndexing.setOutAnimation(SlideAnimationFactory.slideOutToUpAnimation());
        	mIndexing.showPrevious();
    	}
    }

    /** Shows the indexing banner while a file or media scanner is running */
    private void updateBackupUI()
    {
    	// Asks Utils for the current state of both scanners instead of trusting which broadcast
    	// arrived, so when one scanner finishes the banner stays up while the other still runs.
    	boolean bShow = Utils.isFileScannerScanning(this)
    			|| Utils.isMediaScannerScanning(this);
    	if (bShow) {
    		showIndexing();
    	} else{
    		closeIndexing();
    	}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Returning true shows the menu Utils builds; the title bar's menu button opens the same
		// menu.
		Utils.makeOptionMenu(this, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Items Utils handles are consumed here; all others fall back to the default handling.
        if (Utils.optionMenuSelected(this, item)) {
            return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	private void addMemoryView(){
    	// All pages are discarded first, so every page is inflated fresh and the order of the two
    	// queries below sets the order of the pages.
    	mVWorkspace.removeAllViews();
    	int memType;

    	long used;
    	long total;
    	long free;
    	
    	long msize;
    	long isize;
    	long vsize;
    	long tsize;
    	long asize;
    	long osize;
    	
    	long nummusic;
    	long numimage;
    	long numvideo;
    	long numdocs;
    	long numapps;
    	long numother;

    	int added;
    	{
	    	String sortOrder = "category";
	    	// First pass: rows with category 0 or 1, ordered by category.
	    	String where = "category <= 1";
	    	Cursor c = null;
	        
	    	try {
	    		c = getContentResolver().query(ProviderConstants.CONTENT_URI_MEMORY, null, where, null,
					sortOrder);
	    		if (c != null) {
					while (c.moveToNext()) {
						memType = c.getInt(c.getColumnIndexOrThrow("category"));
						used = c.getLong(c.getColumnIndexOrThrow("UsedBytes"));
						total = c.getLong(c.getColumnIndexOrThrow("TotalBytes"));
						// Free space is derived as total minus used rather than read from the
						// provider; TotalBytes 1000 and UsedBytes 900 give 100.
						free = total - used;
						
						msize = c.getLong(c.getColumnIndexOrThrow("MusicBytes"));
						isize = c.getLong(c.getColumnIndexOrThrow("ImageBytes"));
						vsize = c.getLong(c.getColumnIndexOrThrow("VideoBytes"));
						tsize = c.getLong(c.getColumnIndexOrThrow("DocsBytes"));
						asize = c.getLong(c.getColumnIndexOrThrow("AppsBytes"));
						osize = c.getLong(c.getColumnIndexOrThrow("OtherBytes"));

						nummusic = c.getLong(c.getColumnIndexOrThrow("NumOfMusic"));
						numimage = c.getLong(c.getColumnIndexOrThrow("NumOfImage"));
						numvideo = c.getLong(c.getColumnIndexOrThrow("NumOfVideo"));
						numdocs = c.getLong(c.getColumnIndexOrThrow("NumOfDocs"));
						numapps = c.getLong(c.getColumnIndexOrThrow("NumOfApps"));
						numother = c.getLong(c.getColumnIndexOrThrow("NumOfOther"));
						
						added = c.getInt(c.getColumnIndexOrThrow("Added"));
						// Rows whose Added column is anything but 1 are skipped and get no page.
						if(added == 1){
							updateMemoryUsage(memType, total, used, free, msize, isize, vsize, tsize, asize, osize, 
									nummusic, numimage, numvideo, numdocs, numapps, numother);
						}
					}
	    		}
	    	} finally {
	    		// Closes the cursor even when getColumnIndexOrThrow throws for a missing column;
	    		// that exception still leaves addMemoryView.
	    		if (c != null) {
					c.close();
					c = null;
	    		}
	    	}
    	}

    	{
    		String sortOrder = "UpdatedTime ASC";
    		// Second pass: rows with category above 1, oldest UpdatedTime first, so these pages
    		// follow the first pass in order of update.
    		String where = "category > 1";
    		Cursor c = null;
        
    		try {
				c = getContentResolver().query(ProviderConstants.CONTENT_URI_MEMORY, null, where, null,
						sortOrder);
				if (c != null) {
					while (c.moveToNext()) {
						memType = c.getInt(c.getColumnIndexOrThrow("category"));
						used = c.getLong(c.getColumnIndexOrThrow("UsedBytes"));
						total = c.getLong(c.getColumnIndexOrThrow("TotalBytes"));
						free = total - used;
						
						msize = c.getLong(c.getColumnIndexOrThrow("MusicBytes"));
						isize = c.getLong(c.getColumnIndexOrThrow("ImageBytes"));
						vsize = c.getLong(c.getColumnIndexOrThrow("VideoBytes"));
						tsize = c.getLong(c.getColumnIndexOrThrow("DocsBytes"));
						asize = c.getLong(c.getColumnIndexOrThrow("AppsBytes"));
						osize = c.getLong(c.getColumnIndexOrThrow("OtherBytes"));

						nummusic = c.getLong(c.getColumnIndexOrThrow("NumOfMusic"));
						numimage = c.getLong(c.getColumnIndexOrThrow("NumOfImage"));
						numvideo = c.getLong(c.getColumnIndexOrThrow("NumOfVideo"));
						numdocs = c.getLong(c.getColumnIndexOrThrow("NumOfDocs"));
						numapps = c.getLong(c.getColumnIndexOrThrow("NumOfApps"));
						numother = c.getLong(c.getColumnIndexOrThrow("NumOfOther"));
	
						added = c.getInt(c.getColumnIndexOrThrow("Added"));
						if(added == 1){
							// Memory type 5: used and total are rebuilt from the per-category sizes
							if (memType == 5) {
								Log.i(TAG, "used old : " + used);
								Log.i(TAG, "total old : " + total);
								// For example, UsedBytes 900 and TotalBytes 1000 give free 100. If
								// the six sizes sum to 700, used becomes 700 and total 800, while
								// free keeps the 100 from the row.
								used = msize + isize + vsize + tsize + asize + osize;
								total = free + used;
							}
							updateMemoryUsage(memType, total, used, free, msize, isize, vsize, tsize, asize, osize, 
									nummusic, numimage, numvideo, numdocs, numapps, numother);
						}
					}
				}
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
    	}
    	// Re-selects the remembered type after the rebuild. If that type got no page this time,
    	// the workspace keeps whatever screen it has, and the title is not set here.
    	changeMemoryType(mInitMemoryType);
    }
    
    /**
     * Linear scan of the workspace children by their Integer tag. It returns the first match, so a
     * later page with the same tag is never found, and it returns -1 when none matches or the
     * workspace is null.
     */
    private int getMemoryUsageViewIndex(int memType) {
    	
    	if(mVWorkspace != null)
    	{
    		int childcount = mVWorkspace.getChildCount();
    		for (int i = 0; i < childcount; i++) 
    		{
    			View view = mVWorkspace.getChildAt(i);
    			Integer mType = (Integer)view.getTag();
    			if (mType == memType){
    				return i;
    			}
    		}
    		return -1;
    	}
    	
    	return -1;
    }
    
    /**
     * Same scan as getMemoryUsageViewIndex, but returns the page itself, or null.
     */
    private View getMemoryUsageView(int memType) {
    	
    	if(mVWorkspace != null)
    	{
    		int childcount = mVWorkspace.getChildCount();
    		for (int i = 0; i < childcount; i++) 
    		{
    			View view = mVWorkspace.getChildAt(i);
    			Integer mType = (Integer)view.getTag();
    			if (mType == memType){
    				return view;
    			}
    		}
    		return null;
    	}
    	
    	return null;
    }
    
    private void updateMemoryUsage(int memType, long total, long used, long free, 
    		long msize, long isize, long vsize, long tsize, long asize, long osize, 
    		long nummusic, long numimage, long numvideo, long numdocs, long numapps, long numother){
    	boolean bAdded = false;
    	// Within one rebuild, a second row with the same category finds the page made for the
    	// first row and overwrites its figures without adding another page.
    	View view = getMemoryUsageView(memType);
    	if(view == null)
    	{
    		// Inflated without a parent; it is attached only at the end, after its click tags are
    		// set.
    		view = mInflater.inflate(R.layout.memoryusage, null);
    		view.setTag(memType);
    		bAdded = true;
    	}
    	
    	int freepercent = 0;
    	if(total > 0){
    		// Integer percent, truncated: free 50 of total 200 gives 25, and free 1 of 3 gives 33.
    		// A total of 0 or less leaves 0 and avoids a division by zero.
    		freepercent = (int)(free * 100 / total);
    	}
    	
    	// The argument order maps music, video, docs, apps, image and other onto updateChart's
    	// red, cyan, violet, brown, blue and green bands.
    	updateChart(view, total, msize, vsize, tsize, asize, isize, osize, free);
    	View layoutSong = view.findViewById(R.id.layout_audio);
    	View layoutDocs = view.findViewById(R.id.layout_text);
    	View layoutApps = view.findViewById(R.id.layout_apps);
    	View layoutOthers = view.findViewById(R.id.layout_other);
        // For types 5 and 8, only the image and video rows stay visible; each layout lookup is
        // null-checked before it is hidden.
        if (memType == 5 
    		|| memType == 8) {
        	if(layoutApps != null){
				layoutApps.setVisibility(View.GONE);
			}
        	if(layoutSong != null){
				layoutSong.setVisibility(View.GONE);
			}
            if (layoutDocs != null) {
                layoutDocs.setVisibility(View.GONE);
            }
            if (layoutOthers != null) {
                layoutOthers.setVisibility(View.GONE);
            }
        }
    	TextView textView;
    	String formatString;
    	String desc;
    	
        textView = (TextView)view.findViewById(R.id.freepercent);
        formatString = getString(R.string.memfreeupcase);
        desc = String.format(formatString, freepercent);
        // Type 8 replaces the percent with a not-available message, and below it hides the
        // free-size text instead of filling it.
        if (memType == 8) {
            desc = getString(R.string.filesize_notavailable);
        }
        textView.setText(desc);
        
        TextView textViewFree = (TextView)view.findViewById(R.id.resultfree);
        formatString = getString(R.string.memfree2);
        desc = String.format(formatString, Formatter.formatFileSize(this, free));
        if (memType == 8) {
        	textViewFree.setVisibility(View.GONE);
        } else {
        	textViewFree.setText(desc);
        }
        
        textView = (TextView)view.findViewById(R.id.resultnumofaudio);
        // A type with bytes but a count of 0 shows a bare title rather than "0". For example,
        // MusicBytes 4096 with NumOfMusic 0 shows the title, while 0 bytes and 0 files show the
        // formatted 0. The same rule repeats for each type below.
        if (msize > 0 && nummusic == 0) {
        	desc = getString(R.string.titlesongs);
        } else {
        	formatString = getString(R.string.numofsongs);
        	desc = String.format(formatString, nummusic);
        }
        textView.setText(desc);
        
        textView = (TextView)view.findViewById(R.id.resultnumofimage);
        if (isize > 0 && numimage == 0) {
        	desc = getString(R.string.titlephotos);
        } else {
        	formatString = getString(R.string.numofphotos);
        	desc = String.format(formatString, numimage);
        }
        
        textView.setText(desc);
        
        textView = (TextView)view.findViewById(R.id.resultnumofvideo);
        if (vsize > 0 && numvideo == 0) {
        	desc = getString(R.string.titlevideos);
        } else {
        	formatString = getString(R.string.numofvideos);
        	desc = String.format(formatString, numvideo);
        }
        textView.setText(desc);
        
        textView = (TextView)view.findViewById(R.id.resultnumofdocs);
        if (tsize > 0 && numdocs == 0) {
        	desc = getString(R.string.titledocs);
        } else {
        	formatString = getString(R.string.numofdocs);
        	desc = String.format(formatString, numdocs);
        }
        textView.setText(desc);
        
        textView = (TextView)view.findViewById(R.id.resultnumofapps);
        if (asize > 0 && numapps == 0) {
        	desc = getString(R.string.titleapps);
        } else {
        	formatString = getString(R.string.numofapps);
        	desc = String.format(formatString, numapps);
        }
        textView.setText(desc);
        
        textView = (TextView)view.findViewById(R.id.resultnumofother);
        if (osize > 0 && numother == 0) {
        	desc = getString(R.string.titleother);
        } else {
        	formatString = getString(R.string.numofother);
        	desc = String.format(formatString, numother);
        }
        textView.setText(desc);
        

        // Click tags, listeners and attachment are set up once per new page; a reused page keeps
        // the ones it already has. The file type numbers 0 to 5 follow the row order audio, image,
        // video, docs, apps, other.
        if (bAdded) 
        {
            // Tag format: "<memoryType>,<fileType>"
            View layoutView = view.findViewById(R.id.layout_audio);
            String param = memType + ",0";
            layoutView.setTag(param);
        	layoutView.setOnClickListener(mLaunchListListener);

            layoutView = view.findViewById(R.id.layout_image);
            param = memType + ",1";
            layoutView.setTag(param);
        	layoutView.setOnClickListener(mLaunchListListener);
        	
            layoutView = view.findViewById(R.id.layout_video);
            param = memType + ",2";
            layoutView.setTag(param);
        	layoutView.setOnClickListener(mLaunchListListener);
        	
            layoutView = view.findViewById(R.id.layout_text);
            param = memType + ",3";
            layoutView.setTag(param);
        	layoutView.setOnClickListener(mLaunchListListener);
        	
            layoutView = view.findViewById(R.id.layout_apps);
            param = memType + ",4";
            layoutView.setTag(param);
        	layoutView.setOnClickListener(mLaunchListListener);
        	
            layoutView = view.findViewById(R.id.layout_other);
            param = memType + ",5";
            layoutView.setTag(param);
        	layoutView.setOnClickListener(mLaunchListListener);
	        
	        // Pages are appended, so a page's workspace index equals the order in which new types
	        // were met during the rebuild.
	        mVWorkspace.addView(view);
        }
    }

    private View.OnClickListener mLaunchListListener = new View.OnClickListener(){

    	@Override
    	public void onClick(View v) {
    		// Splits the tag set in updateMemoryUsage back into memory type and file type.
    		String paramItem = (String) v.getTag();
    		String[] strvec = paramItem.split(",");
    		int memoryType = Integer.parseInt(strvec[0]);
    		int filetype = Integer.parseInt(strvec[1]);
    		// Video (file type 2) of memory type 5 gets a short toast instead of opening the file
    		// manager; every other pair goes to Utils.launchFileManager.
    		if (memoryType == 5
    				&& filetype == 2) {
    			Toast.makeText(MMMDetail.this, R.string.inform_notsupport_picasavideo, Toast.LENGTH_SHORT).show();
    		} else {
	    		Utils.launchFileManager(MMMDetail.this, memoryType, filetype);
    		}
    	}
    	
    };
    
    /**
     * Paints a bitmap one pixel wide and as tall as the graph box minus its shadow margins, then
     * sets it as the bar's background so it stretches across the bar's width. Bands are stacked
     * from the bottom row upward in the order green, blue, orange, violet, cyan, red, each height
     * * size / total rows tall. Free space shows as the white remainder above them.
     */
    private void updateChart(View view, long total, 
		long pRed, long pCyan, long pViolet, long pBrown, long pBlue, long greenSize, long freesize)
	{
        // Both early returns leave the bar's previous background in place.
        if (getApplication() == null) return;
        
        Resources res = getApplication().getResources();
        if (res == null) return;
        
        int light;
        long dark;
        
        int height = res.getDrawable(R.drawable.usage_graph_box).getIntrinsicHeight();
        // The compound subtraction narrows the float result back to int by truncation; an
        // intrinsic height of 110 with a 4.5 margin gives 101.
        height -= (2 * res.getDimension(R.dimen.margin_usage_graph_shadow));
        
        Bitmap bitmap = Bitmap.createBitmap(1, height, Bitmap.Config.ARGB_8888);

        int i,j;
        // Drawing starts at the bottom row, and i moves up one row per painted pixel, carried
        // across all the bands.
        i = height - 1;
        
        // With a total of 0 no band is drawn and the whole bar turns white, which avoids dividing
        // by zero.
        if (total != 0)
        {
	        // Green, Other
	        dark = (height * greenSize / total);
	        // For example, height 100, total 1000 and 250 bytes of other give 25 rows, painted
	        // from row 99 up to 75. Truncation in each band leaves the lost rows to the white
	        // fill.
	        for (j = 0; j < dark; j++, i--)
	        {
	        	// Stops at the top edge when the sizes add up to more than the total, so later
	        	// bands are cut short or dropped.
	        	if (i < 0) break;
		        light = res.getColor(R.color.color_green);
		        bitmap.setPixel(0, i, light);
	        }
	        
	        // Blue, Photo
	        dark = (height * pBlue / total);
	        for (j = 0; j < dark; j++, i--)
	        {
	        	if (i < 0) break;
		        light = res.getColor(R.color.color_blue);
		        bitmap.setPixel(0, i, light);
	        }
	        
	        // Orange, Applications
	        dark = (height * pBrown / total);
	        for (j = 0; j < dark; j++, i--)
	        {
	        	if (i < 0) break;
		        light = res.getColor(R.color.color_orange);
		        bitmap.setPixel(0, i, light);
	        }
	        
	        // Violet, Documents
	        dark = (height * pViolet / total);
	        for (j = 0; j < dark; j++, i--)
	        {
	        	if (i < 0) break;
		        light = res.getColor(R.color.color_violet);
		        bitmap.setPixel(0, i, light);
	        }
	        
	        // Cyan, Video
	        dark = (height * pCyan/ total);
	        for (j = 0; j < dark; j++, i--)
	        {
	        	if (i < 0) break;
		        light = res.getColor(R.color.color_cyan);
		        bitmap.setPixel(0, i, light);
	        }
	        
	        // Red, Music
	        dark = (height * pRed / total);
	        for (j = 0; j < dark; j++, i--)
	        {
	        	if (i < 0) break;
		        light = res.getColor(R.color.color_red);
		        bitmap.setPixel(0, i, light);
	        }
        }
        
        light = res.getColor(R.color.list_title_white);
        // Fills every row not yet painted, from the current i up to row 0.
        for (;i >= 0; i--)
        {
	        bitmap.setPixel(0, i, light);
        }
        
        LinearLayout graph = (LinearLayout) view.findViewById(R.id.usage_graph_bar);
        // The single-column bitmap is scaled to the view's size as its background.
        Drawable d = new BitmapDrawable(bitmap);
        graph.setBackgroundDrawable(d);
 	}

}
