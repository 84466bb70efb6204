// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSharedLink;

/**
 * Each request runs the work given to its constructor when sent; every setter ignores its argument
 * and returns the request, so no progress is reported and thumbnail sizes, upload size and
 * shared-link settings have no effect, unlike the Box SDK, where they shape the request.
 */
public class BoxRequestsFile {

    public static class DeleteFile extends BoxRequest<Void, DeleteFile> {
        public DeleteFile(Work<Void> work) {
            super(work);
        }

    }

    public static class DownloadFile extends BoxRequest<Void, DownloadFile> {
        public DownloadFile(Work<Void> work) {
            super(work);
        }

        public DownloadFile setProgressListener(ProgressListener listener) {
            return this;
        }
    }

    public static class DownloadThumbnail extends BoxRequest<Void, DownloadThumbnail> {
        public DownloadThumbnail(Work<Void> work) {
            super(work);
        }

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
        public UploadFile(Work<BoxFile> work) {
            super(work);
        }

        public UploadFile setUploadSize(long size) {
            return this;
        }

        public UploadFile setProgressListener(ProgressListener listener) {
            return this;
        }
    }

    public static class UploadNewVersion extends BoxRequest<BoxFile, UploadNewVersion> {
        public UploadNewVersion(Work<BoxFile> work) {
            super(work);
        }

        public UploadNewVersion setUploadSize(long size) {
            return this;
        }

        public UploadNewVersion setProgressListener(ProgressListener listener) {
            return this;
        }
    }

    public static class CopyFile extends BoxRequest<BoxFile, CopyFile> {
        public CopyFile(Work<BoxFile> work) {
            super(work);
        }

    }

    public static class MoveFile extends BoxRequest<BoxFile, MoveFile> {
        public MoveFile(Work<BoxFile> work) {
            super(work);
        }

    }

    public static class UpdateFileInfo extends BoxRequest<BoxFile, UpdateFileInfo> {
        public UpdateFileInfo(Work<BoxFile> work) {
            super(work);
        }

    }

    public static class CreateFileSharedLink extends BoxRequest<BoxFile, CreateFileSharedLink> {
        public CreateFileSharedLink(Work<BoxFile> work) {
            super(work);
        }

        public CreateFileSharedLink setAccess(BoxSharedLink.Access access) {
            return this;
        }

        public CreateFileSharedLink setCanDownload(boolean canDownload) {
            return this;
        }
    }
}
