/*
 * Stores and reads the app's user settings in the default SharedPreferences of the application
 * context. These cover sort and view choices, account details and tokens for cloud services,
 * backup choices and reports, audio playback flags, reminder and dialog flags, scheduled days and
 * time, and storage URIs. Each accessor pairs a fixed or computed key with a typed get or put, and
 * helper methods build keys from a prefix plus enum values so that one setting splits per
 * category, storage location or list source. Enum settings are stored as ints through getValue and
 * rebuilt with fromInt, and getters supply a default when a key is absent. Setters write with
 * either commit, which blocks until the write finishes, or apply, which writes in the background.
 */
package app.backup2;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.DateFormatter;

import org.apache.commons.lang3.StringUtils;

import model.FileCategory;
import model.FileListSource;
import model.ViewMode;
import model.StorageLocation;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.DisplayMode;
import model.BackupMode;
import com.valtalix.mz.enums.AudioRepeat;
import album.BackupReport;
import app.util.BackupRestoreNotifier;

/**
 * Callers normally reach this through getInstance. Every key string and prefix here is persisted
 * on the device, so renaming one leaves earlier values unread and the getter falls back to its
 * default.
 */
public class AppPreferences {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppPreferences instance = null;
    /**
     * Filled lazily by getPreferences. Every getter and editor goes through that method, so this
     * field is never read while still null.
     */
    private SharedPreferences preferences;

    /**
     * Resolved from a string resource when the class is first loaded, so BaseApp must already hold
     * its application context at that point.
     */
    private static final String automaticBackupKey = getResourceString(R.string.k_automatic_backup);

    /**
     * The category's string form follows the prefix, so each file category keeps its own sort
     * field, separate from the plain FILE_SORT_FIELD key used by getSortField.
     */
    private String fileSortFieldKey(FileCategory category) {
        return "FILE_SORT_FIELD_" + category;
    }

    private static String fileSortOrderKey(FileCategory category) {
        return "FILE_SORT_ORDER_" + category;
    }

    /**
     * Joins the list source's enum name and the location's string form. For example, a source
     * named S at a location printing as L gives MEMORY_SOURCE_SORT_FIELD_S_L. The source must be
     * non-null because name() is called on it.
     */
    private String memorySourceSortFieldKey(StorageLocation location, FileListSource source) {
        return "MEMORY_SOURCE_SORT_FIELD_" + source.name() + "_" +location;
    }

    private static String memorySourceSortOrderKey(StorageLocation location, FileListSource source) {
        return "MEMORY_SOURCE_SORT_ORDER_" + source.name() + "_" +location;
    }

    /**
     * Keyed by location only. getMemorySourceDisplayMode reads this key, while
     * setMemorySourceViewType and its getter use the key that also carries the source.
     */
    private String memorySourceViewTypeKey(StorageLocation location) {
        return "MEMORY_SOURCE_VIEW_TYPE_" +location;
    }

    /**
     * Looks a string up through the application context held by BaseApp.
     */
    private static String getResourceString(int id) {
        return BaseApp.getAppContext().getResources().getString(id);
    }

    /**
     * Uses the mode's int value, so a mode whose value is 2 gives BACKUP_VALUE_2.
     */
    private static String backupValueKey(BackupMode mode) {
        return "BACKUP_VALUE_" +mode.getValue();
    }

    /**
     * Key for the SD card document URI, stored as its string form and parsed back in
     * getSdCardDocumentUri.
     */
    private static String sdCardUriKey = "KEY_SD_CARD_DOCUMENT_FILE_URI";
    private static String fenneDexUriKey = "KEY_DUAL_DRIVE_DOCUMENT_FILE_URI";

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Extends the backupValueKey prefix with the category's value. For example, mode 2 and
     * category 3 give BACKUP_VALUE_2_3, a boolean key distinct from the int stored under
     * BACKUP_VALUE_2.
     */
    private String backupValueKeyFor(BackupMode mode,FileCategory category) {
        return "BACKUP_VALUE_" +mode.getValue()+"_"+category.getValue();
    }

    /**
     * Same prefix as memorySourceViewTypeKey, with the source's enum name inserted before the
     * location.
     */
    private String memorySourceViewTypeKeyFor(StorageLocation location,FileListSource source) {
        return "MEMORY_SOURCE_VIEW_TYPE_"+source.name()+"_"+location;
    }

    /**
     * Account details are kept per storage location by appending its int value, and the two
     * helpers below follow the same pattern.
     */
    private String userAccountEmailKeyFor(StorageLocation storageLocation) {
        return "USER_ACCOUNT_EMAIL_" +storageLocation.getValue();
    }

    private String userAccountNameKeyFor(StorageLocation storageLocation) {
        return "USER_ACCOUNT_NAME_" +storageLocation.getValue();
    }

    private String userAccountPhotoUrlKeyFor(StorageLocation storageLocation) {
        return "USER_ACCOUNT_PHOTO_URL_" +storageLocation.getValue();
    }

