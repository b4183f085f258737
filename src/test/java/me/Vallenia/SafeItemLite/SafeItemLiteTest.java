/*
 * Drives the plug-in end to end through StandInServer and compares the captured chat, sound and
 * item lines, or the YAML written to disk. Each test gets a fresh server over a new temporary
 * folder, so loading writes the default files every time. run clears the output buffer before
 * typing its lines, so each assertion sees only what those lines produced. edit rewrites
 * config.yml and reloads it from the console, so later steps see the new values. The cases cover
 * /si information, help, permissions and reload, the /drop toggle and its stored flag, confirming
 * pickaxe drops and pickaxes returned after death.
 */
package me.Vallenia.SafeItemLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test types console lines into the stand-in server, which loads the plug-in from plugin.yml. */
class SafeItemLiteTest {
    /**
     * Key under which Steve's entry must appear in playerdata.yml: the UUID the server gives the
     * name Steve.
     */
    private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";
    /**
     * The two lines a refused player gets: the prefixed message, then the sound played at volume
     * and pitch 1.0.
     */
    private static final String NO_PERMISSION = "[Steve] §8[§aSafe§fItem§8] §cYou do not have permission to do that.\n[Steve] sound ENTITY_VILLAGER_NO 1.0 1.0\n";

    /**
     * A new folder per test, so each starts with no config.yml or playerdata.yml.
     */
    @TempDir
    File dir;
    private final List<String> out = new ArrayList<>();
    private StandInServer server;

    /**
     * A new server per test, so players, their permission nodes and their inventories never carry
     * over.
     */
    @BeforeEach
    void load() throws Exception {
        server = new StandInServer(dir, out::add);
        server.load(getClass().getClassLoader());
    }

    /**
     * Clears the buffer first so the result holds only these lines' output; a newline is appended,
     * so lines with no output at all give "\n".
     */
    private String run(String... lines) {
        out.clear();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", out) + "\n";
    }

    /**
     * plugins/SafeItemLite is the data folder the server builds from the name in plugin.yml.
     */
    private Path file(String name) {
        return dir.toPath().resolve("plugins/SafeItemLite/" + name);
    }

    /** Replaces text in config.yml on disk and reloads it through the console. */
    private void edit(String from, String to) throws IOException {
        String text = Files.readString(file("config.yml"));
        // Fails when the text is absent, so a mistyped edit cannot leave the default in place and
        // still pass.
        assertTrue(text.contains(from), from);
        Files.writeString(file("config.yml"), text.replace(from, to));
        // The console may reload without any node, so each edit takes effect before the next step.
        assertEquals("[CONSOLE] Config reloaded!\n", run("/si reload"));
    }

    @Test
    void loadingWritesBothFilesAndRegistersBothCommands() {
        assertTrue(Files.isRegularFile(file("config.yml")));
        assertTrue(Files.isRegularFile(file("playerdata.yml")));
        // The console is refused /drop but still gets the one-line /si information.
        assertEquals("[CONSOLE] Please use this in game!\n", run("/drop"));
        assertEquals("[CONSOLE] Author: Quillwort  |  Version: 1.0\n", run("/si"));
    }

    @Test
    void informationForNoOrSeveralArguments() {
        run("join Steve");
        String info = "[Steve] §8§m          §8[§a§lSafe§f§lItem§8§lLite§8]§m          \n[Steve] §7Author: §fQuillwort\n"
                + "[Steve] §7Version: §f1.0\n[Steve] sound UI_BUTTON_CLICK 1.0 1.0\n";
        assertEquals(info, run("Steve /si"));
        // Two arguments give the information just as none do, even when the first is help.
        assertEquals(info, run("Steve /si help me"));
        assertEquals("[CONSOLE] Author: Quillwort  |  Version: 1.0\n", run("/si a b"));
    }

    @Test
    void helpNeedsItsNode() {
        run("join Steve");
        assertEquals(NO_PERMISSION, run("Steve /si help"));
        // HELP in capitals still gives help once the node is granted, so the argument is matched
        // ignoring case.
        String help = run("perm Steve safeitem.help", "Steve /si HELP");
        assertTrue(help.startsWith("[Steve] §8[§aSafe§fItem§8] §7Commands:\n[Steve] §a/si §7- plugin information\n"), help);
        assertTrue(help.endsWith("[Steve] §a/drop §7- turn your drop confirmation on or off\n[Steve] sound UI_BUTTON_CLICK 1.0 1.0\n"), help);
        // The console gets a short list with no node needed.
        assertEquals("[CONSOLE] Commands: 'si'  |  'si reload'\n", run("/si help"));
    }

