/*
 * Shared constants for passing data between screens and components: request and result codes,
 * Intent extra keys, action strings, and two file-related names. Interface fields are implicitly
 * public static final. That makes them compile-time constants, which are inlined into every class
 * that reads them.
 */
package com.valtalix.mz.ui.contract;

public interface ArgsKey {
    /**
     * The four request codes, 1 to 4, are distinct. A new code needs a value not used here, so
     * that result handlers that tell requests apart by code keep working.
     */
    int EULA_APP_REQUEST_CODE = 0x4;
    int FOLDER_CLICK_REQUEST_CODE = 0x1;
    int FOLDER_CLICK_RESULT_CODE = 0x2;
    int UNINSTALL_APP_REQUEST_CODE = 0x3;

    /**
     * Extras and actions are matched by exact string. Changing a value breaks any sender or reader
     * that still uses the old literal.
     */
    String EXTRA_SELECTED_NAVIGATION_TAB = "navigationtab";
    String EXTRA_SELECTED_NAVIGATION_ITEM = "navigationItem";
    String EXTRA_SHOULD_ACCEPT_EULA = "shouldAcceptEula";

    String EXTRA_FILE_ACTION = "fileAction";
    String EXTRA_MEMORY_SOURCE = "memorySource";
    String EXTRA_STORAGE_USAGE_MEMORY_SOURCE = "storageUsageMemorySource";

    String EXTRA_FILE_TYPE = "fileType";

    String FILE_PROVIDER = "com.valtalix.mz.fileprovider";
    String FILE_LOGGER_NAME = "MemoryZoneLog.txt";

    String ACTION_AUTO_BACKUP = "com.valtalix.mz.AUTO_BACKUP";
    String ACTION_LOW_MEMORY = "com.valtalix.mz.CHECK_LOW_MEMORY";
    String ACTION_START_SERVICE = "com.valtalix.mz.startService";

    String ACTION_PLAY_PREV = "com.valtalix.mz.playPrev";
    String ACTION_PLAY_AUDIO = "com.valtalix.mz.playAudio";
    String ACTION_PAUSE_AUDIO = "com.valtalix.mz.pauseAudio";
    String ACTION_STOP_AUDIO = "com.valtalix.mz.stopAudio";
    String ACTION_PLAY_NEXT = "com.valtalix.mz.playNext";

    String EXTRA_FROM_LOW_MEMORY_NOTIFICATION = "lowMemoryNotificationClick";
    String EXTRA_IMG_AUDIO_ARGS = "imgAudioArgs";
    /**
     * Same string as the platform's Intent.ACTION_BOOT_COMPLETED.
     */
    String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    String EXTRA_SHOW_STORAGE_SCREEN = "showStorageScreen";
    String EXTRA_SHOW_ONE_ITEM = "showOneItem";
    /**
     * The key string differs from the constant name, as with EXTRA_FROM_RESTORE,
     * EXTRA_FROM_BACK_UP and EXTRA_SHOW_BACKUP_FROM_WIDGET. Search for the constant, not the
     * literal.
     */
    String EXTRA_SHOW_DUAL_DRIVE_SCREEN = "showFenneDexScreen";

    String EXTRA_FROM_RESTORE = "showRestore";
    String EXTRA_FROM_BACK_UP = "showBackup";

    String EXTRA_SHOW_INTRO_SCREEN = "showIntroScreen";

    String BACKUP_RESULT = "backupResult";
    String BACKUP_RESTORE_COMPLETE = "backupRestoreComplete";


    String BACKUP_TYPE = "backupType";
    String BACKUP_MODEL = "backupModel";
    String EXTRA_SHOW_BACKUP_FROM_WIDGET = "showBackupScreen";

    /**
     * Despite the name, this is a String extra key, not an int request code.
     */
    String EXTRA_SHOW_SD_CARD_PERMISSION_REQUEST_CODE = "showSdCardPermission";
    String EXTRA_TAB_SELECTED = "tabSelected";

    String EXTRA_FILE_METADATA="fileMetaData";
    String EXTRA_FILE_COUNT="fileCount";
    String EXTRA_DEVICE_TIME="deviceTime";

    String EXTRA_SELECTED_TAB_POSITION="selectedTabPosition";
    String EXTRA_SEARCHED_FOLDER_PARENT_LIST="searchedFolderParentList";
    String EXTRA_FILE_VIEW_TYPE="fileViewType";
    String EXTRA_FILE_TRANSFER_DESTINATION="fileTransferDestination";

    //cloud social hardware screen
    String EXTRA_CLOUD_SOCIAL_ITEM_STRING_RES_ID = "cloudSocialItem";
    String EXTRA_HARDWARE_ITEM_STRING_RES_ID = "hardwareItem";
    String EXTRA_STORAGE_LOCATION_CLOUD_SOCIAL_ITEM_STRING_RES_ID = "storageCloudSocialItem";

}
