package multiview;

import com.jtattoo.plaf.fast.FastLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

import medium.DialogVirtualMedia;

public class KViewMult extends JFrame implements WindowListener {

	StringBuffer[] lineBuffers;
	int bufferCount = 0;

	/* 
	 * SSL Support
	 */
	public SSLSocketFactory ssf;

	OptionsDialog optionsDialog;

	ViewerMenuBar menuBar;
	AdjustScreenDialog adjustScreenDialog;

	// Server-related data structures. 
	DeviceFrame[] vncPanels;
	// Panel bounds
	Rectangle[] panelBounds;
	Dimension frameSize;

	String appDataDir;

	boolean fullScreenMode = false;
	
	private String password;  

	/**
	 * true if the menu bar with its menu items is created
	 */
	private boolean useMenuBar = true;

	/**
	 * 0: no encryption
	 * 1: 256-bit encryption, SSL
	 * 2: 256-bit encryption, SSL with client certificate (PKI authentication)
	 */
	public int securityLevel = 1; 

	/**
	 * Device credentials: user name
	 */
	String user;

	private ArrayList devices;  
	
	// Properties
	boolean autoCentering = false;
	boolean autoOptimization = false;
	int verticalPosition = 0;
	int horizontalPosition = 0;
	int contrast = 175;
	int brightness = 20;
	int capabilities = 0;
	private Color backgroundColor = Color.DARK_GRAY;

	final Border selectedBorder = BorderFactory
	.createMatteBorder(2, 2, 2, 2, Color.WHITE);
	final Border activeBorder = BorderFactory.createMatteBorder(2, 2, 2, 2,
			Color.RED);

	DeviceFrame selectedPanel, previousPanel;
	JDesktopPane desktopPane;
	JScrollPane scrollPane;

	DialogVirtualMedia virtualMediaDialog;
	
	boolean moveAndResize = false;
	boolean autoLayout = true;
	boolean titleBars = true;
	boolean showIpAddresses = false;
	private int columns;
	private int rows;
	int deviceCount;

