/*
 * Holds buy orders in memory, keyed by a random UUID string, and persists them to orders.yml. An
 * order records who placed it, a material name, a maximum amount, the amount delivered so far, a
 * price per item, an active flag and a creation time in milliseconds. load() fills the map from
 * the file, addOrder and the mutable Order fields change it, and save() clears and rewrites every
 * section. The active-order queries filter the same map each time they are called instead of
 * keeping a separate index.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class OrderStorage {

    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    /**
     * Insertion-ordered, so listings and the saved file follow the order in which orders were
     * loaded or created.
     */
    private final Map<String, Order> orders = new LinkedHashMap<>();

    public OrderStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "orders.yml");
    }

    public void load() {
        try { if (!file.exists()) { plugin.getDataFolder().mkdirs(); file.createNewFile(); } }
        catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        for (String id : cfg.getKeys(false)) {
            try {
                // A section without an orderer string makes UUID.fromString fail, and that order
                // is dropped. deliveredAmount defaults to 0 and active to true. Missing maxAmount,
                // pricePerItem and timestamp values read as zero.
                orders.put(id, new Order(
                        id,
                        UUID.fromString(cfg.getString(id + ".orderer")),
                        cfg.getString(id + ".material"),
                        cfg.getInt(id + ".maxAmount"),
                        cfg.getInt(id + ".deliveredAmount", 0),
                        cfg.getDouble(id + ".pricePerItem"),
                        cfg.getBoolean(id + ".active", true),
                        cfg.getLong(id + ".timestamp")
                ));
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // Clearing every key before writing makes removed orders disappear from the file.
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (Map.Entry<String, Order> e : orders.entrySet()) {
                Order o = e.getValue();
                cfg.set(o.id + ".orderer",        o.orderer.toString());
                cfg.set(o.id + ".material",       o.material);
                cfg.set(o.id + ".maxAmount",      o.maxAmount);
                cfg.set(o.id + ".deliveredAmount",o.deliveredAmount);
                cfg.set(o.id + ".pricePerItem",   o.pricePerItem);
                cfg.set(o.id + ".active",         o.active);
                cfg.set(o.id + ".timestamp",      o.timestamp);
            }
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save orders: " + ex.getMessage());
        }
    }

    public String addOrder(UUID orderer, String material, int amount, double pricePerItem) {
        // The UUID string also serves as the YAML section name, which works because it contains
        // hyphens but no dots.
        String id = UUID.randomUUID().toString();
        // A new order starts with nothing delivered, is marked active and is stamped with the
        // current time in milliseconds.
        orders.put(id, new Order(id, orderer, material, amount, 0, pricePerItem, true, System.currentTimeMillis()));
        return id;
    }

    /**
     * Returns the live map, so callers can remove or edit orders directly.
     */
    public Map<String, Order> getOrders() { return orders; }
    public Order getOrder(String id)      { return orders.get(id); }
    public void removeOrder(String id)    { orders.remove(id); }

    public List<Order> getActiveOrders() {
        List<Order> list = new ArrayList<>();
        // An order counts only while it is active and something remains. For example, maxAmount 64
        // with 64 delivered gives remaining 0, so the order is left out even though active is
        // still true.
        for (Order o : orders.values()) if (o.active && o.remaining() > 0) list.add(o);
        return list;
    }

    public List<Order> getPlayerActiveOrders(UUID player) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values())
            if (o.active && o.remaining() > 0 && o.orderer.equals(player)) list.add(o);
        return list;
    }

    public static class Order {
        public final String id;
        public final UUID orderer;
        public final String material;
        public final int maxAmount;
        /**
         * deliveredAmount and active are the only mutable fields. Callers update them in place,
         * and the change is persisted on the next save.
         */
        public int deliveredAmount;
        public final double pricePerItem;
        public boolean active;
        public final long timestamp;

        public Order(String id, UUID orderer, String material, int maxAmount,
                     int deliveredAmount, double pricePerItem, boolean active, long timestamp) {
            this.id = id; this.orderer = orderer; this.material = material;
            this.maxAmount = maxAmount; this.deliveredAmount = deliveredAmount;
            this.pricePerItem = pricePerItem; this.active = active; this.timestamp = timestamp;
        }
        /**
         * The result is not clamped. Delivering past maxAmount gives a negative number, which the
         * active queries treat like zero.
         */
        public int remaining() { return maxAmount - deliveredAmount; }
    }
}
