/*
 * Hostname verifier whose check returns true for every hostname and session it is given.
 */
package kcenter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
