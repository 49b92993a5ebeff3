package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * ProjectEntry references a Project/ProjectPhase and may have a started/stopped/unknown "TimeEntry".
 * 
 */
public class ProjectEntry extends BaseDatamodel {

	private static final String	SEPARATOR		= " - ";

	private String				projectName;

	private String				projectId;

	private String				phaseName;

	private String				phaseId;

	/**
	 * isStarted, isStopped and isUnknownState go by latestTimeEntry, not by this field.
	 */
	private Status				status;

	// Note that ProjectEntry references to one latest TimeEntry.
	private TimeEntry 	        latestTimeEntry;

	public ProjectEntry() {
		super();
	}

	/**
	 * @param id
	 * @param projectName
	 * @param projectId
	 * @param phaseName
	 * @param phaseId
	 * @param status
	 */
	public ProjectEntry(int id, String projectName, String projectId,
			String phaseName, String phaseId, Status status) {
		super(id);
		this.projectName = projectName;
		this.projectId = projectId;
		this.phaseName = phaseName;
		this.phaseId = phaseId;
		this.status = status;
	}

	/**
	 * This constructor and the four-argument one go through the setters, so they reject a null
	 * name or id. The six-argument constructor does not check.
	 */
	public ProjectEntry(String projectName, String projectId) {
		super(-1);
		setProjectName(projectName);
		setProjectId(projectId);
	}

	public ProjectEntry(String projectName, String projectId, String phaseName,
			String phaseId) {
		// The phase fields may be null. Both null means the entry stands for the project as a
		// whole, which is how findProjectEntry matches it.
		this(projectName, projectId);
		this.phaseName = phaseName;
		this.phaseId = phaseId;
	}

