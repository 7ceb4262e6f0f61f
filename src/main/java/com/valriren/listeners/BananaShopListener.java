/*
 * Runs a chest-menu shop where players spend bananas, a balance kept in BananaStorage, on
 * spawners, kit blocks and enchanted gear. onClick reads the clicked item's display name with
 * colors stripped and case lowered. On the main "Banana Shop" menu, a name containing equipment,
 * spawners or kitblock builds and opens a 27-slot submenu. On any menu whose title starts with
 * "Banana Shop", a matching name calls one purchase method. Each purchase method withdraws the
 * price first, builds the item only when that succeeds, and passes it to SellUIHandler.giveOrDrop.
 * Menu items and purchases are linked only by display-name text, so a renamed menu item must still
 * match its substring test.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.BananaStorage;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Holds no per-player state between clicks; each click is decided from the view title and the
 * clicked item alone.
 */
public class BananaShopListener implements Listener {
    private final BananasPlugin plugin;
    /**
     * Cached once at construction; every purchase withdraws from this storage keyed by the
     * player's UUID.
     */
    private final BananaStorage bananas;

    public BananaShopListener(BananasPlugin plugin) { this.plugin = plugin; this.bananas = plugin.getBananaStorage(); }

    // spawner item helper (gui)
    private ItemStack makeSpawnerItem(EntityType type) {
        // Builds both the spawner shown in the menu and the one given on purchase. The price in
        // its name comes from config key banana_shop.<type>_spawner, defaulting to 5; for example,
        // SKELETON reads banana_shop.skeleton_spawner. purchaseSpawner charges the cost passed
        // from onClick, independent of this figure.
        ItemStack sp = new ItemStack(Material.SPAWNER);
        ItemMeta im = sp.getItemMeta();
        int cost = BananasPlugin.getInstance().getConfig().getInt("banana_shop." + type.name().toLowerCase() + "_spawner", 5);
        if (im != null) {
            // Turns the enum name into title case, so SKELETON gives "Skeleton". The stripped,
            // lowercased name then reads like "skeleton spawner - 5 bananas", which the purchase
            // dispatch matches.
            String tname = type.name().charAt(0) + type.name().substring(1).toLowerCase();
            im.setDisplayName(ChatColor.YELLOW + tname + " Spawner" + ChatColor.GRAY + " - " + cost + " bananas");
            // Tags the item with the entity type's enum name under the plugin-namespaced key
            // spawner_entity, in the item's persistent data.
            im.getPersistentDataContainer().set(new NamespacedKey(BananasPlugin.getInstance(), "spawner_entity"), PersistentDataType.STRING, type.name());
            sp.setItemMeta(im);
        }
        return sp;
    }

