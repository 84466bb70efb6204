/*
 * Holds the analytics vocabulary used when reporting usage: event names, screen tags, and, per
 * event, the attribute keys and the fixed attribute values that go with them, grouped in nested
 * classes so a call site reads as a path such as ACTION_COPY_LOCATION.ATTRIBUTE_NAME.SIZE. Besides
 * these constants it keeps mutable static counters and lists that gather usage details, such as
 * viewed files, seconds spent, shares and deletions, until an event is built from them. That state
 * exists once per process and is shared by every caller. Nothing here clears it, so any reset is
 * up to the code that reads it.
 */
package com.valtalix.mz.backend.localytics;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.DocumentType;

import java.util.ArrayList;
import java.util.List;

/**
 * The nested classes are inner (non-static) classes, yet their members are reached through the
 * class name alone. This works because a static final String or int set from a literal is a
 * compile-time constant, which inner classes may declare. Before Java 16, any other static member
 * there, such as a list, would not compile, which is why the mutable state lives at this outer
 * level. Constants are copied into callers at compile time, so changing a value needs every user
 * recompiled, and reading one does not initialise this class.
 */
public class LocalyticsConstants {

    /***********************************************************
     * COPY/MOVE                                               *
     ***********************************************************/
    public static int sTranferType = 0;
    /** Files favorited and files shared since the app was opened, for the analytics events. */
    public static List<IFileMetadata> localytics_favoriteDetails = new ArrayList<>();
    /**
     * Like the favorites list above, this is a plain ArrayList with no synchronisation. Callers
     * that add from one thread while another reads must lock on their own.
     */
    public static List<IFileMetadata> localytics_sharedFileDetails = new ArrayList<>();
    /**
     * These are int codes, separate from the EVENT_NAME strings of the same names:
     * COPY_MOVE.ACTION_COPY_LOCATION is 1111, while EVENT_NAME.ACTION_COPY_LOCATION is "Action
     * Copy Location", so always qualify the name. The five codes 1111 to 1115 are distinct.
     * sTranferType starts at 0, which matches none of them, not even ACTION_NONE, so comparing it
     * with ACTION_NONE gives false until a code is stored.
     */
    public class COPY_MOVE {
        public static final int ACTION_COPY_LOCATION = 1111;
        public static final int ACTION_COPY_TYPE = 1112;
        public static final int ACTION_MOVE_LOCATION = 1113;
        public static final int ACTION_MOVE_TYPE = 1114;
        public static final int ACTION_NONE = 1115;
    }



    /***********************************************************
     * EVENTS                                                  *
     ***********************************************************/

    public class EVENT_NAME {

        // Memory information
        public static final String INFO_INTERNAL_MEMORY = "Info Internal Memory";
        /**
         * Every value in EVENT_NAME is distinct text, including case and spacing. Two constants
         * sharing a string could not be told apart once reported, so keep new entries unique.
         */
        public static final String INFO_DUAL_DRIVE = "Info Dual Drive";
        public static final String INFO_MICROSD_CARD = "Info microSD Card";
        public static final String INFO_BOX = "Info Box";
        public static final String INFO_DROPBOX = "Info Dropbox";
        public static final String INFO_GOOGLE_DRIVE = "Info Google Drive";
        public static final String INFO_ONE_DRIVE = "Info One Drive";
        public static final String INFO_MANAGE_APPS = "Info Manage Apps";

        //TUTORIAL
        public static final String INFO_TUTORIAL = "Info Tutorial";

