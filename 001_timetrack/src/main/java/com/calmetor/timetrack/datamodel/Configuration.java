package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;
import com.calmetor.timetrack.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Holds TimeTrack specific configuration parameters.
 * 
 */
public class Configuration extends BaseDatamodel {
	
	private static final Logger	log									= LoggerFactory
																			.getLogger(Configuration.class);																	

	/**
	 * Keys are upper-cased before comparison, so "host" or "Host" also match these upper-case
	 * constants.
	 */
	public static final String	KEY_SERVER_URL						= "HOST";

	public static final String	KEY_ENTRIES_THRESHOLD_COUNT			= "AUTOSEND";

	private String				userName;

	private String				password;

	private String				serverUrl;

	private int					sendAfterTotalEntries;

	private boolean				commentInputIndication;

	private long				projectsListVersion;

	/**
	 * Leaves every field at its Java default until readState or the setters fill it.
	 */
	public Configuration() {
		super();
	}

	/**
	 * @param id
	 * @param userName
	 * @param password
	 * @param serverUrl
	 * @param sendAfterTotalEntries
	 * @param commentInputIndication
	 * @param projectsListVersion
	 */
	public Configuration(int id, String userName, String password,
			String serverUrl, int sendAfterTotalEntries,
			boolean commentInputIndication, long projectsListVersion) {
		super(id);
		this.userName = userName;
		this.password = password;
		this.serverUrl = serverUrl;
		this.sendAfterTotalEntries = sendAfterTotalEntries;
		this.commentInputIndication = commentInputIndication;
		this.projectsListVersion = projectsListVersion;
	}

	public String toString() {
		return "Configuration [commentInputIndication="
				+ commentInputIndication + ", password=" + password
				+ ", projectsListVersion=" + projectsListVersion
				+ ", sendAfterTotalEntries=" + sendAfterTotalEntries
				+ ", serverUrl=" + serverUrl + ", userName=" + userName
				+ ", getId()=" + getId() + "]";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Booleans contribute 1231 or 1237, the same values Boolean.hashCode uses.
		result = prime * result + (commentInputIndication ? 1231 : 1237);
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		// Folds the 64-bit version into an int by XOR-ing its high and low 32 bits, as
		// Long.hashCode does.
		result = prime
				* result
				+ (int) (projectsListVersion ^ (projectsListVersion >>> 32));
		result = prime * result + sendAfterTotalEntries;
		result = prime * result
				+ ((serverUrl == null) ? 0 : serverUrl.hashCode());
		result = prime * result
				+ ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same runtime class, so a subclass instance never equals a plain
		// Configuration.
		if (getClass() != obj.getClass())
			return false;
		Configuration other = (Configuration) obj;
		if (commentInputIndication != other.commentInputIndication)
			return false;
		if (password == null) {
			if (other.password != null)
				return false;
		} else if (!password.equals(other.password))
			return false;
		if (projectsListVersion != other.projectsListVersion)
			return false;
		if (sendAfterTotalEntries != other.sendAfterTotalEntries)
			return false;
		if (serverUrl == null) {
			if (other.serverUrl != null)
				return false;
		} else if (!serverUrl.equals(other.serverUrl))
			return false;
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getSendAfterTotalEntries() {
		return sendAfterTotalEntries;
	}

	public void setSendAfterTotalEntries(int sendThresholdCount) {
		this.sendAfterTotalEntries = sendThresholdCount;
	}

	public boolean isCommentInputIndication() {
		return commentInputIndication;
	}

	public void setCommentInputIndication(boolean commentInputIndication) {
		this.commentInputIndication = commentInputIndication;
	}

	public long getProjectsListVersion() {
		return projectsListVersion;
	}

	public void setProjectsListVersion(long projectsListVersion) {
		this.projectsListVersion = projectsListVersion;
	}

	/**
	 * Process the given key and value to update the corresponding attribute. 
	 */
	public boolean setConfiguration(String key, String value) {
		boolean isAssigned = false;
		if (key != null) {
			if (key.toUpperCase().equals(KEY_SERVER_URL)) {
				if (!value.startsWith("http://")) {
					value = new StringBuffer("http://").append(value)
							.toString();
				}
				if (!value.endsWith("/process.php")) {
					value = new StringBuffer(value).append(
							"/process.php").toString();
				}
				setServerUrl(value);
				isAssigned = true;
			} else if (key.toUpperCase().equals(KEY_ENTRIES_THRESHOLD_COUNT)) {
				// A value that Util.toInt cannot turn into an Integer leaves the threshold
				// unchanged and the method returns false.
				Integer totalSendAfterEntries = Util.toInt(value);
				if (totalSendAfterEntries != null) {
					setSendAfterTotalEntries(totalSendAfterEntries.intValue());
					isAssigned = true;
				}
			}
		}

		// The logged value is the normalized one when the server address was assigned.
		if (log.isDebugEnabled()) {
			log
					.debug(new StringBuffer(isAssigned ? "Assigned"
							: "Not Assigned").append(": Key = ")
							.append(key).append(", Value = ").append(
									value).toString());
		}

		// False for a null key, an unrecognized key, or a threshold value that did not parse.
		return isAssigned;
	}

	/**
	 * Write the current state of Configuration to the given DataOutputStream.
	 * 
	 * @param dos Where the Configuration's state is saved
	 * @throws IOException If there was some problem writing to the given stream
	 */
	public void writeState(DataOutputStream dos) throws IOException {
		// Fields follow the base-class data in this exact order; readState reads them back in the
		// same order, so any change here must be mirrored there or stored records will be misread.
		super.writeState(dos);
		StoreUtil.writeString(dos, userName);
		StoreUtil.writeString(dos, password);
		StoreUtil.writeString(dos, serverUrl);
		dos.writeInt(sendAfterTotalEntries);
		dos.writeBoolean(commentInputIndication);
		dos.writeLong(projectsListVersion);
	}

	/**
	 * Read the state of Configuration from the given DataInputStream.
	 * 
	 * @param dis From where the Configuration's state is loaded
	 * @throws IOException If there was some problem reading the given stream
	 */ 
	public void readState(DataInputStream dis) throws IOException {
		// Mirrors the write order of writeState field by field.
		super.readState(dis);
		userName = StoreUtil.readString(dis);
		password = StoreUtil.readString(dis);
		serverUrl = StoreUtil.readString(dis);
		sendAfterTotalEntries = dis.readInt();
		commentInputIndication = dis.readBoolean();
		projectsListVersion = dis.readLong();
	}

	/**
	 * Id -1, no user name or password, a threshold of 5 entries, comment input off and projects
	 * list version 0.
	 */
	public static Configuration defaultConfiguration() {
		return new Configuration(-1, null, null,
				"http://data.hours-server.example/process.php",
				5, false, 0L);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmetor.timetrack.datamodel.BaseDatamodel#createInstance()
	 */
	public BaseDatamodel createInstance() {
		// Returns a blank instance whose fields are filled afterwards by readState.
		return new Configuration();
	}
}
