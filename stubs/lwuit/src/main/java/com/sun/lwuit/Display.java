/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's display and the one event thread, started by init. MIDP's command and item events
 * are handed to the event thread, which runs them in order.
 */
public class Display {
    private static Display instance = new Display();
    private javax.microedition.lcdui.Display display;
    private final Vector queue = new Vector();
    private Thread edt;
    private Form current;

    public static void init(Object midlet) {
        instance.display = javax.microedition.lcdui.Display.getDisplay((MIDlet) midlet);
        if (instance.edt == null) {
            instance.edt = new Thread("LWUIT event thread") {
                public void run() {
                    while (true) {
                        instance.processEvent();
                    }
                }
            };
            instance.edt.start();
        }
    }

    public static Display getInstance() {
        return instance;
    }

    public void callSerially(Runnable r) {
        synchronized (queue) {
            queue.addElement(r);
            queue.notifyAll();
        }
    }

    /** Runs the next event, waiting for one a while when there is none. */
    private void processEvent() {
        Runnable r = null;
        synchronized (queue) {
            if (queue.isEmpty()) {
                try {
                    queue.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (!queue.isEmpty()) {
                r = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        if (r != null) {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    boolean isEdt() {
        return Thread.currentThread() == edt;
    }

    /** Wakes whoever waits for a dialog or a blocking job. */
    void wake() {
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * One step of waiting for something: the event thread handles an event, another thread waits
     * a while for a wake. False when the waiting thread was interrupted.
     */
    private boolean waitStep() {
        if (isEdt()) {
            processEvent();
            return true;
        }
        synchronized (queue) {
            try {
                queue.wait(100);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** On the event thread, keeps handling events until the dialog is done; elsewhere it waits. */
    void waitFor(Dialog d) {
        while (!d.isDone() && waitStep()) {
        }
    }

    /**
     * Runs r on a thread of its own; on the event thread, events are handled until it ends. A
     * RuntimeException thrown by r is thrown here.
     */
    public void invokeAndBlock(final Runnable r) {
        final RuntimeException[] error = new RuntimeException[1];
        final boolean[] finished = new boolean[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    error[0] = e;
                } finally {
                    finished[0] = true;
                    wake();
                }
            }
        };
        t.start();
        while (!finished[0] && waitStep()) {
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    void setCurrent(Form form) {
        current = form;
        display.setCurrent(form.screen);
    }

    Form getCurrent() {
        return current;
    }

    public int getDisplayWidth() {
        return screenSize().getWidth();
    }

    public int getDisplayHeight() {
        return screenSize().getHeight();
    }

    /** The MIDP screen, measured by a full-screen canvas. */
    private Canvas screenSize() {
        Canvas c = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        c.setFullScreenMode(true);
        return c;
    }
}
