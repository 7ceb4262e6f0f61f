/*
 * Builds a read-only chest view of a player's transaction history, one item per record, 45 records
 * to a page. openTransactions fetches the player's records from the plugin's TransactionStorage
 * and fills the top five rows through buildEntry. It then draws a bottom row of glass panes with
 * Previous and Next arrows. buildEntry maps each record's type string to an icon, a coloured label
 * and a counterparty, and nameOf turns a counterparty UUID into a readable name. The command
 * itself always opens page 1.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.TransactionStorage;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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

public class TransactionsCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    /**
     * Shared by every entry; the pattern gives day/month and 24-hour time with no year, e.g. 05/03
     * 14:07, in the JVM's default time zone.
     */
    private static final SimpleDateFormat FMT = new SimpleDateFormat("dd/MM HH:mm");

    public TransactionsCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get nothing, and returning true still keeps Bukkit
        // from printing the command's usage text.
        if (!(sender instanceof Player)) return true;
        openTransactions((Player)sender, 1);
        return true;
    }

    /**
     * Being static, this method cannot use the plugin field, so it fetches the plugin through
     * getInstance instead.
     */
    public static void openTransactions(Player p, int page) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        // With no TransactionStorage the list is empty, and the view shows only the control row.
        List<TransactionStorage.TxRecord> records = plugin.getTransactionStorage() != null ? plugin.getTransactionStorage().getRecords(p.getUniqueId()) : Collections.emptyList();
        int perPage = 45;
        Inventory inv = Bukkit.createInventory(null, 54, "Your Transactions - " + page);

        // Page 1 starts at record 0 and page 3 at record 90. The loop fills slots 0 to 44 and
        // stops once the records run out, so a last page of 7 records fills slots 0 to 6.
        int start = (page - 1) * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= records.size()) break;
            inv.setItem(i, buildEntry(p.getUniqueId(), records.get(idx)));
        }

        ItemStack glass = glass();
        // The whole bottom row gets glass first, and then slots 45 and 53 are overwritten with the
        // arrows; in the reverse order the glass would cover the arrows.
        for (int s = 45; s <= 53; s++) inv.setItem(s, glass);
        inv.setItem(45, arrow("Previous"));
        inv.setItem(53, arrow("Next"));

        p.openInventory(inv);
    }

    /**
     * Each case reads the counterparty from the record's buyer or seller field, whichever that
     * case names. shop_buy shows the item name instead. Any unknown type falls to default, which
     * shows the raw type string in gray along with the seller.
     */
    private static ItemStack buildEntry(UUID viewer, TransactionStorage.TxRecord r) {
        Material icon;
        String typeLabel;
        String counterpartyLabel;
        String counterpartyName;
        switch (r.type) {
            case "buy" -> {
                icon = Material.EMERALD;
                typeLabel = ChatColor.GREEN + "Bought";
                counterpartyLabel = "From";
                counterpartyName = nameOf(r.seller);
            }
            case "sell" -> {
                icon = Material.GOLD_INGOT;
                typeLabel = ChatColor.GOLD + "Sold";
                counterpartyLabel = "To";
                counterpartyName = nameOf(r.buyer);
            }
            case "deliver" -> {
                icon = Material.DIAMOND;
                typeLabel = ChatColor.AQUA + "Delivered";
                counterpartyLabel = "To";
                counterpartyName = nameOf(r.buyer);
            }
            case "receive_delivery" -> {
                icon = Material.CHEST;
                typeLabel = ChatColor.LIGHT_PURPLE + "Order filled";
                counterpartyLabel = "By";
                counterpartyName = nameOf(r.seller);
            }
            case "pay_send" -> {
                icon = Material.PAPER;
                typeLabel = ChatColor.RED + "Paid";
                counterpartyLabel = "To";
                counterpartyName = nameOf(r.seller);
            }
            case "pay_receive" -> {
                icon = Material.PAPER;
                typeLabel = ChatColor.GREEN + "Received";
                counterpartyLabel = "From";
                counterpartyName = nameOf(r.buyer);
            }
            case "bounty_place" -> {
                icon = Material.CROSSBOW;
                typeLabel = ChatColor.RED + "Bounty placed";
                counterpartyLabel = "On";
                counterpartyName = nameOf(r.seller);
            }
            case "bounty_collect" -> {
                icon = Material.CROSSBOW;
                typeLabel = ChatColor.GOLD + "Bounty collected";
                counterpartyLabel = "From";
                counterpartyName = nameOf(r.buyer);
            }
            case "shop_buy" -> {
                icon = Material.BARREL;
                typeLabel = ChatColor.AQUA + "Shop purchase";
                counterpartyLabel = "Item";
                counterpartyName = r.itemName;
            }
            case "trade_send", "trade_receive" -> {
                icon = Material.ENDER_PEARL;
                typeLabel = ChatColor.YELLOW + "Trade";
                counterpartyLabel = "With";
                // Both trade directions share one label; trade_send shows the seller field and
                // trade_receive shows the buyer field.
                counterpartyName = r.type.equals("trade_send") ? nameOf(r.seller) : nameOf(r.buyer);
            }
            default -> {
                icon = Material.PAPER;
                typeLabel = ChatColor.GRAY + r.type;
                counterpartyLabel = "Party";
                counterpartyName = nameOf(r.seller);
            }
        }

        ItemStack item = new ItemStack(icon);
        ItemMeta m = item.getItemMeta();
        // If the item has no meta, the plain icon is returned without a name or lore.
        if (m != null) {
            // RESET before WHITE stops the label's colour running into the item name, giving e.g.
            // Bought: Diamond with only Bought in green.
            m.setDisplayName(typeLabel + ChatColor.RESET + ChatColor.WHITE + ": " + r.itemName);
            // The lore has three lines: the counterparty, the price rounded to two places (12.5
            // becomes $12.50), and the record's millisecond timestamp formatted through FMT.
            m.setLore(Arrays.asList(
                    ChatColor.GRAY + counterpartyLabel + ": " + ChatColor.WHITE + counterpartyName,
                    ChatColor.GRAY + "Price: " + ChatColor.GOLD + "$" + String.format("%.2f", r.price),
                    ChatColor.DARK_GRAY + FMT.format(new Date(r.timestamp))
            ));
            item.setItemMeta(m);
        }
        return item;
    }

    private static String nameOf(UUID id) {
        // A null id, or an id whose two 64-bit halves are both zero, is shown as Server instead of
        // being looked up.
        if (id == null || (id.getMostSignificantBits() == 0L && id.getLeastSignificantBits() == 0L)) return "Server";
        String n = Bukkit.getOfflinePlayer(id).getName();
        // The offline player's name can be null for a player the server has never seen. In that
        // case the first eight characters of the UUID string, which are its first hex group, are
        // shown.
        return n != null ? n : id.toString().substring(0, 8);
    }

    private static ItemStack arrow(String label) {
        ItemStack a = new ItemStack(Material.ARROW);
        ItemMeta m = a.getItemMeta();
        if (m != null) { m.setDisplayName(label); a.setItemMeta(m); }
        return a;
    }

    private static ItemStack glass() {
        ItemStack g = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta m = g.getItemMeta();
        // A single-space name makes the pane show a blank tooltip instead of its material name.
        if (m != null) { m.setDisplayName(" "); g.setItemMeta(m); }
        return g;
    }
}
