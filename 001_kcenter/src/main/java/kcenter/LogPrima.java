package kcenter;

import java.io.Serializable;

/**
 * One product log entry: the name of the trap object and its value.
 */
final class LogPrima implements Serializable {

    private static final long serialVersionUID = 1L;

    long time = System.currentTimeMillis();
    String action;
    String msg;

    LogPrima(String action, String msg) {
        this.action = action;
        this.msg = msg;
    }
}
