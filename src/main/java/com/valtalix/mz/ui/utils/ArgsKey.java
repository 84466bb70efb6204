/*
 * Holds the shared string constants that screens, services and receivers use as intent extra keys,
 * bundle argument keys, broadcast action names, backup folder names, notification channel names
 * and IDs, and MIME types. Fields of an interface are implicitly public static final, so each
 * value is a compile-time constant read as ArgsKey.NAME or through a class that implements the
 * interface. A sender and a receiver match an extra or action only by its exact string. Changing a
 * value here updates both ends together, but anything already stored or sent under the old value
 * stops matching.
 */
package com.valtalix.mz.ui.utils;

public interface ArgsKey {
    /**
     * Keys in this group are written into an intent or bundle by one component and read back by
     * another. Only the string value travels, not the field name, so two fields with the same
     * value would read each other's data.
     */
    String EXTRA_FROM_BACK_UP = "showBackup";
    String EXTRA_FROM_RESTORE = "showRestore";
    String KICK_START_RESULT = "kickStartResult";
    String EXTRA_IS_SEARCHED_DATA = "isFileSearchedData";
    String EXTRA_SEARCH_SOURCE = "EXTRA_SEARCH_SOURCE";
    String EXTRA_CURSOR = "extraCursor";
    String EXTRA_KEY_CURSOR_ID = "cursor_id";
    String BACKUP_RESULT = "backupResult";

    String BACKUP_TYPE = "backupType";

    String IS_BACKUP = "isBackup";
    String BACKUP_MODEL = "backupModel";
    String BACKUP_MAPPER_PATH_OLD = "sandisk_backup_mapper.txt";
    String CONTACTS_BACKUP_PATH = "ContactsBackup.vcf";
    /**
     * Folder names from here through WHATSAPP_MEDIA_AUDIO_PATH are bare path segments with no
     * separator, and some contain spaces. Callers supply the separator when they join them onto a
     * parent path.
     */
    String AUDIO_PATH = "Music";
    String VIDEOS_PATH = "Videos";
    String PHOTOS_PATH = "Photos";
    String DOCUMENTS_PATH = "Documents";
    String CONTACTS_PATH = "Contacts";
    String WHATSAPP_PATH = "WhatsApp";
    /**
     * This has the same value as ConstantUtils.KITKAT_STORAGE_PATH. The two are separate
     * constants, so editing one leaves the other unchanged.
     */
    String BACKUP_PATH = "MemoryZone";
    String BACKUP_PATH_BACKUP = "Backup";
    String BACKUP_PATH_SOCIAL_MEDIA = "SocialMedia";
    String WHATSAPP_MEDIA_PATH = "Media";
    String WHATSAPP_MEDIA_VOICE_PATH = "WhatsApp Voice Notes";
    String WHATSAPP_MEDIA_IMAGES_PATH = "WhatsApp Images";
    String WHATSAPP_MEDIA_VIDEO_PATH = "WhatsApp Video";
    String WHATSAPP_MEDIA_DOCUMENTS_PATH = "WhatsApp Documents";
    String WHATSAPP_MEDIA_AUDIO_PATH = "WhatsApp Audio";
    /**
     * Unlike its neighbours, this value already has a leading and a trailing separator. It goes
     * between two segments without extra slashes, for example a media folder + "/Sent/" + a file
     * name.
     */
    String WHATSAPP_MEDIA_SENT_PATH = "/Sent/";
    /**
     * Its value is the field's own name rather than a folder name like the surrounding entries.
     */
    String WHATSAPP_MEDIA_MISC_PATH = "WHATSAPP_MEDIA_MISC_PATH";
    String BACKUP_RESTORE_COMPLETE = "backupRestoreComplete";
    String BACKUP_DELETE_SUCCESS = "backupDeleteSuccess";
    String EXTRA_BACKUP_RESULT = "EXTRA_BACKUP_RESULT";
    String EXTRA_BACKUP_RESTORE_RESULT = "EXTRA_BACKUP_RESTORE_RESULT";

