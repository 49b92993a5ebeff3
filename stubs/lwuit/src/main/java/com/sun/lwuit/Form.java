/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.UIManager;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Shown as a MIDP form with the same title and commands, its components flattened in order into
 * MIDP items. Changes to a shown form are taken into its items at once.
 */
public class Form extends Container {
    private String title;
    private Vector commands = new Vector();
    private Hashtable midpCommands = new Hashtable();
    private Vector commandListeners = new Vector();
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
    }

    public void setTintColor(int tintColor) {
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
                screen.setItemStateListener(listener);
                for (int i = 0; i < commands.size(); i++) {
                    screen.addCommand((javax.microedition.lcdui.Command) midpCommands.get(commands.elementAt(i)));
                }
            }
        }
        refresh();
        Display.getInstance().setCurrent(this);
    }

    /**
     * Brings the MIDP items in line with the components. Items that stay are kept (with their
     * focus), changed in place where their text or image differs; the others are inserted or
     * deleted. MicroEmulator's form keeps its focus as an index that its insert and delete do not
     * move, and its Display.setCurrentItem does nothing, so that index is set back to the item that
     * had the focus.
     */
    synchronized void refresh() {
        if (screen == null) {
            return;
        }
        try {
            int focus = FOCUS.getInt(screen);
            Item focused = focus >= 0 && focus < screen.size() ? screen.get(focus) : null;
            updateItems();
            for (int i = 0; i < screen.size(); i++) {
                if (screen.get(i) == focused) {
                    FOCUS.setInt(screen, i);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private static final Field FOCUS = focusField();

    private static Field focusField() {
        try {
            Field f = javax.microedition.lcdui.Form.class.getDeclaredField("focusItemIndex");
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private void updateItems() {
        Vector rows = new Vector();
        render(rows);
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.elementAt(i);
            int j = i;
            while (j < shown.size() && !((Row) shown.elementAt(j)).sameSlot(row)) {
                j++;
            }
            if (j < shown.size()) {
                for (; j > i; j--) {
                    screen.delete(i);
                    shown.removeElementAt(i);
                }
                ((Row) shown.elementAt(i)).update(row);
            } else {
                screen.insert(i, row.create());
                shown.insertElementAt(row, i);
            }
        }
        while (shown.size() > rows.size()) {
            screen.delete(rows.size());
            shown.removeElementAt(rows.size());
        }
    }

    /** A command of this form was chosen, on the event thread. */
    void commandChosen(Command cmd) {
        ActionEvent evt = new ActionEvent(cmd);
        for (int i = 0; i < commandListeners.size(); i++) {
            ((ActionListener) commandListeners.elementAt(i)).actionPerformed(evt);
        }
    }

    /** Hands MIDP's command and item events to the event thread. */
    class Listener implements CommandListener, ItemStateListener {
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

        /** A choice group was chosen with the host's select key. */
        public void itemStateChanged(Item item) {
            Row chosen = null;
            synchronized (Form.this) {
                for (int i = 0; i < shown.size(); i++) {
                    Row row = (Row) shown.elementAt(i);
                    if (row.item == item && row.kind == Row.CHOICE) {
                        chosen = row;
                    }
                }
            }
            if (chosen != null) {
                final Component owner = chosen.owner;
                final int index = ((javax.microedition.lcdui.ChoiceGroup) item).getSelectedIndex();
                Display.getInstance().callSerially(new Runnable() {
                    public void run() {
                        owner.rowChosen(index);
                    }
                });
            }
        }
    }
}
