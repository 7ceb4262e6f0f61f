/*
 * Handles /redem by either printing how long each of four redemption kits is still on cooldown
 * ("time" argument) or opening a 54-slot chest menu with one icon per kit. The four public arrays
 * are parallel: index i of KIT_NAMES, KIT_DISPLAY, KIT_SLOTS and RANK_REQ describe the same kit,
 * and every loop runs over KIT_NAMES.length. Each icon is chosen from the player's rank index,
 * whether the named kit has stored contents, and the last-redeem timestamp from redemption
 * storage. openKitPreview builds a second menu with the kit's items, a back arrow at slot 45 and a
 * claim or cooldown button at slot 49. This class only reads redeem timestamps and never records a
 * claim itself.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * Redemption kit system.
 *
 * /redem — opens the redem GUI with 4 kit slots.
 * /redem time — shows the claim cooldown of every kit.
 *
 * Kit slots in GUI (third row, slots 19-25):
 *   19 = redem_base   (always available)
 *   21 = redem_media  (rank: Media or above)
 *   23 = redem_staff  (rank: Staff or above)
 *   25 = redem_owner  (rank: Owner)
 *
 * Kits without configured contents show a hint to set them with /kit redem <type>.
 *
 * Cooldowns: 1 day (86400000 ms) between claims per kit.
 */
public class RedemCommand implements CommandExecutor {

    // Kit names and their required rank indices (0=Member,1=Media,2=Staff,3=Owner)
    public static final String[] KIT_NAMES    = {"redem_base", "redem_media", "redem_staff", "redem_owner"};
    /**
     * Must stay the same length and order as KIT_NAMES, since the loops index all four arrays with
     * the same i.
     */
    public static final String[] KIT_DISPLAY  = {"Base Kit",   "Media Kit",   "Staff Kit",   "Owner Kit"};
    /**
     * Slots 19, 21, 23 and 25 fall in row index 2 of the 9-wide, 54-slot menu, leaving one filler
     * pane between icons.
     */
    public static final int[]    KIT_SLOTS    = {19, 21, 23, 25};   // third row of 54-slot inv
    /**
     * Compared against rankIndex(), so kit i needs a rank index of at least i; for example, Staff
     * (2) can use the base, media and staff kits but not the owner kit.
     */
    public static final int[]    RANK_REQ     = {0, 1, 2, 3};
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, applied to each kit separately through its own
     * timestamp.
     */
    public static final long     COOLDOWN_MS  = 24L * 60L * 60L * 1000L; // 1 day

    private final BananasPlugin plugin;

    public RedemCommand(BananasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get a message; returning true stops Bukkit from
        // printing the usage text.
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players."); return true; }

        // Only a first argument of "time" (any case) shows cooldowns; every other argument falls
        // through to the menu.
        if (args.length > 0 && args[0].equalsIgnoreCase("time")) {
            long now = System.currentTimeMillis();
            p.sendMessage(ChatColor.GOLD + "=== Redemption Cooldowns ===");
            for (int i = 0; i < KIT_NAMES.length; i++) {
                long last = plugin.getRedemptionStorage().getLastRedeem(p.getUniqueId(), KIT_NAMES[i]);
                // Remaining time is clamped at zero, so a timestamp older than a day shows
                // "Ready!"; for example, a claim 23h 30m ago leaves 1,800,000 ms, shown as "0h
                // 30m".
                long diff = Math.max(0, last + COOLDOWN_MS - now);
                // Hours are diff / 3,600,000 and minutes the remainder / 60,000, with seconds
                // truncated, so 59 s left still shows in red as "0h 0m".
                String status = diff == 0
                    ? ChatColor.GREEN + "Ready!"
                    : ChatColor.RED + "" + (diff / 3600000) + "h " + ((diff % 3600000) / 60000) + "m";
                p.sendMessage(ChatColor.GRAY + KIT_DISPLAY[i] + ": " + status);
            }
            return true;
        }

        openRedemMenu(p);
        return true;
    }

