/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.management.snmp.manager;

import com.sun.management.snmp.SnmpPduRequest;
import com.sun.management.snmp.SnmpPduTrap;
import com.sun.management.snmp.SnmpScopedPduRequest;

/**
 * Receives the traps of a dispatcher.
 */
public interface SnmpTrapListener {

    void processSnmpTrapV1(SnmpPduTrap trap);

    void processSnmpTrapV2(SnmpPduRequest trap);

    void processSnmpTrapV3(SnmpScopedPduRequest trap);
}
