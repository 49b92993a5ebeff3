/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.util;

import com.sun.lwuit.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource file in the stand-in's own plain text format, UTF-8, a key=value line each (lines
 * starting with # are comments):
 * <pre>
 * image.NAME=/path/of/image.png         an image, loaded by MIDP from the class path
 * theme.NAME.key=value                  a theme and its properties
 * l10n.ID.LOCALE.key=value              a localization bundle: text key and its translation
 * </pre>
 */
public class Resources {
    private Hashtable images = new Hashtable();
    private Hashtable themes = new Hashtable();
    private Vector themeNames = new Vector();
    private Hashtable l10n = new Hashtable();
    private Hashtable l10nLocales = new Hashtable();

    public static Resources open(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("Resource not found");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        Resources res = new Resources();
        String text = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            res.parseLine(text.substring(start, end).trim());
            start = end + 1;
        }
        return res;
    }

    private void parseLine(String line) {
        int eq = line.indexOf('=');
        if (line.length() == 0 || line.startsWith("#") || eq < 0) {
            return;
        }
        String key = line.substring(0, eq).trim();
        String value = line.substring(eq + 1).trim();
        int dot = key.indexOf('.');
        String kind = key.substring(0, dot);
        String rest = key.substring(dot + 1);
        if (kind.equals("image")) {
            images.put(rest, value);
        } else if (kind.equals("theme")) {
            int d = rest.indexOf('.');
            String name = rest.substring(0, d);
            if (themes.get(name) == null) {
                themes.put(name, new Hashtable());
                themeNames.addElement(name);
            }
            ((Hashtable) themes.get(name)).put(rest.substring(d + 1), value);
        } else if (kind.equals("l10n")) {
            int d1 = rest.indexOf('.');
            int d2 = rest.indexOf('.', d1 + 1);
            String id = rest.substring(0, d1);
            String locale = rest.substring(d1 + 1, d2);
            String bundleKey = id + "." + locale;
            if (l10n.get(bundleKey) == null) {
                l10n.put(bundleKey, new Hashtable());
                if (l10nLocales.get(id) == null) {
                    l10nLocales.put(id, new Vector());
                }
                ((Vector) l10nLocales.get(id)).addElement(locale);
            }
            ((Hashtable) l10n.get(bundleKey)).put(rest.substring(d2 + 1), value);
        }
    }

    /** The image of that name, or null when there is none or it cannot be loaded. */
    public Image getImage(String name) {
        String path = (String) images.get(name);
        if (path == null) {
            return null;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Hashtable getTheme(String name) {
        return (Hashtable) themes.get(name);
    }

    public String[] getThemeResourceNames() {
        String[] names = new String[themeNames.size()];
        themeNames.copyInto(names);
        return names;
    }

    public Enumeration listL10NLocales(String id) {
        Vector locales = (Vector) l10nLocales.get(id);
        return (locales == null ? new Vector() : locales).elements();
    }

    /** The bundle for that locale, or null. */
    public Hashtable getL10N(String id, String locale) {
        return (Hashtable) l10n.get(id + "." + locale);
    }
}
