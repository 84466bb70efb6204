package files;

import album.FileItem;

/**
 * Receives a tap on a file row and the per-file actions picked from its more-actions menu.
 */
public interface FileActionListener {

    void onItemClick(FileItem file, int position);

    void onShare(FileItem file);

    void onInfo(FileItem file);

    void onOpenIn(FileItem file);

    void onCopyTo(FileItem file);

    void onMoveTo(FileItem file);

    void onRename(FileItem file);

    void onDelete(FileItem file);

    void onSafetyVault(FileItem file);
}
