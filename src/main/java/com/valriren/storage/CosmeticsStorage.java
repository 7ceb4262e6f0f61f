/*
 * Stores each player's wing, hat and aura cosmetic ids in memory by UUID and mirrors them to
 * cosmetics.yml, where each UUID string is a top-level key. Missing values default to "none". save
 * clears the file's keys and rewrites the whole map.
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

public class CosmeticsStorage {
    private final JavaPlugin plugin; private final File file; private FileConfiguration cfg;
    /**
     * The fields are mutable and shared: setSlot changes the object returned by get in place.
     */
    public static class PlayerCosm { public String wing = "none"; public String hat = "none"; public String aura = "none"; public PlayerCosm(){} public PlayerCosm(String w, String h, String a){ wing=w; hat=h; aura=a; } }
    private final Map<UUID, PlayerCosm> data = new HashMap<>();
    public CosmeticsStorage(JavaPlugin plugin){ this.plugin = plugin; this.file = new File(plugin.getDataFolder(), "cosmetics.yml"); }
    /**
     * Creates the file if missing and ignores I/O errors. Keys that are not valid UUIDs are
     * skipped, and absent slot fields default to "none".
     */
    public void load(){ try{ if(!file.exists()){ plugin.getDataFolder().mkdirs(); file.createNewFile(); } } catch (IOException ignored){}
        cfg = YamlConfiguration.loadConfiguration(file); if (cfg==null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)){
            try{ UUID id = UUID.fromString(k); data.put(id, new PlayerCosm(cfg.getString(k+".wing", "none"), cfg.getString(k+".hat", "none"), cfg.getString(k+".aura", "none"))); }catch(Exception ignored){}
        }
    }
    /**
     * Every existing key is cleared before rewriting, so the file holds exactly the in-memory map.
     */
    public void save(){ if(cfg==null) cfg = new YamlConfiguration(); for (String k : cfg.getKeys(false)) cfg.set(k, null); for(Map.Entry<UUID, PlayerCosm> e: data.entrySet()){ String k = e.getKey().toString(); cfg.set(k+".wing", e.getValue().wing); cfg.set(k+".hat", e.getValue().hat); cfg.set(k+".aura", e.getValue().aura);} try{ cfg.save(file);}catch(IOException ex){ plugin.getLogger().severe("Failed to save cosmetics: " + ex.getMessage()); } }
    /**
     * A lookup for an unknown player adds a default entry, which is written out on the next save.
     */
    public PlayerCosm get(UUID id){ return data.computeIfAbsent(id, k -> new PlayerCosm()); }
    public void set(UUID id, String wing, String hat, String aura){ data.put(id, new PlayerCosm(wing, hat, aura)); }
    /**
     * A slot name other than wing, hat or aura leaves the entry unchanged. Even then, get has
     * already created the entry if it was missing.
     */
    public void setSlot(UUID id, String slot, String value){ PlayerCosm pc = get(id); switch(slot){ case "wing" -> pc.wing = value; case "hat" -> pc.hat = value; case "aura" -> pc.aura = value; } }
}
