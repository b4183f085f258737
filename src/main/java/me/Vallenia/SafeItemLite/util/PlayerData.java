/*
 * Keeps per-player flags in their own YAML file with the inherited loading, and adds saveConfig,
 * which writes the loaded values back and rethrows a write failure unchecked.
 */
package me.Vallenia.SafeItemLite.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * playerdata.yml, holding each player's "players.<uuid>.confirm-drop".
 */
public class PlayerData extends ConfigManager {
    public PlayerData(JavaPlugin plugin) {
        super(plugin, "playerdata.yml");
    }

    public void saveConfig() {
        try {
            getConfig().save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
