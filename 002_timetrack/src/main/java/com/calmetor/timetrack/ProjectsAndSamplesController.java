/*
 * Keeps the project list received from the server, tracks which project or phase is being timed,
 * and records time samples for each working period. Picking a popup menu entry goes through
 * phaseSelected, which stops whatever is active and then toggles the chosen entry; starting
 * creates a Sample, and stopping closes it, may ask for a comment and triggers synchronizeData
 * once enough samples are unsent. getRequest builds the submit XML and remembers which samples it
 * included, so markSamplesAsSent must follow it, and removeSamples can then drop sent samples.
 * parseProjects rebuilds the project list from a server response. After deserialization,
 * setTimeTrack and then fixupAfterSerialization restore the transient links and the view.
 */
package com.calmetor.timetrack;

import com.calmetor.timetrack.model.HasStatus;
import com.calmetor.timetrack.model.Project;
import com.calmetor.timetrack.model.ProjectPhase;
import com.calmetor.timetrack.model.Sample;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProjectsAndSamplesController implements Serializable {

	private static final long serialVersionUID = 8771584877144033475L;
	/**
	 * Replaced as a whole by parseProjects; when empty, no popup menu is built.
	 */
	private List<Project> projectsList;
	/**
	 * Filled by parsePhases while parseProjects runs, then it becomes projectsList.
	 */
	private List<Project> temporaryProjectsList;
	/**
	 * Highest project list version seen so far, starting at 0; it is sent with each request, and
	 * responses carrying a lower version are ignored.
	 */
	private long projectListVersion;
	/**
	 * Transient, so it is null after deserialization until setTimeTrack is called; nearly every
	 * method here needs it.
	 */
	private transient TimeTrack timetrack;
	/**
	 * Transient as well; getProjectListPopupMenu recreates it when it is null.
	 */
	private transient ActionListener projectListPopupMenuListener;
	/**
	 * Holds either a ProjectPhase or a phaseless Project, as every cast below assumes. It stays
	 * set while STOPPED so the entry can be resumed.
	 */
	private HasStatus activeProjectPhase;
	/**
	 * Set only between startNewSample and stopActiveSample.
	 */
	private Sample activeSample;
	/**
	 * Created lazily by the first sample; it holds sent and unsent samples until removeSamples
	 * prunes the sent ones.
	 */
	private List<Sample> samplesList;
	/**
	 * The samples written by the last getRequest call; markSamplesAsSent flags exactly these.
	 */
	private transient List<Sample> requestedSamples;
	private Date currentProjectBeginDate;
	static Logger logger = TimeTrack.logger;

	/**
	 * samplesList stays null here and is created by the first started sample.
	 */
	public ProjectsAndSamplesController(TimeTrack t) {
		super();
		logger.info("Setting projects controller");
		timetrack = t;
		projectsList = new ArrayList<Project>();
		setPopupMenuListener();
		
	}
	
	public void setPopupMenuListener(){
		// The listener casts the event source to DataJMenuItem, so it must only be attached to
		// those items.
		projectListPopupMenuListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				phaseSelected((DataJMenuItem) e.getSource());
			}

		};
	}
	
	public void setTimeTrack(TimeTrack tT){
		timetrack = tT;
	}
	

	/**
	 * A sample that is still running is closed first, with the comment prompt allowed. With no
	 * active entry, no sample is started, but the state is still remembered.
	 */
	private void startNewSample() {
		logger.info("Starting new sample");
		if (activeSample != null) {
			stopActiveSample(false);
		}

		if (activeProjectPhase != null) {
			if (activeProjectPhase instanceof ProjectPhase) {
				// A phase sample carries both its project and its phase; a phaseless project gets
				// a sample with the project only.
				activeSample = new Sample(
						((ProjectPhase) activeProjectPhase).getProject(),
						(ProjectPhase) activeProjectPhase);
			} else {
				activeSample = new Sample(((Project) activeProjectPhase));
			}

			activeSample.start();
			if (samplesList == null) {
				samplesList = new ArrayList<Sample>();
			}
			samplesList.add(activeSample);
		}
		timetrack.rememberState();
	}

	private void stopActiveSample(boolean skipComment) {
		logger.info("Stopping active sample");
		if (activeSample != null) {
			activeSample.stop();
			// A comment is asked for when the project forces comments or the configuration enables
			// them, unless the caller skips it; a null answer leaves the comment unchanged.
			if ((activeSample.isForceComments() || timetrack
					.getConfiguration().isCommentsEnabled()) && !skipComment) {
				String comment = timetrack.getView().askForComment();
				if (comment != null) {
					activeSample.setComment(comment);
				}
			}
			activeSample = null;
		}

		// The sample just stopped is still unsent, so it counts. Example: limit 5, four earlier
		// unsent samples plus this one gives 5, and data is synchronized.
		if (howManyNotSentSamples() >= timetrack.getConfiguration().getAutosendLimit()) {
			timetrack.synchronizeData();
		}
		timetrack.rememberState();
	}

	/**
	 * A running sample is unsent too, so it is counted.
	 */
	public int howManyNotSentSamples() {
		int i = 0;
		if (samplesList != null) {
			for (Sample s : samplesList) {
				if (!s.isSent()) {
					i++;
				}
			}
		} else {
			return i;
		}
		return i;
	}

	public void clearView() {
		logger.info("Clearing view");
		timetrack.getView().setProjectListButtonText(null, null);
		timetrack.getView().setStartStopButtonInitIcon();
		timetrack.getView().stopTimer();
		timetrack.getView().clearTimer();
		timetrack.getView().setTimerLabel("00:00:00");
	}

	/**
	 * Whatever else is running is stopped first, then the selected entry's status decides whether it
	 * is started or stopped.
	 */
	private void phaseSelected(DataJMenuItem source) {
		logger.info("Phase selected");
		Object phase = source.getProjectPhaseReference();

		// Compared by reference. Example: A is running and B is picked, so A is stopped with a
		// comment prompt; B is then INIT or STOPPED and gets started. Picking the running A itself
		// skips this stop, and the toggle below stops it once.
		if (phase != activeProjectPhase)
			stopActivePhase(false);
		timetrack.getView().clearTimer();
		if (phase instanceof ProjectPhase) {
			togglePhase((ProjectPhase) phase);
		} else {
			// Menu items only reference a ProjectPhase or a phaseless Project, so anything else is
			// taken as a Project.
			toggleProjectWithoutPhases((Project) phase);
		}

	}

	private void toggleProjectWithoutPhases(Project project) {
		logger.info("Toggling project without phases");
		// A null project is ignored.
		if (project == null) {
			return;
		}
		// Both INIT and STOPPED lead to a start.
		if (project.getStatus() == HasStatus.RUNNING) {
			stopProjectWithoutPhases(project, false);
		} else {
			startProjectWithoutPhases(project);
		}
	}

	private void startProjectWithoutPhases(Project project) {
		logger.info("Starting project without phases");
		// Resets the previous active entry, and the project of a phase, to INIT, so the menu shows
		// the new entry alone as running.
		setActivePhaseToInit();
		project.setStatus(HasStatus.RUNNING);
		// Begin date of the current working period; stopping does not clear it.
		currentProjectBeginDate = new Date();
		activeProjectPhase = project;
		timetrack.getView().setProjectListButtonText(project.getProjectName(),
				null);
		timetrack.getView().setStartStopButtonWorkingIcon();
		timetrack.getView().startTimer();
		startNewSample();
	}

	/**
	 * STOPPED keeps the project as the active entry, so the start and stop button can resume it.
	 */
	private void stopProjectWithoutPhases(Project project, boolean skipComment) {
		logger.info("Stopping project without phases");
		project.setStatus(HasStatus.STOPPED);
		timetrack.getView().setProjectListButtonText(project.getProjectName(),
				null);
		timetrack.getView().setStartStopButtonStoppedIcon();
		timetrack.getView().stopTimer();
		stopActiveSample(skipComment);
	}

	/**
	 * No-op when nothing is active. The parent project of a phase is reset too, because only the
	 * phase is passed in.
	 */
	private void setActivePhaseToInit() {
		logger.info("Setting active phase to init");
		if (activeProjectPhase == null) {
			return;
		}
		activeProjectPhase.setStatus(HasStatus.INIT);
		if (activeProjectPhase instanceof ProjectPhase) {
			ProjectPhase phase = (ProjectPhase) activeProjectPhase;
			phase.getProject().setStatus(HasStatus.INIT);
		}
		timetrack.getView().setProjectListButtonText(null, null);
	}

	private void startPhase(ProjectPhase phase) {
		logger.info("Starting phase");
		// Same order as for a phaseless project: reset the old entry, mark this one running, then
		// update the view and start the sample.
		setActivePhaseToInit();
		phase.setStatus(HasStatus.RUNNING);
		currentProjectBeginDate = new Date();
		activeProjectPhase = phase;
		timetrack.getView().setProjectListButtonText(
				phase.getProject().getProjectName(), phase.getPhaseName());
		timetrack.getView().setStartStopButtonWorkingIcon();
		timetrack.getView().startTimer();
		startNewSample();
	}

	private void stopPhase(ProjectPhase phase, boolean skipComment) {
		logger.info("Stopping phase");
		// The phase stays the active entry, so it can be resumed later.
		phase.setStatus(HasStatus.STOPPED);
		timetrack.getView().setProjectListButtonText(
				phase.getProject().getProjectName(), phase.getPhaseName());
		timetrack.getView().setStartStopButtonStoppedIcon();
		timetrack.getView().stopTimer();
		stopActiveSample(skipComment);
	}

	private void stopActivePhase(boolean skipComment) {
		logger.info("Stopping active phase");
		if (activeProjectPhase == null) {
			return;
		}
		// Only a RUNNING entry is stopped; the stopped icon is set in every case where an entry is
		// active.
		if (activeProjectPhase.getStatus() == HasStatus.RUNNING) {
			if (activeProjectPhase instanceof ProjectPhase) {
				stopPhase((ProjectPhase) activeProjectPhase, skipComment);
			} else {
				stopProjectWithoutPhases((Project) activeProjectPhase,
						skipComment);
			}
		}
		timetrack.getView().setStartStopButtonStoppedIcon();
	}

	/**
	 * Acts on the remembered entry and does nothing when there is none.
	 */
	public void toggleActivePhase() {
		logger.info("Toggling active phase");
		if (activeProjectPhase == null) {
			return;
		}

		if (activeProjectPhase instanceof ProjectPhase) {
			togglePhase((ProjectPhase) activeProjectPhase);
		} else {
			toggleProjectWithoutPhases((Project) activeProjectPhase);
		}
	}

	private void togglePhase(ProjectPhase phase) {
		logger.info("Toggling phase");
		// INIT and STOPPED phases are both started.
		if (phase.getStatus() == HasStatus.RUNNING) {
			stopPhase(phase, false);
		} else {
			startPhase(phase);
		}
	}

	public void removeSamples() {
		logger.info("Removing samples");
		// Runs from the end, so each removal only shifts entries already visited.
		for (int i = samplesList.size() - 1; i >= 0; i--) {
			if (samplesList.get(i).isSent()) {
				samplesList.remove(i);
			}
		}

	}

	public JPopupMenu getProjectListPopupMenu() {
		logger.info("Preparing project list popup menu");
		// A null result means there is nothing to show.
		if (projectsList.isEmpty()) {
			return null;
		}
		if (projectListPopupMenuListener == null){
			setPopupMenuListener();
		}

		JMenu menu;
		DataJMenuItem item;
		JPopupMenu jpm = new JPopupMenu();
		for (Project project : projectsList) {
			// A project with phases becomes a submenu of its phases; a phaseless project becomes a
			// single item.
			if (project.getPhases().size() > 0) {
				menu = new JMenu(project.getProjectName());
				for (ProjectPhase phase : project.getPhases()) {
					// The submenu icon shows the last running or stopped phase in list order.
					ImageIcon icon = null;
					if (phase.getStatus() == HasStatus.RUNNING) {
						icon = timetrack.getResources().getPopupWorkingIcon();
						menu.setIcon(icon);
					} else if (phase.getStatus() == HasStatus.STOPPED) {
						icon = timetrack.getResources().getPopupStoppedIcon();
						menu.setIcon(icon);
					} else {
						icon = timetrack.getResources().getPopupInactiveIcon();
					}
					item = new DataJMenuItem(phase.getPhaseName(), icon, phase);
					item.addActionListener(projectListPopupMenuListener);
					menu.add(item);
				}
				jpm.add(menu);
			} else {
				// The item is built with the inactive icon, which is then replaced by the icon for
				// the project's status.
				item = new DataJMenuItem(project.getProjectName(), timetrack
						.getResources().getPopupInactiveIcon(), project);
				ImageIcon icon = null;
				if (project.getStatus() == HasStatus.RUNNING) {
					icon = timetrack.getResources().getPopupWorkingIcon();
				} else if (project.getStatus() == HasStatus.STOPPED) {
					icon = timetrack.getResources().getPopupStoppedIcon();
				} else {
					icon = timetrack.getResources().getPopupInactiveIcon();
				}
				item.setIcon(icon);
				item.addActionListener(projectListPopupMenuListener);
				jpm.add(item);
			}
		}

		return jpm;
	}

	public String getRequest() {
		logger.info("Preparing request");

		// The request is a "data=" prefix followed by the XML text.
		StringBuilder sb = new StringBuilder();
		sb.append("data=");
		sb.append("<?xml version=\"1.0\" ?><SubmitReq "
				+ "xmlns=\"http://data.timetrack.eu/Message\" version=\"1.0.0\">");
		// Placing header elements
		sb.append("<userCode>");
		// Credentials and comments are escaped; platform, ids and times are appended as they are.
		sb.append(escapeXml(timetrack.getConfiguration().getUsername()));
		sb.append("</userCode><password>");
		sb.append(escapeXml(timetrack.getConfiguration().getPassword()));
		sb.append("</password>");

		sb.append("<epochtime>");
		// Seconds since the epoch, like the sample times below.
		long epoch = System.currentTimeMillis() / 1000;
		sb.append(epoch);
		sb.append("</epochtime>");

		sb.append("<projectListVersion>");
		sb.append(projectListVersion);
		sb.append("</projectListVersion>");
		// Client version definition
		sb.append("<client><type>");
		sb.append(timetrack.getConfiguration().getPlatform());
		sb.append("</type>");
		sb.append("<version>");
		sb.append(TimeTrack.APP_VERSION);
		sb.append("</version></client>");

		sb.append("<samples>");
		// A new list on each call, so only the latest request decides what markSamplesAsSent
		// flags.
		requestedSamples = new ArrayList<Sample>();
		if (samplesList != null) {
			for (Sample s : samplesList) {
				// markSamplesAsSent marks the samples listed here, so a sample stopped while the
				// server answers is sent next time. Running samples wait until they are stopped.
				if (!s.isSent() && !s.isRunning()) {
					requestedSamples.add(s);
					sb.append("<sample start=\"");
					// Milliseconds are cut to whole seconds; for example, 90500 becomes 90.
					sb.append(s.getStartTime() / 1000);
					sb.append("\" stop=\"");
					sb.append(s.getStopTime() / 1000);
					sb.append("\" comment=\"");
					sb.append(escapeXml(s.getComment()));
					sb.append("\" projectID=\"");
					sb.append(s.getProjectId());
					sb.append("\" interrupted=\"");
					// Written as 1 or 0 rather than true or false.
					sb.append(s.isInterrupted() ? "1" : "0");
					sb.append("\" projectphaseID=\"");
					sb.append(s.getPhaseId());
					sb.append("\" />");
				}
			}
		}
		sb.append("</samples>");

		sb.append("</SubmitReq>");

		return sb.toString();
	}

	// Escapes text for use in XML content and attribute values
	private static String escapeXml(Object value) {
		// String.valueOf turns null into the text "null".
		String text = String.valueOf(value);
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		// Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void markSamplesAsSent() {
		logger.info("Marking samples as sent");
		// Before any getRequest call there is nothing to mark.
		if (requestedSamples != null) {
			for (Sample s : requestedSamples) {
				s.setSent(true);
			}
		}
	}

	public void parseProjects(Document doc) {
		logger.info("Parinsg projects");
		// Checking if response is valid
		NodeList nList = doc.getElementsByTagName("projects");
		// A response without any projects element leaves the current list untouched.
		if (nList.getLength() > 0) {
			Element elem = null;
			// There may be many project lists in one response, but
			// there has to be only the fresh one
			for (int i = 0; i < nList.getLength(); i++) {
				elem = (Element) nList.item(i);

				// Each version is compared with the value stored so far, which may already have
				// been raised by an earlier element. Example: known 7, response 6 returns at once;
				// 7 or 8 go on and store the new value.
				if (elem.getAttributes().getNamedItem("projectListVersion") != null) {
					long plVersion = Long.parseLong(elem.getAttributes()
							.getNamedItem("projectListVersion").getNodeValue());
					// If response with outdated project list was received
					// then exit response handle procedure.
					if (plVersion < projectListVersion)
						return;
					// Else we must remember that we already have the newest
					// project list version
					projectListVersion = plVersion;
				}
			}
		} else {
			// Server response is invalid so we exit
			// response procedure
			return;
		}

		temporaryProjectsList = new ArrayList<Project>();
		nList = doc.getElementsByTagName("project");

		for (int i = 0; i < nList.getLength(); i++) {
			Element elem = (Element) nList.item(i);
			boolean comments = false;
			// if comments attribute is present and is true, then
			// future samples from this project will have comments
			// enabled even if comments are off in user's config
			if (elem.getAttributes().getNamedItem("comments") != null
					&& elem.getAttributes().getNamedItem("comments")
							.getNodeValue().equals("true")) {
				comments = true;
			}
			try {
				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
						"yes");
				transformer.setOutputProperty(OutputKeys.INDENT, "false");
				StringWriter sw = new StringWriter();
				StreamResult sr = new StreamResult(sw);
				transformer
						.transform(new DOMSource(elem), sr);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// Storing needed values in elucidate variables
			Element projectIdElement;
			int projectId;
			// The first projectID descendant is used; a non-numeric value makes parseInt throw,
			// leaving projectsList unchanged while projectListVersion may already be updated.
			projectIdElement = (Element) elem.getElementsByTagName("projectID").item(0);
			projectId = Integer.parseInt(timetrack
					.getCharacterDataFromElement(projectIdElement));
			// Storing needed values in elucidate variables
			Element projectNameElement;
			String projectName;
			projectNameElement = (Element) elem.getElementsByTagName("projectName").item(
					0);
			projectName = timetrack.getCharacterDataFromElement(projectNameElement);

			// Appends the project with its phases to temporaryProjectsList.
			parsePhases(elem, projectId, projectName, comments);
		}
		// Project list may have changed. Need to check if active phase
		// it still there
		// else active phase/project needs to be changed
		if (activeProjectPhase != null) {
			Project project;
			if (activeProjectPhase instanceof ProjectPhase) {
				project = ((ProjectPhase) activeProjectPhase).getProject();
			} else {
				project = (Project) activeProjectPhase;
			}
			boolean here = false;
			for (Project p : temporaryProjectsList) {
				if (p.getProjectId() == project.getProjectId()
						&& p.getProjectName().equals(project.getProjectName())) {
					here = true;
					break;
				}
			}
			if (!here) {
				if (activeProjectPhase.getStatus() == HasStatus.RUNNING) {
					// Stopped without a comment prompt, since the entry is gone from the list.
					stopActivePhase(true);
				}
				setActivePhaseToInit();
				clearView();
				activeProjectPhase = null;
			}
		}
		// The new list is used only once every project has parsed.
		projectsList = temporaryProjectsList;
	}

	/**
	 * Needs setTimeTrack first, because it uses the view. A RUNNING entry resumes its timer, a
	 * STOPPED one is dropped and the view is cleared, and an INIT entry is left as it is.
	 */
	public void fixupAfterSerialization() {
		logger.info("Fixing after serialization");
		if (activeProjectPhase != null){
			if (activeProjectPhase.getStatus() == HasStatus.RUNNING) {
				// A phase still running when state was saved resumes with the same sample, which
				// is flagged as interrupted. This assumes a sample exists whenever the status is
				// RUNNING.
				activeSample.setInterrupted(true);
				activeProjectPhase.setStatus(HasStatus.RUNNING);
				if (activeProjectPhase instanceof ProjectPhase) {
					timetrack.getView().setProjectListButtonText(
							((ProjectPhase) activeProjectPhase).getProject()
									.getProjectName(),
							((ProjectPhase) activeProjectPhase).getPhaseName());
				} else {
					timetrack.getView().setProjectListButtonText(
							((Project) activeProjectPhase).getProjectName(), null);
				}
				timetrack.getView().setStartStopButtonWorkingIcon();
				timetrack.getView().startTimer();
			} else if (activeProjectPhase.getStatus() == HasStatus.STOPPED) {
				setActivePhaseToInit();
				activeProjectPhase = null;
				clearView();
			}
		}
	}

	/**
	 * getElementsByTagName searches all descendants, not only direct children.
	 */
	private void parsePhases(Element parentNode, int projectId,
			String projectName, boolean comments) {
		logger.info("Parsing phases");
		List<ProjectPhase> tmpPhases = new ArrayList<ProjectPhase>();
		NodeList phases = parentNode.getElementsByTagName("projectphase");
		for (int k = 0; k < phases.getLength(); k++) {
			Element phaseElem = (Element) phases.item(k);
			Element projectPhaseIdElement = (Element) phaseElem
					.getElementsByTagName("projectphaseID").item(0);
			int phaseId = Integer.parseInt(timetrack
					.getCharacterDataFromElement(projectPhaseIdElement));
			Element projectPhaseNameElement = (Element) phaseElem
					.getElementsByTagName("projectphaseName").item(0);
			String phaseName = timetrack
					.getCharacterDataFromElement(projectPhaseNameElement);
			// Each phase is created without a project, because the Project constructor takes the
			// finished phase list; they are linked to it below.
			tmpPhases.add(new ProjectPhase(phaseId, phaseName, null));
		}
		Project p = new Project(projectId, projectName, comments, tmpPhases);

		for (ProjectPhase ph : tmpPhases) {
			ph.setProject(p);
		}
		temporaryProjectsList.add(p);
	}

	public void setCurrentProjectBeginDate(Date d) {
		currentProjectBeginDate = d;
	}

	public Date getCurrentProjectBeginDate() {
		return currentProjectBeginDate;
	}

	/**
	 * JMenuItem extension. It holds reference to object it represents in menu
	 * 
	 */
	private class DataJMenuItem extends JMenuItem implements Serializable {
		private static final long serialVersionUID = -3302137100675004544L;
		/**
		 * A Project or ProjectPhase; phaseSelected uses its type to pick the toggle.
		 */
		private Object projectPhaseReference;

		public DataJMenuItem(String string, Icon icon, Object ppReference) {
			super(string);
			setIcon(icon);
			projectPhaseReference = ppReference;
		}

		public Object getProjectPhaseReference() {

			return projectPhaseReference;
		}

	}
}
