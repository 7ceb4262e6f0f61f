// Part of the stand-in for the Paper server (stubs/).
package org.bukkit;

public class WorldCreator {
    private final String name;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }

    public World createWorld() { return Bukkit.createWorld(this); }
}
