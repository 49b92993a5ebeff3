/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.animations;

/** Screen transitions are the host's; this type only appears in signatures. */
public abstract class Transition {
}
