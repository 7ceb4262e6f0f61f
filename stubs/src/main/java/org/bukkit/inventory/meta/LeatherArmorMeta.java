// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.Color;

public class LeatherArmorMeta extends ArmorMeta {
    private Color color;

    public void setColor(Color color) { this.color = color; }
    /**
     * Null until set here; Bukkit returns the default leather color instead.
     */
    public Color getColor() { return color; }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = super.serialize();
        if (color != null) m.put("color", color.asRGB());
        return m;
    }

    @Override
    protected void apply(Map<String, Object> m) {
        super.apply(m);
        if (m.get("color") instanceof Number n) color = Color.fromRGB(n.intValue());
    }
}
