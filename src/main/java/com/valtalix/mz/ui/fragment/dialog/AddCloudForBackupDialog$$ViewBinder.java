package com.valtalix.mz.ui.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binds the recycler view by id onto the dialog's package-visible field; the field must not be
 * private for this assignment to compile.
 */
public class AddCloudForBackupDialog$$ViewBinder<T extends AddCloudForBackupDialog>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks rv_cloud_account, so the layout and the id must
    // stay in step.
    view = finder.findRequiredView(source, R.id.rv_cloud_account, "field 'rvCloudAccount'");
    target.rvCloudAccount = finder.castView(view, R.id.rv_cloud_account, "field 'rvCloudAccount'");
  }

  @Override
  public void unbind(T target) {
    target.rvCloudAccount = null;
  }
}
