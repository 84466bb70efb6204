/*
 * Turns failures in file operations into error values whose text comes from the app's string
 * resources, fetched through the application context that BaseApp holds. Callers get the shared
 * instance from getInstance and then call a factory method. Every method builds a new object and
 * looks up its string on every call, so nothing except the instance is cached. The first group
 * returns TreeNode values and the second returns AppException values. Many methods share one
 * resource, so different names often give the same text. Extra details such as a file name, a
 * count or a clipboard action go to the constructor as a separate argument and are not formatted
 * into the string here.
 */
package app.files;

import app.browse.TreeNode;
import base.AppException;
import clipboard.ClipboardState;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

public class ErrorFactory {

    /**
     * Holds the single shared factory; it stays null until the first getInstance call.
     */
    private static ErrorFactory instance;

    /**
     * Creates the instance on the first call, while the field is still null, and returns that same
     * object on every later call.
     */
    public static ErrorFactory getInstance() {
        if (instance == null) {
            instance = new ErrorFactory();
        }

        return instance;
    }

    /**
     * Builds a TreeNode that carries only the message text, with no second argument. The same
     * resource backs operationNotAvailable and seven argument-free AppException methods further
     * down.
     */
    public TreeNode operationNotAvailableError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    /**
     * The file name goes to the constructor as a second argument, and the text is fetched without
     * format arguments. unsupportedVersion builds an AppException from the same resource but
     * without any name.
     */
    public TreeNode notAvailableOnKitkatError(String fileName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_not_available_kitkat_device), fileName);
    }

    public TreeNode fileNotExistError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_file_not_exist));
    }

    /**
     * Pairs the scoped-directory message with the clipboard ItemAction that was being carried out.
     * getErrorFor builds the AppException form from the same resource and the same kind of
     * argument.
     */
    public TreeNode scopedDirectoryAccessError(ClipboardState.ItemAction itemAction) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_scoped_directory_access),  itemAction);
    }

    /**
     * Keeps the source name next to the message. notConnectedError gives the same pair as an
     * AppException, while uploadNotConnectedError uses the same text with no name.
     */
    public TreeNode sourceNotConnectedError(String sourceName) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), sourceName);
    }

    public TreeNode noSpaceError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.no_space));
    }

    /**
     * Built the same way as scopedDirectoryAccessError, but with the storage-access-framework
     * message; getSafErrorFor is its AppException counterpart.
     */
    public TreeNode storageAccessFrameworkError(ClipboardState.ItemAction itemAction) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_storage_access_framework),  itemAction);
    }

    public TreeNode unmountingError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_unmounting));
    }

    /**
     * Passes a literal false as the second argument. networkError is the only other TreeNode
     * builder here that does this, and what the flag means is defined by TreeNode.
     */
    public TreeNode socialMediaError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_social_media), false);
    }

    /**
     * Canceled message with no argument. The five AppException methods near the end that take an
     * int produce this same text.
     */
    public TreeNode canceledError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    public TreeNode cantPerformWithoutGrantError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_cant_perform_without_grant_access));
    }

    public TreeNode rootFolderNotAvailableError(String rootFolder) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_not_available_root_folder), rootFolder);
    }

    /**
     * Keeps the file name with the stream-copy message. ioFailure and writeFailed reuse this
     * resource as AppException values but carry no name.
     */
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

    /**
     * Passes the count as a separate int argument, for example 4 when four files were skipped.
     * getString is called without format arguments, so this method never puts the number into the
     * text.
     */
    public TreeNode skippedError(int skippedFiles) {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_skipped), skippedFiles);
    }

    public TreeNode creatingFileError() {
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    /**
     * deleteError, deleteFailed and getDeleteFailed build the same message with the same file-name
     * argument, as AppException values.
     */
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

    /**
     * Carries the false flag, like socialMediaError. noNetworkError, getNoNetworkError,
     * offlineError and fileUnavailable build AppException values from this network resource.
     */
    public TreeNode networkError(){
        return new TreeNode(BaseApp.getAppContext().getString(R.string.error_network), false);
    }

    /**
     * From here on, methods return AppException instead of TreeNode. This method and the next
     * three all give the file-not-exist text with no argument, the same text fileNotExistError
     * puts into a TreeNode.
     */
    public AppException fileNotFound() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_not_exist));
    }

    public AppException fileNotFoundError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_not_exist));
    }

    public AppException getFileNotFound() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_not_exist));
    }

    public AppException itemNotFoundError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_not_exist));
    }

    /**
     * The five methods from notEnoughSpace to quotaExceededError all give the no_space text, which
     * noSpaceError also uses.
     */
    public AppException notEnoughSpace() {
        return new AppException(BaseApp.getAppContext().getString(R.string.no_space));
    }

    public AppException insufficientSpaceError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.no_space));
    }

    public AppException getInsufficientSpace() {
        return new AppException(BaseApp.getAppContext().getString(R.string.no_space));
    }

    public AppException quotaError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.no_space));
    }

    public AppException quotaExceededError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.no_space));
    }

    /**
     * alreadyExists, getAlreadyExists and folderExistsError share the file-already-exists
     * resource, so a folder conflict shows the same text as a file conflict.
     */
    public AppException alreadyExists() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_already_exists));
    }

    public AppException getAlreadyExists() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_already_exists));
    }

    public AppException folderExistsError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_already_exists));
    }

    /**
     * This method and the next two give the same cannot-copy-into-itself text as
     * fileCantBeCopiedItselfError.
     */
    public AppException copyIntoSelf() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_cant_be_copied_itself));
    }

    public AppException cannotCopyIntoSelf() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_cant_be_copied_itself));
    }

    public AppException getCannotCopyIntoSelf() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_cant_be_copied_itself));
    }

    /**
     * copyError, copyFailed and getCopyFailed all use the copying-file resource with no argument.
     */
    public AppException copyError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_copying_file));
    }

    public AppException copyFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_copying_file));
    }

    public AppException getCopyFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_copying_file));
    }

    /**
     * The six methods from here to getContactsBackupFailed share error_creating_file. The
     * contacts-backup methods therefore show the same creation message as a failed folder or
     * document.
     */
    public AppException createFolderError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    public AppException createFolderFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    public AppException getCreateFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    public AppException documentNotCreated() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    public AppException contactsBackupFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    public AppException getContactsBackupFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_creating_file));
    }

    /**
     * Takes the file name as a second constructor argument, just as deletingFileError does for
     * TreeNode.
     */
    public AppException deleteError(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_deleting_file), fileName);
    }

    public AppException deleteFailed(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_deleting_file), fileName);
    }

    public AppException getDeleteFailed(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_deleting_file), fileName);
    }

    /**
     * destinationNotFolder, notAFolder, getNotAFolder and getNotADirectory all give the
     * destination-not-folder text.
     */
    public AppException destinationNotFolder() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_destination_not_folder));
    }

    public AppException notAFolder() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_destination_not_folder));
    }

    public AppException getNotAFolder() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_destination_not_folder));
    }

    public AppException getNotADirectory() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_destination_not_folder));
    }

    /**
     * downloadError, downloadServerError and saveFileError keep the file name with the download
     * message. downloadFailedError, further down, uses the same text without a name.
     */
    public AppException downloadError(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_download), fileName);
    }

    public AppException downloadServerError(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_download), fileName);
    }

    public AppException saveFileError(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_download), fileName);
    }

    public AppException downloadFailedError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_download));
    }

    /**
     * This method and the next two give the rename message with the file name as a separate
     * argument.
     */
    public AppException renameError(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_rename_file), fileName);
    }

    public AppException renameFailed(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_rename_file), fileName);
    }

    public AppException getRenameFailed(String fileName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_rename_file), fileName);
    }

    /**
     * listError, listingFailed and metadataError share the list-files resource, so a metadata
     * failure reads as a listing failure.
     */
    public AppException listError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_list_files));
    }

    public AppException listingFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_list_files));
    }

    public AppException metadataError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_list_files));
    }

    /**
     * moveError and moveFailed give the same moving-file text; uploadError follows with the upload
     * text.
     */
    public AppException moveError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_moving_file));
    }

    public AppException moveFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_moving_file));
    }

    public AppException uploadError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_upload));
    }

    /**
     * Same pair of source-name message and name as sourceNotConnectedError, but as an
     * AppException.
     */
    public AppException notConnectedError(String sourceName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_source_not_connected), sourceName);
    }

    public AppException uploadNotConnectedError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_source_not_connected));
    }

    /**
     * Uses the device-not-detected resource, the same text that deviceNotDetectedError puts into a
     * TreeNode.
     */
    public AppException getDeviceNotMounted() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_device_not_detected));
    }

    public AppException getDriveNotSupported() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_drive_not_supported));
    }

    /**
     * Uses the file-size-limit resource, the same as fileSizeLimitExceededError.
     */
    public AppException getFileTooLarge() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_file_size_limit_exceeded));
    }

    /**
     * permissionDenied, getPermissionDenied and accessRevoked share the grant-access resource that
     * cantPerformWithoutGrantError uses.
     */
    public AppException permissionDenied() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_cant_perform_without_grant_access));
    }

    public AppException getPermissionDenied() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_cant_perform_without_grant_access));
    }

    public AppException accessRevoked() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_cant_perform_without_grant_access));
    }

    /**
     * The four methods from getAuthError to logoutError all give the credential text. authFailed,
     * further down, uses the login-error resource instead.
     */
    public AppException getAuthError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_credential));
    }

    public AppException getNoAccountError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_credential));
    }

    public AppException getAccountPickerError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_credential));
    }

    public AppException logoutError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_credential));
    }

    public AppException noNetworkError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_network));
    }

    public AppException getNoNetworkError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_network));
    }

    /**
     * The only network-message builder that keeps a source name as a second argument.
     */
    public AppException offlineError(String sourceName) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_network), sourceName);
    }

    /**
     * The only method in this class that reads error_memory_info.
     */
    public AppException storageInfoError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_memory_info));
    }

    public AppException unsupportedVersion() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_not_available_kitkat_device));
    }

    public AppException ioFailure() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_copying_stream));
    }

    public AppException writeFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_copying_stream));
    }

    /**
     * getNotSupported and the six methods after it, down to getDefaultError, all give the
     * operation-not-available text with no argument.
     */
    public AppException getNotSupported() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public AppException unmountNotSupported() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public AppException unknownError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public AppException genericError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public AppException getGenericError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public AppException getGeneralError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    public AppException getDefaultError() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available));
    }

    /**
     * Uses str_login_error, the same resource that Messages.loginFailedMessage returns as a plain
     * string.
     */
    public AppException authFailed() {
        return new AppException(BaseApp.getAppContext().getString(R.string.str_login_error));
    }

    /**
     * Reads the error_social_media resource, the same text as socialMediaError, but without the
     * false flag.
     */
    public AppException generic() {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_social_media));
    }

    /** Reported when the device is offline. */
    public AppException fileUnavailable() {
        // Builds its AppException from error_network, the same resource as noNetworkError.
        return new AppException(BaseApp.getAppContext().getString(R.string.error_network));
    }

    /**
     * The only member of the operation-not-available family that passes an argument, here the
     * path.
     */
    public AppException operationNotAvailable(String path) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_operation_not_available), path);
    }

    /**
     * The choice made on a name conflict; only 3, cancel, ends the operation with an error.
     */
    public AppException fileConflict(int choice) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    /**
     * The choice made on a name conflict; only 3, cancel, ends the operation with an error.
     */
    public AppException duplicateError(int choice) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    /**
     * The choice made on a name conflict; only 3, cancel, ends the operation with an error.
     */
    public AppException duplicateActionError(int choice) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    /**
     * The choice made on a name conflict; only 3, cancel, ends the operation with an error.
     */
    public AppException errorCode(int choice) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    /**
     * The choice made on a name conflict; only 3, cancel, ends the operation with an error.
     */
    public AppException getErrorByCode(int choice) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_canceled));
    }

    /**
     * AppException counterpart of scopedDirectoryAccessError, with the same resource and
     * ItemAction argument.
     */
    public AppException getErrorFor(ClipboardState.ItemAction itemAction) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_scoped_directory_access), itemAction);
    }

    /**
     * AppException counterpart of storageAccessFrameworkError.
     */
    public AppException getSafErrorFor(ClipboardState.ItemAction itemAction) {
        return new AppException(BaseApp.getAppContext().getString(R.string.error_storage_access_framework), itemAction);
    }

    /**
     * Returns a new Messages object on every call; that class holds no fields, so each instance
     * behaves the same.
     */
    public Messages getMessages() {
        return new Messages();
    }

    /**
     * Messages that callers wrap into errors of their own.
     */
    public static class Messages {
        /**
         * Returns the raw str_login_error text, looked up on each call; authFailed wraps this same
         * resource in an AppException.
         */
        public String loginFailedMessage() {
            return BaseApp.getAppContext().getString(R.string.str_login_error);
        }
    }
}