    String EXTRA_IS_FILE_OPERATION = "isFileOperation";
    String EXTRA_IS_FILE_OPERATION_COMPLETE = "isFileOperationComplete";
    String EXTRA_IS_FILE_OPERATION_COMPLETE_COUNT = "isFileOperationCompleteCount";
    String EXTRA_PHONE_GEO_IMAGE_COUNT = "PhoneGeoImageCount";
    String EXTRA_SD_GEO_IMAGE_COUNT = "SDGeoImageCount";
    String EXTRA_DELETE_COMPLETE = "EXTRA_DELETE_COMPLETE";
    String EXTRA_IS_FILE_OPERATION_SELECTION = "isFileSelection";
    String EXTRA_IS_FILE_OPERATION_BACKUP_DESC = "FileBackupDescription";
    String EXTRA_IS_FILE_OPERATION_WHATSAPP_COPY_DESC = "FileSelectionWhatsappCopyDescription";
    String EXTRA_IS_FILE_OPERATION_WHATSAPP_COPY_TOTAL_SIZE_REQUIRED = "FileSelectionWhatsappCopyTotalSizeRequired";
    /**
     * Built at compile time from EXTRA_IS_FILE_OPERATION_SELECTION, giving
     * "isFileSelectionWhatsappCopy". The next line gives "isFileSelectionBackup", so editing the
     * base key changes both derived keys.
     */
    String EXTRA_IS_FILE_OPERATION_WHATSAPP_COPY = EXTRA_IS_FILE_OPERATION_SELECTION + "Whatsapp" + "Copy";
    String EXTRA_IS_FILE_OPERATION_BACKUP = EXTRA_IS_FILE_OPERATION_SELECTION + "Backup";
    String EXTRA_BACKUP_SMALL_DESC = "EXTRA_BACKUP_SMALL_DESC";
    String EXTRA_BACKUP_TOTAL_SIZE = "EXTRA_BACKUP_TOTAL_SIZE";
    String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    String ARG_POSITION = "mPosition";
    String ARG_SCROLL_POSITION = "scrollPosition";
    /**
     * These refresh keys, like the ACTION_ strings further down, start with the app package, which
     * keeps the broadcast names apart from other apps' actions.
     */
    String REFRESH_ON_FILE_OPERATION = "com.valtalix.mz.refresh_on_file_operation";
    String REFRESH_ON_FILE_RENAME = "com.valtalix.mz.refresh_on_file_rename";
    String EXTRA_FILE_TYPE = "fileType";
    String EXTRA_SELECTION_ACTION = "fileSelectionAction";
    String EXTRA_SELECTION_ARTIST_ACTION = "fileSelectionActionArtist";
    String EXTRA_SELECTION_ALBUM_ACTION = "fileSelectionActionAlbum";
    String EXTRA_SHOW_ONE_ITEM = "showOneItem";
    String EXTRA_FILE_VIEW_PLACE = "fileViewPlace";
    String EXTRA_FILE_VIEW_TYPE = "fileViewType";
    String EXTRA_MEMORY_SOURCE = "memorySourceString";
    String EXTRA_MEMORY_SOURCE_ALBUM = "memorySourceStringAlbum";
    String EXTRA_IMAGE_AUDIO_ARGS = "imageAudioArgs";
    String EXTRA_FILE_METADATA_LIST = "fileMetaDataList";
    String EXTRA_FILE_METADATA = "fileMetaData";
    String EXTRA_DELETION_LIST = "mDeletionList";
    String EXTRA_REFRESH_SCREEN_AFTER_DELETE = "EXTRA_REFRESH_SCREEN_AFTER_DELETE";

    String JWT_SIGNING_SECRET = "YOUR_JWT_SIGNING_SECRET";
    String APPTENTIVE_API_KEY = "YOUR_APPTENTIVE_API_KEY";
    String APPTENTIVE_API_APP_SIGNATURE = "YOUR_APPTENTIVE_APP_SIGNATURE";
    String EXTRA_SHOULD_ACCEPT_EULA = "shouldAcceptEula";
    String EXTRA_ALBUM_NAME = "albumName";
    String EXTRA_ALBUM_ID = "albumId";
    String EXTRA_ARTIST_NAME = "artistName";
    String EXTRA_ARTIST_ID = "artistId";
    String EXTRA_LOCALYTICS_DATA = "localyticsData";
    String EXTRA_LOCALYTICS_SOURCE = "localyticsSource";
    String EXTRA_FROM_LOW_MEMORY_NOTIFICATION = "lowMemoryNotificationClick";
    String EXTRA_GEO_LOCATION_KEYWORD = "geoLocationKeyword";
    String EXTRA_SHOW_GEO_LOCATION = "showGeoLocation";
    String BOX_KEY = "YOUR_BOX_CLIENT_ID";
    String DROPBOX_KEY = "YOUR_DROPBOX_APP_KEY";
    String BOX_SECRET = "YOUR_BOX_CLIENT_SECRET";
    String BOX_REDIRECT_URL = "myapp://memoryzone";
    String ONE_DRIVE_CLIENT_ID = "YOUR_ONE_DRIVE_CLIENT_ID";
    String ROOT_ID = "root";
    String STORAGE_QUOTA_FIELD = "storageQuota";
    String WEBVIEW_LINK = "webViewLink";

