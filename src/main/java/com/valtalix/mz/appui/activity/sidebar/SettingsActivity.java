/*
 * Shows a settings screen as a list of section headers and switch rows, where each switch mirrors
 * one boolean in the AppPreferences singleton. onCreate counts this visit in the preferences, sets
 * up the toolbar, builds a fixed item list and passes it to the adapter, which chooses a header or
 * switch-row layout for each item. When a switch row is bound, it reads its checked state from the
 * preferences, and it writes back on each checked change, matching the row to a preference by its
 * title string resource. The adapter holds the same list object as the activity, so one position
 * indexes both.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.ArrayList;

import app.util.FontManager;

import app.backup2.AppPreferences;

import base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.settings_items_recyclerview)
    RecyclerView settingsItemsRecyclerview;

    /**
     * Order matters: each header starts a section, and the rows after it belong to that section
     * until the next header. The separator logic in bind relies on this.
     */
    ArrayList<SettingsItem> settingItems = new ArrayList<>();

    SettingsRecyclerAdapter adapter;
    /**
     * How many times this screen has been opened, read from the preferences and raised by one in
     * each onCreate.
     */
    private int launchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settingsItemsRecyclerview, so it has to run before the adapter is attached at the
        // end of this method.
        ButterKnife.bind(this);
        // Read, add one, write back: a stored count of 4 becomes 5 for this visit. Turning
        // analytics on can later reset the stored value to 0.
        launchCount = AppPreferences.getInstance().getSettingsPageViewCount();
        launchCount = launchCount + 1;
        AppPreferences.getInstance().setSettingsPageViewCount(launchCount);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar's bar here because setSupportActionBar was just
        // called.
        getSupportActionBar().setTitle(FontManager
                .getInstance().createStyledText(this, getResources().getString(R.string.settings), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each item takes a title resource, a description resource (0 for none), a header flag and
        // a switch flag. Headers carry only a title.
        settingItems.add(new SettingsItem(R.string.general_settings, 0, true, false));
        settingItems.add(new SettingsItem(R.string.autolaunchapp_fennedex, 0, false, true));
        settingItems.add(new SettingsItem(R.string.show_system_filesfolders, 0, false, true));
        settingItems.add(new SettingsItem(R.string.str_analytics, 0, false, true));
        settingItems.add(new SettingsItem(R.string.notifications, 0, true, false));
        // Only these two rows have a non-zero description, so only they show a second line of
        // text.
        settingItems.add(new SettingsItem(R.string.whatsappclean, R.string.whatsappclean_description, false, true));
        settingItems.add(new SettingsItem(R.string.backup_files, R.string.backup_files_description, false, true));

        // The adapter keeps this same list object, which isSwitchOn and onSwitchClicked reach
        // through the outer settingItems field.
        adapter = new SettingsRecyclerAdapter(settingItems, this);
        settingsItemsRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        settingsItemsRecyclerview.setAdapter(adapter);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like back, and the event still falls through to the superclass
            // afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    /**
     * Describes one row. Title and description hold string resource ids, and a description of 0
     * means the row has none.
     */
    class SettingsItem {
        private int title;
        private int description;
        private boolean header;
        private boolean hasSwitch;

        public SettingsItem(int title, int description, boolean header, boolean hasSwitch) {
            this.title = title;
            this.description = description;
            this.header = header;
            this.hasSwitch = hasSwitch;
        }

        public int getDescription() {
            return description;
        }

        public int getTitle() {
            return title;
        }

        public boolean isHeader() {
            return header;
        }
    }

    /**
     * Shows two view types: 0 for headers and 1 for every other item.
     */
    class SettingsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<SettingsItem> items;
        Context context;

        public SettingsRecyclerAdapter(ArrayList<SettingsItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Type 0 pairs with the header layout in onCreateViewHolder and type 1 with the
            // switch-row layout. The casts in onBindViewHolder repeat this same isHeader test.
            if (items.get(position).isHeader()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Chooses the cast with isHeader, not with the holder's class, so the cast holds only
            // while this test agrees with getItemViewType.
            if (items.get(position).isHeader()) {
                SettingsRecyclerHeaderViewHolder headerViewHolder = (SettingsRecyclerHeaderViewHolder) holder;
                headerViewHolder.bindTitle(position);
            } else {
                SettingsRecyclerItemViewHolder itemViewHolder = (SettingsRecyclerItemViewHolder) holder;
                itemViewHolder.bind(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            // getItemViewType returns only 0 or 1, so one of these cases always sets holder.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.settings_header_layout, parent, false);
                    holder = new SettingsRecyclerHeaderViewHolder(view);
                    break;

                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.setting_item_layout, parent, false);
                    holder = new SettingsRecyclerItemViewHolder(view);
                    break;

            }
            return holder;
        }

        /**
         * Shows a section title. ButterKnife.bind fills settingHeaderText from the inflated header
         * layout.
         */
        class SettingsRecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.setting_header_text)
            TextViewCustomFont settingHeaderText;

            public SettingsRecyclerHeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bindTitle(int position) {
                // The title is a string resource id, resolved through the enclosing activity's
                // resources.
                settingHeaderText.setText(getResources().getString(items.get(position).getTitle()));
            }
        }

        class SettingsRecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.setting_title)
            TextViewCustomFont settingTitle;

            @BindView(R.id.setting_switch)
            SwitchCompat settingSwitch;

            @BindView(R.id.view_separator_setting)
            View viewSeparatorSetting;

            @BindView(R.id.setting_description)
            TextViewCustomFont settingDescription;

            public SettingsRecyclerItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // The whole row, not just the switch, is registered with this holder's onClick.
                itemView.setOnClickListener(this);

            }

            /**
             * Looks up the stored boolean behind a row by switching on its title id. A title with
             * no case, such as a header's, gives false. Example: the row titled
             * show_system_filesfolders returns isShowSystemFoldersFiles().
             */
            private boolean isSwitchOn(int adapterPosition) {

                boolean def = false;

                switch (settingItems.get(adapterPosition).getTitle()) {

                    case R.string.str_analytics:
                        def = AppPreferences.getInstance().isOptinAgreed();
                        break;

                    case R.string.show_system_filesfolders:
                        def = AppPreferences.getInstance().isShowSystemFoldersFiles();
                        break;

                    case R.string.autolaunchapp_fennedex:
                        def = AppPreferences.getInstance().isAppLaunchForFenneDex();
                        break;

                    case R.string.fingerprint:
                        def = AppPreferences.getInstance().isUnlockWithFingerPrint();
                        break;

                    case R.string.password:
                        def = AppPreferences.getInstance().isSetPasswordForEncryption();
                        break;

                    case R.string.whatsappclean:
                        def = AppPreferences.getInstance().isShowWhatsappCleanRemainder();
                        break;

                    case R.string.backup_files:
                        def = AppPreferences.getInstance().isBackupFilesRemind();
                        break;

                    case R.string.new_memory:
                        def = AppPreferences.getInstance().isNewMemoryRemainder();
                        break;

                    case R.string.clean_up_phone_memory:
                        def = AppPreferences.getInstance().isCleanupPhoneMemoryRemainder();
                        break;

                }
                return def;
            }

            /**
             * Fills one switch row: its title, its optional description, whether the separator
             * shows, and the switch's checked state.
             */
            public void bind(int position) {

                if (settingTitle != null)
                    settingTitle.setText(getResources().getString(items.get(position).getTitle()));

                if (settingDescription != null) {
                    // A description of 0 means none. GONE removes the space the text would take,
                    // so rows without a description are shorter.
                    if (items.get(position).getDescription() != 0) {
                        settingDescription.setVisibility(View.VISIBLE);
                        settingDescription
                                .setText(getResources().getString(items.get(position).getDescription()));
                    } else {
                        settingDescription.setVisibility(View.GONE);
                    }
                }

                // Hide the separator on the last item of each section
                if (position == items.size() - 1 || items.get(position + 1).isHeader()) {
                    // The size test short-circuits on the last position, so position + 1 is read
                    // only when it exists. In the seven-item list, position 3 comes just before
                    // header 4 and position 6 is last, so both hide the separator. INVISIBLE keeps
                    // its space in the layout.
                    viewSeparatorSetting.setVisibility(View.INVISIBLE);
                } else {
                    viewSeparatorSetting.setVisibility(View.VISIBLE);
                }

                // When this changes the switch's state, the checked-change listener fires and
                // onSwitchClicked writes the value just read back to the same preference.
                if (settingSwitch != null) {
                    settingSwitch.setChecked(isSwitchOn(position));
                }
            }

            @Override
            public void onClick(View view) {
            }

            /**
             * Saves the new checked state in the preference matched by the title of the row at the
             * holder's current adapter position. A title with no case changes nothing.
             */
            @OnCheckedChanged(R.id.setting_switch)
            public void onSwitchClicked(boolean b) {
                switch (settingItems.get(getAdapterPosition()).getTitle()) {
                    case R.string.str_analytics:
                        // The old opt-in value is read before the write, so a change from off to
                        // on can be detected.
                        boolean isOptinEnabled =
                                AppPreferences.getInstance().isOptinAgreed();
                        AppPreferences.getInstance().setOptinAgreed(b);
                        // Runs after the new value is stored, whether analytics was just turned on
                        // or off.
                        BaseApp.getInstance().initCrashReporting();
                        // Restart the page view count when analytics gets newly enabled
                        if(!isOptinEnabled && b){
                            // Example: a stored count of 5 becomes 0. Turning analytics off, or
                            // switching it on when it was already on, leaves the count unchanged.
                            AppPreferences.getInstance().setSettingsPageViewCount(0);
                        }
                        break;

                    case R.string.show_system_filesfolders:
                        AppPreferences.getInstance().setShowSystemFoldersFiles(b);
                        break;

                    case R.string.autolaunchapp_fennedex:
                        AppPreferences.getInstance().setAppLaunchForFenneDex(b);
                        break;

                    case R.string.fingerprint:
                        AppPreferences.getInstance().setUnlockWithFingerPrint(b);
                        break;

                    case R.string.password:
                        AppPreferences.getInstance().setSetPasswordForEncryption(b);
                        break;

                    case R.string.whatsappclean:
                        AppPreferences.getInstance().setShowWhatsappCleanRemainder(b);
                        break;

                    case R.string.backup_files:
                        AppPreferences.getInstance().setBackupFilesRemind(b);
                        break;

                    case R.string.new_memory:
                        AppPreferences.getInstance().setNewMemoryRemainder(b);
                        break;

                    case R.string.clean_up_phone_memory:
                        AppPreferences.getInstance().setCleanupPhoneMemoryRemainder(b);
                        break;

                }
            }
        }
    }
}
