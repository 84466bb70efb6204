/*
 * Shows a titled sort dialog in which a radio group picks a sort field and two buttons each report
 * that field along with the id of the pressed button. newInstance packs every setting into the
 * fragment arguments. onCreateDialog unpacks them, hides the radio buttons that were not asked for
 * and, for the sort menu, wires up and pre-checks the group. onCheckedChanged keeps the latest
 * group and id in fields, and the two click handlers read those fields before dismissing. The
 * listener lives only in a field, so setListener must be called again after every creation.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.DisplayUtils;

public class OverFlowOptionsDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.tv_title)
    TextViewCustomFont tvTitle;

    @BindView(R.id.btn_desc)
    ButtonCustomFont btnDesc;

    @BindView(R.id.btn_asc)
    ButtonCustomFont btnAsc;

    @BindView(R.id.rg_sort)
    RadioGroup rgSortField;

    @BindView(R.id.btns_asc_desc)
    LinearLayout btnsAscDesc;

    @BindView(R.id.rb_sort_type)
    RadioButton rbSortType;

    @BindView(R.id.rb_sort_default)
    RadioButton rbSortDefault;

    @BindView(R.id.rb_sort_size)
    RadioButton rbSortSize;

    private String title;
    /**
     * Id of the menu item the dialog was opened for; only R.id.sort makes the sort controls
     * visible and wired.
     */
    private int selectedOptionId;
    private int checkedSortId;
    private boolean showType;
    private boolean showSize;
    private boolean showDefault;
    private SortOptionListener listener;
    /**
     * Last group and id seen by onCheckedChanged; null and -1 mean nothing is checked yet, and
     * both click handlers then report nothing.
     */
    private RadioGroup checkedGroup = null;
    private int checkedId = -1;

    /**
     * The keys written here must match the ones onCreateDialog reads back.
     */
    public static OverFlowOptionsDialog newInstance(
            String title,
            int selectedOverFlowMenu,
            int checkedSortId,
            boolean showType,
            boolean showSize,
            boolean showDefault) {
        OverFlowOptionsDialog fragment = new OverFlowOptionsDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        args.putInt("overflowMenuSelectedId", selectedOverFlowMenu);
        args.putInt("overflowMenuCheckedId", checkedSortId);
        args.putBoolean("showType", showType);
        args.putBoolean("showSize", showSize);
        args.putBoolean("showDefault", showDefault);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SortOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a null title, ids of 0 and all three
        // show flags false, so all three optional radio buttons are hidden and the sort controls
        // are not wired.
        if (args != null) {
            title = args.getString("dialogTitle");
            selectedOptionId = args.getInt("overflowMenuSelectedId");
            checkedSortId = args.getInt("overflowMenuCheckedId");
            showType = args.getBoolean("showType");
            showSize = args.getBoolean("showSize");
            showDefault = args.getBoolean("showDefault");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_overflow_options, null);
        ButterKnife.bind(this, dialogView);
        tvTitle.setText(title);

        if (!showType) rbSortType.setVisibility(View.GONE);
        if (!showSize) rbSortSize.setVisibility(View.GONE);
        if (!showDefault) rbSortDefault.setVisibility(View.GONE);

        if (selectedOptionId == R.id.sort) {
            rgSortField.setVisibility(View.VISIBLE);
            btnsAscDesc.setVisibility(View.VISIBLE);
            // The listener is attached before check so that the initial check already passes
            // through onCheckedChanged; otherwise pressing a button without touching the group
            // would report nothing. A checkedSortId of -1 leaves the group empty, and checkedId
            // stays negative until the user picks a field.
            rgSortField.setOnCheckedChangeListener(this);
            rgSortField.check(checkedSortId);
        }
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Setting the same view again with zero spacing on each side stops the dialog frame from
        // adding padding around the layout.
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        // Fixes the window width at DisplayUtils.dpToPx(300) and lets the height follow the
        // content; the null check covers a fragment that has no dialog.
        getDialog().getWindow().setLayout(DisplayUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkedGroup = group;
        this.checkedId = checkedId;
    }

    @OnClick(R.id.btn_asc)
    public void onCancelClick(View v) {
        // Reports only when a field has been checked and a listener is set; the dialog closes
        // either way.
        if (null != checkedGroup && checkedId >= 0 && listener != null) {
            // listener is missing after the system recreates the dialog (on rotation).
            listener.onOptionSelected(checkedGroup, checkedId, R.id.btn_asc);
        }
        dismiss();
    }

    @OnClick(R.id.btn_desc)
    public void onOkClick(View v) {
        if (null != checkedGroup && checkedId >= 0 && listener != null) {
            listener.onOptionSelected(checkedGroup, checkedId, R.id.btn_desc);
        }
        dismiss();
    }

    public interface SortOptionListener {
        /**
         * selectedSortOrder receives the id of the pressed button, R.id.btn_asc or R.id.btn_desc,
         * while checkedId is the view id of the checked radio button.
         */
        void onOptionSelected(RadioGroup radioGroup, int checkedId, int selectedSortOrder);
    }
}
