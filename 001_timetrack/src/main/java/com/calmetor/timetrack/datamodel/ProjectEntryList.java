package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds all the ProjectEntry instances belonging to this logged-in user.
 * 
 */
public class ProjectEntryList extends BaseDatamodel {
	
	private long		projectEntryListVersion;
	/**
	 * This is not set by either constructor, so it starts at 0 until set or read from the store.
	 */
	private long        latestProjectEntryBeginTime;

	private Vector projectEntries;

	public ProjectEntryList() {
		super();
		projectEntryListVersion = 0L;
		projectEntries = new Vector();
	}

	/**
	 * The Vector is used as given and may be null. deleteAllEntries and the finders check for
	 * that.
	 */
	public ProjectEntryList(int id, Vector projectEntries,
			long projectEntryListVersion) {
		super(id);
		this.projectEntries = projectEntries;
		this.projectEntryListVersion = projectEntryListVersion;
	}

	public String toString() {
		return "ProjectEntryList [projectEntryListVersion="
				+ projectEntryListVersion + ", projectEntries="
				+ projectEntries + ", getId()=" + getId() + "]";
	}

	public Vector getProjectEntries() {
		return projectEntries;
	}

	public void setProjectEntries(Vector projectEntries) {
		this.projectEntries = projectEntries;
	}

	public long getProjectEntryListVersion() {
		return projectEntryListVersion;
	}

	public void setProjectEntryListVersion(long projectEntryListVersion) {
		this.projectEntryListVersion = projectEntryListVersion;
	}

	/**
	 * Remove all the project entries from this ProjectEntryList.
	 *  
	 */
	public void deleteAllEntries() {
		if (projectEntries != null) {
			projectEntries.removeAllElements();
		}
	}

	/**
	 * Add all the project entries from the given input ProjectEntryList to this ProjectEntryList.
	 * 
	 * @param inputProjectEntryList List of projectEntries to be added.
	 */
	public void addAllEntries(ProjectEntryList inputProjectEntryList) {
		// A null, entry-less or empty input leaves this list unchanged.
		if (inputProjectEntryList == null
				|| inputProjectEntryList.getProjectEntries() == null
				|| inputProjectEntryList.getProjectEntries().isEmpty()) {
			return;
		}
		if (projectEntries == null) {
			projectEntries = new Vector();
		}
		Vector inputProjectEntries = inputProjectEntryList.getProjectEntries();
		for (int i = 0; i < inputProjectEntries.size(); i++) {
			// Elements are added by reference, so both lists then share the same ProjectEntry
			// objects.
			projectEntries.addElement(inputProjectEntries.elementAt(i));
		}
	}

	/**
	 * Find an existing ProjectEntry instance in this ProjectEntryList with given projectName/projectId/phaseName/phaseId.
	 * 
	 * @param projectName ProjectName of the expected ProjectEntry
	 * @param projectId ProjectId of the expected ProjectEntry
	 * @param phaseName PhaseName of the expected ProjectEntry
	 * @param phaseId PhaseId of the expected ProjectEntry
	 * 
	 * @return Found ProjectEntry instance.
	 */
	public ProjectEntry findProjectEntry(String projectName, String projectId,
			String phaseName, String phaseId) {

		// An empty list returns null before the arguments are checked, so a null name or id throws
		// only when there are entries.
		if (projectEntries == null || projectEntries.isEmpty()) {
			return null;

		} else if (projectName == null || projectId == null) {
			throw new IllegalArgumentException(
					"Given projectName or projectId is null. ProjectName = "
							+ projectName + ", ProjectId = " + projectId);
		}

		ProjectEntry projectEntry = null;

		for (int i = 0; i < projectEntries.size(); i++) {
			projectEntry = (ProjectEntry) projectEntries.elementAt(i);

			// Stored entries need a non-null project name and id, since equals is called on them.
			if (projectEntry.getProjectName().equals(projectName)
					&& projectEntry.getProjectId().equals(projectId)) {
				// Phases match only when both phase fields are null on both sides, or both are set
				// and equal. A query with no phase never finds an entry that has one, and a partly
				// null phase never matches.
				if (phaseName == null && phaseId == null
						&& projectEntry.getPhaseName() == null
						&& projectEntry.getPhaseId() == null) {
					return projectEntry;

				} else if (phaseName != null && phaseId != null
						&& projectEntry.getPhaseName() != null
						&& projectEntry.getPhaseId() != null) {
					if (projectEntry.getPhaseName().equals(phaseName)
							&& projectEntry.getPhaseId().equals(phaseId)) {
						return projectEntry;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Find the latest started (STARTED) ProjectEntry instance in this ProjectEntryList.
	 * 
	 * @return The latest started ProjectEntry instance.
	 */
	public ProjectEntry findLatestStartedProjectEntry() {

		if (projectEntries == null || projectEntries.isEmpty()) {
			return null;
		}

		ProjectEntry entry = null;

		// Returns the first STARTED entry in list order. Start times are not compared.
		for (int i = 0; i < projectEntries.size(); i++) {
			entry = (ProjectEntry) projectEntries.elementAt(i);

			if (entry.isStarted()) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Find the latest stopped (STOPPED) ProjectEntry instance in this ProjectEntryList.
	 * 
	 * @return The latest stopped ProjectEntry instance.
	 */
	public ProjectEntry findLatestStoppedProjectEntry() {

		if (projectEntries == null || projectEntries.isEmpty()) {
			return null;
		}

		ProjectEntry entry = null;
		ProjectEntry latestEntryTillNow = null;

		// Keeps the entry with the greatest stop time. On equal stop times the one earlier in the
		// list stays.
		for (int i = 0; i < projectEntries.size(); i++) {
			entry = (ProjectEntry) projectEntries.elementAt(i);

			if (entry.isStopped()) {
				if (latestEntryTillNow == null) {
					latestEntryTillNow = entry;

				} else if (latestEntryTillNow != null
						&& latestEntryTillNow.isStoppedBefore(entry)) {
					latestEntryTillNow = entry;
				}
			}
		}

		return latestEntryTillNow;
	}

	public void writeState(DataOutputStream dos) throws IOException {
		super.writeState(dos);
		// The order must match readState: version, begin time, then entries.
		dos.writeLong(projectEntryListVersion);
		dos.writeLong(latestProjectEntryBeginTime);
		StoreUtil.writeBaseDatamodelList(dos, projectEntries);
	}

	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		projectEntryListVersion = dis.readLong();
		latestProjectEntryBeginTime = dis.readLong();
		// The ProjectEntry passed in sets the type of each element read back.
		projectEntries = StoreUtil.readBaseDatamodelList(dis,
				new ProjectEntry());
	}

	public BaseDatamodel createInstance() {
		return new ProjectEntryList();
	}

	public long getLatestProjectEntryBeginTime() {
		return latestProjectEntryBeginTime;
	}

	public void setLatestProjectEntryBeginTime(long latestBeginTime) {
		latestProjectEntryBeginTime = latestBeginTime;
	}
}
