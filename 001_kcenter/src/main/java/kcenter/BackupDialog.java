/*
 * Shows the stored backups in a modal table and lets the user delete selected ones. The
 * constructor builds the widgets, then wraps an empty list in a DeviceTableModel bound to the
 * table. showDialog creates a BackupStore, loads its backups into that model and blocks while the
 * dialog is visible. SuppressButtonListener and DialogCloseListener reach into the package-private
 * fields, and the delete path needs backupManager, which only showDialog sets.
 */
package kcenter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Manage backups dialog
 */
public final class BackupDialog 
	extends javax.swing.JDialog 
{
	
	private JButton  closeButton;
	private JScrollPane tablePane;
	private JButton suppressButton;

	// Data
	List backups;

	/**
	 * Kept for SuppressButtonListener, which asks it for a password check before deleting.
	 */
	final KCenterView kCenterView;
	
	// GUI elements
	JTable backupTable;
	/**
	 * Final; showDialog and the delete listener change its rows with setRows instead of replacing
	 * the model.
	 */
	final DeviceTableModel backupTableModel;

	/**
	 * Null until showDialog creates a BackupStore; the delete listener uses it to remove and
	 * reload backups.
	 */
	BackupStore backupManager;
	
	/**
	 * Create the form
	 * 
	 * @param parentKCenterView the parent view
	 * @param isModal whether the dialog is modal
	 */
	public BackupDialog(final KCenterView parentKCenterView, final boolean isModal) {
		// The dialog is always created modal, so setVisible(true) in showDialog waits until the
		// window is closed or disposed.
		super(parentKCenterView, true);
		initComponents();

		// Save the kCenterView
		kCenterView = parentKCenterView;
		
		// Build the data structure
		backups = new ArrayList();
		backups.clear();

		// Must follow initComponents, which creates the backupTable passed here.
		backupTableModel = new DeviceTableModel(backups, backupTable);

		backupManager = null;
		
		
		// Center screen
		AppUtils.centerOn(this, kCenterView);
	}

	/**
	 * Show the backups and let the user remove some of them.
	 * 
	 * @return always <code>null</code>
	 */
	public final ConfigBackup showDialog() 
	{
		// Create a backup manager
		backupManager = new BackupStore();

		// Read the backups
		backups = backupManager.getBackups();

		// Update the model
		backupTableModel.setRows(backups);

		
		// Make visible
		setVisible(true);

		// No result
		return null;
	}
	
	private void initComponents() { // GEN-BEGIN:initComponents

		tablePane = new JScrollPane();
		backupTable = new JTable();
		suppressButton = new JButton();
		closeButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		ResourceBundle myResources = ResourceBundle.getBundle("kcenter/Bundle");
		setTitle(myResources.getString("DialogManageBackups.title"));
		setName("Form");

		tablePane.setName("paneTable");

		backupTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object [][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}
		));
		backupTable.setName("backupTable");
		tablePane.setViewportView(backupTable);

		suppressButton.setText(myResources.getString("DialogManageBackups.suppressButton.text"));
		suppressButton.setName("suppressButton");
		suppressButton.addActionListener(new SuppressButtonListener(this));

		closeButton.setText(myResources.getString("DialogManageBackups.closeButton.text"));
		closeButton.setName("closeButton");
		closeButton.addActionListener(new DialogCloseListener(this));


		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		// In each add(component, min, pref, max), DEFAULT_SIZE, 514, Short.MAX_VALUE gives the
		// table a preferred width of 514 pixels that can grow without limit, while the buttons
		// stay at 95 and 101.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.add(tablePane, GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(closeButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
								.add(suppressButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE))
								.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(51, 51, 51)
						.add(suppressButton)
						.addPreferredGap(LayoutStyle.RELATED, 287, Short.MAX_VALUE)
						.add(closeButton)
						.addContainerGap())
						.add(layout.createSequentialGroup()
								.addContainerGap()
								.add(tablePane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
								.add(45, 45, 45))
				);

		// Sizes the dialog to the preferred sizes set above.
		pack();
	} // GEN-END:initComponents

}
