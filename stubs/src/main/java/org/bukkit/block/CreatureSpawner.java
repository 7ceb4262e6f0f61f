// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
    private EntityType spawnedType = EntityType.PIG;

    public EntityType getSpawnedType() { return spawnedType; }
    public void setSpawnedType(EntityType type) { this.spawnedType = type; }
    /**
     * Does nothing; unlike Bukkit's snapshots, this state is already live.
     */
    public boolean update(boolean force, boolean applyPhysics) { return true; }

    @Override public BlockState copy() { CreatureSpawner c = new CreatureSpawner(); c.spawnedType = spawnedType; return c; }
    @Override public boolean equals(Object o) { return o instanceof CreatureSpawner c && c.spawnedType == spawnedType; }
    @Override public int hashCode() { return spawnedType.hashCode(); }
}
