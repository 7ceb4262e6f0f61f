/*
 * For operators only, builds a hollow stone box around the player's position with two mob spawners
 * inside and a few dropped bones and rotten flesh, then reports the box's centre. The spawner mob
 * comes from the first argument, matched by enum name, and defaults to cave spiders. Blocks are
 * placed with physics updates turned off.
 */
package com.valriren.commands;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SpawnFakeBaseCommand implements CommandExecutor {

    /**
     * Cobblestone is listed three times and stone twice, so a uniform pick gives cobblestone 3/6,
     * stone 2/6 and mossy cobblestone 1/6 of wall blocks.
     */
    private static final Material[] WALL_MATS = {
            Material.COBBLESTONE, Material.COBBLESTONE, Material.COBBLESTONE,
            Material.MOSSY_COBBLESTONE, Material.STONE, Material.STONE
    };

    private final Random rng = new Random();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players."); return true; }
        if (!p.isOp()) { p.sendMessage(ChatColor.RED + "Admins only."); return true; }

        EntityType mob = EntityType.CAVE_SPIDER;
        if (args.length > 0) {
            // The argument is upper-cased to match EntityType constant names, e.g. "zombie"
            // becomes ZOMBIE; any failure ends the command before any block is changed.
            try { mob = EntityType.valueOf(args[0].toUpperCase()); }
            catch (Exception ex) { p.sendMessage(ChatColor.RED + "Unknown entity type: " + args[0]); return true; }
        }

        Location center = p.getLocation().clone();
        // With cy one below the player's block Y, the floor (dy = -1) lies two blocks below the
        // player and the roof (dy = 3) two above.
        center.setY(center.getBlockY() - 1);
        int cx = center.getBlockX(), cy = center.getBlockY(), cz = center.getBlockZ();
        World w = center.getWorld();

        // 5x5x5 hollow box with randomly mixed stone walls
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // A block is wall when it lies on any face of the 5x5x5 cube, which leaves a
                    // 3x3x3 air interior from cy to cy+2; passing false to setType skips physics
                    // updates.
                    boolean isWall = (dx == -2 || dx == 2 || dz == -2 || dz == 2 || dy == -1 || dy == 3);
                    Block b = w.getBlockAt(cx + dx, cy + dy, cz + dz);
                    if (isWall) b.setType(WALL_MATS[rng.nextInt(WALL_MATS.length)], false);
                    else b.setType(Material.AIR, false);
                }
            }
        }

        // Place two spawners
        Block spawnerBlock = w.getBlockAt(cx, cy + 1, cz);
        spawnerBlock.setType(Material.SPAWNER, false);
        BlockState state = spawnerBlock.getState();
        // If the block state is not a spawner, the spawner keeps its default mob and no error is
        // shown.
        if (state instanceof CreatureSpawner cs) {
            cs.setSpawnedType(mob);
            // update(true, false) forces the new mob type to be written without triggering
            // physics.
            cs.update(true, false);
        }
        // The second spawner sits diagonally next to the first, at the same height inside the
        // interior.
        Block spawner2 = w.getBlockAt(cx + 1, cy + 1, cz + 1);
        spawner2.setType(Material.SPAWNER, false);
        BlockState state2 = spawner2.getState();
        if (state2 instanceof CreatureSpawner cs2) {
            cs2.setSpawnedType(mob);
            cs2.update(true, false);
        }

        // Drop some bones and rotten flesh at the first spawner
        w.dropItemNaturally(spawnerBlock.getLocation().add(0.5,0.5,0.5), new ItemStack(Material.BONE, 2 + rng.nextInt(4)));
        // The 0.5 offsets drop items at the centre of the first spawner's block; bones number 2–5
        // and rotten flesh 1–3, since nextInt(n) returns 0 to n-1.
        w.dropItemNaturally(spawnerBlock.getLocation().add(0.5,0.5,0.5), new ItemStack(Material.ROTTEN_FLESH, 1 + rng.nextInt(3)));

        // The reported Y is cy, one below the player's block.
        p.sendMessage(ChatColor.GREEN + "Fake base spawned at " + cx + "," + cy + "," + cz + " with " + mob.name() + " spawners.");
        return true;
    }
}
