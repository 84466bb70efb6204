/*
 * Butter Knife view binding for WhatsAppCleanProcessActivity. It finds the required views by id
 * and assigns them to the activity's fields, and it wires the Done button to onDoneClick. unbind()
 * nulls those fields, removes the click listener and fails if called a second time.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class WhatsAppCleanProcessActivity_ViewBinding implements Unbinder {
	private WhatsAppCleanProcessActivity target;

	/**
	 * Kept so that unbind can remove the click listener from the same view.
	 */
	private View doneButtonView;

	public WhatsAppCleanProcessActivity_ViewBinding(final WhatsAppCleanProcessActivity target, View source) {
		this.target = target;

		View view;
		target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
		target.tvWCleanDescription = Utils.findRequiredViewAsType(source, R.id.tvWCleanDescription, "field 'tvWCleanDescription'", TextViewCustomFont.class);
		target.tvWCleanStatus = Utils.findRequiredViewAsType(source, R.id.tvWCleanStatus, "field 'tvWCleanStatus'", TextViewCustomFont.class);
		// The view is fetched untyped first because it serves both the field and the click
		// listener. castView then checks that it is a Button.
		view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
		target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", Button.class);
		doneButtonView = view;
		// DebouncingOnClickListener drops a click that arrives while another click is still being
		// handled, so rapid taps do not call onDoneClick twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onDoneClick();
			}
		});
	}

	@Override
	public void unbind() {
		WhatsAppCleanProcessActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.customProgressBar = null;
		target.tvWCleanDescription = null;
		target.tvWCleanStatus = null;
		target.btnDone = null;

		// Clearing the listener drops its reference to the activity captured in the constructor.
		doneButtonView.setOnClickListener(null);
		doneButtonView = null;
	}
}
