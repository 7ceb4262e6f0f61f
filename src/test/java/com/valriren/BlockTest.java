/*
 * Checks the money, banana and storage blocks: placing, upgrading and earning over time,
 * collecting through their menus, depositing and withdrawing, and what breaking pays out and
 * drops. Earnings are read after 1200-tick runs, where level 2 earned $2, level 3 earned $3 and a
 * new banana block earned 1 banana. Menus are checked one tick after the right-click that opens
 * them.
 */
package com.valriren;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Money, banana and storage blocks. */
class BlockTest extends ServerTest {
    @Test
    void moneyBlockIsUpgradedEarnsByLevelAndPaysOut() {
        StandinPlayer a = join("Alice");
        host.give("Alice", Material.EMERALD_BLOCK, 2, "Money Block");
        host.place("Alice", 2, 65, 0);
        host.place("Alice", 3, 65, 0);
        // Breaking the second placed block removes its record; picking the item back up lets the
        // next right-click on the first block upgrade it to level 2.
        host.breakBlock("Alice", 3, 65, 0);
        assertNull(plugin.getMoneyBlockStorage().get("world", 3, 65, 0));
        host.pickup("Alice");
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        assertEquals("Block upgraded to level 2.", last(a));
        // 1200 ticks at level 2 yield $2.
        host.tick(1200);
        assertEquals(2.0, plugin.getMoneyBlockStorage().get("world", 2, 65, 0).balance);
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.tick(1);
        assertEquals("Money Block", title(a));
        click("Alice", 13);
        assertEquals("Collected $2.00.", last(a));
        assertEquals(2.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        // After collecting, a second collect finds the balance at zero.
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.tick(1);
        click("Alice", 13);
        assertEquals("Nothing stored yet.", last(a));
    }

    @Test
    void bananaBlockPaysBananas() {
        StandinPlayer a = join("Alice");
        a.getWorld().getBlockAt(2, 65, 0).setType(Material.GOLD_BLOCK);
        // The gold block is set directly, then right-clicked once before the 1200 ticks run; the
        // later collect yields one banana.
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.tick(1200);
        host.close("Alice");
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.tick(1);
        assertEquals("Banana Block", title(a));
        click("Alice", 13);
        assertEquals("Collected 1 bananas.", last(a));
        assertEquals(1, plugin.getBananaStorage().get(a.getUniqueId()));
    }

    @Test
    void storageBlockDepositsWithdrawsAndPaysTheBreaker() {
        StandinPlayer a = rich("Alice", 30);
        StandinPlayer b = join("Bob");
        plugin.getBananaStorage().add(a.getUniqueId(), 4);
        a.getWorld().getBlockAt(2, 65, 0).setType(Material.DIAMOND_BLOCK);
        // Slots 10, 14 and 16 deposit all $30, deposit the 4 bananas and withdraw them; the second
        // 16 finds none left, giving the four messages in order.
        for (int slot : new int[]{10, 14, 16, 16}) {
            host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
            host.tick(1);
            click("Alice", slot);
        }
        assertEquals(java.util.List.of("Deposited $30.00.", "Deposited 4 bananas.", "Withdrew 4 bananas.", "No bananas stored."),
                a.messages.stream().map(org.bukkit.ChatColor::stripColor).toList());
        assertEquals(0.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        // Bob broke the block, so the stored $30 goes to him rather than to Alice who deposited
        // it, and the block drops as a named item.
        host.breakBlock("Bob", 2, 65, 0);
        assertEquals("Returned $30.00 to your balance.", last(b));
        assertEquals(30.0, plugin.getEconomy().getBalance(b.getUniqueId()));
        assertEquals("Storage Block", name(a.getWorld().dropped.get(0).item()));
    }

    @Test
    void brokenMoneyBlockPaysOutAndDropsOneItemPerLevel() {
        StandinPlayer a = join("Alice");
        StandinPlayer b = join("Bob");
        a.getWorld().getBlockAt(2, 65, 0).setType(Material.EMERALD_BLOCK);
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.tick(1);
        host.close("Alice");
        // Upgrading by 2 from level 1 gives level 3, so 1200 ticks store $3 and breaking drops
        // three items.
        plugin.getMoneyBlockStorage().upgrade("world", 2, 65, 0, 2);
        host.tick(1200);
        host.breakBlock("Bob", 2, 65, 0);
        assertEquals("Collected $3.00.", last(b));
        assertEquals(3.0, plugin.getEconomy().getBalance(b.getUniqueId()));
        assertEquals(3, a.getWorld().dropped.get(0).item().getAmount());
    }

    @Test
    void breaksAndRightClicksThatAnotherPluginCancelledChangeNothing() {
        StandinPlayer a = rich("Alice", 30);
        org.bukkit.World w = a.getWorld();
        w.getBlockAt(2, 65, 0).setType(Material.EMERALD_BLOCK);
        w.getBlockAt(3, 65, 0).setType(Material.DIAMOND_BLOCK);
        host.rightClick("Alice", w.getBlockAt(2, 65, 0));
        host.tick(1);
        host.rightClick("Alice", w.getBlockAt(3, 65, 0));
        host.tick(1);
        click("Alice", 10);
        w.getBlockAt(4, 65, 0).setType(Material.SPAWNER);
        plugin.getSpawnerStorage().registerSpawner("world", 4, 65, 0, org.bukkit.entity.EntityType.ZOMBIE);
        w.getBlockAt(5, 65, 0).setType(Material.VAULT);
        plugin.getKitBlocks().put("world:5:65:0", new com.valriren.storage.KitBlockEntry(1, a.getUniqueId(), 0L));
        host.close("Alice");
        // By this point the money block is registered by a right-click, the storage block holds
        // Alice's $30, and the spawner and vault records are added directly; Protection's
        // listeners are registered only after all of this.
        host.server.getPluginManager().registerEvents(new Protection(), plugin);
        // None of the four breaks or the right-click may change a record, pay out or drop
        // anything, and the right-click shows the plain Crafting view instead of the block menu.
        for (int x = 2; x <= 5; x++) host.breakBlock("Alice", x, 65, 0);
        host.rightClick("Alice", w.getBlockAt(2, 65, 0));
        host.tick(1);
        assertEquals("Crafting", title(a));
        assertEquals(0.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(30.0, plugin.getStorageBlockStorage().get("world", 3, 65, 0).money);
        assertEquals(1, plugin.getMoneyBlockStorage().get("world", 2, 65, 0).level);
        assertEquals(1, plugin.getSpawnerStorage().getSpawners().size());
        assertEquals(1, plugin.getKitBlocks().size());
        assertTrue(w.dropped.isEmpty());
    }

    @Test
    void openBlockUiNeedsABlockInRange() {
        StandinPlayer a = join("Alice");
        // Looking at an empty position above the test blocks finds no money or banana block.
        host.look("Alice", 2, 70, 0);
        run("Alice", "/openblockui");
        assertEquals("Block is not a money/banana block.", last(a));
    }

    @Test
    void openBlockUiMenusWork() {
        StandinPlayer a = join("Alice");
        var w = a.getWorld();
        w.getBlockAt(2, 65, 0).setType(Material.EMERALD_BLOCK);
        w.getBlockAt(3, 65, 0).setType(Material.DIAMOND_BLOCK);
        // The block record and its $25 are set straight in storage, so /openblockui works on the
        // looked-at block without a right-click.
        plugin.getMoneyBlockStorage().register("world", 2, 65, 0, "money");
        plugin.getMoneyBlockStorage().addBalance("world", 2, 65, 0, 25);
        host.look("Alice", 2, 65, 0);
        run("Alice", "/openblockui");
        assertEquals("Money Block", title(a));
        click("Alice", 13);
        assertEquals(25.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        // Collecting credits the balance and leaves nothing on the cursor.
        assertEquals(null, a.getOpenInventory().getCursor());
        host.look("Alice", 3, 65, 0);
        run("Alice", "/openblockui");
        assertEquals("Storage Block", title(a));
        click("Alice", 10);
        assertEquals(25.0, plugin.getStorageBlockStorage().get("world", 3, 65, 0).money);
    }
}
