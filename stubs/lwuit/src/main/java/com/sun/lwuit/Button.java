/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

/** Shown as a choice group of one element; choosing it tells the action listeners. */
public class Button extends Label {
    private Vector listeners = new Vector();

    public Button(String text) {
        super(text);
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    void render(Vector rows) {
        Row row = new Row(this, Row.CHOICE, null, null);
        row.addChoice(UIManager.getInstance().localize(getText()), null);
        row.selected = -1;
        rows.addElement(row);
    }

    void rowChosen(int index) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.elementAt(i)).actionPerformed(new ActionEvent(this));
        }
    }
}
