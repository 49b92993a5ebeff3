/*
 * Small static helpers for time conversion, class-name trimming, lenient number parsing and
 * null-safe string comparison.
 */
package com.calmetor.timetrack.util;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Various Utility routines.
 *
 *
 */
public class Util{

    private static final Logger log = LoggerFactory
            .getLogger(Util.class);

    private Util()
    {
    }
    
    /**
     * Converts milli seconds value to seconds, dropping the remainder.
     * e.g. 1299 = 1, 555 = 0
     */
    public static long toSeconds(Long milliSeconds){
        // The boxed form rejects null with a descriptive message rather than failing on longValue.
        if(milliSeconds == null){
            throw new IllegalArgumentException("Null value cannot be converted from milli seconds to seconds");
        }
        return toSeconds(milliSeconds.longValue());
    }
    
    public static long toSeconds(long milliSeconds){
        // Integer division truncates toward zero, so 1299 gives 1 and -1500 gives -1.
        return milliSeconds/1000;
    }

    /**
     * Removes the package name if the fully qualified class name passed. If the fully qualified
     * class name is null then empty String is returned.
     *
     * @param fullyQualifiedClass
     */
    public static String stripPackageName(String fullyQualifiedClass){
        if(fullyQualifiedClass == null){
            return "";
        }
        int indexOf = fullyQualifiedClass.lastIndexOf('.');
        String clazz = null;
        // A trailing dot leaves the name unchanged, e.g. a.b. stays a.b., while a.b.C gives C and
        // a name without dots is returned as is.
        if(indexOf >= 0 && indexOf < fullyQualifiedClass.length()-1){
            clazz = fullyQualifiedClass.substring(indexOf+1);
        }
        else{
            clazz = fullyQualifiedClass;
        }
        return clazz;
    }

    public static Integer toInt(String value){
        try{
            // Null or unparsable input both raise NumberFormatException, which is logged and
            // turned into a null result.
            return Integer.valueOf(value);
        }
        catch(NumberFormatException e){
            log.error(e);
        }
        return null;
    }
    
    public static Long toLong(String value){
        try{
            return new Long(Long.parseLong(value));
        }
        catch(NumberFormatException e){
            log.error(e);
        }
        return null;
    }
    
    /**
     * Null-safe inequality: two nulls count as equal, one null as different, and otherwise
     * String.equals decides.
     */
    public static boolean isNotEqual(String value1, String value2){
        if(value1==null && value2 ==null){
            return false;
        }
        if(value1==null && value2 !=null){
            return true;
        }
        if(value1!=null && value2 ==null){
            return true;
        }
        
        return !(value1.equals(value2));
    }
}
