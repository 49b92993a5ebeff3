/*
 * Loads localized texts from the bundled timetrack-locale.res resource and installs the bundle
 * chosen for the device locale as the LWUIT UIManager resource bundle. init reads
 * microedition.locale and falls back to en when it is unset, then scans the locales configured for
 * the localeInfo-01 entry and uses the first one contained in the device locale name. The device
 * locale name is kept in static state for getLocaleName, which stays null if the resource cannot
 * be opened.
 */
package com.calmetor.timetrack.util;

import com.calmetor.timetrack.midlet.TimeTrack;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Manager to initialize the GUI elements with locale information.
 *
 */
public class LocaleManager{

    /**
     * The logger for this class.
     */
    private static final Logger log = LoggerFactory.getLogger(LocaleManager.class);

    private static String localeResourceId = "localeInfo-01";
    private static String defaultLocale = "en";
    
    private static Hashtable localeInfo = null;
    private static String localeName = null;
        
    private LocaleManager()
    {
    }

    public static String getLocaleName()
    {
        return localeName;
    }
    
    /**
     * Loads the locale resources and sets the resource bundle for the device locale.
     *
     * @param timeTrack The TimeTrack midlet.
     */
    public static void init(TimeTrack timeTrack){
        
        Resources locale = null;
        try
        {
            locale =Resources.open(timeTrack.getClass().getResourceAsStream("/timetrack-locale.res"));
        }
        catch (IOException e)
        {
            log.error(e);
            e.printStackTrace();
        }
        
        // Without the resource, no bundle is installed and localeName is left unset.
        if(locale == null){
            return;
        }
        
        localeName = System.getProperty("microedition.locale");
        if(log.isInfoEnabled()){
            log.info("microedition.locale = "+localeName);
        }
        if(localeName == null){
            localeName = defaultLocale;
        }
        
        // The bundle below is requested for the matching configured locale, or for the device
        // locale name when none matches.
        boolean isSupportedLocale = false;
        String bundleLocale = localeName;
        
        Enumeration configuredLocales = locale.listL10NLocales(localeResourceId);

        while(configuredLocales.hasMoreElements()){
            String configuredLocale = (String)configuredLocales.nextElement();
            // Matching is by substring and the first hit wins, e.g. device en-US matches a
            // configured en, and a configured US would match it too; the order returned by
            // listL10NLocales decides between them.
            if(configuredLocale != null && match(localeName, configuredLocale)){
                if(log.isInfoEnabled()){
                    log.info("Found the matching locale. Device locale = " +localeName+", Configured Locale = "+configuredLocale);
                }
                isSupportedLocale = true;
                bundleLocale = configuredLocale;
                break;
            }
        }
        
        if(!isSupportedLocale){
            if(log.isInfoEnabled()){
                log.info("Matching locale info not found for "+localeName);
            }
        }
        
        localeInfo = locale.getL10N(localeResourceId, bundleLocale);
        
        UIManager.getInstance().setResourceBundle(localeInfo);
    }

    /**
     * Both arguments must be non-null; init passes a device name that has already been defaulted
     * and skips null configured names.
     */
    private static boolean match(String deviceLocale, String configuredLocale){
        if(deviceLocale.indexOf(configuredLocale) >= 0){
            return true;
        }
        return false;
    }
}
