/*
 * Holds one device's socket and the per-connection state the viewer fills in while it reads server
 * messages. It encodes the client-to-server messages as fixed byte layouts written straight to the
 * socket's output stream. Each writer is synchronized on the connection, so messages written
 * through this class never interleave, and the unsynchronized wrappers only delegate to them. Key
 * releases repeat their press's keysym through a map, and pointer positions are mapped from panel
 * coordinates to framebuffer pixels.
 */
package multiview;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

/**
 * One device connection: the socket, the state the viewer keeps in it, and the client-to-server
 * messages. The viewer itself reads every server message and writes the handshake.
 */
public final class RfbConnection {
    private final KViewMult viewer;
    private final RemoteScreenPanel panel;
    // keysym sent at each key press, so that the release sends the same one
    private final HashMap<Integer, Integer> pressedKeys;
    Socket sock;
    String host;
    int port;
    DataInputStream input;
    OutputStream output;
    /**
     * Set by the viewer; here they are used only to clamp pointer positions, so they must be set
     * before any pointer event is sent.
     */
    int framebufferWidth;
    int framebufferHeight;
    int depth;
    String desktopName;
    /**
     * These fields, and the update-rectangle fields below, are kept for the viewer and are neither
     * read nor written in this class.
     */
    boolean inNormalProtocol;
    boolean sendTypedChars;
    int updateRectCount;
    int updateRectX;
    int updateRectY;
    int updateRectWidth;
    int updateRectHeight;
    int updateRectEncoding;

    RfbConnection(final KViewMult viewer, final RemoteScreenPanel panel, final String host, final int port) throws IOException {
        this.viewer = viewer;
        this.panel = panel;
        this.pressedKeys = new HashMap<Integer, Integer>();
        this.host = host;
        this.port = port;
        // A non-zero securityLevel takes the socket from the viewer's ssf factory, otherwise a
        // plain TCP socket is used; either way the constructor connects and throws IOException on
        // failure.
        if (viewer.securityLevel != 0) {
            this.sock = viewer.ssf.createSocket(host, port);
        }
        else {
            this.sock = new Socket(host, port);
        }
        // Input is buffered and wrapped for typed reads, while output is unbuffered and each
        // message is written as one array.
        this.input = new DataInputStream(new BufferedInputStream(this.sock.getInputStream()));
        this.output = this.sock.getOutputStream();
    }

    public void close() {
        try {
            // Errors on close are ignored; isClosed reports only a local close, not one made by
            // the peer.
            this.sock.close();
        }
        catch (IOException ex) {}
    }

    public boolean isClosed() {
        return this.sock.isClosed();
    }

    /**
     * Message type 0 and three padding bytes, then bpp, depth, the big-endian flag (0), the
     * true-colour flag (1), the three maxima as 16-bit values, the shifts and three padding bytes,
     * 20 bytes in all.
     */
    public synchronized void writeSetPixelFormat(final int bpp, final int depth, final int redMax, final int greenMax, final int blueMax, final int greenShift, final int blueShift) throws IOException {
        // true colour, little-endian, red at shift 0
        this.output.write(new byte[] { 0, 0, 0, 0, (byte)bpp, (byte)depth, 0, 1, (byte)(redMax >> 8), (byte)redMax, (byte)(greenMax >> 8), (byte)greenMax, (byte)(blueMax >> 8), (byte)blueMax, 0, (byte)greenShift, (byte)blueShift, 0, 0, 0 });
    }

    public synchronized void writeFramebufferUpdateRequest(final int width, final int height, final boolean incremental) throws IOException {
        // Type 3, the incremental flag, x and y fixed at 0, then width and height as 16-bit
        // values, of which only the low 16 bits are sent.
        this.output.write(new byte[] { 3, (byte)(incremental ? 1 : 0), 0, 0, 0, 0, (byte)(width >> 8), (byte)width, (byte)(height >> 8), (byte)height });
    }

    public void requestScreenUpdate(final int width, final int height, final boolean incremental) throws IOException {
        this.writeFramebufferUpdateRequest(width, height, incremental);
    }

    public synchronized void writeKeyEvent(final KeyEvent keyEvent) throws IOException {
        final boolean down = keyEvent.getID() == KeyEvent.KEY_PRESSED;
        final int keyCode = keyEvent.getKeyCode();
        // A key is identified by its code, or by its negated char when the code is 0, so keys
        // without a code cannot collide with real codes.
        final Integer key = keyCode != 0 ? keyCode : -keyEvent.getKeyChar();
        // A release takes the keysym stored at its press, so it still matches if Shift is released
        // before the letter; a release with no stored press is computed afresh.
        Integer keysym = down ? null : this.pressedKeys.remove(key);
        if (keysym == null) {
            keysym = keysym(keyEvent);
        }
        // Keys without a keysym send nothing, and on press they store nothing.
        if (keysym == 0) {
            return;
        }
        if (down) {
            this.pressedKeys.put(key, keysym);
        }
        this.output.write(new byte[] { 4, (byte)(down ? 1 : 0), 0, 0, (byte)(keysym >> 24), (byte)(keysym >> 16), (byte)(keysym >> 8), (byte)(int)keysym });
    }

