// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import net.kyori.adventure.text.Component;

public class Objective {
    private final String name;
    private final Component displayName;
    private DisplaySlot slot;
    private NumberFormat numberFormat;
    private final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(String name, Component displayName) { this.name = name; this.displayName = displayName; }

    public String getName() { return name; }
    public DisplaySlot getDisplaySlot() { return slot; }
    /**
     * Other objectives keep this slot here; in Bukkit, setting a slot takes it from the objective
     * that held it.
     */
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public void numberFormat(NumberFormat format) { numberFormat = format; }
    public Score getScore(String entry) { return scores.computeIfAbsent(entry, Score::new); }

    /** The set scores, highest first, as the sidebar shows them. */
    public List<Score> getSortedScores() {
        List<Score> l = new ArrayList<>();
        for (Score s : scores.values()) if (s.isScoreSet()) l.add(s);
        l.sort(Comparator.comparingInt(Score::getScore).reversed());
        return l;
    }
}
