// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
