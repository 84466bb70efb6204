/*
 * Collects a content provider's shared vocabulary: its authority and the content URIs built from
 * it, intent action strings, string keys, integer codes for sort modes, file types, document kinds
 * and storage locations, and, in three nested classes, the column names of the file, memory and
 * hash tables. Code on each side of a query, insert or broadcast agrees only while both read the
 * same constant. Every field is static final except IS_INITIAL_MEDIA_SCANNING_FINISHED, a
 * process-wide flag that any class can read or set; it starts false and, held only in memory, is
 * false again each time the process starts.
 */
package com.valtalix.mz.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>
 * Internal Constants used in Content Provider
 */
public class ProviderConstants {

    /*
     * Content provider schemes
     */
    public static final String CONTENT_AUTHORITY = "com.valtalix.mz";
    public static final String CONTENT_BASE_URI_STRING = "content://" + CONTENT_AUTHORITY;

    /* Status of Main Media Manager Database initialization */
    public static boolean IS_INITIAL_MEDIA_SCANNING_FINISHED = false;
    /**
     * Plain string keys: only their text matters, and a writer and a reader meet only if both use
     * the identical value, which is case-sensitive.
     */
    public static final String INTERNAL_MEMORY_FULL = "internalMemoryFull";
    public static final String NO_SPACE_IN_SD = "noSpaceInSD";

    /*
     * Intent Actions
     */
    public static final String ACTION_MMM_CHANGE = "sandisk.intent.action.MMM_CHANGE";
    /**
     * Intent filters match action strings exactly, so a broadcast sent with one of these actions
     * reaches only receivers filtering on the very same text.
     */
    public static final String ACTION__MMM_CLOUD_CHANGE = "sandisk.intent.action.MMM_CLOUD_CHANGE";
    public static final String ACTION_MMM_CHANGE_MEMORY = "sandisk.intent.action.MMM_CHANGE_MEMORY";

    public static final String COMMAND_MMM_CHANGE_MISC= "misc";

    public static final int MSG_FINISH_MEMORYSCAN = 100;
    public static final String FILE_SCANNER_VOLUME = "scanning";

    /**
     * Keys sharing the photoPlayer prefix; each names one separate setting, and whoever saves a
     * value and whoever reads it back must pass the same key.
     */
    public static final String PHOTOPLAYER_MEMORYTYPE = "photoPlayerMemoryType";
    public static final String PHOTOPLAYER_FILTER = "photoPlayerFilter";
    public static final String PHOTOPLAYER_ARRANGEMODE = "photoPlayerArrangeMode";
    public static final String PHOTOPLAYER_SORT_ORDER = "photoPlayerSortOrder";
    public static final String PHOTOPLAYER_CURRENT_PHOTO_INDEX = "photoPlayerCurrentPhotoIndex";

    public static final String KEY_APP_SPECIFIC_DIRECTORY_SDCARD = "appSpecificDirectorySDCARD";
    public static final String LAST_SCANNED_DATE = "lastScannedDate";

    /* Activity Specific Actions */

    public static final String MMM_DETAIL_DIRECT_MEMORYTYPE = "sandisk.MM_DETAIL_DIRECT_MEMORYTYPE";
    /*
     * Basic Variables
     */
    public static final boolean LOGV = false; // Verbose for Debug
    /**
     * Both switches are static final false, so any block guarded by if (LOGV) or if (LOGD) is dead
     * and never runs; turning logging on means editing the value and rebuilding.
     */
    public static final boolean LOGD = false; // Debug

    /*
     * Columns name
     */
    public static final String FILETYPE = "fileType";
    /**
     * Column-name strings kept outside the nested column classes; like those, each is used as
     * literal text and must match the column's name exactly.
     */
    public static final String MEMORYTYPE = "memoryType";
    public static final String POSITION = "position";
    public static final String SHOW_OPTIMEM_TOOLTIP = "showOptiMemTooltip";

