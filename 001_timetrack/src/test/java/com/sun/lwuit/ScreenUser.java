package com.sun.lwuit;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A person at the MIDlet's screen: reads the MIDP items the LWUIT stand-in shows and acts through
 * its MIDP event path, as the host's keys would.
 */
public class ScreenUser {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; shown: " + shown());
            }
            Thread.sleep(50);
        }
    }

    private static Form current() {
        return Display.getInstance().getCurrent();
    }

    /** Waits for a screen with this title that shows this text. */
    public static void waitFor(String title, String text) throws Exception {
        await(title + " " + text, () -> current() != null && current().screen != null
                && title.equals(current().screen.getTitle()) && shown().contains(text));
    }

    /** Waits until the event thread has handled what was handed to it so far. */
    public static void settle() throws Exception {
        final boolean[] done = new boolean[1];
        Display.getInstance().callSerially(() -> done[0] = true);
        await("the event thread", () -> done[0]);
    }

    /** The title, the texts, fields and rows, and the commands of the current screen, a line each. */
    public static String shown() throws Exception {
        Form form = current();
        if (form == null || form.screen == null) {
            return "";
        }
        synchronized (form) {
            StringBuilder b = new StringBuilder(form.screen.getTitle()).append('\n');
            for (int i = 0; i < form.screen.size(); i++) {
                Object item = form.screen.get(i);
                if (item instanceof StringItem) {
                    b.append(((StringItem) item).getText()).append('\n');
                } else if (item instanceof TextField) {
                    b.append('[').append(((TextField) item).getString()).append("]\n");
                } else if (item instanceof ChoiceGroup) {
                    for (int j = 0; j < ((ChoiceGroup) item).size(); j++) {
                        b.append(((ChoiceGroup) item).getString(j)).append('\n');
                    }
                }
            }
            for (Object c : commands(form).values()) {
                b.append('<').append(((javax.microedition.lcdui.Command) c).getLabel()).append(">\n");
            }
            return b.toString();
        }
    }

    /** Types the values into the current screen's text fields, in order; they must be editable. */
    public static void type(String... values) {
        Form form = current();
        int n = 0;
        for (int i = 0; i < form.screen.size() && n < values.length; i++) {
            if (form.screen.get(i) instanceof TextField) {
                TextField field = (TextField) form.screen.get(i);
                assertEquals("editable", 0, field.getConstraints() & TextField.UNEDITABLE);
                field.setString(values[n++]);
            }
        }
    }

    /** Closes the current dialog without any of its commands. */
    public static void dismiss() {
        ((Dialog) current()).dispose();
    }

    /** Chooses the current screen's command with this label. */
    public static void choose(String label) throws Exception {
        Form form = current();
        for (Object c : commands(form).values()) {
            javax.microedition.lcdui.Command command = (javax.microedition.lcdui.Command) c;
            if (command.getLabel().equals(label)) {
                form.listener.commandAction(command, form.screen);
                return;
            }
        }
        throw new AssertionError("No command " + label + " on " + shown());
    }

    private static Hashtable<?, ?> commands(Form form) throws Exception {
        java.lang.reflect.Field f = Form.class.getDeclaredField("midpCommands");
        f.setAccessible(true);
        return (Hashtable<?, ?>) f.get(form);
    }

    /** Chooses the list row with this text with the select key. */
    public static void chooseRow(String text) throws Exception {
        Form form = current();
        for (int i = 0; i < form.screen.size(); i++) {
            if (form.screen.get(i) instanceof ChoiceGroup) {
                ChoiceGroup group = (ChoiceGroup) form.screen.get(i);
                for (int j = 0; j < group.size(); j++) {
                    if (group.getString(j).equals(text)) {
                        group.setSelectedIndex(j, true);
                        form.listener.itemStateChanged(group);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No row " + text + " on " + shown());
    }
}
