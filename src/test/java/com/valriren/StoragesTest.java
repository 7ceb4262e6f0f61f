/*
 * Reaches each storage through the commands and events that use it: bananas earned from kills and
 * spent in the shop, bounties, homes, lobby items and inventory swaps. Several tests call
 * restart() and read the storage again, which checks that the data survives a save and a load. One
 * test writes teams.yml itself between disabling and loading the plugin, so the plugin starts with
 * a team home in an unloaded world.
 */
package com.valriren;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import com.valriren.listeners.LobbyListener;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The storages that were missing, reached from their callers. */
class StoragesTest extends ServerTest {
    @Test
    void bananasEarnedByAKillAreSpentInTheBananaShop() {
        StandinPlayer a = join("Alice");
        join("Bob");
        // Bob dies to Alice four times, and the total of 12 means 3 bananas per kill.
        for (int i = 0; i < 4; i++) host.die("Bob", "Alice");
        assertEquals(12, plugin.getBananaStorage().get(a.getUniqueId()));
        run("Alice", "/bananashop");
        click("Alice", 11);
        // The Bananahoe costs 10: the balance drops from 12 to 2, and the refused second purchase
        // leaves it at 2.
        click("Alice", 14);
        assertEquals("Purchased Bananahoe.", last(a));
        assertEquals(2, plugin.getBananaStorage().get(a.getUniqueId()));
        click("Alice", 14);
        assertEquals("Not enough bananas.", last(a));
        assertEquals(2, plugin.getBananaStorage().get(a.getUniqueId()));
    }

    @Test
    void bountyIsPlacedAddedUpAndCollected() {
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        StandinPlayer c = join("Carol");
        run("Alice", "/money money Alice 100");
        run("Alice", "/bounty Bob 30");
        run("Alice", "/bounty Bob 20");
        assertEquals(50.0, plugin.getBountyStorage().getBounty(b.getUniqueId()));
        // Alice started with 100 and has spent 30 plus 20, so 50 is left and 80 is refused.
        run("Alice", "/bounty Bob 80");
        assertEquals("You don't have enough money.", last(a));
        // Carol kills Bob and gets the whole 50 paid into her balance. The bounty on Bob goes back
        // to 0.
        host.die("Bob", "Carol");
        assertTrue(said(c, "You collected a bounty of $50.00 for killing Bob"));
        assertEquals(50.0, plugin.getEconomy().getBalance(c.getUniqueId()));
        assertEquals(0.0, plugin.getBountyStorage().getBounty(b.getUniqueId()));
    }

    @Test
    void homeIsSetAndUsedAndAnUnloadedWorldIsInvalid() {
        StandinPlayer a = join("Alice");
        a.teleport(new org.bukkit.Location(a.getWorld(), 30.5, 65, 30.5));
        run("Alice", "/sethome base");
        a.teleport(new org.bukkit.Location(a.getWorld(), 0, 65, 0));
        run("Alice", "/home base");
        // The position is checked only after 200 ticks, so any teleport delay up to that still
        // passes.
        host.tick(200);
        assertEquals(30, a.getLocation().getBlockX());
        assertEquals("Teleported to home 'base'.", last(a));
        run("Alice", "/home nowhere");
        assertEquals("No such home.", last(a));
        // A world name followed by five numbers gives null when that world isn't loaded. A string
        // that doesn't parse gives null as well.
        assertNull(plugin.getHomes().parseLocation("world_gone,1,2,3,0,0"));
        assertNull(plugin.getHomes().parseLocation("garbage"));
    }

    @Test
    void lobbyJoinGivesRankItemsThatCannotBeSold() throws Exception {
        withLobby();
        StandinPlayer a = op("Alice");
        assertEquals("world_lobby", a.getWorld().getName());
        var tag = a.getInventory().getItem(0);
        assertEquals(Material.NAME_TAG, tag.getType());
        assertTrue(LobbyListener.isLobbyItem(tag));
        assertFalse(LobbyListener.isLobbyItem(null));
        // A plain name tag is not a lobby item, so the check looks at more than the material.
        assertFalse(LobbyListener.isLobbyItem(new org.bukkit.inventory.ItemStack(Material.NAME_TAG)));
        run("Alice", "/sell hand");
        assertEquals("Lobby items cannot be sold.", last(a));
        run("Alice", "/sell only");
        assertEquals("Lobby items cannot be sold.", last(a));
        run("Alice", "/ah sell 5");
        assertEquals("Lobby items cannot be listed on the Auction House.", last(a));
    }

