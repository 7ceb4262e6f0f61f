/*
 * Keeps each player's transaction history in memory and persists it to transactions.yml in the
 * plugin's data folder. load fills the map from the file, addRecord prepends entries and trims
 * each list to a fixed cap, and save rewrites the whole file from the map. Until load runs,
 * getRecords returns empty lists for everyone.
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
import org.bukkit.plugin.java.JavaPlugin;

public class TransactionStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Map<UUID, List<TxRecord>> records = new HashMap<>();
    /**
     * Per-player cap applied in addRecord; older entries beyond it are discarded.
     */
    private static final int MAX_PER_PLAYER = 45;

    public static class TxRecord {
        public final UUID buyer;
        public final UUID seller;
        public final String itemName;
        public final double price;
        public final long timestamp;
        public final String type;

        public TxRecord(UUID buyer, UUID seller, String itemName, double price, long timestamp, String type) {
            this.buyer = buyer;
            this.seller = seller;
            this.itemName = itemName;
            this.price = price;
            this.timestamp = timestamp;
            this.type = type;
        }
    }

    public TransactionStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "transactions.yml");
    }

    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) { }

        cfg = YamlConfiguration.loadConfiguration(file);

        // Each top-level key must be a player UUID string; one that fails UUID.fromString is
        // skipped by the catch below.
        for (String uid : cfg.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(uid);
                List<TxRecord> list = new ArrayList<>();

                ConfigurationSection sec = cfg.getConfigurationSection(uid);
                if (sec == null) continue;

                // Index keys are read in file order, which keeps the newest-first order that save
                // writes. A missing buyer or seller makes UUID.fromString throw, dropping that
                // player's whole section, not just the entry.
                for (String idx : sec.getKeys(false)) {
                    String base = uid + "." + idx + ".";
                    list.add(new TxRecord(
                            UUID.fromString(cfg.getString(base + "buyer")),
                            UUID.fromString(cfg.getString(base + "seller")),
                            cfg.getString(base + "item", "Unknown"),
                            cfg.getDouble(base + "price"),
                            cfg.getLong(base + "ts"),
                            cfg.getString(base + "type", "buy")
                    ));
                }
                // put replaces any list already held for this player, so calling load again does
                // not duplicate entries.
                records.put(playerId, list);
            } catch (Exception ignored) {} // a malformed player section is skipped
        }
    }

    public void save() {
        try {
            // A fresh configuration is built so players and entries no longer in memory are not
            // left in the file.
            cfg = new YamlConfiguration();

            for (Map.Entry<UUID, List<TxRecord>> e : records.entrySet()) {
                String uid = e.getKey().toString();
                List<TxRecord> list = e.getValue();

                for (int i = 0; i < list.size(); i++) {
                    TxRecord r = list.get(i);
                    // Keys are list positions, so index 0 is always the most recent record.
                    String base = uid + "." + i + ".";

                    cfg.set(base + "type", r.type);
                    cfg.set(base + "buyer", r.buyer.toString());
                    cfg.set(base + "seller", r.seller.toString());
                    cfg.set(base + "item", r.itemName);
                    cfg.set(base + "price", r.price);
                    cfg.set(base + "ts", r.timestamp);
                }
            }

            cfg.save(file);
        } catch (IOException ex) {
            // On failure the in-memory records are kept, so a later save can still write them.
            plugin.getLogger().severe("Failed to save transactions: " + ex.getMessage());
        }
    }

    public void addRecord(UUID player, TxRecord record) {
        List<TxRecord> list = records.computeIfAbsent(player, k -> new ArrayList<>());
        list.add(0, record); // newest first
        // With 45 records stored, a new one makes 46; subList(45, 46).clear() drops the oldest.
        if (list.size() > MAX_PER_PLAYER) {
            list.subList(MAX_PER_PLAYER, list.size()).clear();
        }
    }

    public List<TxRecord> getRecords(UUID player) {
        // Known players get the stored list itself, so changes to it alter storage; unknown
        // players get an immutable empty list.
        return records.getOrDefault(player, Collections.emptyList());
    }
}
