/*
 * Connects FolderContentActivity to the views of its layout and sends three clicks, the
 * file-operation button, the music button and cancel, to its handler methods. The constructor
 * resolves every view by id from the supplied root and stores it in the activity, while keeping
 * the three clicked views in its own fields. unbind reverses this. It nulls the activity's view
 * fields, detaches the three listeners and refuses a second call.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FolderContentActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null while bound; unbind nulls it and uses that as its already-cleared check.
	 */
	private FolderContentActivity target;

	/**
	 * These three views are held only so unbind can detach their listeners; fabMusic and
	 * btnFileOperation are also exposed on the activity, while the cancel view is not.
	 */
	private View musicFabView;

	private View fileOperationView;

	private View cancelView;

	public FolderContentActivity_ViewBinding(final FolderContentActivity target, View source) {
		this.target = target;

		View view;
		// A required lookup throws when source lacks the id or the view is of another class, with
		// the quoted field text in the message, so layout changes surface here at bind time.
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragmentContainer, "field 'frameLayout'",
				FrameLayout.class);
		target.rvBreadCrumb = Utils.findRequiredViewAsType(source, R.id.rvBreadcrumb, "field 'rvBreadCrumb'",
				RecyclerView.class);
		target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'",
				ImageView.class);
		target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'",
				ImageView.class);
		target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'relativeLayout'",
				RelativeLayout.class);
		target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'",
				LinearLayout.class);
		target.selectioAllLayout = Utils.findRequiredViewAsType(source, R.id.selectioAllLayout,
				"field 'selectioAllLayout'", CheckBox.class);
		target.tvNewFolderSelect = Utils.findRequiredViewAsType(source, R.id.tvNewFolderSelect,
				"field 'tvNewFolderSelect'", TextViewCustomFont.class);
		target.llBottomMenuFileOperation = Utils.findRequiredViewAsType(source, R.id.llBottomMenuFileOperation,
				"field 'llBottomMenuFileOperation'", RelativeLayout.class);
		// Found once with findRequiredView because the same view needs both a typed field and a
		// listener; castView then checks its type against TextViewCustomFont.
		view = Utils.findRequiredView(source, R.id.btnFileOperation, "field 'btnFileOperation' and method 'onFileOperationClick'");
		target.btnFileOperation = Utils.castView(view, R.id.btnFileOperation, "field 'btnFileOperation'",
				TextViewCustomFont.class);
		fileOperationView = view;
		// The debouncing listener ignores a repeat click while the previous one is still being
		// handled, so a double tap triggers one operation.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onFileOperationClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.fab_music, "field 'fabMusic' and method 'onMusicFabClick'");
		// fab_music is cast to LinearLayout, so the layout element must be a LinearLayout or a
		// subclass, or binding throws.
		target.fabMusic = Utils.castView(view, R.id.fab_music, "field 'fabMusic'", LinearLayout.class);
		musicFabView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onMusicFabClick(v);
			}
		});
		// Cancel is bound for its click only; the activity gets no field for it.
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
		FolderContentActivity target = this.target;
		// Throws if unbind was already called, which keeps the cleanup one-shot.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.frameLayout = null;
		target.rvBreadCrumb = null;
		target.imgStorageType = null;
		target.imgLoadingFiles = null;
		target.relativeLayout = null;
		target.selectionLayout = null;
		target.selectioAllLayout = null;
		target.tvNewFolderSelect = null;
		target.llBottomMenuFileOperation = null;
		target.btnFileOperation = null;
		target.fabMusic = null;

		// Each listener captures target, so clearing them stops the views from keeping the
		// activity reachable.
		fileOperationView.setOnClickListener(null);
		fileOperationView = null;
		musicFabView.setOnClickListener(null);
		musicFabView = null;
		cancelView.setOnClickListener(null);
		cancelView = null;
	}
}
