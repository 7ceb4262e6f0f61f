// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** A configuration kept as YAML; an item is kept as a map marked "==: ItemStack". */
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM = "ItemStack";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (file.exists()) c.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0; ) sb.append(buf, 0, n);
            c.loadFromString(sb.toString());
        } catch (Exception e) {
            System.err.println("Cannot load configuration: " + e);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    public void loadFromString(String text) {
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        data.clear();
        // A root that is not a map, such as a list or a plain value, leaves the configuration
        // empty here, where the server throws InvalidConfigurationException.
        if (root instanceof Map<?, ?> m) data.putAll((Map<String, Object>) fromYaml(m));
    }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        return data.isEmpty() ? "" : new Yaml(o).dump(toYaml(data));
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object v) {
        if (v instanceof Map<?, ?> m) {
            if (ITEM.equals(m.get("=="))) return ItemStack.deserialize((Map<String, Object>) m);
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(String.valueOf(k), fromYaml(x)));
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object x : l) out.add(fromYaml(x));
            return out;
        }
        return v;
    }

    private static Object toYaml(Object v) {
        if (v instanceof ItemStack it) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("==", ITEM);
            m.putAll(it.serialize());
            return m;
        }
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(String.valueOf(k), toYaml(x)));
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object x : l) out.add(toYaml(x));
            return out;
        }
        if (v instanceof Float f) return f.doubleValue();
        if (v instanceof Enum<?> e) return e.name();
        return v;
    }
}
