/*
 * Modal dialog for listing RADIUS clients and adding, modifying or removing them through a
 * ConfigStore. showDialog creates the store, fills the table via refreshTable, clears accepted and
 * blocks while visible. The Add, Modify and Remove listeners edit through clientEditor and
 * clientManager, then call refreshTable and set accepted, so showDialog returns true once any
 * change was made. Those listeners read and write owner, accepted, clientTableModel, clientEditor,
 * clientManager and clientTable directly, which is why these fields are package-private.
 */
package kcenter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Manage RADIUS clients dialog 
 */
public final class RadiusClientDialog extends JDialog {

	/**
	 * Parent frame, also used by the add and modify listeners as owner of the editor they create.
	 */
	JFrame owner;

	private JButton addButton;
	private JButton closeButton;
	private JButton modifyButton;
	private JButton removeButton;
	private JPanel clientPanel;
	private JScrollPane scrollPane;
	
	/**
	 * Set to true by the add, modify and remove listeners after a change; read by showDialog once
	 * the dialog closes.
	 */
	boolean accepted;
	private List clients;
	/**
	 * Created once in the constructor; refreshTable replaces its hosts rather than the model.
	 */
	HostTableModel clientTableModel;

	/**
	 * Created by the add or modify listener on first use and reused for later edits.
	 */
	EditRadiusClientDialog clientEditor;
	/**
	 * Null until showDialog runs; refreshTable and all three editing listeners dereference it, so
	 * showDialog must run before them.
	 */
	ConfigStore clientManager;

	JTable clientTable;

	
	/**
	 * Create the dialog
	 * 
	 * @param parent
	 *            the parent window
	 * @param isModal
	 *            whether the form should be modal
	 */
	public RadiusClientDialog(final JFrame parent, final boolean isModal) {
		// Always modal, so setVisible(true) in showDialog waits for the dialog to be closed.
		super(parent, true);
		initComponents();

		// Save
		owner = parent;
		
		// Build the data structure
		clients = new ArrayList();
		clients.clear();
		// Must follow initComponents, which creates clientTable.
		clientTableModel = new HostTableModel(clients, clientTable);

		clientManager = null;


		// Center screen
		AppUtils.centerOn(this, owner);
	}

	/**
	 * Add, modify or remove RADIUS clients
	 * 
	 * @return <code>true</code> if a client was added, modified or removed,
	 *         <code>false</code> otherwise
	 */
	public final boolean showDialog() 
	{
		// Create a configuration manager
		clientManager = new ConfigStore();

		// Refresh the table view
		refreshTable();

		// Reset the dialog result
		accepted = false;

		// Display-it
		setVisible(true);

		// Result
		return accepted;
	}

