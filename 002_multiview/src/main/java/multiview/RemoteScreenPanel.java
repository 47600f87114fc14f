/*
 * Shows one remote device's screen over the RFB protocol and forwards local keyboard and mouse
 * input to it. run is meant for its own thread and loops forever. Each pass calls connect to agree
 * the protocol version and authentication scheme, then authenticate to prove the password, then
 * reads the server initialisation and dispatches framebuffer updates and server text messages.
 * Raw, hextile and zlib rectangles land in an offscreen frame image, which paintComponent scales
 * to fit and centres; the scale and offsets it stores are reused by handleMouse and repaintRegion.
 * The colorModel8 object doubles as the lock that guards the frame image between the reader thread
 * and painting, and exceptions close the connection, show a status text and retry after three
 * seconds.
 */
package multiview;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * One instance serves one device slot of the viewer. It is both the Swing component that paints
 * the remote screen and the Runnable that owns the network session, so fields written by the
 * reader thread are read on the event thread.
 */
public final class RemoteScreenPanel
extends JPanel
implements KeyListener, MouseListener, MouseMotionListener, Runnable, Scrollable {
    /**
     * Replaced by every connect call, so other code must not cache it across reconnects.
     */
    public RfbConnection connection;
    /**
     * Stays empty; getFocusTraversalKeys returns it so that Tab and Shift+Tab reach the key
     * listener instead of moving focus.
     */
    private HashSet focusTraversalKeys;
    /**
     * Offscreen copy of the whole remote framebuffer, one pixel per remote pixel; paintComponent
     * only ever draws from this image.
     */
    private Image frameImage;
    /**
     * Animated source over the active pixel array; newPixels pushes just the changed region into
     * displayImage.
     */
    private MemoryImageSource imageSource;
    private Graphics frameGraphics;
    /**
     * Image produced by imageSource; raw and zlib decoding copy it onto frameImage through a clip
     * rectangle.
     */
    private Image displayImage;
    /**
     * Bit masks for 8-bit pixels. This object is also the monitor that paintComponent and
     * createFramebuffer hold while the frame image is read or swapped.
     */
    private ColorModel colorModel8;
    /**
     * Bit masks for 16-bit pixels, used for the pixel array and for hextile colour values.
     */
    private ColorModel colorModel16;
    /**
     * Monitor held around each outgoing key or pointer event so that the event thread's writes
     * don't interleave.
     */
    private Integer syncLock;
    /**
     * Exactly one of pixels8 and pixels16 is non-null after createFramebuffer, chosen by
     * bytesPerPixel; each holds width*height entries in row order.
     */
    private byte[] pixels8;
    private int[] pixels16;
    /**
     * Index 0 is the blank cursor, 1 the dot and 2 the system default; selectCursor maps other
     * values to 2.
     */
    private Cursor[] cursors;
    /**
     * Scheme number read by connect; -1 until the first server has answered.
     */
    private int authScheme;
    /**
     * Hex-encoded, encrypted form decoded by authenticate when no plain password is set.
     */
    private String password;
    /**
     * Plain password used for the challenge; when non-null it takes precedence over the encoded
     * one.
     */
    String authPassword;
    // display scale in units of 1/32768
    int scale;
    /**
     * Left and top margins of the centred, scaled image, set by paintComponent and used to reject
     * clicks outside the picture.
     */
    int offsetX;
    int offsetY;
    /**
     * Makes sure that SetEncodings goes out at most once per connection; connect clears it.
     */
    private boolean encodingsSent;
    /**
     * True only between a completed setup and the next disconnect; paintComponent shows statusText
     * while it is false.
     */
    private boolean connected;
    Thread thread;
    /**
     * Counts socket timeouts in a row; any received message resets it to zero.
     */
    private int timeoutCount;
    String desktopName;
    /**
     * Message drawn centred while not connected.
     */
    private String statusText;
    /**
     * Tracks whether this panel is registered as its own mouse listener; it stays false for
     * view-only frames.
     */
    private boolean mouseListening;
    /**
     * 1 or 2, matching the pixel format that setPixelFormat requested last.
     */
    private int bytesPerPixel;
    /**
     * One Inflater is kept for all zlib rectangles, so the compressed data continues one stream
     * across updates.
     */
    private Inflater inflater;
    /**
     * Reusable input buffer that only grows.
     */
    private byte[] inflateBuffer;
    private DeviceFrame frame;
    private String host;
    private int port;
    private final KViewMult viewer;
    int deviceIndex;
    String userName;
    /**
     * Hextile colours persist from tile to tile inside one rectangle, because a tile may omit them
     * and reuse the previous ones.
     */
    private Color backgroundColor;
    private Color foregroundColor;

    /**
     * The constructor only prepares state; no socket is opened until run is called. Scale starts
     * at 32768, which means 1:1.
     */
    RemoteScreenPanel(final KViewMult viewer, final int deviceIndex, final DeviceFrame frame, final String host, final int port, final String password, final String user) {
        super();
        this.focusTraversalKeys = new HashSet();
        this.colorModel8 = new DirectColorModel(8, 7, 56, 192);
        this.colorModel16 = new DirectColorModel(16, 31, 2016, 63488);
        this.syncLock = new Integer(0);
        this.authScheme = -1;
        this.scale = 32768;
        this.offsetX = 0;
        this.offsetY = 0;
        this.encodingsSent = false;
        this.connected = false;
        this.timeoutCount = 0;
        this.statusText = "TRYING TO CONNECT";
        this.viewer = viewer;
        this.deviceIndex = deviceIndex;
        this.frame = frame;
        this.host = host;
        this.port = port;
        this.password = password;
        this.userName = user;
        // Cursors are built here, so they exist before run calls selectCursor.
        this.createCursors();
        this.mouseListening = false;
        this.inflater = new Inflater();
        // View-only frames never get mouse listeners, and handleKey treats the missing mouse
        // listening as view-only mode.
        if (!frame.viewOnly) {
            this.setMouseListening(true);
        }
    }
    
    @Override
    public final boolean getScrollableTracksViewportWidth() {
        if (this.getParent().getSize().getWidth() > this.getPreferredSize().getWidth()) {
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean getScrollableTracksViewportHeight() {
        if (this.getParent().getSize().getHeight() > this.getPreferredSize().getHeight()) {
            return true;
        }
        return false;
    }
    
    @Override
    public final Dimension getPreferredScrollableViewportSize() {
        return this.getPreferredSize();
    }
    
    @Override
    public final int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        return 1;
    }
    
    @Override
    public final int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        return 5;
    }
    
    /**
     * Builds three cursors. The dot and the blank images fill the platform's best cursor size for
     * a 3x3 request but only the top-left 3x3 is painted, so the hotspot (1,1) is the dot's
     * centre.
     */
    private void createCursors() {
        this.cursors = new Cursor[3];
        this.cursors[2] = new Cursor(Cursor.DEFAULT_CURSOR);
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The best size can be larger than requested, so the rows of the dot start at width and
        // 2*width, not at 3 and 6.
        final Dimension bestCursorSize = toolkit.getBestCursorSize(3, 3);
        final int length = bestCursorSize.width * bestCursorSize.height;
        final int[] dotPixels = new int[length];
        final int[] blankPixels = new int[length];
        for (int i = 0; i < length; ++i) {
            dotPixels[i] = 0;
            blankPixels[i] = 0;
        }
        // 3x3 dot: black border around a white centre pixel
        dotPixels[0] = -16777216;
        dotPixels[1] = -16777216;
        dotPixels[2] = -16777216;
        int middleRow = bestCursorSize.width;
        dotPixels[middleRow++] = -16777216;
        dotPixels[middleRow++] = -1;
        dotPixels[middleRow] = -16777216;
        int bottomRow = bestCursorSize.width << 1;
        dotPixels[bottomRow++] = -16777216;
        dotPixels[bottomRow++] = -16777216;
        dotPixels[bottomRow] = -16777216;
        final Image dotImage = this.createImage(new MemoryImageSource(bestCursorSize.width, bestCursorSize.height, dotPixels, 0, bestCursorSize.width));
        final Image blankImage = this.createImage(new MemoryImageSource(bestCursorSize.width, bestCursorSize.height, blankPixels, 0, bestCursorSize.width));
        final Point point = new Point(1, 1);
        try {
            this.cursors[1] = toolkit.createCustomCursor(dotImage, point, "Dot Cursor");
            this.cursors[0] = toolkit.createCustomCursor(blankImage, point, "No Cursor");
        }
        catch (IndexOutOfBoundsException ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Returns true when the server accepts the credentials. Scheme 1 needs nothing; schemes 2 and
     * 3 send a response and then read a 32-bit result in which 0 means success. Any other scheme,
     * any I/O failure or a missing password returns false; run then reconnects and tries again.
     */
    private boolean authenticate() {
        if (this.authScheme == 1) {
            System.out.println("No authentication");
            return true;
        }
        // Scheme 3 also sends the user name, so it needs one as well as a password.
        if ((this.authPassword == null && this.password == null) || (this.authScheme == 3 && this.userName == null)) {
            System.out.println("Password error 1");
            return false;
        }
        if (this.authPassword == null) {
            // the stored password is hex encoded and DES encrypted
            final String s = this.password;
            final byte[] decoded = { 0, 0, 0, 0, 0, 0, 0, 0 };
            // Two hex digits make one byte, and at most eight bytes are read. For example "4142"
            // gives count 2 and bytes 0x41 and 0x42; an odd trailing digit is ignored.
            int count = s.length() / 2;
            if (count > 8) {
                count = 8;
            }
            for (int i = 0; i < count; ++i) {
                decoded[i] = Integer.valueOf(Integer.parseInt(s.substring(i << 1, (i << 1) + 2), 16)).byteValue();
            }
            // key placeholder
            final byte[] fixedKey = { 0, 0, 0, 0, 0, 0, 0, 0 };
            new DesCipher(fixedKey).decrypt(decoded, decoded);
            int j;
            // The decrypted text ends at the first byte below 32, so zero padding and control
            // bytes are dropped.
            for (j = 0; j < 8 && decoded[j] >= 32; ++j) {}
            this.authPassword = new String(decoded, 0, j);
        }
        // The DES key is eight bytes, so longer passwords are cut to eight characters and anything
        // after a NUL is dropped.
        if (this.authPassword.length() > 8) {
            this.authPassword = this.authPassword.substring(0, 8);
        }
        final int index;
        if ((index = this.authPassword.indexOf(0)) != -1) {
            this.authPassword = this.authPassword.substring(0, index);
        }
        switch (this.authScheme) {
            case 2: {
                try {
                    // The server sends a 16-byte challenge; it is encrypted in place as two 8-byte
                    // blocks with the zero-padded password as key and sent back.
                    final byte[] challenge = new byte[16];
                    this.connection.input.readFully(challenge);
                    final byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };
                    System.arraycopy(this.authPassword.getBytes(), 0, key, 0, this.authPassword.length());
                    final DesCipher desCipher = new DesCipher(key);
                    desCipher.encrypt(challenge, 0, challenge, 0);
                    desCipher.encrypt(challenge, 8, challenge, 8);
                    this.connection.output.write(challenge);
                    break;
                }
                catch (Exception ex) {
                    System.out.println("Password error 2");
                    return false;
                }
            }
            // Both successful cases break out of the switch to read the shared result word below.
            case 3: {
                try {
                    this.authenticateDh();
                    break;
                }
                catch (Exception ex) {
                    System.out.println("Password error 3");
                    return false;
                }
            }
            default: {
                System.out.println(new StringBuilder().append("Unknown authentication scheme ").append(this.authScheme).toString());
                return false;
            }
        }
        int result;
        try {
            result = this.connection.input.readInt();
        }
        catch (Exception ex) {
            System.out.println("Cannot get auth result");
            return false;
        }
        if (result != 0) {
            System.out.println("Authentication error");
            return false;
        }
        return true;
    }
    
    /**
     * Diffie–Hellman exchange: the server sends a 128-byte prime and a 128-byte public value; the
     * generator is fixed at 5. The shared secret becomes a DES key for the password block, and the
     * user name follows in clear text.
     */
    private void authenticateDh() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // A leading zero byte is added before each 128-byte value, so BigInteger reads it as
        // positive even when its top bit is set.
        final byte[] primeBytes = new byte[129];
        final byte[] serverKeyBytes = new byte[129];
        this.connection.input.readFully(primeBytes, 1, 128);
        primeBytes[0] = 0;
        this.connection.input.readFully(serverKeyBytes, 1, 128);
        serverKeyBytes[0] = 0;
        final BigInteger prime = new BigInteger(primeBytes);
        final BigInteger generator = new BigInteger("5");
        final KeyPairGenerator generatorInstance = KeyPairGenerator.getInstance("DH");
        // The last argument asks for a 128-bit private exponent.
        generatorInstance.initialize(new DHParameterSpec(prime, generator, 128));
        KeyPair keyPair = generatorInstance.generateKeyPair();
        BigInteger y = ((DHPublicKey)keyPair.getPublic()).getY();
        while (y.compareTo(BigInteger.ZERO) < 0) {
            keyPair = generatorInstance.generateKeyPair();
            y = ((DHPublicKey)keyPair.getPublic()).getY();
        }
        final DHPrivateKey key = (DHPrivateKey)keyPair.getPrivate();
        final byte[] byteArray;
        // toByteArray may add a sign byte, giving 129 bytes; skipping the first byte sends exactly
        // 128. Shorter values are padded below so the server always gets 128 bytes.
        if ((byteArray = y.toByteArray()).length > 128) {
            this.connection.output.write(byteArray, 1, 128);
        }
        else {
            // a shorter value is sent with leading zeros, as 128 bytes
            this.connection.output.write(new byte[128 - byteArray.length]);
            this.connection.output.write(byteArray, 0, byteArray.length);
        }
        final DHPublicKeySpec dhPublicKeySpec = new DHPublicKeySpec(new BigInteger(serverKeyBytes), prime, generator);
        final PublicKey serverKey = KeyFactory.getInstance("DH").generatePublic(dhPublicKeySpec);
        final KeyAgreement keyAgreement = KeyAgreement.getInstance("DH");
        keyAgreement.init(key);
        keyAgreement.doPhase(serverKey, true);
        final byte[] secret = keyAgreement.generateSecret();
        final DesCipher desCipher = new DesCipher(secret);
        final byte[] passwordBlock = new byte[8];
        // The password, at most eight characters after authenticate truncated it, fills one
        // zero-padded DES block.
        System.arraycopy(this.authPassword.getBytes(), 0, passwordBlock, 0, this.authPassword.length());
        desCipher.encrypt(passwordBlock, 0, passwordBlock, 0);
        this.connection.output.write(passwordBlock);
        // At most 15 bytes of the user name are copied, so the 16-byte block always ends in at
        // least one zero byte.
        final byte[] userBlock = new byte[16];
        final byte[] userBytes = this.userName.getBytes();
        int n = 0;
        while (n < userBytes.length && n < 15) {
            userBlock[n] = userBytes[n];
            ++n;
        }
        while (n < 16) {
            userBlock[n] = 0;
            ++n;
        }
        this.connection.output.write(userBlock);
    }
    
    /**
     * Opens a new connection and handles the handshake up to the scheme choice. The 12-byte
     * version must look like "RFB xxx.yyy" plus a newline: prefix, a dot at index 7 and a newline
     * at index 11. The client always answers with version 3.5 whatever the server offered.
     */
    private void connect(final String host, final int port) throws Exception {
        this.connection = new RfbConnection(this.viewer, this, host, port);
        this.encodingsSent = false;
        final byte[] version = new byte[12];
        this.connection.input.readFully(version);
        if (!"RFB ".equals(new String(version, "US-ASCII").substring(0, 4)) || version[7] != '.' || version[11] != '\n') {
            throw new Exception(new StringBuilder().append("Host ").append(this.connection.host).append(" port ").append(this.connection.port).append(" is not a KVM server").toString());
        }
        this.connection.output.write("RFB 003.005\n".getBytes());
        // Scheme 0 is followed by a length-prefixed reason text that becomes the exception
        // message; only 1, 2 and 3 are kept for authenticate.
        final int scheme = this.connection.input.readInt();
        switch (scheme) {
            default: {
                throw new Exception(new StringBuilder().append("Unknown authentication scheme from KVM server: ").append(scheme).toString());
            }
            case 0: {
                final byte[] reason = new byte[this.connection.input.readInt()];
                this.connection.input.readFully(reason);
                throw new Exception(new String(reason));
            }
            case 1:
            case 2:
            case 3: {
                this.authScheme = scheme;
            }
        }
    }
    
    /**
     * Values 0 to 2 pick a cursor from cursors; anything else falls back to the default cursor.
     */
    public final void selectCursor(final int n) {
        if (n < 0 || n > 2) {
            this.setCursor(this.cursors[2]);
            return;
        }
        this.setCursor(this.cursors[n]);
    }
    
    @Override
    public final Dimension getPreferredSize() {
        if (this.viewer.fullScreenMode) {
            return new Dimension(this.connection.framebufferWidth, this.connection.framebufferHeight);
        }
        final Dimension size = this.getSize();
        final int scaleX = 32768 * size.width / this.connection.framebufferWidth;
        final int scaleY = 32768 * size.height / this.connection.framebufferHeight;
        final int fit = (scaleX < scaleY) ? scaleX : scaleY;
        return new Dimension(this.connection.framebufferWidth * fit / 32768, this.connection.framebufferHeight * fit / 32768);
    }
    
    @Override
    public final void update(final Graphics graphics) {
        this.paintComponent(graphics);
    }
    
    @Override
    public final void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        synchronized (this.colorModel8) {
            if (this.connected && this.frameImage != null) {
                if (this.viewer.fullScreenMode) {
                    graphics.drawImage(this.frameImage, 0, 0, null);
                }
                else {
                    final int width = this.frameImage.getWidth(null);
                    final int height = this.frameImage.getHeight(null);
                    final Dimension size = this.getSize();
                    if (height != 0 && width != 0) {
                        // The smaller ratio wins so the whole image fits. For a 900x600 panel and
                        // a 1024x768 image, scaleX is 28800 and scaleY is 25600, so the image is
                        // drawn at 800x600 with offsetX 50 and offsetY 0.
                        final int scaleX = 32768 * size.width / width;
                        final int scaleY = 32768 * size.height / height;
                        this.scale = ((scaleX < scaleY) ? scaleX : scaleY);
                    }
                    else {
                        this.scale = 32768;
                    }
                    final int scaledWidth = width * this.scale / 32768;
                    final int scaledHeight = height * this.scale / 32768;
                    this.offsetX = (size.width - scaledWidth) / 2;
                    this.offsetY = (size.height - scaledHeight) / 2;
                    graphics.drawImage(this.frameImage, this.offsetX, this.offsetY, this.offsetX + scaledWidth, this.offsetY + scaledHeight, 0, 0, width, height, null);
                }
            }
            else {
                final Dimension size = this.getSize();
                final Font font = new Font("SansSerif", Font.BOLD, 16);
                graphics.setFont(font);
                final int stringWidth = graphics.getFontMetrics(font).stringWidth(this.statusText);
                graphics.drawString(this.statusText, (size.width - stringWidth) / 2, size.height / 2);
            }
        }
    }
    
    /**
     * Idempotent: listeners are added or removed only when the flag really changes, so repeated
     * calls never register the panel twice.
     */
    public final synchronized void setMouseListening(final boolean newMouseListening) {
        if (newMouseListening && !this.mouseListening) {
            this.mouseListening = true;
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
        }
        else if (!newMouseListening && this.mouseListening) {
            this.mouseListening = newMouseListening;
            this.removeMouseListener(this);
            this.removeMouseMotionListener(this);
        }
    }
    
    /**
     * Asks the server for 8-bit or 16-bit pixels according to the frame's option, then rebuilds
     * the pixel arrays to match. The pixel format message must precede any rectangle decoded with
     * the new bytesPerPixel.
     */
    private void setPixelFormat() throws IOException {
        if (this.frame.eightBitColors) {
            this.connection.writeSetPixelFormat(8, 8, 7, 7, 3, 3, 6);
            this.bytesPerPixel = 1;
        }
        else {
            this.connection.writeSetPixelFormat(16, 16, 31, 63, 31, 5, 11);
            this.bytesPerPixel = 2;
        }
        this.createFramebuffer();
    }
    
    /**
     * Reuses frameImage if its size still matches the framebuffer and replaces it under the paint
     * lock if not. The pixel array and image source are always rebuilt, so a resize from server
     * message '1' or a depth change gets arrays of the new width*height.
     */
    private void createFramebuffer() {
        final int width = this.connection.framebufferWidth;
        final int height = this.connection.framebufferHeight;
        if (this.frameImage == null) {
            this.frameImage = this.viewer.createImage(width, height);
            this.frameGraphics = this.frameImage.getGraphics();
        }
        else if (this.frameImage.getWidth(null) != width || this.frameImage.getHeight(null) != height) {
            synchronized (this.colorModel8) {
                this.frameImage = null;
                this.frameImage = this.viewer.createImage(width, height);
                this.frameGraphics = this.frameImage.getGraphics();
            }
        }
        this.imageSource = null;
        this.displayImage = null;
        if (this.bytesPerPixel == 1) {
            this.pixels16 = null;
            this.pixels8 = new byte[width * height];
            this.imageSource = new MemoryImageSource(width, height, this.colorModel8, this.pixels8, 0, width);
        }
        else {
            this.pixels8 = null;
            this.pixels16 = new int[width * height];
            this.imageSource = new MemoryImageSource(width, height, this.colorModel16, this.pixels16, 0, width);
        }
        // Animated mode lets newPixels push partial updates into displayImage instead of producing
        // a single frame.
        this.imageSource.setAnimated(true);
        this.displayImage = this.createImage(this.imageSource);
        this.invalidate();
    }
    
    /**
     * Sends SetEncodings once per connection: type byte 2, a padding byte, a big-endian 16-bit
     * count, then each encoding as a big-endian 32-bit value. Three encodings give a 16-byte
     * message. On an IOException the flag stays false.
     */
    private void sendEncodings() {
        try {
            if (this.connection != null && this.connection.inNormalProtocol && !this.encodingsSent) {
                final int[] encodings = this.frame.encodings;
                final int encodingCount = this.frame.encodingCount;
                final byte[] message = new byte[4 + 4 * encodingCount];
                message[0] = 2;
                message[2] = (byte)(encodingCount >> 8);
                message[3] = (byte)encodingCount;
                for (int i = 0; i < encodingCount; ++i) {
                    message[4 + 4 * i] = (byte)(encodings[i] >> 24);
                    message[5 + 4 * i] = (byte)(encodings[i] >> 16);
                    message[6 + 4 * i] = (byte)(encodings[i] >> 8);
                    message[7 + 4 * i] = (byte)encodings[i];
                }
                this.connection.output.write(message);
                this.encodingsSent = true;
            }
        }
        catch (IOException ex) {}
    }
    
    @Override
    public final void run() {
        while (true) {
            try {
                while (true) {
                    this.connect(this.host, this.port);
                    // Each failed attempt closes the socket and starts a fresh handshake after one
                    // second, because the server result ends the session.
                    while (!this.authenticate()) {
                        System.out.println(new StringBuilder().append("device ").append(this.deviceIndex).append(": Authentication error, retrying").toString());
                        this.statusText = "AUTHENTICATION FAILED. TRYING AGAIN";
                        this.repaint();
                        this.connection.close();
                        Thread.sleep(1000L);
                        this.connect(this.host, this.port);
                    }
                    // The ClientInit byte tells the server whether to share the desktop with other
                    // clients.
                    if (this.frame.shareDesktop) {
                        this.connection.output.write(1);
                    }
                    else {
                        this.connection.output.write(0);
                    }
                    // server initialisation message
                    this.connection.framebufferWidth = this.connection.input.readUnsignedShort();
                    this.connection.framebufferHeight = this.connection.input.readUnsignedShort();
                    this.connection.input.readUnsignedByte();
                    this.connection.depth = this.connection.input.readUnsignedByte();
                    this.connection.input.readUnsignedByte();
                    this.connection.input.readUnsignedByte();
                    this.connection.input.readUnsignedShort();
                    this.connection.input.readUnsignedShort();
                    this.connection.input.readUnsignedShort();
                    this.connection.input.readUnsignedByte();
                    this.connection.input.readUnsignedByte();
                    this.connection.input.readUnsignedByte();
                    final byte[] padding = new byte[3];
                    this.connection.input.readFully(padding);
                    final int length = this.connection.input.readInt();
                    // Desktop names longer than 64 bytes are treated as a failed setup.
                    if (length > 64) {
                        throw new Exception("Server Initialization Error");
                    }
                    final byte[] nameBytes = new byte[length];
                    this.connection.input.readFully(nameBytes);
                    this.connection.desktopName = new String(nameBytes);
                    if (this.connection.desktopName.startsWith("Error:")) {
                        throw new Exception(this.connection.desktopName.substring(6));
                    }
                    // From here handleKey, handleMouse and sendEncodings may write, since they all
                    // check inNormalProtocol first.
                    this.connection.inNormalProtocol = true;
                    this.desktopName = this.connection.desktopName;
                    this.sendEncodings();
                    this.connection.writeCommand('&');
                    this.connection.writeCommand('\'');
                    this.connection.writeCommand('(');
                    this.connection.writeCommand('5');
                    // The pixel format and the framebuffer arrays must be set before the first
                    // update request, or the first rectangle would be decoded against the wrong
                    // format.
                    this.setPixelFormat();
                    this.selectCursor(this.frame.cursorType);
                    this.setOpaque(true);
                    this.removeKeyListener(this);
                    this.addKeyListener(this);
                    this.connection.writeFramebufferUpdateRequest(this.connection.framebufferWidth, this.connection.framebufferHeight, false);
                    this.connected = true;
                    // A two-second read timeout turns silence into SocketTimeoutException, which
                    // drives the keep-alive below.
                    this.connection.sock.setSoTimeout(2000);
                    while (true) {
                        try {
                            while (true) {
                                final int messageType = this.connection.input.readUnsignedByte();
                                this.timeoutCount = 0;
                                switch (messageType) {
                                    case 0: {
                                        this.handleFramebufferUpdate();
                                        continue;
                                    }
                                    case 11: {
                                        this.handleServerMessage();
                                        continue;
                                    }
                                    default: {
                                        throw new Exception(new StringBuilder().append("Unknown KVM Server Message Type ").append(messageType).toString());
                                    }
                                }
                            }
                        }
                        catch (SocketTimeoutException ex) {
                            // keep-alive; give up after too many silent periods
                            this.connection.writeCommand(':');
                            // With three devices the limit is 7. Timeouts in a row increment the
                            // count, and the ninth one, with the count at 8, disconnects; the
                            // break then leads to a reconnect without the three-second pause.
                            if (this.timeoutCount++ > 4 + this.viewer.deviceCount) {
                                this.disconnect("CONNECTION LOST");
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // The exception message, or the exception itself when the message is empty, is
                // printed before the status changes.
                final String message;
                if ((message = ex.getMessage()) == null || message.length() == 0) {
                    System.out.println(ex.toString());
                }
                else {
                    System.out.println(new StringBuilder().append("Error: ").append(message).toString());
                }
                this.disconnect("CONNECTION CLOSED");
                try {
                    Thread.sleep(3000L);
                }
                catch (Exception ignored) {}
            }
        }
    }
    
    /**
     * Safe to call before the first connection, since a null connection is skipped; the status
     * text is shown on the next paint.
     */
    public final void disconnect(final String statusText) {
        if (this.connection != null) {
            this.connection.close();
        }
        this.connected = false;
        this.statusText = statusText;
        this.repaint();
    }
    
    /**
     * Reads one FramebufferUpdate: a padding byte, a rectangle count and, for each rectangle, its
     * position, size and encoding. Only encodings 0, 5 and 6 are decoded, and anything else
     * throws, which ends the session. Each update ends with a request for the next one.
     */
    private void handleFramebufferUpdate() throws Exception {
        this.connection.input.readByte();
        this.connection.updateRectCount = this.connection.input.readUnsignedShort();
        for (int i = 0; i < this.connection.updateRectCount; ++i) {
            this.connection.updateRectX = this.connection.input.readUnsignedShort();
            this.connection.updateRectY = this.connection.input.readUnsignedShort();
            this.connection.updateRectWidth = this.connection.input.readUnsignedShort();
            this.connection.updateRectHeight = this.connection.input.readUnsignedShort();
            this.connection.updateRectEncoding = this.connection.input.readInt();
            // Rectangles with encodings 0 to 6 must lie inside the framebuffer, or the decoders
            // would write past the pixel arrays.
            if (this.connection.updateRectEncoding >= 0 && this.connection.updateRectEncoding <= 6 && (this.connection.updateRectX + this.connection.updateRectWidth > this.connection.framebufferWidth || this.connection.updateRectY + this.connection.updateRectHeight > this.connection.framebufferHeight)) {
                throw new Exception(new StringBuilder().append("Framebuffer update rectangle too large: ").append(this.connection.updateRectWidth).append("x").append(this.connection.updateRectHeight).append(" at (").append(this.connection.updateRectX).append(",").append(this.connection.updateRectY).append(")").toString());
            }
            final int x = this.connection.updateRectX;
            final int y = this.connection.updateRectY;
            final int width = this.connection.updateRectWidth;
            final int height = this.connection.updateRectHeight;
            switch (this.connection.updateRectEncoding) {
                case 0: {
                    this.readRawRectangle(x, y, width, height);
                    this.repaintRegion(x, y, width, height);
                    continue;
                }
                case 5: {
                    this.readHextileRect(x, y, width, height);
                    this.repaintRegion(x, y, width, height);
                    continue;
                }
                case 6: {
                    this.readZlibRectangle(x, y, width, height);
                    this.repaintRegion(x, y, width, height);
                    continue;
                }
                default: {
                    throw new Exception(new StringBuilder().append("Unknown rectangle encoding\t").append(this.connection.updateRectEncoding).toString());
                }
            }
        }
        // the colour depth option changed: switch pixel format and request a full update
        if (this.frame.eightBitColors != (this.bytesPerPixel == 1)) {
            this.setPixelFormat();
            this.connection.writeFramebufferUpdateRequest(this.connection.framebufferWidth, this.connection.framebufferHeight, false);
        }
        else {
            this.connection.writeFramebufferUpdateRequest(this.connection.framebufferWidth, this.connection.framebufferHeight, true);
        }
        this.repaint();
    }
    
    /**
     * Handles message type 11: three padding bytes, a 32-bit length and a text payload. The
     * trimmed text is split on '&', and the first character of each part selects the action while
     * the rest is its argument. An acknowledging command is sent before the parts are applied.
     */
    private void handleServerMessage() throws IOException {
        final byte[] padding = new byte[3];
        this.connection.input.readFully(padding);
        final byte[] payload = new byte[this.connection.input.readInt()];
        this.connection.input.readFully(payload);
        final String s = new String(payload).trim();
        this.connection.writeCommand(' ');
        final String[] parts = s.split("&");
        for (int j = 0; j < parts.length; ++j) {
            final String part = parts[j];
            switch (part.charAt(0)) {
                case '0': {
                    try {
                        // Stores capability bits; bit 1 later enables the power menu items in
                        // full-screen mode.
                        this.viewer.capabilities = Integer.parseInt(part.substring(1));
                    }
                    catch (NumberFormatException ex) {}
                    break;
                }
                case '1': {
                    final String substring;
                    // Expects "width;height". A valid pair resizes the framebuffer and rebuilds
                    // the arrays; a malformed pair is ignored.
                    if ((substring = part.substring(1)).indexOf(';') > 0) {
                        final String[] split;
                        if ((split = substring.split(";")).length == 2) {
                            try {
                                final Integer newWidth = new Integer(split[0]);
                                final Integer newHeight = new Integer(split[1]);
                                this.connection.framebufferWidth = newWidth;
                                this.connection.framebufferHeight = newHeight;
                                this.createFramebuffer();
                            }
                            catch (NumberFormatException ex) {}
                        }
                    }
                    break;
                }
                case '9': {
                    JOptionPane.showMessageDialog(null, part.substring(1), "Alert Message", JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
                case '4': {
                    this.desktopName = part.substring(1);
                    this.viewer.updateTitle();
                    break;
                }
                case '2': {
                    this.viewer.adjustScreenDialog.applySettings(part.substring(1));
                    break;
                }
                case '6': {
                    // Each line replaces the first 32 characters of the viewer's line buffer with
                    // the same index, and bufferCount records how many lines arrived.
                    final String[] lines = part.substring(1).split("\n");
                    int bufferCount = 0;
                    for (int k = 0; k < lines.length; ++k) {
                        this.viewer.lineBuffers[bufferCount].replace(0, 32, lines[k]);
                        bufferCount++;
                    }
                    this.viewer.bufferCount = bufferCount;
                    break;
                }
                case ',': {
                    JOptionPane.showMessageDialog(null, new StringBuilder().append("Connected to: ").append(this.connection.desktopName).append("\nHost: ").append(this.host).append("\nTCP Port:").append(this.port).append("\nSharing option: ").append(this.frame.shareDesktop ? "shared" : "not shared").append("\nEncryption: ").append((this.viewer.securityLevel == 1) ? "256-bit encryption" : ((this.viewer.securityLevel == 2) ? " 256-bit encryption and PKI authentication" : "no encryption")).append("\nDesktop geometry: ").append(this.connection.framebufferWidth).append(" x ").append(this.connection.framebufferHeight).append("\nUsing depth: ").append(this.connection.depth).append("\n").append(part.substring(1)).append("\n").toString(), "Connection Information", JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Reads height rows of width pixels straight into the pixel array at row*framebufferWidth+x.
     * 16-bit pixels arrive in little-endian order and go through a reusable row buffer, which is
     * rewound after each row.
     */
    private void readRawRectangle(final int x, final int y, final int width, final int height) throws IOException {
        if (this.bytesPerPixel == 1) {
            for (int row = y; row < y + height; ++row) {
                this.connection.input.readFully(this.pixels8, row * this.connection.framebufferWidth + x, width);
            }
        }
        else {
            final ByteBuffer wrap;
            final byte[] rowBytes;
            (wrap = ByteBuffer.wrap(rowBytes = new byte[width << 1])).order(ByteOrder.LITTLE_ENDIAN);
            for (int row = y; row < y + height; ++row) {
                this.connection.input.readFully(rowBytes);
                for (int offset = row * this.connection.framebufferWidth + x, k = 0; k < width; ++k) {
                    this.pixels16[offset + k] = wrap.getShort();
                }
                wrap.rewind();
            }
        }
        // After newPixels the whole displayImage is drawn, but the clip limits the copy to the new
        // rectangle; the clip is then reset to the full frame for the hextile fills.
        this.imageSource.newPixels(x, y, width, height);
        this.frameGraphics.setClip(x, y, width, height);
        this.frameGraphics.drawImage(this.displayImage, 0, 0, null);
        this.frameGraphics.setClip(0, 0, this.connection.framebufferWidth, this.connection.framebufferHeight);
    }
    
    /**
     * Splits the rectangle into 16x16 tiles, row by row, with smaller tiles on the right and
     * bottom edges. A 40x20 rectangle gives tiles 16, 16 and 8 wide, first 16 and then 4 high. The
     * colours reset to black at the start of each rectangle.
     */
    private void readHextileRect(final int x, final int y, final int width, final int height) throws IOException {
        this.backgroundColor = new Color(0);
        this.foregroundColor = new Color(0);
        // the rectangle is split into tiles of at most 16x16
        for (int tileY = y; tileY < y + height; tileY += 16) {
            int tileHeight = 16;
            if (y + height - tileY < 16) {
                tileHeight = y + height - tileY;
            }
            for (int tileX = x; tileX < x + width; tileX += 16) {
                int tileWidth = 16;
                if (x + width - tileX < 16) {
                    tileWidth = x + width - tileX;
                }
                this.readHextileTile(tileX, tileY, tileWidth, tileHeight);
            }
        }
    }
    
    /**
     * The subencoding bits are read as: 1 raw tile, 2 new background, 4 new foreground, 8
     * subrectangles follow and 16 each subrectangle has its own colour. Without bit 2 the previous
     * tile's background is used again.
     */
    private void readHextileTile(final int x, final int y, final int width, final int height) throws IOException {
        final int subencoding;
        if (((subencoding = this.connection.input.readUnsignedByte()) & 0x1) != 0x0) {
            this.readRawRectangle(x, y, width, height);
            return;
        }
        final byte[] pixel = new byte[this.bytesPerPixel];
        if ((subencoding & 0x2) != 0x0) {
            this.connection.input.readFully(pixel);
            if (this.bytesPerPixel == 1) {
                final int value = pixel[0] & 0xFF;
                this.backgroundColor = new Color(this.colorModel8.getRGB(value));
            }
            else {
                final int value = (pixel[0] & 0xFF) | (pixel[1] & 0xFF) << 8;
                this.backgroundColor = new Color(this.colorModel16.getRGB(value));
            }
        }
        this.frameGraphics.setColor(this.backgroundColor);
        this.frameGraphics.fillRect(x, y, width, height);
        if ((subencoding & 0x4) != 0x0) {
            this.connection.input.readFully(pixel);
            if (this.bytesPerPixel == 1) {
                final int value = pixel[0] & 0xFF;
                this.foregroundColor = new Color(this.colorModel8.getRGB(value));
            }
            else {
                final int value = (pixel[0] & 0xFF) | (pixel[1] & 0xFF) << 8;
                this.foregroundColor = new Color(this.colorModel16.getRGB(value));
            }
        }
        if ((subencoding & 0x8) == 0x0) {
            return;
        }
        // Each subrectangle packs its position as x in the high nibble and y in the low nibble,
        // and its size as width-1 and height-1. Position 0x23 with size 0x10 fills a 2x1 block at
        // tile offset (2,3).
        int subrectCount = this.connection.input.readUnsignedByte();
        if ((subencoding & 0x10) == 0x0) {
            this.frameGraphics.setColor(this.foregroundColor);
            while (subrectCount-- > 0) {
                final int position = this.connection.input.readUnsignedByte();
                final int size = this.connection.input.readUnsignedByte();
                this.frameGraphics.fillRect(x + (position >> 4), y + (position & 0xF), (size >> 4) + 1, (size & 0xF) + 1);
            }
        }
        else if (this.bytesPerPixel == 1) {
            while (subrectCount-- > 0) {
                final int value = this.connection.input.readUnsignedByte();
                this.foregroundColor = new Color(this.colorModel8.getRGB(value));
                this.frameGraphics.setColor(this.foregroundColor);
                final int position = this.connection.input.readUnsignedByte();
                final int size = this.connection.input.readUnsignedByte();
                this.frameGraphics.fillRect(x + (position >> 4), y + (position & 0xF), (size >> 4) + 1, (size & 0xF) + 1);
            }
        }
        else {
            while (subrectCount-- > 0) {
                this.connection.input.readFully(pixel);
                final int value = (pixel[0] & 0xFF) | (pixel[1] & 0xFF) << 8;
                this.foregroundColor = new Color(this.colorModel16.getRGB(value));
                this.frameGraphics.setColor(this.foregroundColor);
                final int position = this.connection.input.readUnsignedByte();
                final int size = this.connection.input.readUnsignedByte();
                this.frameGraphics.fillRect(x + (position >> 4), y + (position & 0xF), (size >> 4) + 1, (size & 0xF) + 1);
            }
        }
    }
    
    /**
     * Reads a 32-bit length and that many compressed bytes, then inflates exactly width bytes or
     * 2*width bytes per row. A length of zero or less leaves the rectangle untouched. The shared
     * Inflater keeps its dictionary between rectangles.
     */
    private void readZlibRectangle(final int x, final int y, final int width, final int height) throws IOException, DataFormatException {
        final int compressedLength;
        if ((compressedLength = this.connection.input.readInt()) <= 0) {
            return;
        }
        if (this.inflateBuffer == null || this.inflateBuffer.length < compressedLength) {
            this.inflateBuffer = null;
            this.inflateBuffer = new byte[compressedLength];
        }
        this.connection.input.readFully(this.inflateBuffer, 0, compressedLength);
        this.inflater.setInput(this.inflateBuffer, 0, compressedLength);
        if (this.bytesPerPixel == 1) {
            for (int row = y; row < y + height; ++row) {
                final int offset = row * this.connection.framebufferWidth + x;
                this.inflater.inflate(this.pixels8, offset, width);
            }
        }
        else {
            final ByteBuffer wrap;
            final byte[] rowBytes;
            (wrap = ByteBuffer.wrap(rowBytes = new byte[width << 1])).order(ByteOrder.LITTLE_ENDIAN);
            for (int row = y; row < y + height; ++row) {
                this.inflater.inflate(rowBytes);
                for (int offset = row * this.connection.framebufferWidth + x, k = 0; k < width; ++k) {
                    this.pixels16[offset + k] = wrap.getShort();
                }
                wrap.rewind();
            }
        }
        this.imageSource.newPixels(x, y, width, height);
        this.frameGraphics.setClip(x, y, width, height);
        this.frameGraphics.drawImage(this.displayImage, 0, 0, null);
        this.frameGraphics.setClip(0, 0, this.connection.framebufferWidth, this.connection.framebufferHeight);
    }
    
    /**
     * Turns framebuffer coordinates into panel coordinates with the current scale. At scale 16384
     * the rectangle (100,40,64,32) repaints (50,20,32,16).
     */
    private void repaintRegion(final int x, final int y, final int width, final int height) {
        if (this.viewer.fullScreenMode) {
            this.repaint(x, y, width, height);
        }
        else {
            this.repaint(x * this.scale / 32768, y * this.scale / 32768, width * this.scale / 32768, height * this.scale / 32768);
        }
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        this.handleKey(keyEvent);
    }
    
    @Override
    public final void keyReleased(final KeyEvent keyEvent) {
        this.handleKey(keyEvent);
    }
    
    @Override
    public final void keyTyped(final KeyEvent keyEvent) {
        final char keyChar = keyEvent.getKeyChar();
        final int keyCode = keyEvent.getKeyCode();
        if (keyChar > '\0' && keyChar < '\u00ff' && keyCode == 0 && this.connection.sendTypedChars) {
            final int modifiers = keyEvent.getModifiers();
            try {
                this.connection.writeKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0L, modifiers, keyCode, keyChar));
                this.connection.writeKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, 0L, modifiers, keyCode, keyChar));
            }
            catch (IOException ex) {}
        }
        keyEvent.consume();
    }
    
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        this.handleMouse(mouseEvent, false, true);
    }
    
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        this.handleMouse(mouseEvent, false, false);
    }
    
    @Override
    public final void mouseMoved(final MouseEvent mouseEvent) {
        this.handleMouse(mouseEvent, true, false);
    }
    
    @Override
    public final void mouseDragged(final MouseEvent mouseEvent) {
        this.handleMouse(mouseEvent, true, false);
    }
    
    /**
     * In view-only mode no key is forwarded, and only an R press requests a full refresh;
     * otherwise every press and release goes to the server under syncLock. The event is consumed
     * in both cases.
     */
    private void handleKey(final KeyEvent keyEvent) {
        if (this.connection != null && this.connection.inNormalProtocol) {
            if (!this.mouseListening) {
                // view-only: 'r' requests a full screen refresh
                if ((keyEvent.getKeyChar() == 'r' || keyEvent.getKeyChar() == 'R') && keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                    try {
                        this.connection.writeFramebufferUpdateRequest(this.connection.framebufferWidth, this.connection.framebufferHeight, false);
                    }
                    catch (IOException ex) {}
                }
            }
            else {
                synchronized (this.syncLock) {
                    try {
                        this.connection.writeKeyEvent(keyEvent);
                    }
                    catch (IOException ex) {
                    }
                    finally {
                        this.syncLock.notify();
                    }
                }
            }
        }
        keyEvent.consume();
    }
    
    /**
     * Drops events outside the drawn image. In windowed mode that is the scaled rectangle from
     * offsetX, offsetY: at offset 10, width 1024 and scale 16384, x from 10 to 522 is accepted.
     * Nothing is sent before the session reaches normal protocol.
     */
    private void handleMouse(final MouseEvent mouseEvent, final boolean isMotion, final boolean isPress) {
        if (this.connection == null || this.frameImage == null || !this.connection.inNormalProtocol) {
            return;
        }
        final int width = this.frameImage.getWidth(null);
        final int height = this.frameImage.getHeight(null);
        final int x = mouseEvent.getX();
        final int y = mouseEvent.getY();
        if (this.viewer.fullScreenMode) {
            if (x > width || y > height) {
                return;
            }
        }
        else if (x < this.offsetX || y < this.offsetY) {
            return;
        }
        else if (x > this.offsetX + width * this.scale / 32768 || y > this.offsetY + height * this.scale / 32768) {
            return;
        }
        
        if (!this.isFocusOwner()) {
            this.requestFocus();
        }
        // When the pointer moves to another device's frame, a command is sent once and
        // previousPanel is updated under the viewer's lock.
        synchronized (this.viewer) {
            if (this.viewer.previousPanel != this.frame) {
                this.viewer.previousPanel = this.frame;
                try {
                    this.connection.writeCommand('8');
                }
                catch (IOException ex) {}
            }
        }
        // A left press selects this device: it gets the active border, the others get the selected
        // border and the menu reflects whether it is connected.
        if (!isMotion && isPress && mouseEvent.getButton() == MouseEvent.BUTTON1) {
            if (viewer.vncPanels[deviceIndex].connection == null) {
                viewer.menuBar.setConnectedState(false);
            }
            else {
                viewer.selectedPanel = viewer.vncPanels[deviceIndex];
                for (int i = 0; i < viewer.deviceCount; ++i) {
                    if (viewer.vncPanels[i] != null) {
                        viewer.vncPanels[i].setBorder((i == deviceIndex) ? viewer.activeBorder : viewer.selectedBorder);
                    }
                }
                viewer.updateTitle();
                viewer.menuBar.setConnectedState(true);
            }
            // Ctrl+Shift+click toggles full screen for this device
            if (mouseEvent.isShiftDown() && mouseEvent.isControlDown()) {
                this.invalidate();
                viewer.fullScreenMode = !viewer.fullScreenMode;
                if (viewer.fullScreenMode) {
                    viewer.frameSize = viewer.desktopPane.getPreferredSize();
                    viewer.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    viewer.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    for (int j = 0; j < viewer.deviceCount; ++j) {
                        viewer.panelBounds[j] = viewer.vncPanels[j].getBounds();
                        if (j != deviceIndex) {
                            viewer.vncPanels[j].setVisible(false);
                        }
                    }
                    int panelHeight = viewer.vncPanels[deviceIndex].connection.connection.framebufferHeight;
                    if (viewer.titleBars) {
                        panelHeight += 20;
                    }
                    final int panelWidth = viewer.vncPanels[deviceIndex].connection.connection.framebufferWidth;
                    viewer.vncPanels[deviceIndex].setBounds(0, 0, panelWidth, panelHeight);
                    viewer.desktopPane.setPreferredSize(new Dimension(panelWidth, panelHeight));
                    viewer.pack();
                    viewer.setVisible(true);
                    final ViewerMenuBar viewerMenuBar = viewer.menuBar;
                    viewerMenuBar.defaultLayoutItem.setEnabled(false);
                    viewerMenuBar.moveAndResizeItem.setEnabled(false);
                    viewerMenuBar.elasticLayoutItem.setEnabled(false);
                    viewerMenuBar.saveLayoutItem.setEnabled(false);
                    viewerMenuBar.customLayoutItem.setEnabled(false);
                    viewerMenuBar.sendShortcutItem.setEnabled(true);
                    viewerMenuBar.adjustVideoItem.setEnabled(true);
                    viewerMenuBar.runOptimizationItem.setEnabled(true);
                    viewerMenuBar.refreshScreenItem.setEnabled(true);
                    viewerMenuBar.sendCtrlAltDelItem.setEnabled(true);
                    viewerMenuBar.disconnectItem.setEnabled(true);
                    viewerMenuBar.connectionOptionsItem.setEnabled(true);
                    viewerMenuBar.connectionInformationItem.setEnabled(true);
                    viewerMenuBar.manageVirtualMediaItem.setEnabled(true);
                    // The power items are enabled only when the capability bits from server
                    // message '0' have bit 1 set.
                    if ((viewerMenuBar.viewer.capabilities & 0x1) == 0x1) {
                        viewerMenuBar.powerOffItem.setEnabled(true);
                        viewerMenuBar.powerOnItem.setEnabled(true);
                    }
                }
                else {
                    viewer.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                    viewer.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    viewer.desktopPane.setPreferredSize(viewer.frameSize);
                    for (int k = 0; k < viewer.deviceCount; ++k) {
                        if (viewer.vncPanels[k] != null) {
                            viewer.vncPanels[k].setLabelVisible(viewer.titleBars);
                            viewer.vncPanels[k].setBounds(viewer.panelBounds[k]);
                            viewer.vncPanels[k].setVisible(true);
                        }
                    }
                    viewer.pack();
                    viewer.setVisible(true);
                }
                return;
            }
        }
        // Pointer events share syncLock with key events, so the two threads never write to the
        // stream at the same time.
        synchronized (this.syncLock) {
            try {
                this.connection.writePointerEvent(mouseEvent);
            }
            catch (IOException ex) {
            }
            finally {
                this.syncLock.notify();
            }
        }
    }
    
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final Set getFocusTraversalKeys(final int n) {
        if (n == KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS || n == KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS) {
            return this.focusTraversalKeys;
        }
        return super.getFocusTraversalKeys(n);
    }
}
