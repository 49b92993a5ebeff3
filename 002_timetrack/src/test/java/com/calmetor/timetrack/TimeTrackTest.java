/*
 * Drives TimeTrack's desktop jobs through the objects its constructor builds, with user.home in a
 * temporary folder for each test. setUp's accept thread closes each connection at once, so a
 * synchronization never gets a reply. start writes a serialized TimeTrackConfiguration as the
 * settings file before constructing TimeTrack, which reads it. close frees the socket TimeTrack
 * holds to allow one instance and disposes its view, so another instance can start afterwards.
 * Projects come from parseProjects with PROJECTS rather than from a server, and item finds menu
 * entries by their text.
 */
package com.calmetor.timetrack;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The desktop's jobs through TimeTrack as main() builds it, with user.home in a temporary folder.
 * A plain socket stands where the server would be, so that each synchronize attempt is counted.
 */
public class TimeTrackTest {

	/**
	 * A version 5 list: Alpha (7) with phases Design (71) and Build (72), and Beta (8) without
	 * phases. Tests replace the version attribute to try older and newer lists.
	 */
	static final String PROJECTS = "<response><projects projectListVersion=\"5\">"
			+ "<project><projectID>7</projectID><projectName>Alpha</projectName><projectphases>"
			+ "<projectphase><projectphaseID>71</projectphaseID><projectphaseName>Design</projectphaseName></projectphase>"
			+ "<projectphase><projectphaseID>72</projectphaseID><projectphaseName>Build</projectphaseName></projectphase>"
			+ "</projectphases></project>"
			+ "<project><projectID>8</projectID><projectName>Beta</projectName></project>"
			+ "</projects></response>";

	private ServerSocket fakeServer;
	private final AtomicInteger connections = new AtomicInteger();
	private TimeTrack timetrack;

