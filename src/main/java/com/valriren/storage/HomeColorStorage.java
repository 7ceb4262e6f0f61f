/*
 * Maps each player and home name to a Material, defaulting to RED_BED. The mapping is stored in
 * homecolors.yml as uuid.homeName set to the material's enum name. load builds the nested maps,
 * and setColor changes them only in memory. save rewrites the file from the maps.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class HomeColorStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Map<UUID, Map<String, Material>> colors = new HashMap<>();

    public HomeColorStorage(JavaPlugin plugin){this.plugin=plugin;this.file=new File(plugin.getDataFolder(),"homecolors.yml");}

    public void load(){
        try{if(!file.exists()){plugin.getDataFolder().mkdirs();file.createNewFile();}}catch(IOException ignored){}
        cfg = YamlConfiguration.loadConfiguration(file);
        if(cfg==null) cfg=new YamlConfiguration();
        for(String uuidStr: cfg.getKeys(false)){
            try{UUID id=UUID.fromString(uuidStr);
                Map<String,Material> map=new HashMap<>();
                // A top-level value that is not a section is skipped.
                if(cfg.getConfigurationSection(uuidStr)==null) continue;
                for(String hk: cfg.getConfigurationSection(uuidStr).getKeys(false)){
                    // A name that is not a Material constant makes valueOf throw, and only that
                    // home is skipped; a missing value reads as "RED_BED".
                    try{map.put(hk, Material.valueOf(cfg.getString(uuidStr+"."+hk,"RED_BED")));}catch(Exception ignored){}
                }
                // A player whose section has no valid homes still gets an empty map.
                colors.put(id,map);
            }catch(Exception ignored){} }
    }

    /**
     * Clearing every top-level key first makes the file mirror the map exactly.
     */
    public void save(){ if(cfg==null) cfg=new YamlConfiguration(); for(String k: cfg.getKeys(false)) cfg.set(k,null);
        for(var e: colors.entrySet())
            for(var h: e.getValue().entrySet())
                cfg.set(e.getKey().toString()+"."+h.getKey(), h.getValue().name());
        try{cfg.save(file);}catch(IOException ex){ plugin.getLogger().severe("Failed to save homecolors.yml: "+ex.getMessage());} }

    public Material getColor(UUID id, String homeName){
        Map<String,Material> map = colors.get(id);
        if(map==null) return Material.RED_BED;
        return map.getOrDefault(homeName, Material.RED_BED);
    }

    public void setColor(UUID id, String homeName, Material mat){
        colors.computeIfAbsent(id, k->new HashMap<>()).put(homeName, mat);
    }
}
