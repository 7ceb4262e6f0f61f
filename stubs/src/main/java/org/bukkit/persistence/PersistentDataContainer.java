// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public boolean has(NamespacedKey key, PersistentDataType<?, ?> type) { return type.getComplexType().isInstance(values.get(key)); }

    /**
     * A value of another type gives null here; Bukkit throws IllegalArgumentException.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    public void remove(NamespacedKey key) { values.remove(key); }

    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() { PersistentDataContainer c = new PersistentDataContainer(); c.values.putAll(values); return c; }

    public Map<String, Object> serialize() {
        Map<String, Object> m = new TreeMap<>();
        values.forEach((k, v) -> m.put(k.toString(), v));
        return m;
    }

    public static PersistentDataContainer deserialize(Map<String, Object> m) {
        PersistentDataContainer c = new PersistentDataContainer();
        m.forEach((k, v) -> c.values.put(NamespacedKey.fromString(k), v));
        return c;
    }
}
