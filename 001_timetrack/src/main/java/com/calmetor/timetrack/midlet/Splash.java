/*
 * Shows a full-screen splash form whose background is a JPEG loaded from the application jar,
 * queuing the show on the LWUIT event thread.
 */
package com.calmetor.timetrack.midlet;

import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;

import java.io.IOException;

public class Splash
{

	public static void showView()
	{
		try
		{
			Image img = Image.createImage("/timetrack-splash-320x240.jpg");

			final Form splashForm = new Form();
			splashForm.getStyle().setBackgroundType((byte) 5);
			splashForm.getStyle().setBackgroundAlignment((byte) -91);
			splashForm.getStyle().setBgImage(img);

			Display.getInstance().callSerially(new Runnable()
			{
				public void run()
				{
					splashForm.show();
				}
			});

		} catch (IOException ioe)
		{
			// If the image cannot be read, no form is built or shown.
			ioe.printStackTrace();
		}

	}

}
