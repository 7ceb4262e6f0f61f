/*
 * Shows the stored output of the registered spawner the player is looking at, in a 27-slot
 * inventory with a green wool "Collect All" button in the last slot. The spawner is found in
 * SpawnerStorage by a "world:x:y:z" key built from the targeted block.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.SpawnerStorage;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SpawnerCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public SpawnerCommand(BananasPlugin plugin){ this.plugin = plugin; }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) { sender.sendMessage("Only players"); return true; }
        Player p = (Player) sender;
        // Traces the player's line of sight up to 6 blocks and returns null when no block is hit.
        Block b = p.getTargetBlockExact(6);
        if (b == null || b.getType() != Material.SPAWNER) { p.sendMessage(ChatColor.RED + "No spawner in sight within 6 blocks."); return true; }
        // For example, a block at 10, 64, -3 in "world" gives "world:10:64:-3"; this must match
        // the keys SpawnerStorage uses.
        String key = b.getWorld().getName()+":"+b.getX()+":"+b.getY()+":"+b.getZ();
        SpawnerStorage ss = plugin.getSpawnerStorage();
        Map<String, SpawnerStorage.SpawnerData> map = ss.getSpawners();
        SpawnerStorage.SpawnerData d = map.get(key);
        if (d == null) { p.sendMessage(ChatColor.RED + "This spawner is not registered."); return true; }
        Inventory inv = Bukkit.createInventory(null, 27, "Spawner - "+b.getX()+","+b.getY()+","+b.getZ());
        int i = 0;
        // Clones fill slots 0–25 in list order, so the stored stacks are not the ones placed in
        // the inventory; any items past the 26th are not shown.
        for (ItemStack it : d.produced) {
            if (i >= 26) break; // keep slot 26 for the wool button
            inv.setItem(i++, it.clone());
        }
        ItemStack collect = new ItemStack(Material.GREEN_WOOL); // button in the last slot
        ItemMeta cm = collect.getItemMeta(); cm.setDisplayName(ChatColor.GREEN + "Collect All"); collect.setItemMeta(cm);
        inv.setItem(26, collect);
        p.openInventory(inv);
        return true;
    }
}
