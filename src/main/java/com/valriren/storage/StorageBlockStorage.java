package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Money and banana balances per block, keyed by "world:x:y:z" and persisted to storageblocks.yml.
 */
public class StorageBlockStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    public static class StorageData {
        public String world;
        public int x, y, z;
        public double money = 0.0;
        public int bananas = 0;
        public StorageData(String world, int x, int y, int z, double money, int bananas) {
            this.world = world; this.x = x; this.y = y; this.z = z; this.money = money; this.bananas = bananas;
        }
    }

    private final Map<String, StorageData> blocks = new HashMap<>();

    public StorageBlockStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "storageblocks.yml");
    }

    private String keyFor(String world, int x, int y, int z) { return world + ":" + x + ":" + y + ":" + z; }

    public void load() {
        try { if (!file.exists()) { plugin.getDataFolder().mkdirs(); file.createNewFile(); } } catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)) {
            try {
                String world = cfg.getString(k + ".world");
                int x = cfg.getInt(k + ".x");
                int y = cfg.getInt(k + ".y");
                int z = cfg.getInt(k + ".z");
                // Missing balances load as zero.
                double money = cfg.getDouble(k + ".money", 0.0);
                int bananas = cfg.getInt(k + ".bananas", 0);
                blocks.put(k, new StorageData(world, x, y, z, money, bananas));
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // All old keys are cleared first, so removed blocks disappear from the file.
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (Map.Entry<String, StorageData> e : blocks.entrySet()) {
                String k = e.getKey();
                StorageData d = e.getValue();
                cfg.set(k + ".world", d.world);
                cfg.set(k + ".x", d.x);
                cfg.set(k + ".y", d.y);
                cfg.set(k + ".z", d.z);
                cfg.set(k + ".money", d.money);
                cfg.set(k + ".bananas", d.bananas);
            }
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save storageblocks: " + ex.getMessage());
        }
    }

    /**
     * Registering at an existing key replaces that entry and resets both balances to zero.
     */
    public void register(String world, int x, int y, int z) {
        blocks.put(keyFor(world, x, y, z), new StorageData(world, x, y, z, 0.0, 0));
    }

    public void remove(String world, int x, int y, int z) { blocks.remove(keyFor(world, x, y, z)); }

    public StorageData get(String world, int x, int y, int z) { return blocks.get(keyFor(world, x, y, z)); }

    /**
     * For an unregistered location the amount is discarded. There is no sign check, so a negative
     * amount subtracts.
     */
    public void addMoney(String world, int x, int y, int z, double amount) {
        StorageData d = get(world, x, y, z);
        if (d == null) return;
        d.money += amount;
    }

    /**
     * Returns the balance and zeroes it. An unregistered location yields 0.0.
     */
    public double collectMoney(String world, int x, int y, int z) {
        StorageData d = get(world, x, y, z);
        if (d == null) return 0.0;
        double v = d.money;
        d.money = 0.0;
        return v;
    }

    public void addBananas(String world, int x, int y, int z, int amount) {
        StorageData d = get(world, x, y, z);
        if (d == null) return;
        d.bananas += amount;
    }

    /**
     * Returns the count and zeroes it. An unregistered location yields 0.
     */
    public int collectBananas(String world, int x, int y, int z) {
        StorageData d = get(world, x, y, z);
        if (d == null) return 0;
        int v = d.bananas;
        d.bananas = 0;
        return v;
    }

    /**
     * A live view of the stored entries.
     */
    public Collection<StorageData> getAll() { return blocks.values(); }
}
