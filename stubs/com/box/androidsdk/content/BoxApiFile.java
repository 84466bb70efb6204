// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BoxApiFile {
    /**
     * The session is ignored in this stub. In the Box SDK, each request is sent with the session's
     * credentials.
     */
    public BoxApiFile(BoxSession session) {
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile(() -> {
            LocalBox.existing(id).delete();
            return null;
        });
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String id) throws IOException {
        return new BoxRequestsFile.DownloadFile(() -> {
            Files.copy(LocalBox.existing(id).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        });
    }

    /**
     * The "thumbnail" here is the whole file copied byte for byte. Box renders a separate
     * thumbnail image.
     */
    public BoxRequestsFile.DownloadThumbnail getDownloadThumbnailRequest(OutputStream outputStream, String id) {
        return new BoxRequestsFile.DownloadThumbnail(() -> {
            Files.copy(LocalBox.existing(id).toPath(), outputStream);
            return null;
        });
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream stream, String name, String folderId) {
        return new BoxRequestsFile.UploadFile(() -> {
            File f = LocalBox.free(folderId, name);
            Files.copy(stream, f.toPath());
            return (BoxFile) LocalBox.item(f);
        });
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream stream, String id) {
        return new BoxRequestsFile.UploadNewVersion(() -> {
            File f = LocalBox.existing(id);
            Files.copy(stream, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return (BoxFile) LocalBox.item(f);
        });
    }

    public BoxRequestsFile.CopyFile getCopyRequest(String id, String parentId) {
        return new BoxRequestsFile.CopyFile(() -> {
            File from = LocalBox.existing(id);
            File to = LocalBox.free(parentId, from.getName());
            Files.copy(from.toPath(), to.toPath());
            return (BoxFile) LocalBox.item(to);
        });
    }

    public BoxRequestsFile.MoveFile getMoveRequest(String id, String parentId) {
        return new BoxRequestsFile.MoveFile(() -> {
            File from = LocalBox.existing(id);
            File to = LocalBox.free(parentId, from.getName());
            if (!from.renameTo(to)) throw new BoxException("Move failed", 500);
            return (BoxFile) LocalBox.item(to);
        });
    }

    public BoxRequestsFile.UpdateFileInfo getRenameRequest(String id, String newName) {
        return new BoxRequestsFile.UpdateFileInfo(() -> {
            File from = LocalBox.existing(id);
            File to = LocalBox.free(LocalBox.id(from.getParentFile()), newName);
            if (!from.renameTo(to)) throw new BoxException("Rename failed", 500);
            return (BoxFile) LocalBox.item(to);
        });
    }

    /** The link is the file's own address on this machine. */
    public BoxRequestsFile.CreateFileSharedLink getCreateSharedLinkRequest(String id) {
        return new BoxRequestsFile.CreateFileSharedLink(() -> {
            File f = LocalBox.existing(id);
            return (BoxFile) LocalBox.item(f, f.toURI().toString());
        });
    }
}
