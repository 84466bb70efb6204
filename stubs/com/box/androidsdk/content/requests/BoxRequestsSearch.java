// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxIteratorItems;

public class BoxRequestsSearch {

    public static class Search extends BoxRequest<BoxIteratorItems, Search> {
        public Search(Work<BoxIteratorItems> work) {
            super(work);
        }

        public Search limitType(String type) {
            return this;
        }

        public Search limitFileExtensions(String[] extensions) {
            return this;
        }

        public Search limitAncestorFolderIds(String[] folderIds) {
            return this;
        }
    }
}