	/**
	 * Main starting point of application
	 * 
	 * @param args
	 * command line arguments
	 */
	public static void main(String[] args) {
		try {
			Properties props = new Properties();
			props.put("logoString", "");
			props.put("backgroundColor", "245 245 245");
			props.put("controlTextFont", "sansserif 12");
			props.put("systemTextFont", "sansserif 12");
			props.put("userTextFont", "sansserif 12");
			props.put("menuTextFont", "sansserif 12");
			props.put("windowTitleFont", "sansserif bold 12");
			props.put("subTextFont", "sansserif 12");
			FastLookAndFeel.setCurrentTheme(props);
			// The theme is set before any frame is created so the Swing components pick it up. A
			// failure is only logged and the default look and feel remains.
			UIManager.setLookAndFeel(new FastLookAndFeel());
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		KViewMult v = new KViewMult();
		v.setFrame();
		v.init(args);
	}

	/**
	 * Set frame properties: title, default close operation, icon
	 */
	public void setFrame() {
		ImageIcon icon = new ImageIcon(getClass().getResource("/multiview/resources/mkview_s.png"));

		setTitle(AppInfo.appName);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setIconImage(icon.getImage());
	}

	/**
	 * Initial setup: property files, in particular arguments.txt,
	 * Start main window, create panels and connections 
	 * @param
	 * args command line parameter from arguments.txt or Kvm launching app
	 */
	public void init(String[] args) {

		/*
			When launched without arguments, KCenter passes them by means of
			a file named 'arguments.txt':
			- the credentials to login with
			- the list of servers/devices to view
		*/
		String homeDir = System.getProperty("user.home");
		// appDataDir must be set before the SSL factory is built and before layouts are saved or
		// loaded, since the trust, certs and options paths all start from it.
		this.appDataDir = homeDir + File.separator + ".MKViewer";

	    File dir = new File(appDataDir);
	    if (!dir.exists() && !dir.mkdir()) {
	    	this.fatalError("Couldn't create MKViewer directory");
	    }
	    
		// Without arguments, each line of arguments.txt in the current working directory counts as
		// one argument. fatalError exits when the file can't be opened, so the reader below never
		// wraps null.
		if (args.length == 0) {
			// Load the arguments file sent by the K-Center
			FileReader file = null;
			try {
				file = new FileReader("arguments.txt");
			} catch (IOException e) {
				fatalError("The multiviewer must be launched by KCenter");
			}
			BufferedReader reader = new BufferedReader(file);
			ArrayList<String> list = new ArrayList<String>();
			String line = null;					
			try {
				while ((line = reader.readLine()) != null) {
					list.add(line);
				}
				reader.close();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				System.exit(1);
			}
			// Convert ArrayList into array of Strings, one for each arguments line
			args = list.toArray(new String[list.size()]);	
		}

		// Examine all command line arguments
		
		// look for the hosts arguments, store them in ArrayList
		devices = parseHosts(args);
		deviceCount = devices.size();
		
		// fatalError always exits the process, so the code below never sees zero devices.
		// computeDesktopSize depends on this: rows would be zero and dividing by it would throw.
		if (deviceCount == 0) {
			fatalError("No devices specified");
		}
		
		// Looks for username and password (-C), stores them in string array
		String[] credentials = parseCredentials(args);
		// The exit also keeps credentials[0] below from being read on a null array.
		if (credentials == null) {
			fatalError("No credentials");
		}
			
		// retrieve credentials
		this.user = credentials[0];
		this.password = credentials[1];

		this.panelBounds = new Rectangle[deviceCount];
		lineBuffers = new StringBuffer[32];
		for (int i = 0; i < 32; i++) {
			lineBuffers[i] = new StringBuffer(128);
		}

		// Setup options dialog and shortcuts panel
		this.optionsDialog = new OptionsDialog(JOptionPane.getFrameForComponent(this), this);
		this.optionsDialog.setVisible(false);
		
		virtualMediaDialog = new DialogVirtualMedia(JOptionPane.getFrameForComponent(this), this, false);
		virtualMediaDialog.setVisible(false);
		
		// Menu bar (menu items)
		this.adjustScreenDialog = new AdjustScreenDialog(JOptionPane.getFrameForComponent(this), this);
		this.adjustScreenDialog.registerListeners();
		this.adjustScreenDialog.setVisible(false);
		if (this.useMenuBar) {
			this.menuBar = new ViewerMenuBar(this);
			this.menuBar.sendShortcutItem.addActionListener(menuBar);
			this.menuBar.refreshScreenItem.addActionListener(menuBar);
			this.menuBar.sendCtrlAltDelItem.addActionListener(menuBar);
			this.menuBar.powerOffItem.addActionListener(menuBar);
			this.menuBar.powerOnItem.addActionListener(menuBar);
			this.menuBar.disconnectItem.addActionListener(menuBar);			
			this.menuBar.connectionOptionsItem.addActionListener(menuBar);
			this.menuBar.adjustVideoItem.addActionListener(menuBar);
			this.menuBar.runOptimizationItem.addActionListener(menuBar);
			this.menuBar.defaultLayoutItem.addActionListener(menuBar);
			this.menuBar.connectionInformationItem.addActionListener(menuBar);
			this.menuBar.saveLayoutItem.addActionListener(menuBar);
			this.menuBar.customLayoutItem.addActionListener(menuBar);
			this.menuBar.manageVirtualMediaItem.addActionListener(menuBar);
			this.menuBar.aboutItem.addActionListener(menuBar);
			this.menuBar.fullScreenItem.addItemListener(menuBar);
			this.menuBar.moveAndResizeItem.addItemListener(menuBar);
			this.menuBar.elasticLayoutItem.addItemListener(menuBar);
			this.menuBar.decoratedWindowsItem.addItemListener(menuBar);
			this.menuBar.showIpAddressesItem.addItemListener(menuBar);
		}
		
		// Load SSL/TLS Socket factory
		if (securityLevel != 0) {
			try {
				ssf = getSSLSocketFactory();
		    } catch (GeneralSecurityException e) {
		    	fatalError("Could not get SSL Socket Factory");
		    }
		}
		
		this.desktopPane = new JDesktopPane();
		desktopPane.setPreferredSize(computeDesktopSize());
		desktopPane.setBackground(this.backgroundColor);
		// Scroll bars are turned off; the panels are sized to fit the desktop instead.
		this.scrollPane = new JScrollPane(desktopPane,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setContentPane(scrollPane);
		desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

	    // pack and setVisible give desktopPane its real size, which relayoutPanels reads. That is
	    // why the panels are added and laid out only after this.
	    pack();
	    setVisible(true);
		
		
		// Add dynamically all the configured devices/panels
  	    this.vncPanels = new DeviceFrame[deviceCount];
  
  	    for (int i = 0; i < deviceCount; i++) {			
			String device = (String) devices.get(i);
			String[] deviceParam = device.split(":");
			// A device entry is hostname:port:name:encodings. Entries with fewer than four fields
			// leave their slot null, which is why every loop over vncPanels checks for null.
			if (deviceParam.length >= 4) {
				String hostname = deviceParam[0];
				int port = Integer.parseInt(deviceParam[1]);
				String serverName = deviceParam[2];
				String encodings = deviceParam[3];

				this.vncPanels[i] = new DeviceFrame(this, i, encodings, hostname, 
						port, serverName, password, this.user, titleBars);
				desktopPane.add(vncPanels[i]);
			}
		}

		relayoutPanels();
		
		this.getRootPane().addComponentListener(new ViewerResizeListener(this));
	}

	/**
	 * Compute the layout of individual panels in the desktop pane. Returns the
	 * prefereed size of the desktop pane, which is also set as the size of a
	 * normal (resizable) frame.
	 */
	final Dimension computeDesktopSize() {
		// Arrange panels in square grids and choose appropriate frame size.
		for (columns = 1; columns < 17 && columns*columns < deviceCount; columns++);
		// The loop above picks the smallest column count whose square holds every device, capped
		// at 17, and rows is the ceiling of devices over columns. For 5 devices that gives 3
		// columns and 2 rows. relayoutPanels reads both fields, so this method must run before it.
		rows = ((deviceCount + columns - 1) / columns);
	
		// Determine frame size from the usable screen height and 16:9 panels
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
		// Sixty pixels are held back from the usable height. A 1080-pixel screen with a 40-pixel
		// taskbar leaves 980; with 2 rows and title bars each panel is then 980/2 - 4 - 20 = 466
		// high.
		int desktopHeight = screenSize.height - screenInsets.bottom - screenInsets.top - 60;
		
		int panelHeight = desktopHeight / rows - 4; // - margins
		// Adjust panel Height with title if any
		if (titleBars) panelHeight -= 20;

		// The width comes from a 16:9 panel plus 4 pixels of margin per column. A height of 466 in
		// 3 columns gives (828 + 4) * 3 = 2496.
		int panelWidth = (16*panelHeight/9 + 4) * columns;
		// Limit the width to the screen and recompute the height (16:9 ratio)
		if (panelWidth > screenSize.width) {
			// When wider than the screen, the width is clamped and the height is derived back from
			// it. On a 1920-wide screen each column gets 640, the panel height is 9 * 636 / 16 =
			// 357, and with title bars the desktop height is (357 + 24) * 2 = 762.
			panelWidth = screenSize.width;
			panelHeight = 9*(panelWidth/columns - 4)/16; // - margins
				if (titleBars) desktopHeight = (panelHeight + 4 + 20) * rows;
				else desktopHeight = (panelHeight + 4) * rows;
		}
			
		return new Dimension(panelWidth, desktopHeight);
	}

	// Relayout panels so that every cell has same size.
	final void relayoutPanels() {
		Dimension desktopSize = desktopPane.getSize();
		// Cells are filled row by row: with 3 columns, panel 4 goes to column 1 of row 1. Integer
		// division leaves any leftover pixels unused at the right and bottom edges.
		int columnWidth = desktopSize.width / columns;
		int rowHeight = desktopSize.height / rows;

		for (int i = 0; i < deviceCount; i++) {
			if (vncPanels[i] != null) {
				vncPanels[i].setBounds(columnWidth * (i % columns), rowHeight
					* (i / columns), columnWidth, rowHeight);
				vncPanels[i].updateNormalizedBounds();
			}
		}
	}

	/**
	 * show or hide title bars
	 */
	final void refreshPanels() {		
		for (int i = 0; i < deviceCount; i++) {
			if (vncPanels[i] != null) {
				vncPanels[i].setLabelVisible(titleBars);
			}
		}
			
		// Title bars change each panel's height, so the frame is packed again.
		pack();
		setVisible(true);
	}
	
	/**
	 * Update the window title with the desktop name of the selected device,
	 * its sharing state and the security level.
	 */
	final void updateTitle() {
		// A panel must be active to setup menu options
		if (selectedPanel == null) return;
		RemoteScreenPanel vnc = getSelectedVNC();
		if (vnc == null) return;
		
		String newTitle = vnc.desktopName;
	    if (selectedPanel.shareDesktop) {
	    	newTitle += " - shared";
	    } else {
	    	newTitle += " - not shared";
	    }
	    
		// Append the encryption type
		switch (securityLevel) {
			case 0: newTitle += " - no encryption";
				break;
			case 1: newTitle += " - 256-bit encryption";
				break;
			case 2: newTitle += " - 256-bit encryption and PKI authentication";
				break;
		}
		setTitle(newTitle);
	}

	/**
	 * Converts up to count bytes starting at addr into a US-ASCII string,
	 * stopping at the first zero byte. Returns null for an empty result.
	 */
	public static String bytesToString(byte[] buffer, int addr, int count) {
		int end = addr;
		try {			
			// Stops at the end of the buffer, after count bytes, or at the first zero byte,
			// whichever comes first. With 'A','B',0 and count 5 the result is "AB". A zero byte at
			// addr or a count of zero gives null.
			while (end < buffer.length && end < (count+addr) && buffer[end] != 0)
				end++;
			return (end==addr) ? null : new String(buffer, addr, end-addr, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			System.out.println("Received characters are not US-ASCII");
		}
		return null;
	}


	/**
	 * Returns the connection of the selected panel
	 */
	public RfbConnection getSelectedRFB() {
		// Returns null when nothing is selected or the selected panel has no connection.
		if (selectedPanel == null)
			  return null;
		if (selectedPanel.connection == null)
			  return null;
		return selectedPanel.connection.connection;
	}

	public RemoteScreenPanel getSelectedVNC() {
		if (selectedPanel == null)
			  return null;
		return selectedPanel.connection;
	}

	final void setFullScreen(Boolean enable) {
		GraphicsEnvironment env = GraphicsEnvironment
				.getLocalGraphicsEnvironment();

		GraphicsDevice device = env.getDefaultScreenDevice();

		// setUndecorated is only allowed on a frame that isn't displayable, so the frame is
		// disposed first and shown again afterwards.
		dispose();
		setUndecorated(enable); 
		pack();
		setVisible(true);
		if (enable) {
			device.setFullScreenWindow(this);
		} else {
			device.setFullScreenWindow(null);
		}
	}

/*****
   * Set SSL Environment
   */
  protected SSLSocketFactory getSSLSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {    
    TrustManager[] trustManagers = this.getTrustManagers();
    KeyManager[] keyManagers = this.getKeyManagers();

    SSLContext context = SSLContext.getInstance("SSL");
    context.init(keyManagers, trustManagers, null);

    return context.getSocketFactory();
  }
  
  protected TrustManager[] getTrustManagers() throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    String password = "password";
    try {
    	InputStream keyStream;
    	// Level 2 trusts the root certificate in the user's trust folder, and lower levels use the
    	// one bundled as a resource. Both are loaded as JKS keystores.
    	if (this.securityLevel == 2) keyStream = new FileInputStream(this.appDataDir + File.separator + "trust" + File.separator + "root.cert");
    	else keyStream = getClass().getResourceAsStream("resources/droot.cert");
    	KeyStore keyStore = KeyStore.getInstance("jks");
        keyStore.load(keyStream, password.toCharArray());
        keyStream.close();
        trustManagerFactory.init(keyStore);
    } catch(IOException e) {
   	  // Any I/O failure while reading the root certificate ends the process after the dialog.
   	  JOptionPane.showMessageDialog(null, e.getMessage(), "Root certificate error", JOptionPane.ERROR_MESSAGE);
  		System.exit(1);
    }
    return trustManagerFactory.getTrustManagers();
  }
  
  protected void clientCertError(String msg) {
 		JOptionPane.showMessageDialog(null, "Client certificate or password error: ", "Client certificate", JOptionPane.ERROR_MESSAGE);
		System.exit(1);  	  
  }
  
  protected KeyManager[] getKeyManagers() {
    // Any Throwable raised in here is rethrown unchanged by sneakyThrow without being declared, so
    // a GeneralSecurityException still reaches the catch in init.
    try {
	  // Below level 2 no client certificate is loaded. A null array makes SSLContext.init fall
	  // back to its default key managers.
	  if (securityLevel < 2) return null;
	  KeyStore keyStore = null;
	  char[] passphrase;
	  KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	  File dir = new File(appDataDir, "certs");
	  if (!dir.exists()) {
	    	clientCertError("certs folder does not exists");
	  }
	  // clientCertError exits the process, so the folder exists and at least one matching file was
	  // found before p12Files[0] is read. listFiles gives no defined order, so it is not fixed
	  // which file is used when several exist.
	  File[] p12Files = dir.listFiles(new P12FileFilter());
	  if (p12Files.length == 0) clientCertError("no *.p12 file found");
	  passphrase = PassphraseDialog.askPassphrase(this);
	  try (FileInputStream fis = new FileInputStream(p12Files[0])) {
	        keyStore = KeyStore.getInstance("PKCS12");
	        // The same passphrase opens the PKCS12 store and, when the factory is initialized, its
	        // private key.
	        keyStore.load(fis, passphrase);	    	
	  }
	  catch (IOException e) {
   	  clientCertError(p12Files[0].getName() + "\n" + e.getMessage());
	  }
	  keyManagerFactory.init(keyStore, passphrase);
	  return keyManagerFactory.getKeyManagers();
    } catch (Throwable t) {
      // Checked security exceptions are passed on without being declared
      throw sneakyThrow(t);
    }
  }

    /**
     * Save the current panel layout to MKViewer/options/multiviewer
     */
    final void saveLayout() {
    	File dir = new File(appDataDir, "options");
    
    	String layout = new String();
    	
	    if (!dir.exists() && !dir.mkdir()) {
	    	this.fatalError("Couldn't create MKViewer/options directory");
	    }    
	    Properties options = new Properties();
	    // Load existing options file if existent
	    String optionsFile = "multiviewer";
	    
	    File file = new File(dir, optionsFile);
        if (file.exists()) {
        	try (FileInputStream fis = new FileInputStream(file)) {
               	options.load(fis);
        	} catch (IOException e) {
        		// If the existing file can't be read, nothing is saved, instead of rewriting it
        		// with only the layout.
        		return;
        	}
        	
        	// Inform the user that the new layout will overwrite 
        	if (options.getProperty("customLayout") != null) {	 	
        		int answer = JOptionPane.showConfirmDialog(null, "Overwrite the current custom layout?", "Warning", JOptionPane.YES_NO_OPTION);
        		// OK_OPTION and YES_OPTION share the same value, so only a Yes answer goes on to
        		// overwrite.
        		if (JOptionPane.OK_OPTION != answer)
        			return;
        	}
        }

		for (int i = 0; i < this.deviceCount; i++) {
			if (vncPanels[i] != null) {
				Rectangle view = vncPanels[i].bounds;
				// Each non-null panel appends its normalized bounds as "x,y,width,height;". Other
				// properties already in the file are kept, because they were loaded into options
				// before it is rewritten.
				layout += Integer.toString(view.x) + ","
						+ Integer.toString(view.y) + ","
						+ Integer.toString(view.width) + ","
						+ Integer.toString(view.height) + ";";
			} else {
				// An empty slot keeps its place too, since loadLayout reads the entries by index.
				layout += "0,0,0,0;";
			}
			options.setProperty("customLayout", layout);
		}

		try (FileOutputStream fos = new FileOutputStream(file)) {
         	options.store(fos, "");
		} catch (IOException e) {
			System.out.println("Couldn't store settings into " + optionsFile);
		}
    }
    
    /**
     * Load and apply the layout from MKViewer/options/multiviewer
     */
    final void loadLayout() {
    	File dir = new File(appDataDir, "options");
	    if (!dir.exists() && !dir.mkdir()) {
	    	this.fatalError("Couldn't create MKViewer/options directory");
	    }    
	    Properties options = new Properties(); 
	    // Load existing options file if existent
	    String optionsFile = "multiviewer";
	    String buffer;
	    
	    File file = new File(dir, optionsFile);
        if (file.exists()) {
        	try (FileInputStream fis = new FileInputStream(file)) {
	           	options.load(fis);
        	} catch (IOException e) {
        		return;
        	}
        } else return;
     
		// A non-numeric field ends the loop at that entry through the empty catch, leaving later
		// panels where they were.
		try {
			buffer = options.getProperty("customLayout");
			if (buffer != null) { 
				String[] viewParam = buffer.split(";");
				// Each entry between semicolons is "x,y,width,height" for the panel with the same
				// index. Panels beyond the stored entries keep their current bounds.
				if (viewParam.length < deviceCount) {
					JOptionPane.showMessageDialog(null, "The custom layout is limited to "+viewParam.length+"devices", "Error", JOptionPane.ERROR_MESSAGE);
				}
			    for (int i = 0; i < deviceCount && i < viewParam.length; i++) {
					if (this.vncPanels[i] != null) {
						String[] item = viewParam[i].split(",");
						int x = Integer.parseInt(item[0]);
						int y = Integer.parseInt(item[1]);
						int width = Integer.parseInt(item[2]);
						int height = Integer.parseInt(item[3]);
	
						// Stored bounds are normalized to 32768 of the desktop size
				    	DeviceFrame widget = this.vncPanels[i];
				    	Dimension desktop = widget.viewer.desktopPane.getSize();
				        
				    	// Stored values are in units of 1/32768 of the current desktop size, so a
				    	// saved x of 16384 on a 1920-pixel-wide desktop places the panel at 960.
				    	// The normalized rectangle is kept in bounds, which saveLayout writes back
				    	// as is.
				    	widget.setBounds(x * desktop.width/32768, y * desktop.height/32768,
				    			width * desktop.width/32768, height * desktop.height/32768 );
				    	widget.bounds = new Rectangle(x, y, width, height);
					}
			    }   	
			}
		} catch (NumberFormatException ex) {
		}
		this.desktopPane.revalidate();
		this.desktopPane.repaint();
    }
    
	/**
	 * Closes only connections that exist and are still open, then ends the process, so nothing
	 * after a call to this runs.
	 */
	public synchronized void disconnect() {

		for (int i = 0; i < this.deviceCount; i++) {
			if (vncPanels[i] == null)
				continue;
			RemoteScreenPanel vnc = vncPanels[i].connection;
			if (vnc != null)
			  if (vnc.connection != null) 
				if (!vnc.connection.isClosed()) {
					vnc.connection.close();
				}
		}
		virtualMediaDialog.close();
		optionsDialog.dispose();

		System.exit(0);
	}

	/**
	 * Closes every open connection, reports the message and exits with code 1. vncPanels is null
	 * until the panels are created, so early calls skip the close loop.
	 */
	public void fatalError(String s) {
		if (vncPanels != null) {
			for (int i = 0; i < this.deviceCount; i++) {
				if (vncPanels[i] == null)
					continue;
				RemoteScreenPanel vnc = vncPanels[i].connection;
				if (vnc != null)
				  if (vnc.connection != null) 
					if (!vnc.connection.isClosed()) {
						vnc.connection.close();
					}
			}
		}

		System.out.println(s);
		
		JOptionPane.showMessageDialog(null, s, "Warning",
				JOptionPane.WARNING_MESSAGE);		
		System.exit(1);
	}

	/**
	 * Unlike the one-argument form, this closes open connections and prints the message, but shows
	 * no dialog and doesn't exit, so the caller carries on.
	 */
	public void fatalError(String s, Exception e) {
		if (vncPanels != null) {
			for (int i = 0; i < this.deviceCount; i++) {
				if (vncPanels[i] == null)
					continue;
				RemoteScreenPanel vnc = vncPanels[i].connection;
				if (vnc != null)
					  if (vnc.connection != null)
							if (!vnc.connection.isClosed()) {
								vnc.connection.close();
					}
			}
		}

		System.out.println(s);
	}

	/*
	 *WindowListener 
	 */

	public void windowClosing(WindowEvent e) {
		this.disconnect();
		dispose();
		System.exit(0);
	}

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
		this.virtualMediaDialog.close();
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	/**
	 * Parse array-of-string with the following format: -H hostname:port -H
	 * hostname:port ...
	 * 
	 * @return array of host:port pairs
	 */
	private static ArrayList parseHosts(String[] args) {
		ArrayList hosts = new ArrayList();
		for (String string : args) {
			// Any argument containing "-H" counts, wherever it appears. The rest of that argument
			// after it, trimmed, is the host entry.
			int index = string.indexOf("-H");
			if (index >= 0)
				hosts.add(string.substring(index + 2).trim());
		}
		return hosts;
	}

	/**
	 * Method that checks the parameters specified in the command line to
	 * determine whether to use the username and password for automatic login.
	 * 
	 * Parse array of string for the following format -C
	 * "user=username?pass=password"
	 * 
	 */
	private static String[] parseCredentials(String[] args) {
		String[] output = new String[2];
		for (String string : args) {
			// Every "-C" argument is scanned, so a later one overrides a user or pass set by an
			// earlier one.
			int ind = string.indexOf("-C");
			if (ind == -1)
				continue;
			string = string.substring(ind + 2).trim();
			ind = string.indexOf("user=");
			if (ind != -1) {
				output[0] = string.substring(ind + "user=".length());
				// Remove remaining "?xxx" if any
				ind = output[0].indexOf('?');
				// The value ends at the first '?', so "user=bob?pass=x" yields "bob". A '?' as the
				// very first character is kept.
				if (ind > 0) {
					output[0] = output[0].substring(0, ind);
				}
			}
			ind = string.indexOf("pass=");
			if (ind != -1) {
				output[1] = string.substring(ind + "pass=".length());
				// Remove remaining "?xxx" if any
				ind = output[1].indexOf('?');
				if (ind > 0) {
					output[1] = output[1].substring(0, ind);
				}
			}
		}
		// Both user and pass must be found, otherwise the result is null.
		if ((output[0] != null) && (output[1] != null)) {
			return output;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets T be inferred as RuntimeException at the call site, so checked
		// exceptions pass through undeclared. It never returns normally; the return type only lets
		// callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
	
}
