/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.events;

public interface DataChangedListener {
    int ADDED = 1;
    int REMOVED = 2;

    void dataChanged(int type, int index);
}
