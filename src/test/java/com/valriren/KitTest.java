/*
 * Exercises kit handling end to end by running commands and menu clicks as players through the
 * ServerTest helpers, then checking chat replies, menu titles, inventories and the plugin's kit
 * storage. Kits either come from an operator's inventory via /kit or are written straight into the
 * kit storage before the redemption and kit-block menus read them.
 */
package com.valriren;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Kits: defining them, the redemption kits, and kit blocks. */
class KitTest extends ServerTest {
    @Test
    void adminsDefineKitsFromTheirInventory() {
        // Olga joins as an operator and Alice does not, and the refusal to Alice depends only on
        // that flag.
        StandinPlayer o = op("Olga");
        StandinPlayer a = join("Alice");
        run("Alice", "/kit 1");
        assertEquals("Only admins can set kits.", last(a));
        // Three bread in the main inventory plus a helmet in the armour slot give a level-2 kit
        // that lists the bread first and the helmet second.
        host.give("Olga", Material.BREAD, 3, null);
        o.getInventory().setHelmet(new ItemStack(Material.TURTLE_HELMET));
        run("Olga", "/kit kitblock 2");
        assertEquals("Saved kitblock level 2 from your inventory.", last(o));
        assertEquals(java.util.List.of(new ItemStack(Material.BREAD, 3), new ItemStack(Material.TURTLE_HELMET)), plugin.getKitStorage().getKit(2));
        run("Olga", "/kit redem staff");
        // Saving again from the same inventory under "redem staff" stores the named kit
        // "redem_staff" with two entries, so the worn helmet is not counted twice.
        assertEquals(2, plugin.getKitStorage().getNamedKit("redem_staff").size(), "armor is kept once");
        run("Olga", "/kit kitblock x");
        assertEquals("Invalid level.", last(o));
    }

    @Test
    void redemptionKitIsClaimedOncePerDay() {
        StandinPlayer a = join("Alice");
        // Writing the named kit directly lets the test skip the admin command.
        plugin.getKitStorage().defineNamedKit("redem_base", java.util.List.of(new ItemStack(Material.BREAD, 2), new ItemStack(Material.IRON_CHESTPLATE)));
        run("Alice", "/redem");
        assertEquals("Redemption Kits", title(a));
        // Slot 21 is refused for lack of rank, while slot 19 opens the base kit preview, where
        // slot 49 claims.
        click("Alice", 21);
        assertEquals("You don't have the required rank for this kit.", last(a));
        click("Alice", 19);
        assertEquals("Kit Preview - redem_base", title(a));
        click("Alice", 49);
        assertEquals("Kit claimed! Come back in 24h.", last(a));
        // The chestplate lands in the armour slot and the bread in slot 0.
        assertEquals(new ItemStack(Material.IRON_CHESTPLATE), a.getInventory().getChestplate());
        assertEquals(new ItemStack(Material.BREAD, 2), a.getInventory().getItem(0));
        // A second claim in the same run hits the cooldown, and /redem time then reports the base
        // kit's remaining wait.
        run("Alice", "/redem");
        click("Alice", 19);
        click("Alice", 49);
        assertEquals("This kit is on cooldown.", last(a));
        run("Alice", "/redem time");
        assertTrue(said(a, "Base Kit: "));
    }

    @Test
    void kitBlockIsPlacedCollectedAndBroken() {
        StandinPlayer a = join("Alice");
        // A level-1 kit of four golden apples, which the kit block hands out on collection.
        plugin.getKitStorage().defineKit(1, java.util.List.of(new ItemStack(Material.GOLDEN_APPLE, 4)));
        // Thirty bananas pay for the purchase, and slot 15 opens the shop category whose menu
        // holds the vault item.
        plugin.getBananaStorage().add(a.getUniqueId(), 30);
        run("Alice", "/bananashop");
        click("Alice", 15);
        click("Alice", slotOf(a, Material.VAULT));
        assertEquals("Purchased KitBlock L1.", last(a));
        // The menu is closed before placing, and the placed block is recorded under the key
        // "world:x:y:z".
        host.close("Alice");
        host.place("Alice", 2, 65, 0);
        assertEquals("KitBlock L1 placed!", last(a));
        assertTrue(plugin.getKitBlocks().containsKey("world:2:65:0"));
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        // One tick passes before the title is read, so the menu has opened.
        host.tick(1);
        assertEquals("KitBlock - L1", title(a));
        click("Alice", 49);
        assertEquals("KitBlock L1 collected!", last(a));
        assertEquals(new ItemStack(Material.GOLDEN_APPLE, 4), a.getInventory().getItem(0));
        // A second collection straight after the first is refused with the remaining wait.
        host.rightClick("Alice", a.getWorld().getBlockAt(2, 65, 0));
        host.tick(1);
        click("Alice", 49);
        assertTrue(last(a).startsWith("Not ready yet"), last(a));
        StandinPlayer b = join("Bob");
        // Bob's break is refused and the vault stays in place, while Alice's own break removes the
        // entry and drops a vault item.
        host.breakBlock("Bob", 2, 65, 0);
        assertEquals("This KitBlock is not yours.", last(b));
        assertEquals(Material.VAULT, a.getWorld().getBlockAt(2, 65, 0).getType());
        host.breakBlock("Alice", 2, 65, 0);
        assertFalse(plugin.getKitBlocks().containsKey("world:2:65:0"));
        assertEquals(Material.VAULT, a.getWorld().dropped.get(0).item().getType());
    }
}