    private ItemStack makeKitBlockItem(int level, int cost) {
        // Starts from KitListener's item for the level, so the menu entry carries whatever that
        // method sets; here it is only renamed and given a cost line.
        ItemStack it = KitListener.makeItem(level);
        ItemMeta im = it.getItemMeta();
        if (im != null) {
            // Stripped and lowercased, this becomes e.g. "kitblock l2 — 40 bananas", which onClick
            // matches against "kitblock l2".
            im.setDisplayName(ChatColor.YELLOW + "KitBlock L" + level + ChatColor.GRAY + " — " + cost + " bananas");
            // getLore can be null, so an empty list is substituted; copying into a new ArrayList
            // gives a list that add can extend.
            java.util.List<String> lore = new java.util.ArrayList<>(im.getLore() != null ? im.getLore() : java.util.Collections.emptyList());
            lore.add(ChatColor.GRAY + "Cost: " + cost + " bananas");
            im.setLore(lore);
            it.setItemMeta(im);
        }
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Only players can buy; any other clicking entity is ignored.
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();
        ItemStack it = e.getCurrentItem();
        // Clicks on empty slots carry no item and end here, before any cancel.
        if (it == null) return;
        // Cancelling only for shop titles keeps items in shop menus from being taken. A click in
        // the player's own inventory returns here; other inventories return at the title check
        // before any purchase.
        if (title.equals("Banana Shop") || title.startsWith("Banana Shop - ")) {
            e.setCancelled(true);
        }
        if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

        // Uses the display name when meta exists, otherwise the material name such as
        // DIAMOND_PICKAXE.
        String rawName = it.getItemMeta() != null && it.getItemMeta().getDisplayName() != null ? it.getItemMeta().getDisplayName() : it.getType().name();
        // Color codes are stripped and case is lowered, so every later check is a plain substring
        // test on text like "bananaaxe - 50 bananas".
        String name = org.bukkit.ChatColor.stripColor(rawName).toLowerCase();

        // category clicks open sub-gui
        if (title.equals("Banana Shop")) {
            // The main menu's category items are built elsewhere; only whether their names contain
            // these words is checked here, in this order.
            if (name.contains("equipment")) {
                // open equipment submenu
                // A 27-slot menu has three rows of nine, with slots 0–26. Slot 26, the last one,
                // holds Back.
                Inventory inv = Bukkit.createInventory(null, 27, "Banana Shop - Equipment");
                // pickaxe
                org.bukkit.inventory.ItemStack bp = new org.bukkit.inventory.ItemStack(Material.DIAMOND_PICKAXE);
                // Each entry gets a yellow name with its price in gray. The text before the dash
                // is what the purchase dispatch looks for.
                org.bukkit.inventory.meta.ItemMeta bpm = bp.getItemMeta(); if (bpm != null) { bpm.setDisplayName(org.bukkit.ChatColor.YELLOW + "Bananapickaxe" + org.bukkit.ChatColor.GRAY + " - 50 bananas"); bp.setItemMeta(bpm); }
                // drill item display
                org.bukkit.inventory.ItemStack bd = new org.bukkit.inventory.ItemStack(Material.DIAMOND_PICKAXE);
                // Uses the same material as the pickaxe, so only the name tells the drill from the
                // pickaxe in the dispatch.
                org.bukkit.inventory.meta.ItemMeta bdm = bd.getItemMeta(); if (bdm != null) { bdm.setDisplayName(org.bukkit.ChatColor.YELLOW + "Bananadrill" + org.bukkit.ChatColor.GRAY + " - 100 bananas"); bd.setItemMeta(bdm); }
                // axe
                org.bukkit.inventory.ItemStack ba = new org.bukkit.inventory.ItemStack(Material.DIAMOND_AXE);
                org.bukkit.inventory.meta.ItemMeta bam = ba.getItemMeta(); if (bam != null) { bam.setDisplayName(org.bukkit.ChatColor.YELLOW + "Bananaaxe" + org.bukkit.ChatColor.GRAY + " - 50 bananas"); ba.setItemMeta(bam); }
                // bucket
                org.bukkit.inventory.ItemStack bb = new org.bukkit.inventory.ItemStack(Material.BUCKET);
                org.bukkit.inventory.meta.ItemMeta bbm = bb.getItemMeta(); if (bbm != null) { bbm.setDisplayName(org.bukkit.ChatColor.YELLOW + "Bananabucket" + org.bukkit.ChatColor.GRAY + " - 150 bananas"); bb.setItemMeta(bbm); }
                // hoe
                org.bukkit.inventory.ItemStack bho = new org.bukkit.inventory.ItemStack(Material.NETHERITE_HOE);
                org.bukkit.inventory.meta.ItemMeta bhom = bho.getItemMeta(); if (bhom != null) { bhom.setDisplayName(org.bukkit.ChatColor.YELLOW + "Bananahoe" + org.bukkit.ChatColor.GRAY + " - 10 bananas"); bho.setItemMeta(bhom); }
                // compass
                org.bukkit.inventory.ItemStack bcomp = new org.bukkit.inventory.ItemStack(Material.COMPASS);
                org.bukkit.inventory.meta.ItemMeta bcom = bcomp.getItemMeta(); if (bcom != null) { bcom.setDisplayName(org.bukkit.ChatColor.YELLOW + "Banana Compass" + ChatColor.GRAY + " - 175 bananas"); bcomp.setItemMeta(bcom); }
                // armor items
                org.bukkit.inventory.ItemStack bboots = new org.bukkit.inventory.ItemStack(Material.NETHERITE_BOOTS);
                org.bukkit.inventory.meta.ItemMeta bb2 = bboots.getItemMeta(); if (bb2 != null) { bb2.setDisplayName(org.bukkit.ChatColor.YELLOW + "Banana Boots" + ChatColor.GRAY + " - 50 bananas"); bboots.setItemMeta(bb2); }
                org.bukkit.inventory.ItemStack blegs = new org.bukkit.inventory.ItemStack(Material.NETHERITE_LEGGINGS);
                org.bukkit.inventory.meta.ItemMeta bl = blegs.getItemMeta(); if (bl != null) { bl.setDisplayName(org.bukkit.ChatColor.YELLOW + "Banana Leggings" + ChatColor.GRAY + " - 50 bananas"); blegs.setItemMeta(bl); }
                org.bukkit.inventory.ItemStack bchest = new org.bukkit.inventory.ItemStack(Material.NETHERITE_CHESTPLATE);
                org.bukkit.inventory.meta.ItemMeta bc = bchest.getItemMeta(); if (bc != null) { bc.setDisplayName(org.bukkit.ChatColor.YELLOW + "Banana Chestplate" + ChatColor.GRAY + " - 75 bananas"); bchest.setItemMeta(bc); }
                org.bukkit.inventory.ItemStack bhelm = new org.bukkit.inventory.ItemStack(Material.NETHERITE_HELMET);
                org.bukkit.inventory.meta.ItemMeta bh = bhelm.getItemMeta(); if (bh != null) { bh.setDisplayName(org.bukkit.ChatColor.YELLOW + "Banana Helmet" + ChatColor.GRAY + " - 50 bananas"); bhelm.setItemMeta(bh); }

                // bananasword item
                org.bukkit.inventory.ItemStack bsword = new org.bukkit.inventory.ItemStack(Material.DIAMOND_SWORD);
                // This lore lists the enchants on one line; the sword actually given is built
                // separately in purchaseBananaSword.
                org.bukkit.inventory.meta.ItemMeta bsm = bsword.getItemMeta(); if (bsm != null) { bsm.setDisplayName(org.bukkit.ChatColor.YELLOW + "Bananasword" + org.bukkit.ChatColor.GRAY + " - 50 bananas"); bsm.setLore(Arrays.asList(org.bukkit.ChatColor.GRAY + "Sharpness V, Sweeping Edge III, Mending, Unbreaking III", org.bukkit.ChatColor.GOLD + "Drops player head on kill")); bsword.setItemMeta(bsm); }

                // Slots 10–15 are the middle row without its edge columns; 19–23 below hold the
                // armor and the sword.
                inv.setItem(10, bp);
                inv.setItem(11, bd);
                inv.setItem(12, ba);
                inv.setItem(13, bb);
                inv.setItem(14, bho);
                inv.setItem(15, bcomp);
                // armor row
                inv.setItem(19, bboots);
                inv.setItem(20, blegs);
                inv.setItem(21, bchest);
                inv.setItem(22, bhelm);
                inv.setItem(23, bsword);
                // back
                ItemStack back = new ItemStack(Material.ARROW);
                // The plain name Back lowercases to "back", which the back-button check matches in
                // any submenu.
                ItemMeta backm = back.getItemMeta(); if (backm != null) { backm.setDisplayName("Back"); back.setItemMeta(backm); }
                inv.setItem(26, back);
                // Opening the submenu is deferred to the next server tick, since Bukkit does not
                // support opening a new inventory from inside an InventoryClickEvent handler.
                Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
                // Returning here keeps the category click from reaching the purchase checks.
                return;
            } else if (name.contains("spawners")) {
                Inventory inv = Bukkit.createInventory(null, 27, "Banana Shop - Spawners");
                // The prices shown come from config through makeSpawnerItem; slots 10–17 fill the
                // middle row from its second column to its end.
                inv.setItem(10, makeSpawnerItem(EntityType.SKELETON));
                inv.setItem(11, makeSpawnerItem(EntityType.ZOMBIE));
                inv.setItem(12, makeSpawnerItem(EntityType.CREEPER));
                inv.setItem(13, makeSpawnerItem(EntityType.BLAZE));
                inv.setItem(14, makeSpawnerItem(EntityType.COW));
                inv.setItem(15, makeSpawnerItem(EntityType.SPIDER));
                inv.setItem(16, makeSpawnerItem(EntityType.ENDERMAN));
                inv.setItem(17, makeSpawnerItem(EntityType.GHAST));
                ItemStack back = new ItemStack(Material.ARROW);
                ItemMeta backm = back.getItemMeta(); if (backm != null) { backm.setDisplayName("Back"); back.setItemMeta(backm); }
                inv.setItem(26, back);
                Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
                return;
            } else if (name.contains("kitblock")) {
                Inventory inv = Bukkit.createInventory(null, 27, "Banana Shop - Kitblocks");
                // The costs shown here are separate literals from those passed to purchaseKitBlock
                // in the dispatch, so a price change must be made in both places.
                inv.setItem(10, makeKitBlockItem(1, 30));
                inv.setItem(12, makeKitBlockItem(2, 40));
                inv.setItem(14, makeKitBlockItem(3, 90));
                inv.setItem(16, makeKitBlockItem(4, 100));
                ItemStack back = new ItemStack(Material.ARROW);
                ItemMeta backm = back.getItemMeta(); if (backm != null) { backm.setDisplayName("Back"); back.setItemMeta(backm); }
                inv.setItem(26, back);
                Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
                return;
            }
        }

        // inside any shop inventory, handle purchases
        if (!title.startsWith("Banana Shop")) return;
        // These world checks come after the category branch, so submenus still open in the lobby
        // and the arena, but nothing can be bought there and the back arrow does nothing.
        if (p.getWorld().getName().equalsIgnoreCase("world_lobby")) { p.sendMessage(ChatColor.RED + "You cannot buy items in the lobby."); return; }
        if (BananasPlugin.isArenaWorld(p)) { p.sendMessage(ChatColor.RED + "Banana Shop is not available in the practice arena."); return; }

        // back button clicks
        if (name.contains("back")) {
            // Returns to the main menu by running the bananashop command as the player on the next
            // tick, rather than rebuilding the menu here.
            Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.performCommand("bananashop"));
            // Returning keeps the back arrow out of the purchase chain below. That chain tests
            // names in order and runs at most one purchase; the first matching substring wins,
            // with spawners tested before the hoe, kit blocks and the rest of the equipment.
            return;
        }

