/*
 * Exercises spawners through the shared test server: placed() buys spawners with bananas in the
 * shop menu and sets one down at 2 65 0, and data() reads that spawner's stored entry back. Tests
 * act through the host with right-clicks, ticks, menu clicks, block breaks and spawns, then check
 * chat lines, menu titles, inventory slots and the stored entry. The two /spawner tests place and
 * register the block by hand, so they don't rely on the shop.
 */
package com.valriren;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.valriren.storage.SpawnerStorage;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Spawners: placing a tagged one, stacking, production, the loot menu, breaking, and spawn suppression. */
class SpawnerTest extends ServerTest {
    /** Alice buys two zombie spawners in the Banana Shop and places one at 2 65 0. */
    private StandinPlayer placed() {
        StandinPlayer a = join("Alice");
        // Ten bananas are granted first so the shop purchases can be paid for. The clicked slots
        // follow the shop's menu layout, so moving items in that menu breaks every test that calls
        // this helper.
        plugin.getBananaStorage().add(a.getUniqueId(), 10);
        run("Alice", "/bananashop");
        click("Alice", 13);
        click("Alice", 11);
        click("Alice", 11);
        host.close("Alice");
        host.place("Alice", 2, 65, 0);
        return a;
    }

    /**
     * The key is the world name and block coordinates joined by colons. It gives null once the
     * spawner is removed, as the break test checks.
     */
    private SpawnerStorage.SpawnerData data() { return plugin.getSpawnerStorage().getSpawners().get("world:2:65:0"); }

    @Test
    void placedSpawnerIsRegisteredAndStacks() {
        StandinPlayer a = placed();
        assertEquals(EntityType.ZOMBIE, data().type);
        // The second spawner is still held in slot 0, so this right-click merges it into the
        // placed one and leaves slot 0 empty.
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        assertEquals("Combined spawner. Count: 2", last(a));
        assertNull(a.getInventory().getItem(0));
    }

    @Test
    void productionFillsTheLootMenu() {
        StandinPlayer a = placed();
        host.tick(1200);
        assertEquals(java.util.List.of(new ItemStack(Material.ROTTEN_FLESH, 2)), data().produced);
        // Clearing slot 0 gets rid of the spare spawner. The right-click below then opens the loot
        // menu instead of stacking, and the collected flesh lands in slot 0.
        a.getInventory().setItem(0, null);
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        assertEquals("Spawner - 2,65,0 - 1", title(a));
        click("Alice", 0);
        assertTrue(last(a).startsWith("Click Collect All"), last(a));
        click("Alice", 49);
        assertEquals("Collected items from spawner.", last(a));
        assertEquals(new ItemStack(Material.ROTTEN_FLESH, 2), a.getInventory().getItem(0));
        assertTrue(data().produced.isEmpty());
    }

    @Test
    void brokenSpawnerDropsItselfWithItsCount() {
        StandinPlayer a = placed();
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.breakBlock("Alice", 2, 65, 0);
        assertNull(data());
        ItemStack drop = a.getWorld().dropped.get(0).item();
        assertEquals(Material.SPAWNER, drop.getType());
        assertEquals(2, drop.getAmount());
        assertEquals("ZOMBIE Spawner", name(drop));
    }

    @Test
    void vanillaSpawnsOfTheSameTypeAreSuppressed() {
        StandinPlayer a = placed();
        var w = a.getWorld();
        // With the last argument true, a zombie in the spawner's own column is refused. A skeleton
        // there, a zombie with false, and a zombie at x 8.5 all spawn.
        assertNull(host.spawn(EntityType.ZOMBIE, new Location(w, 2.5, 66, 0.5), true));
        assertNotNull(host.spawn(EntityType.SKELETON, new Location(w, 2.5, 66, 0.5), true));
        assertNotNull(host.spawn(EntityType.ZOMBIE, new Location(w, 2.5, 66, 0.5), false));
        assertNotNull(host.spawn(EntityType.ZOMBIE, new Location(w, 8.5, 66, 0.5), true));
    }

    @Test
    void spawnerCommandNeedsARegisteredSpawnerInSight() {
        StandinPlayer a = join("Alice");
        run("Alice", "/spawner");
        assertEquals("No spawner in sight within 6 blocks.", last(a));
        a.getWorld().getBlockAt(3, 65, 0).setType(Material.SPAWNER);
        host.look("Alice", 3, 65, 0);
        run("Alice", "/spawner");
        assertEquals("This spawner is not registered.", last(a));
    }

    @Test
    void spawnerCommandButtonCollects() {
        StandinPlayer a = join("Alice");
        a.getWorld().getBlockAt(2, 65, 0).setType(Material.SPAWNER);
        plugin.getSpawnerStorage().registerSpawner("world", 2, 65, 0, EntityType.ZOMBIE);
        // One produceAt call on a zombie spawner yields the two rotten flesh that slot 26 of the
        // /spawner menu then collects.
        plugin.getSpawnerStorage().produceAt(plugin.getSpawnerStorage().getSpawners().get("world:2:65:0"));
        host.look("Alice", 2, 65, 0);
        run("Alice", "/spawner");
        click("Alice", 26);
        assertEquals("Collected items from spawner.", last(a));
        assertEquals(new ItemStack(Material.ROTTEN_FLESH, 2), a.getInventory().getItem(0));
    }
}
