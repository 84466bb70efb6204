/*
 * Shows the cloud storage entries handed to the constructor as a checklist and removes every
 * ticked entry when the remove button is pressed. The adapter keeps the ticked entries as a list
 * of storage types, not row positions, and each row's holder copies its storage type so the
 * item-click listener can toggle it without asking the adapter. The check icon of each row is
 * redrawn from that list on every bind. Pressing remove walks the ticked types, deletes their
 * local data and, where a cloud manager exists, clears its preferences and logs it out, then
 * brings MMM to the front and dismisses. The adapter and its items are set in the constructor,
 * before onCreate attaches them to the list view.
 */
package com.valtalix.mz.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.MMM;
import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CloudRemoveServiceDialog extends Dialog {
	/**
	 * Rows are bound from StorageInfo items while tick state lives in mRemoveCadidates keyed by
	 * storage type, so two rows with the same type always show the same check state.
	 */
	static class AddedServiceListAdapter extends BaseAdapter {
		/**
		 * Stored as the row view's tag; storageType is copied at bind time so the click listener
		 * can read it straight from the tapped view.
		 */
		static class AddedServiceListViewHolder {
			ImageView btn;
			ImageView icon;
			TextView memoryName;
			int storageType;
		}

		View.OnClickListener mCheckButtonListener = null;

		private Context mContext = null;
		private ArrayList<StorageInfo> mMemoryItems = new ArrayList<StorageInfo>();
		/**
		 * Storage types currently ticked; a LinkedList, so contains and remove scan it linearly,
		 * which is fine for a handful of services.
		 */
		private List<Integer> mRemoveCadidates;

		private LayoutInflater mInflater;

		AddedServiceListAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Created here so every adapter starts with no ticked entries.
			if (mRemoveCadidates == null) {
				mRemoveCadidates = new LinkedList<Integer>();
			}
		}

		public List<Integer> getRemoveCadidates() {
			return mRemoveCadidates;
		}

		/**
		 * The parameter is an Integer, so remove(Object) is chosen and the value is removed; an
		 * int would pick remove(int) and drop by index instead, e.g. type 3 would remove the
		 * fourth element. notifyDataSetChanged then redraws the check icons.
		 */
		public void toggleCandidate(Integer id) {
			if (mRemoveCadidates.contains(id)) {
				mRemoveCadidates.remove(id);
			} else {
				mRemoveCadidates.add(id);
			}
			this.notifyDataSetChanged();
		}

		public ArrayList<StorageInfo> getmMemoryItems() {
			return mMemoryItems;
		}

		/**
		 * The raw List is cast without copying, so the caller must pass an ArrayList of
		 * StorageInfo or a ClassCastException follows, and later changes to that list show up in
		 * the adapter.
		 */
		public void setmMemoryItems(List cloudList) {
			mMemoryItems = (ArrayList<StorageInfo>) cloudList;

		}

		public void setCheckButtonListener(View.OnClickListener listener) {
			mCheckButtonListener = listener;
		}

		/**
		 * Null items are ignored, so getView never meets a null entry added through this method.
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
		 * Clears in place while holding the list's own lock, leaving the same list instance shared
		 * with whoever supplied it.
		 */
		public void clear() {
			if (mMemoryItems != null) {
				synchronized (mMemoryItems) {
					mMemoryItems.clear();
				}
			}
		}

		/**
		 * Reports zero rows when no list is set rather than throwing.
		 */
		public int getCount() {
			int count = 0;

			if (mMemoryItems != null) {
				count += mMemoryItems.size();
			}

			return count;
		}

		/**
		 * A position at or past the end returns null instead of throwing.
		 */
		public Object getItem(int position) {
			return mMemoryItems != null && position < mMemoryItems.size() ? mMemoryItems.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is reused only if its tag already holds a holder; otherwise
		 * memory_item_checkbox is inflated and a new holder attached.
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
					convertView = mInflater.inflate(R.layout.memory_item_checkbox, null);

					vh = newHolderAndSetView(convertView);

				} else {
					vh = (AddedServiceListViewHolder) convertView.getTag();
					if (vh == null) {
						convertView = mInflater.inflate(R.layout.memory_item_checkbox, null);
						vh = newHolderAndSetView(convertView);
					}
				}
				bNormalRow = true;

			}

			// Binds name, icon and check state; the check image is picked from mRemoveCadidates on
			// every bind, so recycled rows never keep a previous row's tick.
			if (bNormalRow && storage != null && position < mMemoryItems.size()) {
				vh.storageType = storage.storageType;

				if (storage.storageType == 1)
					vh.memoryName.setText(mContext.getString(R.string.memorycard));

				vh.memoryName.setText(Utils.getCloudName(mContext, storage.storageType));
				// The icon is only replaced when one is found, so a missing icon leaves whatever
				// the layout or a recycled row already showed.
				Bitmap bmp = Utils.getCloudIcon(mContext, storage.storageType);
				if (bmp != null)
					vh.icon.setImageBitmap(bmp);

				if (mRemoveCadidates.contains(vh.storageType)) {
					vh.btn.setImageResource(R.drawable.checked);
				} else {
					vh.btn.setImageResource(R.drawable.check_off);
				}
			}
			return convertView;
		}

		/**
		 * Looks up the row's three child views once and stores the holder as the tag, which both
		 * later getView calls and the item-click listener read back.
		 */
		private AddedServiceListViewHolder newHolderAndSetView(View convertView) {
			AddedServiceListViewHolder vh = new AddedServiceListViewHolder();
			vh.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
			vh.btn = (ImageView) convertView.findViewById(R.id.backup_dest_btn);
			vh.memoryName = (TextView) convertView.findViewById(R.id.backup_memory_name);
			convertView.setTag(vh);
			return vh;
		}
	}

	private AddedServiceListAdapter mAdapter;
	private ListView mMemoryList;

	/**
	 * Runs when the remove_btn text is tapped; with no ticked entries it skips the loop and only
	 * restarts MMM and dismisses.
	 */
	private View.OnClickListener removeListner = new View.OnClickListener() {

		public void onClick(View v) {
			// Each candidate has its local data deleted, then, if it has a cloud manager, its
			// preferences cleared and it is logged out, before the activity restart.
			for (Integer storageType : mAdapter.getRemoveCadidates()) {
				Utils.deleteCloudAll(getContext(), storageType);
				// Some storage types may have no cloud manager; those still get their local data
				// deleted but skip the preference and logout steps.
				ICloudManager cloudManager = CloudManagerFactory.getCloudManager(storageType);
				if (cloudManager != null) {
					cloudManager.clearPreference(getContext());
					cloudManager.logout(getContext());
				}
			}
			//Restart MMM.
			Intent intent = new Intent(getContext(),MMM.class);
			// With SINGLE_TOP, an MMM instance already at the top of its task receives this intent
			// in onNewIntent instead of a second instance being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getContext().startActivity(intent);

			CloudRemoveServiceDialog.this.dismiss();
		}
	};

	/**
	 * Building the adapter here means the items are in place before onCreate binds the list view.
	 */
	public CloudRemoveServiceDialog(Context context, List cloudList) {
		super(context);
		if (mAdapter == null) {
			mAdapter = new AddedServiceListAdapter(getContext());
		}
		mAdapter.setmMemoryItems(cloudList);
	}

	/**
	 * The OnItemClickListener attached to the list view
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		// The holder comes from the tapped row's tag; a row without one is ignored, so nothing is
		// toggled.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			AddedServiceListAdapter.AddedServiceListViewHolder holder = (AddedServiceListAdapter.AddedServiceListViewHolder) v.getTag();
			if (!(mAdapter == null)) {
				if (holder != null)
					mAdapter.toggleCandidate(holder.storageType);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_remove_service);

		/** allow network access from main loop */
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The policy is set on the calling thread, so it stays in force for that thread after this
		// dialog is dismissed.
		StrictMode.setThreadPolicy(policy);

		// Keeps the adapter and its ticked candidates from the constructor instead of replacing
		// them.
		if (mAdapter == null) {
			mAdapter = new AddedServiceListAdapter(getContext());
		}

		mMemoryList = (ListView) findViewById(R.id.added_services);
		mMemoryList.setOnItemClickListener(mItemClickListener);
		// A null divider removes the list's default separators between rows.
		mMemoryList.setDivider(null);
		mMemoryList.setAdapter(mAdapter);

		// The remove_btn text view acts as the button that starts the removal.
		TextView removeText = (TextView) findViewById(R.id.remove_btn);
		removeText.setOnClickListener(removeListner);

	}
}