    /**
     * The application/vnd.google-apps types identify Google Drive folders and native documents.
     * The entries after them are standard types for plain text, Office Open XML files and, in
     * MIME_TYPE_MS_DRAWING, PDF.
     */
    String MIME_TYPE_FOLDER = "application/vnd.google-apps.folder";
    String MIME_TYPE_DOCUMENT = "application/vnd.google-apps.document";
    String MIME_TYPE_SPREADSHEET = "application/vnd.google-apps.spreadsheet";
    String MIME_TYPE_DRAWING = "application/vnd.google-apps.drawing";
    String MIME_TYPE_PRESENTATION = "application/vnd.google-apps.presentation";
    String MIME_TYPE_FORM = "application/vnd.google-apps.form";
    String MIME_TYPE_AUDIO = "application/vnd.google-apps.audio";
    String MIME_TYPE_VIDEO = "application/vnd.google-apps.video";
    String MIME_TYPE_MAP = "application/vnd.google-apps.map";
    String MIME_TYPE_SITE = "application/vnd.google-apps.site";
    String MIME_TYPE_PHOTO = "application/vnd.google-apps.photo";
    String MIME_TYPE_PLAIN_TEXT = "text/plain";
    String MIME_TYPE_MS_DOC = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    String MIME_TYPE_MS_EXCEL = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    String MIME_TYPE_MS_PPT = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    String MIME_TYPE_MS_DRAWING = "application/pdf";

    /**
     * The key value "isFromRecents" differs from the field name, so search by the value when
     * tracing where this extra is read.
     */
    String VIEW_SINGLE = "isFromRecents";
    /**
     * If this is passed to FileProvider.getUriForFile, it must equal the provider authority
     * declared in the manifest, or the call throws IllegalArgumentException.
     */
    String FILE_PROVIDER = "com.valtalix.mz.fileprovider";
    String EXTRA_FILE_ACTION = "fileAction";
    String EXTRA_USED_SPACE = "usedSpace";
    String EXTRA_STORAGE_USAGE_MEMORY_SOURCE = "storageusage";
    String EXTRA_APP_BAR_TITLE = "appBarTitle";
    String ARG_FILE_TYPE = "ARG_FILE_TYPE";
    String ARG_EXCLUDE_MEDIA = "ARG_EXCLUDE_MEDIA";
    String ARG_SCREEN_POSITION = "ARG_SCREEN_POSITION";

    String ACTION_STOP_AUDIO = "com.valtalix.mz.stopAudio";
    String ACTION_START_SERVICE = "com.valtalix.mz.startService";
    String ACTION_PAUSE_AUDIO = "com.valtalix.mz.pauseAudio";
    String ACTION_PLAY_AUDIO = "com.valtalix.mz.playAudio";
    String ACTION_PLAY_NEXT = "com.valtalix.mz.playNext";
    String ACTION_PLAY_PREV = "com.valtalix.mz.playPrev";

