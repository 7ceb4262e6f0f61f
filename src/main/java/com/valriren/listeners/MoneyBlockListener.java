/*
 * Storage records keyed by world name and x/y/z are created, upgraded, paid out and removed by the
 * block and inventory events here. Right-clicking opens a chest view one tick later. The player's
 * UUID is mapped to the block's position in the static openGUIs map, which the click handler reads
 * to find the record, because the view itself holds no position. The views are recognised only by
 * their exact titles. Every storage change is followed by a save call.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.MoneyBlockStorage;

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

/**
 * Money blocks (emerald block) and banana blocks (gold block).
 * - Placing the special item registers the block in storage.
 * - Right-clicking the block while holding the matching special item upgrades it by the held stack size.
 * - Right-clicking otherwise opens the UI (registering the block first if needed). "Collect All" pays money
 *   to the economy and bananas to the banana storage.
 * - Breaking a registered block pays out what it stores, drops one item per level and removes it from storage.
 */
public class MoneyBlockListener implements Listener {

    /**
     * Used as the namespace for the persistent-data keys, for the scheduler, and to reach the
     * economy and banana storage.
     */
    private final BananasPlugin plugin;
    /**
     * Fetched once in the constructor, so the plugin must create its storage before building this
     * listener.
     */
    private final MoneyBlockStorage storage;

    /**
     * Position and type of the block a player's open view belongs to.
     */
    private static final class OpenInfo {
        final String world, type;
        final int x, y, z;
        OpenInfo(String world, int x, int y, int z, String type) {
            this.world = world; this.x = x; this.y = y; this.z = z; this.type = type;
        }
    }
    /**
     * Keyed by player UUID. Entries are added in openUI and removed when a view with either title
     * closes. Being static, it is shared by every instance of this listener.
     */
    private static final Map<UUID, OpenInfo> openGUIs = new HashMap<>();

    /**
     * These titles also name the item dropped on break. The close, drag and click handlers match
     * views by these exact strings, so any view with the same colored title is handled the same
     * way.
     */
    static final String TITLE_MONEY = ChatColor.GREEN + "Money Block";
    static final String TITLE_BANANA = ChatColor.GOLD + "Banana Block";

