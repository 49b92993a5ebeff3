/*
 * Builds the configuration form with user name, password, server and threshold fields and Ok,
 * Cancel and Show Help commands, and copies values both ways between those fields and the model's
 * Configuration. updateViewWithModelState fills the fields before showing, and
 * updateModelWithViewState writes trimmed text back, storing blank text as null. getUserLoginInfo
 * is a separate modal dialog that does not touch the model; its caller decides what to store. The
 * command ids declared here are the cases the controller switches on.
 */
package com.calmetor.timetrack.configurationscreen;

import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.mainscreen.MainScreenController;
import com.calmetor.timetrack.midlet.TimeTrack;
import com.calmetor.timetrack.util.Pair;
import com.calmetor.timetrack.util.Util;
import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

import javax.microedition.io.ConnectionNotFoundException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class ConfigurationScreenView {

    private static final Logger log = LoggerFactory.getLogger(MainScreenController.class);

    /**
     * Ids that the controller's handleCommandEvent switches on; a new command needs its own id and
     * a matching case there.
     */
    public final static int CMD_OK = 1;
    public final static int CMD_CANCEL = 2;
    public final static int CMD_SHOW_HELP = 3;

    private ConfigurationScreenModel model;

    /**
     * Package-private so the controller can register itself as the form's command listener.
     */
    Form configForm;
    TextField userName;
    TextField password;
    TextField server;
    TextField threshold;
    Command okCmd;
    Command cancelCmd;
    Command helpCmd;


    public ConfigurationScreenView(final ConfigurationScreenModel configScreenModel) {

        this.model = configScreenModel;

        initUI();

    }

    private void initUI() {
        this.userName = new TextField("");

        this.password = new TextField("");
        this.password.setConstraint(TextArea.PASSWORD);

        this.server = new TextField("");
        this.server.setConstraint(TextArea.URL);

        this.threshold = new TextField("");
        // The numeric constraint and the single numeric input mode keep the threshold field to
        // digits.
        this.threshold.setConstraint(TextArea.NUMERIC);
        this.threshold.setInputModeOrder(new String[]{"123"});

        this.configForm = new Form("Config");

        // The threshold row is built first so that its label width can be measured; index 0 of the
        // pair is the label because createPair adds it first. The other rows use that width as
        // their label minimum so the fields line up, and the threshold row is still added last.
        Container thresholdContainer = createPair("Threshold", this.threshold, 5);
        int largestWidth = thresholdContainer.getComponentAt(0).getPreferredW();

        configForm.addComponent(createPair("Username", this.userName, largestWidth));
        configForm.addComponent(createPair("Password", this.password, largestWidth));
        configForm.addComponent(createPair("Server", this.server, largestWidth));
        configForm.addComponent(thresholdContainer);

        this.okCmd = new Command("Ok", CMD_OK);
        configForm.addCommand(this.okCmd);

        this.cancelCmd = new Command("Cancel", CMD_CANCEL);
        configForm.addCommand(this.cancelCmd);

        this.helpCmd = new Command("Show Help", CMD_SHOW_HELP);
        configForm.addCommand(this.helpCmd);
    }


    /**
     * Shows a modal login dialog prefilled with the given values; null values appear as empty
     * fields. The returned pair holds the trimmed user name and password as Strings, or the
     * prefilled values when the dialog is cancelled.
     */
    public Pair getUserLoginInfo(String userName, String password, final TimeTrack timetrack) {
        Dialog loginDialog = new Dialog("Login");
        loginDialog.setDialogType(Dialog.TYPE_ERROR);
        loginDialog.getDialogStyle().setBorder(Border.createRoundBorder(6, 6, 0xE3EF5A));
        loginDialog.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        final Label userNameLabel = new Label("Username");
        userNameLabel.getStyle().setBgTransparency(0);
        loginDialog.addComponent(userNameLabel);

        // Replacing null here also changes what a cancelled dialog returns: empty strings instead
        // of nulls.
        userName = (userName == null) ? "" : userName;
        TextField userNameText = new TextField(userName, 20);
        loginDialog.addComponent(userNameText);

        final Label passwordLabel = new Label("Password");
        passwordLabel.getStyle().setBgTransparency(0);
        loginDialog.addComponent(passwordLabel);

        password = (password == null) ? "" : password;
        TextField passwordText = new TextField(password, 20);
        passwordText.setConstraint(TextArea.PASSWORD);
        loginDialog.addComponent(passwordText);


        Button newUserLabel = new Button("New user howto");
        newUserLabel.setAlignment(4);
        newUserLabel.getStyle().setBorder(null, false);
        newUserLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Under MIDP, true means the application has to exit before the browser
                    // request is carried out; here that is only logged.
                    boolean timeTrackWillBeClosed = timetrack.platformRequest("http://m.worklog.example/new-user.php");
                    if (timeTrackWillBeClosed) {
                        if (log.isInfoEnabled()) {
                            log.info("TimeTrack will be closed after invoking the browser");
                        }
                    }
                } catch (ConnectionNotFoundException cex) {
                    // A failed browser request is only logged.
                    log.error(cex);
                }
            }
        });
        loginDialog.addComponent(newUserLabel);

        Command okCmd = new Command("Ok");
        loginDialog.addCommand(okCmd);
        loginDialog.setDefaultCommand(okCmd);

        Command cancelCmd = new Command("Cancel");
        loginDialog.addCommand(cancelCmd);
        // Blocks until a command closes the dialog, so the texts read below are the user's final
        // input. Cancel keeps the values the dialog was opened with.
        if (loginDialog.showDialog() == cancelCmd) {
            return new Pair(userName, password);
        }


        // Reached for any closing command other than Cancel; the edited texts are trimmed at both
        // ends.
        return new Pair(userNameText.getText().trim(), passwordText.getText().trim());
    }


    public void showView() {
        this.configForm.show();
    }


    /**
     * A null value leaves the matching field as it was rather than clearing it, so text from an
     * earlier showing can remain, while the threshold is always overwritten. Returns false and
     * changes nothing when there is no model or configuration yet.
     */
    public boolean updateViewWithModelState() {
        if (model == null || model.getConfiguration() == null) {
            return false;
        }

        Configuration config = model.getConfiguration();

        if (config.getUserName() != null) {
            this.userName.setText(config.getUserName());
        }

        if (config.getPassword() != null) {
            this.password.setText(config.getPassword());
        }

        if (config.getServerUrl() != null) {
            this.server.setText(config.getServerUrl());
        }
        this.threshold.setText(String.valueOf(config.getSendAfterTotalEntries()));

        return true;
    }


    public boolean updateModelWithViewState() {
        if (model == null || model.getConfiguration() == null) {
            return false;
        }

        Configuration config = model.getConfiguration();

        // Each text is trimmed and blank text is stored as null; for example "  bob " is stored as
        // "bob" and "   " as null.
        config.setUserName((this.userName.getText().trim().length() > 0) ? this.userName.getText().trim() : null);
        config.setPassword((this.password.getText().trim().length() > 0) ? this.password.getText().trim() : null);
        config.setServerUrl((this.server.getText().trim().length() > 0) ? this.server.getText().trim() : null);

        // Empty or non-numeric text keeps the stored threshold.
        Integer thresholdValue = Util.toInt(this.threshold.getText().trim());
        if (thresholdValue != null) {
            config.setSendAfterTotalEntries(thresholdValue.intValue());
        }

        return true;
    }


    /**
     * The label gets at least minWidth pixels: a label preferring 40 with minWidth 60 is widened
     * to 60, while minWidth 5 leaves it at 40. The label sits to the west and the field takes the
     * remaining center width.
     */
    private Container createPair(String label, Component c, int minWidth) {
        Container pair = new Container(new BorderLayout());
        Label l = new Label(label);
        Dimension d = l.getPreferredSize();
        d.setWidth(Math.max(d.getWidth(), minWidth));
        l.setPreferredSize(d);
        pair.addComponent(BorderLayout.WEST, l);
        pair.addComponent(BorderLayout.CENTER, c);
        return pair;
    }


}
