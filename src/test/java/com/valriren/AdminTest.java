/*
 * Drives the admin commands through the test server and checks what they leave in the world and on
 * the plugin-message channel. The fake-base test counts spawner blocks in a fixed box around the
 * origin. The cosmetics tests decode the sent byte arrays with DataInputStream, reading each field
 * as a length-prefixed UTF string in the order it was written.
 */
package com.valriren;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The admin tools: the fake base and the cosmetics channel. */
class AdminTest extends ServerTest {
    @Test
    void fakeBaseBuildsABoxWithSpawners() {
        StandinPlayer o = op("Olga");
        run("Olga", "/spawnfakebase zombie");
        assertTrue(last(o).startsWith("Fake base spawned at"), last(o));
        assertTrue(last(o).endsWith("with ZOMBIE spawners."), last(o));
        var w = o.getWorld();
        long spawners = 0;
        // The scan covers x and z from -5 to 5 and y from 60 to 75, and exactly two spawners must
        // turn up there, each set to ZOMBIE.
        for (int x = -5; x <= 5; x++) for (int y = 60; y <= 75; y++) for (int z = -5; z <= 5; z++) {
            var b = w.getBlockAt(x, y, z);
            if (b.getType() == Material.SPAWNER) {
                spawners++;
                assertEquals(EntityType.ZOMBIE, ((CreatureSpawner) b.getState()).getSpawnedType());
            }
        }
        assertEquals(2, spawners);
        run("Olga", "/spawnfakebase dragon");
        assertEquals("Unknown entity type: dragon", last(o));
        // Alice joins without operator rights, so the same command is refused even with no
        // argument.
        StandinPlayer a = join("Alice");
        run("Alice", "/spawnfakebase");
        assertEquals("Admins only.", last(a));
    }

    @Test
    void cosmeticsAreInitialisedAndSetByRank() throws Exception {
        StandinPlayer o = op("Olga");
        host.tick(5);
        // Five ticks after joining, the first message on the cosmetics channel is the INIT packet.
        assertEquals("valriren:cosmetics", o.pluginMessages.get(0));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(o.pluginMessageBytes.get(0)));
        assertEquals("INIT", in.readUTF());
        host.send("Olga", "valriren:cosmetics_c2s", List.of("SET", "wing", "owner_wings"));
        assertEquals("You do not have access to that cosmetic.", last(o));
        run("Olga", "/rank owner Olga");
        host.send("Olga", "valriren:cosmetics_c2s", List.of("SET", "wing", "owner_wings"));
        in = new DataInputStream(new ByteArrayInputStream(o.pluginMessageBytes.get(o.pluginMessageBytes.size() - 1)));
        assertEquals("UPDATE", in.readUTF());
        // The second field is skipped here; the rejoin test shows it is the wearer's UUID.
        in.readUTF();
        assertEquals("owner_wings", in.readUTF());
    }

    @Test
    void aRejoiningPlayersCosmeticsAreSentToThoseOnline() throws Exception {
        StandinPlayer o = op("Olga");
        StandinPlayer b = join("Bob");
        run("Olga", "/rank owner Olga");
        host.send("Olga", "valriren:cosmetics_c2s", List.of("SET", "wing", "owner_wings"));
        host.tick(5);
        // Quitting and rejoining must resend Olga's chosen wings to Bob, who stayed online, as
        // UPDATE, then her UUID, then the cosmetic id.
        host.quit("Olga");
        host.join("Olga", true);
        host.tick(5);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.pluginMessageBytes.get(b.pluginMessageBytes.size() - 1)));
        assertEquals("UPDATE", in.readUTF());
        assertEquals(o.getUniqueId().toString(), in.readUTF());
        assertEquals("owner_wings", in.readUTF());
    }
}
