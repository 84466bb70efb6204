/*
 * Shows a settings screen as one list that mixes section headers and setting rows, with the row
 * kind taken from each SettingsItem's isHeader flag. Header rows show only a title; setting rows
 * show a title, an optional icon, a separator and, only for the auto-launch setting, a switch. A
 * tapped row is reported to the listener by its string resource id, which serves as the setting's
 * identifier. The switch reads its state from PreferencesManager when bound and writes it back
 * when toggled.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.model.SettingsItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int HEADER_VIEW = 0;
    private static final int ITEM_VIEW = 1;
    private Context mContext;
    private List<SettingsItem> mSettingsList;
    private SettingsItemOnClickListener mSettingsItemOnClickListener;
    /**
     * Only the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private RecyclerView.ViewHolder mHolder;

    public SettingsAdapter(Context context, List<SettingsItem> settingsItemList, SettingsItemOnClickListener settingsItemOnClickListener) {
        this.mContext = context;
        this.mSettingsList = settingsItemList;
        this.mSettingsItemOnClickListener = settingsItemOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Rows are inflated without a parent, so full-width, wrap-height params are set after
        // inflation.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case  HEADER_VIEW :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_setting, null);
                mHolder = new SettingsHeaderViewHolder(view);
                break;
            case ITEM_VIEW :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, null);
                mHolder = new SettingsItemViewHolder(view);
                break;
        }
        view.setLayoutParams(lp);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The same isHeader test as getItemViewType, so the cast matches the holder type that was
        // created for this position.
        if (mSettingsList.get(position).isHeader()) {
            ((SettingsHeaderViewHolder)holder).tvHeaderItem.setText(mContext.getResources().getString(mSettingsList.get(position).getStringResId()));
        } else {
            SettingsItemViewHolder itemHolder = (SettingsItemViewHolder)holder;
            SettingsItem settingsItem = mSettingsList.get(position);
            itemHolder.tvSettingItem.setText(mContext.getResources().getString(settingsItem.getStringResId()));
            int imgresId = settingsItem.getImgResId();
            // An image resource id of 0 means the setting has no icon, and the icon view is
            // removed from the layout.
            if (imgresId == 0)
                itemHolder.imgSettingItem.setVisibility(View.GONE);
            else {
                itemHolder.imgSettingItem.setImageResource(imgresId);
                itemHolder.imgSettingItem.setVisibility(View.VISIBLE);
            }

            // The auto-launch row is recognised by its string resource id, and its switch is
            // reloaded from preferences on every bind, because holders are recycled between rows.
            if (settingsItem.getStringResId() == R.string.setting_auto_launch_app_with_dd) {
                itemHolder.switchAppAutoLaunchWithFenneDex.setChecked(PreferencesManager.getInstance().getAppLaunchForFenneDex());
                itemHolder.switchAppAutoLaunchWithFenneDex.setVisibility(View.VISIBLE);
            }
            else
                itemHolder.switchAppAutoLaunchWithFenneDex.setVisibility(View.GONE);

            //hide the separator on the last item and before a header..
            if (position + 1 != mSettingsList.size() && getItemViewType(position+1) != HEADER_VIEW) {
                // For rows header, A, B, header, C, only A shows its separator: B is followed by a
                // header and C is last. INVISIBLE keeps the separator's space in the layout.
                itemHolder.viewSeparatorSetting.setVisibility(View.VISIBLE);
            } else
                itemHolder.viewSeparatorSetting.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mSettingsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mSettingsList.get(position).isHeader() ? HEADER_VIEW : ITEM_VIEW;
    }

    class SettingsHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_setting_header)
        TextViewCustomFont tvHeaderItem;

        public SettingsHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class SettingsItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_setting_item)
        TextViewCustomFont tvSettingItem;

        @BindView(R.id.img_setting_item)
        ImageView imgSettingItem;

        @BindView(R.id.view_separator_setting)
        View viewSeparatorSetting;

        @BindView(R.id.switch_app_launch_with_dd)
        Switch switchAppAutoLaunchWithFenneDex;

        public SettingsItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.rl_setting_item)
        public void onSettingItemClicked(View v) {
            // Passes the row's string resource id, found by layout position, as the setting's
            // identifier.
            mSettingsItemOnClickListener.onSettingItemClicked(mSettingsList.get(getLayoutPosition()).getStringResId());
        }

        /**
         * The write happens only when the row's title equals the auto-launch label, so switches on
         * other rows change nothing. setChecked during binding also fires this when the value
         * changes, and it writes back the value just read.
         */
        @OnCheckedChanged(R.id.switch_app_launch_with_dd)
        public void onAppLaunchWithFenneDexSelected(boolean isAutoLaunchAppWithDD) {
            if (TextUtils.equals(tvSettingItem.getText(), mContext.getResources().getString(R.string.setting_auto_launch_app_with_dd))) {
                PreferencesManager.getInstance().setAppLaunchForFenneDex(isAutoLaunchAppWithDD);
            }
        }
    }

    public interface SettingsItemOnClickListener {
        void onSettingItemClicked(int settingStringResId);
    }
}
