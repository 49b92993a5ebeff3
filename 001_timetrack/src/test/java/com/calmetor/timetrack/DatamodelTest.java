/*
 * Checks the time tracker's data rules without a running MIDP host. Each datamodel must come back
 * equal from StoreUtil's stream form, and a project entry must move between unknown, started and
 * stopped. A newer project list and the server settings must merge into the current ones, and the
 * XML request for the server and the parsed response must match. One sample response is shared,
 * and the tests derive variants from it by string replacement.
 */
package com.calmetor.timetrack;

import static org.junit.Assert.*;

import com.calmetor.timetrack.datamodel.BaseDatamodel;
import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.datamodel.ConfigurationMerger;
import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.datamodel.ProjectEntryList;
import com.calmetor.timetrack.datamodel.ProjectEntryListMerger;
import com.calmetor.timetrack.datamodel.Response;
import com.calmetor.timetrack.datamodel.Status;
import com.calmetor.timetrack.datamodel.TimeEntry;
import com.calmetor.timetrack.datamodel.TimeEntryList;
import com.calmetor.timetrack.store.StoreUtil;
import com.calmetor.timetrack.xml.XmlRequestCreator;
import com.calmetor.timetrack.xml.XmlResponseProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The MIDlet's data rules, which need no MIDP host: stored state, entry states, list and
 * configuration merges, and the XML the server gets and gives.
 */
public class DatamodelTest {

    /**
     * Server reply used by several tests: a result code with removeSamples, a message, two
     * settings, and project list version 9 with Alpha (one phase, Design) and Beta (no phases,
     * comments flag). Replacing "9" with "10" changes only the version, since no other quoted
     * value is 9.
     */
    static final String RESPONSE = "<response><result code=\"1\" removeSamples=\"true\"/><msg>Hello</msg>"
            + "<inisettings><inisetting var=\"autosend\" value=\"7\"/><inisetting var=\"host\" value=\"h.example\"/>"
            + "</inisettings><projects projectListVersion=\"9\"><project><projectID>7</projectID>"
            + "<projectName>Alpha</projectName><projectphases><projectphase><projectphaseID>71</projectphaseID>"
            + "<projectphaseName>Design</projectphaseName></projectphase></projectphases></project>"
            + "<project comments=\"true\"><projectID>8</projectID><projectName>Beta</projectName></project>"
            + "</projects></response>";

