// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsSearch;

import java.io.File;
import java.util.Locale;

public class BoxApiSearch {
    public BoxApiSearch(BoxSession session) {
    }

    /** Items anywhere in the account whose name holds the query, in any case. */
    public BoxRequestsSearch.Search getSearchRequest(String query) {
        return new BoxRequestsSearch.Search(() -> {
            BoxIteratorItems items = new BoxIteratorItems();
            find(LocalBox.reach(), query.toLowerCase(Locale.ROOT), items);
            return items;
        });
    }

    private static void find(File dir, String query, BoxIteratorItems items) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            if (c.getName().toLowerCase(Locale.ROOT).contains(query)) items.getEntries().add(LocalBox.item(c));
            if (c.isDirectory()) find(c, query, items);
        }
    }
}