    /**
     * Static and fetches the plugin through getInstance(), so it can be called without a
     * RedemCommand instance.
     */
    public static void openRedemMenu(Player p) {
        BananasPlugin plugin = BananasPlugin.getInstance();
        long now = System.currentTimeMillis();
        int playerRankIndex = rankIndex(plugin.getRankStorage().getRank(p.getUniqueId()));

        Inventory inv = Bukkit.createInventory(null, 54, "Redemption Kits");
        ItemStack glass = glass();
        // Every slot gets a filler pane first; the kit loop then overwrites only the four kit
        // slots.
        for (int s = 0; s < 54; s++) inv.setItem(s, glass);

        for (int i = 0; i < KIT_NAMES.length; i++) {
            String kitName    = KIT_NAMES[i];
            String kitDisplay = KIT_DISPLAY[i];
            int    reqRank    = RANK_REQ[i];
            int    slot       = KIT_SLOTS[i];

            List<ItemStack> kit = plugin.getKitStorage().getNamedKit(kitName);
            boolean rankOk  = playerRankIndex >= reqRank;
            boolean hasKit  = kit != null && !kit.isEmpty();
            long    last    = plugin.getRedemptionStorage().getLastRedeem(p.getUniqueId(), kitName);
            // Uses the same threshold as the "time" view: exactly COOLDOWN_MS after the last claim
            // counts as ready.
            boolean ready   = (now - last) >= COOLDOWN_MS;

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Rank required: " + rankDisplayName(reqRank));

            ItemStack icon;
            // Checks run in order rank, then configuration, then cooldown, so a player without the
            // rank sees the rank barrier even when the kit is configured.
            if (!rankOk) {
                icon = new ItemStack(Material.BARRIER);
                lore.add(ChatColor.RED + "You don't have the required rank.");
            } else if (!hasKit) {
                icon = new ItemStack(Material.BARRIER);
                lore.add(ChatColor.RED + "Kit not configured yet.");
                // Strips the prefix for the hint, e.g. "redem_media" becomes "/kit redem media".
                lore.add(ChatColor.DARK_GRAY + "Ask an admin: /kit redem " + kitName.replace("redem_", ""));
            } else if (!ready) {
                // Cloned so that setting the icon's name and lore below does not change the
                // ItemStack held in the stored kit list.
                icon = kit.get(0).clone(); // preview icon
                // Always positive here because ready was false.
                long diff = (last + COOLDOWN_MS) - now;
                lore.add(ChatColor.RED + "On cooldown: " + (diff/3600000) + "h " + ((diff%3600000)/60000) + "m");
                lore.add(ChatColor.DARK_GRAY + "Click to preview contents.");
            } else {
                icon = new ItemStack(Material.CHEST_MINECART);
                lore.add(ChatColor.GREEN + "Available now!");
                lore.add(ChatColor.GRAY + "Click to preview and claim.");
            }

            ItemMeta im = icon.getItemMeta();
            if (im != null) {
                // The name is gold whenever rank and contents are fine, even while the kit is on
                // cooldown; otherwise it is dark gray.
                im.setDisplayName((rankOk && hasKit ? ChatColor.GOLD : ChatColor.DARK_GRAY) + "" + ChatColor.BOLD + kitDisplay);
                im.setLore(lore);
                icon.setItemMeta(im);
            }
            inv.setItem(slot, icon);
        }
        p.openInventory(inv);
    }

