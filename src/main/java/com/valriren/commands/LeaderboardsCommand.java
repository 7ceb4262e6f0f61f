/*
 * Builds a 54-slot chest view that ranks players by one statistic. The command always opens the
 * money ranking, and openLeaderboard can be called again with another filter key to redraw the
 * view. Each filter branch pulls a UUID-to-value map from the plugin's storage, sorts it highest
 * first, and feeds one shared loop that turns the top 36 entries into player heads in slots 0–35.
 * Slots 36–44 are a glass divider, slots 45–51 hold one button per filter with the active one
 * highlighted, and slots 52–53 are glass. The chosen filter is recorded per player in activeFilter
 * before the view opens.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class LeaderboardsCommand implements CommandExecutor {

    private final BananasPlugin plugin;

    // filter state per player
    public static final Map<UUID, String> activeFilter = new HashMap<>();

    public LeaderboardsCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Inventories can only be opened for a Player, so any other sender gets a text reply, and
        // returning true still marks the command as handled.
        if (!(sender instanceof Player p)) { sender.sendMessage("Console cannot view leaderboards."); return true; }
        // Arguments are ignored, so the first view is always the money ranking.
        openLeaderboard(p, "MONEY");
        return true;
    }

    // ── Open leaderboard with a given filter ─────────────────────────
    public static void openLeaderboard(Player p, String filter) {
        // This method is static so other code can redraw the view without a command instance,
        // which is why the plugin comes from the shared getInstance accessor rather than the
        // field.
        BananasPlugin plugin = BananasPlugin.getInstance();
        activeFilter.put(p.getUniqueId(), filter);

        Inventory inv = Bukkit.createInventory(null, 54, "Leaderboards");
        // Holds the sorted rows from whichever branch runs; the wildcard Number type lets Integer
        // and Double maps share the one rendering loop below.
        List<Map.Entry<UUID, ? extends Number>> entries = new ArrayList<>();
        String valueLabel;

        // Any key not matched below, including MONEY, falls through to the default money branch.
        switch (filter) {
            case "BANANAS" -> {
                valueLabel = "Bananas";
                List<Map.Entry<UUID, Integer>> list = new ArrayList<>(plugin.getBananaStorage().getAllBalances().entrySet());
                // Comparing b to a sorts in descending order, so the highest value takes rank 1.
                list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
            case "PLAYTIME" -> {
                valueLabel = "Playtime";
                // merge persisted playtime + current live session time
                Map<UUID, Integer> all = new HashMap<>(plugin.getPlayerStats().getAllPlaytimes());
                for (Map.Entry<UUID, Long> sess : plugin.sessionStartTimes.entrySet()) {
                    // Elapsed milliseconds since the session start are divided by 1000 and
                    // truncated to whole seconds: a session begun 125,400 ms ago adds 125.
                    int live = (int)((System.currentTimeMillis() - sess.getValue()) / 1000);
                    // merge adds the live time to the stored total, or inserts it alone for a
                    // player with no stored playtime yet.
                    all.merge(sess.getKey(), live, Integer::sum);
                }
                List<Map.Entry<UUID, Integer>> list = new ArrayList<>(all.entrySet());
                list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
            case "BOUNTIES" -> {
                valueLabel = "Bounty";
                Map<UUID, Double> all = plugin.getBountyStorage().getAllBounties();
                List<Map.Entry<UUID, Double>> list = new ArrayList<>(all.entrySet());
                list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
            case "KILLS" -> {
                valueLabel = "Kills";
                Map<UUID, Integer> all = plugin.getPlayerStats().getAllKills();
                List<Map.Entry<UUID, Integer>> list = new ArrayList<>(all.entrySet());
                list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
            case "DEATHS" -> {
                valueLabel = "Deaths";
                Map<UUID, Integer> all = plugin.getPlayerStats().getAllDeaths();
                List<Map.Entry<UUID, Integer>> list = new ArrayList<>(all.entrySet());
                list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
            case "PRACTICE_KILLS" -> {
                valueLabel = "Practice Kills";
                Map<UUID, Integer> all = plugin.getPlayerStats().getAllPracticeKills();
                List<Map.Entry<UUID, Integer>> list = new ArrayList<>(all.entrySet());
                list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
            default -> {
                valueLabel = "Money";
                List<Map.Entry<UUID, Double>> list = new ArrayList<>(plugin.getEconomy().getAllBalances().entrySet());
                list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
                entries.addAll(list);
            }
        }

        int i = 0;
        for (Map.Entry<UUID, ? extends Number> e : entries) {
            // Only the first 36 entries fit the four rows above the divider, so lower ranks are
            // not shown.
            if (i >= 36) break;
            UUID id = e.getKey();
            OfflinePlayer op = Bukkit.getOfflinePlayer(id);
            // getName can return null for a player the server cannot name, so the head falls back
            // to Unknown.
            String display = op.getName() != null ? op.getName() : "Unknown";

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            if (meta != null) {
                // A failure to set the skin is ignored, so the row still appears without the
                // player's skin.
                try { meta.setOwningPlayer(op); } catch (Exception ignored) {}
                // i is 0-based, so the first sorted entry is labelled 1.
                meta.setDisplayName(ChatColor.YELLOW.toString() + (i + 1) + ". " + ChatColor.WHITE + display);

                // build value string
                String valStr;
                if (filter.equals("PLAYTIME")) {
                    valStr = formatPlaytime(e.getValue().intValue());
                } else if (filter.equals("MONEY") || filter.equals("BOUNTIES")) {
                    // Values are shown with two decimals and a dollar sign: 1234.5 renders as
                    // $1234.50.
                    valStr = "$" + String.format("%.2f", e.getValue().doubleValue());
                } else if (filter.equals("KILLS") || filter.equals("DEATHS") || filter.equals("PRACTICE_KILLS")) {
                    valStr = e.getValue().toString();
                } else {
                    // Reached by BANANAS, whose values are whole banana counts.
                    valStr = e.getValue().toString() + " bananas";
                }

                meta.setLore(Arrays.asList(ChatColor.GRAY + valueLabel + ": " + ChatColor.WHITE + valStr));
                skull.setItemMeta(meta);
            }
            inv.setItem(i++, skull);
        }

        // ── filter buttons ────────────────────────────────────────────
        inv.setItem(45, filterButton(Material.EMERALD,
            filter.equals("MONEY") ? ChatColor.GREEN.toString() + "▶ Money (active)" : ChatColor.GRAY + "Sort by Money"));
        // Like the Money button in slot 45, each filter has a fixed slot up to 51; the one
        // matching the current filter gets a coloured arrow and an "(active)" label, and the rest
        // get a grey "Sort by" label.
        inv.setItem(46, filterButton(Material.GOLD_NUGGET,
            filter.equals("BANANAS") ? ChatColor.GOLD.toString() + "▶ Bananas (active)" : ChatColor.GRAY + "Sort by Bananas"));
        inv.setItem(47, filterButton(Material.CLOCK,
            filter.equals("PLAYTIME") ? ChatColor.AQUA.toString() + "▶ Playtime (active)" : ChatColor.GRAY + "Sort by Playtime"));
        inv.setItem(48, filterButton(Material.GOLDEN_SWORD,
            filter.equals("BOUNTIES") ? ChatColor.RED.toString() + "▶ Bounties (active)" : ChatColor.GRAY + "Sort by Bounties"));
        inv.setItem(49, filterButton(Material.DIAMOND_SWORD,
            filter.equals("KILLS") ? ChatColor.YELLOW.toString() + "▶ Kills (active)" : ChatColor.GRAY + "Sort by Kills"));
        inv.setItem(50, filterButton(Material.IRON_SWORD,
            filter.equals("PRACTICE_KILLS") ? ChatColor.AQUA.toString() + "▶ Practice Kills (active)" : ChatColor.GRAY + "Sort by Practice Kills"));
        inv.setItem(51, filterButton(Material.BONE,
            filter.equals("DEATHS") ? ChatColor.RED.toString() + "▶ Deaths (active)" : ChatColor.GRAY + "Sort by Deaths"));

        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta(); if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        // Fills the divider row between the rankings and the button row with panes given a blank
        // name.
        for (int s = 36; s <= 44; s++) inv.setItem(s, glass);
        inv.setItem(52, glass);
        inv.setItem(53, glass);

        p.openInventory(inv);
    }

    /**
     * Makes a plain item with the given material and name; the name is skipped only if the item
     * has no meta.
     */
    private static ItemStack filterButton(Material mat, String label) {
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        if (m != null) { m.setDisplayName(label); item.setItemMeta(m); }
        return item;
    }

    /**
     * Shows the two largest units: under a minute as seconds, under an hour as whole minutes,
     * under a day as hours and minutes, and otherwise as days and hours. For example, 3700 gives
     * "1h 1m" and 90061 gives "1d 1h", dropping the leftover minutes and seconds.
     */
    private static String formatPlaytime(int seconds) {
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m";
        int h = seconds / 3600;
        int min = (seconds % 3600) / 60;
        if (h < 24) return h + "h " + min + "m";
        return (h / 24) + "d " + (h % 24) + "h";
    }
}
