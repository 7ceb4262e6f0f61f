// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/** The meta of a shulker box (its contents) or a spawner (its mob). */
public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    BlockStateMeta(Material type) { state = BlockState.of(type, null); }

    public BlockState getBlockState() { return state.copy(); }
    /**
     * Any state is taken here; Bukkit throws IllegalArgumentException when the state does not suit
     * the item's material.
     */
    public void setBlockState(BlockState s) { state = s.copy(); }

    @Override
    public BlockStateMeta clone() { BlockStateMeta c = (BlockStateMeta) super.clone(); c.state = state.copy(); return c; }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> serialize() {
        Map<String, Object> m = super.serialize();
        if (state instanceof CreatureSpawner cs) m.put("spawned", cs.getSpawnedType().name());
        if (state instanceof ShulkerBox sb) {
            List<Object> items = new ArrayList<>();
            for (ItemStack it : sb.getInventory().getContents()) items.add(it == null ? null : it.serialize());
            if (items.stream().anyMatch(o -> o != null)) m.put("items", items);
        }
        return m;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void apply(Map<String, Object> m) {
        super.apply(m);
        if (state instanceof CreatureSpawner cs && m.get("spawned") instanceof String s) cs.setSpawnedType(EntityType.valueOf(s));
        if (state instanceof ShulkerBox sb && m.get("items") instanceof List<?> l) {
            for (int i = 0; i < l.size() && i < 27; i++) {
                if (l.get(i) instanceof Map<?, ?> im) sb.getInventory().setItem(i, ItemStack.deserialize((Map<String, Object>) im));
            }
        }
    }
}
