/*
 * Shows a dialog where the user picks which content types to back up to the storage chosen by
 * `mMemoryType`, comparing the space the choice needs with the space free there. `onCreate` starts
 * a worker thread that fills `mStorageInfo` and `mAvailableSize` and posts `MSG_UPDATE_DISPLAY` to
 * `mHandler`. The handler then shows the checkboxes and sizes on the UI thread. Each checkbox
 * toggle recomputes `mRequiredSize` and shows or hides Continue. Continue saves the chosen types
 * and opens `BackupSchedule`, after a size warning in some cases.
 */
package com.valtalix.mz.backup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;

import java.util.HashMap;

public class BackupContents extends Dialog {
	private int mMemoryType;
    private MmmSettingsManager mManager = null;
	/**
	 * Per-type sizes summed by `getBackupSize` on the worker thread; the UI thread reads them only
	 * after the handler message arrives.
	 */
	private StorageInfo mStorageInfo;
	private static final int MSG_UPDATE_DISPLAY = 1;

	/**
	 * Sum of the sizes of the checked types. Continue is hidden when this is zero or larger than
	 * `mAvailableSize`.
	 */
	private long mRequiredSize;
	private long mAvailableSize;

	private TextView mAvailable;
	private TextView mRequired;
	private CheckBox mContacts;
	private CheckBox mPhotos;
	private CheckBox mMusic;
	private CheckBox mVideos;
	private CheckBox mDocs;
	private TextView mContinueButton;
	private TextView mBackButton;
	
	private View mRequiredLayout;
	private View mAvailableLayout;
	private ProgressBar mProgressScanning;
	private ImageView mNavigatorLine;
	private View mNavigatorLayout;
	private LocalyticsSession localyticsSession;

	
	public BackupContents(Context context, int memoryType) {
		super(context);
		mMemoryType = memoryType;
        mManager = MmmSettingsManager.getInstance();
        // The memory type is saved to settings as soon as the dialog is built, before the user
        // confirms anything.
        mManager.setBackupMemoryType(context, mMemoryType);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_contents);
		
		// Update title
        TextView cloudNameText = (TextView) findViewById(R.id.available);
        String cloudName = String.format(
				getContext().getResources().getString(R.string.backup_to_memory_available),
				Utils.getCloudName(getContext(), mMemoryType));
        cloudNameText.setText(cloudName);
		
		mContacts = (CheckBox) findViewById(R.id.check_contacts);
		mPhotos = (CheckBox) findViewById(R.id.check_photos);
		mMusic = (CheckBox) findViewById(R.id.check_music);
		mVideos = (CheckBox) findViewById(R.id.check_videos);
		mDocs = (CheckBox) findViewById(R.id.check_docs);
		mRequired = (TextView) findViewById(R.id.required_size);
		mAvailable = (TextView) findViewById(R.id.available_size);
		mProgressScanning = (ProgressBar) findViewById(R.id.progress_scan);
		mRequiredLayout = findViewById(R.id.requiredLayout);
		mAvailableLayout = findViewById(R.id.avaiableLayout);
		mNavigatorLine = (ImageView) findViewById(R.id.line_up_navigator);
		mNavigatorLayout = findViewById(R.id.navigatorLayout);

		// Only memory types above 1 hide the sizes and checkboxes behind a spinner; lower types
		// keep the layout's own visibility until the scan message arrives.
		if (mMemoryType > 1)
			enableProgress(true);
		
		// Size scanning runs off the UI thread, and its results reach the views only through
		// `mHandler`, which runs `handleMessage` on the thread that built this dialog.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				//backup storages info
				getBackupSize();
				//available storages info
				StorageInfo destStorageInfo = Utils.getMemoryInfo(getContext(), mMemoryType);
				// Free space at the destination only; the handler later adds the previous backup's
				// total to this.
				mAvailableSize = destStorageInfo.getFreeSize();
				
