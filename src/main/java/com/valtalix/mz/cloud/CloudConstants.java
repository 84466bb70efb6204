/*
 * Holds shared keys, folder names and integer result codes for the cloud features, plus lookups
 * keyed by an integer service type. Every lookup switches on the same type numbers and falls back
 * to null, 0 or true for types it does not list, so callers must handle that default. serverUrl is
 * the one method that reads state: on each call it checks the app's default shared preferences for
 * a stored base that replaces a service's scheme, host and port. getCloudScanDialog builds the
 * scan dialog for a given context and type.
 */
package com.valtalix.mz.cloud;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valtalix.mz.BaseApp;

import com.valtalix.mz.R;
import com.valtalix.mz.cloud.amazon.AmazonScanProgress;
import com.valtalix.mz.cloud.boxnet.BoxnetScanProgress;
import com.valtalix.mz.cloud.dropbox.DropboxScanProgress;
import com.valtalix.mz.cloud.facebook.FacebookScanProgress;
import com.valtalix.mz.cloud.gdocs.GoogledocsScanProgress;
import com.valtalix.mz.cloud.picasa.PicasaScanProgress;
import com.valtalix.mz.cloud.skydrive.SkyDriveScanProgress;
import com.valtalix.mz.cloud.sugarsync.SugarsyncScanProgress;
import com.valtalix.mz.cloud.ubuntuone.UbuntuOneScanProgress;
import com.valtalix.mz.otg.OtgScanProgress;
import com.valtalix.mz.webdav.StashScanProgress;

public class CloudConstants {
    public static final String GOOGLE_SPREADSHEET_SERVICE_NAME = "wise";
    public static final String GOOGLE_DOCS_SERVICE_NAME = "writely";
    public static final String PICASA_WEB_ALBUM_SERVICE_NAME = "lh2";

    public static final String CLOUD_FIRST_ADDED = "cloud_first_added";
    public static final String CLOUD_NAME = "cloud_name";
    public static final String SCAN_STATUS_TYPE = "scan_status_type";

    /**
     * Folder names under the cloud root; MMM_FOLDER_FOR_CLOUD is also the middle segment of the
     * backup paths further down.
     */
    public final static String MMM_FOLDER_FOR_CLOUD = "MemoryZone";
    public final static String MMM_APP_FOLDER_FOR_CLOUD = "app";
    public final static String MMM_IMAGE_FOLDER_FOR_CLOUD = "image";
    public final static String MMM_VIDEO_FOLDER_FOR_CLOUD = "video";
    public final static String MMM_DOC_FOLDER_FOR_CLOUD = "doc";

    /**
     * Preference key strings, one per service plus a loaded flag; serverUrl does not use these and
     * builds its own keys from a host.
     */
    public final static String MMM_PREFS_CLOUD_SERVICE_NAME = "mmm_prefs_cloud_service_name";
    public final static String MMM_PREFS_SUGARSYNC = "mmm_prefs_sugarsync";
    public final static String MMM_PREFS_BOXNET = "mmm_prefs_boxnet";
    public final static String MMM_PREFS_PICASA= "mmm_prefs_picasa";
    public final static String MMM_PREFS_AWS = "mmm_prefs_amazon";
    public final static String MMM_PREFS_GOOGLE_DOCS = "mmm_prefs_google_docs";
    public final static String MMM_PREFS_DROPBOX = "mmm_prefs_dropbox";
    public final static String MMM_PREFS_DROPBOX_IS_LOADED = "mmm_prefs_dropbox_is_loaded";

    public static final String GOOGLE_ACCOUNT_BUNDLE = "google_account_bundle";

    /**
     * Request and action type codes from 0 to 6; each value in this group is distinct, so they can
     * be compared against one another.
     */
    public static final int GOOGLE_REQUEST_AUTHENTICATE = 0;
    public static final int TYPE_ADD_SERVICE = 1;
    public static final int TYPE_REMOVE_SERVICE = 2;
    public static final int TYPE_EDIT_LOGIN = 3;

    public static final int TYPE_UPLOAD_TO_CLOUD = 4;
    public static final int TYPE_RESTORE_FROM_CLOUD = 5;
    public static final int TYPE_BACKGROUND_LOGIN = 6;

    public static final String ACCOUNT_STATUS_SUCCESSFUL_REGISTER= "successful_register";

