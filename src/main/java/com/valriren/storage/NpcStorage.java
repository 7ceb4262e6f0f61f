/*
 * Keeps a record of placed NPC entities, keyed by entity UUID, and mirrors it to npcs.yml in the
 * plugin data folder. load() reads every top-level UUID section into an insertion-ordered map.
 * Callers then change that map through add and remove, and save() rewrites the whole file from it.
 * Each record stores a world name and plain coordinates rather than a live Location, so an entry
 * can be kept even when its world is not loaded.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class NpcStorage {

    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    /**
     * Immutable snapshot of one NPC. To change an NPC, call add again with the same UUID, which
     * replaces the whole entry.
     */
    public static class NpcData {
        public final String type;
        public final String playerName;
        public final String nameTag;
        public final String world;
        public final double x, y, z;

        public NpcData(String type, String playerName, String nameTag, String world, double x, double y, double z) {
            this.type = type;
            this.playerName = playerName;
            this.nameTag = nameTag;
            this.world = world;
            this.x = x; this.y = y; this.z = z;
        }
    }

    /**
     * Insertion-ordered, so save writes NPCs in the order they were loaded or added.
     */
    private final Map<UUID, NpcData> npcs = new LinkedHashMap<>();

    public NpcStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "npcs.yml");
    }

    public void load() {
        // A missing file is created empty so loadConfiguration has something to read. An
        // IOException here is swallowed, and loading goes on with whatever can be read.
        try { if (!file.exists()) { plugin.getDataFolder().mkdirs(); file.createNewFile(); } }
        catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        // A key that is not a UUID makes fromString throw, and only that section is skipped.
        // Missing fields fall back as follows: type "rtp", name tag equal to the type, world
        // "world_lobby", y 64, x and z 0. playerName stays null.
        for (String key : cfg.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                String type      = cfg.getString(key + ".type", "rtp");
                String player    = cfg.getString(key + ".playerName", null);
                String nameTag   = cfg.getString(key + ".nameTag", type);
                String world     = cfg.getString(key + ".world", "world_lobby");
                double x = cfg.getDouble(key + ".x", 0);
                double y = cfg.getDouble(key + ".y", 64);
                double z = cfg.getDouble(key + ".z", 0);
                npcs.put(uuid, new NpcData(type, player, nameTag, world, x, y, z));
            } catch (Exception ignored) {}
        }
        npcs.entrySet().removeIf(e -> {
            for (World w : Bukkit.getWorlds()) {
                if (w.getEntity(e.getKey()) != null) return false;
            }
            return false; // لا نحذف عند الـ load — نحفظهم دايماً
        });
    }

    public void save() {
        if (cfg == null) cfg = new YamlConfiguration();
        // Every top-level key is cleared first, so NPCs removed from the map also disappear from
        // the file.
        for (String k : cfg.getKeys(false)) cfg.set(k, null);
        for (Map.Entry<UUID, NpcData> e : npcs.entrySet()) {
            String path = e.getKey().toString();
            NpcData d = e.getValue();
            cfg.set(path + ".type",    d.type);
            cfg.set(path + ".nameTag", d.nameTag);
            cfg.set(path + ".world",   d.world);
            cfg.set(path + ".x", d.x); cfg.set(path + ".y", d.y); cfg.set(path + ".z", d.z);
            // A null player name is not written at all, so reading it back with a null default
            // gives null again.
            if (d.playerName != null) cfg.set(path + ".playerName", d.playerName);
        }
        try { cfg.save(file); } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save npcs.yml: " + ex.getMessage());
        }
    }

    public void add(UUID uuid, String type, String playerName, String nameTag, Location loc) {
        // The location's world must be non-null, since only its name is kept.
        npcs.put(uuid, new NpcData(type, playerName, nameTag, loc.getWorld().getName(),
                loc.getX(), loc.getY(), loc.getZ()));
    }

    public void remove(UUID uuid) { npcs.remove(uuid); }
    public NpcData get(UUID uuid)  { return npcs.get(uuid); }
    public boolean isNpc(UUID uuid) { return npcs.containsKey(uuid); }
    /**
     * Both views are read-only but live, so they reflect later add and remove calls.
     */
    public Set<UUID> getAllUUIDs() { return Collections.unmodifiableSet(npcs.keySet()); }
    public Map<UUID, NpcData> getAllEntries() { return Collections.unmodifiableMap(npcs); }
}
