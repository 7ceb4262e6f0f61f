/*
 * Handles /order in two modes. With three or more arguments it checks the material, amount and
 * price, warns if the balance cannot cover the full payout, then stores the order and saves. With
 * fewer arguments it opens a paged chest menu of active orders. The menu code is static: openPage
 * reads the player's sort key from the shared activeSort map, sorts the active orders, fills up to
 * 45 slots, and draws a control row with arrows and sort buttons. This class only reads
 * activeSort, so a player's sort stays PRICE_HIGH unless something else stores a key for them.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.OrderStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

/**
 * /order <material> <amount> <pricePerItem>
 * /order  — browse all active orders in a GUI and sort them
 */
public class OrderCommand implements CommandExecutor {

    private final BananasPlugin plugin;

    /** Tracks which sort mode each player is using in the order browser GUI. */
    public static final Map<UUID, String> activeSort = new HashMap<>();
    // SORT KEYS: PRICE_HIGH, PRICE_LOW, ALPHA, SELLER

    public OrderCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;

        // ── Place order ──────────────────────────────────────────────────────
        if (args.length >= 3) {
            // Upper-casing first means "diamond" and "DIAMOND" resolve to the same material.
            String matName = args[0].toUpperCase();
            Material mat = Material.matchMaterial(matName);
            // Air is rejected along with unknown names.
            if (mat == null || mat.isAir()) { p.sendMessage(ChatColor.RED + "Unknown item: " + args[0]); return true; }
            int amount;
            // A parse failure replies and returns before anything is stored.
            try { amount = Integer.parseInt(args[1]); } catch (NumberFormatException ex) {
                p.sendMessage(ChatColor.RED + "Invalid amount."); return true;
            }
            double pricePerItem;
            try { pricePerItem = Double.parseDouble(args[2]); } catch (NumberFormatException ex) {
                p.sendMessage(ChatColor.RED + "Invalid price."); return true;
            }
            if (amount <= 0) { p.sendMessage(ChatColor.RED + "Amount must be positive."); return true; }
            // The isFinite check is needed because NaN fails every comparison, so NaN <= 0 is
            // false and NaN would otherwise pass.
            if (!Double.isFinite(pricePerItem) || pricePerItem <= 0) { p.sendMessage(ChatColor.RED + "Price per item must be positive."); return true; }

            // The int is promoted to double, so 64 items at 2.5 give a total of 160.0.
            double totalCost = amount * pricePerItem;
            double bal = plugin.getEconomy().getBalance(p.getUniqueId());
            // This is only a warning. The order is placed whatever the balance, and no money is
            // taken here.
            if (bal < totalCost) {
                p.sendMessage(ChatColor.RED + "Warning: you only have $" + String.format("%.2f", bal)
                        + " but this order will cost $" + String.format("%.2f", totalCost)
                        + " when fully filled. The order may be cancelled if you can't pay.");
            }

            // The material is stored by its enum name, such as "OAK_LOG", which buildOrderItem
            // later reads back with Material.valueOf.
            plugin.getOrderStorage().addOrder(p.getUniqueId(), mat.name(), amount, pricePerItem);
            plugin.getOrderStorage().save();
            // The material name is shown in readable form, so "OAK_LOG" is printed as "oak log".
            p.sendMessage(ChatColor.GREEN + "Order placed for " + amount + "x "
                    + mat.name().replace("_", " ").toLowerCase()
                    + " at " + ChatColor.GOLD + "$" + String.format("%.2f", pricePerItem)
                    + ChatColor.GREEN + " each. (Total payout: " + ChatColor.GOLD + "$" + String.format("%.2f", totalCost) + ChatColor.GREEN + ")");
            return true;
        }