    /**
     * Login results: 1 is success and every failure is 0 or below, so a test of result > 0
     * separates success from the specific reasons -1 to -6.
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 0;
    public static final int LOGIN_NETWORK_ERROR = -1;
    public static final int LOGIN_INCORRECT = -2;
    public static final int LOGIN_INFO_NOT_EXIST = -3;
    public static final int LOGIN_SSL_ERROR = -4;
    public static final int LOGIN_STORE_FAIL = -5;
    public static final int LOGIN_ADD_SERVICE_FAIL = -6;

    /**
     * Retry pacing: 20 attempts spaced 10000 apart add up to 20 × 10000 = 200000, the 200 seconds
     * noted below.
     */
    public static final int UPLOAD_RETRY_CONFIRM = 1000;
    public static final int RETRY_INTERVAL = 10000; // 10 second
    public static final int MAX_RETRY_CNT= 20; // 200 second

    /**
     * General operation status: 1 is OK, 0 is the initial state and negatives are failures, with
     * -99 for a cancel and -3 for an upload over the size limit.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_FAIL = -1;
    public static final int STATUS_ERROR_CANCEL = -99;
    public static final int STATUS_ERROR_EXCEED_UPLOAD_SIZE = -3;

    /**
     * Positive codes 2, 3 and 5 report how an existing file was handled; 4 asks the display to
     * refresh.
     */
    public final static int UPDATE_DISPLAY = 4;
    public final static int STATUS_ALREADY_EXIST_FILE  = 2;
	public final static int STATUS_OVERWRITE_EXIST_FILE = 3;
	public final static int STATUS_LOCALLY_EXIST_FILE = 5;

	/**
	 * Service-specific negative upload outcomes; together with the codes from -11 to -16 below
	 * they share one number space with STATUS_FAIL, and each value is distinct from the others.
	 */
	public final static int UPLOAD_STATUS_FAIL_GDOCS_UNSUPPORTED_TYPE = -6;
	public final static int UPLOAD_STATUS_GDOCS_LIMIT = -4;
	
	public final static int UPLOAD_STATUS_SERVICE_UNAVAILABLE = -10;
	public final static int UPLOAD_STATUS_FAIL_PICASA_UNSUPPORTED_TYPE = -8;
	public static final int UPLOAD_STATUS_PICASA_PER_ALBUM_LIMIT_COUNT = -7;
	public static final int STATUS_ERROR_NO_DESTNATION = -11;
	public static final int STATUS_ERROR_NO_SOURCE = -12;
	public static final int STATUS_ERROR_NO_EXIST_FILE = -13;
	public static final int STATUS_ERROR_LOGIN_FAILED = -14;
	public static final int STATUS_ERROR_NO_INTERNAL_MEMORY = -15;
	public static final int STATUS_ERROR_NOT_SUPPORT_FILE = -16;
	
	public final static int DOWNLOAD_UPDATE_DISPLAY = 1001;

	/**
	 * Yes/no flag for whether to scan, kept apart from the scan error codes below, which reuse -1
	 * and -2.
	 */
	public final static int SCAN_NO = 0;
	public final static int SCAN_YES = 1;

	public final static int SCAN_CALCULATING_ERROR = -1;
	public final static int SCAN_LOGIN_FAILED_ERROR = -2;


	public static final String MMM_BACKUP_FOLDER = "backup";
	/**
	 * Built at compile time: "/" + "MemoryZone" + "/" + "backup" gives "/MemoryZone/backup", and
	 * the next line prefixes "/Web Archive" to give "/Web Archive/MemoryZone/backup".
	 */
	public static final String MMM_BACKUP_FULLPATH = "/" + MMM_FOLDER_FOR_CLOUD + "/" + MMM_BACKUP_FOLDER;
	public static final String MMM_BACKUP_FULLPATH_SUGARSYNC = "/Web Archive/" + MMM_FOLDER_FOR_CLOUD + "/" + MMM_BACKUP_FOLDER;

	/**
	 * The leading dot hides this folder from default listings on Android's Linux file system.
	 */
	public static final String CACHE_FOLDER = ".memoryzone_cache";
	
	/**
	 * Download outcomes and duplicate-file choices: replace is 1, keep both is 3, skip is 2 and
	 * cancel is 4, while 0 asks to show the duplicate prompt.
	 */
	public final static int DOWNLOAD_FINISHED  = 2;
	public final static int DOWNLOAD_DUPLICATE_DISPLAY = 0;
	public final static int DOWNLOAD_DONT_COPY = 2;
	public final static int DOWNLOAD_COPY_N_REPLACE = 1;
	public final static int DOWNLOAD_COPY_N_KEEP = 3;
	public final static int DOWNLOAD_CANCEL = 4;
	public final static int DOWNLOAD_DUPLICATE_CONFIRM = 1000;
	