        public static final String ACTION_SEARCH = "Action Search";
        public static final String ACTION_APP_LAUNCH = "Action App Launch";
        public static final String ACTION_VIDEO_BROWSING = "Action Video Browsing";
        public static final String ACTION_PHOTO_BROWSING = "Action Photo Browsing";
        public static final String ACTION_MUSIC = "Action Music";
        public static final String ACTION_MUSIC_BROWSING = "Action Music Browsing";
        public static final String ACTION_DOCUMENTS_BROWSING = "Action Documents Browsing";
        public static final String ACTION_NEW_FOLDER = "Action New Folder";
        /**
         * The slash and the lower-case "delete" are part of the reported text. Building this name
         * by concatenation must reproduce it exactly, or it becomes a different event.
         */
        public static final String ACTION_FOLDER_FILE_DELETE = "Action Folder/File delete";
        public static final String ACTION_FILE_FOLDER_SHARED = "Action File/Folder Shared";
        /**
         * Three members of this file are named ACTION_COPY_TYPE: this event string, the COPY_MOVE
         * int code 1112, and the nested attribute class further down. Inside LocalyticsConstants
         * the bare name resolves to the nested class.
         */
        public static final String ACTION_COPY_TYPE = "Action Copy Type";
        public static final String ACTION_COPY_LOCATION = "Action Copy Location";
        public static final String ACTION_MOVE_TYPE = "Action Move Type";
        public static final String ACTION_MOVE_LOCATION = "Action Move Location";
        public static final String ACTION_ADD_STORAGE = "Action Add Storage";
        public static final String ACTION_RESTORE_BACKUP = "Action Restore Backup";
        public static final String ACTION_GEO_LOCATION = "Action Geo Location";

        /**
         * These two backup events carry different attribute sets. See ACTION_TRANSFER_AUTO_BACKUP
         * and ACTION_TRANSFER_MANUAL_BACKUP below.
         */
        public static final String ACTION_TRANSFER_MANUAL_BACKUP = "Action Transfer Manual Backup";
        public static final String ACTION_TRANSFER_AUTO_BACKUP = "Action Transfer Auto Backup";

        // Action Tools
        public static final String ACTION_GLOBAL_CARDS = "Action Global Cards";
        /**
         * The text sent is "Action Delete Junk files", not something derived from the constant's
         * name, so look this event up by that value.
         */
        public static final String ACTION_PHONE_JUNK_CLEAN = "Action Delete Junk files";
        public static final String ACTION_WHATSAPP_CLEAN = "Action Whatsapp Clean";

        // Settings
        public static final String ACTION_SETTINGS = "Action Settings";
        public static final String ACTION_SOCIAL_MEDIA_BACKUP = "Action Social Media Backup";

        //Dual Drive Help
        public static final String ACTION_DUAL_DRIVE_HELP = "Action Dual Drive Help";

    }

    /**
     * Screen tags are plain labels. Media and Contact_Us differ only in the case of their Java
     * names. TAG_SCREEN.MY_FILES ("My Files") and TAG_SCREEN.Media ("Media") equal the MY_FILES
     * and MEDIA values of the browsing classes, so code holding only the string cannot tell a
     * screen tag from a source value.
     */
    public class TAG_SCREEN {
        // Tag for main screens
        public static final String HOME = "Home";
        public static final String Media = "Media";
        public static final String MY_FILES = "My Files";
        public static final String TOOLS = "Tools";
        public static final String SETTINGS = "Settings";
        public static final String TUTORIAL = "Tutorial";
        public static final String Contact_Us = "Contact Us";
        public static final String ABOUT = "About";
        public static final String EULA = "Eula";

        // Tag for helper screen
        public static final String ADD_STORAGE_OR_CLOUD = "Add Storage or Cloud";
        public static final String SOCIAL_MEDIA_BACKUP = "Social Media Backup";

        // Tag Tools screens
        public static final String MANAGE_APPS = "Manage Apps";
        public static final String BACKUP_AND_RESTORE = "Backup and Restore";
        public static final String AUTOMATIC_BACKUP = "Automatic Backup";
        public static final String MANUAL_BACKUP = "Manual Backup";
        public static final String CLEAN_UP_WHATSAPP_MEDIA = "Clean up WhatsApp Media";

        // Tag Media screens
        public static final String MEDIA_VIDEOS = "Media- Videos";
        public static final String MEDIA_PHOTOS = "Media- Photos";
        public static final String MEDIA_MUSIC = "Media- Music";