    /**
     * Returns a fresh editor on each call, so every put in this class is written on its own rather
     * than batched with others.
     */
    private SharedPreferences.Editor editor() {
        return getPreferences().edit();
    }

    /**
     * The trailing space is part of the stored key.
     */
    private final String drawerStateKey = "DRAWERACTIVITY_STATE ";

    private final String googleDriveAccountKey = "GOOGLE_DRIVE_ACCOUNT_NAME";
    private final String userAccountNameKey = "USER_ACCOUNT_NAME";
    private final String dropboxAccessTokenKey = "DROPBOX_ACCESSTOKEN";
    private final String userAccountEmailKey = "USER_ACCOUNT_EMAIL";
    private final String userAccountPhotoUrlKey = "USER_ACCOUNT_PHOTO_URL";


    public int getScrollViewPosition() {
        // Returns 0 when no position has been saved.
        return getPreferences().getInt("SCROLLVIEW_POSITION", 0);
    }

    public void setScrollViewPosition(int scrollViewPosition) {
        editor().putInt("SCROLLVIEW_POSITION", scrollViewPosition).apply();
    }

    public void setDrawerActivityState(boolean state) {
        // Written with apply, so the call returns before the value reaches disk.
        editor().putBoolean(drawerStateKey, state).apply();
    }


    public boolean isDrawerActivityState() {
        return getPreferences().getBoolean(drawerStateKey, false);
    }

    public SortField getMusicFileSortField() {
        // Stored as the field's int value. When nothing was saved, -1 is handed to
        // SortField.fromInt.
        return SortField.fromInt(getPreferences().getInt("MUSIC_FILE_SORT_FIELD", -1));
    }

    public void setMusicFileSortField(SortField sortField) {
        // Uses commit, which blocks until the value is written.
        editor().putInt("MUSIC_FILE_SORT_FIELD", sortField.getValue()).commit();
    }

    public SortOrder getMusicFileSortOrder() {
        return SortOrder.fromInt(getPreferences().getInt("MUSIC_FILE_SORT_ORDER", -1));
    }

    public void setMusicFileSortOrder(SortOrder sortOrder) {
        // Goes through getInstance rather than this object's own editor. Both reach the same
        // default preferences file.
        getInstance().editor().putInt("MUSIC_FILE_SORT_ORDER", sortOrder.getValue()).commit();
    }

    public SortField getAppSortField() {
        return SortField.fromInt(getPreferences().getInt("APP_SORT_FIELD", -1));
    }

    public void setAppSortField(SortField sortField) {
        editor().putInt("APP_SORT_FIELD", sortField.getValue()).commit();
    }

    public SortOrder getAppSortOrder() {
        return SortOrder.fromInt(getPreferences().getInt("APP_SORT_ORDER", -1));
    }

    public void setAppSortOrder(SortOrder sortOrder) {
        getInstance().editor().putInt("APP_SORT_ORDER", sortOrder.getValue()).commit();
    }

    public void setDropboxAccessToken(String token) {
        editor().putString(dropboxAccessTokenKey, token).apply();
    }

    public String getDropboxAccessToken() {
        // Returns null until a token has been stored.
        return getPreferences().getString(dropboxAccessTokenKey,null);
    }

    /** Host of the Dropbox servers; null for the real ones. */
    public String getDropboxHost() {
        return getPreferences().getString("dropbox_host", null);
    }

    /** Base URL of a web service, from the setting of that name; the real service's when unset. */
    public String getServiceUrl(String key, String real) {
        return getPreferences().getString(key, real);
    }

