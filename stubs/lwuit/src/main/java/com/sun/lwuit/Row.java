/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * One MIDP item of a shown form: the part number index of a component, as text, image, button,
 * list row or text field.
 */
class Row {
    static final int TEXT = 0;
    static final int IMAGE = 1;
    static final int BUTTON = 2;
    static final int CHOICE = 3;
    static final int FIELD = 4;

    Component owner;
    int index;
    int kind;
    String text;
    javax.microedition.lcdui.Image image;
    Item item;

    Row(Component owner, int index, int kind, String text, Image image) {
        this.owner = owner;
        this.index = index;
        this.kind = kind;
        this.text = text;
        this.image = image == null ? null : image.getMidpImage();
    }

    /** Makes the MIDP item; BUTTON and CHOICE rows (and images of list rows) can be chosen. */
    Item create(Form form) {
        if (kind == FIELD) {
            TextArea area = (TextArea) owner;
            String value = area.getText();
            area.field = new TextField(null, value, Math.max(1024, value.length()), area.getConstraint());
            item = area.field;
        } else if (kind == IMAGE) {
            item = new ImageItem(null, image, Item.LAYOUT_DEFAULT, null,
                    owner instanceof List ? Item.HYPERLINK : Item.PLAIN);
        } else {
            item = new StringItem(null, text, kind == BUTTON ? Item.BUTTON : kind == CHOICE ? Item.HYPERLINK : Item.PLAIN);
        }
        if (kind == BUTTON || kind == CHOICE || (kind == IMAGE && owner instanceof List)) {
            item.setDefaultCommand(Form.SELECT);
            item.setItemCommandListener(form.listener);
        }
        return item;
    }

    boolean sameSlot(Row other) {
        return other.owner == owner && other.index == index && other.kind == kind;
    }

    /** Takes the newer row's text or image into this row's item. */
    void update(Row newer) {
        if (kind != FIELD && kind != IMAGE && !equal(text, newer.text)) {
            text = newer.text;
            ((StringItem) item).setText(text);
        }
        if (kind == IMAGE && image != newer.image) {
            image = newer.image;
            ((ImageItem) item).setImage(image);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
