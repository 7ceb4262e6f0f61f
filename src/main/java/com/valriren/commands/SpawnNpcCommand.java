/*
 * Lets operators place armor-stand NPCs styled as mannequins, record them in the plugin's NPC
 * storage, and remove the nearest one. onCommand routes "remove", "credits <name>" and the generic
 * types; spawnMannequin creates the stand, styles it through applyConfig and saves a storage entry
 * under the stand's UUID. removeNearest searches the stored UUIDs across all loaded worlds and
 * deletes both the entity and its entry. applyConfig and displayName are public static and
 * dyedLeather is static, so they can be called without a command instance.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.EulerAngle;

/**
 * Spawns mannequin-style NPC armor stands.
 * Usage: /spawnnpc <type>     — spawns a generic hub NPC
 *        /spawnnpc credits <playerName> — spawns a credits NPC with that player's head skin
 *        /spawnnpc remove     — removes the nearest NPC in range
 *
 * Valid types: rtp, leaderboards, homes, bounties, settings, menu, duel, rules, about, credits, practice
 */
public class SpawnNpcCommand implements CommandExecutor {

    /**
     * Gives access to the NPC storage, which is read and saved when NPCs are spawned or removed.
     */
    private final BananasPlugin plugin;

    /** Skin-tone color for leather armor on mannequin NPCs. */
    static final Color SKIN_BEIGE = Color.fromRGB(198, 160, 118);

    /**
     * isValidType compares exactly, so input is lower-cased before the check; "credits" never
     * reaches that check because onCommand handles it first.
     */
    private static final String[] VALID_TYPES = {
            "rtp", "leaderboards", "homes", "bounties", "settings",
            "menu", "duel", "rules", "about", "credits", "practice"
    };

    public SpawnNpcCommand(BananasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players."); return true; }
        if (!p.isOp()) { p.sendMessage(ChatColor.RED + "Admins only."); return true; }

        if (args.length == 0) {
            p.sendMessage(ChatColor.YELLOW + "Usage: /spawnnpc <rtp|leaderboards|homes|bounties|settings|menu|duel|rules|about|credits <name>|remove>");
            return true;
        }

        // Lower-casing lets "REMOVE" or "Rtp" match, while the player name in args[1] keeps its
        // case.
        String sub = args[0].toLowerCase();

        // Remove nearest NPC
        if (sub.equals("remove")) { removeNearest(p); return true; }

        // /spawnnpc credits <playerName>
        if (sub.equals("credits")) {
            // Credits needs a player name; arguments after the name are ignored.
            if (args.length < 2) {
                p.sendMessage(ChatColor.RED + "Usage: /spawnnpc credits <playerName>");
                return true;
            }
            String playerName = args[1];
            // The player name is used both as the head's skin owner and, in gold bold, as the name
            // tag; the stored type is "credits".
            spawnMannequin(p, "credits", playerName, ChatColor.GOLD + "" + ChatColor.BOLD + playerName);
            return true;
        }

        // Generic type
        if (!isValidType(sub)) {
            p.sendMessage(ChatColor.RED + "Unknown type. Valid: rtp, leaderboards, homes, bounties, settings, menu, duel, rules, about, credits");
            return true;
        }

        // For example, "rtp" gives a yellow bold "Random Teleport" tag and no skin owner.
        spawnMannequin(p, sub, null, ChatColor.YELLOW + "" + ChatColor.BOLD + displayName(sub));
        return true;
    }

    private void spawnMannequin(Player admin, String type, String skinOwner, String nameTag) {
        org.bukkit.Location loc = admin.getLocation();
        // Adding 180 turns the stand to face the opposite way to the admin, e.g. an admin at yaw
        // 90 gives a stand at yaw 270.
        loc.setYaw(loc.getYaw() + 180);
        // The cast holds because the entity was spawned as ARMOR_STAND.
        ArmorStand stand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        applyConfig(stand, type, skinOwner, nameTag);

        // Persist
        plugin.getNpcStorage().add(stand.getUniqueId(), type, skinOwner, nameTag, loc);
        // The entry holds the stand's UUID, type, skin owner, tag and rotated location, and
        // storage is saved immediately.
        plugin.getNpcStorage().save();

        // stripColor removes the colour codes from the tag for the confirmation message.
        admin.sendMessage(ChatColor.GREEN + "NPC \"" + ChatColor.stripColor(nameTag) + "\" spawned.");
    }