    @Test
    void lobbyWorldChangesStoreAndGiveBackTheInventory() throws Exception {
        withLobby();
        StandinPlayer a = join("Alice");
        var world = host.server.getWorld("world").getSpawnLocation();
        var lobby = host.server.getWorld("world_lobby").getSpawnLocation();
        a.teleport(world);
        assertNull(a.getInventory().getItem(0));
        host.give("Alice", Material.DIAMOND, 5, null);
        a.teleport(lobby);
        assertTrue(LobbyListener.isLobbyItem(a.getInventory().getItem(0)));
        // In the lobby, lobby items replace the diamonds. Leaving through the arena and then going
        // to the main world restores the 5 diamonds, and a second round trip does not carry the
        // lobby items out.
        assertNull(a.getInventory().getItem(1));
        a.teleport(host.server.getWorld("world_arena").getSpawnLocation());
        a.teleport(world);
        assertEquals(5, a.getInventory().getItem(0).getAmount());
        a.teleport(lobby);
        a.teleport(world);
        assertEquals(Material.DIAMOND, a.getInventory().getItem(0).getType());
        assertNull(a.getInventory().getItem(1));
    }

    @Test
    void storagesKeepTheirDataOverARestart() throws Exception {
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        plugin.getBananaStorage().add(a.getUniqueId(), 9);
        // Adding 9 and then -4 leaves 5. Withdrawing 6 fails without taking anything, which the
        // check after the restart confirms.
        plugin.getBananaStorage().add(a.getUniqueId(), -4);
        assertFalse(plugin.getBananaStorage().withdraw(a.getUniqueId(), 6));
        plugin.getBountyStorage().addBounty(b.getUniqueId(), 12.5);
        run("Alice", "/sethome one");
        run("Alice", "/sethome two");
        restart();
        assertEquals(5, plugin.getBananaStorage().get(a.getUniqueId()));
        assertEquals(12.5, plugin.getBountyStorage().getAllBounties().get(b.getUniqueId()));
        // Copying the key set into a list makes the comparison also check that the homes come back
        // in the order they were set.
        assertEquals(java.util.List.of("one", "two"), new java.util.ArrayList<>(plugin.getHomes().getHomes(a.getUniqueId()).keySet()));
    }

    @Test
    void aTeamHomeInAWorldNotLoadedDoesNotStopTheSave() throws Exception {
        StandinPlayer a = join("Alice");
        host.disable();
        // With the plugin disabled, teams.yml is written with a team Reds whose home names a world
        // that isn't loaded, and the plugin is then loaded from that file. The new team Blues must
        // still be there after a restart.
        java.nio.file.Files.writeString(new java.io.File(plugin.getDataFolder(), "teams.yml").toPath(),
                "teams:\n  Reds:\n    owner: " + java.util.UUID.randomUUID() + "\n    home:\n      world: gone\n      x: 1.0\n");
        plugin = (BananasPlugin) host.load(getClass().getClassLoader());
        run("Alice", "/team create Blues");
        restart();
        assertNotNull(plugin.getTeamStorage().getTeam("Blues"));
    }

    @Test
    void statsWithoutKillsSurviveASave() throws Exception {
        StandinPlayer a = join("Alice");
        // A death with no killer still counts, so Alice's stats are saved with one death and one
        // practice death but no kills.
        host.die("Alice", null);
        plugin.getPlayerStats().addPracticeDeath(a.getUniqueId());
        restart();
        assertEquals(1, plugin.getPlayerStats().getDeaths(a.getUniqueId()));
        assertEquals(1, plugin.getPlayerStats().getPracticeDeaths(a.getUniqueId()));
    }
}
