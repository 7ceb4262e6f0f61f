/*
 * Lets an operator save their current inventory as a kit in the plugin's kit storage. The first
 * argument chooses the kit. "kitblock <level>" or a plain number stores a numbered kit, "practice"
 * and "redem [rank]" store fixed-name kits, and any other word becomes a kit of that name. Every
 * branch defines the kit and then saves the storage at once.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class KitCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    public KitCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players"); return true; }
        if (!p.isOp()) { p.sendMessage(ChatColor.RED + "Only admins can set kits."); return true; }
        if (args.length == 0) { p.sendMessage(ChatColor.YELLOW + "Usage: /kit <name|1|2|3|4|kitblock|redem [rank]>"); return true; }

        // The inventory is read before the argument is checked, so every branch below saves the
        // same snapshot.
        ItemStack[] contents = p.getInventory().getContents();
        List<ItemStack> items = new ArrayList<>();
        // Empty slots are null and skipped, so item positions are not kept. Each item is cloned,
        // so later changes to the inventory don't alter the stored kit.
        for (ItemStack it : contents) if (it != null) items.add(it.clone());

        if (args[0].equalsIgnoreCase("kitblock")) {
            if (args.length < 2) { p.sendMessage(ChatColor.YELLOW + "Usage: /kit kitblock <1|2|3|4>"); return true; }
            try {
                // A non-numeric level, and any exception thrown by defineKit or save, all end in
                // the same "Invalid level." message.
                int lvl = Integer.parseInt(args[1]);
                plugin.getKitStorage().defineKit(lvl, items);
                plugin.getKitStorage().save();
                p.sendMessage(ChatColor.GREEN + "Saved kitblock level " + lvl + " from your inventory.");
            } catch (Exception ex) { p.sendMessage(ChatColor.RED + "Invalid level."); }
            return true;
        }

        // Save practice kit (include armor)
        if (args[0].equalsIgnoreCase("practice")) {
            // getContents already holds the armor slots.
            List<ItemStack> kitItems = new ArrayList<>(items);
            // Armor is included because getContents already covers those slots; the new list is a
            // copy of the cloned items.
            plugin.getKitStorage().defineNamedKit("practice", kitItems);
            plugin.getKitStorage().save();
            p.sendMessage(ChatColor.GREEN + "Practice kit saved from your inventory (armor included).");
            return true;
        }

        // Save redemption kit: supports optional rank argument (e.g., /kit redem DIAMOND)
        if (args[0].equalsIgnoreCase("redem")) {
            // For example, "/kit redem DIAMOND" saves "redem_diamond", and "/kit redem" alone
            // saves "redem_base".
            String kitName = "redem_" + (args.length >= 2 ? args[1].toLowerCase() : "base");
            List<ItemStack> kitItems = new ArrayList<>(items);
            plugin.getKitStorage().defineNamedKit(kitName, kitItems);
            plugin.getKitStorage().save();
            p.sendMessage(ChatColor.GREEN + "Saved redemption kit '" + kitName + "' from your inventory (armor included).");
            return true;
        }

        // numeric kits
        String name = args[0];
        try {
            // The level is not limited to 1 to 4; any int, including zero and negatives, is passed
            // to defineKit.
            int lvl = Integer.parseInt(name);
            plugin.getKitStorage().defineKit(lvl, items);
            plugin.getKitStorage().save();
            p.sendMessage(ChatColor.GREEN + "Saved kit level " + lvl + " from your inventory.");
        } catch (NumberFormatException ex) {
            // named kit
            plugin.getKitStorage().defineNamedKit(name, items);
            plugin.getKitStorage().save();
            p.sendMessage(ChatColor.GREEN + "Saved named kit '" + name + "' from your inventory.");
        }
        return true;
    }
}
