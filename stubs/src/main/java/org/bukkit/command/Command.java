// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
