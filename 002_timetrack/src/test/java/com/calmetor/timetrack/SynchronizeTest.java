/*
 * Runs synchronizations end to end against a TimeTrackServer fed a data file written for each
 * test. Before TimeTrackTest.start writes settings and builds TimeTrack, the JVM trust store is
 * set to the server's store and user.home to a temporary folder. Synchronizations run on threads
 * of their own. closeDialogs polls the open Swing windows and disposes message dialogs so those
 * threads can finish, and the count it returns tells how many messages were shown.
 */
package com.calmetor.timetrack;

import static org.junit.Assert.*;

import com.calmetor.timetrack.server.TimeTrackServer;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Synchronize job end to end against the server stand-in, started on free ports.
 */
public class SynchronizeTest {

	private TimeTrackServer server;
	private File dir;
	private TimeTrack timetrack;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("tt-server").toFile();
		File data = new File(dir, "data.txt");
		// User anna with password secret, list version 5, project 7 with phase 71 and project 8
		// are what the assertions below expect; the wrong-password test relies on only secret
		// being accepted.
		Files.writeString(data.toPath(), "user anna secret\nprojectListVersion 5\n"
				+ "project 7 plain Alpha\nphase 7 71 Design\nproject 8 plain Beta\nsetting autosend 99\n"
				+ "desktop 1.0.356 TimeTrack.jar\n");
		Files.writeString(new File(dir, "TimeTrack.jar").toPath(), "jar");
		server = new TimeTrackServer(data, new File(dir, "build"));
		server.start(0, 0);
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("user.home", Files.createTempDirectory("tt-home").toString());
	}

	@After
	public void tearDown() throws Exception {
		TimeTrackTest.close(timetrack);
		server.stop();
	}

	private TimeTrack start(String password) throws Exception {
		return TimeTrackTest.start("localhost:" + server.getHttpsPort() + "/", password, 99);
	}

	/** Closes the message dialogs shown while the thread runs, or within a second if it is null. */
	static int closeDialogs(Thread t) throws Exception {
		int closed = 0;
		// With a thread, polls every 100 ms until the thread ends; with null, it runs ten rounds,
		// about one second.
		for (int i = 0; t != null ? t.isAlive() : i < 10; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
					closed++;
				}
			}
			Thread.sleep(100);
		}
		return closed;
	}

	/** Runs a synchronization; returns how many message dialogs it showed. */
	private int synchronize() throws Exception {
		Thread t = new Thread(() -> timetrack.sendXMLData());
		t.start();
		return closeDialogs(t);
	}

	private JPopupMenu waitForProjects() throws Exception {
		for (int i = 0; i < 100; i++) {
			// Up to 100 rounds of 100 ms, about ten seconds; in these tests the menu is null until
			// a project list has been parsed.
			JPopupMenu menu = timetrack.getProjectsAndSamplesController().getProjectListPopupMenu();
			if (menu != null) return menu;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void samplesReachTheServerAndProjectsComeBack() throws Exception {
		timetrack = start("secret");
		JPopupMenu menu = waitForProjects();
		assertNotNull("projects loaded by the synchronization at start", menu);
		Thread.sleep(3000); // the start's synchronization flashes its icon
		JMenu alpha = (JMenu) menu.getComponent(0);
		assertEquals("Alpha", alpha.getText());
		// In seconds, like start and stop in the samples file; the 1100 ms wait below makes stop
		// at least start + 1.
		long before = System.currentTimeMillis() / 1000;
		alpha.getItem(0).doClick();
		Thread.sleep(1100);
		timetrack.startStopButtonClicked();
		long after = System.currentTimeMillis() / 1000;
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		assertEquals(1, c.howManyNotSentSamples());

		Thread t = new Thread(() -> timetrack.sendXMLData());
		int[] whileBusy = new int[1];
		// While the test holds the server's monitor the request stays unanswered, so the first
		// sample is still unsent when the event thread records a second one, which is why
		// whileBusy expects 2.
		synchronized (server) { // the stand-in answers once this lock is free
			t.start();
			Thread.sleep(2500);
			SwingUtilities.invokeLater(() -> { // the user records another sample meanwhile
				timetrack.startStopButtonClicked();
				timetrack.startStopButtonClicked();
				// This sleep holds the event thread after the lock is freed; the count stays 2
				// only if the reply's marking of sent samples waits for the event thread.
				try { Thread.sleep(1500); } catch (InterruptedException e) { }
				whileBusy[0] = c.howManyNotSentSamples();
			});
		}
		assertEquals(0, closeDialogs(t));
		assertEquals("changed on the event thread alone", 2, whileBusy[0]);
		// The second sample was recorded after the request was built, so it stays unsent.
		assertEquals("the sample that was sent is marked", 1, c.howManyNotSentSamples());
		List<String> lines = Files.readAllLines(server.getSamplesFile().toPath());
		assertEquals(1, lines.size());
		String line = lines.get(0);
		assertTrue(line, line.startsWith("user=anna projectID=7 projectphaseID=71 start="));
		long start = Long.parseLong(line.replaceAll(".* start=(\\d+) .*", "$1"));
		long stop = Long.parseLong(line.replaceAll(".* stop=(\\d+) .*", "$1"));
		assertTrue(start >= before && stop <= after && stop >= start + 1);
		assertTrue(line, line.endsWith("comment=\"\" interrupted=0"));

		// the list version is up to date now: code 0, and the list stays
		synchronize();
		assertEquals(0, c.howManyNotSentSamples());
		assertNotNull(c.getProjectListPopupMenu());
		assertEquals(2, c.getProjectListPopupMenu().getComponentCount());
	}

	@Test
	public void anUpdateIsDownloadedOverHttpsAlone() throws Exception {
		timetrack = start("secret");
		// A plain http URL: the test expects update to fetch nothing from it, so no TimeTrack.jar
		// appears in the working folder.
		timetrack.getConfiguration().setUpdateURL("http://localhost:" + server.getHttpPort() + "/TimeTrack.jar");
		File jar = new File("TimeTrack.jar");
		try {
			timetrack.update();
			assertFalse(jar.exists());
		} finally {
			jar.delete();
		}
	}

	@Test
	public void aWrongPasswordStoresNothing() throws Exception {
		timetrack = start("wrong");
		Thread.sleep(1500);
		// closeDialogs(null) polls for only about a second, so a message shown later would not be
		// counted.
		assertEquals("the server's message at start", 1, closeDialogs(null));
		ProjectsAndSamplesController c = timetrack.getProjectsAndSamplesController();
		assertNull(c.getProjectListPopupMenu());
		// Loads the list locally so there is something to click; component 1 of the menu is Beta.
		c.parseProjects(TimeTrackTest.xml(TimeTrackTest.PROJECTS));
		((JMenuItem) c.getProjectListPopupMenu().getComponent(1)).doClick();
		timetrack.startStopButtonClicked();
		assertEquals(1, synchronize());
		assertEquals("samples stay unsent", 1, c.howManyNotSentSamples());
		assertFalse(server.getSamplesFile().exists());
	}
}
