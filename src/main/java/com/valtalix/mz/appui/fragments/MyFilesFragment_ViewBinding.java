/*
 * Connects a MyFilesFragment to its inflated layout. The constructor looks up six views by id and
 * assigns them to the fragment's fields. It also wires three click targets to the fragment's
 * handlers: the add-cloud button and the copy and move entries. The three clicked views are kept
 * in fields so that unbind can detach their listeners later. unbind may run only once per
 * instance; it nulls the fragment's view fields and detaches every listener set here.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MyFilesFragment_ViewBinding implements Unbinder {
  private MyFilesFragment target;

  private View addCloudParentView;

  private View copyParentView;

  private View moveParentView;

  public MyFilesFragment_ViewBinding(final MyFilesFragment target, View source) {
    this.target = target;

    View view;
    target.rvGridLayout = Utils.findRequiredViewAsType(source, R.id.gridLayout, "field 'rvGridLayout'", RecyclerView.class);
    target.rvRecentFiles = Utils.findRequiredViewAsType(source, R.id.rvRecentFiles, "field 'rvRecentFiles'", RecyclerView.class);
    target.btnMoreFiles = Utils.findRequiredViewAsType(source, R.id.btnMoreFiles, "field 'btnMoreFiles'", TextViewCustomFont.class);
    // The add-cloud view is both a field and a click target, so it is looked up once as a plain
    // View and then cast. A missing or wrongly typed view fails here rather than later.
    view = Utils.findRequiredView(source, R.id.btnAddCloudParent, "field 'btnAddCloudParent' and method 'onAddStorageClick'");
    target.btnAddCloudParent = Utils.castView(view, R.id.btnAddCloudParent, "field 'btnAddCloudParent'", FrameLayout.class);
    addCloudParentView = view;
    // Clicks go through a debouncing listener, so a rapid repeat tap is dropped instead of calling
    // onAddStorageClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddStorageClick(v);
      }
    });
    target.recentsLayout = Utils.findRequiredViewAsType(source, R.id.recentsLayout, "field 'recentsLayout'", RelativeLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    // The copy and move entries are only click targets and get no field on the fragment, so this
    // class holds the only reference used for unbinding.
    view = Utils.findRequiredView(source, R.id.tvCopyParent, "method 'onCopyClick'");
    copyParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMoveParent, "method 'onMoveClick'");
    moveParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyFilesFragment target = this.target;
    // A second call finds target already null and throws, so the listener cleanup below never runs
    // on views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvGridLayout = null;
    target.rvRecentFiles = null;
    target.btnMoreFiles = null;
    target.btnAddCloudParent = null;
    target.recentsLayout = null;
    target.nestedScrollView = null;

    addCloudParentView.setOnClickListener(null);
    addCloudParentView = null;
    copyParentView.setOnClickListener(null);
    copyParentView = null;
    moveParentView.setOnClickListener(null);
    moveParentView = null;
  }
}
