/*
 * Represents an error to report: a message, a flag for whether it shows on the transfer screen,
 * and optionally a file, an id, a memory source, and lists of nested errors and copied files. The
 * list constructors build a group with no message, whose getError and getLastError return the
 * first and last nested entries. Equality and hashing use only the message, compared without
 * regard to case.
 */
package com.valtalix.mz.backend.model.error;

import android.text.TextUtils;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.enums.MemorySource;

import java.util.List;

public class Error {
    private String mMessage;
    private boolean mShowOnTransferScreen;
    private IFileMetadata fileMetadata;
    private String id;
    private MemorySource memorySource;
    private List<Error> mErrorList;
    /**
     * Protected, unlike the other fields, and set only by the three-argument list constructor; it
     * is null in every other case.
     */
    protected List<UpdatedFileModel> mCopyFileList;

    /**
     * Leaves mMessage null, so this group never equals another distinct Error and its hash is 0.
     */
    public Error(String id, List<Error> errorList) {
        this.fileMetadata = null;
        this.id = id;
        this.mShowOnTransferScreen = true;
        this.mMessage = null;
        this.memorySource = null;
        mErrorList = errorList;
    }

    public Error(String id, List<Error> errorList, List<UpdatedFileModel> copyFileList) {
        this.fileMetadata = null;
        this.id = id;
        this.mShowOnTransferScreen = true;
        this.mMessage = null;
        this.memorySource = null;
        mErrorList = errorList;
        mCopyFileList = copyFileList;
    }

    /**
     * Delegates to the (message, boolean) constructor, so the screen flag is true; memorySource
     * and both lists stay null.
     */
    public Error(String message) {
        this(message, true);
        this.fileMetadata = null;
        this.id = null;
    }


    /**
     * None of the message constructors sets mErrorList, so getError and getLastError return null
     * for them.
     */
    public Error(String message, String id) {
        this.mMessage = message;
        this.mShowOnTransferScreen = true;
        this.fileMetadata = null;
        this.id = id;
    }

    public Error(String message, String id, IFileMetadata fileMetadata) {
        this.mMessage = message;
        this.mShowOnTransferScreen = true;
        this.fileMetadata = fileMetadata;
        this.id = id;
    }

    public Error(String message, String id, MemorySource memorySource) {
        this.mMessage = message;
        this.mShowOnTransferScreen = true;
        this.fileMetadata = null;
        this.id = id;
        this.memorySource = memorySource;
    }

    public Error(String message, IFileMetadata fileMetadata) {
        this.mMessage = message;
        this.mShowOnTransferScreen = true;
        this.fileMetadata = fileMetadata;
        this.id = null;
    }

    public Error(String message, boolean showOnTransferScreen) {
        this.mMessage = message;
        this.mShowOnTransferScreen = showOnTransferScreen;
        this.fileMetadata = null;
        this.id = null;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean showOnTransferScreen() {
        return mShowOnTransferScreen;
    }

    public IFileMetadata getFileMetadata() {
        return fileMetadata;
    }

    public String getId() {
        return id;
    }

    public MemorySource getMemorySource() {
        return memorySource;
    }

    /**
     * Returns null when there is no list or it is empty; for a list [a, b, c] it returns a, and
     * getLastError returns c.
     */
    public Error getError() {
        if (mErrorList == null || mErrorList.isEmpty()) {
            return null;
        }
        return mErrorList.get(0);
    }

    public Error getLastError() {
        if (mErrorList == null || mErrorList.isEmpty()) {
            return null;
        }
        return mErrorList.get(mErrorList.size() - 1);
    }

    public List<Error> getErrorList() {
        return mErrorList;
    }

    public List<UpdatedFileModel> getCopyFileList() {
        return mCopyFileList;
    }

    /**
     * hashCode ignores case in the same way, so equal errors land in the same bucket of a HashSet
     * or HashMap.
     */
    @Override
    public boolean equals(Object obj) {
        // Starts from identity, so an object always equals itself even with an empty message, and
        // a null or non-Error argument gives false.
        boolean isEqual = obj == this;
        if (obj instanceof Error) {
            Error anError = (Error) obj;
            // A null or empty message on either side makes distinct errors unequal; for
            // example new Error("") equals only itself.
            if ((!TextUtils.isEmpty(mMessage) && !TextUtils.isEmpty(anError.getMessage()))) {
                // Case is ignored, so "Disk full" equals "DISK FULL"; the id, file metadata and
                // lists play no part.
                isEqual = mMessage.equalsIgnoreCase(anError.getMessage());
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Every null or empty message hashes to 0, which agrees with equals because such errors
        // equal only themselves.
        if (TextUtils.isEmpty(mMessage)) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < mMessage.length(); i++) {
            // Upper then lower case folds each character the way equalsIgnoreCase compares it; for
            // example "ab" and "AB" both give 31*97+98 = 3105.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(mMessage.charAt(i)));
        }
        return hash;
    }
}
