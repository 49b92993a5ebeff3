/*
 * Handles the help form's commands and remembers which screen help was opened from, so that
 * closing returns there. Callers open help through hv_001_showMainScreenHelp or
 * hv_002_showConfigScreenHelp, which set isMainViewBeingShown before asking the view to show the
 * text. The constructor registers this object as the form's command listener, so actionPerformed
 * receives the events and passes those carrying a command on to handleCommandEvent.
 */
package com.calmetor.timetrack.helpscreen;

import com.calmetor.timetrack.midlet.TimeTrack;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class HelpScreenController implements ActionListener {
	private static final Logger log = LoggerFactory.getLogger(HelpScreenController.class);

	private HelpScreenModel model;
	private HelpScreenView view;
	private TimeTrack timeTrack;

	/**
	 * Starts false, so a close before either show method returns to the config view.
	 */
	private boolean isMainViewBeingShown;
	
	public HelpScreenController(HelpScreenModel model, HelpScreenView view, TimeTrack timeTrack) {
		super();
		this.model = model;
		this.view = view;
		this.timeTrack = timeTrack;
		
		view.helpForm.addCommandListener(this);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if (log.isDebugEnabled()) {
			log.debug("actionPerformed(ActionEven.Command = " + actionEvent.getCommand());
		}
		if (log.isDebugEnabled()) {
			log.debug("actionPerformed(ActionEven.Source = " + actionEvent.getSource());
		}
		
		// Events without a command are ignored.
		if (actionEvent.getCommand() != null) {
			handleCommandEvent(actionEvent, actionEvent.getCommand());
		}
	}
	
	public void hv_001_showMainScreenHelp() {
		isMainViewBeingShown = true;
		view.showMainScreenHelpView();
	}
	
	public void hv_002_showConfigScreenHelp() {
		isMainViewBeingShown = false;
		view.showConfigScreenHelpView();
	}
	
	
	private void handleCommandEvent(ActionEvent actionEvent, Command command) {
		if (log.isDebugEnabled()) {
			log.debug("Command = " + command);
		}
		// Only CMD_CLOSE is handled; any other command id throws UnsupportedOperationException out
		// of the event callback.
		switch (command.getId()) {
		case HelpScreenView.CMD_CLOSE:
			if (log.isInfoEnabled()) {
				log.info("Close command");
			}
			if (isMainViewBeingShown) {
				timeTrack.showMainView();
			} else {
				timeTrack.showConfigView();
			}
			return;
		default:
			throw new UnsupportedOperationException("Unknown Command received. Command = " + command);
		}
	}
}
