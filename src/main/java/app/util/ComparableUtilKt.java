/*
 * Static helpers for comparing Comparable values and for getting a natural-order Comparator; both
 * calls only forward to ComparableUtilImpl.
 */
package app.util;

import java.util.Comparator;

public final class ComparableUtilKt extends ComparableUtilBase {
    public static <T extends Comparable<?>> int compareValues(T t, T t2) {
        return ComparableUtilImpl.compareValues(t, t2);
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return ComparableUtilImpl.naturalOrder();
    }
}
