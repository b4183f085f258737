/*
 * Handles a player command that flips a stored per-player drop-confirmation flag. onCommand runs a
 * fixed chain of guards: console sender, the global confirm-drop.toggle setting, the safeitem.drop
 * permission, and confirm-drop.force-confirm. Each guard that fires sends its message list and
 * optional sound, then stops. Only when all guards pass does it invert the flag under
 * players.<uuid>.confirm-drop and save the player data.
 */
package me.Vallenia.SafeItemLite.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.Vallenia.SafeItemLite.util.ConfigManager;
import me.Vallenia.SafeItemLite.util.PlayerData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Drop implements CommandExecutor {
    private final ConfigManager config;
    private final PlayerData playerData;

    public Drop(ConfigManager config, PlayerData playerData) {
        this.config = config;
        this.playerData = playerData;
    }

    /**
     * Matches '#' followed by exactly six hex digits in either case, unless a backslash sits just
     * before it; for example "#00ff7A" matches, while "\#00ff7A" does not.
     */
    private static final Pattern pattern = Pattern.compile("(?<!\\\\)(#[a-fA-F0-9]{6})");

    // Replaces unescaped #RRGGBB codes with the matching hex chat color.
    public static String format(String string) {
        Matcher matcher = pattern.matcher(string);
        // The matcher is rebuilt after each replace because the string has changed. Only the
        // matched code is swapped, so an escaped copy of it stays text. The inserted color text
        // contains no '#', so each pass removes one match and the loop ends.
        while (matcher.find()) {
            String hexColor = string.substring(matcher.start(), matcher.end());
            string = string.substring(0, matcher.start()) + ChatColor.of(hexColor) + string.substring(matcher.end());
            matcher = pattern.matcher(string);
        }
        return string;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The prefix is read once and substituted into each message line of whichever branch runs.
        String prefix = config.getConfig().getString("messages.prefix");

        if (!(sender instanceof Player)) {
            sender.sendMessage("Please use this in game!");
            return true;
        }
        Player player = (Player) sender;

        // The global switch is checked before the permission, so when the feature is off even
        // players without safeitem.drop get the disabled message, not no-permission.
        if (!config.getConfig().getBoolean("confirm-drop.toggle")) {
            for (String message : config.getConfig().getStringList("messages.confirm-drop-is-disabled")) {
                // %PREFIX% is substituted first so that any hex or '&' codes inside the prefix are
                // also colored. Hex codes are converted before '&' translation, and the
                // section-sign text that ChatColor.of produces is left alone by that second step.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
            }
            if (config.getConfig().getBoolean("sounds.confirm-drop-is-disabled.toggle")) {
                // The configured name must exactly match a Sound constant for Sound.valueOf;
                // volume and pitch are read as whole numbers.
                player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop-is-disabled.sound")), config.getConfig().getInt("sounds.confirm-drop-is-disabled.volume"), config.getConfig().getInt("sounds.confirm-drop-is-disabled.pitch"));
            }
            return true;
        }

        if (!player.hasPermission("safeitem.drop")) {
            for (String message : config.getConfig().getStringList("messages.no-permission")) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
            }
            if (config.getConfig().getBoolean("sounds.no-permission.toggle")) {
                player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.no-permission.sound")), config.getConfig().getInt("sounds.no-permission.volume"), config.getConfig().getInt("sounds.no-permission.pitch"));
            }
            return true;
        }

        // With force-confirm on, the command only reports that and never changes the stored flag.
        if (config.getConfig().getBoolean("confirm-drop.force-confirm")) {
            for (String message : config.getConfig().getStringList("messages.drop-forced")) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
            }
            if (config.getConfig().getBoolean("sounds.drop-forced.toggle")) {
                player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.drop-forced.sound")), config.getConfig().getInt("sounds.drop-forced.volume"), config.getConfig().getInt("sounds.drop-forced.pitch"));
            }
            return true;
        }

        // A missing entry reads as false, so a player with no stored value falls to the branch
        // below and gets confirmation turned on at first use.
        if (playerData.getConfig().getBoolean("players." + player.getUniqueId().toString() + ".confirm-drop")) {
            playerData.getConfig().set("players." + player.getUniqueId().toString() + ".confirm-drop", false);
            playerData.saveConfig();
            for (String message : config.getConfig().getStringList("messages.drop-disabled")) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
            }
            if (config.getConfig().getBoolean("sounds.drop-disabled.toggle")) {
                player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.drop-disabled.sound")), config.getConfig().getInt("sounds.drop-disabled.volume"), config.getConfig().getInt("sounds.drop-disabled.pitch"));
            }
            return true;
        }

        // This step is reached when the flag was false or absent. Storing true makes the next use
        // take the branch above, so repeated uses alternate on and off.
        playerData.getConfig().set("players." + player.getUniqueId().toString() + ".confirm-drop", true);
        playerData.saveConfig();
        for (String message : config.getConfig().getStringList("messages.drop-enabled")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
        }
        if (config.getConfig().getBoolean("sounds.drop-enabled.toggle")) {
            player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.drop-enabled.sound")), config.getConfig().getInt("sounds.drop-enabled.volume"), config.getConfig().getInt("sounds.drop-enabled.pitch"));
        }
        return true;
    }
}
