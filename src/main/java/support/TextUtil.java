/*
 * Concatenates strings in order. No parts give an empty string, and a null part appends "null".
 */
package support;

/** Joins texts one after another. */
public final class TextUtil {
    public static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(part);
        }
        return text.toString();
    }
}
