/*
 * Handles player deaths. A kill by another player outside the world named world_arena pays the
 * killer 3 bananas and runs the milestone check. It also pays any bounty on the victim through the
 * economy, then removes the bounty and logs and saves a transaction. A kill inside that world only
 * sends a practice message. Separately, whenever there is a killer, a head of the victim is added
 * to the death drops if the killer's main-hand item carries the banana_sword integer tag.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.BananaStorage;
import com.valriren.storage.TransactionStorage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * KillListener:
 * - Awards bananas for kills outside arena
 * - Handles bounty collection on kill
 * - Drops player heads if killer is holding a custom banana sword
 */
public class KillListener implements Listener {
    private final BananasPlugin plugin;
    /**
     * Taken from the plugin once at construction, so the banana store must exist before this
     * listener is built; the other stores are fetched on each death.
     */
    private final BananaStorage bananas;

    public KillListener(BananasPlugin plugin) {
        this.plugin = plugin;
        this.bananas = plugin.getBananaStorage();
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player dead = e.getEntity();
        // Null when the death is not credited to a player, which skips every branch below.
        Player killer = dead.getKiller();
        // A case-insensitive world-name match picks between the reward path and the practice path;
        // the two never both run.
        boolean inArena = dead.getWorld().getName().equalsIgnoreCase("world_arena");

        // Award bananas and bounty for PvP kills outside arena
        if (killer != null && !killer.equals(dead) && !inArena) {
            bananas.add(killer.getUniqueId(), 3);
            killer.sendMessage("You received 3 bananas for killing " + dead.getName());
            plugin.checkMilestones(killer);

            // Handle bounty collection
            double amt = 0;
            // Any exception while reading the bounty leaves amt at 0 and skips the payout; the
            // banana reward above still stands.
            try {
                amt = plugin.getBountyStorage().getBounty(dead.getUniqueId());
            } catch (Exception ignored) {}

            // Only a positive bounty is paid out.
            if (amt > 0) {
                plugin.getEconomy().add(killer.getUniqueId(), amt);
                // Two decimal places: a bounty of 12.5 reads as $12.50.
                killer.sendMessage("You collected a bounty of $" +
                        String.format("%.2f", amt) +
                        " for killing " + dead.getName());
                // Removal follows payment, so a later kill of the same player does not collect it
                // again.
                plugin.getBountyStorage().removeBounty(dead.getUniqueId());

                // Record transaction
                if (plugin.getTransactionStorage() != null) {
                    long ts = System.currentTimeMillis();
                    // Filed under the killer's UUID, with the victim's and the killer's UUIDs in
                    // that order, the amount, the current time and the type bounty_collect.
                    plugin.getTransactionStorage().addRecord(
                            killer.getUniqueId(),
                            new TransactionStorage.TxRecord(
                                    dead.getUniqueId(),
                                    killer.getUniqueId(),
                                    "bounty: killed " + dead.getName(),
                                    amt,
                                    ts,
                                    "bounty_collect"
                            )
                    );
                    // Saved straight away after each bounty record rather than in a batch.
                    plugin.getTransactionStorage().save();
                }
            }
        }

        // Practice arena kill message
        if (killer != null && !killer.equals(dead) && inArena) {
            killer.sendMessage(ChatColor.AQUA + "Practice kill: " + dead.getName());
        }

        // Banana Sword head drop
        if (killer != null) {
            // This branch skips the arena and self-kill checks; any death with a killer is
            // eligible.
            ItemStack weapon = killer.getInventory().getItemInMainHand();
            // Only whether the key exists with the INTEGER type matters, not its value; the key is
            // namespaced to this plugin.
            if (weapon.getType() != Material.AIR
                    && weapon.getItemMeta() != null
                    && weapon.getItemMeta()
                    .getPersistentDataContainer()
                    .has(new NamespacedKey(plugin, "banana_sword"),
                            PersistentDataType.INTEGER)) {

                // create player head for the dead player
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta sm = (SkullMeta) head.getItemMeta();
                if (sm != null) {
                    // Setting the owner gives the head the victim's skin.
                    sm.setOwningPlayer(dead);
                    sm.setDisplayName(ChatColor.YELLOW + dead.getName() + "'s Head");
                    head.setItemMeta(sm);
                }
                // add to drops (will drop at death location)
                e.getDrops().add(head);
            }
        }
    }
}
