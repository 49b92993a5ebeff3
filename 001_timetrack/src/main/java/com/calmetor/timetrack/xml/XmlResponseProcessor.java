/*
 * Pulls values out of server reply text by plain string search, not with an XML parser. fetchTag
 * cuts out the slice from a start marker to the first end marker after it and records the end
 * offset. fetchAttribute reads the first quoted value after a name, and Tag.getTagValue returns
 * the text between an element's first '>' and the next '<'. The public fetch methods cut out an
 * outer block, then loop over its child blocks, restarting each search at the previous match's end
 * offset, and map the pieces into Configuration, Response or ProjectEntryList objects. Offsets in
 * a Tag are relative to the string it was cut from, so each loop keeps searching that same string.
 */
package com.calmetor.timetrack.xml;

import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.datamodel.Project;
import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.datamodel.ProjectEntryList;
import com.calmetor.timetrack.datamodel.ProjectPhase;
import com.calmetor.timetrack.datamodel.Response;
import com.calmetor.timetrack.util.Pair;
import com.calmetor.timetrack.util.Util;

import java.util.Vector;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class XmlResponseProcessor {
    private final static Logger log = LoggerFactory.getLogger(XmlResponseProcessor.class);

    /**
     * Without the closing '>' the marker still matches an opening tag that carries attributes,
     * such as the projectListVersion read in fetchProjectList.
     */
    public static final String PROJECTS_TAG = "<projects";
    public static final String PROJECTS_END_TAG = "</projects>";

    public static final String PROJECT_TAG = "<project";
    public static final String PROJECT_END_TAG = "</project>";

    public static final String PROJECT_ID_TAG = "<projectID>";
    public static final String PROJECT_ID_END_TAG = "</projectID>";

    public static final String PROJECT_NAME_TAG = "<projectName>";
    public static final String PROJECT_NAME_END_TAG = "</projectName>";

    public static final String PROJECT_PHASES_TAG = "<projectphases>";
    public static final String PROJECT_PHASES_END_TAG = "</projectphases>";

    public static final String PROJECT_PHASE_TAG = "<projectphase>";
    public static final String PROJECT_PHASE_END_TAG = "</projectphase>";

    public static final String PROJECT_PHASE_ID_TAG = "<projectphaseID>";
    public static final String PROJECT_PHASE_ID_END_TAG = "</projectphaseID>";

    public static final String PROJECT_PHASE_NAME_TAG = "<projectphaseName>";
    public static final String PROJECT_PHASE_NAME_END_TAG = "</projectphaseName>";

    public static final String RESPONSE_TAG = "<response>";
    public static final String RESPONSE_END_TAG = "</response>";

    public static final String RESULT_TAG = "<result>";
    public static final String RESULT_END_TAG = "</result>";

    public static final String MSG_TAG = "<msg>";
    public static final String MSG_END_TAG = "</msg>";

    public static final String INITSETTINGS_TAG = "<inisettings>";
    public static final String INITSETTINGS_END_TAG = "</inisettings>";

    /**
     * The trailing space keeps this marker from matching the <inisettings> wrapper. The end marker
     * is the self-closing '/>', so each match spans one inisetting element with its attributes.
     */
    public static final String INITSETTING_TAG = "<inisetting ";
    public static final String INITSETTING_END_TAG = "/>";

    public static final String INITSETTING_VAR_ATT = "var";
    public static final String INITSETTING_VALUE_ATT = "value";

    /**
     * No instances are created; every member is static.
     */
    private XmlResponseProcessor() {}

    /**
     * Returns null when there is no inisettings block and a Configuration, possibly empty,
     * otherwise. An inisetting that lacks var or value is skipped. Null input throws
     * IllegalArgumentException.
     */
    public static Configuration fetchConfiguration(String msg) throws XmlException {
        Configuration conf = null;

        if(msg == null) {
            throw new IllegalArgumentException("Invalid input argument msg. msg = " + msg);
        }

        Tag initSettingsTag = fetchTag(msg, XmlResponseProcessor.INITSETTINGS_TAG,
                XmlResponseProcessor.INITSETTINGS_END_TAG, 0);
        if(initSettingsTag == null) {
            return conf;
        }

        conf = new Configuration();
        String iniSettingTagValue = initSettingsTag.getTag();
        Tag initSettingTag = XmlResponseProcessor.fetchTag(iniSettingTagValue, XmlResponseProcessor.INITSETTING_TAG,
                XmlResponseProcessor.INITSETTING_END_TAG, 0);
        while(initSettingTag != null) {
            Pair pair = fetchAttribute(initSettingTag.getTag(), XmlResponseProcessor.INITSETTING_VAR_ATT, 0);
            Pair valuePair = fetchAttribute(initSettingTag.getTag(), XmlResponseProcessor.INITSETTING_VALUE_ATT, 0);
            if(pair != null && valuePair != null) {
                conf.setConfiguration((String) pair.getValue2(), (String) valuePair.getValue2());
            }
            // Searching again from the previous match's end offset moves on to the next
            // inisetting. The loop ends when no further start marker, or no end marker after it,
            // is found.
            initSettingTag = fetchTag(iniSettingTagValue, XmlResponseProcessor.INITSETTING_TAG,
                    XmlResponseProcessor.INITSETTING_END_TAG, initSettingTag.getEndIndex());
        }

        return conf;
    }

    /**
     * Example: in <inisetting var="lang" value="en"/> a search for var finds the name, skips '='
     * up to the first quote, collects lang and stops at the next quote, giving the pair (var,
     * lang). Null is returned only when the name does not occur after fromIndex.
     */
    private static Pair fetchAttribute(String xml, String attributeName, int fromIndex) throws XmlException {
        String BEFORE_VALUE = "BeforeValue";
        String READ_VALUE = "ReadValue";

        if(xml == null ||  attributeName == null) {
            throw new IllegalArgumentException("Invalid input arguments. xml = " + xml + ", attributeName = " + attributeName);
        }

        // The name is matched as a bare substring, so its first occurrence anywhere after
        // fromIndex is used.
        int attributeNameIndex = xml.indexOf(attributeName, fromIndex);
        if(attributeNameIndex < 0) {
            return null;
        }

        // Skip to the first quotation mark, then collect characters up to the closing one
        String state = BEFORE_VALUE;
        int i = attributeNameIndex + attributeName.length();
        boolean continueParsing = true;
        StringBuffer attributeValue = new StringBuffer();
        // With no opening quote the value stays empty. Without a closing quote it runs to the end
        // of the string.
        while(i < xml.length() && continueParsing) {
            char c = xml.charAt(i);
            if(state.equals(BEFORE_VALUE)) {
                if(c == '"') {
                    state = READ_VALUE;
                }
            } else if(state.equals(READ_VALUE)) {
                if(c == '"') {
                    continueParsing = false;
                } else {
                    attributeValue.append(c);
                }
            }

            i++;
        }

        return new Pair(attributeName, attributeValue.toString());
    }

    /**
     * Returns null when there is no response block or when Util.toInt yields null for the code.
     * Throws XmlException when the text code does not appear inside the block at all.
     */
    public static Response fetchResponse(String xml) throws XmlException {
        if(xml == null) {
            throw new IllegalArgumentException("Invalid input argument msg. msg = " + xml);
        }

        Tag responseTag = fetchTag(xml, XmlResponseProcessor.RESPONSE_TAG, XmlResponseProcessor.RESPONSE_END_TAG, 0);
        if(responseTag == null) {
            return null;
        }

        // The code attribute is looked up anywhere within the response block, child elements
        // included, and its first occurrence is used.
        String attribute = "code";
        Pair codeAttribute = fetchAttribute(responseTag.getTag(), attribute, 0);
        if(codeAttribute == null) {
            throw new XmlException("Attribute not found: Attribute to be fetched = " + attribute + ", xml = " +
                    responseTag.getTag());
        }

        if(XmlResponseProcessor.log.isInfoEnabled()) {
            XmlResponseProcessor.log.info("Code value = " + codeAttribute.getValue2());
        }

        Integer intCode = Util.toInt((String) codeAttribute.getValue2());
        if(intCode == null) {
            return null;
        }
        int resultCode = intCode.intValue();
        String msg = null;

        // <msg> tag
        Tag msgTag = fetchTag(responseTag.getTag(), XmlResponseProcessor.MSG_TAG, XmlResponseProcessor.MSG_END_TAG, 0);
        // Without a msg element the message stays null. getTagValue keeps only the text before the
        // first nested '<'.
        if(msgTag != null) {
            msg = msgTag.getTagValue();
        }

        Response response = new Response();
        response.setCode(resultCode);
        response.setMsg(msg);
        // The whole input text is stored, not only the response block.
        response.setServerActualResponseMsg(xml);

        return response;
    }

    /**
     * Builds one Project for each project element that has both an ID and a name, and gives it its
     * own vector of ProjectPhase objects. The list version attribute is not read here. Returns
     * null when there is no projects block.
     */
    public static ProjectEntryList fetchProjectListWithProjects(String msg) throws XmlException {
        if(msg == null) {
            throw new IllegalArgumentException("Invalid input argument msg. msg = " + msg);
        }

        Tag projectsTag = fetchTag(msg, XmlResponseProcessor.PROJECTS_TAG, XmlResponseProcessor.PROJECTS_END_TAG, 0);
        if(projectsTag == null) {
            return null;
        }
        
        // Fetch projects from <projects> tag.
        Vector projects = new Vector();
        // Because '<project' is also a prefix of '<projects', the first match inside the block
        // starts at offset 0 and runs to the first </project>. That slice still holds the first
        // project's ID, name and phases.
        Tag projectTag = fetchTag(projectsTag.getTag(), XmlResponseProcessor.PROJECT_TAG,
                XmlResponseProcessor.PROJECT_END_TAG, 0);
        while(projectTag != null) {
            String projectId = null;
            String name = null;

            Tag projectIdTag = fetchTag(projectTag.getTag(), XmlResponseProcessor.PROJECT_ID_TAG,
                    XmlResponseProcessor.PROJECT_ID_END_TAG, 0);
            // The name is searched only after the ID's end, so <projectName> must come after
            // <projectID>. Phases are likewise searched only after the name. A project without an
            // ID is skipped.
            Tag nameTag = fetchTag(projectTag.getTag(), XmlResponseProcessor.PROJECT_NAME_TAG,
                    XmlResponseProcessor.PROJECT_NAME_END_TAG, (projectIdTag == null) ? 0 : projectIdTag.getEndIndex());
            if(projectIdTag != null && nameTag != null) {
                projectId = projectIdTag.getTagValue();
                name = nameTag.getTagValue();
                
                Project project = new Project();
                project.setProjectId(projectId);
                project.setName(name);
                projects.addElement(project);

                // There may be phases of this project. Fetch them too.
                Tag projectPhasesTag = fetchTag(projectTag.getTag(), XmlResponseProcessor.PROJECT_PHASES_TAG,
                        XmlResponseProcessor.PROJECT_PHASES_END_TAG, nameTag.getEndIndex());
                // A phases block with no complete phase still leaves an empty vector on the
                // project. A project without the block never has setProjectPhases called.
                if(projectPhasesTag != null) {
                    // Projects has phases
                    Vector projectPhases = new Vector();
                    project.setProjectPhases(projectPhases);
                    Tag projectPhaseTag = fetchTag(projectPhasesTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_TAG,
                            XmlResponseProcessor.PROJECT_PHASE_END_TAG, 0);
                    while(projectPhaseTag != null) {
                        String phaseId = null;
                        String phaseName = null;

                        Tag phaseIdTag = fetchTag(projectPhaseTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_ID_TAG,
                                XmlResponseProcessor.PROJECT_PHASE_ID_END_TAG, 0);
                        Tag phaseNameTag = fetchTag(projectPhaseTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_NAME_TAG,
                                XmlResponseProcessor.PROJECT_PHASE_NAME_END_TAG, (phaseIdTag == null) ? 0 : phaseIdTag.getEndIndex());
                        // Phases missing an ID or a name are dropped. As with projects, the phase
                        // name counts only if it comes after the phase ID.
                        if(phaseIdTag != null && phaseNameTag != null) {
                            phaseId = phaseIdTag.getTagValue();
                            phaseName = phaseNameTag.getTagValue();

                            ProjectPhase phase = new ProjectPhase();
                            phase.setPhaseId(phaseId);
                            phase.setName(phaseName);
                            projectPhases.addElement(phase);
                        }
                        projectPhaseTag = fetchTag(projectPhasesTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_TAG,
                                XmlResponseProcessor.PROJECT_PHASE_END_TAG, projectPhaseTag.getEndIndex());
                    }
                }
            }

            // Restarting at the previous project's end offset, relative to the projects block,
            // moves on to the next project.
            projectTag = fetchTag(projectsTag.getTag(), XmlResponseProcessor.PROJECT_TAG,
                    XmlResponseProcessor.PROJECT_END_TAG, projectTag.getEndIndex());
        }

        final ProjectEntryList projectList = new ProjectEntryList();
        projectList.setProjectEntries(projects);

        return projectList;
    }

    /**
     * Flattens the projects block into one ProjectEntry per project and phase pair: a project with
     * three phases gives three entries, each repeating its name and ID. A project with no phases
     * block gives a single entry, while a project whose phases block holds no complete phase gives
     * none. Returns null when there is no projects block.
     */
    public static ProjectEntryList fetchProjectList(String msg) throws XmlException {
        if(msg == null) {
            throw new IllegalArgumentException("Invalid input argument msg. msg = " + msg);
        }

        Tag projectsTag = fetchTag(msg, XmlResponseProcessor.PROJECTS_TAG, XmlResponseProcessor.PROJECTS_END_TAG, 0);
        if(projectsTag == null) {
            return null;
        }

        final ProjectEntryList projectList = new ProjectEntryList();
        // Fetch Project Entry List version
        Pair versionAttribute = fetchAttribute(projectsTag.getTag(), "projectListVersion", 0);
        // The version is the first projectListVersion found anywhere in the projects block. If it
        // is missing, or Util.toLong returns null, the list's version is left unset.
        if(versionAttribute != null && versionAttribute.getValue2() != null) {
            Long longVersion = Util.toLong((String) versionAttribute.getValue2());
            if(longVersion != null) {
                projectList.setProjectEntryListVersion(longVersion);
            }
        }
        
        // Fetch projects from <projects> tag.
        Vector projects = new Vector();
        Tag projectTag = fetchTag(projectsTag.getTag(), XmlResponseProcessor.PROJECT_TAG,
                XmlResponseProcessor.PROJECT_END_TAG, 0);
        while(projectTag != null) {
            String projectId = null;
            String name = null;

            Tag projectIdTag = fetchTag(projectTag.getTag(), XmlResponseProcessor.PROJECT_ID_TAG,
                    XmlResponseProcessor.PROJECT_ID_END_TAG, 0);
            // As in fetchProjectListWithProjects, the name counts only if it comes after the ID,
            // and the phases block only if it comes after the name.
            Tag nameTag = fetchTag(projectTag.getTag(), XmlResponseProcessor.PROJECT_NAME_TAG,
                    XmlResponseProcessor.PROJECT_NAME_END_TAG, (projectIdTag == null) ? 0 : projectIdTag.getEndIndex());
            if(projectIdTag != null && nameTag != null) {
                projectId = projectIdTag.getTagValue();
                name = nameTag.getTagValue();
                
                // There may be phases of this project. Fetch them too.
                Tag projectPhasesTag = fetchTag(projectTag.getTag(), XmlResponseProcessor.PROJECT_PHASES_TAG,
                        XmlResponseProcessor.PROJECT_PHASES_END_TAG, nameTag.getEndIndex());
                if(projectPhasesTag != null) {
                    // Projects has phases
                    Tag projectPhaseTag = fetchTag(projectPhasesTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_TAG,
                            XmlResponseProcessor.PROJECT_PHASE_END_TAG, 0);
                    while(projectPhaseTag != null) {
                        String phaseId = null;
                        String phaseName = null;

                        Tag phaseIdTag = fetchTag(projectPhaseTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_ID_TAG,
                                XmlResponseProcessor.PROJECT_PHASE_ID_END_TAG, 0);
                        Tag phaseNameTag = fetchTag(projectPhaseTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_NAME_TAG,
                                XmlResponseProcessor.PROJECT_PHASE_NAME_END_TAG, (phaseIdTag == null) ? 0 : phaseIdTag.getEndIndex());
                        if(phaseIdTag != null && phaseNameTag != null) {
                            phaseId = phaseIdTag.getTagValue();
                            phaseName = phaseNameTag.getTagValue();

                            // Each entry copies the enclosing project's name and ID next to the
                            // phase values.
                            ProjectEntry projectEntry = new ProjectEntry(name, projectId, phaseName, phaseId);
                            projects.addElement(projectEntry);
                        }
                        projectPhaseTag = fetchTag(projectPhasesTag.getTag(), XmlResponseProcessor.PROJECT_PHASE_TAG,
                                XmlResponseProcessor.PROJECT_PHASE_END_TAG, projectPhaseTag.getEndIndex());
                    }
                } else {
                    // Project has no phases
                    ProjectEntry projectEntry = new ProjectEntry(name, projectId);
                    projects.addElement(projectEntry);
                }
            }

            projectTag = fetchTag(projectsTag.getTag(), XmlResponseProcessor.PROJECT_TAG,
                    XmlResponseProcessor.PROJECT_END_TAG, projectTag.getEndIndex());
        }

        projectList.setProjectEntries(projects);

        return projectList;
    }

    /**
     * Example: for xml "<a><msg>Hi</msg></a>" and the msg markers from 0, the start is found at 3
     * and "</msg>" at 10. Adding its length 6 gives 16, so the slice is "<msg>Hi</msg>" with end
     * offset 16. Matching ignores nesting: the first end marker after the start is taken. Null
     * arguments throw IllegalArgumentException, and a missing start or end marker returns null.
     */
    private static Tag fetchTag(String xml, String startTag, String endTag, int fromIndex) throws XmlException {
        if(xml == null || startTag == null || endTag == null) {
            throw new IllegalArgumentException("Invalid input arguments. startTag = " + startTag +
                    " endTag = " + endTag + " xml = " + xml);
        }
        
        int startTagIndex = xml.indexOf(startTag, fromIndex);
        if(XmlResponseProcessor.log.isDebugEnabled()) {
            XmlResponseProcessor.log.debug("StartTagIndex = " + startTagIndex);
        }
        if(startTagIndex < 0) {
            return null;
        }

        int endTagIndex = xml.indexOf(endTag, startTagIndex);
        if(XmlResponseProcessor.log.isDebugEnabled()) {
            XmlResponseProcessor.log.debug("EndTagIndex = " + endTagIndex);
        }
        if(endTagIndex < 0) {
            return null;
        }
        // The end offset is exclusive and points just past the end marker; callers pass it as
        // fromIndex to find the next sibling.
        endTagIndex += endTag.length();

        String tag = xml.substring(startTagIndex, endTagIndex);
        if(XmlResponseProcessor.log.isDebugEnabled()) {
            XmlResponseProcessor.log.debug("fetched tag for [" + startTag + ", " + endTag + ", " + fromIndex + "] = " + tag);
        }
        return new Tag(tag, startTagIndex, endTagIndex);
    }

    /**
     * A matched slice together with its start and end offsets in the string it was cut from.
     */
    private static class Tag {
        private static final char TAG_START = '<';
        private static final char TAG_END = '>';

        private String tag;
        private int startIndex;
        private int endIndex;

        public Tag(String tag, int startIndex, int endIndex) {
            this.tag = tag;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        public String getTag() {
            return this.tag;
        }

        public int getStartIndex() {
            return this.startIndex;
        }

        public int getEndIndex() {
            return this.endIndex;
        }

        /**
         * Example: for "<msg>Hello</msg>" the first '>' is at 4 and the next '<' is at 10, so the
         * value is substring(5, 10), "Hello". For "<msg></msg>" both bounds are 5 and the value is
         * the empty string. Without a '>' or a following '<' the result is null.
         */
        public String getTagValue() {
            String tag = this.getTag();
            if(tag == null) {
                return null;
            }

            int tagEndIndex = tag.indexOf(Tag.TAG_END);
            if(tagEndIndex < 0) {
                return null;
            }
            int nextTagStartIndex = tag.indexOf(Tag.TAG_START, tagEndIndex);
            if(nextTagStartIndex < 0) {
                return null;
            }
            
            tagEndIndex++;
            if(tagEndIndex <= nextTagStartIndex) {
                return tag.substring(tagEndIndex, nextTagStartIndex);
            }

            return null;
        }
    }
}
