/*
 * Provides an abstract dialog fragment for file actions that take one line of text input.
 * newInstance writes the title, button labels, layout id, hint, default text and size into the
 * fragment arguments. onCreateDialog reads them back, inflates the layout, binds the views, and
 * then lets the subclass finish the content through setUpContent. onStart applies the stored size
 * to the window. Subclasses supply the confirm and cancel behaviour.
 */
package com.valtalix.mz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.model.FileAction;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.EditTextCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public abstract class FileActionDialog extends DialogFragment {
    /**
     * Read from the arguments in onCreateDialog; it is not applied here, so it is for subclasses,
     * typically inside setUpContent.
     */
    protected String defaultText;
    protected String defaultHintText;
    protected String dialogTitle;

    /**
     * Height and width in dp. onStart converts them to pixels for the window layout.
     */
    private int height;
    private int width;

    private String confirmText;
    private String cancelText;

    /**
     * Root of the inflated layout; it is set in onCreateDialog before setUpContent runs.
     */
    View contentView;

    /**
     * Any layout passed in must contain tvDialogTitle, btnOk, btnCancel and etDialogInput, because
     * binding treats each of them as required.
     */
    private int layoutId;

    @BindView(R.id.tvDialogTitle)
    TextViewCustomFont tvDialogTitle;
    @BindView(R.id.btnOk)
    ButtonCustomFont btnOk;
    @BindView(R.id.btnCancel)
    ButtonCustomFont btnCancel;
    @BindView(R.id.etDialogInput)
    EditTextCustomFont etDialogInput;

    /**
     * Always creates a TextInputFileActionDialog. The argument keys must match the ones
     * onCreateDialog reads back.
     */
    public static FileActionDialog newInstance(String dialogTitle,
                                               String confirmText,
                                               String cancelText,
                                               int layoutId,
                                               int height,
                                               int width,
                                               FileAction fileAction,
                                               String defaultText,
                                               String defaultHintText) {
        FileActionDialog fileActionDialog = new TextInputFileActionDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putString("defaultText", defaultText);
        args.putString("defaultHintText", defaultHintText);
        args.putString("confirm", confirmText);
        args.putString("cancel", cancelText);
        args.putInt("layoutId", layoutId);
        args.putInt("height", height);
        args.putInt("width", width);
        fileActionDialog.setArguments(args);
        return fileActionDialog;
    }

    /**
     * Does not dismiss the dialog; closing after a confirm is left to the subclass's onConfirm.
     */
    @OnClick(R.id.btnOk)
    public void okButtonClick() {
        onConfirm();
    }

    /**
     * The subclass's onCancel runs before the dialog is dismissed.
     */
    @OnClick(R.id.btnCancel)
    public void cancelButtonClick(View v) {
        onCancel();
        dismiss();
    }

    public abstract void onConfirm();

    public abstract void onCancel();

    public abstract void setUpContent();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If there are no arguments, the fields keep their Java defaults: null strings and a
        // layout id, height and width of zero.
        Bundle args = getArguments();
        if (args != null) {
            dialogTitle = args.getString("dialogTitle");
            defaultText = args.getString("defaultText");
            defaultHintText = args.getString("defaultHintText");
            confirmText = args.getString("confirm");
            cancelText = args.getString("cancel");
            layoutId = args.getInt("layoutId");
            height = args.getInt("height");
            width = args.getInt("width");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutId, null);
        // Binding has to happen before the next lines, because the annotated fields are null until
        // ButterKnife fills them from contentView.
        ButterKnife.bind(this, contentView);
        tvDialogTitle.setText(dialogTitle);
        btnOk.setText(confirmText);
        btnCancel.setText(cancelText);

        // Changes only the OK button's text colour: white once the input has at least one
        // character, and createFolderTextColor when it is cleared. The button stays clickable
        // either way. No colour is set here until the text first changes.
        etDialogInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    btnOk.setTextColor(getResources().getColor(R.color.colorWhite));
                } else {
                    btnOk.setTextColor(getResources().getColor(R.color.createFolderTextColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the views are bound and labelled, so the subclass can already use
        // etDialogInput and the fields read above.
        setUpContent();
        builder.setView(contentView);

        // Runs after setUpContent, so a non-empty hint from the arguments replaces any hint set
        // there; an empty or null one leaves the current hint unchanged.
        if (!TextUtils.isEmpty(defaultHintText))
            etDialogInput.setHint(defaultHintText);

        AlertDialog alertDialog = builder.create();
        // Zero spacing on all four sides removes the AlertDialog padding around the custom view.
        alertDialog.setView(contentView, 0, 0, 0, 0);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog; in that case there is no
        // window to size.
        if (getDialog() == null) {
            return;
        }

        // Both dimensions go through DimensionUtils.dpToPx, so height and width are in dp, not
        // pixels.
        getDialog().getWindow().setLayout(DimensionUtils.dpToPx(width), DimensionUtils.dpToPx(height));
    }
}
