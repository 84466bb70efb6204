/*
 * Receives a broadcast and, for each extra in the intent, treats the value as a ComponentName and
 * looks up that app's label. When the clipboard holds items, it then builds a summary of them. The
 * summary records whether the items are all folders, all non-folders or a mix, which storage
 * locations and file categories they span, and the app label. The whole handler is skipped unless
 * DeviceInfo reports useUtf16. An exception for one key is printed and does not stop the other
 * keys.
 */
package com.valtalix.mz.backend.localytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import analytics.SummaryBuilder;

import clipboard.ClipboardState;
import path.PathResolver;

import app.backup2.DeviceInfo;

import album.FileItem;

import model.FileCategory;
import model.StorageLocation;

import app.permission.StorageManager2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ApplicationSelectorReceiver extends BroadcastReceiver {
    /**
     * Returns true when no item is a folder; an empty list also yields true.
     */
    private boolean hasNoFolders(List<FileItem> list) {
        for (FileItem fileItem : list) {
            if (fileItem.getType() == FileCategory.FOLDER) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when every item is a folder, and also for an empty list.
     */
    private boolean allFolders(List<FileItem> list) {
        for (FileItem fileItem : list) {
            if (fileItem.getType() != FileCategory.FOLDER) {
                return false;
            }
        }
        return true;
    }

    // Returns the given types in the declaration order of FileCategory.
    private List<FileCategory> filterKnownTypes(List<FileCategory> list) {
        // Each constant is added at most once, so duplicates in the input collapse to one entry,
        // and null entries, which equal no constant, are dropped.
        ArrayList result = new ArrayList();
        for (FileCategory fileCategory : FileCategory.values()) {
            Iterator<FileCategory> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                FileCategory next = it.next();
                if (fileCategory.equals(next)) {
                    result.add(next);
                    break;
                }
            }
        }
        return result;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (!DeviceInfo.getInstance().useUtf16()) {
            return;
        }
        BaseBundle extras = intent.getExtras();
        // An intent without extras throws here, outside the per-key try block.
        Objects.requireNonNull(extras);
        for (String key : extras.keySet()) {
            try {
                // A value that is not a ComponentName throws ClassCastException, and an unknown
                // package makes getApplicationInfo throw; both are caught below and affect only
                // this key.
                ComponentName componentName = (ComponentName) intent.getExtras().get(key);
                PackageManager packageManager = context.getPackageManager();
                String appLabel = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA));
                if (!TextUtils.isEmpty(appLabel)) {
                    if (!TextUtils.isEmpty(appLabel)) {
                        // Shared clipboard contents; null or empty means there is nothing to
                        // summarise.
                        List<FileItem> list = ClipboardState.items;
                        if (list != null && !list.isEmpty()) {
                            SummaryBuilder summaryBuilder = new SummaryBuilder();
                            ArrayList locations = new ArrayList();
                            ArrayList<FileCategory> types = new ArrayList<>();
                            // Only folders gives "Folders", no folders gives "Files", and a list
                            // holding both gives "Mix".
                            if (allFolders(list)) {
                                summaryBuilder.setCategory("Folders");
                            } else if (hasNoFolders(list)) {
                                summaryBuilder.setCategory("Files");
                            } else {
                                summaryBuilder.setCategory("Mix");
                            }
                            for (FileItem fileItem : list) {
                                // locations and types keep distinct values in first-seen order,
                                // using contains, which compares with equals.
                                StorageLocation resolveStorageType = StorageManager2.getInstance().resolveStorageType(fileItem);
                                if (!locations.contains(resolveStorageType)) {
                                    locations.add(resolveStorageType);
                                }
                                if (!types.contains(fileItem.getType())) {
                                    types.add(fileItem.getType());
                                }
                            }
                            if (!locations.isEmpty() && !types.isEmpty()) {
                                // Joins the distinct type names with " & ".
                                String typesText = "";
                                // Types arrive in FileCategory order; a name that fails to resolve
                                // is skipped, and a name already in the text is not appended
                                // again.
                                for (FileCategory fileCategory : filterKnownTypes(types)) {
                                    try {
                                        String entry = PathResolver.getInstance().getTypeName(fileCategory) + " & ";
                                        if (typesText.indexOf(entry) == -1) {
                                            typesText = typesText + entry;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                String extra = "";
                                if (!TextUtils.isEmpty(typesText)) {
                                    try {
                                        // Example: types named "A" and "B" build "A & B & ", and
                                        // cutting at the last "&" leaves "A & B " with its
                                        // trailing space.
                                        typesText = typesText.substring(0, typesText.lastIndexOf("&"));
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (!TextUtils.isEmpty(extra)) {
                                    try {
                                        extra = extra.substring(0, -1);
                                    } catch (Exception ignored) {
                                    }
                                }
                                summaryBuilder.setTypes(typesText);
                                summaryBuilder.setExtra(extra);
                                summaryBuilder.setAppName(appLabel);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only printed, so the loop moves on to the next extra.
                e.printStackTrace();
            }
        }
    }
}
