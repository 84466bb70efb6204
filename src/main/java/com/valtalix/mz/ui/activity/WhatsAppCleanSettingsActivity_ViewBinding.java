/*
 * Binds the activity's view fields by id and wires the clean button to cleanWhatsAppMedia; unbind
 * reverses both. The required lookups throw when an id is absent from source, so the layout must
 * contain every bound view.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class WhatsAppCleanSettingsActivity_ViewBinding implements Unbinder {
	private WhatsAppCleanSettingsActivity target;

	/**
	 * Kept so that unbind can detach the click listener after the activity's own button field has
	 * been cleared.
	 */
	private View cleanButtonView;

	public WhatsAppCleanSettingsActivity_ViewBinding(final WhatsAppCleanSettingsActivity target, View source) {
		this.target = target;

		View view;
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.tvWCleanSize = Utils.findRequiredViewAsType(source, R.id.tvWCleanSize, "field 'tvWCleanSize'", TextViewCustomFont.class);
		target.tvWCleanText = Utils.findRequiredViewAsType(source, R.id.tvWCleanText, "field 'tvWCleanText'", TextViewCustomFont.class);
		target.tvSelectItems = Utils.findRequiredViewAsType(source, R.id.tvSelectItems, "field 'tvSelectItems'", TextViewCustomFont.class);
		target.rvWClean = Utils.findRequiredViewAsType(source, R.id.rvWClean, "field 'rvWClean'", RecyclerView.class);
		target.btnWCleanParent = Utils.findRequiredViewAsType(source, R.id.btnWCleanParent, "field 'btnWCleanParent'", LinearLayout.class);
		// A single lookup serves both the btnWClean field and the click binding.
		view = Utils.findRequiredView(source, R.id.btnWClean, "field 'btnWClean' and method 'cleanWhatsAppMedia'");
		target.btnWClean = Utils.castView(view, R.id.btnWClean, "field 'btnWClean'", ButtonCustomFont.class);
		cleanButtonView = view;
		// The debouncing listener ignores repeated clicks that arrive in quick succession, which
		// keeps the dialog from being opened twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.cleanWhatsAppMedia();
			}
		});
		target.imgWCleanEmpty = Utils.findRequiredViewAsType(source, R.id.imgWCleanEmpty, "field 'imgWCleanEmpty'", ImageView.class);
	}

	@Override
	public void unbind() {
		WhatsAppCleanSettingsActivity target = this.target;
		// A second call finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.tvWCleanSize = null;
		target.tvWCleanText = null;
		target.tvSelectItems = null;
		target.rvWClean = null;
		target.btnWCleanParent = null;
		target.btnWClean = null;
		target.imgWCleanEmpty = null;

		// Removing the listener leaves the view without its reference to the activity.
		cleanButtonView.setOnClickListener(null);
		cleanButtonView = null;
	}
}
