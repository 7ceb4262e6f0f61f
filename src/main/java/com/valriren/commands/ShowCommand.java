/*
 * Toggles the calling player's coordinate display via "/show coordinates": it flips the per-player
 * flag in the plugin's settings, saves them, then adds or removes the coordinates boss bar to
 * match. Any other argument, or none, gets a usage message.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShowCommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public ShowCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;
        // The subcommand is matched case-insensitively, and any arguments after it are ignored.
        if (args.length >= 1 && args[0].equalsIgnoreCase("coordinates")) {
            boolean current = plugin.getPlayerSettings().isShowCoordinates(p.getUniqueId());
            boolean newVal = !current;
            plugin.getPlayerSettings().setShowCoordinates(p.getUniqueId(), newVal);
            // Settings are saved right after each toggle, before the boss bar is changed.
            plugin.getPlayerSettings().save();
            if (newVal) {
                plugin.enableCoordinatesBossBar(p);
                p.sendMessage(ChatColor.GREEN + "Coordinate display enabled.");
            } else {
                plugin.removeCoordinatesBossBar(p);
                p.sendMessage(ChatColor.RED + "Coordinate display disabled.");
            }
            return true;
        }
        p.sendMessage(ChatColor.RED + "Usage: /show coordinates");
        return true;
    }
}
