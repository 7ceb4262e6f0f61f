/*
 * Covers the money and banana economy through chat commands and menus: paying, admin balance
 * changes, selling to the server by price, transaction history, coinflips, item-for-money offers
 * and leaderboards. Prices come from the plugin config, either set in the test or shipped with it.
 * Each test then checks chat lines, menu titles and slots, and balances.
 */
package com.valriren;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Money and bananas: pay, admin money, selling, transactions, coinflip, trades, leaderboards. */
class EconomyTest extends ServerTest {
    @Test
    void payRefusesWhatTheSenderLacks() {
        StandinPlayer a = rich("Alice", 30);
        StandinPlayer b = join("Bob");
        // 31 is one more than Alice holds; -1 and NaN get the same positive-amount message, and no
        // case moves any money.
        run("Alice", "/pay Bob 31");
        assertEquals("Insufficient funds", last(a));
        run("Alice", "/pay Bob -1");
        assertEquals("Amount must be positive", last(a));
        run("Alice", "/pay Bob x");
        assertEquals("Invalid amount", last(a));
        run("Alice", "/pay Bob NaN");
        assertEquals("Amount must be positive", last(a));
        assertEquals(30.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(0.0, plugin.getEconomy().getBalance(b.getUniqueId()));
    }

    @Test
    void tabCompletionOffersPlayersAndMaterials() {
        join("Alice");
        join("Bob");
        // Completion filters players by the typed prefix and offers material names in lower case.
        assertEquals(java.util.List.of("Bob"), host.tab("Alice", "/pay B"));
        assertEquals(java.util.List.of("money", "bananas"), host.tab("Alice", "/money "));
        assertTrue(host.tab("Alice", "/order diam").contains("diamond_sword"));
    }

    @Test
    void moneyCommandIsForAdmins() {
        StandinPlayer a = join("Alice");
        op("Olga");
        run("Alice", "/money money Alice 10");
        assertEquals("No permission", last(a));
        run("Olga", "/money bananas Alice 4");
        assertEquals(4, plugin.getBananaStorage().get(a.getUniqueId()));
        run("Olga", "/money gold Alice 4");
        assertEquals("Unknown currency. Use money or bananas.", last(host.player("Olga")));
        // The console may run the admin command without being a player.
        host.consoleCommand("/money money Alice 2");
        assertEquals(2.0, plugin.getEconomy().getBalance(a.getUniqueId()));
    }

    @Test
    void sellHandAllAndOnly() {
        StandinPlayer a = join("Alice");
        // Diamond is worth 10 and emerald 3, while stone has no price.
        plugin.getConfig().set("prices.diamond", 10.0);
        plugin.getConfig().set("prices.emerald", 3.0);
        host.give("Alice", Material.DIAMOND, 3, null);
        a.getInventory().setItem(5, new ItemStack(Material.DIAMOND, 2));
        a.getInventory().setItem(6, new ItemStack(Material.EMERALD, 4));
        a.getInventory().setItem(7, new ItemStack(Material.STONE, 4));
        // Selling the hand sells every diamond in the inventory, 3 held plus 2 in slot 5, so 5 ×
        // 10 = 50, and the hand is left empty.
        run("Alice", "/sell hand");
        assertEquals("Sold 5x DIAMOND for $50.00", last(a));
        run("Alice", "/sell hand");
        assertEquals("No item in hand.", last(a));
        a.getInventory().setItem(0, new ItemStack(Material.STONE, 1));
        // Stone in hand has no price, so /sell only refuses it.
        run("Alice", "/sell only");
        assertEquals("This item cannot be sold to the server.", last(a));
        // Only the 4 emeralds are left to sell: 4 × 3 = 12, making 62 in all, while the stone
        // stays in slot 7.
        run("Alice", "/sell all");
        assertEquals("Sold inventory for $12.00", last(a));
        assertEquals(62.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(Material.STONE, a.getInventory().getItem(7).getType());
        run("Alice", "/sell");
        assertEquals("Usage: /sell hand | all | ui", last(a));
    }

    @Test
    void sellUiSellsWhatIsPlaced() {
        StandinPlayer a = join("Alice");
        plugin.getConfig().set("prices.diamond", 10.0);
        host.give("Alice", Material.DIAMOND, 2, null);
        run("Alice", "/sell ui");
        assertEquals("Sell Items", title(a));
        click("Alice", 49);
        assertEquals("No sellable items found!", last(a));
        // Slot 49 sells what was placed in the menu, 2 × 10 = 20, and the slot is cleared.
        put("Alice", 0);
        click("Alice", 49);
        assertEquals("Sold 2 items for $20.00", last(a));
        assertEquals(20.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertNull(a.getOpenInventory().getTopInventory().getItem(0));
    }

    @Test
    void shippedPricesSellByCommandAndByMenu() {
        StandinPlayer a = join("Alice");
        // No price is set here, so bread's $3 comes from the shipped config: 2 sold by hand and 1
        // by menu make $9 in all.
        host.give("Alice", Material.BREAD, 2, null);
        run("Alice", "/sell hand");
        assertEquals("Sold 2x BREAD for $6.00", last(a));
        host.give("Alice", Material.BREAD, 1, null);
        run("Alice", "/sell ui");
        put("Alice", 0);
        click("Alice", 49);
        assertEquals("Sold 1 items for $3.00", last(a));
        assertEquals(9.0, plugin.getEconomy().getBalance(a.getUniqueId()));
    }

    @Test
    void sellUiGivesBackWhatIsLeftWhenClosed() {
        StandinPlayer a = join("Alice");
        host.give("Alice", Material.COBBLESTONE, 3, null);
        run("Alice", "/sell ui");
        put("Alice", 0);
        click("Alice", 49);
        assertEquals("No sellable items found!", last(a));
        // Unsellable cobblestone stays in the menu, and slot 53 hands it back to slot 0.
        click("Alice", 53);
        assertEquals(new ItemStack(Material.COBBLESTONE, 3), a.getInventory().getItem(0));
    }

    @Test
    void transactionsListPayments() {
        rich("Alice", 50);
        StandinPlayer b = join("Bob");
        run("Alice", "/pay Bob 20");
        run("Bob", "/transactions");
        // Bob's history page lists the incoming payment with Alice named in its lore; slot 53
        // moves to page 2.
        assertEquals("Your Transactions - 1", title(b));
        ItemStack entry = b.getOpenInventory().getTopInventory().getItem(0);
        assertTrue(String.join(" ", lore(entry)).contains("Alice"), lore(entry).toString());
        click("Bob", 53);
        assertEquals("Your Transactions - 2", title(b));
    }

    @Test
    void coinflipPaysThePotToOne() {
        StandinPlayer a = rich("Alice", 100);
        StandinPlayer b = rich("Bob", 30);
        // Bob can't cover $50, so the challenge fails and Alice's $100 is untouched.
        run("Alice", "/coinflip Bob 50");
        run("Bob", "/coinflip Alice accept");
        assertEquals("You do not have enough funds.", last(b));
        assertEquals(100.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        run("Alice", "/coinflip Bob 20");
        run("Bob", "/coinflip Alice accept");
        // A $20 flip moves exactly 20 one way, so Alice holds 120 or 80 and the pair still holds
        // 130; accepting again finds the challenge used up.
        double ab = plugin.getEconomy().getBalance(a.getUniqueId());
        assertTrue(ab == 120.0 || ab == 80.0);
        assertEquals(130.0, ab + plugin.getEconomy().getBalance(b.getUniqueId()));
        run("Bob", "/coinflip Alice accept");
        assertEquals("No challenge from Alice", last(b));
        run("Bob", "/coinflip Alice 1000");
        assertEquals("You don't have enough money to bet.", last(b));
    }

    @Test
    void offerSwapsMoneyForAnItem() {
        StandinPlayer a = rich("Alice", 100);
        StandinPlayer b = join("Bob");
        host.give("Bob", Material.DIAMOND, 3, null);
        // With the price before the item, Alice buys one diamond: she pays 40, Bob gets 40 and
        // keeps 2 of his 3.
        run("Alice", "/offer Bob 40 diamond");
        run("Bob", "/offer accept Alice");
        assertTrue(said(a, "Trade complete!"));
        assertEquals(60.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(40.0, plugin.getEconomy().getBalance(b.getUniqueId()));
        assertEquals(new ItemStack(Material.DIAMOND), a.getInventory().getItem(0));
        assertEquals(2, b.getInventory().getItem(0).getAmount());
        run("Bob", "/offer accept Alice");
        assertEquals("No pending offer from Alice.", last(b));
        // The self-trade check answers here rather than the parsing of "1 2".
        run("Alice", "/offer Alice 1 2");
        assertEquals("You can't trade with yourself.", last(a));
        run("Alice", "/offer Bob 500 diamond");
        assertTrue(last(a).startsWith("You don't have $"), last(a));
    }

    @Test
    void tradedItemsThatDoNotFitDropAtTheFeet() {
        StandinPlayer a = rich("Alice", 100);
        StandinPlayer b = rich("Bob", 100);
        host.give("Alice", Material.DIAMOND, 1, null);
        // Bob's slots 1 to 35 are full, so the emerald given next takes slot 0 and no room is
        // left.
        for (int i = 1; i < 36; i++) b.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        host.give("Bob", Material.EMERALD, 1, null);
        // With the item first, Alice sells her diamond; it can't fit Bob's inventory and drops at
        // his feet.
        run("Alice", "/offer Bob diamond 40");
        run("Bob", "/offer accept Alice");
        assertEquals(new ItemStack(Material.DIAMOND), b.getWorld().dropped.get(0).item());
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        // Alice's inventory is now full, so the emerald she buys drops too, as the world's second
        // dropped item.
        run("Alice", "/offer Bob 40 emerald");
        run("Bob", "/offer accept Alice");
        assertEquals(new ItemStack(Material.EMERALD), a.getWorld().dropped.get(1).item());
    }

    @Test
    void bundleSellsForWhatItHolds() {
        StandinPlayer a = join("Alice");
        ItemStack bundle = new ItemStack(Material.BUNDLE);
        var meta = (org.bukkit.inventory.meta.BundleMeta) bundle.getItemMeta();
        meta.setItems(java.util.List.of(new ItemStack(Material.BREAD, 2)));
        bundle.setItemMeta(meta);
        a.getInventory().setItem(0, bundle);
        // A bundle sells for its contents: 2 bread at $3 each make $6.
        run("Alice", "/sell hand");
        assertEquals("Sold 1x BUNDLE for $6.00", last(a));
    }

    @Test
    void leaderboardsRankAndFilter() {
        StandinPlayer a = rich("Alice", 10);
        rich("Bob", 90);
        plugin.getBananaStorage().add(a.getUniqueId(), 5);
        // The first page ranks money, where Bob's 90 beats Alice's 10; slot 46 switches to
        // bananas, where Alice's 5 leads.
        run("Alice", "/leaderboards");
        assertEquals("1. Bob", name(a.getOpenInventory().getTopInventory().getItem(0)));
        click("Alice", 46);
        assertEquals("1. Alice", name(a.getOpenInventory().getTopInventory().getItem(0)));
        assertEquals("Bananas: 5 bananas", org.bukkit.ChatColor.stripColor(lore(a.getOpenInventory().getTopInventory().getItem(0)).get(0)));
    }

    @Test
    void menuSellOpensTheSellUi() {
        StandinPlayer a = join("Alice");
        run("Alice", "/menu");
        // Slot 14 of the main menu opens the sell menu without any chat message.
        click("Alice", 14);
        assertEquals("Sell Items", title(a));
        assertTrue(a.messages.isEmpty());
    }
}
