/*
 * Binds each view field of NewsLetterSignUpActivity to its view in source by resource id and type.
 * Utils.findRequiredViewAsType fails if a view is missing or has the wrong type. unbind later
 * nulls the same fields so the activity no longer holds the views. All lookups happen in the
 * constructor, and unbind may run only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class NewsLetterSignUpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private NewsLetterSignUpActivity target;

  /**
   * Each lookup passes a description naming the field, used in the error raised when the id is
   * absent or the view has another type. A new bound field needs a matching line here and one in
   * unbind.
   */
  public NewsLetterSignUpActivity_ViewBinding(NewsLetterSignUpActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtSignupTitle = Utils.findRequiredViewAsType(source, R.id.txt_signup_title, "field 'txtSignupTitle'", TextViewCustomFont.class);
    target.requestErr = Utils.findRequiredViewAsType(source, R.id.txt_request_error, "field 'requestErr'", TextViewCustomFont.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", TextInputEditText.class);
    target.etEmailLayout = Utils.findRequiredViewAsType(source, R.id.etEmailLayout, "field 'etEmailLayout'", TextInputLayout.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", TextInputEditText.class);
    target.etLastNameLayout = Utils.findRequiredViewAsType(source, R.id.etLastNameLayout, "field 'etLastNameLayout'", TextInputLayout.class);
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", TextInputEditText.class);
    target.etFirstNameLayout = Utils.findRequiredViewAsType(source, R.id.etFirstNameLayout, "field 'etFirstNameLayout'", TextInputLayout.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextViewCustomFont.class);
    target.txtAccept = Utils.findRequiredViewAsType(source, R.id.txtAccept, "field 'txtAccept'", TextViewCustomFont.class);
    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.txtCancel, "field 'txtCancel'", TextViewCustomFont.class);
    target.laySignUp = Utils.findRequiredViewAsType(source, R.id.laySignUp, "field 'laySignUp'", ConstraintLayout.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
    target.txtContinue = Utils.findRequiredViewAsType(source, R.id.txtContinue, "field 'txtContinue'", TextViewCustomFont.class);
    target.txtResend = Utils.findRequiredViewAsType(source, R.id.txtResend, "field 'txtResend'", TextViewCustomFont.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextViewCustomFont.class);
    target.layContinue = Utils.findRequiredViewAsType(source, R.id.layContinue, "field 'layContinue'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    NewsLetterSignUpActivity target = this.target;
    // A second call throws instead of doing nothing, because the first call already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views, so they can be collected
    // even if the activity object lives on.
    target.toolbar = null;
    target.txtSignupTitle = null;
    target.requestErr = null;
    target.etEmail = null;
    target.etEmailLayout = null;
    target.etLastName = null;
    target.etLastNameLayout = null;
    target.etFirstName = null;
    target.etFirstNameLayout = null;
    target.txtDescription = null;
    target.txtAccept = null;
    target.txtCancel = null;
    target.laySignUp = null;
    target.imgClose = null;
    target.txtContinue = null;
    target.txtResend = null;
    target.txtInfo = null;
    target.layContinue = null;
  }
}
