/*
 * Shows a dialog listing the places a backup can be restored from: the memory card first, then
 * each cloud storage from Utils.getCloudList. The picked place is handed to a RestoreContents
 * dialog. The constructor flag turns the same dialog into a delete-backup chooser: it retitles it,
 * hides the destination area and is passed on to RestoreContents. A tap disables the list, shows a
 * spinner and posts a message whose arg1 carries the row's storage type; the handler then runs
 * doRestoreContents. That method may stop at a Wi-Fi notice, and cancel drops a still-queued
 * message.
 */
package com.valtalix.mz.backup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.InfoDialog;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Restore extends Dialog {
	Button mBackupToSD;
	Button mRestoreFromSD;
	Button mSettings;
	private MmmSettingsManager mManager = null;
	private int mMemoryType;
	private boolean mDeleteBackup;

	private ListView mMemoryList;
	private MemoryListAdapter mAdapter;
	private static final int MSG_DO_RESTORE_CONTENTS	= 1;
	
	private LocalyticsSession localyticsSession;
	
	public Restore(Context context, boolean deleteBackup) {
		super(context);
		mManager = MmmSettingsManager.getInstance();
		mDeleteBackup = deleteBackup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restore);

		if (mDeleteBackup) {
			((TextView)findViewById(R.id.menu_restore)).setText(R.string.backup_delete);
			findViewById(R.id.destLayout).setVisibility(View.GONE);
		}
				
		mMemoryList = (ListView) findViewById(R.id.memoryList);
		if (mAdapter == null) {
			// The adapter is created once per dialog object. setMemoryList clears it before
			// refilling, so running onCreate again does not duplicate rows.
			mAdapter = new MemoryListAdapter(getContext());
		}
		setMemoryList();
				
		mMemoryList.setOnItemClickListener(mItemClickListener);
		mMemoryList.setDivider(null);
		mMemoryList.setAdapter(mAdapter);
		
		// Open our localytics session
		localyticsSession = new LocalyticsSession(getContext());  // Context used to access device resources
		localyticsSession.open(); // open the session
		localyticsSession.tagScreen("Restore Prompt");
		localyticsSession.upload();
	}

	@Override
	public void cancel() {
		// Removing the queued message keeps a tap made just before cancelling from still opening
		// RestoreContents.
		mHandler.removeMessages(MSG_DO_RESTORE_CONTENTS);
		super.cancel();
	}

	@Override
	protected void onStop() {
		localyticsSession.close();
		localyticsSession.upload();
		super.onStop();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			// The holder comes from the row's tag, set in newHolderAndSetView, and its category
			// holds the storage type that getView stored for this row.
			MemoryListAdapter.MemoryListViewHolder vh = (MemoryListAdapter.MemoryListViewHolder)v.getTag();
			// Disabling the list keeps further taps from queueing a second restore.
			mMemoryList.setEnabled(false);
			vh.btn.setVisibility(View.INVISIBLE);
			vh.progress.setVisibility(View.VISIBLE);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DO_RESTORE_CONTENTS;
			msg.arg1 = vh.category;
			mHandler.sendMessage(msg);
		}
	};

	private void setMemoryList() {
		// The memory card (type 1) is added only when Utils.getMemoryInfo returns non-null, and it
		// goes ahead of the cloud entries. The cloud entries follow in the order the list returns
		// them.
		if (mAdapter != null) {
			mAdapter.clear();
			StorageInfo memoryInfo = null;
			memoryInfo = Utils.getMemoryInfo(getContext(), 1);
			if (memoryInfo != null) {
				mAdapter.addItem(memoryInfo);
			}
			List<StorageInfo> cloudInfoList = Utils.getCloudList(getContext(), true,
					-1);
			Iterator<StorageInfo> iter = cloudInfoList.iterator();
			while(iter.hasNext()) {
				StorageInfo storageInfo = iter.next(); 
				mAdapter.addItem(storageInfo);
			}
		}
	}

	/**
	 * Goes straight to launchRestoreContents without the Wi-Fi check. It relies on mMemoryType
	 * having been set by an earlier doRestoreContents call.
	 */
	protected View.OnClickListener mWarningCountinueListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			launchRestoreContents();
		}
	};

	/**
	 * memType is stored first because launchRestoreContents reads it from the field. For example,
	 * memType 3 with a data-usage setting other than A and no Wi-Fi shows the perform_restore
	 * notice and closes this dialog without launching anything. memType 1 or 14 always goes on to
	 * launchRestoreContents.
	 */
	protected void doRestoreContents(int memType) {
		Context context =  getContext();
		mMemoryType = memType;
		// Storage types above 1 are remote; type 14 is exempt from the Wi-Fi check
		if(mMemoryType > 1) {
			String type = MmmSettingsManager.getInstance().getStringMmmSet("set_data_usage_type", context);
			if(!type.equals(MmmSettingsManager.DATA_USAGE_TYPE.A.name()) &&
					 mMemoryType != 14 &&
					 !Utils.isWIFIConnected(context)) {
				String title = context.getString(R.string.perform_restore);
				String msg = context.getString(R.string.perform_restore_msg);
				InfoDialog info = new InfoDialog(context, title, msg);
				info.show();
				dismiss();
				return;
			} 
		}
		launchRestoreContents();
	}

	private void launchRestoreContents() {
			RestoreContents dialog = new RestoreContents(getContext(), mMemoryType, mDeleteBackup);
			dialog.show();
			dismiss();
	}
	
	/**
	 * Built with the default constructor, the handler is bound to the looper of the thread that
	 * creates this dialog. doRestoreContents therefore runs on a later pass of that loop, not
	 * inside the click callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DO_RESTORE_CONTENTS:
				doRestoreContents(msg.arg1);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	static class MemoryListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<StorageInfo> mMemoryItems = new ArrayList<StorageInfo>();
		private LayoutInflater mInflater;
		MemoryListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		public ArrayList<StorageInfo> getmMemoryItems() {
			return mMemoryItems;
		}
		public void addItem(StorageInfo item) {
			mMemoryItems.add(item);
		}
		
		public void updateDisplay(){
			notifyDataSetChanged();
		}
		public void clear(){
			if (mMemoryItems != null){
				synchronized (mMemoryItems) {
					mMemoryItems.clear();
				}
			}
		}
		@Override
		public int getCount() {
			int count = 0;
			if (mMemoryItems!= null) {
				count = mMemoryItems.size();
			}
			
			return count;
		}
		@Override
		public Object getItem(int position) {
			int count =  0;
			if (mMemoryItems != null) {
				count = mMemoryItems.size();
			}
			Object item = null;
			if (mMemoryItems!=null) {
				if (position < count) {
 					item = mMemoryItems.get(position);
				}
			}
			
			return item;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StorageInfo memory = null;
			if (position < mMemoryItems.size()) {
				memory = mMemoryItems.get(position);
			} 
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.memory_item_backup,null);
			}
			MemoryListViewHolder vh = (MemoryListViewHolder)convertView.getTag();
			if ( vh == null) {
				vh = newHolderAndSetView(convertView);
			}
			if (memory != null) {
			
				if (position <  mMemoryItems.size()) {
				    if(memory.storageType == 1) {
				        vh.memoryName.setText(mContext.getString(R.string.memorycard));
				    }
				    vh.memoryName.setText(Utils.getCloudName(mContext, memory.storageType));
						
					// This is the value the click listener later posts as the storage type to
					// restore from.
					vh.category = memory.storageType;

					long freeSize =  memory.getFreeSize();
					// Free and total sizes are formatted as readable byte sizes and placed into
					// the backup_available template, free first.
					String free = Formatter.formatFileSize(mContext, freeSize);
					String total = String.format(mContext.getResources().getString(R.string.backup_available),
							free , Formatter.formatFileSize(mContext, memory.totalSize));
					vh.available.setText(total);
					Bitmap icon = Utils.getCloudIcon(mContext, memory.storageType);
					if (icon != null) {
						vh.icon.setImageBitmap(icon);
					}
					
				}
			}
			return convertView;
		}
		
		/**
		 * Caches a row's child views and its storage type, so getView and the click listener need
		 * no repeated view lookups.
		 */
		static class MemoryListViewHolder {
			ImageView icon;
			TextView memoryName;
			TextView available;
			ImageView btn;
			ProgressBar progress;
			int category;
		}

		private MemoryListViewHolder newHolderAndSetView(View convertView) {
			MemoryListViewHolder vh = new MemoryListViewHolder();
			vh.icon = (ImageView)convertView.findViewById(R.id.thumbnail);
			vh.btn = (ImageView)convertView.findViewById(R.id.backup_dest_btn);
			vh.progress = (ProgressBar)convertView.findViewById(R.id.progress_scan);
			vh.memoryName = (TextView)convertView.findViewById(R.id.backup_memory_name);
			vh.available = (TextView)convertView.findViewById(R.id.available);
			convertView.setTag(vh);
			return vh;
		}
	}
}
