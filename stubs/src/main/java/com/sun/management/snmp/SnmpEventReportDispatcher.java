/*
 * Stands in for the SNMP manager API of a management library that is not available; the console
 * calls only these members. Traps are decoded through snmp4j.
 */
package com.sun.management.snmp;

import com.sun.jdmk.tasks.DaemonTaskServer;
import com.sun.management.snmp.manager.SnmpTrapListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Receives SNMP traps on a UDP port and hands each v1 trap to the trap listeners, on snmp4j's
 * listener thread. Other PDUs are ignored.
 */
public class SnmpEventReportDispatcher implements Runnable, CommandResponder {

    private final Snmp snmp;
    private final List<SnmpTrapListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param address the local address to listen on, or null for all addresses
     */
    public SnmpEventReportDispatcher(int port, InetAddress address, DaemonTaskServer trapServer, Object informServer)
            throws IOException {
        UdpAddress local = new UdpAddress(address != null ? address : InetAddress.getByName("0.0.0.0"), port);
        snmp = new Snmp(new DefaultUdpTransportMapping(local));
        snmp.addCommandResponder(this);
    }

    public void addTrapListener(SnmpTrapListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts listening; snmp4j receives on a thread of its own, so this returns at once.
     */
    @Override
    public void run() {
        try {
            snmp.listen();
        } catch (IOException e) {
            Logger.getLogger(SnmpEventReportDispatcher.class.getName()).log(Level.WARNING, e.toString());
        }
    }

    public void close() throws IOException {
        snmp.close();
    }

    @Override
    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        if (event.getPDU().getType() != PDU.V1TRAP) {
            return;
        }
        PDUv1 pdu = (PDUv1) event.getPDU();
        SnmpPduTrap trap = new SnmpPduTrap();
        trap.address = ((UdpAddress) event.getPeerAddress()).getInetAddress();
        trap.enterprise = new SnmpOid(pdu.getEnterprise().toString());
        trap.timeStamp = pdu.getTimestamp();
        trap.varBindList = new SnmpVarBind[pdu.size()];
        for (int i = 0; i < pdu.size(); i++) {
            VariableBinding vb = pdu.get(i);
            trap.varBindList[i] = new SnmpVarBind(new SnmpOid(vb.getOid().toString()), vb.getVariable().toString());
        }
        for (SnmpTrapListener listener : listeners) {
            listener.processSnmpTrapV1(trap);
        }
    }
}
