/*
 * Mutable holder of a folder name, a folder path and the flag reported by isNimbusFile. The only
 * constructor sets all three, so the field initializers never show, and each setter replaces one
 * field without any checks.
 */
package com.valtalix.construct;

public class AddToItem {

    private boolean mIsNimbus = true;
    private String mFolderName = "";
    private String mFolderPath = "";

    public AddToItem(boolean isNimbus, String folderName, String folderPath) {
	mIsNimbus = isNimbus;
	mFolderName = folderName;
	mFolderPath = folderPath;
    }

    public boolean isNimbusFile() {
	return mIsNimbus;
    }

    public String getFolderName() {
	return mFolderName;
    }
    
    public String getFolderPath() {
	return mFolderPath;
    }

    public void setIsNimbus(boolean isNimbus) {
	mIsNimbus = isNimbus;
    }

    public void setFolderName(String folderName) {
	mFolderName = folderName;
    }
    
    public void setFolderPath(String folderPath) {
	mFolderPath = folderPath;
    }
}
