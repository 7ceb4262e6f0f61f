// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A boss bar shown to its players; the server prints its text to each when it is shown or changes. */
public class BossBar {
    private String title;
    private final BarColor color;
    private final BarStyle style;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style) { this.title = title; this.color = color; this.style = style; }

    public String getTitle() { return title; }

    public void setTitle(String t) {
        boolean changed = !t.equals(title);
        title = t;
        if (changed) for (Player p : players) show(p);
    }

    public void addPlayer(Player p) { if (!players.contains(p)) { players.add(p); show(p); } }
    public void removePlayer(Player p) { players.remove(p); }
    public void removeAll() { players.clear(); }

    private void show(Player p) { Bukkit.getServer().print("[" + p.getName() + "] bossbar: " + org.bukkit.ChatColor.stripColor(title)); }
}
