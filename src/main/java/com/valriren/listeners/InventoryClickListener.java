/*
 * Routes clicks in the plugin's custom menus, identified by the open view's title, to the code
 * that acts on them: teleport and random-teleport pickers, homes and home colours, leaderboards,
 * redemption kits, team colour pickers, settings toggles, the main menu, the delivery inbox,
 * auction listings, and buy orders. Every matched branch first cancels the click so menu items
 * cannot be taken, then checks that the clicker is a Player and reads the raw slot, the item type
 * or the colour-stripped display name. Most follow-up menus are opened a tick later through the
 * scheduler rather than inside the event. Storage objects come from the plugin, and
 * OrderCommand.activeSort holds each player's chosen order sort. The private helpers below do page
 * parsing, item counting and removal, armour equipping, region-menu building and the
 * random-location searches.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.commands.RedemCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Registered as a Bukkit listener; a title that matches none of the branches in onClick is left
 * alone, so ordinary inventories behave as normal.
 */
public class InventoryClickListener implements Listener {

    /**
     * Gives access to config, storages, the economy, combat state and scoreboard handling, and is
     * the owner of every scheduled task started here.
     */
    private final BananasPlugin plugin;
    private final java.util.Random random = new java.util.Random();

    public InventoryClickListener(BananasPlugin plugin) {
        // Keeps the plugin reference; nothing else is set up, so the listener holds no per-player
        // state of its own.
        this.plugin = plugin;
    }

