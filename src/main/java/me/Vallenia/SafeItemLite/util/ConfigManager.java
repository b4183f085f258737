package me.Vallenia.SafeItemLite.util;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plug-in's data folder, config.yml unless a subclass names another. The file
 * is read on first use and again on each reload.
 */
public class ConfigManager {
    private final JavaPlugin plugin;
    private final String name;
    protected final File file;
    private FileConfiguration config;

    public ConfigManager(JavaPlugin plugin) {
        this(plugin, "config.yml");
    }

    protected ConfigManager(JavaPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        this.file = new File(plugin.getDataFolder(), name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    // Copies the default from the jar only when the file is missing, so edits are kept.
    public void saveDefaultConfig() {
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
    }
}
