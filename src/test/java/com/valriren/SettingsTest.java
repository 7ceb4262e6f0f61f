/*
 * Tests the per-player settings menu, the sidebar and tab list it controls, and chat hiding. Each
 * toggle is a click on a fixed slot of the Settings menu, and the result is read back from the
 * player's effects, sidebar lines, list name, display name or received chat.
 */
package com.valriren;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Settings menus, the sidebar and tab list, and chat filtering. */
class SettingsTest extends ServerTest {
    /**
     * Sidebar lines are trimmed so padding does not affect comparisons.
     */
    private static List<String> sidebar(StandinPlayer p) { return Host.sidebar(p).stream().map(String::trim).toList(); }

    @Test
    void sidebarAndTabListShowThePlayersNumbers() {
        // A balance of 12.5 shows as "$ 12.50" with 3 bananas, after 20 ticks let the sidebar
        // refresh.
        StandinPlayer a = rich("Alice", 12.5);
        plugin.getBananaStorage().add(a.getUniqueId(), 3);
        host.tick(20);
        assertEquals(List.of("$ 12.50", "★ 0 kills", "✗ 0 deaths", "◆ 3 bananas", "● 0s", "─────────────", "♦ No Team"), sidebar(a));
        assertEquals("Ping: 0ms", ((net.kyori.adventure.text.TextComponent) a.listFooter).content());
        assertEquals("Alice [0ms]", ChatColor.stripColor(a.getPlayerListName()));
    }

    @Test
    void togglesChangeWhatThePlayerGets() {
        StandinPlayer a = join("Alice");
        run("Alice", "/settings");
        // Slot 1 toggles night vision while the Settings menu stays open.
        click("Alice", 1);
        assertTrue(a.effects.containsKey(PotionEffectType.NIGHT_VISION));
        assertEquals("Settings", title(a));
        click("Alice", 1);
        assertFalse(a.effects.containsKey(PotionEffectType.NIGHT_VISION));
        // Slot 5 hides the sidebar, and a second click brings it back.
        click("Alice", 5);
        assertTrue(sidebar(a).isEmpty());
        click("Alice", 5);
        assertFalse(sidebar(a).isEmpty());
        // Slot 14 drops the ping suffix from the list name by the next refresh within 100 ticks.
        click("Alice", 14);
        host.tick(100);
        assertEquals("Alice", ChatColor.stripColor(a.getPlayerListName()));
        click("Alice", 7);
        assertTrue(plugin.getPlayerSettings().isShowCoordinates(a.getUniqueId()));
    }

    @Test
    void scoreboardSettingsHideALine() {
        StandinPlayer a = join("Alice");
        run("Alice", "/settings");
        // Slot 22 opens the scoreboard settings, slot 3 there hides the money line, and slot 22
        // returns to Settings.
        click("Alice", 22);
        assertEquals("Scoreboard Settings", title(a));
        click("Alice", 3);
        assertFalse(sidebar(a).stream().anyMatch(l -> l.startsWith("$")), sidebar(a).toString());
        click("Alice", 22);
        assertEquals("Settings", title(a));
    }

    @Test
    void hideChatDropsMessagesToThatPlayer() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        run("Bob", "/settings");
        // Bob hides chat with slot 19, and the sender still sees her own line.
        click("Bob", 19);
        host.chat("Alice", "hello");
        assertEquals("<Alice> hello", last(a));
        assertFalse(said(b, "hello"));
    }

    @Test
    void nickIsForOpsAndMasksTheName() {
        StandinPlayer o = op("Olga");
        StandinPlayer a = join("Alice");
        run("Alice", "/settings");
        // Non-operators get no item in slot 25, while Olga's click there masks her name as
        // "Player" and a second click restores it.
        assertNull(a.getOpenInventory().getTopInventory().getItem(25));
        run("Olga", "/settings");
        click("Olga", 25);
        assertEquals("Player", ChatColor.stripColor(o.getDisplayName()));
        click("Olga", 25);
        assertEquals("Olga", ChatColor.stripColor(o.getDisplayName()));
    }
}
