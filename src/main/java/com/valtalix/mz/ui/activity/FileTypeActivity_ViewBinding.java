/*
 * Binds the file-type screen's views to fields of FileTypeActivity and sends two clicks, the
 * file-operation button and cancel, to its handler methods. The constructor looks up each view by
 * id in the given root and assigns it to the activity. It also keeps the two clickable views so
 * that unbind can later detach their listeners. unbind may run only once, and afterwards the
 * activity's view fields are null.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FileTypeActivity_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and cleared by unbind; a null value is what marks the bindings as
	 * already released.
	 */
	private FileTypeActivity target;

	/**
	 * Held only so unbind can remove the click listener set on the cancel view.
	 */
	private View cancelView;

	/**
	 * Held so unbind can detach the listener; the same view is also stored in the activity as
	 * btnFileOperation.
	 */
	private View fileOperationView;

	public FileTypeActivity_ViewBinding(final FileTypeActivity target, View source) {
		this.target = target;

		View view;
		// Each required lookup throws an exception naming the quoted field when source lacks the
		// id or the view has another type, so a layout missing any of these ids fails at bind time
		// rather than later.
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.rvSourceFilters = Utils.findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'",
				RecyclerView.class);
		target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
		target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'",
				ImageView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles,
				"field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'",
				LinearLayout.class);
		target.tVEmptyDesc = Utils.findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'",
				TextViewCustomFont.class);
		target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'",
				RelativeLayout.class);
		target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'",
				LinearLayout.class);
		target.selectioAllLayout = Utils.findRequiredViewAsType(source, R.id.selectioAllLayout,
				"field 'selectioAllLayout'", CheckBox.class);
		target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'",
				ConstraintLayout.class);
		// The file-operation view is both a field and a click target, so it is found once, cast
		// and type-checked for the field, and remembered for unbind.
		view = Utils.findRequiredView(source, R.id.btnFileOperation, "field 'btnFileOperation' and method 'onFileOperationClick'");
		target.btnFileOperation = Utils.castView(view, R.id.btnFileOperation, "field 'btnFileOperation'",
				TextViewCustomFont.class);
		fileOperationView = view;
		// DebouncingOnClickListener drops a click that arrives before the previous one has been
		// handled, so a fast double tap starts the operation once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onFileOperationClick(v);
			}
		});
		// The cancel view has no field in the activity; only its click is bound.
		view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onCancelClick'");
		cancelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCancelClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		FileTypeActivity target = this.target;
		// A second call fails instead of silently repeating the cleanup.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields stops the activity from holding on to views after unbinding.
		target.toolbar = null;
		target.rvSourceFilters = null;
		target.rvFile = null;
		target.imgLoadingFiles = null;
		target.swipeRefreshLayout = null;
		target.llEmptyLayout = null;
		target.tVEmptyDesc = null;
		target.llBottomMenu = null;
		target.selectionLayout = null;
		target.selectioAllLayout = null;
		target.cLParent = null;
		target.btnFileOperation = null;

		// The anonymous listeners capture target, so removing them breaks the link from the views
		// back to the activity.
		fileOperationView.setOnClickListener(null);
		fileOperationView = null;
		cancelView.setOnClickListener(null);
		cancelView = null;
	}
}
