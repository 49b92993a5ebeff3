package com.calmetor.timetrack;

import com.calmetor.timetrack.model.Response;
import com.calmetor.timetrack.view.TimeTrackView;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Desktop tool to track your time and send it to the project server.
 */

public class TimeTrack {
	public static final String APP_VERSION = "1.0.356";
	static Logger logger = Logger.getLogger("com.calmetor.timetrack");
	private TimeTrackView view;
	private TimeTrackResources resources;
	private TimeTrackConfiguration configuration;
	private ProjectsAndSamplesController projectsAndSamplesController;
	private ResourceBundle gettext;
	private ServerSocket serverSocketAllowingOneInstance;
	
	/**
	 * Trying to load persisted configuration, projects and samples data. Creating a view (JFrame, 
	 * see TimeTrackView) and resources (see TimeTrackResources).
	 * Checking credentials (see checkCredentials) to connect with time tracking server and synchronizing
	 * data or asking for credentials.
	 * 
	 * Settings are stored with ObjectOutputStream, so after deserialization
	 * projectsAndSamplesController.fixupAfterSerialization() is called to restore its state.
	 */
	public TimeTrack() {
		logger.info("Starting");
		if (!allowOneInstance()) {
			logger.warning("Already running");
			return;
		}
		loadTranslations();
		try {
			File f = new File(System.getProperty("user.home") + File.separator + ".timetrack-settings.ini");
			if (!f.canRead()) {
				logger.warning("Cannont read file in user.home. Trying local directory");
				f = new File(".timetrack-settings.ini");
				if (f.exists() && !f.canWrite()) {
					logger.severe("Cannot create .ini file. Exiting");
					System.exit(1);
				}
			}
			FileInputStream fileinput = new FileInputStream(f);
			ObjectInputStream objectinput = new ObjectInputStream(fileinput);
			try { 
				configuration = (TimeTrackConfiguration) objectinput.readObject();
			} catch (Exception e) { logger.info("Reading TimeTrackConfiguration: "+e.getMessage());	}
			try {
				projectsAndSamplesController = (ProjectsAndSamplesController) objectinput.readObject();
			} catch (Exception e) { logger.info("Reading projects and samples: "+e.getMessage());	}
			try {
				projectsAndSamplesController.setTimeTrack(this);
			} catch (Exception e) { logger.info("Setting TimeTrack: "+e.getMessage());	}
			objectinput.close();
		} catch (Exception e) {
			logger.severe("Loading settings: "+e.getMessage());
		} finally {
			if (configuration == null)
				configuration = new TimeTrackConfiguration();
			if (projectsAndSamplesController == null)
				projectsAndSamplesController = new ProjectsAndSamplesController(this);
		}
		resources = new TimeTrackResources(this);
		view = new TimeTrackView(this);
		view.initUI();
		projectsAndSamplesController.fixupAfterSerialization();
		if (checkCredentials()) {
			synchronizeData();
		} else {
			view.askForCredentials(false);
		}
	}
	
	/**
	 * 
	 * @return true if there are credentials to connect with server
	 */
	private boolean checkCredentials() {
		logger.info("Checking credentials");
		if (!configuration.hasCredentials()) {
			logger.info("No credentials");
			return false;
		}
		logger.info("Got credentials");
		return true;		
	}
	
	/**
	 * called when credentials were changed from 'configuration window'
	 * 
	 * @param username
	 * @param password
	 * @return true if credentials were changed
	 */
	public boolean setNewCredentials(String username, String password) {
		logger.info("Setting new credentials");
		if (username.equals(configuration.getUsername()) && password.equals(configuration.getPassword())) {
			view.usernameChanged();
			return false;
		}
		logger.info("Credentials changed");
		if (projectsAndSamplesController.howManyNotSentSamples() != 0) {
			if (!username.equals(configuration.getUsername()) && view.askForRemovingSamples() ) {
				projectsAndSamplesController.removeSamples();
			} else if (!username.equals(configuration.getUsername())) {
				return false;
			}
		}
		if (!username.equals(configuration.getUsername())) {
			projectsAndSamplesController = new ProjectsAndSamplesController(this);
			projectsAndSamplesController.clearView();
		}
		configuration.setUsername(username);
		configuration.setPassword(password);
		view.usernameChanged();
		return true;
	}
	
