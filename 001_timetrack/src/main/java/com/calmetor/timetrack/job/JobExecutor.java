/*
 * Runs a Job while a shared progress dialog is on screen. The dialog is built once in the static
 * initializer and reused by every call, with the job name set as its title each time.
 * executeLwuitBlockingJob shows the dialog, runs the job through invokeAndBlock and then disposes
 * the dialog. Any exception is logged and rethrown as JobExecutionException.
 */
package com.calmetor.timetrack.job;

import com.calmetor.timetrack.midlet.ImageContainer;
import com.calmetor.timetrack.ui.InfiniteProgressIndicator;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.GridLayout;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class JobExecutor {
	private static final Logger log = LoggerFactory.getLogger(JobExecutor.class);
	
	private static Dialog progressDialog;
	
	static {
		progressDialog = createProgressDialog();
	}
	
	public static void executeLwuitBlockingJob(Job job, String jobName) throws JobExecutionException  {
		progressDialog.setTitle(jobName);
		int height = calculateHeight(progressDialog);
		// Uses the computed gap as the top and bottom margins and 20 for left and right; the final
		// false makes the dialog non-modal, so show returns and the job can start.
		progressDialog.show(height, height, 20, 20, true, false);
		try {
			Display.getInstance().invokeAndBlock(job);
			progressDialog.dispose();
		} catch (Exception ex) {
			ex.printStackTrace();
			progressDialog.dispose();
			log.error(ex);
			throw new JobExecutionException(ex.getMessage());
		}
	}
	
	/**
	 * Half the space left after the content and title heights; e.g. a 320 display with content 40
	 * and title 30 gives (320 - 70) / 2 = 125.
	 */
	private static int calculateHeight(Dialog progressDialog) {
		return (Display.getInstance().getDisplayHeight() 
				- (progressDialog.getContentPane().getPreferredH()
						+ progressDialog.getTitleComponent().getPreferredH())) / 2;
	}
	
	private static Dialog createProgressDialog() {
		Dialog progressDialog = new Dialog();
		// Three cells: the text label, an empty spacer label and the animated indicator.
		Container pIContainer = new Container(new GridLayout(1, 3));
		pIContainer.addComponent(new Label("Working"));
		pIContainer.addComponent(new Label());
		pIContainer.addComponent(new InfiniteProgressIndicator(ImageContainer.getImgProgress()));
		progressDialog.addComponent(pIContainer);
		return progressDialog;
	}
}
