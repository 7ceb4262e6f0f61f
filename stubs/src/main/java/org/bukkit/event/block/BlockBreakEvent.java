// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class BlockBreakEvent extends CancellableEvent {
    private final Block block;
    private final Player player;
    private boolean dropItems = true;
    private int exp;

    public BlockBreakEvent(Block block, Player player) { this.block = block; this.player = player; }

    public Block getBlock() { return block; }
    public Player getPlayer() { return player; }
    public void setDropItems(boolean drop) { dropItems = drop; }
    public boolean isDropItems() { return dropItems; }
    /**
     * The value is only stored; nothing here reads it back, where the server has getExpToDrop.
     */
    public void setExpToDrop(int exp) { this.exp = exp; }
}
