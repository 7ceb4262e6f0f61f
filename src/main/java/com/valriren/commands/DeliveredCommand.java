/*
 * Shows the items waiting for a player to collect, in a six-row chest menu with pages. The command
 * always opens page 1. openInbox is static and gets the plugin through getInstance, so other code
 * can reopen any page. It lays out up to 45 pending stacks, then fills the bottom row with
 * controls.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

public class DeliveredCommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public DeliveredCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        openInbox((Player) sender, 1);
        return true;
    }

    public static void openInbox(Player p, int page) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        // With no delivery storage the list is empty, which still yields a single empty page.
        List<ItemStack> pending = plugin.getDeliveryStorage() != null ?
                plugin.getDeliveryStorage().peekPending(p.getUniqueId()) : Collections.emptyList();

        int perPage = 45; // slots 0-44 for items, bottom row reserved for controls
        // totalPages is at least 1; for example, 100 stacks give ceil(100/45) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil((double) pending.size() / perPage));
        // An out-of-range page is clamped, so 0 becomes 1 and 5 becomes 3 when there are three
        // pages.
        page = Math.max(1, Math.min(page, totalPages));

        Inventory inv = Bukkit.createInventory(null, 54, "Delivered Items - " + page);

        // Page 3 starts at index 90 and, with 100 stacks, shows only 10, hitting the break at
        // index 100.
        int start = (page - 1) * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= pending.size()) break;
            // Clones are placed in the menu, so items moved there are copies of the stored stacks.
            inv.setItem(i, pending.get(idx).clone());
        }

        // Navigation row
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        // Glass fills slots 45–53 first; the arrows and Take All then overwrite slots 45, 53 and
        // 49.
        for (int s = 45; s <= 53; s++) inv.setItem(s, glass);

        if (page > 1) inv.setItem(45, arrow("Previous"));
        if (page < totalPages) inv.setItem(53, arrow("Next"));

        ItemStack takeAll = new ItemStack(Material.CHEST);
        ItemMeta tm = takeAll.getItemMeta();
        if (tm != null) {
            tm.setDisplayName(ChatColor.GREEN + "Take All");
            // The count is the whole pending list, not only the stacks on this page.
            tm.setLore(Arrays.asList(ChatColor.GRAY + "Collects all " + pending.size() + " item stack(s)",
                    ChatColor.GRAY + "across all pages"));
            takeAll.setItemMeta(tm);
        }
        inv.setItem(49, takeAll);

        p.openInventory(inv);
    }

    private static ItemStack arrow(String label) {
        ItemStack arrowStack = new ItemStack(Material.ARROW);
        ItemMeta meta = arrowStack.getItemMeta();
        if (meta != null) { meta.setDisplayName(label); arrowStack.setItemMeta(meta); }
        return arrowStack;
    }
}
