/*
 * Dialog that lists cloud storages and runs one process type on the service the user taps: 1 add,
 * 2 remove, 3 sync, 4 upload, 5 close. onStart builds the list through Utils, drops the first
 * entry of storage type 14, and hands the same list object to AddedServiceListAdapter. Each row's
 * view holder carries its storage type in category. The click listener uses it to get an
 * ICloudManager from CloudManagerFactory and then calls execute. A tap on a service that is not
 * added yet switches any other process to 1, so the login flow runs instead.
 */
package com.valtalix.mz.cloud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.skydrive.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Common dialog listing the cloud services.
 * Runs the requested process on the chosen service.
 * 
 * <pre>
 * <li>Add Service</li>
 * CloudLoginDialog
 *   
 * <li>Remove service</li>
 * ICloudManager.clearPreference & ICloudManager.logout
 *   
 * <li>Sync Cloud File Info</li>
 * CloudLoginDialog
 *   
 * <li>Upload File</li>
 * {@link CloudUploadAsyncTask}
 *   
 * </pre>
 */
public final class CloudAddedServicesDialog extends Dialog {
	private static final String TAG = CloudAddedServicesDialog.class.getSimpleName();

	private ListView mMemoryList;
	private AddedServiceListAdapter mAdapter;

	private Context mContext;
	/**
	 * Can be changed to 1 by the click listener, and that change lasts for the rest of this
	 * dialog's life.
	 */
	private int mProcessType;
	/**
	 * Stays -1 when the two-argument constructor is used; onStart passes it to both Utils list
	 * builders.
	 */
	private int mFileType = -1;
	private int mMemoryType = -1;
	/**
	 * Stays null unless the process type is 4; it is used for building the list and passed to the
	 * upload task.
	 */
	private List<MetadataEntity> mUploadCandidates = null;
	private MmmSettingsManager mManager = null;
	/**
	 * Passed unchanged to CloudUploadAsyncTask; the two-argument constructor leaves it as the
	 * empty string.
	 */
	private String origin  = "";
	
	public CloudAddedServicesDialog(Context context, int processType) {
		super(context);
		
		mContext = context;
		mProcessType = processType;
	}

	/**
	 * The memoryType given here is overwritten with -1 in onStart, so execute always gets the
	 * storage type from the clicked row instead.
	 */
	public CloudAddedServicesDialog(Context context, int processType, int fileType, List<MetadataEntity> cadidates , int memoryType, String origin) {
		super(context);
		
		this.origin=origin;
		
		mContext = context;
		mProcessType = processType;
		mFileType = fileType;
		mMemoryType = memoryType;
		
		// upload candidates are only kept for the upload process
		if (processType == 4) {
			mUploadCandidates = cadidates;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_added_service);
		mManager = MmmSettingsManager.getInstance();
		Log.e("tracer","oncreate");
	}

