/*
 * Pairs an int type with a byte array copied at construction, so later changes to the caller's
 * array are not seen.
 */
package kcenter;

public final class TypedBytes {

    private int type;
    private byte[] value;

    public TypedBytes(int type, int dataType, byte[] data) {
        this.type = type;
        // A null data array throws NullPointerException here.
        this.value = data.clone();
    }

    public final int getType() {
        return type;
    }

    public final byte[] getValue() {
        return value;
    }
}