	/**
	 * Reload the clients and keep a valid row selected.
	 */
	final void refreshTable() 
	{
		// Row to select: kept if still valid, 0 if nothing was selected, otherwise clamped to the
		// last row. For example, removing the last of 5 rows leaves index 4 with 4 rows, so 4+1 >
		// 4 and it becomes 3. On an empty list no selection is made, since setRowSelectionInterval
		// rejects indices outside the table. This keeps a row ready for Modify and Remove.
		int anIndex;

		// Update the table
		clients = clientManager.getRadiusClients();
		// Reloads the whole list from the store each time, so the table follows the store after
		// every add, update or removal.
		clientTableModel.setHosts(clients);

		// Select a row in the table
		if (clientTableModel.getSize() > 0) 
		{
			// Get current selection
			anIndex = clientTable.getSelectedRow();

			// Update it
			if (anIndex == -1) 
			{
				// First row as default
				anIndex = 0;
			} 
			else if (anIndex + 1 > clientTableModel.getSize())
			{
				// Clamp to the last row
				anIndex = clientTableModel.getSize() - 1;
			}

			// Select the row
			clientTable.setRowSelectionInterval(anIndex, anIndex);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() { // GEN-BEGIN:initComponents

		clientPanel = new JPanel();
		addButton = new JButton();
		modifyButton = new JButton();
		removeButton = new JButton();
		scrollPane = new JScrollPane();
		clientTable = new JTable();
		closeButton = new JButton();

		// Closing from the title bar disposes the dialog, as the Close button does.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		java.util.ResourceBundle myResources = java.util.ResourceBundle.getBundle("kcenter/Bundle");
		this.setTitle(myResources.getString("DialogManageRadiusClients.title"));

		this.setName("Form");

		clientPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(myResources.getString("DialogManageRadiusClients.jRadiusClientPanel.border.title")));
		clientPanel.setName("jRadiusClientPanel");

		addButton.setText(myResources.getString("DialogManageRadiusClients.addClient.text"));
		addButton.setToolTipText(myResources.getString("DialogManageRadiusClients.addClient.toolTipText"));
		addButton.setName("addClient");
		addButton.addActionListener(new AddClientListener(this));

		modifyButton.setText(myResources.getString("DialogManageRadiusClients.modifyClient.text"));
		modifyButton.setToolTipText(myResources.getString("DialogManageRadiusClients.modifyClient.toolTipText"));
		modifyButton.setName("modifyClient");
		modifyButton.addActionListener(new ModifyClientListener(this));

		removeButton.setText(myResources.getString("DialogManageRadiusClients.removeClient.text"));
		removeButton.setToolTipText(myResources.getString("DialogManageRadiusClients.removeClient.toolTipText"));
		removeButton.setName("removeClient");
		removeButton.addActionListener(new RemoveClientListener(this));

		scrollPane.setName("jScrollPane1");

		clientTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object [][] {

				},
				new String [] {

				}
				));
		clientTable.setName("clientTable");
		clientTable.setShowHorizontalLines(false);
		clientTable.setShowVerticalLines(false);
		scrollPane.setViewportView(clientTable);

		GroupLayout jRadiusClientPanelLayout = new GroupLayout(clientPanel);
		clientPanel.setLayout(jRadiusClientPanelLayout);
		// The leading gap, preferred 77 and free to grow, pushes the three buttons against the
		// right edge of the panel.
		jRadiusClientPanelLayout.setHorizontalGroup(
				jRadiusClientPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(jRadiusClientPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(jRadiusClientPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, jRadiusClientPanelLayout.createSequentialGroup()
										.addPreferredGap(LayoutStyle.RELATED, 77, Short.MAX_VALUE)
										.add(addButton, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.UNRELATED)
										.add(modifyButton)
										.add(14, 14, 14)
										.add(removeButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
										.add(scrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
										.addContainerGap())
				);
		// Makes Add, Modify and Remove the same width; the vertical link below does the same for
		// height.
		jRadiusClientPanelLayout.linkSize(new Component[] {addButton, modifyButton, removeButton}, GroupLayout.HORIZONTAL);

		jRadiusClientPanelLayout.setVerticalGroup(
				jRadiusClientPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(jRadiusClientPanelLayout.createSequentialGroup()
						.add(scrollPane, GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
						.add(18, 18, 18)
						.add(jRadiusClientPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(removeButton)
								.add(addButton)
								.add(modifyButton))
								.addContainerGap())
				);
		jRadiusClientPanelLayout.linkSize(new Component[] {addButton, modifyButton, removeButton}, GroupLayout.VERTICAL);

		closeButton.setText(myResources.getString("DialogManageRadiusClients.closeButton.text"));
		closeButton.setName("closeButton");
		closeButton.addActionListener(new CloseClientListener(this));

		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(clientPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(closeButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
								.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.add(clientPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(closeButton)
						.addContainerGap())
				);

		clientPanel.getAccessibleContext().setAccessibleName(myResources.getString("DialogManageRadiusClients.jPanel1.AccessibleContext.accessibleName"));

		// Sizes the dialog to its layout; Close is then made the default button, so Enter
		// dismisses the dialog.
		pack();

		// Accept default button
		this.getRootPane().setDefaultButton(closeButton);
	} // GEN-END:initComponents


}