    /**
     * One handler for all menus, chosen by exact title or title prefix. The titles must match the
     * ones the menus are created with character for character, or clicks will fall through
     * unhandled and items could be moved.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Colour codes are not stripped from the title, so every comparison below relies on plain,
        // uncoloured menu titles.
        String title = e.getView().getTitle();
        
        if (title.equals("Teleport - Dimension")) {
            // Cancelling comes before the Player check, so even a non-player clicker cannot move
            // items in this menu.
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            // getCurrentItem can be null, for example when the click lands outside any slot.
            if (it == null) return;
            
            // Only these three block types act as buttons; any other item, such as filler, does
            // nothing. openRegionMenu is called directly here without a scheduled task.
            Material m = it.getType();
            if (m == Material.GRASS_BLOCK) {
                openRegionMenu(p, "Overworld");
            } else if (m == Material.NETHER_WART_BLOCK) {
                openRegionMenu(p, "Nether");
            } else if (m == Material.END_STONE) {
                openRegionMenu(p, "End");
            }
        } else if (title.equals("Leaderboards")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            // Raw slots count the top menu first, from 0 to its size minus one, then go on into
            // the player's own inventory. The numbers below therefore always point into the
            // leaderboard menu.
            int slot = e.getRawSlot();
            // Category buttons
            if (slot == 45) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "MONEY")); return; }
            if (slot == 46) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "BANANAS")); return; }
            if (slot == 47) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "PLAYTIME")); return; }
            if (slot == 48) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "BOUNTIES")); return; }
            if (slot == 49) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "KILLS")); return; }
            if (slot == 50) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "PRACTICE_KILLS")); return; }
            if (slot == 51) { Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.LeaderboardsCommand.openLeaderboard(p, "DEATHS")); return; }
        } else if (title.startsWith("RTP - ")) {
            // This branch handles the menus built by openRegionMenu, so the materials checked
            // below must stay in step with the items placed there.
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            if (it == null) return;
            Material m = it.getType();
            // The prefix "RTP - " is six characters long, so "RTP - Nether" gives "Nether".
            String dim = title.substring(6);

            // Combat is checked when the button is clicked, before anything is scheduled, so a
            // player in combat never gets a pending teleport from this menu.
            if (plugin.getCombatListener().isInCombat(p.getUniqueId())) {
                p.sendMessage(ChatColor.RED + "You are in combat and cannot RTP.");
                return;
            }
            // The delay is read from rtp.teleport_delay_seconds when the click happens, with 10 as
            // the default, and is passed to scheduleDelayedTeleport together with a Runnable that
            // does the actual move.
            int delay = plugin.getConfig().getInt("rtp.teleport_delay_seconds", 10);
            if (dim.equals("Overworld")) {
                if (m == Material.END_CRYSTAL) {
                    // Bukkit.getWorlds().get(0) is the first loaded world, which is treated here
                    // as the overworld. The spawn button targets 0,0 through teleportToCoords.
                    plugin.scheduleDelayedTeleport(p, () -> teleportToCoords(p, Bukkit.getWorlds().get(0), 0, 0), delay);
                } else if (m == Material.LAVA_BUCKET) {
                    // The four bounds are read now and captured by the lambda, so a config change
                    // during the delay does not affect this teleport.
                    int minX = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.min_x");
                    int maxX = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.max_x");
                    int minZ = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.min_z");
                    int maxZ = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.max_z");
                    plugin.scheduleDelayedTeleport(p, () -> teleportRandom(p, Bukkit.getWorlds().get(0), minX, maxX, minZ, maxZ), delay);
                } else if (m == Material.OAK_SAPLING) {
                    // These defaults, 5000 and 10000, are the same ones openRegionMenu uses for
                    // the lore shown on the sapling.
                    int minD = plugin.getConfig().getInt("rtp.overworld.regions.survival.min_distance", 5000);
                    int maxD = plugin.getConfig().getInt("rtp.overworld.regions.survival.max_distance", 10000);
                    plugin.scheduleDelayedTeleport(p, () -> teleportRing(p, Bukkit.getWorlds().get(0), minD, maxD), delay);
                }
            } else if (dim.equals("Nether")) {
                // The dimension switch is checked before any button, so while it is off every
                // click in the Nether menu just sends this message.
                if (!plugin.isNetherEnabled()) {
                    p.sendMessage(ChatColor.RED + "Nether teleports/rtp are currently disabled.");
                    return;
                }
                if (m == Material.RESPAWN_ANCHOR) {
                    // The world is looked up by the name "world_nether"; if that returns null,
                    // teleportToCoords reports "World not found" when it runs.
                    plugin.scheduleDelayedTeleport(p, () -> teleportToCoords(p, Bukkit.getWorld("world_nether"), 0, 0), delay);
                } else if (m == Material.CRIMSON_FUNGUS) {
                    int minX = plugin.getConfig().getInt("rtp.nether.rtp_min_x");
                    int maxX = plugin.getConfig().getInt("rtp.nether.rtp_max_x");
                    int minZ = plugin.getConfig().getInt("rtp.nether.rtp_min_z");
                    int maxZ = plugin.getConfig().getInt("rtp.nether.rtp_max_z");
                    plugin.scheduleDelayedTeleport(p, () -> teleportRandom(p, Bukkit.getWorld("world_nether"), minX, maxX, minZ, maxZ), delay);
                }
            } else if (dim.equals("End")) {
                if (!plugin.isEndEnabled()) {
                    p.sendMessage(ChatColor.RED + "End teleports/rtp are currently disabled.");
                    return;
                }
                if (m == Material.OBSIDIAN) {
                    // The End world is looked up inside the Runnable, so it is resolved when the
                    // delay ends, and a missing world sends a message instead of teleporting.
                    plugin.scheduleDelayedTeleport(p, () -> {
                        World ew = Bukkit.getWorld("world_the_end");
                        if (ew == null) { p.sendMessage(ChatColor.RED + "End world not found."); return; }
                        // Above the obsidian platform
                        p.teleport(new org.bukkit.Location(ew, 100.5, 50.0, 0.5, 90f, 0f));
                        p.sendMessage(ChatColor.GREEN + "Teleported to End spawn platform.");
                    }, delay);
                } else if (m == Material.CHORUS_FRUIT) {
                    // The End random bounds are read the same way as the Nether ones. Together
                    // with the world name they feed teleportRandom.
                    int minX = plugin.getConfig().getInt("rtp.end.rtp_min_x");
                    int maxX = plugin.getConfig().getInt("rtp.end.rtp_max_x");
                    int minZ = plugin.getConfig().getInt("rtp.end.rtp_min_z");
                    int maxZ = plugin.getConfig().getInt("rtp.end.rtp_max_z");
                    plugin.scheduleDelayedTeleport(p, () -> teleportRandom(p, Bukkit.getWorld("world_the_end"), minX, maxX, minZ, maxZ), delay);
                }
            }
        } else if (title.equals("Homes")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            // Empty slots and black glass filler panes are ignored, so only real home buttons go
            // further.
            if (it == null || it.getType() == org.bukkit.Material.AIR || it.getType() == org.bukkit.Material.BLACK_STAINED_GLASS_PANE) return;
            // Home buttons are any bed colour. Their stripped, trimmed display name is used as the
            // key for both team homes and personal homes.
            if (it.getType().name().endsWith("_BED")) {
                String rawName = it.getItemMeta() != null ? it.getItemMeta().getDisplayName() : null;
                if (rawName == null) return;
                String name = org.bukkit.ChatColor.stripColor(rawName).trim();
                // A "Team: " label marks a team home, and substring(6) removes exactly that
                // prefix. Shift-clicking a team home does nothing, while shift-clicking a personal
                // home opens its colour picker.
                if (name.startsWith("Team: ")) {
                    if (e.isShiftClick()) return;
                    String teamName = name.substring(6);
                    // The team home is looked up by the team name from the label; a null result
                    // means no home has been set for that team.
                    org.bukkit.Location loc = plugin.getTeamStorage().getHome(teamName);
                    if (loc == null) { p.sendMessage("Team home not set."); return; }
                    if (plugin.getCombatListener().isInCombat(p.getUniqueId())) {
                        p.sendMessage(ChatColor.RED + "You cannot teleport while in combat.");
                        return;
                    }
                    // Bukkit asks that a player's inventory not be closed or opened inside a click
                    // handler, so closing the menu and starting the teleport wait both happen one
                    // tick later.
                    org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
                        p.closeInventory();
                        // Home teleports pass a fixed delay of 10 rather than the configured RTP
                        // delay.
                        plugin.scheduleDelayedTeleport(p, () -> {
                            p.teleport(loc);
                            p.sendMessage("Teleported to team home " + teamName);
                        }, 10);
                    });
                } else if (e.isShiftClick()) {
                    com.valriren.commands.HomeCommand.openColorPicker(p, name);
                } else {
                    // Personal homes are stored as strings under the home name; parseLocation
                    // turns one into a Location and returns null when it cannot.
                    String s = plugin.getHomes().getHomes(p.getUniqueId()).get(name);
                    if (s == null) { p.sendMessage("Home data not found."); return; }
                    org.bukkit.Location loc = plugin.getHomes().parseLocation(s);
                    if (loc == null) { p.sendMessage("Home invalid."); return; }
                    if (plugin.getCombatListener().isInCombat(p.getUniqueId())) {
                        p.sendMessage(ChatColor.RED + "You cannot teleport while in combat.");
                        return;
                    }
                    org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
                        p.closeInventory();
                        plugin.scheduleDelayedTeleport(p, () -> {
                            p.teleport(loc);
                            p.sendMessage(ChatColor.GREEN + "Teleported to home " + name);
                        }, 10);
                    });
                }
            }
        } else if (title.startsWith("Pick Color - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            // Only bed items are colour options, and the bed's material itself is saved as the
            // home's colour.
            if (it == null || !it.getType().name().endsWith("_BED")) return;
            // The home name comes back from the title the picker was opened with, so any name can
            // pass through without needing a lookup.
            String homeName = title.substring("Pick Color - ".length());
            // When no colour storage exists, nothing is saved, yet the success message still goes
            // out and the homes menu reopens.
            if (plugin.getHomeColorStorage() != null) {
                plugin.getHomeColorStorage().setColor(p.getUniqueId(), homeName, it.getType());
                plugin.getHomeColorStorage().save();
            }
            p.sendMessage(ChatColor.GREEN + "Color for home '" + homeName + "' updated.");
            Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.HomeCommand.openHomesMenu(p));
        } else if (title.equals("Redemption Kits")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            int slot = e.getRawSlot();
            // KIT_SLOTS, KIT_NAMES and RANK_REQ are parallel arrays that share one index, so the
            // position of a clicked slot in KIT_SLOTS picks the name and the rank requirement.
            // Slots not in the list leave kitIndex at -1 and the click is ignored.
            int kitIndex = -1;
            for (int ki = 0; ki < RedemCommand.KIT_SLOTS.length; ki++) {
                if (slot == RedemCommand.KIT_SLOTS[ki]) { kitIndex = ki; break; }
            }
            if (kitIndex < 0) return;
            String kitName = RedemCommand.KIT_NAMES[kitIndex];

            // Check rank
            int playerRankIndex = RedemCommand.rankIndex(plugin.getRankStorage().getRank(p.getUniqueId()));
            // The player's rank index must be at least the kit's required index; a lower index is
            // refused.
            if (playerRankIndex < RedemCommand.RANK_REQ[kitIndex]) {
                p.sendMessage(ChatColor.RED + "You don't have the required rank for this kit.");
                return;
            }

            // Check kit saved
            java.util.List<org.bukkit.inventory.ItemStack> kit = plugin.getKitStorage().getNamedKit(kitName);
            // A kit with no saved items cannot be previewed, so players never see an empty
            // preview.
            if (kit == null || kit.isEmpty()) {
                p.sendMessage(ChatColor.RED + "This kit hasn't been configured yet.");
                return;
            }

            // Open preview
            org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> RedemCommand.openKitPreview(p, kitName));
        } else if (title.startsWith("Kit Preview - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            int slot = e.getRawSlot();
            // The kit name is taken from the preview title, which is why the index lookup below
            // searches by name instead of by slot.
            String kitName = title.substring("Kit Preview - ".length());

            // Slot 45 goes back to the kit list and slot 49 claims; every other slot in the
            // preview only shows items.
            if (slot == 45) {
                // Back button
                org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> RedemCommand.openRedemMenu(p));
                return;
            }
            if (slot != 49) return; // only the claim button claims

            int kitIndex = -1;
            // If the title names a kit that is not in KIT_NAMES, the index stays at -1 and the
            // click does nothing.
            for (int ki = 0; ki < RedemCommand.KIT_NAMES.length; ki++) {
                if (RedemCommand.KIT_NAMES[ki].equals(kitName)) { kitIndex = ki; break; }
            }
            if (kitIndex < 0) return;

            // Check rank
            int playerRankIndex = RedemCommand.rankIndex(plugin.getRankStorage().getRank(p.getUniqueId()));
            // Rank is checked again at claim time, since a preview can stay open while the
            // player's rank changes.
            if (playerRankIndex < RedemCommand.RANK_REQ[kitIndex]) {
                p.sendMessage(ChatColor.RED + "You don't have the required rank for this kit.");
                return;
            }

            // Check 24h cooldown
            long now = System.currentTimeMillis();
            long last = plugin.getRedemptionStorage().getLastRedeem(p.getUniqueId(), kitName);
            // A claim is allowed once at least COOLDOWN_MS milliseconds have passed since the
            // stored last-redeem time for this player and kit.
            if (now - last < RedemCommand.COOLDOWN_MS) {
                p.sendMessage(ChatColor.RED + "This kit is on cooldown.");
                return;
            }

            java.util.List<org.bukkit.inventory.ItemStack> kit = plugin.getKitStorage().getNamedKit(kitName);
            // The kit is fetched again at claim time, so edits made to it after the preview opened
            // are what the player actually receives.
            if (kit == null || kit.isEmpty()) { p.sendMessage(ChatColor.RED + "Kit is empty."); return; }

            // Give items, equip armor
            java.util.List<org.bukkit.inventory.ItemStack> toAdd = new java.util.ArrayList<>();
            // Null and air entries are skipped. Armour goes straight into an empty matching armour
            // slot, and everything else is cloned into toAdd so the player is never handed the
            // stacks held in the kit list.
            for (org.bukkit.inventory.ItemStack it : kit) {
                if (it == null || it.getType() == Material.AIR) continue;
                if (!tryEquipArmor(p, it)) toAdd.add(it.clone());
            }
            // addItem returns the stacks that did not fit, keyed by their position in the array;
            // these are dropped at the player's feet, so nothing from the kit is lost.
            java.util.Map<Integer, org.bukkit.inventory.ItemStack> overflow = p.getInventory().addItem(toAdd.toArray(new org.bukkit.inventory.ItemStack[0]));
            if (!overflow.isEmpty()) {
                for (org.bukkit.inventory.ItemStack leftover : overflow.values()) {
                    p.getWorld().dropItemNaturally(p.getLocation(), leftover);
                }
            }

            // The cooldown time is written only after the items have been handed out, and it is
            // saved straight away.
            plugin.getRedemptionStorage().setLastRedeem(p.getUniqueId(), kitName, System.currentTimeMillis());
            plugin.getRedemptionStorage().save();
            p.sendMessage(ChatColor.GREEN + "Kit claimed! Come back in 24h.");
            p.closeInventory();
        } else if (title.startsWith("Team: ")) {
            // Team info menus are view-only: the click is cancelled and nothing else happens.
            e.setCancelled(true);
        } else if (title.equals("Team Glow Color")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            int slot = e.getRawSlot();
            // Slots 0 to 15 index directly into DYE_COLOR_NAMES; anything outside that range,
            // including clicks in the player inventory, is ignored.
            if (slot < 0 || slot >= 16) return;
            String colorName = com.valriren.commands.TeamCommand.DYE_COLOR_NAMES[slot];
            plugin.getPlayerSettings().setTeamGlowColor(p.getUniqueId(), colorName);
            plugin.getPlayerSettings().save();
            // The stored name is made readable for the message, so "LIGHT_BLUE" is shown as "light
            // blue".
            p.sendMessage(ChatColor.GREEN + "Team glow color set to " + colorName.replace("_", " ").toLowerCase() + ".");
            Bukkit.getScheduler().runTask(plugin, () -> p.closeInventory());
        } else if (title.startsWith("Team Color - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            int slot = e.getRawSlot();
            if (slot < 0 || slot >= 16) return;
            String teamName = title.substring("Team Color - ".length());
            String colorName = com.valriren.commands.TeamCommand.DYE_COLOR_NAMES[slot];
            com.valriren.storage.TeamStorage.Team team = plugin.getTeamStorage().getTeam(teamName);
            // Only the team owner can change the colour. For anyone else, or an unknown team, the
            // menu still closes but nothing is saved.
            if (team != null && team.owner.equals(p.getUniqueId())) {
                team.displayColor = colorName;
                plugin.getTeamStorage().save();
                p.sendMessage(ChatColor.GREEN + "Team color set to " + colorName.replace("_", " ").toLowerCase() + ".");
            }
            Bukkit.getScheduler().runTask(plugin, () -> p.closeInventory());
        } else if (title.startsWith("Leader Glow - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            int slot = e.getRawSlot();
            if (slot < 0 || slot >= 16) return;
            String teamName = title.substring("Leader Glow - ".length());
            String colorName = com.valriren.commands.TeamCommand.DYE_COLOR_NAMES[slot];
            com.valriren.storage.TeamStorage.Team team = plugin.getTeamStorage().getTeam(teamName);
            // As with team colour, only the owner's click is applied; the team is looked up by the
            // name in the title suffix.
            if (team != null && team.owner.equals(p.getUniqueId())) {
                team.leaderGlowColor = colorName;
                plugin.getTeamStorage().save();
                // Reapply scoreboard so the new glow color takes effect on the leader
                plugin.getScoreboardManager().apply(p);
                p.sendMessage(ChatColor.GREEN + "Leader glow color set to " + colorName.replace("_", " ").toLowerCase() + ".");
            }
            Bukkit.getScheduler().runTask(plugin, () -> p.closeInventory());
        } else if (title.equals("Settings")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            if (it == null) return;
            // Settings buttons are recognised by their display name, so items without meta or a
            // name do nothing.
            String dn = it.getItemMeta() != null ? it.getItemMeta().getDisplayName() : null;
            if (dn == null) return;

            String cleanDn = ChatColor.stripColor(dn);

            // Each toggle reads its current state from its own label: a label containing "OFF"
            // means the setting is off now, so the new value is true. For example, "Nightvision:
            // OFF" turns it on. Each then saves and reopens the settings menu a tick later so the
            // label shows the new state.
            if (cleanDn.startsWith("Nightvision")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setNightVision(p.getUniqueId(), newv);
                // Night vision is applied at once with a duration of Integer.MAX_VALUE, amplifier
                // 0, not ambient, no particles and a visible icon; turning it off removes the
                // effect.
                if (newv) p.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, true));
                else p.removePotionEffect(org.bukkit.potion.PotionEffectType.NIGHT_VISION);
                plugin.getPlayerSettings().save();
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("TPA Auto")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setTpaAuto(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Hide Scoreboard")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setHideScoreboard(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                if (newv) {
                    // Giving the player a new, empty scoreboard from the server's manager hides
                    // the sidebar; turning the setting off rebuilds it through apply.
                    p.setScoreboard(org.bukkit.Bukkit.getScoreboardManager().getNewScoreboard());
                } else {
                    plugin.getScoreboardManager().apply(p);
                }
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Show Coordinates")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setShowCoordinates(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                if (newv) {
                    // The coordinates boss bar is added or removed right away, so the change shows
                    // without a relog.
                    plugin.enableCoordinatesBossBar(p);
                } else {
                    plugin.removeCoordinatesBossBar(p);
                }
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Team Glow")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setTeamGlow(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Glow Color")) {
                // This opens the glow colour picker, whose clicks are handled in the "Team Glow
                // Color" branch above.
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.TeamCommand.openGlowColorPicker(p));
            } else if (cleanDn.startsWith("Hide Chat")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setHideChat(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Scoreboard Settings")) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openScoreboardSettings(p));
            } else if (cleanDn.startsWith("Show Ping")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setShowPing(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                // The tab list is refreshed at once so the ping display follows the new setting.
                plugin.getScoreboardManager().updateTabList(p);
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Trade Notifications")) {
                boolean newv = cleanDn.contains("OFF");
                plugin.getPlayerSettings().setNotifyTrades(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
            } else if (cleanDn.startsWith("Nick")) {
                // Nick is the only settings button restricted to operators; others get a message
                // and nothing is stored.
                if (!p.isOp()) {
                    p.sendMessage(ChatColor.RED + "Admin only.");
                    return;
                }
                boolean newv = cleanDn.contains("OFF"); // currently OFF → turn ON nick
                plugin.getPlayerSettings().setNicked(p.getUniqueId(), newv);
                plugin.getPlayerSettings().save();
                // The nick change, the profile edit and the menu reopening all run together one
                // tick later.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (newv) {
                        // Apply nick
                        p.setDisplayName(ChatColor.GRAY + "Player");
                        p.setPlayerListName(ChatColor.GRAY + "Player");
                        try {
                            com.destroystokyo.paper.profile.PlayerProfile profile = p.getPlayerProfile();
                            profile.getProperties().removeIf(prop -> prop.getName().equals("textures"));
                            p.setPlayerProfile(profile);
                            for (Player op2 : Bukkit.getOnlinePlayers()) {
                                op2.hidePlayer(plugin, p);
                                op2.showPlayer(plugin, p);
                            }
                        } catch (Exception ignored) {}
                    } else {
                        // Remove nick
                        p.setDisplayName(p.getName());
                        p.setPlayerListName(p.getName());
                        String rank = plugin.getRankStorage().getRank(p.getUniqueId());
                        if (rank != null && !rank.isEmpty()) {
                            org.bukkit.ChatColor color = com.valriren.listeners.PlayerListener.rankColor(rank);
                            p.setDisplayName(p.getName() + " " + color + "✦");
                            p.setPlayerListName(color + "[" + rank.toUpperCase().replace("+", "") + "] " + p.getName());
                        }
                        try {
                            // Hiding and showing again makes every online client receive the
                            // player once more with the restored names.
                            for (Player op2 : Bukkit.getOnlinePlayers()) {
                                op2.hidePlayer(plugin, p);
                                op2.showPlayer(plugin, p);
                            }
                        } catch (Exception ignored) {}
                    }
                    // This runs in the same task for both branches, so the reopened menu shows the
                    // new nick state.
                    com.valriren.commands.SettingsCommand.openSettings(p);
                });
            }
        } else if (title.equals("Scoreboard Settings")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            if (it == null) return;
            String dn = it.getItemMeta() != null ? it.getItemMeta().getDisplayName() : null;
            if (dn == null) return;
            String clean = ChatColor.stripColor(dn);

            // Back button — does not toggle anything
            if (clean.startsWith("←") || clean.startsWith("Back")) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openSettings(p));
                return;
            }

            // Each row flips its own boolean using the stored value, not the label. After any
            // click, including one that matched no row, settings are saved, the scoreboard is
            // rebuilt and the menu reopens.
            com.valriren.storage.PlayerSettingsStorage ps = plugin.getPlayerSettings();
            if (clean.startsWith("Server Name")) {
                ps.setSbShowServerName(p.getUniqueId(), !ps.isSbShowServerName(p.getUniqueId()));
            } else if (clean.startsWith("Money")) {
                ps.setSbShowMoney(p.getUniqueId(), !ps.isSbShowMoney(p.getUniqueId()));
            } else if (clean.startsWith("Kills")) {
                ps.setSbShowKills(p.getUniqueId(), !ps.isSbShowKills(p.getUniqueId()));
            } else if (clean.startsWith("Deaths")) {
                ps.setSbShowDeaths(p.getUniqueId(), !ps.isSbShowDeaths(p.getUniqueId()));
            } else if (clean.startsWith("Bananas")) {
                ps.setSbShowBananas(p.getUniqueId(), !ps.isSbShowBananas(p.getUniqueId()));
            } else if (clean.startsWith("Playtime")) {
                ps.setSbShowPlaytime(p.getUniqueId(), !ps.isSbShowPlaytime(p.getUniqueId()));
            } else if (clean.startsWith("Team")) {
                ps.setSbShowTeam(p.getUniqueId(), !ps.isSbShowTeam(p.getUniqueId()));
            }
            ps.save();
            plugin.getScoreboardManager().apply(p);
            Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.SettingsCommand.openScoreboardSettings(p));

        } else if (title.equals("Menu")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            ItemStack it = e.getCurrentItem();
            if (it == null) return;
            // Strip colour codes from display name, then map to command
            String name = (it.getItemMeta() != null && it.getItemMeta().getDisplayName() != null)
                ? ChatColor.stripColor(it.getItemMeta().getDisplayName()).toLowerCase()
                : it.getType().name().toLowerCase();

            Bukkit.getScheduler().runTask(plugin, () -> {
                // The order of the checks matters because they are substring tests. "banana shop"
                // must come before "shop", or "Banana Shop" would run the plain shop command;
                // anything containing "rtp" wins over every later entry.
                if (name.contains("random teleport") || name.contains("rtp"))                 p.performCommand("rtp");
                else if (name.contains("banana shop"))                                        p.performCommand("bananashop");
                else if (name.contains("shop"))                                               p.performCommand("shop");
                else if (name.contains("auction house") || name.contains("auction"))          p.performCommand("ah");
                else if (name.contains("sell"))                                               p.performCommand("sell ui");
                else if (name.contains("homes") || name.contains("home"))                     p.performCommand("home");
                else if (name.contains("settings"))                                           p.performCommand("settings");
                else if (name.contains("redemption"))                                         p.performCommand("redem");
            });

        } else if (title.startsWith("Delivered Items - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            // Only clicks in the inbox itself count. Clicks in the player's own inventory stay
            // cancelled and are ignored here.
            if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

            int raw = e.getRawSlot();
            // The page number is parsed from the title suffix, with 1 as the fallback.
            int page = parsePage(title, "Delivered Items - ");

            if (raw == 45) {
                // Going back from page 1 stays on page 1. Next adds one with no upper limit
                // applied here, leaving openInbox to show whatever that page holds.
                int prev = Math.max(1, page - 1);
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.DeliveredCommand.openInbox(p, prev));
                return;
            }
            if (raw == 53) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.DeliveredCommand.openInbox(p, page + 1));
                return;
            }
            if (raw == 49) { // collect all
                // Collect all takes the player's whole pending list from delivery storage and
                // saves it before the items are handed out. Any stack that does not fit is dropped
                // at the player's feet.
                java.util.List<org.bukkit.inventory.ItemStack> all = plugin.getDeliveryStorage().takePending(p.getUniqueId());
                plugin.getDeliveryStorage().save();
                for (org.bukkit.inventory.ItemStack it : all) {
                    java.util.Map<Integer, org.bukkit.inventory.ItemStack> overflow =
                        p.getInventory().addItem(it);
                    for (org.bukkit.inventory.ItemStack left : overflow.values())
                        p.getWorld().dropItemNaturally(p.getLocation(), left);
                }
                if (!all.isEmpty())
                    p.sendMessage(org.bukkit.ChatColor.GREEN + "Collected all " + all.size() + " item stack(s).");
                Bukkit.getScheduler().runTask(plugin, () -> p.closeInventory());
                return;
            }
            // Item click — take one stack
            if (raw < 0 || raw >= 45) return;
            // Slot positions continue across pages of 45, so slot 3 on page 2 means list index 45
            // + 3 = 48.
            int listIndex = (page - 1) * 45 + raw;
            org.bukkit.inventory.ItemStack taken = plugin.getDeliveryStorage().takeItem(p.getUniqueId(), listIndex);
            // takeItem returns null when there is nothing at that index, for example an empty slot
            // past the end of the list; in that case nothing is saved or sent.
            if (taken == null) return;
            plugin.getDeliveryStorage().save();
            java.util.Map<Integer, org.bukkit.inventory.ItemStack> overflow =
                p.getInventory().addItem(taken);
            for (org.bukkit.inventory.ItemStack left : overflow.values())
                p.getWorld().dropItemNaturally(p.getLocation(), left);
            p.sendMessage(org.bukkit.ChatColor.GREEN + "Collected " + taken.getAmount() + "x "
                + taken.getType().name().replace("_", " ").toLowerCase() + ".");
            // Refresh page
            Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.DeliveredCommand.openInbox(p, page));

        } else if (title.startsWith("Your Listings - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

            int raw = e.getRawSlot();
            // Listings use the same layout as the inbox: 45 and 53 for paging, 49 to switch to the
            // player's orders, and 0 to 44 for items.
            int page = parsePage(title, "Your Listings - ");

            if (raw == 45) {
                int prev = Math.max(1, page - 1);
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openListings(p, prev));
                return;
            }
            if (raw == 53) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openListings(p, page + 1));
                return;
            }
            if (raw == 49) { // open orders
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openOrders(p, 1));
                return;
            }
            if (raw < 0 || raw >= 45) return;
            // The player's listings are rebuilt in the iteration order of getListings. The clicked
            // index matches the item shown only when ListedCommand builds its pages in that same
            // order.
            java.util.List<java.util.Map.Entry<String, com.valriren.storage.AuctionStorage.AuctionListing>> myListings = new java.util.ArrayList<>();
            for (java.util.Map.Entry<String, com.valriren.storage.AuctionStorage.AuctionListing> en : plugin.getAuctionStorage().getListings().entrySet()) {
                if (en.getValue().seller.equals(p.getUniqueId())) myListings.add(en);
            }
            int idx = (page - 1) * 45 + raw;
            if (idx < 0 || idx >= myListings.size()) return;
            com.valriren.storage.AuctionStorage.AuctionListing al = myListings.get(idx).getValue();
            // The listing is removed and saved before a clone of its item is returned to the
            // player, and any overflow is dropped at the player's feet.
            plugin.getAuctionStorage().removeListing(al.id);
            plugin.getAuctionStorage().save();
            for (org.bukkit.inventory.ItemStack left : p.getInventory().addItem(al.item.clone()).values())
                p.getWorld().dropItemNaturally(p.getLocation(), left);
            p.sendMessage(org.bukkit.ChatColor.GREEN + "Unlisted item returned to your inventory.");
            Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openListings(p, page));

        } else if (title.startsWith("Your Orders - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

            int raw = e.getRawSlot();
            int page = parsePage(title, "Your Orders - ");

            if (raw == 45) {
                int prev = Math.max(1, page - 1);
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openOrders(p, prev));
                return;
            }
            if (raw == 53) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openOrders(p, page + 1));
                return;
            }
            if (raw == 49) { // open listings
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openListings(p, 1));
                return;
            }
            if (raw < 0 || raw >= 45) return;
            // The active-order list is fetched again at click time, and the slot index is mapped
            // onto it with the same 45-per-page arithmetic.
            java.util.List<com.valriren.storage.OrderStorage.Order> myOrders =
                plugin.getOrderStorage().getPlayerActiveOrders(p.getUniqueId());
            int idx = (page - 1) * 45 + raw;
            if (idx < 0 || idx >= myOrders.size()) return;
            com.valriren.storage.OrderStorage.Order order = myOrders.get(idx);
            // Cancelling only marks the order inactive and saves it; the order entry itself stays
            // in storage.
            order.active = false;
            plugin.getOrderStorage().save();
            p.sendMessage(org.bukkit.ChatColor.GREEN + "Order cancelled.");
            Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.ListedCommand.openOrders(p, page));

        } else if (title.startsWith("Your Transactions - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

            int raw = e.getRawSlot();
            int page = parsePage(title, "Your Transactions - ");

            // The transactions view is read-only apart from the paging buttons in slots 45 and 53.
            if (raw == 45) {
                int prev = Math.max(1, page - 1);
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.TransactionsCommand.openTransactions(p, prev));
            } else if (raw == 53) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.TransactionsCommand.openTransactions(p, page + 1));
            }

        } else if (title.startsWith("Orders - ")) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player)) return;
            Player p = (Player) e.getWhoClicked();
            if (e.getClickedInventory() == null || !e.getClickedInventory().equals(e.getView().getTopInventory())) return;

            int raw = e.getRawSlot();
            int page = parsePage(title, "Orders - ");

            if (raw == 45) {
                int prev = Math.max(1, page - 1);
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, prev));
                return;
            }
            if (raw == 53) {
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, page + 1));
                return;
            }

            // Sort buttons
            if (raw == 47) {
                com.valriren.commands.OrderCommand.activeSort.put(p.getUniqueId(), "PRICE_HIGH");
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, 1));
                return;
            }
            if (raw == 48) {
                com.valriren.commands.OrderCommand.activeSort.put(p.getUniqueId(), "PRICE_LOW");
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, 1));
                return;
            }
            if (raw == 49) {
                com.valriren.commands.OrderCommand.activeSort.put(p.getUniqueId(), "ALPHA");
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, 1));
                return;
            }
            if (raw == 50) {
                com.valriren.commands.OrderCommand.activeSort.put(p.getUniqueId(), "SELLER");
                Bukkit.getScheduler().runTask(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, 1));
                return;
            }
            if (raw < 0 || raw >= 45) return;

            // The list is sorted again using the player's stored sort, with PRICE_HIGH as the
            // default, so the index lines up only if openPage uses the same key and the same
            // getSorted result.
            String sort = com.valriren.commands.OrderCommand.activeSort.getOrDefault(p.getUniqueId(), "PRICE_HIGH");
            java.util.List<com.valriren.storage.OrderStorage.Order> orderList = com.valriren.commands.OrderCommand.getSorted(plugin, sort);
            int idx = (page - 1) * 45 + raw;
            if (idx < 0 || idx >= orderList.size()) return;

            com.valriren.storage.OrderStorage.Order order = orderList.get(idx);
            org.bukkit.Material requestedMat;
            // Orders store their material as a name; one that Material.valueOf cannot parse makes
            // the click do nothing.
            try { requestedMat = org.bukkit.Material.valueOf(order.material); }
            catch (Exception ex) { return; }

            org.bukkit.inventory.ItemStack held = p.getInventory().getItemInMainHand();
            // The requested material must be in the main hand, but the delivered amount below is
            // counted across the whole inventory, not just the held stack.
            if (held == null || held.getType() == org.bukkit.Material.AIR) {
                p.sendMessage(org.bukkit.ChatColor.RED + "Hold " + order.material.replace("_"," ").toLowerCase() + " to deliver.");
                return;
            }
            if (held.getType() != requestedMat) {
                p.sendMessage(org.bukkit.ChatColor.RED + "Wrong item! Need " + order.material.replace("_"," ").toLowerCase());
                return;
            }

            // Count how many items in inventory total
            int available = countItem(p, requestedMat);
            // Delivery is capped by what the order still needs: with 100 matching items and 64
            // remaining, 64 are delivered.
            int canDeliver = Math.min(available, order.remaining());
            if (canDeliver <= 0) {
                p.sendMessage(org.bukkit.ChatColor.RED + "No items to deliver.");
                return;
            }

            // Payment is the delivered count times the unit price, so 64 items at 2.5 each pay
            // 160.0.
            double payment = canDeliver * order.pricePerItem;
            // Validate orderer still has money
            if (plugin.getEconomy().getBalance(order.orderer) < payment) {
                order.active = false;
                plugin.getOrderStorage().save();
                p.sendMessage(org.bukkit.ChatColor.RED + "Order cancelled: orderer has insufficient funds.");
                org.bukkit.entity.Player orderer = org.bukkit.Bukkit.getPlayer(order.orderer);
                if (orderer != null) {
                    orderer.sendMessage(org.bukkit.ChatColor.RED + "Your order was cancelled: you don't have enough money to pay for delivery.");
                }
                // The page is reopened one tick later so it is not opened inside the click event.
                Bukkit.getScheduler().runTaskLater(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, page), 1L);
                return;
            }

            // Remove items from player inventory
            removeItems(p, requestedMat, canDeliver);
            // Transfer money
            plugin.getEconomy().withdraw(order.orderer, payment);
            plugin.getEconomy().add(p.getUniqueId(), payment);

            order.deliveredAmount += canDeliver;
            if (order.remaining() <= 0) order.active = false;
            plugin.getOrderStorage().save();

            // Deliver items to orderer's delivery box
            if (plugin.getDeliveryStorage() != null) {
                // The delivered goods reach the orderer as a single ItemStack of canDeliver items,
                // which they collect through the delivery inbox.
                plugin.getDeliveryStorage().addItems(order.orderer, new org.bukkit.inventory.ItemStack(requestedMat, canDeliver));
                plugin.getDeliveryStorage().save();
            }

            // Log transactions for both parties
            if (plugin.getTransactionStorage() != null) {
                // Both parties get a record with the same timestamp, amount and the same orderer
                // and deliverer fields; only the type label differs, "deliver" or
                // "receive_delivery".
                long ts = System.currentTimeMillis();
                String matName = order.material.replace("_", " ").toLowerCase();
                plugin.getTransactionStorage().addRecord(p.getUniqueId(), new com.valriren.storage.TransactionStorage.TxRecord(
                    order.orderer, p.getUniqueId(), matName, payment, ts, "deliver"));
                plugin.getTransactionStorage().addRecord(order.orderer, new com.valriren.storage.TransactionStorage.TxRecord(
                    order.orderer, p.getUniqueId(), matName, payment, ts, "receive_delivery"));
                plugin.getTransactionStorage().save();
            }

            // The orderer is told only when online and when trade notifications are enabled for
            // them; the fully-filled notice depends on the active flag set above.
            org.bukkit.entity.Player orderer = org.bukkit.Bukkit.getPlayer(order.orderer);
            if (orderer != null && plugin.getPlayerSettings() != null
                    && plugin.getPlayerSettings().isNotifyTrades(order.orderer)) {
                orderer.sendMessage(org.bukkit.ChatColor.GREEN + p.getName()
                    + " delivered " + canDeliver + "x " + order.material.replace("_"," ").toLowerCase()
                    + " for " + org.bukkit.ChatColor.GOLD + "$" + String.format("%.2f", payment)
                    + org.bukkit.ChatColor.GREEN + " — collect with " + org.bukkit.ChatColor.WHITE + "/delivered");
                if (!order.active) {
                    orderer.sendMessage(org.bukkit.ChatColor.GOLD + "Your order has been fully filled!");
                }
            }
            p.sendMessage(org.bukkit.ChatColor.GREEN + "Delivered " + canDeliver + "x "
                + order.material.replace("_"," ").toLowerCase()
                + " — earned " + org.bukkit.ChatColor.GOLD + "$" + String.format("%.2f", payment));
            // refresh page
            Bukkit.getScheduler().runTaskLater(plugin, () -> com.valriren.commands.OrderCommand.openPage(p, page), 1L);
        }
    }

    /**
     * Parses the number after the prefix, so "Orders - 3" gives 3. A missing or non-numeric suffix
     * gives 1.
     */
    private static int parsePage(String title, String prefix) {
        try { return Integer.parseInt(title.substring(prefix.length()).trim()); }
        catch (Exception e) { return 1; }
    }

