/*
 * Passes a list of deleted items from one caller to another through a process-wide instance and a
 * ticket number.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class DeletedItems
{
    private static DeletedItems instance;
    private List<IFileMetadata> metadataList;
    private int sync = 0;

    public static synchronized DeletedItems get() {
        if (instance == null) {
            instance = new DeletedItems();
        }

        return instance;
    }

    public int setDeletedItems(List<IFileMetadata> metadataList) {
        this.metadataList = metadataList;

        sync++;

        // Each call raises the ticket, so earlier tickets stop matching; for example, after two
        // calls only ticket 2 returns the list.
        return sync;
    }

    public List<IFileMetadata> getDeletedItems(int request) {
        if (request == sync) {
            return metadataList;
        } else {
            return null;
        }
    }
}
