// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.CancellableEvent;

public class CreatureSpawnEvent extends CancellableEvent {
    /**
     * Only two reasons exist here; the server's enum has many more, such as NATURAL.
     */
    public enum SpawnReason { SPAWNER, CUSTOM }

    private final Entity entity;
    private final SpawnReason reason;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) { this.entity = entity; this.reason = reason; }

    public Entity getEntity() { return entity; }
    public SpawnReason getSpawnReason() { return reason; }
    public Location getLocation() { return entity.getLocation(); }
    public EntityType getEntityType() { return entity.getType(); }
}
