// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();
}