    /*
     * Sort type
     */
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";
    /**
     * DEFAULT_SORT_ORDER above is an ORDER BY clause; BaseColumns._ID is "_id", so it reads "_id
     * DESC" and returns the highest id first. The int sort codes that follow come in pairs where
     * descending is ascending plus one: title 0/1, size 4/5, date 6/7, type 8/9, while SORT_LOCK,
     * 3, has no partner.
     */
    public static final int SORT_TITLE_ASC = 0;
    public static final int SORT_TITLE_DESC = 1;
    public static final int SORT_LOCK = 3;
    public static final int SORT_SIZE_ASC = 4;
    public static final int SORT_SIZE_DESC = 5;
    public static final int SORT_DATE_ASC = 6;
    public static final int SORT_DATE_DESC = 7;
    public static final int SORT_TYPE_ASC = 8;
    public static final int SORT_TYPE_DESC = 9;

    /*
     * File Type Values
     */
    public static final int FILETYPE_OTHER = 5;
    /**
     * With FILETYPE_OTHER above, these codes use every int from 0 to 7 exactly once, though not in
     * declaration order; FILETYPE_MAXCOUNT, 8, is one past the highest code, so it fits as the
     * length of an array indexed by file type.
     */
    public static final int FILETYPE_AUDIO = 0;
    public static final int FILETYPE_IMAGE = 1;
    public static final int FILETYPE_VIDEO = 2;
    public static final int FILETYPE_TEXT = 3;
    public static final int FILETYPE_APP = 4;
    public static final int FILETYPE_MESSAGE = 7;
    public static final int FILETYPE_CONTACT = 6;
    public static final int FILETYPE_MAXCOUNT = 8;

    /*
     * Text Type Values
     */
    public static final int FILEDOC_TEXT = 0;
    /**
     * Document kinds form their own number space from 0 to 4 that overlaps the file type codes: 1
     * here is FILEDOC_DOC, while 1 as a file type is FILETYPE_IMAGE, so a stored int means
     * something only together with the field it came from.
     */
    public static final int FILEDOC_DOC = 1;
    public static final int FILEDOC_EXCEL = 2;
    public static final int FILEDOC_PPT = 3;
    public static final int FILEDOC_PDF = 4;

    /*
     * Memory Type Values
     */
    public static final int MEMORYTYPE_INTENAL = 0;
    public static final int MEMORYTYPE_CARD = 1;
    public static final int MEMORYTYPE_DROPBOX = 2;
    public static final int MEMORYTYPE_BOXNET = 3;
    public static final int MEMORYTYPE_LOCAL = 3;
    public static final int MEMORYTYPE_GOOGLE_DOCS = 4;
    public static final int MEMORYTYPE_PICASA = 5;
    public static final int MEMORYTYPE_SUGARSYNC = 6;
    public static final int MEMORYTYPE_SKYDRIVE = 7;
    public static final int MEMORYTYPE_FACEBOOK = 8;
    public static final int MEMORYTYPE_AWS = 9;
    public static final int MEMORYTYPE_U1 = 10;
    public static final int MEMORYTYPE_STASH_1 = 11;
    public static final int MEMORYTYPE_STASH_3 = 12;
    public static final int MEMORYTYPE_STASH_4 = 13;
    public static final int MEMORYTYPE_OTG = 14;
    /**
     * Set to 15, one past MEMORYTYPE_OTG (14), the highest storage code, so a storage code c lies
     * in the range 0 <= c < MEMORYTYPE_MAXCOUNT.
     */
    public static final int MEMORYTYPE_MAXCOUNT = 15;
    /**
     * These four codes sit far above MEMORYTYPE_MAXCOUNT, so a range check against it rejects them
     * and they cannot collide with any storage code from 0 to 14.
     */
    public static final int MEMORYTYPE_SPEEDTEST = 99;
    public static final int MEMORYTYPE_DD_PROMO = 100;
    public static final int MEMORYTYPE_LOCAL_HEADING = 101;
    public static final int MEMORYTYPE_ONLINE_HEADING = 102;

