/*
 * Keeps auction listings in memory, keyed by random UUID strings, and persists them to
 * auctions.yml in the plugin data folder. load reads each top-level YAML key as one listing. save
 * wipes the file's keys and writes the current map back, so on disk it matches memory only after
 * save. addListing stores a clone of the item, naming it after its material if it has no display
 * name.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class AuctionStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    /**
     * getListings returns this same map, so changes made through it are the live data and reach
     * disk on the next save.
     */
    private final Map<String, AuctionListing> listings = new HashMap<>();

    public static class AuctionListing {
        public final String id; // random UUID string
        public final UUID seller;
        public final double price;
        public final ItemStack item;
        public AuctionListing(String id, UUID seller, double price, ItemStack item) {
            this.id = id; this.seller = seller; this.price = price; this.item = item; }
    }

    public AuctionStorage(JavaPlugin plugin) { this.plugin = plugin; this.file = new File(plugin.getDataFolder(), "auctions.yml"); }

    /**
     * Creates the file and folders if missing and ignores I/O errors. An entry whose seller is
     * missing or not a valid UUID is skipped silently. Loaded entries are added to whatever the
     * map already holds.
     */
    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        for (String id : cfg.getKeys(false)) {
            try {
                String seller = cfg.getString(id + ".seller");
                double price = cfg.getDouble(id + ".price");
                ItemStack item = cfg.getItemStack(id + ".item");
                AuctionListing al = new AuctionListing(id, UUID.fromString(seller), price, item);
                listings.put(id, al);
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            // cfg is still null if save runs before load, so a fresh configuration is used.
            if (cfg == null) cfg = new YamlConfiguration();
            // Every existing key is cleared first, so listings removed from the map don't remain
            // in the file.
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (Map.Entry<String, AuctionListing> e : listings.entrySet()) {
                cfg.set(e.getKey() + ".seller", e.getValue().seller.toString());
                cfg.set(e.getKey() + ".price", e.getValue().price);
                cfg.set(e.getKey() + ".item", e.getValue().item);
            }
            cfg.save(file);
        } catch (IOException e) { plugin.getLogger().severe("Failed to save auctions: " + e.getMessage()); }
    }

    public String addListing(UUID seller, double price, ItemStack item) {
        // The clone keeps the stored listing separate from later changes to the caller's stack.
        ItemStack copy = item.clone();
        ItemMeta im = copy.getItemMeta();
        if (im == null) {
            im = Bukkit.getItemFactory().getItemMeta(copy.getType());
        }
        String dn = im.getDisplayName();
        // An item without a display name gets one built from its material. For example,
        // DIAMOND_SWORD becomes "Diamond Sword".
        if (dn == null || dn.isEmpty()) {
            String pretty = prettyName(copy.getType().name());
            im.setDisplayName(pretty);
            copy.setItemMeta(im);
        }
        // The id is returned to the caller and stays only in memory until save is called.
        String id = UUID.randomUUID().toString();
        listings.put(id, new AuctionListing(id, seller, price, copy));
        return id;
    }

    /**
     * Lower-cases the name, turns underscores into spaces, capitalizes the first letter of each
     * word, and trims the trailing space.
     */
    private String prettyName(String raw) {
        raw = raw.toLowerCase().replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        for (String part : raw.split(" ")) {
            // Empty parts from consecutive underscores are skipped, so no double spaces appear.
            if (part.length() == 0) continue;
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }
    public Map<String, AuctionListing> getListings() { return listings; }
    public AuctionListing removeListing(String id) { return listings.remove(id); }
}
