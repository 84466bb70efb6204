/*
 * Ties SocialMediaBackUpIntroDialog to its inflated layout with Butter Knife: the constructor
 * finds three views under the given root, stores two in the dialog's fields and sends all three
 * clicks to the dialog's handlers. unbind() later drops the stored views and may run only once.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SocialMediaBackUpIntroDialog_ViewBinding implements Unbinder {
  private SocialMediaBackUpIntroDialog target;

  public SocialMediaBackUpIntroDialog_ViewBinding(final SocialMediaBackUpIntroDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming this description when the id is absent,
    // so a layout without this view fails here rather than at the first click.
    view = Utils.findRequiredView(source, R.id.tv_social_media_backup_explore_now, "field 'mExploreNow' and method 'onExploreNowClick'");
    target.mExploreNow = Utils.castView(view, R.id.tv_social_media_backup_explore_now, "field 'mExploreNow'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExploreNowClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_social_media_backup_dismiss, "field 'mDismiss' and method 'onDismissClick'");
    target.mDismiss = Utils.castView(view, R.id.tv_social_media_backup_dismiss, "field 'mDismiss'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDismissClick(p0);
      }
    });
    // This view is only wired to onClick and kept in no field, so unbind() has nothing of it to
    // clear.
    view = Utils.findRequiredView(source, R.id.explore, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SocialMediaBackUpIntroDialog target = this.target;
    // A second unbind() call throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mExploreNow = null;
    target.mDismiss = null;
  }
}
