/*
 * Holds the theme images shared by the screens in static fields. init copies each named image out
 * of a loaded Resources bundle, and every getter returns the stored reference. Call init before
 * any getter, because until then each field is null. A later call to init replaces all eight
 * images with those of the new bundle.
 */
package com.calmetor.timetrack.midlet;

import com.sun.lwuit.Image;
import com.sun.lwuit.util.Resources;

public class ImageContainer
{
	private static Image imgStatusInit;
	private static Image imgStatusStarted;
	private static Image imgStatusStopped;
	private static Image imgProjectItemStarted;
	private static Image imgProjectItemStopped;
	private static Image imgProjectItemUnknown;
	private static Image imgProgress;
	private static Image imgTextlogo;

	/**
	 * Each image is looked up by a fixed resource name, so the bundle passed in decides which
	 * artwork the getters hand out.
	 */
	public static void init(Resources theme)
	{
		imgTextlogo = theme.getImage("TT-logo");
		imgStatusInit = theme.getImage("TT-Status-Init");
		imgStatusStarted = theme.getImage("TT-Status-Started-01");
		imgStatusStopped = theme.getImage("TT-Status-Stopped-01");
		imgProjectItemStarted = theme.getImage("TT-ItemStatus-Started-01");
		imgProjectItemStopped = theme.getImage("TT-ItemStatus-Stopped-01");
		imgProjectItemUnknown = theme.getImage("TT-ItemStatus-Unknown-01");
		imgProgress = theme.getImage("TT-InfiniteProgress-01");
	}

	public static Image getImgTextlogo()
	{
		return imgTextlogo;
	}

	public static Image getImgStatusInit()
	{
		return imgStatusInit;
	}

	public static Image getImgStatusStarted()
	{
		return imgStatusStarted;
	}

	public static Image getImgStatusStopped()
	{
		return imgStatusStopped;
	}
	
	public static Image getImgProjectItemStarted()
	{
		return imgProjectItemStarted;
	}
	
	public static Image getImgProjectItemStopped()
	{
		return imgProjectItemStopped;
	}
	
	public static Image getImgProjectItemUnknown()
	{
		return imgProjectItemUnknown;
	}

	public static Image getImgProgress()
	{
		return imgProgress;
	}

}
