/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.layouts;

public class BoxLayout extends Layout {
    public static final int Y_AXIS = 2;
    private int axis;

    public BoxLayout(int axis) {
        this.axis = axis;
    }
}
