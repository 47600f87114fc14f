package kcenter;

import com.sun.management.snmp.SnmpPduRequest;
import com.sun.management.snmp.SnmpPduTrap;
import com.sun.management.snmp.SnmpScopedPduRequest;
import com.sun.management.snmp.SnmpVarBind;
import com.sun.management.snmp.manager.SnmpTrapListener;

import java.util.ResourceBundle;

/**
 * SNMP Trap Handler
 */

final class SnmpTrapHandler implements SnmpTrapListener {

    private SnmpLogger sink;
    private PrimaLog primaLog;

    SnmpTrapHandler(SnmpLogger s, PrimaLog p)  { sink = s; primaLog = p; }

    /**
     * Processes a V1 trap.
     * @param trap The SNMP trap to process.
     */
    @Override
    public final void processSnmpTrapV1(SnmpPduTrap trap) {
        // Prepare the entry.
        LogSNMP log = new LogSNMP();
        log.deviceAddress = trap.address.getHostAddress();
        log.deviceType = MibNames.getName(trap.enterprise.toString());
        log.timeStamp = trap.timeStamp;
        // Add the bound objects to the entry.
        for (SnmpVarBind value: trap.varBindList) {
            String oid = value.getOid().toString();
            // A PRIMA trap also feeds the product log with the object's name.
            if ("PRIMA".equals(log.deviceType)) primaLog.addEntry(MibNames.getName(oid), value.getStringValue());
            log.objects.add(value.getStringValue());
        }

        // Add the entry to the log.
        sink.addEntry(log);
    }

    /**
     * Processes a V2 trap.
     * @param trap The SNMP trap to process.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void processSnmpTrapV2(SnmpPduRequest trap) {
        throw new UnsupportedOperationException(ResourceBundle.getBundle("kcenter/Bundle").getString("Not_supported_yet."));
    }

    /**
     * Processes a V3 trap.
     * @param trap the trap to process
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void processSnmpTrapV3(SnmpScopedPduRequest trap) {
        throw new UnsupportedOperationException(ResourceBundle.getBundle("kcenter/Bundle").getString("Not_supported_yet."));
    }
    
}
