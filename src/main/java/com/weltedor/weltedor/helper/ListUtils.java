/*
 * Returns the first element of a list that a predicate accepts, scanning in list order.
 */
package com.weltedor.weltedor.helper;

import java.util.List;

public class ListUtils {
    public static <T> T findFirst(List<T> items, Predicate<T> predicate) {
        for (T t : items) {
            if (predicate.apply(t)) {
                return t;
            }
        }
        // Reached for an empty list or when nothing matches. A null result can also be a matching
        // null element.
        return null;
    }

    public interface Predicate<T> {
        boolean apply(T type);
    }
}
