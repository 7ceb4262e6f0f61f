/*
 * Teleports players to their saved homes and builds the chest menus that list those homes and pick
 * a bed colour for one. /home <name> looks up a stored location string and parses it. Unless the
 * player is in combat, it then teleports through the plugin's delayed-teleport scheduler. /home
 * alone opens a 27-slot menu: personal homes fill the top 18 slots as beds, black glass fills the
 * bottom row, and a team home, if any, appears as a white bed in slot 18. openColorPicker shows
 * the sixteen bed colours and opens its inventory one scheduler tick later rather than during the
 * call.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.HomesStorage;
import com.valriren.storage.TeamStorage;

import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HomeCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    private final HomesStorage homes;

    /**
     * These sixteen materials are the choices shown by openColorPicker, one per slot from 0 to 15.
     */
    static final Material[] BED_COLORS = {
        Material.RED_BED,Material.ORANGE_BED,Material.YELLOW_BED,Material.LIME_BED,
        Material.GREEN_BED,Material.CYAN_BED,Material.LIGHT_BLUE_BED,Material.BLUE_BED,
        Material.PURPLE_BED,Material.MAGENTA_BED,Material.PINK_BED,Material.WHITE_BED,
        Material.LIGHT_GRAY_BED,Material.GRAY_BED,Material.BROWN_BED,Material.BLACK_BED
    };

    public HomeCommand(BananasPlugin plugin) { this.plugin = plugin; this.homes = plugin.getHomes(); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) return true;
        if (args.length == 0) { openHomesMenu(p); return true; }
        String name = args[0];
        String s = homes.getHomes(p.getUniqueId()).get(name);
        // A missing name and an unparsable stored string are reported with separate messages.
        if (s == null) { p.sendMessage(ChatColor.RED + "No such home."); return true; }
        Location loc = homes.parseLocation(s);
        if (loc == null) { p.sendMessage(ChatColor.RED + "Home is invalid."); return true; }
        // Combat is checked once, before the delayed teleport is scheduled.
        if (plugin.getCombatListener().isInCombat(p.getUniqueId())) {
            p.sendMessage(ChatColor.RED + "You cannot teleport while in combat.");
            return true;
        }
        // The location parsed now is captured by the task, so editing the stored home during the
        // delay does not change this trip; 10 is passed as the delay.
        plugin.scheduleDelayedTeleport(p, () -> {
            p.teleport(loc);
            p.sendMessage(ChatColor.GREEN + "Teleported to home '" + name + "'.");
        }, 10);
        return true;
    }

    /**
     * The method is static, so it can be opened without a HomeCommand; it fetches the plugin from
     * its static instance.
     */
    public static void openHomesMenu(Player p) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        HomesStorage homes = plugin.getHomes();
        Map<String, String> map = homes.getHomes(p.getUniqueId());
        Inventory inv = Bukkit.createInventory(null, 27, "Homes");

        // Fill bottom row with black stained glass panes
        ItemStack filler = makeGlass();
        // Slots 18 to 26 are the bottom row of the three-row, nine-column inventory.
        for (int i = 18; i < 27; i++) inv.setItem(i, filler);

        int slot = 0;
        for (Map.Entry<String,String> e : map.entrySet()) {
            // Only the first 18 entries in the map's iteration order get a bed; any further homes
            // are not shown.
            if (slot >= 18) break;
            // use color storage if available
            Material bedMat = plugin.getHomeColorStorage() != null ? plugin.getHomeColorStorage().getColor(p.getUniqueId(), e.getKey()) : Material.RED_BED;
            // Without a colour store every home is shown as a red bed.
            ItemStack bed = new ItemStack(bedMat);
            ItemMeta im = bed.getItemMeta();
            if (im != null) {
                im.setDisplayName(ChatColor.GREEN + e.getKey());
                im.setLore(Arrays.asList(ChatColor.GRAY + "Left-click: Teleport",
                        ChatColor.GRAY + "Shift-click: Change color"));
                bed.setItemMeta(im);
            }
            inv.setItem(slot++, bed);
        }

        // if player is on a team and that team has a home set, show it as the white bed
        String team = plugin.getTeamStorage().getTeamOfPlayer(p.getUniqueId());
        // A player not on a team, or on a team with no home, keeps a glass pane in slot 18.
        if (team != null) {
            TeamStorage.Team t = plugin.getTeamStorage().getTeam(team);
            if (t != null && t.home != null) {
                ItemStack tbed = new ItemStack(Material.WHITE_BED);
                ItemMeta tim = tbed.getItemMeta();
                if (tim != null) {
                    tim.setDisplayName(ChatColor.AQUA + "Team: " + team);
                    tim.setLore(Arrays.asList(ChatColor.GRAY + "Left-click: Teleport to team home"));
                    tbed.setItemMeta(tim);
                }
                // Slot 18 is the first bottom-row slot, so the team bed replaces one filler pane.
                inv.setItem(18, tbed);
            }
        }

        p.openInventory(inv);
    }

    public static void openColorPicker(Player p, String homeName) {
        // The home being recoloured is carried in the title after "Pick Color - ".
        Inventory inv = Bukkit.createInventory(null, 27, "Pick Color - " + homeName);
        for (int i = 0; i < BED_COLORS.length; i++) {
            ItemStack bed = new ItemStack(BED_COLORS[i]);
            ItemMeta im = bed.getItemMeta();
            if (im != null) {
                im.setDisplayName(ChatColor.YELLOW + bedColorName(BED_COLORS[i]));
                bed.setItemMeta(im);
            }
            inv.setItem(i, bed);
        }
        // defer opening the inventory to the next tick
        Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
    }

        private static String bedColorName(Material m) {
            // simplistic readable name for the display name
            String s = m.name().replace("_BED", "");
            // For example, LIGHT_BLUE_BED becomes LIGHT_BLUE, then "L" plus "ight blue", giving
            // "Light blue".
            return s.charAt(0) + s.substring(1).toLowerCase().replace("_", " ");
        }

    private static ItemStack makeGlass() {
        ItemStack g = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta im = g.getItemMeta();
        // The filler pane gets a single-space display name.
        if (im != null) { im.setDisplayName(" "); g.setItemMeta(im); }
        return g;
    }
}