    String EXTRA_AUDIO_STATE = "audioState";
    String ACTION_AUDIO_STATE_CHANGED = "com.valtalix.mz.ACTION_AUDIO_STATE_CHANGED";
    String EXTRA_WHATSAPP_MEDIA_TYPE = "EXTRA_WHATSAPP_MEDIA_TYPE";
    /**
     * When these are passed to a NotificationChannel, the names are the labels users see in system
     * settings, and the IDs below are the keys Android stores channel settings under. Renaming a
     * label is harmless. Changing an ID creates a new channel, and the user's settings for the old
     * channel no longer apply.
     */
    String NOTIFICATION_AUDIO_CHANNEL_NAME = "Audio Notifications";
    String NOTIFICATION_INDEXING_CHANNEL_NAME = "Indexing Notifications";
    String NOTIFICATION_LOW_MEMORY_CHANNEL_NAME = "Low Memory Notifications";
    String NOTIFICATION_AUTO_BACKUP_CHANNEL_NAME = "Auto Backup Notifications";
    String NOTIFICATION_USB_CHANNEL_NAME = "Usb Connected Notifications";
    String NOTIFICATION_FILE_TRANSFER_CHANNEL_NAME = "File Transfer Notifications";
    String NOTIFICATION_BACKUP_RESTORE_CHANNEL_NAME = "Backup Restore Notifications";

    String NOTIFICATION_CHANNEL_AUDIO_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_AUDIO";
    String NOTIFICATION_CHANNEL_INDEXING_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_INDEXING";
    String NOTIFICATION_CHANNEL_LOW_MEMORY_ID = "com.valtalix.mz.NOTIFICATION_OW_MEMORY";
    String NOTIFICATION_CHANNEL_AUTO_BACKUP_ID = "com.valtalix.mz.NOTIFICATION_AUTO_BACKUP_TRANSFER";
    String NOTIFICATION_CHANNEL_USB_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_UsbFileHttpServerService";
    String NOTIFICATION_CHANNEL_FILE_TRANSFER_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_FILE_TRANSFER";
    String NOTIFICATION_CHANNEL_BACKUP_RESTORE_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_Backup_Restore";
    String ACTION_GEO_IMAGE_STORED = "com.valtalix.mz.ACTION_GEO_IMAGE_STORED";
    String ACTION_GEO_IMAGE_CLEANUP = "com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP";
    String EXTRA_SHOW_SAF_WALKTHROUGH = "showSAFWalkthrough";
    String EXTRA_SHOW_SD_CARD_PERMISSION_REQUEST_CODE = "showSdCardPermission";
    String ACTION_CLEAR_SEARCH_STACK = "com.valtalix.mz.action.CLEAR_SEARCH_STACK";
    String ACTION_CLEAR_FOLDER_STACK = "com.valtalix.mz.action.CLEAR_FOLDER_STACK";
    String ACTION_SHOW_MY_FILES = "com.valtalix.mz.ACTION_SHOW_MY_FILES";

    String ACTION_AUTO_BACKUP = "com.valtalix.mz.AUTO_BACKUP";
    String ACTION_FILE_OPERATION_STARTED = "com.valtalix.mz.backend.core.FILE_OPERATION_STARTED";
    String ACTION_CLOUD_MOUNTED = "com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_MOUNTED";
    String ACTION_CLOUD_UNMOUNTED = "com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED";
    String ACTION_USB_MOUNTED = "com.valtalix.mz.backend.core.FenneDexAdapter.action.MEDIA_MOUNTED";
    String ACTION_USB_PERMISSION = "com.valtalix.mz.backend.core.FenneDexAdapter.USB_PERMISSION";
    /**
     * ACTION_BOOT_COMPLETED, ACTION_USB_DETACHED and ACTION_USB_ATTACHED are the exact platform
     * action strings and must match them character for character. ACTION_USB_DEVICE_DETACHED on
     * the last line adds the app prefix, so it is a separate action that the system itself never
     * broadcasts.
     */
    String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    String ACTION_LOW_MEMORY = "com.valtalix.mz.CHECK_LOW_MEMORY";
    String ACTION_FILE_DELETED = "com.valtalix.mz.action.FILE_DELETED";
    String ACTION_WHATSAPP_CLEAN_DONE = "com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE";
    String SOCIAL_MEDIA_PICASA_BACKUP_PATH = "GooglePhotos";
    String SOCIAL_MEDIA_FACEBOOK_BACKUP_PATH = "Facebook";
    String SOCIAL_MEDIA_INSTAGRAM_BACKUP_PATH = "Instagram";
    String EXTRA_FILEOPERATION_INITIATION_TYPE = "fileOperationInitiationType";
    String FILE_LOGGER_NAME = "MemoryZoneLog.txt";
    String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    String ACTION_USB_DEVICE_DETACHED = "com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED";
}