    /**
     * Apply NPC config to an armor stand.
     */
    public static void applyConfig(ArmorStand stand, String type, String skinOwner, String nameTag) {
        // Without gravity the stand stays where it was placed, invulnerability keeps it from being
        // broken, and persistence keeps it from despawning.
        stand.setGravity(false);
        stand.setInvulnerable(true);
        stand.setPersistent(true);
        stand.setBasePlate(false);
        stand.setVisible(true);
        stand.setArms(true);
        stand.setSmall(false);
        stand.setCanPickupItems(false);

        // A null tag falls back to the raw type string.
        stand.setCustomName(nameTag != null ? nameTag : type);
        stand.setCustomNameVisible(true);

        // Neutral standing pose
        stand.setBodyPose(new EulerAngle(0, 0, 0));
        stand.setHeadPose(new EulerAngle(0, 0, 0));
        // Each arm is tilted 10 degrees on the X axis and 5 degrees on Z, with opposite Z signs so
        // the two arms mirror each other.
        stand.setRightArmPose(new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(5)));
        stand.setLeftArmPose(new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-5)));
        stand.setRightLegPose(new EulerAngle(0, 0, 0));
        stand.setLeftLegPose(new EulerAngle(0, 0, 0));

        // Player head, skinned only when skinOwner is provided
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // A PLAYER_HEAD's meta is a SkullMeta, so the cast matches the material.
        SkullMeta sm = (SkullMeta) head.getItemMeta();
        if (sm != null) {
            if (skinOwner != null) {
                // The skin is taken from the offline player looked up by that name.
                sm.setOwningPlayer(Bukkit.getOfflinePlayer(skinOwner));
            }
            // Meta is written back even when no owner is set, giving a default head.
            head.setItemMeta(sm);
        }
        stand.getEquipment().setHelmet(head);

        // Skin-tone leather armor
        stand.getEquipment().setChestplate(dyedLeather(Material.LEATHER_CHESTPLATE, SKIN_BEIGE));
        stand.getEquipment().setLeggings(dyedLeather(Material.LEATHER_LEGGINGS, SKIN_BEIGE));
        stand.getEquipment().setBoots(dyedLeather(Material.LEATHER_BOOTS, SKIN_BEIGE));
    }

    /**
     * Only NPCs in the player's world and strictly closer than 6.0 blocks qualify; the closest one
     * wins, and on a tie the first one found is kept.
     */
    private void removeNearest(Player p) {
        UUID best = null;
        double bestDist = 6.0;
        for (UUID uuid : plugin.getNpcStorage().getAllUUIDs()) {
            org.bukkit.entity.Entity e = findEntity(uuid);
            // Stored NPCs whose entity is not loaded are skipped, and so are other worlds, because
            // Location.distance throws for locations in different worlds.
            if (e == null || !e.getWorld().equals(p.getWorld())) continue;
            double d = e.getLocation().distance(p.getLocation());
            if (d < bestDist) { bestDist = d; best = uuid; }
        }
        if (best == null) {
            p.sendMessage(ChatColor.RED + "No NPC within 5 blocks.");
            return;
        }
        // The winner is looked up again, and its storage entry is removed and saved after the
        // entity is deleted.
        org.bukkit.entity.Entity e = findEntity(best);
        if (e != null) e.remove();
        plugin.getNpcStorage().remove(best);
        plugin.getNpcStorage().save();
        p.sendMessage(ChatColor.GREEN + "NPC removed.");
    }

    /**
     * Assumes a leather armor material, whose meta is a LeatherArmorMeta; other materials would
     * fail the cast.
     */
    static ItemStack dyedLeather(Material mat, Color color) {
        ItemStack item = new ItemStack(mat);
        LeatherArmorMeta m = (LeatherArmorMeta) item.getItemMeta();
        if (m != null) { m.setColor(color); item.setItemMeta(m); }
        return item;
    }

    /**
     * Searches each loaded world in turn and returns null when no loaded world holds an entity
     * with that UUID.
     */
    private org.bukkit.entity.Entity findEntity(UUID uuid) {
        for (World w : Bukkit.getWorlds()) {
            org.bukkit.entity.Entity e = w.getEntity(uuid);
            if (e != null) return e;
        }
        return null;
    }

    private boolean isValidType(String type) {
        // Linear, case-sensitive match against VALID_TYPES.
        for (String t : VALID_TYPES) if (t.equals(type)) return true;
        return false;
    }

    /**
     * Maps a type to its label; types without a case, such as "practice" or "credits", are
     * returned unchanged.
     */
    public static String displayName(String type) {
        return switch (type) {
            case "rtp"          -> "Random Teleport";
            case "leaderboards" -> "Leaderboards";
            case "homes"        -> "Homes";
            case "bounties"     -> "Bounties";
            case "settings"     -> "Settings";
            case "menu"         -> "Menu";
            case "duel"         -> "Duel";
            case "rules"        -> "Rules";
            case "about"        -> "About";
            default             -> type;
        };
    }
}