	/**
	 * Sends projects, samples and credentials to the server in the background
	 * (see sendXMLData)
	 */
	public void synchronizeData() {
		logger.info("Synchronizing");
		new SwingWorker<Boolean, Void>() {
			@Override
		    protected Boolean doInBackground() throws Exception {
				sendXMLData();
				return true;
			}
		}.execute();
	}
	
	/**
	 * Called on synchronize data. Using parseResponse method to 
	 * read server response (see parseResponse method). The request is read from the controller on
	 * the event thread, as the user changes the controller there.
	 */
	public void sendXMLData() {
		try {
			logger.info("Preparing to send XML");
			view.setSynchronizeButtonWorkingIcon();	
			Thread.sleep(1000);	
			logger.info("Creating hostname verifier");
			HttpsURLConnection.setDefaultHostnameVerifier((new TimeTrackHostnameVerifier()).getHostnameVerifier());
			checkCredentials();
			String path = "https://" + configuration.getHost() + configuration.getUrl();	
			logger.info("Opening connection");
			HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			FutureTask<String> request = new FutureTask<String>(projectsAndSamplesController::getRequest);
			SwingUtilities.invokeAndWait(request);
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
			wr.write(request.get());
			wr.flush();
			wr.close();
			logger.info("Request sent");
			try (InputStream response = conn.getInputStream()) {
				if (parseResponse(response)) {
					flashSynchronizeIcon(true);
					SwingUtilities.invokeAndWait(this::saveIniFile);
				}
			}
		} catch (Exception e) {
			logger.severe("While sending XML: "+e.getMessage());
			flashSynchronizeIcon(false);
		}
	}
	
	/**
	 * flashes the success/error icon twice and changes back to
	 * inactive synchronize icon on gui
	 * 
	 * @param success 
	 */
	private void flashSynchronizeIcon(boolean success) {
		try {
			for (int i=0;i<2;i++) {
				if (success) view.setSynchronizeButtonSuccesIcon();
				else view.setSynchronizeButtonErrorIcon();
				Thread.sleep(500);
				view.setSynchronizeButtonInactiveIcon();
				Thread.sleep(500);
			}
		} catch (Exception e) {
			logger.severe("While flashing icon: "+e.getMessage());
		}
	}
	
