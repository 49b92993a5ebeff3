/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import java.util.Vector;

/** Shown as a MIDP text field with the same constraint; getText reads back what was typed. */
public class TextArea extends Component {
    public static final int ANY = javax.microedition.lcdui.TextField.ANY;
    public static final int NUMERIC = javax.microedition.lcdui.TextField.NUMERIC;
    public static final int URL = javax.microedition.lcdui.TextField.URL;
    public static final int PASSWORD = javax.microedition.lcdui.TextField.PASSWORD;
    public static final int UNEDITABLE = javax.microedition.lcdui.TextField.UNEDITABLE;

    private String text;
    private int constraint = ANY;
    javax.microedition.lcdui.TextField field;

    public TextArea() {
        this("", 1, 20);
    }

    public TextArea(int rows, int columns) {
        this("", rows, columns);
    }

    /**
     * Package-private here, unlike LWUIT's public constructor, and rows and columns are ignored.
     */
    TextArea(String text, int rows, int columns) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (field != null) {
            if (field.getMaxSize() < this.text.length()) {
                field.setMaxSize(this.text.length());
            }
            field.setString(this.text);
        }
    }

    public String getText() {
        return field != null ? field.getString() : text;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
        if (field != null) {
            field.setConstraints(constraint);
        }
    }

    public int getConstraint() {
        return constraint;
    }

    void render(Vector rows) {
        super.render(rows);
        rows.addElement(new Row(this, Row.FIELD, null, null));
    }
}
