// Part of the stand-in for the Paper server (stubs/).
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /**
     * Unlike Bukkit, channels outside 0-255 are not rejected.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color((red << 16) | (green << 8) | blue); }

    public static Color fromRGB(int rgb) { return new Color(rgb & 0xFFFFFF); }

    public int asRGB() { return rgb; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
}
