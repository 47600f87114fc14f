package kcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

// Thread relaying data from one socket to another, rewriting the HTTP request
// header on the way.
class ProxyRelayThread extends Thread {

  // Server and client-side sockets i.e at each end of the proxy system
  private final Socket server;
  private final Socket client;
  // Target device address and port
  private final String targetHost;
  private final int targetPort;
  // Current session data.
  private boolean requestSeen;
  private boolean passThrough;
  // Flags to notify if the authentication header has been found
  private boolean authSeen;

  /**
   * Data is read from srv and written to cl; the target host and port replace the Host and Referer
   * headers.
   */
  public ProxyRelayThread(Socket cl, Socket srv, String targetHost, int targetPort) {
    client = cl;
    server = srv;
    this.targetHost = targetHost;
    this.targetPort = targetPort;
  }

  @Override
  public void run() {
    // Set initial processing state
    requestSeen = false;
    passThrough = false;
    authSeen = false;
    // Each read is handled on its own, so header rewriting only sees what one read of up to 64 KiB
    // returned.
    byte[] recv = new byte[65536];
    try {
      InputStream serverIn = server.getInputStream();
      OutputStream clientOut = client.getOutputStream();
      for (;;) {
        int readCount = serverIn.read(recv, 0, recv.length);
        // End of stream
        if (readCount < 0)
          break;

        // We have got data from the server
        if (passThrough)
          // If it's already past the header process, just pass through
        {
          // Write to the client and continue;
          clientOut.write(recv, 0, readCount);
          clientOut.flush();
          continue;
        }

        try {
          // The first four bytes decide whether this is a GET or POST request; anything else is
          // relayed untouched for the rest of the connection.
          String word = new String(recv, 0, 4);
          if (!requestSeen) {
            if (!word.equalsIgnoreCase("get ") && !word.equalsIgnoreCase("post")) {
              // Pass straight through
              clientOut.write(recv, 0, readCount);
              clientOut.flush();

              // stop processing.
              passThrough = true;
              continue;
            } else // We've seen the request keyword
            {
              requestSeen = true;
            }
          }

          String head = new String(recv, 0, readCount, StandardCharsets.ISO_8859_1);
          // Rewritten lines go through a writer on the same client stream and are flushed before
          // raw bytes follow, which keeps the output order.
          Writer out = new OutputStreamWriter(clientOut, StandardCharsets.ISO_8859_1);
          int start = 0;

          int end = head.indexOf('\n', start);
          while (end != -1 && end < readCount) {
            // Have a line within our buffer
            String line = head.substring(start, end);
            start = end + 1;
            int space;

            if ((space = line.indexOf(' ')) != -1) {
              // Have a real header (x: whitespace ....)
              String attr = line.substring(0, space);
              if (attr.equalsIgnoreCase("Host:")) {
                // Substitute with the proxy device
                line = "Host: " + targetHost + ":" + targetPort + '\n';
                out.write(line);
              } else if (attr.equalsIgnoreCase("Referer:")) {
                // Substitute with device address path
                URL ref = new URL(new URL("https://" + targetHost + "/"), line.substring(space + 1));
                // Only the path of the original referer is kept; scheme, host, port and query are
                // replaced or dropped.
                line = "Referer: https://" + targetHost + ':' + targetPort + ref.getPath() + '\n';
                out.write(line);
              } else if (attr.equalsIgnoreCase("Authorization:")) {
                // Pass on, and mark as seen
                authSeen = true;
                Logger.getLogger(ProxyRelayThread.class.getName()).log(Level.INFO, "Authorisation found.");
                out.write(line + '\n');
              } else // Pass on all other headers
              {
                out.write(line + '\n');
              }
            } else if (line.length() == 0 || line.charAt(0) == '\r') {
              // End of header found, stop
              passThrough = true;
              // start already points past the blank line, so any body bytes in this read are
              // copied out below.
              break;
            } else // Pass on oddities
            {
              out.write(line + '\n');
            }

            end = head.indexOf('\n', start);
          }

          // If we've reached the end of the header, we insert Auth header
          if (passThrough) {
            // An Authorization header is added only when the request had none, just before the
            // blank line that ends the header.
            if (!authSeen) {
              out.write("Authorization: " + LocalProxyServer.getAuthorizationHeader() + "\n");
            }
            out.write("\n");
          }
          // Flush output
          out.flush();
          // If there's some data after that, copy it through
          if (start < readCount) {
            // Text after the last newline is copied unchanged, so a header line split across two
            // reads is not rewritten.
            clientOut.write(recv, start, readCount - start);
            clientOut.flush();
          }
        } catch (IOException e) {
          // A failure in one read is logged and the loop continues with the next read.
          Logger.getLogger(ProxyRelayThread.class.getName()).log(Level.INFO, e.toString());
        }
      }
    } catch (IOException e) {
      Logger.getLogger(ProxyRelayThread.class.getName()).log(Level.INFO, e.toString());
    }
    // Close server and client connection when finished receiving from server or on an exception
    // only close if it has not been closed already
    if (!server.isClosed()) {
      try {
        server.close();
      } catch (IOException e) {
        Logger.getLogger(ProxyRelayThread.class.getName()).log(Level.INFO, e.toString());
      }
    }
    // The client is closed even when reading from the server failed.
    if (!client.isClosed()) {
      try {
        client.close();
      } catch (IOException e) {
        Logger.getLogger(ProxyRelayThread.class.getName()).log(Level.INFO, e.toString());
      }
    }
  }
}
