package kcenter;

import java.util.Comparator;

/**
 * The first value must be non-null and Comparable to the second, or compare throws.
 */
final class NaturalOrderComparator implements Comparator {

        @Override
        public final int compare(Object a, Object b) {
                return ((Comparable) a).compareTo(b);
        }
}