    /**
     * Writes the model through StoreUtil into a byte array, then reads the bytes back through
     * StoreUtil, so the result shows what a stored record restores.
     */
    private static BaseDatamodel roundTrip(BaseDatamodel model) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StoreUtil.writeBaseDatamodel(new DataOutputStream(bytes), model);
        return StoreUtil.readBaseDatamodel(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), model);
    }

    @Test
    public void everyDatamodelSurvivesItsStore() throws Exception {
        Configuration config = new Configuration(3, "anna", "secret", "http://h/process.php", 4, true, 12L);
        // Both a filled and a default configuration must compare equal after the trip.
        assertEquals(config, roundTrip(config));
        assertEquals(new Configuration(), roundTrip(new Configuration()));

        ProjectEntry started = new ProjectEntry("Alpha", "7", "Design", "71");
        started.setStarted(1000, "c");
        ProjectEntry stopped = new ProjectEntry("Beta", "8");
        stopped.setStarted(2000, null);
        stopped.setStopped(3000, "done");
        Vector entries = new Vector();
        entries.addElement(started);
        entries.addElement(stopped);
        entries.addElement(new ProjectEntry("Gamma", "9"));
        ProjectEntryList list = new ProjectEntryList(2, entries, 6L);
        list.setLatestProjectEntryBeginTime(1000);
        ProjectEntryList listBack = (ProjectEntryList) roundTrip(list);
        // The list holds one started, one stopped and one never-started entry, so these checks
        // cover all three states and the stored begin time of 1000.
        assertEquals(list.toString(), listBack.toString());
        assertEquals(2, listBack.getId());
        assertEquals(1000, listBack.getLatestProjectEntryBeginTime());
        ProjectEntry startedBack = (ProjectEntry) listBack.getProjectEntries().elementAt(0);
        assertTrue(startedBack.isStarted());
        assertSame(Status.STARTED, startedBack.getStatus());
        assertEquals("Design", startedBack.getLatestTimeEntry().getPhaseName());
        ProjectEntry stoppedBack = (ProjectEntry) listBack.getProjectEntries().elementAt(1);
        assertEquals(new Long(3000), stoppedBack.getLatestTimeEntry().getStopTime());
        assertEquals("done", stoppedBack.getLatestTimeEntry().getComment());
        // Beta was built without a phase, so its phase id stays null after reading.
        assertNull(stoppedBack.getPhaseId());
        assertTrue(((ProjectEntry) listBack.getProjectEntries().elementAt(2)).isUnknownState());

        TimeEntryList times = new TimeEntryList();
        times.add(stopped.getLatestTimeEntry());
        TimeEntryList timesBack = (TimeEntryList) roundTrip(times);
        // The stopped Beta entry counts as one stopped entry after reading.
        assertEquals(1, timesBack.getTotalStoppedEntries());
        assertEquals(new Long(2000), ((TimeEntry) timesBack.getTimeEntries().elementAt(0)).getStartTime());

        // A stream holding a single zero byte reads back as null, not as a model.
        assertNull(StoreUtil.readBaseDatamodel(new DataInputStream(new ByteArrayInputStream(new byte[] {0})), config));
    }

    @Test
    public void projectEntryMovesBetweenUnknownStartedAndStopped() {
        ProjectEntry a = new ProjectEntry("Alpha", "7", "Design", "71");
        assertTrue(a.isUnknownState());
        try {
            // Stopping an entry that was never started throws IllegalStateException.
            a.setStopped(10, null);
            fail("stopping needs a start");
        } catch (IllegalStateException e) {
        }
        // The first start returns null.
        assertNull(a.setStarted(100, null));
        assertTrue(a.isStarted() && !a.isStopped());
        TimeEntry entry = a.setStopped(200, "done");
        assertTrue(a.isStopped() && !a.isStarted());
        assertEquals("71", entry.getPhaseId());
        assertEquals("Alpha - Design", a.toString());
        // Starting again after a stop returns the time entry that the stop closed, the same object
        // that setStopped returned.
        assertSame(entry, a.setStarted(300, null));

        ProjectEntry b = new ProjectEntry("Beta", "8");
        b.setStarted(250, null);
        // After the restart at 300, a is stopped at 240 while b started at 250, so a counts as
        // stopped before b; once b is stopped at 230, the answer turns false.
        a.setStopped(240, null);
        assertTrue("stopped at 240, before b started at 250", a.isStoppedBefore(b));
        b.setStopped(230, null);
        assertFalse(a.isStoppedBefore(b));
        // Once b is back in the unknown state, the comparison throws IllegalStateException.
        b.setUnknown();
        try {
            a.isStoppedBefore(b);
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void aNewListKeepsTheRunningEntryAndItsBeginTime() throws Exception {
        ProjectEntryList current = XmlResponseProcessor.fetchProjectList(RESPONSE);
        ProjectEntry beta = (ProjectEntry) current.getProjectEntries().elementAt(1);
        beta.setStarted(5000, null);
        current.setLatestProjectEntryBeginTime(5000);

        // Beta has run since 5000 when a list of version 10 with the same projects arrives; the
        // merge puts new entry objects in place but carries over the running state, the version
        // and the begin time.
        ProjectEntryList fresh = XmlResponseProcessor.fetchProjectList(RESPONSE.replace("\"9\"", "\"10\""));
        ProjectEntryListMerger.merge(current, fresh);
        assertEquals(10, current.getProjectEntryListVersion());
        assertEquals(5000, current.getLatestProjectEntryBeginTime());
        ProjectEntry betaNow = (ProjectEntry) current.getProjectEntries().elementAt(1);
        assertNotSame(beta, betaNow);
        assertTrue(betaNow.isStarted());
        assertEquals(new Long(5000), current.findLatestStartedProjectEntry().getLatestTimeEntry().getStartTime());

        // Renaming Beta to Gamma in the new list removes the running project, so after the merge
        // no started entry is found.
        ProjectEntryListMerger.merge(current, XmlResponseProcessor.fetchProjectList(RESPONSE.replace("Beta", "Gamma")));
        assertNull("gone from the list, gone", current.findLatestStartedProjectEntry());
    }

    @Test
    public void settingsFromTheServerAndTheirMerge() throws Exception {
        Configuration c = new Configuration();
        // A bare host name becomes a full process.php address; the key matches without regard to
        // case, and a value that already has a scheme is taken as it stands.
        assertTrue(c.setConfiguration("host", "h.example"));
        assertEquals("http://h.example/process.php", c.getServerUrl());
        assertTrue(c.setConfiguration("HOST", "http://other.example/process.php"));
        assertEquals("http://other.example/process.php", c.getServerUrl());
        assertTrue(c.setConfiguration("AutoSend", "7"));
        // A non-numeric value is refused and leaves the threshold at 7; an unknown key is refused
        // too.
        assertFalse(c.setConfiguration("autosend", "many"));
        assertEquals(7, c.getSendAfterTotalEntries());
        assertFalse(c.setConfiguration("colour", "red"));

        Configuration target = Configuration.defaultConfiguration();
        target.setUserName("anna");
        // Merging an empty configuration leaves the defaults in place: threshold 5 and the default
        // server address.
        ConfigurationMerger.merge(target, new Configuration());
        assertEquals(5, target.getSendAfterTotalEntries());
        assertEquals("http://data.hours-server.example/process.php", target.getServerUrl());
        // The server's settings then overwrite the threshold and the host, while the user name,
        // which the server does not send, is kept.
        ConfigurationMerger.merge(target, XmlResponseProcessor.fetchConfiguration(RESPONSE));
        assertEquals(7, target.getSendAfterTotalEntries());
        assertEquals("http://h.example/process.php", target.getServerUrl());
        assertEquals("anna", target.getUserName());
    }

    @Test
    public void requestAndResponseXml() throws Exception {
        TimeEntry entry = new TimeEntry();
        entry.setStartTime(new Long(1700000000999L));
        entry.setStopTime(new Long(1700000060000L));
        entry.setComment("a<b & \"c\"");
        entry.setProjectId("7");
        Vector entries = new Vector();
        entries.addElement(entry);
        entries.addElement(null);
        // The entry list includes a null slot, which the request builder accepts; the last
        // argument is the project list version written into the request.
        String request = XmlRequestCreator.createRequest("an&na", "pw", entries, 0, 9);
        assertTrue(request.startsWith("data=<?xml"));
        assertTrue(request.indexOf("<userCode>an&amp;na</userCode><password>pw</password>") > 0);
        assertTrue(request.indexOf("<projectListVersion>9</projectListVersion>") > 0);
        // Millisecond times become whole seconds by dropping the remainder, so 1700000000999
        // becomes 1700000000; the comment's <, & and quotes are escaped, and the missing phase id
        // is written as an empty attribute.
        assertTrue(request.indexOf("<sample stop=\"1700000060\" start=\"1700000000\" comment=\"a&lt;b &amp; &quot;c&quot;\" "
                + "projectID=\"7\" interrupted=\"0\" projectphaseID=\"\" />") > 0);
        // With no entries, the request carries no samples element at all.
        assertEquals(-1, XmlRequestCreator.createRequest("a", "p", new Vector(), 0, 0).indexOf("<samples>"));

        Response response = XmlResponseProcessor.fetchResponse(RESPONSE);
        assertTrue(response.isOKAndProjectListUpdated());
        assertEquals("Hello", response.getMsg());
        // A reply that is not the expected XML gives null.
        assertNull(XmlResponseProcessor.fetchResponse("<html>busy</html>"));
        ProjectEntryList list = XmlResponseProcessor.fetchProjectList(RESPONSE);
        assertEquals(9, list.getProjectEntryListVersion());
        assertEquals("[Alpha - Design, Beta]", list.getProjectEntries().toString());
        // A project that lacks its id, or that has a phase lacking its id, is dropped whole from
        // the parsed list, which leaves only Beta.
        String noProjectId = RESPONSE.replace("<projectID>7</projectID>", "");
        assertEquals("[Beta]", XmlResponseProcessor.fetchProjectList(noProjectId).getProjectEntries().toString());
        String noPhaseId = RESPONSE.replace("<projectphaseID>71</projectphaseID>", "");
        assertEquals("[Beta]", XmlResponseProcessor.fetchProjectList(noPhaseId).getProjectEntries().toString());
    }
}
