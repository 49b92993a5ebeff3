/*
 * Holds one stretch of work: start and stop stamp System.currentTimeMillis into startTime and
 * stopTime and switch running, while callers set the comment and the sent and interrupted flags.
 * Because the class is Serializable, writing one succeeds only when its project and any phase are
 * serializable too.
 */
package com.calmetor.timetrack.model;

import java.io.Serializable;

/**
 * One stretch of work on a project or one of its phases; times are in milliseconds.
 */
public class Sample implements Serializable {

	private static final long serialVersionUID = 1L;
	private Project project;
	private ProjectPhase phase;
	private long startTime;
	private long stopTime;
	private boolean running;
	private boolean sent;
	private boolean interrupted;
	private String comment = "";

	public Sample(Project project) {
		this(project, null);
	}

	public Sample(Project project, ProjectPhase phase) {
		this.project = project;
		this.phase = phase;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	/**
	 * Needs a non-null project: a Sample built with null throws NullPointerException here and in
	 * isForceComments.
	 */
	public int getProjectId() {
		return project.getProjectId();
	}

	public int getPhaseId() {
		// The one-argument constructor leaves phase null, which is reported as id 0.
		return phase != null ? phase.getPhaseId() : 0;
	}

	public boolean isForceComments() {
		return project.isComments();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
}
