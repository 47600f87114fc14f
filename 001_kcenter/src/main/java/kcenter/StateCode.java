/*
 * Three fixed integer codes, 1 to 3, assigned once at class load.
 */
package kcenter;

final class StateCode {

    public static final int RETRY;
    public static final int ACCEPT;
    public static final int CANCEL;

    static {
        RETRY = 1;
        ACCEPT = 2;
        CANCEL = 3;
    }

}
