/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.layouts;

public class GridLayout extends Layout {
    public GridLayout(int rows, int columns) {
    }
}
