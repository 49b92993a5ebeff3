/*
 * Classifies the display: it is small only when both width and height are below 480x360, so
 * 320x240 is small while 480x240 or 320x400 is medium.
 */
package com.calmetor.timetrack.midlet;

public class Screen
{
	public final static int SCREEN_SMALL = 0;
	public final static int SCREEN_MEDIUM = 1;
	public final static int SCREEN_BIG = 2; 
	
	private static final int MEDIUM_WIDTH = 480;
	private static final int MEDIUM_HEIGHT = 360;
	
	
	public static int getSize(final int nWidth, final int nHeight)
	{
		if(nWidth < MEDIUM_WIDTH && nHeight < MEDIUM_HEIGHT)
			return SCREEN_SMALL;
		else
			return SCREEN_MEDIUM;
	}
	
}
