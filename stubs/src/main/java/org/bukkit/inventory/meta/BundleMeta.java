// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/** The meta of a bundle: the stacks it holds. */
public class BundleMeta extends ItemMeta {
    private List<ItemStack> items = new ArrayList<>();

    /**
     * Gives a mutable list of clones; Bukkit gives an immutable list.
     */
    public List<ItemStack> getItems() { List<ItemStack> l = new ArrayList<>(); for (ItemStack it : items) l.add(it.clone()); return l; }
    public void setItems(List<ItemStack> l) { items = new ArrayList<>(); if (l != null) for (ItemStack it : l) items.add(it.clone()); }

    @Override
    public BundleMeta clone() { BundleMeta c = (BundleMeta) super.clone(); c.setItems(items); return c; }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = super.serialize();
        if (!items.isEmpty()) m.put("items", items.stream().map(ItemStack::serialize).toList());
        return m;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void apply(Map<String, Object> m) {
        super.apply(m);
        if (m.get("items") instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> im) items.add(ItemStack.deserialize((Map<String, Object>) im));
    }
}
