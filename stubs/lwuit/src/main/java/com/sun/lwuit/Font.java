/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

/** Fonts are the host's; a bitmap font is known by its name. */
public class Font {
    private String name;

    private Font(String name) {
        this.name = name;
    }

    public static Font getBitmapFont(String name) {
        return new Font(name);
    }
}
