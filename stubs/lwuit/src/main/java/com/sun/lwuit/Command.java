/* Stand-in for LWUIT (com.sun.lwuit), which no registry here serves. */
package com.sun.lwuit;

/**
 * Identity equality, unlike LWUIT, which compares name and id.
 */
public class Command {
    private String commandName;
    private int id;

    public Command(String commandName) {
        this(commandName, 0);
    }

    public Command(String commandName, int id) {
        this.commandName = commandName;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getCommandName() {
        return commandName;
    }

    public String toString() {
        return commandName;
    }
}
