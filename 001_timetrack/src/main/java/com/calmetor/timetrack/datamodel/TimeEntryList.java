/*
 * Wraps a Vector of TimeEntry objects as one persistable unit and counts how many entries are
 * stopped. The list is written and read through StoreUtil's list helpers, with a blank TimeEntry
 * passed as the template for rebuilding elements on read. The no-arg constructor starts with an
 * empty Vector, while the other constructor and setTimeEntries take whatever Vector they are
 * given.
 */
package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TimeEntryList extends BaseDatamodel {
	private Vector timeEntries;
	
	public TimeEntryList() {
		this.timeEntries = new Vector();
	}
	
	public TimeEntryList(int id, Vector timeEntries) {
		super(id);
		this.timeEntries = timeEntries;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TimeEntryList [timeEntries=");
		sb.append(this.timeEntries);
		sb.append(", getId()=");
		sb.append(getId());
		sb.append("]");
		return sb.toString();
	}

	public Vector getTimeEntries() {
		return timeEntries;
	}

	public void setTimeEntries(Vector timeEntries) {
		this.timeEntries = timeEntries;
	}
	
	/**
	 * Throws NullPointerException if the list was set to null, unlike deleteAllEntries, which
	 * checks first.
	 */
	public void add(TimeEntry timeEntry) {
		this.timeEntries.addElement(timeEntry);
	}
	
	public void deleteAllEntries() {
		if (this.timeEntries != null) {
			this.timeEntries.removeAllElements();
		}
	}
	
	public void writeState(DataOutputStream dos) throws IOException {
		super.writeState(dos);
		StoreUtil.writeBaseDatamodelList(dos, this.timeEntries);
	}
	
	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		// Replaces the whole Vector rather than adding to the existing one.
		this.timeEntries = StoreUtil.readBaseDatamodelList(dis, new TimeEntry());
	}

	public BaseDatamodel createInstance() {
		return new TimeEntryList();
	}

	/**
	 * Casts each element to TimeEntry while walking by index; e.g. three entries with two stopped
	 * returns 2, and a null or empty list returns 0.
	 */
	public int getTotalStoppedEntries() {
		int totalEntries = 0;

		if (this.timeEntries == null || this.timeEntries.isEmpty()) {
			return totalEntries;
		}
		
		int j = this.timeEntries.size();
		for (int i = 0; i < j; i++) {
			TimeEntry curEntry = (TimeEntry) this.timeEntries.elementAt(i);
			if (curEntry.isStopped()) {
				totalEntries++;
			}
		}
		return totalEntries;
	}
}
