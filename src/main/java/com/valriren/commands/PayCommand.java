/*
 * Moves money from the sending player to a named player. It checks the amount, withdraws from the
 * sender first and credits the target only if that withdrawal succeeded, then messages both
 * players. If transaction storage exists, it records the payment once under each party and saves.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.TransactionStorage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PayCommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public PayCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) { sender.sendMessage("Only players can use /pay"); return true; }
        Player p = (Player) sender;
        if (args.length < 2) { p.sendMessage("Usage: /pay <player> <amount>"); return true; }
        // The name is resolved to an OfflinePlayer, and that player's UUID receives the money.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        double amt;
        try { amt = Double.parseDouble(args[1]); } catch (NumberFormatException ex) { p.sendMessage("Invalid amount"); return true; }
        // NaN would slip past amt <= 0, because that comparison is false for NaN, so isFinite
        // catches it along with infinities.
        if (!Double.isFinite(amt) || amt <= 0) { p.sendMessage("Amount must be positive"); return true; }
        boolean ok = plugin.getEconomy().withdraw(p.getUniqueId(), amt);
        // A failed withdrawal returns before anything is credited, so no money is created.
        if (!ok) { p.sendMessage("Insufficient funds"); return true; }
        plugin.getEconomy().add(target.getUniqueId(), amt);
        String targetName = target.getName() != null ? target.getName() : target.getUniqueId().toString();
        p.sendMessage("You paid $" + String.format("%.2f", amt) + " to " + targetName);
        if (target.isOnline()) ((Player) target).sendMessage("You received $" + String.format("%.2f", amt) + " from " + p.getName());

        // record transactions for both parties
        if (plugin.getTransactionStorage() != null) {
            // One timestamp is shared so that the two records match.
            long ts = System.currentTimeMillis();
            // Both records keep the sender as "from" and the target as "to". Only the description
            // and the kind ("pay_send" or "pay_receive") differ, and each record is filed under a
            // different owner UUID.
            plugin.getTransactionStorage().addRecord(p.getUniqueId(), new TransactionStorage.TxRecord(p.getUniqueId(), target.getUniqueId(), "payment to " + targetName, amt, ts, "pay_send"));
            plugin.getTransactionStorage().addRecord(target.getUniqueId(), new TransactionStorage.TxRecord(p.getUniqueId(), target.getUniqueId(), "payment from " + p.getName(), amt, ts, "pay_receive"));
            plugin.getTransactionStorage().save();
        }
        return true;
    }
}
