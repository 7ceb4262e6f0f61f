/*
 * Cancels every player portal use while the plugin reports portals disabled; when they are enabled
 * the event is left untouched.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;

public class PortalListener implements Listener {
    private final BananasPlugin plugin;

    public PortalListener(BananasPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onPortal(PlayerPortalEvent e) {
        if (!plugin.isPortalsEnabled()) {
            e.setCancelled(true);
        }
    }
}