	public BaseDatamodel createInstance() {
		return new ProjectEntry();
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		if (projectName == null) {
			throw new IllegalArgumentException("projectName is null");
		}
		this.projectName = projectName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		if (projectId == null) {
			throw new IllegalArgumentException("projectId is null");
		}
		this.projectId = projectId;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public TimeEntry getLatestTimeEntry() {
		return latestTimeEntry;
	}

	public void setLatestTimeEntry(TimeEntry latestTimeEntry) {
		this.latestTimeEntry = latestTimeEntry;
	}

	public String toString() {
		
		// The phase is shown only when both phase id and name are set, for example "Alpha -
		// Design". String.valueOf prints a null project name as "null".
		return ((phaseId != null) && (phaseName != null)) ? new StringBuffer(String.valueOf(projectName)).append(SEPARATOR)
				.append(phaseName).toString() : projectName; 
	}

	/**
	 * Adds a ProjectEntry with generated names to the given list, for testing.
	 *  
	 * @param result
	 */
	public void randomProjectEntry(Vector result) {
		// The fixed seed 10 makes every call produce the same number, so the generated names are
		// identical across calls.
		Random rand = new Random(10);
		int random = rand.nextInt();
		
		ProjectEntry p = new ProjectEntry(-1,
				new StringBuffer("Project - ").append(random).toString(),
				new StringBuffer("ProjectId - ").append(random).toString(),
				new StringBuffer("ProjectPhase - ").append(random).toString(),
				new StringBuffer("ProjectPhaseId = ").append(random).toString(), 
				Status.UNKNOWN);

		result.addElement(p);
	}

	/**
	 * Is ProjectEntry in STARTED state?
	 * @return True if it's in STARTED state.
	 */
	public boolean isStarted() {
		if (latestTimeEntry != null && latestTimeEntry.isStarted()) {
			return true;
		}
		return false;
	}

	/**
	 * Is ProjectEntry in STOPPED state?
	 * @return True if it's in STOPPED state.
	 */
	public boolean isStopped() {
		if (latestTimeEntry != null && latestTimeEntry.isStopped()) {
			return true;
		}
		return false;
	}

	/**
	 * Is ProjectEntry in UNKNOWN state?
	 * @return True if it's in UNKNOWN state.
	 */
	public boolean isUnknownState() {
		// An entry that has never been started has no time entry and counts as unknown.
		if (latestTimeEntry == null || latestTimeEntry.isUnknownState()) {
			return true;
		}
		return false;
	}

	/**
	 * Set the given ProjectEntry to STARTED state. The latest TimeEntry holds the startTime/comment etc. of current work.
	 * 
	 * @param startTime Starttime 
	 * @param comment user comment
	 * 
	 * @return The old TimeEntry if any.
	 */
	public TimeEntry setStarted(long startTime, String comment) {
		// Every start replaces the time entry with a new one. The previous entry is handed back to
		// the caller and is no longer held here. Names and ids are copied as they are at start
		// time.
		TimeEntry oldTimeEntry = latestTimeEntry;
		latestTimeEntry = new TimeEntry();
		latestTimeEntry.setStartTime(new Long(startTime));
		latestTimeEntry.setComment(comment);
		latestTimeEntry.setProjectId(projectId);
		latestTimeEntry.setProjectName(projectName);
		latestTimeEntry.setPhaseId(phaseId);
		latestTimeEntry.setPhaseName(phaseName);
		setStatus(Status.STARTED);
		
		return oldTimeEntry;
	}

	/**
	 * Set the given ProjectEntry to STOPPED state.
	 * 
	 * @param stopTime End of work time for this the current started project entry
	 * @param comment User comment for this project entry
	 * @return The updated latest TimeEntry.
	 */
	public TimeEntry setStopped(long stopTime, String comment) {
		TimeEntry timeEntry = null;

		// Stopping needs an earlier start. The existing time entry is updated in place, so its
		// start time is kept while the stop time and comment are overwritten. Stopping twice moves
		// the stop time.
		if (latestTimeEntry == null) {
			throw new IllegalStateException(
					"The entry is not started yet. Entry = " + this);
		} else {
			timeEntry = latestTimeEntry; // Is updated.
			timeEntry.setStopTime(new Long(stopTime));
			timeEntry.setComment(comment);
			timeEntry.setProjectId(projectId);
			timeEntry.setProjectName(projectName);
			timeEntry.setPhaseId(phaseId);
			timeEntry.setPhaseName(phaseName);
			setStatus(Status.STOPPED);
		}

		return timeEntry;
	}

	/**
	 * Just force the ProjectEntry to be in UNKNOWN state by setting the latest TimeEntry to null.
	 */
	public void setUnknown() {
		latestTimeEntry = null;
	}

	/**
	 * Is the current ProjectEntry stopped before the given input ProjectEntry?
	 * The current stopTime is compared with the input's stopTime if the input
	 * is STOPPED, or with its startTime if the input is STARTED.
	 * 
	 * @param input Input projectEntry which is checked for STOPPED/STARTED status etc.
	 * 
	 * @return True if the current ProjectEntry stopped before the input ProjectEntry.
	 */
	public boolean isStoppedBefore(ProjectEntry input) {
		// The input must be started or stopped. This entry's stop time is read, so call this only
		// on an entry that has stopped.
		if (input == null || input.isUnknownState()) {
			throw new IllegalStateException(
					"isStoppedBefore cannot be invoked for input ProjectEntry of UnknownState");
		}

		if (input.isStopped()) {
			// The comparison is strict, so equal times give false. In
			// findLatestStoppedProjectEntry this lets the earlier entry in the list win ties.
			if (latestTimeEntry.getStopTime() < input.getLatestTimeEntry().getStopTime()) {
				return true;
			} else {
				return false;
			}
		}

		else {
			if (input.isStarted()) {
				if (latestTimeEntry.getStopTime() < input.getLatestTimeEntry().getStartTime()) {
					return true;

				} else {
					return false;
				}

			} else {
				throw new IllegalStateException(
						"isStoppedBefore cannot be invoked for this ProjectEntry of UnknownState");
			}
		}
	}

	/**
	 * Is the current ProjectEntry started before the given input ProjectEntry?
	 * The current startTime is compared with the input's startTime if the input
	 * is STARTED, or with its stopTime if the input is STOPPED.
	 * 
	 * @param input Input projectEntry which is checked for STOPPED/STARTED status etc.
	 * 
	 * @return True if the current ProjectEntry started before the given input ProjectEntry.
	 */
	public boolean isStartedBefore(ProjectEntry input) {
		// The input must be started or stopped. This entry's start time is always the one
		// compared.
		if (input == null || input.isUnknownState()) {
			throw new IllegalStateException(
					"isStartedBefore cannot be invoked for input ProjectEntry of UnknownState");
		}

		if (input.isStarted()) {
			if (latestTimeEntry.getStartTime() < input.getLatestTimeEntry().getStartTime()) {
				return true;
			} else {
				return false;
			}
		}

		else {
			if (input.isStopped()) {
				if (latestTimeEntry.getStartTime() < input.getLatestTimeEntry().getStopTime()) {
					return true;

				} else {
					return false;
				}

			} else {
				throw new IllegalStateException(
						"isStartedBefore cannot be invoked for this ProjectEntry of UnknownState");
			}
		}
	}

	/**
	 * Write the current state of ProjectEntry to the given DataOutputStream.
	 * 
	 * @param dos Where the projectEntry's state is saved
	 * @throws IOException If there was some problem writing to the given stream
	 */
	public void writeState(DataOutputStream dos) throws IOException {
		super.writeState(dos);
		StoreUtil.writeString(dos, projectName);
		StoreUtil.writeString(dos, projectId);
		StoreUtil.writeString(dos, phaseName);
		StoreUtil.writeString(dos, phaseId);
		Status.writeState(dos, status);
		// The presence flag comes before the time entry so that readState knows whether a time
		// entry follows.
		dos.writeBoolean(latestTimeEntry != null);
		if (latestTimeEntry != null) {
			latestTimeEntry.writeState(dos);
		}
	}

	/**
	 * Read the state of ProjectEntry from the given DataInputStream.
	 * 
	 * @param dis From where the ProjectEntry's state is loaded
	 * @throws IOException If there was some problem reading the given stream
	 */
	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		projectName = StoreUtil.readString(dis);
		projectId = StoreUtil.readString(dis);
		phaseName = StoreUtil.readString(dis);
		phaseId = StoreUtil.readString(dis);
		status = Status.readState(dis);
		// When the flag is false, latestTimeEntry is left as it was, which is null on a fresh
		// instance.
		boolean latestTimeEntryAvailable = dis.readBoolean();
		if (latestTimeEntryAvailable) {
			latestTimeEntry = new TimeEntry();
			latestTimeEntry.readState(dis);
		}
	}

}
