/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * One MIDP item of a shown form: a text, an image, a text field, or a choice group holding the
 * rows of a list or a button (the host's choice groups can be chosen with its select key).
 */
class Row {
    static final int TEXT = 0;
    static final int IMAGE = 1;
    static final int FIELD = 2;
    static final int CHOICE = 3;

    Component owner;
    int kind;
    String text;
    javax.microedition.lcdui.Image image;
    Vector texts = new Vector();
    Vector images = new Vector();
    int selected;
    Item item;

    Row(Component owner, int kind, String text, Image image) {
        this.owner = owner;
        this.kind = kind;
        this.text = text;
        this.image = midp(image);
    }

    /** Adds an element to a CHOICE row. */
    void addChoice(String text, Image image) {
        texts.addElement(text);
        images.addElement(image == null ? (Object) "" : midp(image));
    }

    private static javax.microedition.lcdui.Image midp(Image image) {
        return image == null ? null : image.getMidpImage();
    }

    private javax.microedition.lcdui.Image imageAt(int i) {
        Object o = images.elementAt(i);
        return o instanceof javax.microedition.lcdui.Image ? (javax.microedition.lcdui.Image) o : null;
    }

    Item create() {
        if (kind == FIELD) {
            TextArea area = (TextArea) owner;
            String value = area.getText();
            area.field = new TextField(null, value, Math.max(1024, value.length()), area.getConstraint());
            item = area.field;
        } else if (kind == IMAGE) {
            item = new ImageItem(null, image, Item.LAYOUT_DEFAULT, null);
        } else if (kind == CHOICE) {
            ChoiceGroup group = new ChoiceGroup(null, Choice.EXCLUSIVE);
            for (int i = 0; i < texts.size(); i++) {
                group.append((String) texts.elementAt(i), imageAt(i));
            }
            if (selected >= 0 && selected < texts.size()) {
                group.setSelectedIndex(selected, true);
            }
            item = group;
        } else {
            item = new StringItem(null, text);
        }
        return item;
    }

    boolean sameSlot(Row other) {
        return other.owner == owner && other.kind == kind;
    }

    /** Takes the newer row's texts and images into this row's item. */
    void update(Row newer) {
        if (kind == TEXT && !equal(text, newer.text)) {
            text = newer.text;
            ((StringItem) item).setText(text);
        } else if (kind == IMAGE && image != newer.image) {
            image = newer.image;
            ((ImageItem) item).setImage(image);
        } else if (kind == CHOICE) {
            ChoiceGroup group = (ChoiceGroup) item;
            if (newer.texts.size() != texts.size()) {
                group.deleteAll();
            }
            for (int i = 0; i < newer.texts.size(); i++) {
                String t = (String) newer.texts.elementAt(i);
                if (i >= group.size()) {
                    group.append(t, newer.imageAt(i));
                } else if (!t.equals(texts.elementAt(i)) || newer.images.elementAt(i) != images.elementAt(i)) {
                    group.set(i, t, newer.imageAt(i));
                }
            }
            texts = newer.texts;
            images = newer.images;
            if (newer.selected >= 0 && newer.selected < group.size() && newer.selected != group.getSelectedIndex()) {
                group.setSelectedIndex(newer.selected, true);
            }
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
