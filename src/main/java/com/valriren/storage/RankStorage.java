package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps player ranks in memory, keyed by UUID. ranks.yml holds one top-level key per UUID string,
 * with the rank as its value.
 */
public class RankStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Map<UUID, String> ranks = new HashMap<>();

    public RankStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "ranks.yml");
    }

    /**
     * A failure to create the file is only logged, and loading still goes ahead. Keys that are not
     * valid UUIDs are skipped without notice. The map is added to and never cleared, so a second
     * load merges into it.
     */
    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to create ranks file: " + e.getMessage());
        }
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)) {
            try {
                UUID id = UUID.fromString(k);
                ranks.put(id, cfg.getString(k));
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // drop entries whose rank was removed
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (Map.Entry<UUID, String> e : ranks.entrySet()) {
                cfg.set(e.getKey().toString(), e.getValue());
            }
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save ranks: " + e.getMessage());
        }
    }

    /**
     * A null rank removes the entry, so the next save drops that key from the file.
     */
    public void setRank(UUID id, String rank) {
        if (rank == null) ranks.remove(id);
        else ranks.put(id, rank);
    }

    public String getRank(UUID id) {
        return ranks.get(id);
    }
}