	@Override
    public void onStart() {
		List<StorageInfo> cloudList;
		// Uploads build the list from the candidate files; every other process uses getCloudList
		// with false and the file type.
		if (mProcessType == 4) {
			cloudList = Utils.getCloudListToUpload(getContext(), mFileType, mUploadCandidates);
		} else {
			cloudList = Utils.getCloudList(getContext(), false, mFileType);
		}
		
		// drop the first storage of type 14 from the list
		int index = 0;
		boolean isFound = false;
		// The loop breaks before index++, so index is the position of the match; for types [1, 14,
		// 3, 14] it stops at 1 and only that entry is removed, leaving [1, 3, 14].
		for (StorageInfo s : cloudList) {
			if (s.storageType == 14) {
				isFound = true;
				break;
			}
			index++;
		}
		
		if (isFound) {
			cloudList.remove(index);
		}
		
		mAdapter = new AddedServiceListAdapter(getContext());
		// The adapter keeps this list object rather than a copy, so later adapter changes also
		// change cloudList.
		mAdapter.setmMemoryItems(cloudList);

		mMemoryList = (ListView) findViewById(R.id.added_services);
		// The empty_list view takes the list's place when no storage is left, for example when the
		// only entry was the removed type 14.
		mMemoryList.setEmptyView(findViewById(R.id.empty_list));
		mMemoryList.setOnItemClickListener(mItemClickListener);
		mMemoryList.setDivider(null);

		mMemoryList.setAdapter(mAdapter);
		
		mMemoryType = -1;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			AddedServiceListAdapter.AddedServiceListViewHolder vh = (AddedServiceListAdapter.AddedServiceListViewHolder) v.getTag();

			ICloudManager cm = CloudManagerFactory.getCloudManager(vh.category);
			// a service that is not added yet has to be added first
			if (mProcessType != 1) {
				if (!cm.isAddedService(getContext())) {
					mProcessType = 1;
				}
			}
			execute(cm,vh.category);
			// The dialog is dismissed after every tap, even when execute has already dismissed it
			// or has only started the upload task.
			dismiss();
		}
	};

	private void execute(ICloudManager cm, int memoryType) {
		switch (mProcessType) {
		case 1: { // add service
			// For a service that is already added, add only shows a toast and opens no login
			// dialog.
			if (cm.isAddedService(getContext()) == false) {
				CloudLoginDialog dv = new CloudLoginDialog(getContext(), 1,memoryType,false);
				dv.setOwnerActivity(getOwnerActivity());
				dv.show();
				dismiss();
			} else {
				Utils.showToastLong(getContext(), getContext().getString(R.string.inform_already_added));
			}
			break;
		}
		case 2: { // remove service
			cm.clearPreference(getContext());
			cm.logout(getContext());
			dismiss();
			break;
		}
		case 3: { // sync
			// Cookies are cleared before the sync login dialog opens, so that login's web pages
			// start without stored cookies.
			Util.clearCookies(getContext());
			CloudLoginDialog dv = new CloudLoginDialog(getContext(), 3,memoryType,true);
			dv.setOwnerActivity(getOwnerActivity());
			dv.show();
			dismiss();
			break;
		}
		case 4: { // upload
			Log.e("tracer","cloudaddedservices 1");
			// Storage type 14 skips the network check; every other type needs an available network
			// before the upload task starts.
			if (memoryType != 14 && !mManager.isAvailableNetwork(getContext())) {
				Utils.showToastLong(getContext(), getContext().getString(R.string.inform_network_not_avaiable));
				Log.i(TAG, "8 " + Integer.toString(memoryType));
			} else {
				Log.e("tracer","cloudaddedservices 2");
				Log.e("tracer", "memoryType = " + memoryType + " mFileType = " + mFileType);
				// The task gets this dialog, the application context, the tapped storage type, the
				// file type, the candidates and origin.
				CloudUploadAsyncTask mCloudUploadAsyncTask = new CloudUploadAsyncTask(this, mContext, memoryType, mFileType, mUploadCandidates, origin);
				mCloudUploadAsyncTask.execute();
			}
			break;
		}
		case 5: { // added service
			dismiss();
			break;
		}
		default:
			Utils.showToastLong(getContext(), getContext().getString(R.string.inform_unknown_process_type));
			dismiss();
			break;
		}
	}

	static class AddedServiceListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<StorageInfo> mMemoryItems = new ArrayList<StorageInfo>();

		AddedServiceListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ArrayList<StorageInfo> getmMemoryItems() {
			return mMemoryItems;
		}

		/**
		 * The raw List is cast to ArrayList, so the caller must pass an ArrayList or the cast
		 * throws ClassCastException.
		 */
		public void setmMemoryItems(List cloudList) {
			mMemoryItems = (ArrayList<StorageInfo>) cloudList;
		}

		public void addItem(StorageInfo info) {
			if (info != null) {
				mMemoryItems.add(info);
			}
		}

		public void updateDisplay() {
			notifyDataSetChanged();
		}

		/**
		 * Empties the shared list itself, so the list given to setmMemoryItems is emptied too.
		 */
		public void clear() {
			if (mMemoryItems != null) {
				synchronized (mMemoryItems) {
					mMemoryItems.clear();
				}
			}
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			int count = 0;
			if (mMemoryItems != null) {
				count = count + mMemoryItems.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return mMemoryItems != null && position < mMemoryItems.size() ? mMemoryItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean bNormalRow = false;

			AddedServiceListViewHolder vh;
			StorageInfo item = null;

			// A position past the end leaves item null, so no row data is bound and convertView
			// comes back as it was given.
			if (position < mMemoryItems.size()) {
				item = mMemoryItems.get(position);
			}
			if (item == null) {
				vh = newHolderAndSetView(convertView);
			} else {
				// A recycled view is reused only if it carries a holder; a view with no tag gets a
				// fresh inflation.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.memory_item_backup, null);
					vh = newHolderAndSetView(convertView);
					bNormalRow = true;
				} else {
					vh = (AddedServiceListViewHolder) convertView.getTag();
					if (vh == null) {
						convertView = mInflater.inflate(R.layout.memory_item_backup, null);
						vh = newHolderAndSetView(convertView);
					}
					bNormalRow = true;
				}
			}

			// The row's storage type is stored in the holder so that the click listener can get
			// the cloud manager from the tapped view.
			if (bNormalRow && item != null && position < mMemoryItems.size()) {
				vh.category = item.storageType;
				if(item.storageType == 1){
					vh.memoryName.setText(mContext.getString(R.string.memorycard));
				}
				vh.memoryName.setText(Utils.getCloudName(mContext, item.storageType));
				// storage type 8 has no size information
				if (item.storageType == 8) {
					vh.available.setText(R.string.info_not_available);
				} else {
					// Free and total sizes are formatted by Formatter.formatFileSize and placed
					// into the backup_available pattern as its two arguments.
					final long free = item.getFreeSize();
					final String sizeFree = Formatter.formatFileSize(mContext, free);
					String sizeAvailable = String.format(mContext.getResources().getString(R.string.backup_available), sizeFree, Formatter.formatFileSize(mContext, item.totalSize));
					vh.available.setText(sizeAvailable);
				}
				Bitmap cloudIcon = Utils.getCloudIcon(mContext, item.storageType);				
				// With no bitmap for the type, the icon the view already shows stays unchanged.
				if (cloudIcon != null) {
					vh.icon.setImageBitmap(cloudIcon);
				}
			}
			return convertView;
		}

		private AddedServiceListViewHolder newHolderAndSetView(View view) {
			AddedServiceListViewHolder vh = new AddedServiceListViewHolder();
			vh.icon = (ImageView) view.findViewById(R.id.thumbnail);;
			vh.btn =  (ImageView) view.findViewById(R.id.backup_dest_btn);;
			vh.memoryName = (TextView) view.findViewById(R.id.backup_memory_name);;
			vh.available = (TextView) view.findViewById(R.id.available);;
			// The holder is stored as the view's tag; this is where getView and onItemClick find
			// it.
			view.setTag(vh);
					
			return vh;
		}

		static class AddedServiceListViewHolder {
			ImageView icon;
			ImageView btn;
			TextView memoryName;
			TextView available;
			/**
			 * Storage type of the row, used as the cloud manager category and as the memory type
			 * given to execute.
			 */
			int category;
		}
	}
}
