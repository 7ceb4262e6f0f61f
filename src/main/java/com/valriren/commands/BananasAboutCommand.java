/*
 * Prints a fixed, colour-coded list of the plugin's player commands, grouped under headings, to a
 * player who runs it. Each line pairs a white command and its arguments with a grey description. A
 * console sender gets one short line instead. The list is static text: it does not check which
 * commands are registered or which ones the player may use.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shows a full help/command list to the player, or plugin info to console.
 */
public class BananasAboutCommand implements CommandExecutor {

    private final BananasPlugin plugin;

    public BananasAboutCommand(BananasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders cannot read a chat list, so they get a pointer to use the command
        // in-game and nothing more.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("ValriRen plugin: use in-game to see commands.");
            return true;
        }

        // The empty string turns the sum into string concatenation; two ChatColor enum values
        // cannot be added with + on their own, so without it this line would not compile.
        p.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== ValriRen Commands ===");

        // Each section starts with a yellow heading, then indented lines in the form white command
        // plus grey description.
        p.sendMessage(ChatColor.YELLOW + "Teleport:");
        p.sendMessage(ChatColor.WHITE + "  /rtp" + ChatColor.GRAY + " — Random teleport (choose dimension & region)");
        p.sendMessage(ChatColor.WHITE + "  /tpa <player>" + ChatColor.GRAY + " — Send teleport request");
        p.sendMessage(ChatColor.WHITE + "  /tpaccept <player>" + ChatColor.GRAY + " — Accept a TPA request");
        p.sendMessage(ChatColor.WHITE + "  /lobby" + ChatColor.GRAY + " — Return to the lobby (10s, no combat)");

        p.sendMessage(ChatColor.YELLOW + "Homes:");
        p.sendMessage(ChatColor.WHITE + "  /sethome <name>" + ChatColor.GRAY + " — Set a home");
        p.sendMessage(ChatColor.WHITE + "  /home [name]" + ChatColor.GRAY + " — Open homes menu or go to home");
        p.sendMessage(ChatColor.WHITE + "  /delhome <name>" + ChatColor.GRAY + " — Delete a home");

        // These lines only describe the economy commands. The argument forms shown, such as
        // "hand|all|only", must be kept in sync with those commands by hand.
        p.sendMessage(ChatColor.YELLOW + "Economy & Trade:");
        p.sendMessage(ChatColor.WHITE + "  /shop" + ChatColor.GRAY + " — Buy items with money");
        p.sendMessage(ChatColor.WHITE + "  /bananashop" + ChatColor.GRAY + " — Buy items with banana coins");
        p.sendMessage(ChatColor.WHITE + "  /ah" + ChatColor.GRAY + " — Browse auction house (filter: price/alpha/seller)");
        p.sendMessage(ChatColor.WHITE + "  /ah sell <price>" + ChatColor.GRAY + " — List item on AH");
        p.sendMessage(ChatColor.WHITE + "  /sell [hand|all|only]" + ChatColor.GRAY + " — Sell items to the server");
        p.sendMessage(ChatColor.WHITE + "  /pay <player> <amount>" + ChatColor.GRAY + " — Send money to a player");
        p.sendMessage(ChatColor.WHITE + "  /listed" + ChatColor.GRAY + " — View your AH listings & orders; click to unlist/cancel");
        p.sendMessage(ChatColor.WHITE + "  /delivered" + ChatColor.GRAY + " — Collect items delivered to you via orders");
        p.sendMessage(ChatColor.WHITE + "  /transactions" + ChatColor.GRAY + " — View your recent transaction history");

        // Order lines cover both forms: with no arguments it opens the board, and with item,
        // amount and price it places an order.
        p.sendMessage(ChatColor.YELLOW + "Orders:");
        p.sendMessage(ChatColor.WHITE + "  /order" + ChatColor.GRAY + " — Browse the order board; hold item & click to deliver");
        p.sendMessage(ChatColor.WHITE + "  /order <item> <amount> <price>" + ChatColor.GRAY + " — Place an item delivery order");

        // The duel, offer and accept variants are listed separately because each takes a different
        // argument shape.
        p.sendMessage(ChatColor.YELLOW + "PvP & Competitive:");
        p.sendMessage(ChatColor.WHITE + "  /duel" + ChatColor.GRAY + " — Join the 1v1 duel queue");
        p.sendMessage(ChatColor.WHITE + "  /duel <player>" + ChatColor.GRAY + " — Challenge a player to a 1v1 duel");
        p.sendMessage(ChatColor.WHITE + "  /duel accept <player>" + ChatColor.GRAY + " — Accept a duel challenge");
        p.sendMessage(ChatColor.WHITE + "  /offer <player> <yourOffer> <theirOffer>" + ChatColor.GRAY + " — Propose an item/money trade");
        p.sendMessage(ChatColor.WHITE + "  /offer accept <player>" + ChatColor.GRAY + " — Accept a pending trade offer");
        p.sendMessage(ChatColor.WHITE + "  /coinflip <player> <amount>" + ChatColor.GRAY + " — Bet money on a coin flip");
        p.sendMessage(ChatColor.WHITE + "  /bounty <player> <amount>" + ChatColor.GRAY + " — Place a bounty on a player");

        // The team entry puts every subcommand in one pipe-separated list, so a new team
        // subcommand only needs to be added to this one string.
        p.sendMessage(ChatColor.YELLOW + "Social:");
        p.sendMessage(ChatColor.WHITE + "  /team <create|invite|join|leave|kick|del|sethome|home|list|glow|color>" + ChatColor.GRAY + " — Team management");
        p.sendMessage(ChatColor.WHITE + "  /leaderboards" + ChatColor.GRAY + " — View top players (money/bananas/playtime/bounties/kills)");

        // The cooldown and toggle details here are copied as text and are not read from
        // configuration, so they go stale if those settings change.
        p.sendMessage(ChatColor.YELLOW + "Utility:");
        p.sendMessage(ChatColor.WHITE + "  /afk / /afkstop" + ChatColor.GRAY + " — Go to or leave the AFK zone");
        p.sendMessage(ChatColor.WHITE + "  /show coordinates" + ChatColor.GRAY + " — Toggle coordinate bossbar");
        p.sendMessage(ChatColor.WHITE + "  /settings" + ChatColor.GRAY + " — Personal settings (nightvision, ping, notifications, etc.)");
        p.sendMessage(ChatColor.WHITE + "  /redem" + ChatColor.GRAY + " — Claim your rank kit (24h cooldown per kit)");
        p.sendMessage(ChatColor.WHITE + "  /menu" + ChatColor.GRAY + " — Quick-access overview menu");
        p.sendMessage(ChatColor.WHITE + "  /rules" + ChatColor.GRAY + " — Show server rules");
        // The help entry uses the name /bananasnpabout; if the command is registered under another
        // label, this line must be changed to match.
        p.sendMessage(ChatColor.WHITE + "  /bananasnpabout" + ChatColor.GRAY + " — This help menu");

        // Returning true in every path stops Bukkit from also printing the command's usage string.
        return true;
    }
}
