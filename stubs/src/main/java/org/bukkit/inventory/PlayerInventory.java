// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    ItemStack[] getContents();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    void clear();
}
