/*
 * Builds the console's main window and runs the jobs its four tabs start: detected devices, the
 * computers behind them, four logs and the settings. The listener objects given to the buttons,
 * menus and tables call the entry points near the end, which forward to a private job method and
 * pass small int constants to choose the case. Jobs that must not overlap are bracketed by
 * startJob and endJob around the busy flag. Detection ends in finishDeviceDetection and group
 * actions in finishGroupAction. Settings are read and written through a new ConfigStore on each
 * use, and main sets KCenterPath and logSetup before the window exists.
 */
package kcenter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

import multiview.DesCipher;

/**
 * The console's main window: the detected devices, the computers behind them, the logs and the
 * settings. Every listener of the window calls one job method of this class.
 */
public class KCenterView extends JFrame {

    /**
     * The per-user data folder, created by main before anything else runs.
     */
    static String KCenterPath;

    /**
     * Shown as the status bar label's text and opened in the browser by homepageClicked.
     */
    private static final String HOMEPAGE = "http://www.vendor.example";

    /**
     * Action names of the password settings; checkActionPassword takes an index into this array.
     */
    private static final String[] ACTION_NAMES = {"Reboot", "Upgrade", "Backup", "Delete backups", "Restore"};
    /**
     * Key of the ActionAuthorization that holds the device user and the encrypted "user:password"
     * credentials; manageDevice and startViewer read it and editDeviceCredentials writes it. It is
     * not in ACTION_NAMES, so the action password dialog does not list it.
     */
    private static final String DEVICE_MANAGEMENT = "Device Management";
    /**
     * ConfigStore flag read by main and createMenuBar and written by applyDebugLogging, so the
     * debug choice survives a restart.
     */
    private static final String DEBUG_KEY = "DebugLogging";

    // Group actions, numbered like ACTION_NAMES.
    private static final int REBOOT = 0;
    private static final int UPGRADE = 1;
    private static final int BACKUP = 2;
    /**
     * RESTORE is 4, not 3, because these values are also indexes into ACTION_NAMES:
     * startGroupAction passes them to checkActionPassword and the restore dialog, and
     * finishGroupAction uses groupAction for its title. Index 3, "Delete backups", is not a group
     * action.
     */
    private static final int RESTORE = 4;

    // Viewer sources.
    private static final int DEVICES = 0;
    private static final int COMPUTERS = 1;

    // Viewer group operations.
    private static final int OPEN = 0;
    private static final int SAVE = 1;
    private static final int DELETE = 2;
    /**
     * SHOW and OPEN both load the chosen group into groupMembersList; only OPEN then starts the
     * viewer.
     */
    private static final int SHOW = 3;

    // Static device operations.
    private static final int ADD = 0;
    private static final int MODIFY = 1;
    private static final int REMOVE = 2;
    /**
     * SELECT only copies the selected row into the host and port fields. The other three write the
     * store and then reload the table.
     */
    private static final int SELECT = 3;

    // Logs, in the order of the log tabs, and their operations.
    private static final int RADIUS = 0;
    private static final int SNMP = 1;
    private static final int DEVICE = 2;
    private static final int PRODUCT = 3;
    /**
     * The operation values are also column indexes into createLogsTab's listener array, so each
     * row there must list export, clear and apply limit in this order.
     */
    private static final int EXPORT = 0;
    private static final int CLEAR = 1;
    private static final int APPLY_LIMIT = 2;
    /**
     * Indexed by the log constants. Each name plus "Limit" or "Archive" is a ConfigStore key, so
     * "RadiusLog" gives "RadiusLogLimit" and "RadiusLogArchive". The array's length sizes the
     * three per-log arrays and the loops over the logs.
     */
    private static final String[] LOG_KEYS = {"RadiusLog", "SnmpLog", "DeviceLog", "ProductLog"};
    /**
     * Resource bundle keys of the log tab titles, in the same order as LOG_KEYS.
     */
    private static final String[] LOG_TITLES = {"RadiusLogTitle", "SNMPLogTitle", "DeviceLogTitle", "PrimaLogTitle"};
    /**
     * createLoggers uses this when the stored limit reads 0. A limit of 0 saved with Apply limit
     * is therefore applied at once but becomes 1000 on the next start.
     */
    private static final int DEFAULT_LOG_LIMIT = 1000;

    // Main tabs.
    private static final int COMPUTERS_TAB = 1;
    /**
     * Must match the order of the addTab calls in the constructor: Devices 0, Computers 1, Logs 2,
     * Settings 3.
     */
    private static final int LOGS_TAB = 2;

    /**
     * Set by main before the window is built; applyDebugLogging depends on it being set.
     */
    private static LogSetup logSetup;

    /**
     * Created in createDevicesTab in this order, which is also their component order in
     * deviceButtons and the order the popup items are paired with.
     */
    JButton setAddressButton;
    JButton setWifiAddressButton;
    JButton manageDeviceButton;
    JButton showDeviceInfoButton;
    JButton viewerDeviceButton;
    JButton rebootDeviceButton;
    JButton upgradeDeviceButton;
    JButton backupConfigButton;
    JButton restoreConfigButton;
    /**
     * Model of deviceTable over the detectedDevices list. Call refresh after the list changes, as
     * finishDeviceDetection and finishGroupAction do.
     */
    DeviceRegistry detectedDeviceModel;

    /**
     * The list behind detectedDeviceModel; its contents are replaced after each detection.
     */
    private final List detectedDevices = new ArrayList();
    private ConflictHighlightTable deviceTable;
    /**
     * Listens to the device table's selection. endJob also calls it directly, so the buttons match
     * the selection again after a job.
     */
    private SelectionButtonUpdater buttonUpdater;
    /**
     * The nine device buttons; disabled while a job runs.
     */
    private JPanel deviceButtons;
    /**
     * Disabled by startJob and enabled again by endJob, together with the device table.
     */
    private JButton detectButton;

    private StripedTable computerTable;
    private ComputerTableModel computerModel;
    private JList groupList;
    private SelectableList groupMembersList;
    /**
     * The viewer group whose members groupMembersList shows, or null.
     */
    private HostGroup shownGroup;

    private StripedTable staticTable;
    private StaticDeviceTableModel staticModel;
    private JTextField hostField;
    private JTextField portField;

    private JTabbedPane mainTabs;
    /**
     * exportLogChosen and clearLogChosen use its selected index as the log constant, so its tabs
     * must stay in LOG_KEYS order.
     */
    private JTabbedPane logTabs;
    /**
     * The per-log controls, indexed by the log constants and filled in createLogsTab.
     */
    private final JTable[] logTables = new JTable[LOG_KEYS.length];
    private final JTextField[] limitFields = new JTextField[LOG_KEYS.length];
    private final JCheckBox[] archiveBoxes = new JCheckBox[LOG_KEYS.length];
    /**
     * Created in createLoggers, which must run after createLogsTab has made the tables these write
     * to.
     */
    private RadiusLogger radiusLogger;
    private SnmpLogger snmpLogger;
    private DeviceLog deviceLog;
    private PrimaLog primaLog;

    private JMenuItem exportLogItem;
    private JMenuItem clearLogItem;
    private JCheckBoxMenuItem debugItem;

    private JLabel statusLabel;
    private JProgressBar progressBar;

