/*
 * A plain mutable holder: the constructor copies its six arguments into public fields without any
 * checks, so null strings are kept as given and any caller can change a field afterwards.
 */
package kcenter;

/**
 * Password settings of one action, as ConfigStore keeps them under ActionAuthorizations.
 */
public final class ActionAuthorization {

    public String actionName;
    public boolean setAuthorization;
    public boolean useDedicatedPassword;
    public String userName;
    public String dedicatedPassword;
    public String credentials;

    public ActionAuthorization(String actionName, boolean setAuthorization, boolean useDedicatedPassword,
            String userName, String dedicatedPassword, String credentials) {
        this.actionName = actionName;
        this.setAuthorization = setAuthorization;
        this.useDedicatedPassword = useDedicatedPassword;
        this.userName = userName;
        this.dedicatedPassword = dedicatedPassword;
        this.credentials = credentials;
    }
}
