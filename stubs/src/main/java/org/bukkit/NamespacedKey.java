// Part of the stand-in for the Paper server (stubs/).
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    private NamespacedKey(String namespace, String key, boolean raw) { this.namespace = namespace; this.key = key; }

    /** Reads "namespace:key" back. */
    public static NamespacedKey fromString(String s) {
        // A string with no colon throws here; Bukkit gives it the minecraft namespace.
        int i = s.indexOf(':');
        return new NamespacedKey(s.substring(0, i), s.substring(i + 1), true);
    }

    @Override public String toString() { return namespace + ":" + key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
