/*
 * Keeps per-player state in step across join, quit, death, world change and chat events. Join
 * records a session start time, and quit consumes it to add playtime. Quit stores a
 * return-to-lobby flag, and join reads it to send the player back to the lobby spawn. Inventories
 * are swapped around two worlds: rank items while in the lobby, and a saved inventory replaced by
 * a practice kit while in the arena. Chat handling narrows the recipients either to the sender's
 * team or by each reader's hide-chat setting.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.ScoreboardManager;
import com.valriren.commands.LobbyCommand;
import com.valriren.commands.TeamCommand;
import com.valriren.storage.LobbyInventoryStorage;
import com.valriren.storage.PlayerStatsStorage;
import com.valriren.storage.TeamStorage;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

    private final BananasPlugin plugin;
    /**
     * Taken once at construction, so if the plugin later hands out a different stats object, this
     * listener keeps writing to this one.
     */
    private final PlayerStatsStorage stats;

    public PlayerListener(BananasPlugin plugin) {
        this.plugin = plugin;
        this.stats = plugin.getPlayerStats();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Read back and removed in onQuit to compute playtime for this session.
        plugin.sessionStartTimes.put(p.getUniqueId(), System.currentTimeMillis());

        boolean firstJoin = !p.hasPlayedBefore();
        // First-time players and players flagged on their last quit both go to the lobby spawn. If
        // the lobby world isn't loaded, the teleport is skipped without any message.
        boolean returnToLobby = plugin.getLobbyStorage() != null && plugin.getLobbyStorage().shouldReturnToLobby(p.getUniqueId());

        if (firstJoin || returnToLobby) {
            World lobby = Bukkit.getWorld("world_lobby");
            if (lobby != null) p.teleport(lobby.getSpawnLocation());
        }

        // Swap inventories depending on the world the player is in now
        boolean inLobbyNow = p.getWorld().getName().equalsIgnoreCase("world_lobby");
        // The world is read after the teleport step, so a player just sent to the lobby counts as
        // in the lobby here if that teleport took effect.
        LobbyInventoryStorage lis = plugin.getLobbyInventoryStorage();
        if (inLobbyNow && lis != null) {
            LobbyListener.storeAndGiveRankItems(plugin, p);
        } else if (!inLobbyNow && lis != null && lis.hasSaved(p.getUniqueId())) {
            LobbyListener.giveBackInventory(plugin, p);
        }

        // Apply rank via direct name colors
        String rank = plugin.getRankStorage().getRank(p.getUniqueId());
        // Example: rank "staff" gives a BLUE "[STAFF] " tab prefix. Rank "vip+" gives a WHITE
        // "[VIP] " prefix, because the '+' is stripped and rankColor has no case for it.
        if (rank != null && !rank.isEmpty()) {
            ChatColor color = rankColor(rank);
            String base = rank.toUpperCase().replace("+", "");
            try {
                // Any exception from setting the tab name is swallowed, so the display name and
                // scoreboard team are still applied.
                p.setPlayerListName(color + "[" + base + "] " + ChatColor.RESET + p.getName());
            } catch (Exception ignored) {}
            // Show a rank marker in the display name
            p.setDisplayName(p.getName() + " " + color + "\u2726");
            // Also put player into the rank scoreboard team
            ScoreboardManager.applyRankTeam(p, rank, org.bukkit.Bukkit.getScoreboardManager().getMainScoreboard());
        }

        // Apply nick if enabled
        if (plugin.getPlayerSettings() != null && plugin.getPlayerSettings().isNicked(p.getUniqueId()) && p.isOp()) {
            // This runs after the rank step, so for an op with nick enabled it overwrites both the
            // rank-coloured display name and the tab name.
            p.setDisplayName(ChatColor.GRAY + "Player");
            p.setPlayerListName(ChatColor.GRAY + "Player");
        }

        // Apply sidebar
        plugin.getScoreboardManager().apply(p);

        // Notify about pending deliveries
        if (plugin.getDeliveryStorage() != null && plugin.getDeliveryStorage().hasPending(p.getUniqueId())) {
            // The delays are in ticks: 40 for this notice, 10 for the boss bar and 5 for
            // cosmetics. Each task checks isOnline again because the player may leave before it
            // runs.
            org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline()) {
                    p.sendMessage(org.bukkit.ChatColor.GOLD + "You have pending deliveries! Use " +
                            org.bukkit.ChatColor.WHITE + "/delivered" + org.bukkit.ChatColor.GOLD + " to collect them.");
                }
            }, 40L);
        }

        // Restore coordinates boss bar if it was enabled before
        if (plugin.getPlayerSettings() != null && plugin.getPlayerSettings().isShowCoordinates(p.getUniqueId())) {
            org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline()) {
                    plugin.enableCoordinatesBossBar(p);
                }
            }, 10L);
        }

        // Send cosmetics init shortly after join
        if (plugin.getCosmeticsServerManager() != null) {
            org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!p.isOnline()) return;
                // The joiner receives the init before being announced to everyone else.
                plugin.getCosmeticsServerManager().sendInitTo(p);
                // The players online were sent a REMOVE when this player last quit.
                plugin.getCosmeticsServerManager().broadcastUpdate(p);
            }, 5L);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // remove yields null when no start time was recorded. In that case no playtime is added,
        // but stats are still saved.
        Long start = plugin.sessionStartTimes.remove(p.getUniqueId());
        if (start != null) {
            // Example: a session of 125,900 ms gives 125 seconds, because the division truncates
            // before the int cast.
            int seconds = (int) ((System.currentTimeMillis() - start) / 1000L);
            stats.addPlaytime(p.getUniqueId(), seconds);
        }
        stats.save();

        // Clean up coordinates boss bar
        plugin.removeCoordinatesBossBar(p);

        // Cancel any pending lobby countdown
        try {
            if (plugin.getCommand("lobby") != null) {
                // The cast assumes the lobby command's executor is a LobbyCommand. A failed cast
                // or any other exception is ignored, so the rest of the quit cleanup still runs.
                LobbyCommand lc = (LobbyCommand) plugin.getCommand("lobby").getExecutor();
                if (lc != null) lc.cancelCountdown(p.getUniqueId());
            }
        } catch (Exception ignored) {}

        // Remove from cosmetics server
        if (plugin.getCosmeticsServerManager() != null) {
            plugin.getCosmeticsServerManager().broadcastRemove(p);
        }

        if (plugin.getLobbyStorage() != null) {
            // Remember if they logged out in lobby to return them there on rejoin
            boolean inLobby = p.getWorld().getName().equalsIgnoreCase("world_lobby");
            plugin.getLobbyStorage().setReturnToLobby(p.getUniqueId(), inLobby);
            plugin.getLobbyStorage().save();
            // A player leaving from the lobby gets the saved inventory back before disconnecting.
            // If they rejoin in the lobby, onJoin calls storeAndGiveRankItems again.
            if (inLobby && plugin.getLobbyInventoryStorage() != null && plugin.getLobbyInventoryStorage().hasSaved(p.getUniqueId())) {
                LobbyListener.giveBackInventory(plugin, p);
            }
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player dead = e.getEntity();
        // Deaths in the arena world count only toward the practice counters, and deaths elsewhere
        // toward the normal ones. A killer is credited only when getKiller returns a player.
        boolean inArena = dead.getWorld().getName().equalsIgnoreCase("world_arena");

        if (inArena) {
            stats.addPracticeDeath(dead.getUniqueId());
            if (dead.getKiller() != null) {
                stats.addPracticeKill(dead.getKiller().getUniqueId());
            }
        } else {
            stats.addDeath(dead.getUniqueId());
            if (dead.getKiller() != null) {
                stats.addKill(dead.getKiller().getUniqueId());
            }
        }
        // Stats are saved after every death, not only on quit.
        stats.save();
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();
        String fromWorld = e.getFrom().getName();
        String toWorld = p.getWorld().getName();

        boolean enterArena = toWorld.equalsIgnoreCase("world_arena");
        boolean leaveArena = fromWorld.equalsIgnoreCase("world_arena");
        LobbyInventoryStorage lis = plugin.getLobbyInventoryStorage();

        if (enterArena && lis != null) {
            // An inventory already saved for this player is kept rather than overwritten by what
            // they carry on entry.
            if (!lis.hasSaved(p.getUniqueId())) {
                lis.saveInventory(p.getUniqueId(), p.getInventory().getContents());
                lis.save();
            }
            p.getInventory().clear();
            // Armour slots are emptied with four nulls as a separate step from clearing the
            // contents.
            p.getInventory().setArmorContents(new ItemStack[4]);
            givePracticeKit(p);
            p.sendMessage(ChatColor.GOLD + "Welcome to the Practice Arena! You have been given the practice kit.");
        }

        // The inventory is restored and its saved copy deleted only when one exists. The arena kit
        // the player carried is discarded by the clear.
        if (leaveArena && lis != null && lis.hasSaved(p.getUniqueId())) {
            p.getInventory().clear();
            p.getInventory().setArmorContents(new ItemStack[4]);
            p.getInventory().setContents(lis.getInventory(p.getUniqueId()));
            lis.removeInventory(p.getUniqueId());
            lis.save();
        }
    }

    private void givePracticeKit(Player p) {
        List<ItemStack> kit = plugin.getKitStorage().getNamedKit("practice");
        // A missing or empty "practice" kit leaves the player with the emptied inventory.
        if (kit == null || kit.isEmpty()) return;

        for (ItemStack it : kit) {
            if (it == null || it.getType() == Material.AIR) continue;
            String n = it.getType().name();
            // Armour is recognised by the material name suffix and goes into its slot only if that
            // slot is empty. Otherwise the piece falls through to addItem; for example, a second
            // helmet in the kit lands in the main inventory.
            if (n.endsWith("_HELMET") || it.getType() == Material.TURTLE_HELMET) {
                if (p.getInventory().getHelmet() == null) {
                    p.getInventory().setHelmet(it.clone());
                    continue;
                }
            } else if (n.endsWith("_CHESTPLATE")) {
                if (p.getInventory().getChestplate() == null) {
                    p.getInventory().setChestplate(it.clone());
                    continue;
                }
            } else if (n.endsWith("_LEGGINGS")) {
                if (p.getInventory().getLeggings() == null) {
                    p.getInventory().setLeggings(it.clone());
                    continue;
                }
            } else if (n.endsWith("_BOOTS")) {
                if (p.getInventory().getBoots() == null) {
                    p.getInventory().setBoots(it.clone());
                    continue;
                }
            }
            // Every stack is cloned before placing, so the kit list's own stacks are never put
            // into the inventory.
            p.getInventory().addItem(it.clone());
        }
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority handlers and not
     * at all for cancelled chat. The event is asynchronous, so this runs off the main server
     * thread.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        if (plugin.getPlayerSettings() == null) return;
        Player sender = e.getPlayer();
        UUID sid = sender.getUniqueId();

        // team chat mode: prefix with team tag and remove recipients not in the same team
        if (plugin.getPlayerSettings().isTeamChat(sid)) {
            // A player in team chat mode who has no team falls through to the default hide-chat
            // filter below.
            String teamName = plugin.getTeamStorage() != null ? plugin.getTeamStorage().getTeamOfPlayer(sid) : null;
            if (teamName != null) {
                TeamStorage.Team team = plugin.getTeamStorage().getTeam(teamName);
                // When the team record is missing, the prefix uses yellow and every recipient
                // except the sender is removed.
                ChatColor tc = TeamCommand.dyeNameToChatColor(team != null ? team.displayColor : "YELLOW");
                String prefix = tc + "[" + teamName + "] " + ChatColor.RESET;
                // Prepend prefix, keeping the existing format placeholders
                e.setFormat(prefix + e.getFormat());
                e.getRecipients().removeIf(r -> {
                    if (r.equals(sender)) return false;
                    return team == null || !team.members.contains(r.getUniqueId());
                });
                // Returning here skips the hide-chat filter, so team messages reach team members
                // even if they hide chat.
                return;
            }
        }

        // default behavior: respect hidden flags
        e.getRecipients().removeIf(r -> plugin.getPlayerSettings().isHideChat(r.getUniqueId()));
    }

    /**
     * The match ignores case and '+', so "Staff+" and "staff" both give BLUE, and unknown ranks
     * give WHITE. The rank must be non-null, as onJoin ensures.
     */
    public static ChatColor rankColor(String rank) {
        switch (rank.toLowerCase().replace("+", "")) {
            case "owner": return ChatColor.YELLOW;
            case "staff": return ChatColor.BLUE;
            case "media": return ChatColor.RED;
            default: return ChatColor.WHITE;
        }
    }
}
