package com.calmetor.timetrack.util;

/**
 * Application version and target device.
 */
public class Version{
    /**
     * Both values are constants fixed in this class, not read at runtime.
     */
    public static String version(){
        return "1.0.340";
    }

    public static String device(){
        return "symbian";
    }
}
