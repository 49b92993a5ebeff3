/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

public class LookAndFeel {
    private boolean reverseSoftButtons;

    /** The soft buttons are the host's; the value is kept. */
    public void setReverseSoftButtons(boolean reverse) {
        reverseSoftButtons = reverse;
    }
}
