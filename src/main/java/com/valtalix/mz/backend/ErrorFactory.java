package com.valtalix.mz.backend;

import android.content.Intent;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;

/**
 * Builds user-facing Error objects; each message is looked up from string resources at call time.
 */
public class ErrorFactory {

  private static ErrorFactory errorFactory;

  /**
   * Lazily creates one shared instance on first call; later calls return that same object.
   */
  public static ErrorFactory getInstance() {
    if (errorFactory == null) {
      errorFactory = new ErrorFactory();
    }
    return errorFactory;
  }

  public Error getDeviceNotConnectedError() {
    return new Error(BaseApp.getContext().getString(R.string.error_device_not_detected));
  }

  public Error getDriveNotSupportedError() {
    return new Error(BaseApp.getContext().getString(R.string.error_drive_not_supported));
  }

  /**
   * The drive name is passed alongside the message rather than formatted into it.
   */
  public Error getSourceNotConnectedError(String connectedDriveName) {
    return new Error(BaseApp.getContext().getString(R.string.error_source_not_connected),connectedDriveName);
  }

  public Error getListFilesGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_list_files));
  }

  public Error getShareableLinkGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_fetching_link_to_share));
  }

  /**
   * No resource text is loaded here; the intent and request code travel with the error instead.
   */
  public Error getNeedsAuthorizationError(Intent intent, int requestCode) {
    return new NeedsExternalAuthorizationError("",intent,requestCode);
  }

  public Error getUnmountGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_unmounting));
  }

  public Error getOriginalFileNotExistsError() {
    return new Error(BaseApp.getContext().getString(R.string.error_file_not_exist));
  }

  /**
   * Used when the chosen folder is a root that cannot be picked; name identifies it.
   */
  public Error getCantPickRootError(String name) {
    return new Error(BaseApp.getContext().getString(R.string.error_not_available_root_folder),
        name);
  }

  public Error getFileCopyGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_copying_file));
  }

  public Error getDestinationNotFolderError() {
    return new Error(BaseApp.getContext().getString(R.string.error_destination_not_folder));
  }

  public Error getFileCantBeCopiedIntoItselfError() {
    return new Error(BaseApp.getContext().getString(R.string.error_file_cant_be_copied_itself));
  }

  /**
   * Uses the same message as getFileAlreadyExistsError; only this one also carries the clashing
   * source metadata.
   */
  public Error getFolderAlreadyExistsError(IFileMetadata source) {
    return new Error(BaseApp.getContext().getString(R.string.error_file_already_exists), source);
  }

  public Error getFileCreateGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_creating_file));
  }
  public Error getSpaceError(){
    return new Error(BaseApp.getContext().getString(R.string.no_space));
  }

  public Error getFileAlreadyExistsError() {
    return new Error(BaseApp.getContext().getString(R.string.error_file_already_exists));
  }

  public Error getFileUriGenericError(String filePath) {
    return new Error(BaseApp.getContext().getString(R.string.error_file_uri), filePath);
  }

  public Error getCopyStreamGenericError(String path) {
    return new Error(BaseApp.getContext().getString(R.string.error_copying_stream), path);
  }

  public Error getFileDownloadGenericError(String fromSource) {
    return new Error(BaseApp.getContext().getString(R.string.error_file_download),fromSource);
  }

  public Error getFileRenameGenericError(String source) {
    return new Error(BaseApp.getContext().getString(R.string.error_rename_file), source);
  }

  public  Error getFileUploadGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_file_upload));
  }

  public Error getFileDeletionGenericError(String sourceImageName) {
    return new Error(BaseApp.getContext().getString(R.string.error_deleting_file),  sourceImageName);
  }

  public Error getDidNotPickSDCardRootAuthorizationError() {
    return new Error(BaseApp.getContext().getString(R.string.error_provide_access_to_sd_card));
  }

  public Error getCanceledSDCardAuthorizationError() {
    return new Error(BaseApp.getContext().getString(
        R.string.error_cant_perform_without_grant_access));
  }

  public Error getOperationNotAvailable() {
    return new Error(BaseApp.getContext().getString(R.string.error_operation_not_available));
  }

  public Error getFileMoveGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_moving_file));
  }

  public Error getFileSizeLimitExceedError() {
    return new Error(BaseApp.getContext().getString(R.string.error_file_size_limit_exceeded));
  }

  /**
   * The operation name is attached so the caller can say which action the device version blocks.
   */
  public Error getOperationNotAvailableOnKitKat(final String operation) {
    return new Error(BaseApp.getContext().getString(R.string.error_not_available_kitkat_device),operation);
  }

  /**
   * Passes false as the second argument, unlike most errors here; getNetWorkError does the same.
   */
  public Error getBackupError() {
    return new Error(BaseApp.getContext().getString(R.string.error_social_media), false);
  }

  public Error getMountGenericError() {
    return new Error(BaseApp.getContext().getString(R.string.error_mounting));
  }

  public Error getCredentialError() {
    return new Error(BaseApp.getContext().getString(R.string.error_credential));
  }


  public Error getCanceledAuthorizationError() {
    return new Error(BaseApp.getContext().getString(R.string.error_canceled));
  }

  public Error getNetWorkError() {
    return new Error(BaseApp.getContext().getString(R.string.error_network), false);
  }
}
