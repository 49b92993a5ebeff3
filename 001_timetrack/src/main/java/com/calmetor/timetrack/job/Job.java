/*
 * Work unit that JobExecutor runs while showing a progress dialog.
 */
package com.calmetor.timetrack.job;

public interface Job extends Runnable {
}
