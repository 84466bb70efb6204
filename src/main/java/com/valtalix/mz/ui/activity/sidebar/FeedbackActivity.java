/*
 * Contact-us screen: a list built from a typed array of string ids, where tapping a row runs the
 * action keyed by that id. Feedback goes either to the Apptentive message center or to an email
 * chooser, depending on a preference. Review opens the store listing for this package, and the log
 * entry shares the app's log file through a FileProvider URI. The activity and the inner adapter
 * share one typed array, which onDestroy recycles before the rest of teardown.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.activity.BaseActivity;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.FontManager;

import java.io.File;
import java.util.List;

public class FeedbackActivity extends BaseActivity
{
    FeedbackRecyclerAdapter                                 adapter;
    /**
     * The same instance the adapter reads; it is kept here so it can be recycled.
     */
    private TypedArray                                      items;
    @BindView(R.id.feedback_items_view) RecyclerView feedbackRecyclerview;
    
    @Override
    public boolean isDrawerEnabled()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this,
                                                     getResources().getString(R.string.contact_us),
                                                     "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Each entry is a string resource id, and the list has one row per entry.
        items = getResources().obtainTypedArray(R.array.contact_us_items);
        adapter = new FeedbackRecyclerAdapter(items);
        feedbackRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        feedbackRecyclerview.setAdapter(adapter);
        
        com.valtalix.mz.ui.widget.DividerDecoration dividerItemDecoration = new
                com.valtalix.mz.ui.widget.DividerDecoration(ContextCompat.getDrawable(this,
                                                                                 R.drawable.navigation_screen_divider));
        feedbackRecyclerview.addItemDecoration(dividerItemDecoration);
        AnalyticsTracker.getInstance().trackScreen("Contact Us");
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        
        if(id == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy()
    {
        // The array is recycled before super.onDestroy, so the adapter must not read it after this
        // point.
        if (items != null) items.recycle();
        super.onDestroy();
    }
    
    private void openPlayStore()
    {
        // The market URI names this app by its own package, so the listing opened is this app's.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = getPackageManager();
        boolean foundPlayStore = false;
        // Several apps may handle the market scheme. The loop looks for the Play Store package and
        // stops at the first match; if only a third-party store resolves, foundPlayStore stays
        // false.
        List<ResolveInfo> allMarketLikeApps = pm.queryIntentActivities(goToMarket, 0);
        for (ResolveInfo allMarketLikeApp : allMarketLikeApps)
        {
            if (allMarketLikeApp.activityInfo.applicationInfo.packageName.equals(
                    "com.android.vending"))
            {
                ActivityInfo activity = allMarketLikeApp.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                                       activity.name);
                // NEW_TASK starts the store in its own task, and RESET_TASK_IF_NEEDED lets the
                // system reset that task if it is being brought forward.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Naming the component makes the intent explicit, so no app chooser is shown.
                goToMarket.setComponent(name);
                startActivity(goToMarket);
                foundPlayStore = true;
                break;
            }
        }
        // fall back to the web store when the Play Store app is not installed
        if (!foundPlayStore)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }
    
    private void contactSupport()
    {
        // The preference is read at each tap, so changing it affects the next tap without
        // restarting the screen.
        if (AppPreferences.getInstance().isApptentiveEnabled())
        {
            Apptentive.showMessageCenter(this);
        }
        else
        {
            // SENDTO with a mailto URI matches only apps that handle that scheme. The chooser,
            // titled from str_open, lets the user pick one each time.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                                                                                "feedback@app-support.example",
                                                                                null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
            startActivity(Intent.createChooser(emailIntent,
                                               getResources().getString(R.string.str_open)));
        }
    }
    
    private void sendLog()
    {
        // getUriForFile requires a provider declared with this authority whose paths cover the
        // files directory; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this,
                                              "com.valtalix.mz.fileprovider",
                                              new File(BaseApp.getInstance().getFilesDir(),
                                                       "MemoryZoneLog.txt"));
        // The content URI is passed to the shared helper, along with this activity as its context.
        FileShareHelper.getInstance().shareFile(uri, this);
    }
    
    /**
     * Inner class, so its holders can call the activity's private action methods.
     */
    class FeedbackRecyclerAdapter extends RecyclerView.Adapter<FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder>
    {
        private TypedArray items;
        
        public FeedbackRecyclerAdapter(TypedArray items)
        {
            this.items = items;
        }
        
        @Override
        public FeedbackRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout_common,
                                                                            viewGroup, false);
            return new FeedbackRecyclerViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(FeedbackRecyclerViewHolder feedbackRecyclerViewHolder,
                                   int position)
        {
            // Each row shows only its string; no subtitle is set in this list.
            feedbackRecyclerViewHolder.item_text.setText(this.items.getResourceId(position, -1));
        }
        
        @Override
        public int getItemCount()
        {
            return this.items.length();
        }
        
        class FeedbackRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            @BindView(R.id.item_text) TextView item_text;
            
            public FeedbackRecyclerViewHolder(View view)
            {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(this);
            }
            
            @Override
            public void onClick(View v)
            {
                // The row's current adapter index is mapped back to its string id. Actions
                // therefore follow the strings wherever they sit in the array.
                int position = getAdapterPosition();
                int text = FeedbackRecyclerAdapter.this.items.getResourceId(position, -1);
                switch (text)
                {
                    case R.string.provide_feedback:
                        contactSupport();
                        break;
                    case R.string.review_app:
                        openPlayStore();
                        break;
                    case R.string.send_log:
                        // This case has no break and continues into default, which only breaks, so
                        // sharing the log is the only effect.
                        sendLog();
                    default:
                        
                        break;
                }
            }
        }
    }
    
    @Override
    public void onViewReady()
    {
    
    }
}
