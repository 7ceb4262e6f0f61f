/*
 * Pairs players for duels and teleports each pair to a random spot in the server's first world.
 * With no arguments, /duel toggles the caller in a shared queue or matches them with the player
 * waiting there. /duel <player> records a challenge, and /duel accept <player> consumes it. Both
 * the queue and the accept paths end in startDuel, which picks the location and moves both
 * players. The queue and the challenge map are static, so every instance of the command shares
 * them.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    /**
     * Under the branches below this never holds more than one id: a caller either joins an empty
     * queue, leaves it, or takes its single waiter.
     */
    private static final List<UUID> queue = new ArrayList<>();
    // challenges: challengedId -> challengerId
    private static final Map<UUID, UUID> pendingChallenges = new HashMap<>();
    private final Random rnd = new Random();

    public DuelCommand(BananasPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Senders that are not players get no reply at all.
        if (!(sender instanceof Player p)) return true;

        // /duel -> queue behavior
        if (args.length == 0) {
            // Only the queue is guarded by this lock; the challenge map is read and written
            // without one.
            synchronized (queue) {
                if (queue.contains(p.getUniqueId())) {
                    queue.remove(p.getUniqueId());
                    p.sendMessage(ChatColor.YELLOW + "You left the duel queue.");
                    return true;
                }
                if (queue.isEmpty()) {
                    queue.add(p.getUniqueId());
                    p.sendMessage(ChatColor.GREEN + "Joined the duel queue. Waiting for an opponent...");
                    return true;
                }
                // The caller is known not to be queued here, so the head is always someone else
                // and a player is never matched with themself.
                UUID otherId = queue.remove(0);
                Player other = plugin.getServer().getPlayer(otherId);
                // The stale head was already removed above, so the caller simply becomes the sole
                // waiter in its place.
                if (other == null || !other.isOnline()) {
                    // drop the offline player and queue this player
                    queue.add(p.getUniqueId());
                    p.sendMessage(ChatColor.YELLOW + "Queued player went offline. You are kept in queue.");
                    return true;
                }
                // start duel with other
                startDuel(p, other);
                return true;
            }
        }

        // /duel accept <player>
        if (args[0].equalsIgnoreCase("accept")) {
            if (args.length < 2) {
                p.sendMessage(ChatColor.YELLOW + "Usage: /duel accept <player>");
                return true;
            }
            Player challenger = Bukkit.getPlayerExact(args[1]);
            if (challenger == null) { p.sendMessage(ChatColor.RED + "Player '" + args[1] + "' is not online."); return true; }
            UUID storedChallenger = pendingChallenges.get(p.getUniqueId());
            // The named player must match the challenger stored for the caller, so a challenge
            // replaced by a later one no longer counts.
            if (storedChallenger == null || !storedChallenger.equals(challenger.getUniqueId())) {
                p.sendMessage(ChatColor.RED + "No pending duel request from " + args[1] + ".");
                return true;
            }
            // consume challenge and start duel
            pendingChallenges.remove(p.getUniqueId());
            startDuel(p, challenger);
            return true;
        }

        // /duel <player> -> send a challenge request
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) { p.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online."); return true; }
        if (target.equals(p)) { p.sendMessage(ChatColor.RED + "You can't duel yourself."); return true; }
        // store challenge and notify target
        pendingChallenges.put(target.getUniqueId(), p.getUniqueId());
        // The challenge is keyed by the target, so a second challenge to the same target
        // overwrites the first challenger, and queue membership is not checked.
        p.sendMessage(ChatColor.GREEN + "Duel challenge sent to " + target.getName() + ".");
        target.sendMessage(ChatColor.GOLD + p.getName() + " challenged you to a duel! Accept with: /duel accept " + p.getName());
        return true;
    }

    private void startDuel(Player p1, Player p2) {
        World w = plugin.getServer().getWorlds().get(0);
        // pick duel location in the first world: random X Z
        int max = 1000;
        // With max 1000, nextInt(2001) yields 0 to 2000, and subtracting 1000 gives -1000 to 1000
        // inclusive on each axis.
        int x = rnd.nextInt(max*2+1) - max;
        int z = rnd.nextInt(max*2+1) - max;
        // Feet on the block above the top block.
        int y = w.getHighestBlockYAt(x, z) + 1;
        // If the highest block lies at -1 or lower, for example in an empty column, the players
        // land one block above sea level instead.
        if (y <= 0) y = w.getSeaLevel() + 1;
        // Adding 0.5 centres the players in the block.
        Location loc = new Location(w, x + 0.5, y, z + 0.5);
        // spawn players one block apart
        Location loc2 = loc.clone().add(1, 0, 0);

        p1.teleport(loc);
        // The second location is one block toward positive X from the first, at the same height.
        p2.teleport(loc2);

        p1.sendMessage(ChatColor.GOLD + "Duel started with " + p2.getName() + "!");
        p2.sendMessage(ChatColor.GOLD + "Duel started with " + p1.getName() + "!");
    }
}
