// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

/** 36 storage slots (0-8 the hotbar), then boots, leggings, chestplate, helmet (36-39) and the off hand (40). */
public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory() { super(null, 41, "Inventory"); }

    @Override protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return held; }
    /**
     * Any slot number is kept here; Bukkit throws IllegalArgumentException for a slot outside 0-8.
     */
    public void setHeldItemSlot(int slot) { held = slot; }

    public ItemStack getItemInMainHand() { ItemStack it = getItem(held); return it == null ? new ItemStack(org.bukkit.Material.AIR) : it; }
    public void setItemInMainHand(ItemStack it) { setItem(held, it); }

    public ItemStack[] getStorageContents() { return java.util.Arrays.copyOfRange(slots, 0, 36); }
    public ItemStack[] getArmorContents() { return java.util.Arrays.copyOfRange(slots, 36, 40); }
    public void setArmorContents(ItemStack[] items) { for (int i = 0; i < 4; i++) setItem(36 + i, items != null && i < items.length ? items[i] : null); }

    public ItemStack getBoots() { return getItem(36); }
    public ItemStack getLeggings() { return getItem(37); }
    public ItemStack getChestplate() { return getItem(38); }
    public ItemStack getHelmet() { return getItem(39); }
    public void setBoots(ItemStack it) { setItem(36, it); }
    public void setLeggings(ItemStack it) { setItem(37, it); }
    public void setChestplate(ItemStack it) { setItem(38, it); }
    public void setHelmet(ItemStack it) { setItem(39, it); }
}
