package com.valtalix.mz.reports;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtalix.mz.BaseApp;

/**
 * Counts what the user does for the usage report: accounts created, files moved or uploaded,
 * speed tests, recommendations and time in the app. The counts are kept in the "reports"
 * preferences; this generation sends no report.
 */
public class ReportManager {
    private static ReportManager instance;
    private long usageStart;

    public static synchronized ReportManager getInstance() {
        if (instance == null) instance = new ReportManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApp.getAppContext().getSharedPreferences("reports", Context.MODE_PRIVATE);
    }

    private void add(String key, long amount) {
        SharedPreferences p = prefs();
        p.edit().putLong(key, p.getLong(key, 0) + amount).apply();
    }

    public long getCount(String key) {
        return prefs().getLong(key, 0);
    }

    public void setCreatedAccountCount(int cloudType) { add("CreatedAccount" + cloudType, 1); }

    public void setFileMoveToExternal(int fileType) { add("MoveToExternal" + fileType, 1); }

    public void setFileMoveToInternal(int fileType) { add("MoveToInternal" + fileType, 1); }

    public void setFileUploadCount(int memoryType, int fileType) { add("Upload" + memoryType + "_" + fileType, 1); }

    public void setRecommend(int channel, boolean sent) { add("Recommend" + channel + (sent ? "Sent" : "Opened"), 1); }

    public void setSpeedTestMainCount() { add("SpeedTestMain", 1); }

    public void setSpeedTestSettingCount() { add("SpeedTestSetting", 1); }

    /** start: the app came to the front; else the time since then is added to the usage time. */
    public void setUsageTime(boolean start) {
        if (start) {
            usageStart = System.currentTimeMillis();
        } else if (usageStart > 0) {
            add("UsageTime", System.currentTimeMillis() - usageStart);
            usageStart = 0;
        }
    }
}
