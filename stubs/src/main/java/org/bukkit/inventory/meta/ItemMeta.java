// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's meta: names, lore, enchantments, flags and data. Two metas are equal when they serialize alike. */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();
    private boolean unbreakable;
    private Integer customModelData;
    private PersistentDataContainer pdc = new PersistentDataContainer();

    /** The kind of meta an item of this material has. */
    public static ItemMeta forMaterial(Material m) {
        String n = m.name();
        if (m == Material.PLAYER_HEAD) return new SkullMeta();
        if (n.startsWith("LEATHER_")) return new LeatherArmorMeta();
        if (n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")) return new ArmorMeta();
        if (m == Material.SHULKER_BOX || m == Material.SPAWNER) return new BlockStateMeta(m);
        if (m == Material.BUNDLE) return new BundleMeta();
        return new ItemMeta();
    }

    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    public boolean hasLore() { return lore != null; }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    /**
     * The level is stored whatever ignoreLevelRestriction says, and true comes back only when the
     * enchantment was absent. Bukkit refuses a level outside the enchantment's range unless
     * restrictions are ignored, and also returns true when an existing level changes.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) { return enchants.put(e, level) == null; }
    public void setUnbreakable(boolean u) { unbreakable = u; }
    public boolean isUnbreakable() { return unbreakable; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public Set<ItemFlag> getItemFlags() { return new LinkedHashSet<>(flags); }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public boolean hasCustomModelData() { return customModelData != null; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.flags = new LinkedHashSet<>(flags);
            c.pdc = pdc.copy();
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (displayName != null) m.put("display-name", displayName);
        if (lore != null) m.put("lore", new ArrayList<>(lore));
        if (!enchants.isEmpty()) {
            Map<String, Object> en = new LinkedHashMap<>();
            enchants.forEach((e, l) -> en.put(e.getName(), l));
            m.put("enchants", en);
        }
        if (!flags.isEmpty()) m.put("flags", flags.stream().map(Enum::name).toList());
        if (unbreakable) m.put("unbreakable", true);
        if (customModelData != null) m.put("custom-model-data", customModelData);
        if (!pdc.isEmpty()) m.put("data", pdc.serialize());
        return m;
    }

    @SuppressWarnings("unchecked")
    protected void apply(Map<String, Object> m) {
        displayName = (String) m.get("display-name");
        if (m.get("lore") instanceof List<?> l) lore = new ArrayList<>((List<String>) l);
        if (m.get("enchants") instanceof Map<?, ?> en) {
            en.forEach((k, v) -> { Enchantment e = Enchantment.getByName((String) k); if (e != null) enchants.put(e, ((Number) v).intValue()); });
        }
        if (m.get("flags") instanceof List<?> fl) for (Object f : fl) flags.add(ItemFlag.valueOf((String) f));
        unbreakable = Boolean.TRUE.equals(m.get("unbreakable"));
        if (m.get("custom-model-data") instanceof Number n) customModelData = n.intValue();
        if (m.get("data") instanceof Map<?, ?> d) pdc = PersistentDataContainer.deserialize((Map<String, Object>) d);
    }

    public static ItemMeta deserialize(Material type, Map<String, Object> m) {
        ItemMeta meta = forMaterial(type);
        meta.apply(m);
        return meta;
    }

    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((ItemMeta) o).serialize().equals(serialize()); }
    @Override public int hashCode() { return serialize().hashCode(); }
    @Override public String toString() { return serialize().toString(); }
}