        // spawner purchases from spawner submenu
        if (name.contains("skeleton spawner")) purchaseSpawner(p, EntityType.SKELETON, 6);
        else if (name.contains("zombie spawner")) purchaseSpawner(p, EntityType.ZOMBIE, 5);
        else if (name.contains("creeper spawner")) purchaseSpawner(p, EntityType.CREEPER, 7);
        else if (name.contains("blaze spawner")) purchaseSpawner(p, EntityType.BLAZE, 8);
        else if (name.contains("cow spawner")) purchaseSpawner(p, EntityType.COW, 3);
        else if (name.contains("spider spawner")) purchaseSpawner(p, EntityType.SPIDER, 4);
        else if (name.contains("enderman spawner")) purchaseSpawner(p, EntityType.ENDERMAN, 10);
        else if (name.contains("ghast spawner")) purchaseSpawner(p, EntityType.GHAST, 12);
        // hoe and kitblock purchases
        else if (name.contains("bananahoe")) purchaseBananaTool(p, 10, "Bananahoe", Material.NETHERITE_HOE);
        else if (name.contains("kitblock l1")) purchaseKitBlock(p, 30, "KitBlock L1");
        else if (name.contains("kitblock l2")) purchaseKitBlock(p, 40, "KitBlock L2");
        else if (name.contains("kitblock l3")) purchaseKitBlock(p, 90, "KitBlock L3");
        else if (name.contains("kitblock l4")) purchaseKitBlock(p, 100, "KitBlock L4");
        // equipment purchases
        else if (name.contains("bananapickaxe")) purchaseBananaTool(p, 50, "Bananapickaxe", Material.DIAMOND_PICKAXE);
        else if (name.contains("bananadrill")) purchaseBananaTool(p, 100, "Bananadrill", Material.DIAMOND_PICKAXE);
        else if (name.contains("bananaaxe")) purchaseBananaTool(p, 50, "Bananaaxe", Material.DIAMOND_AXE);
        else if (name.contains("bananabucket")) purchaseBananaBucket(p, 150);
        else if (name.contains("banana compass")) purchaseBananaCompass(p, 175);
        else if (name.contains("banana boots")) purchaseBananaArmor(p, Material.NETHERITE_BOOTS, "Banana Boots", 50);
        else if (name.contains("banana leggings")) purchaseBananaArmor(p, Material.NETHERITE_LEGGINGS, "Banana Leggings", 50);
        else if (name.contains("banana chestplate")) purchaseBananaArmor(p, Material.NETHERITE_CHESTPLATE, "Banana Chestplate", 75);
        else if (name.contains("banana helmet")) purchaseBananaArmor(p, Material.NETHERITE_HELMET, "Banana Helmet", 50);
        else if (name.contains("bananasword")) purchaseBananaSword(p, 50);
    }

    private void purchaseSpawner(Player p, EntityType type, int cost) {
        // withdraw reports whether the balance covered the cost; on false, nothing is built or
        // given. Costs passed from onClick run from 3 for a cow to 12 for a ghast.
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        ItemStack sp = makeSpawnerItem(type);
        // The buyer receives the same item the menu shows, tagged with spawner_entity, so its name
        // still shows the config price.
        SellUIHandler.giveOrDrop(p, sp);
        p.sendMessage(ChatColor.GREEN + "Purchased " + type.name() + " spawner.");
    }

    private void purchaseKitBlock(Player p, int cost, String name) {
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        // extract level number if present (handle "Kitblock LX" or "KitBlock LX")
        int level = 1;
        try {
            // find first digit in the string
            for (char c : name.toCharArray()) {
                if (Character.isDigit(c)) { level = Integer.parseInt(String.valueOf(c)); break; }
            }
        } catch (Exception ignored) {}
        // give one KitBlock item
        org.bukkit.inventory.ItemStack item = KitListener.makeItem(level);
        SellUIHandler.giveOrDrop(p, item);
        // The message uses the parsed level, not the name passed in.
        p.sendMessage(ChatColor.GREEN + "Purchased KitBlock L" + level + ".");
    }

    private void purchaseBananaTool(Player p, int cost, String displayName, Material mat) {
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        ItemStack it = new ItemStack(mat);
        ItemMeta im = it.getItemMeta();
        if (im != null) {
            // The display name is uncolored, unlike the menu entry; for example, a plain
            // "Bananadrill".
            im.setDisplayName(displayName);
                // set enchants: Mending I, Unbreaking III, Efficiency V
                org.bukkit.enchantments.Enchantment e1 = org.bukkit.enchantments.Enchantment.getByName("DURABILITY");
                if (e1 != null) im.addEnchant(e1, 3, true);
                org.bukkit.enchantments.Enchantment e2 = org.bukkit.enchantments.Enchantment.getByName("MENDING");
                if (e2 != null) im.addEnchant(e2, 1, true);
                org.bukkit.enchantments.Enchantment e3 = org.bukkit.enchantments.Enchantment.getByName("DIG_SPEED");
                if (e3 != null) im.addEnchant(e3, 5, true);
                // mark tool as unbreakable
                im.setUnbreakable(true);
            it.setItemMeta(im);
        }
        SellUIHandler.giveOrDrop(p, it);
        p.sendMessage(ChatColor.GREEN + "Purchased " + displayName + ".");
    }

    private void purchaseBananaBucket(Player p, int cost) {
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        ItemStack b = new ItemStack(Material.BUCKET);
        // The bucket gets only the name "Bananabucket (Empty)", with no tag or enchantment.
        ItemMeta bm = b.getItemMeta(); if (bm != null) { bm.setDisplayName("Bananabucket (Empty)"); b.setItemMeta(bm); }
        SellUIHandler.giveOrDrop(p, b);
        p.sendMessage(ChatColor.GREEN + "Purchased Bananabucket.");
    }

    private void purchaseBananaCompass(Player p, int cost) {
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        ItemStack comp = new ItemStack(Material.COMPASS);
        ItemMeta im = comp.getItemMeta();
        // The compass given keeps the price in its name, e.g. "Banana Compass - 175 bananas", and
        // carries one uncolored lore line.
        if (im != null) { im.setDisplayName("Banana Compass - " + cost + " bananas"); im.setLore(Arrays.asList("Enables player locator when held")); comp.setItemMeta(im); }
        SellUIHandler.giveOrDrop(p, comp);
        p.sendMessage(ChatColor.GREEN + "Purchased Banana Compass.");
    }

    private void purchaseBananaSword(Player p, int cost) {
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta im = sword.getItemMeta();
        if (im != null) {
            im.setDisplayName(ChatColor.YELLOW + "Bananasword");
            im.setLore(Arrays.asList(ChatColor.GRAY + "Sharpness V, Sweeping Edge III", ChatColor.GRAY + "Mending, Unbreaking III", ChatColor.GOLD + "Drops player head on kill"));
            // add enchants
            Enchantment sharp = Enchantment.getByName("DAMAGE_ALL");
            if (sharp != null) im.addEnchant(sharp, 5, true);
            Enchantment sweep = Enchantment.getByName("SWEEPING_EDGE");
            if (sweep != null) im.addEnchant(sweep, 3, true);
            Enchantment mend = Enchantment.getByName("MENDING");
            if (mend != null) im.addEnchant(mend, 1, true);
            Enchantment unb = Enchantment.getByName("DURABILITY");
            if (unb != null) im.addEnchant(unb, 3, true);
            // mark with persistent tag
            im.getPersistentDataContainer().set(new NamespacedKey(BananasPlugin.getInstance(), "banana_sword"), PersistentDataType.INTEGER, 1);
            sword.setItemMeta(im);
        }
        SellUIHandler.giveOrDrop(p, sword);
        p.sendMessage(ChatColor.GREEN + "Purchased Bananasword!");
    }

    private void purchaseBananaArmor(Player p, Material mat, String displayName, int cost) {
        if (!bananas.withdraw(p.getUniqueId(), cost)) { p.sendMessage(ChatColor.RED + "Not enough bananas."); return; }
        ItemStack it = new ItemStack(mat);
        // The cast relies on Bukkit giving armor items ArmorMeta, which holds for the four
        // netherite pieces onClick passes in.
        ArmorMeta am = (ArmorMeta) it.getItemMeta();
        if (am != null) {
            // The gold Dune trim is applied to the item itself; the lore and the banana_trim tag
            // below only describe it.
            am.setTrim(new org.bukkit.inventory.meta.trim.ArmorTrim(org.bukkit.inventory.meta.trim.TrimMaterial.GOLD, org.bukkit.inventory.meta.trim.TrimPattern.DUNE));
            am.setDisplayName(ChatColor.GOLD + displayName + " ✦");
            am.setLore(Arrays.asList(ChatColor.GRAY + "Dune trim, gold material"));
            am.setUnbreakable(true);
            // enchants
            org.bukkit.enchantments.Enchantment eProt = org.bukkit.enchantments.Enchantment.getByName("PROTECTION_ENVIRONMENTAL");
            if (eProt != null) am.addEnchant(eProt, 4, true);
            org.bukkit.enchantments.Enchantment eExpl = org.bukkit.enchantments.Enchantment.getByName("PROTECTION_EXPLOSIONS");
            if (eExpl != null) am.addEnchant(eExpl, 4, true);
            org.bukkit.enchantments.Enchantment eUnb = org.bukkit.enchantments.Enchantment.getByName("DURABILITY");
            if (eUnb != null) am.addEnchant(eUnb, 3, true);
            org.bukkit.enchantments.Enchantment eMend = org.bukkit.enchantments.Enchantment.getByName("MENDING");
            if (eMend != null) am.addEnchant(eMend, 1, true);
            // Hides the attribute and unbreakable lines from the tooltip.
            am.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES, org.bukkit.inventory.ItemFlag.HIDE_UNBREAKABLE);
            // mark persistent trim
            am.getPersistentDataContainer().set(new NamespacedKey(BananasPlugin.getInstance(), "banana_trim"), PersistentDataType.STRING, "golden_dune");
            // custom model data id per armor piece
            try {
                // Yields 1001 for boots, 1002 for leggings, 1003 for the chestplate and 1004 for
                // any other material, here the helmet. An exception from setCustomModelData is
                // swallowed, so the purchase still completes without that value.
                am.setCustomModelData(1000 + (mat == Material.NETHERITE_BOOTS? 1 : mat == Material.NETHERITE_LEGGINGS? 2 : mat == Material.NETHERITE_CHESTPLATE? 3 : 4));
            } catch (Exception ignored) {}
            it.setItemMeta(am);
        }
        SellUIHandler.giveOrDrop(p, it);
        p.sendMessage(ChatColor.GREEN + "Purchased " + displayName + ".");
    }
}
