/*
 * A phase of one project, holding its id, its name, its owning project and a status that starts at
 * INIT from HasStatus.
 */
package com.calmetor.timetrack.model;

import java.io.Serializable;

/**
 * A phase of a project.
 */
public class ProjectPhase implements HasStatus, Serializable {

	private static final long serialVersionUID = 1L;
	private int phaseId;
	private String phaseName;
	private Project project;
	private int status = INIT;

	public ProjectPhase(int phaseId, String phaseName, Project project) {
		this.phaseId = phaseId;
		this.phaseName = phaseName;
		this.project = project;
	}

	public int getPhaseId() {
		return phaseId;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * Lets the owning project be linked after construction, since a Project takes its phase list
	 * in its own constructor.
	 */
	public void setProject(Project project) {
		this.project = project;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int s) {
		status = s;
	}
}
