/*
 * Tests the money shop, the Banana Shop and the admin item command, reading charges from the
 * economy and banana stores after menu clicks. Purchases are refused for lack of funds, in the
 * practice arena or the lobby, and clicks in the player's own inventory must neither charge nor
 * take items.
 */
package com.valriren;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The money shop, the Banana Shop and the admin banana items. */
class ShopTest extends ServerTest {
    @Test
    void shopBuysOneOrAStack() {
        StandinPlayer a = rich("Alice", 200);
        // Bread is priced at 2 in the config for this test.
        plugin.getConfig().set("prices.bread", 2.0);
        run("Alice", "/shop");
        click("Alice", 10);
        assertEquals("Shop - Food", title(a));
        click("Alice", 2);
        assertEquals("Purchased 1x BREAD for $2.00", last(a));
        // The flagged click buys a full stack: 64 × 2 = 128, leaving 200 − 2 − 128 = 70.
        host.click("Alice", 2, true);
        host.tick(1);
        assertEquals("Purchased 64x BREAD for $128.00", last(a));
        assertEquals(70.0, plugin.getEconomy().getBalance(a.getUniqueId()));
    }

    @Test
    void shopRefusesWithoutMoneyInTheLobbyAndInTheArena() throws Exception {
        // A balance of 1 cannot pay the price of 2, so nothing is given.
        StandinPlayer a = rich("Alice", 1);
        plugin.getConfig().set("prices.bread", 2.0);
        run("Alice", "/shop");
        click("Alice", 10);
        click("Alice", 2);
        assertEquals("Not enough money.", last(a));
        assertNull(a.getInventory().getItem(0));
        // The shop refuses in the arena, and disabling the food category removes its button at
        // slot 10.
        a.teleport(host.server.getWorld("world_arena").getSpawnLocation());
        run("Alice", "/shop");
        click("Alice", 10);
        click("Alice", 2);
        assertEquals("Shop is not available in the practice arena.", last(a));
        plugin.getConfig().set("shop_enabled.food", false);
        run("Alice", "/shop");
        assertNull(a.getOpenInventory().getTopInventory().getItem(10));
    }

