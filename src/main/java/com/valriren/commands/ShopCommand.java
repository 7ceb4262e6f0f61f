/*
 * Opens a 27-slot menu titled "Shop" for the player who ran the command, with up to four category
 * buttons spaced along the middle row. Each button appears only when its "shop_enabled.*" config
 * flag is true, and a missing flag counts as true, so an empty config shows all four.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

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

public class ShopCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public ShopCommand(BananasPlugin plugin) { this.plugin = plugin; }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored silently; returning true stops Bukkit from printing the
        // command's usage text.
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;
        // Slots 10, 12, 14 and 16 are row 1, columns 1, 3, 5 and 7 of the three 9-slot rows, so
        // the buttons sit evenly spaced in the middle.
        Inventory inv = Bukkit.createInventory(null, 27, "Shop");
        if (plugin.getConfig().getBoolean("shop_enabled.food", true))
            inv.setItem(10, btn(Material.COOKED_BEEF, ChatColor.GREEN + "Food"));
        if (plugin.getConfig().getBoolean("shop_enabled.nether", true))
            inv.setItem(12, btn(Material.WARPED_FUNGUS, ChatColor.DARK_RED + "Nether"));
        if (plugin.getConfig().getBoolean("shop_enabled.end", true))
            inv.setItem(14, btn(Material.ENDER_EYE, ChatColor.LIGHT_PURPLE + "End"));
        if (plugin.getConfig().getBoolean("shop_enabled.pvp", true))
            inv.setItem(16, btn(Material.DIAMOND_SWORD, ChatColor.GOLD + "PVP"));
        p.openInventory(inv);
        return true;
    }
    /**
     * Names an item of the given material with a coloured label; if the item has no meta, the
     * plain unnamed item is returned.
     */
    private static ItemStack btn(Material mat, String name){
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        if (m != null) { m.setDisplayName(name); it.setItemMeta(m);} return it;
    }
}
