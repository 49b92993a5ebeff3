/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

/** Keeps a component's look; the host draws it. Only the background image is shown. */
public class Style {
    private Font font;
    private int bgTransparency = 255;
    private int bgColor;
    private int[] padding = new int[4];
    private Border border;
    private byte backgroundType;
    private byte backgroundAlignment;
    private Image bgImage;

    public void setFont(Font font) {
        this.font = font;
    }

    public void setBgTransparency(int transparency) {
        bgTransparency = transparency;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /** side: 0 top, 1 left, 2 bottom, 3 right. */
    public void setPadding(int side, int value) {
        padding[side] = value;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setBorder(Border border, boolean override) {
        this.border = border;
    }

    public void setBackgroundType(byte type) {
        backgroundType = type;
    }

    public void setBackgroundAlignment(byte alignment) {
        backgroundAlignment = alignment;
    }

    public void setBgImage(Image image) {
        bgImage = image;
    }

    public Image getBgImage() {
        return bgImage;
    }
}
