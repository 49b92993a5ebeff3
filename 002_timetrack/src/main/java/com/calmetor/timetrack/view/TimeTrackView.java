/*
 * Builds and runs the small Swing window of a time tracker. It holds a start/stop label, a project
 * list button, a synchronize button, a settings button, a logo, a running timer and a version
 * label, all at fixed pixel positions, plus one popup menu that the settings button, right clicks
 * on the window and the tray icons all open. User actions are passed to the TimeTrack object given
 * to the constructor, which also supplies icons, translations, configuration and the project
 * controller. That object calls the public setters back to swap icons, refresh the timer and open
 * dialogs. initUI must run before any other method, because the component and menu fields stay
 * null until it does.
 */
package com.calmetor.timetrack.view;

import com.calmetor.timetrack.TimeTrack;

import java.awt.Desktop;
import java.awt.MouseInfo;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Registers itself as window and mouse listener on its own frame, so closing the window and middle
 * or right clicks on the frame are handled by the overrides at the end.
 */
public class TimeTrackView extends JFrame implements WindowListener, MouseListener {

	private static final long serialVersionUID = 7798233451415108799L;

	/**
	 * Single source of icons, translations and configuration, and the target of every user action;
	 * all persisted window state is read from and written back to its configuration.
	 */
	private TimeTrack timetrack;
	
	/**
	 * A JLabel rather than a button, so it fires no action events; setStartStopButtonBehaviour
	 * reacts to mouse presses instead.
	 */
	private JLabel startStopButton;
	private JButton projectListButton;
	private JButton synchronizeButton;
	private JButton settingsButton;
	
	private JLabel logoLabel;
	private JLabel timerLabel;
	private JLabel versionLabel;
	
	private JPopupMenu trayPopupMenu;
	private JMenuItem restoreMenuItem;
	private JMenuItem minimizeMenuItem;
	private JMenuItem windowMenuItem;
	private JMenuItem alwaysOnTopMenuItem;
	private JMenuItem commentsMenuItem;
	private JMenuItem userAccountMenuItem;
	private JMenuItem userSettingsMenuItem;
	private JMenuItem updateFrequencyMenuItem;
	private JMenuItem updateMenuItem;
	private JMenuItem quitMenuItem;
	
	/**
	 * Holds the running one-second ticker; stopTimer stops it and sets it back to null.
	 */
	private Timer timer;
	
	/**
	 * Opened in the default browser by showUserSettings.
	 */
	private final String userSettingsURL = "http://www.timetrack.example/";

	public TimeTrackView(TimeTrack timetrack) {
		this.timetrack = timetrack;
	}

