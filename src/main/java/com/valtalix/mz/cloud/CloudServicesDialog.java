/*
 * Offers a fixed list of cloud storage types and acts on the tapped one according to the process
 * type passed to the constructor. setMemoryList fills the adapter with eight integer types in a
 * set order. A tap reads the type through getItem and hands it to onClickCloud. That method
 * switches to process type 1 when the service has not been added yet, then shows a login dialog,
 * clears preferences and logs out, or shows a toast. A separate button opens CloudWebView on a
 * fixed page and dismisses the dialog.
 */
package com.valtalix.mz.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

import java.util.ArrayList;

public final class CloudServicesDialog extends Dialog {
	/**
	 * Rows are plain Integer storage types, shown in the order they were added.
	 */
	static class MemoryListAdapter extends BaseAdapter {
		/**
		 * btn and available are hidden when the holder is created and never shown again, so every
		 * row, recycled or not, keeps them hidden.
		 */
		static class MemoryListViewHolder {
			int category;
			TextView available;
			ImageView icon;
			ImageView btn;
			ImageView line;
			TextView memoryName;
		}

		private Context mContext = null;
		private ArrayList<Integer> mMemoryItems = new ArrayList<Integer>();
		private LayoutInflater mInflater;

		MemoryListAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ArrayList<Integer> getmMemoryItems() {
			return mMemoryItems;
		}

		/**
		 * No null check; a null item yields a row whose contents are never bound.
		 */
		public void addItem(Integer item) {
			mMemoryItems.add(item);
		}

		public void updateDisplay() {
			this.notifyDataSetChanged();
		}

		/**
		 * Cleared in place under the list's lock; setMemoryList relies on this so refilling does
		 * not duplicate rows.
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
		 * Out-of-range positions return null, which the click listener treats as no selection.
		 */
		public Object getItem(int position) {
			return mMemoryItems != null && position < mMemoryItems.size() ? mMemoryItems.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given, inflating memory_item_backup otherwise, and attaches a
		 * holder the first time a view has none.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Integer storage = null;
			if (position < mMemoryItems.size())
				storage = mMemoryItems.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.memory_item_backup, null);
			}

			MemoryListViewHolder vh;
			vh = (MemoryListViewHolder) convertView.getTag();
			if (vh == null) {
				vh = newHolderAndSetView(convertView);

			}

			if (storage != null && position < mMemoryItems.size()) {

				if (storage.intValue() == 1)
					vh.memoryName.setText(mContext.getString(R.string.memorycard));
				// only the last row hides its divider; recycled rows get it back
				if (position == mMemoryItems.size() - 1)
					vh.line.setVisibility(View.GONE);
				else
					vh.line.setVisibility(View.VISIBLE);

				// getCloudName runs last, so the name it returns is what the row shows.
				vh.memoryName.setText(Utils.getCloudName(mContext, storage.intValue()));
				vh.category = storage;

				// When no bitmap is found, the icon already in the view is left unchanged.
				Bitmap bmp = Utils.getCloudIcon(mContext, storage);
				if (bmp != null)
					vh.icon.setImageBitmap(bmp);

			}

