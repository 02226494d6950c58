package common.modules.general.utils;

/**
 * Text helpers for showing names.
 */
public class TextHelper {

    /**
     * An app label for one-line display: no-break spaces and line breaks become plain spaces, and
     * the ends are trimmed.
     */
    public static String formatLabel(String label) {
        return label.replace('\u00A0', ' ').replace('\n', ' ').replace('\r', ' ').trim();
    }
}
