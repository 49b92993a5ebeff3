/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

/** A component's look is the host's to draw; only the background image is shown. */
public class Style {
    private Image bgImage;

    public void setFont(Font font) {
    }

    public void setBgTransparency(int transparency) {
    }

    public void setBgColor(int color) {
    }

    public void setPadding(int side, int value) {
    }

    public void setBorder(Border border) {
    }

    public void setBorder(Border border, boolean override) {
    }

    public void setBackgroundType(byte type) {
    }

    public void setBackgroundAlignment(byte alignment) {
    }

    public void setBgImage(Image image) {
        bgImage = image;
    }

    public Image getBgImage() {
        return bgImage;
    }
}