			return convertView;
		}

		/**
		 * Looks up the row's views once, hides the button and availability text, and stores the
		 * holder as the view's tag.
		 */
		private MemoryListViewHolder newHolderAndSetView(View convertView) {
			MemoryListViewHolder vh = new MemoryListViewHolder();
			vh.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
			vh.btn = (ImageView) convertView.findViewById(R.id.backup_dest_btn);
			vh.line = (ImageView) convertView.findViewById(R.id.divider_line);
			vh.btn.setVisibility(View.GONE);
			vh.memoryName = (TextView) convertView.findViewById(R.id.backup_memory_name);
			vh.available = (TextView) convertView.findViewById(R.id.available);
			vh.available.setVisibility(View.GONE);
			convertView.setTag(vh);
			return vh;
		}
	}

	private MemoryListAdapter mAdapter;
	private ListView mMemoryList;
	private MmmSettingsManager mManager = null;

	/**
	 * onClickCloud may overwrite this with 1, and it stays 1 for later taps while the dialog is
	 * open, e.g. opened with 2, tapping a service not yet added switches it to 1 for good.
	 */
	private int mProcessType;

	public CloudServicesDialog(Context context, int processType) {
		super(context);
		mProcessType = processType;
	}

	/**
	 * The OnItemClickListener attached to the list view
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (!(mAdapter == null)) {
				// The type comes from the adapter by position rather than from the row's holder.
				Integer category = (Integer) mAdapter.getItem(position);
				if (category != null)
					onClickCloud(category);
			}

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_services);

		mManager = MmmSettingsManager.getInstance();

		mMemoryList = (ListView) findViewById(R.id.memoryList);

		// The adapter survives repeated onCreate calls, and setMemoryList clears it before
		// refilling.
		if (mAdapter == null) {
			mAdapter = new MemoryListAdapter(getContext());
		}

		setMemoryList();

		mMemoryList.setOnItemClickListener(mItemClickListener);
		mMemoryList.setDivider(null);
		mMemoryList.setAdapter(mAdapter);

		TextView upgradeSdcardButton = (TextView) findViewById(R.id.upgrade_sdcard);
		upgradeSdcardButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Opens CloudWebView single-top with a fixed page passed in the param_load_url
				// extra, then dismisses this dialog.
				Intent intent = new Intent(getContext(), CloudWebView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("param_load_url",
						"http://www.amazon.com/SanDisk-MicroSDHC-SDSDQ-032G-A11M-Retail-Package/dp/B003OA8T92/ref=sr_1_1?m=ATVPDKIKX0DER&s=pc&ie=UTF8&qid=1312219054&sr=1-1");
				getContext().startActivity(intent);
				CloudServicesDialog.this.dismiss();
			}
		});
	}

	/**
	 * Resolves the cloud manager for the tapped type and acts on mProcessType after the service
	 * check below, e.g. type 5 not yet added with mode 3 switches to 1 and shows a login dialog in
	 * mode 1.
	 */
	private void onClickCloud(int mMemoryType) {
		ICloudManager cloudManager = CloudManagerFactory.getCloudManager(mMemoryType);

		// a service that is not added yet can only be added
		if (mProcessType != 1 && !cloudManager.isAddedService(getContext()))
			mProcessType = 1;

		switch (mProcessType) {
		case 1: {
			// A service already added only gets a toast, and the dialog stays open.
			if (cloudManager.isAddedService(getContext())) {
				Utils.showToastLong(getContext(), getContext().getString(R.string.inform_already_added));
			} else {
				CloudLoginDialog loginDialog = new CloudLoginDialog(getContext(), 1, mMemoryType, false);
				// The new login dialog gets this dialog's owner activity before this dialog is
				// dismissed.
				loginDialog.setOwnerActivity(getOwnerActivity());
				loginDialog.show();
				CloudServicesDialog.this.dismiss();
			}
			break;
		}
		// Clears the service's stored preferences before logging it out, then closes the dialog.
		case 2: {
			cloudManager.clearPreference(getContext());
			cloudManager.logout(getContext());
			CloudServicesDialog.this.dismiss();
			break;
		}

		case 3: {
			// Mode 3 opens the login dialog with its last argument set to true, unlike mode 1.
			CloudLoginDialog loginDialog = new CloudLoginDialog(getContext(), 3, mMemoryType, true);
			loginDialog.setOwnerActivity(getOwnerActivity());
			loginDialog.show();
			CloudServicesDialog.this.dismiss();

			break;
		}

		// Any other process type shows a toast and closes the dialog without touching the service.
		default: {
			Utils.showToastLong(getContext(), getContext().getString(R.string.inform_unknown_process_type));
			CloudServicesDialog.this.dismiss();
			break;
		}
		}
	}

	/**
	 * Refills the adapter with a fixed set of eight storage types; clearing first means repeated
	 * calls never duplicate rows.
	 */
	private void setMemoryList() {

		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addItem(2);
			mAdapter.addItem(3);
			mAdapter.addItem(4);
			mAdapter.addItem(5);
			mAdapter.addItem(6);
			// Type 8 is added before 7, and the rows appear in exactly this order.
			mAdapter.addItem(8);
			mAdapter.addItem(7);
			mAdapter.addItem(9);


		}
	}
}