        // ── Browse ────────────────────────────────────────────────────────────
        openPage(p, 1);
        return true;
    }

    // ─────────────────────────────── GUI ──────────────────────────────────────

    public static void openPage(Player p, int page) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        String sort = activeSort.getOrDefault(p.getUniqueId(), "PRICE_HIGH");
        List<OrderStorage.Order> list = getSorted(plugin, sort);
        // In a 54-slot chest, 45 slots are five rows of orders, and the sixth row (slots 45–53)
        // holds the controls.
        int perPage = 45;

        // The page number is only in the title, for example "Orders - 2".
        Inventory inv = Bukkit.createInventory(null, 54, "Orders - " + page);
        // Page 2 gives start 45, which shows list entries 45 to 89. The loop stops once the list
        // runs out, leaving the remaining slots empty.
        int start = (page - 1) * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= list.size()) break;
            inv.setItem(i, buildOrderItem(list.get(idx)));
        }
        buildBottom(inv, sort, page);
        p.openInventory(inv);
    }

    public static List<OrderStorage.Order> getSorted(BananasPlugin plugin, String sort) {
        // The returned list is sorted in place with List.sort.
        List<OrderStorage.Order> list = plugin.getOrderStorage().getActiveOrders();
        // Any key other than the three named cases falls to the default, which is highest price
        // first.
        switch (sort) {
            case "PRICE_LOW": list.sort((a, b) -> Double.compare(a.pricePerItem, b.pricePerItem)); break;
            case "ALPHA":     list.sort((a, b) -> a.material.compareToIgnoreCase(b.material)); break;
            case "SELLER":    list.sort((a, b) -> {
                // Names are looked up on every comparison. Players with no known name compare as
                // the empty string, so their orders sort first.
                String na = Bukkit.getOfflinePlayer(a.orderer).getName(); if (na == null) na = "";
                String nb = Bukkit.getOfflinePlayer(b.orderer).getName(); if (nb == null) nb = "";
                return na.compareToIgnoreCase(nb);
            }); break;
            default: // PRICE_HIGH
                // Swapping a and b in the comparison gives descending order.
                list.sort((a, b) -> Double.compare(b.pricePerItem, a.pricePerItem)); break;
        }
        return list;
    }

    static ItemStack buildOrderItem(OrderStorage.Order o) {
        Material mat;
        // A stored name that is not a valid Material falls back to a paper icon instead of
        // throwing.
        try { mat = Material.valueOf(o.material); } catch (Exception ex) { mat = Material.PAPER; }
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        // getItemMeta can return null, in which case the icon is left without a name or lore.
        if (m != null) {
            m.setDisplayName(ChatColor.AQUA + "Order: " + o.material.replace("_", " ").toLowerCase());
            String ordererName = Bukkit.getOfflinePlayer(o.orderer).getName();
            if (ordererName == null) ordererName = "Unknown";
            // The total value is remaining times price, so 10 remaining at 1.50 shows $15.00.
            m.setLore(Arrays.asList(
                    ChatColor.GRAY + "Remaining: " + ChatColor.WHITE + o.remaining() + "/" + o.maxAmount,
                    ChatColor.GRAY + "Pay per item: " + ChatColor.GOLD + "$" + String.format("%.2f", o.pricePerItem),
                    ChatColor.GRAY + "Total value: " + ChatColor.GOLD + "$" + String.format("%.2f", o.remaining() * o.pricePerItem),
                    ChatColor.GRAY + "By: " + ChatColor.WHITE + ordererName,
                    ChatColor.YELLOW + "Hold item & click to deliver"
            ));
            item.setItemMeta(m);
        }
        return item;
    }

    private static void buildBottom(Inventory inv, String sort, int page) {
        ItemStack glass = glass();
        // The whole bottom row is filled with panes first, and then some slots are overwritten.
        // Slots 46, 51 and 52 stay as panes.
        for (int s = 45; s <= 53; s++) inv.setItem(s, glass);
        // Both arrows are placed on every page, whatever the page number.
        inv.setItem(45, arrow("Previous"));
        inv.setItem(53, arrow("Next"));
        inv.setItem(47, filterBtn(Material.GOLD_INGOT,  "Highest Pay", "PRICE_HIGH", sort));
        inv.setItem(48, filterBtn(Material.IRON_INGOT,  "Lowest Pay",  "PRICE_LOW",  sort));
        inv.setItem(49, filterBtn(Material.OAK_SIGN,    "Alphabetic",  "ALPHA",      sort));
        inv.setItem(50, filterBtn(Material.PLAYER_HEAD, "By Orderer",  "SELLER",     sort));
    }

    private static ItemStack arrow(String label) {
        ItemStack a = new ItemStack(Material.ARROW);
        ItemMeta m = a.getItemMeta(); if (m != null) { m.setDisplayName(label); a.setItemMeta(m); }
        return a;
    }

    private static ItemStack glass() {
        ItemStack g = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        // A single-space name hides the pane's default item name when hovered.
        ItemMeta m = g.getItemMeta(); if (m != null) { m.setDisplayName(" "); g.setItemMeta(m); }
        return g;
    }

    private static ItemStack filterBtn(Material mat, String label, String sortKey, String activeKey) {
        // Only the button whose key equals the current sort is shown green with a marker.
        boolean active = sortKey.equals(activeKey);
        ItemStack btn = new ItemStack(mat);
        ItemMeta m = btn.getItemMeta();
        if (m != null) {
            m.setDisplayName(active
                    ? ChatColor.GREEN + "▶ " + label + " (active)"
                    : ChatColor.GRAY + label);
            btn.setItemMeta(m);
        }
        return btn;
    }
}
