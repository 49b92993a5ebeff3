package com.calmetor.timetrack;

import javax.microedition.midlet.MIDlet;

/**
 * Starts MicroEmulator, headless and with an in-memory record store, around a MIDlet that only
 * tells that the MIDP host is up; tests then use RMS and Connector through it.
 */
public class MidpHost extends MIDlet {
    private static final Object lock = new Object();
    private static boolean started;

    protected void startApp() {
        synchronized (lock) {
            started = true;
            lock.notifyAll();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void start() throws InterruptedException {
        synchronized (lock) {
            if (started) {
                return;
            }
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {
                    "--rms", "memory", "--appclassloader", "system", MidpHost.class.getName() }));
            host.setDaemon(true);
            host.start();
            long end = System.currentTimeMillis() + 60000;
            while (!started && System.currentTimeMillis() < end) {
                lock.wait(1000);
            }
            if (!started) {
                throw new IllegalStateException("MicroEmulator did not start");
            }
        }
    }
}
