/*
 * Entities whose UUID is found in NpcStorage act as buttons. A main-hand right-click on one is
 * cancelled, and on a later tick the NPC's stored type string is dispatched to a player command, a
 * static menu opener, an arena teleport or a chat message. All damage to a registered entity is
 * cancelled as well. Storage is looked up by entity UUID in both handlers.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.commands.HomeCommand;
import com.valriren.commands.SettingsCommand;
import com.valriren.storage.NpcStorage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Listens for players right-clicking NPCs registered in NpcStorage and
 * runs the action for the NPC's type. NPCs also take no damage.
 *
 * NPC actions per type:
 *   rtp          -> run /rtp
 *   leaderboards -> run /leaderboards
 *   homes        -> open the homes menu
 *   bounties     -> run /leaderboards
 *   practice     -> teleport to the arena world spawn
 *   settings     -> open personal settings GUI
 *   menu         -> run /menu
 *   duel         -> run /duel
 *   rules        -> run /rules
 *   about        -> run /bananasnpabout
 *   credits      -> send credits message
 */
public class NpcListener implements Listener {

    private final BananasPlugin plugin;

    public NpcListener(BananasPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent e) {
        // The server fires this event once per hand, and only the main-hand copy acts.
        if (e.getHand() != EquipmentSlot.HAND) return;
        Entity entity = e.getRightClicked();

        // Entities that are not NPCs leave the event uncancelled.
        if (!plugin.getNpcStorage().isNpc(entity.getUniqueId())) return;

        // Cancelled before the data lookup, so a registered UUID without data still blocks the
        // interaction.
        e.setCancelled(true);
        Player p = e.getPlayer();

        NpcStorage.NpcData data =
            plugin.getNpcStorage().get(entity.getUniqueId());
        if (data == null) return;

        // The action runs on a later tick, after this event has finished.
        Bukkit.getScheduler().runTask(plugin, () -> handleAction(p, data));
    }

    @EventHandler
    public void onNpcDamage(EntityDamageEvent e) {
        // Every damage cause is cancelled for registered entities.
        if (plugin.getNpcStorage().isNpc(e.getEntity().getUniqueId())) {
            e.setCancelled(true);
        }
    }

    private void handleAction(Player p, NpcStorage.NpcData data) {
        // Commands go through performCommand, so they run with the clicking player's own
        // permissions. Unknown types reach default and do nothing.
        switch (data.type) {
            case "rtp":
                p.performCommand("rtp");
                break;
            case "leaderboards":
                p.performCommand("leaderboards");
                break;
            case "homes":
                HomeCommand.openHomesMenu(p);
                break;
            case "bounties":
                p.performCommand("leaderboards");
                break;
            case "practice":
                teleportToArena(p);
                break;
            case "settings":
                SettingsCommand.openSettings(p);
                break;
            case "menu":
                p.performCommand("menu");
                break;
            case "duel":
                p.performCommand("duel");
                break;
            case "rules":
                p.performCommand("rules");
                break;
            case "about":
                p.performCommand("bananasnpabout");
                break;
            case "credits":
                p.sendMessage("");
                p.sendMessage(ChatColor.GOLD + "  \u2726 " + ChatColor.WHITE
                    + (data.playerName != null ? data.playerName : "ValriRen")
                    + ChatColor.GOLD + " \u2726");
                p.sendMessage(ChatColor.GRAY + "  Thanks for being part of ValriRen!");
                p.sendMessage("");
                break;
            default:
                break;
        }
    }

    private void teleportToArena(Player p) {
        // The world is looked up by name on each click and is null when it is not loaded.
        World arena = Bukkit.getWorld("world_arena");
        if (arena == null) {
            p.sendMessage(ChatColor.RED + "The practice arena is not available right now.");
            return;
        }
        p.teleport(arena.getSpawnLocation());
    }
}
