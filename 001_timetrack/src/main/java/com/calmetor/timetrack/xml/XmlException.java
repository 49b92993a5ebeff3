package com.calmetor.timetrack.xml;

/**
 * Checked exception thrown by the XML helpers in this package.
 */
public class XmlException extends Exception {

    /**
     * Create a new xml exception with a message
     */
    public XmlException(String message) {
        super(message);
    }
}
