/*
 * Lists the backup categories for manual backup, one row per category, each with a checkbox, a
 * label and, except for contacts, a formatted size. The adapter keeps no checked state of its own:
 * binding reads it from AppPreferences for BackupMode.MANUAL, and a row click flips that stored
 * value and reports the new state, category and position to the listener. The row's checkbox shows
 * the new value only once the row is bound again. Sizes come from a caller-supplied map and are
 * looked up by category at bind time.
 */
package com.valtalix.mz.appui.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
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
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.SizeCounter;

import app.backup2.AppPreferences;

import java.util.Map;

import model.BackupMode;
import model.FileCategory;

public class ManualBackupFileTypeAdapter extends RecyclerView.Adapter<ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder> {

    /**
     * Rows in display order: position n shows types[n], and the click handler indexes the array
     * the same way.
     */
    private FileCategory[] types;
    private ManualBackupSettingsActivity activity;
    /**
     * Per-category counters whose getCount is passed to Formatter.formatFileSize as a byte count;
     * a category missing from the map shows the none string instead.
     */
    private Map<FileCategory, SizeCounter> sizes;
    private OnBackupTypeCheckListener listener;

    public ManualBackupFileTypeAdapter(FileCategory[] types,
                                       ManualBackupSettingsActivity activity,
                                       OnBackupTypeCheckListener listener,
                                       Map<FileCategory, SizeCounter> sizeCounterMap
    ) {
        this.types = types;
        this.activity = activity;
        this.listener = listener;
        this.sizes = sizeCounterMap;
    }

    /**
     * Maps a category to its label resource; any category not listed here gets the videos label.
     */
    private int getTypeStringRes(FileCategory type) {
        switch (type) {
            case IMAGE:
                return R.string.photos;
            case AUDIO:
                return R.string.str_music;
            case DOCUMENTS:
                return R.string.documents;
            case CONTACTS:
                return R.string.contacts;
            default:
                return R.string.videos;
        }
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public void onBindViewHolder(BackupFileTypeAdapterItemViewHolder holder, int position) {
        final FileCategory category = types[position];
        // The stored preference, not the holder, decides the checkbox, so a recycled holder never
        // keeps another category's check.
        boolean checked = AppPreferences.getInstance().isBackupValueFor(BackupMode.MANUAL, category);

        holder.cBBackup.setChecked(checked);

        // Contacts backup cannot stay enabled without the contacts permission
        if (category == FileCategory.CONTACTS && checked) {
            // When the permission is not granted, the checkbox and the stored preference are both
            // reset, so the saved value matches what the row shows.
            if (ContextCompat.checkSelfPermission(BaseApp.getAppContext(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                holder.cBBackup.setChecked(false);
                AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, category, false);
            }
        }
        holder.tvBackupType.setText(activity.getString(getTypeStringRes(category)));
        // The arrow image is hidden on every row of this list.
        holder.imgRight.setVisibility(View.GONE);

        // Visibility is set in both branches because a holder that showed a contacts row may be
        // reused for a category with a size.
        if (category == FileCategory.CONTACTS) {
            holder.tvBackupSize.setVisibility(View.GONE);
        } else {
            holder.tvBackupSize.setVisibility(View.VISIBLE);

            SizeCounter sizeCounter = sizes.get(category);

            if (sizeCounter != null) {
                // Turns the counter into a human-readable size string such as a value in KB or MB,
                // using the activity's locale.
                String sizeString = Formatter.formatFileSize(activity, sizeCounter.getCount());
                holder.tvBackupSize.setText(sizeString);
            } else {
                holder.tvBackupSize.setText(activity.getResources().getString(R.string.none));
            }
        }
    }

    @Override
    public BackupFileTypeAdapterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manual_backup, parent, false);
        return new BackupFileTypeAdapterItemViewHolder(view);
    }

    public class BackupFileTypeAdapterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.cBBackup)
        CheckBox cBBackup;
        @BindView(R.id.tvBackupType)
        TextViewCustomFont tvBackupType;
        @BindView(R.id.tvBackupSize)
        TextViewCustomFont tvBackupSize;
        @BindView(R.id.imgRight)
        ImageView imgRight;

        public BackupFileTypeAdapterItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox ignores touches, so every tap reaches the row's click handler, and the
            // preference stays the one source of the checked state.
            this.cBBackup.setClickable(false);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes types, the same array binding reads from.
            int pos = getLayoutPosition();
            final FileCategory fileCategory = types[pos];
            // New state is the inverse of what is saved: a saved true becomes false, and that
            // value is written back before the listener hears of it.
            boolean checked = !AppPreferences.getInstance().isBackupValueFor(BackupMode.MANUAL, fileCategory);
            AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, fileCategory, checked);
            // The listener is called after the preference is written, so rebinding the row at pos
            // shows the new value.
            listener.onBackupTypeChecked(fileCategory, checked, pos);
        }
    }

    /**
     * Callback for a row toggle; checked is the value just saved for that category, and position
     * is the row's layout position.
     */
    public interface OnBackupTypeCheckListener {
        void onBackupTypeChecked(FileCategory type, boolean checked, int position);
    }
}
