/*
 * Shows a player's own auction listings or active buy orders as a 54-slot paged view, with 45
 * items per page in slots 0–44 and a shared navigation bar in the bottom row. openListings filters
 * all auction listings down to those whose seller is the player, while openOrders asks order
 * storage for the player's active orders. Both skip to the page's start index, decorate each item
 * with price lore and a click hint, and then call buildBottom. The page number appears in the
 * inventory title, and slot 49 of the bottom bar switches to the other view.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.AuctionStorage;
import com.valriren.storage.OrderStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ListedCommand implements CommandExecutor {

    private final BananasPlugin plugin;

    public ListedCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get no reply and no view.
        if (!(sender instanceof Player p)) return true;
        // The command always opens page 1.
        openListings(p, 1);
        return true;
    }

    // ── Shared listings page ─────────────────────────────────────────
    public static void openListings(Player p, int page) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        List<Map.Entry<String, AuctionStorage.AuctionListing>> myListings = new ArrayList<>();
        for (Map.Entry<String, AuctionStorage.AuctionListing> e : plugin.getAuctionStorage().getListings().entrySet()) {
            // Matches are kept in the map's iteration order, which decides which listings land on
            // which page.
            if (e.getValue().seller.equals(p.getUniqueId())) myListings.add(e);
        }
        int perPage = 45;
        Inventory inv = Bukkit.createInventory(null, 54, "Your Listings - " + page);
        // Pages are 1-based: page 2 starts at index 45 and covers entries 45 to 89. A page past
        // the end shows an empty top area.
        int start = (page - 1) * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= myListings.size()) break;
            AuctionStorage.AuctionListing al = myListings.get(idx).getValue();
            // The item is cloned so the name and lore edits below change only the shown copy, not
            // the item held in the listing.
            ItemStack display = al.item.clone();
            ItemMeta im = display.getItemMeta();
            if (im != null) {
                // Uses the custom name if one is present, otherwise the material enum name such as
                // DIAMOND_SWORD; colour codes are stripped so every entry shows in the same
                // yellow.
                String dn = (im.getDisplayName() != null && !im.getDisplayName().isEmpty())
                    ? im.getDisplayName() : display.getType().name();
                im.setDisplayName(ChatColor.YELLOW.toString() + ChatColor.stripColor(dn));
                List<String> lore = im.getLore() != null ? new ArrayList<>(im.getLore()) : new ArrayList<>();
                // The price and unlist hint are inserted at indices 0 and 1 so they sit above any
                // lore the item already had.
                lore.add(0, ChatColor.GRAY + "Listed for: " + ChatColor.GOLD + "$" + String.format("%.2f", al.price));
                lore.add(1, ChatColor.RED + "Click to unlist");
                im.setLore(lore);
                display.setItemMeta(im);
            }
            inv.setItem(i, display);
        }
        buildBottom(inv, page, "listings");
        p.openInventory(inv);
    }

    // ── Shared orders page ───────────────────────────────────────────
    public static void openOrders(Player p, int page) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        List<OrderStorage.Order> myOrders = plugin.getOrderStorage().getPlayerActiveOrders(p.getUniqueId());
        int perPage = 45;
        Inventory inv = Bukkit.createInventory(null, 54, "Your Orders - " + page);
        int start = (page - 1) * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= myOrders.size()) break;
            OrderStorage.Order o = myOrders.get(idx);
            Material mat;
            // An order material that is not a valid Material name shows as paper instead of
            // aborting the page.
            try { mat = Material.valueOf(o.material); } catch (Exception ex) { mat = Material.PAPER; }
            ItemStack display = new ItemStack(mat);
            ItemMeta im = display.getItemMeta();
            if (im != null) {
                // Underscores become spaces and the name is lowercased, so DIAMOND_SWORD becomes
                // "diamond sword".
                im.setDisplayName(ChatColor.AQUA.toString() + "Order: " + o.material.replace("_", " ").toLowerCase());
                // Total locked is the remaining count times the price per item: 30 left at $2.50
                // shows $75.00.
                im.setLore(Arrays.asList(
                    ChatColor.GRAY + "Remaining: " + ChatColor.WHITE + o.remaining() + "/" + o.maxAmount,
                    ChatColor.GRAY + "Price/item: " + ChatColor.GOLD + "$" + String.format("%.2f", o.pricePerItem),
                    ChatColor.GRAY + "Total locked: " + ChatColor.GOLD + "$" + String.format("%.2f", o.remaining() * o.pricePerItem),
                    ChatColor.RED + "Click to cancel & refund"
                ));
                display.setItemMeta(im);
            }
            inv.setItem(i, display);
        }
        buildBottom(inv, page, "orders");
        p.openInventory(inv);
    }

    // ── Shared bottom bar ────────────────────────────────────────────
    private static void buildBottom(Inventory inv, int page, String mode) {
        ItemStack glass = glass();
        // Glass fills the whole bottom row first; slots 45, 49 and 53 are then overwritten with
        // the arrows and the switch button.
        for (int s = 45; s <= 53; s++) inv.setItem(s, glass);
        inv.setItem(45, arrow("Previous"));
        inv.setItem(53, arrow("Next"));
        // slot 49: switch button
        boolean isListings = mode.equals("listings");
        // Any mode other than "listings" is treated as the orders view, whose button offers the
        // listings.
        ItemStack switchBtn = new ItemStack(isListings ? Material.HOPPER : Material.GOLD_INGOT);
        ItemMeta sm = switchBtn.getItemMeta();
        if (sm != null) {
            sm.setDisplayName(isListings
                ? ChatColor.AQUA.toString() + "View Your Orders"
                : ChatColor.YELLOW.toString() + "View Your Listings");
            switchBtn.setItemMeta(sm);
        }
        inv.setItem(49, switchBtn);
    }

    private static ItemStack arrow(String label) {
        ItemStack a = new ItemStack(Material.ARROW);
        ItemMeta m = a.getItemMeta();
        if (m != null) { m.setDisplayName(label); a.setItemMeta(m); }
        return a;
    }

    private static ItemStack glass() {
        ItemStack g = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta m = g.getItemMeta(); if (m != null) { m.setDisplayName(" "); g.setItemMeta(m); }
        return g;
    }
}
