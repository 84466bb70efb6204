/*
 * Shows the app's About list. Each row comes from a typed resource array of string ids, which an
 * inner adapter and holder both read. Binding turns the row whose id is the app-version string
 * into a grey title with the installed version name below it, and every other row into its plain
 * string. A tap is dispatched on the same string id to open help, the legal terms or the
 * open-source licences. The activity owns the typed array and recycles it in onDestroy, after
 * which neither the adapter nor the holders may read it.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.ui.activity.BaseActivity;
import com.valtalix.mz.ui.activity.EulaActivity;
import com.valtalix.mz.ui.activity.OpenSourceLicensesActivity;
import com.valtalix.mz.ui.utils.PurchaseHelper;
import com.valtalix.mz.ui.utils.FontManager;

import timber.log.Timber;

public class AboutActivity extends BaseActivity
{
    @BindView(R.id.about_items_recyclerview) RecyclerView aboutRecyclerview;
    AboutRecyclerAdapter                                  adapter;
    /**
     * Kept on the activity so onDestroy can recycle it; the adapter holds this same instance.
     */
    private TypedArray                                    items;
    
    @Override
    public boolean isDrawerEnabled()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // FontManager returns a styled CharSequence for the title, which is then given to the
        // action bar.
        CharSequence toolbarTitle = FontManager.getInstance().applyFont(this,
                                                         getResources().getString(R.string.about),
                                                         "common_sans_regular.otf");
        
        getSupportActionBar().setTitle(toolbarTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Each entry is a string resource id. List positions index into this array, so its length
        // is the row count.
        items = getResources().obtainTypedArray(R.array.about_app_items);
        adapter = new AboutRecyclerAdapter(items);
        aboutRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        aboutRecyclerview.setAdapter(adapter);
        
        com.valtalix.mz.ui.widget.DividerDecoration dividerItemDecoration = new
                com.valtalix.mz.ui.widget.DividerDecoration(ContextCompat.getDrawable(this,
                                                                                 R.drawable.navigation_screen_divider));
        aboutRecyclerview.addItemDecoration(dividerItemDecoration);
        // The screen view is reported in onCreate, so it is reported again each time the activity
        // is recreated.
        AnalyticsTracker.getInstance().trackScreen("About");
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        
        // The up arrow acts as back; the super result is returned either way.
        if(id == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Non-static inner class, so binding can call the activity's getPackageManager, getString and
     * getResources directly.
     */
    class AboutRecyclerAdapter extends RecyclerView.Adapter<AboutRecyclerAdapter.AboutRecyclerViewHolder>
    {
        private TypedArray items;
        
        public AboutRecyclerAdapter(TypedArray items)
        {
            this.items = items;
        }
        
        @Override
        public AboutRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout_common,
                                                                            viewGroup, false);
            return new AboutRecyclerViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(AboutRecyclerViewHolder aboutRecyclerViewHolder, int position)
        {
            // Rows are recognised by the string they hold, not by position. For example, if
            // appversion is the third entry, position 2 takes this branch, and it still does if
            // the array is reordered.
            if (R.string.appversion == this.items.getResourceId(position, -1))
            {
                // Stays null if the package lookup fails, and the subtitle is then given null
                // text.
                String version = null;
                try
                {
                    // Flag 0 asks only for basic package info, which already includes versionName.
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
                Spannable titleSS = new SpannableString(getString(this.items.getResourceId(position , -1)));
                // The span colours every character of the title grey, from index 0 to its length.
                titleSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrey)), 0, titleSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                aboutRecyclerViewHolder.itemText.setText(titleSS);
                aboutRecyclerViewHolder.itemSubtext.setText(version);
                aboutRecyclerViewHolder.itemSubtext.setVisibility(View.VISIBLE);
            }
            else
            {
                // The int overload of setText loads the string resource with that id.
                aboutRecyclerViewHolder.itemText.setText(this.items.getResourceId(position, -1));
            }
            
        }
        
        @Override
        public int getItemCount()
        {
            return this.items.length();
        }
        
        /**
         * Inner to the adapter, so a click can read the adapter's array and start activities from
         * the enclosing screen.
         */
        class AboutRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            @BindView(R.id.item_text) TextView itemText;
            @BindView(R.id.item_sub_text) TextView itemSubtext;
            
            public AboutRecyclerViewHolder(View view)
            {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(this);
            }
            
            @Override
            public void onClick(View view)
            {
                // The row's current adapter index is mapped back to its string id, and the switch
                // dispatches on that id.
                int position = getAdapterPosition();
                int text = AboutRecyclerAdapter.this.items.getResourceId(position, -1);
                // Ids that match no case, such as the version row, do nothing when tapped.
                switch (text)
                {
                    case R.string.help:
                        PurchaseHelper.getInstance().openHelp(AboutActivity.this);
                        break;
                    case R.string.legal:
                        Intent eulaIntent = new Intent(AboutActivity.this, EulaActivity.class);
                        eulaIntent.putExtra("shouldAcceptEula", false);
                        startActivity(eulaIntent);
                        break;
                    case R.string.open_source_licenses:
                        Intent openSourceIntent = new Intent(AboutActivity.this, OpenSourceLicensesActivity.class);
                        startActivity(openSourceIntent);
                        break;
                }
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Recycled after super.onDestroy; the null check covers the case where onCreate never
        // reached the array.
        if (items != null) items.recycle();
    }
    
    @Override
    public void onViewReady()
    {
    
    }
}
