// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Shares EntityDamageEvent's handlers, as on the server. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) { super(entity, damage); this.damager = damager; }

    public Entity getDamager() { return damager; }

    @Override public Class<? extends Event> handlerClass() { return EntityDamageEvent.class; }
}
