/*
 * Opens a three-row chest menu titled "Banana Shop" that shows three section buttons for
 * equipment, spawners and kitblocks. Player senders get the menu; any other sender gets a silent
 * return. The inventory has no holder, so the only way to tell it apart is its title.
 * createBananaTool is a helper that builds an unbreakable, enchanted tool whose name carries its
 * price in bananas.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BananashopCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public BananashopCommand(BananasPlugin plugin){this.plugin=plugin;}

    /**
     * The name gets the price appended, so ("Bananapickaxe", 200) gives "Bananapickaxe - 200
     * bananas". Each enchantment is looked up by its legacy name and skipped if the lookup returns
     * null. The true flag lifts the level cap.
     */
    private ItemStack createBananaTool(Material mat, String name, int bananas){
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        if(meta!=null){
            meta.setDisplayName(name + " - " + bananas + " bananas");
            Enchantment e1 = Enchantment.getByName("DURABILITY");
            if(e1!=null) meta.addEnchant(e1, 3, true);
            Enchantment e2 = Enchantment.getByName("MENDING");
            if(e2!=null) meta.addEnchant(e2, 1, true);
            Enchantment e3 = Enchantment.getByName("DIG_SPEED");
            if(e3!=null) meta.addEnchant(e3, 5, true);
            meta.setUnbreakable(true);
            it.setItemMeta(meta);
        }
        return it;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(!(sender instanceof Player p)) return true;
        // A size of 27 gives three rows of nine slots.
        Inventory inv = Bukkit.createInventory(null, 27, "Banana Shop");
        // Three section buttons: Equipment=Iron Chestplate, Spawners=Spawner, Kitblocks=Vault
        ItemStack equipSection = new ItemStack(Material.IRON_CHESTPLATE);
        ItemMeta equipMeta = equipSection.getItemMeta();
        if(equipMeta!=null){ equipMeta.setDisplayName(ChatColor.GOLD + "Equipment"); equipSection.setItemMeta(equipMeta); }
        ItemStack spawnerSection = new ItemStack(Material.SPAWNER);
        ItemMeta spawnerMeta = spawnerSection.getItemMeta();
        if(spawnerMeta!=null){ spawnerMeta.setDisplayName(ChatColor.GOLD + "Spawners"); spawnerSection.setItemMeta(spawnerMeta); }
        ItemStack generatorSection = new ItemStack(Material.VAULT);
        ItemMeta genMeta = generatorSection.getItemMeta();
        if(genMeta!=null){ genMeta.setDisplayName(ChatColor.GOLD + "Kitblocks"); generatorSection.setItemMeta(genMeta); }
        // Slots 11, 13 and 15 are columns 2, 4 and 6 of the middle row (for example 11 = 9 + 2),
        // which spaces the buttons evenly.
        inv.setItem(11, equipSection);
        inv.setItem(13, spawnerSection);
        inv.setItem(15, generatorSection);
        p.openInventory(inv);
        return true;
    }
}
