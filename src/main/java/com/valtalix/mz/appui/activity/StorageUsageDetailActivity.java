/*
 * Shows how one storage source (taken from the launching intent) is used: total and available
 * space, a usage bar split by file category, and a per-category list. onCreate shows the cached
 * breakdown for phone or SD card storage, then asks StorageManager2 for fresh category sizes, and
 * also for total space when that is missing. The two result callbacks switch to the UI thread,
 * update memoryInfo, usedSpace and sizeCounters, and redraw the bar. Category counters live in
 * categoryMap, and each merge updates them in place. A broadcast receiver closes the screen when
 * the USB device or cloud source is removed.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.survey.MemoryInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.StorageUsageDetailAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

import app.permission.StorageManager2;
import app.util.FileSizeFormatter;
import app.util.FontManager;
import app.util.MemorySourceHelper;
import app.browse.TreeNode;
import app.backup.BackupSessionService;
import app.backup2.AppPreferences;
import indexing.Indexer;
import album.CategorizedResult;
import album.SizeCounter;
import album.Span;
import album.SpanResult;
import model.FileCategory;
import model.StorageLocation;

import files.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

public class StorageUsageDetailActivity extends BaseActivity implements StorageUsageDetailAdapter.OnUsageClickListener {

    @BindView(R.id.rl_main_content)
    RelativeLayout rl_main_content;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btnCleanup)
    TextViewCustomFont btnCleanup;


    @BindView(R.id.tv_su_item_name)
    TextViewCustomFont tvStorageUsageItemName;
    @BindView(R.id.tv_su_item_total_space)
    TextViewCustomFont tvStorageUsageItemTotalSpace;
    @BindView(R.id.tv_available_val)
    TextViewCustomFont tvAvailableSpace;

    @BindView(R.id.progressbar_su_item_storage)
    RelativeLayout pbStorageUsageItemStorage;

    @BindView(R.id.rv_su_item_file_type_detail)
    RecyclerView rvStorageUsageItemFileCountAndSize;

    @BindView(R.id.img_su_item)
    ImageView imgSuItem;

    @BindView(R.id.img_loading_storage_details)
    ImageView imgLoadingStorageDetails;

    @BindView(R.id.tv_su_files)
    TextView tvDetailsHeader;


    /**
     * Read from the "storageusage" extra and replaced by a fresh instance when spanCallback
     * reports total and used space; onCreate dereferences it, so the extra must be present.
     */
    MemoryInfo memoryInfo;
    /**
     * Used space in the same units as the category sizes; it defaults to 0 when the extra is
     * missing, and then mergeCategorySizes leaves the misc size untouched.
     */
    long usedSpace;

    StorageUsageDetailAdapter adapter;

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        memoryInfo = (MemoryInfo) getIntent().getSerializableExtra("storageusage");
        usedSpace = getIntent().getLongExtra("usedSpace", 0);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_storage_usage_detail;
    }

    /**
     * The order here sets the row order in the list and the order of segments in the usage bar,
     * because categoryMap is a LinkedHashMap filled by iterating this list.
     */
    FileCategory[] fileCategories = new FileCategory[]{FileCategory.IMAGE, FileCategory.VIDEO, FileCategory.AUDIO, FileCategory.DOCUMENTS, FileCategory.APPS, FileCategory.ZIP, FileCategory.MISC};
    List<FileCategory> fileCategoryList = Arrays.asList(fileCategories);
    /**
     * Holds the single counter per category that mergeCategorySizes overwrites in place; it stays
     * empty while the source is being indexed, since it is filled only in the non-indexing branch
     * of onCreate.
     */
    LinkedHashMap<FileCategory, SizeCounter> categoryMap = new LinkedHashMap<>();
    List<SizeCounter> sizeCounters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Total space absent or empty means the caller had no figures yet, so they are requested
        // asynchronously and spanCallback fills them in later.
        if (memoryInfo.getTotalSpace() == null || (memoryInfo.getTotalSpace()) == null || memoryInfo.getTotalSpace().isEmpty()) {
            StorageManager2.getInstance().requestStorageSpace(spanCallback, memoryInfo.getMemorySource());

        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, getResources().getString(MemorySourceHelper.getStorageNameResId(memoryInfo.getMemorySource())), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String memorySourceName = getResources().getString(MemorySourceHelper.getStorageNameResId(memoryInfo.getMemorySource()));
        tvAvailableSpace.setText(memoryInfo.getAvailableSpace());
        tvStorageUsageItemName.setText(memorySourceName);
        tvStorageUsageItemTotalSpace.setText(memoryInfo.getTotalSpace());
        // Until category data arrives, a plain horizontal progress bar filled to the used percent
        // stands in; drawUsageBar later removes it and adds the per-category bar.
        ProgressBar progressBar = new ProgressBar(StorageUsageDetailActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.horizontal_progress_drawable);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setProgress(memoryInfo.getUsedPercent());
        pbStorageUsageItemStorage.addView(progressBar);

        // While the source is still being indexed, no category request is made and no adapter is
        // set; the header only asks the user to come back later.
        if (Indexer.getInstance().isMemorySourceGettingIndexed(memoryInfo.getMemorySource())) {
            tvDetailsHeader.setText(getString(R.string.calculating_go_back));
        } else {
            // Each category starts at zero so the list shows every row before results arrive; the
            // same counter objects are stored in categoryMap, so later merges update these rows.
            List<SizeCounter> sizeList = new ArrayList<>();
            for (FileCategory fileCategory : fileCategoryList) {
                SizeCounter sizeCounter = new SizeCounter(fileCategory, 0, 0);
                categoryMap.put(fileCategory, sizeCounter);
                sizeList.add(sizeCounter);
            }


            if (memoryInfo.getMemorySource().equals(StorageLocation.INTERNAL) || memoryInfo.getMemorySource().equals(StorageLocation.SDCARD)) {
                // Show the last saved breakdown until fresh numbers arrive
                List<SizeCounter> storageList = loadStorageData(memoryInfo.getMemorySource());
                // A cached breakdown is merged into categoryMap and drawn at once; with no cache,
                // the zeroed counters are shown and the adapter's boolean flag is false.
                if (storageList != null && !storageList.isEmpty()) {
                    sizeCounters = mergeCategorySizes(storageList);
                    adapter = new StorageUsageDetailAdapter(this, sizeCounters, memoryInfo.getMemorySource(), true, this);
                    drawUsageBar(sizeCounters);
                } else {
                    adapter = new StorageUsageDetailAdapter(this, sizeList, memoryInfo.getMemorySource(), false, this);
                }
            } else {
                adapter = new StorageUsageDetailAdapter(this, sizeList, memoryInfo.getMemorySource(), false, this);
            }
            rvStorageUsageItemFileCountAndSize.setLayoutManager(new LinearLayoutManager(this));
            rvStorageUsageItemFileCountAndSize.setAdapter(adapter);

            // Results come back through categorizedCallback, which refreshes the adapter and the
            // bar and, for phone or SD card storage, replaces the cache.
            StorageManager2.getInstance().requestCategorySizes(categorizedCallback, memoryInfo.getMemorySource(), false);
        }
        imgSuItem.setImageResource(MemorySourceHelper.getStorageLargeIconResId(memoryInfo.getMemorySource()));
        // Only internal storage offers a clean-up; every other source gets the backup action
        // instead.
        if (memoryInfo.getMemorySource() == StorageLocation.INTERNAL) {
            btnCleanup.setText(getString(R.string.clean_up_phone_memory));
        } else {
            btnCleanup.setText(getString(R.string.str_backup_your_phone));
        }
        btnCleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memoryInfo.getMemorySource() == StorageLocation.INTERNAL) {
                    Intent intent = new Intent(StorageUsageDetailActivity.this, PhoneJunkCleanSettingsActivity.class);
                    startActivity(intent);
                } else {
                    // Backup, restore and social-media backup are checked in that order; the first
                    // one running shows its snackbar and the settings screen is not opened.
                    if (BackupService.isBackupRunning() || AutoBackupWorker.Companion.isRunning()) {
                        showSnackbar(getString(R.string.backup_in_progress));
                    } else if (RestoreService.isRestoreRunning()) {
                        showSnackbar(getString(R.string.restore_in_progress));
                    } else if (BackupSessionService.isBackupRunning()) {
                        showSnackbar(getString(R.string.social_media_backup_in_progress));
                    } else {
                        Intent intent = new Intent(StorageUsageDetailActivity.this, ManualBackupSettingsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
        // From API 33 (TIRAMISU) the registration flag can mark the receiver as not exported;
        // older releases use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(detachReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(detachReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detachReceiver is assigned at construction, so this unregisters the receiver that
        // onCreate registered.
        if (detachReceiver != null) {
            this.unregisterReceiver(detachReceiver);
        }
    }

    /**
     * Writes the breakdown as {"StorageData":[{"fileType","count","size"}, ...]} into a preference
     * slot for the source; an entry that fails to serialize is skipped and the others are kept.
     */
    private void saveStorageData(List<SizeCounter> sizeList, StorageLocation memorySource) {
        JSONArray fileCategoryArray = new JSONArray();

        for (SizeCounter fileCategory : sizeList) {
            try {
                JSONObject fileCategoryObject = new JSONObject();
                fileCategoryObject.put("fileType", fileCategory.getFileType());
                fileCategoryObject.put("count", fileCategory.getBytes());
                fileCategoryObject.put("size", fileCategory.getCount());
                fileCategoryArray.put(fileCategoryObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject baseObject = new JSONObject();
        try {
            baseObject.put("StorageData", fileCategoryArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any source other than INTERNAL goes to the SD card slot; callers only pass INTERNAL or
        // SDCARD.
        if (StorageLocation.INTERNAL.equals(memorySource)) {
            AppPreferences.getInstance().setPhoneStorageDetails(baseObject.toString());
        } else {
            AppPreferences.getInstance().setSdcardStorageDetails(baseObject.toString());
        }
    }


    /**
     * Categories without a case of their own, such as ALL, get the vacant-space color; MISC and
     * ZIP share one color.
     */
    private int getCategoryColor(FileCategory fileCategory) {
        int color = getResources().getColor(R.color.vacant_space_color);
        switch (fileCategory) {
            case VIDEO:
                color = getResources().getColor(R.color.video_color);
                break;
            case IMAGE:
                color = getResources().getColor(R.color.image_color);
                break;
            case DOCUMENTS:
                color = getResources().getColor(R.color.documents_color);
                break;
            case AUDIO:
                color = getResources().getColor(R.color.music_color);
                break;
            case MISC:
                color = getResources().getColor(R.color.other_files_color);
                break;
            case APPS:
                color = getResources().getColor(R.color.apps_color);
                break;
            case ZIP:
                color = getResources().getColor(R.color.other_files_color);
                break;
        }
        return color;
    }


    /**
     * Sources other than INTERNAL and SDCARD have no cache, so they get an empty list, as does an
     * empty stored string.
     */
    private List<SizeCounter> loadStorageData(StorageLocation memorySource) {
        List<SizeCounter> storageList = new ArrayList<>();
        String storedDetailsString = null;

        if (StorageLocation.INTERNAL.equals(memorySource)) {
            storedDetailsString = AppPreferences.getInstance().getPhoneStorageDetails();
        } else if (StorageLocation.SDCARD.equals(memorySource)) {
            storedDetailsString = AppPreferences.getInstance().getSdcardStorageDetails();
        }

        if (storedDetailsString == null || storedDetailsString.isEmpty()) {
            return storageList;
        }

        JSONObject storedDetailsObject;
        try {
            storedDetailsObject = new JSONObject(storedDetailsString);
            JSONArray fileCategoryArray = storedDetailsObject.getJSONArray("StorageData");

            for (int i = 0; i < fileCategoryArray.length(); i++) {
                JSONObject jsonObject = fileCategoryArray.getJSONObject(i);
                // Rebuilds each counter from the names written by saveStorageData; if a JSON error
                // occurs partway through, the entries parsed before it are still returned.
                FileCategory fileCategory = FileCategory.valueOf(jsonObject.get("fileType").toString());
                long count = Long.valueOf(jsonObject.get("count").toString());
                long size = Long.valueOf(jsonObject.get("size").toString());
                SizeCounter sizeCounter = new SizeCounter(fileCategory, count, size);
                storageList.add(sizeCounter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storageList;
    }

    /**
     * Copies bytes and count from each incoming entry onto the matching counter in categoryMap and
     * ignores entries for categories not in the map; the returned list holds the same counter
     * objects, in map order.
     */
    private List<SizeCounter> mergeCategorySizes(List<SizeCounter> sizeCounters) {
        long totalCategorySize = 0;
        for (SizeCounter sizeCounter : sizeCounters) {
            SizeCounter categoryCounter = categoryMap.get(sizeCounter.getFileType());
            if (categoryCounter != null) {
                categoryCounter.setBytes(sizeCounter.getBytes());
                categoryCounter.setCount(sizeCounter.getCount());
            }

            // MISC is left out of the total because its size is derived below from what the other
            // categories do not cover.
            if (fileCategoryList.contains(sizeCounter.getFileType()) && !sizeCounter.getFileType().equals(FileCategory.MISC)) {
                totalCategorySize += sizeCounter.getCount();
            }
        }

        if (memoryInfo.getMemorySource().equals(StorageLocation.INTERNAL) || memoryInfo.getMemorySource().equals(StorageLocation.SDCARD)) {
            // Whatever used space is not covered by the known categories counts as misc
            if (usedSpace > 0) {
                long otherCategorySize = usedSpace - totalCategorySize;
                otherCategorySize = otherCategorySize >= 0 ? otherCategorySize : 0;
                SizeCounter miscCounter = categoryMap.get(FileCategory.MISC);
                miscCounter.setCount(otherCategorySize);
            }
        }
        List<SizeCounter> counters = new ArrayList<>();
        for (Map.Entry<FileCategory, SizeCounter> pair : categoryMap.entrySet()) {
            counters.add(pair.getValue());
        }
        return counters;
    }


    /**
     * Rounds up, so part 1 of whole 3 gives 33.33, which becomes 34, and 30 of 200 gives exactly
     * 15.
     */
    private int computeUsagePercent(long part, long whole) {
        return (int) Math.ceil(((double) part / (double) whole) * 100);
    }

    private void drawUsageBar(List<SizeCounter> sizeList) {
        // Without a known total space the bar is left as is; spanCallback calls this again once
        // the total arrives.
        if (memoryInfo.getTotalSpace() != null && memoryInfo.getTotalSpace() != null && !memoryInfo.getTotalSpace().isEmpty()) {
            Paint paint = new Paint();


            // The bar is drawn directly on a plain view: a colored segment per non-empty category
            // scaled to the used percent, followed by a vacant segment that fills the rest of the
            // width.
            View customView = new View(this) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // The segments are computed as shares of this sum, so together they span
                    // exactly the used percent of the width.
                    long total = 0;
                    for (SizeCounter sizeCounter : sizeList) {
                        total += sizeCounter.getCount();
                    }
                    float left = 0, right = 0;
                    for (SizeCounter sizeCounter : sizeList) {
                        // Skipping empty categories also means that when every count is zero the
                        // division below never runs, and the whole bar is drawn vacant.
                        if (sizeCounter.getCount() == 0) {
                            continue;
                        }
                        paint.setColor(getCategoryColor(sizeCounter.getFileType()));
                        // Example: width 1000, used percent 60, IMAGE 300 and VIDEO 100 (total
                        // 400) gives IMAGE 0 to 450 and VIDEO 450 to 600; the division is on
                        // longs, so fractions are truncated.
                        right = left + ((pbStorageUsageItemStorage.getWidth() * sizeCounter.getCount()) * memoryInfo.getUsedPercent()) / 100 / total;
                        Log.d("######", "onDraw: left : " + left + ", right: " + right);
                        canvas.drawRect(left, 0, right, pbStorageUsageItemStorage.getHeight(), paint);
                        left = right;
                    }
                    paint.setColor(getCategoryColor(FileCategory.ALL));
                    paint.setColor(getCategoryColor(FileCategory.ALL));
                    // The vacant segment starts where the last category ended and runs to the
                    // container's full width.
                    canvas.drawRect(left, 0, pbStorageUsageItemStorage.getWidth(), pbStorageUsageItemStorage.getHeight(), paint);
                }
            };
            pbStorageUsageItemStorage.removeAllViewsInLayout();
            pbStorageUsageItemStorage.addView(customView);
        }
    }

    private void showSnackbar(String message) {
        Snackbar.make(rl_main_content, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The result is delivered off the UI thread, so all view and field updates are posted with
     * runOnUiThread.
     */
    private ResultCallback<CategorizedResult> categorizedCallback = new ResultCallback<CategorizedResult>() {
        @Override
        public void onSuccess(CategorizedResult result) {
            result.getRequestId();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No entries means the sizes are not available yet, so the same "come back
                    // later" header as during indexing is shown.
                    if (result.getEntries() == null) {
                        tvDetailsHeader.setText(getString(R.string.calculating_go_back));

                    } else {
                        // The fresh breakdown replaces the cache before merging, so the next visit
                        // starts from these numbers.
                        if (memoryInfo.getMemorySource().equals(StorageLocation.INTERNAL) || memoryInfo.getMemorySource().equals(StorageLocation.SDCARD)) {
                            saveStorageData(result.getEntries(), memoryInfo.getMemorySource());
                        }
                        sizeCounters = mergeCategorySizes(result.getEntries());
                        adapter.updateItems(sizeCounters);
                        drawUsageBar(sizeCounters);
                    }
                }
            });

        }

        @Override
        public void onError(TreeNode treeNode) {
            String name = treeNode.getName();
            Log.d("StorageDetailActivity", "onError: " + treeNode.getKey());
        }
    };

    /**
     * Both actions end the screen, because the storage it describes is gone.
     */
    public BroadcastReceiver detachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED") || action.equals("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED")) {
                // Closes the screen after one second, without blocking the main thread.
                rl_main_content.postDelayed(() -> finish(), 1000);
            }
        }
    };

    /**
     * Recomputes the percent and the formatted total, available and used figures from the span,
     * where start is used and end is total, and then redraws the bar with the current categories.
     */
    private ResultCallback<SpanResult> spanCallback = new ResultCallback<SpanResult>() {
        @Override
        public void onSuccess(SpanResult result) {
            result.getRequestId();
            Span span = result.getSpan();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MemoryInfo newMemoryInfo = new MemoryInfo(memoryInfo.getMemorySource(),
                            false,
                            MemorySourceHelper.getStorageLargeIconResId(memoryInfo.getMemorySource()),
                            MemorySourceHelper.getStorageNameResId(memoryInfo.getMemorySource()),
                            computeUsagePercent(span.getStart(), span.getEnd()),
                            FileSizeFormatter.getInstance().formatSize(span.getEnd(),memoryInfo.getMemorySource().getMemorySourceUnitKBSize()),
                            FileSizeFormatter.getInstance().formatSize(span.getEnd() - span.getStart(),memoryInfo.getMemorySource().getMemorySourceUnitKBSize()),
                            FileSizeFormatter.getInstance().formatSize(span.getStart(),memoryInfo.getMemorySource().getMemorySourceUnitKBSize()));
                    memoryInfo = newMemoryInfo;
                    tvAvailableSpace.setText(memoryInfo.getAvailableSpace());
                    tvStorageUsageItemTotalSpace.setText(memoryInfo.getTotalSpace());
                    // Storing the used amount here lets the next category merge derive the misc
                    // size from it.
                    usedSpace = span.getStart();
                    drawUsageBar(sizeCounters);
                }
            });
        }

        @Override
        public void onError(TreeNode treeNode) {
            String name = treeNode.getName();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    @Override
    public void onUsageClick(StorageLocation selectedStorage, FileCategory fileCategory) {
        // Audio, video and image taps return the storage and category to the caller as the result
        // and close this screen; documents open their own screen; other categories do nothing.
        if (fileCategory == FileCategory.AUDIO || fileCategory == FileCategory.VIDEO || fileCategory == FileCategory.IMAGE) {
            Intent intent = new Intent();
            intent.putExtra("memorySourceString", selectedStorage);
            intent.putExtra("fileType", fileCategory);
            setResult(RESULT_OK, intent);
            finish();
        } else if (fileCategory == FileCategory.DOCUMENTS) {
            Intent intent = new Intent(StorageUsageDetailActivity.this, DocumentsActivity.class);
            intent.putExtra("memorySourceString", selectedStorage);
            startActivity(intent);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like back; the super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
