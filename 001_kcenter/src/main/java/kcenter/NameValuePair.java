/*
 * Package-private pair of string fields, a name and a value.
 */
package kcenter;

final class NameValuePair {

    String name;
    String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
