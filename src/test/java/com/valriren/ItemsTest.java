/*
 * Tests the Banana Compass, Bananabucket and Bananasword through movement, clicks, entity use and
 * deaths. The compass is read from the player's compass target and action-bar lines, which update
 * on each move. The menu tests reach the player's own inventory through raw slot numbers past the
 * top inventory.
 */
package com.valriren;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The special items: the Banana Compass, the Bananabucket and the Bananasword's head drop. */
class ItemsTest extends ServerTest {
    @Test
    void compassPointsAtTheNearestPlayerThenTracksAHead() {
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        StandinPlayer c = join("Carol");
        b.teleport(new Location(a.getWorld(), 5, 65, 0));
        c.teleport(new Location(a.getWorld(), 50, 65, 0));
        run("Alice", "/bananaitems give bananacompass");
        // At x=1 Bob is 4 blocks away and Carol 49, so Bob is the target.
        host.move("Alice", new Location(a.getWorld(), 1, 65, 0));
        assertEquals(b.getLocation(), a.getCompassTarget());
        assertTrue(org.bukkit.ChatColor.stripColor(a.actionBars.get(a.actionBars.size() - 1)).startsWith("Nearest: Bob"));
        // Sneaking while right-clicking the air opens the compass menu.
        a.sneaking = true;
        host.rightClick("Alice", null);
        assertEquals("Banana Compass", title(a));
        click("Alice", 15);
        assertEquals("Place a player skull in the centre slot first.", last(a));
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) head.getItemMeta();
        sm.setOwningPlayer(c);
        head.setItemMeta(sm);
        a.getInventory().setItem(1, head);
        // Raw slot 27 + 27 + 1 skips a 27-slot top inventory and the 27 main-inventory slots,
        // reaching hotbar slot 1 where the head lies; slot 13 then takes it into the centre.
        click("Alice", 27 + 27 + 1);
        click("Alice", 13);
        click("Alice", 15);
        assertEquals("Now tracking Carol", last(a));
        // Once tracking, the target is Carol even though Bob is nearer.
        host.move("Alice", new Location(a.getWorld(), 2, 65, 0));
        assertEquals(c.getLocation(), a.getCompassTarget());
    }

    @Test
    void compassArrowPointsAheadAndBehind() {
        StandinPlayer a = op("Alice");
        join("Bob").teleport(new Location(a.getWorld(), 0, 65, -10));
        run("Alice", "/bananaitems give bananacompass");
        // Bob stands at z = -10: yaw 180 faces negative z, so he is ahead (↑), and yaw 0 faces
        // positive z, so he is behind (↓).
        for (float yaw : new float[] {180, 0}) {
            Location facing = new Location(a.getWorld(), 0, 65, 0, yaw, 0);
            a.teleport(facing);
            host.move("Alice", facing);
        }
        assertTrue(a.actionBars.get(a.actionBars.size() - 2).contains("Bob ↑"), a.actionBars.toString());
        assertTrue(a.actionBars.get(a.actionBars.size() - 1).contains("Bob ↓"), a.actionBars.toString());
    }

    @Test
    void compassGivesBackAHeadLeftInTheCentreSlot() {
        StandinPlayer a = op("Alice");
        run("Alice", "/bananaitems give bananacompass");
        a.getInventory().setItem(1, new ItemStack(Material.PLAYER_HEAD));
        a.sneaking = true;
        host.rightClick("Alice", null);
        click("Alice", 27 + 27 + 1);
        click("Alice", 13);
        // Moving the head into the centre empties slot 1; clicking 11 keeps the menu open and
        // hands the head back.
        assertNull(a.getInventory().getItem(1));
        click("Alice", 11);
        assertEquals("Banana Compass", title(a));
        assertEquals(Material.PLAYER_HEAD, a.getInventory().getItem(1).getType());
        host.click("Alice", 27 + 27 + 1, true);
        assertEquals(Material.PLAYER_HEAD, a.getInventory().getItem(1).getType(), "a shift-click stays in the own inventory");
    }

    @Test
    void bucketCapturesAndReleasesAMob() {
        StandinPlayer a = op("Alice");
        run("Alice", "/bananaitems give bananabucket");
        var cow = host.spawn(EntityType.COW, new Location(a.getWorld(), 3, 65, 0), false);
        host.use("Alice", cow.getEntityId());
        assertEquals("Captured COW in your Bananabucket.", last(a));
        assertFalse(cow.isValid());
        // Twenty ticks pass before the second use, which is refused because the bucket already
        // holds the cow.
        host.tick(20);
        host.use("Alice", host.spawn(EntityType.PIG, new Location(a.getWorld(), 3, 65, 0), false).getEntityId());
        assertEquals("Your Bananabucket already contains an entity.", last(a));
        // Right-clicking the air releases the cow into the world, after which the bucket reports
        // empty.
        host.rightClick("Alice", null);
        assertEquals("Released COW from your Bananabucket.", last(a));
        assertTrue(a.getWorld().getEntities().stream().anyMatch(e -> e.getType() == EntityType.COW));
        host.rightClick("Alice", null);
        assertEquals("Your Bananabucket is empty.", last(a));
    }

    @Test
    void bananaswordKillDropsTheVictimsHead() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        plugin.getBananaStorage().add(a.getUniqueId(), 50);
        run("Alice", "/bananashop");
        // Alice is given 50 bananas to spend on the two shop clicks before killing Bob.
        click("Alice", 11);
        click("Alice", 23);
        host.close("Alice");
        host.die("Bob", "Alice");
        assertTrue(said(a, "You received 3 bananas for killing Bob"));
        // Among the dropped items, a player head must carry Bob as its owner.
        ItemStack head = b.getWorld().dropped.stream().map(d -> d.item()).filter(i -> i.getType() == Material.PLAYER_HEAD).findFirst().orElseThrow();
        assertEquals("Bob", ((SkullMeta) head.getItemMeta()).getOwningPlayer().getName());
    }

    @Test
    void arenaKillsArePracticeKills() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        a.teleport(host.server.getWorld("world_arena").getSpawnLocation());
        b.teleport(host.server.getWorld("world_arena").getSpawnLocation());
        // Kills in world_arena count only as practice kills, with no bananas and no ordinary kill.
        host.die("Bob", "Alice");
        assertEquals("Practice kill: Bob", last(a));
        assertEquals(0, plugin.getBananaStorage().get(a.getUniqueId()));
        assertEquals(1, plugin.getPlayerStats().getPracticeKills(a.getUniqueId()));
        assertEquals(0, plugin.getPlayerStats().getKills(a.getUniqueId()));
    }
}
