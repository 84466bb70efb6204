// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

public class BoxApiFolder {

    public BoxApiFolder(BoxSession session) {
    }

    public BoxRequestsFolder.DeleteFolder getDeleteRequest(String id) {
        return new BoxRequestsFolder.DeleteFolder();
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems();
    }

    public BoxRequestsFolder.CopyFolder getCopyRequest(String id, String parentId) {
        return new BoxRequestsFolder.CopyFolder();
    }

    public BoxRequestsFolder.MoveFolder getMoveRequest(String id, String parentId) {
        return new BoxRequestsFolder.MoveFolder();
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder();
    }

    public BoxRequestsFolder.UpdateFolder getRenameRequest(String id, String newName) {
        return new BoxRequestsFolder.UpdateFolder();
    }

    public BoxRequestsFolder.CreateFolderSharedLink getCreateSharedLinkRequest(String id) {
        return new BoxRequestsFolder.CreateFolderSharedLink();
    }
}
