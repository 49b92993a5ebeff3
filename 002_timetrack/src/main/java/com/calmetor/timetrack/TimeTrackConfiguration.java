/*
 * Holds the user's rarely changing settings (window position and flags, autosend limit, server
 * host and script path, credentials, update URL, language) as a Serializable bean. TimeTrack
 * writes it to the settings file with an object stream and reads it back on start. TimeTrack joins
 * host and url into the https request path. Values the server sends under inisettings can replace
 * host, url and the autosend limit.
 */
package com.calmetor.timetrack;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.logging.Logger;

/**
 * Saving configuration data, which changes not often, to ini file.
 * Dont get confused with configuration window!
 *
 */
public class TimeTrackConfiguration implements Serializable {
	/**
	 * Kept fixed so settings files written earlier still deserialize; if it changes, reading fails
	 * and TimeTrack starts with a fresh configuration.
	 */
	private static final long serialVersionUID = 6123880473311315605L;
	private int windowX; 
	private int windowY;
	private boolean windowVisible = true;
	private boolean alwaysOnTop;
	private boolean commentsEnabled;
	private int autosendLimit;
	private String host = "data.worklog-server.example/";
	private String url = "process.php";
	private String username;
	private String password;
	private String updateURL;
	private String langcode = "en_US";
	static Logger logger = TimeTrack.logger;
	
	public TimeTrackConfiguration() {
		logger.info("Creating configuration");
	}
	
	/**
	 * Hashing password with SHA-256
	 * 
	 * @return hex encoded password hash
	 */
	public String getEncodedPassword() {
		logger.info("Getting encoded password");
		// A null password yields an empty string here instead of a digest.
		if (password==null)
			return "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
		    md.update(password.getBytes());
		    byte[] byteData = md.digest();
		    StringBuffer sb = new StringBuffer();
		    for (int i = 0; i < byteData.length; i++) {
		    	// Masking with 0xff maps a negative byte to 0..255 before formatting, and a value
		    	// below 16 prints as one digit, so a '0' is added first: 0x0a becomes "0a", and
		    	// the 32-byte SHA-256 digest becomes 64 characters.
		    	String hex = Integer.toHexString(0xff & byteData[i]);
		     	if (hex.length() == 1) sb.append('0');
		     	sb.append(hex);
		    }
		    return sb.toString();
		} catch (Exception e) {
			logger.severe("While getting encoded password: "+e.getMessage());
		}
		return "";
	}
	
	/**
	 * 
	 * @return a String, which represents a platform for windows, mac and 
	 * 			linux systems	
	 */
	public String getPlatform() {
		logger.info("Getting platform");
		String platform = "";
		// Substring tests on os.name, checked in this order; a name such as "Mac OS X" gives
		// "mac", and any name matching none gives "unknown".
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			platform = "win";
		} else if (System.getProperty("os.name").indexOf("Linux") != -1) {
			platform = "linux";
		} else if (System.getProperty("os.name").indexOf("Mac") != -1) {
			platform = "mac";
		} else {
			platform = "unknown";
		}
		return platform;
	}
	
	public void setWindowX(int windowX) {
		this.windowX = windowX;
	}
	
	public int getWindowX() {
		return windowX;
	}
	
	public void setWindowY(int windowY) {
		this.windowY = windowY;
	}
	
	public int getWindowY() {
		return windowY;
	}
	
	public void setWindowVisible(boolean windowVisible) {
		this.windowVisible = windowVisible;
	}
	
	public boolean isWindowVisible() {
		return windowVisible;
	}
	
	/**
	 * Checks the raw fields rather than the getters, which map null to "", so an empty username
	 * still counts as present while a null one does not.
	 */
	public boolean hasCredentials() {
		if ((username==null)||(password==null))
			return false;
		return true;
	}
	
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		this.alwaysOnTop = alwaysOnTop;
	}
	
	public boolean isAlwaysOnTop() {
		return alwaysOnTop;
	}
	
	public void setCommentsEnabled(boolean commentsEnabled) {
		this.commentsEnabled = commentsEnabled;
	}
	
	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}
	
	public void setAutosendLimit(int autosendLimit) {
		this.autosendLimit = autosendLimit;
	}
	
	public int getAutosendLimit() {
		return autosendLimit;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public String getHost() {
		return host;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		// Never returns null, so setNewCredentials can call equals against it even before any
		// username was stored.
		return username!=null?username:"";
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password!=null?password:"";
	}
	
	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}
	
	public String getUpdateURL() {
		return updateURL;
	}
	
	/**
	 * 
	 * @return true if an update URL is set
	 */
	public boolean isUpdateAvailable() {
		// TimeTrack sets the URL back to null after a server response that offers no update, which
		// turns this false.
		if (updateURL != null)
			return true;
		return false;
	}
	
	/**
	 * @return String language code to be used for translations. Default is en_US
	 */
	public String getLanguage() {
		return langcode;
	}
	
	public void setLanguage(String langcode) {
		this.langcode = langcode;
	}
	
}
