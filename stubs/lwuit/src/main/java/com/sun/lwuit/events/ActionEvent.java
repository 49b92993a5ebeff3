/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit.events;

import com.sun.lwuit.Command;

public class ActionEvent {
    private Object source;

    public ActionEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /** The command chosen, or null when the event comes from a component. */
    public Command getCommand() {
        return source instanceof Command ? (Command) source : null;
    }
}
