/*
 * Makes a URL slug, e.g. "Old Town Walk!" becomes "old-town-walk".
 */
package io.belocal.belocal.helpers;

public class Strings {
    public static String toURIComponent(String text) {
        return text.replace(" ", "-").toLowerCase().replaceAll("[^a-z0-9\\-_]", "");
    }
}
