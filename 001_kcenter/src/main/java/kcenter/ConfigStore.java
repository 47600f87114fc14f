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
 * Keeps the application configuration in pcntrcnf.xml under KCenterView.KCenterPath, with an
 * IPDeviceConfig root. Readers that find a container element missing add it in memory only; it
 * reaches the file with the next save().
 */
public class ConfigStore {

	private Document document = null;
	private Element root = null;

	public ConfigStore() {
		boolean documentIsValid = false;
		SAXBuilder builder = new SAXBuilder();

		/* Try to read the existing xml-file */
		try {
			File file = new File(KCenterView.KCenterPath,
					"pcntrcnf.xml");
			document = builder.build(file);

			Element child = null;
			root = document.getRootElement();
			if (root != null) {
				if (root.getName().contentEquals("IPDeviceConfig")) {
					documentIsValid = true;

					// A file counts as valid only with a non-empty MainPassword, so a file without
					// one is replaced by defaults below.
					child = root.getChild("MainPassword");
					if (child == null) {
						documentIsValid = false;
					} else if (child.getText().length() == 0) {
						documentIsValid = false;
					}
				}
			}

		} catch (JDOMException e1) {
			String s = String.format("pcntrcnf.xml" 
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

		// Any failure to read or validate replaces the whole file with defaults, dropping the
		// static devices, RADIUS clients, viewer groups and action authorizations it held.
		if (document == null || root == null || documentIsValid != true) {
			/* create a default configuration file */
			root = new Element("IPDeviceConfig");
			document = new Document(root);

			// The initial value is a SHA-256 digest in hex, the form checkPassword compares
			// against.
			Element pswdElement = new Element("MainPassword");

			/* Set the hash of the default password */
			pswdElement
					.setText("5e884898da28047151d0e56f8dc6292773603d0d6aabbdd62a11ef721d1542d8");
			root.addContent(pswdElement);

			Element sdElement = new Element("StaticDevices");
			root.addContent(sdElement);

			Element rcElement = new Element("RadiusClients");
			root.addContent(rcElement);

			Element tvElement = new Element("ViewerType");
			root.addContent(tvElement);

			// ViewerType starts at 0, the same value getInt("ViewerType") returns when the element
			// is missing.
			tvElement.setText("0");

			/* Write changes to file */
			save();
		}
	}

	/**
	 * Gets the static devices from the config store.
	 * 
	 * @param list
	 *            the user interface device list
	 * @return true if the static devices could be obtained or false otherwise.
	 */
	public final boolean loadStaticDevices(final List list) {

		// The caller's list is emptied first, so it holds only stored devices even when false is
		// returned.
		list.clear();
		if (root != null) {
			Element child = root.getChild("StaticDevices");
			if (child != null) {

				Iterator i;
				Element e;

				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Device");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					String h, p;
					h = e.getChildText("Host");
					p = e.getChildText("Port");
					// Entries missing Host or Port are skipped. Each entry gets the fourth
					// argument "1813" and an empty last field, whatever the file holds.
					if (h != null && p != null) {
						list.add(new DeviceEntry(h, p, false, Integer
								.toString(1813), ""));
					}
				}
				return true;
			} else {
				// Returns false when the container is missing, after adding it in memory only.
				Element sdElement = new Element("StaticDevices");
				root.addContent(sdElement);
			}
		}
		return false;
	}

	/**
	 * Adds a static device to the list of static devices.
	 * 
	 * @param entry
	 *            the device entry
	 * @return true if the device could be added, false otherwise.
	 */
	public final boolean addStaticDevice(final DeviceEntry entry) {
		/* Look if this device is already listed. */
		boolean found = false;
		String h1, p1, h2, p2;
		Element e;
		Iterator i;

		if (root != null) {
			// Host stores host and Port stores port; every static-device method uses this
			// same mapping.
			h2 = entry.host;
			p2 = entry.port;
			Element child = root.getChild("StaticDevices");
			if (child != null) {

				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Device");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					h1 = e.getChildText("Host");
					p1 = e.getChildText("Port");
					if (h1 != null && p1 != null) {
						// A device counts as a duplicate only when both Host and Port match; a
						// duplicate returns false without writing.
						if (h1.contentEquals(h2) && p1.contentEquals(p2)) {
							found = true;
							break;
						}
					}
				}
			} else {
				Element sdElement = new Element("StaticDevices");
				root.addContent(sdElement);
			}
		}
		if (found == false) {

			/* Create a new Element */
			Element deviceElement = new Element("Device");
			Element hostE = new Element("Host");
			Element portE = new Element("Port");

			deviceElement.addContent(hostE);
			deviceElement.addContent(portE);
			hostE.setText(entry.host);
			portE.setText(entry.port);

			// When root is set, the container exists here, either found above or just added.
			root.getChild("StaticDevices").addContent(deviceElement);
			save();
			return true;
		}
		return false;
	}

