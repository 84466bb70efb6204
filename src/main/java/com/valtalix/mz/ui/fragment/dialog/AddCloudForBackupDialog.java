/*
 * Shows a list of cloud storage sources the user can still add for backup and reports the chosen
 * one to the host. onCreateDialog inflates the layout, binds the list with ButterKnife, removes
 * every candidate that DataManager already lists as a backup source, and hands the rest to a
 * StorageLocationsAdapter. A tapped row reaches the inner adapter callback, which forwards the
 * MemorySource to the AddCloudDialogListener and closes the dialog. setAddCloudDialogListener must
 * therefore be called before a row can be tapped.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.StorageLocationType;
import com.valtalix.mz.ui.adapter.StorageLocationsAdapter;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;

import java.util.ArrayList;
import java.util.List;

public class AddCloudForBackupDialog extends DialogFragment {
    @BindView(R.id.rv_cloud_account)
    RecyclerView rvCloudAccount;

    private AddCloudDialogListener mAddCloudDialogListener;

    /**
     * Adapter callback: relays the chosen source outward and then dismisses, so one selection ends
     * the dialog.
     */
    private StorageLocationsAdapter.LocationSelectedListener mLocationSelectedListener =
            new StorageLocationsAdapter.LocationSelectedListener() {
        @Override
        public void onLocationSelected(MemorySource memorySource) {
            mAddCloudDialogListener.onCloudAccountSelected(memorySource);
            dismiss();
        }
    };

    public static AddCloudForBackupDialog newInstance() {
        return new AddCloudForBackupDialog();
    }

    public interface AddCloudDialogListener {
        void onCloudAccountSelected(MemorySource memorySource);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_cloud_account_backup, null);
        // Binding fills rvCloudAccount from the inflated view, so it has to happen before the list
        // is configured below.
        ButterKnife.bind(this, dialogView);

        List<MemorySource> listOfCloudSourcesPossibleForBackup =
                BackUpUtilities.getListOfCloudSourcesPossibleForBackup();
        List<MemorySource> availableMemorySourcesForBackup =
                DataManager.getInstance().getMemorySourcesForBackup();

        // Offer only the cloud sources that are not already available for backup
        List<MemorySource> listOfCloudSourcesNotAlreadyMounted = new ArrayList<>();
        // Set difference by List.contains, so it relies on MemorySource equality. For example,
        // candidates [A, B, C] with [B] already used leave [A, C]. If all are used, the adapter
        // gets an empty list.
        for (MemorySource memorySource : listOfCloudSourcesPossibleForBackup) {
            if (!availableMemorySourcesForBackup.contains(memorySource)) {
                listOfCloudSourcesNotAlreadyMounted.add(memorySource);
            }
        }

        rvCloudAccount.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is told it shows CLOUD_LOCATIONS and reports taps through
        // mLocationSelectedListener.
        rvCloudAccount.setAdapter(new StorageLocationsAdapter(listOfCloudSourcesNotAlreadyMounted, getActivity(),
                mLocationSelectedListener, null, StorageLocationType.CLOUD_LOCATIONS));
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Re-applies the view with zero spacing on all four sides so the custom layout sits flush
        // in the dialog.
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        return alertDialog;
    }

    public void setAddCloudDialogListener(AddCloudDialogListener addCloudDialogListener) {
        this.mAddCloudDialogListener = addCloudDialogListener;
    }
}
