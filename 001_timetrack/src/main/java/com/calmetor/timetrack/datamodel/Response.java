/*
 * Result of an operation: a numeric code plus a message, with shared constants for common
 * failures. isOK and isOKAndProjectListUpdated test the code against the two success values. Only
 * id, code and msg go through writeState and readState; the server's raw response text is kept in
 * a transient field that the stream methods never write.
 */
package com.calmetor.timetrack.datamodel;

import com.calmetor.timetrack.store.StoreUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Response extends BaseDatamodel {
	/**
	 * Predefined failure responses with id -1; codes 2000 and 2001 are neither success code, so
	 * both isOK checks return false for them.
	 */
	public static final Response EMPTY_INPUT = new Response(-1, 2000,
			"Empty / Null input parameter found.");
	public static final Response THRESHOLD_NOT_REACHED = new Response(-1, 2001,
			"Threshold not reached to proceed with the current operation.");

	public static final int OK = 0;
	public static final int OK_AND_PROJECT_LIST_UPDATED = 1;

	private int code;
	private String msg;
	private transient String actualServerResponse;

	public Response() {
	}

	public Response(int id, int code, String msg) {
		super(id);
		this.code = code;
		this.msg = msg;
	}
	
	/* Public convenience methods */
	public boolean isOK() {
		if (code == OK)
			return true;
		else
			return false;
	}

	/**
	 * True only for code 1; a code of 0 makes this false even though isOK holds.
	 */
	public boolean isOKAndProjectListUpdated() {
		if (code == OK_AND_PROJECT_LIST_UPDATED)
			return true;
		else
			return false;
	}
	

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Response [code=");
		sb.append(code);
		sb.append(", msg=");
		sb.append(msg);
		sb.append(", getId()=");
		sb.append(getId());
		sb.append("]");
		return sb.toString();
	}

	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setServerActualResponseMsg(String response) {
		actualServerResponse = response;
	}
	
	public String getServerActualResponseMsg() {
		return actualServerResponse;
	}
	
	public void writeState(DataOutputStream dos) throws IOException {
		super.writeState(dos);
		// Code is written before the message, and readState reads them back in that same order.
		dos.writeInt(this.code);
		StoreUtil.writeString(dos, this.msg);
	}

	public void readState(DataInputStream dis) throws IOException {
		super.readState(dis);
		this.code = dis.readInt();
		this.msg = StoreUtil.readString(dis);
	}

	public BaseDatamodel createInstance() {
		return new Response();
	}
}