        // Tag My Files screens
        public static final String MY_FILES_PHONE = "My Files- Phone";
        public static final String MY_FILES_BOX = "My Files- Box";
        public static final String MY_FILES_DROPBOX = "My Files- Dropbox";
        public static final String MY_FILES_DUAL_USB_DRIVE = "My Files- Dual USB Drive";
        public static final String MY_FILES_GOOGLE_DRIVE = "My Files- Google Drive";
        public static final String MY_FILES_ONE_DRIVE = "My Files- One Drive";
        public static final String MY_FILES_MICROSD_CARD = "My Files- microSD Card";
    }

    /**
     * The unit is part of each key, so the numbers sent must already be in it. For example, 16 GB
     * total with 12 GB used gives MEMORY_TOTAL 16, MEMORY_USED 12 and MEMORY_USED_IN_PERCENTAGE 12
     * / 16 × 100 = 75.
     */
    public class MEMORY_INFO {
        public class ATTRIBUTE_NAME {

            public static final String MEMORY_TOTAL = "Memory Total [GB]";
            public static final String MEMORY_USED = "Memory Used [GB]";
            public static final String MEMORY_USED_IN_PERCENTAGE = "Memory Used [%]";
            /**
             * The count keys begin with "#" and expect a whole number of files per category. The
             * seven categories here are photos, videos, music, documents, zip and miscellaneous
             * files, listed from this line down.
             */
            public static final String NUMBER_OF_PHOTOS = "# of Photos";
            public static final String NUMBER_OF_VIDEOS = "# of Videos";
            public static final String NUMBER_OF_MUSIC = "# of Music";
            public static final String NUMBER_OF_DOCUMENTS = "# of Documents";
            public static final String NUMBER_OF_ZIP_FILES = "# of Zip files";
            public static final String NUMBER_OF_MISC_FILES = "# of Miscellaneous files";
        }
    }

    /**
     * This class shares its name with the EVENT_NAME.INFO_MANAGE_APPS string. Here the unqualified
     * name means the class, and the event string needs the EVENT_NAME prefix.
     */
    public class INFO_MANAGE_APPS {
        public class ATTRIBUTE_NAME {

            public static final String TOTAL_NO_OF_APPS = "Total No of Apps";
            public static final String _OF_APPS_UNINSTALLED = "# of Apps Uninstalled";
        }
    }

    public class INFO_TUTORIAL {
        public class ATTRIBUTE_NAME {

            /**
             * This key's text, "No of Times Tutorial opened", differs in case and wording from
             * ACTION_DUAL_DRIVE_HELP's "No of times tutorial is opened", so the two report
             * separate keys.
             */
            public static final String NO_OF_TIMES_TUTORIAL_OPENED = "No of Times Tutorial opened";
        }
    }

    /**
     * The single "Type" key comes with two fixed values in ATTRIBUTE_VALUE: "Whatsapp Clean" and
     * "Backup Now".
     */
    public class ACTION_GLOBAL_CARDS {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
        }

        public class ATTRIBUTE_VALUE {

