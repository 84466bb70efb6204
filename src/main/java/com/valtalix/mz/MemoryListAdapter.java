/*
 * Backs an Android list of storage entries. Each StorageInfo is kept in an in-memory list keyed by
 * its storageType. getView picks one of four row layouts from that type and reuses a recycled row
 * only when its ViewHolder records the same type. Header rows get a fixed title, the promotion row
 * is left as inflated, and every other row gets a name, icon, free-of-total text and a two-part
 * bar drawn by updateHChart. Every detail button carries its storageType as its tag and shares the
 * single listener passed to setButtonListener, so rows bound before that call get a null listener.
 */
package com.valtalix.mz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MemoryListAdapter extends BaseAdapter {
    /**
     * Click listener shared by every row's detail button; it tells rows apart by the Integer
     * storageType stored in the button's tag.
     */
    View.OnClickListener mButtonListener = null;
    /**
     * Entries in display order, at most one per storageType, because addItem replaces any entry
     * with the same type.
     */
    private ArrayList<StorageInfo> mFileInfoList = new ArrayList<StorageInfo>();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Caches a row's child views so a recycled row needs no new findViewById lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView desc;
        ImageView icon;
        View chart;
        ImageView button;
        View speedTest;
        /**
         * The storageType this row was inflated for; getView reuses the row only when this equals
         * the new entry's type, since each type may need a different layout.
         */
        int memoryType;
    };

    //showing headers in MemoryList
    private static final int STORAGE_CATEGORY_HEADER = 101;
    private static final int ONLINE_CATEGORY_HEADER = 102;

    /**
     * Starts the speed test through Utils with the adapter's context.
     */
    private View.OnClickListener mSpeedButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            Utils.launchSpeedTest(mContext, true);
        }
    };

    /**
     * Saves the boolean setting "speed_test_close" as true, then sends a message through Utils
     * with the value 100.
     */
    private View.OnClickListener mSpeedButtonCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            MmmSettingsManager settingManager = MmmSettingsManager.getInstance();
            settingManager.setBoolean("speed_test_close", true, mContext);
            Utils.sendMessage(mContext, 100L);
        }
    };

    public MemoryListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reports that not every item is enabled, while isEnabled below returns true for every
     * position, header rows included.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public void setButtonListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }

	/**
	 * Returns the backing list itself rather than a copy, so changes made by callers affect what
	 * the adapter shows.
	 */
	public ArrayList<StorageInfo> getItems() {
		return mFileInfoList;
	}

	/**
	 * Replaces rather than duplicates: an existing entry with the same storageType is removed and
	 * the new one is appended at the end, so an updated entry moves to the bottom. A null argument
	 * is ignored.
	 */
	public void addItem(StorageInfo fileinfo) {
		if (fileinfo != null) {
			int index = findItem(fileinfo);
			if (index >= 0) {
				mFileInfoList.remove(index);
			}
			mFileInfoList.add(fileinfo);
		}
	}

	/**
	 * Linear search that returns the index of the first entry with the same storageType, or -1
	 * when there is none.
	 */
	private int findItem(StorageInfo fileinfo) {
		int index = -1;
		for (int i = 0; i < mFileInfoList.size(); i++) {
			StorageInfo tmp = mFileInfoList.get(i);
            if (tmp.storageType == fileinfo.storageType) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void clear() {
        if (mFileInfoList != null) {
            // Locks on the list object itself while emptying it.
            synchronized (mFileInfoList) {
                mFileInfoList.clear();
            }
        }
    }

	@Override
	public int getCount() {
		return mFileInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return (position < mFileInfoList.size()) ? mFileInfoList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when entries are added or removed.
		return position;
	}

	/**
	 * Looks up the row's child views, stores the new holder as the view's tag so getView can find
	 * it on recycling, and leaves memoryType at 0 for the caller to set.
	 */
	private ViewHolder newHolderAndSetView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.memory_name);
        holder.desc = (TextView) view.findViewById(R.id.memory_desc);
        holder.icon = (ImageView) view.findViewById(R.id.thumbnail);
        holder.chart = view.findViewById(R.id.memory_graph);
        holder.button = (ImageView) view.findViewById(R.id.btn_memory_detail);

        holder.speedTest = view.findViewById(R.id.speed_test_layout);
        view.setTag(holder);
        return holder;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StorageInfo fileinfo = null;
		if(position < mFileInfoList.size()){
		    fileinfo = mFileInfoList.get(position);
		}
		if (null != fileinfo) {
		    ViewHolder holder;

			// Three cases follow: no recycled view, a recycled view without a holder, and a
			// recycled view inflated for a different storageType. Each inflates a fresh layout
			// chosen by the same type rules. Only a recycled view whose holder type matches is
			// reused as is.
			if (convertView == null) {
	            if(fileinfo.storageType == 100){	    
	                convertView = mInflater.inflate(R.layout.memory_item_dd_promo, null);
	            }else if(fileinfo.storageType == STORAGE_CATEGORY_HEADER||fileinfo.storageType == ONLINE_CATEGORY_HEADER ){
	                convertView = mInflater.inflate(R.layout.storage_heading, null);
	            }else if(fileinfo.storageType == 14){
	                convertView = mInflater.inflate(R.layout.memory_item_dual_drive, null);
	            }
	            else {
                    convertView = mInflater.inflate(R.layout.memory_item, null);
                }

                holder = newHolderAndSetView(convertView);
	            holder.memoryType = fileinfo.storageType;
	            
            }else {
                holder = (ViewHolder) convertView.getTag();
                if(holder == null){
                    if(fileinfo.storageType == 100){
                        convertView = mInflater.inflate(R.layout.memory_item_dd_promo, null);
                    }else if(fileinfo.storageType == STORAGE_CATEGORY_HEADER || fileinfo.storageType == ONLINE_CATEGORY_HEADER){
                        convertView = mInflater.inflate(R.layout.storage_heading, null);
                    }else if(fileinfo.storageType == 14){
                        convertView = mInflater.inflate(R.layout.memory_item_dual_drive, null);
                     }
                    else {
                        convertView = mInflater.inflate(R.layout.memory_item, null);
                    }
	                holder = newHolderAndSetView(convertView); 
	                holder.memoryType = fileinfo.storageType;
                }else if(holder.memoryType != fileinfo.storageType){
                    if(fileinfo.storageType == 100){
                        convertView = mInflater.inflate(R.layout.memory_item_dd_promo, null);
                    }else if(fileinfo.storageType == STORAGE_CATEGORY_HEADER || fileinfo.storageType == ONLINE_CATEGORY_HEADER){
                        convertView = mInflater.inflate(R.layout.storage_heading, null);
                    }else if(fileinfo.storageType == 14) {
                        convertView = mInflater.inflate(R.layout.memory_item_dual_drive, null);
                    }
                    else {
                        convertView = mInflater.inflate(R.layout.memory_item, null);
                    }
                    
                    holder = newHolderAndSetView(convertView);
                    holder.memoryType = fileinfo.storageType;
                }
	            
            }
			if (holder == null) {
				return convertView;
			}
			
			if (holder.memoryType == 100) {
			    // promotion item: nothing to fill in
            }else if (holder.memoryType == STORAGE_CATEGORY_HEADER) {
                TextView mTextView = (TextView)convertView.findViewById(R.id.list_title);
                mTextView.setText("LOCAL STORAGE");
            }else if (holder.memoryType == ONLINE_CATEGORY_HEADER) {
                TextView mTextView = (TextView)convertView.findViewById(R.id.list_title);
                mTextView.setText("ONLINE STORAGE");
            }
            else {
                View viewService = convertView.findViewById(R.id.layout_service);
                View viewServiceMediaStorage = convertView.findViewById(R.id.layout_service_media_storage);

                // Types 5 and 8 swap the service layout for the media-storage layout and show a
                // used-only line. Type 5 formats the total bytes into R.string.memused, and type 8
                // shows the not-available string.
                if (fileinfo.storageType == 5 || fileinfo.storageType == 8)
                {
                    if (viewService != null) {
                        viewService.setVisibility(View.GONE);
                    }
                    if (viewServiceMediaStorage != null) {
                        viewServiceMediaStorage.setVisibility(View.VISIBLE);
                    }

                    TextView memoryUsed = (TextView) convertView.findViewById(R.id.memory_desc_used_only);
                    if(fileinfo.storageType == 5){
                        String memUsed = mContext.getString(R.string.memused);
                        memUsed = String.format(memUsed,
                                Utils.formatGBSize(mContext, fileinfo.getTotalBytesByFileType()));
                        memoryUsed.setText(memUsed);
                    }else {
                        memoryUsed.setText(mContext.getString(R.string.info_not_available));
                    }
                }
                else if (fileinfo.storageType == 14) {
                        if (viewService != null) {
                            viewService.setVisibility(View.VISIBLE);
                        }
                        if (viewServiceMediaStorage != null) {
                            viewServiceMediaStorage.setVisibility(View.GONE);
                        }

                        holder.button.setVisibility(View.VISIBLE);
                        convertView.setBackgroundColor(0);
                }
                else {
                    if (viewService != null) {
                        viewService.setVisibility(View.VISIBLE);
                    }
                    if (viewServiceMediaStorage != null) {
                        viewServiceMediaStorage.setVisibility(View.GONE);
                    }
                }


                String ftitle = Utils.getCloudName(mContext, fileinfo.storageType);
                holder.title.setText(ftitle);
                Bitmap bitmap = Utils.getCloudIcon(mContext, fileinfo.storageType);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
                // The format string receives the free size first and then the total size, each
                // formatted by Utils.formatGBSize.
                String memfreeof = mContext.getString(R.string.memfreeof);
                memfreeof = String.format(memfreeof,
                        Utils.formatGBSize(mContext, fileinfo.getFreeSize()),
                        Utils.formatGBSize(mContext, fileinfo.totalSize) );
                holder.desc.setText(memfreeof);

                // update the chart
                updateHChart(holder.chart, fileinfo.storageType, fileinfo.totalSize, fileinfo.usedSize,
                        fileinfo.getFreeSize());
                // The tag is the boxed storageType, so the shared mButtonListener can tell which
                // storage was clicked.
                holder.button.setTag(fileinfo.storageType);
                holder.button.setOnClickListener(mButtonListener);
            }
		}
		return convertView;
	}

    /**
     * update the horizontal bar chart
     * @param view the horizontal chart view
     */
    private void updateHChart(View view, int strorageType, long total, long used, long freesize) {
        // Integer division is done on longs before widening to float. For example, total 200, used
        // 50 and free 150 give ratio1 = 100 - 25 = 75 and ratio2 = 100 - 75 = 25. When total is 0
        // or less, both stay 0.
        float ratio1 = 0; //used ratio
        float ratio2 = 0; //free ratio
        if (total > 0) {
            ratio1 = 100 - (used * 100) / total;
            ratio2 = 100 - (freesize * 100) / total;
        }
        int color1 = 0;
        int color2 = 0;
        // Types 2 and 6 have fixed color pairs. Other types use storageType % 6 to pick one of six
        // pairs: type 7 gives 1 and the memory2 colors, type 12 gives 0 and the memory1 colors,
        // and a negative type falls to the last branch.
        if(strorageType == 2)
        {
            color1 = mContext.getResources().getColor(R.color.memory1used_color);
            color2 = mContext.getResources().getColor(R.color.memory1free_color);
        }else if(strorageType == 6){
            color1 = mContext.getResources().getColor(R.color.memory3used_color);
            color2 = mContext.getResources().getColor(R.color.memory3free_color);
        }else{
            int modstoragetype=strorageType%6;
            if (modstoragetype==0) {
                color1 = mContext.getResources().getColor(R.color.memory1used_color);
                color2 = mContext.getResources().getColor(R.color.memory1free_color);
            } else if (modstoragetype==1) {
                color1 = mContext.getResources().getColor(R.color.memory2used_color);
                color2 = mContext.getResources().getColor(R.color.memory2free_color);
            } else if (modstoragetype==2) {
                color1 = mContext.getResources().getColor(R.color.memory3used_color);
                color2 = mContext.getResources().getColor(R.color.memory3free_color);
            } else if (modstoragetype==3) {
                color1 = mContext.getResources().getColor(R.color.memory4used_color);
                color2 = mContext.getResources().getColor(R.color.memory4free_color);
            } else if (modstoragetype==4) {
                color1 = mContext.getResources().getColor(R.color.memory5used_color);
                color2 = mContext.getResources().getColor(R.color.memory5free_color);
            }else{
                color1 = mContext.getResources().getColor(R.color.memory6used_color);
                color2 = mContext.getResources().getColor(R.color.memory6free_color);
            }
        }
        LinearLayout memoryUsed = (LinearLayout) view.findViewById(R.id.memory_used);
        LinearLayout memoryFree = (LinearLayout) view.findViewById(R.id.memory_free);

        // ratio1 and ratio2 are used as layout weights, so the two bars split the parent's space
        // in proportion 75:25 in the example above.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ratio1);
        memoryUsed.setLayoutParams(layout);
        memoryUsed.setBackgroundColor(color1);

        LinearLayout.LayoutParams freeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ratio2);
        memoryFree.setLayoutParams(freeLayout);
        memoryFree.setBackgroundColor(color2);
    }
}
