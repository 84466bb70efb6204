package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.ManageAppaRecyclerViewAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.io.File;
import java.util.List;

import album.FileItem;
import app.util.LoadingAnimator;
import base.BaseActivity;
import model.FileCategory;

/**
 * Lists the apps the user installed, with the size of each app's package; the checked apps can be
 * uninstalled.
 */
public class ManageAppsActivity extends BaseActivity implements ManageAppaRecyclerViewAdapter.ItemClickListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.rvApps)
  RecyclerView rvApps;

  @BindView(R.id.llEmpty)
  LinearLayout llEmpty;

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;

  @BindView(R.id.btnUninstall)
  TextViewCustomFont btnUninstall;

  private ManageAppaRecyclerViewAdapter adapter;
  /** Counts loads; a result whose load is no longer the latest is dropped. */
  private int loadCount;

  @Override
  public int getLayoutResId() {
    return R.layout.activity_manage_apps;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.manage_apps);
    rvApps.setLayoutManager(new LinearLayoutManager(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloaded on every return, so apps removed meanwhile disappear from the list.
    loadApps();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    loadCount++;
    if (adapter != null) adapter.changeCursor(null);
  }

  private void loadApps() {
    LoadingAnimator.getInstance().show(imgLoadingFiles, this);
    final int load = ++loadCount;
    new Thread(new Runnable() {
      @Override
      public void run() {
        final Cursor cursor = queryInstalledApps();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (load != loadCount || isFinishing()) {
              cursor.close();
              return;
            }
            showApps(cursor);
          }
        });
      }
    }).start();
  }

  /**
   * One row per app that is not part of the system, in the columns the file rows are read from;
   * the size is that of the app's package file.
   */
  private Cursor queryInstalledApps() {
    MatrixCursor cursor = new MatrixCursor(
        new String[] {"_id", "_data", "_display_name", "_size", "FILETYPE", "date_modified"});
    PackageManager packageManager = getPackageManager();
    List<PackageInfo> packages = packageManager.getInstalledPackages(0);
    long id = 0;
    for (PackageInfo packageInfo : packages) {
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      if (applicationInfo == null
          || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
          || packageInfo.packageName.equals(getPackageName())) {
        continue;
      }
      long size = applicationInfo.sourceDir != null ? new File(applicationInfo.sourceDir).length() : 0L;
      cursor.addRow(new Object[] {
          id++,
          "apps:/" + packageInfo.packageName,
          String.valueOf(applicationInfo.loadLabel(packageManager)),
          size,
          FileCategory.APPS.getValue(),
          packageInfo.lastUpdateTime});
    }
    return cursor;
  }

  private void showApps(Cursor cursor) {
    LoadingAnimator.getInstance().hide(imgLoadingFiles, this);
    if (cursor.getCount() == 0) {
      cursor.close();
      rvApps.setVisibility(View.GONE);
      llEmpty.setVisibility(View.VISIBLE);
      btnUninstall.setVisibility(View.GONE);
      return;
    }
    llEmpty.setVisibility(View.GONE);
    rvApps.setVisibility(View.VISIBLE);
    if (adapter == null) {
      adapter = new ManageAppaRecyclerViewAdapter(cursor, this, this);
      rvApps.setAdapter(adapter);
    } else {
      adapter.clearSelection();
      adapter.changeCursor(cursor);
      adapter.notifyDataSetChanged();
    }
    updateUninstallButton();
  }

  private void updateUninstallButton() {
    int count = adapter == null ? 0 : adapter.getSelectedCount();
    btnUninstall.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onItemClick(FileItem file, int position) {
    adapter.toggleSelection(position);
    adapter.notifyItemChanged(position);
    updateUninstallButton();
  }

  /** Asks the system to uninstall each checked app; the list reloads when the screen returns. */
  @OnClick(R.id.btnUninstall)
  public void onUninstallClick(View view) {
    Cursor cursor = adapter.getCursor();
    for (Integer position : adapter.getSelectedPositions()) {
      if (cursor == null || !cursor.moveToPosition(position)) continue;
      String packageName = Uri.parse(cursor.getString(cursor.getColumnIndex("_data"))).getLastPathSegment();
      Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
      startActivity(intent);
    }
    adapter.clearSelection();
    adapter.notifyDataSetChanged();
    updateUninstallButton();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
