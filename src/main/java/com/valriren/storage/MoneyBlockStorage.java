/*
 * Registers special blocks by world and integer coordinates, each carrying a balance, a level and
 * a type string. In memory they are keyed by "world:x:y:z", and in moneyblocks.yml the same key is
 * the top-level section. addBalance, collect and upgrade change the stored data object in place.
 * They do nothing for an unregistered position, and collect returns 0 in that case. save rewrites
 * the file from the map.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MoneyBlockStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    public static class MoneyBlockData {
        /**
         * The field initializers are always overwritten by the constructor, which is the only one.
         */
        public String world; public int x,y,z; public double balance=0; public int level=1; public String type="money";
        public MoneyBlockData(String world,int x,int y,int z,double balance,int level,String type){this.world=world;this.x=x;this.y=y;this.z=z;this.balance=balance;this.level=level;this.type=type;}
    }

    private final Map<String,MoneyBlockData> blocks = new HashMap<>();

    public MoneyBlockStorage(JavaPlugin plugin){this.plugin=plugin; this.file=new File(plugin.getDataFolder(), "moneyblocks.yml");}

    /**
     * For example, world "world" at 10, 64, -5 gives the key "world:10:64:-5".
     */
    private String keyFor(String world,int x,int y,int z){ return world+":"+x+":"+y+":"+z; }

    public void load(){
        try{if(!file.exists()){plugin.getDataFolder().mkdirs();file.createNewFile();}}catch(IOException ignored){}
        cfg = YamlConfiguration.loadConfiguration(file);
        if(cfg==null) cfg=new YamlConfiguration();
        for(String k: cfg.getKeys(false)){
            try{
                // The map key is the section name from the file, not one rebuilt with keyFor; a
                // missing world reads as null.
                String world = cfg.getString(k+".world");
                int x = cfg.getInt(k+".x"); int y = cfg.getInt(k+".y"); int z = cfg.getInt(k+".z");
                // A missing balance defaults to 0, a missing level to 1 and a missing type to
                // "money".
                double bal = cfg.getDouble(k+".balance",0);
                int lvl = cfg.getInt(k+".level",1);
                String type = cfg.getString(k+".type", "money");
                blocks.put(k, new MoneyBlockData(world,x,y,z,bal,lvl,type));
            }catch(Exception ignored){}
        }
    }

    public void save(){
        try{
            if(cfg==null) cfg=new YamlConfiguration();
            // Clearing all top-level keys first drops removed blocks from the file.
            for(String k: cfg.getKeys(false)) cfg.set(k,null);
            for(var e: blocks.entrySet()){
                String k = e.getKey(); MoneyBlockData d = e.getValue();
                cfg.set(k+".world", d.world); cfg.set(k+".x", d.x); cfg.set(k+".y", d.y); cfg.set(k+".z", d.z); cfg.set(k+".balance", d.balance); cfg.set(k+".level", d.level); cfg.set(k+".type", d.type);
            }
            cfg.save(file);
        }catch(IOException ex){ plugin.getLogger().severe("Failed to save moneyblocks: "+ex.getMessage()); }
    }

    /**
     * Registering an occupied position replaces its entry, resetting the balance to 0 and the
     * level to 1.
     */
    public void register(String world,int x,int y,int z,String type){ blocks.put(keyFor(world,x,y,z), new MoneyBlockData(world,x,y,z,0.0,1,type)); }
    public void remove(String world,int x,int y,int z){ blocks.remove(keyFor(world,x,y,z)); }
    public MoneyBlockData get(String world,int x,int y,int z){ return blocks.get(keyFor(world,x,y,z)); }
    /**
     * Returns a live view of the map's values, so changes to these objects are saved.
     */
    public Collection<MoneyBlockData> getAll(){ return blocks.values(); }

    public void addBalance(String world,int x,int y,int z,double amount){ MoneyBlockData d=get(world,x,y,z); if(d==null) return; d.balance+=amount; }
    /**
     * A balance of 12.5 is returned and reset to 0, so a second collect returns 0.
     */
    public double collect(String world,int x,int y,int z){ MoneyBlockData d=get(world,x,y,z); if(d==null) return 0; double v=d.balance; d.balance=0; return v; }
    /**
     * Negative levels are allowed but the result is clamped: level 2 upgraded by -5 gives -3,
     * which becomes 1.
     */
    public void upgrade(String world,int x,int y,int z,int levels){ MoneyBlockData d=get(world,x,y,z); if(d==null) return; d.level += levels; if(d.level<1) d.level=1; }
}
