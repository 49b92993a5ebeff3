/*
 * Drives the main screen by routing each project list click and form command to a use-case method
 * that updates the model, the view and the configuration controller. Clicking an entry starts or
 * stops it, and a Timer runs CounterTask every second to refresh the elapsed-time label. Server
 * work (the first fetch, the upload when the threshold is reached, and sync) runs as JobExecutor
 * blocking jobs. These jobs wrap checked exceptions as JobExecutionException, and the event
 * handlers turn them into error dialogs. The configuration controller must be set before
 * ucms_executeInitState and before the events that use it, since it is never null-checked.
 */
package com.calmetor.timetrack.mainscreen;

import com.calmetor.timetrack.configurationscreen.ConfigScreenException;
import com.calmetor.timetrack.configurationscreen.ConfigurationScreenController;
import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.datamodel.Response;
import com.calmetor.timetrack.helpscreen.HelpScreenController;
import com.calmetor.timetrack.job.Job;
import com.calmetor.timetrack.job.JobExecutionException;
import com.calmetor.timetrack.job.JobExecutor;
import com.calmetor.timetrack.midlet.TimeTrack;
import com.calmetor.timetrack.util.Pair;
import com.sun.lwuit.Command;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;

import java.util.Date;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class MainScreenController implements ActionListener, SelectionListener
{

    private static final Logger log = LoggerFactory.getLogger(MainScreenController.class);

    /**
     * Package-private so that CounterTask can read the begin time from the model and write the
     * counter label through the view.
     */
    MainScreenModel model;
    MainScreenView view;
    private ConfigurationScreenController configController;

    private HelpScreenController helpController;

    private TimeTrack timeTrack;
    /**
     * Holds the timer for the running entry, or null once stopped. Each startTimer call replaces
     * it with a new Timer.
     */
    private Timer workingTimer;

    /**
     * Registers this controller on the list and on the form, so list clicks and commands both
     * arrive at actionPerformed and selection changes arrive at selectionChanged.
     */
    public MainScreenController(MainScreenModel model, MainScreenView view, TimeTrack timeTrack)
    {
        this.model = model;
        this.view = view;
        this.timeTrack = timeTrack;
        view.projectsList.addActionListener(this);
        view.projectsList.addSelectionListener(this);
        view.mainForm.addCommandListener(this);
    }

    public void setConfigScreenController(ConfigurationScreenController configScreenController)
    {
        this.configController = configScreenController;
    }

    public void setHelpScreenController(HelpScreenController helpScreenController)
    {
        this.helpController = helpScreenController;
    }

    /**
     * The server fetch happens only when the model reports that project entries are not
     * initialized. Otherwise the stored state is used. A MainScreenException or
     * ConfigScreenException inside the job is logged and rethrown as JobExecutionException.
     */
    public void ucms_executeInitState() throws JobExecutionException, MainScreenException
    {
        model.initState();

        if (!model.isProjectEntriesStateInitialized())
        {
            final Configuration config = configController.uccs_getUserLoginProperties();
            JobExecutor.executeLwuitBlockingJob(new Job()
            {
                public void run()
                {
                    try
                    {
                        String xml = model.fetchProjectsAndConfigurationXmlFromServer(config.getServerUrl(), config.getUserName(), config.getPassword());
                        // A null reply leaves projects and configuration unloaded, but
                        // initialization still carries on with the view and the saved state.
                        if (xml != null)
                        {
                            model.loadProjects(xml);
                            configController.loadConfiguration(xml);
                        }
                    } catch (MainScreenException e)
                    {
                        e.printStackTrace();
                        log.error(e);
                        throw new JobExecutionException(e.getMessage());
                    } catch (ConfigScreenException e)
                    {
                        e.printStackTrace();
                        log.error(e);
                        throw new JobExecutionException(e.getMessage());
                    }

                }//run

            }, "Initializing");
        }//if

        view.initState();

        if (model.getLatestModifiedProjectEntry() != null)
        {
            ProjectEntry latestModifiedProjectEntry = model.getLatestModifiedProjectEntry();
            if (latestModifiedProjectEntry.isStarted())
            {
                view.setStatusLabelAsStarted(latestModifiedProjectEntry);
                // Passing false keeps the stored begin time, so after a restart the counter
                // continues from the saved start instead of 00:00:00.
                startTimer(false);
            } else if (latestModifiedProjectEntry.isStopped())
            {
                view.setStatusLabelAsStopped(latestModifiedProjectEntry);
            }//if
        }//if

        // The command offers the opposite of the current setting: with comment input on, it is
        // labelled to turn it off.
        if (configController.uccs_getCommentInputIndication())
        {
            view.setCommentInputIndicatorCmdAsOff();
        } else
        {
            view.setCommentInputIndicatorCmdAsOn();
        }

        model.saveState();
        configController.saveState();

    }

    /**
     * Only one entry may run at a time. A different running entry is stopped first, and the
     * previous entry is reset to unknown before the clicked one starts. When the stop dialog of
     * the running entry is cancelled, it keeps running and nothing starts.
     */
    private void ucms_executeStartProjectEntry(long timeMillis, ProjectEntry projectEntry, List list) throws JobExecutionException, MainScreenException
    {
        //First check if we have a latest modified Entry
        if (model.getLatestModifiedProjectEntry() != null)
        {
            //..if the last modified Entry is different from current
            if (model.getLatestModifiedProjectEntry() != projectEntry)
            {
                // This branch runs only when another entry was modified last. If that entry is
                // still running, it must be stopped, possibly through the comment dialog, before
                // the clicked one starts.
                ProjectEntry latestModifiedProjectEntry = model.getLatestModifiedProjectEntry();
                if (latestModifiedProjectEntry.isStarted())
                {
                    if (!ucms_executeStopProjectEntry(timeMillis, latestModifiedProjectEntry, list))
                    {
                        return;
                    }
                }
                latestModifiedProjectEntry.setUnknown();
            }
        }

        // The counter's begin time comes from a fresh Date reading inside startTimer, separate
        // from the timeMillis recorded in the model.
        startTimer(true);
        view.setStatusLabelAsStarted(projectEntry);
        model.startEntry(timeMillis, null, projectEntry);
        model.saveState();

    }

    /**
     * Returns false only when the comment dialog is shown and not confirmed, in which case nothing
     * changes. Otherwise it stops the timer, marks the entry stopped with its comment, uploads
     * when the threshold is reached, saves, and returns true.
     */
    private boolean ucms_executeStopProjectEntry(long timeMillis, ProjectEntry projectEntry, List projectsList) throws JobExecutionException, MainScreenException
    {
        boolean continueExecution = true;
        String comment = null;

        boolean inputComment = configController.uccs_getCommentInputIndication();

        if (inputComment)
        {
            Pair confirmationAndcomment;
            confirmationAndcomment = view.showConfirmStopActionExecutionDialog(timeMillis, projectEntry);
            continueExecution = ((Boolean) confirmationAndcomment.getValue1()).booleanValue();
            comment = (String) confirmationAndcomment.getValue2();
            // A confirmed stop with no text stores an empty comment. With comment input off, the
            // comment stays null.
            comment = (comment == null) ? "" : comment;
        }

        if (!continueExecution)
        {
            return false;
        }

        stopTimer();
        view.setStatusLabelAsStopped(projectEntry);
        model.stopEntry(timeMillis, comment, projectEntry);

        int thresholdEntriesCount = configController.uccs_getThresholdEntriesCount();

        // The threshold comes from the configuration, and the model decides whether the stopped
        // entries have reached it.
        if (model.isThresholdEntriesCountReached(thresholdEntriesCount))
        {
            final Configuration config = configController.uccs_getUserLoginProperties();
            JobExecutor.executeLwuitBlockingJob(new Job()
            {
                public void run()
                {
                    try
                    {
                        Response myResponse = model.sendEntriesToServer(config.getServerUrl(), config.getUserName(), config.getPassword(), model.getProjectEntryList().getProjectEntryListVersion());
                        // Stopped entries are deleted only after sendEntriesToServer returns. If
                        // the send throws, they stay stored for a later upload.
                        model.deleteAllStoppedEntries();
                        configController.loadConfiguration(myResponse.getServerActualResponseMsg());
                    } catch (MainScreenException e)
                    {
                        log.error(e);
                        throw new JobExecutionException(e.getMessage());
                    } catch (ConfigScreenException e)
                    {
                        log.error(e);
                        throw new JobExecutionException(e.getMessage());
                    }
                }

            }, "Sending to server");
        }

        // If the job throws, this save and the true result are skipped. The exception reaches the
        // caller, which shows an error dialog.
        model.saveState();

        return true;
    }

    private void ucms_executeUpdate(Command command) throws JobExecutionException, MainScreenException
    {
        // Sends the model's current list version. The user-switch path passes 0 instead.
        ucms_executeUpdate(command, model.getProjectEntryList().getProjectEntryListVersion());
    }

    /**
     * Projects and configuration are reloaded only when the response says the project list changed
     * and carries a message. Stopped entries are deleted after any successful send. The view is
     * then rebuilt and both states saved.
     */
    private void ucms_executeUpdate(Command command, final long projectEntryListVersion) throws JobExecutionException, MainScreenException
    {
        final Configuration config = configController.uccs_getUserLoginProperties();
        JobExecutor.executeLwuitBlockingJob(new Job()
        {
            public void run()
            {
                try
                {
                    Response response = model.sendEntriesToServer(config.getServerUrl(), config.getUserName(), config.getPassword(), projectEntryListVersion);
                    model.deleteAllStoppedEntries();
                    if (response.isOKAndProjectListUpdated() && response.getServerActualResponseMsg() != null)
                    {
                        model.loadProjects(response.getServerActualResponseMsg());
                        configController.loadConfiguration(response.getServerActualResponseMsg());
                    }
                } catch (MainScreenException e)
                {
                    log.error(e);
                    throw new JobExecutionException(e.getMessage());
                } catch (ConfigScreenException e)
                {
                    log.error(e);
                    throw new JobExecutionException(e.getMessage());
                }
            }//run

        }, "Synchronizing (Entries, Projects and Config)");

        view.initState();
        model.saveState();
        configController.saveState();

    }

    private void ucms_executeShowConfigScreen(Command command)
    {
        configController.uccs_showConfigurationScreen();
    }

    private void ucms_executeShowHelp(Command command)
    {
        helpController.hv_001_showMainScreenHelp();
    }

    /**
     * notifyDestroyed tells the MIDP runtime that the MIDlet has ended. Exit saves only the model
     * state beforehand, not the configuration.
     */
    private void ucms_executeExit(Command command)
    {
        timeTrack.notifyDestroyed();
    }

    private void ucms_openBrowserForUserSettings(Command command) throws ConnectionNotFoundException
    {

        // In MIDP, a true result means the MIDlet must exit before the platform can handle the
        // request. Here that is only logged.
        boolean timeTrackWillBeClosed = timeTrack.platformRequest("http://userportal.example");

        if (timeTrackWillBeClosed)
        {
            if (log.isInfoEnabled())
                log.info("TimeTrack will be closed after invoking the browser");
        }
        return;
    }

    private void ucms_setUserLoginProperties(Command command) throws JobExecutionException, MainScreenException
    {

        // The sync runs only when the user name changed. It passes version 0 rather than the
        // stored list version.
        final boolean isUserNameChanged = configController.uccs_setUserLoginProperties(command);

        if (isUserNameChanged)
        {
            if (log.isInfoEnabled())
                log.info("User name switched, now project list will be updated");

            ucms_executeUpdate(command, 0);
        }
        return;
    }

    private void ucms_toggleCommentInputIndicator(Command command)
    {
        String commandName = command.getCommandName();

        // The command's label decides the new setting. A name matching neither text leaves the
        // setting unchanged, but the configuration is still saved.
        if (commandName.equals(MainScreenView.TXT_COMMENT_INPUT_INDICATOR_ON))
        {
            this.configController.uccs_setCommentInputIndication(true);
            view.setCommentInputIndicatorCmdAsOff();
        } else if (commandName.equals(MainScreenView.TXT_COMMENT_INPUT_INDICATOR_OFF))
        {
            this.configController.uccs_setCommentInputIndication(false);
            view.setCommentInputIndicatorCmdAsOn();
        }

        configController.saveState();

    }

    /**
     * With true, the begin time is set to now and the label reset to zero. With false, the stored
     * begin time is kept. Each call creates a new Timer whose first tick comes after 1000 ms,
     * repeating at a fixed rate.
     */
    private void startTimer(boolean resetTimer)
    {
        if (resetTimer)
        {
            model.setLatestProjectEntryBeginTime(new Date().getTime());
            view.setCounterLabelValue("00:00:00");
        }//if

        this.workingTimer = new Timer();
        workingTimer.scheduleAtFixedRate(new CounterTask(this), 1000, 1000);
    }

    private void stopTimer()
    {
        // Cancelling stops further CounterTask runs. A second call finds null and only clears the
        // field again.
        if (workingTimer != null)
        {
            workingTimer.cancel();
        }
        workingTimer = null;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        if (log.isDebugEnabled())
            log.debug("actionPerformed(ActionEven.Command = " + actionEvent.getCommand());
        if (log.isDebugEnabled())
            log.debug("actionPerformed(ActionEven.Source = " + actionEvent.getSource());

        // In case of Command
        if (actionEvent.getCommand() != null)
        {
            handleCommandEvent(actionEvent, actionEvent.getCommand());
        }
        // In case of action on Project list
        else if (actionEvent.getSource() == view.projectsList)
        {
            handleProjectListEvent(actionEvent, (List) actionEvent.getSource());
        }
    }

    /**
     * Each case catches its own checked exceptions and shows an error dialog, so no checked
     * exception escapes the listener.
     */
    private void handleCommandEvent(ActionEvent actionEvent, Command command)
    {
        if (log.isDebugEnabled()) log.debug("Command = " + command);

        // The view's CMD_ ids are handled. Any other id throws an unchecked exception out of the
        // listener.
        switch (command.getId())
        {
            case MainScreenView.CMD_SHOW_CONFIG_SCREEN:
                if (log.isInfoEnabled()) log.info("Show Config Screen command");
                ucms_executeShowConfigScreen(command);

                break;

            case MainScreenView.CMD_UPDATE:
                if (log.isInfoEnabled()) log.info("Sync command");
                try
                {
                    ucms_executeUpdate(command);
                } catch (JobExecutionException e)
                {
                    log.error(e);
                    e.printStackTrace();
                    view.showErrorDialog("Update error", e.getMessage());
                } catch (MainScreenException e)
                {
                    log.error(e);
                    e.printStackTrace();
                    view.showErrorDialog("Update error", e.getMessage());
                }
                break;
            case MainScreenView.CMD_USER_ACCOUNT:
                if (log.isInfoEnabled()) log.info("user account command");
                try
                {
                    ucms_setUserLoginProperties(command);
                } catch (JobExecutionException e)
                {
                    log.error(e);
                    e.printStackTrace();
                    view.showErrorDialog("User Login settings error", e.getMessage());
                } catch (MainScreenException e)
                {
                    log.error(e);
                    e.printStackTrace();
                    view.showErrorDialog("User Login settings error", e.getMessage());
                }
                break;
            case MainScreenView.CMD_USER_SETTINGS:
                if (log.isInfoEnabled()) log.info("user settings command");
                try
                {
                    ucms_openBrowserForUserSettings(command);
                } catch (ConnectionNotFoundException e)
                {
                    log.error(e);
                    e.printStackTrace();
                    view.showErrorDialog("User settings error", e.getMessage());
                }
                break;
            case MainScreenView.CMD_COMMENT_INPUT_INDICATOR:
                if (log.isInfoEnabled()) log.info("Comment input indicator command");
                ucms_toggleCommentInputIndicator(command);
                break;
            case MainScreenView.CMD_SHOW_HELP:
                if (log.isInfoEnabled()) log.info("Help command");
                ucms_executeShowHelp(command);
                break;
            // The save is attempted before exit. Any failure is only logged at debug level, so the
            // exit still happens.
            case MainScreenView.CMD_EXIT:
                try
                {
                    model.saveState();
                } catch (Exception e)
                {
                    log.debug(e.getMessage());
                }
                if (log.isInfoEnabled()) log.info("Exit command");
                ucms_executeExit(command);
                break;
            default:
                throw new UnsupportedOperationException("Unknown Command received. Command = " + command);
        }

    }

    /**
     * A started entry is stopped. Stopped entries, and entries that are neither started nor
     * stopped, are started. A null selection is logged and ignored.
     */
    private void handleProjectListEvent(ActionEvent actionEvent, List projectList)
    {
        if (log.isDebugEnabled()) log.debug("ProjecList = " + projectList);

        ProjectEntry clickedListProjectEntry = (ProjectEntry) projectList.getSelectedItem();

        if (clickedListProjectEntry == null)
        {
            log.warn("Null list received in the handler");
            return;
        }

        //Executing Start or Stop actions according to current state.
        if (clickedListProjectEntry.isStarted())
        {
            try
            {
                // The result of the stop, false when the dialog is cancelled, is not needed here
                // because nothing follows it.
                ucms_executeStopProjectEntry(System.currentTimeMillis(), clickedListProjectEntry, projectList);
            } catch (JobExecutionException e)
            {
                log.error(e);
                e.printStackTrace();
                view.showErrorDialog("Stop error", e.getMessage());
            } catch (MainScreenException e)
            {
                log.error(e);
                e.printStackTrace();
                view.showErrorDialog("Stop error", e.getMessage());
            }
        } else if (clickedListProjectEntry.isStopped())
        {
            try
            {
                ucms_executeStartProjectEntry(System.currentTimeMillis(), clickedListProjectEntry, projectList);
            } catch (JobExecutionException e)
            {
                log.error(e);
                e.printStackTrace();
                view.showErrorDialog("Start error", e.getMessage());
            } catch (MainScreenException e)
            {
                log.error(e);
                e.printStackTrace();
                view.showErrorDialog("Start error", e.getMessage());
            }
        } else
        {
            // This branch handles entries that are neither started nor stopped and treats them
            // exactly like stopped ones.
            try
            {
                ucms_executeStartProjectEntry(System.currentTimeMillis(), clickedListProjectEntry, projectList);
            } catch (JobExecutionException e)
            {
                log.error(e);
                e.printStackTrace();
                view.showErrorDialog("Start error", e.getMessage());
            } catch (MainScreenException e)
            {
                log.error(e);
                e.printStackTrace();
                view.showErrorDialog("Start error", e.getMessage());
            }
        }
    }

    /**
     * Selection changes are only logged. Starting and stopping happen on action events, not on
     * moving the selection.
     */
    public void selectionChanged(int oldSelected, int newSelected)
    {
        if (log.isDebugEnabled()) log.debug("selectionChanged(oldSelected = " + oldSelected + ", newSelected = " + newSelected);
    }

}
