/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.management.snmp;

/**
 * An object identifier in dotted form.
 */
public class SnmpOid {

    private final String oid;

    public SnmpOid(String oid) {
        this.oid = oid;
    }

    @Override
    public String toString() {
        return oid;
    }
}
