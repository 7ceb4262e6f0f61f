/*
 * Exercises the auction house end to end: selling from the hand or the bulk sell menu, browsing
 * pages and search results, buying with money checks, returning items when inventories are full,
 * and unlisting. Balances are set up with rich, and listings are added straight to the auction
 * storage. The tests then read titles, slot contents, chat and balances to check the outcome.
 */
package com.valriren;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The auction house: listing, browsing and buying, the bulk sell UI, and unlisting. */
class AuctionTest extends ServerTest {
    @Test
    void listBrowseSortAndBuy() {
        StandinPlayer a = rich("Alice", 50);
        StandinPlayer b = join("Bob");
        host.give("Bob", Material.DIAMOND, 1, null);
        run("Bob", "/ah sell 40");
        assertTrue(last(b).startsWith("Listed item for $40.0 (id: "), last(b));
        // Listing removes the held diamond from the hand slot straight away.
        assertNull(b.getInventory().getItem(0));
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 60, new ItemStack(Material.EMERALD));
        run("Alice", "/ah");
        assertEquals("Auction House - 1", title(a));
        assertEquals("Emerald - $60.00", name(a.getOpenInventory().getTopInventory().getItem(0)));
        click("Alice", 0);
        // The $60 emerald is on top and Alice has $50, so the buy is refused and nothing changes.
        assertEquals("Not enough money.", last(a));
        // Slot 48 reorders the page so the $40 diamond comes first; buying it leaves Alice $10,
        // pays Bob $40 and leaves only the emerald listed.
        click("Alice", 48);
        assertEquals("Diamond - $40.00", name(a.getOpenInventory().getTopInventory().getItem(0)));
        click("Alice", 0);
        assertEquals("Purchased item for $40.00", last(a));
        assertEquals(Material.DIAMOND, a.getInventory().getItem(0).getType());
        assertEquals(40.0, plugin.getEconomy().getBalance(b.getUniqueId()));
        assertEquals(1, plugin.getAuctionStorage().getListings().size());
    }

    @Test
    void twoPurchasesFromOneSearchBuyTheTwoListingsShown() {
        StandinPlayer a = rich("Alice", 1000);
        StandinPlayer b = join("Bob");
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 100, new ItemStack(Material.DIAMOND, 5));
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 300, new ItemStack(Material.DIAMOND_BLOCK));
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 400, new ItemStack(Material.GOLD_INGOT));
        run("Alice", "/ah search diamond");
        // The search shows the $100 and $300 diamond listings, and each click buys whatever sits
        // in slot 0 after the refresh, so 1000 - 100 - 300 = 600 remain and only the gold ingot
        // stays listed.
        click("Alice", 0);
        click("Alice", 0);
        assertEquals("AH Search Results", title(a));
        assertNull(a.getOpenInventory().getTopInventory().getItem(0));
        assertEquals(600.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(Material.GOLD_INGOT, plugin.getAuctionStorage().getListings().values().iterator().next().item.getType());
    }

    @Test
    void aPurchaseThatDoesNotFitDropsAtTheFeet() {
        StandinPlayer a = rich("Alice", 50);
        StandinPlayer b = join("Bob");
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 40, new ItemStack(Material.DIAMOND));
        // All 36 inventory slots hold full stone stacks, so the bought diamond can't be added and
        // is dropped into the world.
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        run("Alice", "/ah");
        click("Alice", 0);
        assertEquals("Purchased item for $40.00", last(a));
        assertEquals(Material.DIAMOND, a.getWorld().dropped.get(0).item().getType());
    }

    @Test
    void sellRefusesBadPricesAndEmptyHands() {
        StandinPlayer a = join("Alice");
        // The price is checked before the hand: with an empty hand, "x" and "0" still get price
        // errors, while a valid 5 reaches the hand check.
        run("Alice", "/ah sell 5");
        assertEquals("Hold an item to sell.", last(a));
        run("Alice", "/ah sell x");
        assertEquals("Invalid price.", last(a));
        run("Alice", "/ah sell 0");
        assertEquals("Price must be positive.", last(a));
        host.give("Alice", Material.DIAMOND, 1, null);
        // NaN parses as a number but is refused like zero.
        run("Alice", "/ah sell NaN");
        assertEquals("Price must be positive.", last(a));
        run("Alice", "/ah sell ui");
        assertEquals("Usage: /ah sell ui <price>", last(a));
        run("Alice", "/ah search");
        assertEquals("Usage: /ah search <query>", last(a));
    }

    @Test
    void ahSellUiGivesBackWhatIsLeftAndDropsWhatDoesNotFit() {
        StandinPlayer a = join("Alice");
        host.give("Alice", Material.COBBLESTONE, 3, null);
        run("Alice", "/ah sell ui 7");
        put("Alice", 0);
        // The cobblestone sits in the sell menu while the inventory is filled; closing without
        // confirming lists nothing and drops the stack.
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        host.close("Alice");
        assertEquals(new ItemStack(Material.COBBLESTONE, 3), a.getWorld().dropped.get(0).item());
        assertTrue(plugin.getAuctionStorage().getListings().isEmpty());
    }

    @Test
    void arenaPlayersCannotBuy() {
        StandinPlayer a = rich("Alice", 50);
        StandinPlayer b = join("Bob");
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 5, new ItemStack(Material.EMERALD));
        // In world_arena the click is refused and the $5 is not taken.
        a.teleport(host.server.getWorld("world_arena").getSpawnLocation());
        run("Alice", "/ah");
        click("Alice", 0);
        assertEquals("Auction House is not available in the practice arena.", last(a));
        assertEquals(50.0, plugin.getEconomy().getBalance(a.getUniqueId()));
    }

    @Test
    void bulkSellUiListsEachStack() {
        StandinPlayer a = join("Alice");
        run("Alice", "/ah sell ui 7");
        assertEquals("AH Sell - $7.00", title(a));
        // Slot 49 confirms; with nothing placed it reports no items.
        click("Alice", 49);
        assertEquals("No items to list!", last(a));
        host.give("Alice", Material.DIAMOND, 3, null);
        put("Alice", 0);
        click("Alice", 49);
        // Each placed stack becomes one listing at the menu price, so three diamonds make a single
        // listing of amount 3 at $7.
        assertEquals("Listed 1 item stack(s) on AH for $7.00 each.", last(a));
        var listing = plugin.getAuctionStorage().getListings().values().iterator().next();
        assertEquals(3, listing.item.getAmount());
        assertEquals(7.0, listing.price);
    }

    @Test
    void listedUnlistsAndGivesTheItemBack() {
        StandinPlayer a = join("Alice");
        plugin.getAuctionStorage().addListing(a.getUniqueId(), 9, new ItemStack(Material.DIAMOND, 2));
        run("Alice", "/listed");
        assertEquals("Your Listings - 1", title(a));
        click("Alice", 0);
        assertEquals("Unlisted item returned to your inventory.", last(a));
        assertEquals(2, a.getInventory().getItem(0).getAmount());
        assertTrue(plugin.getAuctionStorage().getListings().isEmpty());
        // Slot 49 switches from listings to orders.
        click("Alice", 49);
        assertEquals("Your Orders - 1", title(a));
    }

    @Test
    void searchResultBuysTheClickedListing() {
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 90, new ItemStack(Material.DIAMOND));
        plugin.getAuctionStorage().addListing(b.getUniqueId(), 5, new ItemStack(Material.GOLD_INGOT));
        // Alice gets $100, and the $90 diamond is not in the gold search, so slot 0 is the $5
        // ingot and 100 - 5 = 95.
        run("Alice", "/money money Alice 100");
        run("Alice", "/ah search gold");
        click("Alice", 0);
        assertEquals(Material.GOLD_INGOT, a.getInventory().getItem(0).getType());
        assertEquals(95.0, plugin.getEconomy().getBalance(a.getUniqueId()));
    }
}
