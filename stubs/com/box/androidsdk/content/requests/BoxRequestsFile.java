// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSharedLink;

public class BoxRequestsFile {

    public static class DeleteFile extends BoxRequest<Void, DeleteFile> {
    }

    public static class DownloadFile extends BoxRequest<Void, DownloadFile> {
        public DownloadFile setProgressListener(ProgressListener listener) {
            return this;
        }
    }

    public static class DownloadThumbnail extends BoxRequest<Void, DownloadThumbnail> {
        public static final int SIZE_256 = 256;

        public DownloadThumbnail setMinSize(int size) {
            return this;
        }

        public DownloadThumbnail setMaxHeight(int height) {
            return this;
        }

        public DownloadThumbnail setMaxWidth(int width) {
            return this;
        }
    }

    public static class UploadFile extends BoxRequest<BoxFile, UploadFile> {
        public UploadFile setUploadSize(long size) {
            return this;
        }

        public UploadFile setProgressListener(ProgressListener listener) {
            return this;
        }
    }

    public static class UploadNewVersion extends BoxRequest<BoxFile, UploadNewVersion> {
        public UploadNewVersion setUploadSize(long size) {
            return this;
        }

        public UploadNewVersion setProgressListener(ProgressListener listener) {
            return this;
        }
    }

    public static class CopyFile extends BoxRequest<BoxFile, CopyFile> {
    }

    public static class MoveFile extends BoxRequest<BoxFile, MoveFile> {
    }

    public static class UpdateFileInfo extends BoxRequest<BoxFile, UpdateFileInfo> {
    }

    public static class CreateFileSharedLink extends BoxRequest<BoxFile, CreateFileSharedLink> {
        public CreateFileSharedLink setAccess(BoxSharedLink.Access access) {
            return this;
        }

        public CreateFileSharedLink setCanDownload(boolean canDownload) {
            return this;
        }
    }
}
