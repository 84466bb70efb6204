// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

import java.io.File;

public class BoxApiFolder {
    /**
     * The session is ignored in this stub. In the Box SDK, each request is authorized through it.
     */
    public BoxApiFolder(BoxSession session) {
    }

    public BoxRequestsFolder.DeleteFolder getDeleteRequest(String id) {
        return new BoxRequestsFolder.DeleteFolder(() -> {
            localcloud.Folders.delete(LocalBox.existing(id));
            return null;
        });
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        // Every child is returned in one answer, whereas Box pages a folder's items with a limit
        // and an offset.
        return new BoxRequestsFolder.GetFolderItems(() -> {
            BoxIteratorItems items = new BoxIteratorItems();
            File[] children = LocalBox.existing(id).listFiles();
            if (children != null) for (File c : children) items.getEntries().add(LocalBox.item(c));
            return items;
        });
    }

    public BoxRequestsFolder.CopyFolder getCopyRequest(String id, String parentId) {
        return new BoxRequestsFolder.CopyFolder(() -> {
            File from = LocalBox.existing(id);
            File to = LocalBox.free(parentId, from.getName());
            localcloud.Folders.copy(from, to);
            return (BoxFolder) LocalBox.item(to);
        });
    }

    public BoxRequestsFolder.MoveFolder getMoveRequest(String id, String parentId) {
        return new BoxRequestsFolder.MoveFolder(() -> {
            File from = LocalBox.existing(id);
            File to = LocalBox.free(parentId, from.getName());
            if (!from.renameTo(to)) throw new BoxException("Move failed", 500);
            return (BoxFolder) LocalBox.item(to);
        });
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(() -> {
            File f = LocalBox.free(parentId, name);
            f.mkdir();
            return (BoxFolder) LocalBox.item(f);
        });
    }

    public BoxRequestsFolder.UpdateFolder getRenameRequest(String id, String newName) {
        return new BoxRequestsFolder.UpdateFolder(() -> {
            File from = LocalBox.existing(id);
            File to = LocalBox.free(LocalBox.id(from.getParentFile()), newName);
            if (!from.renameTo(to)) throw new BoxException("Rename failed", 500);
            return (BoxFolder) LocalBox.item(to);
        });
    }

    /** The link is the folder's own address on this machine. */
    public BoxRequestsFolder.CreateFolderSharedLink getCreateSharedLinkRequest(String id) {
        return new BoxRequestsFolder.CreateFolderSharedLink(() -> {
            File f = LocalBox.existing(id);
            return (BoxFolder) LocalBox.item(f, f.toURI().toString());
        });
    }
}
