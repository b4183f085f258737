// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean hasPermission(String name);

    Location getLocation();

    Location getEyeLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    PlayerInventory getInventory();
}
