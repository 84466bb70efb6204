/*
 * Shows a dialog that lists backup destinations: the memory card (type 1) first, then the cloud
 * storages. Tapping a row disables the list, swaps that row's button for a spinner and posts a
 * message. The handler then dismisses the dialog and starts a backup for the row's storage type.
 * The restore link starts a restore and closes the dialog. An analytics session is opened in
 * onCreate and closed in onStop, and cancel drops any pending backup message so a cancelled dialog
 * starts nothing.
 */
package com.valtalix.mz.backup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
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
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;

import java.util.ArrayList;
import java.util.List;

public class Backup extends Dialog {
    /**
     * The only message type handled by mHandler; arg1 carries the chosen storage type.
     */
    private static final int MSG_DO_BACKUP_CONTENTS = 1;
    private MmmSettingsManager mManager = null;
    private MemoryListAdapter mAdapter;
    private ListView mMemoryList;
    Button mBackupToSD;
    Button mRestoreFromSD;
    Button mSettings;
    private TextView mRestore;
    private LocalyticsSession localyticsSession;
    public Backup(Context context) {
        super(context);
        mManager = MmmSettingsManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backup);

        TextView menuTitle = (TextView)findViewById(R.id.menu_backup);
        menuTitle.setText(getContext().getString(R.string.menu_backup));

        mMemoryList = (ListView)findViewById(R.id.memoryList);
        // The adapter survives repeated onCreate calls; setMemoryList clears it before refilling.
        if (mAdapter == null) {
            mAdapter = new MemoryListAdapter(getContext());
        }
        setMemoryList();
        mMemoryList.setOnItemClickListener(mItemClickListener);
        mMemoryList.setDivider(null);
        mMemoryList.setAdapter(mAdapter);

        mRestore = (TextView)findViewById(R.id.restore_from);
        mRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.doRestore(getContext());
                dismiss();
            }
        });

        // Opened here and closed in onStop; each of the two uploads the tagged events.
        localyticsSession = new LocalyticsSession(getContext());
        localyticsSession.open();
        localyticsSession.tagScreen("Backup Prompt");
        localyticsSession.upload();
    }

    @Override
    public void cancel() {
        // Removes a backup request posted by a tap but not yet handled, so cancelling after the
        // tap starts no backup.
        mHandler.removeMessages(MSG_DO_BACKUP_CONTENTS);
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
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The holder was attached as the row's tag in newHolderAndSetView; its category is the
            // storage type shown in that row.
            MemoryListAdapter.MemoryListViewHolder holder = (MemoryListAdapter.MemoryListViewHolder)v.getTag();
            // Disabling the list blocks a second tap from queueing a second backup.
            mMemoryList.setEnabled(false);
            holder.btn.setVisibility(View.INVISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
            // Posting the work defers the dismiss and the backup until after this click callback
            // returns.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DO_BACKUP_CONTENTS;
            msg.arg1 = holder.category;
            mHandler.sendMessage(msg);
            Log.e("devlog","msg.arg1 = "+msg.arg1);
        }
    };
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_BACKUP_CONTENTS:
                    // The dialog closes before the backup starts.
                    dismiss();
                    Utils.doBackupContents(getContext(), msg.arg1);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    static class MemoryListAdapter extends BaseAdapter {
        static class MemoryListViewHolder {
            ImageView icon;
            ImageView btn;
            ProgressBar progress;
            TextView memoryName;
            TextView available;
            int category;
        }
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<StorageInfo> mMemoryItems = new ArrayList<StorageInfo>();
        MemoryListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public ArrayList<StorageInfo> getmMemoryItems() {
            return mMemoryItems;
        }
        public void addItem(StorageInfo item) {
            mMemoryItems.add(item);
        }
        public void updateDisplay() {
            notifyDataSetChanged();
        }
        /**
         * Clearing locks the list, but addItem and the getters do not.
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
            int count = 0;
            if (mMemoryItems != null) {
                count += mMemoryItems.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            // A position beyond the list returns null instead of throwing.
            if (mMemoryItems != null && position < mMemoryItems.size()) {
                item = mMemoryItems.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StorageInfo info = null;
            if (position < mMemoryItems.size()) {
                info = mMemoryItems.get(position);
            }

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.memory_item_backup, null);
            }

            // Recycled rows already carry a holder; freshly inflated rows get one built and
            // attached as their tag.
            MemoryListViewHolder holder = (MemoryListViewHolder)convertView.getTag();
            if (holder == null) {
                holder = newHolderAndSetView(convertView);
            }

            if (info != null && position < mMemoryItems.size()) {
                if (info.storageType == 1) {
                    holder.memoryName.setText(mContext.getString(R.string.memorycard));
                }
                // Every storage type, including type 1, gets its label from Utils.getCloudName.
                holder.memoryName.setText(Utils.getCloudName(mContext, info.storageType));
                // Read back by the click listener to choose which storage to back up.
                holder.category = info.storageType;
                long availableSize = info.getFreeSize();
                String sizeStr = Formatter.formatFileSize(mContext, availableSize);
                String sizeFormat = mContext.getResources().getString(R.string.backup_available);
                // The backup_available format gets free size then total size, e.g. "1.2 GB" and
                // "8.0 GB", both formatted for the device locale.
                sizeStr = String.format(sizeFormat, sizeStr, Formatter.formatFileSize(mContext, info.totalSize));
                holder.available.setText(sizeStr);
                Bitmap bitmap = Utils.getCloudIcon(mContext, info.storageType);
                // The icon is only set when Utils returns a bitmap.
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
            }
            return convertView;
        }

        private MemoryListViewHolder newHolderAndSetView(View convertView) {
            MemoryListViewHolder holder = new MemoryListViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.thumbnail);
            holder.btn = (ImageView)convertView.findViewById(R.id.backup_dest_btn);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.progress_scan);
            holder.memoryName = (TextView)convertView.findViewById(R.id.backup_memory_name);
            holder.available = (TextView)convertView.findViewById(R.id.available);
            convertView.setTag(holder);
            return holder;
        }
    }

    /**
     * Refills the adapter: the memory card entry (type 1) first, if Utils returns one, then each
     * cloud entry in the order Utils.getCloudList gives them.
     */
    private void setMemoryList() {
        if (mAdapter != null) {
            mAdapter.clear();
            StorageInfo memoryInfo = Utils.getMemoryInfo(getContext(), 1);
            if (memoryInfo != null) {
                mAdapter.addItem(memoryInfo);
            }

            List<StorageInfo> infoList = Utils.getCloudList(getContext(),true,-1);
            for (StorageInfo info : infoList) {
                mAdapter.addItem(info);
            }
        }
    }
}
