/*
 * Holder of a name, a value and a nullable Boolean enabled flag.
 */
package kcenter;

public final class NamedToggle {

    String name;
    String value;
    Boolean enabled;

    public NamedToggle(String name, String value, Boolean enabled) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }

}