    public MoneyBlockListener(BananasPlugin plugin) {
        this.plugin = plugin;
        this.storage = plugin.getMoneyBlockStorage();
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Block b = e.getBlockPlaced();
        ItemStack item = e.getItemInHand();
        // Items without meta carry neither key nor name, so they register nothing.
        if (item == null || item.getItemMeta() == null) return;
        ItemMeta im = item.getItemMeta();
        // An item counts if it has the INTEGER key or its display name contains the phrase in any
        // case. The placed block's material is not checked here.
        boolean hasMoney = im.getPersistentDataContainer().has(new NamespacedKey(plugin, "money_block"), PersistentDataType.INTEGER)
            || (im.hasDisplayName() && im.getDisplayName().toLowerCase().contains("money block"));
        boolean hasBanana = im.getPersistentDataContainer().has(new NamespacedKey(plugin, "banana_block"), PersistentDataType.INTEGER)
            || (im.hasDisplayName() && im.getDisplayName().toLowerCase().contains("banana block"));
        if (hasMoney) {
            storage.register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ(), "money");
            storage.save();
        }
        // If an item matches both tests, register is called twice, with "money" first and "banana"
        // second.
        if (hasBanana) {
            storage.register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ(), "banana");
            storage.save();
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        String w = b.getWorld().getName();
        // Only emerald and gold blocks are looked up, so a registered position now holding another
        // material is not paid out by this handler.
        if (b.getType() == Material.EMERALD_BLOCK) {
            dropIfRegistered(e, w, b, "money_block", TITLE_MONEY, Material.EMERALD_BLOCK);
        }
        if (b.getType() == Material.GOLD_BLOCK) {
            dropIfRegistered(e, w, b, "banana_block", TITLE_BANANA, Material.GOLD_BLOCK);
        }
    }

    /**
     * Cancelling the event and then setting the block to AIR by hand stops vanilla drops and
     * leaves this method in charge of them. Unregistered blocks return early and break normally.
     */
    private void dropIfRegistered(BlockBreakEvent e, String world, Block b, String pdcKey, String displayName, Material mat) {
        MoneyBlockStorage.MoneyBlockData d = storage.get(world, b.getX(), b.getY(), b.getZ());
        if (d == null) return;
        e.setCancelled(true);
        // On servers whose API lacks setDropItems, the NoSuchMethodError is swallowed and the
        // cancel alone prevents drops.
        try { e.setDropItems(false); } catch (NoSuchMethodError ignored) {}
        // The stored amount is taken before the record is removed, and it is paid according to the
        // record's type rather than the block's material.
        double stored = storage.collect(world, b.getX(), b.getY(), b.getZ());
        if (stored > 0) payOut(e.getPlayer(), d.type, stored);
        storage.remove(world, b.getX(), b.getY(), b.getZ()); storage.save();
        ItemStack drop = new ItemStack(mat);
        ItemMeta im = drop.getItemMeta();
        if (im != null) {
            im.setDisplayName(displayName);
            im.getPersistentDataContainer().set(new NamespacedKey(plugin, pdcKey), PersistentDataType.INTEGER, 1);
            drop.setItemMeta(im);
        }
        b.setType(Material.AIR);
        // Drops full stacks of 64 until the level runs out. For example, level 150 drops 64, 64
        // and then 22. A level of zero or less drops nothing.
        for (int left = d.level; left > 0; left -= 64) {
            ItemStack part = drop.clone(); part.setAmount(Math.min(64, left));
            b.getWorld().dropItemNaturally(b.getLocation(), part);
        }
    }

    /**
     * With HIGH priority and ignoreCancelled, a cancellation by any earlier handler blocks both
     * the upgrade and the UI.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        try {
            // Stops the off-hand copy of the event from acting a second time. On APIs without
            // getHand the check is skipped.
            if (e.getHand() != EquipmentSlot.HAND) return;
        } catch (NoSuchMethodError ignored) {}
        Block b = e.getClickedBlock();
        if (b == null || (b.getType() != Material.EMERALD_BLOCK && b.getType() != Material.GOLD_BLOCK)) return;

        Player p = e.getPlayer();
        String world = b.getWorld().getName();
        int x = b.getX(), y = b.getY(), z = b.getZ();
        String type = b.getType() == Material.EMERALD_BLOCK ? "money" : "banana";

        // Upgrade: hold the matching special block item and right-click the block
        ItemStack inHand = p.getInventory().getItemInMainHand();
        // Only the persistent-data key allows an upgrade. An item accepted by onPlace through its
        // display name alone opens the UI instead.
        if (inHand.getType() != Material.AIR && inHand.getItemMeta() != null) {
            String pdcKey = type.equals("money") ? "money_block" : "banana_block";
            if (inHand.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, pdcKey), PersistentDataType.INTEGER)) {
                if (storage.get(world, x, y, z) == null) {
                    storage.register(world, x, y, z, type);
                    storage.save();
                }
                // The whole held stack is consumed. Holding 10 items upgrades by 10, and the level
                // in the message is read after the upgrade.
                int amt = inHand.getAmount();
                p.getInventory().setItemInMainHand(null);
                storage.upgrade(world, x, y, z, amt);
                storage.save();
                p.sendMessage(ChatColor.GREEN + "Block upgraded to level " + storage.get(world, x, y, z).level + ".");
                e.setCancelled(true);
                return;
            }
        }

        // Open UI
        MoneyBlockStorage.MoneyBlockData d = storage.get(world, x, y, z);
        // Even a plain emerald or gold block placed without a special item gets registered the
        // first time it is clicked.
        if (d == null) {
            storage.register(world, x, y, z, type);
            storage.save();
            d = storage.get(world, x, y, z);
        }
        // Covers register not producing a record. The event is then left uncancelled.
        if (d == null) return;
        e.setCancelled(true);
        MoneyBlockStorage.MoneyBlockData fd = d;
        // The view opens on a later tick, after this event has finished. fd is an effectively
        // final copy for the lambda.
        Bukkit.getScheduler().runTask(plugin, () -> openUI(p, world, x, y, z, fd));
    }

    public void openUI(Player p, String world, int x, int y, int z, MoneyBlockStorage.MoneyBlockData d) {
        String title = d.type.equals("money") ? TITLE_MONEY : TITLE_BANANA;
        // All 27 slots are filled with glass first. The info paper then goes in slot 11 and the
        // collect wool in slot 13, which onInvClick checks by raw slot.
        Inventory inv = Bukkit.createInventory(null, 27, title);
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        for (int s = 0; s < 27; s++) inv.setItem(s, glass);

        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta im = info.getItemMeta();
        if (im != null) {
            // Money is shown to two decimals. Bananas are truncated by the int cast, so 12.9 shows
            // as 12.
            im.setDisplayName(d.type.equals("money")
                ? ChatColor.GREEN + "Stored: $" + String.format("%.2f", d.balance)
                : ChatColor.GOLD + "Stored: " + (int) d.balance + " bananas");
            im.setLore(Arrays.asList(
                ChatColor.GRAY + "Level: " + d.level,
                ChatColor.GRAY + "Hold same block + right-click to upgrade"));
            info.setItemMeta(im);
        }

        ItemStack collect = new ItemStack(Material.LIME_WOOL);
        ItemMeta cm = collect.getItemMeta();
        if (cm != null) {
            cm.setDisplayName(ChatColor.GREEN + "Collect All");
            cm.setLore(Arrays.asList(ChatColor.GRAY + "Transfer stored amount to your balance"));
            collect.setItemMeta(cm);
        }
        inv.setItem(11, info);
        inv.setItem(13, collect);
        // Recorded before the view opens, so a click can resolve the block.
        openGUIs.put(p.getUniqueId(), new OpenInfo(world, x, y, z, d.type));
        p.openInventory(inv);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent e) {
        // Runs at MONITOR with cancelled events included, so the entry is dropped whenever a view
        // with either title closes.
        String title = e.getView().getTitle();
        if (title.equals(TITLE_MONEY) || title.equals(TITLE_BANANA)) {
            openGUIs.remove(e.getPlayer().getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent e) {
        String title = e.getView().getTitle();
        if (!title.equals(TITLE_MONEY) && !title.equals(TITLE_BANANA)) return;
        // Every drag in these views is cancelled, including drags that touch only the player's own
        // inventory.
        e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInvClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        String title = e.getView().getTitle();
        if (!title.equals(TITLE_MONEY) && !title.equals(TITLE_BANANA)) return;
        // Cancels before the slot checks, so every click in the view is blocked, shift-clicks from
        // the player's inventory included.
        e.setCancelled(true);
        Inventory top = e.getView().getTopInventory();
        if (e.getClickedInventory() == null || !e.getClickedInventory().equals(top)) return;
        // Raw slot 13 is the collect button in the top inventory.
        if (e.getRawSlot() != 13) return;

        Player p = (Player) e.getWhoClicked();
        OpenInfo info = openGUIs.get(p.getUniqueId());
        // Views opened without openUI have no entry, and clicks in them do nothing beyond the
        // cancel.
        if (info == null) return;
        MoneyBlockStorage.MoneyBlockData d = storage.get(info.world, info.x, info.y, info.z);
        if (d == null) {
            p.sendMessage(ChatColor.RED + "Block not found.");
            p.closeInventory();
            return;
        }
        double amount = storage.collect(info.world, info.x, info.y, info.z);
        // If nothing is stored the menu stays open and only a notice is sent.
        if (amount <= 0) {
            p.sendMessage(ChatColor.YELLOW + "Nothing stored yet.");
            return;
        }
        payOut(p, info.type, amount);
        storage.save();
        p.closeInventory();
    }

    /** Pays a collected amount to money or bananas, by the block's type. */
    private void payOut(Player p, String type, double amount) {
        if (type.equals("money")) {
            plugin.getEconomy().add(p.getUniqueId(), amount);
            p.sendMessage(ChatColor.GREEN + "Collected $" + String.format("%.2f", amount) + ".");
        } else {
            // Bananas are truncated to whole numbers, so 7.6 pays and reports 7.
            plugin.getBananaStorage().add(p.getUniqueId(), (int) amount);
            p.sendMessage(ChatColor.GOLD + "Collected " + (int) amount + " bananas.");
        }
    }
}
