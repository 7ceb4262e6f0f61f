// Part of the stand-in for the Paper server (stubs/): the in-memory server, its worlds, players,
// scheduler, events, commands and plugin channels. standin.Host drives it as a host program would.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.StandinOfflinePlayer;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final File knownFile;
    private final FileConfiguration known;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(this);
    private final Messenger messenger = new Messenger();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ItemFactory itemFactory = new ItemFactory();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    /** Every error that a handler, task or command threw, in order. */
    public final List<Throwable> errors = new ArrayList<>();
    private Consumer<String> out = s -> {};
    private int nextEntityId = 1;

    /** Starts a server in folder, with the three worlds that a server has at start. */
    public Server(File folder) {
        this.folder = folder;
        folder.mkdirs();
        knownFile = new File(folder, "players.yml");
        known = YamlConfiguration.loadConfiguration(knownFile);
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
        createWorld(new WorldCreator("world_nether"));
        createWorld(new WorldCreator("world_the_end"));
    }

    /** Where the server prints what happens (the console sets standard output). */
    public void setOutput(Consumer<String> out) { this.out = out; }

    public void print(String line) { out.accept(line); }

    public void error(String what, Throwable t) {
        errors.add(t);
        print("[ERROR] " + what + ": " + t);
        t.printStackTrace();
    }

    public int nextEntityId() { return nextEntityId++; }

    public File getWorldContainer() { return folder; }

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), n -> {
            new File(folder, n).mkdirs();
            // The environment comes from the name suffix here; Bukkit takes it from the
            // WorldCreator, whose default is NORMAL whatever the name.
            World.Environment env = n.endsWith("_nether") ? World.Environment.NETHER
                    : n.endsWith("_the_end") ? World.Environment.THE_END : World.Environment.NORMAL;
            return new World(this, n, env);
        });
    }

    public World getWorld(String name) { return name == null ? null : worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(online.values())); }
    public Player getPlayer(UUID id) { return online.get(id); }

    /** The online player whose name is the given one, or failing that begins with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lc = name.toLowerCase(Locale.ROOT);
        // The first prefix match in join order wins here; Bukkit picks the matching player whose
        // name is shortest.
        for (Player p : online.values()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(lc)) return p;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Offline mode: the UUID comes from the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (String id : known.getKeys(false)) {
            if (known.getString(id, "").equalsIgnoreCase(name)) return new StandinOfflinePlayer(UUID.fromString(id), known.getString(id, null), true);
        }
        return new StandinOfflinePlayer(offlineUuid(name), name, false);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        if (p != null) return p;
        String name = known.getString(id.toString(), null);
        return new StandinOfflinePlayer(id, name, name != null);
    }

    public boolean hasPlayedBefore(UUID id) { return known.contains(id.toString()); }

    /** Puts a player online and remembers them in players.yml. */
    public void addOnline(Player p) {
        online.put(p.getUniqueId(), p);
        known.set(p.getUniqueId().toString(), p.getName());
        try { known.save(knownFile); } catch (Exception e) { error("saving players.yml", e); }
    }

    public void removeOnline(Player p) { online.remove(p.getUniqueId()); }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ItemFactory getItemFactory() { return itemFactory; }
    public Messenger getMessenger() { return messenger; }

    public Map<String, PluginCommand> getCommandMap() { return commands; }

    /** Runs a command line ("/" optional) as the sender; an unknown command is answered as on the server. */
    public boolean dispatch(org.bukkit.command.CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand cmd = findCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        if (args.length == 1 && args[0].isEmpty()) args = new String[0];
        return cmd.execute(sender, parts[0], args);
    }

    /** The command registered under this name or one of its aliases. */
    public PluginCommand findCommand(String label) {
        String lc = label.toLowerCase(Locale.ROOT);
        for (PluginCommand c : commands.values()) {
            if (c.getName().equals(lc) || c.getAliases().contains(lc)) return c;
        }
        return null;
    }
}
