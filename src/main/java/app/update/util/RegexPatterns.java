package app.update.util;

import java.util.regex.Pattern;

/**
 * The form of a download address that the update library takes (UpdateUtils.matchesPattern).
 */
public class RegexPatterns {
    public static final Pattern pattern = Pattern.compile("(?i)https?://[^\\s/?#]+(/[^\\s]*)?");

    private RegexPatterns() {
    }
}
