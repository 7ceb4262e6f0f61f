/*
 * Shows a player a 27-slot inventory titled "Menu" whose buttons are items with a colored display
 * name and one gray lore line. The command only passes player senders to the public static
 * openMenu, and btn builds each button item. Console senders get no response.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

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

public class MenuCommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public MenuCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored, but returning true keeps Bukkit from printing the
        // command's usage text.
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;
        openMenu(p);
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void openMenu(Player p) {
        // The inventory has no holder and three rows of nine slots. Buttons sit in slots 10 to 15
        // of the middle row and slots 20 and 22 of the bottom row; the other slots stay empty.
        Inventory inv = Bukkit.createInventory(null, 27, "Menu");

        // Buttons
        inv.setItem(10, btn(Material.ENDER_PEARL, ChatColor.GREEN + "Random Teleport", "Opens the RTP dimension selector"));
        inv.setItem(11, btn(Material.CHEST, ChatColor.AQUA + "Shop", "Buy items with money"));
        inv.setItem(12, btn(Material.GOLD_INGOT, ChatColor.GOLD + "Banana Shop", "Buy items with banana coins"));
        inv.setItem(13, btn(Material.HOPPER, ChatColor.YELLOW + "Auction House", "Browse player listings"));
        inv.setItem(14, btn(Material.EMERALD, ChatColor.GREEN + "Sell", "Sell items to the server"));
        inv.setItem(15, btn(Material.RED_BED, ChatColor.LIGHT_PURPLE + "Homes", "Teleport to your homes"));
        inv.setItem(20, btn(Material.COMPARATOR, ChatColor.DARK_PURPLE + "Settings", "Personal settings"));
        inv.setItem(22, btn(Material.CHEST_MINECART, ChatColor.GOLD + "Redemption Kit", "Claim your rank kit"));

        p.openInventory(inv);
    }

    private static ItemStack btn(Material mat, String name, String hint){
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        // If the item has no meta, the plain item is returned without a name or lore.
        if(m != null){
            m.setDisplayName(name);
            m.setLore(Arrays.asList(ChatColor.GRAY + hint));
            it.setItemMeta(m);
        }
        return it;
    }
}
