/*
 * Offers a titleless list of share targets and acts on the tapped row by its position. Row 0
 * recommends through FacebookManager: it posts at once if already logged in. Otherwise it starts a
 * login and shows a spinner on that row, and recommendCallback later completes or undoes that row.
 * Row 1 sends the same text through an ACTION_SEND intent. The inner adapter turns the caller's
 * list of labels into rows and keeps each row's views in a holder stored as the view tag.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.reports.ReportManager;

import java.util.ArrayList;
import java.util.List;

public final class ListDialog extends Dialog {
    private String mTitle = "";

    /**
     * Set in onCreate from recommend_text formatted with an empty argument; both share paths send
     * this text.
     */
    private String mRecommendText = "";
    private List<String> mItemsList;

    private Context mContext;
    public ListDialog(Context context, List<String> itemsList, String title) {
        super(context);        
        mContext = context;
        mItemsList = itemsList;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setItems keeps the caller's list object itself, so the list must be an ArrayList.
        final ItemListAdapter adapter = new ItemListAdapter(getContext());         
        adapter.setItems(mItemsList);

        

        mRecommendText = String.format(mContext.getString(R.string.recommend_text), "");

        this.setContentView(R.layout.cloud_added_service);
        TextView title = ((TextView) findViewById(R.id.select_service));
        title.setText(mTitle);
        ListView itemList = ((ListView) findViewById(R.id.added_services));
        // A null or empty list shows the empty_list view instead of rows.
        itemList.setEmptyView(findViewById(R.id.empty_list));
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tag is the holder set by newHolderAndSetView; the Facebook branch uses it to
                // swap the row's icon for a spinner.
                ItemListAdapter.ItemListViewHolder vh = (ItemListAdapter.ItemListViewHolder) v.getTag();
                // Rows act by position, not by their text: 0 is Facebook, 1 is the send intent,
                // and any other position does nothing.
                switch (position) {
                    case 0: {
                        FacebookManager cloudManager = FacebookManager.getInstance();
                        // Only a result of 1 counts as logged in; any other value starts a login,
                        // and the dialog stays open showing the row's spinner.
                        int logined = cloudManager.renewAuthenticate(mContext, false);
                        if (logined == 1) {
                            cloudManager.checkService(mContext, mRecommendText, FacebookManager.FB_DIALOG_TYPE.RECOMMEND,0,null);
                            dismiss();
                        } else {
                            vh.btn.setVisibility(View.INVISIBLE);
                            vh.progress.setVisibility(View.VISIBLE);
                            // The dialog and the tapped row are passed along; recommendCallback
                            // takes the same row view and either completes the post or restores
                            // the row.
                            cloudManager.recommendLogin(ListDialog.this, mContext, v);
                        }

                    }
                        break;
                    case 1: {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                        intent.setType("plain/text");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                mContext.getString(R.string.recommend_subject));
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, mRecommendText);

                        try {
                            // The recommend report is recorded before the launch. If no app takes
                            // the intent, a toast shows, and the dialog closes either way.
                            ReportManager.getInstance().setRecommend(0, false);
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, R.string.inform_unsupported_file,
                                    Toast.LENGTH_SHORT).show();
                        }

                        dismiss();
                    }
                        break;


                }
            }
        });

        itemList.setDivider(null);
        itemList.setAdapter(adapter);

    }

    /**
     * Finishes the row-0 flow. v must be a row view tagged with its holder. On success it posts
     * just as the logged-in path does and closes. On failure it brings back the icon and hides the
     * spinner, so the row can be tapped again.
     */
    public void recommendCallback(View v, boolean logined) {
        ItemListAdapter.ItemListViewHolder vh = (ItemListAdapter.ItemListViewHolder) v.getTag();
        if (logined) {
            FacebookManager cloudManager = FacebookManager.getInstance();
            cloudManager.checkService(mContext, mRecommendText, FacebookManager.FB_DIALOG_TYPE.RECOMMEND,0,null);
            dismiss();
        } else {
            vh.btn.setVisibility(View.VISIBLE);
            vh.progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the intent and aims the copy at the resolved activity's package and class, leaving
     * the given intent unchanged. new Handler() binds to the calling thread's looper, so this
     * needs a thread that has one.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo info) {
        final Intent resolvedIntent = new Intent(intent);

        final ActivityInfo ai = info.activityInfo;

        resolvedIntent.setComponent(new ComponentName(
                ai.applicationInfo.packageName, ai.name));

        // start the activity on a later pass of the message loop
        final Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                mContext.startActivity(resolvedIntent);
            }
        });
    }

    /**
     * Keeps one label per row, inflates dialog_item rows, and caches each row's child views in a
     * holder tag.
     */
    static class ItemListAdapter extends BaseAdapter {

        private ArrayList<String> mItems = new ArrayList<String>();
        private Context mContext = null;
        private LayoutInflater mInflater = null;

        ItemListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public ArrayList<String> getItems() {
            return mItems;
        }

        /**
         * The cast keeps the same list object, so the caller's later changes show after
         * updateDisplay. A list that is not an ArrayList throws ClassCastException.
         */
        public void setItems(List cloudList) {
            mItems = (ArrayList)cloudList;
        }

        public void addItem(String item) {
            if (null == item) {
                return;
            }
            mItems.add(item);
        }

        public void updateDisplay() {
            this.notifyDataSetChanged();
        }

        /**
         * Clears under the list's own lock; updateDisplay is still needed to refresh the rows.
         */
        public void clear() {
            if (null == mItems) {
                return;
            }
            synchronized (mItems) {
                mItems.clear();
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            if (null != mItems) {
                count += mItems.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            if (mItems == null || position >= mItems.size()) {                
                return null;
            } else {
                return mItems.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is reused only when it carries a holder tag; otherwise a fresh row is
         * inflated. For a row with a label, the available text is hidden and the title set, e.g.
         * position 1 of [A, B] shows B.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemListViewHolder vh;
            boolean bNormalRow = false;
            String item = null;

            if (position < mItems.size()) {                
                item = mItems.get(position);
            }
            
            if (item == null) {                
                vh = newHolderAndSetView(convertView);
            } else {                
                if (convertView == null) {                    
                    convertView = mInflater.inflate(R.layout.dialog_item, null);
                    vh = newHolderAndSetView(convertView);
                } else {
                    vh = (ItemListViewHolder) convertView.getTag();


                    if (vh == null) {
                        convertView = mInflater.inflate(R.layout.dialog_item, null);
                        vh = newHolderAndSetView(convertView);
                    }                    
                }
                bNormalRow = true;                
            }

            if (bNormalRow && item != null && position < mItems.size()) {
                vh.available.setVisibility(View.GONE);
                vh.title.setText(item);
            }
            return convertView;
        }

        /**
         * Looks up the four row views once and stores them as the view's tag, so recycled rows
         * skip findViewById.
         */
        private ItemListViewHolder newHolderAndSetView(View convertView) {
            ItemListViewHolder vh = new ItemListViewHolder();
            vh.btn = (ImageView) convertView.findViewById(R.id.backup_dest_btn);
            vh.progress = (ProgressBar) convertView
                    .findViewById(R.id.progress_scan);
            vh.title = (TextView) convertView
                    .findViewById(R.id.backup_memory_name);
            vh.available = (TextView) convertView.findViewById(R.id.available);

            convertView.setTag(vh);
            return vh;
        }

        static class ItemListViewHolder {

            int category;
            ImageView btn;
            TextView title;
            TextView available;
            ProgressBar progress;

        }
    }

}
