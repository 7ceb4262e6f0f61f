// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.inventory.Inventory;

public class ShulkerBox extends BlockState {
    private final Inventory inventory = new Inventory(null, 27, "Shulker Box");

    public Inventory getInventory() { return inventory; }

    @Override
    public BlockState copy() {
        ShulkerBox s = new ShulkerBox();
        for (int i = 0; i < 27; i++) s.inventory.setItem(i, inventory.getItem(i));
        return s;
    }

    @Override public boolean equals(Object o) { return o instanceof ShulkerBox s && Arrays.equals(s.inventory.getContents(), inventory.getContents()); }
    @Override public int hashCode() { return Arrays.hashCode(inventory.getContents()); }
}
