package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binds the dialog's views and click handlers after the base dialog's own bindings.
 */
public class SelectDestinationFolderDialog_ViewBinding extends FileActionDialog_ViewBinding {
  private SelectDestinationFolderDialog target;

  public SelectDestinationFolderDialog_ViewBinding(final SelectDestinationFolderDialog target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks this id, so every layout used with this dialog
    // must contain all four views.
    view = Utils.findRequiredView(source, R.id.rv_move_to_options, "field 'rvMoveToOptions'");
    target.rvMoveToOptions = Utils.castView(view, R.id.rv_move_to_options, "field 'rvMoveToOptions'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_move_to_selected_option, "field 'tvSelectedOption'");
    target.tvSelectedOption = Utils.castView(view, R.id.tv_move_to_selected_option, "field 'tvSelectedOption'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_add_new_folder, "field 'imgAddNewFolder' and method 'onNewFolderClick'");
    target.imgAddNewFolder = Utils.castView(view, R.id.img_add_new_folder, "field 'imgAddNewFolder'", ImageView.class);
    // The debouncing listener drops repeated taps that arrive before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNewFolderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mBackButton' and method 'onBackButtonClick'");
    target.mBackButton = Utils.castView(view, R.id.img_back, "field 'mBackButton'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectDestinationFolderDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the references so the dialog holds no views after they are destroyed.
    target.rvMoveToOptions = null;
    target.tvSelectedOption = null;
    target.imgAddNewFolder = null;
    target.mBackButton = null;
    super.unbind();
  }
}
