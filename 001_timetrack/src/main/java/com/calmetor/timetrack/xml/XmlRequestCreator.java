/*
 * Builds the body of a submit request as one string: a "data=" prefix followed by a SubmitReq XML
 * document. The document carries the credentials, the current time, the project list version,
 * client details and one sample element per time entry. Text values go through escape so that
 * quotes, ampersands and angle brackets cannot break the element or attribute syntax. The class
 * keeps no state, so createRequest can be called at any time.
 */
package com.calmetor.timetrack.xml;

import com.calmetor.timetrack.datamodel.TimeEntry;
import com.calmetor.timetrack.util.Util;
import com.calmetor.timetrack.util.Version;

import java.util.Vector;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class XmlRequestCreator {
    private final static Logger log = LoggerFactory.getLogger(XmlRequestCreator.class);

    /**
     * Only static members are used, so no instance is ever needed.
     */
    private XmlRequestCreator() {}

    /**
     * The single interrupted argument is written into every sample; it is not read from each
     * entry.
     */
    public static String createRequest(String userName, String password, Vector timeEntries,
            int interrupted, long projectListVersion) {
        StringBuffer request = new StringBuffer();
        request.append("data=")
        .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        .append("<SubmitReq xmlns=\"http://ns.example/Message\" version=\"1.0.0\">")
        .append("<userCode>").append(escape(userName)).append("</userCode>")
        .append("<password>").append(escape(password)).append("</password>")
        .append("<epochtime>").append(Util.toSeconds(System.currentTimeMillis())).append("</epochtime>")
        .append("<projectListVersion>").append(projectListVersion).append("</projectListVersion>")
        .append("<client>")
            .append("<type>").append(Version.device()).append("</type>")
            .append("<version>").append(Version.version()).append("</version>")
        .append("</client>");

        // A null or empty vector leaves out the samples element entirely, so the request then
        // holds only the header fields.
        if(timeEntries != null && timeEntries.size() > 0) {
            request.append("<samples>");

            for(int i = 0, j = timeEntries.size(); i < j; i++) {
                TimeEntry entry = (TimeEntry) timeEntries.elementAt(i);
                // Null elements are skipped without a placeholder, so there can be fewer samples
                // than the vector has elements.
                if(entry != null) {
                    // Start and stop times pass through Util.toSeconds, as epochtime does. Comment
                    // and IDs go through toString, so a missing value is written as an empty
                    // attribute.
                    request.append("<sample stop=\"").append(Util.toSeconds(entry.getStopTime())).append("\" ")
                    .append("start=\"").append(Util.toSeconds(entry.getStartTime())).append("\" ")
                    .append("comment=\"").append(XmlRequestCreator.toString(entry.getComment())).append("\" ")
                    .append("projectID=\"").append(XmlRequestCreator.toString(entry.getProjectId())).append("\" ")
                    .append("interrupted=\"").append(interrupted).append("\" ")
                    .append("projectphaseID=\"").append(XmlRequestCreator.toString(entry.getPhaseId())).append("\" ")
                    .append("/>");
                }
            }

            request.append("</samples>");
        }

        request.append("</SubmitReq>");

        return request.toString();
    }

    /**
     * Turns null into the empty string and escapes any other value, so attribute text is never
     * null.
     */
    private static String toString(String aValue) {
        return aValue != null ? escape(aValue) : "";
    }

    // Replaces characters that have a special meaning in XML with entity references.
    private static String escape(String aValue) {
        // Null is handed back unchanged, which lets toString substitute its own value for a
        // missing one.
        if(aValue == null) {
            return null;
        }
        // Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. Each character is handled once,
        // so an existing &amp; becomes &amp;amp;.
        StringBuffer escaped = new StringBuffer();
        for(int i = 0; i < aValue.length(); i++) {
            char c = aValue.charAt(i);
            switch(c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
