package com.valriren.listeners;

import com.valriren.BananasPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Handles the Banana Compass item (shift + right‑click opens a GUI).
 *
 * GUI layout (27 slots – 3 rows):
 *   Slot 11 → "Stop Tracking" button      (red wool)
 *   Slot 13 → Player‑head input slot  (place a skull here)
 *   Slot 15 → "Start Tracking" confirm button (green wool)
 *
 * Flow:
 *   1. Player shift+right‑clicks the compass → GUI opens.
 *   2. Player places a player head into slot 13.
 *   3. Player clicks the green "Start Tracking" button.
 *      The compass tracks that player until the red "Stop" button is clicked,
 *      at which point the target is cleared and the compass points at world spawn.
 *   4. While not tracking anyone, the compass points at the nearest player in
 *      the same world.
 */
public class BananaCompassListener implements Listener {

    // UUID of the tracking player → target UUID
    public static final Map<UUID, UUID> compassTargets = new HashMap<>();

    // Slot constants
    private static final int SLOT_STOP  = 11;
    private static final int SLOT_INPUT = 13;
    private static final int SLOT_START = 15;

    static final String GUI_TITLE = "Banana Compass";

    // -----------------------------------------------------------------------
    // Open GUI on shift + right‑click
    // -----------------------------------------------------------------------

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
                // Only handle main-hand interactions.
                if (e.getHand() == EquipmentSlot.OFF_HAND)
                        return;

                if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
                if (!e.getPlayer().isSneaking()) return;

                ItemStack hand = e.getPlayer().getInventory().getItemInMainHand();
                if (hand == null || hand.getType() == Material.AIR) return;
                if (hand.getItemMeta() == null || !hand.getItemMeta().hasDisplayName()) return;
                // The compass is recognised only by a display name containing "banana compass" in
                // any case, whatever the item's material.
                if (!hand.getItemMeta().getDisplayName().toLowerCase().contains("banana compass")) return;

        // Suppress the normal item use
        e.setCancelled(true);

