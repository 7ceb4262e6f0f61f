/*
 * Runs a two-step trade between online players. Creating an offer checks only the initiator's side
 * and stores the offer in a static map. Accepting looks the offer up, checks that it has not
 * expired, re-checks both sides, and swaps them. Each side is either one item of a material or a
 * positive money amount, chosen by whether the argument parses as a number. Offers leave the map
 * only when accepted, found expired at accept time, or cancelled during validation. Items move
 * through removeItem and SellUIHandler.giveOrDrop, money through the plugin economy, and trades
 * are logged when transaction storage exists.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.listeners.SellUIHandler;
import com.valriren.storage.TransactionStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /offer <player> <yourOffer> <theirOffer>   — Propose a trade to a player.
 * /offer accept <player>                     — Accept a pending trade offer.
 *
 * One player gives an item or money; the other player responds with their own item or money.
 * The offer is time-limited (5 minutes). If validated at accept time, assets are swapped.
 */
public class OfferCommand implements CommandExecutor {

    private final BananasPlugin plugin;
    /**
     * Offers are keyed by key(from, to), so each ordered pair holds one pending offer, and offers
     * from A to B and from B to A can exist side by side. The map is static and shared by all
     * instances.
     */
    private static final Map<String, OfferData> pending = new HashMap<>();
    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    private static final long EXPIRE_MS = 5 * 60 * 1000L;

    private static class OfferData {
        final UUID from;
        final UUID to;
        final String fromItem;  // null if fromMoney > 0
        /**
         * This is 0 when this side is an item; the same pattern applies to toMoney.
         */
        final double fromMoney;
        final String toItem;    // null if toMoney > 0
        final double toMoney;
        final long createdAt;

        OfferData(UUID from, UUID to, String fromItem, double fromMoney, String toItem, double toMoney) {
            this.from = from;
            this.to = to;
            this.fromItem = fromItem;
            this.fromMoney = fromMoney;
            this.toItem = toItem;
            this.toMoney = toMoney;
            this.createdAt = System.currentTimeMillis();
        }

        boolean isExpired() {
            // The comparison is strict, so an offer is still valid at exactly 300000 ms. Expiry is
            // only checked when someone tries to accept.
            return System.currentTimeMillis() - createdAt > EXPIRE_MS;
        }
    }

