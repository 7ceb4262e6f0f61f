/*
 * Covers how the plugin moves players: homes and their colour menu, combat blocks, TPA, the random
 * teleport menus, the lobby countdown, dimension switches, duels and the practice arena. Each test
 * drives commands and menu clicks through the host and advances ticks where a teleport is delayed.
 * It then checks the world, the block position or the last chat line.
 */
package com.valriren;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Homes, TPA, random teleports, the lobby, dimension switches, duels and the practice arena. */
class TeleportTest extends ServerTest {
    private Location at(StandinPlayer p, double x, double z) { return new Location(p.getWorld(), x, 65, z); }

    @Test
    void homesMenuTeleportsAndRecolours() {
        StandinPlayer a = join("Alice");
        a.teleport(at(a, 30.5, 30.5));
        run("Alice", "/sethome base");
        a.teleport(at(a, 0, 0));
        run("Alice", "/home");
        assertEquals("Homes", title(a));
        assertEquals(Material.RED_BED, a.getOpenInventory().getTopInventory().getItem(0).getType());
        // A click with the flag true opens the colour picker, which is shown only after one tick.
        host.click("Alice", 0, true);
        host.tick(1);
        assertEquals("Pick Color - base", title(a));
        // slotOf finds the blue bed wherever the picker puts it, so the test doesn't depend on the
        // picker's layout.
        click("Alice", slotOf(a, Material.BLUE_BED));
        assertEquals(Material.BLUE_BED, plugin.getHomeColorStorage().getColor(a.getUniqueId(), "base"));
        run("Alice", "/home");
        click("Alice", 0);
        host.tick(200);
        assertEquals(30, a.getLocation().getBlockX());
    }

    @Test
    void combatBlocksTeleports() {
        StandinPlayer a = join("Alice");
        join("Bob");
        run("Alice", "/sethome base");
        // Bob's hit puts Alice in combat, and home, lobby and rtp each refuse with their own
        // message.
        host.hit("Bob", "Alice");
        run("Alice", "/home base");
        assertEquals("You cannot teleport while in combat.", last(a));
        run("Alice", "/lobby");
        assertEquals("You cannot go to the lobby while in combat!", last(a));
        run("Alice", "/rtp");
        click("Alice", 11);
        click("Alice", slotOf(a, Material.END_CRYSTAL));
        assertEquals("You are in combat and cannot RTP.", last(a));
    }

    @Test
    void tpaAutoAcceptAndDisabledDimensions() {
        // TPA state is kept in memory across the tests, so these players are met nowhere else.
        StandinPlayer a = join("Tina");
        StandinPlayer b = join("Tom");
        op("Olga");
        b.teleport(host.server.getWorld("world_nether").getSpawnLocation());
        // Disabling the nether also turns the portals flag off.
        run("Olga", "/dimension disable nether");
        assertFalse(plugin.isPortalsEnabled());
        run("Tina", "/tpa Tom");
        assertEquals("TPA to Nether is disabled.", last(a));
        plugin.getPlayerSettings().setTpaAuto(b.getUniqueId(), true);
        // Auto-accept does not get past the disabled nether, and Tina stays in the main world.
        run("Tina", "/tpa Tom");
        assertEquals("TPA to Nether is disabled.", last(a));
        assertEquals("world", a.getWorld().getName());
        run("Olga", "/dimension enable nether");
        run("Tina", "/tpa Tom");
        assertEquals("TPA auto-accepted by Tom", last(a));
        assertEquals("world_nether", a.getWorld().getName());
        // The two refused requests did not start a cooldown, since the third one went through.
        // Tina is on cooldown only after that successful request.
        run("Tina", "/tpa Tom");
        assertEquals("You are on TPA cooldown.", last(a));
    }

    @Test
    void rtpAnarchyLandsInsideTheConfiguredBox() {
        StandinPlayer a = join("Alice");
        run("Alice", "/rtp");
        assertEquals("Teleport - Dimension", title(a));
        // Slot 11 of the dimension menu opens the overworld list. Its lava bucket entry lands the
        // player within 2500 blocks of 0 0 on both axes, but not at block 0 0.
        click("Alice", 11);
        assertEquals("RTP - Overworld", title(a));
        click("Alice", slotOf(a, Material.LAVA_BUCKET));
        host.tick(200);
        assertTrue(last(a).startsWith("Teleported to"), last(a));
        assertTrue(Math.abs(a.getLocation().getX()) <= 2500 && Math.abs(a.getLocation().getZ()) <= 2500);
        assertFalse(a.getLocation().getBlockX() == 0 && a.getLocation().getBlockZ() == 0);
    }

