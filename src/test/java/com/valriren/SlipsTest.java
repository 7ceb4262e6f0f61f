package com.valriren;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The slips that gave a wrong result, each run from its start. */
class SlipsTest extends ServerTest {
    @Test
    void openBlockUiMenusWork() {
        StandinPlayer a = join("Alice");
        var w = a.getWorld();
        w.getBlockAt(2, 65, 0).setType(Material.EMERALD_BLOCK);
        w.getBlockAt(3, 65, 0).setType(Material.DIAMOND_BLOCK);
        plugin.getMoneyBlockStorage().register("world", 2, 65, 0, "money");
        plugin.getMoneyBlockStorage().addBalance("world", 2, 65, 0, 25);
        host.look("Alice", 2, 65, 0);
        run("Alice", "/openblockui");
        assertEquals("Money Block", title(a));
        click("Alice", 13);
        assertEquals(25.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(null, a.getOpenInventory().getCursor());
        host.look("Alice", 3, 65, 0);
        run("Alice", "/openblockui");
        assertEquals("Storage Block", title(a));
        click("Alice", 10);
        assertEquals(25.0, plugin.getStorageBlockStorage().get("world", 3, 65, 0).money);
    }

    @Test
    void spawnerCommandButtonCollects() {
        StandinPlayer a = join("Alice");
        a.getWorld().getBlockAt(2, 65, 0).setType(Material.SPAWNER);
        plugin.getSpawnerStorage().registerSpawner("world", 2, 65, 0, EntityType.ZOMBIE);
        plugin.getSpawnerStorage().produceAt(plugin.getSpawnerStorage().getSpawners().get("world:2:65:0"));
        host.look("Alice", 2, 65, 0);
        run("Alice", "/spawner");
        click("Alice", 26);
        assertEquals("Collected items from spawner.", last(a));
        assertEquals(new ItemStack(Material.ROTTEN_FLESH, 2), a.getInventory().getItem(0));
    }

    @Test
    void searchResultBuysTheClickedListing() {
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 90, new ItemStack(Material.DIAMOND));
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 5, new ItemStack(Material.GOLD_INGOT));
        run("Alice", "/money money Alice 100");
        run("Alice", "/ah search gold");
        click("Alice", 0);
        assertEquals(Material.GOLD_INGOT, a.getInventory().getItem(0).getType());
        assertEquals(95.0, plugin.getEconomy().getBalance(a.getUniqueId()));
    }

    @Test
    void statsWithoutKillsSurviveASave() throws Exception {
        StandinPlayer a = join("Alice");
        host.die("Alice", null);
        plugin.getPlayerStats().addPracticeDeath(a.getUniqueId());
        restart();
        assertEquals(1, plugin.getPlayerStats().getDeaths(a.getUniqueId()));
        assertEquals(1, plugin.getPlayerStats().getPracticeDeaths(a.getUniqueId()));
    }

    @Test
    void practiceKillsShowAsACount() {
        StandinPlayer a = join("Alice");
        plugin.getPlayerStats().addPracticeKill(a.getUniqueId());
        run("Alice", "/leaderboards");
        click("Alice", 50);
        assertEquals("Practice Kills: 1", org.bukkit.ChatColor.stripColor(lore(a.getOpenInventory().getTopInventory().getItem(0)).get(0)));
    }

    @Test
    void menuSellOpensTheSellUi() {
        StandinPlayer a = join("Alice");
        run("Alice", "/menu");
        click("Alice", 14);
        assertEquals("Sell Items", title(a));
        assertTrue(a.messages.isEmpty());
    }
}
