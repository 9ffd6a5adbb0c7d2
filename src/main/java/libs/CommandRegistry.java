package libs;

import java.util.HashMap;

/**
 * The shell's commands by name. A name not found here is looked up in the parent registry, if
 * any; a name found nowhere throws CommandNotFoundException.
 */
public final class CommandRegistry {
    public final CommandRegistry parent;
    public final HashMap<java.lang.String, java.lang.Object> commands = new HashMap<>();

    public CommandRegistry(CommandRegistry parent) {
        this.parent = parent;
    }

    public java.lang.Object find(java.lang.String name) {
        java.lang.Object command = commands.get(name);
        if (command != null) {
            return command;
        }
        if (parent != null) {
            return parent.find(name);
        }
        throw new CommandNotFoundException(name);
    }
}
