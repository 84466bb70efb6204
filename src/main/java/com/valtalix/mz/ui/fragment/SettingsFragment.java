/*
 * Builds the settings screen as a fixed list of SettingsItem rows, shows them in a RecyclerView
 * through SettingsAdapter, and routes each row click by its string resource id. Depending on that
 * id, a click opens the help page in a browser, starts the feedback flow, or shares the app's log
 * file through a FileProvider URI. Other ids start the optimization, EULA, cloud/social or
 * hardware settings activity, and the review entry opens the app's store page. The fragment
 * inflates its own layout, clears the options menu, and tags the screen for analytics only when
 * the user has opted in.
 */
package com.valtalix.mz.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.localytics.android.Localytics;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.appui.activity.EulaActivity;
import com.valtalix.mz.ui.activity.OptimizationActivity;
import com.valtalix.mz.ui.activity.SettingCloudSocialActivity;
import com.valtalix.mz.ui.activity.SettingsHardwareSdCardFenneDexActivity;
import com.valtalix.mz.ui.adapter.SettingsAdapter;
import com.valtalix.mz.ui.model.SettingsItem;
import com.valtalix.mz.ui.uiutils.BrowserUtilities;
import com.valtalix.mz.ui.uiutils.SettingsUtilities;
import com.valtalix.mz.ui.uiutils.ShareOpenFileAction;
import com.valtalix.mz.ui.uiutils.StorageUsageUtilities;
import com.valtalix.mz.utils.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment
{
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    /**
     * Web fallback used when the Play Store app does not resolve the intent; the app's package
     * name is appended as the id parameter.
     */
    private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Image id passed for rows that carry no icon.
     */
    private static final int NO_IMG_RES_ID = 0;
    @BindView(R.id.rv_settings)
    RecyclerView rvSettings;

    public static SettingsFragment newInstance()
    {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        //LOCALYTICS
        if (PreferencesManager.getInstance().isOptinAgreed())
        {
            // Analytics tagging is skipped entirely unless the opt-in preference is set.
            Localytics.tagScreen("Settings");
        }

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, rootView);
        // Required for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        List<SettingsItem> linkDataList = new ArrayList<>();
        // Rows reach the adapter in this order; the third argument is true only for
        // setting_information, setting_no_header and setting_cloud, and each of these is followed
        // by entries passed false.
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_information, true));
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_help, false));
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_send_logs, false));
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_provide_feedback, false));
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_review_app, false));
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_eula, false));
        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_no_header, true));
        linkDataList.add(
                new SettingsItem(SettingsUtilities.getStorageTypeImgResourceId(
                        MemorySource.FENNEDEX)
                        , R.string.setting_auto_launch_app_with_dd, false));

        linkDataList.add(new SettingsItem(NO_IMG_RES_ID, R.string.setting_cloud, true));
        // For each cloud row, both the icon and the label id come from the same MemorySource. The
        // click switch matches on string ids, so these rows reach SettingCloudSocialActivity only
        // when the label id equals one of the str_box, str_dropbox, str_google_drive or
        // str_one_drive cases.
        linkDataList.add(new SettingsItem(
                SettingsUtilities.getStorageTypeImgResourceId(MemorySource.BOX)
                , StorageUsageUtilities.getStorageTypeStringResourceId(MemorySource.BOX), false));
        linkDataList.add(new SettingsItem(
                SettingsUtilities.getStorageTypeImgResourceId(MemorySource.DROPBOX),
                StorageUsageUtilities.getStorageTypeStringResourceId(MemorySource.DROPBOX), false));
        linkDataList.add(new SettingsItem(
                SettingsUtilities.getStorageTypeImgResourceId(MemorySource.GOOGLEDRIVE)
                , StorageUsageUtilities.getStorageTypeStringResourceId(MemorySource.GOOGLEDRIVE),
                false));
        linkDataList.add(new SettingsItem(
                SettingsUtilities.getStorageTypeImgResourceId(MemorySource.ONEDRIVE)
                , StorageUsageUtilities.getStorageTypeStringResourceId(MemorySource.ONEDRIVE),
                false));
        rvSettings.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the row list and the shared click listener, which receives string
        // resource ids.
        rvSettings.setAdapter(new SettingsAdapter(getActivity(), linkDataList,
                settingsItemOnClickListener));
        return rootView;
    }

    @Override
    public int getLayoutResId()
    {
        return 0;
    }

    @Override
    public void loadIntentExtras()
    {

    }

    private SettingsAdapter.SettingsItemOnClickListener settingsItemOnClickListener = new
            SettingsAdapter.SettingsItemOnClickListener()
            {
                @Override
                public void onSettingItemClicked(int settingStringResId)
                {
                    Intent intent;
                    // Dispatch is by string resource id, so rows that share a label id behave the
                    // same, and an id with no case, such as setting_information, does nothing.
                    switch (settingStringResId)
                    {
                        case R.string.setting_help:
                            BrowserUtilities.getInstance().openBrowserForHelp(getActivity());
                            break;

                        case R.string.setting_provide_feedback:
                            ShareOpenFileAction.getInstance().openAppToProvideFeedback(getActivity());
                            break;

                        case R.string.setting_send_logs:
                            // The log file sits in the app's internal files directory.
                            // FileProvider turns it into a content URI under this authority, which
                            // must match a provider the app declares with a path covering that
                            // directory, or getUriForFile throws IllegalArgumentException.
                            File filePath = new File(BaseApp.getContext().getFilesDir(),
                                    "MemoryZoneLog.txt");
                            Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.valtalix" +
                                    ".mz.fileprovider", filePath);
                            ShareOpenFileAction.getInstance().sendLogFile(fileUri, getActivity());
                            break;

                        case R.string.setting_optimization:
                            intent = new Intent(getActivity(), OptimizationActivity.class);
                            startActivity(intent);
                            break;

                        case R.string.setting_eula:
                            intent = new Intent(getActivity(), EulaActivity.class);
                            intent.putExtra("shouldAcceptEula", false);
                            startActivity(intent);
                            break;
                        case R.string.setting_review_app:
                            openAppReview(getActivity());
                            break;

                        case R.string.setting_fb:
                        case R.string.setting_twitter:
                        case R.string.setting_instagram:
                        case R.string.str_box:
                        case R.string.str_dropbox:
                        case R.string.str_google_drive:
                        case R.string.str_one_drive:
                            // All cloud and social entries share one activity, which receives the
                            // clicked string id as the cloudSocialItem extra.
                            intent = new Intent(getActivity(), SettingCloudSocialActivity.class);
                            intent.putExtra("cloudSocialItem",
                                    settingStringResId);
                            startActivity(intent);
                            break;
                        case R.string.str_sd_card:
                        case R.string.str_dual_drive:
                            // The SD card and dual drive entries share one activity, which is told
                            // which was clicked through the hardwareItem extra.
                            intent = new Intent(getActivity(),
                                    SettingsHardwareSdCardFenneDexActivity.class);
                            intent.putExtra("hardwareItem", settingStringResId);
                            startActivity(intent);
                            break;

                    }
                }
            };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing removes every item already in the menu, including any added earlier by the host
        // activity.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Method which will Open the App In play store for Review/Rating
     *
     * @param context context used to query and start the store activity
     */
    private void openAppReview(Context context)
    {
        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                context.getPackageName()));

        boolean googlePlayFound = false;
        List<ResolveInfo> otherAppsList = context.getPackageManager().queryIntentActivities
                (appStoreIntent, 0);

        for (ResolveInfo otherApp : otherAppsList)
        {

            // The loop stops at the first resolver from the Play Store package, and
            // googlePlayFound records that the store was started so that the fallback is skipped.
            if (otherApp.activityInfo.applicationInfo.packageName.equals(GOOGLE_PLAY_PACKAGE))
            {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                // task reparenting if needed
                appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                appStoreIntent.setComponent(componentName);
                context.startActivity(appStoreIntent);
                googlePlayFound = true;
                break;
            }
        }

        // Reached when no resolver belongs to the Play Store; for a package com.example.app, the
        // URL becomes GOOGLE_PLAY_URL followed by com.example.app and opens in whatever handles
        // web links.
        if (!googlePlayFound)
        {
            appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    (GOOGLE_PLAY_URL +
                            context.getPackageName()));
            context.startActivity(appStoreIntent);
        }
    }

}
