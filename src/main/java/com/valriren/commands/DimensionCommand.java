/*
 * Lets an operator switch the Nether, the End or portals on or off through the plugin's setters,
 * and reports each change back to the sender. Turning either dimension off also forces portals
 * off, but turning one on leaves the portal flag as it was.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DimensionCommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public DimensionCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-operators are refused before the arguments are read, so they never see the usage
        // hint.
        if (!sender.isOp()) { sender.sendMessage(ChatColor.RED + "You don't have permission."); return true; }
        if (args.length < 2) { sender.sendMessage(ChatColor.YELLOW + "Usage: /dimension <enable|disable> <nether|end|portals>"); return true; }
        String action = args[0].toLowerCase();
        String target = args[1].toLowerCase();
        // Any word other than "enable" gives false, and the check below rejects words that are
        // neither, so only "disable" reaches the switch with false.
        boolean enable = action.equals("enable");
        if (!action.equals("enable") && !action.equals("disable")) {
            sender.sendMessage(ChatColor.RED + "Invalid action."); return true;
        }
        // Arrow-form cases never fall through, so each target changes only its own flags, and an
        // unknown target changes nothing.
        switch (target) {
            case "nether" -> {
                plugin.setNetherEnabled(enable);
                sender.sendMessage(ChatColor.GREEN + "Nether TPA/usage set to " + enable);
                if (!enable) {
                    // When the Nether is disabled, ensure portals are disabled too
                    plugin.setPortalsEnabled(false);
                    sender.sendMessage(ChatColor.GREEN + "Portals disabled because nether was disabled.");
                }
            }
            case "end" -> {
                plugin.setEndEnabled(enable);
                sender.sendMessage(ChatColor.GREEN + "End TPA/usage set to " + enable);
                if (!enable) {
                    // When the End is disabled, ensure portals are disabled too
                    plugin.setPortalsEnabled(false);
                    sender.sendMessage(ChatColor.GREEN + "Portals disabled because end was disabled.");
                }
            }
            case "portals" -> { plugin.setPortalsEnabled(enable); sender.sendMessage(ChatColor.GREEN + "Portals set to " + enable); }
            default -> { sender.sendMessage(ChatColor.RED + "Unknown target: nether, end, portals"); return true; }
        }
        // Every path returns true, so Bukkit never prints the command's registered usage text.
        return true;
    }
}
