package com.valriren;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;
import standin.StandinPlayer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the stand-in server with the plug-in, as the console does, for each test. */
public abstract class ServerTest {
    protected File folder;
    protected Host host;
    protected BananasPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        folder = Files.createTempDirectory("srv").toFile();
        new File(folder, "world_arena").mkdirs();
        host = new Host(folder);
        plugin = (BananasPlugin) host.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        host.disable();
        assertTrue(host.server.errors.isEmpty(), "server errors: " + host.server.errors);
    }

    /** Creates the lobby world's folder and restarts, so that onEnable loads the lobby. */
    protected void withLobby() throws Exception {
        new File(folder, "world_lobby").mkdirs();
        restart();
    }

    protected void restart() throws Exception {
        host.restart(getClass().getClassLoader());
        plugin = (BananasPlugin) host.plugin();
    }

    protected StandinPlayer join(String name) { return host.join(name, false); }

    protected StandinPlayer op(String name) { return host.join(name, true); }

    /** Runs the command as the player, then one tick, as the console does. */
    protected void run(String name, String line) { host.command(name, line); host.tick(1); }

    protected void click(String name, int slot) { host.click(name, slot, false); host.tick(1); }

    /** Moves the player's hotbar slot 0 into a slot of the open menu, as two clicks. */
    protected void put(String name, int raw) {
        click(name, host.player(name).getOpenInventory().getTopInventory().getSize() + 27);
        click(name, raw);
    }

    /** The first slot of the open menu that holds this material. */
    protected static int slotOf(StandinPlayer p, org.bukkit.Material m) {
        var inv = p.getOpenInventory().getTopInventory();
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null && inv.getItem(i).getType() == m) return i;
        throw new AssertionError(m + " not in " + title(p));
    }

    protected StandinPlayer rich(String name, double money) {
        StandinPlayer p = join(name);
        plugin.getEconomy().add(p.getUniqueId(), money);
        return p;
    }

    protected static String last(StandinPlayer p) { return p.messages.isEmpty() ? "" : org.bukkit.ChatColor.stripColor(p.messages.get(p.messages.size() - 1)); }

    protected static boolean said(StandinPlayer p, String part) {
        return p.messages.stream().anyMatch(m -> org.bukkit.ChatColor.stripColor(m).contains(part));
    }

    /** Another plug-in, such as a protection plug-in, that cancels every block break and interaction first. */
    public static class Protection implements org.bukkit.event.Listener {
        @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOWEST)
        public void onBreak(org.bukkit.event.block.BlockBreakEvent e) { e.setCancelled(true); }
        @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOWEST)
        public void onInteract(org.bukkit.event.player.PlayerInteractEvent e) { e.setCancelled(true); }
    }

    protected static String title(StandinPlayer p) { return org.bukkit.ChatColor.stripColor(p.getOpenInventory().getTitle()); }

    protected static String name(ItemStack it) {
        ItemMeta m = it == null ? null : it.getItemMeta();
        return m == null ? "" : org.bukkit.ChatColor.stripColor(m.getDisplayName());
    }

    protected static List<String> lore(ItemStack it) { return it.getItemMeta().getLore(); }
}
