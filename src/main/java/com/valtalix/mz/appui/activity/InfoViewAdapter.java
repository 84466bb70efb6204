/*
 * A RecyclerView adapter that shows one row per entry of two parallel string lists: an icon from a
 * TypedArray, a main text and a secondary text, all taken at the row's position. It holds the
 * lists by reference, as InfoActivity passes them in.
 */
package com.valtalix.mz.appui.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

public class InfoViewAdapter extends RecyclerView.Adapter<InfoViewAdapter.InfoItemViewHolder> {
    /**
     * Entry i of mainValues and entry i of sideValues belong to the same row; getItemCount follows
     * mainValues.
     */
    List<String> mainValues;
    List<String> sideValues;
    /**
     * The most recently created holder; each onCreateViewHolder call overwrites it.
     */
    InfoItemViewHolder lastHolder;
    TypedArray iconArray;
    Context context;

    InfoViewAdapter(Context context, TypedArray iconArray, List<String> mainInfoList, List<String> sideInfoList) {
        this.mainValues = mainInfoList;
        this.iconArray = iconArray;
        this.context = context;
        this.sideValues = sideInfoList;
    }

    /**
     * A row with null or empty main text is made INVISIBLE rather than GONE, so it keeps its fixed
     * height. The else branch sets views back to VISIBLE because a recycled holder may have been
     * hidden for another row.
     */
    @Override public void onBindViewHolder(InfoViewAdapter.InfoItemViewHolder holder, int position) {
        if (TextUtils.isEmpty(mainValues.get(position))) {
            holder.tv_Name.setVisibility(View.INVISIBLE);
            holder.tv_Value.setVisibility(View.INVISIBLE);
            holder.tvInfoVal.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_Name.setVisibility(View.VISIBLE);
            holder.tv_Value.setVisibility(View.VISIBLE);
            holder.tvInfoVal.setVisibility(View.VISIBLE);
            // Takes the icon at the same position in iconArray; -1 is returned if that entry is
            // not a resource.
            holder.tv_Name.setImageResource(iconArray.getResourceId(position, -1));
            holder.tv_Value.setText(mainValues.get(position));
            holder.tvInfoVal.setText(sideValues.get(position));
        }
    }

    @Override public InfoViewAdapter.InfoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
            inflate(R.layout.item_info_row, parent, false);
        // Gives every row the fixed height from info_view_row_height, replacing the height in the
        // inflated layout.
        view.setLayoutParams(
            new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(
                    R.dimen.info_view_row_height)));
        lastHolder = new InfoViewAdapter.InfoItemViewHolder(view);

        return lastHolder;
    }

    /**
     * sideValues needs at least this many entries, or sideValues.get in onBindViewHolder throws
     * for the later rows.
     */
    @Override public int getItemCount() {
        return mainValues.size();
    }

    class InfoItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvInfoName) ImageView tv_Name;

        @BindView(R.id.tvInfoValue) TextViewCustomFont tv_Value;

        @BindView(R.id.tvInfoVal) TextViewCustomFont tvInfoVal;

        InfoItemViewHolder(View itemView) {
            super(itemView);
            // Binding happens once per holder; onBindViewHolder only changes the values of views
            // bound here.
            ButterKnife.bind(this, itemView);
        }
    }
}
