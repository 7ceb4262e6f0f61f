/*
 * Turns vault blocks placed from an item whose name contains "kitblock" into kit generators.
 * Placing stores a KitBlockEntry (level from the name, placer as owner, lastGenerated 0) in the
 * plugin's map under a world:x:y:z key and saves it. Breaking, by the owner or by anyone if no
 * owner is stored, removes the entry and drops a fresh item of that level. Right-clicking opens,
 * one tick later, a 54-slot GUI that previews the level's kit and offers a collect button.
 * openGUIs links each viewer to the block key, so a click on slot 49 can find the entry, hand out
 * the kit once the configured interval has passed, and restart the timer.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.KitBlockEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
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

public class KitListener implements Listener {

    private final BananasPlugin plugin;

    //player uuid --> placed kitblock location key
    private static final Map<UUID, String> openGUIs = new HashMap<>();
    /**
     * Every GUI this listener opens is titled with this prefix plus the level, and the close, drag
     * and click handlers recognise their screens by startsWith on it.
     */
    static final String GUI_PREFIX = "KitBlock - L";

    public KitListener(BananasPlugin plugin) { this.plugin = plugin; }

    //place

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Block b = e.getBlockPlaced();
        ItemStack item = e.getItemInHand();
        if (item == null || item.getItemMeta() == null) return;
        String dn = item.getItemMeta().getDisplayName();
        if (dn == null) return;
        // Only vaults qualify, and the name test is a case-insensitive substring, so "My KitBlock
        // L3" counts.
        if (b.getType() != Material.VAULT) return;
        if (!dn.toLowerCase().contains("kitblock")) return;

        // The level is the first run of digits in the name: "KitBlock L3" gives 3, and a name with
        // no digits gives 1.
        int level = parseLevel(dn);
        String key = blockKey(b);
        // A lastGenerated of 0 makes a new block ready at once, since 0 plus any normal interval
        // is long past.
        KitBlockEntry ke = new KitBlockEntry(level, e.getPlayer().getUniqueId(), 0L);
        plugin.getKitBlocks().put(key, ke);
        plugin.saveKitBlocksNow();
        e.getPlayer().sendMessage(ChatColor.GREEN + "KitBlock L" + level + " placed!");
    }

    //break
    //the owner's break returns the item, removes from list

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        if (b.getType() != Material.VAULT) return;
        String key = blockKey(b);
        if (!plugin.getKitBlocks().containsKey(key)) return;

        KitBlockEntry ke = plugin.getKitBlocks().get(key);
        // Cancelled for every registered block, so only the code below removes one; a non-owner's
        // attempt leaves it standing.
        e.setCancelled(true);
        if (ke.owner != null && !ke.owner.equals(e.getPlayer().getUniqueId())) { e.getPlayer().sendMessage(ChatColor.RED + "This KitBlock is not yours."); return; }
        // Guarded for servers without setDropItems; the block is set to air by hand either way.
        try { e.setDropItems(false); } catch (NoSuchMethodError ignored) {}
        b.setType(Material.AIR);
        // The returned item is rebuilt from the level alone, so it always carries the standard
        // name and lore.
        b.getWorld().dropItemNaturally(b.getLocation(), makeItem(ke.level));
        plugin.getKitBlocks().remove(key);
        plugin.saveKitBlocksNow();
    }

    //right-click opens gui

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // The interact event fires once per hand; ignoring the off hand stops the GUI from opening
        // twice.
        if (e.getHand() == EquipmentSlot.OFF_HAND) return;
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block b = e.getClickedBlock();
        if (b == null || b.getType() != Material.VAULT) return;
        String key = blockKey(b);
        if (!plugin.getKitBlocks().containsKey(key)) return;

        // Cancelling stops the vault's own right-click behaviour.
        e.setCancelled(true);
        KitBlockEntry ke = plugin.getKitBlocks().get(key);
        // Opening waits until the next tick; ke is captured now, so the screen shows the entry as
        // it stood at the click.
        Bukkit.getScheduler().runTask(plugin, () -> openUI(e.getPlayer(), key, ke));
    }

    //GUI

    private void openUI(Player p, String key, KitBlockEntry ke) {
        List<ItemStack> kit = plugin.getKitStorage().getKit(ke.level);
        // The config value is in seconds, default 86400 (24 hours), and is converted to
        // milliseconds.
        long intervalMs = plugin.getConfig().getLong("kitblock.generation_interval_seconds", 86400L) * 1000L;
        long now = System.currentTimeMillis();
        // Remaining cooldown, clamped at zero. With a 24-hour interval and a collection 23h30m
        // ago, diffMs is 1,800,000, shown as 0h 30m.
        long diffMs = Math.max(0L, (ke.lastGenerated + intervalMs) - now);
        boolean ready = (diffMs == 0L);

        Inventory inv = Bukkit.createInventory(null, 54, GUI_PREFIX + ke.level);

        //fill screen with glass

        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        // Glass fills every slot first; the kit, info and button then overwrite the slots they
        // need.
        for (int s = 0; s < 54; s++) inv.setItem(s, glass);

        //fill top 44 with kit items

        if (kit != null) {
            int slot = 0;
            for (ItemStack it : kit) {
                // Shows at most 44 items, in slots 0–43. Empty entries are skipped without using
                // up a slot, and the bottom row keeps info at 45 and the button at 49.
                if (slot >= 44) break;
                if (it == null || it.getType() == Material.AIR) continue;
                // Cloning keeps the GUI's copies apart from the stored kit.
                inv.setItem(slot++, it.clone());
            }
        }

        //kitblock info

        ItemStack info = new ItemStack(Material.VAULT);
        ItemMeta im = info.getItemMeta();
        if (im != null) {
            im.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "KitBlock L" + ke.level);
            if (ready) {
                im.setLore(Arrays.asList(ChatColor.GREEN + "Ready to collect!"));
            } else {
                // Minutes are truncated: 5,430,000 ms shows as 1h 30m.
                long h = diffMs / 3600000L;
                long m = (diffMs % 3600000L) / 60000L;
                im.setLore(Arrays.asList(ChatColor.RED + "Ready in: " + h + "h " + m + "m"));
            }
            info.setItemMeta(im);
        }
        inv.setItem(45, info);

        if (ready) {
            ItemStack btn = new ItemStack(Material.GREEN_WOOL);
            ItemMeta bm = btn.getItemMeta();
            if (bm != null) {
                bm.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Collect Kit");
                bm.setLore(Arrays.asList(ChatColor.GRAY + "Click to receive all items."));
                btn.setItemMeta(bm);
            }
            inv.setItem(49, btn);
        } else {
            ItemStack btn = new ItemStack(Material.RED_WOOL);
            ItemMeta bm = btn.getItemMeta();
            if (bm != null) {
                long h = diffMs / 3600000L;
                long m = (diffMs % 3600000L) / 60000L;
                bm.setDisplayName(ChatColor.RED + "On Cooldown");
                bm.setLore(Arrays.asList(ChatColor.GRAY + "Ready in: " + h + "h " + m + "m"));
                btn.setItemMeta(bm);
            }
            inv.setItem(49, btn);
        }

        // Recorded before opening, so the click handler can map this viewer back to the block.
        openGUIs.put(p.getUniqueId(), key);
        p.openInventory(inv);
    }

    //close

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent e) {
        String title = e.getView().getTitle();
        if (!title.startsWith(GUI_PREFIX)) return;
        // Runs at MONITOR only to drop the viewer's mapping.
        openGUIs.remove(e.getPlayer().getUniqueId());
    }

    //cancel drags

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent e) {
        String title = e.getView().getTitle();
        if (!title.startsWith(GUI_PREFIX)) return;
        // Drags are cancelled so items can't be spread into the GUI's slots.
        e.setCancelled(true);
    }

    //cancel all clicks; the button in slot 49 collects the kit

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInvClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        String title = e.getView().getTitle();
        if (!title.startsWith(GUI_PREFIX)) return;

        // Every click in the GUI is cancelled, even in the player's own inventory, so nothing
        // moves; only slot 49 of the top inventory acts.
        e.setCancelled(true);

        Inventory top = e.getView().getTopInventory();
        if (e.getClickedInventory() == null || !e.getClickedInventory().equals(top)) return;
        if (e.getRawSlot() != 49) return; // info item or glass - do nothing

        Player p = (Player) e.getWhoClicked();
        String key = openGUIs.get(p.getUniqueId());
        if (key == null) return;
        KitBlockEntry ke = plugin.getKitBlocks().get(key);
        // If the key has no entry, for example because the block was broken while the screen was
        // open, the screen is closed.
        if (ke == null) { p.closeInventory(); return; }

        long intervalMs = plugin.getConfig().getLong("kitblock.generation_interval_seconds", 86400L) * 1000L;
        long now = System.currentTimeMillis();
        // Readiness is checked again here from the live entry rather than from the button drawn at
        // open time, so a stale green button can't collect twice.
        long diffMs = now - ke.lastGenerated;
        if (diffMs < intervalMs) {
            long rem = intervalMs - diffMs;
            long h = rem / 3600000L, m = (rem % 3600000L) / 60000L;
            p.sendMessage(ChatColor.RED + "Not ready yet \u2014 " + h + "h " + m + "m remaining.");
            return;
        }

        List<ItemStack> kit = plugin.getKitStorage().getKit(ke.level);
        if (kit == null || kit.isEmpty()) {
            p.sendMessage(ChatColor.RED + "No kit defined for level " + ke.level + ". Ask an admin: /kit kitblock " + ke.level);
            return;
        }

        // Each item is cloned before it is added; whatever doesn't fit is dropped at the player's
        // feet, so a full inventory loses nothing.
        for (ItemStack it : kit) {
            Map<Integer, ItemStack> overflow = p.getInventory().addItem(it.clone());
            for (ItemStack leftover : overflow.values()) {
                p.getWorld().dropItemNaturally(p.getLocation(), leftover);
            }
        }

        // The cooldown restarts from the moment of collection, not from when the block became
        // ready.
        ke.lastGenerated = now;
        // Saved at once so the new timestamp is kept.
        plugin.saveKitBlocksNow();
        p.sendMessage(ChatColor.GREEN + "KitBlock L" + ke.level + " collected!");
        p.closeInventory();
    }

    //helpers

    static ItemStack makeItem(int l) {
        // Builds the placeable item. Its name "KitBlock L<level>" is what onPlace's substring test
        // and parseLevel read back, so the two must stay in step.
        ItemStack item = new ItemStack(Material.VAULT);
        ItemMeta im = item.getItemMeta();
        if (im != null) {
            im.setDisplayName(ChatColor.YELLOW + "KitBlock L" + l);
            im.setLore(Arrays.asList(
                    ChatColor.GRAY + "Level " + l + " kit block",
                    ChatColor.GRAY + "Generates a kit every 24h",
                    ChatColor.GRAY + "Place it, then right-click to collect"
            ));
            item.setItemMeta(im);
        }
        return item;
    }

    private static int parseLevel(String dn) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(dn);
        return m.find() ? Integer.parseInt(m.group()) : 1;
    }

    private static String blockKey(Block b) {
        // Produces a key such as world:10:64:-5; entries already stored in the plugin's map use
        // this form, so changing it stops them from being found.
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }
}
