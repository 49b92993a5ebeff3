/*
 * Builds and updates the main LWUIT form: a header row with the text logo and a running-time
 * counter, a status area with the current project, its phase and a state icon, and a list of
 * project entries drawn by ProjectListRenderer over a ProjectListModel. The constructor builds
 * every component and menu command, so the setters and dialogs can be used right after it.
 * initState has to run before the list shows any entries, because only it reads the model's
 * project list. The two dialog methods block until the user closes them and return what was
 * chosen.
 */
package com.calmetor.timetrack.mainscreen;

import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.midlet.ImageContainer;
import com.calmetor.timetrack.midlet.Screen;
import com.calmetor.timetrack.util.Pair;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.plaf.Border;

import java.util.Vector;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class MainScreenView 
{
   private static final Logger log = LoggerFactory.getLogger(MainScreenView.class);

   /**
    * Integer ids given to the menu Commands, one distinct value from 1 to 7 per command, so
    * whoever handles a command can tell them apart by its id.
    */
   public static final int CMD_SHOW_CONFIG_SCREEN = 1;
   public static final int CMD_UPDATE = 2;
   public static final int CMD_USER_ACCOUNT = 3;
   public static final int CMD_USER_SETTINGS = 4;
   public static final int CMD_COMMENT_INPUT_INDICATOR = 5;
   public static final int CMD_SHOW_HELP = 6;
   public static final int CMD_EXIT = 7;

   /**
    * Menu texts for the comment-input toggle; the ON text is used when the form is first built.
    */
   public static final String TXT_COMMENT_INPUT_INDICATOR_ON = "Turn ON comment input";
   public static final String TXT_COMMENT_INPUT_INDICATOR_OFF = "Turn OFF comment input";
   
   /**
    * Read only by initState, to get the project entries for the list.
    */
   private MainScreenModel model;
   /**
    * Package-private, so other classes in this package can reach these components directly.
    */
   Form mainForm;
   Label textlogoLabel;
   Label statusLabel;
   Label counterLabel;
   Label statusLabelSubProject;
   Container statusContainer;
   Container counterContainer;
   List projectsList;
   
   Command showConfigScreenCmd;
   Command updateCmd;
   Command userAccountCmd;
   /**
    * Holds whichever toggle Command is currently on the form, so that setCommentInputIndicatorCmd
    * can remove exactly that instance.
    */
   Command commentInputIndicationCmd;
   Command userSettingsCmd;
   Command showHelpCmd;
   Command exitCmd;

   public MainScreenView(MainScreenModel model)
   {
      this.model = model;
      initUI();
   }
   
   private void initUI() 
   {
      mainForm = new Form("TimeTrack");  	  
	  // The title given to the constructor is cleared again, so the title bar shows no text.
	  mainForm.setTitle("");
	  
	  textlogoLabel = new Label();
	  textlogoLabel.setX(0);
	  textlogoLabel.setY(1);
	  textlogoLabel.setIcon(ImageContainer.getImgTextlogo());
	  
	  counterLabel = new Label();
	  // The bitmap font is looked up by name, so a font with this name has to be loaded before the
	  // view is built.
	  Font counterLabelFont = Font.getBitmapFont("TT-Font-Sansarif-02");
	  counterLabel.setX(0);
	  counterLabel.setY(10);
	  counterLabel.getUnselectedStyle().setFont(counterLabelFont);
      counterLabel.getSelectedStyle().setFont(counterLabelFont);
      counterLabel.getUnselectedStyle().setBgTransparency(0);
      counterLabel.getSelectedStyle().setBgTransparency(0);
      counterLabel.setTextPosition(TextArea.RIGHT);
      counterLabel.setAlignment(TextArea.RIGHT);
      counterLabel.setText("00:00:00");
      
      mainForm.setScrollable(false);
      mainForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
      
      counterContainer = new Container(new CoordinateLayout(100, 100));
      
      // Coordinate layout with a 100 by 120 reference area; the X/Y values set on the two status
      // labels place them inside it, with the phase label at y 64, below the status label at y 0.
      statusContainer = new Container(new CoordinateLayout(100, 120)); 
      
      // status label components
      statusLabel = new Label();
      Font statusLabelFont = Font.getBitmapFont("TT-Font-Sansarif-02");
      statusLabel.setX(0);
      statusLabel.setY(0);
      statusLabel.getUnselectedStyle().setFont(statusLabelFont);
      statusLabel.getSelectedStyle().setFont(statusLabelFont);
      statusLabel.getUnselectedStyle().setBgTransparency(0);
      statusLabel.getSelectedStyle().setBgTransparency(0);
      statusLabel.setIcon(ImageContainer.getImgStatusInit());
      statusLabel.setTextPosition(Label.RIGHT);
      statusLabel.setText(" ");

      // left padding of the sub project label depends on the screen size
      int nLeftPaddingSubProject = 0;  
      // A small screen gets 96 pixels of left padding for the phase label; any other size gets
      // 125.
      if (Screen.getSize(Display.getInstance().getDisplayWidth(), Display.getInstance().getDisplayHeight()) == Screen.SCREEN_SMALL)
      { 
    	  nLeftPaddingSubProject = 96;      
      }
      else
      {
    	  nLeftPaddingSubProject = 125;
      }
      
      statusLabelSubProject = new Label();
      Font statusLabelSubProjectFont = Font.getBitmapFont("TT-Font-Sansarif-B-10");
      statusLabelSubProject.setX(0);
      statusLabelSubProject.setY(64);
      statusLabelSubProject.getUnselectedStyle().setFont(statusLabelSubProjectFont);
      statusLabelSubProject.getSelectedStyle().setFont(statusLabelSubProjectFont);
      statusLabelSubProject.getUnselectedStyle().setBgTransparency(0);
      statusLabelSubProject.getSelectedStyle().setBgTransparency(0);
      // Padding side 1 is the left side in LWUIT, so the phase text is indented by 96 or 125
      // pixels as chosen above.
      statusLabelSubProject.getStyle().setPadding(1, nLeftPaddingSubProject);
      statusLabelSubProject.setText(" ");
      statusLabelSubProject.setAlignment(Label.LEFT);
      
      // One row with two equal cells: the logo fills the left cell and the counter fills the right
      // cell, in the order they are added below.
      counterContainer.setLayout(new GridLayout(1, 2));

      counterContainer.addComponent(textlogoLabel);
      counterContainer.addComponent(counterLabel);

      statusContainer.addComponent(statusLabel);
      statusContainer.addComponent(statusLabelSubProject);
        
      mainForm.addComponent(counterContainer);
      mainForm.addComponent(statusContainer);
      
      // list components
      projectsList = new List();
      // Padding side 0 is the top, so there are 50 pixels of space above the first list row.
      projectsList.getStyle().setPadding(0, 50);
      ProjectListRenderer projectListRenderer = new ProjectListRenderer();
      projectListRenderer.setIsScrollVisible(false);
      projectsList.setListCellRenderer(projectListRenderer);
      
      projectsList.setFixedSelection(12);
      
      mainForm.addComponent(projectsList);
	  
	  // menu commands
	  exitCmd = new Command("Exit", CMD_EXIT);
      mainForm.addCommand(exitCmd);
	  showHelpCmd = new Command("Show Help", CMD_SHOW_HELP);
      mainForm.addCommand(showHelpCmd);
      commentInputIndicationCmd = new Command(TXT_COMMENT_INPUT_INDICATOR_ON, CMD_COMMENT_INPUT_INDICATOR);
      mainForm.addCommand(commentInputIndicationCmd);
      userSettingsCmd = new Command("User Settings", CMD_USER_SETTINGS);
      mainForm.addCommand(userSettingsCmd);
	  userAccountCmd = new Command("User Account", CMD_USER_ACCOUNT);
      mainForm.addCommand(userAccountCmd);
	  updateCmd = new Command("Update", CMD_UPDATE);
      mainForm.addCommand(updateCmd);
      showConfigScreenCmd = new Command("Configuration", CMD_SHOW_CONFIG_SCREEN);
      mainForm.addCommand(showConfigScreenCmd);
      
      mainForm.setTintColor(0);
   }
   
   /**
    * Shows the ON text by putting a new Command in place of the current one.
    */
   public void setCommentInputIndicatorCmdAsOn()
   {
      setCommentInputIndicatorCmd(new Command(TXT_COMMENT_INPUT_INDICATOR_ON, CMD_COMMENT_INPUT_INDICATOR));
   }

   public void setCommentInputIndicatorCmdAsOff()
   {
      setCommentInputIndicatorCmd(new Command(TXT_COMMENT_INPUT_INDICATOR_OFF, CMD_COMMENT_INPUT_INDICATOR));
   }
   
   
   /**
    * The old instance is removed first, so the menu keeps a single toggle command; the new one is
    * added again, and its place among the other commands can change.
    */
   public void setCommentInputIndicatorCmd(Command newCommand)
   {
      mainForm.removeCommand(commentInputIndicationCmd);
      commentInputIndicationCmd = newCommand;
      mainForm.addCommand(commentInputIndicationCmd);
   }

   public void showView()
   {
      mainForm.show();
   }
   
   /**
    * Each call installs a new ProjectListModel, so the list's selection comes from the new model
    * and not from the previous one. An empty Vector is used when there is no project list yet, or
    * when it has no entries.
    */
   public void initState() 
   {
      // prepare list; if there are no project entries yet, an empty list is shown
      Vector entries = null;
      if (model.getProjectEntryList() == null || model.getProjectEntryList().getProjectEntries() == null)
      {
         entries = new Vector();
      }
      else
      {
         entries = model.getProjectEntryList().getProjectEntries();
      }
      // Initialize our list
      projectsList.setModel(new ProjectListModel(entries));
      mainForm.repaint();
   }
   
   /**
    * Only the header container is repainted, not the whole form.
    */
   public void setCounterLabelValue(String counterLabelValue)
   {
      counterLabel.setText(counterLabelValue);
      counterContainer.repaint();
   }
   
   /**
    * The entry must not be null, since its project and phase names are read directly.
    */
   public void setStatusLabelAsStarted(ProjectEntry entry)
   {
      updateStatusLabel(entry.getProjectName(), entry.getPhaseName(), ImageContainer.getImgStatusStarted());
   }
   
   public void setStatusLabelAsStopped(ProjectEntry entry)
   {
      updateStatusLabel(entry.getProjectName(), entry.getPhaseName(), ImageContainer.getImgStatusStopped());
   }
   
   /**
    * The project name is shown after a " - " prefix, and the phase goes on the separate label
    * below it. For example, "Alpha" and "Design" give " - Alpha" beside the icon and "Design"
    * underneath. A null phase clears the text of the lower label.
    */
   public void updateStatusLabel(String labelString, String subLabelString, Image statusImg)
   {
      if (statusLabel == null)
      {
         return;
      }

      statusLabel.setIcon(statusImg);       
      statusLabel.setTextPosition(Label.RIGHT);
      statusLabel.setText(" - " + labelString);
                
      if (subLabelString != null) 
      {
         statusLabelSubProject.setText(subLabelString);
      }
      else
      {
         statusLabelSubProject.setText(null);
      }
      statusContainer.repaint();
   }

   /**
    * Blocks until the dialog closes and returns a Pair of a Boolean and a String. The Boolean is
    * true only when the Ok command closed the dialog. The String is the trimmed comment, or null
    * when the comment is empty or only whitespace; for example "  fixed bug " becomes "fixed bug".
    */
   public Pair showConfirmStopActionExecutionDialog(long time, ProjectEntry projectEntry)
   {
      Dialog continueExecutionDialog = new Dialog("Comment");
      continueExecutionDialog.setDialogType(Dialog.TYPE_CONFIRMATION);

      continueExecutionDialog.getDialogStyle().setBorder(Border.createRoundBorder(6, 6, 0xE3EF5A));
      continueExecutionDialog.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

      continueExecutionDialog.addComponent(new Label("Comment"));
      // Four visible rows and 200 columns; it takes the focus so that typing goes straight into
      // the comment.
      TextArea commentText = new TextArea(4, 200);
      commentText.getStyle().setBorder(Border.createLineBorder(1));
      continueExecutionDialog.addComponent(commentText);
      commentText.setFocus(true);

      Command continueCmd = new Command("Ok");
      continueExecutionDialog.addCommand(continueCmd);
      continueExecutionDialog.setDefaultCommand(continueCmd);

      Command selectedCommand = continueExecutionDialog.showDialog();      
      // Compared by identity with the Ok instance, so any other way of closing the dialog gives
      // false.
      Boolean continueExecution = (selectedCommand == continueCmd) ? new Boolean(true) : new Boolean(false);
      String comment = commentText.getText();
      comment = (comment != null && comment.trim().length() > 0) ? comment.trim() : null;
      return new Pair(continueExecution, comment);
   }

   /**
    * Blocks until Ok is pressed; a timeout of 0 means the dialog never closes by itself.
    */
   public void showErrorDialog(String title, String message)
   {
      Command okCommand = new Command("Ok");
      Dialog.show(title, message, okCommand, new Command[]{okCommand}, Dialog.TYPE_ERROR, null, 0L, null);
   }
}
