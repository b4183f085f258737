/*
 * Keeps enabled pickaxe types through death and gives them back on respawn. onDeath moves each
 * matching stack of a player with safeitem.return from the death drops into a list stored in inv
 * under the player's UUID, unless keepInventory is on. onRespawn empties the inventory, adds that
 * list back, sends the configured messages and sound, and deletes the entry. The two handlers
 * share only inv, so each stored list is restored once.
 */
package me.Vallenia.SafeItemLite.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.Vallenia.SafeItemLite.util.ConfigManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class ReturnEvent implements Listener {
  private final ConfigManager config;

  public ReturnEvent(final ConfigManager config) {
    this.config = config;
  }

  /**
   * One list per player, present from death until the next respawn; a later death that keeps items
   * replaces it.
   */
  public HashMap<UUID, List<ItemStack>> inv = new HashMap<>();

  @EventHandler
  public void onDeath(PlayerDeathEvent death) {
    UUID uuid = death.getEntity().getUniqueId();

    ItemStack[] deadContents = death.getEntity().getInventory().getContents();

    List<ItemStack> kept = new ArrayList<>();
    // drops is the event's own list, so removing a stack from it keeps that stack off the ground.
    List<ItemStack> drops = death.getDrops();

    for (ItemStack item : deadContents) {

      if (item != null) {
        final boolean netherite = config.getConfig().getBoolean("pickaxe-return.netherite");
        final boolean diamond = config.getConfig().getBoolean("pickaxe-return.diamond");
        final boolean golden = config.getConfig().getBoolean("pickaxe-return.golden");
        final boolean iron = config.getConfig().getBoolean("pickaxe-return.iron");
        final boolean stone = config.getConfig().getBoolean("pickaxe-return.stone");
        final boolean wooden = config.getConfig().getBoolean("pickaxe-return.wooden");

        // Without the permission no item is kept, so kept stays empty and nothing is stored.
        if (death.getEntity().hasPermission("safeitem.return")) {

          if (netherite) {
            if (item.getType() == Material.NETHERITE_PICKAXE) {
              kept.add(item);
              // remove takes out the first list element equal to this stack, so two identical
              // pickaxes each remove one copy.
              drops.remove(item);
            }
          }

          if (diamond) {
            if (item.getType() == Material.DIAMOND_PICKAXE) {
              kept.add(item);
              drops.remove(item);
            }
          }

          if (golden) {
            if (item.getType() == Material.GOLDEN_PICKAXE) {
              kept.add(item);
              drops.remove(item);
            }
          }

          if (iron) {
            if (item.getType() == Material.IRON_PICKAXE) {
              kept.add(item);
              drops.remove(item);
            }
          }

          if (stone) {
            if (item.getType() == Material.STONE_PICKAXE) {
              kept.add(item);
              drops.remove(item);
            }
          }

          if (wooden) {
            if (item.getType() == Material.WOODEN_PICKAXE) {
              kept.add(item);
              drops.remove(item);
            }
          }
        }
      }
    }
    // With nothing kept, or with the whole inventory kept by keepInventory, no entry is stored, so
    // respawn leaves the inventory untouched.
    if (!kept.isEmpty() && !death.getKeepInventory()) {
      inv.put(uuid, kept);
    }
  }

  @EventHandler
  public void onRespawn(PlayerRespawnEvent respawn) {
    String prefix = config.getConfig().getString("messages.prefix");
    Player player = respawn.getPlayer();
    UUID uuid = player.getUniqueId();

    if (inv.containsKey(uuid)) {
      // Clearing first makes the returned pickaxes the whole inventory, replacing anything the
      // player holds at respawn.
      player.getInventory().clear();

      for (ItemStack item : inv.get(uuid)) {
        player.getInventory().addItem(item);
      }
      for (String message : config.getConfig().getStringList("messages.item-returned")) {
        // Blank lines are skipped, and only & codes are translated here; hex codes are left as
        // they are.
        if (!message.equals("")) {
          message = message.replace("%PREFIX%", prefix);
          player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
      }

      if (config.getConfig().getBoolean("sounds.item-returned.toggle")) {
        player.playSound(player.getLocation(),
            Sound.valueOf(config.getConfig().getString("sounds.item-returned.sound")),
            config.getConfig().getInt("sounds.item-returned.volume"),
            config.getConfig().getInt("sounds.item-returned.pitch"));
      }

      // Removing the entry stops later respawns from returning the same items again.
      inv.remove(uuid);
    }
  }
}