	/**
	 * Parsing server response and informing user about synchronization status.
	 * Nodes in response are:
	 * 		<code>result </code>
	 * 		<code>inisettings </code>
	 * 		<code>msg </code>
	 * Projects are parsed by projectsAndSamplesController.parseProjects, on the event thread.
	 * 
	 * @return false on authentication error or an unreadable response, true otherwise
	*/
	private boolean parseResponse(InputStream xml_stream) {
		try {
			logger.info("Preparing to parse response");
			logger.info("Creating document");
			DocumentBuilderFactory dbf_xml = DocumentBuilderFactory.newInstance();
			dbf_xml.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf_xml.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf_xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf_xml.newDocumentBuilder();
			Document doc = db.parse(xml_stream);
			doc.getDocumentElement().normalize();
			int updateTimestamp = -1;
			String updateUrl = "";
			int packageVersion = 0;
			boolean removeSamples = false;
			boolean forceUpdate = false;
			boolean updateSuggest = false;
			logger.info("Getting nodes");
			Node r = doc.getElementsByTagName("result").item(0);
			int code = Integer.parseInt(r.getAttributes().getNamedItem("code").getNodeValue());
			removeSamples = r.getAttributes().getNamedItem("removeSamples").getNodeValue().equals("true");
			if (r.getAttributes().getNamedItem("forcedUpdateUrl") != null) {
				logger.info("We're forced to update");
				forceUpdate = true;
				String forcedUpdateUrl = r.getAttributes().getNamedItem("forcedUpdateUrl").getNodeValue();
				configuration.setUpdateURL(forcedUpdateUrl);
			}
			if (r.getAttributes().getNamedItem("updateUrl") != null) {
				logger.info("We're suggested to update");
				updateSuggest = true;
				String suggestedUpdateUrl = r.getAttributes().getNamedItem("updateUrl").getNodeValue();
				configuration.setUpdateURL(suggestedUpdateUrl);
			}
			
			NodeList inisettings_node = doc.getElementsByTagName("inisettings").item(0).getChildNodes();
			
			for (int i = 0; i < inisettings_node.getLength(); i++) {
				Node node = inisettings_node.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String settingName = node.getAttributes().getNamedItem("var").getNodeValue();
				String settingValue = node.getAttributes().getNamedItem("value").getNodeValue();
				if (settingName.equals("host")) {
					configuration.setHost(settingValue);
				}
				else if (settingName.equals("url")) {
					configuration.setUrl(settingValue);
				}
				else if (settingName.equals("autosend"))
					configuration.setAutosendLimit(Integer.parseInt(settingValue));
			}
			
			// getting messages
			NodeList l = doc.getElementsByTagName("msg");
			for (int i = 0; i < l.getLength(); i++ ) {
				String mes = getCharacterDataFromElement((Element) l.item(i));
				JOptionPane.showMessageDialog(view, getTranslation(mes), "", JOptionPane.PLAIN_MESSAGE);
			}			
			if (code == Response.AUTH_ERROR_N_Y) { // authentication error
				logger.info("Authentication error");
				flashSynchronizeIcon(false);
				return false;
			}
			// updating samples
			final boolean remove = removeSamples;
			SwingUtilities.invokeAndWait(() -> {
				projectsAndSamplesController.markSamplesAsSent();
				if (remove) projectsAndSamplesController.removeSamples();
				projectsAndSamplesController.parseProjects(doc);
			});
			
			if (updateSuggest && view.askForUpdate()) {
				update();
			}
			
			if (forceUpdate) {
				update();
			}
			
			if ((!updateSuggest)&&(!forceUpdate)) configuration.setUpdateURL(null);
			view.updateAvailable();
			
			logger.info("Response parsed!");
			return true;
		} catch (Exception e) {
			logger.severe("While parsing response: "+e.getMessage());
			flashSynchronizeIcon(false);
		}
		return false;
	}
	
