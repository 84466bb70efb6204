package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binds the dialog's views and click handlers after the base dialog's own bindings.
 */
public class SelectDestinationFolderDialog$$ViewBinder<T extends SelectDestinationFolderDialog> extends FileActionDialog$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the layout lacks this id, so every layout used with this dialog
    // must contain all four views.
    view = finder.findRequiredView(source, R.id.rv_move_to_options, "field 'rvMoveToOptions'");
    target.rvMoveToOptions = finder.castView(view, R.id.rv_move_to_options, "field 'rvMoveToOptions'");
    view = finder.findRequiredView(source, R.id.tv_move_to_selected_option, "field 'tvSelectedOption'");
    target.tvSelectedOption = finder.castView(view, R.id.tv_move_to_selected_option, "field 'tvSelectedOption'");
    view = finder.findRequiredView(source, R.id.img_add_new_folder, "field 'imgAddNewFolder' and method 'onNewFolderClick'");
    target.imgAddNewFolder = finder.castView(view, R.id.img_add_new_folder, "field 'imgAddNewFolder'");
    // The debouncing listener drops repeated taps that arrive before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNewFolderClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_back, "field 'mBackButton' and method 'onBackButtonClick'");
    target.mBackButton = finder.castView(view, R.id.img_back, "field 'mBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackButtonClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clears the references so the dialog holds no views after they are destroyed.
    target.rvMoveToOptions = null;
    target.tvSelectedOption = null;
    target.imgAddNewFolder = null;
    target.mBackButton = null;
  }
}
