/*
 * Stores recent search queries so the platform search framework can offer them back as
 * suggestions.
 */
package com.valtalix.mz.ui.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider
{
    public SearchSuggestionsProvider()
    {
        // The authority string has to match the authority this provider is registered under, or
        // saved queries will not be found.
        setupSuggestions("com.valtalix.mz.ui.provider.SearchSuggestionsProvider", DATABASE_MODE_QUERIES);
    }
}