	/**
	 * 
	 * This one is used during parsing response XML
	 * @param e
	 * @return the text node of this node
	 */
	public String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    if (child instanceof CharacterData) {
	       CharacterData cd = (CharacterData) child;
	       return cd.getData();
	    }
	    return "";
	}
	
	public void projectButtonListClicked(int x, int y, boolean changePhase) {
		view.showProjectsList(projectsAndSamplesController.getProjectListPopupMenu(), x, y, changePhase);
	}

	public ProjectsAndSamplesController getProjectsAndSamplesController() {
		return projectsAndSamplesController;
	}
	
	/**
	 * When you click start/stop button in main window, TimeTrackView is calling this method
	 */
	public void startStopButtonClicked() {
		projectsAndSamplesController.toggleActivePhase();
	}
	
	/**
	 * Opening a ServerSocket listening for some port, 
	 * so user cannot run second instance of TimeTrack
	 * @return true if new instance creation possible
	 */
	private boolean allowOneInstance() {
		try {
			serverSocketAllowingOneInstance = new ServerSocket(25490);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Loading resource bundle which contains application text in various languages
	 * resource bundle has name "Messages"
	 */
	private void loadTranslations() {
		logger.info("Loading translations");
		try {
			gettext = ResourceBundle.getBundle("Messages");
		} catch (Exception e) {
			logger.warning("While loading translations: "+e.getMessage());
			logger.log(Level.WARNING, "", e);
		}
		if (gettext==null) {
			try {
				gettext = ResourceBundle.getBundle("Messages", new Locale("en", "US"));
			} catch (Exception e) {
				logger.warning("While loading US translations: "+e.getMessage());
			}
		}
	}

	/**
	 * 
	 * @return TimeTrackResources resources for this object
	 */
	public TimeTrackResources getResources() {
		return resources;
	}

	/**
	 * 
	 * @return TimeTrackConfiguration configuration for this object
	 */
	public TimeTrackConfiguration getConfiguration() {
		return configuration;
	}
	
	/**
	 * 
	 * @param msg
	 * @return translation for message in application's default locale
	 */
	public String getTranslation(String msg) {
		if (gettext != null) {
			try {
				return gettext.getString(msg);
			} catch (Exception e) {
				return msg;
			}
		} else {
			return msg;
		}
	}
	
	/**
	 * Downloads TimeTrack.jar from the update URL into the current directory,
	 * saves settings and restarts the application. Only an https URL is taken, so the jar comes
	 * from a server whose certificate and host name were checked.
	 */
	public void update() {
		logger.info("Updating");
		try {
			if (configuration.getUpdateURL()==null)
				return;
			String ttdir = null;
			File f = new File(".");
			try {
				ttdir = f.getCanonicalPath();
			} catch (Exception e) {
				logger.severe("While getting path in update: "+e.getMessage());
			}
			logger.info("Getting update url");
			URL updateurl = new URL(configuration.getUpdateURL());
			if (!updateurl.getProtocol().equals("https"))
				return;
			URLConnection updateconn = updateurl.openConnection();
			try (InputStream is = updateconn.getInputStream();
	        		BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(ttdir+"/TimeTrack.jar"))) {
	        byte[] buffer = new byte[1024*10];
	        int read;
	        logger.info("Reading file");
	        while((read = is.read(buffer)) != -1) {
	        	fOut.write(buffer, 0, read);
	        	fOut.flush();
	        }
	        fOut.flush();
			}
	        saveIniFile();
	        logger.info("Restarting app");
	        Desktop.getDesktop().open(new File(ttdir+"/TimeTrack.jar"));
	        logger.info("Exiting");
	        System.exit(0);
		} catch (Exception e) {
			logger.severe("GWhile updating: "+e.getMessage());
		}
	}
	
	/**
	 * Trying to save ini file. 
	 * In case of errors trying to save in current directory.
	 * If saving fails, the error is logged
	 */
	private void saveIniFile() {
		logger.info("Saving ini file");
		try {
			File inifile = new File(System.getProperty("user.home")+File.separator+".timetrack-settings.ini");
			if (!inifile.createNewFile() && !inifile.canWrite()) {
				logger.warning("Cannot access user.home");
				logger.info("Trying local directory");
				inifile = new File(".timetrack-settings.ini");
			}
			try (FileOutputStream fileOut = new FileOutputStream(inifile);
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
			objectOut.writeObject(configuration);
			objectOut.writeObject(projectsAndSamplesController);
			}
		} catch (Exception e) {
			logger.severe("While saving ini file: "+e.getMessage());
			logger.log(Level.SEVERE, "", e);
		}
	}
	
	/**
	 * closing application
	 */
	public void quit() {
		logger.info("Quitting app");
		saveIniFile();
		view.dispose();
		logger.info("BYE");
		System.exit(0);
	}
	
	/**
	 * Saving current state
	 */
	public void rememberState() {
		logger.info("Remembering state");
		saveIniFile();
	}
	
	/**
	 * @return TimeTrackView the view of this object
	 */
	public TimeTrackView getView() {
		return view;
	}
	
	/**
	 * This method is called on program start.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length>0 && args[0].indexOf("log")!=-1) {
			ConsoleHandler console = new ConsoleHandler();
			logger.addHandler(console);
			logger.setLevel(Level.ALL);
			console.setFormatter(new SimpleFormatter());
			logger.info("Logging enabled");
		}
		new TimeTrack();
	}

}
