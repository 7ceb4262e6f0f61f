/*
 * Sets or clears a player's rank, limited to owner, media and staff, for senders with the admin
 * permission or operator players. The rank is written to RankStorage and saved first. If the
 * target is online, the visible effects are updated as well: display name, tab-list name, rank
 * scoreboard team, cosmetics broadcast and scoreboard. Removing a rank clears the stored value,
 * takes the player out of every "brank_" team and resets both names.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.ScoreboardManager;
import com.valriren.storage.RankStorage;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class RankCommand implements CommandExecutor {
    private final BananasPlugin plugin; private final RankStorage ranks;
    /**
     * "remove" and "none" are handled separately, so they are not in this set.
     */
    private static final Set<String> VALID = Set.of("owner","media","staff");
    public RankCommand(BananasPlugin plugin) { this.plugin = plugin; this.ranks = plugin.getRankStorage(); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Either check is enough. A non-player sender passes only through the permission.
        if (!sender.hasPermission("valriren.admin") && !(sender instanceof Player && ((Player)sender).isOp())) {
            sender.sendMessage("No permission"); return true;
        }
        if (args.length < 2) { sender.sendMessage("Usage: /rank <rank|remove> <player>"); return true; }
        // Lower-casing lets "Owner" or "STAFF" match the set.
        String rank = args[0].toLowerCase();
        // allow removing a rank with 'remove' or 'none'
        boolean remove = rank.equals("remove") || rank.equals("none");
        if (!remove && !VALID.contains(rank)) { sender.sendMessage("Invalid rank. Valid: owner, media, staff, remove"); return true; }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        // The UUID string is used when no name is known for the target.
        String display = target.getName()==null?target.getUniqueId().toString():target.getName();
        if (remove) {
            // A null rank clears the stored entry.
            ranks.setRank(target.getUniqueId(), null);
            ranks.save();
            // attempt to remove any brank_ team entry for the player if online
            Player online = Bukkit.getPlayer(target.getUniqueId());
            if (online != null) {
                Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
                // The player is removed from every team with the prefix, not only the team of
                // their old rank.
                for (Team t : board.getTeams()) if (t.getName().startsWith("brank_")) t.removeEntry(online.getName());
                // reset display names
                online.setDisplayName(online.getName());
                // Exceptions from setPlayerListName are ignored, so the confirmation below is
                // still sent.
                try { online.setPlayerListName(online.getName()); } catch (Exception ignored) {}
            }
            sender.sendMessage("Removed rank from " + display);
            return true;
        }
        // The rank is saved before any online updates, so it persists even if the player is
        // offline.
        ranks.setRank(target.getUniqueId(), rank); ranks.save();
        sender.sendMessage("Set rank of " + display + " to " + rank);
        // if player is online, broadcast cosmetics update
        Player online = Bukkit.getPlayer(target.getUniqueId());
        // The cosmetics broadcast is skipped when the cosmetics manager is null.
        if (online != null && plugin.getCosmeticsServerManager() != null) plugin.getCosmeticsServerManager().broadcastUpdate(online);
        // update player's name/display to show rank prefix
        if (online != null) {
            ChatColor color;
            // The rank has already passed the VALID check here, so one of the three named colours
            // is used.
            switch (rank) {
                case "owner": color = ChatColor.YELLOW; break;
                case "staff": color = ChatColor.BLUE; break;
                case "media": color = ChatColor.RED; break;
                default: color = ChatColor.WHITE; break;
            }
            // include rank prefix and reset so the name itself isn't colored
            online.setDisplayName(color + "[" + rank.toUpperCase() + "] " + ChatColor.RESET + online.getName());
            try { online.setPlayerListName(color + "[" + rank.toUpperCase() + "] " + ChatColor.RESET + online.getName()); } catch (Exception ignored) {}
            // add player to the scoreboard team for their rank
            ScoreboardManager.applyRankTeam(online, rank, Bukkit.getScoreboardManager().getMainScoreboard());
            // refresh the player's scoreboard
            plugin.getScoreboardManager().apply(online);
        }
        return true;
    }
}
