/*
 * Stores and reads the app's persisted settings in the application's default SharedPreferences,
 * reached through a lazily created shared instance. Getters read one key with a fallback default,
 * and setters write through a fresh editor per value, most with commit for a synchronous write and
 * some with apply for a background one. Many keys are built at call time from a fixed prefix plus
 * enum parts such as a memory source, file type, view place or backup type, so one prefix holds a
 * separate entry per combination. Enum settings are stored as ints and turned back through each
 * enum's fromInt, with -1 marking nothing stored, while lists and models are stored as strings,
 * either comma-joined or as Gson JSON. One key is resolved from BaseApp.getContext() when the
 * class loads and the store on first use, so that context must be ready before either.
 */
package com.valtalix.mz.utils;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.model.BackupModel;
import com.valtalix.mz.enums.AudioRepeat;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewPlace;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.TimelineViewType;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.ui.uiutils.DateFormatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PreferencesManager {
    private static final String KEY_GOOGLE_DRIVE_ACCOUNT_NAME = "GOOGLE_DRIVE_ACCOUNT_NAME";
    /**
     * Used only as a prefix: getUserAccountNameKey appends an underscore and the memory source's
     * getValue(), so each memory source keeps its own account name; the email and photo URL keys
     * are built the same way.
     */
    private static final String KEY_USER_ACCOUNT_NAME = "USER_ACCOUNT_NAME";
    private static final String KEY_DROPBOX_ACCESS_TOKEN = "DROPBOX_ACCESSTOKEN";
    private static final String KEY_USER_ACCOUNT_EMAIL = "USER_ACCOUNT_EMAIL";
    private static final String KEY_USER_ACCOUNT_PHOTO_URL = "USER_ACCOUNT_PHOTO_URL";
    private static final String KEY_BOX_USER_ID = "BOX_USER_ID";

    /**
     * Prefixes for per-file-type sort settings; getKeyFileSortField and getKeyFileSortOrder append
     * an underscore and the file type's string form.
     */
    private static final String KEY_FILE_SORT_FIELD = "FILE_SORT_FIELD";
    private static final String KEY_FILE_SORT_ORDER = "FILE_SORT_ORDER";

    /**
     * Prefixes for per-memory-source settings, completed with the view place's name() and the
     * memory source's string form; the view type prefix is also reused, without the place part,
     * for the timeline view type key.
     */
    private static final String KEY_MEMORY_SOURCE_SORT_FIELD = "MEMORY_SOURCE_SORT_FIELD";
    private static final String KEY_MEMORY_SOURCE_SORT_ORDER = "MEMORY_SOURCE_SORT_ORDER";
    private static final String KEY_MEMORY_SOURCE_VIEW_TYPE = "MEMORY_SOURCE_VIEW_TYPE";
    private static final String KEY_MUSIC_FILE_SORT_FIELD = "MUSIC_FILE_SORT_FIELD";
    private static final String KEY_MUSIC_FILE_SORT_ORDER = "MUSIC_FILE_SORT_ORDER";
    private static final String KEY_APP_SORT_FIELD = "APP_SORT_FIELD";
    private static final String KEY_APP_SORT_ORDER = "APP_SORT_ORDER";
    /**
     * The auto backup time is kept twice: as separate hour and minute ints, and as one millisecond
     * value under KEY_SELECTED_TIME built from them.
     */
    private static final String KEY_SELECTED_HOUR = "SELECTED_HOUR";
    private static final String KEY_SELECTED_MIN = "SELECTED_MIN";
    /**
     * This key comes from a string resource rather than a literal, so it is resolved when the
     * class is first loaded and needs BaseApp.getContext() to be ready by then; the same resource name
     * lets a preference screen write the same entry.
     */
    private static final String KEY_AUTO_BACKUP_ON = getString(R.string.k_automatic_backup);
    /**
     * Holds the chosen days as one comma-joined string, with a comma after each entry.
     */
    private static final String KEY_SELECTED_DAYS = "SELECTED_DAYS";
    private static final String KEY_SELECTED_TIME = "SELECTED_TIME";

    private static final String KEY_HAS_WRITE_PERMISSION = "HAS_WRITE_PERMISSION_KITKAT";

    /**
     * Prefix for two key families: the backup destination (prefix plus backup type value) and the
     * per-file-type backup switches (prefix plus backup type value plus file type value).
     */
    private static final String KEY_BACKUP = "BACKUP_VALUE";
    private static final String KEY_CURRENT_BACKUP_TYPE = "CURRENT_BACKUP_TYPE";
    private static final String KEY_SD_CARD_DOCUMENT_FILE_URI = "KEY_SD_CARD_DOCUMENT_FILE_URI";

    /**
     * Holds the whole memory-source-to-backup-model map as one JSON string written by Gson.
     */
    private static final String KEY_BACKUP_MODEL_MAP = "BACKUP_MODEL_MAP";

    private static final String KEY_CURRENT_RESTORE_MODEL = "CURRENT_RESTORE_MODEL";

    private static final String KEY_IS_SHUFFLE_ON = "IS_SHUFFLE_ON";
    private static final String KEY_AUDIO_REPEAT = "AUDIO_REPEAT";

    private static final String KEY_GOOGLE_PHOTOS_ACCOUNT_NAME = "GOOGLE_PHOTOS_ACCOUNT_NAME";
    private static final String KEY_GOOGLE_PHOTOS_AUTH_TOKEN = "GOOGLE_PHOTOS_AUTH_TOKEN";
    private static final String IS_ONBOARDING_SCREENS_SHOWN = "IS_ONBOARDING_SCREENS_SHOWN";
    /**
     * Shared instance created on the first getInstance() call; sharedPreferences is cached per
     * instance on its first use.
     */
    private static PreferencesManager preferencesManager;
    private SharedPreferences sharedPreferences;
    /**
     * These four keys describe one linked account; storeAccessToken writes all four and
     * resetAccessToken clears all four.
     */
    private static final String INSTAGRAM_API_ACCESS_TOKEN = "instagram_access_token";
    private static final String INSTAGRAM_API_ID = "instagram_id";
    private static final String INSTAGRAM_API_NAME = "instagram_name";
    private static final String INSTAGRAM_API_USERNAME = "instagram_username";
    private static final String KEY_IS_APP_LAUNCH_FOR_DUAL_DRIVE = "KEY_IS_APP_LAUNCH_FOR_DUAL_DRIVE";
    private static final String KEY_SHOW_SYSTEM_FOLDERS_FILES = "KEY_SHOW_SYSTEM_FOLDERS_FILES";
    private static final String KEY_CLEANUP_PHONE_MEMORY_REMAINDER = "KEY_CLEANUP_PHONE_MEMORY_REMAINDER";
    private static final String KEY_SHOW_WHATSAPP_CLEAN_REMAINDER = "KEY_SHOW_WHATSAPP_CLEAN_REMAINDER";
    private static final String KEY_BACKUP_FILES_REMINDER = "KEY_BACKUP_FILES_REMIND";
    private static final String KEY_NEW_MEMORY_REMAINDER = "KEY_NEW_MEMORY_REMAINDER";
    private static final String KEY_SET_PASSWORD_FOR_ENCRYPTION = "KEY_SET_PASSWORD_FOR_ENCRYPTION";
    private static final String KEY_UNLOCK_WITH_FINGER_PRINT = "KEY_UNLOCK_WITH_FINGER_PRINT";
    private static final String KEY_IS_EULA_ACCEPTED =  "IS_NEW_EULA_ACCEPTED";
    private static final String KEY_SDCARD_STATE_FOR_LAST_GEO_SCAN = "KEY_SDCARD_STATE_FOR_LAST_GEO_SCAN";
    private static final String KEY_PHONE_STORAGE_DETAILS = "KEY_PHONE_STORAGE_DETAILS";
    private static final String KEY_SDCARD_STORAGE_DETAILS = "KEY_SDCARD_STORAGE_DETAILS";
    private static final String KEY_LAST_BACKUP_TIME = "LAST_BACKEDUP_TIME";
    private static final String KEY_EXTRACTED_IMAGE_MAX_MODIFIED_TIME = "KEY_EXTRACTED_IMAGE_MAX_MODIFIED_TIME";
    private static final String KEY_IS_OPTIN_SHOWN = "IS_OPTIN_SHOWN";
    private static final String KEY_IS_OPTIN_AGREED = "IS_OPTIN_AGREED";

    private static final String KEY_ALARM_LOW_MEMORY_CHECK = "LOW_MEMORY_ALARM";

    /**
     * Public, so callers may create instances besides the shared one; each opens the default
     * preferences store from the same context on first use.
     */
    public PreferencesManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * preferences store is not opened here but on the first read or write.
     */
    public static PreferencesManager getInstance() {

        if (preferencesManager == null) {
            preferencesManager = new PreferencesManager();
        }
        return preferencesManager;
    }

    /**
     * Opens the app's default SharedPreferences from BaseApp.getContext() on first use and caches
     * it in the field, so later reads and writes reuse it; the context must be available by that
     * first call.
     */
    public SharedPreferences getSharedPreferencesInstance() {

        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApp.getContext());
        }
        return sharedPreferences;
    }

    /**
     * Returns a new Editor on each call, so every put goes through its own editor and is persisted
     * by its own commit or apply; two puts on separate getEditor() calls are two separate writes.
     */
    private SharedPreferences.Editor getEditor() {
        return getSharedPreferencesInstance().edit();
    }

    /**
     * The key string ends with a space, and the stored entry uses that exact string including the
     * space; unlike the other keys, this one is an instance field.
     */
    private final String KEY_DRAWERACTIVITY_STATE = "DRAWERACTIVITY_STATE ";

    public void setDrawerActivity(boolean key) {
        getEditor().putBoolean(KEY_DRAWERACTIVITY_STATE, key).apply();
    }

    /**
     * Resolves a string resource through BaseApp.getContext(); being static, it can run during
     * class loading, which is how KEY_AUTO_BACKUP_ON gets its value.
     */
    private static String getString(int resId) {
        return BaseApp.getContext().getResources().getString(resId);
    }

    public boolean getDrawerActivity() {
        return getSharedPreferencesInstance().getBoolean(KEY_DRAWERACTIVITY_STATE, false);
    }

    public String getGoogleDriveAccountName() {
        return getSharedPreferencesInstance().getString(KEY_GOOGLE_DRIVE_ACCOUNT_NAME, null);

    }

    /**
     * Written with apply, so the new value is visible to reads at once while the disk write
     * happens in the background.
     */
    public void setGoogleDriveAccountName(String userId) {
        getEditor().putString(KEY_GOOGLE_DRIVE_ACCOUNT_NAME, userId).apply();
    }


    /**
     * Written with commit, which writes to disk before returning; its boolean result is not
     * checked. A null memory source throws NullPointerException while the key is built.
     */
    public void setUserAccountName(MemorySource memorySource, String accountName) {
        getEditor().putString(getUserAccountNameKey(memorySource), accountName).commit();
    }

    public String getUserAccountName(MemorySource memorySource) {
        return getSharedPreferencesInstance().getString(getUserAccountNameKey(memorySource), null);
    }

    public void setUserAccountEmail(MemorySource memorySource, String mEmail) {
        getEditor().putString(getUserAccountEmailKey(memorySource), mEmail).commit();
    }

    public String getUserAccountEmail(MemorySource memorySource) {
        return getSharedPreferencesInstance().getString(getUserAccountEmailKey(memorySource), null);
    }

    public void setUserAccountPhotoUrl(MemorySource memorySource, String mPhotoUrl) {
        getEditor().putString(getUserAccountPhotoUrlKey(memorySource),  mPhotoUrl).commit();
    }

    public String getUserAccountPhotoUrl(MemorySource memorySource) {
        return getSharedPreferencesInstance().getString(getUserAccountPhotoUrlKey(memorySource),  null);
    }

    /**
     * Builds the per-source key: a memory source whose getValue() is 3 gives USER_ACCOUNT_NAME_3.
     * The char '_' is appended as a character, not added as a number, because the left side is
     * already a String.
     */
    private String getUserAccountNameKey(MemorySource memorySource){
        return KEY_USER_ACCOUNT_NAME + '_' + memorySource.getValue();
    }

    private String getUserAccountEmailKey(MemorySource memorySource){
        return KEY_USER_ACCOUNT_EMAIL + '_' + memorySource.getValue();
    }

    private String getUserAccountPhotoUrlKey(MemorySource memorySource){
        return KEY_USER_ACCOUNT_PHOTO_URL + '_' + memorySource.getValue();
    }



    public void setDropboxAccessToken(String accessToken) {
        getEditor().putString(KEY_DROPBOX_ACCESS_TOKEN, accessToken).apply();
    }

    public String getDropboxAccessToken() {
        return getSharedPreferencesInstance().getString(KEY_DROPBOX_ACCESS_TOKEN, null);
    }

    public String getBoxUserId() {
        return getSharedPreferencesInstance().getString(KEY_BOX_USER_ID, null);
    }

    public void setBoxUserId(String userId) {
        getEditor().putString(KEY_BOX_USER_ID, userId).apply();
    }

    /**
     * Uses the enum's string form through concatenation: a file type whose toString() is X gives
     * FILE_SORT_FIELD_X. Both callers reach this only after checking that fileType is not null.
     */
    private String getKeyFileSortField(FileType fileType) {
        return KEY_FILE_SORT_FIELD + "_" + fileType;
    }

    /**
     * Orders the parts as place then source: place P and source S give
     * MEMORY_SOURCE_SORT_FIELD_P_S, so one source keeps a separate sort field for each view place.
     * fileViewPlace must not be null, since name() is called on it.
     */
    private String getKeyMemorySourceSortField(MemorySource memorySource, FileViewPlace fileViewPlace) {
        return KEY_MEMORY_SOURCE_SORT_FIELD + "_" + fileViewPlace.name() + "_" + memorySource;
    }


    /**
     * The file type wins when both are given; the memory source key is used only when fileType is
     * null, and nothing is written when both are null. sortField must not be null, since
     * getValue() is called on it.
     */
    public void setFileSortField(FileType fileType, MemorySource memorySource, SortField sortField, FileViewPlace fileViewPlace) {

        if (fileType != null)
            getEditor().putInt(getKeyFileSortField(fileType), sortField.getValue()).commit();
        else if (memorySource != null)
            getEditor().putInt(getKeyMemorySourceSortField(memorySource, fileViewPlace), sortField.getValue()).commit();
    }

    // This returns NULL if it already never stored.
    public SortField getFileSortField(FileType fileType, MemorySource memorySource, FileViewPlace fileViewPlace) {

        // Checks the same order as setFileSortField, so a read finds what a write with the same
        // arguments stored; -1 is the default handed to SortField.fromInt when the key is absent.
        if (fileType != null)
            return SortField.fromInt(getSharedPreferencesInstance().getInt(getKeyFileSortField(fileType), -1));
        else if (memorySource != null)
            return SortField.fromInt(getSharedPreferencesInstance().getInt(getKeyMemorySourceSortField(memorySource, fileViewPlace), -1));
        else
            return null;
    }

    /**
     * A single entry for all music files, not keyed by file type or memory source.
     */
    public SortField getMusicFileSortField() {
        return SortField.fromInt(getSharedPreferencesInstance().getInt(KEY_MUSIC_FILE_SORT_FIELD, -1));
    }

    public void setMusicFileSortField(SortField sortField) {
        getEditor().putInt(KEY_MUSIC_FILE_SORT_FIELD, sortField.getValue()).commit();
    }

    public SortField getAppSortField() {
        return SortField.fromInt(getSharedPreferencesInstance().getInt(KEY_APP_SORT_FIELD, -1));
    }

    public void setAppSortField(SortField sortField) {
        getEditor().putInt(KEY_APP_SORT_FIELD, sortField.getValue()).commit();
    }

    /**
     * Writes through the shared instance's editor rather than this object's; both open the default
     * preferences from the same context, so the entry lands in the same store.
     */
    public void setAppSortOrder(SortOrder fileSortOrder) {
        getInstance().getEditor().putInt(KEY_APP_SORT_ORDER, fileSortOrder.getValue()).commit();
    }

    public SortOrder getAppSortOrder() {
        return SortOrder.fromInt(getSharedPreferencesInstance().getInt(KEY_APP_SORT_ORDER, -1));
    }

    public void setMusicFileSortOrder(SortOrder fileSortOrder) {
        getInstance().getEditor().putInt(KEY_MUSIC_FILE_SORT_ORDER, fileSortOrder.getValue()).commit();
    }

    public SortOrder getMusicFileSortOrder() {
        return SortOrder.fromInt(getSharedPreferencesInstance().getInt(KEY_MUSIC_FILE_SORT_ORDER, -1));
    }

    /**
     * Static, unlike getKeyFileSortField, but built the same way: a file type whose string form is
     * X gives FILE_SORT_ORDER_X.
     */
    private static String getKeyFileSortOrder(FileType fileType) {
        return KEY_FILE_SORT_ORDER + "_" + fileType;
    }

    private static String getKeyMemorySourceSortOrder(MemorySource memorySource, FileViewPlace fileViewPlace) {
        return KEY_MEMORY_SOURCE_SORT_ORDER + "_" + fileViewPlace.name() + "_" + memorySource;
    }


    /**
     * Same branch order as setFileSortField: file type first, then memory source, and no write
     * when both are null; fileSortOrder must not be null.
     */
    public void setFileSortOrder(FileType fileType, MemorySource memorySource, SortOrder fileSortOrder, FileViewPlace fileViewPlace) {
        if (fileType != null)
            getInstance().getEditor().putInt(getKeyFileSortOrder(fileType), fileSortOrder.getValue()).commit();

        else if (memorySource != null)
            getInstance().getEditor().putInt(getKeyMemorySourceSortOrder(memorySource, fileViewPlace), fileSortOrder.getValue()).commit();
    }

    // This returns NULL if it already never stored.
    public SortOrder getFileSortOrder(FileType fileType, MemorySource memorySource, FileViewPlace fileViewPlace) {

        // Mirrors setFileSortOrder's branch order so reads and writes meet on one key; absent keys
        // pass -1 to SortOrder.fromInt.
        if (fileType != null)
            return SortOrder.fromInt(getSharedPreferencesInstance().getInt(getKeyFileSortOrder(fileType), -1));
        else if (memorySource != null)
            return SortOrder.fromInt(getSharedPreferencesInstance().getInt(getKeyMemorySourceSortOrder(memorySource, fileViewPlace), -1));
        else
            return null;
    }


    /**
     * Key layout matches the sort keys: place P and source S give MEMORY_SOURCE_VIEW_TYPE_P_S.
     */
    private String getKeyMemorySourceViewType(MemorySource memorySource, FileViewPlace fileViewPlace) {
        return KEY_MEMORY_SOURCE_VIEW_TYPE + "_" + fileViewPlace.name() + "_" + memorySource;
    }


    /**
     * View types are stored only per memory source: a call with a non-null file type, or with a
     * null memory source, writes nothing.
     */
    public void setViewType(FileType fileType, MemorySource memorySource, FileViewType fileViewType, FileViewPlace fileViewPlace) {
        if (fileType == null && memorySource != null)
            getEditor().putInt(getKeyMemorySourceViewType(memorySource, fileViewPlace), fileViewType.getValue()).commit();
    }

    // This returns NULL if it already never stored.
    public FileViewType getFileViewType(FileType fileType, MemorySource memorySource, FileViewPlace fileViewPlace) {

        // Matches setViewType: a file type yields null because nothing is stored for it; otherwise
        // -1 marks the absent key for FileViewType.fromInt.
        if (fileType != null)
            return null;
        else if (memorySource != null)

            return FileViewType.fromInt(getSharedPreferencesInstance().getInt(getKeyMemorySourceViewType(memorySource, fileViewPlace), -1));
        else
            return null;
    }

    /**
     * Shares the view type prefix but has no place segment: source S gives
     * MEMORY_SOURCE_VIEW_TYPE_S, while a per-place view type key for the same source is
     * MEMORY_SOURCE_VIEW_TYPE_P_S.
     */
    private String getKeyMemorySourceTimelineViewType(MemorySource memorySource) {
        return KEY_MEMORY_SOURCE_VIEW_TYPE + "_" + memorySource;
    }

    /**
     * A null memory source writes nothing; timelineViewType must not be null, since getValue() is
     * called on it.
     */
    public void setTimelineViewType(MemorySource memorySource, TimelineViewType timelineViewType) {
        if (memorySource != null)
            getEditor().putInt(getKeyMemorySourceTimelineViewType(memorySource), timelineViewType.getValue())
                    .commit();
    }

    // This returns NULL if not stored previously.
    public TimelineViewType getTimelineViewType(MemorySource memorySource) {
        if (memorySource != null)

            return TimelineViewType.fromInt(getSharedPreferencesInstance().getInt(getKeyMemorySourceTimelineViewType(memorySource), -1));
        else
            return null;
    }


    /**
     * Joins the list into one string and commits it; a null or empty list is replaced by a one-day
     * default list instead of clearing the entry.
     */
    public void setSelectedDaysForAutoBackup(List<String> selectedDayList) {
        if (selectedDayList != null && selectedDayList.size() > 0) {
            StringBuilder strSelectedDays = new StringBuilder();
            // For [Mon, Wed] this builds Mon,Wed, with a trailing comma, which the getter drops
            // again when splitting; an entry that itself contains a comma comes back as several
            // entries.
            for (int i = 0; i < selectedDayList.size(); i++) {
                strSelectedDays.append(selectedDayList.get(i)).append(",");
            }
            getInstance().getEditor().putString(KEY_SELECTED_DAYS, strSelectedDays.toString()).commit();
        } else {
            // Set some default values when user selects none .
            List<String> mSelectedDayList = new ArrayList<>();
            // The default is the string resource for the calendar day that
            // BackUpUtilities.getDefaultAutoBackupDay() returns, resolved through the current
            // resources when this runs.
            mSelectedDayList.add(BaseApp.getContext().getResources().getString(
                    DateFormatter.getInstance().getStringResourceIdForCalendarDay(
                            BackUpUtilities.getDefaultAutoBackupDay())));
            // The recursive call takes the non-empty branch, since the list just built has one
            // entry, so it recurses only once.
            setSelectedDaysForAutoBackup(mSelectedDayList);
        }
    }

    /**
     * Returns null, not an empty list, when nothing has been stored; otherwise the entries in
     * their stored order.
     */
    public List<String> getSelectedDaysForAutoBackup() {
        String strSelectedDays = getInstance().getSharedPreferencesInstance().getString(KEY_SELECTED_DAYS, null);
        List<String> dayList = new ArrayList<>();
        if (strSelectedDays != null) {
            // String.split drops trailing empty strings, so Mon,Wed, splits into exactly Mon and
            // Wed.
            String[] strDays = strSelectedDays.split(",");
            Collections.addAll(dayList, strDays);
        }
        else
            dayList = null;
        return dayList;
    }

    /**
     * Stores hour and minute separately and also as one millisecond value on a placeholder date;
     * the values are not range-checked.
     */
    public void setAutoBackupSelectedTime(int hour, int minute) {
        // Each put has its own editor and commit, so these are three separate synchronous writes.
        getInstance().getEditor().putInt(KEY_SELECTED_HOUR, hour).commit();
        getInstance().getEditor().putInt(KEY_SELECTED_MIN, minute).commit();

        Calendar calendar = Calendar.getInstance();

        //Set whatever year and day just to set time in prefs to avoid adding Calendar object to prefs.
        calendar.set(1, 2, 5, hour, minute, 0);
        // Calendar.set with six arguments leaves the millisecond field as Calendar.getInstance()
        // set it from the current time, so only the hour and minute parts of the stored value
        // follow from the arguments.
        getInstance().getEditor().putLong(KEY_SELECTED_TIME, calendar.getTimeInMillis()).commit();
    }

    /**
     * -1 means no time has been chosen yet; getAutoBackupMin uses the same marker.
     */
    public int getAutoBackupHour() {
        return getInstance().getSharedPreferencesInstance().getInt(KEY_SELECTED_HOUR, -1);
    }

    public int getAutoBackupMin() {
        return getInstance().getSharedPreferencesInstance().getInt(KEY_SELECTED_MIN, -1);
    }

    /**
     * Defaults to false when the resource-named entry has never been written.
     */
    public boolean isAutoBackupOn() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_AUTO_BACKUP_ON, false);
    }

    public void setAutoBackup(boolean isAutoBackupOn) {
        getEditor().putBoolean(KEY_AUTO_BACKUP_ON, isAutoBackupOn).commit();

    }

    public boolean isKitkatWritePermissionEnabled() {
        return getSharedPreferencesInstance().getBoolean(KEY_HAS_WRITE_PERMISSION, false);
    }

    public void setKitKatWritePermission(boolean writePermission) {
        getEditor().putBoolean(KEY_HAS_WRITE_PERMISSION, writePermission).commit();
    }

    /**
     * A null memory source removes the entry, so getBackupDestination then returns null; otherwise
     * the source's getValue() is stored under a key per backup type.
     */
    public void setBackupDestination(BackupType backupType, MemorySource memorySource) {
        String key = getBackupDestinationKey(backupType);
        if (memorySource == null)
            getEditor().remove(key).commit();
        else
            getEditor().putInt(key, memorySource.getValue()).commit();
    }

    /**
     * @return NULL if no destination set.
     */
    public MemorySource getBackupDestination(BackupType backupType) {
        // -1 is the absent marker, so a stored value of -1 also reads back as null instead of
        // being passed to MemorySource.fromInt.
        int memorySourceIntVal = getInstance().getSharedPreferencesInstance().getInt(getBackupDestinationKey(backupType), -1);
        return memorySourceIntVal == -1 ? null : MemorySource.fromInt(memorySourceIntVal);
    }

    /**
     * A backup type whose getValue() is 2 gives BACKUP_VALUE_2.
     */
    private static String getBackupDestinationKey(BackupType backupType) {
        return KEY_BACKUP + "_" + backupType.getValue();
    }

    /**
     * Stores the URI's string form; a null uri throws NullPointerException at toString().
     */
    public void setSDCardTreeUri(Uri uri) {
        getEditor().putString(KEY_SD_CARD_DOCUMENT_FILE_URI, uri.toString()).commit();
    }

    /**
     * Parses the stored string back with Uri.parse, and returns null when nothing was stored.
     */
    public Uri getSDCardTreeUri() {
        String sdCardDocumentFileUri = getSharedPreferencesInstance().getString(KEY_SD_CARD_DOCUMENT_FILE_URI, null);
        return sdCardDocumentFileUri != null ? Uri.parse(sdCardDocumentFileUri) : null;
    }

    /**
     * False when never set, so every file type starts switched off for each backup type.
     */
    public boolean isBackupFileTypeOn(BackupType backupType, FileType fileType) {
        return getSharedPreferencesInstance().getBoolean(getBackupFileTypeKey(backupType, fileType), false);
    }

    /**
     * Backup type value 1 and file type value 4 give BACKUP_VALUE_1_4; the extra segment keeps
     * these keys apart from the destination key BACKUP_VALUE_1.
     */
    private String getBackupFileTypeKey(BackupType backupType, FileType fileType) {
        return KEY_BACKUP + "_" + backupType.getValue() + "_" + fileType.getValue();
    }

    public void setBackupFileTypeOn(BackupType backupType, FileType fileType, boolean isOn) {
        getEditor().putBoolean(getBackupFileTypeKey(backupType, fileType), isOn).commit();
    }


    /**
     * Null removes the entry; getCurrentBackUpType then hands -1 to BackupType.fromInt.
     */
    public void setCurrentBackUpType(BackupType backupType) {
        if (backupType == null)
            getEditor().remove(KEY_CURRENT_BACKUP_TYPE).commit();
        else
            getEditor().putInt(KEY_CURRENT_BACKUP_TYPE, backupType.getValue()).commit();
    }

    public BackupType getCurrentBackUpType() {
        return BackupType.fromInt(getSharedPreferencesInstance().getInt(KEY_CURRENT_BACKUP_TYPE, -1));
    }


    /**
     * Returns a new empty HashMap when the entry is missing or empty, so callers get a map they
     * can fill and pass back to setBackupModelMap.
     */
    public HashMap<MemorySource, BackupModel> getBackupModelMap() {

        String text = getSharedPreferencesInstance().getString(KEY_BACKUP_MODEL_MAP, null);
        HashMap<MemorySource, BackupModel> map;

        if (!StringUtils.isEmpty(text)) {

            // The anonymous TypeToken subclass keeps the generic key and value types that Gson
            // needs at runtime to rebuild MemorySource keys and BackupModel values.
            Type type = new TypeToken<Map<MemorySource, BackupModel>>() {
            }.getType();
            map = new Gson().fromJson(text, type);

        } else {
            map = new HashMap<>();
        }

        return map;
    }


    /**
     * A null map is stored as an empty string rather than removed; getBackupModelMap treats that
     * the same as a missing entry and returns an empty map.
     */
    public void setBackupModelMap(HashMap<MemorySource, BackupModel> backupModelMap) {
        if (backupModelMap == null)
            getEditor().putString(KEY_BACKUP_MODEL_MAP, "").commit();
        else
            getEditor().putString(KEY_BACKUP_MODEL_MAP, new Gson().toJson(backupModelMap)).commit();
    }

    /**
     * Null removes the entry; any other model is stored as its Gson JSON.
     */
    public void setCurrentRestoreModel(BackupModel backupModel) {
        if (backupModel == null)
            getEditor().remove(KEY_CURRENT_RESTORE_MODEL).commit();
        else
            getEditor().putString(KEY_CURRENT_RESTORE_MODEL, new Gson().toJson(backupModel)).commit();
    }

    public BackupModel getCurrentRestoreModel() {
        String text = getSharedPreferencesInstance().getString(KEY_CURRENT_RESTORE_MODEL, null);
        // Missing or empty entries give null; otherwise Gson builds a new BackupModel from the
        // JSON, so changes to the returned object stay unsaved until it is passed back to
        // setCurrentRestoreModel.
        return !StringUtils.isEmpty(text) ? new Gson().fromJson(text, BackupModel.class) : null;
    }

    /**
     * Takes a boxed Boolean; passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public void setAudioShuffle(Boolean isShuffleOn) {
        getEditor().putBoolean(KEY_IS_SHUFFLE_ON, isShuffleOn).commit();
    }

    public boolean isAudioShuffleOn() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_IS_SHUFFLE_ON, false);
    }

    /**
     * Stores the raw int as given; nothing here ties it to an AudioRepeat value.
     */
    public void setAudioRepeat(int value) {
        getEditor().putInt(KEY_AUDIO_REPEAT, value).commit();
    }

    /**
     * When nothing is stored the default is AudioRepeat.ALL's value.
     */
    public int getAudioRepeat() {
        return getInstance().getSharedPreferencesInstance().getInt(KEY_AUDIO_REPEAT, AudioRepeat.ALL.getValue());
    }

    /**
     * Uses the same ALL default as getAudioRepeat, so an unset entry is read as ALL's value before
     * the comparison.
     */
    public boolean isAudioRepeatOne() {

        AudioRepeat audioRepeat = AudioRepeat.fromInt(getInstance().getSharedPreferencesInstance().getInt(KEY_AUDIO_REPEAT, AudioRepeat.ALL.getValue()));

        return audioRepeat == AudioRepeat.ONE;
    }

    public boolean isAudioRepeatAll() {

        AudioRepeat audioRepeat = AudioRepeat.fromInt(getInstance().getSharedPreferencesInstance().getInt(KEY_AUDIO_REPEAT, AudioRepeat.ALL.getValue()));

        return audioRepeat == AudioRepeat.ALL;
    }

    public String getGooglePhotosAccountName() {
        return getSharedPreferencesInstance().getString(KEY_GOOGLE_PHOTOS_ACCOUNT_NAME, null);
    }

    public void setGooglePhotosAccountName(String userId) {
        getEditor().putString(KEY_GOOGLE_PHOTOS_ACCOUNT_NAME, userId).apply();
    }

    public String getGooglePhotosAuthToken() {
        return getSharedPreferencesInstance().getString(KEY_GOOGLE_PHOTOS_AUTH_TOKEN, null);
    }

    public void setGooglePhotosAuthToken(String authToken) {
        getEditor().putString(KEY_GOOGLE_PHOTOS_AUTH_TOKEN, authToken).apply();
    }

    /**
     * Writes the four fields through four separate editors and commits, one synchronous disk write
     * each, in the order id, name, token, username.
     */
    public void storeAccessToken(String accessToken, String id, String username, String name) {
        getEditor().putString(INSTAGRAM_API_ID, id).commit();
        getEditor().putString(INSTAGRAM_API_NAME, name).commit();
        getEditor().putString(INSTAGRAM_API_ACCESS_TOKEN, accessToken).commit();
        getEditor().putString(INSTAGRAM_API_USERNAME, username).commit();
    }

    /**
     * Putting null into a SharedPreferences editor removes the key, so after this call each of the
     * four getters returns its null default.
     */
    public void resetAccessToken() {
        getEditor().putString(INSTAGRAM_API_ID, null).commit();
        getEditor().putString(INSTAGRAM_API_NAME, null).commit();
        getEditor().putString(INSTAGRAM_API_ACCESS_TOKEN, null).commit();
        getEditor().putString(INSTAGRAM_API_USERNAME, null).commit();
    }

    public String getInstagramUsername() {
        return getSharedPreferencesInstance().getString(INSTAGRAM_API_USERNAME, null);
    }

    public String getInstagramId() {
        return getSharedPreferencesInstance().getString(INSTAGRAM_API_ID, null);
    }

    public String getInstagramName() {
        return getSharedPreferencesInstance().getString(INSTAGRAM_API_NAME, null);
    }

    public String getInstagramAccessToken() {
        return getSharedPreferencesInstance().getString(INSTAGRAM_API_ACCESS_TOKEN, null);
    }

    public void setOnboardingScreensShown(boolean isShown) {
        getEditor().putBoolean(IS_ONBOARDING_SCREENS_SHOWN, isShown).commit();
    }

    public boolean isOnBoardingScreensShown() {
        return getInstance().getSharedPreferencesInstance().getBoolean(IS_ONBOARDING_SCREENS_SHOWN, false);
    }

    public void setAppLaunchForFenneDex(boolean value) {
        getEditor().putBoolean(KEY_IS_APP_LAUNCH_FOR_DUAL_DRIVE, value).commit();
    }

    /**
     * Defaults to true, so a read before any write reports true.
     */
    public boolean getAppLaunchForFenneDex() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_IS_APP_LAUNCH_FOR_DUAL_DRIVE, true);
    }

    public void setShowSystemFoldersFiles(boolean value) {
        getEditor().putBoolean(KEY_SHOW_SYSTEM_FOLDERS_FILES, value).commit();
    }

    /**
     * Defaults to true when never set.
     */
    public boolean getShowSystemFoldersFiles() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_SHOW_SYSTEM_FOLDERS_FILES, true);
    }

    public void setKeyCleanupPhoneMemoryRemainder(boolean value) {
        getEditor().putBoolean(KEY_CLEANUP_PHONE_MEMORY_REMAINDER, value).commit();
    }

    /**
     * Defaults to false, while the two reminder flags that follow default to true.
     */
    public boolean getKeyCleanupPhoneMemoryRemainder() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_CLEANUP_PHONE_MEMORY_REMAINDER, false);
    }

    public void setKeyShowWhatsappCleanRemainder(boolean value) {
        getEditor().putBoolean(KEY_SHOW_WHATSAPP_CLEAN_REMAINDER, value).commit();
    }

    public boolean getKeyShowWhatsappCleanRemainder() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_SHOW_WHATSAPP_CLEAN_REMAINDER, true);
    }

    public void setKeyBackupFilesReminder(boolean value) {
        getEditor().putBoolean(KEY_BACKUP_FILES_REMINDER, value).commit();
    }

    public boolean getKeyBackupFilesReminder() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_BACKUP_FILES_REMINDER, true);
    }

    public void setKeyNewMemoryRemainder(boolean value) {
        getEditor().putBoolean(KEY_NEW_MEMORY_REMAINDER, value).commit();
    }

    public boolean getKeyNewMemoryRemainder() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_NEW_MEMORY_REMAINDER, false);
    }

    public void setKeySetPasswordForEncryption(boolean value) {
        getEditor().putBoolean(KEY_SET_PASSWORD_FOR_ENCRYPTION, value).commit();
    }

    public boolean getKeySetPasswordForEncryption() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_SET_PASSWORD_FOR_ENCRYPTION, false);
    }

    public void setKeyUnlockWithFingerPrint(boolean value) {
        getEditor().putBoolean(KEY_UNLOCK_WITH_FINGER_PRINT, value).commit();
    }

    public boolean getKeyUnlockWithFingerPrint() {
        return getInstance().getSharedPreferencesInstance().getBoolean(KEY_UNLOCK_WITH_FINGER_PRINT, false);
    }


    /**
     * Stores the given flag under the IS_NEW_EULA_ACCEPTED key string, which is the entry
     * isEulaAccepted reads back.
     */
    public void setIsEulaAccepted(boolean isIntroVideoShown) {
        getEditor().putBoolean(KEY_IS_EULA_ACCEPTED, isIntroVideoShown).commit();
    }

    public boolean isEulaAccepted() {
        return getSharedPreferencesInstance().getBoolean(KEY_IS_EULA_ACCEPTED, false);
    }

    public void setOptinShown(boolean optinShown) { getEditor().putBoolean(KEY_IS_OPTIN_SHOWN, optinShown).commit(); }

    public boolean isOptinShown() {
        return getSharedPreferencesInstance().getBoolean(KEY_IS_OPTIN_SHOWN, false);
    }

    public void setOptinAgreed(boolean optinAgreed) {
        getEditor().putBoolean(KEY_IS_OPTIN_AGREED, optinAgreed).commit();
    }

    public boolean isOptinAgreed() {
        return getSharedPreferencesInstance().getBoolean(KEY_IS_OPTIN_AGREED, false);
    }

    /**
     * Defaults to an empty string, not null, when nothing was stored; the SD card details getter
     * does the same.
     */
    public String getKeyPhoneStorageDetails() {
        return getSharedPreferencesInstance().getString(KEY_PHONE_STORAGE_DETAILS, "");
    }

    public String getKeySdcardStorageDetails() {
        return getSharedPreferencesInstance().getString(KEY_SDCARD_STORAGE_DETAILS, "");
    }

    /**
     * A null path removes the entry, since putString treats null as a removal.
     */
    public void setKeyPhoneStorageDetails(String path) {
        getEditor().putString(KEY_PHONE_STORAGE_DETAILS, path).commit();
    }

    public void setKeySdcardStorageDetails(String path) {
        getEditor().putString(KEY_SDCARD_STORAGE_DETAILS, path).commit();
    }

    /**
     * -1 when no backup time has been stored.
     */
    public long getBackupTime() {
        return getSharedPreferencesInstance().getLong(KEY_LAST_BACKUP_TIME, -1);
    }

    public void setBackupTime(long time) {
        getEditor().putLong(KEY_LAST_BACKUP_TIME, time).commit();
    }

    /**
     * 0 when nothing has been stored.
     */
    public long getExtractedImageMaxModifiedTime() {
        return getSharedPreferencesInstance().getLong(KEY_EXTRACTED_IMAGE_MAX_MODIFIED_TIME, 0);
    }

    public void setExtractedImageMaxModifiedTime(long time) {
        getEditor().putLong(KEY_EXTRACTED_IMAGE_MAX_MODIFIED_TIME, time).commit();
    }

    /**
     * False when no scan state has been stored.
     */
    public boolean getSDCardStateForLastGeoScan() {
        return getSharedPreferencesInstance().getBoolean(KEY_SDCARD_STATE_FOR_LAST_GEO_SCAN, false);
    }

    public void setSDCardStateForLastGeoScan(boolean state) {
        getEditor().putBoolean(KEY_SDCARD_STATE_FOR_LAST_GEO_SCAN, state).commit();
    }

    /**
     * False until a true value has been committed by setAlarmForLowMemoryCheck.
     */
    public boolean isAlarmSetForLowMemoryCheck() {
        return getSharedPreferencesInstance().getBoolean(KEY_ALARM_LOW_MEMORY_CHECK, false);
    }

    public void setAlarmForLowMemoryCheck(boolean isAlarmSet) {
        getEditor().putBoolean(KEY_ALARM_LOW_MEMORY_CHECK, isAlarmSet).commit();
    }

    /** The used and total space last read from a memory source, such as the dual drive. */
    public void setUsedMemory(MemorySource memorySource, long usedMemory) {
        getEditor().putLong("USED_MEMORY_" + memorySource.name(), usedMemory).apply();
    }

    /**
     * Like setUsedMemory, the key uses the enum's name(), not the getValue() that the account keys
     * use, and the write uses apply.
     */
    public void setTotalMemory(MemorySource memorySource, long totalMemory) {
        getEditor().putLong("TOTAL_MEMORY_" + memorySource.name(), totalMemory).apply();
    }

    /** The name this phone shows to others when sharing files; null until it is set. */
    public String getMemoryZoneShareUserName() {
        return getSharedPreferencesInstance().getString("MEMORY_ZONE_SHARE_USER_NAME", null);
    }

    /**
     * Committed synchronously under the same inline key string that getMemoryZoneShareUserName
     * reads.
     */
    public void setMemoryZoneShareUserName(String userName) {
        getEditor().putString("MEMORY_ZONE_SHARE_USER_NAME", userName).commit();
    }

    /** Whether the "new" badge of the backup screens has been seen. */
    public boolean isSocialMediaNewBadgeShown() {
        return getSharedPreferencesInstance().getBoolean("SOCIAL_MEDIA_NEW_BADGE_SHOWN", false);
    }

    /**
     * The key string is written inline here and in isSocialMediaNewBadgeShown, so both must keep
     * the identical literal.
     */
    public void setSocialMediaNewBadgeShown(boolean isShown) {
        getEditor().putBoolean("SOCIAL_MEDIA_NEW_BADGE_SHOWN", isShown).commit();
    }

    /**
     * The key is an inline literal, so any code that reads this flag must use the identical
     * string.
     */
    public void setBackupNewBadgeShown(boolean isShown) {
        getEditor().putBoolean("BACKUP_NEW_BADGE_SHOWN", isShown).commit();
    }

    /**
     * Committed synchronously under an inline key, like the badge flags above.
     */
    public void setStorageLocationIntroShown(boolean isShown) {
        getEditor().putBoolean("STORAGE_LOCATION_INTRO_SHOWN", isShown).commit();
    }

}
