/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.list.ListModel;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

/**
 * A choice group with an element per model item, with the text and icon of the renderer's
 * component. Choosing an element selects it in the model and tells the action listeners.
 */
public class List extends Component {
    private ListModel model = new DefaultListModel();
    /**
     * Null until set in this stub, so items show as String.valueOf, unlike LWUIT, whose List
     * starts with a default renderer.
     */
    private ListCellRenderer renderer;
    private Vector actionListeners = new Vector();
    private Vector selectionListeners = new Vector();

    public void setModel(ListModel model) {
        this.model = model;
        repaint();
    }

    public void setListCellRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
    }

    public void addActionListener(ActionListener l) {
        actionListeners.addElement(l);
    }

    public void addSelectionListener(SelectionListener l) {
        selectionListeners.addElement(l);
    }

    public Object getSelectedItem() {
        return model.getItemAt(model.getSelectedIndex());
    }

    /**
     * Ignored here, unlike LWUIT, where it sets the fixed-selection scrolling mode.
     */
    public void setFixedSelection(int fixedSelection) {
    }

    void render(Vector rows) {
        super.render(rows);
        Row row = new Row(this, Row.CHOICE, null, null);
        row.selected = model.getSelectedIndex();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getItemAt(i);
            Component c = renderer == null ? null
                    : renderer.getListCellRendererComponent(this, item, i, i == model.getSelectedIndex());
            if (c instanceof Label) {
                row.addChoice(UIManager.getInstance().localize(((Label) c).getText()), ((Label) c).getIcon());
            } else {
                row.addChoice(String.valueOf(item), null);
            }
        }
        rows.addElement(row);
    }

    void rowChosen(int index) {
        int old = model.getSelectedIndex();
        model.setSelectedIndex(index);
        for (int i = 0; i < selectionListeners.size(); i++) {
            ((SelectionListener) selectionListeners.elementAt(i)).selectionChanged(old, index);
        }
        for (int i = 0; i < actionListeners.size(); i++) {
            ((ActionListener) actionListeners.elementAt(i)).actionPerformed(new ActionEvent(this));
        }
        repaint();
    }
}
