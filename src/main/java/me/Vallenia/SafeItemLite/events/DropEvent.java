/*
 * Makes a player confirm before dropping chosen pickaxe types. When a guarded drop arrives it is
 * cancelled, the player's UUID goes into confirm with the current time in countdown, and the
 * configured message and optional sound are sent; a second drop within the configured interval
 * goes through and clears both entries. Changing the held slot clears the pending confirmation
 * early. While the feature is on, onJoin stores a default choice for players who have none, and
 * onDrop reads that choice together with force-confirm to decide whether the check applies. format
 * turns hex color codes in the messages into chat colors.
 */
package me.Vallenia.SafeItemLite.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.Vallenia.SafeItemLite.util.ConfigManager;
import me.Vallenia.SafeItemLite.util.PlayerData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class DropEvent implements Listener {

  private final ConfigManager config;
  private final PlayerData playerData;

  public DropEvent(final ConfigManager config, final PlayerData playerData) {
    this.config = config;
    this.playerData = playerData;
  }

  /**
   * Matches # followed by exactly six hex digits unless a backslash directly precedes it, so
   * '\#FF0000' stays as text with the backslash still in it.
   */
  private static final Pattern pattern = Pattern.compile("(?<!\\\\)(#[a-fA-F0-9]{6})");

  // Replaces unescaped #RRGGBB codes with the matching hex chat color
  public static String format(String message) {
    final Matcher matcher = pattern.matcher(message);
    while (matcher.find()) {
      // The matcher keeps scanning the original input, while each replace rewrites the first
      // unescaped copy of that code in the working string.
      final String color = matcher.group();
      // Rebuilding the lookbehind keeps an escaped copy earlier in the string from being replaced
      // instead; with '\#00FF00 #00FF00' only the second copy becomes a color.
      message = message.replaceFirst("(?<!\\\\)" + color, ChatColor.of(color) + "");
    }
    return message;
  }

  /**
   * Players whose next drop is already approved; a UUID is added only after contains returned
   * false in onDrop, and an item has one type, so each UUID appears at most once.
   */
  private final ArrayList<UUID> confirm = new ArrayList<UUID>();
  /**
   * Time in milliseconds when each player's confirmation was armed; it is removed only on a
   * confirmed drop, so after expiry or a slot change the old value stays until the next arm
   * overwrites it.
   */
  private final HashMap<UUID, Long> countdown = new HashMap<UUID, Long>();

  @EventHandler
  public void onJoin(PlayerJoinEvent e) {
    Player player = e.getPlayer();

    // Something is written only when the feature is on and the player has no stored choice; an
    // existing true or false under players.<uuid>.confirm-drop is left alone.
    if (config.getConfig().getBoolean("confirm-drop.toggle")) {
      if (!playerData.getConfig().contains("players." + player.getUniqueId().toString() + ".confirm-drop")) {
        // The default is copied into player data and saved at once, so later changes to
        // enable-by-default do not affect players already recorded.
        if (config.getConfig().getBoolean("confirm-drop.enable-by-default")) {
          playerData.getConfig().set("players." + player.getUniqueId().toString() + ".confirm-drop", true);
          playerData.saveConfig();

          return;
        } else if (!config.getConfig().getBoolean("confirm-drop.enable-by-default")) {
          playerData.getConfig().set("players." + player.getUniqueId().toString() + ".confirm-drop", false);
          playerData.saveConfig();

          return;
        }
      }
    }
  }

  @EventHandler
  public void onDrop(PlayerDropItemEvent e) {
    String prefix = config.getConfig().getString("messages.prefix");
    Player player = e.getPlayer();

    if (config.getConfig().getBoolean("confirm-drop.toggle")) {
      // force-confirm applies the check even to players whose stored flag is false or missing,
      // since getBoolean reads a missing flag as false.
      if (playerData.getConfig().getBoolean("players." + player.getUniqueId().toString() + ".confirm-drop") || config.getConfig().getBoolean("confirm-drop.force-confirm")) {
        // Expiry is tested before the pending check so that a late second drop is handled as a
        // fresh first drop and asks again.
        if (countdown.get(player.getUniqueId()) != null) {
          // Both times are cut to whole seconds, e.g. armed at 1,000,500 ms and interval 5: at
          // 1,004,999 ms secondsLeft is 1000+5-1004 = 1, and at 1,005,000 ms it is 0, so the
          // window runs between interval minus one second and the full interval.
          long armedSecond = countdown.get(player.getUniqueId()) / 1000;

          // Seconds remaining before a pending confirmation expires
          long secondsLeft = armedSecond + config.getConfig().getInt("confirm-drop.interval") - (System.currentTimeMillis() / 1000);

          // Only confirm is cleared here; the old countdown entry is overwritten if this drop arms
          // a new confirmation.
          if (secondsLeft <= 0) {
            confirm.remove(player.getUniqueId());
          }
        }

        // A pending confirmation approves whatever item is dropped next, not only the pickaxe that
        // armed it, and is used up by that one drop.
        if (confirm.contains(player.getUniqueId())) {
          e.setCancelled(false);
          confirm.remove(player.getUniqueId());
          countdown.remove(player.getUniqueId());

          return;
        }

        // The six flags are read on every guarded drop; a type whose flag is false or absent is
        // dropped without asking.
        boolean netherite = config.getConfig().getBoolean("confirm-drop.pickaxes.netherite");
        boolean diamond = config.getConfig().getBoolean("confirm-drop.pickaxes.diamond");
        boolean golden = config.getConfig().getBoolean("confirm-drop.pickaxes.golden");
        boolean iron = config.getConfig().getBoolean("confirm-drop.pickaxes.iron");
        boolean stone = config.getConfig().getBoolean("confirm-drop.pickaxes.stone");
        boolean wooden = config.getConfig().getBoolean("confirm-drop.pickaxes.wooden");

        // The six blocks differ only in flag and material; an item has one type, so at most one
        // block runs per drop.
        if (netherite) {
          if (e.getItemDrop().getItemStack().getType() == Material.NETHERITE_PICKAXE) {
            // Cancelling keeps the pickaxe with the player, and the recorded time starts the
            // window that the expiry check measures.
            e.setCancelled(true);
            confirm.add(player.getUniqueId());
            countdown.put(player.getUniqueId(), System.currentTimeMillis());

            // Each configured line gets the prefix first, then hex codes, then & codes, so the
            // prefix may also use either color form.
            for (String message : config.getConfig().getStringList("messages.confirm-drop")) {
              message = message.replace("%PREFIX%", prefix);
              message = format(message);

              player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }

            if (config.getConfig().getBoolean("sounds.confirm-drop.toggle")) {
              // The sound setting must name a Sound constant or Sound.valueOf throws; volume and
              // pitch are read as whole numbers.
              player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop.sound")), config.getConfig().getInt("sounds.confirm-drop.volume"), config.getConfig().getInt("sounds.confirm-drop.pitch"));
            }
          }
        }

        if (diamond) {
          if (e.getItemDrop().getItemStack().getType() == Material.DIAMOND_PICKAXE) {
            e.setCancelled(true);
            confirm.add(player.getUniqueId());
            countdown.put(player.getUniqueId(), System.currentTimeMillis());

            for (String message : config.getConfig().getStringList("messages.confirm-drop")) {
              message = message.replace("%PREFIX%", prefix);
              message = format(message);

              player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }

            if (config.getConfig().getBoolean("sounds.confirm-drop.toggle")) {
              player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop.sound")), config.getConfig().getInt("sounds.confirm-drop.volume"), config.getConfig().getInt("sounds.confirm-drop.pitch"));
            }
          }
        }

        if (golden) {
          if (e.getItemDrop().getItemStack().getType() == Material.GOLDEN_PICKAXE) {
            e.setCancelled(true);
            confirm.add(player.getUniqueId());
            countdown.put(player.getUniqueId(), System.currentTimeMillis());

            for (String message : config.getConfig().getStringList("messages.confirm-drop")) {
              message = message.replace("%PREFIX%", prefix);
              message = format(message);

              player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }

            if (config.getConfig().getBoolean("sounds.confirm-drop.toggle")) {
              player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop.sound")), config.getConfig().getInt("sounds.confirm-drop.volume"), config.getConfig().getInt("sounds.confirm-drop.pitch"));
            }
          }
        }

        if (iron) {
          if (e.getItemDrop().getItemStack().getType() == Material.IRON_PICKAXE) {
            e.setCancelled(true);
            confirm.add(player.getUniqueId());
            countdown.put(player.getUniqueId(), System.currentTimeMillis());

            for (String message : config.getConfig().getStringList("messages.confirm-drop")) {
              message = message.replace("%PREFIX%", prefix);
              message = format(message);

              player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }

            if (config.getConfig().getBoolean("sounds.confirm-drop.toggle")) {
              player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop.sound")), config.getConfig().getInt("sounds.confirm-drop.volume"), config.getConfig().getInt("sounds.confirm-drop.pitch"));
            }
          }
        }

        if (stone) {
          if (e.getItemDrop().getItemStack().getType() == Material.STONE_PICKAXE) {
            e.setCancelled(true);
            confirm.add(player.getUniqueId());
            countdown.put(player.getUniqueId(), System.currentTimeMillis());

            for (String message : config.getConfig().getStringList("messages.confirm-drop")) {
              message = message.replace("%PREFIX%", prefix);
              message = format(message);

              player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }

            if (config.getConfig().getBoolean("sounds.confirm-drop.toggle")) {
              player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop.sound")), config.getConfig().getInt("sounds.confirm-drop.volume"), config.getConfig().getInt("sounds.confirm-drop.pitch"));
            }
          }
        }

        if (wooden) {
          if (e.getItemDrop().getItemStack().getType() == Material.WOODEN_PICKAXE) {
            e.setCancelled(true);
            confirm.add(player.getUniqueId());
            countdown.put(player.getUniqueId(), System.currentTimeMillis());

            for (String message : config.getConfig().getStringList("messages.confirm-drop")) {
              message = message.replace("%PREFIX%", prefix);
              message = format(message);

              player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }

            if (config.getConfig().getBoolean("sounds.confirm-drop.toggle")) {
              player.playSound(player.getEyeLocation(), Sound.valueOf(config.getConfig().getString("sounds.confirm-drop.sound")), config.getConfig().getInt("sounds.confirm-drop.volume"), config.getConfig().getInt("sounds.confirm-drop.pitch"));
            }
          }
        }

        return;
      }
    }
  }

  /**
   * Switching the held slot drops a pending confirmation, so the next guarded drop asks again;
   * countdown keeps its old time until it is overwritten.
   */
  @EventHandler
  public void onUnequip(PlayerItemHeldEvent e) {
    Player player = e.getPlayer();

    if (confirm.contains(player.getUniqueId())) {
      confirm.remove(player.getUniqueId());
    }
  }
}
