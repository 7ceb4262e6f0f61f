// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta.trim;

/**
 * Compared by key; only DUNE defined here.
 */
public final class TrimPattern {
    public static final TrimPattern DUNE = new TrimPattern("dune");

    private final String key;

    TrimPattern(String key) { this.key = key; }

    @Override public String toString() { return key; }
    @Override public boolean equals(Object o) { return o instanceof TrimPattern t && t.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
}
