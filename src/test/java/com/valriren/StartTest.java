/*
 * Checks that the plugin starts: its instance and the arena world exist, and money an operator
 * sets can be paid to another player, who is told. It also checks the executor of each command in
 * the command map.
 */
package com.valriren;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends ServerTest {
    @Test
    void enablesAndRunsACommand() {
        assertNotNull(BananasPlugin.getInstance());
        assertNotNull(host.server.getWorld("world_arena"));
        StandinPlayer a = op("Alice");
        StandinPlayer b = join("Bob");
        run("Alice", "/money money Alice 500");
        run("Alice", "/pay Bob 100");
        assertEquals(400.0, plugin.getEconomy().getBalance(a.getUniqueId()));
        assertEquals(100.0, plugin.getEconomy().getBalance(b.getUniqueId()));
        assertTrue(said(b, "You received $100.00 from Alice"));
    }

    @Test
    void everyCommandHasItsExecutor() {
        for (var c : host.server.getCommandMap().values()) {
            // These four commands must have an executor other than the plugin, and every other
            // command must have the plugin itself.
            boolean own = c.getName().matches("tpaccept|afkstop|sethome|delhome");
            assertEquals(own, c.getExecutor() == plugin, c.getName());
        }
    }
}
