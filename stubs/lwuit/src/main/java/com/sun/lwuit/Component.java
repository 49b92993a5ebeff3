/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/**
 * A part of a form. The host lays out and draws: a component keeps its values and, once its form
 * is shown, turns into MIDP items (see render).
 */
public class Component {
    public static final int LEFT = 1;
    public static final int RIGHT = 3;

    Container parent;
    private Style unselectedStyle = new Style();
    private Style selectedStyle = new Style();
    private Dimension preferredSize;

    public Style getStyle() {
        return unselectedStyle;
    }

    public Style getUnselectedStyle() {
        return unselectedStyle;
    }

    public Style getSelectedStyle() {
        return selectedStyle;
    }

    public void setX(int x) {
    }

    public void setY(int y) {
    }

    public int getPreferredW() {
        return getPreferredSize().getWidth();
    }

    public int getPreferredH() {
        return getPreferredSize().getHeight();
    }

    public Dimension getPreferredSize() {
        return preferredSize != null ? preferredSize : calcPreferredSize();
    }

    public void setPreferredSize(Dimension d) {
        preferredSize = d;
    }

    protected Dimension calcPreferredSize() {
        return new Dimension(0, 0);
    }

    public void setFocus(boolean focus) {
    }

    public void setIsScrollVisible(boolean visible) {
    }

    /** Shows the component's current values, when its form is shown. */
    public void repaint() {
        Form form = getComponentForm();
        if (form != null) {
            form.refresh();
        }
    }

    Form getComponentForm() {
        Component c = this;
        while (c.parent != null) {
            c = c.parent;
        }
        return c instanceof Form ? (Form) c : null;
    }

    /** Adds the MIDP rows that show this component; here, the style's background image. */
    void render(Vector rows) {
        if (getStyle().getBgImage() != null) {
            rows.addElement(new Row(this, Row.IMAGE, null, getStyle().getBgImage()));
        }
    }

    /** Element index of this component's choice group was chosen, on the event thread. */
    void rowChosen(int index) {
    }
}
