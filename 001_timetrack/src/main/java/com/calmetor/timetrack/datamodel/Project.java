package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the information about a Project and its phases.
 * 
 */
public class Project extends BaseDatamodel {

	public static final String	ANY	= "Any";

	private String	name;

	private String	projectId;

	private Vector	projectPhases;

	private Status  status;

	public Project() {
		super();
	}

	public Project(int id, String name, String projectId,
			Vector projectPhases, Status status) {
		super(id);
		this.name = name;
		this.projectId = projectId;
		// The Vector is stored by reference, so later changes the caller makes to it show up in
		// this project.
		this.projectPhases = projectPhases;
		this.status = status;
	}

	public String toString() {
		return "Project [name=" + name + ", projectId=" + projectId
				+ ", projectPhases=" + projectPhases + ", status=" + status
				+ ", getId()=" + getId() + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Vector getProjectPhases() {
		return projectPhases;
	}

	public void setProjectPhases(Vector projectPhases) {
		this.projectPhases = projectPhases;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Write the current state of Project to the given DataOutputStream.
	 * 
	 * @param dos Where the Project's state is saved
	 * @throws IOException If there was some problem writing to the given stream
	 */
	public void writeState(DataOutputStream dos) throws IOException {
		// The field order must match readState. Phases are written as a BaseDatamodel list and the
		// status through Status's own helper.
		super.writeState(dos);
		StoreUtil.writeString(dos, name);
		StoreUtil.writeString(dos, projectId);
		StoreUtil.writeBaseDatamodelList(dos, projectPhases);
		Status.writeState(dos, status);
	}

	/**
	 * Read the current state of Project from the given DataInputStream.
	 * 
	 * @param dis From where the Project's state is loaded
	 * @throws IOException If there was some problem reading the given stream
	 */
	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		name = StoreUtil.readString(dis);
		projectId = StoreUtil.readString(dis);
		// The ProjectPhase passed in tells the list reader what type to create, so each element
		// comes back as a ProjectPhase.
		projectPhases = StoreUtil.readBaseDatamodelList(dis,
				new ProjectPhase());
		status = Status.readState(dis);
	}

	public BaseDatamodel createInstance() {
		return new Project();
	}

}
