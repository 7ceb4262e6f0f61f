/*
 * Lets a bucket whose name contains bananabucket catch a living non-player entity and later
 * release one of the same type. All state lives on the item. A catch removes the entity and writes
 * its type into the name and the first lore line. A release reads that lore line back, spawns a
 * new entity and marks the bucket empty. recentlyCaptured blocks any release for 4 ticks after a
 * catch, so an interact event from the same right-click does not release the entity just caught.
 */
package com.valriren.listeners;

import com.valriren.BananasPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class BananaBucketListener implements Listener {
    private final BananasPlugin plugin;
    private final Set<UUID> recentlyCaptured = new HashSet<>();

    public BananaBucketListener(BananasPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onEntityInteract(PlayerInteractEntityEvent e) {
        if (!(e.getRightClicked() instanceof LivingEntity)) return;
        Player p = e.getPlayer();
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() != Material.BUCKET) return;
        ItemMeta im = hand.getItemMeta(); if (im == null) return; String name = im.getDisplayName(); if (name == null) return;
        // Matching is case-insensitive and by substring. A name holding contains marks the bucket
        // as full: the captured name Bananabucket (Contains: TYPE) has it, and Bananabucket
        // (Empty) does not.
        if (!name.toLowerCase().contains("bananabucket")) return;
        if (name.toLowerCase().contains("contains")) { p.sendMessage("Your Bananabucket already contains an entity."); return; }

        e.setCancelled(true);
        LivingEntity target = (LivingEntity) e.getRightClicked();
        if (target instanceof Player) { p.sendMessage("Cannot capture players."); return; }

        EntityType type = target.getType();
        // Only the type is kept, so a released entity is a new one of that type, without the
        // original's health, name or equipment.
        target.remove();
        im.setDisplayName("Bananabucket (Contains: " + type.name() + ")");
        im.setLore(Arrays.asList(type.name()));
        hand.setItemMeta(im);

        recentlyCaptured.add(p.getUniqueId());
        new BukkitRunnable() { public void run() { recentlyCaptured.remove(p.getUniqueId()); } }.runTaskLater(plugin, 4L);

        p.sendMessage("Captured " + type.name() + " in your Bananabucket.");
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // The event fires once for each hand, so ignoring the off hand handles each right-click
        // only once.
        if (e.getHand() == EquipmentSlot.OFF_HAND) return;
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (recentlyCaptured.contains(p.getUniqueId())) return;
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() != Material.BUCKET) return;
        ItemMeta im = hand.getItemMeta(); if (im == null || im.getDisplayName() == null) return;
        String name = im.getDisplayName(); if (!name.toLowerCase().contains("bananabucket")) return;
        if (!name.toLowerCase().contains("contains")) { p.sendMessage("Your Bananabucket is empty."); return; }

        // The vanilla bucket action is cancelled only for a full bucket; an empty one has already
        // returned above and still acts as a normal bucket.
        e.setCancelled(true);
        List<String> lore = im.getLore(); if (lore == null || lore.isEmpty()) return;
        String typeName = lore.get(0);
        try {
            // An unknown type name makes valueOf throw; the catch reports this, and the bucket
            // keeps its contents.
            EntityType type = EntityType.valueOf(typeName);
            // The entity spawns one block above the block targeted within 5 blocks, or one block
            // above the player if no block is targeted.
            Location loc = p.getTargetBlockExact(5) != null ? p.getTargetBlockExact(5).getLocation().add(0, 1, 0) : p.getLocation().add(0, 1, 0);
            p.getWorld().spawnEntity(loc, type);
            // The bucket is marked empty only after the spawn call has returned.
            im.setDisplayName("Bananabucket (Empty)"); im.setLore(null); hand.setItemMeta(im);
            p.sendMessage("Released " + typeName + " from your Bananabucket.");
        } catch (Exception ex) { p.sendMessage("Cannot release this entity."); }
    }
}
