/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.Layout;

import java.util.Vector;

/** Holds components, which are shown in the order they were added. */
public class Container extends Component {
    private Vector components = new Vector();

    public Container() {
    }

    /** Layouts are the host's. */
    public Container(Layout layout) {
    }

    /**
     * Does nothing here; in LWUIT the layout places the components and sizes the container.
     */
    public void setLayout(Layout layout) {
    }

    public void addComponent(Component c) {
        components.addElement(c);
        c.parent = this;
        repaint();
    }

    /**
     * The constraints are dropped here, while LWUIT passes them to the container's layout.
     */
    public void addComponent(Object constraints, Component c) {
        addComponent(c);
    }

    public Component getComponentAt(int index) {
        return (Component) components.elementAt(index);
    }

    protected Dimension calcPreferredSize() {
        int w = 0;
        int h = 0;
        for (int i = 0; i < components.size(); i++) {
            Component c = getComponentAt(i);
            w = Math.max(w, c.getPreferredW());
            h += c.getPreferredH();
        }
        return new Dimension(w, h);
    }

    void render(Vector rows) {
        super.render(rows);
        for (int i = 0; i < components.size(); i++) {
            getComponentAt(i).render(rows);
        }
    }
}
