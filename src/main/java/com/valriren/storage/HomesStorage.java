package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each player's homes, name to location text "world,x,y,z,yaw,pitch", kept in homes.yml as
 * <uuid>.<homeName>, the same names HomeColorStorage keys the bed colours by.
 */
public class HomesStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Map<UUID, Map<String, String>> homes = new HashMap<>();

    public HomesStorage(JavaPlugin plugin){this.plugin=plugin;this.file=new File(plugin.getDataFolder(),"homes.yml");}

    public void load(){
        try{if(!file.exists()){plugin.getDataFolder().mkdirs();file.createNewFile();}}catch(IOException ignored){}
        cfg = YamlConfiguration.loadConfiguration(file);
        if(cfg==null) cfg=new YamlConfiguration();
        for(String uuidStr: cfg.getKeys(false)){
            try{UUID id=UUID.fromString(uuidStr);
                if(cfg.getConfigurationSection(uuidStr)==null) continue;
                Map<String,String> map=new LinkedHashMap<>();
                for(String hk: cfg.getConfigurationSection(uuidStr).getKeys(false)){
                    String s=cfg.getString(uuidStr+"."+hk);
                    if(s!=null) map.put(hk, s);
                }
                homes.put(id,map);
            }catch(Exception ignored){} }
    }

    /**
     * All top-level keys are cleared first so the file mirrors homes exactly.
     */
    public void save(){ if(cfg==null) cfg=new YamlConfiguration(); for(String k: cfg.getKeys(false)) cfg.set(k,null);
        for(var e: homes.entrySet())
            for(var h: e.getValue().entrySet())
                cfg.set(e.getKey().toString()+"."+h.getKey(), h.getValue());
        try{cfg.save(file);}catch(IOException ex){ plugin.getLogger().severe("Failed to save homes.yml: "+ex.getMessage());} }

    /** The player's homes in the order they were set; empty, never null, for a player with none. */
    public Map<String,String> getHomes(UUID id){ return homes.getOrDefault(id, new LinkedHashMap<>()); }

    public void setHome(UUID id, String name, Location l){
        homes.computeIfAbsent(id, k->new LinkedHashMap<>()).put(name,
                l.getWorld().getName()+","+l.getX()+","+l.getY()+","+l.getZ()+","+l.getYaw()+","+l.getPitch());
    }

    /** Returns false when the player has no home of that name. */
    public boolean removeHome(UUID id, String name){
        Map<String,String> map = homes.get(id);
        return map!=null && map.remove(name)!=null;
    }

    /** Null when the text can't be read or its world isn't loaded. */
    public Location parseLocation(String s){
        try{
            String[] p = s.split(",");
            World w = Bukkit.getWorld(p[0]);
            if(w==null) return null;
            return new Location(w, Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                    Float.parseFloat(p[4]), Float.parseFloat(p[5]));
        }catch(Exception e){ return null; }
    }
}
