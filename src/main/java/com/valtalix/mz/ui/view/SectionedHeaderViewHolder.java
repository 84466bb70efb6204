/*
 * Holds a RecyclerView section header row. ButterKnife fills mHeader with the tv_sectionedHeader
 * view when the holder is constructed.
 */
package com.valtalix.mz.ui.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class SectionedHeaderViewHolder extends RecyclerView.ViewHolder
{
	@BindView(R.id.tv_sectionedHeader) public TextViewCustomFont mHeader;

    protected SectionedHeaderViewHolder(View itemView)
    {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
}
