package com.calmetor.timetrack;

import static org.junit.Assert.*;

import com.calmetor.timetrack.configurationscreen.ConfigurationScreenModel;
import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.datamodel.Response;
import com.calmetor.timetrack.mainscreen.MainScreenException;
import com.calmetor.timetrack.mainscreen.MainScreenModel;
import com.calmetor.timetrack.server.TimeTrackServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet's model jobs inside MicroEmulator (RMS, Connector), against the server stand-in.
 */
public class MidletJobsTest {

    private TimeTrackServer server;
    private String url;

    @BeforeClass
    public static void startHost() throws Exception {
        MidpHost.start();
    }

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("tt-server").toFile();
        File data = new File(dir, "data.txt");
        Files.writeString(data.toPath(), "user anna secret\nprojectListVersion 5\nproject 7 plain Alpha\n"
                + "phase 7 71 Design\nphase 7 72 Build\nproject 8 plain Beta\nsetting autosend 2\n");
        server = new TimeTrackServer(data, new File(dir, "build"));
        server.start(0, 0);
        url = "http://localhost:" + server.getHttpPort() + "/process.php";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Vector names(MainScreenModel model) {
        Vector names = new Vector();
        Vector entries = model.getProjectEntryList().getProjectEntries();
        for (int i = 0; i < entries.size(); i++) {
            names.addElement(entries.elementAt(i).toString());
        }
        return names;
    }

    @Test
    public void firstStartFetchesProjectsAndSettingsAndKeepsThemInRms() throws Exception {
        MainScreenModel model = new MainScreenModel();
        model.initState();
        ConfigurationScreenModel config = new ConfigurationScreenModel();
        config.initState();
        String xml = model.fetchProjectsAndConfigurationXmlFromServer(url, "anna", "secret");
        model.loadProjects(xml);
        config.loadConfiguration(xml);
        assertEquals("[Alpha - Design, Alpha - Build, Beta]", names(model).toString());
        assertEquals(5, model.getProjectEntryList().getProjectEntryListVersion());
        assertEquals("autosend", 2, config.getThresholdEntriesCount());

        ProjectEntry beta = (ProjectEntry) model.getProjectEntryList().getProjectEntries().elementAt(2);
        model.startEntry(1000, null, beta);
        model.setLatestProjectEntryBeginTime(1000);
        model.saveState();
        config.saveState();

        MainScreenModel restarted = new MainScreenModel();
        restarted.initState();
        assertTrue(restarted.isProjectEntriesStateInitialized());
        assertEquals(names(model), names(restarted));
        assertEquals("Beta", restarted.getLatestModifiedProjectEntry().getProjectName());
        assertTrue(restarted.getLatestModifiedProjectEntry().isStarted());
        assertEquals(1000, restarted.getLatestProjectEntryBeginTime());
        ConfigurationScreenModel restartedConfig = new ConfigurationScreenModel();
        restartedConfig.initState();
        assertEquals(2, restartedConfig.getThresholdEntriesCount());
    }

    @Test
    public void stoppedEntriesGoToTheServerOnceTheThresholdIsReached() throws Exception {
        MainScreenModel model = new MainScreenModel();
        model.initTimeEntryList(new com.calmetor.timetrack.datamodel.TimeEntryList());
        model.loadProjects(model.fetchProjectsAndConfigurationXmlFromServer(url, "anna", "secret"));
        ProjectEntry design = (ProjectEntry) model.getProjectEntryList().getProjectEntries().elementAt(0);
        ProjectEntry beta = (ProjectEntry) model.getProjectEntryList().getProjectEntries().elementAt(2);

        model.startEntry(1700000000000L, null, design);
        model.stopEntry(1700000060000L, "drew <it> & more", design);
        assertNull("a stopped entry is not stopped again", model.stopEntry(1700000070000L, "x", design));
        assertFalse(model.isThresholdEntriesCountReached(2));
        model.startEntry(1700000100000L, null, beta);
        model.stopEntry(1700000190000L, "", beta);
        assertTrue(model.isThresholdEntriesCountReached(2));

        Response response = model.sendEntriesToServer(url, "anna", "secret", 3);
        assertTrue("the server's list is newer", response.isOKAndProjectListUpdated());
        model.deleteAllStoppedEntries();
        assertFalse(model.isThresholdEntriesCountReached(-1));

        List<String> lines = Files.readAllLines(server.getSamplesFile().toPath());
        assertEquals(2, lines.size());
        assertEquals("user=anna projectID=7 projectphaseID=71 start=1700000000 stop=1700000060 "
                + "comment=\"drew <it> & more\" interrupted=0", lines.get(0));
        assertEquals("user=anna projectID=8 projectphaseID= start=1700000100 stop=1700000190 "
                + "comment=\"\" interrupted=0", lines.get(1));
        assertTrue(model.sendEntriesToServer(url, "anna", "secret", 5).isOK());
    }

    @Test
    public void aWrongPasswordEndsInTheServersMessage() throws Exception {
        MainScreenModel model = new MainScreenModel();
        try {
            model.fetchProjectsAndConfigurationXmlFromServer(url, "anna", "wrong");
            fail();
        } catch (MainScreenException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Wrong user name or password") >= 0);
        }
        model.initTimeEntryList(new com.calmetor.timetrack.datamodel.TimeEntryList());
        ProjectEntry entry = new ProjectEntry("Beta", "8");
        model.startEntry(1000, null, entry);
        model.stopEntry(2000, null, entry);
        try {
            model.sendEntriesToServer(url, "anna", "wrong", 5);
            fail();
        } catch (MainScreenException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Code = 10") >= 0);
        }
        assertFalse("nothing stored", server.getSamplesFile().exists());
        assertTrue("the entry waits for the next send", model.isThresholdEntriesCountReached(1));
    }
}
