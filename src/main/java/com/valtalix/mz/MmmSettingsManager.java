/*
 * Keeps the app's user settings in the default SharedPreferences, with key constants and typed
 * getters and setters for network-use rules, backup schedule, chosen backup content, the last
 * backup result, storage targets and the backup account. Each method fetches the default
 * preferences from the Context it is given, so the object itself holds no state and one shared
 * instance serves every caller. Values written by one method are read back by others through the
 * same key; setDataUsageSettings, for example, feeds isAvailableNetworkBySettings and
 * getLimitSize. Enum settings are stored by name() rather than by label, so readers compare
 * against name().
 */
package com.valtalix.mz;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtalix.mz.backup.BackupResultInfo;

import java.util.HashMap;

public class MmmSettingsManager {

	/**
	 * setBackupScheduleType stores only the constant's name ("H", "D", "W" or "T"); the label is
	 * never written to preferences.
	 */
	public enum BACKUP_SCHEDULE_TYPE {
		H("hour") , D("day") , W("week")  , T("2weeks");
		
		private String label;
		private BACKUP_SCHEDULE_TYPE(String label) {
			this.label = label;
		}
        public String getLabel() {
            return label;
        }
        
	}
	/**
	 * Stored by name(). A lets isAvailableNetworkBySettings fall back to mobile data, and L makes
	 * getLimitSize return the stored limit; any other value, or none, gives Wi-Fi-only behaviour
	 * and a limit of 1.
	 */
	public enum DATA_USAGE_TYPE {
		A("all"), W("wifi"),  L("limit");
		
		private String label;
		private DATA_USAGE_TYPE(String label) {
			this.label = label;
		}
        public String getLabel() {
            return label;
        }
        
	}
	
	public static final String MMM_PREFS_SETTINGS = "mmm_prefs_settings";
	
	
	public static final String SET_DATA_USAGE_TYPE  = "set_data_usage_type";
	public static final String SET_LIMIT_SIZE  = "set_limit_size";
	
	public static final String KEY_EULA_VERSION = "eula_version";
	public static final int CURRENT_EULA_VERSION = 2;
	public static final String KEY_EULA_ACCEPTED = "eula_aceepted";
	
	public static final String KEY_SPEED_TEST_CLOSE = "speed_test_close";
	public static final String KEY_DD_PROMO_CLOSE = "dd_promo_close";
	
	public static final String KEY_CANCELED_FILESCAN = "canceledfilescan";
	
	public static final String SET_BACKUP_SCHEDULE_TYPE = "set_backup_schedule_type";
	public static final String KEY_OPTIMEM_IS_ENABLED = "OptimemIsEnabled";
	public static final String KEY_OPTIMEM_IS_IN_PROGRESS = "OptimemIsInProgress";
	public static final String KEY_OPTIMEM_IS_ALARM_SET = "OptimemIsAlarmSet";
	public static final String KEY_OPTIMEM_SHOW_RESULT = "OptimemShowResult";
	public static final String KEY_OPTIMEM_SHOW_PROGRESS = "OptimemShowProgress";
	public static final String KEY_OPTIMEM_IS_STOP_NOW = "OptimemISStopNow";
	public static final String KEY_OPTIMEM_THRESHOLD = "OptimemThreshold";
	public static final String KEY_OPTIMEM_NO_OF_PHOTOS = "OptimemNoOfPhotos";
	public static final String KEY_OPTIMEM_NO_OF_VIDEOS = "OptimemNoOfVideos";
	public static final String KEY_OPTIMEM_NO_OF_MUSIC = "OptimemNoOfMusic";
	public static final String KEY_OPTIMEM_IS_PHOTOS_ENABLED = "OptimemPhotosIsEnabled";
	public static final String KEY_OPTIMEM_IS_VIDEOS_ENABLED = "OptimemVideosIsEnabled";
	public static final String KEY_OPTIMEM_IS_AUDIO_ENABLED = "OptimemAudioIsEnabled";
	private static final String KEY_ANONYMOUS_SHOW = "anonymous_show";
	private static final String KEY_ANONYMOUS_USE = "anonymous_use";
	
	
	public static final String SET_BACKUP_FILE_TYPE_CONTACT = "set_backup_file_type_contact";
	public static final String SET_BACKUP_FILE_TYPE_IMAGE = "set_backup_file_type_image";
	public static final String SET_BACKUP_FILE_TYPE_AUDIO = "set_backup_file_type_audio";
	public static final String SET_BACKUP_FILE_TYPE_VIDEO = "set_backup_file_type_video";
	public static final String SET_BACKUP_FILE_TYPE_TEXT = "set_backup_file_type_text";
	public static final String SET_BACKUP_FILE_TYPE_APP = "set_backup_file_type_app";
	public static final String SET_BACKUP_FILE_TYPE_MSG = "set_backup_file_type_msg";
	
