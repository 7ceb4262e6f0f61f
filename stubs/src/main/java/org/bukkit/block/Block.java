// Part of the stand-in for the Paper server (stubs/): a place in a world's block store.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material m) { world.setTypeAt(x, y, z, m); }
    public void setType(Material m, boolean applyPhysics) { setType(m); }
    public Location getLocation() { return new Location(world, x, y, z); }
    /**
     * Returns the state the world keeps, not a snapshot, so changes apply at once; in Bukkit they
     * apply only on update.
     */
    public BlockState getState() { return world.stateAt(this); }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return java.util.Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}"; }
}