    /**
     * Get the singleton shared preferences object.
     *
     * @return <code>SharedPreferences</code> for this application.
     */
    public SharedPreferences getPreferences() {
        // Cached after the first lookup. The default preferences belong to the application
        // context, so the result does not depend on which caller asks first.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(BaseApp.getAppContext());
        }
        return preferences;
    }

    /**
     * Set the view type based on the memory source type and file list source.
     * Only stored when no file category is given.
     */
    public void setMemorySourceViewType(FileCategory fileCategory, StorageLocation storageLocation, ViewMode viewMode,FileListSource fileListSource) {
        // Nothing is written when a category is given or the location is null. When a value is
        // stored, viewMode must be non-null because getValue is called on it.
        if (fileCategory == null) {
            if (storageLocation != null) {
                editor().putInt(memorySourceViewTypeKeyFor(storageLocation,fileListSource), viewMode.getValue()).commit();
            }
        }
    }

    /**
     * Get the view type based on the memory source type and file list source.
     * Returns null when a file category is given or no memory source is given.
     */
    public ViewMode getMemorySourceViewType(FileCategory fileCategory, StorageLocation storageLocation,FileListSource fileListSource) {
        if (fileCategory == null) {
            if (storageLocation != null) {
                // Returns -1 when unset, which is passed to ViewMode.fromInt.
                return ViewMode.fromInt(getPreferences().getInt(memorySourceViewTypeKeyFor(storageLocation,fileListSource), -1));
            }
        }
        return null;
    }

    public DisplayMode getMemorySourceDisplayMode(StorageLocation storageLocation) {
        if (storageLocation != null) {
            // Reads the location-only key, not the location-and-source key written by
            // setMemorySourceViewType.
            return DisplayMode.fromInt(getPreferences().getInt(memorySourceViewTypeKey(storageLocation), -1));
        }
        return null;
    }

    public void setFileSortField(FileCategory fileCategory, StorageLocation storageLocation, SortField sortField,FileListSource fileListSource) {
        // The category takes precedence. With both given, only the category key is written; with
        // neither given, nothing is stored.
        if (fileCategory != null) {
            editor().putInt(fileSortFieldKey(fileCategory), sortField.getValue()).commit();
        } else if (storageLocation != null) {
            editor().putInt(memorySourceSortFieldKey(storageLocation,fileListSource), sortField.getValue()).commit();
        }
    }

    public SortField getFileSortField(FileCategory fileCategory, StorageLocation storageLocation,FileListSource fileListSource) {
        // Mirrors the setter's precedence, so a value saved with a category is read back only when
        // the same category is passed. Returns null when both arguments are null.
        if (fileCategory != null) {
            return SortField.fromInt(getPreferences().getInt(fileSortFieldKey(fileCategory), -1));
        }
        else if (storageLocation != null) {
            return SortField.fromInt(getPreferences().getInt(memorySourceSortFieldKey(storageLocation,fileListSource), -1));
        }
        return null;
    }

    public void setFileSortOrder(FileCategory fileCategory, StorageLocation storageLocation, SortOrder sortOrder,FileListSource fileListSource) {
        // Same precedence as setFileSortField: the category key wins, then the location-and-source
        // key, and with neither given nothing is written.
        if (fileCategory != null) {
            getInstance().editor().putInt(fileSortOrderKey(fileCategory), sortOrder.getValue()).commit();
        } else if (storageLocation != null) {
            getInstance().editor().putInt(memorySourceSortOrderKey(storageLocation,fileListSource), sortOrder.getValue()).commit();
        }
    }

    public SortOrder getFileSortOrder(FileCategory fileCategory, StorageLocation storageLocation,FileListSource fileListSource) {
        // Follows the same branch order as getFileSortField, so reads and writes meet on one key.
        if (fileCategory != null) {
            return SortOrder.fromInt(getPreferences().getInt(fileSortOrderKey(fileCategory), -1));
        } else if (storageLocation != null) {
            return SortOrder.fromInt(getPreferences().getInt(memorySourceSortOrderKey(storageLocation,fileListSource), -1));
        }
        return null;
    }

    public String getUserAccountName(StorageLocation storageLocation) {
        // Returns null when no name was stored for this location. The email and photo getters
        // behave the same way.
        return getPreferences().getString(userAccountNameKeyFor(storageLocation), null);
    }

    public String getUserAccountEmail(StorageLocation storageLocation) {
        return getPreferences().getString(userAccountEmailKeyFor(storageLocation), null);
    }

    public String getUserAccountPhotoUrl(StorageLocation storageLocation) {
        return getPreferences().getString(userAccountPhotoUrlKeyFor(storageLocation), null);
    }

    public void setUserAccountName(StorageLocation storageLocation,String accountName) {
        editor().putString(userAccountNameKeyFor(storageLocation), accountName).commit();
    }

    public void setUserAccountEmail(StorageLocation storageLocation,String accountEmail) {
        editor().putString(userAccountEmailKeyFor(storageLocation), accountEmail).commit();
    }

    public void setUserAccountPhotoUrl(StorageLocation storageLocation,String accountPhotoUrl) {
        editor().putString(userAccountPhotoUrlKeyFor(storageLocation), accountPhotoUrl).commit();
    }

    public BackupMode getCurrentBackupType() {
        // Returns -1 when the key was never written or after setCurrentBackupType(null) removed
        // it.
        return BackupMode.fromInt(getPreferences().getInt("CURRENT_BACKUP_TYPE", -1));
    }

    public void setCurrentBackupType(BackupMode backupMode) {
        if (backupMode == null) {
            // Removing the key instead of storing a marker lets the getter fall back to its unset
            // default.
            editor().remove("CURRENT_BACKUP_TYPE").commit();
        } else {
            editor().putInt("CURRENT_BACKUP_TYPE", backupMode.getValue()).commit();
        }
    }

    public BackupReport getCurrentRestoreModel() {
        String json = getPreferences().getString("CURRENT_RESTORE_MODEL",null);
        // StringUtils.isEmpty covers both a missing key (null) and an empty string.
        if(StringUtils.isEmpty(json)) {
            return null;
        }
        // Parsed with a fresh Gson instance from the JSON that setCurrentRestoreModel wrote.
        return new Gson().fromJson(json, BackupReport.class);
    }

    public void setCurrentRestoreModel(BackupReport restoreModel) {
        if (restoreModel == null) {
            editor().remove("CURRENT_RESTORE_MODEL").commit();
        } else {
            editor().putString("CURRENT_RESTORE_MODEL", new Gson().toJson(restoreModel)).commit();
        }
    }

    public HashMap<StorageLocation, BackupReport> getBackupModelMap() {
        String json =getPreferences().getString("BACKUP_MODEL_MAP",null);
        if(StringUtils.isEmpty(json)) {
            // A missing key and the empty string written by setBackupModelMap(null) both yield a
            // new empty map rather than null.
            return new HashMap<>();
        }

        // The TypeToken carries the generic key and value types that Gson needs to rebuild the
        // entries.
        Type type = new TypeToken<Map<StorageLocation, BackupReport>>(){}.getType();
        HashMap<StorageLocation, BackupReport>  backupModelMap = new Gson().fromJson(json, type);

        return backupModelMap;
    }

    public void setLastBackedUpTime(long time) {
        editor().putLong("LAST_BACKEDUP_TIME",time).commit();
    }

    public long getLastBackedUpTime() {
        // Returns -1 when no backup time has been saved yet.
        long time =getPreferences().getLong("LAST_BACKEDUP_TIME",-1);
        return time;
    }

    public void setBackupModelMap(HashMap<StorageLocation, BackupReport> backupModelMap) {
        if (backupModelMap == null) {
            // Stores an empty string rather than removing the key, and getBackupModelMap reads
            // that back as an empty map.
            editor().putString("BACKUP_MODEL_MAP", "").commit();
        } else {
            // Serialised whole on each call, so this replaces the entry for every location at
            // once.
            editor().putString("BACKUP_MODEL_MAP", new Gson().toJson(backupModelMap)).commit();
        }
    }

    public boolean isShuffleOn() {
        // Returns false until shuffle has been stored as on.
        return getInstance().getPreferences().getBoolean("IS_SHUFFLE_ON", false);
    }

    public void setShuffleOn(Boolean shuffleOn) {
        // The Boolean is unboxed for putBoolean, so a null argument throws.
        editor().putBoolean("IS_SHUFFLE_ON", shuffleOn).commit();
    }

    public int getAudioRepeat() {
        // Defaults to the int value of AudioRepeat.ALL when nothing is stored.
        return getInstance().getPreferences().getInt("AUDIO_REPEAT", AudioRepeat.ALL.getValue());
    }

    public void setAudioRepeat(int value) {
        editor().putInt("AUDIO_REPEAT", value).commit();
    }

    public boolean isAudioRepeatOne() {
        // Uses the same key and default as getAudioRepeat. With nothing stored, this returns false
        // and isAudioRepeatAll returns true.
        return AudioRepeat.fromInt(getInstance().getPreferences().getInt("AUDIO_REPEAT", AudioRepeat.ALL.getValue()))== AudioRepeat.ONE;
    }

    public boolean isAudioRepeatAll() {
        return AudioRepeat.fromInt(getInstance().getPreferences().getInt("AUDIO_REPEAT", AudioRepeat.ALL.getValue()))== AudioRepeat.ALL;
    }

    public void setInstagramData(String accessToken, String id, String userName, String name) {
        // Each field gets its own editor and a blocking commit, giving four writes in a row. If a
        // later write fails, the fields written before it stay stored.
        editor().putString("instagram_id", id).commit();
        editor().putString("instagram_name", name).commit();
        editor().putString("instagram_access_token", accessToken).commit();
        editor().putString("instagram_username", userName).commit();
    }

    public void clearInstagramData() {
        // Putting null through a SharedPreferences editor removes the key, so the getters below
        // return their null default afterwards.
        editor().putString("instagram_id", null).commit();
        editor().putString("instagram_name", null).commit();
        editor().putString("instagram_access_token", null).commit();
        editor().putString("instagram_username", null).commit();
    }

    public String getInstagramId() {
        return getPreferences().getString("instagram_id", null);
    }

    public String getInstagramUsername() {
        return getPreferences().getString("instagram_username", null);
    }

    public String getInstagramAccessToken() {
        return getPreferences().getString("instagram_access_token", null);
    }

    public String getInstagramName() {
        return getPreferences().getString("instagram_name", null);
    }

    public boolean isAutomaticBackup() {
        // The key comes from the string resource loaded into automaticBackupKey.
        return getInstance().getPreferences().getBoolean(automaticBackupKey, false);
    }

    public void setAutomaticBackup(boolean automaticBackupKey) {
        // The parameter hides the static key field, so the class name qualifies the key.
        editor().putBoolean(AppPreferences.automaticBackupKey, automaticBackupKey).commit();
    }

    public String getSdcardStorageDetails() {
        // Returns an empty string, not null, when nothing is stored.
        return getPreferences().getString("KEY_SDCARD_STORAGE_DETAILS","");
    }

    public void setSdcardStorageDetails(String details) {
        editor().putString("KEY_SDCARD_STORAGE_DETAILS",details).commit();
    }

    public String getPhoneStorageDetails() {
        return getPreferences().getString("KEY_PHONE_STORAGE_DETAILS","");
    }

    public void setPhoneStorageDetails(String details) {
        editor().putString("KEY_PHONE_STORAGE_DETAILS",details).commit();
    }

    public boolean isBackupFilesRemind() {
        // Reads as true until it is stored as false.
        return getInstance().getPreferences().getBoolean("KEY_BACKUP_FILES_REMIND", true);
    }

    public void setBackupFilesRemind(boolean backupFilesRemind) {
        editor().putBoolean("KEY_BACKUP_FILES_REMIND", backupFilesRemind).commit();
    }

    public boolean isCleanupPhoneMemoryRemainder() {
        return getInstance().getPreferences().getBoolean("KEY_CLEANUP_PHONE_MEMORY_REMAINDER", false);
    }

    public void setCleanupPhoneMemoryRemainder(boolean cleanupPhoneMemoryRemainder) {
        editor().putBoolean("KEY_CLEANUP_PHONE_MEMORY_REMAINDER", cleanupPhoneMemoryRemainder).commit();
    }

    public boolean isNewMemoryRemainder() {
        return getInstance().getPreferences().getBoolean("KEY_NEW_MEMORY_REMAINDER", false);
    }

    public void setNewMemoryRemainder(boolean cleanupPhoneMemoryRemainder) {
        editor().putBoolean("KEY_NEW_MEMORY_REMAINDER", cleanupPhoneMemoryRemainder).commit();
    }

    public boolean isShowWhatsappCleanRemainder() {
        // Defaults to true when the key is absent.
        return getInstance().getPreferences().getBoolean("KEY_SHOW_WHATSAPP_CLEAN_REMAINDER",true);
    }

    public void setShowWhatsappCleanRemainder(boolean showWhatsappCleanRemainder) {
        editor().putBoolean("KEY_SHOW_WHATSAPP_CLEAN_REMAINDER", showWhatsappCleanRemainder).commit();
    }

    public boolean isUpdatedEolDialogShown() {
        return getInstance().getPreferences().getBoolean("KEY_IS_UPDATED_EOL_DIALOG_SHOWN",false);
    }

    public void setUpdatedEolDialogShown(boolean updatedEolDialogShown) {
        editor().putBoolean("KEY_IS_UPDATED_EOL_DIALOG_SHOWN", updatedEolDialogShown).commit();
    }

    public boolean isShowSystemFoldersFiles() {
        // Defaults to true when the key is absent.
        return getInstance().getPreferences().getBoolean("KEY_SHOW_SYSTEM_FOLDERS_FILES",true);
    }

    public void setShowSystemFoldersFiles(boolean showSystemFoldersFiles) {
        editor().putBoolean("KEY_SHOW_SYSTEM_FOLDERS_FILES", showSystemFoldersFiles).commit();
    }

    public void setSdCardDocumentUri(Uri documentFileUri) {
        // documentFileUri must be non-null. Its string form is what getSdCardDocumentUri parses
        // back.
        editor().putString(sdCardUriKey,documentFileUri.toString()).commit();
    }

    public Uri getSdCardDocumentUri() {
        String uri = getPreferences().getString(sdCardUriKey, null);
        // Returns null when no URI was stored. Otherwise the stored text is parsed back into a
        // Uri.
        if (uri == null) {
            return null;
        }
        else {
            return Uri.parse(uri);
        }
    }

    public void setFenneDexDocumentUri(Uri documentFileUri) {
        // Same string round trip as the SD card URI, under its own key. The argument must be
        // non-null.
        editor().putString(fenneDexUriKey,documentFileUri.toString()).commit();
    }

    public Uri getFenneDexDocumentUri() {
        String uri = getPreferences().getString(fenneDexUriKey, null);
        if (uri == null) {
            return null;
        }
        else {
            return Uri.parse(uri);
        }
    }

    public boolean isAppLaunchForFenneDex() {
        // Defaults to true until it is stored as false.
        return getInstance().getPreferences().getBoolean("KEY_IS_APP_LAUNCH_FOR_DUAL_DRIVE", true);
    }

    public void setAppLaunchForFenneDex(boolean isAppLaunch) {
        editor().putBoolean("KEY_IS_APP_LAUNCH_FOR_DUAL_DRIVE", isAppLaunch).commit();
    }

    public String getFenneDexMountedPath() {
        return getPreferences().getString("KEY_DUAL_DRIVE_MOUNTED_PATH","");
    }

    public void setFenneDexMountedPath(String path) {
        // Written with apply, unlike most setters here, which commit.
        editor().putString("KEY_DUAL_DRIVE_MOUNTED_PATH",path).apply();
    }

    public String getBoxUserId() {
        return getPreferences().getString("BOX_USER_ID",null);
    }

    public void setBoxUserId(String userId) {
        editor().putString("BOX_USER_ID",userId).apply();
    }

    /**
     * Sets the backup value selected by user; a null storage location removes it.
     */
    public void setBackupValue(BackupMode backupMode, StorageLocation storageLocation) {

        // Stores the chosen location's int value under the mode's key. Passing null deletes the
        // key, so getBackupValue then returns null.
        String key = backupValueKey(backupMode);
        if(storageLocation == null) {
            editor().remove(key).commit();
        }
        else {
            editor().putInt(key, storageLocation.getValue()).commit();
        }
    }

    public void setBackupValueFor(BackupMode backupMode,FileCategory fileCategory, boolean storageLocation) {

        String key = backupValueKeyFor(backupMode,fileCategory);
        // Writes a boolean flag under the mode-and-category key. isBackupValueFor reads it with
        // false as the default.
        editor().putBoolean(key, storageLocation).commit();
    }

    /**
     * Gets the backup storage location selected by user
     */
    public StorageLocation getBackupValue(BackupMode backupMode) {
        int value = getInstance().getPreferences().getInt(backupValueKey(backupMode), -1);
        // -1 is the missing-key default and becomes null here, so StorageLocation.fromInt only
        // receives stored values.
        if (value == -1) {
            return null;
        }
        return StorageLocation.fromInt(value);
    }

    public boolean isBackupValueFor(BackupMode backupMode,FileCategory fileCategory) {

        return getPreferences().getBoolean(backupValueKeyFor(backupMode,fileCategory),false);
    }

    public boolean hasWritePermissionKitkat() {
        return getPreferences().getBoolean("HAS_WRITE_PERMISSION_KITKAT",false);
    }

    public void setHasWritePermissionKitkat(boolean hasWritePermission) {
        editor().putBoolean("HAS_WRITE_PERMISSION_KITKAT", hasWritePermission).commit();
    }

    public boolean isManualUsbEject() {
        return getPreferences().getBoolean("MANUAL_USB_EJECT",false);
    }

    public void setManualUsbEject(boolean isManualUsbEject) {
        editor().putBoolean("MANUAL_USB_EJECT", isManualUsbEject).commit();
    }

    public boolean isNewEulaAccepted() {
        // The _1 suffix is part of the stored key.
        return getPreferences().getBoolean("IS_NEW_EULA_ACCEPTED_1",false);
    }

    public void setNewEulaAccepted(boolean isNewEulaAccepted) {
        editor().putBoolean("IS_NEW_EULA_ACCEPTED_1", isNewEulaAccepted).commit();
    }

    public int getFeedBackDialogCount() {
        // Returns 0 when no count has been stored. The caller keeps the count and passes back the
        // new total.
        return getPreferences().getInt("KEY_FEED_BACK_DIALOG_COUNT", 0);
    }

    public void setFeedBackDialogCount(int feedBackDialogCount) {
        editor().putInt("KEY_FEED_BACK_DIALOG_COUNT", feedBackDialogCount).apply();
    }

    public boolean isNewOptInPage() {
        return getPreferences().getBoolean("KEY_NEW_OPT_IN_PAGE", true);
    }

    public void setNewOptInPage(boolean newOptInPage) {
        editor().putBoolean("KEY_NEW_OPT_IN_PAGE", newOptInPage).apply();
    }

    public int getOptInPageViewCount() {
        return getPreferences().getInt("KEY_OPT_IN_PAGE_VIEW_COUNT", 0);
    }

    public void setOptInPageViewCount(int optInPageViewCount) {
        editor().putInt("KEY_OPT_IN_PAGE_VIEW_COUNT", optInPageViewCount).apply();
    }

    public int getSettingsPageViewCount() {
        return getPreferences().getInt("KEY_SETTINGS_PAGE_VIEW_COUNT", 0);
    }

    public void setSettingsPageViewCount(int settingsPageViewCount) {
        editor().putInt("KEY_SETTINGS_PAGE_VIEW_COUNT", settingsPageViewCount).apply();
    }

    public boolean isNewsletterOptionEnabled() {
        return getPreferences().getBoolean("KEY_IS_NEWS_LETTER_OPTION_ENABLE", false);
    }

    public void setNewsletterOptionEnabled() {
        // Only ever sets the flag to true; no method here sets it back to false.
        editor().putBoolean("KEY_IS_NEWS_LETTER_OPTION_ENABLE", true).apply();
    }

    public int getSendLogDialogCount() {
        return getPreferences().getInt("KEY_SEND_LOG_DIALOG_COUNT", 0);
    }

    public void setSendLogDialogCount(int sendLogDialogCount) {
        editor().putInt("KEY_SEND_LOG_DIALOG_COUNT", sendLogDialogCount).apply();
    }

    public boolean isOnboardingScreensShown() {
        return getInstance().getPreferences().getBoolean("IS_ONBOARDING_SCREENS_SHOWN", false);
    }

    public void setOnboardingScreensShown(boolean onboardingScreensShown) {
        editor().putBoolean("IS_ONBOARDING_SCREENS_SHOWN", onboardingScreensShown).commit();
    }

    public String getGooglePhotosAuthToken() {
         return getPreferences().getString("GOOGLE_PHOTOS_AUTH_TOKEN", null);
    }

    public void setGooglePhotosAuthToken(String googlePhotosAuthToken) {
        editor().putString("GOOGLE_PHOTOS_AUTH_TOKEN", googlePhotosAuthToken).apply();
    }

    public String getGooglePhotosAccountName() {
        return getPreferences().getString("GOOGLE_PHOTOS_ACCOUNT_NAME", null);
    }

    public void setGooglePhotosAccountName(String googlePhotosAccountName) {
        editor().putString("GOOGLE_PHOTOS_ACCOUNT_NAME", googlePhotosAccountName).apply();
    }

