package me.Vallenia.SafeItemLite;

import me.Vallenia.SafeItemLite.commands.Drop;
import me.Vallenia.SafeItemLite.commands.SafeItem;
import me.Vallenia.SafeItemLite.events.DropEvent;
import me.Vallenia.SafeItemLite.events.ReturnEvent;
import me.Vallenia.SafeItemLite.util.ConfigManager;
import me.Vallenia.SafeItemLite.util.PlayerData;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class, named in plugin.yml: writes the default files and hands both commands
 * and both listeners the same config and player data.
 */
public class SafeItemLite extends JavaPlugin {
    private static SafeItemLite instance;

    public static SafeItemLite getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        ConfigManager config = new ConfigManager(this);
        PlayerData playerData = new PlayerData(this);
        config.saveDefaultConfig();
        playerData.saveDefaultConfig();

        getCommand("si").setExecutor(new SafeItem(config, playerData));
        getCommand("drop").setExecutor(new Drop(config, playerData));
        getServer().getPluginManager().registerEvents(new DropEvent(config, playerData), this);
        getServer().getPluginManager().registerEvents(new ReturnEvent(config), this);
    }
}
