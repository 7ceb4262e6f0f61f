/*
 * Credits money or bananas to a player named by the second argument, whether or not that player is
 * online. Senders need the valriren.admin permission or operator status. The amount is parsed as a
 * double; money receives it unchanged, while bananas receive it cast to an int.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MoneyCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public MoneyCommand(BananasPlugin plugin){this.plugin=plugin;}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // Either check passes on its own, so a console sender needs the permission because the op
        // branch only applies to players.
        if(!sender.hasPermission("valriren.admin") && !(sender instanceof Player && ((Player)sender).isOp())){
            sender.sendMessage("No permission"); return true;
        }
        if(args.length<3){ sender.sendMessage("Usage: /money <money|bananas> <player> <amount>"); return true; }
        String currency = args[0].toLowerCase();
        // Looking up an offline player by name yields an OfflinePlayer with a UUID even for a name
        // that has never joined. The reply below falls back to printing that UUID when no name is
        // known.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        double amount;
        try{ amount = Double.parseDouble(args[2]); }catch(Exception ex){ sender.sendMessage("Invalid amount"); return true; }
        // Double.parseDouble accepts "NaN" and "Infinity", which are turned away here. Negative
        // amounts get past this check and are passed to add unchanged.
        if(!Double.isFinite(amount)){ sender.sendMessage("Invalid amount"); return true; }
        // The currency word is checked only after the amount has parsed, so a bad amount is
        // reported before an unknown currency.
        if(currency.equals("money")){
            plugin.getEconomy().add(target.getUniqueId(), amount);
            sender.sendMessage("Given $"+amount+" to " + (target.getName()==null?target.getUniqueId():target.getName()));
        } else if(currency.equals("bananas")){
            // The int cast drops the fraction toward zero, so 2.9 gives 2 and -1.5 gives -1.
            // Values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            plugin.getBananaStorage().add(target.getUniqueId(), (int) amount);
            sender.sendMessage("Given " + ((int)amount) + " bananas to " + (target.getName()==null?target.getUniqueId():target.getName()));
        } else {
            sender.sendMessage("Unknown currency. Use money or bananas.");
        }
        return true;
    }
}
