/*
 * Checks the main plugin class's own commands and timed behaviour by acting as players and then
 * reading positions, chat, captured server output and the plugin's stores. Teleport requests go
 * through TpaManager, delayed teleports block other teleports until they finish, the coordinates
 * boss bar refreshes on ticks, and a restart must bring back money, bananas, bounties, homes and
 * kit blocks from disk.
 */
package com.valriren;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import com.valriren.storage.TpaManager;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of the main class: its own commands, the delayed teleport, the boss bar, milestones, restarts. */
class MainClassTest extends ServerTest {
    @Test
    void tpacceptBringsTheRequesterAndRefusesWithoutARequest() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        // Bob stands at x 40.5, so Alice's arrival shows as block X 40.
        b.teleport(new org.bukkit.Location(b.getWorld(), 40.5, 65, 40.5));
        // Accepting before any request exists is refused.
        run("Bob", "/tpaccept Alice");
        assertEquals("No pending teleport request from Alice.", last(b));
        run("Alice", "/tpa Bob");
        assertTrue(said(b, "Type /tpaccept Alice"));
        run("Bob", "/tpaccept Alice");
        assertEquals(40, a.getLocation().getBlockX());
        assertEquals("TPA accepted by Bob", last(a));
        // Accepting consumes the request.
        assertFalse(TpaManager.hasRequest(a.getUniqueId(), b.getUniqueId()));
    }

    @Test
    void tpacceptInTheNetherLandsOnTheFloorUnderTheRoof() {
        StandinPlayer e = join("Eve");
        StandinPlayer d = join("Dave");
        var nether = host.server.getWorld("world_nether");
        d.teleport(nether.getSpawnLocation());
        // Netherrack at y 127 acts as a roof, and Eve must land at block Y 65 under it, not on top
        // of it.
        nether.setTypeAt(0, 127, 0, Material.NETHERRACK);
        run("Eve", "/tpa Dave");
        run("Dave", "/tpaccept Eve");
        assertEquals("world_nether", e.getWorld().getName());
        assertEquals(65, e.getLocation().getBlockY());
    }

    @Test
    void afkstopEndsAfk() {
        StandinPlayer a = join("Alice");
        run("Alice", "/afk");
        // A second /afk while already AFK is refused.
        run("Alice", "/afk");
        assertEquals("You are already AFK.", last(a));
        run("Alice", "/afkstop");
        assertEquals("You are no longer AFK.", last(a));
        run("Alice", "/afk");
        assertEquals("You are now AFK. Use /afkstop to stop.", last(a));
        run("Alice", "/afkstop");
    }

    @Test
    void sethomeAndDelhome() {
        StandinPlayer a = join("Alice");
        run("Alice", "/sethome base");
        assertTrue(plugin.getHomes().getHomes(a.getUniqueId()).containsKey("base"));
        run("Alice", "/delhome base");
        assertEquals("Home 'base' deleted.", last(a));
        run("Alice", "/delhome base");
        assertEquals("No such home.", last(a));
        // Without a name the usage line is sent back.
        run("Alice", "/sethome");
        assertEquals("/sethome <name>", last(a));
    }

    @Test
    void delayedTeleportWaitsAndMarksThePlayer() {
        StandinPlayer a = join("Alice");
        run("Alice", "/sethome base");
        // The home is at spawn, so moving to x 100 makes the later teleport visible.
        a.teleport(new org.bukkit.Location(a.getWorld(), 100, 65, 100));
        run("Alice", "/home base");
        assertTrue(plugin.isTeleporting(a.getUniqueId()));
        // Any other teleport is refused while one is pending.
        run("Alice", "/rtp");
        assertEquals("You already have a teleport in progress.", last(a));
        // After the command's own tick plus 190 more, Alice is still at x 100; ten further ticks
        // complete the move, so the delay ends between those points.
        host.tick(190);
        assertEquals(100, a.getLocation().getBlockX());
        host.tick(10);
        assertEquals(0, a.getLocation().getBlockX());
        assertFalse(plugin.isTeleporting(a.getUniqueId()));
    }

    @Test
    void coordinatesBossBarFollowsThePlayer() {
        StandinPlayer a = join("Alice");
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Server output is collected, and boss bar text appears there as lines of the form
        // "[Alice] bossbar: ...".
        host.server.setOutput(shown::add);
        run("Alice", "/show coordinates");
        a.teleport(new org.bukkit.Location(a.getWorld(), 12, 70, -7));
        // Twenty ticks let the bar refresh, and it shows block coordinates, with -7 kept negative.
        host.tick(20);
        assertEquals("[Alice] bossbar: X: 12  Y: 70  Z: -7", shown.get(shown.size() - 1));
        run("Alice", "/show coordinates");
        assertEquals("Coordinate display disabled.", last(a));
        a.teleport(new org.bukkit.Location(a.getWorld(), 1, 70, 1));
        // Once the display is disabled, the next 20 ticks add no output.
        int before = shown.size();
        host.tick(20);
        assertEquals(before, shown.size());
    }

    @Test
    void findSafeLocationStandsOnTheTopBlock() {
        var w = host.server.getWorlds().get(0);
        w.getBlockAt(5, 80, 5).setType(Material.STONE);
        // With stone at y 80, the safe spot is one block above it, and a null world gives null.
        assertEquals(81, plugin.findSafeLocation(w, 5, 5).getBlockY());
        assertNull(plugin.findSafeLocation(null, 0, 0));
    }

    @Test
    void killMilestoneIsToldOnceAndRecorded() {
        StandinPlayer a = join("Alice");
        join("Bob");
        // Nine kills are added directly, so the tenth, from the death event, reaches the 10-kill
        // milestone.
        for (int i = 0; i < 9; i++) plugin.getPlayerStats().addKill(a.getUniqueId());
        host.die("Bob", "Alice");
        assertTrue(said(a, "Milestone: 10 kills!"));
        assertEquals(10, plugin.getPlayerStats().getLastMilestoneKills(a.getUniqueId()));
        // Messages are cleared so the eleventh kill can be checked for a repeated milestone.
        a.messages.clear();
        host.die("Bob", "Alice");
        assertFalse(said(a, "Milestone"));
    }

    @Test
    void dataIsKeptOverARestart() throws Exception {
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        // Alice is given 500, and the 50 bounty comes out of her balance, which leaves 450 after
        // the restart.
        run("Alice", "/money money Alice 500");
        run("Alice", "/money bananas Alice 7");
        run("Alice", "/bounty Bob 50");
        run("Alice", "/sethome base");
        // The kit block entry is put straight into the map to check that it is saved too.
        plugin.getKitBlocks().put("world:1:65:1", new com.valriren.storage.KitBlockEntry(2, a.getUniqueId(), 5L));
        restart();
        assertEquals(450.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(7, plugin.getBananaStorage().get(a.getUniqueId()));
        assertEquals(50.0, plugin.getBountyStorage().getBounty(b.getUniqueId()));
        assertNotEquals(null, plugin.getHomes().parseLocation(plugin.getHomes().getHomes(a.getUniqueId()).get("base")));
        assertEquals(2, plugin.getKitBlocks().get("world:1:65:1").level);
    }
}