        openCompassUI(e.getPlayer());
    }

    private void openCompassUI(Player p) {
        Inventory inv = Bukkit.createInventory(null, 27, GUI_TITLE);

        // Slot 11 – Stop button (red wool) with current tracking info in the lore
        ItemStack stopBtn = new ItemStack(Material.RED_WOOL);
        ItemMeta sm = stopBtn.getItemMeta();
        if (sm != null) {
            UUID current = compassTargets.get(p.getUniqueId());
            String trackLine;
            if (current != null) {
                trackLine = ChatColor.YELLOW + "Tracking: " + (Bukkit.getOfflinePlayer(current).getName() != null
                        ? Bukkit.getOfflinePlayer(current).getName() : "Unknown");
            } else {
                trackLine = ChatColor.GRAY + "Not tracking anyone";
            }
            sm.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Stop Tracking");
            sm.setLore(Arrays.asList(ChatColor.GRAY + "Clears the current target.", trackLine));
            stopBtn.setItemMeta(sm);
        }
        inv.setItem(SLOT_STOP, stopBtn);

        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta im = info.getItemMeta();
        if (im != null) {
            im.setDisplayName(ChatColor.GOLD + "Place a player skull here");
            im.setLore(Arrays.asList(ChatColor.GRAY + "Then click Start Tracking."));
            info.setItemMeta(im);
        }

        // Slot 15 – Start button (green wool)
        ItemStack startBtn = new ItemStack(Material.GREEN_WOOL);
        ItemMeta bm = startBtn.getItemMeta();
        if (bm != null) {
            bm.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Start Tracking");
            bm.setLore(Arrays.asList(ChatColor.GRAY + "Place a player skull in the",
                    ChatColor.GRAY + "centre slot, then click this."));
            startBtn.setItemMeta(bm);
        }
        inv.setItem(SLOT_START, startBtn);

        p.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Handle GUI interactions
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInvClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // The GUI is recognised by its title alone, because it is created with no holder. Any
        // inventory view with this exact title is handled here.
        if (!e.getView().getTitle().equals(GUI_TITLE)) return;

        // Raw slots 0–26 belong to the 27-slot top inventory, so the button checks cannot match a
        // slot in the player's own inventory.
        int slot = e.getRawSlot();
        Inventory top = e.getView().getTopInventory();

        // ---- Stop button ----
        if (slot == SLOT_STOP) {
            // Cancelled so the button stays in place. The GUI is reopened on the next tick through
            // the scheduler rather than from inside the click event, and the new inventory shows
            // the updated lore.
            e.setCancelled(true);
            // remove returns the previous target, so the message and the reset to spawn happen
            // only if the player was tracking someone. In this class, entries leave the map only
            // here.
            if (compassTargets.remove(p.getUniqueId()) != null) {
                p.sendMessage(ChatColor.YELLOW + "Compass target cleared.");
                // Reset compass to spawn
                p.setCompassTarget(p.getWorld().getSpawnLocation());
            }
            // Reopen to refresh lore
            Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> openCompassUI(p));
            return;
        }

        // ---- Start button ----
        if (slot == SLOT_START) {
            e.setCancelled(true);

            ItemStack skull = top.getItem(SLOT_INPUT);
            if (skull == null || skull.getType() != Material.PLAYER_HEAD) {
                p.sendMessage(ChatColor.RED + "Place a player skull in the centre slot first.");
                return;
            }

            // A player head's meta is a SkullMeta. The owner is null for a head that names no
            // player, and tracking is refused in that case.
            SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
            if (skullMeta == null || skullMeta.getOwningPlayer() == null) {
                p.sendMessage(ChatColor.RED + "Could not read skull owner.");
                return;
            }

            OfflinePlayer target = skullMeta.getOwningPlayer();
            compassTargets.put(p.getUniqueId(), target.getUniqueId());

            // Remove skull and return it to the player
            top.setItem(SLOT_INPUT, null);
            SellUIHandler.giveOrDrop(p, skull);

            p.sendMessage(ChatColor.GREEN + "Now tracking " + ChatColor.YELLOW + target.getName());

            // Immediately point at them if online
            Player online = Bukkit.getPlayer(target.getUniqueId());
            // The needle is set straight away only when the target is online and in the same
            // world. Otherwise the move handler deals with it on the next move.
            if (online != null && online.getWorld().equals(p.getWorld())) {
                p.setCompassTarget(online.getLocation());
            }

            // Reopen to refresh lore (now shows tracked target)
            Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> openCompassUI(p));
            return;
        }

        // ---- Only the input slot of the GUI may be used; block everything else ----
        if (e.getClickedInventory() != null && e.getClickedInventory().equals(top)) {
            if (slot == SLOT_INPUT) {
                // allow placing or removing items in the input slot
                return;
            }
            // block the other GUI slots
            e.setCancelled(true);
        } else if (e.isShiftClick()) {
            // a shift-click in the player's own inventory would move the item into another GUI slot
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent e) {
        if (!e.getView().getTitle().equals(GUI_TITLE)) return;
        // allow drag only into the input slot
        boolean onlyHeadSlot = e.getRawSlots().stream().allMatch(s -> s == SLOT_INPUT);
        if (!onlyHeadSlot) e.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // A head left in the input slot goes back to the player.
        if (e.getView().getTitle().equals(GUI_TITLE)) SellUIHandler.giveBack((Player) e.getPlayer(), e.getView().getTopInventory(), SLOT_INPUT, SLOT_INPUT + 1);
    }

    // -----------------------------------------------------------------------
    // Update compass needle every move & show direction action bar
    // -----------------------------------------------------------------------

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        // Move events also fire on head turns only. That keeps the yaw-based arrow current.
        Player p = e.getPlayer();
        ItemStack inHand = p.getInventory().getItemInMainHand();
        if (inHand == null || inHand.getItemMeta() == null) return;
        if (!inHand.getItemMeta().hasDisplayName()) return;
        if (!inHand.getItemMeta().getDisplayName().toLowerCase().contains("banana compass")) return;

        UUID targetId = compassTargets.get(p.getUniqueId());

        if (targetId != null) {
            // Tracking a player
            Player target = Bukkit.getPlayer(targetId);
            // While the target is offline, the needle keeps whatever target it last had.
            if (target == null) {
                // Offline – small hint via ActionBar (ignore)
                try { p.sendActionBar(ChatColor.GRAY + "Target is offline"); } catch (Throwable ignored) {}
                return;
            }
            // Compass targets are only updated for a target in the same world.
            if (!target.getWorld().equals(p.getWorld())) {
                // Different dimension – show dimension hint
                String world = target.getWorld().getName();
                // The action bar is optional. Throwable is caught, not only Exception, so an Error
                // thrown by the call is also swallowed.
                try { p.sendActionBar(ChatColor.YELLOW + "▶ " + target.getName() + ChatColor.GRAY + " (in " + world + ")"); } catch (Throwable ignored) {}
                return;
            }
            // Directly set compass to target location – Minecraft rotates needle automatically
            p.setCompassTarget(target.getLocation());

            // Show an action‑bar arrow too
            double dx = target.getX() - p.getX();
            double dz = target.getZ() - p.getZ();
            String arrow = directionArrow(dx, dz, p.getLocation().getYaw());
            try { p.sendActionBar(ChatColor.YELLOW + "▶ " + target.getName() + " " + ChatColor.WHITE + arrow); } catch (Throwable ignored) {}

        } else {
            // Not tracking – find nearest player in same world
            Player nearest = null;
            // Squared distances keep the same order as real distances and avoid a square root.
            double nd = Double.MAX_VALUE;
            // This scan runs on every move event that has the compass in the main hand, so its
            // cost grows with the number of players online.
            for (Player other : Bukkit.getOnlinePlayers()) {
                // The world check must run first, because Location.distanceSquared throws when the
                // two locations are in different worlds.
                if (other.equals(p) || !other.getWorld().equals(p.getWorld())) continue;
                double d = other.getLocation().distanceSquared(p.getLocation());
                if (d < nd) { nd = d; nearest = other; }
            }
            if (nearest != null) {
                // Point compass needle at nearest player but hint to shift + right-click to lock tracking
                p.setCompassTarget(nearest.getLocation());
                double dx = nearest.getX() - p.getX();
                double dz = nearest.getZ() - p.getZ();
                String arrow = directionArrow(dx, dz, p.getLocation().getYaw());
                try { p.sendActionBar(ChatColor.GRAY + "Nearest: " + nearest.getName() + " " + arrow + ChatColor.DARK_GRAY + " — Shift+RClick to track"); } catch (Throwable ignored) {}
            }
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static String directionArrow(double dx, double dz, float yaw) {
        // Convert world direction to compass bearing in degrees
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        // Player's yaw: 0 = south, 90 = west, 180 = north, 270 = east
        double rel = ((bearing - yaw - 180) % 360 + 360) % 360; // 0 = ahead, 90 = right
        // There are eight 45° sectors, each centred on a multiple of 45. For example, rel 30 falls
        // between 22.5 and 67.5 and gives "↗".
        if (rel < 22.5 || rel >= 337.5) return "↑";
        if (rel < 67.5)  return "↗";
        if (rel < 112.5) return "→";
        if (rel < 157.5) return "↘";
        if (rel < 202.5) return "↓";
        if (rel < 247.5) return "↙";
        if (rel < 292.5) return "←";
        return "↖";
    }
}
