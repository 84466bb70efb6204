/*
 * Sends app usage events to the Localytics SDK, one public tag method per user action or info
 * screen. Each tag method first checks the user's opt-in flag in PreferencesManager, builds a map
 * of string attributes and passes it to Localytics.tagEvent, or to Localytics.tagScreen for screen
 * views. Helper methods turn enums, byte counts and milliseconds into the display strings callers
 * put into the models. Several methods read counters and lists held statically in
 * LocalyticsConstants and reset them right after the event is sent. Those resets happen only
 * inside the opt-in branch, so the values keep building up while opt-in is off.
 */
package com.valtalix.mz.backend.localytics;

import com.localytics.android.Localytics;
import com.valtalix.mz.backend.localytics.model.ActionBrowsingModel;
import com.valtalix.mz.backend.localytics.model.ActionFileFolderSharedModel;
import com.valtalix.mz.backend.localytics.model.ActionFolderFileDeleteModel;
import com.valtalix.mz.backend.localytics.model.ActionPhoneJunkCleanModel;
import com.valtalix.mz.backend.localytics.model.ActionRestoreBackupModel;
import com.valtalix.mz.backend.localytics.model.ActionSearchModel;
import com.valtalix.mz.backend.localytics.model.ActionSocialMediaBackupModel;
import com.valtalix.mz.backend.localytics.model.ActionTransferAutoBackupModel;
import com.valtalix.mz.backend.localytics.model.ActionTransferManualBackupModel;
import com.valtalix.mz.backend.localytics.model.ActionTransferModel;
import com.valtalix.mz.backend.localytics.model.ActionWhatsappCleanModel;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.enums.DocumentType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.utils.PreferencesManager;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single shared instance is handed out by getInstance. The class holds no per-instance state, so
 * every caller works on the same static LocalyticsConstants data no matter which reference it
 * uses.
 */
public class LocalyticsManager {

    /**
     * Stays null until the first getInstance call creates it. After that the same object is
     * returned for the rest of the process.
     */
    private static LocalyticsManager localyticsManagerInstance = null;

    /**
     * Binary megabyte, 1,048,576 bytes. It is a double so the division in bytesToMeg keeps its
     * fraction until Math.round.
     */
    private static final double MEGABYTE = 1024.0 * 1024.0;
    /**
     * Binary gigabyte, 1,073,741,824 bytes. bytesToGeg divides by it before rounding.
     */
    private static final double GIGABYTE = 1024.0 * 1024.0 * 1024.0;

    private LocalyticsManager() {
    }

    /**
     * Creates the instance on the first call and returns the stored one on every later call. The
     * constructor is private, so this is the only way to get an instance.
     */
    public static LocalyticsManager getInstance() {
        if (null == localyticsManagerInstance) {
            localyticsManagerInstance = new LocalyticsManager();
        }

        return localyticsManagerInstance;
    }

