// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Keeps only the owner's UUID, so each get looks the player up anew.
 */
public class SkullMeta extends ItemMeta {
    private UUID owner;

    public boolean setOwningPlayer(OfflinePlayer p) { owner = p == null ? null : p.getUniqueId(); return true; }
    public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = super.serialize();
        if (owner != null) m.put("skull-owner", owner.toString());
        return m;
    }

    @Override
    protected void apply(Map<String, Object> m) {
        super.apply(m);
        if (m.get("skull-owner") instanceof String s) owner = UUID.fromString(s);
    }
}
