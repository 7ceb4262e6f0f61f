// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A section of a configuration tree: nested maps addressed by dotted paths, with defaults behind them. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> data;
    private final MemorySection root;
    private final String fullPath;

    protected MemorySection() { this.data = new LinkedHashMap<>(); this.root = this; this.fullPath = ""; }

    private MemorySection(Map<String, Object> data, MemorySection root, String fullPath) { this.data = data; this.root = root; this.fullPath = fullPath; }

    /** The configuration that answers for paths this one lacks (the root's), or null. */
    protected MemorySection defaults() { return root == this ? null : root.defaults(); }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(data, "", deep, keys);
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static void collect(Map<String, Object> m, String prefix, boolean deep, Set<String> out) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            out.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof Map) collect((Map<String, Object>) e.getValue(), prefix + e.getKey() + ".", true, out);
        }
    }

    @SuppressWarnings("unchecked")
    private Object raw(String path) {
        Object cur = data;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<String, Object>) cur).get(part);
        }
        return cur;
    }

    /**
     * An empty path gives null here unless a key "" exists, while Bukkit returns the section
     * itself.
     */
    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object v = raw(path);
        if (v == null) {
            MemorySection d = defaults();
            if (d != null) v = d.get(fullPath.isEmpty() ? path : fullPath + "." + path);
            if (v instanceof MemorySection s) v = s.data;
        }
        if (v instanceof Map) {
            String full = fullPath.isEmpty() ? path : fullPath + "." + path;
            return new MemorySection((Map<String, Object>) v, root, full);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> cur = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                cur.put(parts[i], next);
            }
            cur = (Map<String, Object>) next;
        }
        String last = parts[parts.length - 1];
        if (value == null) cur.remove(last);
        else if (value instanceof MemorySection s) cur.put(last, s.data);
        else cur.put(last, value instanceof List<?> l ? new ArrayList<>(l) : value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        // Only strings, numbers and booleans become text here; Bukkit's getString gives the
        // toString of any non-null value, a list included.
        return v instanceof String || v instanceof Number || v instanceof Boolean ? v.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack i ? i : null; }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean) out.add(o.toString());
        }
        return out;
    }
}
