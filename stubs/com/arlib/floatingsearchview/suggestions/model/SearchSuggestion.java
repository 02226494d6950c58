// Stand-in for FloatingSearchView's SearchSuggestion (com.github.arimorty:floatingsearchview, in
// the modified build the app was made with; see FloatingSearchView): one row of the suggestion
// list.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {

    /**
     * @return the text the row shows
     */
    String getBody();
}
