/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.jdmk.tasks;

/**
 * Task server handed to the trap dispatcher. The dispatcher delivers traps on snmp4j's listener
 * thread, so there is nothing to start or stop.
 */
public class DaemonTaskServer {

    public void start(int threads) {
    }

    public void terminate() {
    }
}
