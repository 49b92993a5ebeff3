package com.calmetor.timetrack.datamodel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State of a project, phase or entry: one of the three shared instances.
 */
public class Status {

	public static final Status STARTED = new Status(0, "STARTED");
	public static final Status STOPPED = new Status(1, "STOPPED");
	public static final Status UNKNOWN = new Status(2, "UNKNOWN");

	private static final Status[] ALL = { STARTED, STOPPED, UNKNOWN };

	private int code;
	private String name;

	private Status(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Writes the status code, -1 for null.
	 */
	public static void writeState(DataOutputStream dos, Status status) throws IOException {
		dos.writeInt(status == null ? -1 : status.code);
	}

	public static Status readState(DataInputStream dis) throws IOException {
		int code = dis.readInt();
		return code < 0 ? null : ALL[code];
	}
}
