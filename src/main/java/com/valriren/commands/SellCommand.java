/*
 * Sells items from a player's storage slots for money, using config prices under "prices.<material
 * name in lowercase>" with "prices.fallback" (default 0.0) for missing entries. Shulker boxes and
 * bundles are worth their own price plus the price × amount of everything inside. "hand" sells
 * every storage stack matching the held item, "all" sells every priced stack, "only" sells just
 * the held stack, and "ui" opens a sell menu. Stacks are cleared from the inventory as they are
 * counted, and the total is then credited once through EconomyStorage.add. Lobby items are never
 * sold.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.listeners.LobbyListener;
import com.valriren.storage.EconomyStorage;

import java.util.Collection;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class SellCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    /**
     * Taken from the plugin once in the constructor, so the economy must already exist when this
     * command is created.
     */
    private final EconomyStorage economy;

    public SellCommand(BananasPlugin plugin) {
        this.plugin = plugin;
        this.economy = plugin.getEconomy();
    }

    /**
     * Two stacks match when they have the same material, display name, lore and enchantments;
     * other meta such as damage is not compared, so a worn and an unworn unenchanted sword match.
     */
    private boolean isSameItemType(ItemStack a, ItemStack b) {
        if (a == null || b == null) return false;
        if (a.getType() != b.getType()) return false;
        ItemMeta am = a.getItemMeta();
        ItemMeta bm = b.getItemMeta();
        // Two stacks with no meta count as the same.
        if (am == null && bm == null) return true;
        if (am == null || bm == null) return false;
        // Names are compared only if at least one stack has one, so a named and an unnamed stack
        // differ.
        if (am.hasDisplayName() || bm.hasDisplayName()) {
            if (!Objects.equals(am.getDisplayName(), bm.getDisplayName())) return false;
        }
        if (am.hasLore() || bm.hasLore()) {
            if (!Objects.equals(am.getLore(), bm.getLore())) return false;
        }
        // Enchantment maps must be equal in both enchantments and levels.
        if (!am.getEnchants().equals(bm.getEnchants())) return false;
        return true;
    }

    // price for a single ItemStack (not including contents)
    private double priceForSingleItem(ItemStack it) {
        if (it == null) return 0.0;
        // For example, a DIAMOND stack reads "prices.diamond"; if that key is missing the fallback
        // price applies.
        String key = it.getType().name().toLowerCase();
        return plugin.getConfig().getDouble("prices." + key, plugin.getConfig().getDouble("prices.fallback", 0.0));
    }

    // price including contents (shulker / bundle) - returns total price
    private double priceIncludingContents(ItemStack it) {
        double base = priceForSingleItem(it);
        double total = 0.0;
        // instanceof is false for null meta, so items without meta just keep their base price.
        ItemMeta im = it.getItemMeta();
        // shulker support: BlockStateMeta with BlockState instanceof ShulkerBox -> compute inner prices
        if (im instanceof BlockStateMeta) {
            try {
                BlockState bs = ((BlockStateMeta) im).getBlockState();
                if (bs instanceof ShulkerBox sb) {
                    Inventory inv = sb.getInventory();
                    for (ItemStack inner : inv.getContents()) {
                        if (inner == null) continue;
                        double p = priceForSingleItem(inner);
                        // For example, a shulker priced 10 holding 64 items priced 5 each adds
                        // 320, giving 330 per shulker.
                        total += p * inner.getAmount();
                    }
                }
            } catch (Exception e) {
                // ignore and treat as base-price container
            }
        }
        // bundle support (Bundle meta stores content in BundleMeta.getItems())
        try {
            // On any exception, only what was added before it counts on top of the base price.
            if (im instanceof BundleMeta bundle) {
                Collection<ItemStack> items = bundle.getItems();
                for (ItemStack inner : items) {
                    if (inner == null) continue;
                    double p = priceForSingleItem(inner);
                    // Bundle contents are summed the same way as shulker contents.
                    total += p * inner.getAmount();
                }
            }
        } catch (Exception e) {
            // ignore; treat as base price
        }

        // This is a per-item price; callers multiply it by the stack amount.
        return base + total;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players are ignored without a message.
        if (!(sender instanceof Player p)) return true;
        if (args.length == 0) { p.sendMessage("Usage: /sell hand | all | ui"); return true; }
        // Subcommands are matched case-insensitively.
        String sub = args[0].toLowerCase();

        if (sub.equals("ui")) {
            // If no sell UI handler is registered, the player runs the "sellui" command instead.
            if (plugin.getSellUIHandler() != null) plugin.getSellUIHandler().openSellUI(p);
            else p.performCommand("sellui");
            return true;
        }

        if (sub.equals("hand")) {
            ItemStack hand = p.getInventory().getItemInMainHand();
            if (hand == null || hand.getType() == Material.AIR) { p.sendMessage("No item in hand."); return true; }
            // Checked only on the held item; matching stacks elsewhere are compared against this
            // same item.
            if (LobbyListener.isLobbyItem(hand)) {
                p.sendMessage(ChatColor.RED + "Lobby items cannot be sold.");
                return true;
            }
            double totalValue = 0.0; int totalCount = 0;
            PlayerInventory inv = p.getInventory();
            // Scans every storage slot of the player inventory (not the armor or off-hand slots),
            // including the held slot, and removes each stack that matches the held item.
            for (int slot = 0; slot < inv.getStorageContents().length; slot++) {
                ItemStack it = inv.getItem(slot);
                if (it == null) continue;
                if (!isSameItemType(it, hand)) continue;
                double perUnit = priceIncludingContents(it); // includes contents
                // Stacks priced at zero or less stay in the inventory and are not counted.
                if (perUnit <= 0.0) continue;
                // For example, two matching stacks of 64 at 0.5 each give a value of 64.0 and a
                // count of 128.
                totalValue += perUnit * it.getAmount();
                totalCount += it.getAmount();
                // The slot is cleared as soon as it is counted; money is added once after the
                // loop.
                inv.setItem(slot, null);
            }
            // Nothing was removed in this case, so no money is credited.
            if (totalCount <= 0) { p.sendMessage("No sellable items found."); return true; }
            this.economy.add(p.getUniqueId(), totalValue);
            p.sendMessage("Sold " + totalCount + "x " + hand.getType().name() + " for $" + String.format("%.2f", totalValue));
            return true;
        }

        if (sub.equals("all")) {
            double gained = 0.0;
            for (int slot = 0; slot < p.getInventory().getStorageContents().length; slot++) {
                ItemStack it = p.getInventory().getItem(slot);
                if (it == null) continue;
                // Lobby items are silently skipped here rather than refused.
                if (LobbyListener.isLobbyItem(it)) continue;
                double perUnit = priceIncludingContents(it);
                if (perUnit <= 0.0) continue;
                int amt = it.getAmount();
                double total = perUnit * amt;
                gained += total;
                p.getInventory().setItem(slot, null);
            }
            // Every removed stack had a positive price and at least one item, so gained is above
            // zero exactly when something was sold.
            if (gained > 0.0) {
                this.economy.add(p.getUniqueId(), gained);
                p.sendMessage("Sold inventory for $" + String.format("%.2f", gained));
            } else {
                p.sendMessage("No sellable items in inventory.");
            }
            return true;
        }

        // Sells only the held stack, not matching stacks elsewhere; this subcommand is not named
        // in the usage message.
        if (sub.equals("only")) {
            ItemStack it = p.getInventory().getItemInMainHand();
            if (it == null || it.getType() == Material.AIR) { p.sendMessage("No item in hand."); return true; }
            if (LobbyListener.isLobbyItem(it)) {
                p.sendMessage(ChatColor.RED + "Lobby items cannot be sold.");
                return true;
            }
            double perUnit = priceIncludingContents(it);
            if (perUnit <= 0.0) { p.sendMessage("This item cannot be sold to the server."); return true; }
            int amt = it.getAmount();
            double total = perUnit * amt;
            this.economy.add(p.getUniqueId(), total);
            // Unlike "hand", money is credited before the stack is removed; the local reference
            // still names the item for the message.
            p.getInventory().setItemInMainHand(null);
            p.sendMessage("Sold " + amt + "x " + it.getType().name() + " for $" + String.format("%.2f", total));
            return true;
        }

        // Any other first argument falls through to here.
        p.sendMessage("Unknown subcommand.");
        return true;
    }
}