	public static final String SET_DELETE_WARNING_DONT_SHOW = "set_delete_warning_dont_show" ;
	public static final String SET_RENAME_WARNING_DONT_SHOW = "set_rename_warning_dont_show" ;
	
	public static final String SET_BACKUP_ACCOUNT_NAME = "set_backup_account_name";
	public static final String SET_BACKUP_ACCOUNT_TYPE = "set_backup_account_type";
	
	// backup complete information
	public static final String BACKUP_FINISHED_SIZE = "size";
	/**
	 * These short result keys live in the same default preference file as every other key here, so
	 * a new key elsewhere with the same text would overwrite a stored backup result.
	 */
	public static final String BACKUP_FINISHED_DEST = "dest";
	public static final String BACKUP_FINISHED_LASTDATE = "lastdate";
	public static final String BACKUP_FINISHED_NEXTDATE = "nextdate";
	public static final String BACKUP_FINISHED_TEXTCOUNT = "textcount";
	public static final String BACKUP_FINISHED_AUDIOCOUNT = "audiocount";
	public static final String BACKUP_FINISHED_IMAGECOUNT = "imagecount";
	public static final String BACKUP_FINISHED_VIDEOCOUNT = "videocount";
	public static final String BACKUP_FINISHED_APPCOUNT = "appcount";
	public static final String BACKUP_FINISHED_CONTACTCOUNT = "contactcount";
	public static final String BACKUP_FINISHED_MSGCOUNT = "msgcount";
	public static final String BACKUP_FINISHED_TEXTSIZE = "textsize";
	public static final String BACKUP_FINISHED_AUDIOSIZE = "audiosize";
	public static final String BACKUP_FINISHED_IMAGESIZE = "imagesize";
	public static final String BACKUP_FINISHED_VIDEOSIZE = "videosize";
	public static final String BACKUP_FINISHED_APPSIZE = "appsize";
	public static final String BACKUP_FINISHED_CONTACTSIZE = "contactsize";
	public static final String BACKUP_FINISHED_MSGSIZE = "msgsize";
	public static final String BACKUP_FINISHED_STATUS = "status";
	public static final String BACKUP_FINISHED_MSG = "msg";
	
	
	// memory type settings
	public static final String BACKUP_DEST_MEMORY_TYPE = "backup_dest_memory_type";
	/**
	 * Read by getRestoreMemoryType and written by setRestoreMemoryType, independently of the
	 * backup destination key above.
	 */
	public static final String RESTORE_DEST_MEMORY_TYPE = "restore_dest_memory_type";
	
	/**
	 * Created eagerly when the class loads; because every method reads its preferences through the
	 * Context argument, sharing this instance carries no per-object state between callers.
	 */
	private static MmmSettingsManager mManager = new MmmSettingsManager();
	
	public static MmmSettingsManager getInstance() {
		return mManager;
	}
	
	
	/**
	 * Network state obtained
	 * @param con
	 * @return
	 */
	public boolean isAvailableNetwork(Context con) {
		
		
		// Wi-Fi is checked first, and the mobile check runs only when Wi-Fi is down; the user's
		// data-usage choice is not consulted here.
		boolean state = Utils.isWIFIConnected(con);

		if(!state ) {
			state = Utils.isMobileNetwork(con);
		}
		return state;
	}
	
	public boolean isAvailableNetworkBySettings(Context con) {
		
		boolean state = Utils.isWIFIConnected(con);
		String type = getStringMmmSet(SET_DATA_USAGE_TYPE, con);
		// Mobile data counts only when the stored type is exactly "A". With "W" or "L" and Wi-Fi
		// off the result is false. With nothing stored, getStringMmmSet returns "", which never
		// equals "A", so the check stays Wi-Fi-only.
		if(!state && DATA_USAGE_TYPE.A.name().equals(type)) {
			state =  Utils.isMobileNetwork(con);;
		} 
		
		return state;
	}

	/**
	 * Setting of the data settings dialog
	 * @param type
	 * @param limitSize
	 * @param con
	 * @return boolean
	 */
	public boolean setDataUsageSettings(DATA_USAGE_TYPE type, int limitSize, Context con) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor editor = prefs.edit();
		boolean ret = false;
		
