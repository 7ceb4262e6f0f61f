// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta.trim;

/**
 * Equality and hashing go through the material:pattern string that fromString parses back.
 */
public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) { this.material = material; this.pattern = pattern; }

    public TrimMaterial getMaterial() { return material; }
    public TrimPattern getPattern() { return pattern; }

    @Override public String toString() { return material + ":" + pattern; }

    public static ArmorTrim fromString(String s) {
        String[] p = s.split(":");
        return new ArmorTrim(new TrimMaterial(p[0]), new TrimPattern(p[1]));
    }

    @Override public boolean equals(Object o) { return o instanceof ArmorTrim t && t.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
