/*
 * Holds one project phase (name, phase id, status) and persists it to and from data streams in a
 * fixed field order. writeState and readState call the superclass first, so the inherited id comes
 * before these fields in the stream. createInstance supplies blank instances that readState then
 * fills.
 */
package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProjectPhase extends BaseDatamodel {
	private String name;
	private String phaseId;
	private Status status;

	/**
	 * Used by createInstance; all fields stay null until readState or the setters fill them.
	 */
	public ProjectPhase() {
	}

	public ProjectPhase(int id, String name, String phaseId, Status status) {
		super(id);
		this.name = name;
		this.phaseId = phaseId;
		this.status = status;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ProjectPhase [name=");
		sb.append(name);
		sb.append(", phaseId=");
		sb.append(phaseId);
		sb.append(", status=");
		sb.append(status);
		sb.append(", getId()=");
		sb.append(getId());
		sb.append("]");
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * Field order here must match readState exactly, because the stream carries no field tags.
	 */
	public void writeState(DataOutputStream dos) throws IOException {
		super.writeState(dos);
		StoreUtil.writeString(dos, name);
		StoreUtil.writeString(dos, phaseId);
		Status.writeState(dos, status);
	}

	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		this.name = StoreUtil.readString(dis);
		this.phaseId = StoreUtil.readString(dis);
		this.status = Status.readState(dis);
	}

	public BaseDatamodel createInstance() {
		return new ProjectPhase();
	}
}
