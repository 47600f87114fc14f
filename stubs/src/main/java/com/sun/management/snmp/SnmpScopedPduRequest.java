/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.management.snmp;

/**
 * An SNMP v3 trap. The console does not handle these; none is delivered.
 */
public class SnmpScopedPduRequest {
}
