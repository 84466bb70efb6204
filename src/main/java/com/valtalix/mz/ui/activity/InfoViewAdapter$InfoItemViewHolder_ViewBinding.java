/*
 * Binds the three views of one info row to the fields of InfoViewAdapter.InfoItemViewHolder, and
 * fails with an exception if the row layout lacks any of them or gives one a different type.
 * unbind clears those fields and may be called only once, because a cleared target makes a second
 * call throw.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class InfoViewAdapter$InfoItemViewHolder_ViewBinding implements Unbinder {
	private InfoViewAdapter.InfoItemViewHolder target;

	public InfoViewAdapter$InfoItemViewHolder_ViewBinding(InfoViewAdapter.InfoItemViewHolder target, View source) {
		this.target = target;

		target.tv_Name = Utils.findRequiredViewAsType(source, R.id.tvInfoName, "field 'tv_Name'",
				ImageView.class);
		target.tv_Value = Utils.findRequiredViewAsType(source, R.id.tvInfoValue, "field 'tv_Value'",
				TextViewCustomFont.class);
		target.tvInfoVal = Utils.findRequiredViewAsType(source, R.id.tvInfoVal, "field 'tvInfoVal'",
				TextViewCustomFont.class);
	}

	@Override
	public void unbind() {
		InfoViewAdapter.InfoItemViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tv_Name = null;
		target.tv_Value = null;
		target.tvInfoVal = null;
	}
}