    /**
     * Reports which global card was used. The type string is passed through unchanged as the
     * "Type" attribute.
     */
    public void tagActionGlobalCards(String type) {
        try {

            // Events go out only when the user has agreed to the opt-in. When not, the method does
            // nothing and sends nothing.
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionGlobalCards = new HashMap<String, String>();
                actionGlobalCards.put("Type", type);
                // Localytics.tagEvent takes an event name and a map of string attributes. Every
                // value placed in the map must already be a String.
                Localytics.tagEvent("Action Global Cards", actionGlobalCards);
            }
        } catch (Exception ex) {
            // Any exception, including a NullPointerException from a null argument, is printed and
            // swallowed. Tagging failures never reach the caller.
            ex.printStackTrace();
        }
    }

    /**
     * Maps a MemorySource to the label used in event attributes. A null source, SDCARD and any
     * value not listed all return "microSD Card". For example, BOX gives "Box" and FENNEDEX gives
     * "Dual Drive".
     */
    public String getMemorySource(MemorySource memorySource){
        // Preset so that a null memorySource, which skips the switch, still returns a label and
        // never null.
        String source = "microSD Card";
        if (null != memorySource) {
            switch (memorySource) {
                case INTERNAL:
                    source = "Internal";
                    break;
                case SDCARD:
                    source = "microSD Card";
                    break;
                case FENNEDEX:
                    source = "Dual Drive";
                    break;
                case BOX:
                    source = "Box";
                    break;
                case DROPBOX:
                    source = "Dropbox";
                    break;
                case GOOGLEDRIVE:
                    source = "Google Drive";
                    break;
                case ONEDRIVE:
                    source = "One Drive";
                    break;
                default:
                    source = "microSD Card";
                    break;

            }
        }
        return source;

    }

    /**
     * Formats a duration as words with a trailing space. For example, 3,725,000 ms gives seconds
     * 3725, hours 1, minutes 2 and seconds 5, which prints as "1 hours 02 minutes 05 seconds ".
     * 125,000 ms gives "2 minutes 05 seconds ", and 4,000 ms gives "04 seconds ".
     */
    public String milliSecondsToString(long millis) {
        String timeFormat;
        // Integer division drops any sub-second rest, so 1,999 ms counts as 1 second.
        long seconds = millis / 1000;
        // Hours are not wrapped at 24, so 90,000,000 ms gives 25 hours.
        long hours = seconds / 3600;
        // Keeps only the minutes left over after whole hours, using modulo 60. For example, 3725
        // seconds gives 62 minutes, which becomes 2.
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        String secondsStr = null;
        String minutesStr = null;

        // Zero-pads minutes to two digits. The padded form is used only in the hours branch below,
        // while the minutes-only branch prints the raw number.
        if(minutes == 0){
            minutesStr = "00";
        }else if(minutes < 10){
            minutesStr = "0"+minutes;
        }else{
            minutesStr = ""+minutes;
        }

        // Zero-pads seconds to two digits. All three output formats use the padded seconds.
        if(seconds == 0){
            secondsStr = "00";
        }else if(seconds < 10){
            secondsStr = "0"+seconds;
        }else{
            secondsStr = ""+seconds;
        }

        // Picks the largest non-zero unit as the leading one. A zero hour or minute part is left
        // out, while zero seconds still print as "00".
        if (hours > 0) {
            timeFormat = hours + " hours " + minutesStr + " minutes " + secondsStr + " seconds ";
        } else if (minutes > 0) {
            timeFormat = minutes + " minutes " + secondsStr + " seconds ";
        } else {
            timeFormat = secondsStr + " seconds ";
        }
        return timeFormat;
    }

    /**
     * Rounds to the nearest whole binary megabyte. For example, 1,572,864 bytes is 1.5 MB and
     * becomes 2, and 500,000 bytes is about 0.48 MB and becomes 0.
     */
    public long bytesToMeg(long bytes) {
        return Math.round(bytes / MEGABYTE);
    }

    /**
     * Rounds to the nearest whole binary gigabyte. For example, 536,870,912 bytes is 0.5 GB, which
     * Math.round turns into 1, and anything under half a gigabyte becomes 0.
     */
    public long bytesToGeg(long bytes) {
        return Math.round(bytes / GIGABYTE);
    }

    /**
     * Sends the auto-backup result with its schedule. The model's getters already return strings,
     * so this method does no formatting or conversion.
     */
    public void tagActionTransferAutoBackup(ActionTransferAutoBackupModel autoBackupModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionTransferAutoBackup = new HashMap<String, String>();
                // Per the key name, the size is in megabytes. Callers must fill the model with an
                // already-converted string, for example from bytesToMeg.
                actionTransferAutoBackup.put("Total Transfer Size [MB]", autoBackupModel.getTotalTransferSize());
                actionTransferAutoBackup.put("Type", autoBackupModel.getType());
                actionTransferAutoBackup.put("# of Total files", autoBackupModel.getTotalCount());
                actionTransferAutoBackup.put("Destination", autoBackupModel.getFileDestination());
                actionTransferAutoBackup.put("Day", autoBackupModel.getBackUpDay());
                actionTransferAutoBackup.put("Time", autoBackupModel.getBackUpTime());
                actionTransferAutoBackup.put("Source", autoBackupModel.getFileSource());
                actionTransferAutoBackup.put("Status", autoBackupModel.getTransferStatus());
                Localytics.tagEvent("Action Transfer Auto Backup", actionTransferAutoBackup);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the manual-backup result. It uses the same keys as the auto-backup event except for
     * Day, Time and Source.
     */
    public void tagActionTransferManualBackup(ActionTransferManualBackupModel manualBackupModel) {
        try {

            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionTransferManualBackup = new HashMap<String, String>();
                actionTransferManualBackup.put("Total Transfer Size [MB]", manualBackupModel.getTotalTransferSize());
                actionTransferManualBackup.put("Type", manualBackupModel.getType());
                actionTransferManualBackup.put("# of Total files", manualBackupModel.getTotalCount());
                actionTransferManualBackup.put("Destination", manualBackupModel.getFileDestination());
                actionTransferManualBackup.put("Status", manualBackupModel.getTransferStatus());
                Localytics.tagEvent("Action Transfer Manual Backup", actionTransferManualBackup);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a social-media backup result, with separate photo and video counts and a size value
     * taken straight from the model.
     */
    public void tagActionTransferSocialMediaBackup(ActionSocialMediaBackupModel socialMediaBackupModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionTransferSocialMediaBackup = new HashMap<String, String>();
                actionTransferSocialMediaBackup.put("Source", socialMediaBackupModel.getSource());
                actionTransferSocialMediaBackup.put("Destination", socialMediaBackupModel.getFileDestination());
                actionTransferSocialMediaBackup.put("# of Photos", socialMediaBackupModel.getNumberOfPhotos());
                actionTransferSocialMediaBackup.put("# of Videos", socialMediaBackupModel.getNumberOfVideos());
                actionTransferSocialMediaBackup.put("Size", socialMediaBackupModel.getSize());
                actionTransferSocialMediaBackup.put("Status", socialMediaBackupModel.getTransferStatus());
                Localytics.tagEvent("Action Social Media Backup", actionTransferSocialMediaBackup);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a copy event keyed by location. It matches tagActionCopyType except for the event name
     * and the key used for the file/folder count.
     */
    public void tagActionCopyLocation(ActionTransferModel transferModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionCopyLocation = new HashMap<String, String>();
                actionCopyLocation.put("Source", transferModel.getSource());
                actionCopyLocation.put("Destination", transferModel.getFileDestination());
                actionCopyLocation.put("Type", transferModel.getType());
                actionCopyLocation.put("Copy Size [MB]", transferModel.getSize());
                actionCopyLocation.put("# of files/foders copied", transferModel.getTotalNumberOfFiles());
                actionCopyLocation.put("Status", transferModel.getTransferStatus());
                Localytics.tagEvent("Action Copy Location", actionCopyLocation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a copy event keyed by type. It reads the same ActionTransferModel getters as
     * tagActionCopyLocation, so one filled model can feed both calls.
     */
    public void tagActionCopyType(ActionTransferModel transferModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionCopyType = new HashMap<String, String>();
                actionCopyType.put("Source", transferModel.getSource());
                actionCopyType.put("Destination", transferModel.getFileDestination());
                actionCopyType.put("Type", transferModel.getType());
                actionCopyType.put("Copy Size [MB]", transferModel.getSize());
                actionCopyType.put("# of files copied", transferModel.getTotalNumberOfFiles());
                actionCopyType.put("Status", transferModel.getTransferStatus());
                Localytics.tagEvent("Action Copy Type", actionCopyType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a FileType to its plural display label. fileType must not be null, because switching on
     * a null enum throws NullPointerException.
     */
    public String getFileType(FileType fileType) {
        String type;
        switch (fileType) {
            case IMAGE:
                type = "Photos";
                break;
            case AUDIO:
                type = "Music";
                break;
            case VIDEO:
                type = "Videos";
                break;
            case DOCUMENTS:
                type = "Documents";
                break;
            case APPS:
                type = "Apps";
                break;
            case ZIP:
                type = "Zipped Files";
                break;
            case MISC:
                type = "Miscellaneous Files";
                break;
            // FOLDER and any FileType constant not listed above both fall through to "Folder".
            default:
                type = "Folder";
                break;
        }
        return type;
    }

    /**
     * A variant of getFileType with fewer labels. APPS, ZIP, MISC and any other unlisted constant
     * keep the preset "Other" instead of becoming "Folder". A null argument throws
     * NullPointerException.
     */
    public String getFileTypeWhatsUp(FileType fileType) {
        String type = "Other";
        switch (fileType) {
            case IMAGE:
                type = "Photos";
                break;
            case AUDIO:
                type = "Music";
                break;
            case VIDEO:
                type = "Videos";
                break;
            case DOCUMENTS:
                type = "Documents";
                break;
            case FOLDER:
                type = "Folder";
                break;
        }
        return type;
    }

    /**
     * Maps a DocumentType to a short label. Constants not listed keep the preset "Other", and a
     * null argument throws NullPointerException.
     */
    public String getDocumentType(DocumentType fileType) {
        String type = "Other";
        switch (fileType) {
            case DOC:
                type = "Doc";
                break;
            case PDF:
                type = "Pdf";
                break;
            case PPT:
                type = "Ppt";
                break;
            case TEXT:
                type = "Text";
                break;
            case XLS:
                type = "Xls";
                break;
            case OTHER:
                type = "Other";
                break;
        }
        return type;
    }

    /**
     * Sends a move event keyed by location. It is built the same way as tagActionCopyLocation but
     * uses "Move" keys and the event name "Action Move Location".
     */
    public void tagActionMoveLocation(ActionTransferModel transferModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionMoveLocation = new HashMap<String, String>();
                actionMoveLocation.put("Source", transferModel.getSource());
                actionMoveLocation.put("Destination", transferModel.getFileDestination());
                actionMoveLocation.put("Type", transferModel.getType());
                actionMoveLocation.put("Move Size [MB]", transferModel.getSize());
                actionMoveLocation.put("# of files/foders moved", transferModel.getTotalNumberOfFiles());
                actionMoveLocation.put("Status", transferModel.getTransferStatus());
                Localytics.tagEvent("Action Move Location", actionMoveLocation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a move event keyed by type. It reads the same model fields as tagActionMoveLocation
     * and differs only in the count key and the event name.
     */
    public void tagActionMoveType(ActionTransferModel transferModel) {
        try {

            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionMoveType = new HashMap<String, String>();
                actionMoveType.put("Source", transferModel.getSource());
                actionMoveType.put("Destination", transferModel.getFileDestination());
                actionMoveType.put("Type", transferModel.getType());
                actionMoveType.put("Move Size [MB]", transferModel.getSize());
                actionMoveType.put("# of files moved", transferModel.getTotalNumberOfFiles());
                actionMoveType.put("Status", transferModel.getTransferStatus());
                Localytics.tagEvent("Action Move Type", actionMoveType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records which storage type the user added, sent as the single "Storage" attribute.
     */
    public void tagActionAddStorage(String storageType) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionAddStorage = new HashMap<String, String>();
                actionAddStorage.put("Storage", storageType);
                Localytics.tagEvent("Action Add Storage", actionAddStorage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The two int counts are turned into decimal strings because Localytics attributes must be
     * strings. The memory source is sent as given.
     */
    public void tagActionGeoLocation(String memorySource, int clusterCount, int photosCount) {
        try {

            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionGeoLocation = new HashMap<String, String>();
                actionGeoLocation.put("Source", memorySource);
                actionGeoLocation.put("# of Locatioin folders browsed", String.valueOf(clusterCount));
                actionGeoLocation.put("# of Photos viewed", String.valueOf(photosCount));
                Localytics.tagEvent("Action Geo Location", actionGeoLocation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a WhatsApp clean result. The type, count, size, source and status all come from the
     * model already as strings.
     */
    public void tagActionWhatsappClean(ActionWhatsappCleanModel whatsappCleanModel) {
        try {

            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionCleanWhatsapp = new HashMap<String, String>();
                actionCleanWhatsapp.put("Type", whatsappCleanModel.getType());
                actionCleanWhatsapp.put("# of Total files", whatsappCleanModel.getTotalNumberOfFiles());
                actionCleanWhatsapp.put("Total Size [MB]", whatsappCleanModel.getSize());
                actionCleanWhatsapp.put("Source", whatsappCleanModel.getSource());
                actionCleanWhatsapp.put("Status", whatsappCleanModel.getTransferStatus());
                Localytics.tagEvent("Action Whatsapp Clean", actionCleanWhatsapp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends phone junk clean counts under the event name "Action Delete Junk files". The total
     * size is passed on as the model supplies it.
     */
    public void tagActionPhoneJunkClean(ActionPhoneJunkCleanModel phoneJunkCleanModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionPhoneJunkClean = new HashMap<String, String>();
                actionPhoneJunkClean.put("No of cache files deleted", phoneJunkCleanModel.getCacheFilesCleanCount());
                actionPhoneJunkClean.put("No of residual junk files deleted", phoneJunkCleanModel.getResidualJunkFilesCleanCount());
                actionPhoneJunkClean.put("No of obsolute APK files deleted", phoneJunkCleanModel.getObsoluteApkFilesCleanCount());
                actionPhoneJunkClean.put("Total size of the junk deleted", phoneJunkCleanModel.getTotalCleanSize());
                Localytics.tagEvent("Action Delete Junk files", actionPhoneJunkClean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends storage info for one memory source. The event is sent only when opt-in is on, the
     * used-space percentage is valid and below total, the detail list is non-empty and the source
     * is one of the seven listed in the switch. Otherwise nothing is sent.
     */
    public void tagMemoryInfo(MemorySource memorySource, MemoryInfoModel memoryInfoModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> memoryInfo = new HashMap<String, String>();
                // Both values are raw byte counts. They are turned into whole gigabytes for the
                // event and used unrounded for the percentage.
                long usedMemory = memoryInfoModel.getUsedSpace();
                long totalMemory = memoryInfoModel.getTotalSpace();
                // Each count stays 0 unless a matching entry appears in the detail list, so types
                // with no entry are still reported as 0.
                long mPhotosCount = 0;
                long mVideosCount = 0;
                long mMusicCount = 0;
                long mDocumentCount = 0;
                long mZipCount = 0;
                long mMicellniousCount = 0;
                // Rounded to whole gigabytes. For example, a 64 GB total gives "64" and 300 MB
                // used gives "0".
                memoryInfo.put("Memory Total [GB]", String.valueOf(bytesToGeg(totalMemory)));
                memoryInfo.put("Memory Used [GB]", String.valueOf(bytesToGeg(usedMemory)));

                // For example, 32 GB used of 64 GB gives 50 and the attribute is added. A total of
                // 0 makes the ratio NaN, which casts to 0, but then usedMemory < totalMemory
                // fails, so the method returns without sending.
                int percentage = getUsedPercentage(usedMemory, totalMemory);
                // Returning here drops the whole event, including the gigabyte values already in
                // the map. Used space equal to or above total never produces an event.
                if (percentage >= 0 && usedMemory < totalMemory) {
                    memoryInfo.put("Memory Used [%]", String.valueOf(percentage));
                } else {
                    return;
                }

                List<MemoryDetailInformation> memoryDetailInformation = memoryInfoModel.getMemoryDetailInformation();
                // A null or empty detail list means no per-type counts and also no event, because
                // the tagEvent switch is inside this block.
                if (null != memoryDetailInformation && memoryDetailInformation.size() > 0) {
                    for (MemoryDetailInformation itemDetail : memoryDetailInformation) {
                        // Each case assigns and does not add. If the list holds two entries of the
                        // same file type, the later entry's count replaces the earlier one.
                        switch (itemDetail.getFileType()) {
                            case IMAGE:
                                mPhotosCount = itemDetail.getCount();
                                break;
                            case AUDIO:
                                mMusicCount = itemDetail.getCount();
                                break;
                            case VIDEO:
                                mVideosCount = itemDetail.getCount();
                                break;
                            case DOCUMENTS:
                                mDocumentCount = itemDetail.getCount();
                                break;
                            case ZIP:
                                mZipCount = itemDetail.getCount();
                                break;
                            // FOLDER, APPS, MISC and any other type all land here and overwrite
                            // each other. Only the last such entry's count is reported as
                            // miscellaneous.
                            default:
                                mMicellniousCount = itemDetail.getCount();
                                break;
                        }
                    }

                    memoryInfo.put("# of Photos", String.valueOf(mPhotosCount));
                    memoryInfo.put("# of Videos", String.valueOf(mVideosCount));
                    memoryInfo.put("# of Music", String.valueOf(mMusicCount));
                    memoryInfo.put("# of Documents", String.valueOf(mDocumentCount));
                    memoryInfo.put("# of Zip files", String.valueOf(mZipCount));
                    memoryInfo.put("# of Miscellaneous files", String.valueOf(mMicellniousCount));

                    // The memory source selects the event name, while all sources use the same
                    // attribute keys. A null source throws NullPointerException, which the outer
                    // catch swallows, so no event is sent.
                    switch (memorySource) {
                        case INTERNAL:
                            Localytics.tagEvent("Info Internal Memory", memoryInfo);
                            break;
                        case SDCARD:
                            Localytics.tagEvent("Info microSD Card", memoryInfo);
                            break;
                        case FENNEDEX:
                            Localytics.tagEvent("Info Dual Drive", memoryInfo);
                            break;
                        case BOX:
                            Localytics.tagEvent("Info Box", memoryInfo);
                            break;
                        case DROPBOX:
                            Localytics.tagEvent("Info Dropbox", memoryInfo);
                            break;
                        case GOOGLEDRIVE:
                            Localytics.tagEvent("Info Google Drive", memoryInfo);
                            break;
                        case ONEDRIVE:
                            Localytics.tagEvent("Info One Drive", memoryInfo);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the used share as a whole percent, rounded down, or -1 when the result falls outside
     * 0 to 100.
     */
    private int getUsedPercentage(long usedMemory, long totalMemory) {
        // Multiplying by 1.0 forces floating-point division before the cast truncates. For
        // example, 999 used of 1000 gives 99.9, which becomes 99.
        int percentage = (int) ((usedMemory * 1.0 / totalMemory) * 100);
        // A result above 100, such as used space larger than total, or below 0 is flagged as -1.
        // tagMemoryInfo treats -1 as a reason to skip the event.
        if (percentage > 100 || percentage < 0) {
            percentage = -1;
        }
        return percentage;
    }

    /**
     * Records where a new folder was created, sent as the single "Location" attribute.
     */
    public void tagActionNewFolder(String location) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionNewFolder = new HashMap<String, String>();
                actionNewFolder.put("Location", location);
                Localytics.tagEvent("Action New Folder", actionNewFolder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The sort field, sort order or view a file list was switched to.
     */
    public void tagSortByChangedEvent(SortField sortField) {
        // Sends the enum constant's declared name through name(). Renaming a SortField constant
        // changes the value reported.
        tagListOptionEvent("Sort By", sortField.name());
    }

    /**
     * Reports the SortOrder constant's declared name under the "Sort Order" key.
     */
    public void tagSortOrderChangedEvent(SortOrder sortOrder) {
        tagListOptionEvent("Sort Order", sortOrder.name());
    }

    /**
     * Reports the FileViewType constant's declared name under the "View" key.
     */
    public void tagViewChangedEvent(FileViewType fileViewType) {
        tagListOptionEvent("View", fileViewType.name());
    }

    /**
     * The shared body of the three list-option methods. Unlike the other tag methods it has no
     * try/catch, so any exception from the opt-in lookup or from Localytics goes back to the
     * caller.
     */
    private void tagListOptionEvent(String option, String value) {
        if (PreferencesManager.getInstance().isOptinAgreed()) {
            Map<String, String> listOption = new HashMap<String, String>();
            listOption.put(option, value);
            // All three list options share one event name. The single key in the map, "Sort By",
            // "Sort Order" or "View", tells them apart.
            Localytics.tagEvent("Action List Options", listOption);
        }
    }

    /**
     * Reports only how many files were compressed. The file metadata itself is not read or sent.
     */
    public void tagCompressEvent(List<IFileMetadata> compressedFiles) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionCompress = new HashMap<String, String>();
                // A null list throws NullPointerException here. The catch below swallows it, so no
                // event is sent.
                actionCompress.put("Number of files", String.valueOf(compressedFiles.size()));
                Localytics.tagEvent("Action Compress", actionCompress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a delete event with the type, file type and location strings supplied by the model.
     */
    public void tagActionFolderFileDelete(ActionFolderFileDeleteModel deleteModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionFolderFileDelete = new HashMap<String, String>();
                actionFolderFileDelete.put("Type", deleteModel.getType());
                actionFolderFileDelete.put("File type", deleteModel.getFileType());
                actionFolderFileDelete.put("Location", deleteModel.getLocation());
                Localytics.tagEvent("Action Folder/File delete", actionFolderFileDelete);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes a snapshot of four boolean settings when called and reports each as "On" or "Off".
     */
    public void tagActionSettings() {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionTagSettings = new HashMap<String, String>();
                // Fetches the same singleton already used for the opt-in check, to read the
                // individual settings.
                PreferencesManager preferencesManager = PreferencesManager.getInstance();
                actionTagSettings.put("Auto Launch app with Dual Drive", preferencesManager.getAppLaunchForFenneDex() ? "On" : "Off");
                actionTagSettings.put("Show system folders and files", preferencesManager.getShowSystemFoldersFiles() ? "On" : "Off");
                actionTagSettings.put("Whatsapp Clean Notification", preferencesManager.getKeyShowWhatsappCleanRemainder() ? "On" : "Off");
                actionTagSettings.put("Backup Files Notification", preferencesManager.getKeyBackupFilesReminder() ? "On" : "Off");
                Localytics.tagEvent("Action Settings", actionTagSettings);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the new state of the auto-backup switch as "On" or "Off".
     */
    public void tagAutoBackUpToggleEvent(boolean isAutoBackupOn) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("Auto Backup", isAutoBackupOn ? "On" : "Off");
                Localytics.tagEvent("Action Auto Backup Toggle", attributes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a share event, then empties the shared static share list. The reset happens only when
     * opt-in is on and the event call did not throw.
     */
    public void tagActionFileFolderShared(ActionFileFolderSharedModel folderSharedModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionTagFileShared = new HashMap<String, String>();
                actionTagFileShared.put("Type", folderSharedModel.getType());
                actionTagFileShared.put("File type", folderSharedModel.getFileType());
                actionTagFileShared.put("Location", folderSharedModel.getLocation());
                actionTagFileShared.put("Shared to", folderSharedModel.getSharedAppName());
                Localytics.tagEvent("Action File/Folder Shared", actionTagFileShared);
                // The list is cleared only if it exists and has entries, so a null list is left
                // alone and nothing fails here.
                if (null !=  LocalyticsConstants.sShareFileList) {
                    if (!LocalyticsConstants.sShareFileList.isEmpty()) {
                        LocalyticsConstants.sShareFileList.clear();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Both counts arrive as strings from the caller and are sent without being parsed or checked.
     */
    public void tagInfoManageApps(String totalApps, String appsUninstalled) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> infoManageApps = new HashMap<String, String>();
                infoManageApps.put("Total No of Apps", totalApps);
                infoManageApps.put("# of Apps Uninstalled", appsUninstalled);
                Localytics.tagEvent("Info Manage Apps", infoManageApps);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports how many times the tutorial was opened since the last report. It sends nothing while
     * the counter is zero.
     */
    public void tagInfoTutorial() {
        try {

            // The counter check stops an event with a count of 0 from being sent. When opt-in is
            // off, the counter is neither sent nor reset.
            if (PreferencesManager.getInstance().isOptinAgreed() && LocalyticsConstants.sTutorialOpened > 0) {
                Map<String, String> infoTutorial = new HashMap<String, String>();
                infoTutorial.put("No of Times Tutorial opened", String.valueOf(LocalyticsConstants.sTutorialOpened));
                Localytics.tagEvent("Info Tutorial", infoTutorial);
                // Resets the counter after sending, so each event covers only the openings since
                // the previous one. If tagEvent throws, this line is skipped and the count carries
                // over.
                LocalyticsConstants.sTutorialOpened = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a restore result with the same keys as the manual-backup event, under its own event
     * name.
     */
    public void tagActionRestoreBackup(ActionRestoreBackupModel restoreBackupModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionRestoreBackup = new HashMap<String, String>();
                actionRestoreBackup.put("Total Transfer Size [MB]", restoreBackupModel.getTotalTransferSize());
                actionRestoreBackup.put("Type", restoreBackupModel.getType());
                actionRestoreBackup.put("# of Total files", restoreBackupModel.getTotalCount());
                actionRestoreBackup.put("Destination", restoreBackupModel.getFileDestination());
                actionRestoreBackup.put("Status", restoreBackupModel.getTransferStatus());
                Localytics.tagEvent("Action Restore Backup", actionRestoreBackup);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records which music action was used, sent as the single "Type" attribute.
     */
    public void tagActionMusic(String type) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionMusic = new HashMap<String, String>();
                actionMusic.put("Type", type);
                Localytics.tagEvent("Action Music", actionMusic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a music browsing summary with time spent and a play count for each source. It then
     * resets the shared time counter and the two viewed-music collections, so the next session
     * starts from zero.
     */
    public void tagActionMusicBrowsing(ActionBrowsingModel browsingModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionMusicBrowsing = new HashMap<String, String>();
                actionMusicBrowsing.put("Format of the Audio files", browsingModel.getFormat());
                actionMusicBrowsing.put("Audio Time Spent [sec]", browsingModel.getTimeSpent());
                actionMusicBrowsing.put("Source", browsingModel.getSource());
                actionMusicBrowsing.put("# Music Listned Internal", browsingModel.getPhoneCount());
                actionMusicBrowsing.put("# Music Listned microsd card", browsingModel.getSDCardCount());
                actionMusicBrowsing.put("# Music Listned Dual Drive", browsingModel.getFenneDexCount());
                actionMusicBrowsing.put("# Music Listned Box", browsingModel.getBoxCount());
                actionMusicBrowsing.put("# Music Listned Dropbox", browsingModel.getDropBoxCount());
                actionMusicBrowsing.put("# Music Listned Google Drive", browsingModel.getGoogleDriveCount());
                actionMusicBrowsing.put("# Music Listned One Drive", browsingModel.getOneDriveCount());
                Localytics.tagEvent("Action Music Browsing", actionMusicBrowsing);
                // The reset comes after tagEvent. If building or sending the event throws, the
                // accumulated time and lists are kept.
                LocalyticsConstants.sMusicTimeSpentInSeconds = 0;
                if (LocalyticsConstants.localyticsViewedMusicInfo != null) {
                    if (!LocalyticsConstants.localyticsViewedMusicInfo.isEmpty()) {
                        LocalyticsConstants.localyticsViewedMusicInfo.clear();
                    }
                }

                if (LocalyticsConstants.localyticsViewedMusicInfoSource != null) {
                    if (!LocalyticsConstants.localyticsViewedMusicInfoSource.isEmpty()) {
                        LocalyticsConstants.localyticsViewedMusicInfoSource.clear();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a documents browsing summary, with the model's format sent under the "Type" key. It
     * then resets the time counter and three shared document collections.
     */
    public void tagActionDocumentsBrowsing(ActionBrowsingModel browsingModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionDocumentsBrowsing = new HashMap<String, String>();
                actionDocumentsBrowsing.put("Type", browsingModel.getFormat());
                actionDocumentsBrowsing.put("Documents Time Spent [sec]", browsingModel.getTimeSpent());
                actionDocumentsBrowsing.put("Source", browsingModel.getSource());
                actionDocumentsBrowsing.put("# Documents Viewed Internal", browsingModel.getPhoneCount());
                actionDocumentsBrowsing.put("# Documents Viewed microsd card", browsingModel.getSDCardCount());
                actionDocumentsBrowsing.put("# Documents Viewed Dual Drive", browsingModel.getFenneDexCount());
                actionDocumentsBrowsing.put("# Documents Viewed Box", browsingModel.getBoxCount());
                actionDocumentsBrowsing.put("# Documents Viewed Dropbox", browsingModel.getDropBoxCount());
                actionDocumentsBrowsing.put("# Documents Viewed Google Drive", browsingModel.getGoogleDriveCount());
                actionDocumentsBrowsing.put("# Documents Viewed One Drive", browsingModel.getOneDriveCount());
                Localytics.tagEvent("Action Documents Browsing", actionDocumentsBrowsing);
                // The time counter and the info, type and source collections are all reset here,
                // after the event is sent.
                LocalyticsConstants.sDocumentsTimeSpentInSeconds = 0;
                if (LocalyticsConstants.localyticsViewedDocumentsInfo != null) {
                    if (!LocalyticsConstants.localyticsViewedDocumentsInfo.isEmpty()) {
                        LocalyticsConstants.localyticsViewedDocumentsInfo.clear();
                    }
                }
                if (LocalyticsConstants.localyticsVieweDocumentsInfoType != null) {
                    if (!LocalyticsConstants.localyticsVieweDocumentsInfoType.isEmpty()) {
                        LocalyticsConstants.localyticsVieweDocumentsInfoType.clear();
                    }
                }
                if (LocalyticsConstants.localyticsVieweDocumentsInfoSource != null) {
                    if (!LocalyticsConstants.localyticsVieweDocumentsInfoSource.isEmpty()) {
                        LocalyticsConstants.localyticsVieweDocumentsInfoSource.clear();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a photo browsing summary with per-source view counts, then resets the photo time
     * counter and its two shared collections.
     */
    public void tagActionPhotosBrowsing(ActionBrowsingModel browsingModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionPhotosBrowsing = new HashMap<String, String>();
                actionPhotosBrowsing.put("Photo Format", browsingModel.getFormat());
                actionPhotosBrowsing.put("Photo Time Spent [sec]", browsingModel.getTimeSpent());
                actionPhotosBrowsing.put("Source", browsingModel.getSource());
                actionPhotosBrowsing.put("# Photos Viewed Internal", browsingModel.getPhoneCount());
                actionPhotosBrowsing.put("# Photos Viewed microsd card", browsingModel.getSDCardCount());
                actionPhotosBrowsing.put("# Photos Viewed Dual Drive", browsingModel.getFenneDexCount());
                actionPhotosBrowsing.put("# Photos Viewed Box", browsingModel.getBoxCount());
                actionPhotosBrowsing.put("# Photos Viewed Dropbox", browsingModel.getDropBoxCount());
                actionPhotosBrowsing.put("# Photos Viewed Google Drive", browsingModel.getGoogleDriveCount());
                actionPhotosBrowsing.put("# Photos Viewed One Drive", browsingModel.getOneDriveCount());
                Localytics.tagEvent("Action Photo Browsing", actionPhotosBrowsing);
                // Resets the time and the viewed collections only after tagEvent returns, matching
                // the other browsing methods.
                LocalyticsConstants.sPhotosTimeSpentInSeconds = 0;
                if (LocalyticsConstants.localyticsViewedPhotosInfo != null) {
                    if (!LocalyticsConstants.localyticsViewedPhotosInfo.isEmpty()) {
                        LocalyticsConstants.localyticsViewedPhotosInfo.clear();
                    }
                }
                if (LocalyticsConstants.localyticsViewePhotosInfoSource != null) {
                    if (!LocalyticsConstants.localyticsViewePhotosInfoSource.isEmpty()) {
                        LocalyticsConstants.localyticsViewePhotosInfoSource.clear();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a video browsing summary with per-source view counts, then resets the video time
     * counter and its two shared collections.
     */
    public void tagActionVideoBrowsing(ActionBrowsingModel browsingModel) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionVideoBrowsing = new HashMap<String, String>();
                actionVideoBrowsing.put("Format of the Video", browsingModel.getFormat());
                actionVideoBrowsing.put("Video Time Spent [sec]", browsingModel.getTimeSpent());
                actionVideoBrowsing.put("Source", browsingModel.getSource());
                actionVideoBrowsing.put("# Videos Viewed Internal", browsingModel.getPhoneCount());
                actionVideoBrowsing.put("# Videos Viewed microsd card", browsingModel.getSDCardCount());
                actionVideoBrowsing.put("# Videos Viewed Dual Drive", browsingModel.getFenneDexCount());
                actionVideoBrowsing.put("# Videos Viewed Box", browsingModel.getBoxCount());
                actionVideoBrowsing.put("# Videos Viewed Dropbox", browsingModel.getDropBoxCount());
                actionVideoBrowsing.put("# Videos Viewed Google Drive", browsingModel.getGoogleDriveCount());
                actionVideoBrowsing.put("# Videos Viewed One Drive", browsingModel.getOneDriveCount());
                Localytics.tagEvent("Action Video Browsing", actionVideoBrowsing);
                // Resets the time and the viewed collections after sending. The model carries its
                // own copy of the figures in the event.
                LocalyticsConstants.sVideosTimeSpentInSeconds = 0;
                if (LocalyticsConstants.localyticsViewedVideosInfo != null) {
                    if (!LocalyticsConstants.localyticsViewedVideosInfo.isEmpty()) {
                        LocalyticsConstants.localyticsViewedVideosInfo.clear();
                    }
                }
                if (LocalyticsConstants.localyticsVieweVideosInfoSource != null) {
                    if (!LocalyticsConstants.localyticsVieweVideosInfoSource.isEmpty()) {
                        LocalyticsConstants.localyticsVieweVideosInfoSource.clear();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records how the app was launched, sent as the single "Type" attribute.
     */
    public void tagActionAppLaunch(String type) {
        try {

            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionVideoBrowsing = new HashMap<String, String>();
                actionVideoBrowsing.put("Type", type);
                Localytics.tagEvent("Action App Launch", actionVideoBrowsing);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports only where the search was launched from. The model's other data, if any, is not
     * sent.
     */
    public void tagActionSearch(ActionSearchModel searchModel) {
        try {

            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Map<String, String> actionSearch = new HashMap<String, String>();
                actionSearch.put("Source", searchModel.getSearchLaunchSource());
                Localytics.tagEvent("Action Search", actionSearch);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends the Dual Drive help counters, then resets both static counters to zero after sending.
     */
    public void tagActionFenneDexHelp() {
        try {

            // Only the tutorial counter controls whether the event is sent. The OTG settings count
            // is sent alongside it even when it is 0, and when the tutorial counter is 0 the OTG
            // count is neither sent nor reset.
            if (PreferencesManager.getInstance().isOptinAgreed() && LocalyticsConstants.sFenneDexTutorialLaunchCount > 0) {
                Map<String, String> actionFenneDexHelp = new HashMap<String, String>();
                actionFenneDexHelp.put("No of times tutorial is opened", String.valueOf(LocalyticsConstants.sFenneDexTutorialLaunchCount));
                actionFenneDexHelp.put("Deeplinking to system settings to enable OTG", String.valueOf(LocalyticsConstants.sSettingsForOTGLaunchCount));
                Localytics.tagEvent("Action Dual Drive Help", actionFenneDexHelp);
                LocalyticsConstants.sFenneDexTutorialLaunchCount = 0;
                LocalyticsConstants.sSettingsForOTGLaunchCount = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records a screen view through Localytics.tagScreen, using the given path as the screen name.
     * Like the other tag methods, it is gated by opt-in and swallows any exception.
     */
    public void tagScreen(String destinationPath) {
        try {
            if (PreferencesManager.getInstance().isOptinAgreed()) {
                Localytics.tagScreen(destinationPath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
