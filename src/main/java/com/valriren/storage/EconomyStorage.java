/*
 * Caches one double balance per player UUID, read from the top-level keys of balances.yml.
 * getBalance falls back to the plugin config value economy.default-balance for unknown players.
 * add and withdraw both read through getBalance and write through setBalance. save writes every
 * cached entry back into the configuration object that load read.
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

public class EconomyStorage {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * Set by load and reused by save, so load must run before save.
     */
    private FileConfiguration cfg;
    private final Map<UUID,Double> balances = new HashMap<>();

    public EconomyStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "balances.yml");
    }

    public void load() {
        // ensure file exists
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) { plugin.getLogger().severe("Failed to create balances file: " + e.getMessage()); }
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)) {
            try {
                UUID id = UUID.fromString(k);
                balances.put(id, cfg.getDouble(k, 0.0));
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            // Keys already in the file that are not in the map keep their loaded values.
            for (var e : balances.entrySet()) cfg.set(e.getKey().toString(), e.getValue());
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save balances: " + e.getMessage());
        }
    }

    public double getBalance(UUID id) {
        // The default is not stored: with a default of 100, the first add(id, 25) stores 125.
        return balances.getOrDefault(id, plugin.getConfig().getDouble("economy.default-balance", 0.0));
    }

    public Map<UUID,Double> getAllBalances() { return new HashMap<>(balances); }

    public void setBalance(UUID id, double amount) { balances.put(id, amount); }

    public void add(UUID id, double amount) { setBalance(id, getBalance(id) + amount); }

    public boolean withdraw(UUID id, double amount) {
        double bal = getBalance(id);
        // A withdrawal larger than the balance leaves it unchanged: with a balance of 10,
        // withdrawing 15 returns false.
        if(bal < amount) return false;
        setBalance(id, bal - amount);
        return true;
    }
}