    @Test
    void rtpRefusesADisabledEnd() {
        StandinPlayer a = join("Alice");
        plugin.setEndEnabled(false);
        run("Alice", "/rtp");
        // Slot 15 of the dimension menu leads to the end list, whose entry is refused while the
        // end is disabled.
        click("Alice", 15);
        click("Alice", slotOf(a, Material.OBSIDIAN));
        assertEquals("End teleports/rtp are currently disabled.", last(a));
    }

    @Test
    void lobbyCountsDownOncePerSecond() throws Exception {
        StandinPlayer a = join("Alice");
        run("Alice", "/lobby");
        assertTrue(last(a).startsWith("Lobby world not found."), last(a));
        // The command fails while the lobby world is missing, so Bob joins only after withLobby()
        // has created it.
        withLobby();
        a = join("Bob");
        a.teleport(host.server.getWorlds().get(0).getSpawnLocation());
        run("Bob", "/lobby");
        assertEquals("Teleporting to lobby in 10 seconds.", last(a));
        run("Bob", "/lobby");
        assertEquals("Teleport already in progress...", last(a));
        // The countdown is 10 seconds, or 200 ticks: at 170 ticks Bob is still in the main world,
        // and by 210 he is in the lobby.
        host.tick(170);
        assertEquals("world", a.getWorld().getName());
        host.tick(40);
        assertEquals("world_lobby", a.getWorld().getName());
        assertEquals("Welcome to the lobby!", last(a));
        run("Bob", "/lobby");
        assertEquals("You are already in the lobby.", last(a));
    }

    @Test
    void dimensionSwitchCancelsPortals() {
        StandinPlayer o = op("Olga");
        StandinPlayer a = join("Alice");
        run("Alice", "/dimension disable end");
        assertEquals("You don't have permission.", last(a));
        // With portals disabled, the portal leaves Alice in the main world. Once they are enabled,
        // it takes her to the nether.
        run("Olga", "/dimension disable portals");
        host.portal("Alice");
        assertEquals("world", a.getWorld().getName());
        run("Olga", "/dimension enable portals");
        host.portal("Alice");
        assertEquals("world_nether", a.getWorld().getName());
        run("Olga", "/dimension flip end");
        // The action flip is not accepted.
        assertEquals("Invalid action.", last(o));
    }

    @Test
    void duelQueueAndChallenge() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        run("Alice", "/duel");
        assertEquals("Joined the duel queue. Waiting for an opponent...", last(a));
        run("Bob", "/duel");
        assertTrue(said(a, "Duel started with Bob!"));
        // The queued duel puts the two players one block apart, with Alice standing on top of the
        // highest block.
        assertEquals(1.0, a.getLocation().distance(b.getLocation()), 0.01);
        assertEquals(a.getWorld().getHighestBlockYAt(a.getLocation().getBlockX(), a.getLocation().getBlockZ()) + 1, a.getLocation().getBlockY(), "feet on the top block");
        run("Alice", "/duel Bob");
        // Bob accepting a duel from Carol, who never joined, is refused because she is not online.
        run("Bob", "/duel accept Carol");
        assertEquals("Player 'Carol' is not online.", last(b));
        run("Alice", "/duel Alice");
        assertEquals("You can't duel yourself.", last(a));
    }

    @Test
    void arenaSwapsInTheKitAndBack() {
        StandinPlayer a = join("Alice");
        host.give("Alice", Material.DIAMOND, 5, null);
        // The practice kit is defined before Alice enters the arena. Arriving puts its iron sword
        // in slot 0, and going back to the main world restores the 5 diamonds.
        plugin.getKitStorage().defineNamedKit("practice", java.util.List.of(new ItemStack(Material.IRON_SWORD)));
        a.teleport(host.server.getWorld("world_arena").getSpawnLocation());
        assertTrue(said(a, "Welcome to the Practice Arena!"));
        assertEquals(Material.IRON_SWORD, a.getInventory().getItem(0).getType());
        a.teleport(host.server.getWorlds().get(0).getSpawnLocation());
        assertEquals(new ItemStack(Material.DIAMOND, 5), a.getInventory().getItem(0));
    }
}
