/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

/** Text and an icon, shown as an image item and a string item. */
public class Label extends Component {
    private String text;
    private Image icon;

    public Label() {
        this("");
    }

    public Label(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        repaint();
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Ignored here, unlike LWUIT, where it places the text beside the icon.
     */
    public void setTextPosition(int position) {
    }

    public void setAlignment(int alignment) {
    }

    protected Dimension calcPreferredSize() {
        // Fixed at 7 per character here; LWUIT measures with the font.
        int w = text == null ? 0 : text.length() * 7;
        int h = 14;
        if (icon != null) {
            w += icon.getWidth();
            h = Math.max(h, icon.getHeight());
        }
        return new Dimension(w, h);
    }

    void render(Vector rows) {
        super.render(rows);
        if (icon != null) {
            rows.addElement(new Row(this, Row.IMAGE, null, icon));
        }
        if (text != null && text.length() > 0) {
            rows.addElement(new Row(this, Row.TEXT, UIManager.getInstance().localize(text), null));
        }
    }
}
