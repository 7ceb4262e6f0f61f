// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shift) { this.view = view; this.rawSlot = rawSlot; this.shift = shift; }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public boolean isShiftClick() { return shift; }
    public ItemStack getCursor() { return view.getCursor(); }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public Inventory getClickedInventory() { return view.getInventory(rawSlot); }
}
