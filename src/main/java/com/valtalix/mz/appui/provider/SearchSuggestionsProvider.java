/*
 * Gives the search UI recent-query suggestions under this class's authority. The authority string
 * must match the provider's manifest entry.
 */
package com.valtalix.mz.appui.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionsProvider() {
        // DATABASE_MODE_QUERIES saves only the query text, with no second line.
        setupSuggestions("com.valtalix.mz.appui.provider.SearchSuggestionsProvider", DATABASE_MODE_QUERIES);
    }
}
