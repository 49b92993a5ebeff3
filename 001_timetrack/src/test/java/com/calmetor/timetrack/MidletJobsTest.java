/*
 * Runs each user job end to end. Each test starts a fresh TimeTrack MIDlet in MicroEmulator over
 * emptied record stores, and the MIDlet talks over HTTP to a local TimeTrackServer that reads its
 * data from a file. Screens are read and driven through ScreenUser. Results are checked in the
 * stored configuration and project list, and in the samples file the server writes. setUp runs
 * before each MIDlet start, so no stores or samples from earlier tests leak in.
 */
package com.calmetor.timetrack;

import static com.sun.lwuit.ScreenUser.*;
import static org.junit.Assert.*;

import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.datamodel.ProjectEntryList;
import com.calmetor.timetrack.midlet.TimeTrack;
import com.calmetor.timetrack.server.TimeTrackServer;
import com.calmetor.timetrack.store.RmsStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The MIDlet's jobs, each on a new TimeTrack MIDlet started in MicroEmulator the way the host
 * starts it, with empty record stores, against the server stand-in; the screens are read and
 * answered through the LWUIT stand-in's MIDP event path.
 */
public class MidletJobsTest {

    /**
     * Server data: two users, the second with a trailing list of project ids 8,9; list version 5;
     * three projects, of which Alpha and Gamma have phases and Gamma asks for comments; and an
     * autosend threshold of 2.
     */
    static final String DATA = "user anna secret\nuser bob builder 8,9\nprojectListVersion 5\n"
            + "project 7 plain Alpha\nphase 7 71 Design\nphase 7 72 Build\nproject 8 plain Beta\n"
            + "project 9 comments Gamma\nphase 9 91 Review\nsetting autosend 2\n";

    /**
     * Shared by all tests; the data file and the build directory inside it are rewritten as the
     * tests go.
     */
    private static File dir;
    private TimeTrackServer server;

