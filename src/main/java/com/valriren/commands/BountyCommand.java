/*
 * Lets a player pay money to put a bounty on another player, looked up by name. The order is
 * parse, validate, withdraw, then add the bounty, so a bounty is stored only once the money is
 * taken. The transaction is then logged under the payer and saved right away. Running it with no
 * arguments shows usage to any sender, including console.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.BountyStorage;
import com.valriren.storage.TransactionStorage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BountyCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    private final BountyStorage storage;
    public BountyCommand(BananasPlugin plugin){this.plugin=plugin;this.storage=plugin.getBountyStorage();}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(args.length == 0){
            sender.sendMessage("Usage: /bounty <player> <amount>  |  See /leaderboards for bounty rankings.");
            return true;
        }
        if(!(sender instanceof Player p)){ sender.sendMessage("Console cannot set bounties."); return true; }
        if(args.length < 2){ p.sendMessage("Usage: /bounty <player> <amount>"); return true; }
        // getOfflinePlayer resolves any name, even one that has never joined, so there is no
        // not-found branch.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        double amt; try{ amt = Double.parseDouble(args[1]); }catch (NumberFormatException ex){ p.sendMessage("Invalid amount"); return true; }
        // NaN, infinity, zero and negative values are rejected, so a parsed "Infinity" never
        // reaches withdraw.
        if(!Double.isFinite(amt) || amt <= 0){ p.sendMessage("Amount must be positive"); return true; }
        if(!plugin.getEconomy().withdraw(p.getUniqueId(), amt)){ p.sendMessage("You don't have enough money."); return true; }
        storage.addBounty(target.getUniqueId(), amt);
        // A player who has never joined may have no stored name, so the typed argument is used for
        // display.
        String targetName = target.getName() != null ? target.getName() : args[0];
        // Two decimals are shown, so 12.5 prints as "$12.50".
        p.sendMessage("Set bounty of $" + String.format("%.2f", amt) + " on " + targetName);
        // Record transaction
        if(plugin.getTransactionStorage() != null){
            long ts = System.currentTimeMillis();
            plugin.getTransactionStorage().addRecord(p.getUniqueId(),
                new TransactionStorage.TxRecord(p.getUniqueId(), target.getUniqueId(), "bounty on " + targetName, amt, ts, "bounty_place"));
            // The log is saved after each bounty, which writes it out immediately.
            plugin.getTransactionStorage().save();
        }
        return true;
    }
}
