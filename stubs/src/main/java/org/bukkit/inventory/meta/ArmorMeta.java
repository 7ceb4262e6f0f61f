// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.inventory.meta.trim.ArmorTrim;

/**
 * Saves the trim under "trim" as its material:pattern text.
 */
public class ArmorMeta extends ItemMeta {
    private ArmorTrim trim;

    public void setTrim(ArmorTrim trim) { this.trim = trim; }
    public ArmorTrim getTrim() { return trim; }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = super.serialize();
        if (trim != null) m.put("trim", trim.toString());
        return m;
    }

    @Override
    protected void apply(Map<String, Object> m) {
        super.apply(m);
        if (m.get("trim") instanceof String s) trim = ArmorTrim.fromString(s);
    }
}
