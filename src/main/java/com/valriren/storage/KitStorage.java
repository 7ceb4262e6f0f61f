/*
 * Holds item kits keyed by integer level and kits keyed by name, stored in kits.yml. Level kits
 * sit under top-level numeric keys, and named kits sit under a "named" section, each as an "items"
 * list. load fills both maps, and the define methods replace entries with copied lists. save
 * rewrites the whole file from both maps.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class KitStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;
    private final Map<Integer, List<ItemStack>> kits = new HashMap<>();
    private final Map<String, List<ItemStack>> namedKits = new HashMap<>();

    public KitStorage(JavaPlugin plugin){this.plugin=plugin;this.file=new File(plugin.getDataFolder(),"kits.yml");}

    public void load(){
        try{if(!file.exists()){plugin.getDataFolder().mkdirs();file.createNewFile();}}catch(IOException ignored){}
        cfg = YamlConfiguration.loadConfiguration(file);
        if(cfg==null) cfg=new YamlConfiguration();
    for(String k: cfg.getKeys(false)){
            // Non-numeric top-level keys, including "named", throw NumberFormatException and are
            // skipped, so the named section is never read as a level kit.
            try{int lvl=Integer.parseInt(k);
                List<ItemStack> list=new ArrayList<>();
        Object o = cfg.get(k+".items");
        // List elements that are not ItemStacks are dropped; a missing or non-list items value
        // still registers an empty kit.
        if(o instanceof List){ for(Object it:(List<?>)o){ if(it instanceof ItemStack) list.add((ItemStack)it); } }
                kits.put(lvl,list);
            }catch(Exception ignored){}
        }
        // load named kits if any
        if(cfg.isConfigurationSection("named")){
            for(String name: cfg.getConfigurationSection("named").getKeys(false)){
                try{
                    List<ItemStack> list2=new ArrayList<>();
                    Object o2 = cfg.get("named."+name+".items");
                    if(o2 instanceof List){ for(Object it:(List<?>)o2){ if(it instanceof ItemStack) list2.add((ItemStack)it); } }
                    namedKits.put(name,list2);
                }catch(Exception ignored){}
            }
        }
    }

    public void save(){
        try{
            if(cfg==null) cfg=new YamlConfiguration();
            // clear existing keys to avoid stale entries
            for(String k:cfg.getKeys(false)) cfg.set(k,null);
            for(var e: kits.entrySet()){
                // Level 3 is written under the path "3.items".
                cfg.set(String.valueOf(e.getKey())+".items", e.getValue());
            }
            cfg.set("named", null);
            for(var e: namedKits.entrySet()){
                cfg.set("named."+e.getKey()+".items", e.getValue());
            }
            cfg.save(file);
        }catch(IOException ex){ plugin.getLogger().severe("Failed to save kits: "+ex.getMessage()); }
    }

    /**
     * The list is copied, so later changes to the caller's list have no effect, but the ItemStack
     * objects themselves are shared.
     */
    public void defineKit(int level, List<ItemStack> items){ kits.put(level, new ArrayList<>(items)); }

    /**
     * Returns the stored list itself, not a copy; an unknown level yields an immutable empty list.
     */
    public List<ItemStack> getKit(int level){ return kits.getOrDefault(level, Collections.emptyList()); }

    public void defineNamedKit(String name, List<ItemStack> items){ namedKits.put(name, new ArrayList<>(items)); }
    public List<ItemStack> getNamedKit(String name){ return namedKits.getOrDefault(name, Collections.emptyList()); }
}