    @BeforeClass
    public static void startHost() throws Exception {
        MidpHost.start();
        dir = Files.createTempDirectory("tt-server").toFile();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which is read later through getHttpPort.
        startServer(DATA, 0);
        // Removes samples sent in an earlier test, so the counts start at zero.
        new File(dir, "build/samples.txt").delete();
        // Store handles are closed before the record stores are deleted, since MIDP refuses to
        // delete an open store; the MIDlet then starts with nothing stored.
        RmsStore.Impl[] stores = {RmsStore.CONFIGURATION, RmsStore.TIMEENTRYLIST, RmsStore.PROJECTENTRIESLIST};
        for (RmsStore.Impl store : stores) {
            store.close();
        }
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passing the old port lets a restarted server answer at the address the MIDlet has already
     * stored.
     */
    private void startServer(String data, int port) throws Exception {
        File file = new File(dir, "data.txt");
        Files.writeString(file.toPath(), data);
        server = new TimeTrackServer(file, new File(dir, "build"));
        server.start(0, port);
    }

    /** Starts a new MIDlet whose stored configuration names the server and these credentials. */
    private void startMidlet(String user, String password) throws Exception {
        // The configuration is stored before startApp, so the MIDlet finds the server address and
        // credentials on its first read.
        Configuration config = Configuration.defaultConfiguration();
        config.setServerUrl("http://localhost:" + server.getHttpPort() + "/process.php");
        config.setUserName(user);
        config.setPassword(password);
        RmsStore.CONFIGURATION.storeOrUpdate(config);
        MIDletBridge.getMIDletAccess(new TimeTrack()).startApp();
    }

    private void startAsAnna() throws Exception {
        startMidlet("anna", "secret");
        // Waits for the list screen, then lets the event thread drain before the test acts.
        waitFor("", "Beta");
        settle();
    }

    private static Configuration config() throws Exception {
        return (Configuration) RmsStore.CONFIGURATION.loadFirstEntry();
    }

    /**
     * Looks the entry up by its row text in the stored list, not on screen, so state checks see
     * what was saved.
     */
    private static ProjectEntry entry(String row) throws Exception {
        List<?> entries = ((ProjectEntryList) RmsStore.PROJECTENTRIESLIST.loadFirstEntry()).getProjectEntries();
        for (Object entry : entries) {
            if (entry.toString().equals(row)) {
                return (ProjectEntry) entry;
            }
        }
        throw new AssertionError("No entry " + row);
    }

    private List<String> samples() throws Exception {
        File file = server.getSamplesFile();
        // A missing file means the server has received no samples yet.
        return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
    }

    @Test
    public void firstStartAsksForTheLoginAndFetchesTheListAndTheConfiguration() throws Exception {
        // Without credentials, the MIDlet opens the login screen first.
        startMidlet(null, null);
        waitFor("Login", "Username");
        type("anna", "secret");
        choose("Ok");
        // Each phase gets its own row as project - phase, while Beta, which has no phases, shows
        // as the bare project name.
        waitFor("", "Alpha - Design\nAlpha - Build\nBeta\nGamma - Review\n");
        assertEquals("autosend", 2, config().getSendAfterTotalEntries());
        assertEquals("anna", config().getUserName());
    }

    @Test
    public void aWrongPasswordAtFirstStartShowsTheServersMessage() throws Exception {
        startMidlet("anna", "wrong");
        waitFor("Init error", "Wrong user name or password");
    }

    @Test
    public void choosingARowStartsItAgainStopsItAnotherSwitches() throws Exception {
        startAsAnna();
        chooseRow("Beta");
        await("Beta started", () -> entry("Beta").isStarted());
        waitFor("", " - Beta");
        chooseRow("Beta");
        await("Beta stopped", () -> entry("Beta").isStopped());
        chooseRow("Alpha - Design");
        await("Design started", () -> entry("Alpha - Design").isStarted());
        // Choosing another row while one runs stops the running one first; Beta's earlier stop and
        // Design's stop make two samples, which meets the threshold of 2 and triggers the send.
        chooseRow("Gamma - Review");
        await("Review started", () -> entry("Gamma - Review").isStarted());
        assertFalse(entry("Alpha - Design").isStarted());
        await("Design stopped by the switch, and the two stops sent", () -> samples().size() == 2);
        waitFor("", " - Gamma\nReview\n");
    }

    @Test
    public void stopsThatReachTheThresholdAreSent() throws Exception {
        startAsAnna();
        chooseRow("Beta");
        chooseRow("Beta");
        await("Beta stopped", () -> entry("Beta").isStopped());
        // One stop is below the threshold of 2, so nothing has been sent yet.
        assertEquals(List.of(), samples());
        chooseRow("Alpha - Design");
        chooseRow("Alpha - Design");
        await("two samples", () -> samples().size() == 2);
        assertTrue(samples().get(0), samples().get(0).startsWith("user=anna projectID=8 projectphaseID= start="));
        assertTrue(samples().get(1), samples().get(1).startsWith("user=anna projectID=7 projectphaseID=71 start="));
    }

    @Test
    public void updateSendsTheEntriesAndReloadsANewerList() throws Exception {
        startAsAnna();
        chooseRow("Beta");
        chooseRow("Beta");
        await("Beta stopped", () -> entry("Beta").isStopped());
        int port = server.getHttpPort();
        // The server comes back on the same port with list version 6 and a new Delta project;
        // Update sends the one stored stop and loads the newer list.
        server.stop();
        startServer(DATA.replace("projectListVersion 5", "projectListVersion 6") + "project 10 plain Delta\n", port);
        choose("Update");
        waitFor("", "Delta");
        assertEquals(1, samples().size());
        assertEquals(6, ((ProjectEntryList) RmsStore.PROJECTENTRIESLIST.loadFirstEntry()).getProjectEntryListVersion());
    }

    @Test
    public void userAccountLoadsAnotherUsersListAndCancelKeepsIt() throws Exception {
        startAsAnna();
        choose("User Account");
        waitFor("Login", "[anna]");
        type("bob", "builder");
        choose("Ok");
        // The second user's list lacks Alpha but has Gamma's phase.
        await("bob's list", () -> !shown().contains("Alpha") && shown().contains("Gamma - Review"));
        choose("User Account");
        waitFor("Login", "[bob]");
        type("anna", "secret");
        // Cancel leaves the typed credentials unused, so the second user stays configured.
        choose("Cancel");
        settle();
        assertEquals("bob", config().getUserName());
        assertFalse(shown().contains("Alpha"));
    }

    @Test
    public void commentInputToggleAsksForACommentOnStop() throws Exception {
        startAsAnna();
        choose("Turn ON comment input");
        await("the OFF command", () -> shown().contains("<Turn OFF comment input>"));
        assertTrue(config().isCommentInputIndication());
        chooseRow("Beta");
        chooseRow("Beta");
        waitFor("Comment", "Comment");
        // The comment is stored without its surrounding spaces.
        type(" checked ");
        choose("Ok");
        await("Beta stopped", () -> entry("Beta").isStopped());
        assertEquals("checked", entry("Beta").getLatestTimeEntry().getComment());

        chooseRow("Beta");
        await("Beta started", () -> entry("Beta").isStarted());
        chooseRow("Alpha - Design");
        waitFor("Comment", "Comment");
        // Closing the comment dialog during a switch cancels the switch, so Beta keeps running and
        // Design does not start.
        dismiss();
        settle();
        assertTrue("Beta keeps running", entry("Beta").isStarted());
        assertFalse(entry("Alpha - Design").isStarted());
    }

    @Test
    public void configurationOkKeepsAnEditAndCancelDropsIt() throws Exception {
        startAsAnna();
        choose("Configuration");
        waitFor("Config", "[anna]");
        String url = "http://localhost:" + server.getHttpPort() + "/x.php";
        // The fields are user, password, server address and threshold in screen order; the empty
        // threshold leaves the stored 2.
        type("bobby", "secret", url, "");
        choose("Ok");
        waitFor("", "Beta");
        assertEquals("bobby", config().getUserName());
        assertEquals(url, config().getServerUrl());
        assertEquals("an empty threshold keeps the stored one", 2, config().getSendAfterTotalEntries());
        choose("Configuration");
        waitFor("Config", "[bobby]");
        // Typed into the first field and then cancelled, so the stored user name stays the same.
        type("xx");
        choose("Cancel");
        waitFor("", "Beta");
        assertEquals("bobby", config().getUserName());
    }
}
