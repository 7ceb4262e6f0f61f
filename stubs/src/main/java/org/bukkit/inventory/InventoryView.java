// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * An open window: the top inventory, then the player's own below it (raw slots after the top's
 * size: storage rows 9-35 first, then the hotbar 0-8), and the item on the cursor.
 */
public class InventoryView {
    private final Player player;
    private final Inventory top;
    private final String title;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top, String title) { this.player = player; this.top = top; this.title = title; }

    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack it) { cursor = it == null || it.getType().isAir() ? null : it; }
    public int countSlots() { return top.getSize() + 36; }

    public Inventory getInventory(int raw) {
        if (raw < 0 || raw >= countSlots()) return null;
        return raw < top.getSize() ? top : player.getInventory();
    }

    /** The slot index inside getInventory(raw). */
    public int convertSlot(int raw) {
        if (raw < top.getSize()) return raw;
        int b = raw - top.getSize();
        return b < 27 ? b + 9 : b - 27;
    }

    public ItemStack getItem(int raw) { Inventory inv = getInventory(raw); return inv == null ? null : inv.getItem(convertSlot(raw)); }

    public void setItem(int raw, ItemStack it) { getInventory(raw).setItem(convertSlot(raw), it); }
}
