package app.files;

import app.browse.TreeNode;
import app.clipboard.ClipboardState;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

/**
 * Builds the error nodes that are shown to the user. Each method resolves its message from the app
 * context at call time and returns a new TreeNode, so no two callers share a node.
 */
public class ErrorFactory {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ErrorFactory instance;

    public static ErrorFactory getInstance() {
        if (instance == null) {
            instance = new ErrorFactory();
        }

        return instance;
    }

    public TreeNode operationNotAvailableError() {
        // BaseApp must already hold an app context before any method here runs.
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public TreeNode notAvailableOnKitkatError(String fileName) {
        // The second argument selects a different TreeNode constructor. The message is still only
        // the string resource.
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_not_available_kitkat_device), fileName);
    }

    public TreeNode fileNotExistError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_not_exist));
    }

    public TreeNode scopedDirectoryAccessError(ClipboardState.ItemAction itemAction) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_scoped_directory_access),  itemAction);
    }

    public TreeNode sourceNotConnectedError(String sourceName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), sourceName);
    }

    public TreeNode noSpaceError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.no_space));
    }

    public TreeNode storageAccessFrameworkError(ClipboardState.ItemAction itemAction) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_storage_access_framework),  itemAction);
    }

    public TreeNode unmountingError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_unmounting));
    }

    public TreeNode socialMediaError() {
        // Passes false after the message, as networkError does. The other errors pass only the
        // message or a detail value.
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_social_media), false);
    }

    public TreeNode canceledError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    public TreeNode cantPerformWithoutGrantError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_cant_perform_without_grant_access));
    }

    public TreeNode rootFolderNotAvailableError(String rootFolder) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_not_available_root_folder), rootFolder);
    }

    public TreeNode copyingStreamError(String fileName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_copying_stream), fileName);
    }

    public TreeNode credentialError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_credential));
    }

    public TreeNode destinationNotFolderError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_destination_not_folder));
    }

    public TreeNode deviceNotDetectedError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_device_not_detected));
    }

    public TreeNode provideSdCardAccessError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_provide_access_to_sd_card));
    }

    public TreeNode driveNotSupportedError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_drive_not_supported));
    }

    public TreeNode fileAlreadyExistsError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_already_exists));
    }

    public TreeNode fileCantBeCopiedItselfError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_cant_be_copied_itself));
    }

    public TreeNode copyingFileError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_copying_file));
    }

    public TreeNode skippedError(int skippedFiles) {
        // The count is handed to TreeNode as an int and is not formatted into the message here.
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_skipped), skippedFiles);
    }

    public TreeNode creatingFileError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    public TreeNode deletingFileError(String fileName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_deleting_file), fileName);
    }

    public TreeNode fileDownloadError(String fileName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_download), fileName);
    }

    public TreeNode movingFileError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_moving_file));
    }

    public TreeNode renameFileError(String fileName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_rename_file), fileName);
    }

    public TreeNode fileSizeLimitExceededError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_size_limit_exceeded));
    }

    public TreeNode fileUploadError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_upload));
    }

    public TreeNode fileUriError(String filePath) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_uri), filePath);
    }

    public TreeNode listFilesError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_list_files));
    }

    public TreeNode mountingError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_mounting));
    }

    public TreeNode networkError(){
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_network), false);
    }
}
