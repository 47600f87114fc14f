/*
 * Builds a request body in memory and POSTs it to one URL, returning the response stream. Callers
 * add form fields with setParameter, files with addFile or raw text with appendText. send() writes
 * the closing boundary (multipart only) and opens the connection with the exact body length and a
 * Basic Authorization header from the stored "Device Management" credentials. It then streams the
 * buffer while reporting percentage progress. For https URLs, secure() applies a socket factory
 * accepting any certificate plus an accept-all hostname verifier.
 */
package kcenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class MultipartUploader {
	private URL url = null;
	/**
	 * Set by openPostConnection before streaming. copyStream divides by it to get the progress
	 * percentage.
	 */
	private int contentLength = 0;
	private String contentType = "multipart/form-data";
	private WaitingDialog progressListener = null;
	private ByteArrayOutputStream body = new ByteArrayOutputStream();
	private HttpURLConnection connection = null;
	private String redirectLocation = null;
	private HostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier();
	private SSLSocketFactory socketFactory = null;
	/**
	 * Shared generator used only for boundary text.
	 */
	private static Random random = new Random();
	/**
	 * Three random longs in base 36 (up to 13 characters each, plus a '-' when negative) make the
	 * boundary unlikely to occur inside the body.
	 */
	private String boundary = "---------------------------" + randomBoundaryPart() + randomBoundaryPart() + randomBoundaryPart();

	final void setProgressListener(WaitingDialog progressIndicator) {
		progressListener = progressIndicator;
	}

	private static String buildAuthorizationHeader() {
		final ConfigStore configStore = new ConfigStore();
		ActionAuthorization authorization = configStore.getActionAuthorization("Device Management");
		final CryptoHelper crypto = new CryptoHelper();
		// No stored credentials gives null, and both connection openers then return null instead
		// of a connection.
		if (authorization.credentials == null) {
			return null;
		} else {
			final String credentials = crypto.decrypt(authorization.credentials);
			return "Basic " + Base64Encoder.encode(credentials);
		}
	}

	private HttpURLConnection openAuthorizedConnection(final String location) {
		connection = null;
		try {
			final URL u = new URL(location);
			connection = secure((HttpURLConnection) u.openConnection());
			connection.setUseCaches(false);
			connection.setDoInput(true);
			final String authHeader = buildAuthorizationHeader();
			if (authHeader == null) {
				return null;
			} else {
				connection.setRequestProperty("Authorization", authHeader);
			}
		} catch (IOException e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		}
		return connection;
	}

	private HttpURLConnection openPostConnection(final int length) {
		contentLength = length;
		connection = null;
		try {
			connection = secure((HttpURLConnection) url.openConnection());
			// Fixed-length streaming sends the body without buffering it again, and requires
			// exactly length bytes to be written.
			connection.setFixedLengthStreamingMode(length);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			// Only the multipart type gets the boundary parameter. Any other content type is sent
			// exactly as given.
			if (contentType.equals("multipart/form-data")) {
				connection.setRequestProperty("Content-Type", contentType + "; boundary=" + boundary);
			} else {
				connection.setRequestProperty("Content-Type", contentType);
			}
			String authHeader = buildAuthorizationHeader();
			if (authHeader == null) {
				return null;
			} else {
				connection.setRequestProperty("Authorization", authHeader);
			}
		} catch (IOException e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		}
		return connection;
	}

	private void write(char c) {
		// ByteArrayOutputStream.write(int) keeps only the low byte of the char, which suits ASCII
		// characters such as the quote mark.
		body.write(c);
	}

	private void write(String s) {
		try {
			// Uses the platform default charset, like the rest of the body text.
			body.write(s.getBytes());
		} catch (IOException e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
		}
	}

	private void writeln(String s) {
		write(s);
		write("\r\n");
	}

	private static String randomBoundaryPart() {
		return Long.toString(random.nextLong(), 36);
	}

	/**
	 * Every part starts with "--" plus the boundary. send() appends a further "--" to form the
	 * closing delimiter.
	 */
	private void writeBoundary() {
		write("--");
		write(boundary);
	}

	private MultipartUploader(URL url) {
		// If building the context fails, socketFactory stays null and secure() leaves the platform
		// defaults in place.
		if (url.getProtocol().equalsIgnoreCase("https")) {
			final TrustManager[] trustAllCerts = new TrustManager[] { new TrustAllCertificates() };
			try {
				final SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, new SecureRandom());
				socketFactory = sc.getSocketFactory();
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.toString());
			}
		}
		this.url = url;
	}

	/** The device's certificate and host checks apply to this uploader's connections only. */
	private HttpURLConnection secure(HttpURLConnection c) {
		// Applied only to https connections, and only when the constructor managed to build the
		// factory.
		if (c instanceof HttpsURLConnection && socketFactory != null) {
			((HttpsURLConnection) c).setSSLSocketFactory(socketFactory);
			((HttpsURLConnection) c).setHostnameVerifier(hostnameVerifier);
		}
		return c;
	}

	public MultipartUploader(String urlPath) throws MalformedURLException {
		this(new URL(urlPath));
	}

	public MultipartUploader(String urlPath, String contentType) throws MalformedURLException {
		this(new URL(urlPath));
		this.contentType = contentType;
	}

	private void writeContentDisposition(String name) {
		// This CRLF ends the boundary line written just before it.
		write("\r\n");
		write("Content-Disposition: form-data; name=\"");
		write(name);
		write('"');
	}

	/**
	 * Progress is bytesCopied * 100 / contentLength, computed in long so large bodies do not
	 * overflow int. For example, 25,000 of 50,000 bytes reports 50.
	 */
	private void copyStream(InputStream in, OutputStream out, boolean updateProgress) throws IOException {
		final int bufSize = 50000;
		byte[] buf = new byte[bufSize];
		int bytesRead;
		int bytesCopied = 0;
		synchronized (in) {
			while ((bytesRead = in.read(buf, 0, bufSize)) >= 0) {
				out.write(buf, 0, bytesRead);
				bytesCopied += bytesRead;
				if (progressListener != null && updateProgress) {
					// Flushing each chunk pushes it to the connection, so the reported percentage
					// follows what has actually been sent.
					out.flush();
					progressListener.updateProgress((int) ((long) bytesCopied * 100 / contentLength));
				}
			}
		}
		out.flush();
	}

	public final void setParameter(String parameterName, String parameterValue) {
		try {
			writeBoundary();
			writeContentDisposition(parameterName);
			// Two CRLFs end the disposition line and leave the blank line that separates part
			// headers from the value.
			write("\r\n");
			write("\r\n");
			// writeln adds the CRLF that comes before the next boundary.
			writeln(parameterValue);
		} catch (Exception e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
		}
	}

	private void addStreamPart(String name, String filename, InputStream is) {
		try {
			writeBoundary();
			writeContentDisposition(name);
			write("; filename=\"");
			write(filename);
			write('"');
			write("\r\n");
			write("Content-Type: ");
			writeln("application/octet-stream");
			// Blank line between the part headers and the raw file bytes.
			write("\r\n");
			// The file is copied into the in-memory body without progress. Progress is reported
			// only while send streams the body.
			copyStream(is, body, false);
			write("\r\n");
		} catch (Exception e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
		}
	}

	public final void addFile(String name, File file) {
		// try-with-resources closes the file whether or not copying succeeds.
		try (FileInputStream in = new FileInputStream(file)) {
			addStreamPart(name, file.getName(), in);
		} catch (IOException e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
		}
	}

	public final InputStream send() {
		@SuppressWarnings("resource")
		OutputStream out = null;
		InputStream inputStream = null;
		try {
			if (contentType.equals("multipart/form-data")) {
				// Writes the closing delimiter "--boundary--" plus CRLF. A second call to send
				// would append another one, so send is meant to be called once, after all parts
				// are added.
				writeBoundary();
				writeln("--");
			}
			// Closing a ByteArrayOutputStream has no effect, so size and toByteArray still work
			// afterwards.
			body.close();
			final int length = body.size();
			connection = openPostConnection(length);
			if (connection == null) {
				return null;
			}
			final ByteArrayInputStream in = new ByteArrayInputStream(body.toByteArray());
			out = connection.getOutputStream();
			copyStream(in, out, true);
			out.close();
			out = null; // Prevents a second close in the catch block
			final int response = connection.getResponseCode();
			// A code of -1 means no valid HTTP status could be read. That case is treated like
			// success and the input stream is read.
			if (response == HttpURLConnection.HTTP_OK || response == -1) {
				inputStream = connection.getInputStream();
			} else {
				// For codes without an error body, getErrorStream can return null. That null is
				// what lets sendFollowingRedirects go on to inspect the code.
				inputStream = connection.getErrorStream();
			}
		} catch (Exception e) {
			Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
			if (out != null) {
				try {
					out.close();
				} catch (IOException er) {
					Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, er.toString());
				}
			}
		}
		return inputStream;
	}

	public final InputStream sendFollowingRedirects() {
		InputStream inS = send();
		// Acts only when send produced no stream but left a connection whose response code can be
		// queried.
		if (inS == null && connection != null) {
			try {
				final int response = connection.getResponseCode();
				if (response == 301 || response == 302) {
					// The target is kept so getRedirectLocation can report it. The follow-up
					// request is a plain authorized connection, which defaults to GET.
					redirectLocation = connection.getHeaderField("location");
					connection.disconnect();
					connection = openAuthorizedConnection(redirectLocation);
					connection.connect();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inS = connection.getInputStream();
					} else {
						inS = connection.getErrorStream();
					}
				} else if (response == 401) {
					Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, "Unauthorized Access. " + "Please setup the ID and Password in \"Settings/Security\"");
				}
			} catch (IOException e) {
				Logger.getLogger(MultipartUploader.class.getName()).log(Level.SEVERE, e.toString());
			}
		}
		return inS;
	}

	/**
	 * Raw text goes into the body with no boundary or part headers, which suits a non-multipart
	 * content type.
	 */
	final void appendText(String text) {
		write(text);
	}

	final String getRedirectLocation() {
		return redirectLocation;
	}

}
