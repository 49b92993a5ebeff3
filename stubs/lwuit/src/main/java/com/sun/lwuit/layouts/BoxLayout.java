/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.layouts;

public class BoxLayout extends Layout {
    public static final int Y_AXIS = 2;

    public BoxLayout(int axis) {
    }
}