            public static final String WHATSAPP_CLEAN = "Whatsapp Clean";
            public static final String BACKUP_NOW = "Backup Now";
        }
    }

    public class ACTION_PHONE_JUNK_CLEAN {
        public class ATTRIBUTE_NAME {

            /**
             * Unlike most size keys in this file, this one names no unit in brackets, so the key
             * itself does not fix whether the number is bytes, MB or something else.
             */
            public static final String TOTAL_SIZE_OF_JUNK_DELETED = "Total size of the junk deleted";
            public static final String RESIDUAL_JUNK_FILES_DELETED = "No of residual junk files deleted";
            public static final String OBSOLUTE_APK_FILES_DELETED = "No of obsolute APK files deleted";
            public static final String CACHE_FILES_DELETED = "No of cache files deleted";
        }
    }

    public class ACTION_WHATSAPP_CLEAN {
        public class ATTRIBUTE_NAME {

            /**
             * STATUS has matching "Success" and "Failure" strings in ATTRIBUTE_VALUE below.
             * TOTAL_SIZE is in MB, as its bracketed unit says.
             */
            public static final String STATUS = "Status";
            public static final String TOTAL_SIZE = "Total Size [MB]";
            public static final String NUMBER_OF_TOTAL_FILES = "# of Total files";
            public static final String SOURCE = "Source";
            public static final String TYPE = "Type";
        }

        public class ATTRIBUTE_VALUE {

            public static final String SUCCESS = "Success";
            public static final String FAILURE = "Failure";
        }
    }

    /**
     * The automatic backup has DAY and TIME keys and a SOURCE, which the manual backup below
     * lacks. The keys both share use identical text, such as "# of Total files" and "Total
     * Transfer Size [MB]".
     */
    public class ACTION_TRANSFER_AUTO_BACKUP {
        public class ATTRIBUTE_NAME {

            public static final String SOURCE = "Source";
            public static final String DESTINATION = "Destination";
            public static final String DAY = "Day";
            public static final String TIME = "Time";
            public static final String STATUS = "Status";
            public static final String NUMBER_OF_TOTAL_FILES = "# of Total files";
            public static final String TOTAL_TRANSFER_SIZE_MB = "Total Transfer Size [MB]";
            public static final String TYPE = "Type";
        }

    }

    public class ACTION_TRANSFER_MANUAL_BACKUP {
        public class ATTRIBUTE_NAME {

            /**
             * The order of declarations differs from the automatic backup but has no effect. Only
             * the string values reach the report.
             */
            public static final String NUMBER_OF_TOTAL_FILES = "# of Total files";
            public static final String DESTINATION = "Destination";
            public static final String TOTAL_TRANSFER_SIZE_MB = "Total Transfer Size [MB]";
            public static final String TYPE = "Type";
            public static final String STATUS = "Status";
        }
    }

    public class ACTION_SOCIAL_MEDIA_BACKUP {
        public class ATTRIBUTE_NAME {

            public static final String SOURCE = "Source";
            public static final String DESTINATION = "Destination";
            public static final String NUMBER_OF_PHOTOS = "# of Photos";
            public static final String NUMBER_OF_VIDEOS = "# of Videos";
            /**
             * SIZE here is just "Size", with no unit in the key, unlike the "[MB]" keys of the
             * copy and move events.
             */
            public static final String SIZE = "Size";
            public static final String STATUS = "Status";
        }
    }

    public class ACTION_COPY_LOCATION {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
            /**
             * The key text here is "# of files/foders copied", while the same-named constant in
             * ACTION_COPY_TYPE is "# of files copied". The two events report their counts under
             * different keys, so pick the class that matches the event.
             */
            public static final String NUMBER_OF_FILES_FODERS_COPIED = "# of files/foders copied";
            public static final String STATUS = "Status";
            /**
             * SIZE reads "Copy Size [MB]", so a 1536 KB copy is sent as 1.5.
             */
            public static final String SIZE = "Copy Size [MB]";
            public static final String DESTINATION = "Destination";
            public static final String SOURCE = "Source";
        }

        public class ATTRIBUTE_VALUE {

            public static final String TYPE_FILES = "Files";
            public static final String TYPE_FOLDERS = "Folders";
            public static final String TYPE_MIX = "Mix";
            public static final String SUCCESS = "Success";
            public static final String FAILURE = "Failure";
        }
    }

    /**
     * Unlike ACTION_COPY_LOCATION, this class offers no Files, Folders or Mix values, only
     * "Success" and "Failure".
     */
    public class ACTION_COPY_TYPE {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
            public static final String NUMBER_OF_FILES_FODERS_COPIED = "# of files copied";
            public static final String STATUS = "Status";
            public static final String SIZE = "Copy Size [MB]";
            public static final String DESTINATION = "Destination";
            public static final String SOURCE = "Source";
        }

        public class ATTRIBUTE_VALUE {

            public static final String SUCCESS = "Success";
            public static final String FAILURE = "Failure";
        }
    }

    public class ACTION_MOVE_LOCATION {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
            /**
             * The key text here is "# of files/foders moved", while ACTION_MOVE_TYPE's same-named
             * constant is "# of files moved". The two keys are distinct.
             */
            public static final String NUMBER_OF_FILES_FODERS_MOVED = "# of files/foders moved";
            public static final String STATUS = "Status";
            public static final String SIZE = "Move Size [MB]";
            public static final String DESTINATION = "Destination";
            public static final String SOURCE = "Source";
        }

        public class ATTRIBUTE_VALUE {

            public static final String TYPE_FILES = "Files";
            public static final String TYPE_FOLDERS = "Folders";
            public static final String TYPE_MIX = "Mix";
            public static final String SUCCESS = "Success";
            public static final String FAILURE = "Failure";
        }
    }

    /**
     * ATTRIBUTE_VALUE is declared before ATTRIBUTE_NAME here. The order of nested classes has no
     * effect on access.
     */
    public class ACTION_MOVE_TYPE {
        public class ATTRIBUTE_VALUE {

            public static final String SUCCESS = "Success";
            public static final String FAILURE = "Failure";
        }

        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
            public static final String NUMBER_OF_FILES_FODERS_MOVED = "# of files moved";
            public static final String STATUS = "Status";
            public static final String SIZE = "Move Size [MB]";
            public static final String DESTINATION = "Destination";
            public static final String SOURCE = "Source";
        }
    }

    public class ACTION_ADD_STORAGE {
        public class ATTRIBUTE_NAME {

            /**
             * The "Storage" key is the only attribute defined for the add-storage event.
             */
            public static final String STORAGE = "Storage";
        }
    }

    public class ACTION_GEO_LOCATION {
        public class ATTRIBUTE_NAME {

            public static final String SOURCE = "Source";
            /**
             * Both keys here are counts reported as whole numbers next to a "Source" key.
             */
            public static final String _OF_PHOTOS_VIEWED = "# of Photos viewed";
            public static final String _OF_LOCATIOIN_FOLDERS_BROWSED = "# of Locatioin folders browsed";
        }
    }

    public class ACTION_NEW_FOLDER {
        public class ATTRIBUTE_NAME {

            public static final String LOCATION = "Location";
        }
    }

    public class ACTION_FOLDER_FILE_DELETE {
        public class ATTRIBUTE_NAME {

            /**
             * "Type" and "File type" are two distinct keys. The grouped ATTRIBUTE_VALUE strings
             * are "Mix", "Files" and "Folders", the same texts the share and copy/move location
             * classes use.
             */
            public static final String TYPE = "Type";
            public static final String FILE_TYPE = "File type";
            public static final String LOCATION = "Location";
        }

        public class ATTRIBUTE_VALUE {

            public static final String TYPE_MIX = "Mix";
            public static final String TYPE_FILES = "Files";
            public static final String TYPE_FOLDERS = "Folders";
        }
    }

    public class ACTION_SETTINGS {
        public class ATTRIBUTE_NAME {

            public static final String BACKUP_FILES_NOTIFICATION = "Backup Files Notification";
            public static final String WHATSAPP_CLEAN_NOTIFICATION = "Whatsapp Clean Notification";
            public static final String AUTO_LAUNCH_APP_WITH_DUAL_DRIVE = "Auto Launch app with Dual Drive";
            public static final String SHOW_SYSTEM_FOLDERS_AND_FILES = "Show system folders and files";
        }

        /**
         * Only "On" and "Off" are offered, so a toggle held as a boolean has to be mapped to one
         * of these texts before it is reported.
         */
        public class ATTRIBUTE_VALUE {

            public static final String ON = "On";
            public static final String OFF = "Off";
        }
    }

    public class ACTION_RESTORE_BACKUP {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
            /**
             * TOTAL_TRANSFER_SIZE has the same text as TOTAL_TRANSFER_SIZE_MB in the transfer
             * classes, so restore and backup sizes share one key in MB.
             */
            public static final String TOTAL_TRANSFER_SIZE = "Total Transfer Size [MB]";
            public static final String STATUS = "Status";
            public static final String _OF_TOTAL_FILES = "# of Total files";
            public static final String DESTINATION = "Destination";
        }
    }

    public class ACTION_FILE_FOLDER_SHARED {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
            public static final String FILE_TYPE = "File type";
            public static final String LOCATION = "Location";
            /**
             * "Shared to" is the only key that sets this event apart from the delete event's Type,
             * File type and Location keys.
             */
            public static final String SHARED_TO = "Shared to";
        }

        public class ATTRIBUTE_VALUE {

            public static final String TYPE_MIX = "Mix";
            public static final String TYPE_FILES = "Files";
            public static final String TYPE_FOLDERS = "Folders";
        }
    }

    /**
     * The "Type" key here is paired with "Songs", "Artist" or "Album" from ATTRIBUTE_VALUE.
     */
    public class ACTION_MUSIC {
        public class ATTRIBUTE_VALUE {

            public static final String SONGS = "Songs";
            public static final String ARTIST = "Artist";
            public static final String ALBUM = "Album";
        }

        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
        }
    }

    /**
     * The four source values All, Recent, Media and My Files are the same strings in the music,
     * documents, photo and video browsing classes. They are equal at run time, and equals() treats
     * any one as a match for another.
     */
    public class ACTION_MUSIC_BROWSING {
        public class ATTRIBUTE_VALUE {

            public static final String ALL = "All";
            public static final String RECENT = "Recent";
            public static final String MEDIA = "Media";
            public static final String MY_FILES = "My Files";
        }

        public class ATTRIBUTE_NAME {

            public static final String SOURCE = "Source";
            /**
             * There is one count key per storage: internal, dual drive, microSD card, Box,
             * Dropbox, Google Drive and OneDrive, seven in all. Each key counts items from that
             * storage alone.
             */
            public static final String MUSIC_LISTNED_INTERNAL = "# Music Listned Internal";
            public static final String MUSIC_LISTNED_FENNEDEX = "# Music Listned Dual Drive";
            public static final String MUSIC_LISTNED_MICROSDCARD = "# Music Listned microsd card";
            public static final String MUSIC_LISTNED_BOX = "# Music Listned Box";
            public static final String MUSIC_LISTNED_DROPBOX = "# Music Listned Dropbox";
            public static final String MUSIC_LISTNED_GOOGLEDRIVE = "# Music Listned Google Drive";
            public static final String MUSIC_LISTNED_ONEDRIVE = "# Music Listned One Drive";
            /**
             * Time is in seconds, matching the long sMusicTimeSpentInSeconds field. Two minutes
             * five seconds is sent as 125.
             */
            public static final String AUDIO_TIME_SPENT = "Audio Time Spent [sec]";
            public static final String FORMAT_OF_THE_AUDIO_FILES = "Format of the Audio files";
        }
    }

    public class ACTION_DOCUMENTS_BROWSING {
        public class ATTRIBUTE_VALUE {

            public static final String ALL = "All";
            public static final String RECENT = "Recent";
            public static final String MEDIA = "Media";
            public static final String MY_FILES = "My Files";
        }

        public class ATTRIBUTE_NAME {

            /**
             * Only the documents event carries a "Type" key among the four browsing events, and
             * only it has a matching list of DocumentType values among the static fields.
             */
            public static final String TYPE = "Type";
            public static final String SOURCE = "Source";
            public static final String DOCUMENTS_VIEWED_INTERNAL = "# Documents Viewed Internal";
            public static final String DOCUMENTS_VIEWED_FENNEDEX = "# Documents Viewed Dual Drive";
            public static final String DOCUMENTS_VIEWED_MICROSDCARD = "# Documents Viewed microsd card";
            public static final String DOCUMENTS_VIEWED_BOX = "# Documents Viewed Box";
            public static final String DOCUMENTS_VIEWED_DROPBOX = "# Documents Viewed Dropbox";
            public static final String DOCUMENTS_VIEWED_GOOGLEDRIVE = "# Documents Viewed Google Drive";
            public static final String DOCUMENTS_VIEWED_ONEDRIVE = "# Documents Viewed One Drive";
            public static final String DOCUMENTS_TIME_SPENT = "Documents Time Spent [sec]";
        }
    }

    public class ACTION_PHOTO_BROWSING {

        public class ATTRIBUTE_VALUE {

            public static final String ALL = "All";
            public static final String RECENT = "Recent";
            public static final String MEDIA = "Media";
            public static final String MY_FILES = "My Files";
        }

        public class ATTRIBUTE_NAME {

            public static final String SOURCE = "Source";
            public static final String PHOTOS_VIEWED_INTERNAL = "# Photos Viewed Internal";
            public static final String PHOTOS_VIEWED_FENNEDEX = "# Photos Viewed Dual Drive";
            public static final String PHOTOS_VIEWED_MICROSDCARD = "# Photos Viewed microsd card";
            public static final String PHOTOS_VIEWED_BOX = "# Photos Viewed Box";
            public static final String PHOTOS_VIEWED_DROPBOX = "# Photos Viewed Dropbox";
            public static final String PHOTOS_VIEWED_GOOGLEDRIVE = "# Photos Viewed Google Drive";
            public static final String PHOTOS_VIEWED_ONEDRIVE = "# Photos Viewed One Drive";
            /**
             * The value is singular, "Photo Time Spent [sec]", while the video and document keys
             * are plural. Copy the text as it stands when matching.
             */
            public static final String PHOTOS_TIME_SPENT = "Photo Time Spent [sec]";
            public static final String PHOTO_FORMAT = "Photo Format";
        }
    }

    public class ACTION_VIDEO_BROWSING {

        public class ATTRIBUTE_VALUE {

            public static final String ALL = "All";
            public static final String RECENT = "Recent";
            public static final String MEDIA = "Media";
            public static final String MY_FILES = "My Files";
        }

        public class ATTRIBUTE_NAME {

            /**
             * The keys appear in a different order here than in the other browsing classes. Only
             * their text matters.
             */
            public static final String VIDEO_TIME_SPENT = "Video Time Spent [sec]";
            public static final String FORMAT_OF_VIDEO = "Format of the Video";
            public static final String SOURCE = "Source";
            public static final String VIDEOS_VIEWED_INTERNAL = "# Videos Viewed Internal";
            public static final String VIDEOS_VIEWED_FENNEDEX = "# Videos Viewed Dual Drive";
            public static final String VIDEOS_VIEWED_MICROSDCARD = "# Videos Viewed microsd card";
            public static final String VIDEOS_VIEWED_BOX = "# Videos Viewed Box";
            public static final String VIDEOS_VIEWED_DROPBOX = "# Videos Viewed Dropbox";
            public static final String VIDEOS_VIEWED_GOOGLEDRIVE = "# Videos Viewed Google Drive";
            public static final String VIDEOS_VIEWED_ONEDRIVE = "# Videos Viewed One Drive";
        }
    }

    public class ACTION_APP_LAUNCH {
        public class ATTRIBUTE_NAME {

            public static final String TYPE = "Type";
        }

        public class ATTRIBUTE_VALUE {

            /**
             * Every push-notification value starts with "Push Notification- ", with the same
             * hyphen-then-space form as the screen tags. DIRECT and DUAL_DRIVE_INSERTION are the
             * only launch types without that prefix.
             */
            public static final String PUSH_NOTIFICATION_MOVE_FILES = "Push Notification- Move files";
            public static final String PUSH_NOTIFICATION_DELETE_JUNK_FILES = "Push Notification- Delete junk files";
            public static final String PUSH_NOTIFICATION_MANUAL_BACKUP = "Push Notification- Manual backup";
            public static final String PUSH_NOTIFICATION_SOCIAL_MEDIA_BACKUP = "Push Notification- Social media backup";
            public static final String PUSH_NOTIFICATION_AUTO_BACKUP = "Push Notification- Auto backup";
            public static final String PUSH_NOTIFICATION_WHATSAPP_CLEAN = "Push Notification- Whatsapp clean";
            public static final String PUSH_NOTIFICATION_COPY_FILES = "Push Notification- Copy files";
            public static final String PUSH_NOTIFICATION_BACKUP_FILES = "Push Notification- Backup files";
            public static final String PUSH_NOTIFICATION_ADD_STORAGE = "Push Notification- Add storage";
            public static final String PUSH_NOTIFICATION_LOW_MEMORY = "Push Notification- Low memory";
            public static final String PUSH_NOTIFICATION_MANAGE_APPS = "Push Notification- Manage apps";
            public static final String PUSH_NOTIFICATION_LOCALYTICS_MESSAGING = "Push Notification- Localytics messaging";
            public static final String DIRECT = "Direct";
            public static final String DUAL_DRIVE_INSERTION = "Dual Drive insertion";
        }
    }

    //Number of location photos viewed
    public static int sNumberOfLocationPhotosViewed = 0;

    //share multiple file selected
    public static List<IFileMetadata> sShareFileList = new ArrayList<>();

    //files and folders deleted
    public static List<IFileMetadata> localytics_deletedFileDetails = new ArrayList<>();

    //number of times tutorial opened
    public static int sTutorialOpened = 0;

    //Time spent in music
    public static long sMusicTimeSpentInSeconds = 0;
    /**
     * The viewed-music list and its source list are separate ArrayLists. Nothing here keeps their
     * lengths equal or pairs entries by index, so any pairing depends on callers adding to both in
     * step.
     */
    public static List<IFileMetadata> localyticsViewedMusicInfo = new ArrayList<>();
    public static List<String> localyticsViewedMusicInfoSource = new ArrayList<>();

    //Time spent in documents
    public static long sDocumentsTimeSpentInSeconds = 0;
    /**
     * Three lists describe viewed documents: metadata, DocumentType and source. As with music,
     * this class does not tie their sizes together.
     */
    public static List<IFileMetadata> localyticsViewedDocumentsInfo = new ArrayList<>();
    /**
     * This holds the DocumentType enum values rather than strings, so turning them into attribute
     * text is left to the code that reports.
     */
    public static List<DocumentType> localyticsVieweDocumentsInfoType = new ArrayList<>();
    public static List<String> localyticsVieweDocumentsInfoSource = new ArrayList<>();

    //Time spent in photos
    public static long sPhotosTimeSpentInSeconds = 0;
    /**
     * These are the photo counterparts of the music lists, a metadata list plus a source list,
     * with the same lack of any enforced pairing.
     */
    public static List<IFileMetadata> localyticsViewedPhotosInfo = new ArrayList<>();
    public static List<String> localyticsViewePhotosInfoSource = new ArrayList<>();

    //Time spent in videos
    public static long sVideosTimeSpentInSeconds = 0;
    /**
     * These are the video counterparts, a metadata list plus a source list, likewise unpaired by
     * this class.
     */
    public static List<IFileMetadata> localyticsViewedVideosInfo = new ArrayList<>();
    public static List<String> localyticsVieweVideosInfoSource = new ArrayList<>();


    //TUTORIAL
    public static int sFenneDexTutorialLaunchCount = 0;
    /**
     * Both counters start at 0 when the class loads and are plain ints with no reset or bound
     * here.
     */
    public static int sSettingsForOTGLaunchCount = 0;

    /**
     * The two keys are distinct from INFO_TUTORIAL's key text, so dual-drive help and the general
     * tutorial report opens under separate attributes.
     */
    public class ACTION_DUAL_DRIVE_HELP {

        public class ATTRIBUTE_NAME {

            public static final String NO_OF_TIMES_TUTORIAL_IS_OPENED = "No of times tutorial is opened";
            /**
             * This key's text spells out "Deeplinking to system settings to enable OTG" in full,
             * and it must be matched exactly.
             */
            public static final String DEEPLINKING_TO_SYSTEM_SETTINGS_TO_ENABLE_OTG = "Deeplinking to system settings to enable OTG";
        }
    }
}
