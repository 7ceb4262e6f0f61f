/*
 * Runs a ten-step delayed teleport to the world named world_lobby. onCommand only validates the
 * request and records a counter in countdowns. tickCountdowns must be called repeatedly from
 * outside; it decrements each counter once per call, teleports when the counter reaches zero, and
 * its messages treat each call as one second. A countdown ends early if the player goes offline or
 * is in combat, and cancelCountdown drops it without a message.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LobbyCommand implements CommandExecutor {

    private final BananasPlugin plugin;
    /**
     * Remaining steps per player; the presence of a key means a teleport is pending.
     */
    private final Map<UUID, Integer> countdowns = new HashMap<>();

    public LobbyCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players"); return true; }

        // Checked first so a player in combat cannot start the countdown at all.
        if (plugin.getCombatListener().isInCombat(p.getUniqueId())) {
            p.sendMessage(ChatColor.RED + "You cannot go to the lobby while in combat!");
            return true;
        }

        World lobby = Bukkit.getWorld("world_lobby");
        if (lobby == null) {
            p.sendMessage(ChatColor.RED + "Lobby world not found. Make sure a folder named 'world_lobby' exists in your server root and restart the server.");
            return true;
        }

        if (p.getWorld().getName().equals("world_lobby")) {
            p.sendMessage(ChatColor.YELLOW + "You are already in the lobby.");
            return true;
        }

        // Blocks a second command from restarting the counter at 10.
        if (countdowns.containsKey(p.getUniqueId())) {
            p.sendMessage(ChatColor.YELLOW + "Teleport already in progress...");
            return true;
        }

        countdowns.put(p.getUniqueId(), 10);
        sendActionBar(p, ChatColor.GOLD + "Teleporting to lobby in 10s...");
        p.sendMessage(ChatColor.YELLOW + "Teleporting to lobby in 10 seconds.");
        return true;
    }

    public void tickCountdowns() {
        Iterator<Map.Entry<UUID, Integer>> it = countdowns.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Player p = Bukkit.getPlayer(entry.getKey());
            // Removal goes through the iterator so the map can shrink while it is being walked; a
            // direct map remove here would throw ConcurrentModificationException.
            if (p == null || !p.isOnline()) { it.remove(); continue; }

            // cancel if in combat
            if (plugin.getCombatListener().isInCombat(p.getUniqueId())) {
                it.remove();
                p.sendMessage(ChatColor.RED + "Lobby teleport cancelled: combat.");
                continue;
            }

            // Starting from 10, the ninth call shows "1s" and the tenth reaches 0 and teleports.
            int rem = entry.getValue() - 1;
            if (rem <= 0) {
                it.remove();
                // The world is looked up again because it may have been unloaded since the command
                // ran; the entry is already removed, so nothing retries.
                World lobby = Bukkit.getWorld("world_lobby");
                if (lobby == null) {
                    p.sendMessage(ChatColor.RED + "Lobby world not found.");
                    continue;
                }
                p.teleport(lobby.getSpawnLocation());
                sendActionBar(p, ChatColor.GREEN + "Teleported to lobby!");
                p.sendMessage(ChatColor.GREEN + "Welcome to the lobby!");
            } else {
                entry.setValue(rem);
                sendActionBar(p, ChatColor.GOLD + "Teleporting to lobby in " + rem + "s...");
            }
        }
    }

    /**
     * Drops a pending countdown without telling the player.
     */
    public void cancelCountdown(UUID id) { countdowns.remove(id); }

    private void sendActionBar(Player p, String msg) {
        // Any failure sending the action bar is swallowed, so the chat messages sent alongside
        // still carry the status.
        try {
            TextComponent comp = new TextComponent(msg);
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, comp);
        } catch (Throwable ignored) {}
    }
}
