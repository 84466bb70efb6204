// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSharedLink;

public class BoxRequestsFolder {

    public static class DeleteFolder extends BoxRequest<Void, DeleteFolder> {
    }

    public static class GetFolderItems extends BoxRequest<BoxIteratorItems, GetFolderItems> {
    }

    public static class CopyFolder extends BoxRequest<BoxFolder, CopyFolder> {
    }

    public static class MoveFolder extends BoxRequest<BoxFolder, MoveFolder> {
    }

    public static class CreateFolder extends BoxRequest<BoxFolder, CreateFolder> {
    }

    public static class UpdateFolder extends BoxRequest<BoxFolder, UpdateFolder> {
    }

    public static class CreateFolderSharedLink extends BoxRequest<BoxFolder, CreateFolderSharedLink> {
        public CreateFolderSharedLink setAccess(BoxSharedLink.Access access) {
            return this;
        }

        public CreateFolderSharedLink setCanDownload(boolean canDownload) {
            return this;
        }
    }
}
