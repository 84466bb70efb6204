/*
 * Builds a sort-options dialog from values stored in its argument bundle. It shows a radio group
 * of sort fields and two order buttons only when the opening menu id is the sort entry. Each
 * change in the radio group is recorded in selectedGroup and selectedId. A press on either order
 * button then reports that choice, with the pressed button's id as the order, to the registered
 * OnSortChangeListener and dismisses the dialog. setSortListener has to be called before the user
 * can press a button while a choice is recorded.
 */
package com.valtalix.mz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class OverFlowOptionsDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

  /**
   * Both click handlers call this without a null check once a choice is recorded, so it must be
   * set before the dialog is used.
   */
  private OnSortChangeListener sortListener;
  /**
   * The group and id last reported by onCheckedChanged. They start as null and -1, and while they
   * stay so neither button reports anything.
   */
  private RadioGroup selectedGroup = null;
  private int selectedId = -1;
  /**
   * checkedMenuId is the radio button id checked when the dialog is built. selectedMenuId decides
   * whether the sort controls are wired at all.
   */
  private int checkedMenuId;
  private int selectedMenuId;
  private boolean showType;
  private boolean showSize;
  private boolean showDefault;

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

  @BindView(R.id.rb_sort_size)
  RadioButton rbSortSize;

  @BindView(R.id.rb_sort_default)
  RadioButton rbSortDefault;

  private String dialogTitle;

  public interface OnSortChangeListener {
    void onSortChanged(RadioGroup radioGroup, int sortOption, int sortOrder);
  }

  /**
   * Reports the recorded field with R.id.btn_desc as the order value, then dismisses whether or
   * not anything was reported.
   */
  @OnClick(R.id.btn_desc)
  public void onOkClick(View v) {
    if (selectedGroup != null && selectedId >= 0) {
      sortListener.onSortChanged(selectedGroup, selectedId, R.id.btn_desc);
    }
    dismiss();
  }

  /**
   * Same as onOkClick but passes R.id.btn_asc as the order value.
   */
  @OnClick(R.id.btn_asc)
  public void onCancelClick(View v) {
    if (selectedGroup != null && selectedId >= 0) {
      sortListener.onSortChanged(selectedGroup, selectedId, R.id.btn_asc);
    }
    dismiss();
  }

  /**
   * The string keys used here must match the keys onCreateDialog reads back.
   */
  public static OverFlowOptionsDialog newInstance(
      String dialogTitle,
      int overflowMenuSelectedId,
      int overflowMenuCheckedId,
      boolean showType,
      boolean showSize,
      boolean showDefault) {
    OverFlowOptionsDialog myFragment = new OverFlowOptionsDialog();

    Bundle args = new Bundle();
    args.putString("dialogTitle", dialogTitle);
    args.putInt("overflowMenuSelectedId", overflowMenuSelectedId);
    args.putInt("overflowMenuCheckedId", overflowMenuCheckedId);
    args.putBoolean("showType", showType);
    args.putBoolean("showSize", showSize);
    args.putBoolean("showDefault", showDefault);
    myFragment.setArguments(args);

    return myFragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Without arguments the fields keep their defaults: ids are 0 and all three show flags are
    // false, which hides every radio button below.
    if (args != null) {
      dialogTitle = args.getString("dialogTitle");
      selectedMenuId = args.getInt("overflowMenuSelectedId");
      checkedMenuId = args.getInt("overflowMenuCheckedId");
      showType = args.getBoolean("showType");
      showSize = args.getBoolean("showSize");
      showDefault = args.getBoolean("showDefault");
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View dialogView = inflater.inflate(R.layout.dialog_overflow_options, null);
    ButterKnife.bind(this, dialogView);

    tvTitle.setText(dialogTitle);

    if (!showType) {
      rbSortType.setVisibility(View.GONE);
    }

    if (!showSize) {
      rbSortSize.setVisibility(View.GONE);
    }

    if (!showDefault) {
      rbSortDefault.setVisibility(View.GONE);
    }

    // For any other menu id the group never gets this listener, so selectedId stays -1 and both
    // buttons only dismiss.
    if (selectedMenuId == R.id.sort) {
      rgSortField.setVisibility(View.VISIBLE);
      btnsAscDesc.setVisibility(View.VISIBLE);
      // The listener is registered before check() so a preselected id is recorded when check()
      // changes the checked button. For example, if checkedMenuId is R.id.rb_sort_size, tapping
      // ascending at once reports rg_sort, rb_sort_size and btn_asc. A checkedMenuId of -1 clears
      // the group, and nothing is reported.
      rgSortField.setOnCheckedChangeListener(this);
      rgSortField.check(checkedMenuId);
    }

    builder.setView(dialogView);
    AlertDialog dialog = builder.create();
    // Sets the same view again with zero spacing on all four sides.
    dialog.setView(dialogView, 0, 0, 0, 0);

    return dialog;
  }

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int i) {
    selectedGroup = radioGroup;
    selectedId = i;
  }

  public void setSortListener(OnSortChangeListener sortListener) {
    this.sortListener = sortListener;
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog() is null when the fragment is not shown as a dialog, so resizing is skipped.
    if (getDialog() == null) return;
    // The width is 300 passed through DimensionUtils.dpToPx, and the height wraps the content.
    // Both are applied on each start, once the dialog window exists.
    int width = DimensionUtils.dpToPx(300);
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setLayout(width, height);
  }
}
