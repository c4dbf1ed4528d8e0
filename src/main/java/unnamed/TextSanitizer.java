/*
 * A static utility with a private constructor; kept characters stay in their original order.
 */
package unnamed;

/**
 * Cleans a device name before it is reported: letters and digits stay, and so do the characters
 * listed in allowed; every other character is dropped.
 */
public final class TextSanitizer {
    private TextSanitizer() {
    }

    public static String sanitize(String text, String allowed) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isLetterOrDigit is Unicode-aware, so accented letters and non-Latin digits stay too.
            // For example, with allowed set to "-", the text "My-Phone 7 (a)" gives "My-Phone7a".
            if (Character.isLetterOrDigit(c) || allowed.indexOf(c) >= 0) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
