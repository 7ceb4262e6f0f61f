/*
 * Lets a player open the management menu of the emerald, gold or diamond block they are looking
 * at, up to six blocks away. It finds the targeted block, registers it in the matching store and
 * saves if it is not known yet, then schedules the listener's openUI for the next server tick.
 * Diamond blocks go through StorageBlockStorage and StorageBlockListener, while emerald and gold
 * blocks go through MoneyBlockStorage and MoneyBlockListener.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.listeners.MoneyBlockListener;
import com.valriren.listeners.StorageBlockListener;
import com.valriren.storage.MoneyBlockStorage;
import com.valriren.storage.StorageBlockStorage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpenBlockUICommand implements CommandExecutor {
    private final BananasPlugin plugin;

    public OpenBlockUICommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) { sender.sendMessage("Only players."); return true; }
        Player p = (Player) sender;
        // Try to safely obtain the block the player is targeting using two API variants
        Block b = null;
        // Catching Throwable covers errors such as a missing method as well as exceptions, so the
        // second lookup still runs if this one cannot.
        try { b = p.getTargetBlockExact(6); } catch (Throwable ignored) {}
        if (b == null) {
            // A null transparency set treats only air as see-through, so this can return an air
            // block, which the material check below then rejects.
            try { b = p.getTargetBlock(null, 6); } catch (Throwable ignored) {}
        }
        if (b == null) {
            p.sendMessage(ChatColor.RED + "No block in range.");
            return true;
        }
        Material t = b.getType();
        // Any other type ends here, including air from the fallback lookup.
        if (t != Material.EMERALD_BLOCK && t != Material.GOLD_BLOCK && t != Material.DIAMOND_BLOCK) {
            p.sendMessage(ChatColor.YELLOW + "Block is not a money/banana block.");
            return true;
        }
        // handle diamond storage blocks first
        if (t == Material.DIAMOND_BLOCK) {
            // Blocks are keyed by world name plus x, y, z.
            StorageBlockStorage.StorageData sd = plugin.getStorageBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
            if (sd == null) {
                // attempt to register the block if it is not known yet
                plugin.getStorageBlockStorage().register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
                plugin.getStorageBlockStorage().save();
                // The entry is read back after registering so that sd is the stored object, and a
                // null here means registration did not create one.
                sd = plugin.getStorageBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
                if (sd == null) { p.sendMessage(ChatColor.RED + "Failed to register storage block."); return true; }
            }
            // The storage block's own menu, the one its right-click opens and StorageBlockListener handles.
            final StorageBlockStorage.StorageData fsd = sd;
            final Block fb = b;
            // The lambda needs effectively final copies, which is why fsd and fb exist. runTask
            // runs it on the main thread on a later tick, so the chat message below is sent before
            // the menu opens.
            plugin.getServer().getScheduler().runTask(plugin, () -> new StorageBlockListener(plugin).openUI(p, fb.getWorld().getName(), fb.getX(), fb.getY(), fb.getZ(), fsd));
            p.sendMessage(ChatColor.GREEN + "Opened Storage UI for block at " + b.getX() + "," + b.getY() + "," + b.getZ());
            return true;
        }

        // ensure registered
        MoneyBlockStorage.MoneyBlockData d = plugin.getMoneyBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
        if (d == null) {
            // Diamond has already returned, so emerald maps to "money" and gold to "banana".
            String type = t == Material.EMERALD_BLOCK ? "money" : "banana";
            plugin.getMoneyBlockStorage().register(b.getWorld().getName(), b.getX(), b.getY(), b.getZ(), type);
            plugin.getMoneyBlockStorage().save();
            // As with storage blocks, the lookup is repeated so that d is the stored entry.
            d = plugin.getMoneyBlockStorage().get(b.getWorld().getName(), b.getX(), b.getY(), b.getZ());
            if (d == null) {
                p.sendMessage(ChatColor.RED + "Failed to register block.");
                return true;
            }
        }

        // The block's own menu, the one its right-click opens and MoneyBlockListener handles.
        final MoneyBlockStorage.MoneyBlockData fd = d;
        final Block fb = b;
        plugin.getServer().getScheduler().runTask(plugin, () -> new MoneyBlockListener(plugin).openUI(p, fb.getWorld().getName(), fb.getX(), fb.getY(), fb.getZ(), fd));
        p.sendMessage(ChatColor.GREEN + "Opened UI for block at " + b.getX() + "," + b.getY() + "," + b.getZ());
        return true;
    }
}
