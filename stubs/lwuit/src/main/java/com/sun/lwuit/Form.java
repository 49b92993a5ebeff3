/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.UIManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Shown as a MIDP form with the same title and commands, its components flattened in order into
 * MIDP items. Changes to a shown form are taken into its items at once.
 */
public class Form extends Container {
    /** The command that chooses a button or a list row. */
    static final javax.microedition.lcdui.Command SELECT =
            new javax.microedition.lcdui.Command("Select", javax.microedition.lcdui.Command.ITEM, 1);

    private String title;
    private Vector commands = new Vector();
    private Hashtable midpCommands = new Hashtable();
    private Vector commandListeners = new Vector();
    private boolean scrollable = true;
    private int tintColor;
    javax.microedition.lcdui.Form screen;
    private Vector shown = new Vector();
    final Listener listener = new Listener();

    public Form() {
        this("");
    }

    public Form(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (screen != null) {
            screen.setTitle(UIManager.getInstance().localize(title));
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void addCommandListener(ActionListener l) {
        commandListeners.addElement(l);
    }

    public synchronized void addCommand(Command cmd) {
        javax.microedition.lcdui.Command c = new javax.microedition.lcdui.Command(
                UIManager.getInstance().localize(cmd.getCommandName()), javax.microedition.lcdui.Command.SCREEN,
                commands.size() + 1);
        commands.addElement(cmd);
        midpCommands.put(cmd, c);
        if (screen != null) {
            screen.addCommand(c);
        }
    }

    public synchronized void removeCommand(Command cmd) {
        javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) midpCommands.remove(cmd);
        commands.removeElement(cmd);
        if (screen != null && c != null) {
            screen.removeCommand(c);
        }
    }

    public void show() {
        synchronized (this) {
            if (screen == null) {
                screen = new javax.microedition.lcdui.Form(UIManager.getInstance().localize(title));
                screen.setCommandListener(listener);
                for (int i = 0; i < commands.size(); i++) {
                    screen.addCommand((javax.microedition.lcdui.Command) midpCommands.get(commands.elementAt(i)));
                }
            }
        }
        refresh();
        Display.getInstance().setCurrent(this);
    }

    /** Brings the MIDP items in line with the components, changing only the items that differ. */
    synchronized void refresh() {
        if (screen == null) {
            return;
        }
        Vector rows = new Vector();
        render(rows);
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.elementAt(i);
            Row old = i < shown.size() ? (Row) shown.elementAt(i) : null;
            if (old != null && old.sameSlot(row)) {
                old.update(row);
                rows.setElementAt(old, i);
            } else if (i < screen.size()) {
                screen.set(i, row.create(this));
            } else {
                screen.append(row.create(this));
            }
        }
        while (screen.size() > rows.size()) {
            screen.delete(screen.size() - 1);
        }
        shown = rows;
    }

    /** A command of this form was chosen, on the event thread. */
    void commandChosen(Command cmd) {
        ActionEvent evt = new ActionEvent(cmd);
        for (int i = 0; i < commandListeners.size(); i++) {
            ((ActionListener) commandListeners.elementAt(i)).actionPerformed(evt);
        }
    }

    /** Hands MIDP's command and item events to the event thread. */
    class Listener implements CommandListener, ItemCommandListener {
        public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
            Command chosen = null;
            synchronized (Form.this) {
                for (int i = 0; i < commands.size(); i++) {
                    if (midpCommands.get(commands.elementAt(i)) == c) {
                        chosen = (Command) commands.elementAt(i);
                    }
                }
            }
            if (chosen != null) {
                final Command cmd = chosen;
                Display.getInstance().callSerially(new Runnable() {
                    public void run() {
                        commandChosen(cmd);
                    }
                });
            }
        }

        public void commandAction(javax.microedition.lcdui.Command c, Item item) {
            Row chosen = null;
            synchronized (Form.this) {
                for (int i = 0; i < shown.size(); i++) {
                    if (((Row) shown.elementAt(i)).item == item) {
                        chosen = (Row) shown.elementAt(i);
                    }
                }
            }
            if (chosen != null) {
                final Row row = chosen;
                Display.getInstance().callSerially(new Runnable() {
                    public void run() {
                        row.owner.rowChosen(row);
                    }
                });
            }
        }
    }
}
