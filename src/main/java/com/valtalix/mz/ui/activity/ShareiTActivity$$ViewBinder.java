package com.valtalix.mz.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.EditTextCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds five views and four click targets; findRequiredView fails if an id is missing from the
 * layout.
 */
public class ShareiTActivity$$ViewBinder<T extends com.valtalix.mz.ui.activity.ShareiTActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View toolbarView = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(toolbarView, R.id.toolbar, "field 'toolbar'");
    View titleView = (View) finder.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvTitle'");
    target.tvTitle = (TextViewCustomFont) finder.castView(titleView, R.id.tv_toolbar_title, "field 'tvTitle'");
    View userLayoutView = (View) finder.findRequiredView(source, R.id.shareItUserLayout, "field 'rlShareItUserLayout'");
    target.rlShareItUserLayout = (RelativeLayout) finder.castView(userLayoutView, R.id.shareItUserLayout, "field 'rlShareItUserLayout'");
    View userInputView = (View) finder.findRequiredView(source, R.id.et_dialog_user_input, "field 'etUserInput'");
    target.etUserInput = (EditTextCustomFont) finder.castView(userInputView, R.id.et_dialog_user_input, "field 'etUserInput'");
    View mainLayoutView = (View) finder.findRequiredView(source, R.id.shareItMainLayout, "field 'shareItMainLayout'");
    target.shareItMainLayout = (RelativeLayout) finder.castView(mainLayoutView, R.id.shareItMainLayout, "field 'shareItMainLayout'");
    // Click-only ids get no field, so unbind has nothing to clear for them.
    View backView = (View) finder.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick(v);
      }
    });
    View sendView = (View) finder.findRequiredView(source, R.id.rlsendButtonLayout, "method 'sendFiles'");
    sendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFiles(v);
      }
    });
    View receiveView = (View) finder.findRequiredView(source, R.id.rlReceiveButtonLayout, "method 'ReceiveFiles'");
    receiveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReceiveFiles(v);
      }
    });
    View saveView = (View) finder.findRequiredView(source, R.id.tv_save_proceed, "method 'saveAndProceed'");
    saveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveAndProceed(v);
      }
    });
  }

  /**
   * Only fields are nulled; the click listeners stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.tvTitle = null;
    target.rlShareItUserLayout = null;
    target.etUserInput = null;
    target.shareItMainLayout = null;
  }
}
