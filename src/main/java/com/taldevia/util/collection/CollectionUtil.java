/*
 * Returns a list's element count, for any element type.
 */
package com.taldevia.util.collection;

import java.util.List;

public class CollectionUtil {

    public static int getLength(List<?> aList) {
        return aList.size();
    }
}
