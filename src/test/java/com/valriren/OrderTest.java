/*
 * Tests buy orders from placement through delivery to collection, with money moving between the
 * orderer and the deliverer through the economy store. Delivered items go into the delivery store
 * rather than straight to the orderer, who collects them from the /delivered menu; failed
 * deliveries leave the deliverer's items in place.
 */
package com.valriren;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Buy orders: placing, delivering, cancelling, and collecting the deliveries. */
class OrderTest extends ServerTest {
    @Test
    void orderIsDeliveredAndCollected() {
        // An order for 5 at 10 each totals 50, which Alice's 100 covers.
        StandinPlayer a = rich("Alice", 100);
        StandinPlayer b = join("Bob");
        run("Alice", "/order diamond 5 10");
        assertEquals("Order placed for 5x diamond at $10.00 each. (Total payout: $50.00)", last(a));
        // Bob holds only 3, so delivery is partial: Bob gains 3 × 10 = 30, Alice drops from 100 to
        // 70, and Bob's slot 0 empties.
        host.give("Bob", Material.DIAMOND, 3, null);
        run("Bob", "/order");
        assertEquals("Orders - 1", title(b));
        click("Bob", 0);
        assertTrue(last(b).startsWith("Delivered 3x"), last(b));
        assertEquals(30.0, plugin.getEconomy().getBalance(b.getUniqueId()));
        assertEquals(70.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertNull(b.getInventory().getItem(0));
        run("Alice", "/delivered");
        assertEquals("Delivered Items - 1", title(a));
        // Slot 49 collects every stored stack at once.
        click("Alice", 49);
        assertEquals("Collected all 1 item stack(s).", last(a));
        assertEquals(3, a.getInventory().getItem(0).getAmount());
    }

    @Test
    void deliveryNeedsTheItemAndAPayingOrderer() {
        // Alice has only 10, so Bob's 2 diamonds worth 20 cancel the order and he keeps them.
        StandinPlayer a = rich("Alice", 10);
        StandinPlayer b = join("Bob");
        run("Alice", "/order diamond 5 10");
        run("Bob", "/order");
        click("Bob", 0);
        // The item name is case-folded so the check does not depend on how it is printed.
        assertEquals("Hold DIAMOND to deliver.", last(b).replace("diamond", "DIAMOND"));
        // An emerald in slot 0 is the wrong item.
        host.give("Bob", Material.EMERALD, 1, null);
        click("Bob", 0);
        assertTrue(last(b).startsWith("Wrong item!"), last(b));
        b.getInventory().setItem(0, new org.bukkit.inventory.ItemStack(Material.DIAMOND, 2));
        click("Bob", 0);
        assertEquals("Order cancelled: orderer has insufficient funds.", last(b));
        assertTrue(plugin.getOrderStorage().getActiveOrders().isEmpty());
        assertEquals(2, b.getInventory().getItem(0).getAmount());
    }

    @Test
    void orderRefusesAnInfinitePrice() {
        StandinPlayer a = rich("Alice", 100);
        // "1e999" parses as infinity, which is refused as not positive and leaves no order behind.
        run("Alice", "/order diamond 5 1e999");
        assertEquals("Price per item must be positive.", last(a));
        assertTrue(plugin.getOrderStorage().getActiveOrders().isEmpty());
    }

    @Test
    void orderCanBeCancelledFromListed() {
        StandinPlayer a = join("Alice");
        run("Alice", "/order diamond 5 10");
        run("Alice", "/listed");
        // From /listed, slot 49 and then slot 0 cancel the order.
        click("Alice", 49);
        click("Alice", 0);
        assertEquals("Order cancelled.", last(a));
        run("Alice", "/order stone 0 1");
        assertEquals("Amount must be positive.", last(a));
        run("Alice", "/order unobtainium 1 1");
        assertEquals("Unknown item: unobtainium", last(a));
    }

    @Test
    void joinTellsOfPendingDeliveries() {
        StandinPlayer b = join("Bob");
        // A delivery is stored before the quit, so the rejoin must mention it within 40 ticks.
        plugin.getDeliveryStorage().addItems(b.getUniqueId(), new org.bukkit.inventory.ItemStack(Material.DIAMOND));
        host.quit("Bob");
        b = join("Bob");
        host.tick(40);
        assertTrue(said(b, "You have pending deliveries!"));
    }
}