	/**
	 * @param oldEntry
	 *            the old device entry
	 * @param newEntry
	 *            the new device entry
	 * @return true if the static device could be updated, false otherwise.
	 */
	public final boolean updateStaticDevice(final DeviceEntry oldEntry,
			final DeviceEntry newEntry) {

		if (root != null) {
			Element child = root.getChild("StaticDevices");
			if (child != null) {
				Iterator i;
				Element e;
				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Device");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					String h1, p1;
					h1 = e.getChildText("Host");
					p1 = e.getChildText("Port");
					if (h1 != null && p1 != null) {
						// Only the first entry matching the old values is changed; the Host and
						// Port children exist, as the null checks above confirm.
						if (h1.contentEquals(oldEntry.host)
								&& p1.contentEquals(oldEntry.port)) {
							/* Found the one. */
							e.getChild("Host").setText(newEntry.host);
							e.getChild("Port").setText(newEntry.port);
							save();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param entry
	 *            needs to contain at least the device name
	 * @return true if the static device could be removed, false otherwise.
	 */
	public final boolean removeStaticDevice(final DeviceEntry entry) {

		/* Remove the static entries, if there are any. */
		if (root != null) {
			Element child = root.getChild("StaticDevices");
			if (child != null) {
				Iterator i;
				Element e;
				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Device");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();

					String h;
					h = e.getChildText("Host");
					if (h != null) {
						// Matches on Host alone, so the first device with that name is removed
						// whatever its Port. The removal is on the live list and the method
						// returns before iterating further.
						if (h.contentEquals(entry.host)) {
							/* Found the one. */
							children.remove(e);
							save();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return a list of the RADIUS clienst in the config store. 
	 */
	public final List getRadiusClients() {
		Element e;
		List<DeviceInfo> clients = new java.util.ArrayList<>();
		clients.clear();
		if (root != null) {
			Element child = root.getChild("RadiusClients");
			if (child != null) {

				Iterator i;
				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Client");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					String d, p, s;
					d = e.getChildText("Device");
					p = e.getChildText("Port");
					s = e.getChildText("Secret");

					/* Decrypt the secret. */
					CryptoHelper cryptoHelper = new CryptoHelper();
					String secret = cryptoHelper.decrypt(s);

					clients.add(new DeviceInfo(d, p, secret));
				}
			} else {
				// A missing container yields an empty list and is added in memory only.
				Element rcElement = new Element("RadiusClients");
				root.addContent(rcElement);
			}
		}
		return clients;
	}

	/**
	 * Add a new RADIUS client to the config store.
	 *
	 * @param client
	 *            The new RADIUS client.
	 * @return true if the client could be added, false otherwise.
	 */
	public final boolean addRadiusClient(final DeviceInfo client) {
		/* Look if this device is already listed. */
		boolean found = false;
		String d1, p1, d2, p2;
		Element e;
		Iterator i;
		if (root != null) {
			// Port stores port and Secret stores the encrypted secret; update, remove
			// and the re-encrypt in setPassword use the same mapping.
			d2 = client.host;
			p2 = client.port;
			Element child = root.getChild("RadiusClients");
			if (child != null) {
				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Client");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					d1 = e.getChildText("Device");
					p1 = e.getChildText("Port");
					if (d1 != null && p1 != null) {
						// Duplicates are detected on Device and Port; a duplicate returns false
						// without writing.
						if (d1.contentEquals(d2) && p1.contentEquals(p2)) {
							found = true;
							break;
						}
					}
				}
			} else {
				Element rcElement = new Element("RadiusClients");
				root.addContent(rcElement);
			}
		}

		if (found == false) {
			/* Create a new Element */
			Element newClient = new Element("Client");
			Element deviceName = new Element("Device");
			Element port = new Element("Port");
			Element sharedSecret = new Element("Secret");

			newClient.addContent(deviceName);
			newClient.addContent(port);
			newClient.addContent(sharedSecret);

			deviceName.setText(client.host);
			port.setText(client.port);

			// Runs after Secret is added, since encryptSecret writes into that child.
			encryptSecret(newClient, client.secret);

			root.getChild("RadiusClients").addContent(newClient);
			save();
			return true;
		}
		return false;
	}

	/**
	 * @param clientOld
	 *            the old RADIUS client entry 
	 * @param clientNew
	 *            the new RADIUS client entry 
	 * @return true if the RADIUS client could be updated and  false otherwise. 
	 */
	public final boolean updateRadiusClient(final DeviceInfo clientOld,
			final DeviceInfo clientNew) {
		if (root != null) {
			Element child = root.getChild("RadiusClients");
			if (child != null) {
				Iterator i;
				Element e;
				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Client");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					String d1, p1;
					d1 = e.getChildText("Device");
					p1 = e.getChildText("Port");
					if (d1 != null && p1 != null) {
						if (d1.contentEquals(clientOld.host)
								&& p1.contentEquals(clientOld.port)) {
							/* Found the one. */
							e.getChild("Device").setText(clientNew.host);
							e.getChild("Port").setText(clientNew.port);
							// The secret is always re-encrypted from the new entry, even when only
							// Device or Port changed.
							encryptSecret(e, clientNew.secret);
							save();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param client
	 *            the given RADIUS client entry
	 * @return true if the given RADIUS client entry could be removed and false otherwise. 
	 */
	public final boolean removeRadiusClient(final DeviceInfo client) {
		if (root != null) {
			Element child = root.getChild("RadiusClients");
			if (child != null) {
				Iterator i;
				Element e;
				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Client");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					String d, p;
					d = e.getChildText("Device");
					p = e.getChildText("Port");

					if (d != null && p != null) {
						// Matches on the same Device and Port pair that addRadiusClient checks for
						// duplicates.
						if (d.contentEquals(client.host)
								&& p.contentEquals(client.port)) {
							/* Found the one. */
							children.remove(e);
							save();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Encrypts the secret and stores it in the element's Secret child.
	 * 
	 * @param cElement
	 *            the client element
	 * @param secret
	 *            the clear text secret
	 */
	private static void encryptSecret(final Element cElement, final String secret) {
		// The element must already have a Secret child; both creating paths add it before calling.
		CryptoHelper cryptoHelper = new CryptoHelper();
		String ciphertext = cryptoHelper.encrypt(secret);

		/* Set encrypted secret. */
		cElement.getChild("Secret").setText(ciphertext);
	}

	/**
	 * @param name
	 * @return an integer value stored in the config store, or 0 if no value was set.
	 */
	public final int getInt(final String name) {
		// Returns 0 for a missing element and also for text that is not an int, e.g. "12a"; the
		// latter is logged.
		int value = 0;
		if (root != null) {
			Element child = root.getChild(name);
			if (child != null) {
				String text;
				text = child.getText();
				try {
					value = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					java.util.logging.Logger.getLogger(
							ConfigStore.class.getName()).log(
									Level.WARNING, ex.toString());
				}
			}
		}
		return value;
	}

	/**
	 * @param name
	 * @param value
	 *            save an int value in the config store.
	 */
	public final void setInt(final String name, final int value) {
		if (root != null) {
			Element child = root.getChild(name);
			if (child == null) {
				child = new Element(name);
				root.addContent(child);
			}
			// A missing element is created at the root, then the whole file is saved.
			child.setText(String.valueOf(value));
			save();
		}
		return;
	}

	/**
	 * @param name
	 * @return the boolean value for a property in the config store.
	 */
	public final boolean getBoolean(final String name) {
		if (root != null) {
			Element child = root.getChild(name);
			if (child != null) {
				String propEnabledStr;
				propEnabledStr = child.getText();
				// parseBoolean gives true only for "true" in any case, so "yes" or "1" read as
				// false; a missing element also gives false.
				return Boolean.parseBoolean(propEnabledStr);
			}
		}
		return false;
	}

	/**
	 * @param name
	 * @param value
	 * 
	 * save a boolean value in the config store.
	 */
	public final void setBoolean(final String name, final boolean value) {
		if (root != null) {
			Element child = root.getChild(name);
			if (child == null) {
				child = new Element(name);
				root.addContent(child);
			}
			child.setText(String.valueOf(value));
			save();
		}
		return;
	}

	/**
	 * @param name
	 * @return a string value stored in the config store.
	 */
	public final String getString(final String name) {
		String value = null;
		if (root != null) {
			value = root.getChildText(name);
		}
		return value;
	}

	/**
	 * @param name
	 * @param password
	 * @return true if the password is correct and false otherwise.
	 */
	public final boolean checkPassword(final String name, final String password) {
		String pswdValue2;
		boolean pswdEqu = false;
		if (root != null) {
			Element child = root.getChild(name);
			if (child != null) {
				String pswdValue;
				pswdValue = child.getText();
				if (pswdValue != null) {
					/* Generate the hash for this password. */
					pswdValue2 = HashUtil.sha256Hex(password);
					if (pswdValue.contentEquals(pswdValue2)) {
						pswdEqu = true;
					}
				}
			}
		}
		return pswdEqu;
	}

	/**
	 * Set a config store property to describe a password.
	 * 
	 * @param name
	 * @param password
	 * @return true if the password could be set and false otherwise.
	 */
	public final boolean setPassword(final String name, final String password) {
		String hash;
		List<DeviceInfo> rclients = null;

		if (root != null) {
			Element pswdElement = root.getChild(name);
			if (pswdElement != null) {
				/* Generating the hash of the new password. */
				hash = HashUtil.sha256Hex(password);
				/* Decrypt old Radius client secrets? */
				if (name.equals("MainPassword")) {
					/*
					 * Decrypt the Radius client secrets. They will be later
					 * encrypted
					 */
					/* again with the new password. */
					rclients = getRadiusClients();
				}

				// The new hash is stored only after the clients were read above and before they
				// are written back below, keeping the decrypt and the re-encrypt on opposite sides
				// of the change.
				pswdElement.setText(hash);
				if (rclients != null) {
					/*
					 * Update the Radius shared secrets with the new main
					 * password.
					 */
					if (root != null) {
						Element child = root.getChild("RadiusClients");
						if (child != null) {
							// The list is live, so clearing it removes every Client from the
							// document before the decrypted copies are written back.
							List<Element> children = child
									.getChildren("Client");
							/*
							 * Remove all existing client entries.
							 */
							children.clear();

							/*
							 * Store all the clients in the config store with
							 * the new password.
							 */
							Iterator i = rclients.iterator();
							while (i.hasNext()) {
								DeviceInfo temp = (DeviceInfo) i.next();

								/* Create a new Element. */
								Element newClient = new Element("Client");
								Element deviceName = new Element("Device");
								Element port = new Element("Port");
								Element sharedSecret = new Element("Secret");

								newClient.addContent(deviceName);
								newClient.addContent(port);
								newClient.addContent(sharedSecret);

								deviceName.setText(temp.host);
								port.setText(temp.port);

								encryptSecret(newClient, temp.secret);
								root.getChild("RadiusClients").addContent(
										newClient);
							}
							save();
						} else {
							Element rcElement = new Element("RadiusClients");
							root.addContent(rcElement);
						}
					}
				}
				save();
				return true;
			}
		}
		// False when no element with this name exists; setPassword never creates one.
		return false;
	}

	/**
	 * Save the xml-Document into the config file
	 */
	private void save() {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		/* write the Document to file */
		// Each save replaces the whole file; failures are only logged, so the file may lag
		// behind memory.
		try (OutputStream out = new FileOutputStream(KCenterView.KCenterPath
					+ java.io.File.separator + "pcntrcnf.xml")) {
			outputter.output(document, out);
		} catch (java.io.IOException e) {
			String s = e.toString();
			java.util.logging.Logger.getLogger(getClass().getName()).log(
					Level.WARNING, s);
		}
	}

	/**
	 * @param action
	 * @return the authorization associated with a action identifier.
	 * The user name is either empty or associated with the authorization entry for the action identifier.
	 */
	public final ActionAuthorization getActionAuthorization(final String action) {
		String actionName;
		if (root != null) {
			Element child = root.getChild("ActionAuthorizations");
			if (child != null) {
				Iterator i;
				Element e;

				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Action");
				for (i = children.iterator(); i.hasNext();) {
					e = (Element) i.next();
					actionName = e.getChildText("ActionName");
					if (actionName != null
							&& actionName.contentEquals(action)) {
						String setAuth, useDedPswd, userName, dedPswd, credentials;
						boolean setAuthorization, useDedicatedPassword;

						setAuth = e.getChildText("SetAuthorization");
						// A missing child gives parseBoolean null, which reads as false.
						setAuthorization = Boolean.parseBoolean(setAuth);
						useDedPswd = e.getChildText("UseDedicatedPassword");
						useDedicatedPassword = Boolean.parseBoolean(useDedPswd);
						userName = e.getChildText("UserName");
						dedPswd = e.getChildText("DedicatedPassword");
						credentials = e.getChildText("Credentials");
						return new ActionAuthorization(actionName, setAuthorization,
								useDedicatedPassword, userName, dedPswd, credentials);
					}
				}
			} else {
				Element rcElement = new Element("ActionAuthorizations");
				root.addContent(rcElement);
			}
		}
		// With no stored entry the action gets a default with both flags false and empty strings.
		return new ActionAuthorization(action, false, false, "", "", "");
	}

	/**
	 * Save an authorization entry for an action identifier.
	 * 
	 * @param authorization
	 *            the AA entry
	 * @return true if the entry could be saved and false otherwise.
	 */
	public final boolean setActionAuthorization(
			final ActionAuthorization authorization) {
		String actionName;
		Element e = null;
		Iterator i;
		if (root != null) {
			Element child = root.getChild("ActionAuthorizations");
			if (child != null) {

				@SuppressWarnings("unchecked")
				List<Element> children = child.getChildren("Action");
				for (i = children.iterator(); i.hasNext();) {
					Element candidate = (Element) i.next();
					actionName = candidate.getChildText("ActionName");
					if (actionName != null
							&& actionName.contentEquals(authorization.actionName)) {
						e = candidate;
						break;/* Found the entry. */
					}
				}
			} else {
				Element rcElement = new Element("ActionAuthorizations");
				root.addContent(rcElement);
			}
		}
		// An existing entry is updated in place and must already have all five children;
		// ActionName is kept since it matched.
		if (e != null) {
			/* Found the entry, only one per action name. */
			Element found = e.getChild("SetAuthorization");
			found.setText(String.valueOf(authorization.setAuthorization));

			found = e.getChild("UseDedicatedPassword");
			found.setText(String.valueOf(authorization.useDedicatedPassword));

			found = e.getChild("DedicatedPassword");
			found.setText(authorization.dedicatedPassword);

			found = e.getChild("UserName");
			found.setText(authorization.userName);

			found = e.getChild("Credentials");
			found.setText(authorization.credentials);

			save();
			return true;
		}

		/* Create a new entry for this action name. */
		Element ntElement = new Element("Action");
		ntElement.setText(authorization.actionName);

		Element name = new Element("ActionName");
		name.setText(authorization.actionName);
		ntElement.addContent(name);

		Element setAuth = new Element("SetAuthorization");
		setAuth.setText(String.valueOf(authorization.setAuthorization));
		ntElement.addContent(setAuth);

		Element useDedPswd = new Element("UseDedicatedPassword");
		useDedPswd.setText(String.valueOf(authorization.useDedicatedPassword));
		ntElement.addContent(useDedPswd);

		Element dedPswd = new Element("DedicatedPassword");
		dedPswd.setText(authorization.dedicatedPassword);
		ntElement.addContent(dedPswd);

		Element userName = new Element("UserName");
		userName.setText(authorization.userName);
		ntElement.addContent(userName);

		Element cred = new Element("Credentials");
		cred.setText(authorization.credentials);
		ntElement.addContent(cred);

		Element child = root.getChild("ActionAuthorizations");
		if (child == null) {
			child = new Element("DeviceBackups");
			root.addContent(child);
		}
		child.addContent(ntElement);
		save();
		return true;
	}

	/**
	 * @return a List containing all viewer group names. 
	 */
	public final List getViewerGroupNames() {
		Element e;
		List<String> names = new java.util.ArrayList<>();
		if (root != null) {
			Iterator i2;
			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("ViewerGroup");
			for (i2 = children.iterator(); i2.hasNext();) {
				e = (Element) i2.next();
				names.add(e.getChildText("VGName"));
			}
		}
		return names;
	}

	/**
	 * 
	 * @param vGroupName
	 * @return a viewer group for a given group name.
	 */
	public final HostGroup getViewerGroup(final String vGroupName) {
		String aName;
		// An unknown name yields an empty group with that name rather than null.
		HostGroup hostGroup = new HostGroup(vGroupName);
		if (root != null) {
			Iterator i2;
			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("ViewerGroup");
			for (i2 = children.iterator(); i2.hasNext();) {
				Element e2 = (Element) i2.next();
				aName = e2.getChildText("VGName");
				if (aName.contentEquals(vGroupName)) {
					Iterator i3;
					/* Found the viewer group, get all members. */
					@SuppressWarnings("unchecked")
					List<Element> children2 = e2.getChildren("Device");
					for (i3 = children2.iterator(); i3.hasNext();) {

						Element e3 = (Element) i3.next();
						String h, p, serverName, macAddress;
						h = e3.getChildText("Host");
						p = e3.getChildText("Port");
						serverName = e3.getChildText("ServerName");
						macAddress = e3.getChildText("MACAddress");
						// Devices missing Host, Port or ServerName are skipped; MACAddress may be
						// null.
						if (h != null && p != null && serverName != null) {
							// A non-numeric Port throws here and ends the lookup.
							int portNumber = Integer.parseInt(p);
							GroupMember member = new GroupMember(h, portNumber, serverName,
									macAddress);
							hostGroup.hosts.add(member);
						}
					}
					break;
				}
			}
		}
		return hostGroup;
	}

	/**
	 * @param hostGroup
	 *            the new group
	 * @return true if the viewer group could be saved and false otherwise. 
	 */
	public final boolean setViewerGroup(final HostGroup hostGroup) {
		String vgname;
		Iterator i;

		/* Iterate through all viewer group to find the one. */
		if (root != null) {
			boolean foundGroup = false;
			Element vgElem;

			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("ViewerGroup");
			for (i = children.iterator(); i.hasNext();) {
				vgElem = (Element) i.next();
				vgname = vgElem.getChildText("VGName");
				if (vgname.contentEquals(hostGroup.name)) {
					foundGroup = true;
					break;
				}
			}
			// Only a new name is added; an existing group with the same name is left unchanged and
			// false is returned.
			if (foundGroup == false) {
				/* Group not found. */
				Element newGroup = new Element("ViewerGroup");
				Element nameE = new Element("VGName");
				nameE.setText(hostGroup.name);
				newGroup.addContent(nameE);

				/* Add each host to the group. */
				Iterator i2 = hostGroup.hosts.iterator();
				while (i2.hasNext()) {
					GroupMember member = (GroupMember) i2.next();
					/* Create a new host for the group. */
					Element deviceElement = new Element("Device");
					Element hostE = new Element("Host");
					hostE.setText(member.host);
					Element portE = new Element("Port");
					portE.setText(member.port.toString());
					Element snE = new Element("ServerName");
					snE.setText(member.serverName);
					Element macAddressE = new Element("MACAddress");
					macAddressE.setText(member.macAddress);

					deviceElement.addContent(hostE);
					deviceElement.addContent(portE);
					deviceElement.addContent(snE);
					newGroup.addContent(deviceElement);
					// MACAddress still ends up as the fourth child, after ServerName, because the
					// group holds this same device element.
					deviceElement.addContent(macAddressE);
				}
				root.addContent(newGroup);
				save();
				return true;
			}
		}
		return false;
	}

	/**
	 * @param vgName
	 * @return true if a viewer group could be removed and false otherwise. 
	 */
	public final boolean removeViewerGroup(final String vgName) {
		String gname;
		Iterator i;

		/* Iterate through all groups to find the one. */
		if (root != null) {
			boolean foundGroup = false;
			Element vgElem = null;
			@SuppressWarnings("unchecked")
			List<Element> children = root.getChildren("ViewerGroup");
			for (i = children.iterator(); i.hasNext();) {
				vgElem = (Element) i.next();
				gname = vgElem.getChildText("VGName");
				if (gname.contentEquals(vgName)) {
					foundGroup = true;
					break;
				}
			}
			if (foundGroup == true) {
				/* Remove this viewer group. */
				children.remove(vgElem);
				save();
				return true;
			}
		}
		return false;
	}
}
