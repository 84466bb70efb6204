/*
 * A file-action dialog with one text field, used to enter a file name. It reports either the
 * trimmed entry or a cancellation through a TextInputCallback. Confirmation is refused with a
 * toast while the field is blank or contains a character from the blocked set. Each time the
 * dialog resumes, focus moves to the field and the soft keyboard is requested after a short delay.
 */
package com.valtalix.mz.appui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.EditTextCustomFont;
import model.FileAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class TextInputFileActionDialog extends FileActionDialog {

  @BindView(R.id.etDialogInput) EditTextCustomFont etDialogInput;

  private TextInputCallback callback;

  public static TextInputFileActionDialog newInstance(
      String title,
      String okText,
      String cancelText,
      int minWidth,
      String input,
      FileAction fileAction,
      String initialText) {

    // Delegates to the base factory with 220 and 300 inserted and the last three values reordered.
    // The cast succeeds only if that factory builds this subtype.
    return (TextInputFileActionDialog)
        FileActionDialog.newInstance(title, okText, cancelText, minWidth, 220, 300, fileAction, input,
            initialText);
  }

  @Override
  public void onCancelAction() {
    // The callback must be set before any cancel or confirm, because neither path checks it for
    // null.
    callback.onCancel();
  }

  @Override
  public void onConfirmAction() {
    // The blank check uses the trimmed text, while the character check scans the untrimmed text.
    // For example, " a.txt " is accepted as "a.txt", "   " is refused, and "a/b" is refused.
    if (etDialogInput.getText().toString().trim().length() > 0
        && !hasInvalidChars(etDialogInput.getText().toString())) {
      callback.onConfirm(etDialogInput.getText().toString().trim());
      dismiss();
    }
    else {
      // On refusal the dialog stays open so the entry can be corrected.
      Toast.makeText(
          getActivity(),
          getResources().getString(R.string.str_valid_file_name),
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void setupInputFields() {
    // Sets the inherited default text and moves the cursor to its end, so "draft" places the
    // cursor at position 5.
    etDialogInput.setText(defaultText);
    if (defaultText != null) {
      etDialogInput.setSelection(defaultText.length());
    }
  }

  public EditTextCustomFont getInputField() {
    return etDialogInput;
  }

  /**
   * Compiles the pattern on each call and returns true as soon as any single blocked character
   * occurs. For example, "a:b" returns true and "a.b" returns false.
   */
  public boolean hasInvalidChars(String name) {
    // matches any of the characters \ / : * ? " < > |
    Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
    Matcher m = p.matcher(name);
    return m.find();
  }

  public void setCallback(TextInputCallback callback) {
    this.callback = callback;
  }

  public interface TextInputCallback {
    void onConfirm(String text);

    void onCancel();
  }

  public void showKeyboard() {
    Timber.d("showKeyboard");
    // The keyboard is requested only if the field actually took focus.
    if (etDialogInput.requestFocus()) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(etDialogInput, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Posting with a 10 ms delay on the current thread's looper moves the focus and keyboard
    // request until after onResume has returned.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        showKeyboard();
      }
    }, 10);
  }

}
