/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

public class TextField extends TextArea {
    public TextField(String text) {
        this(text, 20);
    }

    public TextField(String text, int columns) {
        super(text, 1, columns);
    }

    /** Input modes are the host's. */
    public void setInputModeOrder(String[] order) {
    }
}
