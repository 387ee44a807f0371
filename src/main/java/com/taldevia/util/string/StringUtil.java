/*
 * Text helpers: a blank check that treats null and whitespace-only text as empty, and a list
 * joiner.
 */
package com.taldevia.util.string;

import java.util.List;

public class StringUtil {

    /**
     * True for null, empty and blank text.
     */
    public static boolean isEmptyOrNull(String aText) {
        return aText == null || aText.trim().isEmpty();
    }

    public static String formatAsString(List<String> aList, char aSeparator) {
        // For example, ["a", "b"] with ',' gives "a,b".
        return String.join(String.valueOf(aSeparator), aList);
    }
}
