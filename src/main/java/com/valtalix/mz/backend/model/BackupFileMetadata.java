/*
 * Groups the metadata of a backup's root entry with one entry per category (photos, audio, videos,
 * documents and contacts) into one serializable value. Each field is set once by the constructor
 * and then only read through its getter.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.io.Serializable;

/**
 * IFileMetadata extends Serializable, so this whole group can be serialized as long as each held
 * implementation's own fields can be.
 */
public class BackupFileMetadata implements Serializable {

    private final IFileMetadata mRootFileMetadata;
    private final IFileMetadata mPhotosFileMetadata;
    private final IFileMetadata mAudioFileMetadata;
    private final IFileMetadata mVideosFileMetadata;
    private final IFileMetadata mDocumentsFileMetadata;

    private final IFileMetadata mContactsFileMetadata;

    /**
     * No argument is checked, so any category may be null and its getter then returns null.
     */
    public BackupFileMetadata(IFileMetadata rootFileMetadata, IFileMetadata photosFileMetadata,
                              IFileMetadata audioFileMetadata, IFileMetadata videosFileMetadata,
                              IFileMetadata documentsFileMetadata, IFileMetadata contactsFileMetadata) {
        this.mRootFileMetadata = rootFileMetadata;
        this.mPhotosFileMetadata = photosFileMetadata;
        this.mAudioFileMetadata = audioFileMetadata;
        this.mVideosFileMetadata = videosFileMetadata;
        this.mDocumentsFileMetadata = documentsFileMetadata;
        this.mContactsFileMetadata = contactsFileMetadata;
    }

    public IFileMetadata getRootFileMetadata() {
        return mRootFileMetadata;
    }

    /**
     * Returns the contacts entry, which is the last constructor argument.
     */
    public IFileMetadata getContactFileMetadata() {
        return mContactsFileMetadata;
    }

    public IFileMetadata getPhotosFileMetadata() {
        return mPhotosFileMetadata;
    }

    public IFileMetadata getAudioFileMetadata() {
        return mAudioFileMetadata;
    }

    public IFileMetadata getVideosFileMetadata() {
        return mVideosFileMetadata;
    }

    public IFileMetadata getDocumentsFileMetadata() {
        return mDocumentsFileMetadata;
    }

}
