/*
 * Caches inventory snapshots as ItemStack arrays keyed by player UUID. They are persisted to
 * lobbyinventories.yml as a size value plus a slot_n entry for each non-null slot. load rebuilds
 * each array at its stored size. saveInventory and removeInventory change only the cache, and save
 * rewrites the file from it.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class LobbyInventoryStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Map<UUID, ItemStack[]> cache = new HashMap<>();

    public LobbyInventoryStorage(JavaPlugin plugin){this.plugin=plugin;this.file=new File(plugin.getDataFolder(),"lobbyinventories.yml");}    
    public void load(){
        try{if(!file.exists()){plugin.getDataFolder().mkdirs();file.createNewFile();}}catch(IOException ignored){}
        cfg=YamlConfiguration.loadConfiguration(file);
        if(cfg==null) cfg=new YamlConfiguration();
        for(String uuidStr: cfg.getKeys(false)){
            try{UUID id=UUID.fromString(uuidStr);
                // Entries have slot_<n> fields and a .size field
                int size = cfg.getInt(uuidStr+".size", 41);
                ItemStack[] contents = new ItemStack[size];
                for(int i=0;i<size;i++){
                    String key = uuidStr + ".slot_" + i;
                    // Slots absent from the file stay null, matching save, which skips null slots;
                    // size 41 with only slot_0 and slot_40 stored leaves 39 nulls.
                    if(cfg.contains(key)) contents[i] = cfg.getItemStack(key);
                }
                cache.put(id, contents);
            }catch(Exception ignored){}
        }
    }
    
    public void save(){
        if(cfg==null) cfg=new YamlConfiguration();
        // Clearing all top-level keys first drops players removed from the cache.
        for(String k: cfg.getKeys(false)) cfg.set(k,null);
        for(var entry: cache.entrySet()){
            String path = entry.getKey().toString();
            ItemStack[] contents = entry.getValue();
            // The size is stored explicitly because trailing null slots are not written and could
            // not be counted otherwise.
            cfg.set(path+".size", contents.length);
            for(int i=0;i<contents.length;i++){
                if(contents[i]!=null) cfg.set(path+".slot_"+i, contents[i]);
            }
        }
        try{cfg.save(file);}catch(IOException e){plugin.getLogger().severe("Failed to save lobby inventories: "+e.getMessage());}
    }
    
    /**
     * The clone is shallow: the array is copied but its ItemStack elements are shared with the
     * caller.
     */
    public void saveInventory(UUID playerId, ItemStack[] contents){cache.put(playerId, contents.clone());}
    /**
     * Returns the cached array itself, or null if nothing is saved for the player.
     */
    public ItemStack[] getInventory(UUID playerId){return cache.get(playerId);}
    public boolean hasSaved(UUID playerId){return cache.containsKey(playerId);}
    public void removeInventory(UUID playerId){cache.remove(playerId);}
}
