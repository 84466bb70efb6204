/*
 * Receives the action chosen for one file item: every method takes that item's metadata, and
 * onItemClick alone also takes an int position.
 */
package com.valtalix.mz.backend.interfaces;

public interface FileItemActionListener {

    void onShareFileClicked(IFileMetadata file);

    void onOpenInFileClicked(IFileMetadata file);

    void onCopyItemClick(IFileMetadata file);

    void onFileActionRenameClicked(IFileMetadata file);

    void onFileActionDeleteClicked(IFileMetadata file);

    void onInfoViewClicked(IFileMetadata file);

    void onItemClick(IFileMetadata file, int position);

    void onSafetyVaultItemClick(IFileMetadata file);

    void onMoveItemClick(IFileMetadata file);


}
