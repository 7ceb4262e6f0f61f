/*
 * Keeps each player's banana count in a map that load fills from bananas.yml and save writes back.
 * get, add and withdraw work only on the map, so changes stay in memory until save runs. Callers
 * that read every balance get a copy of the map.
 */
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
 * Each player's bananas, kept in bananas.yml as one top-level key per UUID string.
 */
public class BananaStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    /**
     * The working balances. cfg holds what was read from the file and is written over on each
     * save.
     */
    private final Map<UUID,Integer> bananas = new HashMap<>();

    public BananaStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bananas.yml");
    }

    public void load() {
        try {
            // On first run this creates the data folder and an empty file, so the load below reads
            // an empty configuration.
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) { plugin.getLogger().severe("Failed to create bananas file: " + e.getMessage()); }
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)) {
            try {
                // A key that is not a UUID throws and is skipped by the catch. A value that is not
                // a number reads as 0.
                bananas.put(UUID.fromString(k), cfg.getInt(k, 0));
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // Every map entry is written over the loaded configuration, so all balances in memory
            // reach the file on save.
            for (var e : bananas.entrySet()) cfg.set(e.getKey().toString(), e.getValue());
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save bananas: " + e.getMessage());
        }
    }

    /** A player without an entry has 0. */
    public int get(UUID id) { return bananas.getOrDefault(id, 0); }

    /**
     * The copy means callers cannot change balances through the returned map.
     */
    public Map<UUID,Integer> getAllBalances() { return new HashMap<>(bananas); }

    /** A negative amount takes bananas away. */
    public void add(UUID id, int amount) { bananas.put(id, get(id) + amount); }

    public boolean withdraw(UUID id, int amount) {
        // A balance of 5 and a request for 7 returns false, and the balance stays at 5.
        int bal = get(id);
        // Withdrawals are never partial; on false the balance is unchanged.
        if (bal < amount) return false;
        bananas.put(id, bal - amount);
        return true;
    }
}
