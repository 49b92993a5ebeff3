package com.calmetor.timetrack.datamodel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every stored datamodel: the record id, -1 until RmsStore stores it. Subclasses write and
 * read their own state after the id.
 */
public abstract class BaseDatamodel {

	private int id;

	public BaseDatamodel() {
		this(-1);
	}

	public BaseDatamodel(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void writeState(DataOutputStream dos) throws IOException {
		dos.writeInt(id);
	}

	public void readState(DataInputStream dis) throws IOException {
		id = dis.readInt();
	}

	public int hashCode() {
		return id;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return id == ((BaseDatamodel) obj).id;
	}

	/**
	 * @return a blank instance of the same class, for readState to fill
	 */
	public abstract BaseDatamodel createInstance();
}
