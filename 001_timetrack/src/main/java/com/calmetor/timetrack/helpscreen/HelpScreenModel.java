/*
 * Loads the help text for the main and config screens from resources at the classpath root.
 * getHelpText reads the resource one byte at a time, appending each byte as a char. It returns an
 * empty string if the resource is missing or a read fails.
 */
package com.calmetor.timetrack.helpscreen;

import java.io.IOException;
import java.io.InputStream;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class HelpScreenModel {
	private static final Logger log = LoggerFactory.getLogger(HelpScreenModel.class);

	private static final String MAIN_SCR_HELP_FILE_NAME = "mainScreenHelp.txt";
	private static final String CONF_SCR_HELP_FILE_NAME = "confScreenHelp.txt";
	
	public String getMainScreenHelpText() {
		return getHelpText("/" + MAIN_SCR_HELP_FILE_NAME);
	}
	
	public String getConfigScreenHelpText() {
		return getHelpText("/" + CONF_SCR_HELP_FILE_NAME);
	}
	
	private String getHelpText(String fileName) {
		InputStream inputStream = getClass().getResourceAsStream(fileName);

		if (inputStream == null) {
			return "";
		}
		
		try {
			int available = inputStream.available();
			// available() only sets the buffer's starting capacity; the loop still reads to the
			// end of the stream.
			StringBuffer text = new StringBuffer(available);
			int ch = 0;
			while ((ch = inputStream.read()) != -1) {
				text.append((char) ch);
			}
			return text.toString();
		} catch (IOException e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
		// Reached only after an IOException has been logged.
		return "";
	}
}