    /**
     * Adds up the amounts of every stack of the given type returned by getContents. Stacks are
     * matched by type only, so renamed or enchanted items of that material count too.
     */
    private static int countItem(org.bukkit.entity.Player p, org.bukkit.Material mat) {
        int count = 0;
        for (org.bukkit.inventory.ItemStack is : p.getInventory().getContents()) {
            if (is != null && is.getType() == mat) count += is.getAmount();
        }
        return count;
    }

    /**
     * Walks the inventory in slot order: whole stacks are cleared until what is left is smaller
     * than a stack, and that stack is then reduced. Removing 70 from two stacks of 64 clears the
     * first and leaves 58 in the second. updateInventory then sends the result to the client.
     */
    private static void removeItems(org.bukkit.entity.Player p, org.bukkit.Material mat, int amount) {
        int remaining = amount;
        org.bukkit.inventory.ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            org.bukkit.inventory.ItemStack is = contents[i];
            if (is == null || is.getType() != mat) continue;
            if (is.getAmount() <= remaining) {
                remaining -= is.getAmount();
                p.getInventory().setItem(i, null);
            } else {
                is.setAmount(is.getAmount() - remaining);
                remaining = 0;
            }
        }
        p.updateInventory();
    }

    /**
     * Tries to auto-equip an armour piece into the matching empty player armour slot.
     * Returns true if equipped, false if it is not armour or the slot was already
     * occupied (item should go to inventory).
     */
    private static boolean tryEquipArmor(org.bukkit.entity.Player p, org.bukkit.inventory.ItemStack it) {
        String n = it.getType().name();
        // Helmet: any helmet-slot item
        if (n.endsWith("_HELMET") || it.getType() == org.bukkit.Material.TURTLE_HELMET
                || it.getType() == org.bukkit.Material.CARVED_PUMPKIN) {
            if (p.getInventory().getHelmet() == null) {
                p.getInventory().setHelmet(it.clone());
                return true;
            }
            return false;
        }
        // Chestplate: any chestplate or elytra
        if (n.endsWith("_CHESTPLATE") || it.getType() == org.bukkit.Material.ELYTRA) {
            if (p.getInventory().getChestplate() == null) {
                p.getInventory().setChestplate(it.clone());
                return true;
            }
            return false;
        }
        if (n.endsWith("_LEGGINGS")) {
            if (p.getInventory().getLeggings() == null) {
                p.getInventory().setLeggings(it.clone());
                return true;
            }
            return false;
        }
        if (n.endsWith("_BOOTS")) {
            if (p.getInventory().getBoots() == null) {
                p.getInventory().setBoots(it.clone());
                return true;
            }
            return false;
        }
        return false; // not armour — goes to inventory via addItem
    }

    /**
     * Builds a 27-slot menu titled "RTP - " plus the dimension, which the RTP branch of onClick
     * reads back. The button materials here must match the ones checked there. The lore shows the
     * configured bounds, with defaults, as a description only.
     */
    private void openRegionMenu(Player p, String dim) {
        Inventory inv = Bukkit.createInventory(null, 27, "RTP - " + dim);
        if (dim.equals("Overworld")) {
            // Spawn
            ItemStack spawn = new ItemStack(Material.END_CRYSTAL);
            ItemMeta sm = spawn.getItemMeta();
            if (sm != null) {
                sm.setDisplayName(ChatColor.GREEN + "Spawn");
                sm.setLore(java.util.Arrays.asList(ChatColor.GRAY + "Teleports to 0, 0"));
                spawn.setItemMeta(sm);
            }
            // Anarchy
            int aMinX = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.min_x", -2500);
            int aMaxX = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.max_x", 2500);
            int aMinZ = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.min_z", -2500);
            int aMaxZ = plugin.getConfig().getInt("rtp.overworld.regions.anarchy.max_z", 2500);
            ItemStack anarchy = new ItemStack(Material.LAVA_BUCKET);
            ItemMeta am = anarchy.getItemMeta();
            if (am != null) {
                am.setDisplayName(ChatColor.RED + "Anarchy");
                am.setLore(java.util.Arrays.asList(
                    ChatColor.GRAY + "X: " + aMinX + " to " + aMaxX,
                    ChatColor.GRAY + "Z: " + aMinZ + " to " + aMaxZ));
                anarchy.setItemMeta(am);
            }
            // Survival
            int sMin = plugin.getConfig().getInt("rtp.overworld.regions.survival.min_distance", 5000);
            int sMax = plugin.getConfig().getInt("rtp.overworld.regions.survival.max_distance", 10000);
            ItemStack survival = new ItemStack(Material.OAK_SAPLING);
            ItemMeta vm = survival.getItemMeta();
            if (vm != null) {
                vm.setDisplayName(ChatColor.GREEN + "Survival");
                vm.setLore(java.util.Arrays.asList(ChatColor.GRAY + "Distance: " + sMin + " – " + sMax + " blocks from spawn"));
                survival.setItemMeta(vm);
            }
            // The three overworld buttons sit in the middle row at 11, 13 and 15; Nether and End
            // use 12 and 14. Any other dimension name gives an empty menu.
            inv.setItem(11, spawn);
            inv.setItem(13, anarchy);
            inv.setItem(15, survival);
        } else if (dim.equals("Nether")) {
            int nMinX = plugin.getConfig().getInt("rtp.nether.rtp_min_x", -1750);
            int nMaxX = plugin.getConfig().getInt("rtp.nether.rtp_max_x", 1750);
            int nMinZ = plugin.getConfig().getInt("rtp.nether.rtp_min_z", -1750);
            int nMaxZ = plugin.getConfig().getInt("rtp.nether.rtp_max_z", 1750);
            ItemStack zero = new ItemStack(Material.RESPAWN_ANCHOR);
            ItemMeta zmm = zero.getItemMeta();
            if (zmm != null) {
                zmm.setDisplayName(ChatColor.DARK_RED + "Nether Spawn");
                zmm.setLore(java.util.Arrays.asList(ChatColor.GRAY + "Teleports to 0, 0"));
                zero.setItemMeta(zmm);
            }
            ItemStack random = new ItemStack(Material.CRIMSON_FUNGUS);
            ItemMeta rmm = random.getItemMeta();
            if (rmm != null) {
                rmm.setDisplayName(ChatColor.RED + "Nether Random");
                rmm.setLore(java.util.Arrays.asList(
                    ChatColor.GRAY + "X: " + nMinX + " to " + nMaxX,
                    ChatColor.GRAY + "Z: " + nMinZ + " to " + nMaxZ));
                random.setItemMeta(rmm);
            }
            inv.setItem(12, zero);
            inv.setItem(14, random);
        } else if (dim.equals("End")) {
            int eMinX = plugin.getConfig().getInt("rtp.end.rtp_min_x", -5000);
            int eMaxX = plugin.getConfig().getInt("rtp.end.rtp_max_x", 5000);
            int eMinZ = plugin.getConfig().getInt("rtp.end.rtp_min_z", -5000);
            int eMaxZ = plugin.getConfig().getInt("rtp.end.rtp_max_z", 5000);
            ItemStack zero = new ItemStack(Material.OBSIDIAN);
            ItemMeta zmm = zero.getItemMeta();
            if (zmm != null) {
                zmm.setDisplayName(ChatColor.LIGHT_PURPLE + "End Spawn Platform");
                zmm.setLore(java.util.Arrays.asList(ChatColor.GRAY + "Teleports to the obsidian platform"));
                zero.setItemMeta(zmm);
            }
            ItemStack random = new ItemStack(Material.CHORUS_FRUIT);
            ItemMeta rmm = random.getItemMeta();
            if (rmm != null) {
                rmm.setDisplayName(ChatColor.LIGHT_PURPLE + "End Random");
                rmm.setLore(java.util.Arrays.asList(
                    ChatColor.GRAY + "X: " + eMinX + " to " + eMaxX,
                    ChatColor.GRAY + "Z: " + eMinZ + " to " + eMaxZ));
                random.setItemMeta(rmm);
            }
            inv.setItem(12, zero);
            inv.setItem(14, random);
        }
        // The menu is opened directly; the dimension picker calls this from inside its own click
        // handler.
        p.openInventory(inv);
    }

    /**
     * The target is whatever plugin.findSafeLocation returns for the given column. The message
     * reports the requested x and z, not the final position.
     */
    private void teleportToCoords(Player p, World w, int x, int z) {
        if (w == null) { p.sendMessage(ChatColor.RED + "World not found"); return; }
        Location safe = plugin.findSafeLocation(w, x, z);
        p.teleport(safe);
        p.sendMessage(ChatColor.GREEN + "Teleported to " + x + "," + z + " in " + w.getName());
    }

    private void teleportRandom(Player p, World w, int minX, int maxX, int minZ, int maxZ) {
        int attempts = 0;
        java.util.Random rnd = new java.util.Random();
        // The post-increment test allows exactly 40 tries, with attempts going from 0 to 39,
        // before giving up with the failure message.
        while (attempts++ < 40) {
            // Each coordinate is drawn inclusively from min to max: with -2500 and 2500,
            // nextInt(5001) gives 0 to 5000, which is then shifted to -2500 to 2500.
            int x = rnd.nextInt(maxX - minX + 1) + minX;
            int z = rnd.nextInt(maxZ - minZ + 1) + minZ;
            Location safe = plugin.findSafeLocation(w, x, z);
            // A null result from findSafeLocation just uses up one try. A candidate is accepted
            // only if the block under its floored coordinates is solid.
            if (safe == null) continue;
            // ensure block below is solid
            Block below = w.getBlockAt((int)Math.floor(safe.getX()), (int)Math.floor(safe.getY()) - 1, (int)Math.floor(safe.getZ()));
            if (below.getType().isSolid()) {
                p.teleport(safe);
                p.sendMessage(ChatColor.GREEN + "Teleported to " + x + "," + z + " in " + w.getName());
                return;
            }
        }
        p.sendMessage(ChatColor.RED + "Failed to find safe location, try again.");
    }

    // Teleport to a random location within a ring between minDistance and maxDistance from 0,0
    private void teleportRing(Player p, World w, int minDistance, int maxDistance) {
        int attempts = 0;
        java.util.Random rnd = new java.util.Random();
        while (attempts++ < 40) {
            // The angle is uniform over a full turn and the radius is uniform from minDistance up
            // to maxDistance. For example, angle 0 with radius 7500 gives x 7500 and z 0.
            double angle = rnd.nextDouble() * 2 * Math.PI;
            double radius = minDistance + rnd.nextDouble() * (maxDistance - minDistance);
            int x = (int)Math.round(Math.cos(angle) * radius);
            int z = (int)Math.round(Math.sin(angle) * radius);
            Location safe = plugin.findSafeLocation(w, x, z);
            // Candidates are checked the same way as in teleportRandom: a null location is
            // skipped, the block below must be solid, and there are 40 tries in total.
            if (safe == null) continue;
            Block below = w.getBlockAt((int)Math.floor(safe.getX()), (int)Math.floor(safe.getY()) - 1, (int)Math.floor(safe.getZ()));
            if (below.getType().isSolid()) {
                p.teleport(safe);
                p.sendMessage(ChatColor.GREEN + "Teleported to " + x + "," + z + " in " + w.getName());
                return;
            }
        }
        p.sendMessage(ChatColor.RED + "Failed to find safe location in ring, try again.");
    }
}
