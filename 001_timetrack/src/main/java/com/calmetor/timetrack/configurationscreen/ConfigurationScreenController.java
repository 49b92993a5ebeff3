/*
 * Drives the configuration screen. The constructor registers this object as the command listener
 * of the view's form, and actionPerformed sends each command to saving, leaving or help. Other
 * uccs_ methods read or change the configuration that the model holds, and can prompt for login
 * details through the view's dialog. uccs_executeInitState must run first, because the model holds
 * no configuration until then and the accessors here dereference it. Persisting always goes
 * through model.saveState.
 */
package com.calmetor.timetrack.configurationscreen;

import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.helpscreen.HelpScreenController;
import com.calmetor.timetrack.midlet.TimeTrack;
import com.calmetor.timetrack.util.Pair;
import com.calmetor.timetrack.util.Util;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class ConfigurationScreenController implements ActionListener {

    private final static Logger log = LoggerFactory.getLogger(ConfigurationScreenController.class);

    private ConfigurationScreenModel model;
    private ConfigurationScreenView view;
    private HelpScreenController helpController;
    private TimeTrack timeTrack;


    public ConfigurationScreenController(final ConfigurationScreenModel configScreenModel,
                                         final ConfigurationScreenView configScreenView,
                                         TimeTrack timeTrack) {
        this.model = configScreenModel;
        this.view = configScreenView;
        this.timeTrack = timeTrack;
        // Sends the form's Ok, Cancel and Show Help commands to actionPerformed.
        this.view.configForm.addCommandListener(this);
    }


    /**
     * Must be called before Show Help is chosen, or handleCommandEvent dereferences a null
     * helpController.
     */
    public void setHelpScreenController(HelpScreenController helpScreenController) {
        this.helpController = helpScreenController;
    }

    public int uccs_getThresholdEntriesCount() {
        return model.getThresholdEntriesCount();
    }

    public boolean uccs_getCommentInputIndication() {
        return model.getCommentInputIndication();
    }

    /**
     * Changes only the in-memory configuration; call saveState to persist it.
     */
    public void uccs_setCommentInputIndication(final boolean indication) {
        model.setCommentInputIndication(indication);
    }


    /**
     * Prompts only when the stored user name or password is null, and sets the answers without
     * saving them. A cancelled dialog returns the prefilled values with null turned into "", so a
     * missing value becomes an empty string rather than staying null.
     */
    public Configuration uccs_getUserLoginProperties() {
        Configuration config = model.getConfiguration();
        if (config.getUserName() == null || config.getPassword() == null) {
            Pair userNamePassword = view.getUserLoginInfo(config.getUserName(), config.getPassword(), timeTrack);
            config.setUserName((String) userNamePassword.getValue1());
            config.setPassword((String) userNamePassword.getValue2());
        }
        return config;
    }


    /* Use case: Configuration screen is started */
    public void uccs_executeInitState() {
        // 1. Load Configuration object from persistent DB, if such a DB is not available then create a new object
        // with the default values
        model.initState();
    }

    /**
     * Refreshes the fields from the model before showing, so edits abandoned with Cancel are
     * overwritten wherever the stored value is not null.
     */
    public void uccs_showConfigurationScreen() {
        view.updateViewWithModelState();
        view.showView();
    }

    /**
     * Copies the form into the model's configuration, then persists it; the model only logs
     * storage errors.
     */
    public void uccs_updateConfiguration() {
        view.updateModelWithViewState();
        model.saveState();
    }

    /**
     * Always shows the dialog, even when both values are set, and saves whatever it returns,
     * including the prefilled values after Cancel.
     */
    public boolean uccs_setUserLoginProperties(Command command) {
        Configuration config = model.getConfiguration();


        final String oldUserName = config.getUserName();

        // 1. Ask the user for username and password
        Pair userNamePassword = view.getUserLoginInfo(config.getUserName(), config.getPassword(), timeTrack);
        final String newUserName = (String) userNamePassword.getValue1();

        // 2. mod current configuration
        config.setUserName(newUserName);
        config.setPassword((String) userNamePassword.getValue2());

        // 3. Store data
        model.saveState();

        // 4. return true if user has changed
        return Util.isNotEqual(oldUserName, newUserName);
    }


    /**
     * The parsed XML is merged into the current configuration but not saved; call saveState
     * afterwards to keep it.
     */
    public void loadConfiguration(final String xml) throws ConfigScreenException {
        model.loadConfiguration(xml);
    }


    public void saveState() {
        model.saveState();
    }


    public void actionPerformed(ActionEvent actionEvent) {
        if (log.isDebugEnabled()) {
            log.debug("actionPerformed(ActionEven.Command = " + actionEvent.getCommand());
        }
        // Events that carry no command are ignored.
        if (actionEvent.getCommand() == null) {
            return;
        }

        handleCommandEvent(actionEvent, actionEvent.getCommand());
    }


    private void handleCommandEvent(final ActionEvent actionEvent, final Command command) {
        if (log.isDebugEnabled()) {
            log.debug("Command = " + command);
        }
        switch (command.getId()) {
        case ConfigurationScreenView.CMD_OK:
            if (log.isInfoEnabled()) {
                log.info("Ok command");
            }
            // Ok writes the form into the model and saves before leaving; Cancel below leaves
            // without touching the model.
            uccs_updateConfiguration();
            timeTrack.showMainView();
            break;
        case ConfigurationScreenView.CMD_CANCEL:
            if (log.isInfoEnabled()) {
                log.info("Cancel command");
            }
            timeTrack.showMainView();
            break;
        case ConfigurationScreenView.CMD_SHOW_HELP:
            if (log.isInfoEnabled()) {
                log.info("Show help command");
            }
            helpController.hv_002_showConfigScreenHelp();
            break;
        default:
            // Any command added to the form needs a case here, or choosing it throws.
            throw new UnsupportedOperationException("Unknown Command received. Command = " + command);
        }
    }
}
