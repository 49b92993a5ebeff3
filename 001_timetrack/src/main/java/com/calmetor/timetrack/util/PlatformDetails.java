package com.calmetor.timetrack.util;

/**
 * Parses details out of the microedition.platform system property.
 */
public class PlatformDetails{
    
    protected String platformString;
    private int length;
    
    /**
     * The platform property is read once. Its length is cached for the scanning methods below.
     */
    public PlatformDetails() {
        platformString = System.getProperty("microedition.platform");
        length = platformString.length();
    }
    
    
    /**
     * Returns the device name, the text before the first '/'.
     */
    public String getDeviceName() {
        String device = "";
        String text = "";
        int index = 0;
        char c = 'a';
        
        
        // The loop ends on a '/' or at the end of the string, so "X/1.2/a" gives "X" and a string
        // without a '/' is the device name as a whole.
        while (device.equals("") && index < length) {
            c = platformString.charAt(index);
            
            if (c != '/') {
                text += c;
                index++;
            }
            else {
                device = text;
            }
        }
        if (index == length)
            device = text;
        return device;
    }
    
        
    /**
     * Returns the SW Version of the device
     * e.g. 01.599.0.0.2
     */
    public String getSwVersion() {
        
        String sw = "";
        String text = "";
        int index = 0;
        char c = 'a';
        
        
        //get past the first '/'; without one there is no SW version
        while(index < length){
            c = platformString.charAt(index);
            if(c == '/'){
                break;
            }
            index++;
        }
        
        if (index == length)
            return "N/A";
        //move past this slash
        index++;
        
        c = 'a';
        while (c != '/') {
            c = platformString.charAt(index);
            text += c;
            if (index < length)
                index++;
            if (index == length) {
                sw = text;
                break;
            }
        }
        
        // When a second '/' stopped the loop, text ends with that '/', which is removed here.
        if (sw.equals(""))
            sw = text.substring(0, text.length() - 1);
        
        return sw;
    }
    
        
    /**
     * returns "s60" if the sw_platform value is s60, otherwise "N/A"
     */
    public String getPlatform() {
        String sw_platform = "sw_platform";
        String platform = (length < sw_platform.length()) ? "N/A" : "";
        String test = "";
        String s60 = "";
        int sw_length = sw_platform.length();
        int index = 0;
        
        
        while (platform.equals("")) {
            test = platformString.substring(index, index + sw_length);
            
            if (test.equals(sw_platform)) {
                index = index + sw_length + 1;
                s60 = platformString.substring(index,index+3);
                if(s60.equals("s60")){
                    platform = s60;
                }
                else{
                    platform = "N/A"; 
                }
            }
            
            if (index < length - sw_length)
                index++;
            else {
                platform = "N/A";
            }
        }
        return platform;
    }

    
        /**
         * Returns the value between the last '=' and the last ';'
         * of the platform string.
         */
    public String getPlatformVersion() {
        String platformVersion = "";
        int index = platformString.length() - 1;
        char c = 'a';
        char valueChar ='a';
        while(platformVersion.equals("")){
            c = platformString.charAt(index);
            if(c == ';'){
                String value = "";
                int valueIndex = index-1;
                while(value.equals("") && valueIndex >= 0){
                    valueChar = platformString.charAt(valueIndex);
                    if(valueChar == '='){
                        value = platformString.substring(valueIndex + 1, index);
                    }
                    valueIndex--;
                }
                platformVersion = value;
            }
            if(index > 0){
                index--;
            }
            else{
                platformVersion = "N/A";
            }
        }
        return platformVersion;
    }
    
    /**
     * If the platform string contains "java", returns the value after
     * the '=' found within its last characters.
     */
    public String getJavaVersion() {
        String version = "";
        String java = "java";
        String test = "";
        int equalsIndex = 0;
        int charIndex = 0;
        
        int index = length;
        
        // Scans backward for "java". Once found, the '=' is looked for only in the last 11
        // characters. For example, "a;java=1.2" gives "1.2".
        while(version.equals("")){
            test = platformString.substring(index - 4, index);
            
            if(test.equals(java)){
                // i counts up, so charIndex moves left, and the leftmost '=' in that window wins.
                for(int i=1;i<12 && i<=length;i++){
                    charIndex = length - i;
                    char c = platformString.charAt(charIndex);
                    if(c == '='){
                        equalsIndex = charIndex;
                    }
                }
                version = platformString.substring(equalsIndex+1);
            }
            
            if(index > 4){
                index--;
            }
            else{
                version = "N/A";
            }
        }
        return version;
    }
}
