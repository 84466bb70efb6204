/*
 * Lets the user pick the weekdays for automatic backup from a list and stores the choice in
 * PreferencesManager. onCreateDialog inflates the layout and builds the adapter from all weekday
 * names plus the days already saved in PreferencesManager. It then attaches the adapter to a
 * vertical list. On OK the adapter's current selection is written back and the listener is told;
 * Cancel closes without saving.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.adapter.SelectedAutoBackupDaysAdapter;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.List;

public class SelectBackupDayDialog extends DialogFragment {

    @BindView(R.id.rv_selected_days)
    RecyclerView rvSelectedDays;
    /**
     * Created in onCreateDialog and read by onOkClick, so OK works only after the dialog has been
     * built.
     */
    SelectedAutoBackupDaysAdapter mSelectedAutoBackupDaysAdapter;
    SelectBackupDayDialogListener mSelectBackupDayDialogListener;

    @OnClick(R.id.btn_ok)
    public void onOkClick(View view) {
        // Saving comes before the callback, so backUpDaysSelected can read the new days from
        // PreferencesManager; the listener must have been set through
        // setSelectBackupDayDialogListener beforehand.
        PreferencesManager.getInstance().setSelectedDaysForAutoBackup(mSelectedAutoBackupDaysAdapter.getSelectedDayList());
        mSelectBackupDayDialogListener.backUpDaysSelected();
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Takes no arguments: the current selection is loaded from PreferencesManager each time the
     * dialog is created.
     */
    public static SelectBackupDayDialog newInstance() {
        SelectBackupDayDialog selectBackupDayDialog = new SelectBackupDayDialog();
        return selectBackupDayDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_selected_days, null);
        ButterKnife.bind(SelectBackupDayDialog.this, dialogView);

        List<String> weekDays = DateFormatter.getInstance().getAllTheWeekdays(getActivity());
        // The adapter receives every weekday name and the saved selection, and holds the user's
        // edits until OK reads them.
        mSelectedAutoBackupDaysAdapter = new SelectedAutoBackupDaysAdapter(weekDays, PreferencesManager.getInstance().getSelectedDaysForAutoBackup(), getActivity());
        rvSelectedDays.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSelectedDays.setAdapter(mSelectedAutoBackupDaysAdapter);

        builder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog resultDialog = builder.create();
        // Zero spacing removes the dialog's padding around the custom list.
        resultDialog.setView(dialogView, 0, 0, 0, 0);
        return resultDialog;
    }

    public interface SelectBackupDayDialogListener {
        void backUpDaysSelected();
    }

    public void setSelectBackupDayDialogListener(SelectBackupDayDialogListener selectBackupDayDialogListener) {
        mSelectBackupDayDialogListener = selectBackupDayDialogListener;
    }
}
