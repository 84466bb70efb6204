/*
 * Binds the survey screen's toolbar, send button and RecyclerView from a root view and routes taps
 * on the send button to the activity's onClick. unbind clears those fields and removes the
 * listener; a second unbind throws.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FenneDexTroubleShootingSurveyActivity_ViewBinding implements Unbinder {
  private FenneDexTroubleShootingSurveyActivity target;

  /**
   * Kept so that unbind can detach the listener from the same view.
   */
  private View sendLogView;

  public FenneDexTroubleShootingSurveyActivity_ViewBinding(
      final FenneDexTroubleShootingSurveyActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView throws an exception naming both the field and the onClick method if the id
    // is missing; castView then checks the view's type.
    view = Utils.findRequiredView(source, R.id.txtSendLog, "field 'txtSendLog' and method 'onClick'");
    target.txtSendLog = Utils.castView(view, R.id.txtSendLog, "field 'txtSendLog'", TextViewCustomFont.class);
    sendLogView = view;
    // Debounced, so a fast double tap leads to only one buildSummary call.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick();
          }
        });
    target.surveyRecyclerview = Utils.findRequiredViewAsType(source, R.id.surveyRecyclerview, "field 'surveyRecyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FenneDexTroubleShootingSurveyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;



    target.toolbar = null;
    target.txtSendLog = null;
    target.surveyRecyclerview = null;

    sendLogView.setOnClickListener(null);
    sendLogView = null;

  }
}
