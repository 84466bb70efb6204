// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxIteratorItems;

public class BoxRequestsSearch {

    public static class Search extends BoxRequest<BoxIteratorItems, Search> {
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
