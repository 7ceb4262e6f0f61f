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
 * Tracks the last redemption timestamp per player and per kit. It is stored in redem.yml as
 * uuid.kitName: timestamp.
 */
public class RedemptionStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    private final Map<UUID, Map<String, Long>> lastRedeem = new HashMap<>();

    public RedemptionStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "redem.yml");
    }

    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();

        for (String k : cfg.getKeys(false)) {
            try {
                UUID id = UUID.fromString(k);
                if (cfg.isConfigurationSection(k)) {
                    Map<String, Long> map = new HashMap<>();
                    for (String kit : cfg.getConfigurationSection(k).getKeys(false)) {
                        map.put(kit, cfg.getLong(k + "." + kit, 0L));
                    }
                    lastRedeem.put(id, map);
                } else {
                    Map<String, Long> map = new HashMap<>();
                    map.put("redem_base", cfg.getLong(k, 0L));
                    lastRedeem.put(id, map);
                }
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // Every top-level key is cleared before writing, so players no longer in the map leave
            // the file. Save always writes the nested form.
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (Map.Entry<UUID, Map<String, Long>> e : lastRedeem.entrySet()) {
                for (Map.Entry<String, Long> kit : e.getValue().entrySet()) {
                    cfg.set(e.getKey().toString() + "." + kit.getKey(), kit.getValue());
                }
            }
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save redem: " + ex.getMessage());
        }
    }

    /**
     * Zero means never redeemed, both for an unknown player and for an unknown kit.
     */
    public long getLastRedeem(UUID id, String kitName) {
        Map<String, Long> map = lastRedeem.get(id);
        if (map == null) return 0L;
        return map.getOrDefault(kitName, 0L);
    }

    public void setLastRedeem(UUID id, String kitName, long ts) {
        lastRedeem.computeIfAbsent(id, k -> new HashMap<>()).put(kitName, ts);
    }

    /**
     * The overloads without a kit name act on the "redem_base" kit.
     */
    public long getLastRedeem(UUID id) {
        return getLastRedeem(id, "redem_base");
    }

    public void setLastRedeem(UUID id, long ts) {
        setLastRedeem(id, "redem_base", ts);
    }
}
