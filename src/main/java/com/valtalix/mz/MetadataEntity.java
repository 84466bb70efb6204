/*
 * Holds the metadata of one file through plain getters and setters: cloud id, local and cloud
 * paths, a cloud thumbnail path, size, file type, MIME type, modification time, a return code and
 * message, a description, a converted path, a unique value and a downloadCopyItem value that
 * starts at 0. Because it is Serializable, a whole instance can be written out, including its File
 * field. The file name is the only value computed rather than stored, and it is derived lazily
 * from the local path when no name has been set.
 */
package com.valtalix.mz;

import java.io.File;
import java.io.Serializable;

public class MetadataEntity implements Serializable {

	/**
	 * Fixed serialization version, so serialized instances still load after compatible changes to
	 * the class.
	 */
	private static final long	serialVersionUID	= 1L;

	private String				cloudId;

	private String				fileName;

	private long				fileSize;

	private String              cloudFilePath;

	private String              localFilePath;

	private String 				cloudThumbnailPath;

	/**
	 * File built from localFilePath; it is used only to take the name from the path.
	 */
	private File				filePathUtil;
	
	private int returnCode;
	
	private String returnMessage;
	
	private String description;
	
	private String convertedFilePath;
	
	private String mimeType;
	
	private long modifiedDate;

	private int fileType;

	private boolean isBackupToCloud;

	private String uniqueValue;

	private int downloadCopyItem;
	
	public String getUniqueValue() {
		return uniqueValue;
	}

	public void setUniqueValue(String uniqueValue) {
		this.uniqueValue = uniqueValue;
	}
	

	public String getConvertedFilePath() {
		return convertedFilePath;
	}

	public void setConvertedFilePath(String convertedFilePath) {
		this.convertedFilePath = convertedFilePath;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public boolean isBackupToCloud() {
		return isBackupToCloud;
	}

	public void setBackupToCloud(boolean isBackupToCloud) {
		this.isBackupToCloud = isBackupToCloud;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public MetadataEntity()
	{
		downloadCopyItem=0;
	}
	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	/**
	 * When no name was set, the name is taken from the last path segment of localFilePath, for
	 * example "/sdcard/a/b.jpg" gives "b.jpg", and cached in fileName. A later setLocalFilePath
	 * does not refresh a name that was already cached.
	 */
	public String getFileName() {
		if (fileName == null && localFilePath != null) {
			filePathUtil = new File(localFilePath);
			fileName = filePathUtil.getName();
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Alias for getFileSize; both read the same fileSize field.
	 */
	public long getBytes() {
		return fileSize;
	}

	/**
	 * Alias for setFileSize; both write the same fileSize field.
	 */
	public void setBytes(long bytes) {
		this.fileSize = bytes;
	}

	public String  getCloudFilePath() {
		return cloudFilePath;
	}

	public void setCloudFilePath(String  path) {
		this.cloudFilePath = path;
	}

	/**
	 * filePath must not be null, since the java.io.File constructor throws NullPointerException on
	 * a null path.
	 */
	public MetadataEntity(String filePath) {
		this.localFilePath = filePath;
		this.filePathUtil = new File(filePath);
		downloadCopyItem=0;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setCloudThumbnailPath(String cloudThumbnailPath) {
		this.cloudThumbnailPath = cloudThumbnailPath;
	}

	public String getCloudThumbnailPath() {
		return cloudThumbnailPath;
	}

	public void setDownloadCopyItem(int value)
	{
		downloadCopyItem=value;
	}

	public int getDownloadCopyItem()
	{
		return downloadCopyItem;
	}
}
