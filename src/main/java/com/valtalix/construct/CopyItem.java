/*
 * Mutable record of one file path with a directory flag and the flag reported by isNimbusFile. The
 * single constructor overwrites every field initializer, and each setter changes one field at a
 * time.
 */
package com.valtalix.construct;

public class CopyItem {

    private boolean mIsDIR = false;
    private boolean mIsNimbus = true;
    private String mFilePath = "";

    public CopyItem(boolean isdir, boolean isNimbus, String filePath) {
	mIsDIR = isdir;
	mIsNimbus = isNimbus;
	mFilePath = filePath;
    }

    public boolean isDIR() {
	return mIsDIR;
    }
    
    public boolean isNimbusFile() {
	return mIsNimbus;
    }

    public String getFilePath() {
	return mFilePath;
    }

    public void setIsDIR(boolean isDIR) {
	mIsDIR = isDIR;
    }
    
    public void setIsNimbus(boolean isNimbus) {
	mIsNimbus = isNimbus;
    }

    public void setFilePath(String filePath) {
	mFilePath = filePath;
    }
}
