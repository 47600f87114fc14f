package kcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Keeps configuration backup records as Backup children of an IPDeviceBackup root in pcntrbcp.xml
 * under KCenterView.KCenterPath. Every change rewrites the whole file.
 */
public final class BackupStore {

	private Document document = null;
	private Element root = null;

	public BackupStore() {
		boolean documentIsValid = false;
		SAXBuilder builder = new SAXBuilder();

		/* Try to read the existing xml-file */
		try {
			File file = new File(KCenterView.KCenterPath,
					"pcntrbcp.xml");
			document = builder.build(file);
			root = document.getRootElement();

			if (root != null) {
				if (root.getName().contentEquals("IPDeviceBackup")) {
					documentIsValid = true;
				}
			}

		} catch (JDOMException e1) {
			String s = String.format("pcntrbcp.xml"
					+ java.util.ResourceBundle.getBundle("kcenter/Bundle")
					.getString("_is_not_well-formed.")
					+ e1.toString());
			java.util.logging.Logger.getLogger(
					ConfigStore.class.getName()).log(Level.WARNING, s);
		} catch (IOException e1) {
			String s = e1.toString();
			java.util.logging.Logger.getLogger(getClass().getName()).log(
					Level.WARNING, s);
		}

		// A missing, unreadable or malformed file, or one whose root is not IPDeviceBackup, is
		// replaced by an empty store and written at once, so whatever that file held is lost.
		if (document == null || root == null || documentIsValid != true) {
			/* create a default backup file */
			root = new Element("IPDeviceBackup");
			document = new Document(root);

			save();
		}
	}

	/**
	 * Save the xml-Document into the backup file
	 */
	private void save() {
		// Writes the whole document over the file's previous contents. Write failures are only
		// logged, so memory and file can differ afterwards.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try (OutputStream out = new FileOutputStream(KCenterView.KCenterPath
					+ java.io.File.separator + "pcntrbcp.xml")) {
			outputter.output(document, out);
		} catch (java.io.IOException e) {
			String s = e.toString();
			java.util.logging.Logger.getLogger(getClass().getName()).log(
					Level.WARNING, s);
		}
	}

	/**
	 * Add a <code>ConfigBackup</code> to the store.
	 * 
	 * @param backup
	 *            the new <code>ConfigBackup</code>
	 * @return true if the backup could be added or false otherwise.
	 */
	public final boolean addBackup(ConfigBackup backup) {

		Element backupE = new Element("Backup");
		Element productE = new Element("Product");
		Element dateE = new Element("Date");
		Element deviceE = new Element("Device");
		Element macAddressE = new Element("MACAddress");
		Element fileE = new Element("File");
		Element descriptionE = new Element("Description");
		backupE.addContent(productE);
		backupE.addContent(dateE);
		backupE.addContent(deviceE);
		backupE.addContent(macAddressE);
		backupE.addContent(fileE);
		backupE.addContent(descriptionE);
		productE.setText(backup.product);
		// Date holds the time as a decimal long, e.g. 12345 is stored as "12345", which is what
		// Long.parseLong reads back in the readers.
		dateE.setText(String.valueOf(backup.time));
		deviceE.setText(backup.deviceName);
		macAddressE.setText(backup.macAddress);
		fileE.setText(backup.fileName);
		descriptionE.setText(backup.description);
		root.addContent(backupE);
		save();
		// Always true; a failed write is logged in save() and not reported here.
		return true;
	}

	/**
	 * Remove a <code>ConfigBackup</code> from the store.
	 * 
	 * @param backup
	 *            the <code>ConfigBackup</code> to remove from the store.
	 * @return true if the backup could be removed or false otherwise.
	 */
	public final boolean removeBackup(ConfigBackup backup) {

		/* Get a list of all of the backups. */
		if (root != null) {
			Element e;
			String macAddress;
			long date;
			e = null;
			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("Backup");
			for (Iterator<Element> i = children.iterator(); i.hasNext();) {
				e = i.next();

				macAddress = e.getChildText("MACAddress");
				// A Date that is missing or not a number throws here and ends the search.
				date = Long.parseLong(e.getChildText("Date"));
				// Records match on MAC address and time together. Only the first match is removed,
				// and returning right away avoids using the iterator after the list changed.
				if (macAddress.contentEquals(backup.macAddress)
						&& date == backup.time) {
					children.remove(e);
					save();
					return true; /* done */
				}
			}
		}
		return false;
	}

	/**
	 * Get a list of all <code>ConfigBackup</code>s from the store.
	 * 
	 * @return a list containing all <code>ConfigBackup</code>s stored. 
	 */
	public final List getBackups() {
		// Builds new ConfigBackup objects, so changing the returned list does not touch the store.
		List<ConfigBackup> backupList = new java.util.ArrayList<>();
		backupList.clear();

		/* Get a list of all of the backups. */
		if (root != null) {
			Element e;
			String product;
			long date;
			String device;
			String macAddress;
			String file;
			String description;
			e = null;
			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("Backup");
			for (Iterator<Element> i = children.iterator(); i.hasNext();) {
				e = i.next();

				product = e.getChildText("Product");
				date = Long.parseLong(e.getChildText("Date"));
				device = e.getChildText("Device");
				macAddress = e.getChildText("MACAddress");
				file = e.getChildText("File");
				description = e.getChildText("Description");
				backupList.add(new ConfigBackup(product, date, device,
						macAddress, file, description));
			}
		}
		return backupList;
	}

	/**
	 * Get a list of all <code>ConfigBackup</code>s by 
	 * product type from the store.
	 * 
	 * @param productFilter
	 *            The product type to filter by.
	 * @return a list containing all <code>ConfigBackup</code>s of the 
	 * given product type.
	 */
	public final List getBackupsByProduct(final String productFilter) {
		List<ConfigBackup> backupList = new java.util.ArrayList<>();
		backupList.clear();

		/* Get a list of all of the backups. */
		if (root != null && productFilter != null) {
			Element e;
			String product;
			long date;
			String device;
			String macAddress;
			String file;
			String description;
			e = null;
			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("Backup");
			for (Iterator<Element> i = children.iterator(); i.hasNext();) {
				e = i.next();

				product = e.getChildText("Product");
				// Records without a Product are skipped.
				if (product != null && product.contentEquals(productFilter)) {
					date = Long.parseLong(e.getChildText("Date"));
					device = e.getChildText("Device");
					macAddress = e.getChildText("MACAddress");
					file = e.getChildText("File");
					description = e.getChildText("Description");
					backupList.add(new ConfigBackup(product, date, device,
							macAddress, file, description));
				}
			}
		}
		return backupList;
	}

	/**
	 * Find a backup with the specfied MAC address. If more than one backup
	 * with the specified MAC address exists, the most recent one will be
	 * returned.
	 * 
	 * @param backups
	 *            the list of configuration backups to find the latest backup
	 * @param macAddr
	 *            the MAC address of the device for which to find the backup
	 * @return the latest backup or null if no backup with that MAC address
	 * could be found
	 */
	public static ConfigBackup findLatestBackup(final List backups,
			final String macAddr) {

		ConfigBackup latestBackup = null;

		/* Go through list and find backup for this MAC address. */
		for (Iterator<ConfigBackup> i = backups.iterator(); i.hasNext();) {
			ConfigBackup backup;
			backup = i.next();
			if (backup.macAddress.contentEquals(macAddr)) {
				/* Found a backup for the specified device. */
				if (latestBackup == null) {
					latestBackup = backup;
				} else if (latestBackup.time < backup.time) {
					latestBackup = backup;
				}
			}
		}
		return latestBackup;
	}
}
