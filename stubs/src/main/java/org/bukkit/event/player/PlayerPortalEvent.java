// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Has handlers of its own: PlayerMoveEvent handlers don't receive it, as on the server. */
public class PlayerPortalEvent extends PlayerMoveEvent {
    public PlayerPortalEvent(Player player, Location from, Location to) { super(player, from, to); }
}