    public void sendKeyEvent(final KeyEvent keyEvent) throws IOException {
        this.writeKeyEvent(keyEvent);
    }

    // X keysym of a key event, 0 if it has none
    private static int keysym(final KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12) {
            // F1 to F12 have consecutive codes and keysyms, e.g. F3 gives 0xFFBE + 2 = 0xFFC0.
            return 0xFFBE + keyCode - KeyEvent.VK_F1;
        }
        switch (keyCode) {
            case KeyEvent.VK_BACK_SPACE: return 0xFF08;
            case KeyEvent.VK_TAB: return 0xFF09;
            case KeyEvent.VK_ENTER: return 0xFF0D;
            case KeyEvent.VK_ESCAPE: return 0xFF1B;
            case KeyEvent.VK_DELETE: return 0xFFFF;
            case KeyEvent.VK_INSERT: return 0xFF63;
            case KeyEvent.VK_HOME: return 0xFF50;
            case KeyEvent.VK_END: return 0xFF57;
            case KeyEvent.VK_PAGE_UP: return 0xFF55;
            case KeyEvent.VK_PAGE_DOWN: return 0xFF56;
            case KeyEvent.VK_LEFT: return 0xFF51;
            case KeyEvent.VK_UP: return 0xFF52;
            case KeyEvent.VK_RIGHT: return 0xFF53;
            case KeyEvent.VK_DOWN: return 0xFF54;
            case KeyEvent.VK_SHIFT: return 0xFFE1;
            case KeyEvent.VK_CONTROL: return 0xFFE3;
            case KeyEvent.VK_ALT: return 0xFFE9;
            case KeyEvent.VK_META: return 0xFFE7;
            default: break;
        }
        final char keyChar = keyEvent.getKeyChar();
        if (keyChar == KeyEvent.CHAR_UNDEFINED) {
            return 0;
        }
        // E.g. Control+A gives char 1, which is sent as 97, the char 'a'.
        if (keyChar < 32) {
            // with Control held, the key char is a control code: send the letter
            return keyChar + 96;
        }
        // Chars below 256 are sent as they are; other chars are sent as 0x1000000 plus the char,
        // e.g. U+20AC becomes 0x10020AC.
        return keyChar < 256 ? keyChar : 0x1000000 | keyChar;
    }

    public synchronized void writePointerEvent(final MouseEvent mouseEvent) throws IOException {
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();
        if (!this.viewer.fullScreenMode) {
            // Outside full-screen mode the panel shows the framebuffer scaled by scale/32768 from
            // an offset; e.g. scale 16384 and offsetX 10 turn panel x 110 into (110 - 10) * 32768
            // / 16384 = 200.
            x = (x - this.panel.offsetX) * 32768 / this.panel.scale;
            y = (y - this.panel.offsetY) * 32768 / this.panel.scale;
        }
        // Positions outside the framebuffer are clamped to its edge pixels.
        x = Math.max(0, Math.min(x, this.framebufferWidth - 1));
        y = Math.max(0, Math.min(y, this.framebufferHeight - 1));
        final int modifiers = mouseEvent.getModifiersEx();
        // Mask bits 1, 2 and 4 stand for the first, second and third buttons.
        int mask = 0;
        if ((modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0) {
            mask |= 1;
        }
        if ((modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0) {
            mask |= 2;
        }
        if ((modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0) {
            mask |= 4;
        }
        this.output.write(new byte[] { 5, (byte)mask, (byte)(x >> 8), (byte)x, (byte)(y >> 8), (byte)y });
    }

    // device command: client message 11, 3 padding bytes, u32 length, text (code char and argument)
    public synchronized void sendCommand(final String text) throws IOException {
        // Chars outside US-ASCII become '?', so the length counts the encoded bytes; e.g. "=5"
        // gives a 10-byte message with 2 in byte 7.
        final byte[] bytes = text.getBytes("US-ASCII");
        final byte[] message = new byte[8 + bytes.length];
        message[0] = 11;
        message[4] = (byte)(bytes.length >> 24);
        message[5] = (byte)(bytes.length >> 16);
        message[6] = (byte)(bytes.length >> 8);
        message[7] = (byte)bytes.length;
        System.arraycopy(bytes, 0, message, 8, bytes.length);
        this.output.write(message);
    }

    /**
     * The char, control and value variants all end in sendCommand(String), and sendValue adds an
     * '=' in front of its value.
     */
    public void writeCommand(final char code) throws IOException {
        this.sendCommand(String.valueOf(code));
    }

    public void sendControl(final char code) throws IOException {
        this.writeCommand(code);
    }

    public void sendCommand(final char code) throws IOException {
        this.writeCommand(code);
    }

    public void sendValue(final String value) throws IOException {
        this.sendCommand("=" + value);
    }
}
