/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.list;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;

import java.util.Vector;

/** Items in a Vector, with a selected index that starts at the first item. */
public class DefaultListModel implements ListModel {
    private Vector items;
    private int selectedIndex;
    private Vector dataListeners = new Vector();
    private Vector selectionListeners = new Vector();

    public DefaultListModel() {
        this(new Vector());
    }

    public DefaultListModel(Vector items) {
        this.items = items;
    }

    public Object getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public int getSize() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < selectionListeners.size(); i++) {
            ((SelectionListener) selectionListeners.elementAt(i)).selectionChanged(old, index);
        }
    }

    public void addItem(Object item) {
        items.addElement(item);
        fireDataChanged(DataChangedListener.ADDED, items.size() - 1);
    }

    public void removeItem(int index) {
        // Unlike LWUIT, which ignores an index outside the list, this stub lets Vector throw; and
        // the selection is only clamped here, without going through setSelectedIndex, so selection
        // listeners hear nothing.
        items.removeElementAt(index);
        if (selectedIndex >= items.size()) {
            selectedIndex = Math.max(0, items.size() - 1);
        }
        fireDataChanged(DataChangedListener.REMOVED, index);
    }

    private void fireDataChanged(int type, int index) {
        for (int i = 0; i < dataListeners.size(); i++) {
            ((DataChangedListener) dataListeners.elementAt(i)).dataChanged(type, index);
        }
    }

    public void addDataChangedListener(DataChangedListener l) {
        dataListeners.addElement(l);
    }

    public void removeDataChangedListener(DataChangedListener l) {
        dataListeners.removeElement(l);
    }

    public void addSelectionListener(SelectionListener l) {
        selectionListeners.addElement(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        selectionListeners.removeElement(l);
    }
}
