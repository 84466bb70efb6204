// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BoxApiFile {

    public BoxApiFile(BoxSession session) {
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile();
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String id) throws IOException {
        return new BoxRequestsFile.DownloadFile();
    }

    public BoxRequestsFile.DownloadThumbnail getDownloadThumbnailRequest(OutputStream outputStream, String id) {
        return new BoxRequestsFile.DownloadThumbnail();
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream stream, String name, String folderId) {
        return new BoxRequestsFile.UploadFile();
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream stream, String id) {
        return new BoxRequestsFile.UploadNewVersion();
    }

    public BoxRequestsFile.CopyFile getCopyRequest(String id, String parentId) {
        return new BoxRequestsFile.CopyFile();
    }

    public BoxRequestsFile.MoveFile getMoveRequest(String id, String parentId) {
        return new BoxRequestsFile.MoveFile();
    }

    public BoxRequestsFile.UpdateFileInfo getRenameRequest(String id, String newName) {
        return new BoxRequestsFile.UpdateFileInfo();
    }

    public BoxRequestsFile.CreateFileSharedLink getCreateSharedLinkRequest(String id) {
        return new BoxRequestsFile.CreateFileSharedLink();
    }
}
