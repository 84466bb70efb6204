/*
 * Holds numeric codes and a few fixed settings: request codes for activity results and permission
 * prompts, notification IDs, list and grid sizes, the parts of a loopback address, and indices for
 * music categories. All are compile-time constants, so code that matches a result or notification
 * against them relies on each value in a group being distinct.
 */
package com.valtalix.mz.ui.utils;

import java.util.Arrays;
import java.util.List;

public class ConstantUtils {
    /**
     * Every request code in this class is distinct and below 65536. A result can therefore be
     * matched to its request by code alone, and each code fits the 16-bit limit that
     * fragment-based requests impose.
     */
    public static final int EULA_APP_REQUEST_CODE = 5002;
    public static final int OPTIN_APP_REQUEST_CODE = 5004;
    public static final int UNINSTALL_APP_REQUEST_CODE = 5003;
    public static final int REQUEST_USER_DATA = 1002;

    /**
     * The notification IDs are distinct. Posting a notification under an ID that is already shown
     * replaces it, so reusing one of these for another feature would overwrite that feature's
     * notification.
     */
    public static final int USB_ONGOING_NOTIFICATION_ID = 1;
    public static final int AUDIO_PLAY_NOTIFICATION_ID = 6;
    public static final int BACKUP_NOTIFICATION_ID = 3;
    public static final int AUTO_BACKUP_NOTIFICATION_ID = 12;
    public static final int FILE_TRANSFER_NOTIFICATION_ID = 7;
    public static final int INDEXING_NOTIFICATION_ID = 8;
    public static final int LOW_MEMORY_NOTIFICATION_ID = 10;

    public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 1907;
    public static final int SHARE_ITEM_LIMIT = 100;
    public static final int REQUEST_CONTACT = 2222;
    public static final int REQUEST_RESTORE_CALLBACK = 2223;
    public static final int REQUEST_WHATSAPP_MEDIA_SELECTION = 2224;
    public static final int REQUEST_CODE_FILE_PREVIEW = 3333;
    public static final int REQUEST_CODE_MEDIA_VIEW = 4444;
    public static final int REQUEST_WHATSAPP_MEDIA_CLEANUP = 2225;
    public static final int REQUEST_PHONE_JUNK_CLEANUP = 2226;
    public static final int REQUEST_CODE_PERMISSION = 1906;
    public static final int PERMISSIONS_REQUEST_CODE = 1908;
    public static final int CLOUD_REQUEST_CODE = 1909;
    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Lookups such as contains compare exact strings, case
     * included.
     */
    public static final List<String> ACCEPTED_VENDOR_IDS = Arrays.asList("bda", "781");
    public static final int PLACES_ANIMATION_THRESHOLD = 10;
    public static final int GEO_IMAGE_REFRESH_THRESHOLD = 50;
    public static final int MY_FILES_GRID_NUMBER = 3;
    public static final int MY_FILES_GRID_NUMBER_TWO = 2;
    /**
     * CLOUD_SCHEME, HOSTNAME and PORT together form a plain-HTTP base on the device's loopback
     * interface. Only local processes can reach it, and another service bound to the same port
     * would clash with it.
     */
    public static final String CLOUD_SCHEME = "http";
    public static final String HOSTNAME = "localhost";
    public static final int PORT = 8989;
    public static final String KITKAT_STORAGE_PATH = "MemoryZone";
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_ACCOUNT_PICKER_PHOTOS = 5000;
    public static final int REQUEST_AUTHORIZATION = 1001;
    public static final int REQUEST_AUTHORIZATION_PHOTOS = 5001;

    /**
     * The five music category values cover 0 to 4 with no gap, though they are declared out of
     * order. Any code that uses them as positions depends on this exact mapping, for example
     * ARTISTS at 0 and ALL_SONGS at 4.
     */
    public static final int ALBUMS = 1;
    public static final int ARTISTS = 0;
    public static final int SONGS = 2;
    public static final int PLAYLISTS = 3;
    public static final int ALL_SONGS = 4;
}
