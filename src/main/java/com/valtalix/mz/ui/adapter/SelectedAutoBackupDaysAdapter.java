/*
 * Shows a list of day labels, each with a checkbox, and lets the user tick any number of them for
 * auto backup. The checked set is a list of label strings that is matched against the row labels
 * by string equality. Tapping a row adds or removes its label and rebinds every row so the
 * checkboxes follow the list. getSelectedDayList is the read-out point: when nothing is ticked it
 * adds a default day, stores the list in preferences and schedules the backup alarm before
 * returning it.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.uiutils.AlarmUtilities;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SelectedAutoBackupDaysAdapter extends RecyclerView.Adapter<SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder>
{
    /**
     * One row per entry, in list order; rows and their checked state are looked up by position
     * here.
     */
    private List<String> mDayList;
    /**
     * Labels currently ticked. The caller's list is stored by reference, so every toggle changes
     * the caller's list directly.
     */
    private List<String> mSelectedDayList;
    /**
     * Only the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private SelectedAutoBackupDaysItemViewHolder mHolder;
    private Context mContext;

    public SelectedAutoBackupDaysAdapter(List<String> dayList, List<String> selectedDayList, Context context)
    {
        this.mDayList = dayList;
        this.mSelectedDayList = selectedDayList;
        this.mContext = context;
        // A null list becomes an empty one, so later contains, add and remove calls always have a
        // list to act on.
        if (mSelectedDayList == null)
            mSelectedDayList = new ArrayList<>();

    }

    @Override
    public SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row gets full-width, wrap-height params set by hand on
        // the next lines.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_backup_day, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder holder, int position) {
        holder.tvBackupDay.setText(mDayList.get(position));
        // The checkbox is set both ways on every bind, because a recycled holder keeps whatever
        // state its previous row left.
        if (mSelectedDayList.contains(mDayList.get(position)))
            holder.cbBackupDay.setChecked(true);
        else
            holder.cbBackupDay.setChecked(false);

        // Only the last row drops its separator; with seven days, position 6 gets GONE and
        // positions 0 to 5 get VISIBLE.
        if(position == mDayList.size()-1){
            holder.viewSeparator.setVisibility(View.GONE);
        }else {
            holder.viewSeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDayList.size();
    }

    public class SelectedAutoBackupDaysItemViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.tv_backup_day)
        TextViewCustomFont tvBackupDay;

        @BindView(R.id.cb_backup_day)
        CheckBox cbBackupDay;

        @BindView(R.id.view_backup_day_separator)
        View viewSeparator;

        public SelectedAutoBackupDaysItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Clicking anywhere in the row toggles its label: an existing label is removed, otherwise
         * it is appended, so the selected list ends up in tap order rather than row order.
         */
        @OnClick(R.id.rl_weekday)
        public void backUpDaySelected(View view)
        {
            if (mSelectedDayList.contains(mDayList.get(getLayoutPosition())))
            {
                mSelectedDayList.remove(mDayList.get(getLayoutPosition()));
            }
            else
                mSelectedDayList.add(mDayList.get(getLayoutPosition()));
            // Rebinding all rows redraws every checkbox from the updated list.
            notifyDataSetChanged();
        }
    }

    /**
     * If the list is empty, adds the localized name of the default backup day, saves the list and
     * sets the alarm, so the list returned always has at least one entry.
     */
    public List<String> getSelectedDayList() {
        if (mSelectedDayList.isEmpty()) {
            mSelectedDayList.add(mContext.getResources().getString(DateFormatter.getInstance().getStringResourceIdForCalendarDay(BackUpUtilities.getDefaultAutoBackupDay())));
            PreferencesManager.getInstance().setSelectedDaysForAutoBackup(mSelectedDayList);
            AlarmUtilities.setAlarmForAutoBackup(mContext);
        }
        return mSelectedDayList;
    }

}
