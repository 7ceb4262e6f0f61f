// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private ChatColor color;
    private String prefix = "";
    private String suffix = "";

    Team(Scoreboard board, String name) { this.board = board; this.name = name; }

    public String getName() { return name; }
    /** An entry is in one team per scoreboard: it leaves the one it was in. */
    public void addEntry(String e) {
        Team old = board.getEntryTeam(e);
        if (old != null) old.removeEntry(e);
        entries.add(e);
    }
    public boolean removeEntry(String e) { return entries.remove(e); }
    public boolean hasEntry(String e) { return entries.contains(e); }
    public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
    public void setColor(ChatColor c) { color = c; }
    public ChatColor getColor() { return color; }
    public void setPrefix(String p) { prefix = p; }
    public String getPrefix() { return prefix; }
    public void setSuffix(String s) { suffix = s; }
    public String getSuffix() { return suffix; }
}
