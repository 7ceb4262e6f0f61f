/*
 * Drives the /team command and the team entry of /home through the test server. team() makes Alice
 * the owner of Reds and has Bob join it, and each test starts from there. Tests check the chat
 * reply, the stored team, menu contents, positions after teleports, and the glow teams on a
 * viewer's scoreboard.
 */
package com.valriren;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Teams: creating, inviting, leaving, homes, the list, team chat, glow and colours. */
class TeamTest extends ServerTest {
    /**
     * Both fields are set by team(), so each test that reads them calls it first.
     */
    private StandinPlayer a, b;

    /** Alice owns team Reds, and Bob has joined it. */
    private void team() {
        a = join("Alice");
        b = join("Bob");
        run("Alice", "/team create Reds");
        run("Alice", "/team invite Bob");
        run("Bob", "/team join Reds");
    }

    @Test
    void createInviteAndJoin() {
        team();
        // Only the green colour code is stripped from Alice's first message before the comparison.
        assertEquals("Team Reds created!", a.messages.get(0).replace(ChatColor.GREEN.toString(), ""));
        assertEquals("Joined team Reds!", last(b));
        run("Alice", "/team create Blues");
        assertEquals("You are already in a team.", last(a));
        StandinPlayer c = join("Carol");
        run("Carol", "/team create Reds");
        assertEquals("Team name already exists.", last(c));
        run("Carol", "/team join Reds");
        assertEquals("No invite for that team.", last(c));
        run("Bob", "/team invite Carol");
        assertEquals("Only the team owner can invite.", last(b));
    }

    @Test
    void leaveKickAndDelete() {
        team();
        run("Alice", "/team leave");
        assertTrue(last(a).startsWith("You are the owner."), last(a));
        run("Alice", "/team kick Alice");
        assertEquals("You can't kick yourself.", last(a));
        run("Alice", "/team kick Bob");
        assertEquals("You were kicked from team Reds.", last(b));
        assertNull(plugin.getTeamStorage().getTeamOfPlayer(b.getUniqueId()));
        run("Bob", "/team del Reds");
        assertEquals("Only the owner can delete the team.", last(b));
        run("Alice", "/team del Reds");
        assertEquals("Deleted team Reds.", last(a));
        assertNull(plugin.getTeamStorage().getTeam("Reds"));
    }

    @Test
    void teamHomeFromCommandAndMenu() {
        team();
        a.teleport(new org.bukkit.Location(a.getWorld(), 20.5, 65, 20.5));
        run("Bob", "/team sethome");
        assertEquals("Only the owner can set the team home.", last(b));
        run("Alice", "/team sethome");
        // /team home moves Bob at once, with no ticks, while the menu click below is checked only
        // after 200 ticks.
        run("Bob", "/team home");
        assertEquals(20, b.getLocation().getBlockX());
        b.teleport(new org.bukkit.Location(b.getWorld(), 0, 65, 0));
        run("Bob", "/home");
        // Slot 18 of the homes menu holds the team home entry, which is named after the team.
        assertEquals("Team: Reds", name(b.getOpenInventory().getTopInventory().getItem(18)));
        click("Bob", 18);
        host.tick(200);
        assertEquals(20, b.getLocation().getBlockX());
        // in combat neither way teleports
        b.teleport(new org.bukkit.Location(b.getWorld(), 0, 65, 0));
        // Alice's hit puts Bob in combat. Both the command and the menu entry are then refused,
        // and Bob stays at x 0.
        host.hit("Alice", "Bob");
        run("Bob", "/team home");
        assertEquals("You cannot teleport while in combat.", last(b));
        run("Bob", "/home");
        click("Bob", 18);
        host.tick(200);
        assertEquals("You cannot teleport while in combat.", last(b));
        assertEquals(0, b.getLocation().getBlockX());
    }

    @Test
    void listShowsMembersAndCancelsClicks() {
        team();
        run("Bob", "/team list");
        assertEquals("Team: Reds", title(b));
        var inv = b.getOpenInventory().getTopInventory();
        String names = name(inv.getItem(0)) + "|" + name(inv.getItem(1));
        // The owner is marked with a star either before or after the name, and either of the first
        // two slots may hold the owner.
        assertTrue(names.contains("★ Alice") || names.contains("Alice ★"), names);
        click("Bob", 0);
        // The cursor stays empty, which shows the click on a member's entry is cancelled.
        assertNull(b.getOpenInventory().getCursor());
    }

    @Test
    void teamChatReachesTeammatesOnly() {
        team();
        StandinPlayer c = join("Carol");
        run("Alice", "/team chat");
        host.chat("Alice", "hi team");
        assertEquals("[Reds] <Alice> hi team", last(b));
        assertFalse(said(c, "hi team"));
        // /team chat toggles, so this second call turns team chat off again.
        run("Alice", "/team chat");
        assertEquals("Team chat OFF — your messages go to everyone.", last(a));
        host.chat("Alice", "hi all");
        assertEquals("<Alice> hi all", last(c));
    }

    @Test
    void glowColoursTeammatesOnTheViewersBoard() {
        team();
        run("Bob", "/team glow true");
        // Slot 14 of Bob's colour menu is red, and slot 11 of Alice's menu is blue.
        run("Bob", "/team glow color");
        click("Bob", 14);
        assertEquals("Team glow color set to red.", last(b));
        run("Alice", "/team leaderglow");
        click("Alice", 11);
        assertEquals("Leader glow color set to blue.", last(a));
        // After 100 ticks Bob glows, but Alice, who never turned glow on, doesn't. On Bob's own
        // scoreboard, Alice as owner is in the leader glow team with the blue she chose.
        host.tick(100);
        assertTrue(b.isGlowing());
        assertFalse(a.isGlowing());
        var glow = b.getScoreboard().getEntryTeam("Alice");
        assertEquals("tglow_l", glow.getName());
        assertEquals(com.valriren.commands.TeamCommand.dyeNameToChatColor("BLUE"), glow.getColor());
    }

    @Test
    void teamColourIsForTheOwner() {
        team();
        run("Bob", "/team color");
        assertEquals("Only the owner can set the team color.", last(b));
        run("Alice", "/team color");
        // The choice is stored as the colour name, so slot 14 gives RED here, just as it gave red
        // in the glow menu.
        click("Alice", 14);
        assertEquals("RED", plugin.getTeamStorage().getTeam("Reds").displayColor);
    }
}
