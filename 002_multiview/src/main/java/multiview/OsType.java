/*
 * Integer constants naming operating-system families, where getValues returns a clone of all three
 * so callers cannot change the shared array.
 */
package multiview;

public final class OsType {

    public static final int windows = 1;
    public static final int mac = 2;
    public static final int other = 3;

    private static final int[] allValues = new int[]{
        windows,
        mac,
        other
    };

    public static int[] getValues() {
        return allValues.clone();
    }
}
