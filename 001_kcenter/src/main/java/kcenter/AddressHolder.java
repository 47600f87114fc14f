/*
 * Mutable holder for one InetAddress, which stays null until assigned.
 */
package kcenter;

import java.net.InetAddress;

public final class AddressHolder {

    InetAddress address = null;
}
