/*
 * Builds one help form with a read-only scrolling text area and a CLOSE command. The same form
 * serves both help screens: each show method puts the model's text into the area before showing
 * it.
 */
package com.calmetor.timetrack.helpscreen;

import com.sun.lwuit.Command;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;

public class HelpScreenView {
	public static final int CMD_CLOSE 		= 1;
	
	private HelpScreenModel model;
	/**
	 * Package-private so HelpScreenController can attach its command listener.
	 */
	Form helpForm;
	Command closeCmd;
	TextArea textArea;
		
	public HelpScreenView(HelpScreenModel model) {
		this.model = model;
		initUI();
	}

	private void initUI() {
		helpForm = new Form("Help");
		helpForm.setScrollable(false);
		textArea = new TextArea();
		textArea.setConstraint(TextArea.UNEDITABLE);
		textArea.setIsScrollVisible(true);
		helpForm.addComponent(textArea);
		closeCmd = new Command("CLOSE", CMD_CLOSE);
		helpForm.addCommand(closeCmd);
		textArea.getSelectedStyle().setBgColor(0xCCCCCC);
	}

	public void showMainScreenHelpView() {
		String helpText = model.getMainScreenHelpText();
		textArea.setText(helpText);
		helpForm.show();
	}
	
	public void showConfigScreenHelpView() {
		String helpText = model.getConfigScreenHelpText();
		textArea.setText(helpText);
		helpForm.show();
	}
}
