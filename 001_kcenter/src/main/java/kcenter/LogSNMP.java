package kcenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One SNMP trap log entry; objects holds the var-bind values as text.
 */
final class LogSNMP implements Serializable {

    private static final long serialVersionUID = 1L;

    long time = System.currentTimeMillis();
    String deviceAddress;
    String deviceType;
    long timeStamp;
    List objects = new ArrayList();
}
