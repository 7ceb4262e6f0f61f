/*
 * Marks the sending player as AFK in AfkManager, or tells them they already are.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.AfkManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AFKCommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public AFKCommand(BananasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored silently; returning true keeps Bukkit from printing the
        // usage text.
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;
        if (AfkManager.isAfk(p.getUniqueId())) {
            p.sendMessage("You are already AFK.");
            return true;
        }
        // AFK state is kept only in AfkManager's static state, keyed by UUID.
        AfkManager.setAfk(p.getUniqueId(), true);
        p.sendMessage(ChatColor.YELLOW + "You are now AFK. Use /afkstop to stop.");
        return true;
    }
}
