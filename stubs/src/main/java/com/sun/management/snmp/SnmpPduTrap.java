/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.management.snmp;

import java.net.InetAddress;

/**
 * An SNMP v1 trap: sender address, enterprise, time stamp (1/100 s) and variable bindings.
 */
public class SnmpPduTrap {

    public InetAddress address;
    public SnmpOid enterprise;
    public long timeStamp;
    public SnmpVarBind[] varBindList;
}
