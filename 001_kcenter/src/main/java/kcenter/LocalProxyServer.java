package kcenter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class LocalProxyServer extends Thread {
	private static String authorizationHeader;
	String host;
	int port;
	private final int localPort;
	ServerSocket serverSocket = null;

	public LocalProxyServer(String host, int port, int localPort, String password) {
		this.host = host;
		this.port = port;
		this.localPort = localPort;
		CryptoHelper c = new CryptoHelper();
		String passwd = c.decrypt(password);
		authorizationHeader = "Basic " + Base64Encoder.encode(passwd);		
	}

	public static String getAuthorizationHeader() {
		return authorizationHeader;
	}

	/**
	 * Certificates are accepted through TrustAllCertificates. A failure to build the context or to
	 * connect is only logged, and the method returns null.
	 */
	private Socket openSslSocket(final String host, final int port) {
		SSLSocket s = null;

		final TrustManager[] trustAllCerts = new TrustManager[] { new TrustAllCertificates() };
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			final SSLSocketFactory sf = sc.getSocketFactory();
			s = (SSLSocket) sf.createSocket(host, port);
		} catch (final KeyManagementException e) {
			Logger.getLogger(LocalProxyServer.class.getName()).log(Level.INFO, e.toString());
		} catch (final NoSuchAlgorithmException e) {
			Logger.getLogger(LocalProxyServer.class.getName()).log(Level.INFO, e.toString());
		} catch (IOException e) {
			Logger.getLogger(LocalProxyServer.class.getName()).log(Level.INFO, e.toString());
		}
		return s;
	}

	public final boolean listen() {
		try {
			if (serverSocket == null || serverSocket.isClosed()) {
				// A Thread can be started only once. After its socket closes, an instance that
				// already ran cannot listen again and returns false.
				if (getState() != State.NEW) {
					return false;
				}
				// Backlog of 5 pending connections. Binding to the loopback address means only
				// processes on this machine can connect.
				serverSocket = new ServerSocket(localPort, 5, InetAddress.getByName(loopbackAddress()));
				start();
			}
		} catch (IOException e) {
			Logger.getLogger(LocalProxyServer.class.getName()).log(Level.INFO, e.toString());
			if (e.getCause() != null) {
				e.getCause().getCause();
			}
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		try {
			Socket socket;
			// accept blocks until a client arrives. An IOException, for example from a closed
			// server socket, ends the loop and falls through to the close below.
			while ((socket = serverSocket.accept()) != null) {

				Socket sslSocket;
				sslSocket = openSslSocket(host, port);
				// If the remote side cannot be reached, the client is dropped and accepting
				// continues.
				if (sslSocket == null) {
					socket.close();
					continue;
				}
				final ProxyRelayThread relayClient2Service = new ProxyRelayThread(sslSocket, socket, host, port);
				relayClient2Service.start();
				final HttpRedirectRelay relayService2Client = new HttpRedirectRelay(sslSocket, socket, loopbackAddress(), getServerPort(), true);
				relayService2Client.start();
			}
		} catch (IOException e) {
			Logger.getLogger(LocalProxyServer.class.getName()).log(Level.INFO, e.toString());
		} 

		try {
			serverSocket.close();
		} catch (IOException e) {
			Logger.getLogger(LocalProxyServer.class.getName()).log(Level.INFO, e.toString());
		}
	}

	final int getServerPort() {
		return localPort;
	}

	static String loopbackAddress() {
		return "127.0.0.1";
	}
}
