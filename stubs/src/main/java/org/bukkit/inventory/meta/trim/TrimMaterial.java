// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta.trim;

/**
 * Compared by key; only GOLD defined here.
 */
public final class TrimMaterial {
    public static final TrimMaterial GOLD = new TrimMaterial("gold");

    private final String key;

    TrimMaterial(String key) { this.key = key; }

    @Override public String toString() { return key; }
    @Override public boolean equals(Object o) { return o instanceof TrimMaterial t && t.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
}
