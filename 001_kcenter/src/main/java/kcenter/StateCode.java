package kcenter;

final class StateCode {

    public static final int ONE;
    public static final int TWO;
    public static final int THREE;

    static {
        ONE = 1;
        TWO = 2;
        THREE = 3;
        int[] codes = {1, 2, 3};
    }

}
