// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

/** The enchantments, by their names. */
public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    static {
        // Only these seven names are known here, so any other enchantment name gives null, though
        // the server knows it.
        for (String n : new String[]{"DURABILITY", "MENDING", "DIG_SPEED", "DAMAGE_ALL", "SWEEPING_EDGE",
                "PROTECTION_ENVIRONMENTAL", "PROTECTION_EXPLOSIONS"}) BY_NAME.put(n, new Enchantment(n));
    }

    private final String name;

    private Enchantment(String name) { this.name = name; }

    public String getName() { return name; }

    public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }

    @Override public String toString() { return "Enchantment[" + name + "]"; }
}
