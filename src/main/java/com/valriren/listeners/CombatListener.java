/*
 * Tracks PvP combat tags. A player-on-player hit stamps both players with an expiry 30 seconds
 * ahead. A repeating task once per second prunes expired tags and shows each online tagged player
 * the seconds left on the action bar. A player who quits while tagged drops their whole inventory
 * where they stand and is set to zero health. The expiry map is the only shared state, and
 * isInCombat and tagCombat expose it.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class CombatListener implements Listener {
    private final BananasPlugin plugin;
    /**
     * Maps a player's UUID to an epoch-millisecond expiry. An expired entry can sit here until the
     * next timer sweep, so readers compare against the clock rather than trusting that a key is
     * present.
     */
    private final Map<UUID, Long> combatExpires = new ConcurrentHashMap<>();
    private final int combatSeconds = 30; // combat tag duration

    public CombatListener(BananasPlugin plugin) {
        this.plugin = plugin;
        // action bar scheduler
        new BukkitRunnable(){
            @Override
            public void run(){
                // Runs on the main thread every 20 ticks (about once a second), after a 20-tick
                // start delay, as set by runTaskTimer below.
                long now = System.currentTimeMillis();
                // Pruning first leaves only future expiries, so remain below is normally zero or
                // more.
                combatExpires.values().removeIf(end -> end <= now);
                for (UUID id : combatExpires.keySet()){
                    long end = combatExpires.get(id);
                    // Integer division truncates: 29,400 ms left shows as 29s, and under one
                    // second gives 0, which the check below skips.
                    long remain = (end - now) / 1000;
                    Player p = Bukkit.getPlayer(id);
                    if (p != null && p.isOnline() && remain > 0){
                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("Combat: " + remain + "s"));
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    public boolean isInCombat(UUID id){
        Long t = combatExpires.get(id);
        if (t == null) return false;
        // An expired entry still in the map counts as out of combat, so the answer is right
        // between sweeps.
        return t > System.currentTimeMillis();
    }

    public void tagCombat(UUID a, UUID b){
        // Both players get the same expiry, and each new hit overwrites rather than adds: now plus
        // 30 * 1000L = 30,000 ms.
        long expiry = System.currentTimeMillis() + (combatSeconds * 1000L);
        combatExpires.put(a, expiry);
        combatExpires.put(b, expiry);
    }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent e) {
        // Only a direct hit by a Player counts; for an arrow the damager is the projectile entity,
        // so ranged hits don't tag.
        if (!(e.getEntity() instanceof Player) || !(e.getDamager() instanceof Player)) return;
        Player victim = (Player) e.getEntity();
        Player attacker = (Player) e.getDamager();
        tagCombat(attacker.getUniqueId(), victim.getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (!isInCombat(p.getUniqueId())) return;
        // drop inventory
        for (ItemStack it : p.getInventory().getContents()) {
            // Null slots are empty and are skipped.
            if (it == null) continue;
            p.getWorld().dropItemNaturally(p.getLocation(), it);
        }
        // Clearing after dropping keeps the items from existing twice when the zero-health death
        // below drops the inventory again.
        p.getInventory().clear();
        // kill the player for logging out in combat
        p.setHealth(0);
    }
}
