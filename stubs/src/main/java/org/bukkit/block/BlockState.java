// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    /** The state of a block of this type: a spawner or shulker box gets its own kind. */
    public static BlockState of(Material type, Block block) {
        if (type == Material.SPAWNER) return new CreatureSpawner();
        if (type == Material.SHULKER_BOX) return new ShulkerBox();
        return new BlockState();
    }

    public BlockState copy() { return this; }
}