	/**
	 * Message codes for byte-count progress during upload and download.
	 */
	public final static int MSG_UPLOAD_BYTES = 121;
	public final static int MSG_DOWNLOAD_BYTES = 122;
	
	/**
	 * Scan progress runs 0 (init), 1 (scanning), 2 (finished); the negatives are end states for
	 * network error, cancel or failure, and -99 means no status at all.
	 */
	public final static int SCAN_STATUS_FINISHED = 2;
	public final static int SCAN_STATUS_SCANNING = 1;
	public final static int SCAN_STATUS_INIT = 0;
	public final static int SCAN_STATUS_NETWORK_ERROR = -1;
	public final static int SCAN_STATUS_CANCELLED = -2;
	public final static int SCAN_STATUS_FAILED = -3;
	public static final int SCAN_STATUS_NONE = -99;

	/**
	 * Request error codes; -400 and -500 are HTTP status numbers with a minus sign.
	 */
	public static final int STATUS_ERROR_WIFI_IS_NOT_AVAILABLE = -98;
	public static final int STATUS_ERROR_BADREQUEST = -400;
	public static final int STATUS_ERROR_INTERNAL_SERVER = -500;
	public static final int STATUS_ERROR_REQUEST_THROTTLED = -600;
	public static final int STATUS_ERROR_NOSPACE = -100;


	/**
	 * Common errors packed into the range -994 to -999, well below the other groups so they do not
	 * collide with them.
	 */
	public final static int COMMON_USER_OVER_QUOTA = -995;
	public final static int COMMON_NO_USER_METADATA = -996;
	public final static int COMMON_NOT_EXIST_EXTERNAL_CARD_ERROR = -997;
	public static final int COMMON_FILE_IO_ERROR = -998;
	public final static int COMMON_NETWORK_ERROR_FROM_CLOUD = -999;
	public final static int COMMON_DISK_IS_FULL = -994;

	/**
	 * Maps a service type to the local folder name for its downloads; any type not listed, such as
	 * 8, reaches default and yields null, so callers must check before building a path.
	 */
	public static String getDownloadFolderName(int type) {
		String ret = null;
		switch(type) {
			case 6: // SugarSync
				ret = "sugarsync";
				break;
			case 3: // Box
				ret = "boxnet";
				break;
			case 5: // Picasa
				ret = "picasa";
				break;
			case 9: // Amazon
				ret = "AmazonWebServices";
				break;
				
			case 4: // Google Docs
				ret = "google_docs";
				break;
			case 2: // Dropbox
				ret = "dropbox";
				break;
			case 7: // SkyDrive
				ret = "SkyDrive";
				break;
			case 14: // USB OTG
				ret = "USBOTG";
				break;
			case 10: // Ubuntu One
				ret = "UbuntuOne";
				break;
			case 11: // AirStash
				ret = "AirStash";
				break;
			default:
				
			break;
		}
		return ret;
	}

	/**
	 * A service's address: the given one, unless the setting "server_" + its host names another
	 * base (scheme, host and port), such as a replacement server on this machine.
	 */
	public static String serverUrl(String url) {
		// The host of the given address picks the preference key, so host H reads the setting
		// "server_H"; an address with no host looks up "server_null".
		android.net.Uri uri = android.net.Uri.parse(url);
		String base = PreferenceManager.getDefaultSharedPreferences(BaseApp.getAppContext())
				.getString("server_" + uri.getHost(), null);
		// With no stored base, the address is returned unchanged.
		if (base == null)
			return url;
		return base + url.substring(url.indexOf(uri.getHost()) + uri.getHost().length());
	}

	/**
	 * Sign-up page per service type; types 11 and 14 and any unknown type return null.
	 */
	public static String getCreateAccountUrl(int type) {
		String ret = null;
		switch (type) {
			case 6: // SugarSync
				ret = "https://m.sugarsync.com/signup?startsub=5";
				break;
			case 3: // Box
				ret = "https://m.box.net/mobile_signup";
				break;
			case 5: // Picasa
				ret = "https://www.google.com/accounts/NewAccount";
				break;
			case 9: // Amazon
				ret = "https://aws.amazon.com";
				break;
			case 4: // Google Docs
				ret = "https://www.google.com/accounts/NewAccount";
				break;
			case 2: // Dropbox
				ret = "https://www.dropbox.com/m/register";
				break;
			case 7: // SkyDrive
				ret = "https://signup.live.com/signup.aspx?lic=1";
				break;
			case 8: // Facebook
				ret = "https://m.facebook.com/r.php?refid=8";
				break;
			case 10: // Ubuntu One
				ret = "https://login.ubuntu.com/+new_account";
				break;
		}
		return ret;
	}