	public void initUI() {
		// The size must fit the absolute positions used below, since the panel has no layout
		// manager.
		setSize(330, 105);
		setIconImage(timetrack.getResources().getButtonInactiveIcon().getImage());
		// Closing does nothing by itself; windowClosing calls quit, which saves the window
		// position before the application exits.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setTitle("");
		setUndecorated(false);
		setLocation(timetrack.getConfiguration().getWindowX(), timetrack.getConfiguration().getWindowY());
		setAlwaysOnTop(timetrack.getConfiguration().isAlwaysOnTop());
		
		try {
			// Set before the components below are created so they take the system look; if it
			// fails, the default look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) { }
		
		JPanel panel = new JPanel();			
		// With a null layout each component's setSize and setLocation fully decide its place. For
		// example, start/stop covers x 5 to 90, the project list 100 to 270 and synchronize 280 to
		// 320, inside the 330 pixel width.
		panel.setLayout(null);
		
			startStopButton = new JLabel(timetrack.getResources().getButtonInactiveIcon());
			startStopButton.setBorder(BorderFactory.createEmptyBorder());
			startStopButton.setBackground(null);
			startStopButton.setSize(85, 40);
			startStopButton.setLocation(5, 30);
			
			projectListButton = new JButton("");
			projectListButton.setSize(170, 40);
			projectListButton.setToolTipText(timetrack.getTranslation("Projects list"));
			projectListButton.setIcon(timetrack.getResources().getProjectButtonIcon());
			projectListButton.setFocusPainted(false);
			projectListButton.setLocation(100, 30);
			
			synchronizeButton = new JButton("", timetrack.getResources().getSynchronizeButtonInactiveIcon());
			synchronizeButton.setSize(40, 40);
			synchronizeButton.setToolTipText(timetrack.getTranslation("Synchronize data"));			
			synchronizeButton.setRolloverEnabled(false);
			synchronizeButton.setFocusPainted(false);
			synchronizeButton.setLocation(280, 30);
			
			settingsButton = new JButton("");
			settingsButton.setSize(20, 20);
			settingsButton.setToolTipText(timetrack.getTranslation("Settings"));
			settingsButton.setIcon(timetrack.getResources().getSettingsButtonIcon());
			settingsButton.setRolloverEnabled(false);
			settingsButton.setFocusPainted(false);
			settingsButton.setLocation(210, 6);
			
			logoLabel = new JLabel(timetrack.getResources().getLogoIcon());
			logoLabel.setSize(114, 26);
			logoLabel.setLocation(0, 0);
			
			timerLabel = new JLabel();			
			timerLabel.setSize(120, 30);
			timerLabel.setLocation(200, 0);
			timerLabel.setHorizontalAlignment(JLabel.RIGHT);
			// Starts at zero until startTimer begins refreshing the text.
			setTimerLabel("00:00:00");

			versionLabel = new JLabel();
			versionLabel.setSize(40, 15);
			versionLabel.setLocation(280, 67);
			versionLabel.setText("<html><font size=-2 color=\"#a4a29e\" face=Arial> " + "v" + TimeTrack.APP_VERSION +"</font></html>");
			versionLabel.setVerticalAlignment(JLabel.TOP);
			versionLabel.setHorizontalAlignment(JLabel.RIGHT);

			panel.add(startStopButton);
			panel.add(projectListButton);
			panel.add(synchronizeButton);
			panel.add(settingsButton);
			panel.add(versionLabel);
			panel.add(logoLabel);
			panel.add(timerLabel);
			
			getContentPane().add(panel);

			// Listeners are attached only after every component above exists.
			setStartStopButtonBehaviour();
			setProjectListButtonBehaviour();
			setSynchronizeButtonBehaviour();
			setSettingsButtonBehaviour();
			setTrayIconsBehaviour();
			
			// Only mouseReleased and windowClosing among the self-listener methods do anything.
			addMouseListener(this);
			addWindowListener(this);
			
			// The tray starts with the inactive image; a failure to add it is swallowed, and the
			// window still works without a tray.
			if (SystemTray.isSupported()) {
				SystemTray systemTray = SystemTray.getSystemTray();
				
				try {
					if (systemTray!=null) {
						systemTray.add(timetrack.getResources().getTrayInactiveImage());
					}
				} catch(Exception e) {}
			}
			
			// Built after the tray listeners are added; until it exists, the settings button and
			// mouseReleased skip showing the menu because of their null checks.
			prepareTrayPopupMenu();
			setVisible(timetrack.getConfiguration().isWindowVisible());
	}
	
	/**
	 * This and the next three setters each show the synchronize icon for one sync state.
	 */
	public void setSynchronizeButtonWorkingIcon() {
		synchronizeButton.setIcon(timetrack.getResources().getSynchronizeButtonWorkingIcon());
	}
	
	public void setSynchronizeButtonSuccesIcon() {
		synchronizeButton.setIcon(timetrack.getResources().getSynchronizeButtonSuccessIcon());
	}
	
	public void setSynchronizeButtonErrorIcon() {
		synchronizeButton.setIcon(timetrack.getResources().getSynchronizeButtonErrorIcon());
	}
	
	public void setSynchronizeButtonInactiveIcon() {
		synchronizeButton.setIcon(timetrack.getResources().getSynchronizeButtonInactiveIcon());
	}
	
	/**
	 * Moves the begin date to now, so the next countTime tick reads 00:00:00; the label itself
	 * changes only on that tick.
	 */
	public void clearTimer() {
		timetrack.getProjectsAndSamplesController().setCurrentProjectBeginDate(new Date());
	}
	
	/**
	 * Returns elapsed time since the controller's current project begin date as HH:MM:SS. Example:
	 * 3725 s gives seconds = 5, minutes = (125 - 5) / 60 = 2 and hours = 1, so "01:02:05".
	 * Hours are not capped, so 100 h or more widens past two digits.
	 */
	private String countTime(Date d1, Date d2) {
		long elapsed = (new Date().getTime() - timetrack.getProjectsAndSamplesController().getCurrentProjectBeginDate().getTime()) / 1000;
		long seconds = elapsed % 60;
		long minutes = (elapsed % 3600 - seconds) / 60;
		long hours = elapsed / 3600;
		
		// Each field gets one leading zero when below 10, so 7 becomes "07" and 12 stays "12".
		return new StringBuilder().append((hours > 9) ? hours : "0" + hours).append(":").
				append((minutes > 9) ? minutes : "0" + minutes).append(":").
				append((seconds > 9) ? seconds : "0" + seconds).toString();
	}
	
	/**
	 * A javax.swing Timer fires on the event dispatch thread once per 1000 ms. Each tick
	 * recomputes the text from the controller's begin date, so the display does not drift.
	 */
	public void startTimer() {
		timer = new Timer(1000, new ActionListener() {

			private Date startProjectDate =
			new Date(new Date().getTime() -
				timetrack.getProjectsAndSamplesController().getCurrentProjectBeginDate().getTime());

			@Override
			public void actionPerformed(ActionEvent arg0) {
				Date endDate = new Date();
				setTimerLabel(countTime(startProjectDate, endDate));
			}
		});
		
		timer.start();
	}
	
	/**
	 * Safe to call when no timer runs; the label keeps its last text.
	 */
	public void stopTimer() {
		if (timer!=null)
			timer.stop();

		timer = null;
	}
	
	/**
	 * Acts only when hidden. It persists visibility, enables Minimize in place of Restore, and
	 * keeps the Window check box matching the real state.
	 */
	private void restoreWindow() {
		if (!isVisible()) {
			setVisible(true);
			timetrack.getConfiguration().setWindowVisible(true);
			restoreMenuItem.setEnabled(false);
			minimizeMenuItem.setEnabled(true);
			windowMenuItem.setSelected(isVisible());
		}
	}
	
	private void minimizeWindow() {
		if (isVisible()) {
			setVisible(false);
			timetrack.getConfiguration().setWindowVisible(false);
			restoreMenuItem.setEnabled(true);
			minimizeMenuItem.setEnabled(false);
			windowMenuItem.setSelected(isVisible());
		}
	}
	
	/**
	 * Backs the Window check box: the click flips the box, and minimizeWindow or restoreWindow
	 * then set it again from the actual visibility.
	 */
	private void toggleWindow() {
		if (isVisible()) {
			minimizeWindow();
		} else {
			restoreWindow();
		}
	}
	
	/**
	 * Flips the configuration first, then applies that value to the frame and the check box so all
	 * three agree.
	 */
	private void toggleWindowAlwaysOnTop() {
		timetrack.getConfiguration().setAlwaysOnTop(!timetrack.getConfiguration().isAlwaysOnTop());
		setAlwaysOnTop(timetrack.getConfiguration().isAlwaysOnTop());
		alwaysOnTopMenuItem.setSelected(timetrack.getConfiguration().isAlwaysOnTop());
	}
	
	/**
	 * Only the configuration changes here; the check box flips its own selection when clicked.
	 */
	private void toggleComments() {
		timetrack.getConfiguration().setCommentsEnabled(!timetrack.getConfiguration().isCommentsEnabled());
	}
	
	/**
	 * Any failure, such as Desktop being unsupported or the browser failing to open, is silently
	 * ignored.
	 */
	private void showUserSettings() {
		try {
            Desktop.getDesktop().browse(new URI(userSettingsURL));
        } catch(Exception e) { }
	}
	
	/**
	 * Asks for the autosend limit in a modal dialog whose field accepts only whole numbers from 1
	 * to 99, and saves it only on Save.
	 */
	private void askForUpdateFrequency() {
		Object[] options = { timetrack.getTranslation("Save"), timetrack.getTranslation("Cancel") };

        JOptionPane pane = new JOptionPane("", JOptionPane.PLAIN_MESSAGE);
        
        final JTextField textField = new JTextField();
        textField.setDocument(new PlainDocument() {

			private static final long serialVersionUID = 2830087619922270564L;
				@Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    // One non-digit rejects the whole insert, so pasting "1a" adds nothing.
                    for (Character c : str.toCharArray()) {
                        if (!Character.isDigit(c))
                            return;
                    }

                    super.insertString(offs, str, a);
                    
                    // A third digit replaces the text with "99", so typing 5 into "12" gives "99";
                    // setText re-enters insertString with a two-digit value.
                    if (getLength()>2) {
                    	textField.setText("99");
                    } else {
                        // Zero becomes "1", so typing "0" or pasting "00" shows "1".
                        if (Integer.parseInt(textField.getText()) == 0) {
                        	textField.setText("1");
                        }
                    }
                }
            });
        
        // The stored value also passes through the filter, so a stored 150 is shown as "99".
        textField.setText(new StringBuilder().append(timetrack.getConfiguration().getAutosendLimit()).toString());
        pane.setMessage(textField);
        pane.setOptions(options);

        JDialog dialog = pane.createDialog(this, timetrack.getTranslation("Update frequency"));
        // setVisible blocks here until the dialog closes, so the text read below is the final
        // entry.
        dialog.setModalityType(JDialog.ModalityType.DOCUMENT_MODAL);
        dialog.setVisible(true);

		String frequencyString = textField.getText();
		
		// getValue returns the chosen option object itself, so only Save matches; Cancel or
		// closing the dialog leaves the configuration unchanged.
		if (pane.getValue()==options[0]) {
			if (frequencyString instanceof String) {
				Integer frequency = null;
				
				try {
					frequency = Integer.parseInt(frequencyString);
					
					if (frequency==0) {
						frequency = 1;
					}
				} catch(Exception e) { 
					// An empty field throws on parsing, so it is saved as 1.
					frequency = 1;
				}
				
				if (frequency instanceof Integer) {
					timetrack.getConfiguration().setAutosendLimit(frequency);
				}
			}
		}
	}
	