    /**
     * True while a detection, a computer list, an address change or a group action runs. The
     * UDP jobs all bind local port 8080, and the group actions share the status bar.
     */
    private boolean busy;
    /**
     * Kind of the running group action. It is kept until finishGroupAction uses it as the
     * ACTION_NAMES index for the result dialog's title.
     */
    private int groupAction;
    /**
     * One line per device reported by reportResult during a group action; finishGroupAction joins
     * the lines and empties the list.
     */
    private final List groupResults = new ArrayList();

    public KCenterView() {
        super("Device Console");
        // The frame does not close by itself; the window listener added next handles the close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));
        setJMenuBar(createMenuBar());

        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        detectButton = new JButton("Detect");
        detectButton.addActionListener(new DetectButtonListener(this));
        toolBar.add(detectButton);
        JButton viewerButton = new JButton("Open viewer");
        viewerButton.addActionListener(new OpenViewerToolbarListener(this));
        toolBar.add(viewerButton);

        mainTabs = new JTabbedPane();
        mainTabs.addTab("Devices", createDevicesTab());
        mainTabs.addTab("Computers", createComputersTab());
        mainTabs.addTab("Logs", createLogsTab());
        mainTabs.addTab("Settings", createSettingsTab());
        // Added after the four tabs exist, so adding them fires no change to this listener;
        // updateLogMenu at the end of the constructor sets the initial menu state instead.
        mainTabs.addChangeListener(new MainTabListener(this));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(mainTabs, BorderLayout.CENTER);
        getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

        // The order matters: the loggers need the log tables, loadStaticDevices needs staticModel,
        // refreshGroups needs both group lists, and updateLogMenu needs mainTabs and the menu
        // items built earlier.
        createLoggers();
        loadStaticDevices(new ConfigStore());
        refreshGroups(new ConfigStore());
        updateLogMenu();

        setSize(1100, 700);
        setLocationRelativeTo(null);
    }

    // ---------------------------------------------------------------------------------------
    // Building the window
    // ---------------------------------------------------------------------------------------

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();

        JMenu file = new JMenu("File");
        // Both items are kept in fields so that updateLogMenu can enable them only while the Logs
        // tab is showing.
        exportLogItem = addItem(file, "Export current log", new ExportLogMenuListener(this));
        clearLogItem = addItem(file, "Clear current log", new ClearLogMenuListener(this));
        file.addSeparator();
        addItem(file, "Exit", new ExitMenuListener(this));
        bar.add(file);

        JMenu devices = new JMenu("Devices");
        addItem(devices, "Detect", new DetectMenuListener(this));
        devices.addSeparator();
        addItem(devices, "Reboot", new RebootMenuListener(this));
        addItem(devices, "Upgrade firmware", new UpgradeMenuListener(this));
        addItem(devices, "Back up configuration", new BackupMenuListener(this));
        addItem(devices, "Restore configuration", new RestoreMenuListener(this));
        addItem(devices, "Manage backups", new ManageBackupsMenuListener(this));
        devices.addSeparator();
        addItem(devices, "Open viewer", new OpenViewerMenuListener(this));
        bar.add(devices);

        JMenu settings = new JMenu("Settings");
        addItem(settings, "RADIUS clients", new RadiusClientsMenuListener(this));
        addItem(settings, "Action passwords", new ActionPasswordsMenuListener(this));
        addItem(settings, "Change main password", new ChangePasswordMenuListener(this));
        addItem(settings, "Device credentials", new DeviceCredentialsMenuListener(this));
        settings.addSeparator();
        // The check box starts from the stored flag, which main has already applied to logging.
        debugItem = new JCheckBoxMenuItem("Debug logging", new ConfigStore().getBoolean(DEBUG_KEY));
        debugItem.addActionListener(new DebugLoggingMenuListener(this));
        settings.add(debugItem);
        bar.add(settings);

