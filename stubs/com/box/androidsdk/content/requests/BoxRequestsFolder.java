// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSharedLink;

/**
 * Sending runs the work given to the constructor; the shared-link setters ignore their arguments,
 * unlike the Box SDK, which sends access and download settings with the link.
 */
public class BoxRequestsFolder {

    public static class DeleteFolder extends BoxRequest<Void, DeleteFolder> {
        public DeleteFolder(Work<Void> work) {
            super(work);
        }

    }

    public static class GetFolderItems extends BoxRequest<BoxIteratorItems, GetFolderItems> {
        public GetFolderItems(Work<BoxIteratorItems> work) {
            super(work);
        }

    }

    public static class CopyFolder extends BoxRequest<BoxFolder, CopyFolder> {
        public CopyFolder(Work<BoxFolder> work) {
            super(work);
        }

    }

    public static class MoveFolder extends BoxRequest<BoxFolder, MoveFolder> {
        public MoveFolder(Work<BoxFolder> work) {
            super(work);
        }

    }

    public static class CreateFolder extends BoxRequest<BoxFolder, CreateFolder> {
        public CreateFolder(Work<BoxFolder> work) {
            super(work);
        }

    }

    public static class UpdateFolder extends BoxRequest<BoxFolder, UpdateFolder> {
        public UpdateFolder(Work<BoxFolder> work) {
            super(work);
        }

    }

    public static class CreateFolderSharedLink extends BoxRequest<BoxFolder, CreateFolderSharedLink> {
        public CreateFolderSharedLink(Work<BoxFolder> work) {
            super(work);
        }

        public CreateFolderSharedLink setAccess(BoxSharedLink.Access access) {
            return this;
        }

        public CreateFolderSharedLink setCanDownload(boolean canDownload) {
            return this;
        }
    }
}
