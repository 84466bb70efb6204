/*
 * Shows one storage source's capacity and its breakdown by file type, as a list and as a segmented
 * colored bar. onCreate starts from the StorageUsageInfo read from the intent and requests space
 * figures when the total is missing. For internal and SD card sources it shows cached per-type
 * figures, and when no indexing is running it asks StorageManager for a fresh per-type scan. The
 * two result callbacks update the shared fields storageUsage, usedSpace and items on the UI thread
 * and redraw the bar. itemsByType holds one mutable BackupInfo per listed type, so each rebuild
 * changes the same objects the adapter displays.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.callback.ResultCallback;
import com.valtalix.mz.backend.model.BackupInfo;
import com.valtalix.mz.backend.model.BackupResult;
import com.valtalix.mz.backend.model.MemoryInfoResult;
import com.valtalix.mz.backend.model.SpaceInfo;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.backend.indexing.IndexingManager;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.adapter.StorageUsageDetailAdapter;
import com.valtalix.mz.ui.adapter.StorageUsageInfo;
import com.valtalix.mz.ui.utils.FileTypeResources;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.SizeFormatter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageUsageDetailActivity extends BaseActivity implements StorageUsageDetailAdapter.FileTypeClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_su_item_name)
    TextViewCustomFont tvStorageUsageItemName;
    @BindView(R.id.img_su_item)
    ImageView imgSuItem;
    @BindView(R.id.tv_su_item_total_space)
    TextViewCustomFont tvStorageUsageItemTotalSpace;
    @BindView(R.id.progressbar_su_item_storage)
    RelativeLayout pbStorageUsageItemStorage;
    @BindView(R.id.rv_su_item_file_type_detail)
    RecyclerView rvStorageUsageItemFileCountAndSize;
    @BindView(R.id.tv_su_files)
    TextView tvDetailsHeader;
    @BindView(R.id.btnCleanup)
    TextViewCustomFont btnCleanup;
    @BindView(R.id.img_loading_storage_details)
    ImageView imgLoadingStorageDetails;
    @BindView(R.id.rl_main_content)
    RelativeLayout rl_main_content;
    @BindView(R.id.tv_available_val)
    TextViewCustomFont tvAvailableSpace;
    /**
     * This order fixes the order of itemsByType, of the list rows and of the bar segments from
     * left to right.
     */
    FileType[] fileTypes = {FileType.IMAGE, FileType.VIDEO, FileType.AUDIO, FileType.DOCUMENTS, FileType.APPS, FileType.ZIP, FileType.MISC};
    StorageUsageInfo storageUsage;
    List<FileType> fileTypeList = Arrays.asList(fileTypes);
    /**
     * Insertion order follows fileTypes, so buildTypeUsage always returns the types in that order.
     */
    LinkedHashMap<FileType, BackupInfo> itemsByType = new LinkedHashMap<>();
    List<BackupInfo> items = new ArrayList<>();
    StorageUsageDetailAdapter adapter;
    /**
     * Starts from the intent extra (default 0) and is later replaced by sizeCallback;
     * buildTypeUsage derives the MISC size from it only when it is above 0.
     */
    long usedSpace;
    /**
     * Handles the per-type scan requested at the end of onCreate; the UI work is posted to the
     * main thread.
     */
    private ResultCallback<BackupResult> scanCallback = new ResultCallback<BackupResult>() {
        @Override
        public void onSuccess(BackupResult result) {
            result.getRequestId();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null item list leaves the table unchanged and only shows the "calculating"
                    // message.
                    if (result.getItems() == null) {
                        tvDetailsHeader.setText(getString(R.string.calculating_go_back));
                    } else {
                        // Only internal and SD card results are cached, and they are saved as
                        // scanned, before buildTypeUsage overwrites the MISC size.
                        if (storageUsage.getMemorySource().equals(MemorySource.INTERNAL) || storageUsage.getMemorySource().equals(MemorySource.SDCARD))
                            saveStoredItems(result.getItems(), storageUsage.getMemorySource());
                        items = buildTypeUsage(result.getItems());
                        adapter.setItems(items);
                        drawStorageBar(items);
                    }
                }
            });
        }

        @Override
        public void onError(OperationError error) {
            error.getRequestId();
            Log.d("StorageDetailActivity", "onError: " + error.getMessage());
        }
    };
    /**
     * Closes the screen when a USB drive is detached or a cloud source is unmounted.
     */
    public BroadcastReceiver storageDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED") || action.equals("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED")) {
                rl_main_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }
    };
    /**
     * Handles the space request made in onCreate when the total is missing, and rebuilds
     * storageUsage from the returned used and total bytes.
     */
    private ResultCallback<MemoryInfoResult> sizeCallback = new ResultCallback<MemoryInfoResult>() {
        @Override
        public void onSuccess(MemoryInfoResult memoryResult) {
            memoryResult.getRequestId();
            SpaceInfo spaceInfo = memoryResult.getSpaceInfo();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Available space is total minus used. The percent is rounded up, so 30 of 64
                    // GB gives 46.875, which becomes 47.
                    StorageUsageInfo storageUsageInfo = new StorageUsageInfo(storageUsage.getMemorySource(), false,
                            FileTypeResources.getIconRes(storageUsage.getMemorySource()), FileTypeResources.getNameRes(storageUsage.getMemorySource()),
                            calculatePercent(spaceInfo.getUsedSpace(), spaceInfo.getTotalSpace()),
                            SizeFormatter.getInstance().format(spaceInfo.getTotalSpace()), SizeFormatter.getInstance().format(spaceInfo.getTotalSpace() - spaceInfo.getUsedSpace()),
                            SizeFormatter.getInstance().format(spaceInfo.getUsedSpace()));
                    // Once this assignment is made, drawStorageBar's guard on the total passes and
                    // the new used percent scales the segments.
                    storageUsage = storageUsageInfo;

                    tvAvailableSpace.setText(storageUsage.getAvailableSpace());
                    tvStorageUsageItemTotalSpace.setText(storageUsage.getTotalSpace());
                    // The items are not rebuilt here, so the MISC size reflects this value only on
                    // the next buildTypeUsage call.
                    usedSpace = spaceInfo.getUsedSpace();
                    drawStorageBar(items);
                }
            });
        }

        @Override
        public void onError(OperationError error) {
            error.getRequestId();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // storageUsage must already be non-null here. Until the total arrives through
        // sizeCallback, drawStorageBar returns without drawing.
        if (storageUsage.getTotalSpace() == null || storageUsage.getTotalSpace() == null || storageUsage.getTotalSpace().isEmpty()) {
            StorageManager.getInstance().requestSpaceInfo(sizeCallback, storageUsage.getMemorySource());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, getResources().getString(FileTypeResources.getNameRes(storageUsage.getMemorySource())), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String sourceName = getResources().getString(FileTypeResources.getNameRes(storageUsage.getMemorySource()));
        tvAvailableSpace.setText(storageUsage.getAvailableSpace());
        tvStorageUsageItemName.setText(sourceName);

        tvStorageUsageItemTotalSpace.setText(storageUsage.getTotalSpace());

        // This plain bar shows the overall used percent until drawStorageBar replaces it with the
        // segmented view.
        ProgressBar pbTotalUsedSpace = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        pbTotalUsedSpace.setProgressDrawable(getResources().getDrawable(R.drawable.horizontal_progress_drawable));
        pbTotalUsedSpace.setProgress(storageUsage.getUsedPercent());

        pbStorageUsageItemStorage.addView(pbTotalUsedSpace);


        // While the source is being indexed, no adapter is created and no scan is requested, so
        // only the header message appears.
        if (IndexingManager.getInstance().isIndexing(storageUsage.getMemorySource())) {
            tvDetailsHeader.setText(getString(R.string.calculating_go_back));
        } else {

            // The same zeroed objects go into both itemsByType and the adapter list, so later
            // setCount and setSize calls show up in the list.
            List<BackupInfo> adapterItems = new ArrayList<>();
            for (FileType type : fileTypeList) {
                BackupInfo info = new BackupInfo(type, 0, 0);
                itemsByType.put(type, info);
                adapterItems.add(info);
            }

            if (!storageUsage.getMemorySource().equals(MemorySource.INTERNAL) && !storageUsage.getMemorySource().equals(MemorySource.SDCARD)) {
                adapter = new StorageUsageDetailAdapter(this, adapterItems, storageUsage.getMemorySource(), false, this);
            } else {
                // When the cache is empty or missing, the list starts at zero and the fourth
                // adapter argument is false.
                List<BackupInfo> storedItems = loadStoredItems(storageUsage.getMemorySource());
                if (storedItems != null && !storedItems.isEmpty()) {
                    items = buildTypeUsage(storedItems);
                    adapter = new StorageUsageDetailAdapter(this, items, storageUsage.getMemorySource(), true, this);
                    drawStorageBar(items);
                } else {
                    adapter = new StorageUsageDetailAdapter(this, adapterItems, storageUsage.getMemorySource(), false, this);
                }
            }

            rvStorageUsageItemFileCountAndSize.setLayoutManager(new LinearLayoutManager(this));
            rvStorageUsageItemFileCountAndSize.setAdapter(adapter);


            // A fresh scan is requested even when cached figures are shown, and its result
            // replaces them through scanCallback.
            StorageManager.getInstance().requestFileTypeUsage(scanCallback, storageUsage.getMemorySource(), false);
        }

        imgSuItem.setImageResource(FileTypeResources.getIconRes(storageUsage.getMemorySource()));

        // Internal storage offers junk cleanup, and every other source offers a backup.
        if (storageUsage.getMemorySource() == MemorySource.INTERNAL) {
            btnCleanup.setText(getString(R.string.clean_up_phone_memory));
        } else {
            btnCleanup.setText(getString(R.string.str_backup_your_phone));
        }

        btnCleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storageUsage.getMemorySource() == MemorySource.INTERNAL) {
                    Intent intent = new Intent(StorageUsageDetailActivity.this, PhoneJunkCleanSettingsActivity.class);
                    startActivity(intent);
                } else {
                    // The checks run in order (backup, restore, social media backup). The first
                    // one that matches shows a message, and the settings screen opens only when
                    // none is running.
                    if (BackupService.isBackupInProgress()) {
                        showSnackbar(getString(R.string.backup_in_progress));
                    } else if (RestoreService.isRestoreInProgress()) {
                        showSnackbar(getString(R.string.restore_in_progress));
                    } else if (SocialMediaBackupService.isBackupInProgress()) {
                        showSnackbar(getString(R.string.social_media_backup_in_progress));
                    } else {
                        Intent intent = new Intent(StorageUsageDetailActivity.this, ManualBackupSettingsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // The receiver is registered at the end of onCreate, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
        registerReceiver(storageDetachReceiver, intentFilter);

    }

    @Override
    public void readIntentExtras() {
        storageUsage = (StorageUsageInfo) getIntent().getSerializableExtra("storageusage");
        usedSpace = getIntent().getLongExtra("usedSpace", 0);
    }

    @Override
    public boolean hasBottomNavigation() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_storage_usage_detail;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns an empty list for sources other than internal and SD card, or when nothing is
     * stored. If a JSONException occurs partway, the entries parsed before it are kept.
     */
    private List<BackupInfo> loadStoredItems(MemorySource memorySource) {
        List<BackupInfo> items = new ArrayList<>();
        String dataJsonStr = null;
        if (MemorySource.INTERNAL.equals(memorySource))
            dataJsonStr = AppPreferences.getInstance().getInternalStorageData();
        else if (MemorySource.SDCARD.equals(memorySource))
            dataJsonStr = AppPreferences.getInstance().getSdCardStorageData();


        if (dataJsonStr != null && !dataJsonStr.isEmpty()) {
            try {
                JSONObject dataJson = new JSONObject(dataJsonStr);
                JSONArray dataJsonArray = dataJson.getJSONArray("StorageData");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject object = dataJsonArray.getJSONObject(i);
                    // saveStoredItems writes the enum in its string form, and it is read back by
                    // name here. The numbers are parsed from their string form as well.
                    FileType fileType = FileType.valueOf(object.get("fileType").toString());
                    long count = Long.valueOf(object.get("count").toString());
                    long size = Long.valueOf(object.get("size").toString());
                    items.add(new BackupInfo(fileType, count, size));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Replaces the container's children with a custom view that paints one rectangle per non-empty
     * type and then fills the rest with the vacant-space color.
     */
    private void drawStorageBar(List<BackupInfo> items) {
        if (storageUsage.getTotalSpace() == null || storageUsage.getTotalSpace() == null || storageUsage.getTotalSpace().isEmpty())
            return;

        Paint paint = new Paint();
        View view = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The segments are scaled against the sum of the item sizes, not the device total,
                // so together they span exactly the used percent of the width.
                long totalSpace = 0;
                for (BackupInfo item : items) {
                    totalSpace += item.getSize();
                }

                float currentPosition = 0;
                for (BackupInfo item : items) {
                    // If every size is zero, each item is skipped here, so the division by
                    // totalSpace never runs.
                    if (item.getSize() == 0) continue;

                    paint.setColor(getColorForFileType(item.getFileType()));
                    // The arithmetic is integer until the addition. For example, width 1000, a 3
                    // GB item out of 6 GB total and 60% used give 1000*3G*60/100/6G = 300 px.
                    float right = pbStorageUsageItemStorage.getWidth() * item.getSize() * storageUsage.getUsedPercent() / 100L / totalSpace + currentPosition;
                    Log.d("######", "onDraw: left : " + currentPosition + ", right: " + right);
                    canvas.drawRect(currentPosition, 0, right, pbStorageUsageItemStorage.getHeight(), paint);
                    currentPosition = right;
                }

                //set color for remaining storage space
                paint.setColor(getColorForFileType(FileType.ALL));
                paint.setColor(getColorForFileType(FileType.ALL));
                canvas.drawRect(currentPosition, 0, pbStorageUsageItemStorage.getWidth(), pbStorageUsageItemStorage.getHeight(), paint);
            }
        };
        // This removes the placeholder progress bar and any segmented view drawn earlier.
        pbStorageUsageItemStorage.removeAllViewsInLayout();
        pbStorageUsageItemStorage.addView(view);

    }

    //set color to each fileTypes
    private int getColorForFileType(FileType fileType) {
        // MISC and ZIP share a color, and ALL or any unlisted type falls back to the vacant-space
        // color.
        switch (fileType) {
            case VIDEO:
                return getResources().getColor(R.color.video_color);
            case IMAGE:
                return getResources().getColor(R.color.image_color);
            case AUDIO:
                return getResources().getColor(R.color.music_color);
            case DOCUMENTS:
                return getResources().getColor(R.color.documents_color);
            case APPS:
                return getResources().getColor(R.color.apps_color);
            case MISC:
                return getResources().getColor(R.color.other_files_color);
            case ZIP:
                return getResources().getColor(R.color.other_files_color);
            default:
                return getResources().getColor(R.color.vacant_space_color);
        }
    }

    /**
     * Serialises fileType, count and size under "StorageData" and overwrites the stored string.
     * Any source other than internal is written to the SD card entry.
     */
    private void saveStoredItems(List<BackupInfo> items, MemorySource memorySource) {
        JSONArray jsonArray = new JSONArray();
        for (BackupInfo item : items) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("fileType", item.getFileType());
                object.put("count", item.getCount());
                object.put("size", item.getSize());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject data = new JSONObject();
        try {
            data.put("StorageData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (MemorySource.INTERNAL.equals(memorySource))
            AppPreferences.getInstance().setInternalStorageData(data.toString());
        else
            AppPreferences.getInstance().setSdCardStorageData(data.toString());
    }

    /**
     * Copies the scanned count and size onto the matching itemsByType entries and returns them as
     * a new list in fileTypes order. Entries with no scanned item keep their previous values.
     */
    private List<BackupInfo> buildTypeUsage(List<BackupInfo> items) {

        long totalByTypeSize = 0;
        for (BackupInfo item : items) {
            //Skip items that are not required.
            BackupInfo backupInfo = itemsByType.get(item.getFileType());
            // Scanned types that are not in fileTypes are ignored.
            if (backupInfo == null) continue;

            backupInfo.setCount(item.getCount());
            backupInfo.setSize(item.getSize());
            // MISC is left out of the sum because its size is recomputed below.
            if (fileTypeList.contains(item.getFileType()) && !item.getFileType().equals(FileType.MISC)) {
                totalByTypeSize += item.getSize();
            }
        }
        if (storageUsage.getMemorySource().equals(MemorySource.INTERNAL) || storageUsage.getMemorySource().equals(MemorySource.SDCARD)) {
            // MISC becomes the used space minus all other listed types, clamped at 0. For example,
            // 50 GB used with image 20, video 10 and the rest 5 leaves 15 GB for MISC.
            if (usedSpace > 0) {
                long value = usedSpace - totalByTypeSize;
                if (value < 0) value = 0;
                itemsByType.get(FileType.MISC).setSize(value);
            }
        }
        List<BackupInfo> backupInfos = new ArrayList<>();
        for (Map.Entry<FileType, BackupInfo> entry : itemsByType.entrySet()) {
            backupInfos.add(entry.getValue());
        }
        return backupInfos;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((storageDetachReceiver) != null) {
            this.unregisterReceiver(storageDetachReceiver);
        }
    }

    private void showSnackbar(String txtStr) {
        Snackbar snackbar = Snackbar.make(rl_main_content, txtStr, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private int calculatePercent(long usedSpace, long totalSpace) {
        // This rounds up. A total of 0 gives NaN and casts to 0 when used is also 0; with used
        // above 0 it gives infinity and casts to Integer.MAX_VALUE.
        return (int) Math.ceil(((double) usedSpace / (double) totalSpace) * 100);
    }

    @Override
    public void onFileTypeClicked(MemorySource memorySource, FileType fileType) {

        if (fileType == FileType.AUDIO || fileType == FileType.VIDEO || fileType == FileType.IMAGE) {
            Intent intent = new Intent();
            intent.putExtra("memorySourceString", memorySource);
            intent.putExtra("fileType", fileType);
            setResult(RESULT_OK, intent);
            finish();

        } else if (fileType == FileType.DOCUMENTS) {
            Intent intent = new Intent(this, DocumentsActivity.class);
            intent.putExtra("memorySourceString", memorySource);
            startActivity(intent);
        }
    }
}
