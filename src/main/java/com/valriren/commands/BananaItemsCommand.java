/*
 * Builds and hands out the special banana tools through a "give" subcommand, either to the sender
 * or to another online player. Checks run in a fixed order: the sender must be a player, then op
 * or valriren.admin, then the arguments, then the target. Only after all of these pass is an item
 * built and added. Most items come from makeTool, which marks them with a "BananaItem" lore line
 * and makes them unbreakable; the compass is built separately.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Admin tool giver: the sender needs op or valriren.admin, and items go to the sender or to an
 * online player named in full.
 */
public class BananaItemsCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public BananaItemsCommand(BananasPlugin plugin){this.plugin=plugin;}

    /**
     * If the material has no meta, the bare item is returned without name, lore or unbreakable
     * flag.
     */
    private ItemStack makeTool(Material mat, String name){
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        if(meta!=null){ meta.setDisplayName(name); meta.setLore(Arrays.asList("BananaItem")); meta.setUnbreakable(true); it.setItemMeta(meta); }
        return it;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders stop here, before the permission check.
        if(!(sender instanceof Player p)){ sender.sendMessage("Only players can use this."); return true; }
        if(!p.isOp() && !p.hasPermission("valriren.admin")){ p.sendMessage("No permission"); return true; }
        // At least two arguments are needed, the subcommand and the item id; the third, the target
        // name, is optional.
        if(args.length < 2){ p.sendMessage("Usage: /bananaitems give <item> [player]"); return true; }
        if(!args[0].equalsIgnoreCase("give")){ p.sendMessage("Unknown subcommand"); return true; }
        String item = args[1].toLowerCase();
        Player target = p;
        // getPlayerExact needs the full name, so a partial name gives null and nothing is handed
        // out.
        if(args.length >= 3){ target = Bukkit.getPlayerExact(args[2]); if(target==null){ p.sendMessage("Target not found"); return true; } }
        ItemStack toGive = null;
        // The item id was lowercased, so "BananaAxe" and "bananaaxe" both match; any unknown id
        // returns before the inventory is touched.
        switch(item){
            case "bananapickaxe": toGive = makeTool(Material.NETHERITE_PICKAXE, "Bananapickaxe"); break;
            // Same material as the pickaxe; the two differ only by display name.
            case "bananadrill": toGive = makeTool(Material.NETHERITE_PICKAXE, "Bananadrill");
                break;
            case "bananaaxe": toGive = makeTool(Material.NETHERITE_AXE, "Bananaaxe"); break;
            case "bananabucket": toGive = makeTool(Material.BUCKET, "Bananabucket"); break;
            // The compass gets its own lore and no "BananaItem" tag or unbreakable flag.
            case "bananacompass": {
                ItemStack comp = new ItemStack(Material.COMPASS);
                ItemMeta cm = comp.getItemMeta();
                if(cm!=null){ cm.setDisplayName("Banana Compass - 200 bananas"); cm.setLore(Arrays.asList("Enables player locator when held")); comp.setItemMeta(cm); }
                toGive = comp; break;
            }
            default: p.sendMessage("Unknown item"); return true;
        }
        target.getInventory().addItem(toGive);
        // The confirmation echoes the lowercased id, not the display name.
        p.sendMessage("Given " + item + " to " + target.getName());
        return true;
    }
}