    @Test
    void permissionsAndItsAliasesNeedTheNode() {
        run("join Steve");
        // Each alias is refused to Steve without the node, while the console gets the list every
        // time.
        for (String alias : new String[] {"permissions", "permission", "perms", "perm"}) {
            assertEquals(NO_PERMISSION, run("Steve /si " + alias));
            assertTrue(run("/si " + alias).startsWith("[CONSOLE] Permissions: 'safeitem.reload'  |  'safeitem.help'"));
        }
        String permissions = run("perm Steve safeitem.permissions", "Steve /si perm");
        assertTrue(permissions.contains("[Steve] §asafeitem.return §7- pickaxes come back after death\n"), permissions);
        assertTrue(permissions.endsWith("[Steve] sound UI_BUTTON_CLICK 1.0 1.0\n"), permissions);
    }

    @Test
    void reloadReadsTheEditedFile() throws IOException {
        run("join Steve");
        assertEquals(NO_PERMISSION, run("Steve /si reload"));
        // The prefix and the reload message are changed on disk while the old text is still
        // loaded.
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("&8[&aSafe&fItem&8]", "&8[New]").replace("Config reloaded!", "Fresh!"));
        assertEquals("[Steve] §8[New] §aFresh!\n[Steve] sound ENTITY_PLAYER_LEVELUP 1.0 1.0\n", run("perm Steve safeitem.reload", "Steve /si reload"));
        // A later message from another subcommand shows the new prefix too, so the reload replaced
        // the values all of them read.
        assertTrue(run("Steve /si help").startsWith("[Steve] §8[New] §cYou do not have permission"));
    }

    @Test
    void dropTogglesTheStoredFlag() throws IOException {
        run("join Steve");
        assertEquals(NO_PERMISSION, run("Steve /drop"));
        // The first toggle disables, since a joined player's stored flag starts true.
        assertEquals("[Steve] §8[§aSafe§fItem§8] §7Drop confirmation §cdisabled§7.\n[Steve] sound ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.0\n",
                run("perm Steve safeitem.drop", "Steve /drop"));
        // The new flag is on disk as soon as the command returns.
        assertTrue(Files.readString(file("playerdata.yml")).contains("confirm-drop: false"));
        assertTrue(run("Steve /drop").startsWith("[Steve] §8[§aSafe§fItem§8] §7Drop confirmation §aenabled§7.\n"));
        assertTrue(Files.readString(file("playerdata.yml")).contains("confirm-drop: true"));
    }

    @Test
    void dropAnswersWhenTheFeatureIsOffOrForced() throws IOException {
        run("join Steve", "perm Steve safeitem.drop");
        edit("force-confirm: false", "force-confirm: true");
        String forced = "[Steve] §8[§aSafe§fItem§8] §cDrop confirmation is required on this server.\n";
        // With force-confirm on, /drop is refused with its sound.
        assertEquals(forced + "[Steve] sound ENTITY_VILLAGER_NO 1.0 1.0\n", run("Steve /drop"));
        // The refused toggle leaves the stored flag true.
        assertTrue(Files.readString(file("playerdata.yml")).contains("confirm-drop: true"));
        // The matched text takes in the key above toggle because config.yml holds more than one
        // toggle key; with this one off, the refusal comes without its sound line.
        edit("  drop-forced:\n    toggle: true", "  drop-forced:\n    toggle: false");
        assertEquals(forced, run("Steve /drop"));
        edit("toggle: true\n  force-confirm", "toggle: false\n  force-confirm");
        // Alex holds no safeitem.drop node yet gets the turned-off message, so that check comes
        // ahead of the permission check.
        assertEquals("[Alex] §8[§aSafe§fItem§8] §cDrop confirmation is turned off on this server.\n[Alex] sound ENTITY_VILLAGER_NO 1.0 1.0\n",
                run("join Alex", "Alex /drop"));
    }

    @Test
    void joiningStoresTheDefaultOnlyOnce() throws IOException {
        run("join Steve");
        // Joining writes the default straight away, under the player's UUID.
        assertTrue(Files.readString(file("playerdata.yml")).contains(STEVE + ":\n    confirm-drop: true"));
        // Steve turns his flag off and joins again; the stored false must not be reset to the
        // default.
        run("perm Steve safeitem.drop", "Steve /drop", "join Steve");
        edit("enable-by-default: true", "enable-by-default: false");
        run("join Alex");
        String data = Files.readString(file("playerdata.yml"));
        assertTrue(data.contains(STEVE + ":\n    confirm-drop: false") && !data.contains("true"), data);
        // Two confirm-drop keys, Steve's and Alex's, split the text into three parts; a duplicate
        // entry would make four.
        assertEquals(3, data.split("confirm-drop").length, data);
    }

    @Test
    void aGuardedPickaxeMustBeDroppedTwice() throws IOException {
        // The diamond pickaxe is guarded with the default config; the wooden pickaxe and the dirt
        // are not and fall at the first drop.
        run("join Steve", "give Steve DIAMOND_PICKAXE", "give Steve WOODEN_PICKAXE", "give Steve DIRT");
        String ask = "[Steve] §8[§aSafe§fItem§8] " + ChatColor.of("#ffaa00") + "Drop it again to confirm.\n"
                + "[Steve] sound BLOCK_NOTE_BLOCK_PLING 1.0 2.0\nSteve: DIAMOND_PICKAXE was kept\n";
        assertEquals(ask, run("drop Steve DIAMOND_PICKAXE"));
        // slot only fires a held-item change (the 3 is not read), and after it the next drop asks
        // again instead of falling.
        assertEquals(ask, run("slot Steve 3", "drop Steve DIAMOND_PICKAXE"));
        // A third drop right after the ask falls.
        assertEquals("Steve: DIAMOND_PICKAXE fell\n", run("drop Steve DIAMOND_PICKAXE"));
        assertEquals("Steve: WOODEN_PICKAXE fell\nSteve: DIRT fell\n", run("drop Steve WOODEN_PICKAXE", "drop Steve DIRT"));

        // With interval 0 the second drop is kept as well, so every drop only asks.
        edit("interval: 5", "interval: 0");
        run("give Steve IRON_PICKAXE", "drop Steve IRON_PICKAXE");
        assertTrue(run("drop Steve IRON_PICKAXE").endsWith("Steve: IRON_PICKAXE was kept\n"));
        // Turning confirmation off with /drop lets the pickaxe fall at once.
        run("perm Steve safeitem.drop", "Steve /drop");
        assertEquals("Steve: IRON_PICKAXE fell\n", run("drop Steve IRON_PICKAXE"));
    }

    @Test
    void confirmDropColoursEachHexCode() throws IOException {
        // YAML single quotes keep the backslash, so the file holds \#0000ffd; the replaced text
        // also drops the prefix placeholder, so the line has no prefix.
        edit("'%PREFIX% #ffaa00Drop it again to confirm.'", "'#ff0000a #ff0000b#00ff00c \\#0000ffd'");
        String red = ChatColor.of("#ff0000").toString();
        // Each #rrggbb becomes a ChatColor, including one that touches the text before it; the
        // backslash-escaped code is left as written.
        assertEquals("[Steve] " + red + "a " + red + "b" + ChatColor.of("#00ff00") + "c \\#0000ffd\n",
                run("join Steve", "give Steve IRON_PICKAXE", "drop Steve IRON_PICKAXE").split("\n")[0] + "\n");
    }

    @Test
    void enabledTiersComeBackAfterDeathWithTheNode() {
        run("join Steve", "give Steve IRON_PICKAXE", "give Steve STONE_PICKAXE", "give Steve DIRT");
        // Without safeitem.return every item falls and respawning brings nothing back.
        assertEquals("Steve: IRON_PICKAXE falls\nSteve: STONE_PICKAXE falls\nSteve: DIRT falls\n", run("die Steve"));
        assertEquals("Steve: inventory []\n", run("respawn Steve", "inv Steve"));
        run("perm Steve safeitem.return", "give Steve IRON_PICKAXE", "give Steve STONE_PICKAXE", "give Steve DIRT");
        // With the node the iron pickaxe is held back from the drops while the stone pickaxe still
        // falls.
        assertEquals("Steve: STONE_PICKAXE falls\nSteve: DIRT falls\n", run("die Steve"));
        assertEquals("[Steve] §8[§aSafe§fItem§8] §aYour pickaxe was returned.\n[Steve] sound ENTITY_PLAYER_LEVELUP 1.0 1.0\n"
                + "Steve: inventory [IRON_PICKAXE]\n", run("respawn Steve", "inv Steve"));
        // Under keepInventory nothing falls and respawning adds no second pickaxe.
        assertEquals("Steve: inventory [IRON_PICKAXE, DIRT]\n", run("give Steve DIRT", "die Steve keep", "respawn Steve", "inv Steve"));
    }
}
