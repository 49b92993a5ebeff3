/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

import com.sun.lwuit.animations.Transition;
import com.sun.lwuit.plaf.Style;

/**
 * A form shown over the current one: showDialog waits for one of its commands and brings back the
 * form shown before.
 */
public class Dialog extends Form {
    public static final int TYPE_CONFIRMATION = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_INFO = 4;

    private Form previous;
    private Command result;
    private boolean done;
    private Label titleComponent = new Label();

    public Dialog() {
        this("");
    }

    public Dialog(String title) {
        super(title);
        titleComponent.setText(title);
    }

    public void setTitle(String title) {
        super.setTitle(title);
        titleComponent.setText(title);
    }

    public void setDialogType(int type) {
    }

    public Style getDialogStyle() {
        return getStyle();
    }

    /**
     * Ignored here; in LWUIT the default command is the one the fire key triggers.
     */
    public void setDefaultCommand(Command cmd) {
    }

    /**
     * Returns the dialog itself here, not a separate content pane as in LWUIT.
     */
    public Container getContentPane() {
        return this;
    }

    public Label getTitleComponent() {
        return titleComponent;
    }

    /** Shows the dialog and waits until one of its commands is chosen; returns that command. */
    public Command showDialog() {
        open();
        Display.getInstance().waitFor(this);
        close();
        return result;
    }

    /** Margins and title are the host's; a dialog that is not modal returns at once. */
    public Command show(int top, int bottom, int left, int right, boolean includeTitle, boolean modal) {
        if (modal) {
            return showDialog();
        }
        open();
        return null;
    }

    public void dispose() {
        finish(null);
        close();
    }

    private void open() {
        result = null;
        done = false;
        Form current = Display.getInstance().getCurrent();
        previous = current == this ? previous : current;
        show();
    }

    private synchronized void close() {
        if (Display.getInstance().getCurrent() == this && previous != null) {
            previous.show();
        }
    }

    void commandChosen(Command cmd) {
        super.commandChosen(cmd);
        finish(cmd);
    }

    private void finish(Command cmd) {
        if (!done) {
            result = cmd;
            done = true;
        }
        Display.getInstance().wake();
    }

    boolean isDone() {
        return done;
    }

    public static boolean show(String title, String text, String okText, String cancelText) {
        Command ok = new Command(okText);
        Command[] commands = cancelText == null ? new Command[] {ok} : new Command[] {ok, new Command(cancelText)};
        return show(title, text, ok, commands, TYPE_INFO, null, 0, null) == ok;
    }

    public static Command show(String title, String text, Command defaultCommand, Command[] commands, int type,
            Image icon, long timeout, Transition transition) {
        // timeout and transition are ignored here, so the dialog waits for a command, while LWUIT
        // gives up and returns null after timeout milliseconds when timeout is above zero.
        Dialog d = new Dialog(title);
        d.setDialogType(type);
        Label l = new Label(text);
        l.setIcon(icon);
        d.addComponent(l);
        for (int i = 0; i < commands.length; i++) {
            d.addCommand(commands[i]);
        }
        d.setDefaultCommand(defaultCommand);
        return d.showDialog();
    }
}