/**
 * Shares its key with getReplaceOption, so both pairs of accessors read and write one stored int.
 */
public int getCopyDuplicateRepeatEvent() {
    return getPreferences().getInt("COPY_DUPLICATE_REPEAT_EVENT", 0);
}

    public void setCopyDuplicateRepeatEvent(int copyDuplicateRepeatEvent) {
        // Written with apply, while setReplaceOption writes the same key with commit.
        editor().putInt("COPY_DUPLICATE_REPEAT_EVENT", copyDuplicateRepeatEvent).apply();
    }
    public boolean isCopyDuplicateRepeatEvent() {
        // Uses the same boolean key as isReplaceChoiceRemembered.
        return getPreferences().getBoolean("IS_COPY_DUPLICATE_REPEAT_EVENT", false);
    }

    public void setCopyDuplicateRepeatEnabled(boolean copyDuplicateRepeatEvent) {
        editor().putBoolean("IS_COPY_DUPLICATE_REPEAT_EVENT", copyDuplicateRepeatEvent).commit();
    }

    public int getSelectedHour() {
        // Returns -1 when no time has been chosen.
        return getInstance().getPreferences().getInt("SELECTED_HOUR", -1);
    }

    public void setSelectedTime(int hourOfDay, int minute) {
        // The hour, the minute and the combined timestamp are stored as three separate blocking
        // commits.
        getInstance().editor().putInt("SELECTED_HOUR", hourOfDay).commit();
        getInstance().editor().putInt("SELECTED_MIN", minute).commit();

        Calendar timeToStart = Calendar.getInstance();
        // Sets year, month index and day to the constants 1, 2 and 5, and seconds to 0. The date
        // part is therefore the same for every choice, and the stored millis change with the
        // chosen hour and minute.
        timeToStart.set(1, 2, 5, hourOfDay, minute, 0);

        getInstance().editor().putLong("SELECTED_TIME", timeToStart.getTimeInMillis()).commit();
    }

    public int getSelectedMin() {
        return getInstance().getPreferences().getInt("SELECTED_MIN", -1);
    }

    public void setSelectedDays(List<String> mSelectedDayList) {
        // A list such as [Mon, Tue] is stored as Mon,Tue, with a trailing comma. An entry
        // containing a comma would read back as two entries.
        if (mSelectedDayList != null && mSelectedDayList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mSelectedDayList.size(); i++) {
                builder.append(mSelectedDayList.get(i));
                builder.append(",");
            }
            getInstance().editor().putString("SELECTED_DAYS", builder.toString()).commit();

        } else {
            // A null or empty list is replaced by a one-element list built from DateFormatter and
            // BackupRestoreNotifier and passed back in. The second call takes the first branch, so
            // the recursion runs once.
            List<String> selectedDayList = new ArrayList<>();
            selectedDayList.add(BaseApp.getAppContext().getResources().getString(DateFormatter.getInstance().getDayNameResource(BackupRestoreNotifier.getNotificationId())));
            setSelectedDays(selectedDayList);
        }
    }

    public List<String> getSelectedDays() {
        String selectedDays = getInstance().getPreferences().getString("SELECTED_DAYS", null);
        List<String> selectedDayList = new ArrayList<>();
        if (selectedDays != null) {
            // String.split drops trailing empty strings, so Mon,Tue, yields [Mon, Tue].
            Collections.addAll(selectedDayList, selectedDays.split(","));
            return selectedDayList;
        }
        // Returns null, not an empty list, when no days were ever stored.
        return null;
    }

    public boolean isSdcardStateForLastGeoScan() {
        return getPreferences().getBoolean("KEY_SDCARD_STATE_FOR_LAST_GEO_SCAN",false);
    }

    public void setSdcardStateForLastGeoScan(boolean sdcardStateForLastGeoScan) {
        editor().putBoolean("KEY_SDCARD_STATE_FOR_LAST_GEO_SCAN", sdcardStateForLastGeoScan).commit();
    }

    public boolean isSetPasswordForEncryption() {
        return getInstance().getPreferences().getBoolean("KEY_SET_PASSWORD_FOR_ENCRYPTION", false);
    }

    public void setSetPasswordForEncryption(boolean setPasswordForEncryption) {
        editor().putBoolean("KEY_SET_PASSWORD_FOR_ENCRYPTION", setPasswordForEncryption).commit();
    }

    public boolean isUnlockWithFingerPrint() {
        return getInstance().getPreferences().getBoolean("KEY_UNLOCK_WITH_FINGER_PRINT", false);
    }

    public void setUnlockWithFingerPrint(boolean unlockWithFingerPrint) {
        editor().putBoolean("KEY_UNLOCK_WITH_FINGER_PRINT", unlockWithFingerPrint).commit();
    }

    public boolean isOptinShown() {
        return getPreferences().getBoolean("IS_OPTIN_SHOWN",false);
    }

    public void setOptinShown(boolean optinShown) {
        editor().putBoolean("IS_OPTIN_SHOWN", optinShown).commit();
    }

    public SortField getSortField() {
        // A plain key without a category suffix, separate from the per-category keys used by
        // getFileSortField.
        return SortField.fromInt(getPreferences().getInt("FILE_SORT_FIELD", -1));
    }

    public void setSortField(SortField sortField) {
        editor().putInt("FILE_SORT_FIELD", sortField.getValue()).commit();
    }

    public SortOrder getSortOrder() {
        return SortOrder.fromInt(getPreferences().getInt("FILE_SORT_ORDER", -1));
    }

    public void setSortOrder(SortOrder sortOrder) {
        editor().putInt("FILE_SORT_ORDER", sortOrder.getValue()).commit();
    }

    /**
     * The answer last given in the replace dialog, used without asking while
     * isReplaceChoiceRemembered is true.
     */
    public int getReplaceOption() {
        // Same int key as getCopyDuplicateRepeatEvent, so a value set through either setter is
        // seen by both getters.
        return getPreferences().getInt("COPY_DUPLICATE_REPEAT_EVENT", 0);
    }

    public void setReplaceOption(int option) {
        editor().putInt("COPY_DUPLICATE_REPEAT_EVENT", option).commit();
    }

    public boolean isReplaceChoiceRemembered() {
        // Same boolean key as isCopyDuplicateRepeatEvent and setCopyDuplicateRepeatEnabled.
        return getPreferences().getBoolean("IS_COPY_DUPLICATE_REPEAT_EVENT", false);
    }

    public void setReplaceChoiceRemembered(boolean remembered) {
        editor().putBoolean("IS_COPY_DUPLICATE_REPEAT_EVENT", remembered).commit();
    }

    public long getLastGeoScanTime() {
        // Returns 0L when no scan time has been stored.
        return getPreferences().getLong("KEY_LAST_GEO_SCAN_TIME", 0L);
    }

    public void setLastGeoScanTime(long time) {
        editor().putLong("KEY_LAST_GEO_SCAN_TIME", time).commit();
    }

    public boolean isFenneDexReleased() {
        return getPreferences().getBoolean("KEY_DUAL_DRIVE_RELEASED", false);
    }

    public void setFenneDexReleased(boolean released) {
        editor().putBoolean("KEY_DUAL_DRIVE_RELEASED", released).commit();
    }

    public boolean isOptinAgreed() {
        return getPreferences().getBoolean("IS_OPTIN_AGREED",false);
    }

    public void setOptinAgreed(boolean optinAgreed) {
        editor().putBoolean("IS_OPTIN_AGREED", optinAgreed).commit();
    }

    public boolean isNotificationSettingsShown() {
        return getInstance().getPreferences().getBoolean("KEY_IS_NOTIFICATION_SETTINGS_SHOWN", false);
    }

    public void setNotificationSettingsShown(boolean notificationSettingsShown) {
        editor().putBoolean("KEY_IS_NOTIFICATION_SETTINGS_SHOWN", notificationSettingsShown).commit();
    }

    public void setWhatsappMemoryAlarm(boolean whatsappMemoryAlarm) {
        editor().putBoolean("WHATSAPP_MEMORY_ALARM", whatsappMemoryAlarm).commit();
    }

    public void setLowMemoryAlarm(boolean lowMemoryAlarm) {
        editor().putBoolean("LOW_MEMORY_ALARM", lowMemoryAlarm).commit();
    }

    public long getExtractedImageMaxModifiedTime() {
        // Returns 0 when no time has been stored.
        return getPreferences().getLong("KEY_EXTRACTED_IMAGE_MAX_MODIFIED_TIME", 0);
    }

    public void setExtractedImageMaxModifiedTime(long extractedImageMaxModifiedTime) {
        editor().putLong("KEY_EXTRACTED_IMAGE_MAX_MODIFIED_TIME", extractedImageMaxModifiedTime).commit();
    }

    public boolean isAndroid11JunkInfo() {
        return getPreferences().getBoolean("KEY_ANDROID_11_JUNK_INFO", false);
    }

    public void setAndroid11JunkInfo() {
        // Only ever sets the flag to true, and the getter returns false until this is called.
        editor().putBoolean("KEY_ANDROID_11_JUNK_INFO", true).apply();
    }
}
