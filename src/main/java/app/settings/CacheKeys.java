package app.settings;

/**
 * Keys of the stored state of a request.
 */
public class CacheKeys {

    private CacheKeys() {
    }

    /**
     * The url less its query and fragment, so that a url signed anew for each run keeps its
     * stored state.
     */
    public static String forUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
