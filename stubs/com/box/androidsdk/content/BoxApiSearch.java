// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsSearch;

public class BoxApiSearch {

    public BoxApiSearch(BoxSession session) {
    }

    public BoxRequestsSearch.Search getSearchRequest(String query) {
        return new BoxRequestsSearch.Search();
    }
}
