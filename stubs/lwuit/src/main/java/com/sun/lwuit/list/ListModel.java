/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.list;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;

public interface ListModel {
    Object getItemAt(int index);

    int getSize();

    int getSelectedIndex();

    void setSelectedIndex(int index);

    void addDataChangedListener(DataChangedListener l);

    void removeDataChangedListener(DataChangedListener l);

    void addSelectionListener(SelectionListener l);

    void removeSelectionListener(SelectionListener l);

    void addItem(Object item);

    void removeItem(int index);
}
