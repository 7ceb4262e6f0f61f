/*
 * Keeps bounty totals per target in a map that load fills from bounties.yml. Additions accumulate
 * on a target, removal drops the target's entry, and save rewrites the file from the map. Readers
 * of all bounties get a copy.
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
 * Bounties on players, kept in bounties.yml as one top-level key per target UUID string.
 */
public class BountyStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    /**
     * The working totals; nothing reaches the file until save runs.
     */
    private final Map<UUID,Double> bounties = new HashMap<>();

    public BountyStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bounties.yml");
    }

    public void load() {
        try {
            // On first run this creates the data folder and an empty file before loading.
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) { plugin.getLogger().severe("Failed to create bounties file: " + e.getMessage()); }
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)) {
            try {
                // A key that is not a UUID throws and is skipped. A value that is not a number
                // reads as 0.0.
                bounties.put(UUID.fromString(k), cfg.getDouble(k, 0.0));
            } catch (Exception ignored) {}
        }
    }

    /**
     * All top-level keys are cleared first, so a collected bounty leaves the file.
     */
    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (var e : bounties.entrySet()) cfg.set(e.getKey().toString(), e.getValue());
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save bounties: " + e.getMessage());
        }
    }

    /** A second bounty on the same player adds to the first. */
    public void addBounty(UUID target, double amount) { bounties.put(target, getBounty(target) + amount); }

    /**
     * A target with no entry reads as 0.0, which also lets addBounty start from zero.
     */
    public double getBounty(UUID target) { return bounties.getOrDefault(target, 0.0); }

    /**
     * Removing a target that has no bounty changes nothing.
     */
    public void removeBounty(UUID target) { bounties.remove(target); }

    /**
     * The copy means callers cannot change bounties through the returned map.
     */
    public Map<UUID,Double> getAllBounties() { return new HashMap<>(bounties); }
}
