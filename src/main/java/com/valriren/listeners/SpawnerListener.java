/*
 * Turns tagged spawner blocks into stacking spawners tracked in SpawnerStorage under "world:x:y:z"
 * keys. Placing a spawner item with a spawner_entity tag registers the block, and spawner mobs
 * near a registered spawner of the same type are cancelled. A right-click either merges a matching
 * held spawner into the stored count or opens a paged menu of its produced items. Breaking the
 * block unregisters it and drops tagged spawner items equal to the count. The menu title carries
 * coordinates and page, which onInvClick parses back for paging, Collect All and Drop All.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.SpawnerStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class SpawnerListener implements Listener {
    private final BananasPlugin plugin;

    public SpawnerListener(BananasPlugin plugin) {
        this.plugin = plugin;
    }
    /**
     * Runs only for placements no other handler cancelled. The tag is normalised before lookup, so
     * "cave spider" resolves to CAVE_SPIDER. A missing tag or an unknown name leaves an ordinary
     * spawner with nothing registered.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Block b = e.getBlockPlaced();
        if (b.getType() != Material.SPAWNER) return;
        ItemStack item = e.getItemInHand();
        if (item == null || item.getItemMeta() == null) return;
        ItemMeta im = item.getItemMeta();
        String entityName = null;
        if (im.getPersistentDataContainer().has(new NamespacedKey(BananasPlugin.getInstance(), "spawner_entity"), PersistentDataType.STRING)) {
            entityName = im.getPersistentDataContainer().get(new NamespacedKey(BananasPlugin.getInstance(), "spawner_entity"), PersistentDataType.STRING);
        }
        if (entityName == null) return;
        EntityType found = null;
        try { found = EntityType.valueOf(entityName.toUpperCase().replace(" ", "_")); } catch (Exception ex) { }
        if (found != null) {
            SpawnerStorage ss = plugin.getSpawnerStorage();
            // The registration is saved at once rather than waiting for a later save.
            ss.registerSpawner(b.getWorld().getName(), b.getX(), b.getY(), b.getZ(), found);
            ss.save();
            plugin.getLogger().info("Registered spawner at " + b.getLocation().toString() + " -> " + found.name());
        }
    }

    /**
     * Spawner-caused spawns are cancelled when a registered spawner in the same world has the same
     * entity type and its top-centre point lies within 2 blocks (distance squared at most 4).
     * Example: a spawner at 10,64,10 is measured from 10.5,65,10.5, and a mob at 11.5,65,10.5 is
     * 1.0 away squared, so it is cancelled. Exceptions while scanning are swallowed.
     */
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent e) {
        if (e.getSpawnReason() != CreatureSpawnEvent.SpawnReason.SPAWNER) return;
        Location loc = e.getLocation();
        SpawnerStorage ss = plugin.getSpawnerStorage();
        try {
            for (SpawnerStorage.SpawnerData d : ss.getAll()) {
                if (!d.world.equals(loc.getWorld().getName())) continue;
                Location spLoc = new Location(loc.getWorld(), d.x + 0.5, d.y + 1.0, d.z + 0.5);
                double dist2 = spLoc.distanceSquared(loc);
                if (dist2 <= 4.0 && e.getEntityType() == d.type) {
                    e.setCancelled(true);
                    return;
                }
            }
        } catch (Exception ex) { }
    }
    /**
     * Only the main-hand event is handled, since the event fires once per hand. The lookup key
     * uses the same "world:x:y:z" form as onBlockBreak and onInvClick, and spawners without stored
     * data keep vanilla behaviour.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (e.getHand() == EquipmentSlot.OFF_HAND) return;
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block b = e.getClickedBlock();
        if (b == null) return;
        if (b.getType() != Material.SPAWNER) return;
        String key = b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
        SpawnerStorage ss = plugin.getSpawnerStorage();
        SpawnerStorage.SpawnerData data = ss.getSpawners().get(key);
        if (data == null) return;
        Player p = e.getPlayer();
        ItemStack inHand = p.getInventory().getItemInMainHand();
        if (inHand != null && inHand.getType() == Material.SPAWNER && inHand.getItemMeta() != null) {
            ItemMeta im = inHand.getItemMeta();
            String ent = null;
            if (im.getPersistentDataContainer().has(new NamespacedKey(BananasPlugin.getInstance(), "spawner_entity"), PersistentDataType.STRING))
                ent = im.getPersistentDataContainer().get(new NamespacedKey(BananasPlugin.getInstance(), "spawner_entity"), PersistentDataType.STRING);
            // Stacking happens only when the held spawner's tag matches the stored type, ignoring
            // case, and the count is under 64. One item leaves the hand.
            if (ent != null && ent.equalsIgnoreCase(data.type.name()) && data.count < 64) {
                // consume one spawner from hand
                if (inHand.getAmount() > 1) inHand.setAmount(inHand.getAmount() - 1);
                else p.getInventory().setItemInMainHand(null);
                // The count stays within 1 to 64. At 64 the click opens the menu instead.
                data.count = Math.max(1, Math.min(64, data.count + 1));
                ss.save();
                p.sendMessage(ChatColor.GREEN + "Combined spawner. Count: " + data.count);
                e.setCancelled(true);
                return;
            }
        }
        // Any other right-click opens page 1 of the menu, including one with a spawner of another
        // type or at a count of 64. Cancelling stops the click from acting on the block or placing
        // the held item.
        openSpawnerUI(p, data, 1);
        e.setCancelled(true);
    }

    /**
     * Only registered spawners are handled; others break normally. The data is removed and saved
     * before the drop is made, and experience is set to zero.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        if (b.getType() != Material.SPAWNER) return;
        String key = b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
        SpawnerStorage ss = plugin.getSpawnerStorage();
        SpawnerStorage.SpawnerData d = ss.getSpawners().get(key);
        if (d != null) {
            ss.removeSpawner(d.world, d.x, d.y, d.z);
            ss.save();

            try {
                e.setExpToDrop(0);
            } catch (Exception ex) { }

            ItemStack drop = new ItemStack(Material.SPAWNER);
            ItemMeta im = drop.getItemMeta();
            if (im != null) {
                // The drop carries the type name both as display name and as the spawner_entity
                // tag, so placing it again passes the lookup in onPlace. A count of 5 drops one
                // stack of five ZOMBIE Spawner items.
                im.setDisplayName(d.type.name() + " Spawner");
                im.getPersistentDataContainer().set(new NamespacedKey(BananasPlugin.getInstance(), "spawner_entity"), PersistentDataType.STRING, d.type.name());
                drop.setItemMeta(im);
            }
            // apply stored spawner count
            int amt = Math.max(1, Math.min(64, d.count));
            try { drop.setAmount(amt); } catch (Exception ex) { }
            b.getWorld().dropItemNaturally(b.getLocation(), drop);
        }
    }

    /**
     * Builds a 54-slot menu with a page of stacks in slots 0–44, Previous at 45, Collect All at
     * 49, Drop All at 50 and Next at 53. Shown items are copies, since onInvClick cancels every
     * click.
     */
    private void openSpawnerUI(Player p, SpawnerStorage.SpawnerData data, int page) {
        int perPage = 45; // 5 rows of items (9 per row) -> 45 slots
        // Aggregate items by type + meta signature
        Map<String, Integer> aggCounts = new LinkedHashMap<>();
        Map<String, ItemStack> sample = new HashMap<>();
        for (ItemStack it : data.produced) {
            if (it == null) continue;
            ItemStack copy = it.clone();
            String key = copy.getType().name();
            ItemMeta im = copy.getItemMeta();
            if (im != null) {
                if (im.hasDisplayName()) key += "|n:" + im.getDisplayName();
                if (im.hasLore()) key += "|l:" + String.join("~", im.getLore());
                if (!im.getEnchants().isEmpty()) key += "|e:" + im.getEnchants().toString();
            }
            // Entries with the same material, display name, lore and enchantments share a key, and
            // their amounts are summed. The LinkedHashMap keeps groups in first-seen order, and
            // the first clone per key becomes the group's template.
            aggCounts.put(key, aggCounts.getOrDefault(key, 0) + copy.getAmount());
            if (!sample.containsKey(key)) sample.put(key, copy);
        }

        // Expand aggregated groups into individual ItemStacks (split by max stack size)
        List<ItemStack> stacked = new ArrayList<>();
        for (Map.Entry<String, Integer> e : aggCounts.entrySet()) {
            String key = e.getKey();
            int amt = e.getValue();
            ItemStack template = sample.get(key);
            int max = (template != null) ? template.getMaxStackSize() : 64;
            // Each group is split into stacks no larger than the template's max, so 70 rotten
            // flesh with a max of 64 becomes stacks of 64 and 6.
            while (amt > 0) {
                int take = Math.min(amt, max);
                ItemStack s = new ItemStack(template.getType(), take);
                // copy meta if present
                if (template.getItemMeta() != null) {
                    ItemMeta m = template.getItemMeta();
                    s.setItemMeta(m);
                }
                stacked.add(s);
                amt -= take;
            }
        }

        int total = stacked.size();
        // The page count is the number of stacks divided by 45, rounded up and at least 1, so 100
        // stacks give 3 pages. Clamping the page makes Previous on page 1 and Next on the last
        // page reopen the same page.
        int pages = Math.max(1, (int)Math.ceil((double)total / perPage));
        if (page < 1) page = 1;
        if (page > pages) page = pages;
        // The title reads like "Spawner - 10,64,-3 - 2". onInvClick parses it back and takes the
        // world from the clicking player, not the title.
        Inventory inv = Bukkit.createInventory(null, 54, "Spawner - " + data.x + "," + data.y + "," + data.z + " - " + page);
        int start = (page - 1) * perPage;
        int i = 0;
        for (int idx = start; idx < Math.min(start + perPage, total); idx++) {
            inv.setItem(i++, stacked.get(idx).clone());
        }
        // Navigation buttons
        ItemStack prev = new ItemStack(Material.ARROW);
        ItemMeta pm = prev.getItemMeta(); if (pm != null) { pm.setDisplayName("Previous"); prev.setItemMeta(pm); }
        ItemStack next = prev.clone(); ItemMeta nm = next.getItemMeta(); if (nm != null) { nm.setDisplayName("Next"); next.setItemMeta(nm); }
        inv.setItem(45, prev);
        inv.setItem(53, next);

        // Collect All and Drop All buttons
        ItemStack collect = new ItemStack(Material.GREEN_WOOL);
        ItemMeta cm = collect.getItemMeta(); if (cm != null) { cm.setDisplayName("Collect All"); collect.setItemMeta(cm); }
        inv.setItem(49, collect);
        ItemStack drop = new ItemStack(Material.RED_WOOL);
        ItemMeta dm = drop.getItemMeta(); if (dm != null) { dm.setDisplayName("Drop All"); drop.setItemMeta(dm); }
        inv.setItem(50, drop);

        p.openInventory(inv);
    }

    /**
     * Each click while a "Spawner - " view is open is cancelled, including clicks in the player's
     * own inventory, so nothing can be moved by hand.
     */
    @EventHandler
    public void onInvClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        String title = e.getView().getTitle();
        if (!title.startsWith("Spawner - ")) return;
        e.setCancelled(true);
        Player p = (Player) e.getWhoClicked();
        if (e.getCurrentItem() == null) return;

        try {
            // parse coords and optional page
            String rest = title.substring("Spawner - ".length());
            // "10,64,-3 - 2" splits into coordinates 10, 64, -3 and page 2. A malformed title
            // throws, and the catch below closes the menu.
            String[] parts = rest.split(" - ");
            String coords = parts[0];
            int page = 1;
            if (parts.length > 1) page = Integer.parseInt(parts[1].trim());
            String[] cs = coords.split(",");
            int x = Integer.parseInt(cs[0]);
            int y = Integer.parseInt(cs[1]);
            int z = Integer.parseInt(cs[2]);
            String key = p.getWorld().getName() + ":" + x + ":" + y + ":" + z;
            SpawnerStorage ss = plugin.getSpawnerStorage();
            SpawnerStorage.SpawnerData d = ss.getSpawners().get(key);
            if (d == null) { p.sendMessage(ChatColor.RED + "Spawner data missing."); p.closeInventory(); return; }

            ItemStack cur = e.getCurrentItem();
            // Buttons are recognised by material together with the colour-stripped, lowercased
            // display name. Items without meta fall back to the material name.
            String name = (cur.getItemMeta() != null && cur.getItemMeta().getDisplayName() != null) ? ChatColor.stripColor(cur.getItemMeta().getDisplayName()).toLowerCase() : cur.getType().name().toLowerCase();
            // navigation
            if (cur.getType() == Material.ARROW && name.equals("previous")) {
                openSpawnerUI(p, d, page - 1);
                return;
            }
            if (cur.getType() == Material.ARROW && name.equals("next")) {
                openSpawnerUI(p, d, page + 1);
                return;
            }
            // Collect All
            if (cur.getType() == Material.GREEN_WOOL && name.equals("collect all")) {
                // Items returned by collectAt are offered to the inventory. Anything addItem could
                // not fit is appended back to the produced list before saving, so it stays in the
                // spawner.
                List<ItemStack> items = ss.collectAt(d);
                Map<Integer, ItemStack> rem = p.getInventory().addItem(items.toArray(new ItemStack[0]));
                if (!rem.isEmpty()) {
                    for (ItemStack it : rem.values()) d.produced.add(it);
                    p.sendMessage(ChatColor.RED + "Not enough inventory space. Some items remain in the spawner.");
                } else {
                    p.sendMessage(ChatColor.GREEN + "Collected items from spawner.");
                }
                ss.save();
                p.closeInventory();
                return;
            }
            if (cur.getType() == Material.RED_WOOL && name.equals("drop all")) {
                List<ItemStack> items = ss.collectAt(d);
                // Items drop at the top centre of the spawner block, not at the player.
                Location dropLoc = new Location(p.getWorld(), x + 0.5, y + 1.0, z + 0.5);
                for (ItemStack it : items) p.getWorld().dropItemNaturally(dropLoc, it);
                ss.save();
                p.sendMessage(ChatColor.GREEN + "Dropped all items on ground.");
                p.closeInventory();
                return;
            }

            // Clicks on displayed items only show this hint.
            p.sendMessage(ChatColor.YELLOW + "Click Collect All to take items or Drop All to drop them on the ground.");
        } catch (Exception ex) {
            p.sendMessage(ChatColor.RED + "Invalid spawner UI.");
            p.closeInventory();
        }
    }

}
