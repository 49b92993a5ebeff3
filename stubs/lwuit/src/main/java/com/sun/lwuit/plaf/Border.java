/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

/** Borders are the host's to draw. */
public class Border {
    public static Border createRoundBorder(int arcWidth, int arcHeight, int color) {
        return new Border();
    }

    public static Border createLineBorder(int thickness) {
        return new Border();
    }
}