				//backup result info
				BackupResultInfo result = BackupFilesMetadata.getBackupResultInfo(getContext(), mMemoryType, false, 1);	
				//Update the view of storage size					
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_UPDATE_DISPLAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
		// Back button click listener
		mBackButton = (TextView) findViewById(R.id.back_btn);
		mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reopens the backup screen before closing this dialog.
                Utils.launchBackUp(getContext());
                dismiss();
            }
        });
		
        mContinueButton = (TextView) findViewById(R.id.continue_btn);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	doCallSchedule();
            }
       	});
        // Analytics session opened here is closed and uploaded again in `onStop`.
        localyticsSession = new LocalyticsSession(this.getContext());
        localyticsSession.open();
        localyticsSession.tagScreen("Backup Selection Prompt");
        localyticsSession.upload();

	}

	/**
	 * Dropping a pending `MSG_UPDATE_DISPLAY` keeps the handler from touching this dialog's views
	 * after it is cancelled.
	 */
	@Override
	public void cancel() {
		//Remove update message.
		mHandler.removeMessages(MSG_UPDATE_DISPLAY);
		super.cancel();
	}

	@Override
	protected void onStop() {
		localyticsSession.close();
		localyticsSession.upload();
		super.onStop();
	}


	/**
	 * Saves the checkbox choices as a map from numeric type key to checked state, with keys 4 and
	 * 7 always false. It then either opens the schedule dialog directly or first shows a size
	 * warning whose Continue opens it.
	 */
	protected void doCallSchedule() {
		Context context=getContext();

		HashMap<Integer, Boolean> fileTypeMap = new HashMap<Integer, Boolean>();
		fileTypeMap.put(6, mContacts.isChecked());
		fileTypeMap.put(1, mPhotos.isChecked());
		fileTypeMap.put(0, mMusic.isChecked());
		fileTypeMap.put(2, mVideos.isChecked());
		fileTypeMap.put(3, mDocs.isChecked());
		fileTypeMap.put(4, false);
		fileTypeMap.put(7, false);
	    mManager.setBackupFileType(fileTypeMap, context);
	    
	  //Load the alert dialog if file's size is greater than 20 MB with not connected wifi.
		if (!Utils.isWIFIConnected(context) && mMemoryType > 1 && mMemoryType != 14) {
			// 20971520 bytes is 20 × 1024 × 1024. `count` is the number of items over that size
			// among the selected types.
			int count = Utils.getCountOverSize(context, 20971520L, fileTypeMap, mMemoryType);
			// Contacts size is checked separately against the same 20 MB limit, which adds one to
			// the count. This happens only when contacts are selected.
			if (mContacts.isChecked() && mStorageInfo.contactsSize > 20971520L) {
				count++;
			}
			if (count > 0) {
				String message = context.getString(R.string.warning_msg_size_backup);

				// Scheduling is deferred to `mWarningCountinueListener`, so it happens only if the
				// user accepts the warning.
				Utils.launchWarningDialog(context, message, mWarningCountinueListener);
			} else {
		    	launchchedule();
			}
		} else {
			launchchedule();
		}
	    // This dialog closes in every branch, including while the warning is still showing.
	    dismiss();
	
	}

	protected View.OnClickListener mWarningCountinueListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			launchchedule();
		}

	};

	/**
	 * Opens the schedule step for the same memory type that was saved in the constructor.
	 */
	private void launchchedule() {
		BackupSchedule dialog = new BackupSchedule(getContext(), mMemoryType);
		dialog.show();

	}
	/**
	 * Get the information total size for each types of file.
	 */
	private void getBackupSize() {
		// Sizes for memory type 0 form the base, replaced by a fresh `StorageInfo` when the lookup
		// returns null. For types above 1, the type 1 sizes are added field by field. For example,
		// 100 MB of photos on type 0 plus 50 MB on type 1 gives 150 MB.
		mStorageInfo = Utils.getMemoryInfo(getContext(), 0);
		if (mStorageInfo == null) mStorageInfo = new StorageInfo();
		if (mMemoryType > 1) {
			StorageInfo sdInfo = Utils.getMemoryInfo(getContext(), 1);
			if (sdInfo != null ) {
				mStorageInfo.contactsSize = mStorageInfo.contactsSize + sdInfo.contactsSize;
				mStorageInfo.photoSize = mStorageInfo.photoSize + sdInfo.photoSize;
				mStorageInfo.musicSize = mStorageInfo.musicSize + sdInfo.musicSize;
				mStorageInfo.videosSize = mStorageInfo.videosSize + sdInfo.videosSize;
				mStorageInfo.docsSize =   mStorageInfo.docsSize + sdInfo.docsSize;
				mStorageInfo.appsSize = mStorageInfo.appsSize + sdInfo.appsSize;
				mStorageInfo.msgSize = mStorageInfo.msgSize + sdInfo.msgSize;
			}
		}
		
	}

	/**
	 * `true` shows only the spinner. `false` shows the size rows and navigator, with the
	 * checkboxes chosen by memory type.
	 */
	private void enableProgress(boolean prgState) {
		if (prgState) {
			mProgressScanning.setVisibility(View.VISIBLE);
			mRequiredLayout.setVisibility(View.GONE);
			mAvailableLayout.setVisibility(View.GONE);
			mNavigatorLine.setVisibility(View.GONE);
			mNavigatorLayout.setVisibility(View.GONE);
			mContacts.setVisibility(View.GONE);
			mPhotos.setVisibility(View.GONE);
			mMusic.setVisibility(View.GONE);
			mVideos.setVisibility(View.GONE);
			mDocs.setVisibility(View.GONE);
		} else {
			mProgressScanning.setVisibility(View.GONE);
			mRequiredLayout.setVisibility(View.VISIBLE);
			mAvailableLayout.setVisibility(View.VISIBLE);
			mNavigatorLine.setVisibility(View.VISIBLE);
			mNavigatorLayout.setVisibility(View.VISIBLE);
			// Memory type 5 offers only photos and videos; type 4 and every other type offer all
			// five checkboxes.
			switch (mMemoryType) {
			case 4:
				mContacts.setVisibility(View.VISIBLE);
				mPhotos.setVisibility(View.VISIBLE);
				mMusic.setVisibility(View.VISIBLE);
				mVideos.setVisibility(View.VISIBLE);
				mDocs.setVisibility(View.VISIBLE);
				break;
			case 5:				
				mContacts.setVisibility(View.GONE);
				mPhotos.setVisibility(View.VISIBLE);
				mMusic.setVisibility(View.GONE);
				mVideos.setVisibility(View.VISIBLE);
				mDocs.setVisibility(View.GONE);
				break;
			default:
				mContacts.setVisibility(View.VISIBLE);
				mPhotos.setVisibility(View.VISIBLE);
				mMusic.setVisibility(View.VISIBLE);
				mVideos.setVisibility(View.VISIBLE);
				mDocs.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

    /**
     * Update available and required size for selected file type.
     */
	private void updateDisplay() {
	    mContacts.setText(getContext().getString(R.string.backup_contacts)+ Utils.formatFileSize(getContext(), mStorageInfo.contactsSize));
		// Each box is set from saved settings before its listener is attached, so restoring the
		// state does not trigger a recalculation. The handler calls `calculateRequiredSize`
		// explicitly afterwards.
		mContacts.setChecked(mManager.getBoolean("set_backup_file_type_contact", getContext()));
		mContacts.setOnCheckedChangeListener(checkListner);
		mPhotos.setText(getContext().getString(R.string.backup_photos) + Utils.formatFileSize(getContext(), mStorageInfo.photoSize));
		mPhotos.setChecked(mManager.getBoolean("set_backup_file_type_image", getContext()));
		mPhotos.setOnCheckedChangeListener(checkListner);
		mMusic.setText(getContext().getString(R.string.backup_music)+ Utils.formatFileSize(getContext(), mStorageInfo.musicSize));
		mMusic.setChecked(mManager.getBoolean("set_backup_file_type_audio", getContext()));
		mMusic.setOnCheckedChangeListener(checkListner);
		mVideos.setText(getContext().getString(R.string.backup_videos)+ Utils.formatFileSize(getContext(), mStorageInfo.videosSize));
		mVideos.setChecked(mManager.getBoolean("set_backup_file_type_video", getContext()));
		mVideos.setOnCheckedChangeListener(checkListner);
		mDocs.setText(getContext().getString(R.string.backup_docs)+ Utils.formatFileSize(getContext(), mStorageInfo.docsSize));
		mDocs.setChecked(mManager.getBoolean("set_backup_file_type_text", getContext()));
		mDocs.setOnCheckedChangeListener(checkListner);
		// This shows `mRequiredSize` before the handler recalculates it; `updateContinueButton`
		// then overwrites this text.
		mRequired.setText(Formatter.formatFileSize(getContext(), mRequiredSize));
		mAvailable.setText(Formatter.formatFileSize(getContext(), mAvailableSize));
	}

    /*
     * Recalculate required size when a file type is toggled.
     */
	private CompoundButton.OnCheckedChangeListener checkListner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			calculateRequiredSize();
			updateContinueButton();
		};
	};
	
    /*
     * Update the text of required size and continue button by check box state.
     */
	private void updateContinueButton() {
		mRequired.setText(Utils.formatFileSize(getContext(), mRequiredSize));
		// For example, 300 MB required against 250 MB available hides Continue, as does having
		// nothing selected. INVISIBLE keeps the button's space in the layout.
		if (mRequiredSize > mAvailableSize || mRequiredSize == 0) {
			mContinueButton.setVisibility(View.INVISIBLE);
		} else {
			mContinueButton.setVisibility(View.VISIBLE);
		}
	}
	
    /*
     * Calculate the required size for selected file type.
     */
	private void calculateRequiredSize() {
		// Recomputed from zero on each call, adding the stored size of every checked box. Photos
		// 40 MB and videos 60 MB checked gives 100 MB.
		mRequiredSize = 0;
		if (mContacts.isChecked()) {
			mRequiredSize += mStorageInfo.contactsSize;
		}
		if (mPhotos.isChecked()) {
			mRequiredSize += mStorageInfo.photoSize;
		}
		if (mMusic.isChecked()) {
			mRequiredSize += mStorageInfo.musicSize;
		}
		if (mVideos.isChecked()) {
			mRequiredSize += mStorageInfo.videosSize;
		}
		if (mDocs.isChecked()) {
			mRequiredSize += mStorageInfo.docsSize;
		}
	}
	
    /**
     * Created during construction, so it uses that thread's looper. All view updates from the scan
     * run here, not on the worker thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DISPLAY:
                    {
	                	// The spinner is replaced even when the result is null, so the selection
	                	// becomes usable with free space alone.
	                	enableProgress(false);
	                	BackupResultInfo result = (BackupResultInfo)msg.obj;
	                	if (result != null) {
	                		// A non-null result adds its total size to the destination's free
	                		// space, so the earlier backup's size counts toward what is available.
	                		mAvailableSize = result.getTotalSize() + mAvailableSize;
	                	}
	                    // The order matters: checkbox states must be restored before the sum is
	                    // computed, and the sum must exist before Continue's visibility is
	                    // decided.
	                    updateDisplay();
	                    calculateRequiredSize();
	                	updateContinueButton();
	                	break;
                    }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

}
