// Stand-in for FloatingSearchView's SearchSuggestionsAdapter (com.github.arimorty:floatingsearchview,
// in the modified build the app was made with; see FloatingSearchView). Only its bind callback is
// used; the stand-in FloatingSearchView builds the rows itself.
package com.arlib.floatingsearchview.suggestions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public final class SearchSuggestionsAdapter {

    private SearchSuggestionsAdapter() {
    }

    /**
     * Binds one suggestion row: its left icon, its clear icon on the right (hidden until bound
     * visible) and its text.
     */
    public interface OnBindSuggestionCallback {
        void onBindSuggestion(View suggestionView, ImageView leftIcon, ImageView clearIcon,
                              TextView textView, SearchSuggestion item, int itemPosition);
    }
}
