/*
 * Shows one row per file type for manual backup. Each row has a checkbox that mirrors the MANUAL
 * backup preference stored in AppPreferences and a size taken from a per-type BackupInfo. Tapping
 * a row flips that preference, then tells the FileTypeToggleListener the new value and the
 * position. Binding reads the preference again each time; for contacts on Android 6 and later it
 * also clears the preference when the contacts read permission is not granted. Contacts rows hide
 * the size.
 */
package com.valtalix.mz.ui.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.backend.backup.BackupInfo;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.Map;

public class ManualBackupFileTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Row order and count come from this array, and positions index it directly.
     */
    private FileType[] fileTypes;
    private ManualBackupSettingsActivity activity;
    private FileTypeToggleListener listener;
    /**
     * A type without an entry shows the none label instead of a size.
     */
    private Map<FileType, BackupInfo> backupInfos;


    public class BackupFileTypeAdapterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        @BindView(R.id.cBBackup) CheckBox cBBackup;
        @BindView(R.id.tvBackupType) TextViewCustomFont tvBackupType;
        @BindView(R.id.tvBackupSize) TextViewCustomFont tvBackupSize;
        @BindView(R.id.imgRight) ImageView imgRight;

        public BackupFileTypeAdapterItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox itself ignores taps, so every tap reaches the row listener and the
            // checked state always comes from the preference.
            cBBackup.setClickable(false);
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v)
        {
            int position = getLayoutPosition();
            FileType fileType = fileTypes[position];
            boolean isOn = AppPreferences.getInstance().isBackupEnabled(BackupType.MANUAL, fileType);
            // Negates the stored preference rather than reading the checkbox. For example, a
            // stored false becomes true.
            boolean updatedBackupPref = !isOn;
            AppPreferences.getInstance().setBackupEnabled(BackupType.MANUAL, fileType, updatedBackupPref);
            // The preference is saved before the listener runs, so a listener that rebinds the row
            // sees the new value.
            listener.onToggle(fileType, updatedBackupPref, position);
        }

    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateViewHolder(viewGroup, i);
    }

    public interface FileTypeToggleListener
    {
        void onToggle(FileType fileType, boolean isOn, int position);
    }

    /**
     * The activity supplies strings and the context for size formatting. backupInfoMap is held by
     * reference and read on each bind, so later changes to it show on the next redraw.
     */
    public ManualBackupFileTypeAdapter(FileType[] fileTypes, ManualBackupSettingsActivity activity, FileTypeToggleListener listener, Map<FileType, BackupInfo> backupInfoMap)
    {
        super();
        this.fileTypes = fileTypes;
        this.activity = activity;
        this.listener = listener;
        this.backupInfos = backupInfoMap;
    }

    public BackupFileTypeAdapterItemViewHolder inflateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_manual_backup, viewGroup, false);
        return new BackupFileTypeAdapterItemViewHolder(v);
    }

    public void bindViewHolder(BackupFileTypeAdapterItemViewHolder viewHolder, int i)
    {
        FileType fileType = fileTypes[i];

        boolean isPrefSet = AppPreferences.getInstance().isBackupEnabled(BackupType.MANUAL, fileType);
        viewHolder.cBBackup.setChecked(isPrefSet);

        // Contacts backup is switched off when the contacts permission is missing
        if (fileType == FileType.CONTACTS && (isPrefSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat
                .checkSelfPermission(BaseApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED))
        {
            // Both the checkbox and the stored preference are cleared, so the next tap switches
            // contacts backup on from false.
            viewHolder.cBBackup.setChecked(false);
            AppPreferences.getInstance().setBackupEnabled(BackupType.MANUAL, fileType, false);
        }

        viewHolder.tvBackupType.setText(activity.getString(getTitleResId(fileType)));
        // The right-hand image is hidden on every row.
        viewHolder.imgRight.setVisibility(View.GONE);
        if (fileType == FileType.CONTACTS)
        {
            // Contacts rows show no size at all.
            viewHolder.tvBackupSize.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.tvBackupSize.setVisibility(View.VISIBLE);
            BackupInfo backupInfo = backupInfos.get(fileType);
            if (backupInfo != null)
            {
                // The BackupInfo byte count is shown with a unit through formatFileSize.
                String size = Formatter.formatFileSize(activity, backupInfo.getSize());
                viewHolder.tvBackupSize.setText(size);
            }
            else
            {
                viewHolder.tvBackupSize.setText(activity.getResources().getString(R.string.none));
            }
        }


    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindViewHolder((BackupFileTypeAdapterItemViewHolder) viewHolder, i);
    }

    @Override public int getItemCount()
    {
        return fileTypes.length;
    }


    /**
     * Maps a file type to its title string.
     */
    private int getTitleResId(FileType fileType)
    {
        switch (fileType)
        {
            case IMAGE:
                return R.string.photos;
            case AUDIO:
                return R.string.str_music;
            case VIDEO:
                return R.string.videos;
            case DOCUMENTS:
                return R.string.documents;
            case CONTACTS:
                return R.string.contacts;


        }
        // Any type without a case above gets the videos title.
        return R.string.videos;
    }

}
