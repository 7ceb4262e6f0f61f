/*
 * Handles "/tpa <player>": after checking for a running teleport, a cooldown and disabled
 * dimensions, it records a request in TpaManager. If the target has auto-accept on, the sender is
 * teleported at once to a safe spot at the target's X/Z and the request is cleared; otherwise the
 * target is told to run /tpaccept. Both paths end by giving the sender a cooldown of 10.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.TpaManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPACommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public TPACommand(BananasPlugin plugin){ this.plugin = plugin; }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender; if (args.length < 1) { p.sendMessage("Usage: /tpa <player>"); return true; }
        // Only online players can be found; otherwise the sender sees "Player not found".
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { p.sendMessage("Player not found"); return true; }
        // refuse while a teleport is running or the sender is on cooldown
        if (plugin.isTeleporting(p.getUniqueId())) { p.sendMessage(ChatColor.RED + "You already have a teleport in progress."); return true; }
        if (TpaManager.isOnCooldown(p.getUniqueId())) { p.sendMessage("You are on TPA cooldown."); return true; }
        // Check if target is in a disabled dimension; if so, don't allow sending request
        // or auto-accepting it
        World.Environment env = target.getLocation().getWorld().getEnvironment();
        if (env == World.Environment.NETHER && !plugin.isNetherEnabled()) { p.sendMessage("TPA to Nether is disabled."); return true; }
        if (env == World.Environment.THE_END && !plugin.isEndEnabled()) { p.sendMessage("TPA to End is disabled."); return true; }
        // The request is recorded before the auto-accept check, so the auto path has to clear it
        // again.
        TpaManager.sendRequest(p.getUniqueId(), target.getUniqueId());
        // check auto-accept
        try {
            if (plugin.getPlayerSettings().isTpaAuto(target.getUniqueId())) {
                // perform immediate teleport
                org.bukkit.Location safe = plugin.findSafeLocation(target.getLocation().getWorld(), target.getLocation().getBlockX(), target.getLocation().getBlockZ());
                p.teleport(safe);
                p.sendMessage("TPA auto-accepted by " + target.getName());
                target.sendMessage(p.getName() + " auto-teleported to you.");
                TpaManager.clearRequest(p.getUniqueId());
                TpaManager.setCooldown(p.getUniqueId(), 10);
                return true;
            }
        } catch (Exception ignored) {}
        target.sendMessage(p.getName() + " has requested to teleport to you. Type /tpaccept " + p.getName());
        p.sendMessage("TPA request sent to " + target.getName());
        // This is the same cooldown value that the auto-accept path sets.
        TpaManager.setCooldown(p.getUniqueId(), 10); // cooldown after sending a request
        return true;
    }
}
