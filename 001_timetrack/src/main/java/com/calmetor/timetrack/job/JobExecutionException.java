/*
 * Unchecked exception that JobExecutor throws, carrying the failed job's message.
 */
package com.calmetor.timetrack.job;

public class JobExecutionException extends RuntimeException {

	public JobExecutionException() {
		super();
	}

	public JobExecutionException(String message) {
		super(message);
	}

}
