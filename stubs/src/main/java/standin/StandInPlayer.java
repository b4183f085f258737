// Stand-in for a player on a Minecraft server (see stubs/pom.xml): prints what it is sent.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    final Set<String> permissions = new HashSet<>();
    final Inventory inventory = new Inventory();
    private final String name;
    private final Consumer<String> out;

    StandInPlayer(String name, Consumer<String> out) {
        this.name = name;
        this.out = out;
    }

    /** The same UUID on each start for the same name, as an offline-mode server gives. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    @Override
    public Location getLocation() {
        // An empty Location, not the player's position as on a server.
        return new Location();
    }

    @Override
    public Location getEyeLocation() {
        return new Location();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Prints the sound as a line instead of playing it.
        out.accept("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }

    /** Each line of the message arrives as its own chat line. */
    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            out.accept("[" + name + "] " + line);
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** 36 slots of one item each; an empty slot is null. */
    static class Inventory implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[36];

        @Override
        public ItemStack[] getContents() {
            return slots.clone();
        }

        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                // Each item takes the first empty slot on its own; Bukkit's addItem would first
                // merge it into a matching stack.
                int free = Arrays.asList(slots).indexOf(null);
                if (free < 0) {
                    left.put(i, items[i]);
                } else {
                    slots[free] = items[i];
                }
            }
            return left;
        }

        boolean remove(ItemStack item) {
            int at = Arrays.asList(slots).indexOf(item);
            if (at >= 0) {
                slots[at] = null;
            }
            return at >= 0;
        }

        @Override
        public void clear() {
            Arrays.fill(slots, null);
        }

        @Override
        public String toString() {
            List<Object> items = new ArrayList<>();
            for (ItemStack item : slots) {
                if (item != null) {
                    items.add(item.getType());
                }
            }
            return items.toString();
        }
    }
}
