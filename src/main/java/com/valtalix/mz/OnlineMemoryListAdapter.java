/*
 * Feeds a ListView with storage rows kept in an ArrayList that addItem fills (one entry per
 * storageType) and clear empties, each change calling notifyDataSetChanged. getView inflates the
 * speed-test layout for type 99 and the regular memory layout for any other type, caches the child
 * views in a ViewHolder stored as the view's tag, and inflates again when a recycled view was
 * built for another type. Regular rows get a name, an icon, a free-of-total line and a two-part
 * bar that updateHChart sizes and colours. The speed_test_close setting is shared: the close
 * button writes it and getOtgPosition reads it to decide which position isEnabled may disable.
 */
package com.valtalix.mz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalix.mz.otg.OnTheGo;
import com.valtalix.mz.util.StoragePathConverter;

import java.util.ArrayList;

public class OnlineMemoryListAdapter extends BaseAdapter {
    /**
     * Backing list in display order; getCount, getItem and getView all index straight into it, and
     * addItem keeps at most one entry per storageType.
     */
    private ArrayList<StorageInfo> mFileInfoList = new ArrayList<StorageInfo>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Attached to every regular row's detail button in getView; stays null until setButtonListener
     * is called.
     */
    View.OnClickListener mButtonListener = null;

    /**
     * Attached to the speed-test row's btn_speed_test view.
     */
    private View.OnClickListener mSpeedButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.launchSpeedTest(mContext, true);
        }
    };
    
    private View.OnClickListener mSpeedButtonCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Persisting true here makes getOtgPosition return 1 instead of 2 when no user storage
            // exists; message 100 is then sent through Utils.sendMessage.
            MmmSettingsManager settingManager = MmmSettingsManager.getInstance();
            settingManager.setBoolean("speed_test_close", true, mContext);
            Utils.sendMessage(mContext, 100);
        }
    };
    
    
    public OnlineMemoryListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the ListView ask isEnabled row by row, which is how a single row
        // can be made unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only the row at the computed position is disabled, and only while OnTheGo.getState() is
        // false; e.g. with no user storage and the speed test not closed, position 2 is disabled
        // until OTG becomes available.
        int otg_position = getOtgPosition();
              
        if((otg_position == position)&&(OnTheGo.getState() == false))
            return false;
        else
            return true;
    }

    /**
     * Returns 3 when StoragePathConverter gives a non-null user storage path and reports that
     * storage exists; otherwise it returns 1 if speed_test_close is true and 2 if not. The result
     * is a fixed index and does not search the list for any storageType.
     */
    private int getOtgPosition(){
        
        MmmSettingsManager settingManager = MmmSettingsManager.getInstance();
        boolean mIsSpeedTestClosed = settingManager.getBoolean("speed_test_close", false, mContext);
        
        String realSDCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
        if((realSDCardPath != null ) && (StoragePathConverter.getInstance().isExistUserStorage()))
        {
            return 3;
        }
        else
        {
            if(mIsSpeedTestClosed)
            {
                return 1;
            } 
            else
            {
                return 2;
            }
        }
    }
    
    public void setButtonListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }

    public ArrayList<StorageInfo> getItems() {
        return mFileInfoList;
    }

    /**
     * Null is ignored. An existing entry with the same storageType is removed before the new one
     * is appended, so replacing moves that type to the end: [type 2, type 5] plus a new type 2
     * gives [type 5, new type 2].
     */
    public void addItem(StorageInfo info) {
        if (info != null) {
            int existindex = findItem(info);
            if (existindex >= 0) {
                mFileInfoList.remove(existindex);
            }
            mFileInfoList.add(info);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan comparing storageType only; returns the first matching index, or -1 when none
     * matches.
     */
    private int findItem(StorageInfo info) {
        int existindex = -1;
        for (int i = 0; i < mFileInfoList.size(); i++) {
            StorageInfo storageinfo = mFileInfoList.get(i);
            if (storageinfo.storageType == info.storageType) {
                existindex = i;
                break;
            }
        }
        return existindex;
    }

    public void clear() {
        if (mFileInfoList != null) {
            synchronized (mFileInfoList) {
                mFileInfoList.clear();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mFileInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null instead of throwing.
        return (position < mFileInfoList.size()) ? mFileInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ViewHolder newHolderAndSetView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.memory_name);
        holder.desc = (TextView) convertView.findViewById(R.id.memory_desc);
        holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
        holder.chart = convertView.findViewById(R.id.memory_graph);
        holder.button = (ImageView) convertView.findViewById(R.id.btn_memory_detail);
        holder.speedTest = convertView.findViewById(R.id.speed_test_layout);
        convertView.setTag(holder);
        return holder;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When position is past the end, info stays null and convertView is returned exactly as
        // passed in, which may be null.
        StorageInfo info = null;
        if (position < mFileInfoList.size()) {
            info = mFileInfoList.get(position);
        }

        if (info != null) {
            ViewHolder holder = null;
            // For a fresh view, type 99 gets the speed-test layout and any other type the regular
            // one; the holder records the type it was built for.
            if (convertView == null) {
                if (info.storageType == 99)
                    convertView = mInflater.inflate(R.layout.memory_item_speed, null);
                else
                	convertView = mInflater.inflate(R.layout.memory_item, null);
                holder = newHolderAndSetView(convertView);
                holder.memoryType = info.storageType;
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view that carries no holder tag is not reused; a new one is inflated.
                if (holder == null) {
                	if (info.storageType == 99)
                        convertView = mInflater.inflate(R.layout.memory_item_speed, null);
                    else
                    	convertView = mInflater.inflate(R.layout.memory_item, null);
                    holder = newHolderAndSetView(convertView);
                    holder.memoryType = info.storageType;
                } else if (holder.memoryType != info.storageType) {
                    if (info.storageType == 99)
                        convertView = mInflater.inflate(R.layout.memory_item_speed, null);
                    else
                    	convertView = mInflater.inflate(R.layout.memory_item, null);
                    holder = newHolderAndSetView(convertView);
                    holder.memoryType = info.storageType;
                }
            }
       
            if (holder != null) {
            	if (holder.memoryType != 99) {
	                View viewService = convertView.findViewById(R.id.layout_service);
	                View viewServiceMediaStorage = convertView.findViewById(R.id.layout_service_media_storage);
	                // Types 8 and 5 swap the service layout for the used-only line: type 5 fills
	                // it with the memused format applied to getTotalBytesByFileType, type 8 with
	                // info_not_available. Any other type shows the service layout.
	                if ((info.storageType == 8) || (info.storageType == 5)) {
	                    if (viewService != null) {
	                        viewService.setVisibility(View.GONE);
	                    }
	                    if (viewServiceMediaStorage != null) {
	                        viewServiceMediaStorage.setVisibility(View.VISIBLE);
	                    }
	                    TextView textViewMemoryUsed = (TextView) convertView.findViewById(R.id.memory_desc_used_only);
	                    if(info.storageType == 5){
	                		String str =  mContext.getString(R.string.memused);
	                		str = String.format(str,Utils.formatGBSize(mContext,info.getTotalBytesByFileType()));
	                		textViewMemoryUsed.setText(str);
	                	}else{
	                		textViewMemoryUsed.setText(mContext.getString(R.string.info_not_available));
	                	}
	                } else {
	                    if (viewService != null) {
	                        viewService.setVisibility(View.VISIBLE);
	                    }
	                    if (viewServiceMediaStorage != null) {
	                        viewServiceMediaStorage.setVisibility(View.GONE);
	                    }
	                }
	
	                // Type 14 overrides the visibility set above from OnTheGo.getState(): when
	                // false it shows info_not_available, hides the detail button and paints a
	                // light-gray background; when true it restores the service layout, the button
	                // and a transparent background, undoing the gray that a reused type 14 view
	                // may still carry.
	                if (info.storageType == 14) {
	                    if (OnTheGo.getState() == false) {
	                    	// Not Available OTG
	                    	if (viewService != null) {
		                        viewService.setVisibility(View.GONE);
		                    }
		                    if (viewServiceMediaStorage != null) {
		                        viewServiceMediaStorage.setVisibility(View.VISIBLE);
		                    }
		                    TextView textViewMemoryUsed = (TextView) convertView.findViewById(R.id.memory_desc_used_only);
		                    textViewMemoryUsed.setText(mContext.getString(R.string.info_not_available));
	                    	
	                        holder.button.setVisibility(View.INVISIBLE);
	                        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.text_lightgray));
	                    } else {
	                    	// Available OTG
	                    	if (viewService != null) {
		                        viewService.setVisibility(View.VISIBLE);
		                    }
		                    if (viewServiceMediaStorage != null) {
		                        viewServiceMediaStorage.setVisibility(View.GONE);
		                    }

	                        holder.button.setVisibility(View.VISIBLE);
	                        convertView.setBackgroundColor(Color.TRANSPARENT);
	                    }
	                }
	                
	                String title = Utils.getCloudName(mContext, info.storageType);
	                holder.title.setText(title);
	
	                // A null icon leaves whatever bitmap a reused view already shows.
	                Bitmap b = Utils.getCloudIcon(mContext, info.storageType);
	                if (b != null) {
	                    holder.icon.setImageBitmap(b);
	                }
	
	                String str =  mContext.getString(R.string.memfreeof);
	                // The text reads "free of total", and the same value goes to updateHChart as
	                // the free size.
	                long freespace = info.getFreeSize();
	                title = Utils.formatGBSize(mContext, freespace);
	                title = String.format(str, title, Utils.formatGBSize(mContext, info.totalSize));
	                holder.desc.setText(title);
	                updateHChart(holder.chart, info.storageType, info.totalSize, info.usedSize,
	                        freespace);
	                // The tag carries the storageType so the single shared mButtonListener can
	                // tell which row's button was pressed.
	                holder.button.setTag(info.storageType);
	                holder.button.setOnClickListener(mButtonListener);
            	} else {
            		// Speed-test rows only wire their two buttons and show no storage figures.
            		View speedTest = convertView.findViewById(R.id.btn_speed_test);
            		speedTest.setOnClickListener(mSpeedButtonClickListener);
            		speedTest = convertView.findViewById(R.id.speed_test_close);
            		speedTest.setOnClickListener(mSpeedButtonCloseListener);
            		
            	}
            }
        }

        return convertView;
    }

    /**
     * Weights use integer long division before becoming floats: allsize 200, usedSize 50 and
     * freesize 150 give 100*50/200 = 25, so usedsum = 75, and 100*150/200 = 75, so freesum = 25.
     * With allsize 0 or below both weights stay 0.
     */
    private void updateHChart(View view, final int strorageType, long allsize, long usedSize,
            long freesize) {
        int color = 0;
        int freeColor = 0;
        float usedsum = 0.0f;
        float freesum = 0.0f;
        if (allsize > 0) {
            usedsum = 100 - (100 * usedSize) / allsize;
            freesum = 100 - (100 * freesize) / allsize;
        }
        // Types 2 and 6 have fixed colour pairs; any other type cycles through six pairs by
        // storageType % 6, e.g. 14 % 6 = 2 selects memory3 and 5 falls to memory6. A negative type
        // with a non-zero remainder also reaches memory6, because Java's remainder keeps the sign.
        if (strorageType == 2) {
            color = mContext.getResources().getColor(R.color.memory1used_color);
            freeColor = mContext.getResources().getColor(R.color.memory1free_color);
        } else if (strorageType == 6) {
            color = mContext.getResources().getColor(R.color.memory3used_color);
            freeColor = mContext.getResources().getColor(R.color.memory3free_color);
        } else {
            int modstoragetype = (strorageType % 6);
            if (modstoragetype == 0) {
                color = mContext.getResources().getColor(R.color.memory1used_color);
                freeColor = mContext.getResources().getColor(R.color.memory1free_color);
            } else if (modstoragetype == 1) {
                color = mContext.getResources().getColor(R.color.memory2used_color);
                freeColor = mContext.getResources().getColor(R.color.memory2free_color);
            } else if (modstoragetype == 2) {
                color = mContext.getResources().getColor(R.color.memory3used_color);
                freeColor = mContext.getResources().getColor(R.color.memory3free_color);
            } else if (modstoragetype == 3) {
                color = mContext.getResources().getColor(R.color.memory4used_color);
                freeColor = mContext.getResources().getColor(R.color.memory4free_color);
            } else if (modstoragetype == 4) {
                color = mContext.getResources().getColor(R.color.memory5used_color);
                freeColor = mContext.getResources().getColor(R.color.memory5free_color);
            } else {
                color = mContext.getResources().getColor(R.color.memory6used_color);
                freeColor = mContext.getResources().getColor(R.color.memory6free_color);
            }
        }

        LinearLayout usedlayout = (LinearLayout) view.findViewById(R.id.memory_used);
        LinearLayout freelayout = (LinearLayout) view.findViewById(R.id.memory_free);

        LinearLayout.LayoutParams param = null;
        // Each bar fills its parent in both directions and differs from the other only by the
        // weight computed above.
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, usedsum);
        usedlayout.setLayoutParams(param);
        usedlayout.setBackgroundColor(color);

        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, freesum);
        freelayout.setLayoutParams(param);
        freelayout.setBackgroundColor(freeColor);
    }

    /**
     * Per-row cache kept as the view's tag; memoryType is the storageType the view was inflated
     * for and decides reuse in getView.
     */
    static class ViewHolder {
        int memoryType;
        TextView title;
        TextView desc;
        ImageView icon;
        View chart;
        ImageView button;
        View speedTest;
    }
}
