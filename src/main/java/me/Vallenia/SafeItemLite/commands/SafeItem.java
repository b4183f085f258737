/*
 * Serves the base plugin command. With exactly one argument it picks the help, permissions or
 * reload subcommand; with none or more than one it shows the plugin's author and version. Each
 * player branch checks its own permission and, on failure, sends the no-permission messages and
 * optional sound. Console senders skip those checks and get fixed plain text. Message lines come
 * from the settings, with %PREFIX% substituted, hex codes converted by format and '&' codes
 * translated.
 */
package me.Vallenia.SafeItemLite.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.Vallenia.SafeItemLite.SafeItemLite;
import me.Vallenia.SafeItemLite.util.ConfigManager;
import me.Vallenia.SafeItemLite.util.PlayerData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

public class SafeItem implements CommandExecutor {
    private final ConfigManager config;
    private final PlayerData playerData;

    public SafeItem(ConfigManager config, PlayerData playerData) {
        this.config = config;
        this.playerData = playerData;
    }

    private static final Pattern pattern = Pattern.compile("(?<!\\\\)(#[a-fA-F0-9]{6})");

    // Replaces unescaped #RRGGBB codes with the matching hex chat color.
    public static String format(String string) {
        Matcher matcher = pattern.matcher(string);
        // For "&lHi #FFAA00there", the first find matches from index 5 to 12. Those seven
        // characters are swapped for the color sequence, and matching restarts on the new string,
        // which has no further codes, so the loop exits.
        while (matcher.find()) {
            String hexColor = string.substring(matcher.start(), matcher.end());
            string = string.substring(0, matcher.start()) + ChatColor.of(hexColor) + string.substring(matcher.end());
            matcher = pattern.matcher(string);
        }
        return string;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The prefix is read here, and again by the reload branch once the new file is read.
        String prefix = config.getConfig().getString("messages.prefix");

        // A single argument matching none of the names below drops out of this if and returns true
        // with no reply. Only zero or two-plus arguments reach the plugin information.
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase("help")) {
                // The console check comes before the permission check, so the console always gets
                // the plain command list.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Commands: 'si'  |  'si reload'");
                    return true;
                }
                Player player = (Player) sender;

                if (!player.hasPermission("safeitem.help")) {
                    for (String message : config.getConfig().getStringList("messages.no-permission")) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
                    }
                    // The same no-permission messages and sound are shared by every subcommand, so
                    // editing them changes all branches.
                    if (config.getConfig().getBoolean("sounds.no-permission.toggle")) {
                        player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.no-permission.sound")), config.getConfig().getInt("sounds.no-permission.volume"), config.getConfig().getInt("sounds.no-permission.pitch"));
                    }
                    return true;
                }

                for (String message : config.getConfig().getStringList("messages.help")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
                }

                if (config.getConfig().getBoolean("sounds.help.toggle")) {
                    player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.help.sound")), config.getConfig().getInt("sounds.help.volume"), config.getConfig().getInt("sounds.help.pitch"));
                }
                return true;

            } else if (args[0].equalsIgnoreCase("permissions") || args[0].equalsIgnoreCase("permission") || args[0].equalsIgnoreCase("perms") || args[0].equalsIgnoreCase("perm")) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Permissions: 'safeitem.reload'  |  'safeitem.help'  |  'safeitem.permissions'  |  'safeitem.return'  |  'safeitem.drop'");
                    return true;
                }
                Player player = (Player) sender;

                if (!player.hasPermission("safeitem.permissions")) {
                    for (String message : config.getConfig().getStringList("messages.no-permission")) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
                    }
                    if (config.getConfig().getBoolean("sounds.no-permission.toggle")) {
                        player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.no-permission.sound")), config.getConfig().getInt("sounds.no-permission.volume"), config.getConfig().getInt("sounds.no-permission.pitch"));
                    }
                    return true;
                }

                for (String message : config.getConfig().getStringList("messages.permissions")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
                }

                if (config.getConfig().getBoolean("sounds.permissions.toggle")) {
                    player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.permissions.sound")), config.getConfig().getInt("sounds.permissions.volume"), config.getConfig().getInt("sounds.permissions.pitch"));
                }
                return true;

            } else if (args[0].equalsIgnoreCase("reload")) {
                // Console reload has no permission check and replies with fixed text, so it has no
                // prefix to refresh.
                if (!(sender instanceof Player)) {
                    config.reloadConfig();
                    config.saveDefaultConfig();
                    playerData.reloadConfig();
                    playerData.saveDefaultConfig();
                    sender.sendMessage("Config reloaded!");
                    return true;
                }
                Player player = (Player) sender;

                if (!player.hasPermission("safeitem.reload")) {
                    for (String message : config.getConfig().getStringList("messages.no-permission")) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
                    }
                    if (config.getConfig().getBoolean("sounds.no-permission.toggle")) {
                        player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.no-permission.sound")), config.getConfig().getInt("sounds.no-permission.volume"), config.getConfig().getInt("sounds.no-permission.pitch"));
                    }
                    return true;
                }

                // Both stores are reloaded before any reply text is read, so the messages below
                // come from the freshly read settings.
                config.reloadConfig();
                config.saveDefaultConfig();
                playerData.reloadConfig();
                playerData.saveDefaultConfig();
                // Without this step, the reload reply would pair the prefix read before the reload
                // with the newly loaded message lines.
                prefix = config.getConfig().getString("messages.prefix");

                for (String message : config.getConfig().getStringList("messages.reload")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message.replace("%PREFIX%", prefix))));
                }

                if (config.getConfig().getBoolean("sounds.reload.toggle")) {
                    player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.reload.sound")), config.getConfig().getInt("sounds.reload.volume"), config.getConfig().getInt("sounds.reload.pitch"));
                }
                return true;
            }
        } else {
            // getDescription reads the plugin's own descriptor, so the version shown is the one
            // declared in plugin.yml.
            PluginDescriptionFile pdf = SafeItemLite.getInstance().getDescription();

            if (!(sender instanceof Player)) {
                sender.sendMessage("Author: Quillwort  |  Version: " + pdf.getVersion());
                return true;
            }

            Player player = (Player) sender;

            // The heading is built in code and sent as one message with \n line breaks, so the
            // settings cannot change its text; format finds no hex codes in it.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', format("&8&m          &8[&a&lSafe&f&lItem&8&lLite&8]&m          \n&7Author: &fQuillwort\n&7Version: &f" + pdf.getVersion())));

            // Only the sound is configurable here, and its name must exactly match a Sound
            // constant.
            if (config.getConfig().getBoolean("sounds.plugin-information.toggle")) {
                player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.plugin-information.sound")), config.getConfig().getInt("sounds.plugin-information.volume"), config.getConfig().getInt("sounds.plugin-information.pitch"));
            }
        }
        // Returning true on every path means the server never prints the command's usage line.
        return true;
    }

}
