/*
 * Paints a plain MIDP splash: a full-screen canvas filled with one colour and an image centred on
 * it, made current on the MIDlet's display by show.
 */
package com.calmetor.timetrack.midlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas
{
	private Image image;
	private int color;
	private int centerX;
	private int centerY;

	public SplashCanvas(String anIconResource, int aBackgroundColor)
	{
		setFullScreenMode(true);
		this.color = aBackgroundColor;
		try
		{
			image = Image.createImage(anIconResource);
			// The offsets use the canvas size at construction, so a 100x50 icon on 240x320 lands
			// at (70,135). If loading fails, the image stays null and only the fill is painted.
			centerX = (getWidth() - image.getWidth()) / 2;
			centerY = (getHeight() - image.getHeight()) / 2;
		} catch (IOException ioe)
		{
		}
	}

	public void show(TimeTrack timeTrack)
	{
		Display display = Display.getDisplay(timeTrack);
		display.setCurrent(this);
	}

	protected void paint(Graphics aGraphics)
	{
		aGraphics.setColor(this.color);
		aGraphics.fillRect(0, 0, getWidth(), getHeight());
		if (image != null)
			aGraphics.drawImage(image, centerX, centerY, 0);
	}
}
