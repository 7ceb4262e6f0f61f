package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Spawners keyed by "world:x:y:z". Each holds its type, stack count and buffered drops, and all of
 * it is persisted to spawners.yml.
 */
public class SpawnerStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    /**
     * count is the stack size multiplier. produced holds the items waiting to be collected.
     */
    public static class SpawnerData {
        public String world;
        public int x, y, z;
        public EntityType type;
        public long lastProduced;
        public int count = 1;
        public List<ItemStack> produced = new ArrayList<>();

        public SpawnerData(String world, int x, int y, int z, EntityType type, long lastProduced) {
            this.world = world; this.x = x; this.y = y; this.z = z;
            this.type = type; this.lastProduced = lastProduced;
            // default stack size 1
            this.count = 1;
        }
    }

    private final Map<String, SpawnerData> spawners = new HashMap<>();

    public SpawnerStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "spawners.yml");
    }

    public void load() {
        try { if (!file.exists()) { plugin.getDataFolder().mkdirs(); file.createNewFile(); } } catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        for (String k : cfg.getKeys(false)) {
            try {
                String world = cfg.getString(k + ".world");
                int x = cfg.getInt(k + ".x");
                int y = cfg.getInt(k + ".y");
                int z = cfg.getInt(k + ".z");
                String t = cfg.getString(k + ".type");
                long last = cfg.getLong(k + ".last", 0L);
                int count = cfg.getInt(k + ".count", 1);
                // valueOf throws for a missing or unknown type name, and the catch below then
                // skips the whole entry.
                EntityType et = EntityType.valueOf(t);
                    SpawnerData d = new SpawnerData(world, x, y, z, et, last);
                    // The stack size is clamped to 1..64, so a stored 0 loads as 1 and a stored
                    // 100 loads as 64. A missing count defaults to 1.
                    d.count = Math.max(1, Math.min(64, count));
                // Only ItemStack elements of the list are kept; anything else is dropped.
                List<?> prod = cfg.getList(k + ".produced", new ArrayList<>());
                if (prod != null) {
                    for (Object o : prod) if (o instanceof ItemStack) d.produced.add((ItemStack) o);
                }
                spawners.put(k, d);
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            for (Map.Entry<String, SpawnerData> e : spawners.entrySet()) {
                String k = e.getKey();
                SpawnerData d = e.getValue();
                cfg.set(k + ".world", d.world);
                cfg.set(k + ".x", d.x);
                cfg.set(k + ".y", d.y);
                cfg.set(k + ".z", d.z);
                    cfg.set(k + ".type", d.type.name());
                    cfg.set(k + ".last", d.lastProduced);
                    cfg.set(k + ".count", d.count);
                // The buffered ItemStacks are written as a list of serializable items, which
                // getList reads back on load.
                cfg.set(k + ".produced", d.produced);
            }
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save spawners: " + ex.getMessage());
        }
    }

    /**
     * Keys read from the file are used as they stand. Lookups by coordinates only match entries
     * whose key has this exact format.
     */
    private String keyFor(String world, int x, int y, int z) { return world + ":" + x + ":" + y + ":" + z; }

    public void registerSpawner(String world, int x, int y, int z, EntityType t) {
        String k = keyFor(world, x, y, z);
        // Registering at an occupied key replaces that spawner, which resets count to 1 and
        // empties its buffered drops.
        spawners.put(k, new SpawnerData(world, x, y, z, t, System.currentTimeMillis()));
    }

    public void removeSpawner(String world, int x, int y, int z) { spawners.remove(keyFor(world, x, y, z)); }

    /**
     * Returns the live map, so any change made through it is what save writes.
     */
    public Map<String, SpawnerData> getSpawners() { return spawners; }

    public Collection<SpawnerData> getAll() { return spawners.values(); }

    /**
     * Adds one production round to the buffer and stamps lastProduced. If the world is not loaded,
     * it returns with nothing changed. Any exception is swallowed.
     */
    public void produceAt(SpawnerData d) {
        try {
            World w = plugin.getServer().getWorld(d.world);
                      if (w == null) return;
            Location loc = new Location(w, d.x + 0.5, d.y + 1, d.z + 0.5);
            // build drops based on type
                      List<ItemStack> drops = new ArrayList<>();
                      // Types not listed add no drops but still update lastProduced. COW, SHEEP
                      // and PIG all yield one beef.
                      switch (d.type) {
                          case SKELETON:
                              drops.add(new ItemStack(Material.BONE, 1));
                              // The arrow amount comes from the config key
                              // spawner.skeleton.arrows, with a default of 2.
                              drops.add(new ItemStack(Material.ARROW, plugin.getConfig().getInt("spawner.skeleton.arrows",2)));
                              break;
                          case ZOMBIE:
                              drops.add(new ItemStack(Material.ROTTEN_FLESH,2)); break;
                          case CREEPER:
                              drops.add(new ItemStack(Material.GUNPOWDER,2)); break;
                          case SPIDER:
                              drops.add(new ItemStack(Material.STRING,2)); break;
                          case COW:
                          case SHEEP:
                          case PIG:
                              drops.add(new ItemStack(Material.BEEF,1)); break;
                          case BLAZE:
                              drops.add(new ItemStack(Material.BLAZE_ROD,1)); break;
                          case GHAST:
                              drops.add(new ItemStack(Material.GHAST_TEAR,1)); break;
                          default:
                              break;
                      }
                      // add items accounting for stacking factor `count`
                      for (ItemStack base : drops) {
                          // The base amount is multiplied by the stack size and handed out in
                          // chunks no bigger than the material's max stack. For example, 2 rotten
                          // flesh × 40 = 80 gives chunks of 64 and 16.
                          int total = base.getAmount() * Math.max(1, d.count);
                          int max = base.getMaxStackSize();
                          Material mat = base.getType();
                          ItemMeta meta = base.getItemMeta();
                          while (total > 0) {
                              int take = Math.min(total, max);
                              ItemStack add = new ItemStack(mat, take);
                              if (meta != null) add.setItemMeta(meta);
                              // try to merge with existing matching stacks
                              boolean merged = false;
                              // Each chunk first tops up matching stacks already in the buffer.
                              // Only what is left over is appended as a new stack.
                              for (ItemStack existing : d.produced) {
                                  if (existing == null) continue;
                                  if (existing.getType() != add.getType()) continue;
                                  // compare metas loosely
                                  ItemMeta em = existing.getItemMeta();
                                  // Stacks match when both have meta or both lack it, and their
                                  // enchantments are equal. Name and lore are compared only when
                                  // the existing stack has them.
                                  if ((em == null && meta != null) || (em != null && meta == null)) continue;
                                  if (em != null && meta != null) {
                                      boolean nameDiff = em.hasDisplayName() ? !em.getDisplayName().equals(meta.getDisplayName()) : false;
                                      boolean loreDiff = em.hasLore() ? !Objects.equals(em.getLore(), meta.getLore()) : false;
                                      boolean enchDiff = !em.getEnchants().equals(meta.getEnchants());
                                      if (nameDiff || loreDiff || enchDiff) continue;
                                  }
                                  int canAdd = existing.getMaxStackSize() - existing.getAmount();
                                  // Full stacks are passed over.
                                  if (canAdd <= 0) continue;
                                  int toMove = Math.min(canAdd, add.getAmount());
                                  existing.setAmount(existing.getAmount() + toMove);
                                  add.setAmount(add.getAmount() - toMove);
                                  if (add.getAmount() <= 0) { merged = true; break; }
                              }
                              if (add.getAmount() > 0) d.produced.add(add);
                              total -= take;
                          }
                      }
            d.lastProduced = System.currentTimeMillis();
        } catch (Exception ignored) {}
    }

    /**
     * Returns a copy of the buffer and then empties the buffer. It also restamps lastProduced.
     */
    public List<ItemStack> collectAt(SpawnerData d) {
        List<ItemStack> items = new ArrayList<>(d.produced);
        d.produced.clear();
        d.lastProduced = System.currentTimeMillis();
        return items;
    }
}
