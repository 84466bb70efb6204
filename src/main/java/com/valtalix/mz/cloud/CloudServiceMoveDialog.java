/*
 * Lets the user pick a storage location to open in the file manager. On each onCreate the dialog
 * fetches every memory entry from Utils.getAllMemoryList and shows each as a row with the cloud
 * name and icon, or the empty_list view when there are none. Each row's holder keeps the entry's
 * storage type, and tapping a row passes that type together with the file type given to the
 * constructor to Utils.launchFileManager. The dialog then dismisses itself and finishes the
 * activity that created it.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;

import java.util.ArrayList;
import java.util.List;

public final class CloudServiceMoveDialog extends Dialog {
	private final static String TAG = CloudServiceMoveDialog.class.getSimpleName();

	/**
	 * Rows are bound from StorageInfo items; the holder stores each row's storage type in category
	 * for the click listener.
	 */
	static class AddedServiceListAdapter extends BaseAdapter {
		static class AddedServiceListViewHolder {
			int category;
			ImageView icon;
			TextView memoryName;
		}

		private Context mContext = null;
		private ArrayList<StorageInfo> mMemoryItems = new ArrayList<StorageInfo>();
		private LayoutInflater mInflater;

		AddedServiceListAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ArrayList<StorageInfo> getmMemoryItems() {
			return mMemoryItems;
		}

		/**
		 * The raw List is cast, not copied: it must be an ArrayList of StorageInfo, and the
		 * adapter then shares it with the caller.
		 */
		public void setmMemoryItems(List cloudList) {
			mMemoryItems = (ArrayList<StorageInfo>) cloudList;

		}

		/**
		 * Null items are skipped so the list holds only real entries.
		 */
		public void addItem(StorageInfo item) {
			if (item != null) {
				mMemoryItems.add(item);
			}
		}

		public void updateDisplay() {
			this.notifyDataSetChanged();
		}

		/**
		 * Empties the shared list in place while holding its lock.
		 */
		public void clear() {
			if (mMemoryItems != null) {
				synchronized (mMemoryItems) {
					mMemoryItems.clear();
				}
			}
		}

		public int getCount() {
			int count = 0;

			if (mMemoryItems != null) {
				count += mMemoryItems.size();
			}

			return count;
		}

		/**
		 * Positions past the end give null rather than an exception.
		 */
		public Object getItem(int position) {
			return mMemoryItems != null && position < mMemoryItems.size() ? mMemoryItems.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is reused only when its tag holds a holder; otherwise memory_item_icon
		 * is inflated and a fresh holder attached.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean bNormalRow = false;
			StorageInfo storage = null;
			if (position < mMemoryItems.size())
				storage = mMemoryItems.get(position);

			AddedServiceListViewHolder vh;
			if (storage == null) {
				vh = newHolderAndSetView(convertView);

			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.memory_item_icon, null);

					vh = newHolderAndSetView(convertView);

				} else {
					vh = (AddedServiceListViewHolder) convertView.getTag();
					if (vh == null) {
						convertView = mInflater.inflate(R.layout.memory_item_icon, null);
						vh = newHolderAndSetView(convertView);
					}
				}
				bNormalRow = true;

			}

			if (bNormalRow && storage != null && position < mMemoryItems.size()) {
				// Copied into the holder so a tap can read the storage type from the row view
				// alone.
				vh.category = storage.storageType;

				if (storage.storageType == 1)
					vh.memoryName.setText(mContext.getString(R.string.memorycard));

				vh.memoryName.setText(Utils.getCloudName(mContext, storage.storageType));
				Bitmap bmp = Utils.getCloudIcon(mContext, storage.storageType);
				// The previous icon stays when no bitmap is found for this type.
				if (bmp != null)
					vh.icon.setImageBitmap(bmp);
			}
			return convertView;
		}

		/**
		 * Finds the icon and name views once and saves the holder as the row's tag.
		 */
		private AddedServiceListViewHolder newHolderAndSetView(View convertView) {
			AddedServiceListViewHolder vh = new AddedServiceListViewHolder();
			vh.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
			vh.memoryName = (TextView) convertView.findViewById(R.id.backup_memory_name);
			convertView.setTag(vh);
			return vh;
		}
	}

	private AddedServiceListAdapter mAdapter;
	private ListView mMemoryList;

	/**
	 * Passed through unchanged to Utils.launchFileManager on every row tap.
	 */
	private int mFileType;

	/**
	 * Kept as an Activity so the tap handler can finish it after launching the file manager.
	 */
	private Activity mContext;

	public CloudServiceMoveDialog(Activity context, int fileType) {
		super(context);
		mContext = context;
		mFileType = fileType;
	}

	/**
	 * The OnItemClickListener attached to the list view
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Rows bound from an item always carry a holder tag, so category is the storage type
			// of the tapped entry.
			AddedServiceListAdapter.AddedServiceListViewHolder holder = (AddedServiceListAdapter.AddedServiceListViewHolder) v.getTag();
			Utils.launchFileManager(mContext, holder.category, mFileType);
			// Dismissing before finishing the activity keeps the dialog's window from outliving
			// the activity it is attached to.
			dismiss();
			mContext.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_service_move);

		// Fetched afresh on every onCreate, and a new adapter is built each time, so the list
		// reflects the current memory entries.
		List<StorageInfo> cloudList = Utils.getAllMemoryList(getContext());
		mAdapter = new AddedServiceListAdapter(getContext());
		mAdapter.setmMemoryItems(cloudList);

		mMemoryList = (ListView) findViewById(R.id.added_services);
		// When the adapter reports zero rows, the list view is hidden and empty_list is shown
		// instead.
		mMemoryList.setEmptyView(findViewById(R.id.empty_list));
		mMemoryList.setOnItemClickListener(mItemClickListener);
		mMemoryList.setDivider(null);
		mMemoryList.setAdapter(mAdapter);

	}
}
