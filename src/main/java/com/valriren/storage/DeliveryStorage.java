/*
 * Keeps a per-player list of items waiting to be handed over, held in memory and persisted to
 * deliveries.yml under one section per player UUID with numeric index keys. load fills the map
 * from disk, and the add, peek and take methods change only the in-memory map. save writes the
 * whole map into a fresh configuration. Nothing here saves automatically, so changes made between
 * saves exist only in memory.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DeliveryStorage {
    private final JavaPlugin plugin;
    private final File file;
    // Each player can have multiple delivered items keyed by index
    private final Map<UUID, List<ItemStack>> pending = new HashMap<>();

    public DeliveryStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(),"deliveries.yml");
    }

    public void load() {
        try {
            // Creates the data folder and an empty file on first run; an IOException here is
            // swallowed and loading continues.
            if(!file.exists()){ plugin.getDataFolder().mkdirs(); file.createNewFile(); }
        } catch(IOException ignored) {}
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Top-level keys that are not valid UUIDs throw in fromString and are skipped by the catch
        // below.
        for(String uid : cfg.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(uid);
                List<ItemStack> items = new ArrayList<>();
                ConfigurationSection sec = cfg.getConfigurationSection(uid);
                if(sec == null) continue;
                for(String idx : sec.getKeys(false)) {
                    // Entries that do not read back as an ItemStack give null and are dropped, so
                    // indices are compacted: stored keys 0 and 2 become list positions 0 and 1.
                    ItemStack item = cfg.getItemStack(uid + "." + idx);
                    if(item != null) items.add(item);
                }
                // A player whose entries were all unreadable gets no map entry, which keeps
                // hasPending false for them.
                if(!items.isEmpty()) pending.put(playerId, items);
            } catch(Exception ignored) {}
        }
    }

    public void save() {
        try {
            // A fresh configuration is used, so only players still in the map are written; a list
            // [a, b] becomes uid.0 and uid.1.
            FileConfiguration cfg = new YamlConfiguration();
            for(Map.Entry<UUID,List<ItemStack>> e : pending.entrySet()) {
                String uid = e.getKey().toString();
                List<ItemStack> items = e.getValue();
                for(int i = 0; i < items.size(); i++) {
                    cfg.set(uid + "." + i, items.get(i));
                }
            }
            cfg.save(file);
        } catch(IOException ex) {
            plugin.getLogger().severe("Failed to save deliveries: " + ex.getMessage());
        }
    }

    public void addItems(UUID playerId, ItemStack item) {
        // Cloning keeps later changes to the caller's stack from altering the stored delivery.
        pending.computeIfAbsent(playerId, k -> new ArrayList<>()).add(item.clone());
    }

    public List<ItemStack> peekPending(UUID playerId) {
        List<ItemStack> items = pending.get(playerId);
        // The view is read-only but live, so it reflects later adds and takes for the same player.
        return items != null ? Collections.unmodifiableList(items) : Collections.emptyList();
    }

    public List<ItemStack> takePending(UUID playerId) {
        List<ItemStack> items = pending.remove(playerId);
        // Removes the player's whole entry; the caller receives the stored list itself.
        return items != null ? items : Collections.emptyList();
    }

    public ItemStack takeItem(UUID playerId, int index) {
        List<ItemStack> items = pending.get(playerId);
        // An out-of-range index returns null; a valid removal shifts later items down, so taking
        // index 0 from [a, b, c] leaves [b, c].
        if(items != null && index >= 0 && index < items.size()) {
            ItemStack item = items.remove(index);
            // Dropping the emptied list keeps the rule that a player with no items has no map
            // entry.
            if(items.isEmpty()) pending.remove(playerId);
            return item;
        }
        return null;
    }

    public boolean hasPending(UUID playerId) {
        List<ItemStack> items = pending.get(playerId);
        return items != null && !items.isEmpty();
    }
}
