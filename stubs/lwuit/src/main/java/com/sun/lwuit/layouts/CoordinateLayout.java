/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.layouts;

public class CoordinateLayout extends Layout {
    private int width;
    private int height;

    public CoordinateLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
