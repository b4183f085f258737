// Stand-in for a Minecraft server and its console (see stubs/pom.xml): loads one plug-in, keeps
// players in memory and turns typed lines into commands and events.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private final File folder;
    private final Consumer<String> out;
    private final CommandSender console;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private JavaPlugin plugin;

    /** Usage: StandInServer PLUGIN.jar, then one line a command or event on standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out::println);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
    }

    public StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        console = message -> out.accept("[CONSOLE] " + message);
    }

    /** Reads plugin.yml, creates the main class with its data folder plugins/NAME and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                command(console, words, 0);
            } else if (words.length > 1 && words[1].startsWith("/")) {
                command(player(words[0]), words, 1);
            } else if (!words[0].isEmpty()) {
                event(words);
            }
        } catch (RuntimeException e) {
            out.accept("Cannot run '" + line + "': " + e);
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = plugin.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // The executor's return value is dropped; Bukkit sends the command's usage message when it
        // is false.
        command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
    }

    private void event(String[] words) {
        if (words[0].equals("join")) {
            players.putIfAbsent(words[1], new StandInPlayer(words[1], out));
        }
        StandInPlayer player = player(words[1]);
        switch (words[0]) {
            case "join" -> callEvent(new PlayerJoinEvent(player));
            case "perm" -> player.permissions.add(words[2]);
            case "give" -> player.inventory.addItem(new ItemStack(Material.valueOf(words[2])));
            case "drop" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]));
                if (!player.inventory.remove(item)) {
                    throw new IllegalArgumentException(words[1] + " has no " + words[2]);
                }
                PlayerDropItemEvent event = new PlayerDropItemEvent(player, () -> item);
                callEvent(event);
                if (event.isCancelled()) {
                    player.inventory.addItem(item);
                }
                out.accept(words[1] + ": " + words[2] + (event.isCancelled() ? " was kept" : " fell"));
            }
            case "slot" -> callEvent(new PlayerItemHeldEvent(player));
            case "die" -> {
                // "die NAME keep" dies as under the keepInventory game rule: nothing falls.
                boolean keep = words.length > 2 && words[2].equals("keep");
                List<ItemStack> drops = new ArrayList<>();
                for (ItemStack item : player.inventory.getContents()) {
                    if (item != null && !keep) {
                        drops.add(item);
                    }
                }
                callEvent(new PlayerDeathEvent(player, drops, keep));
                for (ItemStack item : drops) {
                    out.accept(words[1] + ": " + item.getType() + " falls");
                }
                if (!keep) {
                    player.inventory.clear();
                }
            }
            case "respawn" -> callEvent(new PlayerRespawnEvent(player));
            case "inv" -> out.accept(words[1] + ": inventory " + player.inventory);
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    private StandInPlayer player(String name) {
        if (!players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return players.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored; listeners sit in one list in registration order.
        listeners.add(listener);
    }

    /** Hands the event to each @EventHandler method that takes it; a handler's failure is logged. */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order; Bukkit sorts them by the annotation's priority and
        // skips ignoreCancelled handlers for a cancelled event, options this EventHandler lacks.
        for (Listener listener : listeners) {
            // Only public methods are found; Bukkit also registers a listener's private handler
            // methods.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        out.accept("Could not pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getSimpleName() + ": " + e.getCause());
                    }
                }
            }
        }
    }
}
