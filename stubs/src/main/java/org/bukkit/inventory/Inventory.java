// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

import java.util.HashMap;

/** A numbered set of slots. An empty slot holds null; getItem returns the item kept there. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public String getTitle() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int i) { return slots[i]; }

    public void setItem(int i, ItemStack it) { slots[i] = it == null || it.getType().isAir() || it.getAmount() <= 0 ? null : it.clone(); }

    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) setItem(i, items != null && i < items.length ? items[i] : null);
    }

    public void clear() { java.util.Arrays.fill(slots, null); }

    /** The slots that addItem fills. */
    protected int storageSize() { return slots.length; }

    /** Merges into similar stacks up to their max, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < items.length; a++) {
            ItemStack it = items[a];
            if (it == null || it.getType().isAir()) continue;
            int remaining = it.getAmount();
            int max = it.getMaxStackSize();
            for (int i = 0; i < storageSize() && remaining > 0; i++) {
                ItemStack s = slots[i];
                if (s != null && s.isSimilar(it) && s.getAmount() < max) {
                    int move = Math.min(remaining, max - s.getAmount());
                    s.setAmount(s.getAmount() + move);
                    remaining -= move;
                }
            }
            for (int i = 0; i < storageSize() && remaining > 0; i++) {
                if (slots[i] == null) {
                    ItemStack s = it.clone();
                    s.setAmount(Math.min(remaining, max));
                    slots[i] = s;
                    remaining -= s.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = it.clone();
                rest.setAmount(remaining);
                left.put(a, rest);
            }
        }
        return left;
    }
}
