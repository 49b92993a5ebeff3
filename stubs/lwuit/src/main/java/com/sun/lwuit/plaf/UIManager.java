/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

import java.util.Hashtable;

public class UIManager {
    private static UIManager instance = new UIManager();
    private LookAndFeel lookAndFeel = new LookAndFeel();
    private Hashtable bundle;

    public static UIManager getInstance() {
        return instance;
    }

    public LookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }

    /** The theme is the host's to draw. */
    public void setThemeProps(Hashtable themeProps) {
    }

    public void setResourceBundle(Hashtable bundle) {
        this.bundle = bundle;
    }

    /** A text through the resource bundle: its entry, or the text itself. */
    public String localize(String text) {
        if (text == null || bundle == null || bundle.get(text) == null) {
            return text;
        }
        return (String) bundle.get(text);
    }
}
