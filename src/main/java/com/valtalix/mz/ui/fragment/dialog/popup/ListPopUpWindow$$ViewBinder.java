package com.valtalix.mz.ui.fragment.dialog.popup;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * lv_file_actions_more is optional, so it stays null when the layout lacks it.
 */
public class ListPopUpWindow$$ViewBinder<T extends ListPopUpWindow> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.lv_file_actions_more, null);
    // When the id is missing, showPopUp() fails as soon as it uses the list.
    target.lvFileActionsMore = finder.castView(view, R.id.lv_file_actions_more, "field 'lvFileActionsMore'");
  }

  @Override
  public void unbind(T target) {
    target.lvFileActionsMore = null;
  }
}
