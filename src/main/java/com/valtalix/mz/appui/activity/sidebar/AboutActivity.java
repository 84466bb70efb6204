/*
 * Shows a fixed About list. onCreate loads a typed array of string resource ids and passes it to a
 * nested adapter, which draws one row per id; the row holder maps a tapped id to the screen it
 * opens. The activity and the adapter share that one array, and it is recycled in onDestroy, so no
 * row can be bound or clicked after that point. The version row is picked out by its id and shows
 * the installed version name as a subtext.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.EulaActivity;
import com.valtalix.mz.appui.activity.OpenSourceLicensesActivity;

import decoration.DividerDecoration;

import app.util.FontManager;
import app.util.WebLinkLauncher;

import timber.log.Timber;

import base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.about_items_recyclerview)
    RecyclerView aboutRecyclerview;

    /**
     * The activity owns this array: the same instance goes to the adapter, and only this field is
     * recycled.
     */
    private TypedArray aboutItems;
    AboutRecyclerAdapter adapter;

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is set as styled text that uses the bundled font asset, not as a plain string.
        getSupportActionBar().setTitle(FontManager.getInstance().createStyledText(this, getResources().getString(R.string.about), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each entry should be a string resource reference, because rows are identified by these
        // ids and not by their position.
        aboutItems = getResources().obtainTypedArray(R.array.about_app_items);
        adapter = new AboutRecyclerAdapter(aboutItems);
        aboutRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        aboutRecyclerview.setAdapter(adapter);

        DividerDecoration drivesDivider = new DividerDecoration(ContextCompat.getDrawable(this, R.drawable.navigation_screen_divider));
        aboutRecyclerview.addItemDecoration(drivesDivider);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A TypedArray may be recycled only once, so the field is nulled after it is released.
        if (aboutItems != null) {
            aboutItems.recycle();
            aboutItems = null;
        }
    }

    class AboutRecyclerAdapter extends RecyclerView.Adapter<AboutRecyclerAdapter.AboutRecyclerViewHolder> {

        private TypedArray items;

        public AboutRecyclerAdapter(TypedArray items) {
            this.items = items;
        }

        @NonNull
        @Override
        public AboutRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_common, parent, false);
            return new AboutRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AboutRecyclerViewHolder holder, int position) {

            // The id at this position is compared with the version string id. For example, if that
            // id sits at index 2, only row 2 takes this branch and gets grey title text and a
            // visible subtext; every other row just shows its string.
            if (R.string.appversion == items.getResourceId(position, -1)) {
                String versionName = null;
                // If the package lookup fails, the error is logged and versionName stays null, so
                // the subtext is set with null.
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
                SpannableString spannableString = new SpannableString(getString(items.getResourceId(position, -1)));
                // The grey colour span covers the whole title, from 0 to its length.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrey)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemText.setText(spannableString);
                holder.itemSubtext.setText(versionName);
                holder.itemSubtext.setVisibility(View.VISIBLE);
            } else {
                holder.itemText.setText(items.getResourceId(position, -1));
            }
        }

        @Override
        public int getItemCount() {
            // The row count equals the number of entries in the shared typed array.
            return items.length();
        }

        class AboutRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.item_text)
            TextView itemText;
            @BindView(R.id.item_sub_text)
            TextView itemSubtext;

            public AboutRecyclerViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The holder's current adapter position is used because a reused holder may now
                // show a different row than the one it was created for.
                int adapterPostion = getAdapterPosition();
                int currentItem = items.getResourceId(adapterPostion, -1);
                // Dispatch is by string resource id, and ids without a case, such as the version
                // row, do nothing when tapped.
                switch (currentItem) {
                    case R.string.legal:
                        Intent intent = new Intent(AboutActivity.this, EulaActivity.class);
                        intent.putExtra("shouldAcceptEula", false);
                        startActivity(intent);
                        break;
                    case R.string.help:
                        WebLinkLauncher.getInstance().openHelpLink(AboutActivity.this);
                        break;
                    case R.string.open_source_licenses:
                        Intent ossIntent = new Intent(AboutActivity.this, OpenSourceLicensesActivity.class);
                        startActivity(ossIntent);
                        break;
                }
            }
        }
    }

}
