/*
 * Turns placed or right-clicked diamond-block storage blocks into per-location stores of money and
 * bananas, tracked by location in StorageBlockStorage. A right-click schedules openUI, which shows
 * a 27-slot chest GUI and records in openGUIs which block location that player is viewing.
 * onInvClick reads that record to move the player's whole balance in or out of the block. onClose
 * drops the record, and onBreak pays any stored amounts to the breaker before dropping a tagged
 * item that onPlace recognizes again. Every change is followed by storage.save().
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.StorageBlockStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class StorageBlockListener implements Listener {
    private final BananasPlugin plugin;
    private final StorageBlockStorage storage;
    /**
     * Player UUID to the block location whose GUI that player has open. openUI writes it,
     * onInvClick reads it, and onClose removes it, so a click can only act after openUI has run
     * for that player.
     */
    private static final Map<UUID, OpenInfo> openGUIs = new HashMap<>();
    /**
     * Holds a block location as world name plus integer coordinates, which is the key form
     * StorageBlockStorage takes.
     */
    private static final class OpenInfo {
        final String world; final int x; final int y; final int z;
        OpenInfo(String world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    }
    /**
     * The GUI is recognized only by comparing view titles to this string, so any inventory view
     * with the same title is handled by the close, drag and click handlers.
     */
    static final String TITLE = ChatColor.AQUA + "Storage Block";

    public StorageBlockListener(BananasPlugin plugin) { this.plugin = plugin; this.storage = plugin.getStorageBlockStorage(); }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Block b = e.getBlockPlaced();
        ItemStack item = e.getItemInHand();
        if (item == null) return;
        if (item.getItemMeta() == null) return;
        // An item counts as a storage block if it carries the integer "storage_block" key or its
        // display name contains "storage block" in any case. The placed block's material is not
        // checked here.
        if (item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "storage_block"), PersistentDataType.INTEGER)
                || (item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().toLowerCase().contains("storage block"))) {
            storage.register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
            storage.save();
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        // Only diamond blocks can hold a record, so other blocks skip the storage lookup.
        if (b.getType() != Material.DIAMOND_BLOCK) return;
        StorageBlockStorage.StorageData d = storage.get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
        if (d == null) return;
        // The vanilla break is cancelled, and the code below removes the block and creates the
        // drop itself.
        e.setCancelled(true);
        // Stored money and bananas go to whoever breaks the block, through the same economy and
        // banana storage the GUI uses.
        if (d.money > 0) {
            plugin.getEconomy().add(e.getPlayer().getUniqueId(), d.money);
            e.getPlayer().sendMessage(ChatColor.GREEN + "Returned $" + String.format("%.2f", d.money) + " to your balance.");
        }
        if (d.bananas > 0) {
            plugin.getBananaStorage().add(e.getPlayer().getUniqueId(), d.bananas);
            e.getPlayer().sendMessage(ChatColor.YELLOW + "Returned " + d.bananas + " bananas to your balance.");
        }
        storage.remove(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
        storage.save();
        // setDropItems may not exist on older server APIs; in that case the error is swallowed and
        // the handler continues.
        try { e.setDropItems(false); } catch (NoSuchMethodError ignored) {}
        // The drop carries the "storage_block" key and the aqua name, so onPlace registers it
        // again when it is placed.
        ItemStack drop = new ItemStack(Material.DIAMOND_BLOCK);
        ItemMeta im = drop.getItemMeta();
        if (im != null) {
            im.setDisplayName(ChatColor.AQUA + "Storage Block");
            im.getPersistentDataContainer().set(new NamespacedKey(plugin, "storage_block"), PersistentDataType.INTEGER, 1);
            drop.setItemMeta(im);
        }
        // Because the event is cancelled, the block must be cleared by hand before the replacement
        // item drops.
        b.setType(Material.AIR);
        b.getWorld().dropItemNaturally(b.getLocation(), drop);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Only main-hand clicks continue, so one right-click doesn't fire twice. On APIs without
        // getHand the check is skipped.
        try { if (e.getHand() != EquipmentSlot.HAND) return; } catch (NoSuchMethodError ignored) {}
        Block b = e.getClickedBlock();
        if (b == null || b.getType() != Material.DIAMOND_BLOCK) return;
        Player p = e.getPlayer();
        String world = b.getWorld().getName();
        int x = b.getX(), y = b.getY(), z = b.getZ();
        StorageBlockStorage.StorageData d = storage.get(world, x, y, z);
        // A diamond block with no record is registered on first right-click, so any diamond block
        // becomes a storage block this way.
        if (d == null) {
            storage.register(world, x, y, z);
            storage.save();
            d = storage.get(world, x, y, z);
        }
        // Guards against register leaving no record, in which case the click is left to vanilla
        // handling.
        if (d == null) return;
        // Cancelling stops the default right-click action on the block while the GUI opens.
        e.setCancelled(true);
        final StorageBlockStorage.StorageData fd = d;
        // The GUI opens on a later tick through the scheduler. fd is the effectively final copy
        // the lambda needs.
        Bukkit.getScheduler().runTask(plugin, () -> openUI(p, world, x, y, z, fd));
    }

    /**
     * Fills all 27 slots with blank glass panes, then overwrites slots 10, 12, 14 and 16 (the
     * middle row) with the four action buttons. Their lore shows the balances as of opening. The
     * location is recorded before the inventory is shown.
     */
    public void openUI(Player p, String world, int x, int y, int z, StorageBlockStorage.StorageData d) {
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta(); if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        for (int i = 0; i < 27; i++) inv.setItem(i, glass);
        double myMoney = plugin.getEconomy().getBalance(p.getUniqueId());
        int myBananas = plugin.getBananaStorage().get(p.getUniqueId());
        inv.setItem(10, btn(Material.EMERALD, ChatColor.GREEN + "Deposit Money", ChatColor.GRAY + "Your balance: $" + String.format("%.2f", myMoney), ChatColor.GRAY + "Stored: $" + String.format("%.2f", d.money)));
        inv.setItem(12, btn(Material.GOLD_INGOT, ChatColor.YELLOW + "Withdraw Money", ChatColor.GRAY + "Stored: $" + String.format("%.2f", d.money)));
        inv.setItem(14, btn(Material.GOLD_NUGGET, ChatColor.GOLD + "Deposit Bananas", ChatColor.GRAY + "Your bananas: " + myBananas, ChatColor.GRAY + "Stored: " + d.bananas));
        inv.setItem(16, btn(Material.NETHER_STAR, ChatColor.YELLOW + "Withdraw Bananas", ChatColor.GRAY + "Stored: " + d.bananas + " bananas"));
        openGUIs.put(p.getUniqueId(), new OpenInfo(world, x, y, z));
        p.openInventory(inv);
    }

    /**
     * Builds an item whose name and lore lines are given in order. If the item has no meta, it is
     * returned without a name or lore.
     */
    private ItemStack btn(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta im = item.getItemMeta();
        if (im != null) { im.setDisplayName(name); im.setLore(java.util.Arrays.asList(lore)); item.setItemMeta(im); }
        return item;
    }

    /**
     * Clearing the entry on close means a later click can't act on a location from an earlier
     * session.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent e) { if (e.getView().getTitle().equals(TITLE)) openGUIs.remove(e.getPlayer().getUniqueId()); }

    /**
     * Every drag in the GUI is cancelled, so no items can be spread into its slots.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent e) { if (!e.getView().getTitle().equals(TITLE)) return; e.setCancelled(true); }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInvClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (!e.getView().getTitle().equals(TITLE)) return;
        // The click is cancelled before the slot checks, so clicks in the player's own inventory
        // part of the view (such as shift-clicks) are blocked too.
        e.setCancelled(true);
        Inventory top = e.getView().getTopInventory();
        if (e.getClickedInventory() == null || !e.getClickedInventory().equals(top)) return;
        // For the top 27-slot inventory, the raw slot equals the GUI slot index, so 10, 12, 14 and
        // 16 map to the four buttons.
        int slot = e.getRawSlot();
        if (slot != 10 && slot != 12 && slot != 14 && slot != 16) return;
        Player p = (Player) e.getWhoClicked();
        OpenInfo info = openGUIs.get(p.getUniqueId());
        if (info == null) return;
        // The record is looked up again by location, because the block may have been broken since
        // the GUI opened.
        StorageBlockStorage.StorageData d = storage.get(info.world, info.x, info.y, info.z);
        if (d == null) { p.sendMessage(ChatColor.RED + "Storage data missing."); p.closeInventory(); return; }
        if (slot == 10) {
            double bal = plugin.getEconomy().getBalance(p.getUniqueId());
            // Depositing is all-or-nothing. For example, a balance of 12.50 is withdrawn in full
            // and 12.50 is added to the block's stored money.
            if (bal <= 0) { p.sendMessage(ChatColor.YELLOW + "No money to deposit."); return; }
            plugin.getEconomy().withdraw(p.getUniqueId(), bal);
            storage.addMoney(info.world, info.x, info.y, info.z, bal); storage.save();
            p.sendMessage(ChatColor.GREEN + "Deposited $" + String.format("%.2f", bal) + ".");
        } else if (slot == 12) {
            // collectMoney gives the amount to pay out. A result of zero or less sends a message
            // and leaves the GUI open.
            double amt = storage.collectMoney(info.world, info.x, info.y, info.z);
            if (amt <= 0) { p.sendMessage(ChatColor.YELLOW + "No money stored."); return; }
            plugin.getEconomy().add(p.getUniqueId(), amt); storage.save();
            p.sendMessage(ChatColor.GREEN + "Withdrew $" + String.format("%.2f", amt) + ".");
        } else if (slot == 14) {
            int bal = plugin.getBananaStorage().get(p.getUniqueId());
            if (bal <= 0) { p.sendMessage(ChatColor.YELLOW + "No bananas to deposit."); return; }
            plugin.getBananaStorage().withdraw(p.getUniqueId(), bal);
            storage.addBananas(info.world, info.x, info.y, info.z, bal); storage.save();
            p.sendMessage(ChatColor.GOLD + "Deposited " + bal + " bananas.");
        } else {
            int amt = storage.collectBananas(info.world, info.x, info.y, info.z);
            if (amt <= 0) { p.sendMessage(ChatColor.YELLOW + "No bananas stored."); return; }
            plugin.getBananaStorage().add(p.getUniqueId(), amt); storage.save();
            p.sendMessage(ChatColor.GOLD + "Withdrew " + amt + " bananas.");
        }
        // The GUI closes only after a successful action, because its lore figures are not
        // refreshed in place. Early returns above keep it open.
        p.closeInventory();
    }
}