		// A null type writes nothing and returns false.
		if(type != null) {
			// The limit is written only for L, so switching to A or W leaves an older limit in
			// storage; getLimitSize ignores that value unless the type is L again.
			if(type == DATA_USAGE_TYPE.L) {
				editor.putInt(SET_LIMIT_SIZE, limitSize);	

			}
			editor.putString(SET_DATA_USAGE_TYPE, type.name());
			ret = editor.commit();
		}
		return ret;
	}
	
	/**
	 * Enclose the time to perform automatic backup from the settings
	 * @param backupType
	 * @param con
	 * @return
	 */
	public boolean setBackupScheduleType(BACKUP_SCHEDULE_TYPE backupType, Context con) {
		
		SharedPreferences prefs;
		boolean ret = false;
		
		// A null schedule leaves storage untouched and reports false, just as a failed commit
		// would.
		if(backupType == null) {
			ret = false;
		} else {
			prefs = PreferenceManager.getDefaultSharedPreferences(con);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SET_BACKUP_SCHEDULE_TYPE, backupType.name());
			ret = editor.commit();		
		}

		return ret;
	}
	
	/**
	 * Get the time of automatic backup from the settings
	 * @param con
	 * @return
	 */
	public String getBackupScheduleType(Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		// Returns the stored enum name, or null when no schedule was ever saved. This differs from
		// getStringMmmSet, which would return "" for the same key.
		return prefs.getString(SET_BACKUP_SCHEDULE_TYPE, null);
	}
	
	/**
	 * Data usage type
	 * @param con
	 * @return
	 */
	public  int getLimitSize(Context con) {
		// The result depends on two keys. With type W the result is 1. With type L and a stored
		// limit of 50 it is 50. With type L but no limit ever stored, the fallback of 10 applies.
		int limitSize = 1;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		
		String dataUType = prefs.getString(SET_DATA_USAGE_TYPE, null);

		if(DATA_USAGE_TYPE.L.name().equals(dataUType)) {
           limitSize = prefs.getInt(SET_LIMIT_SIZE, 10);
		}
		
		return limitSize;
	}

	/**
	 * Set of data types to back up
	 * @param fileTypeMap
	 * @param con
	 * @return
	 */
	public boolean setBackupFileType(HashMap<Integer, Boolean>fileTypeMap, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();

		// The map is keyed by integers: 0 audio, 1 image, 2 video, 3 text, 4 app, 6 contact, 7
		// message; key 5 is not read. All seven keys must be present, because a missing key yields
		// null, and unboxing that null for putBoolean throws a NullPointerException before
		// anything is committed.
		editor.putBoolean(SET_BACKUP_FILE_TYPE_CONTACT, fileTypeMap.get(6));
		editor.putBoolean(SET_BACKUP_FILE_TYPE_IMAGE, fileTypeMap.get(1));
		editor.putBoolean(SET_BACKUP_FILE_TYPE_AUDIO, fileTypeMap.get(0));
		editor.putBoolean(SET_BACKUP_FILE_TYPE_VIDEO, fileTypeMap.get(2));
		editor.putBoolean(SET_BACKUP_FILE_TYPE_TEXT, fileTypeMap.get(3));
		editor.putBoolean(SET_BACKUP_FILE_TYPE_APP, fileTypeMap.get(4));
		editor.putBoolean(SET_BACKUP_FILE_TYPE_MSG, fileTypeMap.get(7));
		
		return editor.commit();
	}
	
	/**
	 * Information recovery
	 * @param con
	 * @param result: Information to be stored
	 * @return
	 */
	public boolean setRestoreInfo(Context con, BackupResultInfo result) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		
		// Counts and the total are copied from fields, while per-type sizes come from the getter
		// methods. What getRestoreInfo later reads back is therefore whatever those getters
		// returned at save time. The next-date key is not written here.
		editor.putInt(BACKUP_FINISHED_STATUS, result.status);
		editor.putLong(BACKUP_FINISHED_LASTDATE, result.lastdate);
		editor.putInt(BACKUP_FINISHED_DEST, result.storageType);
		editor.putLong(BACKUP_FINISHED_SIZE, result.totalSize);
		editor.putLong(BACKUP_FINISHED_AUDIOCOUNT, result.audioCount);
		editor.putLong(BACKUP_FINISHED_IMAGECOUNT, result.imageCount);
		editor.putLong(BACKUP_FINISHED_VIDEOCOUNT, result.videoCount);
		editor.putLong(BACKUP_FINISHED_TEXTCOUNT, result.textCount);
		editor.putLong(BACKUP_FINISHED_APPCOUNT, result.appCount);
		editor.putLong(BACKUP_FINISHED_CONTACTCOUNT, result.contactCount);
		editor.putLong(BACKUP_FINISHED_MSGCOUNT, result.msgCount);
		editor.putLong(BACKUP_FINISHED_AUDIOSIZE, result.getAudioSize());
		editor.putLong(BACKUP_FINISHED_IMAGESIZE, result.getImageSize());
		editor.putLong(BACKUP_FINISHED_VIDEOSIZE, result.getVideoSize());
		editor.putLong(BACKUP_FINISHED_TEXTSIZE, result.getTextSize());
		editor.putLong(BACKUP_FINISHED_APPSIZE, result.getAppSize());
		editor.putLong(BACKUP_FINISHED_CONTACTSIZE, result.getContactSize());
		editor.putLong(BACKUP_FINISHED_MSGSIZE, result.getMessageSize());
		editor.putString(BACKUP_FINISHED_MSG, result.msg);
		
		// All result keys go in one edit and are committed together, so a reader never sees a mix
		// of old and new values from a successful commit.
		return editor.commit();
	}
	
	/**
	 * Information restoration
	 * @param con
	 * @return
	 */
	public BackupResultInfo getRestoreInfo(Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		
		BackupResultInfo info = new BackupResultInfo();
		
		// The status fallback of -1 lets callers tell "no result saved yet" apart from a stored
		// status; the counts and sizes fall back to 0 and the message to null.
		info.status = prefs.getInt(BACKUP_FINISHED_STATUS, -1);
		info.lastdate = prefs.getLong(BACKUP_FINISHED_LASTDATE, 0);
		// The destination is read from BACKUP_FINISHED_DEST, where setRestoreInfo writes it; a
		// stored value of 0 is indistinguishable from "never set".
		info.storageType = prefs.getInt(BACKUP_FINISHED_DEST, 0);
		info.totalSize = prefs.getLong(BACKUP_FINISHED_SIZE, 0);
		info.audioCount = prefs.getLong(BACKUP_FINISHED_AUDIOCOUNT, 0);
		info.imageCount = prefs.getLong(BACKUP_FINISHED_IMAGECOUNT, 0);
		info.videoCount = prefs.getLong(BACKUP_FINISHED_VIDEOCOUNT, 0);
		info.textCount = prefs.getLong(BACKUP_FINISHED_TEXTCOUNT, 0);
		info.appCount = prefs.getLong(BACKUP_FINISHED_APPCOUNT, 0);
		info.contactCount = prefs.getLong(BACKUP_FINISHED_CONTACTCOUNT, 0);
		info.msgCount = prefs.getLong(BACKUP_FINISHED_MSGCOUNT, 0);
		// Sizes are assigned straight into fields here, the reverse of setRestoreInfo, which reads
		// them through getters.
		info.audioSize = prefs.getLong(BACKUP_FINISHED_AUDIOSIZE, 0);
		info.imageSize = prefs.getLong(BACKUP_FINISHED_IMAGESIZE, 0);
		info.videoSize = prefs.getLong(BACKUP_FINISHED_VIDEOSIZE, 0);
		info.textSize = prefs.getLong(BACKUP_FINISHED_TEXTSIZE, 0);
		info.appSize = prefs.getLong(BACKUP_FINISHED_APPSIZE, 0);
		info.contactSize = prefs.getLong(BACKUP_FINISHED_CONTACTSIZE, 0);
		info.msgSize = prefs.getLong(BACKUP_FINISHED_MSGSIZE, 0);
		
		info.msg = prefs.getString(BACKUP_FINISHED_MSG, null);
		
		return info;
	}
	/**
	 * <p>allows to remove legacy setting after binaries reinstall.
	 * 
	 * @param con
	 */
	public void removeLegacyPreference(Context con) {
		// Each key is removed in its own commit, and neither result is returned, so a failure goes
		// unnoticed.
		remove(KEY_ANONYMOUS_SHOW, con);
		remove(KEY_ANONYMOUS_USE, con);
	}
	
	/**
	 * Removed from settings
	 * 
	 * @param prefName should not be <code>null</code>
	 * @param context
	 * @return true - succes
	 *        false - if fails
	 */
	public boolean remove(String prefName, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		// Removing a key that is not present leaves the stored preferences unchanged.
		editor.remove(prefName);
		
		return editor.commit();
	}
	
	/**
	 * Default false
	 * @param prefsName
	 * @param con
	 * @return boolean
	 */
	public  boolean getBoolean(String prefsName, Context con) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// A missing key reads as false; use the overload below when a missing setting should
		// default to true.
		return prefs.getBoolean(prefsName, false);
	}
	
	public  boolean getBoolean(String prefsName, boolean defValue, Context con) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		return prefs.getBoolean(prefsName, defValue);
	}
	
	public  void setBoolean(String prefsName, boolean val, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(prefsName, val);
		// The commit result is discarded, so the caller cannot detect a failed write.
		editor.commit();
	}
	
	/**
	 * Set value is obtained from the setting information
	 * @param prefsName
	 * @param con
	 * @return
	 */
	public  String getStringMmmSet(String prefsName, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// Returns "" rather than null for a missing key. isAvailableNetworkBySettings relies on
		// that, since its equals check is made on a constant and never sees null.
		return prefs.getString(prefsName, "");
	}
	
	public int getIntMmmSet(String prefsName, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// A missing key reads as 0, so a stored 0 and "never set" look the same.
		return prefs.getInt(prefsName, 0);
	}
	
	/**
	 * Setting for the int value obtained from information
	 * @param prefsName
	 * @param value
	 * @param con
	 * @return boolean
	 */
	public  boolean setIntMmmSet(String prefsName, int value, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(prefsName, value);
		// Returns the commit result, unlike setBoolean and setString.
		return editor.commit();
	}


	public long getLongMmmSet(String prefsName, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// A missing key reads as 0, as with getIntMmmSet.
		return prefs.getLong(prefsName, 0);
	}

	public  boolean setLongMmmSet(String prefsName, long val, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(prefsName, val);
		return editor.commit();
	}
	
	/**
	 * Only the int is stored; getBackupMemoryType reads the same key, falling back to 1.
	 */
	public boolean setBackupMemoryType(Context con, int type) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(BACKUP_DEST_MEMORY_TYPE, type);
		return editor.commit();
	}
	
	public  int getBackupMemoryType(Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// Both memory-type getters default to 1 when nothing is stored.
		return prefs.getInt(BACKUP_DEST_MEMORY_TYPE, 1);
	}

	/**
	 * Kept separate from the backup destination, so restore and backup can target different
	 * storage.
	 */
	public boolean setRestoreMemoryType(Context con, int type) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(RESTORE_DEST_MEMORY_TYPE, type);
		return editor.commit();
	}
	
	public  int getRestoreMemoryType(Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// A missing key reads as 1, matching getBackupMemoryType.
		return prefs.getInt(RESTORE_DEST_MEMORY_TYPE, 1);
	}
	
	/**
	 * <p>register string preference
	 * 
	 * @param prefsName preference name to register. should not be <code>null</code>
	 * @param value value to set to preference. should not be <code>null</code>
	 * @param con context this is called
	 */
	public void setString(String prefsName, String value, Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefsName, value);
		// The commit result is discarded here as well. Passing a null value makes putString act
		// like removing the key.
		editor.commit();
	}
	
	
	/**
	 * Set the backup account information 
	 * @param con
	 * @param accountName account name
	 * @param accountType account type
	 * @return boolean
	 */
	public boolean setAccountInfo(Context con, String accountName, String accountType) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		SharedPreferences.Editor editor = prefs.edit();
		// Name and type are committed together. If either argument is null, putString removes that
		// key, and getAccountInfo then returns null.
		editor.putString(SET_BACKUP_ACCOUNT_NAME, accountName);
		editor.putString(SET_BACKUP_ACCOUNT_TYPE, accountType);
		
		return editor.commit();
	}
	
	/**
	 * Get the backup account information
	 * @param con
	 * @return
	 */
	public Account getAccountInfo(Context con ) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

		String accountName = prefs.getString(SET_BACKUP_ACCOUNT_NAME, null);
		String accountType = prefs.getString(SET_BACKUP_ACCOUNT_TYPE, null);
		
		Account desiredAccount = null;
		// An Account is built only when both strings are stored; if either is missing the result
		// is null. android.accounts.Account rejects an empty name or type with an
		// IllegalArgumentException, so two stored empty strings would throw here rather than
		// return null.
		if(accountName != null && accountType != null) {
			desiredAccount = new Account(accountName, accountType);
		}
		
		return desiredAccount;
	}
	
}