        JMenu help = new JMenu("Help");
        addItem(help, "About", new AboutMenuListener(this));
        bar.add(help);
        return bar;
    }

    /**
     * The JComponent parameter lets this serve both JMenu and JPopupMenu. The item is returned for
     * callers that keep it in a field.
     */
    private static JMenuItem addItem(JComponent menu, String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        menu.add(item);
        return item;
    }

    private static JButton addButton(JComponent panel, String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        panel.add(button);
        return button;
    }

    private Component createDevicesTab() {
        deviceTable = new ConflictHighlightTable(this);
        detectedDeviceModel = new DeviceRegistry(detectedDevices, deviceTable);
        // With auto resize off, columns keep the widths that packColumn gives them after each
        // detection, and the scroll pane scrolls sideways instead of squeezing them.
        deviceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        buttonUpdater = new SelectionButtonUpdater(this);
        deviceTable.getSelectionModel().addListSelectionListener(buttonUpdater);
        deviceTable.addMouseListener(new DeviceTableMouseListener(this));
        deviceTable.addKeyListener(new DeviceTableKeyListener(this));

        JPopupMenu popup = new JPopupMenu();
        addItem(popup, "Set address", new SetAddressPopupListener(this));
        addItem(popup, "Set Wi-Fi address", new SetWifiAddressPopupListener(this));
        addItem(popup, "Manage", new ManagePopupListener(this));
        addItem(popup, "Device info", new DeviceInfoPopupListener(this));
        addItem(popup, "Viewer", new ViewerPopupListener(this));
        deviceTable.setComponentPopupMenu(popup);

        // A GridLayout of 0 rows and 1 column stacks any number of buttons in one column.
        // deviceButtons keeps the panel for startJob, which disables all of its components.
        JPanel buttons = deviceButtons = new JPanel(new GridLayout(0, 1, 4, 4));
        setAddressButton = addButton(buttons, "Set address", new SetAddressButtonListener(this));
        setWifiAddressButton = addButton(buttons, "Set Wi-Fi address", new SetWifiAddressButtonListener(this));
        manageDeviceButton = addButton(buttons, "Manage", new ManageButtonListener(this));
        showDeviceInfoButton = addButton(buttons, "Device info", new DeviceInfoButtonListener(this));
        viewerDeviceButton = addButton(buttons, "Viewer", new ViewerButtonListener(this));
        rebootDeviceButton = addButton(buttons, "Reboot", new RebootButtonListener(this));
        upgradeDeviceButton = addButton(buttons, "Upgrade", new UpgradeButtonListener(this));
        backupConfigButton = addButton(buttons, "Backup", new BackupButtonListener(this));
        restoreConfigButton = addButton(buttons, "Restore", new RestoreButtonListener(this));
        // Each popup item follows the button of the same job, which SelectionButtonUpdater enables.
        for (int i = 0; i < popup.getComponentCount(); i++) {
            Component item = popup.getComponent(i);
            Component button = buttons.getComponent(i);
            // item and button are per-pass locals, so each lambda keeps its own pair and copies
            // the button's enabled state whenever it changes.
            button.addPropertyChangeListener("enabled", e -> item.setEnabled(button.isEnabled()));
        }
        // Every button starts disabled because no row is selected yet. setEnabled fires the
        // "enabled" property change, so the popup items are disabled too.
        for (Component button : buttons.getComponents()) {
            button.setEnabled(false);
        }

        JPanel side = new JPanel(new BorderLayout());
        side.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        // Placing the buttons NORTH keeps the column at its preferred height instead of stretching
        // it to the tab's height.
        side.add(buttons, BorderLayout.NORTH);

        JPanel tab = new JPanel(new BorderLayout());
        tab.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        tab.add(new JScrollPane(deviceTable), BorderLayout.CENTER);
        tab.add(side, BorderLayout.EAST);
        return tab;
    }

    private Component createComputersTab() {
        computerTable = new StripedTable();
        computerModel = new ComputerTableModel(computerTable);
        computerTable.addMouseListener(new ComputerTableMouseListener(this));
        JPopupMenu popup = new JPopupMenu();
        addItem(popup, "Open viewer", new OpenViewerPopupListener(this));
        computerTable.setComponentPopupMenu(popup);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addButton(buttons, "Refresh", new RefreshComputersListener(this));
        addButton(buttons, "Open viewer", new ComputerViewerButtonListener(this));
        addButton(buttons, "Compression", new CompressionButtonListener(this));

        groupList = new JList();
        // One group at a time, since viewerGroup reads only getSelectedValue.
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupList.addMouseListener(new GroupListMouseListener(this));
        JPopupMenu groupPopup = new JPopupMenu();
        addItem(groupPopup, "Open", new OpenGroupPopupListener(this));
        groupList.setComponentPopupMenu(groupPopup);
        groupMembersList = new SelectableList();

        JPanel groupButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addButton(groupButtons, "Open", new OpenGroupButtonListener(this));
        addButton(groupButtons, "Save", new SaveGroupListener(this));
        addButton(groupButtons, "Delete", new DeleteGroupListener(this));

        JPanel lists = new JPanel(new GridLayout(2, 1, 4, 4));
        lists.add(new JScrollPane(groupList));
        lists.add(new JScrollPane(groupMembersList));
        JPanel groups = new JPanel(new BorderLayout());
        groups.setBorder(BorderFactory.createTitledBorder("Viewer groups"));
        // BorderLayout's EAST position uses only the preferred width, 300, and stretches the
        // height, so the 0 has no effect.
        groups.setPreferredSize(new Dimension(300, 0));
        groups.add(lists, BorderLayout.CENTER);
        groups.add(groupButtons, BorderLayout.SOUTH);

        JPanel tab = new JPanel(new BorderLayout());
        tab.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        tab.add(new JScrollPane(computerTable), BorderLayout.CENTER);
        tab.add(buttons, BorderLayout.SOUTH);
        tab.add(groups, BorderLayout.EAST);
        return tab;
    }

    /**
     * One sub-tab per log, in the order RADIUS, SNMP, device, product; the loggers get their
     * tables in createLoggers.
     */
    private Component createLogsTab() {
        // Rows follow the log constants and columns follow EXPORT, CLEAR and APPLY_LIMIT, so
        // listeners[i][op] handles operation op of log i.
        ActionListener[][] listeners = {
            {new ExportRadiusLogListener(this), new ClearRadiusLogListener(this), new RadiusLogLimitListener(this)},
            {new ExportSnmpLogListener(this), new ClearSnmpLogListener(this), new SnmpLogLimitListener(this)},
            {new ExportDeviceLogListener(this), new ClearDeviceLogListener(this), new DeviceLogLimitListener(this)},
            {new ExportProductLogListener(this), new ClearProductLogListener(this), new ProductLogLimitListener(this)}
        };
        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        logTabs = new JTabbedPane();
        // For log i this adds Export, Clear, the limit field, the archive box and Apply limit, and
        // stores the table, field and box at index i for createLoggers and logAction.
        for (int i = 0; i < LOG_KEYS.length; i++) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            addButton(buttons, "Export", listeners[i][EXPORT]);
            addButton(buttons, "Clear", listeners[i][CLEAR]);
            buttons.add(new JLabel("  Limit:"));
            limitFields[i] = new JTextField(6);
            buttons.add(limitFields[i]);
            archiveBoxes[i] = new JCheckBox("Archive trimmed entries");
            buttons.add(archiveBoxes[i]);
            addButton(buttons, "Apply limit", listeners[i][APPLY_LIMIT]);

            JPanel panel = new JPanel(new BorderLayout());
            logTables[i] = new StripedTable();
            panel.add(new JScrollPane(logTables[i]), BorderLayout.CENTER);
            panel.add(buttons, BorderLayout.SOUTH);
            logTabs.addTab(bundle.getString(LOG_TITLES[i]), panel);
        }
        logTabs.addChangeListener(new LogTabListener(this));
        return logTabs;
    }

    private Component createSettingsTab() {
        staticTable = new StripedTable();
        // Starts over an empty list; loadStaticDevices then replaces the list through setDevices.
        staticModel = new StaticDeviceTableModel(new ArrayList(), staticTable);
        staticTable.addMouseListener(new StaticTableMouseListener(this));

        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(new JLabel("Host:"));
        hostField = new JTextField(16);
        fields.add(hostField);
        fields.add(new JLabel("Port:"));
        portField = new JTextField("8080", 6);
        fields.add(portField);
        addButton(fields, "Add", new AddStaticDeviceListener(this));
        addButton(fields, "Modify", new ModifyStaticDeviceListener(this));
        addButton(fields, "Remove", new RemoveStaticDeviceListener(this));

        JPanel statics = new JPanel(new BorderLayout());
        statics.setBorder(BorderFactory.createTitledBorder("Static devices"));
        statics.add(new JScrollPane(staticTable), BorderLayout.CENTER);
        statics.add(fields, BorderLayout.SOUTH);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addButton(buttons, "RADIUS clients", new RadiusClientsButtonListener(this));
        addButton(buttons, "Action passwords", new ActionPasswordsButtonListener(this));
        addButton(buttons, "Manage backups", new ManageBackupsButtonListener(this));

        JPanel tab = new JPanel(new BorderLayout());
        tab.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        tab.add(statics, BorderLayout.CENTER);
        tab.add(buttons, BorderLayout.SOUTH);
        return tab;
    }

    private Component createStatusBar() {
        // A single space rather than empty text, because an empty JLabel has no height and the
        // status bar would shrink. finishGroupAction resets the label to the same space.
        statusLabel = new JLabel(" ");
        progressBar = new JProgressBar(0, 100);
        JLabel homepageLabel = new JLabel(HOMEPAGE);
        homepageLabel.setForeground(Color.BLUE);
        homepageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        homepageLabel.addMouseListener(new HomepageLabelListener(this));

        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        right.add(progressBar);
        right.add(homepageLabel);
        JPanel bar = new JPanel(new BorderLayout());
        bar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        bar.add(statusLabel, BorderLayout.CENTER);
        bar.add(right, BorderLayout.EAST);
        return bar;
    }

    /**
     * Constructs each logger once (their constructors open the listening sockets) and applies
     * the stored limits.
     */
    private void createLoggers() {
        // primaLog comes first because SnmpLogger takes it as a constructor argument.
        primaLog = new PrimaLog(logTables[PRODUCT]);
        snmpLogger = new SnmpLogger(logTables[SNMP], primaLog);
        deviceLog = new DeviceLog(logTables[DEVICE]);
        radiusLogger = new RadiusLogger(logTables[RADIUS]);
        ConfigStore store = new ConfigStore();
        // Each log's stored limit and archive flag fill the tab's field and box and then go to the
        // logger, so the controls and the loggers agree from the start.
        for (int i = 0; i < LOG_KEYS.length; i++) {
            int limit = store.getInt(LOG_KEYS[i] + "Limit");
            if (limit == 0) {
                limit = DEFAULT_LOG_LIMIT;
            }
            boolean archive = store.getBoolean(LOG_KEYS[i] + "Archive");
            limitFields[i].setText(Integer.toString(limit));
            archiveBoxes[i].setSelected(archive);
            setLogLimit(i, limit, archive);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Members called by the other classes
    // ---------------------------------------------------------------------------------------

    /**
     * Starts device detection: modal shows a waiting dialog, otherwise the status bar shows the
     * progress. The result arrives in finishDeviceDetection.
     */
    void doDetectDevices(boolean modal) {
        // A refused startJob leaves the running job alone. Once this returns the job is still
        // open; finishDeviceDetection closes it with endJob when the task reports.
        if (!startJob()) {
            return;
        }
        DeviceDetectionTask task = new DeviceDetectionTask(this);
        if (modal) {
            new WaitingDialog(this, "Detecting devices...", task);
        } else {
            new WaitingDialog(this, statusLabel, progressBar, task);
        }
    }

    /**
     * Shows the devices found, with the IP addresses used by more than one interface marked.
     */
    void finishDeviceDetection(List found) {
        // The list is cleared and refilled in place because detectedDeviceModel holds this same
        // list object.
        detectedDevices.clear();
        detectedDevices.addAll(found);
        // markConflicts runs before refresh, so the table draws the new rows with their marks
        // already set.
        markConflicts();
        detectedDeviceModel.refresh();
        // Runs once per column after refresh, so packing sees the new rows; AUTO_RESIZE_OFF keeps
        // the packed widths.
        for (int i = 0; i < deviceTable.getColumnCount(); i++) {
            DeviceRegistry.packColumn(deviceTable, i, 4);
        }
        // The old row indexes would point at other devices in the new list, so the selection is
        // dropped. endJob then sets the buttons from the empty selection.
        deviceTable.clearSelection();
        endJob();
        progressBar.setValue(0);
        statusLabel.setText(found.size() + " device(s) found");
    }

    /**
     * An Ethernet address in use elsewhere marks the row with markEthernetConflict, a Wi-Fi address with
     * markWifiConflict; ConflictHighlightTable and DeviceRegistry show both.
     */
    private void markConflicts() {
        Map<String, Integer> uses = new HashMap<>();
        for (Iterator it = detectedDevices.iterator(); it.hasNext();) {
            DeviceMessage device = (DeviceMessage) it.next();
            for (String address : new String[] {device.getIpAddress(), device.getWifiIpAddress()}) {
                if (isAssigned(address)) {
                    uses.merge(address, 1, Integer::sum);
                }
            }
        }
        for (Iterator it = detectedDevices.iterator(); it.hasNext();) {
            DeviceMessage device = (DeviceMessage) it.next();
            if (isAssigned(device.getIpAddress()) && uses.get(device.getIpAddress()) > 1) {
                device.markEthernetConflict();
            }
            if (isAssigned(device.getWifiIpAddress()) && uses.get(device.getWifiIpAddress()) > 1) {
                device.markWifiConflict();
            }
        }
    }

    private static boolean isAssigned(String address) {
        return !address.isEmpty() && !address.equals("0.0.0.0");
    }

    /**
     * The batches report each device through one of these four finish methods; each result becomes
     * one summary line in reportResult.
     */
    void finishRebootDevice(DeviceMessage device, boolean ok, boolean inGroup) {
        reportResult(device, ok);
    }

    void finishRestoreConfig(DeviceMessage device, boolean ok, boolean inGroup) {
        reportResult(device, ok);
    }

    void finishSaveConfig(DeviceMessage device, boolean ok, boolean inGroup) {
        reportResult(device, ok);
    }

    void finishUpgradeDevice(FirmwareFile file, boolean ok, boolean inGroup) {
        // The upgrade reports its FirmwareFile, and the device field of that file names the
        // device.
        reportResult(file.device, ok);
    }

    private void reportResult(DeviceMessage device, boolean ok) {
        // Example line: "Unit 1 (00:11:22:33:44:55): failed". The line is added to the summary and
        // also shown at once in the status bar.
        String line = device.getDescription() + " (" + device.getMacAddress() + "): " + (ok ? "done" : "failed");
        groupResults.add(line);
        statusLabel.setText(line);
    }

    /**
     * The last device of a group action has finished: re-enable the controls and show the
     * result of every device.
     */
    void finishGroupAction() {
        // The controls come back first. The results are joined and the list cleared before the
        // modal dialog, so the next group action starts with an empty list; for BACKUP the title
        // is ACTION_NAMES[2], "Backup".
        endJob();
        statusLabel.setText(" ");
        progressBar.setValue(0);
        detectedDeviceModel.refresh();
        StringBuilder text = new StringBuilder();
        for (Iterator it = groupResults.iterator(); it.hasNext();) {
            text.append(it.next()).append('\n');
        }
        groupResults.clear();
        JOptionPane.showMessageDialog(this, text.toString(), ACTION_NAMES[groupAction], JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @return two digits, the colour depth index then the compression index
     */
    String getCompression(String serial) {
        // Example: colour depth index 2 and compression index 3 are stored by setCompression as
        // 123 and returned here as "23"; with nothing stored the result is "11".
        int value = new ConfigStore().getInt(compressionKey(serial));
        // Stored as 100 + the two digits, so that a missing value (0) gives the default.
        return value < 100 ? "11" : Integer.toString(value).substring(1);
    }

    void setCompression(String serial, int compressionIndex, int colorDepthIndex) {
        // Both indexes must be 0 to 9 for the two digits to round-trip: a colour depth index of 10
        // gives at least 200, and the digits after the first would be wrong.
        new ConfigStore().setInt(compressionKey(serial), 100 + colorDepthIndex * 10 + compressionIndex);
    }

    /**
     * The serial is a MAC address; colons are not allowed in XML element names.
     */
    private static String compressionKey(String serial) {
        // Example: serial 00:11:22:33:44:55 gives the key Compression001122334455.
        return "Compression" + serial.replace(":", "");
    }

    /**
     * @param actionId index into ACTION_NAMES
     * @return true if no password is required for the action or the user typed the right one
     */
    boolean checkActionPassword(int actionId) {
        // The stored hash is either the action's own dedicatedPassword, which editActionPasswords
        // saves as SHA-256 hex, or the main password. PasswordDialog checks the typed password
        // against it, and its showDialog result is the answer.
        ConfigStore store = new ConfigStore();
        ActionAuthorization authorization = store.getActionAuthorization(ACTION_NAMES[actionId]);
        if (!authorization.setAuthorization) {
            return true;
        }
        String hash = authorization.useDedicatedPassword ? authorization.dedicatedPassword : store.getString("MainPassword");
        return new PasswordDialog(this, hash).showDialog();
    }

    /**
     * Stops the RADIUS listeners and ends the program; the other listener threads end with it.
     */
    void onWindowClosing(AWTEvent e) {
        // File ▸ Exit reaches this method too, through exitChosen, so both ways of leaving stop
        // the workers first.
        radiusLogger.stopWorkers();
        dispose();
        System.exit(0);
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    /**
     * Marks the start of a job that must not run beside another one.
     *
     * @return false, after telling the user, if another job is running
     */
    private boolean startJob() {
        // Disables detection, the device table and all device buttons; the popup items follow the
        // buttons through the property listeners set up in createDevicesTab.
        if (busy) {
            JOptionPane.showMessageDialog(this, "Another task is running. Try again when it has finished.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        busy = true;
        detectButton.setEnabled(false);
        deviceTable.setEnabled(false);
        for (Component button : deviceButtons.getComponents()) {
            button.setEnabled(false);
        }
        return true;
    }

    /**
     * Must run exactly once for each startJob that returned true, on every path of that job.
     * Otherwise busy stays set and every later job is refused.
     */
    private void endJob() {
        busy = false;
        detectButton.setEnabled(true);
        deviceTable.setEnabled(true);
        // The device buttons follow the selection again.
        buttonUpdater.valueChanged(new ListSelectionEvent(deviceTable.getSelectionModel(), 0, 0, false));
    }

    private List selectedDevices() {
        // Empty when nothing is selected; startGroupAction and openViewer then do nothing.
        List devices = new ArrayList();
        for (int row : deviceTable.getSelectedRows()) {
            devices.add(detectedDeviceModel.getDeviceAt(row));
        }
        return devices;
    }

    private DeviceMessage selectedDevice() {
        // getSelectedRow gives the first selected row, so with several rows selected only that one
        // counts; null when nothing is selected.
        int row = deviceTable.getSelectedRow();
        return row < 0 ? null : detectedDeviceModel.getDeviceAt(row);
    }

    private void showDeviceInfo() {
        DeviceMessage device = selectedDevice();
        if (device != null) {
            new DeviceInfoDialog(this, true).showDeviceInfo(device);
        }
    }

    private void deviceTableKey(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Consumed before the table's own key bindings run, so Enter opens the info without
            // also moving the selection down a row.
            e.consume();
            showDeviceInfo();
        } else if (e.getKeyCode() == KeyEvent.VK_F5) {
            doDetectDevices(true);
        }
    }

    /**
     * Changes the Ethernet (wifi false) or Wi-Fi address of the selected device, then detects
     * again when the device accepted it.
     */
    private void setDeviceAddress(boolean wifi) {
        DeviceMessage device = selectedDevice();
        // No selection or a refused startJob does nothing. The job covers only the modal dialog.
        if (device == null || !startJob()) {
            return;
        }
        String title = ResourceBundle.getBundle("kcenter/Bundle").getString("DialogSetAddress.title");
        boolean changed = new SetAddressDialog(this, true, title, wifi).show(device);
        // endJob must come before doDetectDevices, whose startJob would otherwise refuse with the
        // "Another task" message.
        endJob();
        if (changed) {
            doDetectDevices(false);
        }
    }

    /**
     * Opens the device's web pages in the browser through a local proxy that adds the device
     * credentials.
     */
    private void manageDevice() {
        DeviceMessage device = selectedDevice();
        if (device == null) {
            return;
        }
        // A free local port for the proxy: the one the system gives a probe socket.
        int localPort;
        // The probe socket closes when the try block ends, which frees the port for the proxy.
        // This is not a job, so it can run while another job is running.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(LocalProxyServer.loopbackAddress()))) {
            localPort = probe.getLocalPort();
        } catch (IOException ex) {
            Logger.getLogger(KCenterView.class.getName()).log(Level.WARNING, ex.toString());
            return;
        }
        String credentials = new ConfigStore().getActionAuthorization(DEVICE_MANAGEMENT).credentials;
        // The proxy forwards to the device at its base port plus its port offset and listens on
        // the loopback address at the probed port.
        LocalProxyServer proxy = new LocalProxyServer(device.getLocation(),
                device.getBasePort() + device.getPortOffset(), localPort, credentials);
        // The browser opens only if the proxy is listening.
        if (proxy.listen()) {
            BrowserLauncher.openInBrowser("http://" + LocalProxyServer.loopbackAddress() + ":" + localPort + "/");
        }
    }

    /**
     * Reboot, upgrade, back up or restore the selected devices. The batch reports each device
     * to the finish methods and ends with finishGroupAction.
     */
    private void startGroupAction(int kind) {
        List devices = selectedDevices();
        // A refused startJob or an empty selection starts nothing. From here on, every path that
        // does not start a batch ends in endJob below; a started batch ends the job later in
        // finishGroupAction.
        if (devices.isEmpty() || !startJob()) {
            return;
        }
        // Set before any batch starts, so finishGroupAction can title its dialog.
        groupAction = kind;
        boolean started = false;
        if (kind == REBOOT || kind == UPGRADE) {
            // Only reboot and upgrade ask for the action password, with kind as the ACTION_NAMES
            // index. Backup and restore go through their own dialogs, which get the action name.
            if (checkActionPassword(kind)) {
                started = kind == REBOOT
                        ? new RebootBatch(this, statusLabel, progressBar).start(devices)
                        : new FirmwareUpdateRunner(this, statusLabel, progressBar).start(devices);
            }
        } else if (kind == BACKUP) {
            String description = new ConfigBackupDialog(this, true).promptPassword(ACTION_NAMES[BACKUP]);
            // A null description from the dialog stops the backup before any batch starts.
            started = description != null
                    && new ConfigSaveBatch(this, statusLabel, progressBar, description).start(devices);
        } else {
            ConfigBackup backup = new RestoreConfirmDialog(this, true).showDialog(ACTION_NAMES[RESTORE], devices);
            // A null backup from the confirm dialog stops the restore.
            started = backup != null && new RestoreRunner(this, statusLabel, progressBar).start(devices, backup);
        }
        if (!started) {
            endJob();
        }
    }

    private void manageBackups() {
        new BackupDialog(this, true).showDialog();
    }

    /**
     * Asks every detected device that has a viewer (flag bit 1) for its computers.
     */
    private void refreshComputers() {
        if (!startJob()) {
            return;
        }
        List entries = new ArrayList();
        for (Iterator it = detectedDevices.iterator(); it.hasNext();) {
            DeviceMessage device = (DeviceMessage) it.next();
            // Keeps devices whose 0x2 bit is set: flags 3 pass, flags 1 do not.
            if ((device.getFlags() & 0x2) != 0) {
                entries.add(new ComputerEntry(device));
            }
        }
        // The rows are built from the entries right after this call, so the task must have filled
        // them by the time it returns.
        new WaitingDialog(this, "Getting the computer lists...", new ComputerListTask(entries));
        endJob();
        // rows is cleared and rebuilt from the devices of every entry, then one refresh redraws
        // the table.
        computerModel.rows.clear();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            computerModel.addDevices(((ComputerEntry) it.next()).devices);
        }
        computerModel.refresh();
    }

    private void editCompression() {
        int row = computerTable.getSelectedRow();
        // Does nothing without a selected computer row.
        if (row >= 0) {
            String title = ResourceBundle.getBundle("kcenter/Bundle").getString("DialogSetCompression.title");
            new CompressionDialog(this, true, title).showFor(computerModel.getDeviceInfoAt(row));
        }
    }

    /**
     * @return a GroupMember for each selected computer row
     */
    private List selectedComputers() {
        List members = new ArrayList();
        for (int row : computerTable.getSelectedRows()) {
            DeviceMessage device = computerModel.getDeviceInfoAt(row);
            // Column 2 of the model holds the computer name. The port is the device's base port
            // plus the row's device id, so base 5900 and id 2 give 5902.
            String computerName = (String) computerTable.getModel().getValueAt(row, 2);
            members.add(new GroupMember(device.getLocation(), device.getBasePort() + computerModel.getDeviceIdAt(row),
                    computerName, device.getMacAddress()));
        }
        return members;
    }

    /**
     * Starts the viewer for the selected devices or computers.
     */
    private void openViewer(int source) {
        if (source == COMPUTERS) {
            startViewer(selectedComputers());
            return;
        }
        // A device opens at its base port, with its description as the screen name.
        List members = new ArrayList();
        for (Iterator it = selectedDevices().iterator(); it.hasNext();) {
            DeviceMessage device = (DeviceMessage) it.next();
            members.add(new GroupMember(device.getLocation(), device.getBasePort(), device.getDescription(),
                    device.getMacAddress()));
        }
        startViewer(members);
    }

    /**
     * Writes arguments.txt into the viewer's working folder and starts the viewer as a separate
     * process: one -H line per screen and one -C line with the device credentials.
     */
    private void startViewer(List members) {
        if (members.isEmpty()) {
            return;
        }
        File folder = new File(KCenterPath, "Viewer");
        // KCenterPath must already be set by main; the Viewer folder is created on first use.
        folder.mkdirs();
        ActionAuthorization authorization = new ConfigStore().getActionAuthorization(DEVICE_MANAGEMENT);
        String credentials = new CryptoHelper().decrypt(authorization.credentials);
        // The stored credentials are "user:password", and everything after the first colon is the
        // password, so "admin:pa:ss" gives "pa:ss". Without a colon, indexOf gives -1 and the
        // whole string is used. A null result from decrypt gives an empty password.
        String password = credentials == null ? "" : credentials.substring(credentials.indexOf(':') + 1);
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "arguments.txt")))) {
            for (Iterator it = members.iterator(); it.hasNext();) {
                GroupMember member = (GroupMember) it.next();
                out.println("-H " + member.host + ":" + member.port + ":" + member.serverName + ":"
                        + getCompression(member.macAddress));
            }
            // The user name is the stored plain userName; the password goes out only in the hex
            // form from encryptViewerPassword.
            out.println("-C user=" + authorization.userName + "?pass=" + encryptViewerPassword(password));
        } catch (IOException ex) {
            Logger.getLogger(KCenterView.class.getName()).log(Level.WARNING, ex.toString());
            return;
        }
        // The viewer runs on the same Java installation as the console.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The viewer runs in another folder, so relative class path entries are made absolute.
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Example: a class path entry "lib/app.jar" becomes that path resolved against the
            // console's working folder.
            classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
        }
        try {
            // The child process works in the Viewer folder, where it reads arguments.txt, and
            // shares the console's standard streams; the console does not wait for it.
            new ProcessBuilder(java, "-cp", classPath.toString(), "multiview.KViewMult")
                    .directory(folder).inheritIO().start();
        } catch (IOException ex) {
            Logger.getLogger(KCenterView.class.getName()).log(Level.WARNING, ex.toString());
        }
    }

    /**
     * @return the hex of the DES encryption of the password's first 8 bytes, zero padded, as the
     * viewer decrypts it
     */
    private static String encryptViewerPassword(String password) {
        byte[] clear = new byte[8];
        byte[] bytes = password.getBytes();
        // The password is cut or zero padded to 8 bytes, one DES block, using the platform's
        // default charset. "secret" fills 6 bytes and leaves 2 zeros; anything past 8 bytes is
        // dropped.
        System.arraycopy(bytes, 0, clear, 0, Math.min(8, bytes.length));
        // key placeholder
        final byte[] fixedKey = { 0, 0, 0, 0, 0, 0, 0, 0 };
        byte[] encrypted = new byte[8];
        new DesCipher(fixedKey).encrypt(clear, 0, encrypted, 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            // The & 0xff turns negative bytes into 00 to ff, so the 8 bytes always give 16
            // lowercase hex digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * SAVE stores the selected computers under a name, DELETE removes the chosen group, SHOW
     * lists the chosen group's members (all checked) and OPEN starts the viewer for the checked
     * members.
     */
    private void viewerGroup(int op) {
        ConfigStore store = new ConfigStore();
        // The group selected in the list. DELETE, SHOW and OPEN do nothing without one, while SAVE
        // ignores it and asks for a new name.
        String name = (String) groupList.getSelectedValue();
        if (op == SAVE) {
            List members = selectedComputers();
            if (members.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Select the computers of the group in the table first.");
                return;
            }
            name = JOptionPane.showInputDialog(this, "Group name:");
            if (name == null || name.trim().isEmpty()) {
                return;
            }
            HostGroup group = new HostGroup(name.trim());
            group.hosts.addAll(members);
            // setViewerGroup returns false when the name is taken, and the user is told; the list
            // is refreshed either way, which also clears the shown members.
            if (!store.setViewerGroup(group)) {
                JOptionPane.showMessageDialog(this, "A group with this name exists already.");
            }
            refreshGroups(store);
        } else if (name != null && op == DELETE) {
            store.removeViewerGroup(name);
            refreshGroups(store);
        } else if (name != null) {
            // The members are rebuilt only when a different group is chosen. A double-click first
            // loads the group with SHOW and then runs OPEN on the same group, so OPEN keeps the
            // check marks set before the double-click.
            if (shownGroup == null || !shownGroup.name.equals(name)) {
                shownGroup = store.getViewerGroup(name);
                groupMembersList.removeAllItems();
                for (Iterator it = shownGroup.hosts.iterator(); it.hasNext();) {
                    groupMembersList.addItem(memberText((GroupMember) it.next()), true);
                }
                groupMembersList.model.refresh();
            }
            if (op == OPEN) {
                // Members are matched back by their display text from memberText. Two members with
                // the same name, host and port share one text, and both are opened when it is
                // checked.
                Set checked = new HashSet();
                for (Iterator it = groupMembersList.getSelectedItems().iterator(); it.hasNext();) {
                    checked.add(it.next().toString());
                }
                List members = new ArrayList();
                for (Iterator it = shownGroup.hosts.iterator(); it.hasNext();) {
                    GroupMember member = (GroupMember) it.next();
                    if (checked.contains(memberText(member))) {
                        members.add(member);
                    }
                }
                startViewer(members);
            }
        }
    }

    private static String memberText(GroupMember member) {
        return member.serverName + " (" + member.host + ":" + member.port + ")";
    }

    private void refreshGroups(ConfigStore store) {
        groupList.setListData(store.getViewerGroupNames().toArray());
        // Clearing shownGroup makes the next SHOW or OPEN reload the members from the store.
        shownGroup = null;
        groupMembersList.removeAllItems();
        groupMembersList.model.refresh();
    }

    /**
     * Adds, modifies or removes a static device, or copies the clicked row into the fields.
     */
    private void staticDevice(int op) {
        int row = staticTable.getSelectedRow();
        DeviceEntry selected = row < 0 ? null : staticModel.getEntryAt(row);
        if (op == SELECT) {
            if (selected != null) {
                hostField.setText(selected.host);
                portField.setText(selected.port);
            }
            return;
        }
        // The entry takes host and port from the fields; the other three values are fixed as
        // false, "1813" and an empty string.
        DeviceEntry entry = new DeviceEntry(hostField.getText().trim(), portField.getText().trim(), false, "1813", "");
        ConfigStore store = new ConfigStore();
        // ADD needs a host, and MODIFY and REMOVE need a selected row; if the condition fails
        // nothing is stored, but the table is still reloaded from the store.
        if (op == ADD && !entry.host.isEmpty()) {
            store.addStaticDevice(entry);
        } else if (op == MODIFY && selected != null) {
            store.updateStaticDevice(selected, entry);
        } else if (op == REMOVE && selected != null) {
            store.removeStaticDevice(selected);
        }
        loadStaticDevices(store);
    }

    private void loadStaticDevices(ConfigStore store) {
        List devices = new ArrayList();
        store.loadStaticDevices(devices);
        staticModel.setDevices(devices);
    }

    /**
     * Enables File ▸ Export/Clear current log on the Logs tab only.
     */
    private void updateLogMenu() {
        // Called from both tab change listeners and at the end of the constructor.
        boolean logs = mainTabs.getSelectedIndex() == LOGS_TAB;
        exportLogItem.setEnabled(logs);
        clearLogItem.setEnabled(logs);
    }

    /**
     * Exports or clears a log, or applies and stores the limit and archive choice of its tab.
     */
    private void logAction(int log, int op) {
        if (op == EXPORT) {
            if (log == RADIUS) {
                radiusLogger.saveLogAs();
            } else if (log == SNMP) {
                snmpLogger.saveLogAs();
            } else if (log == DEVICE) {
                deviceLog.exportAll();
            } else {
                primaLog.exportAll();
            }
        } else if (op == CLEAR) {
            if (log == RADIUS) {
                radiusLogger.clear();
            } else if (log == SNMP) {
                snmpLogger.clear();
            } else if (log == DEVICE) {
                deviceLog.clear();
            } else {
                primaLog.clear();
            }
        } else {
            int limit;
            try {
                // A non-number shows a message and changes neither the store nor the logger. A
                // number is stored and applied as typed; 0 takes effect now, but createLoggers
                // reads it back as 1000 at the next start.
                limit = Integer.parseInt(limitFields[log].getText().trim());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "The limit must be a number.");
                return;
            }
            boolean archive = archiveBoxes[log].isSelected();
            ConfigStore store = new ConfigStore();
            store.setInt(LOG_KEYS[log] + "Limit", limit);
            store.setBoolean(LOG_KEYS[log] + "Archive", archive);
            setLogLimit(log, limit, archive);
        }
    }

    private void setLogLimit(int log, int limit, boolean archive) {
        // The RADIUS and SNMP loggers take setLimit, the device and product logs configure, with
        // the same two arguments.
        if (log == RADIUS) {
            radiusLogger.setLimit(limit, archive);
        } else if (log == SNMP) {
            snmpLogger.setLimit(limit, archive);
        } else if (log == DEVICE) {
            deviceLog.configure(limit, archive);
        } else {
            primaLog.configure(limit, archive);
        }
    }

    private void manageRadiusClients() {
        // The workers restart only when the dialog returns true, so the new client list takes
        // effect.
        if (new RadiusClientDialog(this, true).showDialog()) {
            radiusLogger.stopWorkers();
            radiusLogger.startWorkers();
        }
    }

    /**
     * Per action: whether a password is required, whether it is the action's own password, and
     * that password (left empty, the stored one is kept).
     */
    private void editActionPasswords() {
        ConfigStore store = new ConfigStore();
        // The dialog has a header row and then one row of four cells for each ACTION_NAMES entry.
        // Cancel changes nothing.
        int count = ACTION_NAMES.length;
        ActionAuthorization[] authorizations = new ActionAuthorization[count];
        JCheckBox[] required = new JCheckBox[count];
        JCheckBox[] own = new JCheckBox[count];
        JPasswordField[] passwords = new JPasswordField[count];
        List<Component> cells = new ArrayList<>();
        cells.add(new JLabel("Action"));
        cells.add(new JLabel("Password required"));
        cells.add(new JLabel("Own password"));
        cells.add(new JLabel("Own password (empty: unchanged)"));
        for (int i = 0; i < count; i++) {
            authorizations[i] = store.getActionAuthorization(ACTION_NAMES[i]);
            required[i] = new JCheckBox("", authorizations[i].setAuthorization);
            own[i] = new JCheckBox("", authorizations[i].useDedicatedPassword);
            passwords[i] = new JPasswordField(12);
            cells.add(new JLabel(ACTION_NAMES[i]));
            cells.add(required[i]);
            cells.add(own[i]);
            cells.add(passwords[i]);
        }
        if (!askPanel("Action passwords", 4, cells)) {
            return;
        }
        // On OK every action is written back with its check boxes. A typed password replaces
        // dedicatedPassword with its SHA-256 hex, and an empty field keeps the stored hash.
        for (int i = 0; i < count; i++) {
            authorizations[i].setAuthorization = required[i].isSelected();
            authorizations[i].useDedicatedPassword = own[i].isSelected();
            String password = new String(passwords[i].getPassword());
            if (!password.isEmpty()) {
                authorizations[i].dedicatedPassword = HashUtil.sha256Hex(password);
            }
            store.setActionAuthorization(authorizations[i]);
        }
    }

    /**
     * The current main password is checked first; the new one is typed twice.
     */
    private void changeMainPassword() {
        ConfigStore store = new ConfigStore();
        if (!new PasswordDialog(this, store.getString("MainPassword")).showDialog()) {
            return;
        }
        JPasswordField first = new JPasswordField(16);
        JPasswordField second = new JPasswordField(16);
        List<Component> cells = List.of(new JLabel("New password:"), first, new JLabel("New password again:"), second);
        if (!askPanel("Change main password", 2, cells)) {
            return;
        }
        String password = new String(first.getPassword());
        // An empty first field or two fields that differ store nothing.
        if (password.isEmpty() || !password.equals(new String(second.getPassword()))) {
            JOptionPane.showMessageDialog(this, "The two passwords are empty or differ; the password is unchanged.");
            return;
        }
        store.setPassword("MainPassword", password);
    }

    /**
     * The user and password of the devices, kept encrypted as the credentials "user:password"
     * of the action "Device Management".
     */
    private void editDeviceCredentials() {
        ConfigStore store = new ConfigStore();
        ActionAuthorization authorization = store.getActionAuthorization(DEVICE_MANAGEMENT);
        // The password field starts empty, so choosing OK with it still empty stores an empty
        // password.
        JTextField user = new JTextField(authorization.userName, 16);
        JPasswordField password = new JPasswordField(16);
        List<Component> cells = List.of(new JLabel("User:"), user, new JLabel("Password:"), password);
        if (!askPanel("Device credentials", 2, cells)) {
            return;
        }
        // The user is stored twice: plain in userName, and inside the encrypted "user:password",
        // whose part after the first colon startViewer sends to the viewer.
        authorization.userName = user.getText();
        authorization.credentials = new CryptoHelper().encrypt(user.getText() + ":" + new String(password.getPassword()));
        store.setActionAuthorization(authorization);
    }

    /**
     * Shows the cells in a grid of the given number of columns in an OK/Cancel dialog.
     *
     * @return true if the user chose OK
     */
    private boolean askPanel(String title, int columns, List<Component> cells) {
        // A GridLayout with 0 rows fills the cells row by row, columns cells per row;
        // editActionPasswords' 24 cells in 4 columns make 6 rows.
        JPanel panel = new JPanel(new GridLayout(0, columns, 6, 4));
        for (Component cell : cells) {
            panel.add(cell);
        }
        return JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    private void applyDebugLogging() {
        // The choice is stored and applied at once, with the same flag passed for both arguments
        // as in main.
        boolean debug = debugItem.isSelected();
        new ConfigStore().setBoolean(DEBUG_KEY, debug);
        logSetup.configureLogging(debug, debug);
    }

    private void showAbout() {
        new AboutDialog(this).setVisible(true);
    }

    // ---------------------------------------------------------------------------------------
    // Entry points of the relay and adapter classes
    // ---------------------------------------------------------------------------------------

    void exitChosen(ActionEvent e) {
        // Leaves the same way as closing the window.
        onWindowClosing(e);
    }

    void detectChosen(ActionEvent e) {
        doDetectDevices(true);
    }

    void rebootChosen(ActionEvent e) {
        startGroupAction(REBOOT);
    }

    void upgradeChosen(ActionEvent e) {
        startGroupAction(UPGRADE);
    }

    void backupChosen(ActionEvent e) {
        startGroupAction(BACKUP);
    }

    void restoreChosen(ActionEvent e) {
        startGroupAction(RESTORE);
    }

    void manageBackupsChosen(ActionEvent e) {
        manageBackups();
    }

    void exportLogChosen(ActionEvent e) {
        // The selected log tab's index serves as the log constant.
        logAction(logTabs.getSelectedIndex(), EXPORT);
    }

    void clearLogChosen(ActionEvent e) {
        logAction(logTabs.getSelectedIndex(), CLEAR);
    }

    void radiusClientsChosen(ActionEvent e) {
        manageRadiusClients();
    }

    void openViewerChosen(ActionEvent e) {
        // Uses the selected computers when the Computers tab is showing, and the selected devices
        // otherwise.
        openViewer(mainTabs.getSelectedIndex() == COMPUTERS_TAB ? COMPUTERS : DEVICES);
    }

    void changePasswordChosen(ActionEvent e) {
        changeMainPassword();
    }

    void deviceCredentialsChosen(ActionEvent e) {
        editDeviceCredentials();
    }

    void actionPasswordsChosen(ActionEvent e) {
        editActionPasswords();
    }

    void debugLoggingChosen(ActionEvent e) {
        applyDebugLogging();
    }

    void aboutChosen(ActionEvent e) {
        showAbout();
    }

    void groupListClicked(MouseEvent e) {
        // A double-click arrives as a click with count 1 and then one with count 2, so SHOW loads
        // the group before OPEN starts it.
        viewerGroup(e.getClickCount() > 1 ? OPEN : SHOW);
    }

    void homepageClicked(MouseEvent e) {
        BrowserLauncher.openInBrowser(HOMEPAGE);
    }

    static void detectPressed(KCenterView view, ActionEvent e) {
        view.doDetectDevices(true);
    }

    static void mainTabChanged(KCenterView view, ChangeEvent e) {
        view.updateLogMenu();
    }

    static void deviceTableClicked(KCenterView view, MouseEvent e) {
        // Only a double-click opens the device info; a single click just selects the row.
        if (e.getClickCount() > 1) view.showDeviceInfo();
    }

    static void setAddressPressed(KCenterView view, ActionEvent e) {
        view.setDeviceAddress(false);
    }

    static void setWifiAddressPressed(KCenterView view, ActionEvent e) {
        view.setDeviceAddress(true);
    }

    static void managePressed(KCenterView view, ActionEvent e) {
        view.manageDevice();
    }

    static void deviceInfoPressed(KCenterView view, ActionEvent e) {
        view.showDeviceInfo();
    }

    static void viewerPressed(KCenterView view, ActionEvent e) {
        view.openViewer(DEVICES);
    }

    static void rebootPressed(KCenterView view, ActionEvent e) {
        view.startGroupAction(REBOOT);
    }

    static void upgradePressed(KCenterView view, ActionEvent e) {
        view.startGroupAction(UPGRADE);
    }

    static void backupPressed(KCenterView view, ActionEvent e) {
        view.startGroupAction(BACKUP);
    }

    static void restorePressed(KCenterView view, ActionEvent e) {
        view.startGroupAction(RESTORE);
    }

    static void refreshComputersPressed(KCenterView view, ActionEvent e) {
        view.refreshComputers();
    }

    static void computerViewerPressed(KCenterView view, ActionEvent e) {
        view.openViewer(COMPUTERS);
    }

    static void compressionPressed(KCenterView view, ActionEvent e) {
        view.editCompression();
    }

    static void openGroupPressed(KCenterView view, ActionEvent e) {
        view.viewerGroup(OPEN);
    }

    static void computerTableClicked(KCenterView view, MouseEvent e) {
        // Only a double-click starts the viewer for the selected computers.
        if (e.getClickCount() > 1) view.openViewer(COMPUTERS);
    }

    static void saveGroupPressed(KCenterView view, ActionEvent e) {
        view.viewerGroup(SAVE);
    }

    static void deleteGroupPressed(KCenterView view, ActionEvent e) {
        view.viewerGroup(DELETE);
    }

    static void addStaticDevicePressed(KCenterView view, ActionEvent e) {
        view.staticDevice(ADD);
    }

    static void removeStaticDevicePressed(KCenterView view, ActionEvent e) {
        view.staticDevice(REMOVE);
    }

    static void staticTableClicked(KCenterView view, MouseEvent e) {
        // Any click copies the selected row into the host and port fields.
        view.staticDevice(SELECT);
    }

    static void logTabChanged(KCenterView view, ChangeEvent e) {
        view.updateLogMenu();
    }

    static void exportRadiusLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(RADIUS, EXPORT);
    }

    static void clearRadiusLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(RADIUS, CLEAR);
    }

    static void radiusLogLimitPressed(KCenterView view, ActionEvent e) {
        view.logAction(RADIUS, APPLY_LIMIT);
    }

    static void deviceTableKeyPressed(KCenterView view, KeyEvent e) {
        view.deviceTableKey(e);
    }

    static void exportSnmpLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(SNMP, EXPORT);
    }

    static void clearSnmpLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(SNMP, CLEAR);
    }

    static void snmpLogLimitPressed(KCenterView view, ActionEvent e) {
        view.logAction(SNMP, APPLY_LIMIT);
    }

    static void exportDeviceLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(DEVICE, EXPORT);
    }

    static void clearDeviceLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(DEVICE, CLEAR);
    }

    static void deviceLogLimitPressed(KCenterView view, ActionEvent e) {
        view.logAction(DEVICE, APPLY_LIMIT);
    }

    static void exportProductLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(PRODUCT, EXPORT);
    }

    static void clearProductLogPressed(KCenterView view, ActionEvent e) {
        view.logAction(PRODUCT, CLEAR);
    }

    static void productLogLimitPressed(KCenterView view, ActionEvent e) {
        view.logAction(PRODUCT, APPLY_LIMIT);
    }

    static void modifyStaticDevicePressed(KCenterView view, ActionEvent e) {
        view.staticDevice(MODIFY);
    }

    static void radiusClientsPressed(KCenterView view, ActionEvent e) {
        view.manageRadiusClients();
    }

    static void actionPasswordsPressed(KCenterView view, ActionEvent e) {
        view.editActionPasswords();
    }

    static void manageBackupsPressed(KCenterView view, ActionEvent e) {
        view.manageBackups();
    }

    /**
     * Creates the data folder, sets up logging, shows the window and detects the devices once
     * it is visible.
     */
    public static void main(String[] args) {
        // The data folder is .kcenter under the user's home folder and must exist before
        // ConfigStore, LogSetup or startViewer use it.
        KCenterPath = System.getProperty("user.home") + File.separator + ".kcenter";
        new File(KCenterPath).mkdirs();
        // logSetup must exist before the window, whose debug menu item reconfigures it.
        logSetup = new LogSetup(KCenterPath);
        boolean debug = new ConfigStore().getBoolean(DEBUG_KEY);
        logSetup.configureLogging(debug, debug);
        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            KCenterView view = new KCenterView();
            view.setVisible(true);
            // A one-shot 500 ms timer starts the first detection after the window has been shown.
            Timer timer = new Timer(500, new DetectDevicesActionListener(view));
            timer.setRepeats(false);
            timer.start();
        });
    }
}
