/*
 * Loads every GUI image once, when the object is built, from a "resources/" folder beside this
 * class on the classpath, and then hands the images out through plain getters. The constructor
 * keeps the TimeTrack reference before loading because the tray icons take their tooltip from its
 * translations. The ImageIcon getters can return null when a file was missing or failed to load.
 */
package com.calmetor.timetrack;

import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Used to load and manage resources for the GUI
 * @see com.calmetor.timetrack.TimeTrack
 *
 */
public class TimeTrackResources {

	/**
	 * Relative name, so Class.getResource resolves it against this class's package rather than the
	 * classpath root.
	 */
	private final String pathToResources = "resources/";

	private ImageIcon popupInactiveIcon;
	private ImageIcon popupWorkingIcon;
	private ImageIcon popupStoppedIcon;

	private ImageIcon buttonInactiveIcon;
	private ImageIcon buttonWorkingIcon;
	private ImageIcon buttonStoppedIcon;

	private ImageIcon logoIcon;
	private ImageIcon projectButtonIcon;

	private BufferedImage menuInactiveIcon;

	private ImageIcon synchronizeButtonErrorIcon;
	private ImageIcon synchronizeButtonSuccessIcon;
	private ImageIcon synchronizeButtonInactiveIcon;
	private ImageIcon synchronizeButtonWorkingIcon;
	private ImageIcon settingsButtonIcon;

	private TrayIcon trayWorkingImage;
	private TrayIcon trayStoppedImage;
	private TrayIcon trayInactiveImage;

	private TimeTrack timetrack;

	static Logger logger = TimeTrack.logger;

	public TimeTrackResources(TimeTrack timetrack) {
		logger.info("Creating resources");
		// Must be assigned before loadIcons runs, since building the tray icons calls
		// timetrack.getTranslation.
		this.timetrack = timetrack;
		loadIcons();
	}

	/**
	 * Loads the various icons used by the GUI as well as the system tray icons
	 */
	private void loadIcons() {
		logger.info("Loading icons");
		popupInactiveIcon = loadIconFromResources("lights-init.png");
		popupWorkingIcon = loadIconFromResources("lights-running.png");
		popupStoppedIcon = loadIconFromResources("lights-stop.png");

		buttonStoppedIcon = loadIconFromResources("status-lights-stopped.png");
		buttonWorkingIcon = loadIconFromResources("status-lights-running.png");
		buttonInactiveIcon = loadIconFromResources("status-lights-init.png");

		synchronizeButtonErrorIcon = loadIconFromResources("sync_error.gif");
		synchronizeButtonWorkingIcon = loadIconFromResources("sync_animation.gif");
		synchronizeButtonSuccessIcon = loadIconFromResources("sync_success.png");
		synchronizeButtonInactiveIcon = loadIconFromResources("sync_inactive.png");

		settingsButtonIcon = loadIconFromResources("settings.png");

		logoIcon = loadIconFromResources("logo-text.png");
		projectButtonIcon = loadIconFromResources("play_start.gif");

		// Built in memory instead of loaded from a file; a new BufferedImage starts with every
		// pixel zero, which in this ARGB type means a fully transparent 16x16 square.
		menuInactiveIcon = new BufferedImage(16, 16,
			BufferedImage.TYPE_INT_ARGB_PRE);
		
		// Each of the three tray states gets its own TrayIcon with the same translated tooltip and
		// no popup menu. The running and stopped images are loaded again here instead of reusing
		// the popup icons.
		trayInactiveImage = new TrayIcon(loadIconFromResources("timetrack-logo-lights-32x32.png").getImage(), timetrack.getTranslation("Project List"), null);
		
		trayWorkingImage = new TrayIcon(loadIconFromResources("lights-running.png").getImage(), timetrack.getTranslation("Project List"), null);
		trayStoppedImage = new TrayIcon(loadIconFromResources("lights-stop.png").getImage(), timetrack.getTranslation("Project List"), null);
		
		// Lets each tray icon scale its image to whatever size the system tray uses, for example
		// shrinking the 32x32 logo into a smaller tray slot.
		trayInactiveImage.setImageAutoSize(true);
		trayWorkingImage.setImageAutoSize(true);
		trayStoppedImage.setImageAutoSize(true);
	}

	/**
	 * Given a path to a resource it will load it into an ImageIcon.
	 * 
	 * @param fileName path to the file, relative to resources/ folder
	 * @return ImageIcon The image icon if it could be loaded.  Returns null if 
	 * it was unable to load the file.
	 */
	private ImageIcon loadIconFromResources(String fileName) {
		logger.info("Loading icon: " + fileName);
		try {
			// For example, "settings.png" is looked up as "resources/settings.png" under this
			// class's package.
			URL imageUrl = this.getClass().getResource(pathToResources
				+ fileName);
			// A missing file yields null quietly, with only the earlier info log line naming it.
			if (imageUrl == null)
				return null;
			// The file name doubles as the icon's description text.
			return new ImageIcon(imageUrl, fileName);
		} catch (Exception e) {
			// Any failure while locating or wrapping the image is logged as severe and turned into
			// a null result, so one bad file does not stop the other icons from loading.
			logger.severe("While loading icon: " + e.getMessage());
			return null;
		}
	}

	public ImageIcon getPopupInactiveIcon() {
		return popupInactiveIcon;
	}

	public ImageIcon getPopupWorkingIcon() {
		return popupWorkingIcon;
	}

	public ImageIcon getPopupStoppedIcon() {
		return popupStoppedIcon;
	}

	public ImageIcon getButtonInactiveIcon() {
		return buttonInactiveIcon;
	}

	public ImageIcon getButtonWorkingIcon() {
		return buttonWorkingIcon;
	}

	public ImageIcon getButtonStoppedIcon() {
		return buttonStoppedIcon;
	}

	public ImageIcon getLogoIcon() {
		return logoIcon;
	}

	public ImageIcon getProjectButtonIcon() {
		return projectButtonIcon;
	}

	public BufferedImage getMenuInactiveIcon() {
		return menuInactiveIcon;
	}

	public ImageIcon getSynchronizeButtonErrorIcon() {
		return synchronizeButtonErrorIcon;
	}

	public ImageIcon getSynchronizeButtonSuccessIcon() {
		return synchronizeButtonSuccessIcon;
	}
 
	public ImageIcon getSynchronizeButtonInactiveIcon() {
		return synchronizeButtonInactiveIcon;
	}

	public ImageIcon getSynchronizeButtonWorkingIcon() {
		return synchronizeButtonWorkingIcon;
	}

	public ImageIcon getSettingsButtonIcon() {
		return settingsButtonIcon;
	}


	public TrayIcon getTrayWorkingImage() {
		return trayWorkingImage;
	}

	public TrayIcon getTrayStoppedImage() {
		return trayStoppedImage;
	}
	
	public TrayIcon getTrayInactiveImage() {
		return trayInactiveImage;
	}

}
