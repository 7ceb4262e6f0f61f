/*
 * Opens a 27-slot menu that lets a player pick Overworld, Nether or End for a random teleport.
 * Players already marked as teleporting are refused before the menu is built. This command only
 * shows the menu; no teleport happens here.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.Random;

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

public class RTPCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    private final Random random = new Random();

    public RTPCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) { sender.sendMessage("Only players can use this command"); return true; }
        Player p = (Player) sender;

        // Check if player already has a teleport in progress
        if (plugin.isTeleporting(p.getUniqueId())) {
            p.sendMessage(ChatColor.RED + "You already have a teleport in progress.");
            return true;
        }

        // open a GUI allowing the player to choose which dimension to teleport to
        Inventory inv = Bukkit.createInventory(null, 27, "Teleport - Dimension");
        ItemStack over = new ItemStack(Material.GRASS_BLOCK);
        ItemMeta m1 = over.getItemMeta();
        m1.setDisplayName(ChatColor.GREEN + "Overworld");
        over.setItemMeta(m1);
        ItemStack nether = new ItemStack(Material.NETHER_WART_BLOCK);
        ItemMeta m2 = nether.getItemMeta();
        m2.setDisplayName(ChatColor.DARK_RED + "Nether");
        nether.setItemMeta(m2);
        ItemStack end = new ItemStack(Material.END_STONE);
        ItemMeta m3 = end.getItemMeta();
        m3.setDisplayName(ChatColor.LIGHT_PURPLE + "End");
        end.setItemMeta(m3);
        // Slots 11, 13 and 15 are columns 3, 5 and 7 of the middle row, because the second row
        // starts at slot 9.
        inv.setItem(11, over);
        inv.setItem(13, nether);
        inv.setItem(15, end);
        p.openInventory(inv);
        return true;
    }
}
