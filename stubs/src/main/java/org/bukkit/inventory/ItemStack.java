// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, as on the server; setItemMeta applies it. Null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? ItemMeta.forMaterial(type) : meta.clone();
    }

    /**
     * Any meta is accepted and true returned, where the server returns false for meta that does
     * not suit the item's type.
     */
    public boolean setItemMeta(ItemMeta m) { this.meta = m == null ? null : m.clone(); return true; }

    /** Same type and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && Objects.equals(metaOrEmpty(), o.metaOrEmpty());
    }

    private ItemMeta metaOrEmpty() { return type.isAir() ? null : meta == null ? ItemMeta.forMaterial(type) : meta; }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack i && i.amount == amount && isSimilar(i); }
    @Override public int hashCode() { return Objects.hash(type, amount); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }

    /** The map that configuration files keep an item as. */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        // The amount is always written here, where the server leaves it out when it is 1;
        // deserialize reads a missing amount as 1 either way.
        m.put("amount", amount);
        if (meta != null) m.put("meta", meta.serialize());
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> m) {
        ItemStack it = new ItemStack(Material.valueOf((String) m.get("type")), ((Number) m.getOrDefault("amount", 1)).intValue());
        if (m.get("meta") instanceof Map<?, ?> meta) it.meta = ItemMeta.deserialize(it.type, (Map<String, Object>) meta);
        return it;
    }
}
