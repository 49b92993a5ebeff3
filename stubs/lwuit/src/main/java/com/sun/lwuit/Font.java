/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

/** Fonts are the host's. */
public class Font {
    public static Font getBitmapFont(String name) {
        return new Font();
    }
}
