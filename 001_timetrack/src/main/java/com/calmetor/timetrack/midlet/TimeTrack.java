/*
 * Starts the application. startApp initialises LWUIT, shows the splash, picks a small or medium
 * theme from the display size and loads the shared images. It then builds the help, configuration
 * and main screen triples and arms a timer. When the timer fires, the main screen appears and both
 * controllers run their init states on the event thread.
 */
package com.calmetor.timetrack.midlet;

import com.calmetor.timetrack.configurationscreen.ConfigurationScreenController;
import com.calmetor.timetrack.configurationscreen.ConfigurationScreenModel;
import com.calmetor.timetrack.configurationscreen.ConfigurationScreenView;
import com.calmetor.timetrack.helpscreen.HelpScreenController;
import com.calmetor.timetrack.helpscreen.HelpScreenModel;
import com.calmetor.timetrack.helpscreen.HelpScreenView;
import com.calmetor.timetrack.mainscreen.MainScreenController;
import com.calmetor.timetrack.mainscreen.MainScreenModel;
import com.calmetor.timetrack.mainscreen.MainScreenView;
import com.calmetor.timetrack.util.LocaleManager;
import com.sun.lwuit.Command;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;
import net.sf.microlog.core.PropertyConfigurator;

public class TimeTrack extends MIDlet
{
	private static final Logger log = LoggerFactory
			.getLogger(TimeTrack.class);
	// 	MVC For Main Screen
	private MainScreenView mainScreenView;
	private MainScreenController mainScreenController;
	private MainScreenModel mainScreenModel;

	// MVC For Configuration Screen
	private ConfigurationScreenView configScreenView;
	private ConfigurationScreenController configScreenController;
	private ConfigurationScreenModel configScreenModel;

	// MVC For Help Screen
	private HelpScreenModel helpScreenModel;
	private HelpScreenView helpScreenView;
	private HelpScreenController helpScreenController;

	/**
	 * Runs SplashCountDown once, SPLASH_TIME milliseconds (2.5 s) after startApp has built the
	 * screens.
	 */
	private Timer timerSplash = new Timer();

	private static final int SPLASH_TIME = 2500;


	protected void destroyApp(boolean arg0) throws MIDletStateChangeException
	{
		if(log.isInfoEnabled())
			log.info("destroyApp invoked");
		LoggerFactory.shutdown();
	}

	protected void pauseApp()
	{

	}

	protected void startApp() throws MIDletStateChangeException
	{
		// mainScreenView is assigned late in setup. A resumed MIDlet therefore skips setup, while
		// a run that failed before that point tries setup again.
		if (mainScreenView != null)
		{
			// Already started
			return;
		}
		try
		{
			// Display.init must come first, because the splash and the display size queries below
			// depend on it.
			Display.init(this);
			Splash.showView();
			PropertyConfigurator.configure();
			// Swap the soft buttons
			UIManager.getInstance().getLookAndFeel().setReverseSoftButtons(
					true);

			Resources theme = null;
			
			// The theme file follows Screen.getSize: only displays under 480x360 in both
			// dimensions get the small resource.
			if( Screen.getSize(
					Display.getInstance().getDisplayWidth(),
					Display.getInstance().getDisplayHeight()) == Screen.SCREEN_SMALL)
			{
				theme = Resources.open(this.getClass().getResourceAsStream(
						"/timetrack-small.res"));
			}
			else
			{
				theme = Resources.open(this.getClass().getResourceAsStream(
						"/timetrack-medium.res"));
			}

			UIManager.getInstance().setThemeProps(
					theme.getTheme(theme.getThemeResourceNames()[0]));

			LocaleManager.init(this);
			// The images are loaded after the theme is chosen, so they come from the same bundle.
			ImageContainer.init(theme);
			
			/* Help screen mvc */
			helpScreenModel = new HelpScreenModel();
			// The help screen is built first because the configuration and main controllers are
			// both given its controller.
			helpScreenView = new HelpScreenView(helpScreenModel);
			helpScreenController = new HelpScreenController(helpScreenModel,
					helpScreenView, this);
			
			/* Configuration screen mvc */
			configScreenModel = new ConfigurationScreenModel();
			configScreenView = new ConfigurationScreenView(configScreenModel);
			configScreenController = new ConfigurationScreenController(
					configScreenModel, configScreenView, this);
			configScreenController
				.setHelpScreenController(helpScreenController);

			/* Main screen mvc */
			mainScreenModel = new MainScreenModel();
			mainScreenView = new MainScreenView(mainScreenModel);
			mainScreenController = new MainScreenController(mainScreenModel,
					mainScreenView, this);
			// The configuration and help controllers must already exist here, since the main
			// controller receives both.
			mainScreenController
			.setConfigScreenController(configScreenController);
			mainScreenController.setHelpScreenController(helpScreenController);
			
			// Show splash screen for a predefined period, after that it call
			// next method
			timerSplash.schedule(new SplashCountDown(this), SPLASH_TIME);
		} catch (Exception e)
		{
			// Any setup failure is printed, logged and shown in a dialog. The timer is then never
			// armed, so this run never reaches finishSplash.
			e.printStackTrace();
			log.error(e);
			Dialog.show("Exception", e.getMessage(), "OK", null);
		}
	}

	private void finishSplash()
	{
		// The timer calls this on its own thread, so the screen work is queued onto the LWUIT
		// event thread.
		Display.getInstance().callSerially(new Runnable()
		{
			public void run()
			{
				mainScreenView.showView();
				// The configuration init state runs before the main one. Only failures from the
				// main controller's init are caught and shown as an error dialog.
				configScreenController.uccs_executeInitState();
				try
				{
					mainScreenController.ucms_executeInitState();
				} catch (Exception e)
				{
					e.printStackTrace();
					showErrorDialog("Init error", e.getMessage());
				}
				
			}
		});
	}

	/**
	 * Show the main view
	 */
	public void showMainView()
	{
		// Both show methods do nothing until startApp has built their view.
		if (mainScreenView == null)
		{
			return;
		}
		mainScreenView.showView();

	}

	/**
	 * Show the configuration view
	 */
	public void showConfigView()
	{
		if (configScreenView == null)
		{
			return;
		}
		configScreenView.showView();
	}

	/**
	 * Show some error dialogs
	 * @param title
	 * @param message
	 */
	public void showErrorDialog(String title, String message)
	{
		Command okCommand = new Command("Ok");
		// The single Ok command serves as both the default command and the only button.
		Dialog.show(title, message, okCommand,
				new Command[]
				{ okCommand }, Dialog.TYPE_ERROR, null, 0, null);
	}

	/**
	 * Timer task to display the main view after the specified amount of time
	 * 
	 */
	private static class SplashCountDown extends TimerTask
	{
		/**
		 * The class is static and cannot reach an outer instance, so it holds the MIDlet itself.
		 */
		final TimeTrack timeTrack;

		private SplashCountDown(TimeTrack timeTrack)
		{
			this.timeTrack = timeTrack;
		}

		public void run()
		{
			this.timeTrack.finishSplash();
		}
	}
}
