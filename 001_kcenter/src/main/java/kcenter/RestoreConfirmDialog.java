/*
 * Lets the user confirm a configuration restore for a batch of devices and choose the backup to
 * use, optionally behind a password. showDialog fills two lists from a BackupStore: backups holds
 * the latest backup of each device, found by MAC address, and productBackups holds every backup of
 * the product the whole batch shares. The shared tableModel shows the first list with selection
 * disabled, or, through the Select radio listener, the second list with selection enabled. The
 * dialog is modal, so showDialog blocks in setVisible(true) until a listener closes it, and it
 * then reads the confirmed and selectedBackup fields that the OK listener set.
 */
package kcenter;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for confirming a restore and choosing the backup to restore
 */
public final class RestoreConfirmDialog extends JDialog {

    /**
     * Password settings for the restore action
     */
    ActionAuthorization settings;
    
    /**
     * Confirmation flag
     */
    boolean confirmed;

    /**
     * Login password from settings, if any
     */
    String password;

    /**
     * List of backups matching device's product
     */
    List productBackups;
    
    /**
     * List of backups for this batch of devices
     */
    List backups;
    
    /**
     * List of available backups, for selection
     */
    final DeviceTableModel tableModel;
    
    /**
     * Backup store manager for the dialog
     */
    BackupStore manager;
    
    /**
     * Backup chosen for restoring
     */
    ConfigBackup selectedBackup; 

    /**
     * Name of product, if all the devices in the batch have the same product
     */
    String productName;

    /**
     * Table listing the backups
     */
    JTable backupTable;

    private JButton cancelButton;

    /**
     * Hidden in showDialog when the batch has no product backups.
     */
    private JButton deleteButton;

    /**
     * Selected at the start of each showDialog; its listener puts the per-device latest backups
     * back in the table.
     */
    private JRadioButton mostRecentButton;

    private JButton okButton;

    private JScrollPane paneTable;

    private JLabel passwordLabel;

    /**
     * Package visible so the OK and Delete listeners can read the typed password; showDialog
     * clears it before each display.
     */
    JPasswordField passwordField;

    private ButtonGroup buttonGroup;

    /**
     * Package visible so the OK listener can tell whether the user picks a row from the product's
     * backups or takes the most recent ones.
     */
    JRadioButton selectButton;

    /**
     * Creates and initializes the restoring dialog
     * @param parent        parent window of the dialog
     * @param modal         not used, the dialog is always modal
     */
    public RestoreConfirmDialog(Frame parent, boolean modal) {
        // Modal is passed as true whatever the argument, so setVisible(true) in showDialog does
        // not return until close or dispose runs.
        super(parent, true);
        initComponents();
        // The lists are created before tableModel, which receives backups as its first rows;
        // backupTable already exists because initComponents ran first.
        this.backups = new ArrayList();
        backups.clear();
        this.productBackups = new ArrayList();
        productBackups.clear();
        this.tableModel = new DeviceTableModel(backups, backupTable);
        // The store is only created in showDialog, and the Delete listener uses it, so the dialog
        // must be opened through showDialog.
        this.manager = null;
        AppUtils.centerOn (this, parent);
    }

