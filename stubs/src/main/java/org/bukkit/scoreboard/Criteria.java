// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.scoreboard;

public final class Criteria {
    public static final Criteria DUMMY = new Criteria("dummy");

    private final String name;

    private Criteria(String name) { this.name = name; }
}
