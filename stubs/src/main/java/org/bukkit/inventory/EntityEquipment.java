// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

public class EntityEquipment {
    /**
     * The setters keep copies that no getter reads back, unlike the server's equipment.
     */
    private final ItemStack[] armor = new ItemStack[4];

    public void setHelmet(ItemStack it) { armor[3] = copy(it); }
    public void setChestplate(ItemStack it) { armor[2] = copy(it); }
    public void setLeggings(ItemStack it) { armor[1] = copy(it); }
    public void setBoots(ItemStack it) { armor[0] = copy(it); }

    private static ItemStack copy(ItemStack it) { return it == null ? null : it.clone(); }
}
