/*
 * Orders any two objects by their toString text, compared by char values.
 */
package kcenter;

import java.util.Comparator;

final class StringOrderComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        return a.toString().compareTo(b.toString());
    }
}