    /*
     * Storage Names
     */
    public static final String STORAGE_INTERNAL = "Internal";
    /**
     * Storage names are literal, case-sensitive strings; an equals() comparison succeeds only on
     * the exact text, so "Internal" does not match "internal".
     */
    public static final String STORAGE_EXTERNAL = "External";
    public static final String STORAGE_AWS = "AmazonWebServices";
    public static final String STORAGE_BOXNET = "Boxnet";
    public static final String STORAGE_DROPBOX = "Dropbox";
    public static final String STORAGE_GOOGLE_DOCS = "Googledocs";
    public static final String STORAGE_PICASA = "Picasa";
    public static final String STORAGE_SKYDRIVE = "SkyDrive";
    public static final String STORAGE_FACEBOOK = "Facebook";
    public static final String STORAGE_U1 = "UbuntuOne";
    public static final String STORAGE_SUGARSYNC = "Sugarsync";
    public static final String STORAGE_STASH = "AirStash";
    public static final String STORAGE_OTG = "USBOTG";

    /**
     * Default start position
     */
    public static final int POSITION_START = 0;
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_BASE_URI_STRING + "/files");
    public static final Uri CONTENT_URI_CLOUD = Uri.parse(CONTENT_BASE_URI_STRING + "/cloudfiles");
    public static final Uri CONTENT_URI_MEMORY = Uri.parse(CONTENT_BASE_URI_STRING + "/memory");
    public static final Uri CONTENT_URI_HASH = Uri.parse(CONTENT_BASE_URI_STRING + "/hash");
    public static final Uri CONTENT_URI_SCANNING = Uri.parse(CONTENT_BASE_URI_STRING + "/media_scanner");

    /**
     * Table Column name definition
     */
    public static final class DBColumns implements BaseColumns {

        /**
         * File title
         */
        public static final String COLUMN_TITLE = "Title";
        /**
         * File description
         */
        public static final String COLUMN_DESCRIPTION = "Description";
        /**
         * Mime type
         */
        public static final String COLUMN_MIME_TYPE = "MimeType";
        /**
         * Type of file,see @ FILETYPE_* values
         */
        public static final String COLUMN_MMMFILE_TYPE = "MMMFileType";//internal type of file
        /**
         * Type of memory,see @ MEMORYTYPE.* values
         */
        public static final String COLUMN_CATEGORY = "category";
        /**
         * Total Bytes,size of file
         */
        public static final String COLUMN_TOTAL_BYTES = "TotalBytes";
        /**
         * Last modification of a file
         */
        public static final String COLUMN_LAST_MODIFICATION = "last_modif";
        /**
         * full path of a file.It should have scheme
         */
        public static final String COLUMN_FULLPATH = "fullpath";
        /**
         * unique id for cloud file,returned from provider's server
         */
        public static final String COLUMN_CLOUD_ID = "cloudId";
        public static final String COLUMN_LOCK = "lock";


        // Private MMM columns
        public static final String COLUMN_THUMBNAIL = "thumbnail";

        // Message columns
        public static final String COLUMN_MSG_ID = "_id";
        /**
         * COLUMN_MSG_ID above has the same text as BaseColumns._ID, "_id", so the inherited _ID
         * and that constant name one and the same column.
         */
        public static final String COLUMN_MSG_ADDRESS = "address";
        public static final String COLUMN_MSG_TYPE = "type";
        public static final String COLUMN_MSG_PERSON = "person";
        public static final String COLUMN_MSG_DATE = "date";
        public static final String COLUMN_MSG_TID = "thread_id";
        public static final String COLUMN_MSG_READ = "read";
        public static final String COLUMN_MSG_SEEN = "seen";
        public static final String COLUMN_MSG_BODY = "body";
        public static final String COLUMN_MSG_SUBJECT = "subject";
        public static final String COLUMN_MSG_STATUS = "status";
        public static final String COLUMN_MSG_SERIAL = "serial";
        public static final String COLUMN_MSG_GTYPE = "group_type";
        public static final String COLUMN_MSG_GID = "group_id";
        public static final String COLUMN_MSG_MSGID = "msg_id";
        public static final String COLUMN_MSG_APPID = "app_id";
        public static final String COLUMN_MSG_HIDDEN = "hidden";
        /**
         * The message lock column is "locked", while the file lock column COLUMN_LOCK above is
         * "lock"; the two names differ and cannot be swapped.
         */
        public static final String COLUMN_MSG_LOCK = "locked";
        public static final String COLUMN_MSG_DELETABLE = "deletable";
        public static final String COLUMN_MSG_RESERVED = "reserved";
        public static final String COLUMN_MSG_DATE_SENT = "date_sent";
        public static final String COLUMN_MSG_SC = "service_center";
        public static final String COLUMN_MSG_PRI = "pri";
        public static final String COLUMN_MSG_RPP = "reply_path_present";
        public static final String COLUMN_MSG_ERRCODE = "error_code";

        public static final String COLUMN_MSG_PROTOCOL = "protocol";
        public static final String COLUMN_MSG_CALLBACK = "callback_number";


        public static final String COLUMN_MSG_TELESERVICE = "teleservice_id";
        public static final String COLUMN_MSG_DEL_DATE = "delivery_date";
        public static final String COLUMN_MSG_LINK = "link_url";
        public static final String COLUMN_MSG_SOURCE = "source";


    }

    /**
     * Column names for per-storage totals: byte sizes and item counts split into apps, docs,
     * music, image, video and other, plus total and used bytes and added and updated times. Its
     * category, Title and TotalBytes strings have the same text as in DBColumns, so one literal
     * names a column in either table.
     */
    public static final class MemoryColumns implements BaseColumns {

        /**
         * Memory Path
         */
        public static final String COLUMN_CATEGORY = "category";

        /**
         * Memory Title
         */
        public static final String COLUMN_TITLE = "Title";
        /**
         * Total Size of memory
         */
        public static final String COLUMN_TOTAL_BYTES = "TotalBytes";
        /**
         * Added Time of memory
         */
        public static final String COLUMN_ADDED = "Added";

        /**
         * Updated Time of memory
         */
        public static final String COLUMN_UPDATED_TIME = "UpdatedTime";
        /**
         * Used Size of memory
         */
        public static final String COLUMN_USED_BYTES = "UsedBytes";
        /**
         * Apps Size of memory
         */
        public static final String COLUMN_APPS_BYTES = "AppsBytes";
        /**
         * Docs Size of memory
         */
        public static final String COLUMN_DOCS_BYTES = "DocsBytes";
        /**
         * Music Size of memory
         */
        public static final String COLUMN_MUSIC_BYTES = "MusicBytes";
        /**
         * Image Size of memory
         */
        public static final String COLUMN_IMAGE_BYTES = "ImageBytes";
        /**
         * Video Size of memory
         */
        public static final String COLUMN_VIDEO_BYTES = "VideoBytes";
        /**
         * Other Size of memory
         */
        public static final String COLUMN_OTHER_BYTES = "OtherBytes";

        /**
         * Apps Count of memory
         */
        public static final String COLUMN_NUMOFAPPS = "NumOfApps";
        /**
         * Docs Count of memory
         */
        public static final String COLUMN_NUMOFDOCS = "NumOfDocs";
        /**
         * Music Count of memory
         */
        public static final String COLUMN_NUMOFMUSIC = "NumOfMusic";
        /**
         * Image Count of memory
         */
        public static final String COLUMN_NUMOFIMAGE = "NumOfImage";
        /**
         * Video Count of memory
         */
        public static final String COLUMN_NUMOFVIDEO = "NumOfVideo";
        /**
         * Other Count of memory
         */
        public static final String COLUMN_NUMOFOTHER = "NumOfOther";
    }

    /**
     * Three column names plus the inherited _ID; the category string has the same text as in the
     * other two column classes.
     */
    public static final class HashColumns implements BaseColumns {

        /**
         * Category
         */
        public static final String COLUMN_CATEGORY = "category";

        /**
         * ID For Media Items
         */
        public static final String COLUMN_HASH = "Hash";
        /**
         * Group ID
         */
        public static final String COLUMN_GROUPID = "GroupID";
    }
}
