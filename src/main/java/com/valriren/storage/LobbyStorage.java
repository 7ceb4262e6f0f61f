/*
 * Tracks the set of player UUIDs flagged to return to the lobby. The set is stored in lobby.yml as
 * a string list named returnToLobby. load adds the parsed IDs, setReturnToLobby adds or removes
 * one, and save replaces the whole list.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LobbyStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Set<UUID> returnToLobby = new HashSet<>();

    public LobbyStorage(JavaPlugin plugin){this.plugin=plugin;this.file=new File(plugin.getDataFolder(),"lobby.yml");}    
    public void load(){
        try{if(!file.exists()){plugin.getDataFolder().mkdirs();file.createNewFile();}}catch(IOException ignored){}
        cfg = YamlConfiguration.loadConfiguration(file);
        if(cfg==null) cfg=new YamlConfiguration();
        List<String> list = cfg.getStringList("returnToLobby");
        // Invalid UUID strings are skipped, and duplicates collapse into one entry in the set.
        for(String s: list){ try{ returnToLobby.add(UUID.fromString(s)); }catch(Exception ignored){} }
    }
    public void save(){
        if(cfg==null) cfg=new YamlConfiguration();
        List<String> list = new ArrayList<>();
        for(UUID id: returnToLobby) list.add(id.toString());
        // The list order follows HashSet iteration, not the order in which players were flagged.
        cfg.set("returnToLobby", list);
        try{cfg.save(file);}catch(IOException ex){ plugin.getLogger().severe("Failed to save lobby.yml: "+ex.getMessage()); }
    }
    public boolean shouldReturnToLobby(UUID id){ return returnToLobby.contains(id); }
    /**
     * Passing false for a player who is not flagged is a no-op.
     */
    public void setReturnToLobby(UUID id, boolean v){ if(v) returnToLobby.add(id); else returnToLobby.remove(id); }
}
