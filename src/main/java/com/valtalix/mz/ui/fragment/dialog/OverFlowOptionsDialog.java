/*
 * Shows a titled dialog with one of three radio groups (sort field, sort order or view) and
 * reports the chosen button to a registered listener when OK is pressed. The id of the overflow
 * menu item that opened it decides which group is shown. newInstance packs the title, that menu
 * item id and the button to preselect into the fragment arguments, and onCreateDialog reads them
 * back, binds the layout and shows only the matching group. onCheckedChanged records the group and
 * button as the selection changes, and onOkClick hands that record to the listener set through
 * setDialogListener before dismissing.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.uiutils.DpToPixelConverter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class OverFlowOptionsDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Width in dp; onStart converts it to pixels for the dialog window.
     */
    private static final int DIALOG_WIDTH = 300;
    private static final String ARG_DIALOG_OVERFLOW_CHECKED_ID = "overflowMenuCheckedId";
    private static final String ARG_DIALOG_OVERFLOW_SELECTED_ID = "overflowMenuSelectedId";
    private static final String ARG_DIALOG_TITLE = "dialogTitle";

    @BindView(R.id.tv_title)
    TextViewCustomFont tvTitle;

    @BindView(R.id.rg_sort)
    RadioGroup rgSortField;

    @BindView(R.id.rg_view)
    RadioGroup rgView;

    @BindView(R.id.rg_sort_order)
    RadioGroup rgSortOrder;

    @BindView(R.id.btn_cancel)
    Button btnCancel;

    @BindView(R.id.btn_ok)
    Button btnConfirm;

    /**
     * mRadioGroup and mCheckedId hold the last selection seen by onCheckedChanged; while
     * mRadioGroup is null or mCheckedId is -1, onOkClick reports nothing.
     */
    private RadioGroup mRadioGroup = null;
    private String mTitle;
    private int mOverFlowMenuSelectedId;
    private int mOverFlowMenuCheckedId;
    private int mCheckedId = -1;

    /**
     * Values go through the argument Bundle so the framework can restore them when it recreates
     * the fragment; overFlowMenuId chooses the group and checkedId is the button to preselect.
     */
    public static OverFlowOptionsDialog newInstance(String title, int overFlowMenuId, int checkedId) {
        OverFlowOptionsDialog overFlowOptionsDialog = new OverFlowOptionsDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DIALOG_TITLE, title);
        args.putInt(ARG_DIALOG_OVERFLOW_SELECTED_ID, overFlowMenuId);
        args.putInt(ARG_DIALOG_OVERFLOW_CHECKED_ID, checkedId);
        overFlowOptionsDialog.setArguments(args);
        return overFlowOptionsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a null title and menu id 0, which
        // matches no case in the switch below.
        if (args != null) {
            mTitle = args.getString(ARG_DIALOG_TITLE);
            mOverFlowMenuSelectedId = args.getInt(ARG_DIALOG_OVERFLOW_SELECTED_ID);
            mOverFlowMenuCheckedId = args.getInt(ARG_DIALOG_OVERFLOW_CHECKED_ID);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_overflow_options, null);
        // Binding must happen before any annotated view is touched; it also wires the OK and
        // Cancel click handlers.
        ButterKnife.bind(OverFlowOptionsDialog.this, dialogView);

        tvTitle.setText(mTitle);

        // Each case registers this dialog as listener before calling check, so the preselected
        // button fires onCheckedChanged and pressing OK without touching anything still reports
        // that id. If the id matches no case, no group gets a listener and OK only dismisses.
        switch (mOverFlowMenuSelectedId) {
            case R.id.tv_sort:
                rgSortOrder.setVisibility(View.GONE);
                rgView.setVisibility(View.GONE);
                rgSortField.setVisibility(View.VISIBLE);
                rgSortField.setOnCheckedChangeListener(this);
                rgSortField.check(mOverFlowMenuCheckedId);
                break;

            case R.id.tv_sort_order:
                rgSortOrder.setVisibility(View.VISIBLE);
                rgSortOrder.setOnCheckedChangeListener(this);
                rgSortOrder.check(mOverFlowMenuCheckedId);
                rgView.setVisibility(View.GONE);
                rgSortField.setVisibility(View.GONE);
                break;

            case R.id.tv_view:
                rgSortOrder.setVisibility(View.GONE);
                rgView.setVisibility(View.VISIBLE);
                rgView.setOnCheckedChangeListener(this);
                rgView.check(mOverFlowMenuCheckedId);
                rgView.findViewById(mOverFlowMenuCheckedId);
                rgSortField.setVisibility(View.GONE);
                break;
        }

        builder.setView(dialogView);

        final AlertDialog resultDialog = builder.create();
        // Zero spacing on all four sides places the custom layout flush with the dialog's edges.
        resultDialog.setView(dialogView, 0, 0, 0, 0);
        return resultDialog;
    }

    /**
     * Only records the change; nothing reaches the listener until OK is pressed.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        mRadioGroup = radioGroup;
        mCheckedId = checkedId;
    }

    private OverFlowOptionsDialogListener overFlowOptionsDialogListener;

    public interface OverFlowOptionsDialogListener {
        void radioGroupChecked(RadioGroup radioGroup, int checkedId);
    }

    public void setDialogListener(OverFlowOptionsDialogListener overFlowOptionsDialogListener) {
        this.overFlowOptionsDialogListener = overFlowOptionsDialogListener;
    }

    /**
     * The dialog window exists once the fragment has started, so its size is set here: a fixed
     * width and a height that follows the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(DpToPixelConverter.convertDpToPx(DIALOG_WIDTH), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @OnClick(R.id.btn_ok)
    public void onOkClick(View view) {
        // A cleared group reports -1, which this check filters out along with the case where no
        // change was ever recorded; setDialogListener must have been called before a selection is
        // confirmed.
        if (mRadioGroup != null && mCheckedId >= 0) {
            overFlowOptionsDialogListener.radioGroupChecked(mRadioGroup, mCheckedId);
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick(View view) {
        dismiss();
    }
}
