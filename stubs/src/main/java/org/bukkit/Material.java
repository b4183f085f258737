// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit;

public enum Material {
    NETHERITE_PICKAXE, DIAMOND_PICKAXE, GOLDEN_PICKAXE, IRON_PICKAXE, STONE_PICKAXE, WOODEN_PICKAXE, DIRT, DIAMOND_SWORD
}
