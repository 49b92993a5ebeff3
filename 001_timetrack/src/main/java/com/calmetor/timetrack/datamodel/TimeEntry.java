/*
 * Keeps one stretch of work on a project, with an optional phase and comment, and writes it to a
 * record stream after the base id. Its state comes only from the two nullable times: no start is
 * unknown, a start without a stop is started, and any stop is stopped. A stop with no start
 * therefore counts as both stopped and unknown. The stream holds no field names, so writeState and
 * readState must keep the same fixed order of fields.
 */
package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One stretch of work on a project entry: start and stop in milliseconds, null until set.
 */
public class TimeEntry extends BaseDatamodel {

	private Long startTime;
	private Long stopTime;
	private String comment;
	private String projectId;
	private String projectName;
	private String phaseId;
	private String phaseName;

	public TimeEntry() {
		super();
	}

	/**
	 * Leaves out the project and phase names, and puts the id last.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TimeEntry [startTime=").append(startTime);
		sb.append(", stopTime=").append(stopTime);
		sb.append(", comment=").append(comment);
		sb.append(", projectId=").append(projectId);
		sb.append(", phaseId=").append(phaseId);
		sb.append(", getId()=").append(getId());
		sb.append("]");
		return sb.toString();
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getStopTime() {
		return stopTime;
	}

	public void setStopTime(Long stopTime) {
		this.stopTime = stopTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public boolean isStarted() {
		return startTime != null && stopTime == null;
	}

	public boolean isStopped() {
		return stopTime != null;
	}

	public boolean isUnknownState() {
		return startTime == null;
	}

	/**
	 * The order is id, start, stop, comment, project id and name, then phase id and name;
	 * readState must read the same order or every later field shifts.
	 */
	public void writeState(DataOutputStream dos) throws IOException {
		super.writeState(dos);
		StoreUtil.writeLong(dos, startTime);
		StoreUtil.writeLong(dos, stopTime);
		StoreUtil.writeString(dos, comment);
		StoreUtil.writeString(dos, projectId);
		StoreUtil.writeString(dos, projectName);
		StoreUtil.writeString(dos, phaseId);
		StoreUtil.writeString(dos, phaseName);
	}

	/**
	 * Each value is read into its field in the order writeState wrote it, after the base class has
	 * taken the id.
	 */
	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		startTime = StoreUtil.readLong(dis);
		stopTime = StoreUtil.readLong(dis);
		comment = StoreUtil.readString(dis);
		projectId = StoreUtil.readString(dis);
		projectName = StoreUtil.readString(dis);
		phaseId = StoreUtil.readString(dis);
		phaseName = StoreUtil.readString(dis);
	}

	/**
	 * Gives a reader an empty entry of this class, with id -1, for readState to fill.
	 */
	public BaseDatamodel createInstance() {
		return new TimeEntry();
	}
}
