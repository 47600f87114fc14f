/*
 * X509 trust manager whose client and server checks return without throwing, so every certificate
 * chain is accepted. It returns null for accepted issuers.
 */
package kcenter;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates implements X509TrustManager {

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] certs, String authType) {
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] certs, String authType) {
	}
}
