/*
 * Covers what happens around joining and quitting: kills, deaths and playtime in the stats store,
 * combat tags and their quit penalty, rank styling of names, and returning lobby players to the
 * lobby. Playtime is derived from the session start times the plugin keeps per player and is saved
 * on quit or restart.
 */
package com.valriren;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Joining and quitting, stats, combat tags, ranks and the info commands. */
class PlayerTest extends ServerTest {
    @Test
    void deathsKillsAndPlaytimeAreCounted() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        host.die("Bob", "Alice");
        assertEquals(1, plugin.getPlayerStats().getKills(a.getUniqueId()));
        assertEquals(1, plugin.getPlayerStats().getDeaths(b.getUniqueId()));
        // Moving the session start 90.5 s back shows 90 whole seconds, and quitting saves the same
        // 90.
        plugin.sessionStartTimes.put(a.getUniqueId(), System.currentTimeMillis() - 90_500);
        assertEquals(90, plugin.getDisplayPlaytime(a.getUniqueId()));
        host.quit("Alice");
        assertEquals(90, plugin.getPlayerStats().getPlaytime(a.getUniqueId()));
    }

    @Test
    void playtimeOfAPlayerOnlineAtAStopIsKeptAndCountsOn() throws Exception {
        StandinPlayer a = join("Alice");
        // Restarting while Alice is online saves her 90 seconds and opens a new session for her.
        plugin.sessionStartTimes.put(a.getUniqueId(), System.currentTimeMillis() - 90_500);
        restart();
        assertEquals(90, plugin.getPlayerStats().getPlaytime(a.getUniqueId()));
        assertTrue(plugin.sessionStartTimes.containsKey(a.getUniqueId()));
    }

    @Test
    void combatTagAndTheCombatLogPenalty() {
        StandinPlayer a = join("Alice");
        join("Bob");
        host.give("Alice", Material.DIAMOND, 2, null);
        // Bob's hit tags Alice, and after 20 ticks her action bar reads "Combat:"; quitting while
        // tagged drops her two diamonds and counts a death.
        host.hit("Bob", "Alice");
        assertTrue(plugin.getCombatListener().isInCombat(a.getUniqueId()));
        host.tick(20);
        assertTrue(a.actionBars.get(a.actionBars.size() - 1).startsWith("Combat: "), a.actionBars.toString());
        host.quit("Alice");
        assertTrue(a.getWorld().dropped.stream().anyMatch(d -> d.item().equals(new ItemStack(Material.DIAMOND, 2))));
        assertEquals(1, plugin.getPlayerStats().getDeaths(a.getUniqueId()));
    }

    @Test
    void rankStylesNamesOnJoinAndAfterChange() {
        StandinPlayer o = op("Olga");
        StandinPlayer a = join("Alice");
        // Alice is not an operator, so she cannot set ranks.
        run("Alice", "/rank owner Alice");
        assertEquals("No permission", last(a));
        run("Olga", "/rank owner Alice");
        assertEquals("Set rank of Alice to owner", last(o));
        // The trailing ping suffix " [Nms]" is stripped before the list name is compared.
        assertEquals("[OWNER] Alice", ChatColor.stripColor(a.getPlayerListName()).replaceAll(" \\[\\d+ms]$", ""));
        host.quit("Alice");
        a = join("Alice");
        // After a rejoin the owner rank adds a ✦ to the display name.
        assertEquals("Alice ✦", ChatColor.stripColor(a.getDisplayName()));
        run("Olga", "/rank remove Alice");
        assertEquals("Removed rank from Alice", last(o));
        // An unknown rank is refused with the list of valid ones.
        run("Olga", "/rank king Alice");
        assertEquals("Invalid rank. Valid: owner, media, staff, remove", last(o));
    }

    @Test
    void quittingInTheLobbyBringsThePlayerBackThere() throws Exception {
        // Once the lobby world exists, a first join lands there; quitting in the main world
        // rejoins there, while quitting in the lobby returns the player to the lobby.
        withLobby();
        StandinPlayer a = join("Alice");
        assertEquals("world_lobby", a.getWorld().getName());
        a.teleport(host.server.getWorlds().get(0).getSpawnLocation());
        host.quit("Alice");
        a = join("Alice");
        assertEquals("world", a.getWorld().getName());
        a.teleport(host.server.getWorld("world_lobby").getSpawnLocation());
        host.quit("Alice");
        a = join("Alice");
        assertEquals("world_lobby", a.getWorld().getName());
    }

    @Test
    void infoCommands() {
        StandinPlayer a = join("Alice");
        run("Alice", "/rules");
        // The rules are a header plus four lines, five messages in all.
        assertEquals("Server Rules:", a.messages.get(0));
        assertEquals(5, a.messages.size());
        // The console may run /rules too, and stop() fails the test on any server error.
        host.consoleCommand("/rules");
        a.messages.clear();
        run("Alice", "/bananasnpabout");
        assertTrue(said(a, "/sethome <name>"));
        assertTrue(said(a, "/afkstop"));
    }

    @Test
    void practiceKillsShowAsACount() {
        StandinPlayer a = join("Alice");
        plugin.getPlayerStats().addPracticeKill(a.getUniqueId());
        run("Alice", "/leaderboards");
        // Slot 50 switches the leaderboard to practice kills, read from the first line of the
        // first item's lore.
        click("Alice", 50);
        assertEquals("Practice Kills: 1", org.bukkit.ChatColor.stripColor(lore(a.getOpenInventory().getTopInventory().getItem(0)).get(0)));
    }
}
