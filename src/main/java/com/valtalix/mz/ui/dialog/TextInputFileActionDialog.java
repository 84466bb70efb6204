/*
 * Extends FileActionDialog with a single text field for entering a file name. It fills the field
 * from defaultText and moves the cursor to the end. Shortly after each resume it focuses the field
 * and shows the soft keyboard. On confirm it either passes the trimmed name to TextInputListener
 * and dismisses, or shows a toast and stays open. setListener must be called before confirm or
 * cancel runs.
 */
package com.valtalix.mz.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindView;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.ui.widget.EditTextCustomFont;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class TextInputFileActionDialog extends FileActionDialog {

  /**
   * Called without a null check in onConfirm and onCancel.
   */
  private TextInputListener listener;

  @BindView(R.id.etDialogInput)
  EditTextCustomFont etDialogInput;

  @Override
  public void onConfirm() {
    // The check needs non-whitespace content and none of the reserved characters. For example, "
    // report  " passes and "report" is sent, while "a:b" or "   " fails.
    if (etDialogInput.getText().toString().trim().length() > 0
        && !hasInvalidChars(etDialogInput.getText().toString())) {
      // Accept only non-empty names without reserved file name characters
      listener.onConfirm(etDialogInput.getText().toString().trim());
      dismiss();
    } else {
      // On invalid input the dialog stays open so the user can edit the name.
      Toast.makeText(
              getActivity(), getResources().getString(R.string.str_valid_file_name), Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override
  public void onCancel() {
    // Only forwards the cancel. No dismiss happens here.
    listener.onCancel();
  }

  @Override
  public void setUpContent() {
    etDialogInput.setText(defaultText);
    // With a null defaultText no selection is set. Otherwise the cursor goes to the end of the
    // prefilled text.
    if (defaultText != null) etDialogInput.setSelection(defaultText.length());
  }

  public static TextInputFileActionDialog newInstance(
          String type,
          String defaultHintText,
          String defaultText,
          int membersLayout,
          String secondaryActionText,
          FileAction fileAction,
          String positiveActionText) {
    // The values 220 and 300 are fixed here, and the caller's secondary and positive labels are
    // passed in the parent's argument order. The cast succeeds only if the parent factory returns
    // an instance of this class.
    return (TextInputFileActionDialog)
            FileActionDialog.newInstance(
                    type,
                    defaultHintText,
                    defaultText,
                    membersLayout,
                    220,
                    300,
                    fileAction,
                    secondaryActionText,
                    positiveActionText);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The keyboard request is posted with a 10 ms delay, so it runs after onResume returns, not
    // inside it.
    @SuppressLint("HandlerLeak") Handler handler = new Handler();
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            TextInputFileActionDialog.this.showKeyboard();
          }
        },
        10);
  }

  public void showKeyboard() {
    Timber.d("showKeyboard");
    // The keyboard is requested only if the field actually took focus.
    if (etDialogInput.requestFocus()) {
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(etDialogInput, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public interface TextInputListener {
    void onConfirm(String name);

    void onCancel();
  }

  public void setListener(TextInputListener listener) {
    this.listener = listener;
  }

  public EditTextCustomFont getInputField() {
    return etDialogInput;
  }

  public boolean hasInvalidChars(String str) {
    // The character class matches backslash, slash, colon, asterisk, question mark, double quote,
    // less-than, greater-than and pipe. A single match anywhere makes the method return true, and
    // the pattern is compiled on every call.
    Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");

    Matcher matcher = pattern.matcher(str);

    return matcher.find();
  }
}
