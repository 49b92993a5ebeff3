package com.calmetor.timetrack.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Represents a response from a web service end point.
 * 
 */
public class Response {

	// Response Codes
	/** <code>OK_Y_N</code> - ok */
	public static final int OK_Y_N = 0;
	/** <code>UPDATE_Y_N</code> - yes create an update */
	public static final int UPDATE_Y_N = 1;
	/** <code>KEY_CONFLICTS_Y_Y</code> - key conflicts */
	public static final int KEY_CONFLICTS_Y_Y = 2;

	// Error response codes
	/** <code>AUTH_ERROR_N_Y</code>.  Auth error, 
	 * user may continue to work a limited time. */
	public static final int AUTH_ERROR_N_Y = 10;
	/** <code>SERVER_FAILURE_N_N</code>.  The server is unable
	 * to handle the request*/
	public static final int SERVER_FAILURE_N_N = 20;
	/** <code>SERVER_BUSY_N_N</code>.  The server is busy, 
	 * please try again soon. */
	public static final int SERVER_BUSY_N_N = 21;
	/** - server maintenance, 
	 * user may continue to work a limited time */
	public static final int SERVER_MAINTENANCE_N_Y = 22;
	
	/** <code>XML_ERROR_N_Y</code>.  An xml error occurred,
	 * an error report will be created */
	public static final int XML_ERROR_N_Y = 30;
	/** <code>VERSION_NOT_SUPPORTED_N_Y</code>.  The client 
	 * version is not supported by the server any longer */
	public static final int VERSION_NOT_SUPPORTED_N_Y = 31;
	/** - the user has changed the ini file */
	public static final int CHANGE_INI_N_N = 40;
	
	/** <code>NEW_VERSION_Y_Y</code>.  The version is not the 
	 * most recent remote version.  A new version is available */
	public static final int NEW_VERSION_Y_Y = 41;
	/** <code>NEW_VERSION_N_Y</code>.  The client 
	 * version is not supported any longer */
	public static final int NEW_VERSION_N_Y = 45;
	
	/** <code>Response Code 100: The Web Service is throwing an exception.</code>.
	 *  */
	public static final int CONNECTION_EXCEPTION = 100;
	
	/** <code>Response Code 101: The connection returned a non-200 HTTP status.</code>.
	 *  */
	public static final int CONNECTION_WRONG_HTTP_STATUS = 101;

	/**
	 * One of the response codes above; an empty Response starts at 0, OK_Y_N.
	 */
	private int code;
	private String message;
	private long projectListVersion;
	private boolean removeSamples;
	private String updateUrl;
	private String forcedUpdateUrl;
	private Map<String, String> settings;
	private List<Project> projects;

	/**
	 * Leaves settings and projects null; addSetting and addProject create them on first use.
	 */
	public Response() {
	}

	/**
	 * Arrays.asList gives a fixed-size list, so addProject on a Response built here throws
	 * UnsupportedOperationException.
	 */
	public Response(int response, String desc, boolean removeSamples,
		Map<String, String> settings, Project... list) {
		this(response, desc, removeSamples, settings,
			Arrays.asList(list));
	}

	/**
	 * settings and list must not be null, because the synchronized wrappers reject null.
	 * projectListVersion and the update URLs keep their defaults.
	 */
	public Response(int response, String desc, boolean removeSamples,
		Map<String, String> settings, List<Project> list) {
		code = response;
		message = desc;
		// The wrappers make single calls thread-safe; iterating still needs a lock on the returned
		// collection.
		this.settings = Collections
			.synchronizedMap(settings);
		this.projects = Collections.synchronizedList(list);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int response) {
		this.code = response;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String desc) {
		this.message = desc;
	}

	public long getProjectListVersion() {
		return projectListVersion;
	}

	public void setProjectListVersion(long version) {
		this.projectListVersion = version;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	/**
	 * Stores the map as given, without the synchronized wrapper the constructor adds.
	 */
	public void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}

	public void addSetting(String key, String value) {
		// Hashtable rejects null keys and values with NullPointerException.
		if (settings == null) settings = new Hashtable<String, String>();
		settings.put(key, value);
	}

	public List<Project> getProjects() {
		return projects;
	}

	/**
	 * Stores the list as given, without the synchronized wrapper the constructor adds.
	 */
	public void setProjects(List<Project> list) {
		this.projects = list;
	}

	public void addProject(Project proj) {
		// Vector is synchronized, like the lists the constructor wraps.
		if (projects == null) projects = new Vector<Project>();
		projects.add(proj);
	}

	public boolean isRemoveSamples() {
		return removeSamples;
	}

	public void setRemoveSamples(boolean removeSamples) {
		this.removeSamples = removeSamples;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getForcedUpdateUrl() {
		return forcedUpdateUrl;
	}

	public void setForcedUpdateUrl(String forcedUpdateUrl) {
		this.forcedUpdateUrl = forcedUpdateUrl;
	}
}
