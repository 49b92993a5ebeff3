package com.calmetor.timetrack.ui;

import com.sun.lwuit.Image;
import com.sun.lwuit.Label;

/**
 * The progress image shown while a job runs.
 */
public class InfiniteProgressIndicator extends Label {

	public InfiniteProgressIndicator(Image image) {
		super();
		setIcon(image);
	}
}
