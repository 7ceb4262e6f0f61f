/*
 * Handles clicks in two chest menus, told apart by view title. In the top-level "Shop" menu, icon
 * items open a category menu. In the "Shop - <category>" menus built by openCategory, a click buys
 * the clicked material. A purchase reads the unit price from config, sizes the amount with
 * spaceFor, withdraws the total through EconomyStorage, hands over the items, refunds what did not
 * fit, and logs and saves a record when transaction storage exists. Each click in either menu is
 * cancelled, so menu items cannot be taken out.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.EconomyStorage;
import com.valriren.storage.TransactionStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopListener implements Listener {

    private final BananasPlugin plugin;
    private final EconomyStorage economy;

    public ShopListener(BananasPlugin plugin) {
        this.plugin = plugin;
        this.economy = plugin.getEconomy();
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();
        if (title.equals("Shop")) {
            e.setCancelled(true);
            ItemStack it = e.getCurrentItem();
            if (it == null) return;
            Material m = it.getType();
            // Category menus open on the next server tick through the scheduler, not inside the
            // click handler. Clicks on any other material do nothing beyond the cancel above.
            if (m == Material.COOKED_BEEF) Bukkit.getScheduler().runTask(plugin, () -> openCategory(p, "Food"));
            else if (m == Material.WARPED_FUNGUS) Bukkit.getScheduler().runTask(plugin, () -> openCategory(p, "Nether"));
            else if (m == Material.ENDER_EYE) Bukkit.getScheduler().runTask(plugin, () -> openCategory(p, "End"));
            else if (m == Material.DIAMOND_SWORD) Bukkit.getScheduler().runTask(plugin, () -> openCategory(p, "PVP"));
            return;
        }

        if (title.startsWith("Shop - ")) {
            e.setCancelled(true);
            // Only clicks in the category menu itself count. Clicks in the player's own inventory
            // below stay cancelled but buy nothing.
            if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;
            ItemStack it = e.getCurrentItem();
            if (it == null) return;
            // The Back arrow is recognised by material plus the exact display name "Back",
            // matching the button openCategory puts in slot 26. It reruns the shop command as the
            // player on the next tick.
            if (it.getType() == Material.ARROW && it.getItemMeta() != null && "Back".equals(it.getItemMeta().getDisplayName())) {
                Bukkit.getScheduler().runTask(plugin, () -> p.performCommand("shop"));
                return;
            }
            // The world checks come after the Back test, so players in the lobby or arena can
            // still navigate the menu and are only stopped from buying.
            if (p.getWorld().getName().equalsIgnoreCase("world_lobby")) {
                p.sendMessage(ChatColor.RED + "You cannot buy items in the lobby.");
                return;
            }
            if (BananasPlugin.isArenaWorld(p)) {
                p.sendMessage(ChatColor.RED + "Shop is not available in the practice arena.");
                return;
            }
            String key = it.getType().name().toLowerCase();
            // COOKED_BEEF becomes the key "prices.cooked_beef". If that key is absent,
            // "prices.fallback" is used, and 10.0 if that is absent too. A price of zero or below
            // marks the item unsellable.
            double price = plugin.getConfig().getDouble("prices." + key, plugin.getConfig().getDouble("prices.fallback", 10.0));
            if (price <= 0) {
                p.sendMessage(ChatColor.RED + "This item is not for sale.");
                return;
            }

            int requested = e.isShiftClick() ? it.getMaxStackSize() : 1;
            // compute how many of the requested amount can be stored by adding items to inventory
            int receivable = spaceFor(p, it.getType(), requested);
            // spaceFor caps its result at the request. A player with room for 20 bread who
            // shift-clicks for 64 receives, and pays for, 20.
            if (receivable <= 0) {
                p.sendMessage(ChatColor.RED + "Not enough inventory space.");
                return;
            }

            // The whole amount is charged up front at the unit price, so 20 bread at 2.5 costs
            // 50.0. If withdraw returns false, nothing is given.
            double totalPrice = price * receivable;
            if (!economy.withdraw(p.getUniqueId(), totalPrice)) {
                p.sendMessage(ChatColor.RED + "Not enough money.");
                return;
            }

            ItemStack give = new ItemStack(it.getType(), receivable);
            Map<Integer, ItemStack> rem = p.getInventory().addItem(give);
            // if some items couldn't be added (shouldn't normally happen) refund the unspent portion
            if (!rem.isEmpty()) {
                // Leftover amounts are summed and credited back at the unit price. With 20 charged
                // and 3 left over, 3 × price is returned.
                int notAdded = rem.values().stream().mapToInt(ItemStack::getAmount).sum();
                economy.add(p.getUniqueId(), price * notAdded);
            }

            // The same leftover sum gives the count actually delivered (20 − 3 = 17). The message
            // and the record both use 17 × price, matching the net charge.
            int actuallyGiven = receivable - (rem.isEmpty() ? 0 : rem.values().stream().mapToInt(ItemStack::getAmount).sum());
            if (actuallyGiven > 0) {
                p.sendMessage(ChatColor.GREEN + "Purchased " + actuallyGiven + "x " + it.getType().name() + " for $" + String.format("%.2f", price * actuallyGiven));
                if (plugin.getTransactionStorage() != null) {
                    long ts = System.currentTimeMillis();
                    UUID serverUUID = new UUID(0L, 0L);
                    // The record stores the material as a lowercase name with spaces ("golden
                    // carrot"), the net amount paid, the time in milliseconds and the type
                    // "shop_buy". Storage is saved after each purchase.
                    plugin.getTransactionStorage().addRecord(p.getUniqueId(), new TransactionStorage.TxRecord(p.getUniqueId(), serverUUID, it.getType().name().toLowerCase().replace("_", " "), price * actuallyGiven, ts, "shop_buy"));
                    plugin.getTransactionStorage().save();
                }
            }
        }
    }

    /**
     * Counts how many items of mat the storage slots can take, stopping once the request is
     * covered. Empty slots add a full stack, and partial stacks of the same material add their
     * free room. Example: requested 64, a slot holding 50 bread and then an empty slot give 14 +
     * 64 = 78; the loop stops and min(78, 64) returns 64.
     */
    private int spaceFor(Player p, Material mat, int requested) {
        int space = 0;
        int maxStack = new ItemStack(mat).getMaxStackSize();
        for (ItemStack slot : p.getInventory().getStorageContents()) {
            if (space >= requested) break;
            if (slot == null || slot.getType() == Material.AIR) {
                space += maxStack;
            } else if (slot.getType() == mat && slot.getAmount() < maxStack) {
                space += (maxStack - slot.getAmount());
            }
        }
        return Math.min(space, requested);
    }

    /**
     * Builds a 27-slot menu whose "Shop - " title sends its clicks to the purchase branch of
     * onClick. A category name without a case below gets only the Back button.
     */
    private void openCategory(Player p, String cat) {
        Inventory inv = Bukkit.createInventory(null, 27, "Shop - " + cat);
        // put a BACK button in slot 26 (bottom-right)
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bm = back.getItemMeta();
        if (bm != null) { bm.setDisplayName("Back"); back.setItemMeta(bm); }
        inv.setItem(26, back);
        List<ItemStack> items = new ArrayList<>();
        switch (cat) {
            case "Food" -> {
                items.add(make(Material.COOKED_BEEF, "Steak"));
                items.add(make(Material.CARROT, "Carrot"));
                items.add(make(Material.BREAD, "Bread"));
                items.add(make(Material.POTATO, "Potato"));
                items.add(make(Material.GOLDEN_CARROT, "Golden Carrot"));
                items.add(make(Material.GOLDEN_APPLE, "Golden Apple"));
            }
            case "Nether" -> {
                items.add(make(Material.NETHERRACK, "Netherrack"));
                items.add(make(Material.BLAZE_ROD, "Blaze Rod"));
                items.add(make(Material.NETHER_WART, "Nether Wart"));
                items.add(make(Material.BASALT, "Basalt"));
                items.add(make(Material.BLACKSTONE, "Blackstone"));
            }
            case "End" -> {
                items.add(make(Material.CHORUS_FRUIT, "Chorus Fruit"));
                items.add(make(Material.END_STONE, "End Blocks"));
                items.add(make(Material.SHULKER_BOX, "Shulker Box"));
                items.add(make(Material.SHULKER_SHELL, "Shulker Shell"));
                items.add(make(Material.PURPUR_BLOCK, "Purpur Block"));
            }
            case "PVP" -> {
                items.add(make(Material.END_CRYSTAL, "End Crystal"));
                items.add(make(Material.ENDER_CHEST, "Ender Chest"));
                items.add(make(Material.OBSIDIAN, "Obsidian"));
                items.add(make(Material.RESPAWN_ANCHOR, "Respawn Anchor"));
                items.add(make(Material.GLOWSTONE, "Glowstone"));
                items.add(make(Material.ENDER_PEARL, "Ender Pearl"));
                items.add(make(Material.TOTEM_OF_UNDYING, "Totem"));
                items.add(make(Material.EXPERIENCE_BOTTLE, "Experience Bottle"));
            }
        }
        // Items fill slots from 0 in list order and stop before slot 26, which keeps the Back
        // button.
        for (int i = 0; i < items.size() && i < 26; i++) inv.setItem(i, items.get(i));
        p.openInventory(inv);
    }

    /**
     * Makes a menu icon labelled with name and configured price, such as "Steak - $5.0". The label
     * reads the same prices.<material> key as a purchase but shows 0.0 when the key is missing.
     */
    private ItemStack make(Material m, String name) {
        ItemStack it = new ItemStack(m);
        ItemMeta im = it.getItemMeta();
        if (im != null) {
            im.setDisplayName(name + " - $" + plugin.getConfig().getDouble("prices." + m.name().toLowerCase(), 0.0));
            it.setItemMeta(im);
        }
        return it;
    }
}