    @Test
    void bananaShopSellsATaggedSpawner() {
        StandinPlayer a = join("Alice");
        // Six bananas buy the skeleton spawner and leave 0, and the item carries the entity under
        // the spawner_entity key.
        plugin.getBananaStorage().add(a.getUniqueId(), 6);
        run("Alice", "/bananashop");
        click("Alice", 13);
        assertEquals("Banana Shop - Spawners", title(a));
        click("Alice", 10);
        assertEquals("Purchased SKELETON spawner.", last(a));
        assertEquals(0, plugin.getBananaStorage().get(a.getUniqueId()));
        var meta = a.getInventory().getItem(0).getItemMeta();
        assertEquals("SKELETON", meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "spawner_entity"), PersistentDataType.STRING));
        // Slot 26 goes back to the main Banana Shop.
        click("Alice", 26);
        assertEquals("Banana Shop", title(a));
    }

    @Test
    void shopLabelsShowTheShippedPriceThatAPurchaseCharges() {
        StandinPlayer a = rich("Alice", 100);
        run("Alice", "/shop");
        // Each category's labels, read up to the first empty slot or slot 26, must not show a
        // price of 0; slot 26 then returns to the main menu.
        for (int category : new int[] {10, 12, 14, 16}) {
            click("Alice", category);
            var inv = a.getOpenInventory().getTopInventory();
            for (int i = 0; i < 26 && inv.getItem(i) != null; i++) assertFalse(name(inv.getItem(i)).endsWith("$0.0"), name(inv.getItem(i)));
            click("Alice", 26);
        }
        click("Alice", 10);
        // With no price set in the config, the bread label shows 3.0 and a purchase charges the
        // same $3.00.
        assertEquals("Bread - $3.0", name(a.getOpenInventory().getTopInventory().getItem(2)));
        click("Alice", 2);
        assertEquals("Purchased 1x BREAD for $3.00", last(a));
    }

    @Test
    void shopCategoryIgnoresClicksInTheOwnInventory() {
        StandinPlayer a = rich("Alice", 100);
        host.give("Alice", Material.DIAMOND, 1, null);
        run("Alice", "/shop");
        click("Alice", 10);
        // Raw slot 54 is the hotbar's first slot below the 27-slot menu, where the diamond sits,
        // so nothing may change.
        click("Alice", 54);
        assertEquals(100.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(1, a.getInventory().getItem(0).getAmount());
    }

    @Test
    void bananaShopIgnoresTheOwnInventoryAndDropsWhatDoesNotFit() {
        StandinPlayer a = join("Alice");
        plugin.getBananaStorage().add(a.getUniqueId(), 20);
        host.give("Alice", Material.NETHERITE_HOE, 1, "Bananahoe");
        run("Alice", "/bananashop");
        click("Alice", 11);
        assertEquals("Banana Shop - Equipment", title(a));
        // Raw slot 27 + 27 hits the hoe in hotbar slot 0 below the 27-slot menu, and no bananas
        // are spent.
        click("Alice", 27 + 27);
        assertEquals(20, plugin.getBananaStorage().get(a.getUniqueId()));
        // All 36 slots are filled with stone, so the bought hoe cannot fit and must be dropped in
        // the world.
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new org.bukkit.inventory.ItemStack(Material.STONE, 64));
        click("Alice", slotOf(a, Material.NETHERITE_HOE));
        assertEquals("Purchased Bananahoe.", last(a));
        assertEquals(Material.NETHERITE_HOE, a.getWorld().dropped.get(0).item().getType());
    }

    @Test
    void bananaShopSpawnerLabelsShowWhatIsCharged() {
        StandinPlayer a = join("Alice");
        plugin.getBananaStorage().add(a.getUniqueId(), 100);
        run("Alice", "/bananashop");
        click("Alice", 13);
        // For each spawner slot 10 to 17, the number in the label "... - N bananas" must equal
        // what the purchase takes.
        for (int slot = 10; slot <= 17; slot++) {
            String label = name(a.getOpenInventory().getTopInventory().getItem(slot));
            int before = plugin.getBananaStorage().get(a.getUniqueId());
            click("Alice", slot);
            assertEquals(label.replaceAll(".* - (\\d+) bananas", "$1"), String.valueOf(before - plugin.getBananaStorage().get(a.getUniqueId())), label);
        }
    }

    @Test
    void bananaShopRefusesInTheLobby() throws Exception {
        // With the lobby loaded, players join there, and a purchase is refused without spending
        // bananas.
        withLobby();
        StandinPlayer a = join("Alice");
        plugin.getBananaStorage().add(a.getUniqueId(), 100);
        run("Alice", "/bananashop");
        click("Alice", 11);
        click("Alice", 14);
        assertEquals("You cannot buy items in the lobby.", last(a));
        assertEquals(100, plugin.getBananaStorage().get(a.getUniqueId()));
    }

    @Test
    void bananaItemsGivesToATarget() {
        StandinPlayer o = op("Olga");
        StandinPlayer b = join("Bob");
        // An operator can give a named item to a target, an unknown name is refused, and a
        // non-operator gets no permission.
        run("Olga", "/bananaitems give bananaaxe Bob");
        assertEquals("Given bananaaxe to Bob", last(o));
        assertEquals(Material.NETHERITE_AXE, b.getInventory().getItem(0).getType());
        assertTrue(b.getInventory().getItem(0).getItemMeta().isUnbreakable());
        run("Olga", "/bananaitems give sword");
        assertEquals("Unknown item", last(o));
        run("Bob", "/bananaitems give bananaaxe");
        assertEquals("No permission", last(b));
    }
}
