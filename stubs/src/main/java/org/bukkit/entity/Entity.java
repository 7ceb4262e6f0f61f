// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    double getX();
    double getZ();
    boolean teleport(Location location);
    void remove();
    boolean isValid();
}
