package com.calmetor.timetrack.model;

import java.io.Serializable;
import java.util.List;

/**
 * A project of the server's project list, with its phases. The comments flag makes every sample
 * of the project ask for a comment.
 */
public class Project implements HasStatus, Serializable {

	private static final long serialVersionUID = 1L;
	private int projectId;
	private String projectName;
	private boolean comments;
	private List<ProjectPhase> phases;
	private int status = INIT;

	public Project(int projectId, String projectName, boolean comments, List<ProjectPhase> phases) {
		this.projectId = projectId;
		this.projectName = projectName;
		this.comments = comments;
		this.phases = phases;
	}

	public int getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public boolean isComments() {
		return comments;
	}

	public List<ProjectPhase> getPhases() {
		return phases;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int s) {
		status = s;
	}
}