	private void update() {
		timetrack.update();
	}
	
	/**
	 * The position is stored before handing off, so the next initUI reopens the window at the same
	 * place.
	 */
	private void quit() {
		timetrack.getConfiguration().setWindowX(getX());
		timetrack.getConfiguration().setWindowY(getY());
		timetrack.quit();
	}
	
	private void prepareTrayPopupMenu() {
			trayPopupMenu = new JPopupMenu();

			// One listener serves all menu items and picks the action by comparing the event
			// source with each item field.
			ActionListener listener = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					if (event.getSource() == restoreMenuItem) {
						restoreWindow();
					} else if (event.getSource() == minimizeMenuItem) {
						minimizeWindow();
					} else if (event.getSource() == windowMenuItem) {
						toggleWindow();
					} else if (event.getSource() == alwaysOnTopMenuItem) {
						toggleWindowAlwaysOnTop();
					} else if (event.getSource() == commentsMenuItem) {
						toggleComments();
					} else if (event.getSource() == userAccountMenuItem) {
						askForCredentials();
					} else if (event.getSource() == userSettingsMenuItem) {
						showUserSettings();
					} else if (event.getSource() == updateFrequencyMenuItem) {
						askForUpdateFrequency();
					} else if (event.getSource() == updateMenuItem) {
						update();
					} else if (event.getSource() == quitMenuItem) {
						quit();
					}
				}
			};
			
			restoreMenuItem = new JMenuItem(timetrack.getTranslation("Restore"));
			// Enabled when the window starts hidden; restoreWindow and minimizeWindow switch Restore
			// and Minimize opposite to each other.
			restoreMenuItem.setEnabled(!timetrack.getConfiguration().isWindowVisible());
			restoreMenuItem.addActionListener(listener);
			
			minimizeMenuItem = new JMenuItem(timetrack.getTranslation("Minimize"));
			// Enabled exactly when Restore is not.
			minimizeMenuItem.setEnabled(timetrack.getConfiguration().isWindowVisible());
			minimizeMenuItem.addActionListener(listener);
						
			windowMenuItem = new JCheckBoxMenuItem(timetrack.getTranslation("Window"));
			windowMenuItem.setSelected(timetrack.getConfiguration().isWindowVisible());
			windowMenuItem.addActionListener(listener);
			
			alwaysOnTopMenuItem = new JCheckBoxMenuItem(timetrack.getTranslation("Always On Top"));
			alwaysOnTopMenuItem.setSelected(timetrack.getConfiguration().isAlwaysOnTop());
			alwaysOnTopMenuItem.addActionListener(listener);
			
			commentsMenuItem = new JCheckBoxMenuItem(timetrack.getTranslation("Comments"));
			commentsMenuItem.setSelected(timetrack.getConfiguration().isCommentsEnabled());
			commentsMenuItem.addActionListener(listener);
			
			userAccountMenuItem = new JMenuItem(timetrack.getTranslation("User Account"));
			userAccountMenuItem.addActionListener(listener);

			userSettingsMenuItem = new JMenuItem(timetrack.getTranslation("User Settings"));
			userSettingsMenuItem.addActionListener(listener);

			updateFrequencyMenuItem = new JMenuItem(timetrack.getTranslation("Update frequency"));
			updateFrequencyMenuItem.addActionListener(listener);
			
			updateMenuItem = new JMenuItem(timetrack.getTranslation("Update"));
			// updateAvailable re-reads the same flag when the update state changes.
			updateMenuItem.setEnabled(timetrack.getConfiguration().isUpdateAvailable());
			updateMenuItem.addActionListener(listener);
			
			quitMenuItem = new JMenuItem(timetrack.getTranslation("Quit"));
			quitMenuItem.addActionListener(listener);
			
			// The order of these adds is the order shown in the menu.
			trayPopupMenu.add(restoreMenuItem);
			trayPopupMenu.add(minimizeMenuItem);
			trayPopupMenu.add(windowMenuItem);
			trayPopupMenu.add(alwaysOnTopMenuItem);
			trayPopupMenu.add(commentsMenuItem);
			trayPopupMenu.add(userAccountMenuItem);
			trayPopupMenu.add(userSettingsMenuItem);
			trayPopupMenu.add(updateFrequencyMenuItem);
			trayPopupMenu.add(updateMenuItem);
			trayPopupMenu.add(quitMenuItem);
	}
	
	public void updateAvailable() {
		updateMenuItem.setEnabled(timetrack.getConfiguration().isUpdateAvailable());
	}
	
	/**
	 * One listener is shared by all three tray images, so whichever image is shown responds the
	 * same way.
	 */
	private void setTrayIconsBehaviour() {
		MouseAdapter listener = new MouseAdapter() {
			
			@Override
			public void mouseReleased(MouseEvent event) {
				// A right click shows the popup at the pointer's screen position, with the popup
				// as its own invoker. Any other button asks for the project list at the pointer,
				// with the tray flag set to true.
				if(event.getButton() == MouseEvent.BUTTON3) {
					trayPopupMenu.setLocation(MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					trayPopupMenu.setInvoker(trayPopupMenu);
					trayPopupMenu.setVisible(true);
				} else {
					timetrack.projectButtonListClicked(
						MouseInfo.getPointerInfo().getLocation().x, 
						MouseInfo.getPointerInfo().getLocation().y, true);
				}
			}
		};
		
		timetrack.getResources().getTrayInactiveImage().addMouseListener(listener);
		timetrack.getResources().getTrayStoppedImage().addMouseListener(listener);
		timetrack.getResources().getTrayWorkingImage().addMouseListener(listener);
	}
	
	public void askForCredentials() {
		askForCredentials(false);
	}
	
	/**
	 * Shows the username and password dialog. With forceSync, a synchronization runs even when the
	 * user cancels or the credentials are not accepted.
	 */
	public void askForCredentials(boolean forceSync) {	
		JLabel usernameLabel = new JLabel(timetrack.getTranslation("Username:"));  
		JTextField usernameTextField = new JTextField();
		
		usernameTextField.setText(timetrack.getConfiguration().getUsername());
        
		JLabel passwordLabel = new JLabel(timetrack.getTranslation("Password:"));  
		JPasswordField passwordField = new JPasswordField();
       
        Object[] options = { timetrack.getTranslation("Save"), timetrack.getTranslation("Cancel") };
		JOptionPane optionPane = new JOptionPane(new Object[] { usernameLabel, usernameTextField, passwordLabel, passwordField }, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		optionPane.setOptions(options);

        JDialog dialog = optionPane.createDialog(timetrack.getTranslation("User account"));
        
		boolean done = false;
		
		while (!done) {			
	        dialog.setVisible(true);
	        
	        Object keyInputValue = optionPane.getValue();
	        
	        dialog.setVisible(false);
	        dialog.dispose();
	        
	        // done is set on the first pass, so the dialog is shown once per call.
	        done = true;
			
			// Closing the window gives a value that is not a String, so it is treated like Cancel.
			if (keyInputValue instanceof String && !keyInputValue.equals(timetrack.getTranslation("Cancel"))) {
				// Sync runs when setNewCredentials returns true or forceSync is set. Save with
				// false and no forceSync does nothing further.
				if (timetrack.setNewCredentials(usernameTextField.getText(), new String(passwordField.getPassword())) || forceSync) {
					timetrack.synchronizeData();
				}
			} else {
				if (forceSync) {
					timetrack.synchronizeData();
				}
			}
		};
	}
	
	/**
	 * Reacts on mouse press rather than release or click, so holding the button already toggles
	 * tracking.
	 */
	private void setStartStopButtonBehaviour() {
		startStopButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				timetrack.startStopButtonClicked();
			}
		});
	}

	private void setProjectListButtonBehaviour() {
		projectListButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Passes the button's position in panel coordinates, with false meaning the list
				// was not requested from the tray.
				timetrack.projectButtonListClicked((int) projectListButton.getLocation().getX(), (int) projectListButton.getLocation().getY(), false);			
			}
		});
	}
	
	private void setSynchronizeButtonBehaviour() {
		synchronizeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				timetrack.synchronizeData();			
			}
		});
	}
	
	private void setSettingsButtonBehaviour() {
		settingsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if (trayPopupMenu!=null) {
					// Opens the shared menu just inside the project list button, 15 pixels right
					// and 5 down from its corner, relative to the panel.
					trayPopupMenu.show(settingsButton.getParent(), (int) projectListButton.getLocation().getX() + 15, (int) projectListButton.getLocation().getY() + 5);
				}        
			}
		});
	}
	
	/**
	 * Wraps the time in HTML so the label draws it in a fixed font, size and color.
	 */
	public void setTimerLabel(String time){
		timerLabel.setText("<html><font size=5 color=\"#8b8883\" face=Arial>" + time + "</font></html>");
	}

	/**
	 * A null list is ignored. For the tray the list opens at the pointer, with the tray popup as
	 * invoker; otherwise it opens at x, y relative to this frame.
	 */
	public void showProjectsList(JPopupMenu projectList, int x, int y, boolean tray) {
		if (projectList!=null) {
			
			if (tray) {
				projectList.setLocation(MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
				projectList.setInvoker(trayPopupMenu);
				projectList.setVisible(true);
			} else {
				projectList.show(this, x, y);
			}
		}
	}

	/**
	 * Both null brings back the icon. Otherwise the icon is removed and line1 is shown in bold,
	 * with line2 on a second line when present.
	 */
	public void setProjectListButtonText(String line1, String line2) {
		if (line1==null && line2==null) {
			projectListButton.setText("");
			projectListButton.setIcon(timetrack.getResources().getProjectButtonIcon());
		} else {
			if (line2==null) {
				projectListButton.setIcon(null);
				projectListButton.setText("<html><b>"+line1+"</b></html>");
			} else {
				projectListButton.setIcon(null);
				projectListButton.setText("<html><b>"+line1+"</b><br>"+line2+"</html>");
			}			
		}
	}
	
	public void setStartStopButtonWorkingIcon() {
		startStopButton.setIcon(timetrack.getResources().getButtonWorkingIcon());
	}
	
	public void setStartStopButtonStoppedIcon() {
		startStopButton.setIcon(timetrack.getResources().getButtonStoppedIcon());
	}
	
	public void setStartStopButtonInitIcon() {
		startStopButton.setIcon(timetrack.getResources().getButtonInactiveIcon());
	}
	
	/**
	 * JOptionPane returns null when the user cancels.
	 */
	public String askForComment() {
		return JOptionPane.showInputDialog(this, timetrack.getTranslation("Add a comment"), timetrack.getTranslation("Add a comment"), JOptionPane.PLAIN_MESSAGE);
	}
	
	/**
	 * Closing the dialog counts as No.
	 */
	public boolean askForUpdate() {
		if (JOptionPane.showConfirmDialog(this, timetrack.getTranslation("New version available. Update?"), "", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
			return true;
		}
		
		return false;
	}

	public boolean askForRemovingSamples() {
		if (JOptionPane.showConfirmDialog(this, timetrack.getTranslation("Remove local samples?"), "", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
			return true;
		}
		
		return false;
	}

	/**
	 * Resets the menu text to the translated label.
	 */
	public void usernameChanged() {
		userAccountMenuItem.setText(timetrack.getTranslation("User Account"));
	}

	@Override
	public void windowActivated(WindowEvent arg0) {}

	@Override
	public void windowClosed(WindowEvent arg0) {}

	/**
	 * The only way the close box ends the application, because the default close operation does
	 * nothing.
	 */
	@Override
	public void windowClosing(WindowEvent arg0) {
		quit();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {}

	@Override
	public void windowDeiconified(WindowEvent arg0) {}

	@Override
	public void windowIconified(WindowEvent arg0) {}

	@Override
	public void windowOpened(WindowEvent arg0) {}
	
	@Override
	public void mouseEntered(MouseEvent arg0) {}

	@Override
	public void mouseExited(MouseEvent arg0) {}

	@Override
	public void mousePressed(MouseEvent arg0) {}

	/**
	 * Middle or right button opens the shared menu at the click point on the frame; left clicks
	 * are ignored.
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON2 || event.getButton() == MouseEvent.BUTTON3) {
			if (trayPopupMenu!=null) {
				trayPopupMenu.show(event.getComponent(), event.getX(), event.getY());
			}
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
}