    public OfferCommand(BananasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;

        if (args.length == 0) {
            p.sendMessage(ChatColor.YELLOW + "Usage: /offer <player> <yourOffer> <theirOffer>");
            p.sendMessage(ChatColor.GRAY + "  yourOffer / theirOffer: item name or money amount");
            p.sendMessage(ChatColor.GRAY + "  Example: /offer Steve iron_sword 100");
            p.sendMessage(ChatColor.GRAY + "  Accept with: /offer accept <player>");
            return true;
        }

        // Accept subcommand
        if (args[0].equalsIgnoreCase("accept")) {
            if (args.length < 2) {
                p.sendMessage(ChatColor.YELLOW + "Usage: /offer accept <player>");
                return true;
            }
            // The offerer must be online under the exact name. The key puts the offerer first and
            // the accepter second, matching how the offer was stored when it was created.
            Player from = Bukkit.getPlayerExact(args[1]);
            if (from == null) {
                p.sendMessage(ChatColor.RED + "Player '" + args[1] + "' is not online.");
                return true;
            }
            String k = key(from.getUniqueId(), p.getUniqueId());
            OfferData offer = pending.get(k);
            if (offer == null) {
                p.sendMessage(ChatColor.RED + "No pending offer from " + args[1] + ".");
                return true;
            }
            // Expired offers are removed only here, when an accept is attempted, and the offerer
            // is told as well.
            if (offer.isExpired()) {
                pending.remove(k);
                p.sendMessage(ChatColor.RED + "That offer has expired.");
                from.sendMessage(ChatColor.RED + "Your offer to " + p.getName() + " expired.");
                return true;
            }
            executeOffer(p, from, offer, k);
            return true;
        }

        // Create new offer: /offer <player> <yourOffer> <theirOffer>
        if (args.length < 3) {
            p.sendMessage(ChatColor.YELLOW + "Usage: /offer <player> <yourOffer> <theirOffer>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            p.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
            return true;
        }
        if (target.equals(p)) {
            p.sendMessage(ChatColor.RED + "You can't trade with yourself.");
            return true;
        }

        // Parse yourOffer
        String fromItem = null;
        double fromMoney = 0;
        String yourArg = args[1];
        // Parsing as a number comes first, so "100" means money, while "iron_sword" throws and is
        // then looked up as a material. "NaN" and "Infinity" parse but fail the isFinite check,
        // and zero or negative amounts are rejected.
        try {
            fromMoney = Double.parseDouble(yourArg);
            if (!Double.isFinite(fromMoney) || fromMoney <= 0) {
                p.sendMessage(ChatColor.RED + "Money amount must be positive.");
                return true;
            }
        } catch (NumberFormatException e) {
            // The argument is matched in uppercase and the enum name is stored, so
            // Material.valueOf can rebuild it later without failing.
            Material mat = Material.matchMaterial(yourArg.toUpperCase());
            if (mat == null || !mat.isItem() || mat.isAir()) {
                p.sendMessage(ChatColor.RED + "Unknown item: " + yourArg);
                return true;
            }
            fromItem = mat.name();
        }

        // Parse theirOffer
        String toItem = null;
        double toMoney = 0;
        String theirArg = args[2];
        try {
            toMoney = Double.parseDouble(theirArg);
            if (!Double.isFinite(toMoney) || toMoney <= 0) {
                p.sendMessage(ChatColor.RED + "Money amount must be positive.");
                return true;
            }
        } catch (NumberFormatException e) {
            Material mat = Material.matchMaterial(theirArg.toUpperCase());
            if (mat == null || !mat.isItem() || mat.isAir()) {
                p.sendMessage(ChatColor.RED + "Unknown item: " + theirArg);
                return true;
            }
            toItem = mat.name();
        }

        // Check initiator has the offered item
        if (fromItem != null) {
            // Trades always move one unit, so holding a single item of that material is enough.
            if (countItem(p, Material.valueOf(fromItem)) < 1) {
                p.sendMessage(ChatColor.RED + "You don't have " + fromItem.replace("_", " ").toLowerCase() + " in your inventory.");
                return true;
            }
        } else {
            if (plugin.getEconomy().getBalance(p.getUniqueId()) < fromMoney) {
                p.sendMessage(ChatColor.RED + "You don't have $" + String.format("%.2f", fromMoney) + ".");
                return true;
            }
        }

        // createdAt is set now. put replaces any earlier offer from this player to the same
        // target, which also restarts the five-minute window.
        OfferData offer = new OfferData(p.getUniqueId(), target.getUniqueId(),
                fromItem, fromMoney, toItem, toMoney);
        pending.put(key(p.getUniqueId(), target.getUniqueId()), offer);

        // Descriptions are written from the initiator's side, so IRON_SWORD becomes "1x iron
        // sword" and 100 becomes "$100.00".
        String myDesc = fromItem != null ? "1x " + fromItem.replace("_", " ").toLowerCase() : "$" + String.format("%.2f", fromMoney);
        String theirDesc = toItem != null ? "1x " + toItem.replace("_", " ").toLowerCase() : "$" + String.format("%.2f", toMoney);

        p.sendMessage(ChatColor.GREEN + "Trade offer sent to " + target.getName() + ".");
        p.sendMessage(ChatColor.GRAY + "  You offer: " + ChatColor.WHITE + myDesc + ChatColor.GRAY + "  You want: " + ChatColor.WHITE + theirDesc);

        target.sendMessage(ChatColor.GOLD + p.getName() + " offers you a trade (5 min to accept):");
        target.sendMessage(ChatColor.GRAY + "  They offer: " + ChatColor.WHITE + myDesc + ChatColor.GRAY + "  They want: " + ChatColor.WHITE + theirDesc);
        target.sendMessage(ChatColor.YELLOW + "  Accept with: /offer accept " + p.getName());
        return true;
    }

    @SuppressWarnings("deprecation")
    private void executeOffer(Player accepter, Player offerer, OfferData offer, String key) {
        // Validate offerer still has the offered item / funds
        if (offer.fromItem != null) {
            if (countItem(offerer, Material.valueOf(offer.fromItem)) < 1) {
                pending.remove(key);
                accepter.sendMessage(ChatColor.RED + "Trade cancelled: " + offerer.getName() + " no longer has the offered item.");
                offerer.sendMessage(ChatColor.RED + "Your trade offer was cancelled: you no longer have " + offer.fromItem.replace("_", " ").toLowerCase() + ".");
                return;
            }
        } else {
            if (plugin.getEconomy().getBalance(offerer.getUniqueId()) < offer.fromMoney) {
                pending.remove(key);
                accepter.sendMessage(ChatColor.RED + "Trade cancelled: " + offerer.getName() + " no longer has $" + String.format("%.2f", offer.fromMoney) + ".");
                offerer.sendMessage(ChatColor.RED + "Your trade offer was cancelled: insufficient funds.");
                return;
            }
        }

        // Validate accepter still has their offered item / funds
        if (offer.toItem != null) {
            if (countItem(accepter, Material.valueOf(offer.toItem)) < 1) {
                pending.remove(key);
                accepter.sendMessage(ChatColor.RED + "Trade cancelled: you no longer have " + offer.toItem.replace("_", " ").toLowerCase() + ".");
                offerer.sendMessage(ChatColor.RED + "Your trade offer was cancelled: " + accepter.getName() + " no longer has the required item.");
                return;
            }
        } else {
            if (plugin.getEconomy().getBalance(accepter.getUniqueId()) < offer.toMoney) {
                pending.remove(key);
                accepter.sendMessage(ChatColor.RED + "Trade cancelled: you don't have $" + String.format("%.2f", offer.toMoney) + ".");
                offerer.sendMessage(ChatColor.RED + "Your trade offer was cancelled: " + accepter.getName() + " doesn't have enough money.");
                return;
            }
        }

        // All checks passed — swap
        pending.remove(key);

        // Swap offerer -> accepter
        if (offer.fromItem != null) {
            Material mat = Material.valueOf(offer.fromItem);
            // One unit is taken from the offerer's stacks, and a fresh one-item stack of the same
            // material is handed to the accepter. Because the new ItemStack is built from the
            // material alone, meta on the removed item such as a name or enchantments is not
            // carried over.
            removeItem(offerer, mat, 1);
            SellUIHandler.giveOrDrop(accepter, new ItemStack(mat, 1));
        } else {
            // The balance was checked just above, so withdraw runs before the matching add to the
            // other player.
            plugin.getEconomy().withdraw(offerer.getUniqueId(), offer.fromMoney);
            plugin.getEconomy().add(accepter.getUniqueId(), offer.fromMoney);
        }

        // Swap accepter -> offerer
        if (offer.toItem != null) {
            Material mat = Material.valueOf(offer.toItem);
            removeItem(accepter, mat, 1);
            SellUIHandler.giveOrDrop(offerer, new ItemStack(mat, 1));
        } else {
            plugin.getEconomy().withdraw(accepter.getUniqueId(), offer.toMoney);
            plugin.getEconomy().add(offerer.getUniqueId(), offer.toMoney);
        }

        // Both descriptions are from the offerer's view: myDesc is what the offerer gave and
        // theirDesc is what they received, so the accepter's message below swaps them.
        String myDesc = offer.fromItem != null ? "1x " + offer.fromItem.replace("_", " ").toLowerCase() : "$" + String.format("%.2f", offer.fromMoney);
        String theirDesc = offer.toItem != null ? "1x " + offer.toItem.replace("_", " ").toLowerCase() : "$" + String.format("%.2f", offer.toMoney);

        accepter.sendMessage(ChatColor.GREEN + "Trade complete! Received: " + ChatColor.WHITE + myDesc + ChatColor.GREEN + "  Gave: " + ChatColor.WHITE + theirDesc);
        offerer.sendMessage(ChatColor.GREEN + "Trade complete! Received: " + ChatColor.WHITE + theirDesc + ChatColor.GREEN + "  Gave: " + ChatColor.WHITE + myDesc);

        // Record transactions (amount 0 for item trades where no money exchanged)
        if (plugin.getTransactionStorage() != null) {
            long ts = System.currentTimeMillis();
            plugin.getTransactionStorage().addRecord(offerer.getUniqueId(),
                    new TransactionStorage.TxRecord(
                            offerer.getUniqueId(), accepter.getUniqueId(),
                            "gave " + myDesc + ", got " + theirDesc,
                            offer.fromMoney, ts, "trade_send"));
            plugin.getTransactionStorage().addRecord(accepter.getUniqueId(),
                    new TransactionStorage.TxRecord(
                            offerer.getUniqueId(), accepter.getUniqueId(),
                            "gave " + theirDesc + ", got " + myDesc,
                            offer.toMoney, ts, "trade_receive"));
            // Storage is saved once, after both records have been added.
            plugin.getTransactionStorage().save();
        }
    }

    private static String key(UUID from, UUID to) {
        // For example "uuidA:uuidB". The order matters, because the offer from A to B and the
        // offer from B to A are stored under different keys.
        return from + ":" + to;
    }

    @SuppressWarnings("deprecation")
    private static int countItem(Player p, Material mat) {
        int count = 0;
        for (ItemStack is : p.getInventory().getContents()) {
            // Adds up the stack amounts of every matching slot that getContents returns.
            if (is != null && is.getType() == mat) count += is.getAmount();
        }
        return count;
    }

    @SuppressWarnings("deprecation")
    private static void removeItem(Player p, Material mat, int amount) {
        int remaining = amount;
        ItemStack[] contents = p.getInventory().getContents();
        // Walks the slots in order, clearing whole stacks no larger than what is still owed and
        // shrinking the first larger one. With an amount of 1 and a stack of 5, the stack is left
        // at 4. If fewer items exist than requested, it removes what it finds and stops without
        // reporting.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack is = contents[i];
            if (is == null || is.getType() != mat) continue;
            if (is.getAmount() <= remaining) {
                remaining -= is.getAmount();
                p.getInventory().setItem(i, null);
            } else {
                is.setAmount(is.getAmount() - remaining);
                remaining = 0;
            }
        }
        // Resends the inventory to the client so it shows the changed stacks.
        p.updateInventory();
    }
}
