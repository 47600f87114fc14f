/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.management.snmp;

/**
 * One variable binding of a trap: its object identifier and its value as text.
 */
public class SnmpVarBind {

    private final SnmpOid oid;
    private final String value;

    public SnmpVarBind(SnmpOid oid, String value) {
        this.oid = oid;
        this.value = value;
    }

    public SnmpOid getOid() {
        return oid;
    }

    public String getStringValue() {
        return value;
    }
}
