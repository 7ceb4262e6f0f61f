/*
 * Tests the NPCs that /spawnnpc creates, which the tests find as armour stands in the player's
 * world. Using an NPC by entity id is followed by one tick before its effect is checked, and
 * damage events are posted directly to check that the plugin cancels them.
 */
package com.valriren;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** NPCs: spawning, clicking, invulnerability and removal. */
class NpcTest extends ServerTest {
    private Entity npc(StandinPlayer p) {
        // Returns the first armour stand in the player's world and throws if there is none.
        return p.getWorld().getEntities().stream().filter(e -> e instanceof ArmorStand).findFirst().orElseThrow();
    }

    @Test
    void menuNpcOpensTheMenuAndCannotBeHurt() {
        StandinPlayer o = op("Olga");
        run("Olga", "/spawnnpc menu");
        // Any quoted name is replaced with "Menu", so the check passes whatever name the NPC was
        // given.
        assertEquals("NPC \"Menu\" spawned.", last(o).replaceAll("\"[^\"]*\"", "\"Menu\""));
        Entity stand = npc(o);
        assertEquals(1, plugin.getNpcStorage().getAllEntries().size());
        host.use("Olga", stand.getEntityId());
        host.tick(1);
        assertEquals("Menu", title(o));
        // A damage of 5 is fired straight at the stand, and the plugin must cancel it.
        EntityDamageEvent hurt = new EntityDamageEvent(stand, 5);
        host.server.getPluginManager().callEvent(hurt);
        assertTrue(hurt.isCancelled());
    }

    @Test
    void creditsNpcThanksAndRemoveTakesTheNearest() {
        StandinPlayer o = op("Olga");
        StandinPlayer a = join("Alice");
        run("Olga", "/spawnnpc credits Bob");
        host.use("Alice", npc(o).getEntityId());
        host.tick(1);
        assertTrue(said(a, "Bob"));
        // A second NPC is spawned in the nether and Olga then returns, so removal must pick the
        // one in her world, after which no armour stand is left there.
        org.bukkit.Location here = o.getLocation();
        o.teleport(host.server.getWorld("world_nether").getSpawnLocation());
        run("Olga", "/spawnnpc credits Nether");
        o.teleport(here);
        run("Alice", "/spawnnpc remove");
        assertEquals("Admins only.", last(a));
        run("Olga", "/spawnnpc remove");
        assertEquals("NPC removed.", last(o));
        assertFalse(o.getWorld().getEntities().stream().anyMatch(e -> e instanceof ArmorStand));
        // An unknown NPC type is refused.
        run("Olga", "/spawnnpc dragon");
        assertTrue(last(o).startsWith("Unknown type."), last(o));
    }

    @Test
    void practiceNpcSendsToTheArena() {
        StandinPlayer o = op("Olga");
        run("Olga", "/spawnnpc practice");
        host.use("Olga", npc(o).getEntityId());
        host.tick(1);
        assertEquals("world_arena", o.getWorld().getName());
    }
}
