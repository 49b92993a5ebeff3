/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.plaf;

public class LookAndFeel {
    /** The soft buttons are the host's. */
    public void setReverseSoftButtons(boolean reverse) {
    }
}
