/*
 * Builds two 27-slot chest menus that show a player's stored settings: openSettings for the main
 * options and openScoreboardSettings for the scoreboard lines, which ends with a back arrow at
 * slot 22. Both methods read one Settings object from PlayerSettingsStorage, render each boolean
 * as a named ON/OFF item, and never change the settings themselves. They are static and fetch the
 * plugin through getInstance(), so they work without a SettingsCommand instance. The glow-color
 * item maps the stored dye name to a wool material through TeamCommand's parallel DYE_COLOR_NAMES
 * and WOOL_COLORS arrays.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.PlayerSettingsStorage;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * /settings — opens a GUI for player settings.
 *
 * Settings:
 *   • Nightvision
 *   • TPA Auto
 *   • Hide Scoreboard
 *   • Show Coordinates
 *   • Team Glow and its glow color
 *   • Show Ping
 *   • Trade Notifications
 *   • Hide Chat
 *   • Scoreboard Settings sub-menu
 *   • Nick (operators only)
 */
public class SettingsCommand implements CommandExecutor {

    private final BananasPlugin plugin;
    private final PlayerSettingsStorage settings;

    public SettingsCommand(BananasPlugin plugin) {
        this.plugin   = plugin;
        this.settings = plugin.getPlayerSettings();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players are ignored; any arguments are ignored too.
        if (!(sender instanceof Player p)) return true;
        openSettings(p);
        return true;
    }

    public static void openSettings(Player p) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        PlayerSettingsStorage settings = plugin.getPlayerSettings();
        // Read once, so the menu shows the values at the moment it opens.
        PlayerSettingsStorage.Settings s = settings.getSettings(p.getUniqueId());

        Inventory inv = Bukkit.createInventory(null, 27, "Settings");

        // Row 0: main toggles
        inv.setItem(1,  toggle(Material.ENDER_EYE,       "Nightvision",          s.nightVision));
        inv.setItem(3,  toggle(Material.REDSTONE,         "TPA Auto",             s.tpaAuto));
        inv.setItem(5,  toggle(Material.ACACIA_SIGN,      "Hide Scoreboard",     s.hideScoreboard));
        inv.setItem(7,  toggle(Material.COMPASS,          "Show Coordinates",     s.showCoordinates));

        // Rows 1-2: glow + ping + notifications + hide chat
        inv.setItem(10, toggle(Material.BLAZE_POWDER,     "Team Glow",            s.teamGlow));
        // Glow color picker shows as a wool block with current color
        String glowColorName = s.teamGlowColor != null ? s.teamGlowColor : "WHITE";
        // An unmatched name gives index 0, so the first wool entry is used; a null array entry
        // falls back to white wool.
        ItemStack glowCol = TeamCommand.WOOL_COLORS[dyeIndex(glowColorName)] != null ? new ItemStack(TeamCommand.WOOL_COLORS[dyeIndex(glowColorName)]) : new ItemStack(Material.WHITE_WOOL);
        ItemMeta gcm = glowCol.getItemMeta();
        if (gcm != null) {
            // The label still shows the stored name, e.g. "LIGHT_BLUE" appears as "Light blue",
            // even when the wool fell back.
            gcm.setDisplayName(ChatColor.AQUA + "Glow Color: " + ChatColor.WHITE + prettyName(glowColorName));
            gcm.setLore(Arrays.asList(ChatColor.GRAY + "Click to change", ChatColor.GRAY + "Requires Team Glow ON"));
            glowCol.setItemMeta(gcm);
        }
        inv.setItem(12, glowCol);
        inv.setItem(14, toggle(Material.COMPARATOR,       "Show Ping",            s.showPing));
        inv.setItem(16, toggle(Material.BELL,             "Trade Notifications",  s.notifyTrades));
        inv.setItem(19, toggle(Material.BOOK,             "Hide Chat",            s.hideChat));

        // Row 2 center: Scoreboard Settings button
        inv.setItem(22, iconBtn(Material.WRITABLE_BOOK, ChatColor.AQUA + "Scoreboard Settings",
            "Toggle individual scoreboard lines"));

        // Admin section (only shown to opped players)
        if (p.isOp()) {
            // For non-op players, slot 25 stays empty.
            inv.setItem(25, toggle(Material.NAME_TAG, "Nick (Admin)", s.nicked));
        }

        p.openInventory(inv);
    }

    /** Opens the scoreboard-lines sub-menu. Title = "Scoreboard Settings" */
    public static void openScoreboardSettings(Player p) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        PlayerSettingsStorage ps = plugin.getPlayerSettings();
        PlayerSettingsStorage.Settings s = ps.getSettings(p.getUniqueId());

        Inventory inv = Bukkit.createInventory(null, 27, "Scoreboard Settings");
        // Uses the same odd-slot layout as the main menu, with toggles on 1, 3, 5, 7, 10, 12 and
        // 14.
        inv.setItem(1,  toggle(Material.OAK_SIGN,         "Server Name",  s.sbShowServerName));
        inv.setItem(3,  toggle(Material.EMERALD,          "Money",        s.sbShowMoney));
        inv.setItem(5,  toggle(Material.DIAMOND_SWORD,    "Kills",        s.sbShowKills));
        inv.setItem(7,  toggle(Material.BONE,             "Deaths",       s.sbShowDeaths));
        inv.setItem(10, toggle(Material.GOLD_NUGGET,      "Bananas",      s.sbShowBananas));
        inv.setItem(12, toggle(Material.CLOCK,            "Playtime",     s.sbShowPlaytime));
        inv.setItem(14, toggle(Material.CYAN_WOOL,        "Team",         s.sbShowTeam));

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bm = back.getItemMeta();
        if (bm != null) { bm.setDisplayName(ChatColor.GRAY + "← Back to Settings"); back.setItemMeta(bm); }
        // The back arrow uses slot 22, the same slot as the Scoreboard Settings button in the main
        // menu.
        inv.setItem(22, back);

        p.openInventory(inv);
    }

    private static ItemStack iconBtn(Material mat, String name, String hint) {
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        if (m != null) {
            m.setDisplayName(name);
            m.setLore(Arrays.asList(ChatColor.GRAY + hint));
            item.setItemMeta(m);
        }
        return item;
    }

    /**
     * Builds labels such as "Show Ping: ON" in green or "Show Ping: OFF" in red, each with a
     * "Click to toggle" hint.
     */
    private static ItemStack toggle(Material mat, String label, boolean on) {
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        if (m != null) {
            m.setDisplayName(label + ": " + (on ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
            m.setLore(Arrays.asList(ChatColor.GRAY + "Click to toggle"));
            item.setItemMeta(m);
        }
        return item;
    }

    /**
     * Linear, case-sensitive exact match; a name that is not found returns 0, not an error.
     */
    private static int dyeIndex(String name) {
        for (int i = 0; i < TeamCommand.DYE_COLOR_NAMES.length; i++)
            if (TeamCommand.DYE_COLOR_NAMES[i].equals(name)) return i;
        return 0;
    }

    /**
     * Turns underscores into spaces and keeps only the first letter capitalised, e.g. "LIGHT_BLUE"
     * becomes "Light blue"; an empty string is returned as is.
     */
    private static String prettyName(String dyeName) {
        String s = dyeName.replace("_", " ");
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }
}
