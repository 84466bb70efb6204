/*
 * Shows a help screen: a list of entries read from a string-resource array, with a WebView that
 * overlays the list to show an in-app guide. onCreate binds the views, sets up the toolbar and
 * hands the TypedArray to the adapter. The activity owns that array and recycles it in onDestroy.
 * Tapping a row looks up its resource id. The app-guide entry shows the WebView, sets guideVisible
 * and loads the guide URL, and the online-support entry hands off to WebLinkLauncher. While
 * guideVisible is set, Back and the up arrow hide the guide instead of leaving.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import app.backup2.DeviceInfo;
import app.util.FontManager;
import app.util.LoadingAnimator;
import app.util.WebLinkLauncher;

import decoration.DividerDecoration;

import base.BaseActivity;

//Activity for Help screen
public class HelpActivity extends BaseActivity {


    /**
     * Resource ids of the help entries, shared with the adapter; recycled in onDestroy, so rows
     * must not be read after that.
     */
    private TypedArray typedArray;

    @BindView(R.id.about_help_recyclerview)
    RecyclerView helpRecyclerview;
    HelpRecyclerAdapter adapter;

    @BindView(R.id.web_app_guide)
    WebView webAppGuide;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    /**
     * True while the guide WebView is shown; set by the guide row click and cleared by
     * onBackPressed.
     */
    boolean guideVisible = false;

    /**
     * Seconds value from DeviceInfo taken when the last guide load began, reset to 0 when the
     * guide is closed.
     */
    private long loadStartTime = 0;

    /**
     * Gives the nested view holder a way into the private loadGuide of the given activity.
     */
    static void openGuide(HelpActivity ctx,String url){
        ctx.loadGuide(url);
    }

    /**
     * Installs a new WebViewClient on every call, with JavaScript and plugins on, so the loading
     * animation on imgLoadingFiles starts when each page starts and stops when it finishes.
     */
    private void loadGuide(String url){
        loadStartTime = DeviceInfo.getInstance().currentTimeSeconds();
        WebSettings webSettings = webAppGuide.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webAppGuide.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
                LoadingAnimator.getInstance().stopLoading(imgLoadingFiles, HelpActivity.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgressBarIndeterminateVisibility(false);
                LoadingAnimator.getInstance().startLoading(imgLoadingFiles, HelpActivity.this);
            }
        });
        webAppGuide.loadUrl(url);
    }

    @Override
    public void readIntentExtras() {
        // Nothing to do
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open guide and consumes the press; only with no guide showing does
        // the press reach super.
        if(guideVisible){
            guideVisible = false;
            webAppGuide.setVisibility(View.GONE);
            loadStartTime = 0;
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_help_faq);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FontManager fontManager = FontManager.getInstance();
        getSupportActionBar().setTitle(
                fontManager.applyFont(this, getResources().getString(R.string.help), "common_sans_regular.otf")
        );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Each entry of help_faq_items is read as a string resource id, and rows follow the array
        // order.
        typedArray = getResources().obtainTypedArray(R.array.help_faq_items);
        adapter = new HelpRecyclerAdapter(typedArray);
        helpRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        helpRecyclerview.setAdapter(adapter);
        DividerDecoration dividerItemDecoration = new DividerDecoration(
                ContextCompat.getDrawable(this, R.drawable.navigation_screen_divider));
        helpRecyclerview.addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void onDestroy() {
        // The null check prevents a second recycle; the adapter holds the same array, so no row
        // may bind after this.
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Routes the up arrow through onBackPressed so it closes an open guide the same way Back
        // does.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One row per TypedArray entry, each showing the string whose id is stored there, with -1 as
     * the fallback when an entry holds no id.
     */
    class HelpRecyclerAdapter extends RecyclerView.Adapter<HelpRecyclerAdapter.HelpRecyclerViewHolder> {

        private TypedArray items;

        public HelpRecyclerAdapter(TypedArray items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(HelpRecyclerViewHolder holder, final int position) {
            holder.itemText.setText(items.getResourceId(position, -1));

        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        @Override
        public HelpRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final int lay_id = R.layout.item_layout_common;
            View view = LayoutInflater.from(parent.getContext()).inflate(lay_id,
                    parent, false);
            return new HelpRecyclerViewHolder(view);
        }

        class HelpRecyclerViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            @BindView(R.id.item_text)
            TextView itemText;

            public HelpRecyclerViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The action is picked by the string id the row holds, not by its position; ids
                // matching neither case do nothing.
                int textResId = items.getResourceId(position, -1);
                switch (textResId) {
                    case R.string.str_app_guid:

                        guideVisible = true;
                        webAppGuide.setVisibility(View.VISIBLE);
                        // The guide URL is the drive link string followed directly by the guide
                        // link string, with no separator added.
                        openGuide(HelpActivity.this, String.format("%s%s",HelpActivity.this.getString(R.string.str_drive_link),HelpActivity.this.getString(R.string.str_app_guide_link)));
                        break;
                    case R.string.str_online_support:
                        WebLinkLauncher.getInstance().openHelpLink(HelpActivity.this);
                        break;
                }
            }
        }
    }
}