    /**
     * Builds the components and the layout of the dialog
     */
    private void initComponents() {
        // Components are created first, then given their text from the kcenter/Bundle resource
        // bundle, wired to listeners that each hold this dialog, and finally placed with
        // GroupLayout.
        buttonGroup = new ButtonGroup();
        okButton = new JButton();
        cancelButton = new JButton();
        mostRecentButton = new JRadioButton();
        selectButton = new JRadioButton();
        paneTable = new JScrollPane();
        backupTable = new JTable();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        deleteButton = new JButton();
        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        setTitle(bundle.getString("DialogRestoreConfirm.title"));
        setName("Form");
        // Closing from the window frame calls the same close as Cancel, so confirmed stays false
        // and showDialog returns null.
        addWindowListener(new RestoreWindowListener(this));
        okButton.setText(bundle.getString("DialogRestoreConfirm.okButton.text"));
        okButton.setName("okButton");
        okButton.addActionListener(new RestoreOkListener(this));
        cancelButton.setText(bundle.getString("DialogRestoreConfirm.cancelButton.text"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new RestoreCancelListener(this));
        // Both radio buttons share one ButtonGroup, so choosing one turns the other off.
        buttonGroup.add(mostRecentButton);
        mostRecentButton.setText(bundle.getString("DialogRestoreConfirm.mostRecentButton.text"));
        mostRecentButton.setName("mostRecentButton");
        mostRecentButton.addActionListener(new RestoreMostRecentListener(this));
        buttonGroup.add(selectButton);
        selectButton.setText(bundle.getString("DialogRestoreConfirm.selectButton.text"));
        selectButton.setName("selectButton");
        selectButton.addActionListener(new RestoreSelectListener(this));
        paneTable.setName("paneTable");
        // The table starts with a model that has no rows or columns.
        backupTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        backupTable.setName("backupTable");
        // Single selection, so getSelectedRow names the one backup chosen.
        backupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        paneTable.setViewportView(backupTable);
        passwordLabel.setText(bundle.getString("DialogRestoreConfirm.passwordLabel.text"));
        passwordLabel.setName("passwordLabel");
        passwordField.setText(bundle.getString("DialogRestoreConfirm.passwordText.text"));
        passwordField.setName("passwordText");
        passwordField.addActionListener(new RestorePasswordListener(this));
        deleteButton.setText(bundle.getString("DialogRestoreConfirm.deleteButton.text"));
        deleteButton.setName("deleteButton");
        deleteButton.addActionListener(new RestoreDeleteListener(this));
        // The table fills the top area under the two radio buttons and grows with the dialog; the
        // password row sits below it, with Delete on the left and OK and Cancel on the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(paneTable, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE).addContainerGap())
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, mostRecentButton, GroupLayout.DEFAULT_SIZE, 689, Short.MAX_VALUE).add(selectButton, GroupLayout.DEFAULT_SIZE, 689, Short.MAX_VALUE))
                .add(14, 14, 14))
                .add(GroupLayout.TRAILING,
                layout.createSequentialGroup().add(deleteButton).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED).add(cancelButton).addContainerGap())
                .add(GroupLayout.TRAILING,
                layout.createSequentialGroup().add(passwordLabel, GroupLayout.PREFERRED_SIZE, 379, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(passwordField, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))));
        // OK and Cancel share one width.
        layout.linkSize(new Component[]{cancelButton, okButton}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap().add(mostRecentButton).addPreferredGap(LayoutStyle.RELATED).add(selectButton)
                .addPreferredGap(LayoutStyle.UNRELATED).add(paneTable, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE).add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false).add(passwordLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(passwordField, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE))
                .add(13, 13, 13).add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(okButton).add(deleteButton))
                .addContainerGap()));
        pack();
    }

    /**
     * Refreshes the backup table with the most recent backups of the devices in the batch, and disables selection
     */
    final void refreshBackupTable() {
        // The table is disabled because in most recent mode the OK listener uses backups directly
        // and never reads the table selection.
        tableModel.setRows(backups);
        backupTable.setEnabled(false);
    }

    /**
     * Closes the dialog window
     * @param mode      result code of the dialog (not used)
     */
    final void close(int mode) {
        // Hiding ends the modal wait in showDialog; dispose then releases the window's resources.
        // The mode argument is ignored.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Opens the dialog window to pick a backup from a list, after user verification
     * @param product key used to look up the password settings of the action
     * @param devices list of device messages
     */
    public final ConfigBackup showDialog(String product, List devices) {
        // A null list closes the dialog and returns null without showing it.
        if (devices == null) {
            close(0);
            return null;
        }
        // A new store is made for each call; its backup list is read once and searched for each
        // device.
        this.manager = new BackupStore();
        backups.clear();
        List allBackups = manager.getBackups();
        // Devices without a stored backup add nothing, so backups can be shorter than devices; for
        // example, three devices of which two have backups give two rows.
        for (Iterator it = devices.iterator(); it.hasNext();) {
            DeviceMessage m = (DeviceMessage) it.next();
            ConfigBackup foundBackup;
            if ((foundBackup = BackupStore.findLatestBackup(allBackups, m.getMacAddress())) != null) {
                backups.add(foundBackup);
            }
        }
        productBackups.clear();
        // productName stays null unless every device reports the same product name as the first
        // one; for example, products A, A, B stop the loop at the third device and leave
        // productName null and productBackups empty.
        productName = null;
        DeviceMessage m;
        if ((m = (DeviceMessage) devices.get(0)) != null) {
            Boolean productMatch = true;
            String msgProduct = m.getProductName();
            for (Iterator it = devices.iterator(); it.hasNext();) {
                m = (DeviceMessage) it.next();
                if (!m.getProductName().contentEquals(msgProduct)) {
                    productMatch = false;
                    break;
                }
            }
            if (productMatch) {
                productName  = msgProduct;
                productBackups = manager.getBackupsByProduct(productName);
            }
        }
        // With no product backups there is nothing to pick from, so the Select option and the
        // Delete button are hidden.
        if (productBackups.isEmpty()) {
            selectButton.setVisible(false);
            deleteButton.setVisible(false);
        } else {
            selectButton.setVisible(true);
        }
        // Each display starts in most recent mode, with the table disabled.
        mostRecentButton.setSelected(true);
        refreshBackupTable();

        // The product key selects the authorization settings; the expected password is the
        // dedicated one or the stored MainPassword entry, which the OK and Delete listeners
        // compare with the SHA-256 hex of the typed text.
        ConfigStore store = new ConfigStore();
        settings = store.getActionAuthorization(product);
        passwordField.setText("");
        if (settings.setAuthorization) {
            passwordLabel.setVisible(true);
            passwordField.setVisible(true);
            if (settings.useDedicatedPassword) {
                this.password = settings.dedicatedPassword;
            } else {
                this.password = store.getString("MainPassword");
            }
        } else {
            passwordLabel.setVisible(false);
            passwordField.setVisible(false);
        }
        // confirmed is reset before the modal wait; only the OK listener sets it true, so Cancel,
        // closing the window and Delete all make this method return null.
        confirmed = false;
        this.setVisible(true);
        if (confirmed) {
            return selectedBackup;
        } else {
            return null;
        }
    }

}
