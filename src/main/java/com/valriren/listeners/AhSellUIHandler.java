/*
 * Provides a chest view where a player drops items to list on the auction house at one fixed price
 * per stack. openAHSellUI must run first, because it stores the price for the player before
 * drawing the view. The top 36 slots are free for items, and the last two rows are filler holding
 * a List All button and a Close button. List All turns each non-empty stack in the item slots into
 * a listing and clears that slot. Closing the view hands back whatever is left in those slots.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.AuctionStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

public class AhSellUIHandler implements Listener {
    private final BananasPlugin plugin;
    private final AuctionStorage auctions;
    /**
     * Holds the price per player from the last openAHSellUI call and is read by listAll; a later
     * open overwrites it.
     */
    private final Map<UUID, Double> prices = new HashMap<>();
    /**
     * Slots 0 to 35 hold items and slots 36 to 53 are the control rows, with List All at 49 and
     * Close at 53.
     */
    private static final int SIZE = 54, ITEM_SLOTS = 36, LIST_ALL_SLOT = 49, CLOSE_SLOT = 53;

    public AhSellUIHandler(BananasPlugin plugin) {
        this.plugin = plugin;
        this.auctions = plugin.getAuctionStorage();
    }

    public void openAHSellUI(Player p, double price) {
        prices.put(p.getUniqueId(), price);
        Inventory inv = Bukkit.createInventory(null, SIZE, "AH Sell - $" + String.format("%.2f", price));
        ItemStack filler = filler();
        // The filler goes in first, and the two buttons then replace it at 49 and 53.
        for (int i = ITEM_SLOTS; i < SIZE; i++) inv.setItem(i, filler);
        inv.setItem(LIST_ALL_SLOT, listAllBtn(price)); inv.setItem(CLOSE_SLOT, closeBtn());
        p.openInventory(inv);
    }

    @EventHandler public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (!e.getView().getTitle().startsWith("AH Sell - ")) return;
        Player p = (Player) e.getWhoClicked();
        int raw = e.getRawSlot();
        // Raw slots from 54 up belong to the player's own inventory and are left alone.
        if (raw >= SIZE) return;
        if (raw < ITEM_SLOTS) {
            // allow item placement but prevent lobby items on the cursor
            ItemStack cursor = e.getCursor();
            // Only the stack being placed from the cursor is checked here. listAll checks each
            // stack again, so a lobby item that reaches the item slots another way is still
            // refused.
            if (com.valriren.listeners.LobbyListener.isLobbyItem(cursor)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "Lobby items cannot be listed on the Auction House.");
            }
            return;
        }
        e.setCancelled(true);
        if (raw == LIST_ALL_SLOT) listAll(p);
        else if (raw == CLOSE_SLOT) {
            Bukkit.getScheduler().runTask(plugin, p::closeInventory);
        }
    }

    @EventHandler public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (!e.getView().getTitle().startsWith("AH Sell - ")) return;
        // A drag that touches any control slot is cancelled as a whole, e.g. one spreading over
        // slots 10 and 40; drags within the item slots or the player's own inventory go through.
        for (int slot : e.getRawSlots()) if (slot >= ITEM_SLOTS && slot < SIZE) { e.setCancelled(true); return; }
    }

    @EventHandler public void onClose(InventoryCloseEvent e) {
        // Listed stacks have already been set to null, so only unlisted items are passed to
        // giveBack, with the bounds 0 and ITEM_SLOTS.
        if (e.getView().getTitle().startsWith("AH Sell - ")) SellUIHandler.giveBack((Player) e.getPlayer(), e.getView().getTopInventory(), 0, ITEM_SLOTS);
    }

    private void listAll(Player p) {
        // Without a prior openAHSellUI call the price defaults to 0.0, and nothing is listed.
        Inventory top = p.getOpenInventory().getTopInventory(); double price = prices.getOrDefault(p.getUniqueId(), 0.0);
        if (price <= 0) { p.sendMessage(ChatColor.RED + "Invalid price."); return; }
        int listed = 0; for (int i = 0; i < ITEM_SLOTS; i++) { ItemStack it = top.getItem(i); if (it != null && it.getType() != Material.AIR) {
            // refuse lobby items
            if (com.valriren.listeners.LobbyListener.isLobbyItem(it)) {
                // return lobby item to player instead of listing
                SellUIHandler.giveOrDrop(p, it.clone());
                // Clearing the slot keeps the returned item from being given back a second time
                // when the view closes.
                top.setItem(i, null);
                p.sendMessage(ChatColor.RED + "Lobby items cannot be listed on the Auction House.");
                continue;
            }
            // Each stack becomes one listing at the full price regardless of its amount, so three
            // stacks at $10.00 make three $10.00 listings. Clearing the slot keeps the stack out
            // of the hand-back on close.
            auctions.addListing(p.getUniqueId(), price, it.clone()); top.setItem(i, null); listed++; } }
        // Refused lobby items are not counted, so a view holding only those also reports no items,
        // and the storage is not saved in that case.
        if (listed == 0) { p.sendMessage(ChatColor.RED + "No items to list!"); return; }
        auctions.save(); p.sendMessage(ChatColor.GREEN + "Listed " + listed + " item stack(s) on AH for $" + String.format("%.2f", price) + " each.");
    }

    private ItemStack filler() { ItemStack g = new ItemStack(Material.GRAY_STAINED_GLASS_PANE); ItemMeta im = g.getItemMeta(); if (im != null) { im.setDisplayName(" "); g.setItemMeta(im); } return g; }
    private ItemStack listAllBtn(double price) { ItemStack i = new ItemStack(Material.EMERALD_BLOCK); ItemMeta im = i.getItemMeta(); if (im != null) { im.setDisplayName(ChatColor.GREEN + "List All on AH"); im.setLore(Arrays.asList(ChatColor.GRAY + "Price per stack: $" + String.format("%.2f", price))); i.setItemMeta(im); } return i; }
    private ItemStack closeBtn() { ItemStack i = new ItemStack(Material.RED_TERRACOTTA); ItemMeta im = i.getItemMeta(); if (im != null) { im.setDisplayName(ChatColor.RED + "Close"); i.setItemMeta(im); } return i; }
}
