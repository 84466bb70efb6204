/*
 * Displays info rows from two parallel string lists and an icon array, one row per entry of the
 * main list. Each row's icon, main text and side text come from the same index, so the side list
 * and icon array must hold at least as many entries as the main list. Rows with an empty main
 * value keep their space but show nothing.
 */
package com.valtalix.mz.ui.activity;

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
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;

public class InfoViewAdapter extends RecyclerView.Adapter {
	TypedArray icons;
	List<String> mainValues, sideValues;
	InfoItemViewHolder lastHolder;
	Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemHolder((InfoItemViewHolder) holder, position);
	}

	InfoViewAdapter(Context context, TypedArray icons, List<String> mainValues, List<String> sideValues) {
		this.mainValues = mainValues;
		this.icons = icons;
		this.context = context;
		this.sideValues = sideValues;
	}

	public InfoItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false and then replacing the layout params makes every row
		// full parent width and info_view_row_height tall, whatever the row layout declares.
		View view = LayoutInflater.from(context).inflate(R.layout.item_info_row, parent, false);
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
				.getDimensionPixelOffset(R.dimen.info_view_row_height));
		view.setLayoutParams(layoutParams);
		lastHolder = new InfoItemViewHolder(view);
		return lastHolder;
	}


	public void bindItemHolder(InfoItemViewHolder holder, int position) {
		// An empty or null main value hides all three views with INVISIBLE rather than GONE, so
		// the row keeps its height as a blank gap.
		if (TextUtils.isEmpty(mainValues.get(position))) {
			holder.tv_Name.setVisibility(View.INVISIBLE);
			holder.tv_Value.setVisibility(View.INVISIBLE);
			holder.tvInfoVal.setVisibility(View.INVISIBLE);
		} else {
			// Views are recycled, so a row that was hidden earlier must be made visible again
			// before it is filled.
			holder.tv_Name.setVisibility(View.VISIBLE);
			holder.tv_Value.setVisibility(View.VISIBLE);
			holder.tvInfoVal.setVisibility(View.VISIBLE);
			// getResourceId returns -1 when the array has no resource at this position.
			holder.tv_Name.setImageResource(icons.getResourceId(position, -1));
			holder.tv_Value.setText(mainValues.get(position));
			holder.tvInfoVal.setText(sideValues.get(position));
		}
	}

	@Override
	public int getItemCount() {
		return mainValues.size();
	}

	class InfoItemViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.tvInfoName)
		ImageView tv_Name;
		@BindView(R.id.tvInfoValue)
		TextViewCustomFont tv_Value;
		@BindView(R.id.tvInfoVal)
		TextViewCustomFont tvInfoVal;

		InfoItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
