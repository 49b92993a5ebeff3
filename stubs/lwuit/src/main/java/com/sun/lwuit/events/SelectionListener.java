/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.events;

public interface SelectionListener {
    void selectionChanged(int oldSelected, int newSelected);
}