    /**
     * Opens a preview GUI showing kit contents, with claim button.
     * kitName = e.g. "redem_media"
     * The inventory title is "Kit Preview - " followed by the kit name.
     */
    public static void openKitPreview(Player p, String kitName) {
        // Looks the kit up again by name instead of taking it from the caller, so the preview
        // shows the current stored contents.
        BananasPlugin plugin = BananasPlugin.getInstance();
        List<ItemStack> kit = plugin.getKitStorage().getNamedKit(kitName);
        // A missing or empty kit only gets a chat message; no inventory is opened.
        if (kit == null || kit.isEmpty()) {
            p.sendMessage(ChatColor.RED + "Kit is empty."); return;
        }

        // The title carries the raw kit name, e.g. "Kit Preview - redem_media".
        Inventory inv = Bukkit.createInventory(null, 54, "Kit Preview - " + kitName);
        ItemStack glass = glass();
        for (int s = 0; s < 54; s++) inv.setItem(s, glass);

        // Show items from slots 0-43 (leave bottom row for controls)
        int slot = 0;
        for (ItemStack it : kit) {
            // Only 44 slots (0–43) hold items; any further kit entries are not shown.
            if (slot >= 44) break;
            // The slot counter advances only for real items, so null or air entries leave no gaps;
            // each shown item is a clone of the stored one.
            if (it != null && it.getType() != Material.AIR) inv.setItem(slot++, it.clone());
        }

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bm = back.getItemMeta();
        if (bm != null) { bm.setDisplayName(ChatColor.GRAY + "← Back"); back.setItemMeta(bm); }
        // Slot 45 is the first slot of the bottom row, kept free of kit items by the 44-slot
        // limit.
        inv.setItem(45, back);

        // Cooldown-aware claim button
        long now  = System.currentTimeMillis();
        long last = plugin.getRedemptionStorage().getLastRedeem(p.getUniqueId(), kitName);
        // The button choice depends only on the timestamp; rank and kit contents are not
        // re-checked here.
        boolean canClaim = (now - last) >= COOLDOWN_MS;

        if (canClaim) {
            ItemStack claim = new ItemStack(Material.GREEN_WOOL);
            ItemMeta cm = claim.getItemMeta();
            if (cm != null) {
                cm.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Claim Kit");
                cm.setLore(Arrays.asList(ChatColor.GRAY + "Click to receive all items."));
                claim.setItemMeta(cm);
            }
            // Slot 49 is the middle of the bottom row.
            inv.setItem(49, claim);
        } else {
            // Positive in this branch, formatted the same way as the menu's cooldown line.
            long diff = (last + COOLDOWN_MS) - now;
            ItemStack cd = new ItemStack(Material.RED_WOOL);
            ItemMeta cm = cd.getItemMeta();
            if (cm != null) {
                cm.setDisplayName(ChatColor.RED + "On Cooldown");
                cm.setLore(Arrays.asList(ChatColor.GRAY + "Ready in: " + (diff/3600000) + "h " + ((diff%3600000)/60000) + "m"));
                cd.setItemMeta(cm);
            }
            inv.setItem(49, cd);
        }

        p.openInventory(inv);
    }

    /** Returns numeric rank index. 0=Member, 1=Media, 2=Staff, 3=Owner */
    public static int rankIndex(String rank) {
        // A null or empty rank counts as Member (0).
        if (rank == null || rank.isEmpty()) return 0;
        // Lowercases and removes plus signs, so "Media+" and "MEDIA" both give 1; any unrecognised
        // rank gives 0.
        return switch (rank.toLowerCase().replace("+", "")) {
            case "owner"  -> 3;
            case "staff"  -> 2;
            case "media"  -> 1;
            default       -> 0;
        };
    }

    /**
     * Index 0 and any unlisted index display as "Any".
     */
    private static String rankDisplayName(int idx) {
        return switch (idx) {
            case 3 -> ChatColor.GOLD + "Owner";
            case 2 -> ChatColor.BLUE + "Staff";
            case 1 -> ChatColor.RED + "Media";
            default -> ChatColor.WHITE + "Any";
        };
    }

    /**
     * Each call builds a new pane whose display name is a single space, so hovering over filler
     * shows no item name.
     */
    private static ItemStack glass() {
        ItemStack g = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta m = g.getItemMeta();
        if (m != null) { m.setDisplayName(" "); g.setItemMeta(m); }
        return g;
    }
}
