/*
 * Sends four fixed lines of server rules to whoever runs the command, whether a player or the
 * console.
 */
package com.valriren.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class RulesCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("Server Rules:");
        sender.sendMessage("1. No advantage-granting mods/resource packs");
        sender.sendMessage("2. No insults or bullying");
        sender.sendMessage("3. Do not abuse bugs (vanilla bugs excepted)");
        sender.sendMessage("4. Do not grief or kill excessively");
        // Returning true tells Bukkit the command succeeded, so no usage message follows.
        return true;
    }
}
