/*
 * Copies bytes from one socket to another on its own thread. When the stream starts with an HTTP
 * response, it rewrites any Location header to point at the relay's host name and port. The first
 * read decides the mode. If the data does not begin with "HTTP/", everything is forwarded
 * unchanged. Otherwise the header lines are parsed and copied until the blank line that ends them,
 * and after that all bytes pass through untouched. When the input ends, both sockets are closed.
 */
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

/**
 * Class which reads from an input socket and writes to an output socket and repairs bad HTTP headings like "Location".
 */
class HttpRedirectRelay extends Thread {

  private final Socket inSocket;
  private final Socket outSocket;
  private final String hostName;
  private final int port;
  private final boolean http;
  /**
   * responseSeen means an HTTP status line has been seen, so later chunks are parsed as header
   * lines without checking the prefix again.
   */
  private boolean responseSeen;
  /**
   * Once set, every remaining chunk is copied byte for byte with no parsing.
   */
  private boolean passthrough;
  /**
   * Only the first line that contains a space after responseSeen is set is treated as the status
   * line.
   */
  private boolean expectStatus;
  
  public HttpRedirectRelay(final Socket in, final Socket out, final String hostArg, final int portArg, final boolean httpArg) {
    inSocket = in;
    outSocket = out;
    hostName = hostArg;
    port = portArg;
    http = httpArg;
  }

  @Override
  public void run() {
    String str;
    try {
      if (outSocket != null && inSocket!= null) {
        responseSeen = false;
        passthrough = false;
        byte bytesIn[] = new byte[65536];
        InputStream inStream = inSocket.getInputStream();
        OutputStream outStream = outSocket.getOutputStream();
        int streamLength;
        while ((streamLength = inStream.read(bytesIn, 0, bytesIn.length)) >= 0) {
          if (!passthrough) {
            try {
              // The first five bytes decide whether the stream is an HTTP response.
              str = new String(bytesIn, 0, 5);
              if (!responseSeen) {
                if (str.equalsIgnoreCase("HTTP/")) {
                  responseSeen = true;
                  expectStatus = true;
                } else {
                  // not an HTTP header
                  outStream.write(bytesIn, 0, streamLength);
                  outStream.flush();
                  passthrough = true;
                  continue;
                }
              }
              // ISO-8859-1 maps each byte to exactly one character, so character indexes in str
              // equal byte offsets in bytesIn. This is why start can later be used as an offset
              // into the raw buffer.
              str = new String(bytesIn, 0, streamLength, StandardCharsets.ISO_8859_1);
              // Header text goes through this writer, and body bytes are written to outStream
              // directly. The writer is flushed before any direct write so the bytes keep their
              // order.
              Writer streamWriter = new OutputStreamWriter(outStream, StandardCharsets.ISO_8859_1);
              int start = 0;
              int end;
              while ((end = str.indexOf('\n', start)) != -1) {
                if (end >= streamLength)
                  break; // truncated line
                String currentLine = str.substring(start, end);
                start = end + 1;
                int space;
                if ((space = currentLine.indexOf(' ')) != -1) {
                  String keyword = currentLine.substring(0, space);
                  if (keyword.equalsIgnoreCase("Location:")) {
                    URL url = new URL(new URL("http://" + hostName + "/"), currentLine.substring(space + 1));
                    String file = url.getFile();
                    String secureSuffix = http ? "" : "s";
                    streamWriter.write("location: http" + secureSuffix + "://" + hostName + ":" + port + file + '\n'); // OUTPUT LOCATION HEADING
                    // The original Location line is dropped; only the rewritten one is sent.
                    continue;
                  }
                  if (expectStatus) {
                    expectStatus = false;
                    // Reads the status code between the first and second spaces. It uses str,
                    // which starts with the status line when that line opens the chunk.
                    end = str.indexOf(' ', space + 1);
                    if (end != -1) {
                      // A code that cannot be parsed stays at 200, so it is logged only as a
                      // warning and does not trigger the response dump.
                      int responseCode = 200;
                      String responseCodeString = str.substring(space + 1, end);
                      try {
                        responseCode = Integer.parseInt(responseCodeString);
                      } catch (NumberFormatException nfe) {
                        Logger.getLogger(HttpRedirectRelay.class.getName()).log(Level.WARNING, nfe.toString());
                      }   
                      // Any code other than 200 or 302 causes the whole chunk to be logged for
                      // inspection.
                      if ((responseCode != 200) && (responseCode != 302)) {
                        Logger.getLogger(HttpRedirectRelay.class.getName()).log(Level.INFO, "Received from server:{0}", str);
                      }
                    }
                  }
                  streamWriter.write(currentLine + '\n');
                  continue;
                } // end of space found
                // line without a space
                streamWriter.write(currentLine + '\n'); // OUTPUT HEADINGS
                // An empty line, or a line that is only "\r", ends the headers. Everything after
                // it is body and is forwarded unchanged.
                if ((currentLine.length() == 0) || (currentLine.charAt(0) == '\r')) {
                  passthrough = true;
                  break;
                }
              } // end of line loop 
              streamWriter.flush();
              // Sends the bytes after the last parsed line unchanged. These are either the body
              // that follows the blank line or a trailing line with no newline in this chunk.
              if (start < streamLength) {
                outStream.write(bytesIn, start, streamLength - start);
                outStream.flush();
              }
            } catch (IOException ioe1) {
              Logger.getLogger(HttpRedirectRelay.class.getName()).log(Level.INFO, ioe1.toString());
            }
          } else {
            outStream.write(bytesIn, 0, streamLength);
            outStream.flush();
          }
        }
        // A read of -1 means the input has ended, so the input side is closed here. The output
        // socket is closed below on both the normal path and the error path.
        if (!inSocket.isClosed()) {
            inSocket.close();
        }
      } else {
        return;
      }
    } catch (IOException e) {
      Logger.getLogger(getClass().getName()).log(Level.INFO, e.toString());
    }
    try {
      if (!outSocket.isClosed()) {
        outSocket.close();
      }
    } catch (IOException e) {
      Logger.getLogger(HttpRedirectRelay.class.getName()).log(Level.INFO, e.toString());
    }
  }
}
