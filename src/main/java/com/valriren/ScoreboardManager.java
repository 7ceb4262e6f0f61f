/*
 * Builds each online player's own sidebar scoreboard, rank suffix teams and team glow teams, and
 * sets tab-list header, footer and names. The constructor starts a repeating task that first
 * switches each player's real glowing flag, then rebuilds every player's board through apply,
 * sends the header with a ping footer, and rewrites all list names. apply makes a brand-new
 * Scoreboard on each call, and applyRankTeam and applyTeamGlow fill that board before it is set on
 * the player, so nothing from earlier runs is reused. When settings storage is null, every sidebar
 * line and the ping are shown.
 */
package com.valriren;

import com.valriren.commands.TeamCommand;
import com.valriren.listeners.PlayerListener;
import com.valriren.storage.PlayerSettingsStorage;
import com.valriren.storage.PlayerStatsStorage;
import com.valriren.storage.TeamStorage;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager {

    private final BananasPlugin plugin;

    // ───────────────────────────────────────────────────────────────────────
    // Tab-list header and sidebar title, built with Adventure components
    // ───────────────────────────────────────────────────────────────────────
    private static final Component HEADER = Component
            .text("✦ ValriRen ✦")
            .color(NamedTextColor.GOLD)
            .decorate(TextDecoration.BOLD);

    public ScoreboardManager(BananasPlugin plugin) {
        this.plugin = plugin;
        // Refresh glow, sidebars and tab list (with ping) every 5 seconds
        new BukkitRunnable() {
            @Override public void run() {
                // Scheduled with runTaskTimer(plugin, 20L, 100L), so it runs on the main server
                // thread: first after 20 ticks (about 1 s), then every 100 ticks.
                updateGlowStates();
                for (Player op : Bukkit.getOnlinePlayers()) {
                    apply(op);
                    Component footer = Component.text("Ping: " + op.getPing() + "ms")
                            .color(NamedTextColor.GRAY);
                    op.sendPlayerListHeaderAndFooter(HEADER, footer);
                }
                updateAllListNames();
            }
        }.runTaskTimer(plugin, 20L, 100L);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Build per-player sidebar, rank teams of all online players and team glow
    // ═══════════════════════════════════════════════════════════════════════
    public void apply(Player p) {
        // ── If player disabled scoreboard, assign empty scoreboard and return
        try {
            // Any exception from the settings lookup is swallowed and the full sidebar is built
            // instead. A hidden board is a fresh empty scoreboard, so that viewer also loses the
            // rank suffix and glow colour teams.
            if (plugin.getPlayerSettings() != null && plugin.getPlayerSettings().isHideScoreboard(p.getUniqueId())) {
                p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
                return;
            }
        } catch (Exception ignored) {}

        PlayerSettingsStorage ps = plugin.getPlayerSettings();
        // A null settings storage means every optional line is shown; the same `ps == null ||`
        // rule guards each line below.
        boolean showServerName = ps == null || ps.isSbShowServerName(p.getUniqueId());

        Component title = showServerName ? HEADER : Component.empty();
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        // The board is new on every call, so registering the fixed objective name "valriren"
        // cannot collide with an earlier one.
        Objective obj = board.registerNewObjective("valriren", Criteria.DUMMY, title);
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        // Blank number format hides the score numbers; scores only decide line order, highest at
        // the top.
        obj.numberFormat(NumberFormat.blank());

        // ── Load stats ────────────────────────────────────────────────────
        PlayerStatsStorage stats = plugin.getPlayerStats();
        double bal      = plugin.getEconomy().getBalance(p.getUniqueId());
        int    kills    = stats.getKills(p.getUniqueId());
        int    deaths   = stats.getDeaths(p.getUniqueId());
        int    bananas  = plugin.getBananaStorage().get(p.getUniqueId());
        int    playtime = plugin.getDisplayPlaytime(p.getUniqueId());

        // Counts down once per shown line so lines stack in this order. With all lines on: money
        // 7, kills 6, deaths 5, bananas 4, playtime 3, divider 2, team 2 (team reuses the value
        // without decrementing). With all five stat lines off, the divider gets 7.
        int score = 7;

        // ── Balance ───────────────────────────────────────────────────────
        if (ps == null || ps.isSbShowMoney(p.getUniqueId())) obj.getScore(ChatColor.GREEN + "" + ChatColor.BOLD + "$ " + ChatColor.RESET + ChatColor.GREEN + String.format("%.2f", bal)).setScore(score--);

        // ── Kills ─────────────────────────────────────────────────────────
        if (ps == null || ps.isSbShowKills(p.getUniqueId())) obj.getScore(ChatColor.RED + "" + ChatColor.BOLD + "★ " + ChatColor.RESET + ChatColor.WHITE + kills + ChatColor.GRAY + " kills").setScore(score--);

        // ── Deaths ────────────────────────────────────────────────────────
        if (ps == null || ps.isSbShowDeaths(p.getUniqueId())) obj.getScore(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "✗ " + ChatColor.RESET + ChatColor.WHITE + deaths + ChatColor.GRAY + " deaths").setScore(score--);

        // ── Banana count ──────────────────────────────────────────────────
        if (ps == null || ps.isSbShowBananas(p.getUniqueId())) obj.getScore(ChatColor.GOLD + "" + ChatColor.BOLD + "◆ " + ChatColor.RESET + ChatColor.YELLOW + bananas + ChatColor.GRAY + " bananas").setScore(score--);

        // ── Playtime ──────────────────────────────────────────────────────
        if (ps == null || ps.isSbShowPlaytime(p.getUniqueId())) obj.getScore(ChatColor.AQUA + "" + ChatColor.BOLD + "● " + ChatColor.RESET + ChatColor.WHITE + formatPlaytime(playtime)).setScore(score--);

        // ── Divider ───────────────────────────────────────────────────────
        obj.getScore(ChatColor.DARK_GRAY + "─────────────").setScore(score--);

        // ── Team ──────────────────────────────────────────────────────────
        String teamName = plugin.getTeamStorage().getTeamOfPlayer(p.getUniqueId());
        if (ps == null || ps.isSbShowTeam(p.getUniqueId())) {
            if (teamName != null) {
                TeamStorage.Team team = plugin.getTeamStorage().getTeam(teamName);
                // A team name with no stored team falls back to yellow text.
                ChatColor teamColor = team != null ? TeamCommand.dyeNameToChatColor(team.displayColor) : ChatColor.YELLOW;
                obj.getScore(ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "♦ " + ChatColor.RESET + teamColor + teamName).setScore(score);
            } else {
                obj.getScore(ChatColor.DARK_AQUA + "♦ " + ChatColor.DARK_GRAY + "No Team").setScore(score);
            }
        }

        // ── Show every online player's rank suffix on this player's board ──
        for (Player op : Bukkit.getOnlinePlayers()) {
            // Every online player with a non-empty rank is placed in a rank team on this viewer's
            // board, so the viewer sees everyone's star suffix.
            String r = plugin.getRankStorage().getRank(op.getUniqueId());
            if (r != null && !r.isEmpty()) applyRankTeam(op, r, board);
        }

        // ── Apply team glow colours ────────────────────────────────────────
        applyTeamGlow(p, board, teamName);

        // Replaces whatever board the player had, including the one from the previous refresh.
        p.setScoreboard(board);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Update Adventure tab-list header + footer with live ping
    // ═══════════════════════════════════════════════════════════════════════
    public void updateTabList(Player p) {
        // Does for one player what the timer does, and also rewrites every online player's list
        // name.
        Component footer = Component.text("Ping: " + p.getPing() + "ms")
                .color(NamedTextColor.GRAY);
        p.sendPlayerListHeaderAndFooter(HEADER, footer);
        updateAllListNames();
    }

    // Update every player's tab-list name to show rank + ping
    private void updateAllListNames() {
        for (Player op : Bukkit.getOnlinePlayers()) updatePlayerListName(op);
    }

    public void updatePlayerListName(Player op) {
        PlayerSettingsStorage ps = plugin.getPlayerSettings();
        // Only nicked players who are also operators are masked as a gray "Player"; nicked
        // non-operators fall through to the normal name.
        if (ps != null && ps.isNicked(op.getUniqueId()) && op.isOp()) {
            op.setPlayerListName(ChatColor.GRAY + "Player");
            return;
        }

        // Rank prefix
        String rank = plugin.getRankStorage() != null ? plugin.getRankStorage().getRank(op.getUniqueId()) : null;
        String baseName;
        if (rank != null && !rank.isEmpty()) {
            org.bukkit.ChatColor color = PlayerListener.rankColor(rank);
            // Rank is upper-cased with '+' removed and coloured by PlayerListener.rankColor, e.g.
            // "vip+" becomes "[VIP] " before the name.
            baseName = color + "[" + rank.toUpperCase().replace("+", "") + "] " + ChatColor.RESET + op.getName();
        } else {
            baseName = op.getName();
        }

        // show user's ping unless they disabled it
        boolean showPing = ps == null || ps.isShowPing(op.getUniqueId());
        // Appends e.g. " [42ms]" in gray. The ping is read at call time, so it goes stale until
        // the next refresh.
        if (showPing) baseName = baseName + ChatColor.GRAY + " [" + op.getPing() + "ms]";

        op.setPlayerListName(baseName);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Entity Glow: set each player's glowing colour for specific viewers.
    // Uses Minecraft outline teams so that ONLY the viewer sees the colour.
    // Two groups per viewer: teammates (member colour) + team leaders (leader colour)
    // ═══════════════════════════════════════════════════════════════════════
    private void applyTeamGlow(Player viewer, org.bukkit.scoreboard.Scoreboard board, String viewerTeam) {
        // Does nothing unless settings exist, the viewer has team glow on, and the viewer belongs
        // to a team that still exists in storage.
        if (plugin.getPlayerSettings() == null || !plugin.getPlayerSettings().isTeamGlow(viewer.getUniqueId())) return;
        if (viewerTeam == null) return;
        TeamStorage.Team team = plugin.getTeamStorage().getTeam(viewerTeam);
        if (team == null) return;

        // Get the viewer's chosen glow color
        String memberColorName = plugin.getPlayerSettings().getTeamGlowColor(viewer.getUniqueId());
        ChatColor memberColor = TeamCommand.dyeNameToChatColor(memberColorName);
        // The leader colour is stored per team and defaults to "YELLOW"; the member colour comes
        // from the viewer's own setting.
        String leaderColorName = (team.leaderGlowColor != null) ? team.leaderGlowColor : "YELLOW";
        ChatColor leaderColor = TeamCommand.dyeNameToChatColor(leaderColorName);

        // Outline glow takes the colour of the entity's scoreboard team. Because these two teams
        // live only on the viewer's board, the colours apply to this viewer alone.
        Team memberTeam = getOrCreate(board, "tglow_m");
        Team leaderTeam = getOrCreate(board, "tglow_l");

        // A failed colour set is ignored, leaving the team's previous or default colour.
        try { memberTeam.setColor(memberColor); } catch (Exception ignored) {}
        try { leaderTeam.setColor(leaderColor); } catch (Exception ignored) {}

        for (UUID memberId : team.members) {
            // The viewer and offline members are skipped. Entries are player names, and the owner
            // goes to the leader team.
            if (memberId.equals(viewer.getUniqueId())) continue;
            Player member = Bukkit.getPlayer(memberId);
            if (member == null) continue;
            boolean isLeader = memberId.equals(team.owner);
            Team target = isLeader ? leaderTeam : memberTeam;
            // This runs after the rank teams are filled. An entry holds one team per board, so a
            // teammate added here leaves their brank_ team on this board.
            if (!target.hasEntry(member.getName())) target.addEntry(member.getName());
        }
    }

    /**
     * Returns the existing team of that name, otherwise registers one. Returns null if
     * registration throws.
     */
    private static Team getOrCreate(org.bukkit.scoreboard.Scoreboard board, String name) {
        Team t = board.getTeam(name);
        if (t == null) {
            try { t = board.registerNewTeam(name); } catch (Exception ignored) {}
        }
        return t;
    }

    /** Enable/disable real Minecraft outline glow based on team + per-player toggle. */
    private void updateGlowStates() {
        // If either storage is missing, no flags are touched. Otherwise glow is on only for
        // players who are in a team and have team glow enabled.
        if (plugin.getPlayerSettings() == null || plugin.getTeamStorage() == null) return;
        for (Player online : Bukkit.getOnlinePlayers()) {
            boolean inTeam = plugin.getTeamStorage().getTeamOfPlayer(online.getUniqueId()) != null;
            boolean wantsGlow = plugin.getPlayerSettings().isTeamGlow(online.getUniqueId());
            boolean should = inTeam && wantsGlow;
            // Only calls setGlowing when the state actually changes.
            if (online.isGlowing() != should) {
                online.setGlowing(should);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Register a rank team entry (star suffix) on the given board for this player
    // ═══════════════════════════════════════════════════════════════════════
    public static void applyRankTeam(Player p, String rank, org.bukkit.scoreboard.Scoreboard board) {
        // First removes the player from every brank_ team on this board, so a rank change never
        // leaves them in two. Unknown ranks end up in no rank team.
        if (board == null || rank == null) return;
        for (org.bukkit.scoreboard.Team t : board.getTeams())
            if (t.getName().startsWith("brank_")) t.removeEntry(p.getName());

        String teamName; org.bukkit.ChatColor color;
        // Matching ignores case and '+', e.g. "Staff+" is treated as "staff". The digit in each
        // team name makes them sort owner, staff, media.
        switch (rank.toLowerCase().replace("+", "")) {
            case "owner": teamName = "brank_0_owner"; color = org.bukkit.ChatColor.YELLOW; break;
            case "staff": teamName = "brank_1_staff"; color = org.bukkit.ChatColor.BLUE;   break;
            case "media": teamName = "brank_2_media"; color = org.bukkit.ChatColor.RED;    break;
            default: return;
        }
        org.bukkit.scoreboard.Team team = board.getTeam(teamName);
        if (team == null) try { team = board.registerNewTeam(teamName); } catch (Exception e) { return; }
        // Prefix is cleared and the suffix is a space plus a coloured star, reset on every call
        // even for an existing team.
        team.setPrefix(""); team.setSuffix(" " + color + "✦");
        if (!team.hasEntry(p.getName())) team.addEntry(p.getName());
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Helpers
    // ═══════════════════════════════════════════════════════════════════════
    private static String formatPlaytime(int seconds) {
        // Examples: 59 gives "59s", 125 gives "2m 5s", 3725 gives "1h 2m", and 90000 gives h=25,
        // so "1d 1h". Seconds are dropped from hours onward and minutes from days onward.
        if (seconds < 60)   return seconds + "s";
        if (seconds < 3600) return seconds / 60 + "m " + (seconds % 60) + "s";
        int h = seconds / 3600, m = (seconds % 3600) / 60;
        if (h < 24) return h + "h " + m + "m";
        return h / 24 + "d " + (h % 24) + "h";
    }
}
