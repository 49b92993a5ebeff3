/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.layouts;

public class CoordinateLayout extends Layout {
    public CoordinateLayout(int width, int height) {
    }
}
