// Stand-in for the Bukkit API (see stubs/pom.xml): only what the plug-in and the console use.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK
}
