/*
 * Runs two-step money coinflips between online players. "/coinflip <player> <amount>" checks the
 * challenger's balance and stores a pending challenge. "/coinflip <challenger> accept" takes the
 * stake from both sides, picks a winner and pays out the pot. Pending challenges live in one
 * static map keyed by the challenger's UUID, so they are shared by every instance and each
 * challenger has at most one open challenge.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CoinflipCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    /**
     * A new challenge from the same player replaces the old one through put; every branch of
     * accept removes the entry it resolved, whatever the outcome.
     */
    private static final Map<UUID, CoinChallenge> challenges = new HashMap<>();

    private static class CoinChallenge {
        UUID challenger;
        UUID target;
        double amount;
        CoinChallenge(UUID challenger, UUID target, double amount){this.challenger=challenger;this.target=target;this.amount=amount;}
    }

    public CoinflipCommand(BananasPlugin plugin){this.plugin=plugin;}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(!(sender instanceof Player p)) return true;
        if(args.length < 1){ p.sendMessage(ChatColor.YELLOW + "Usage: /coinflip <player> <amount>  OR /coinflip <player> accept"); return true; }
        String targetName = args[0];
        // Bukkit.getPlayer can match a partial name. In the accept form this argument names the
        // challenger, not the opponent.
        Player target = Bukkit.getPlayer(targetName);
        if(target == null){ p.sendMessage(ChatColor.RED + "Player not found."); return true; }

        if(args.length >= 2 && args[1].equalsIgnoreCase("accept")){
            // accept challenge from challenger -> currently p is target
            UUID challengerId = target.getUniqueId();
            UUID me = p.getUniqueId();
            CoinChallenge ch = challenges.get(challengerId);
            // The entry is found by challenger and must name this player as its target; a
            // challenge aimed at someone else is treated as missing.
            if(ch == null || !ch.target.equals(me)){ p.sendMessage(ChatColor.RED + "No challenge from " + target.getName()); return true; }
            double amt = ch.amount;
            // Withdraw from both
            if(!plugin.getEconomy().withdraw(ch.challenger, amt)){
                p.sendMessage(ChatColor.RED + "Challenger no longer has funds.");
                challenges.remove(challengerId);
                return true;
            }
            if(!plugin.getEconomy().withdraw(me, amt)){
                // refund challenger
                plugin.getEconomy().add(ch.challenger, amt);
                p.sendMessage(ChatColor.RED + "You do not have enough funds.");
                challenges.remove(challengerId);
                return true;
            }
            // Flip
            boolean flip = Math.random() < 0.5; // true means challenger wins
            UUID winner = flip ? ch.challenger : me;
            // The pot is both stakes: a 10 bet pays the winner 20, a net gain of 10.
            double pot = amt * 2;
            plugin.getEconomy().add(winner, pot);
            // notify both
            Player winnerP = Bukkit.getPlayer(winner);
            if(winnerP != null) winnerP.sendMessage(ChatColor.GOLD + "You won the coinflip and received $" + pot);
            Player loserP = Bukkit.getPlayer(flip ? me : ch.challenger);
            if(loserP != null) loserP.sendMessage(ChatColor.RED + "You lost the coinflip and lost $" + amt);
            challenges.remove(challengerId);
            return true;
        }

        if(args.length < 2){ p.sendMessage(ChatColor.YELLOW + "Specify an amount to challenge."); return true; }
        double amt = 0;
        // The amount is only parsed here and nothing is withdrawn; the money is taken when the
        // challenge is accepted.
        try{ amt = Double.parseDouble(args[1]); }catch(Exception ex){ p.sendMessage(ChatColor.RED + "Invalid amount."); return true; }
        if(!Double.isFinite(amt) || amt <= 0){ p.sendMessage(ChatColor.RED + "Amount must be positive."); return true; }
        // Check challenger has funds (but don't withdraw yet)
        if(plugin.getEconomy().getBalance(p.getUniqueId()) < amt){ p.sendMessage(ChatColor.RED + "You don't have enough money to bet."); return true; }
        challenges.put(p.getUniqueId(), new CoinChallenge(p.getUniqueId(), target.getUniqueId(), amt));
        p.sendMessage(ChatColor.GREEN + "Challenge sent to " + target.getName() + " for $" + amt + ". They must run /coinflip " + p.getName() + " accept to accept.");
        target.sendMessage(ChatColor.GOLD + p.getName() + " has challenged you to a coinflip for $" + amt + ". Use /coinflip " + p.getName() + " accept to accept.");
        return true;
    }
}
