/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

/** Borders are drawn by the host; this keeps the values. */
public class Border {
    private int arcWidth;
    private int arcHeight;
    private int color;
    private int thickness;

    public static Border createRoundBorder(int arcWidth, int arcHeight, int color) {
        Border b = new Border();
        b.arcWidth = arcWidth;
        b.arcHeight = arcHeight;
        b.color = color;
        return b;
    }

    public static Border createLineBorder(int thickness) {
        Border b = new Border();
        b.thickness = thickness;
        return b;
    }
}
