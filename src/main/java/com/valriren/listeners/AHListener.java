/*
 * Handles clicks in the auction house pages and in the search results view, turning each into a
 * page change, a sort change or a purchase. Every click in such a view is cancelled, and only
 * clicks in the top inventory go further. The page number is read back from the title, and
 * bottom-row slots either change the page or store the player's sort in AHCommand.activeSort. An
 * item slot maps to a listing by rebuilding the same list the view was drawn from. A purchase
 * moves the money, hands over the item, removes and saves the listing, logs a record for each side
 * and redraws the view.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.commands.AHCommand;
import com.valriren.storage.AuctionStorage;
import com.valriren.storage.TransactionStorage;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class AHListener implements Listener {
    private final BananasPlugin plugin;
    private final AuctionStorage auctions;

    public AHListener(BananasPlugin plugin) {
        this.plugin = plugin;
        this.auctions = plugin.getAuctionStorage();
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        String title = e.getView().getTitle();
        // Page titles start with Auction House, e.g. Auction House - 2, while the search view has
        // a fixed title.
        if (!title.startsWith("Auction House") && !title.equals("AH Search Results")) return;

        // Cancelling before the top-inventory check also blocks clicks in the player's own
        // inventory, such as shift-clicks into the view.
        e.setCancelled(true);
        if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

        Player p = (Player) e.getWhoClicked();
        // Auction House - 3 gives page 3. A title without the separator, such as the search title,
        // or a number that fails to parse leaves page 1.
        String[] parts = title.split(" - ");
        int page = 1;
        if (parts.length > 1) {
            try { page = Integer.parseInt(parts[1]); } catch (Exception ignored) {}
        }
        int perPage = 45;
        int raw = e.getRawSlot();

        // prev/next/sort buttons
        if (raw == 45) {
            // Page 1 stays at 1 instead of going to 0.
            int prev = Math.max(1, page - 1);
            // Each reopen runs as a scheduled task rather than inside this click event; this one
            // waits 2 ticks, and the others run on the next tick.
            Bukkit.getScheduler().runTaskLater(plugin, () -> new AHCommand(plugin).openPage(p, prev), 2L); return;
        }
        if (raw == 53) {
            int nextp = page + 1;
            Bukkit.getScheduler().runTask(plugin, () -> new AHCommand(plugin).openPage(p, nextp));
            return;
        }
        // Slots 47 to 50 each store a sort key for this player and reopen page 1, because
        // positions under the old ordering no longer apply.
        if (raw == 47) {
            AHCommand.activeSort.put(p.getUniqueId(), "PRICE_HIGH");
            Bukkit.getScheduler().runTask(plugin, () -> new AHCommand(plugin).openPage(p, 1));
            return;
        }
        if (raw == 48) {
            AHCommand.activeSort.put(p.getUniqueId(), "PRICE_LOW");
            Bukkit.getScheduler().runTask(plugin, () -> new AHCommand(plugin).openPage(p, 1));
            return;
        }
        if (raw == 49) {
            AHCommand.activeSort.put(p.getUniqueId(), "ALPHA");
            Bukkit.getScheduler().runTask(plugin, () -> new AHCommand(plugin).openPage(p, 1));
            return;
        }
        if (raw == 50) {
            AHCommand.activeSort.put(p.getUniqueId(), "SELLER");
            Bukkit.getScheduler().runTask(plugin, () -> new AHCommand(plugin).openPage(p, 1));
            return;
        }

        // Block buys from lobby or practice arena
        if (p.getWorld().getName().equalsIgnoreCase("world_lobby")) {
            p.sendMessage(ChatColor.RED + "You cannot buy items in the lobby.");
            return;
        }
        if (BananasPlugin.isArenaWorld(p)) {
            p.sendMessage(ChatColor.RED + "Auction House is not available in the practice arena.");
            return;
        }

        // purchase logic for listing items
        if (raw >= 0 && raw < perPage) {
            // A slot buys the listing it shows only while this list has the same order as the one
            // that drew the page. That list is the stored search results, or all listings sorted
            // by the player's current key, which is PRICE_HIGH if none is set.
            String sort = AHCommand.activeSort.getOrDefault(p.getUniqueId(), "PRICE_HIGH");
            boolean search = title.equals("AH Search Results");
            List<AuctionStorage.AuctionListing> sortedList = search
                    ? AHCommand.searchResults.getOrDefault(p.getUniqueId(), new ArrayList<>())
                    : new AHCommand(plugin).getSortedListings(sort);
            // Page 2, slot 3 gives index 45 + 3 = 48.
            int index = (page - 1) * perPage + raw;
            if (index < 0 || index >= sortedList.size()) return;

            AuctionStorage.AuctionListing chosen = sortedList.get(index);
            // A shown search result may have been bought since the search ran.
            if (search && !auctions.getListings().containsKey(chosen.id)) return;
            double price = chosen.price;
            // The withdrawal is checked first; if it returns false nothing has changed yet, so the
            // click just ends.
            if (!plugin.getEconomy().withdraw(p.getUniqueId(), price)) {
                p.sendMessage(ChatColor.RED + "Not enough money.");
                return;
            }
            plugin.getEconomy().add(chosen.seller, price);
            // The buyer gets a clone, so the listing's own stack is not the one handed out.
            SellUIHandler.giveOrDrop(p, chosen.item.clone());
            auctions.removeListing(chosen.id);
            auctions.save();
            p.sendMessage(ChatColor.GREEN + "Purchased item for $" + String.format("%.2f", price));

            // Log transactions
            if (plugin.getTransactionStorage() != null) {
                // The item label is the colour-stripped display name if one is set, otherwise the
                // material enum name such as DIAMOND_SWORD.
                String itemName = chosen.item.getItemMeta() != null && chosen.item.getItemMeta().hasDisplayName()
                        ? ChatColor.stripColor(chosen.item.getItemMeta().getDisplayName())
                        : chosen.item.getType().name();
                // Both records share one timestamp, so the two histories show the same time.
                long ts = System.currentTimeMillis();
                // Both records store the buyer first and the seller second. Only the type differs:
                // buy in the buyer's history and sell in the seller's.
                plugin.getTransactionStorage().addRecord(p.getUniqueId(), new TransactionStorage.TxRecord(p.getUniqueId(), chosen.seller, itemName, price, ts, "buy"));
                plugin.getTransactionStorage().addRecord(chosen.seller, new TransactionStorage.TxRecord(p.getUniqueId(), chosen.seller, itemName, price, ts, "sell"));
                plugin.getTransactionStorage().save();
            }

            // Notify seller if online & opted in
            Player seller = Bukkit.getPlayer(chosen.seller);
            // Only sellers who are online and have trade notifications turned on are told.
            if (seller != null && plugin.getPlayerSettings() != null && plugin.getPlayerSettings().isNotifyTrades(chosen.seller)) {
                String itemName = chosen.item.getItemMeta() != null && chosen.item.getItemMeta().hasDisplayName()
                        ? ChatColor.stripColor(chosen.item.getItemMeta().getDisplayName())
                        : chosen.item.getType().name();
                seller.sendMessage(ChatColor.GREEN + "Your item " + ChatColor.YELLOW + itemName + ChatColor.GREEN + " was bought by " + ChatColor.WHITE + p.getName() + ChatColor.GREEN + " for " + ChatColor.GOLD + "$" + String.format("%.2f", price));
            }

            // The search view is shown again with the rest of its results, so each slot still
            // buys what it shows.
            if (search) {
                List<AuctionStorage.AuctionListing> rest = new ArrayList<>(sortedList);
                // The bought listing is removed from a copy, which leaves the stored search
                // results list itself untouched.
                rest.remove(chosen);
                Bukkit.getScheduler().runTaskLater(plugin, () -> new AHCommand(plugin).openSearchResults(p, rest), 1L);
                return;
            }
            // page is assigned inside the try above, so it is not effectively final; copying it
            // into fp lets the lambda capture it, and prev and nextp serve the same purpose.
            int fp = page; Bukkit.getScheduler().runTaskLater(plugin, () -> new AHCommand(plugin).refreshPage(p, fp), 1L);
        }
    }
}
