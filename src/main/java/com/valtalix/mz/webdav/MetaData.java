/*
 * Mutable holder for one listed remote entry: name, path, size, dates, type, directory flag and
 * hash values, read and written only through getters and setters. Two accessor pairs share one
 * field: getFileSize/setFileSize and getBytes/setBytes both use fileSize. The two hashes are kept
 * apart. The long hashCode field uses gethashCode() and sethashCode(long). The BigInteger hash
 * uses gethashCode(boolean) and sethashCode(BigInteger), and its boolean argument is ignored.
 * Neither hash is Object.hashCode().
 */
package com.valtalix.mz.webdav;

import java.math.BigInteger;

public class MetaData {

	long modifiedDate;

	public long getModifiedDate() {
		return modifiedDate;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	private int fileType;
	long fileSize;

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	String mimeType;

	String FileName;
	boolean isDir;
	boolean isScanned;
	long hashCode;
	BigInteger hash;
	int status;
	String contentType;

	String Fullpath;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public boolean getisDir() {
		return isDir;
	}

	public void setisDir(boolean isDir) {
		this.isDir = isDir;
	}

	public boolean getisScanned() {
		return isScanned;
	}

	public void setisScanned(boolean isScanned) {
		this.isScanned = isScanned;
	}

	public long getBytes() {
		return fileSize;
	}

	public void setBytes(long bytes) {
		this.fileSize = bytes;
	}

	public long gethashCode() {
		return hashCode;
	}

	/**
	 * The boolean only picks this overload; any value returns the BigInteger field.
	 */
	public BigInteger gethashCode(boolean val) {
		return hash;
	}

	public void sethashCode(long hashCode) {
		this.hashCode = hashCode;
	}

	public void sethashCode(BigInteger hashCode) {
		this.hash = hashCode;
	}

	public String getFilePath() {
		return Fullpath;
	}

	public void setFilePath(String filepath) {
		this.Fullpath = filepath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String ct) {
		contentType = ct;
	}
}
