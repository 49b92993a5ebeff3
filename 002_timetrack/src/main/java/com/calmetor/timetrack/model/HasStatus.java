package com.calmetor.timetrack.model;

/**
 * <b>HasStatus</b> represents objects which can exist in several possible
 * states.
 *
 *@see Project
 */
public interface HasStatus {

	/**
	 * Values for getStatus and setStatus; setStatus accepts any int.
	 */
	public static final int INIT = 0;
	public static final int RUNNING = 1;
	public static final int STOPPED = 2;
	
	public int getStatus();
	
	public void setStatus(int s);
	
}
