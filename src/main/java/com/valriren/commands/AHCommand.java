/*
 * Handles the auction house command: listing the held item for sale, searching listings by name,
 * or opening a paged 54-slot chest. Each view reads listings fresh from AuctionStorage and sorts
 * them by the player's entry in activeSort, which is PRICE_HIGH when missing. Slots 0-44 hold
 * listings and the bottom row holds arrows and sort buttons. searchResults keeps the full match
 * list per player, so slot i of the search chest is element i of that list. Both maps are static
 * and shared by every instance.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.listeners.LobbyListener;
import com.valriren.storage.AuctionStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * /ah          — all listings, sorted by the player's active sort (highest price by default)
 * /ah 2        — page 2
 * /ah search <query>
 * /ah sell <price> — sell item in main hand
 * /ah sell ui <price> — open the sell UI
 */
public class AHCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    private final AuctionStorage auctions;

    public AHCommand(BananasPlugin plugin) {
        this.plugin   = plugin;
        this.auctions = plugin.getAuctionStorage();
    }

    // Active sort per player
    public static final Map<UUID, String> activeSort = new HashMap<>();
    /** The listings that "AH Search Results" shows each player, in slot order. */
    public static final Map<UUID, List<AuctionStorage.AuctionListing>> searchResults = new HashMap<>();
    // PRICE_HIGH | PRICE_LOW | ALPHA | SELLER

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;
        // /ah sell <price>
        if (args.length > 0 && args[0].equalsIgnoreCase("sell")) {
            // allow /ah sell ui <price> as an alternative entrypoint to the UI
            if (args.length >= 2 && args[1].equalsIgnoreCase("ui")) {
                double price = 0;
                // A missing or unparsable price leaves 0, which the next check rejects with the
                // usage message.
                try { price = args.length >= 3 ? Double.parseDouble(args[2]) : 0; } catch (Exception e) {}
                // Rejects NaN, infinities, zero and negatives. Without a sell UI handler, the
                // command falls back to running "ahsellui <price>" as the player.
                if (!Double.isFinite(price) || price <= 0) { p.sendMessage(ChatColor.RED + "Usage: /ah sell ui <price>"); return true; }
                if (plugin.getAhSellUIHandler() != null) plugin.getAhSellUIHandler().openAHSellUI(p, price);
                else p.performCommand("ahsellui " + price);
                return true;
            }
            if (args.length < 2) { p.sendMessage("Usage: /ah sell <price>"); return true; }
            double price;
            try { price = Double.parseDouble(args[1]); } catch (NumberFormatException ex) {
                p.sendMessage(ChatColor.RED + "Invalid price."); return true;
            }
            // Same finiteness check as the UI path, so "NaN" or "Infinity" cannot be listed.
            if (!Double.isFinite(price) || price <= 0) { p.sendMessage(ChatColor.RED + "Price must be positive."); return true; }
            ItemStack it = p.getInventory().getItemInMainHand();
            if (it == null || it.getType().isAir()) { p.sendMessage("Hold an item to sell."); return true; }
            // Block lobby items from being listed
            if (LobbyListener.isLobbyItem(it)) {
                p.sendMessage(ChatColor.RED + "Lobby items cannot be listed on the Auction House.");
                return true;
            }
            // The hand is emptied before the listing is stored, and the same ItemStack object goes
            // into the listing. Saving straight after keeps the removal and the listing together
            // on disk.
            p.getInventory().setItemInMainHand(null);
            String id = auctions.addListing(p.getUniqueId(), price, it);
            auctions.save();
            // The price is printed as a raw double, e.g. "$5.0", and the id is cut to its first 8
            // characters.
            p.sendMessage("Listed item for $" + price + " (id: " + id.substring(0, 8) + ")");
            return true;
        }

        // /ah search <query>
        if (args.length > 0 && args[0].equalsIgnoreCase("search")) {
            if (args.length < 2) { p.sendMessage("Usage: /ah search <query>"); return true; }
            // Joins all words after "search" with spaces and lower-cases them. A match is a
            // substring of the lower-cased display name, or of the material name, e.g. "sword"
            // matches DIAMOND_SWORD.
            String query = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).toLowerCase();
            List<AuctionStorage.AuctionListing> matches = new ArrayList<>();
            for (AuctionStorage.AuctionListing al : auctions.getListings().values()) {
                String dn = (al.item.getItemMeta() != null && al.item.getItemMeta().hasDisplayName())
                        ? al.item.getItemMeta().getDisplayName().toLowerCase()
                        : al.item.getType().name().toLowerCase();
                if (dn.contains(query)) matches.add(al);
            }
            // Matches stay in storage iteration order, unsorted.
            openSearchResults(p, matches);
            return true;
        }

        // /ah  [page]
        int page = 1;
        if (args.length > 0) {
            // A non-numeric first argument, e.g. "/ah foo", leaves page 1, and values below 1 are
            // raised to 1.
            try { page = Integer.parseInt(args[0]); } catch (Exception ignored) {}
        }
        if (page < 1) page = 1;
        openPage(p, page);
        return true;
    }

    // ── Build and open the AH GUI ────────────────────────────────────────
    public void openPage(Player p, int page) {
        String sort = activeSort.getOrDefault(p.getUniqueId(), "PRICE_HIGH");
        List<AuctionStorage.AuctionListing> list = getSortedListings(sort);
        int perPage = 45; // slots 0-44
        Inventory inv = Bukkit.createInventory(null, 54, "Auction House - " + page);
        // Computed in long so a huge page number cannot overflow, then clamped to the list size.
        // E.g. page 3 gives start 90, so slots 0-44 show listings 90-134. A page past the end
        // shows only the bottom row.
        int start = (int) Math.min(list.size(), (page - 1L) * perPage);
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= list.size()) break;
            AuctionStorage.AuctionListing al = list.get(idx);
            inv.setItem(i, buildDisplay(al));
        }
        buildBottom(inv, sort, page);
        p.openInventory(inv);
    }

    /** Rebuild the item slots in the already-open AH top inventory in-place
     *  (only call when the player’s open inventory is already an AH inventory). */
    public void refreshPage(Player p, int page) {
        Inventory current = p.getOpenInventory().getTopInventory();
        // A top inventory that is not 54 slots gets a new chest instead. Otherwise it is cleared
        // and refilled without reopening, so the player keeps the same open view.
        if (current == null || current.getSize() != 54) { openPage(p, page); return; }
        current.clear();
        String sort = activeSort.getOrDefault(p.getUniqueId(), "PRICE_HIGH");
        List<AuctionStorage.AuctionListing> list = getSortedListings(sort);
        int perPage = 45;
        int start = (int) Math.min(list.size(), (page - 1L) * perPage);
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= list.size()) break;
            current.setItem(i, buildDisplay(list.get(idx)));
        }
        buildBottom(current, sort, page);
    }

    public void openSearchResults(Player p, List<AuctionStorage.AuctionListing> matches) {
        Inventory inv = Bukkit.createInventory(null, 54, "AH Search Results");
        // Stores every match, even past the 45 that fit in the chest.
        searchResults.put(p.getUniqueId(), matches);
        int i = 0;
        for (AuctionStorage.AuctionListing al : matches) {
            if (i >= 45) break;
            inv.setItem(i++, buildDisplay(al));
        }
        p.openInventory(inv);
    }

    public List<AuctionStorage.AuctionListing> getSortedListings(String sort) {
        // Copies into a new list, so sorting never reorders the storage's own map.
        List<AuctionStorage.AuctionListing> list = new ArrayList<>(auctions.getListings().values());
        switch (sort) {
            case "PRICE_LOW": list.sort((a, b) -> Double.compare(a.price, b.price)); break;
            case "ALPHA": list.sort((a, b) -> {
                // Compares display names with colour codes stripped, falling back to the material
                // name, ignoring case.
                String na = a.item.getItemMeta() != null && a.item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(a.item.getItemMeta().getDisplayName()) : a.item.getType().name();
                String nb = b.item.getItemMeta() != null && b.item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(b.item.getItemMeta().getDisplayName()) : b.item.getType().name();
                return na.compareToIgnoreCase(nb);
            }); break;
            case "SELLER": list.sort((a, b) -> {
                // Sellers whose name is unknown compare as "" and so sort first.
                String sa = Bukkit.getOfflinePlayer(a.seller).getName(); if (sa == null) sa = "";
                String sb = Bukkit.getOfflinePlayer(b.seller).getName(); if (sb == null) sb = "";
                return sa.compareToIgnoreCase(sb);
            }); break;
            // Any unrecognised key, as well as PRICE_HIGH, sorts by price from highest to lowest.
            default: list.sort((a, b) -> Double.compare(b.price, a.price)); break; // PRICE_HIGH
        }
        return list;
    }

    private ItemStack buildDisplay(AuctionStorage.AuctionListing al) {
        // Works on a clone, so the stored listing item keeps its own name and lore.
        ItemStack display = al.item.clone();
        ItemMeta im = display.getItemMeta();
        if (im != null) {
            String dn = (im.getDisplayName() != null && !im.getDisplayName().isEmpty())
                    ? im.getDisplayName() : display.getType().name();
            // E.g. an item named "Diamond" at price 12.5 is shown as yellow "Diamond" followed by
            // gray " - $12.50".
            im.setDisplayName(ChatColor.YELLOW + ChatColor.stripColor(dn)
                    + ChatColor.GRAY + " - $" + String.format("%.2f", al.price));
            OfflinePlayer sellerP = Bukkit.getOfflinePlayer(al.seller);
            String sellerName = sellerP.getName() != null ? sellerP.getName() : "Unknown";
            List<String> lore = im.getLore() != null
                    ? new ArrayList<>(im.getLore()) : new ArrayList<>();
            // The seller line goes at index 0, above any lore the item already had.
            lore.add(0, ChatColor.GRAY + "Seller: " + ChatColor.WHITE + sellerName);
            im.setLore(lore);
            display.setItemMeta(im);
        }
        return display;
    }

    private void buildBottom(Inventory inv, String sort, int page) {
        // slots 45-53 = bottom row
        ItemStack glass = glass();
        // Fills the whole row with glass first, then overwrites 45, 53 and 47-50, so slots 46, 51
        // and 52 stay glass.
        for (int s = 45; s <= 53; s++) inv.setItem(s, glass);

        // Navigation arrows
        inv.setItem(45, arrow("Previous"));
        inv.setItem(53, arrow("Next"));

        // Sort filter buttons (slots 47-50)
        inv.setItem(47, filterBtn(Material.GOLD_INGOT,   "Highest Price", "PRICE_HIGH", sort));
        inv.setItem(48, filterBtn(Material.IRON_INGOT,   "Lowest Price",  "PRICE_LOW",  sort));
        inv.setItem(49, filterBtn(Material.OAK_SIGN,     "Alphabetic",    "ALPHA",      sort));
        inv.setItem(50, filterBtn(Material.PLAYER_HEAD,  "By Seller",     "SELLER",     sort));
    }

    private static ItemStack arrow(String label) {
        ItemStack a = new ItemStack(Material.ARROW);
        ItemMeta m = a.getItemMeta();
        if (m != null) { m.setDisplayName(label); a.setItemMeta(m); }
        return a;
    }
    private static ItemStack glass() {
        ItemStack g = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta m = g.getItemMeta();
        if (m != null) { m.setDisplayName(" "); g.setItemMeta(m); }
        return g;
    }
    private static ItemStack filterBtn(Material mat, String label, String sortKey, String activeKey) {
        // Only the button whose key equals the current sort is green with an arrow and "(active)".
        // Every button's lore names its sort key.
        boolean active = sortKey.equals(activeKey);
        ItemStack btn = new ItemStack(mat);
        ItemMeta m = btn.getItemMeta();
        if (m != null) {
            m.setDisplayName(active ? ChatColor.GREEN + "\u25B6 " + label + " (active)" : ChatColor.GRAY + label);
            m.setLore(Collections.singletonList(ChatColor.DARK_GRAY + "Sort: " + sortKey));
            btn.setItemMeta(m);
        }
        return btn;
    }
}
