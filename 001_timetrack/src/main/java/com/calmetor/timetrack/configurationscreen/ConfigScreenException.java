/*
 * Checked exception the configuration screen raises for missing or unparsable configuration input.
 */
package com.calmetor.timetrack.configurationscreen;

public class ConfigScreenException extends Exception {
    public ConfigScreenException() {
    }


    public ConfigScreenException(String detailMessage) {
        super(detailMessage);
    }
}
