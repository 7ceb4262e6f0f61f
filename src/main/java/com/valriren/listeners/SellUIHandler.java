/*
 * Runs a 54-slot "Sell Items" chest menu: the top 36 slots hold items to sell, and the rest are
 * filler plus Sell All and Close buttons. The click and drag handlers recognise the menu only by
 * its title, block changes to the bottom rows, and refuse lobby items from the cursor. Sell All
 * pays each configured price per item into the economy storage and clears the sold slots. On
 * close, whatever still sits in the item slots is returned to the player or dropped at their feet.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.EconomyStorage;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SellUIHandler implements Listener {

    private static final int SIZE = 54; // double chest: slots 0-35 for items, slot 49 Sell All, slot 53 Close, border for visuals
    /**
     * Slots 0–35 are the sellable area. openSellUI fills 36–53 with glass, then overwrites slots
     * 49 and 53 with the buttons.
     */
    private static final int ITEM_SLOTS = 36;
    private static final int SELL_ALL_SLOT = 49;
    private static final int CLOSE_SLOT = 53;

    private final BananasPlugin plugin;
    private final EconomyStorage economy;

    public SellUIHandler(BananasPlugin plugin) {
        this.plugin = plugin;
        this.economy = plugin.getEconomy();
    }

    public void openSellUI(Player p) {
        Inventory inv = Bukkit.createInventory(null, SIZE, "Sell Items");
        // decorate filler
        ItemStack filler = filler();
        for (int i = ITEM_SLOTS; i < SIZE; i++) inv.setItem(i, filler);
        inv.setItem(SELL_ALL_SLOT, sellAllBtn());
        inv.setItem(CLOSE_SLOT, closeBtn());
        p.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        // Any inventory view carrying exactly this title is treated as the sell menu.
        if (!e.getView().getTitle().equals("Sell Items")) return;
        Player p = (Player) e.getWhoClicked();
        int raw = e.getRawSlot();
        if (raw >= SIZE) return; // clicks in player inventory are fine

        if (raw < ITEM_SLOTS) {
            // prevent placing lobby items into sell UI
            ItemStack cursor = e.getCursor();
            if (LobbyListener.isLobbyItem(cursor)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "Lobby items cannot be sold.");
            }
            return;
        }

        // bottom slots
        e.setCancelled(true);
        if (raw == SELL_ALL_SLOT) {
            sellAll(p);
        } else if (raw == CLOSE_SLOT) {
            // Closing runs in a scheduled task on a later tick rather than inside the click event
            // itself.
            Bukkit.getScheduler().runTask(plugin, p::closeInventory);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (!e.getView().getTitle().equals("Sell Items")) return;
        // if dragging across decoration slots, cancel
        for (int slot : e.getRawSlots()) {
            // The whole drag is cancelled if any touched slot is in 36–53. Slots from 54 up belong
            // to the player's inventory and are allowed.
            if (slot >= ITEM_SLOTS && slot < SIZE) { e.setCancelled(true); return; }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // This fires on every close, including via the Close button. Items sellAll already sold
        // were cleared from their slots, so they aren't returned.
        if (e.getView().getTitle().equals("Sell Items")) giveBack((Player) e.getPlayer(), e.getView().getTopInventory(), 0, ITEM_SLOTS);
    }

    /** Gives the player what the menu's slots from..to-1 still hold; what does not fit drops at their feet. */
    static void giveBack(Player p, Inventory top, int from, int to) {
        // Each slot is cleared before its item is handed over, so a second call over the same
        // range finds nothing.
        for (int i = from; i < to; i++) {
            ItemStack it = top.getItem(i);
            if (it == null || it.getType() == Material.AIR) continue;
            top.setItem(i, null);
            giveOrDrop(p, it);
        }
    }

    /** Puts the item into the player's inventory; what does not fit is dropped at their feet. */
    public static void giveOrDrop(Player p, ItemStack it) {
        // addItem returns the stacks that didn't fit, and each is dropped. Example: 100 stone with
        // room for only 64 drops a stack of 36.
        for (ItemStack rest : p.getInventory().addItem(it).values()) p.getWorld().dropItemNaturally(p.getLocation(), rest);
    }

    private void sellAll(Player p) {
        // This is the menu whose Sell All button was just clicked.
        Inventory top = p.getOpenInventory().getTopInventory();
        double total = 0.0;
        int count = 0;
        for (int i = 0; i < ITEM_SLOTS; i++) {
            ItemStack it = top.getItem(i);
            if (it == null || it.getType() == Material.AIR) continue;
            // don't allow selling lobby items — return them instead
            if (LobbyListener.isLobbyItem(it)) {
                giveOrDrop(p, it.clone());
                top.setItem(i, null);
                continue;
            }
            // The price comes from the config key "prices.<material in lower case>", such as
            // "prices.diamond". A missing, zero or negative price leaves the stack in the menu,
            // where onClose returns it. Example: 10 diamonds at 5.5 add 55.0 to total and 10 to
            // count.
            double price = plugin.getConfig().getDouble("prices." + it.getType().name().toLowerCase(), 0.0);
            if (price <= 0.0) continue;
            total += price * it.getAmount();
            count += it.getAmount();
            top.setItem(i, null);
        }
        // count stays 0 when the menu held nothing, only lobby items or only unpriced items, so
        // nothing is paid.
        if (count == 0) {
            p.sendMessage(ChatColor.RED + "No sellable items found!");
            return;
        }
        // Payment happens once, after all sold slots have been cleared.
        economy.add(p.getUniqueId(), total);
        p.sendMessage(ChatColor.GREEN + "Sold " + count + " items for $" + String.format("%.2f", total));
    }

    /**
     * A single-space name keeps the pane's default item name from showing on hover.
     */
    private ItemStack filler() { ItemStack g = new ItemStack(Material.GRAY_STAINED_GLASS_PANE); ItemMeta im = g.getItemMeta(); if (im!=null){im.setDisplayName(" "); g.setItemMeta(im);} return g; }
    private ItemStack sellAllBtn() { ItemStack i = new ItemStack(Material.LIME_TERRACOTTA); ItemMeta im = i.getItemMeta(); if (im!=null){im.setDisplayName(ChatColor.GREEN+"Sell All"); im.setLore(Arrays.asList(ChatColor.GRAY+"Sell everything placed above")); i.setItemMeta(im);} return i; }
    private ItemStack closeBtn() { ItemStack i = new ItemStack(Material.RED_TERRACOTTA); ItemMeta im = i.getItemMeta(); if (im!=null){im.setDisplayName(ChatColor.RED+"Close"); i.setItemMeta(im);} return i; }
}
