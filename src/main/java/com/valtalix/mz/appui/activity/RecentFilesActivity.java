/*
 * Shows recent files in one BaseFragment2 placed in content_frame, set up from the launching
 * intent's file type and media-exclusion flag. onCreate adds the fragment under the recent_files
 * string as its tag, and refreshList later finds it by that tag to swap in a new instance. A
 * receiver registered in onCreate and removed in onDestroy listens for the file-operation-started
 * broadcast and either rebuilds the list or closes the screen, depending on a boolean extra.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.BaseFragment2;
import com.valtalix.mz.appui.fragments.ContainerFragment;

import base.BaseActivity;

import model.FileCategory;

public class RecentFilesActivity extends BaseActivity implements ContainerFragment.FragmentInteractionListener {

   /*
   field injections
    */
    @BindView(R.id.clRecentFiles)
    ConstraintLayout clRecentFiles;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /*
    instance fields
     */
    Boolean excludeMedia = false;
    /**
     * onCreate hands this and excludeMedia to the fragment, so both must be set before onCreate
     * builds it.
     */
    int fileType = FileCategory.ALL.ordinal();
    /*
    class methods - override and implementations
     */
    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }


    @Override
    public void readIntentExtras() {

       excludeMedia = getIntent().getBooleanExtra("ARG_EXCLUDE_MEDIA", false);
        // A missing extra gives 0 here, not the ALL ordinal used as the field's default.
        fileType = getIntent().getIntExtra("ARG_FILE_TYPE", 0);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        setupToolbar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.recent_files);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Page index 0 opens the fragment on its first page; refreshList carries over the current
        // index instead.
        BaseFragment2 fragment = BaseFragment2.newInstance(fileType, 0, excludeMedia);
        // refreshList must look the fragment up with this same localized string.
        transaction.add(R.id.content_frame, fragment, getResources().getString(R.string.recent_files));
        transaction.commit();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(operationReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else registerReceiver(operationReceiver, filter);


    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_recent_files;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first keeps earlier items from stacking with the inflated menu; new-folder,
        // search and more are then hidden.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_new_folder).setVisible(false);
        menu.findItem(R.id.action_search_files).setVisible(false);
        menu.findItem(R.id.action_more).setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(operationReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_more:
                Toast.makeText(this, "Settings Clicked", Toast.LENGTH_LONG).show();
                break;
            case R.id.action_search_files:
                Toast.makeText(this, "Search Icon clicked", Toast.LENGTH_LONG).show();
                break;
        }

        // Cases break rather than return, so every item, home included, also reaches the base
        // class.
        return super.onOptionsItemSelected(item);
    }


    public void refreshList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Assumes the fragment added in onCreate is still registered under this tag; a null result
        // would throw on the next line.
        BaseFragment2 fragment = (BaseFragment2) fragmentManager.findFragmentByTag(getResources().getString(R.string.recent_files));
        int stackedPage = fragment.getCurrentPageIndex();
        // The new fragment keeps the old one's page and is built for FileCategory.FOLDER with the
        // current excludeMedia.
        fragment = BaseFragment2.newInstance(FileCategory.FOLDER.ordinal(), stackedPage, excludeMedia);
        transaction.replace(R.id.content_frame, fragment, getResources().getString(R.string.recent_files));
        // State loss is allowed because this can run from the receiver after state is saved, when
        // a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public void showSnackbar(String msg) {
        Snackbar.make(clRecentFiles, msg, Snackbar.LENGTH_SHORT).show();
    }

    public BroadcastReceiver operationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                return;
            }

            // With the refresh extra the list is rebuilt in place; without it the screen closes.
            if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
                refreshList();
            } else {
                finish();
            }
        }
    };
}
