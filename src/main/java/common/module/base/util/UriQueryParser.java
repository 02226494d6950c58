package common.module.base.util;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits the query of a URI into its name/value pairs.
 */
public class UriQueryParser {

    /**
     * The pairs of the URI's query in the order they stand, names and values URL-decoded with
     * the given encoding. A parameter without '=' gets the value "". No query gives an empty list.
     */
    public static List<Pair<String, String>> parse(URI uri, String encoding) throws UnsupportedEncodingException {
        List<Pair<String, String>> result = new ArrayList<>();
        String query = uri.getRawQuery();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String param : query.split("&")) {
            if (param.isEmpty()) {
                continue;
            }
            int eq = param.indexOf('=');
            String name = eq >= 0 ? param.substring(0, eq) : param;
            String value = eq >= 0 ? param.substring(eq + 1) : "";
            result.add(new Pair<>(URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding)));
        }
        return result;
    }
}
