package kcenter;

import java.io.Serializable;

/**
 * One RADIUS accounting log entry. Times are in ms, 0 when not set; status is the
 * Acct-Status-Type and terminateCause the Acct-Terminate-Cause.
 */
final class LogRadius implements Serializable {

    private static final long serialVersionUID = 1L;

    long startTime;
    long stopTime;
    int status;
    String sessionID = "";
    String nasIdentifier = "";
    String userName = "";
    String nasIPAddress = "";
    int terminateCause;
}
