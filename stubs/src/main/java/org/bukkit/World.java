// Part of the stand-in for the Paper server (stubs/): a world with a block store over flat terrain,
// its entities and its dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

import standin.StandinArmorStand;
import standin.StandinEntity;

public class World {
    /** Terrain is solid up to and including this height, air above. */
    public static final int GROUND = 64;

    public enum Environment { NORMAL, NETHER, THE_END }

    /** An item lying on the ground. */
    public record DroppedItem(Location location, ItemStack item) {}

    private final Server server;
    private final String name;
    private final Environment environment;
    private final Map<String, Material> blocks = new HashMap<>();
    private final Map<String, BlockState> states = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    public final List<DroppedItem> dropped = new ArrayList<>();

    public World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    public Server getServer() { return server; }
    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    /**
     * Fixed at 63 for every world here; in Bukkit the nether reports a sea level of 32.
     */
    public int getSeaLevel() { return 63; }
    public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }

    private static String key(int x, int y, int z) { return x + "," + y + "," + z; }

    private Material ground() {
        return environment == Environment.NETHER ? Material.NETHERRACK
                : environment == Environment.THE_END ? Material.END_STONE : Material.GRASS_BLOCK;
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Material typeAt(int x, int y, int z) {
        Material m = blocks.get(key(x, y, z));
        if (m != null) return m;
        return y < GROUND ? Material.STONE : y == GROUND ? ground() : Material.AIR;
    }

    public void setTypeAt(int x, int y, int z, Material m) {
        blocks.put(key(x, y, z), m);
        states.remove(key(x, y, z));
    }

    /** The kept state of the block (spawner type, shulker contents), made on first use. */
    public BlockState stateAt(Block b) {
        return states.computeIfAbsent(key(b.getX(), b.getY(), b.getZ()), k -> BlockState.of(b.getType(), b));
    }

    public void setState(Block b, BlockState state) { states.put(key(b.getX(), b.getY(), b.getZ()), state.copy()); }

    public int getHighestBlockYAt(int x, int z) {
        int top = GROUND;
        for (Map.Entry<String, Material> e : blocks.entrySet()) {
            String[] p = e.getKey().split(",");
            if (Integer.parseInt(p[0]) == x && Integer.parseInt(p[2]) == z && !e.getValue().isAir()) {
                top = Math.max(top, Integer.parseInt(p[1]));
            }
        }
        while (top >= -64 && typeAt(x, top, z).isAir()) top--;
        return top;
    }

    public Location getSpawnLocation() { return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5); }

    public Entity getEntity(UUID id) { return entities.get(id); }

    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    public void addEntity(Entity e) { entities.put(e.getUniqueId(), e); }

    public void removeEntity(Entity e) { entities.remove(e.getUniqueId()); }

    public Entity spawnEntity(Location loc, EntityType type) { return spawn(loc, type, CreatureSpawnEvent.SpawnReason.CUSTOM); }

    /** Spawns a mob or armor stand, unless a CreatureSpawnEvent handler cancels it. */
    public Entity spawn(Location loc, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        StandinEntity e = type == EntityType.ARMOR_STAND ? new StandinArmorStand(server, loc) : new StandinEntity(server, type, loc);
        CreatureSpawnEvent ev = new CreatureSpawnEvent(e, reason);
        server.getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return null;
        addEntity(e);
        server.print("[entity] spawned #" + e.getEntityId() + " " + type + " at " + name + " "
                + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
        return e;
    }

    public void dropItemNaturally(Location loc, ItemStack item) {
        if (item == null || item.getType().isAir()) return;
        // The drop keeps the exact location given; Bukkit's natural drop moves it by a small
        // random offset.
        dropped.add(new DroppedItem(loc.clone(), item.clone()));
        server.print("[drop] " + item.getAmount() + " " + item.getType() + " at " + name + " "
                + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
    }

    @Override public String toString() { return "World{" + name + "}"; }
}
