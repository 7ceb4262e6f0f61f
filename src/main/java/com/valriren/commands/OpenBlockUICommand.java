package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.MoneyBlockStorage;
import com.valriren.storage.StorageBlockStorage;

import java.util.Arrays;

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

/**
 * Opens a three-row UI for the block the player is looking at within 6 blocks. Emerald is a money
 * block, gold a banana block and diamond a storage block; any other type is refused.
 */
public class OpenBlockUICommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public OpenBlockUICommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) { sender.sendMessage("Only players."); return true; }
        Player p = (Player) sender;
        // Try to safely obtain the block the player is targeting using two API variants
        Block b = null;
        // Throwable is caught so that an API without getTargetBlockExact falls through to the
        // older getTargetBlock call instead of failing the command.
        try { b = p.getTargetBlockExact(6); } catch (Throwable ignored) {}
        if (b == null) {
            // This variant may return a non-null block of any type, such as air, when nothing is
            // hit; the material check below rejects it.
            try { b = p.getTargetBlock(null, 6); } catch (Throwable ignored) {}
        }
        if (b == null) {
            p.sendMessage(ChatColor.RED + "No block in range.");
            return true;
        }
        Material t = b.getType();
        if (t != Material.EMERALD_BLOCK && t != Material.GOLD_BLOCK && t != Material.DIAMOND_BLOCK) {
            p.sendMessage(ChatColor.YELLOW + "Block is not a money/banana block.");
            return true;
        }
        // handle diamond storage blocks first
        if (t == Material.DIAMOND_BLOCK) {
            // Storage entries are keyed by world name plus integer block coordinates; the same key
            // is used for register and both lookups.
            StorageBlockStorage.StorageData sd = plugin.getStorageBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
            if (sd == null) {
                // attempt to register the block if it is not known yet
                plugin.getStorageBlockStorage().register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
                plugin.getStorageBlockStorage().save();
                sd = plugin.getStorageBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
                if (sd == null) { p.sendMessage(ChatColor.RED + "Failed to register storage block."); return true; }
            }
            // 27 slots make three rows. The buttons go at 11, 13, 15 and 17, which are all in the
            // middle row (slots 9-17).
            Inventory storageInv = Bukkit.createInventory(null, 27, "Storage - " + b.getX() + "," + b.getY() + "," + b.getZ());
            // buttons for deposit/withdraw money and bananas
            ItemStack dep = new ItemStack(Material.PAPER);
            // getItemMeta can return null; the button then stays a plain item with no name or
            // lore. Money is shown to two decimals, so 12.5 reads "12.50".
            ItemMeta dm = dep.getItemMeta(); if (dm != null) { dm.setDisplayName("Deposit Money"); dm.setLore(Arrays.asList("Stored: $" + String.format("%.2f", sd.money))); dep.setItemMeta(dm); }
            ItemStack wdr = new ItemStack(Material.BOOK);
            ItemMeta wm = wdr.getItemMeta(); if (wm != null) { wm.setDisplayName("Withdraw Money"); wm.setLore(Arrays.asList("Stored: $" + String.format("%.2f", sd.money))); wdr.setItemMeta(wm); }
            ItemStack depB = new ItemStack(Material.GOLD_NUGGET);
            ItemMeta dbm = depB.getItemMeta(); if (dbm != null) { dbm.setDisplayName("Deposit Bananas"); dbm.setLore(Arrays.asList("Stored: " + sd.bananas + " bananas")); depB.setItemMeta(dbm); }
            ItemStack wdrB = new ItemStack(Material.GOLD_INGOT);
            ItemMeta wbm = wdrB.getItemMeta(); if (wbm != null) { wbm.setDisplayName("Withdraw Bananas"); wbm.setLore(Arrays.asList("Stored: " + sd.bananas + " bananas")); wdrB.setItemMeta(wbm); }
            storageInv.setItem(11, dep);
            storageInv.setItem(13, wdr);
            storageInv.setItem(15, depB);
            storageInv.setItem(17, wdrB);
            // The inventory opens on a scheduled task, so the chat message below reaches the
            // player before the UI appears.
            plugin.getServer().getScheduler().runTask(plugin, () -> p.openInventory(storageInv));
            p.sendMessage(ChatColor.GREEN + "Opened Storage UI for block at " + b.getX() + "," + b.getY() + "," + b.getZ());
            return true;
        }

        // ensure registered
        MoneyBlockStorage.MoneyBlockData d = plugin.getMoneyBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
        if (d == null) {
            // Diamond blocks have already returned above, so anything that is not emerald here is
            // gold and registers as "banana".
            String type = t == Material.EMERALD_BLOCK ? "money" : "banana";
            plugin.getMoneyBlockStorage().register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ(), type);
            plugin.getMoneyBlockStorage().save();
            d = plugin.getMoneyBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
            if (d == null) {
                p.sendMessage(ChatColor.RED + "Failed to register block.");
                return true;
            }
        }

        // create inventory for money or banana block
        Inventory inv;
        if (t == Material.EMERALD_BLOCK) {
            inv = Bukkit.createInventory(null, 27, "Money Block - " + b.getX() + "," + b.getY() + "," + b.getZ());
            ItemStack info = new ItemStack(Material.PAPER);
            ItemMeta m = info.getItemMeta();
            if (m != null) { m.setDisplayName("Stored: $" + String.format("%.2f", d.balance)); info.setItemMeta(m); }
            ItemStack collect = new ItemStack(Material.GREEN_WOOL);
            ItemMeta m2 = collect.getItemMeta(); if (m2 != null) { m2.setDisplayName("Collect All"); collect.setItemMeta(m2); }
            ItemStack drop = new ItemStack(Material.RED_WOOL);
            ItemMeta m3 = drop.getItemMeta(); if (m3 != null) { m3.setDisplayName("Withdraw to Inventory"); drop.setItemMeta(m3); }
            inv.setItem(11, info);
            inv.setItem(13, collect);
            inv.setItem(15, drop);
        } else {
            inv = Bukkit.createInventory(null, 27, "Banana Block - " + b.getX() + "," + b.getY() + "," + b.getZ());
            ItemStack info = new ItemStack(Material.PAPER);
            ItemMeta m = info.getItemMeta();
            // The banana count floors the stored balance, so 7.9 shows as 7 bananas.
            if (m != null) { m.setDisplayName("Stored: " + (int)Math.floor(d.balance) + " bananas"); info.setItemMeta(m); }
            ItemStack collect = new ItemStack(Material.GREEN_WOOL);
            ItemMeta m2 = collect.getItemMeta(); if (m2 != null) { m2.setDisplayName("Collect All"); collect.setItemMeta(m2); }
            ItemStack drop = new ItemStack(Material.RED_WOOL);
            ItemMeta m3 = drop.getItemMeta(); if (m3 != null) { m3.setDisplayName("Withdraw to Inventory"); drop.setItemMeta(m3); }
            inv.setItem(11, info);
            inv.setItem(13, collect);
            inv.setItem(15, drop);
        }

        // Copied into a final local because inv is assigned in two branches and the lambda needs
        // an effectively final variable.
        final Inventory finv = inv;
        plugin.getServer().getScheduler().runTask(plugin, () -> p.openInventory(finv));
        p.sendMessage(ChatColor.GREEN + "Opened UI for block at " + b.getX() + "," + b.getY() + "," + b.getZ());
        return true;
    }
}