	@Before
	public void setUp() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("tt-home").toString());
		fakeServer = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try {
					// accept throws once tearDown closes fakeServer, and the empty catch then ends
					// the loop and the thread.
					while (true) {
						Socket s = fakeServer.accept();
						connections.incrementAndGet();
						s.close();
					}
				} catch (Exception e) { }
			}
		};
		// Daemon, so a thread blocked in accept never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void tearDown() throws Exception {
		close(timetrack);
		fakeServer.close();
	}

	private TimeTrack start(int autosendLimit) throws Exception {
		return start("localhost:" + fakeServer.getLocalPort() + "/", "secret", autosendLimit);
	}

	/** Writes a settings file with credentials, host and autosend limit, then starts TimeTrack. */
	static TimeTrack start(String host, String password, int autosendLimit) throws Exception {
		TimeTrackConfiguration conf = new TimeTrackConfiguration();
		conf.setUsername("anna");
		conf.setPassword(password);
		conf.setAutosendLimit(autosendLimit);
		conf.setHost(host);
		// The settings file is a serialized TimeTrackConfiguration read by TimeTrack's
		// constructor, so it must be written under the already redirected user.home before new
		// TimeTrack() runs.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				new File(System.getProperty("user.home"), ".timetrack-settings.ini")));
		out.writeObject(conf);
		out.close();
		return new TimeTrack();
	}

	static void close(TimeTrack tt) throws Exception {
		if (tt == null) return;
		// Read by reflection because the field is private; closing it lets a later TimeTrack
		// start, where it would otherwise stop at once (see aSecondCopyStopsAtOnce).
		Field f = TimeTrack.class.getDeclaredField("serverSocketAllowingOneInstance");
		f.setAccessible(true);
		((ServerSocket) f.get(tt)).close();
		// A copy that stopped at start has no view, so it is checked first.
		if (tt.getView() != null) tt.getView().dispose();
	}

	static Document xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(s.getBytes("UTF-8")));
	}

	/**
	 * Returns the top entry named project, or with a phase the entry of that name in its submenu,
	 * and null when none matches; a project given with a phase must be a JMenu, or the cast fails.
	 */
	private JMenuItem item(String project, String phase) {
		JPopupMenu menu = timetrack.getProjectsAndSamplesController().getProjectListPopupMenu();
		for (int i = 0; i < menu.getComponentCount(); i++) {
			JMenuItem m = (JMenuItem) menu.getComponent(i);
			if (m.getText().equals(project)) {
				if (phase == null) return m;
				JMenu sub = (JMenu) m;
				for (int k = 0; k < sub.getItemCount(); k++)
					if (sub.getItem(k).getText().equals(phase)) return sub.getItem(k);
			}
		}
		return null;
	}

	private int samples(String request) {
		// Counts occurrences: with limit -1 trailing empty parts are kept, so n occurrences give n
		// + 1 parts, for example two "<sample " give 3 parts and a result of 2.
		return request.split("<sample ", -1).length - 1;
	}

	private void waitForConnections(int n) throws Exception {
		// Waits at most about ten seconds and returns without failing; callers assert the count
		// themselves.
		for (int i = 0; i < 100 && connections.get() < n; i++) Thread.sleep(100);
	}

	@Test
	public void choosingPhasesAndTheStartStopButtonRecordSamples() throws Exception {
		timetrack = start(99);
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		c.parseProjects(xml(PROJECTS));
		long before = System.currentTimeMillis() / 1000;
		item("Alpha", "Design").doClick();
		assertEquals(1, c.howManyNotSentSamples());
		assertEquals("a running sample is not sent", 0, samples(c.getRequest()));
		// Choosing another phase stops Design, so its sample enters the request while Build runs.
		item("Alpha", "Build").doClick();
		String request = c.getRequest();
		long after = System.currentTimeMillis() / 1000;
		assertEquals(1, samples(request));
		assertTrue(request.contains("projectID=\"7\"") && request.contains("projectphaseID=\"71\""));
		assertTrue(request.contains("comment=\"\"") && request.contains("interrupted=\"0\""));
		assertTrue(request.contains("<userCode>anna</userCode><password>secret</password>"));
		// (?s) lets the dot span line breaks; with a single sample in the request, the greedy
		// match picks its start value.
		long start = Long.parseLong(request.replaceAll("(?s).*start=\"(\\d+)\".*", "$1"));
		// before and after are in seconds, so this holds only if the request carries start in
		// seconds too.
		assertTrue(start >= before && start <= after);

		timetrack.startStopButtonClicked(); // pauses Build
		assertEquals(2, samples(c.getRequest()));
		timetrack.startStopButtonClicked(); // resumes Build
		assertEquals(3, c.howManyNotSentSamples());
		assertEquals(2, samples(c.getRequest()));

		c.markSamplesAsSent();
		assertEquals("only the running sample stays unsent", 1, c.howManyNotSentSamples());
		assertEquals(0, samples(c.getRequest()));
		// removeSamples drops the sent ones; choosing Beta stops the resumed Build, so the request
		// holds only that sample, with phase 72.
		c.removeSamples();
		item("Beta", null).doClick();
		request = c.getRequest();
		assertEquals("sent samples were removed", 1, samples(request));
		assertTrue(request.contains("projectphaseID=\"72\""));
	}

	@Test
	public void autosendFiresWhenUnsentSamplesReachTheLimit() throws Exception {
		timetrack = start(2);
		waitForConnections(1); // the synchronization at start
		Thread.sleep(500);
		// Taken half a second after the first connection, so any late connection from the start is
		// in the baseline.
		int atStart = connections.get();
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		c.parseProjects(xml(PROJECTS));
		item("Beta", null).doClick();
		// With a limit of 2, this first stopped sample leaves one unsent, below the limit.
		timetrack.startStopButtonClicked();
		Thread.sleep(2000);
		assertEquals("one unsent sample is below the limit", atStart, connections.get());
		// Starting and stopping again brings the unsent samples to two, which reaches the limit,
		// so one more connection is expected.
		timetrack.startStopButtonClicked();
		timetrack.startStopButtonClicked();
		waitForConnections(atStart + 1);
		assertEquals(atStart + 1, connections.get());
	}

	@Test
	public void settingsFileKeepsARunningPhaseAndFlagsItInterrupted() throws Exception {
		timetrack = start(99);
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		c.parseProjects(xml(PROJECTS));
		item("Alpha", "Build").doClick();
		timetrack.getConfiguration().setWindowX(40);
		timetrack.getConfiguration().setAlwaysOnTop(true);
		timetrack.rememberState();
		close(timetrack);

		// The new instance reads the saved file: the window settings and the still-running Build,
		// which is counted as unsent; the click stops it, and the request then flags it as
		// interrupted.
		timetrack = new TimeTrack();
		assertEquals("anna", timetrack.getConfiguration().getUsername());
		assertEquals(40, timetrack.getConfiguration().getWindowX());
		assertTrue(timetrack.getView().isAlwaysOnTop());
		c = timetrack.getProjectsAndSamplesController();
		assertEquals(1, c.howManyNotSentSamples());
		timetrack.startStopButtonClicked();
		String request = c.getRequest();
		assertEquals(1, samples(request));
		assertTrue(request.contains("interrupted=\"1\"") && request.contains("projectphaseID=\"72\""));
	}

	@Test
	public void projectListUpdatesFollowTheRules() throws Exception {
		timetrack = start(99);
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		c.parseProjects(xml(PROJECTS));
		// Version 3 is older than 5, so this list, with Gamma in place of Beta, is ignored.
		c.parseProjects(xml(PROJECTS.replace("\"5\"", "\"3\"").replace("Beta", "Gamma")));
		assertNotNull("an outdated list is ignored", item("Beta", null));

		item("Beta", null).doClick();
		// Version 6 is newer and replaces the list, which leaves out Beta while it runs, so its
		// sample is stopped and enters the request.
		c.parseProjects(xml(PROJECTS.replace("\"5\"", "\"6\"").replace("Beta", "Gamma")));
		assertNotNull(item("Gamma", null));
		assertEquals("the running project, gone from the list, was stopped", 1, samples(c.getRequest()));
		timetrack.startStopButtonClicked();
		assertEquals("nothing is active any more", 1, c.howManyNotSentSamples());
	}

	@Test
	public void userAccountKeepsSamplesOnAPasswordChangeAndAsksOnAUserChange() throws Exception {
		timetrack = start(99);
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		c.parseProjects(xml(PROJECTS));
		item("Beta", null).doClick();
		timetrack.startStopButtonClicked();
		assertTrue(timetrack.setNewCredentials("anna", "newsecret"));
		assertSame(c, timetrack.getProjectsAndSamplesController());
		assertEquals(1, samples(c.getRequest()));
		assertTrue(c.getRequest().contains("<password>newsecret</password>"));

		// Runs on its own thread because the question about removing local samples waits in a
		// modal dialog; closeDialogs disposes it unanswered.
		Thread t = new Thread(() -> timetrack.setNewCredentials("bob", "builder"));
		t.start();
		assertEquals("Remove local samples?", 1, SynchronizeTest.closeDialogs(t));
		assertEquals("closed unanswered: nothing changes", "anna", timetrack.getConfiguration().getUsername());
		assertEquals(1, samples(c.getRequest()));
	}

	@Test
	public void aSecondCopyStopsAtOnce() throws Exception {
		timetrack = start(99);
		// The first instance still holds the single-instance socket, so the second copy builds no
		// view.
		assertNull(new TimeTrack().getView());
	}
}
