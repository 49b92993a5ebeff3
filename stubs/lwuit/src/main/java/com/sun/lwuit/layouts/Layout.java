/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.layouts;

/** Layouts are the host's: a container shows its components in order, top to bottom. */
public abstract class Layout {
}