	/**
	 * Terms page per service type; unlike getCreateAccountUrl it has no entry for 8, so 8, 11, 14
	 * and unknown types return null.
	 */
	public static String getTermsUrl(int type) {
		String ret = null;
		switch (type) {
			case 6: // SugarSync
				ret = "http://www.sugarsync.com/terms.html";
				break;
			case 3: // Box
				ret = "http://www.box.net/static/html/terms.html";
				break;
			case 5: // Picasa
				ret = "http://www.google.com/accounts/TOS";
				break;
			case 9: // Amazon
				ret = "http://aws.amazon.com/terms/";
				break;
			case 4: // Google Docs
				ret = "http://www.google.com/accounts/TOS";
				break;
			case 2: // Dropbox
				ret = "http://www.dropbox.com/terms";
				break;
			case 7: // SkyDrive
				ret = "http://explore.live.com/microsoft-service-agreement";
				break;
			case 10: // Ubuntu One
				ret = "https://one.ubuntu.com/terms/";
				break;
		}
		return ret;
	}

	/**
	 * Only types 5 and 4 hide account creation; every other value, unknown ones included, returns
	 * true.
	 */
	public static boolean getShowCreateAccount(int type) {
		boolean showCreateAccount = true;
		switch (type) {
			case 5: // Picasa
			case 4: // Google Docs
				showCreateAccount = false;
				break;
		}
		return showCreateAccount;
	}

	/**
	 * Icon resource per type; types without an icon here (3, 4, 5, 7, 8 and unknown ones) get 0
	 * instead of a drawable id.
	 */
	public static int getCloudIcon(int cloudType) {
		int ret = 0;
        switch(cloudType) {
            case 6: // SugarSync
            	ret = R.drawable.icon_sugarsync;
            	break;
            case 9: // Amazon
            	ret = R.drawable.icon_amazon;
            	break;
            case 2: // Dropbox
            	ret = R.drawable.icon_dropbox;
            	break;
			case 10: // Ubuntu One
				ret = R.drawable.icon_ubuntuone;
				break;
			case 11: // AirStash
				ret = R.drawable.icon_airstash;
				break;
            case 14: // USB OTG
            	ret = R.drawable.icon_otg;
            	break;
        }

        return ret;
	}

	/**
	 * Returns the service name string for types 5 and 4, and null for every other type.
	 */
	public static String getGoogleServiceName(int cloudType) {
		switch (cloudType)
		{
		case 5 : // Picasa
			return PICASA_WEB_ALBUM_SERVICE_NAME;
		case 4 : // Google Docs
			return GOOGLE_DOCS_SERVICE_NAME;
		}
		return null;
	}

	/**
	 * Builds a new scan dialog for the type by passing the context and the first-scan flag to that
	 * service's constructor; every type from 2 to 11 plus 14 has a case, and any other value
	 * returns null. Types 11 and 14 use classes from packages outside the cloud one.
	 */
	public static AbstractScanDialog getCloudScanDialog(Context context, int cloudType, boolean isFirstScan) {
		AbstractScanDialog scanDialog = null;
		switch(cloudType) {
        case 6: // SugarSync
        	scanDialog = new SugarsyncScanProgress(context, isFirstScan);
        	break;
        case 9: // Amazon
        	scanDialog = new AmazonScanProgress(context, isFirstScan);
        	break;
        case 3: // Box
        	scanDialog = new BoxnetScanProgress(context, isFirstScan);
        	break;
        case 5: // Picasa
        	scanDialog = new PicasaScanProgress(context, isFirstScan);
        	break;
        case 7: // SkyDrive
        	scanDialog = new SkyDriveScanProgress(context, isFirstScan);
        	break;
        case 4: // Google Docs
        	scanDialog = new GoogledocsScanProgress(context, isFirstScan);
        	break;
        case 8: // Facebook
        	scanDialog = new FacebookScanProgress(context, isFirstScan);
        	break;
        case 2: // Dropbox
        	scanDialog = new DropboxScanProgress(context, isFirstScan);
        	break;
		case 11: // AirStash
			scanDialog = new StashScanProgress(context, isFirstScan);
			break;
		case 10: // Ubuntu One
			scanDialog = new UbuntuOneScanProgress(context, isFirstScan);
			break;
		case 14: // USB OTG
        	scanDialog = new OtgScanProgress(context, isFirstScan);
        	break;
        }
        return scanDialog;
	}
}
