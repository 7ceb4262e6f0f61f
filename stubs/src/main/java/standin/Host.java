// Part of the stand-in for the Paper server (stubs/).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Team;

/**
 * The host program's part: loads the plug-in (plugin.yml, main class, onEnable) and feeds it
 * players, commands, clicks, blocks and ticks. The console and the tests both use these methods.
 */
public class Host {
    public final Server server;
    public final ConsoleSender console;
    private final File folder;
    private JavaPlugin plugin;
    /** Players who quit, as they left: a server keeps their inventory and location for the next join. */
    private final Map<String, StandinPlayer> left = new HashMap<>();

    public Host(File folder) {
        this.folder = folder;
        this.server = new Server(folder);
        this.console = new ConsoleSender(server);
    }

    public JavaPlugin plugin() { return plugin; }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        YamlConfiguration desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            desc = YamlConfiguration.loadConfiguration(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        }
        String name = desc.getString("name");
        plugin = (JavaPlugin) Class.forName(desc.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(new File(folder, "plugins"), name));
        if (desc.getConfigurationSection("commands") != null) {
            for (String c : desc.getConfigurationSection("commands").getKeys(false)) {
                List<String> aliases = desc.getStringList("commands." + c + ".aliases");
                server.getCommandMap().put(c, new PluginCommand(c, plugin, desc.getString("commands." + c + ".usage", ""), aliases));
            }
        }
        server.print("[server] Enabling " + name);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.error("Error occurred while enabling " + name, t);
        }
        return plugin;
    }

    /** onDisable, then the plug-in's tasks, handlers, channels and commands are dropped. */
    public void disable() {
        if (plugin == null) return;
        server.print("[server] Disabling " + plugin.getName());
        try { plugin.onDisable(); } catch (Throwable t) { server.error("Error occurred while disabling", t); }
        server.getScheduler().cancelAll();
        server.getPluginManager().clear();
        server.getMessenger().clear();
        server.getCommandMap().clear();
        plugin = null;
    }

    /** onDisable, then a new plug-in instance from the same folder, and onEnable. */
    public void restart(ClassLoader loader) throws Exception { disable(); load(loader); }

    public void tick(int n) { for (int i = 0; i < n; i++) server.getScheduler().tick(); }

    public StandinPlayer player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return (StandinPlayer) p;
    }

    private void call(Event e) { server.getPluginManager().callEvent(e); }

    /**
     * Only PlayerJoinEvent is fired, with no AsyncPlayerPreLoginEvent or PlayerLoginEvent before
     * it as on the server.
     */
    public StandinPlayer join(String name, boolean op) {
        StandinPlayer before = left.remove(name);
        StandinPlayer p = new StandinPlayer(server, name, op, before == null ? server.getWorlds().get(0).getSpawnLocation() : before.getLocation());
        if (before != null) p.getInventory().setContents(before.getInventory().getContents());
        server.addOnline(p);
        server.print("[server] " + name + " joined");
        call(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(String name) {
        StandinPlayer p = player(name);
        call(new PlayerQuitEvent(p));
        p.closeInventory();
        server.removeOnline(p);
        left.put(name, p);
        server.print("[server] " + name + " left");
    }

    public boolean command(String name, String line) { return server.dispatch(player(name), line); }

    public boolean consoleCommand(String line) { return server.dispatch(console, line); }

    public List<String> tab(String name, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand cmd = server.findCommand(parts[0]);
        // With no argument after the command name nothing is offered, where the server completes
        // the command names themselves.
        if (cmd == null || parts.length < 2) return new ArrayList<>();
        return cmd.tabComplete(player(name), parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void chat(String name, String text) {
        StandinPlayer p = player(name);
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text, recipients);
        call(e);
        if (e.isCancelled()) return;
        // Formats the original text rather than e.getMessage(), so a listener's setMessage is not
        // shown, unlike the server; the event is also called on this thread, not asynchronously.
        String line = String.format(e.getFormat(), p.getDisplayName(), text);
        for (Player r : recipients) r.sendMessage(line);
    }

    /** A click on a raw slot of the open view; unless cancelled, the server's own move. */
    public void click(String name, int raw, boolean shift) {
        StandinPlayer p = player(name);
        InventoryView v = p.getOpenInventory();
        InventoryClickEvent e = new InventoryClickEvent(v, raw, shift);
        call(e);
        if (e.isCancelled() || v.getInventory(raw) == null || p.getOpenInventory() != v) return;
        ItemStack current = v.getItem(raw);
        if (shift) {
            if (current == null) return;
            Inventory other = v.getInventory(raw) == v.getTopInventory() ? v.getBottomInventory() : v.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(current.clone());
            v.setItem(raw, left.isEmpty() ? null : left.get(0));
            return;
        }
        ItemStack cursor = v.getCursor();
        if (cursor != null && current != null && cursor.isSimilar(current)) {
            int move = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
            current.setAmount(current.getAmount() + move);
            cursor.setAmount(cursor.getAmount() - move);
            v.setCursor(cursor.getAmount() > 0 ? cursor : null);
            return;
        }
        v.setItem(raw, cursor);
        v.setCursor(current == null ? null : current.clone());
    }

    /** A drag of the cursor over slots; unless cancelled, the cursor is shared out evenly. */
    public void drag(String name, Set<Integer> raws) {
        StandinPlayer p = player(name);
        InventoryView v = p.getOpenInventory();
        InventoryDragEvent e = new InventoryDragEvent(v, raws);
        call(e);
        ItemStack cursor = v.getCursor();
        if (e.isCancelled() || cursor == null || raws.isEmpty()) return;
        int each = cursor.getAmount() / raws.size();
        if (each == 0) return;
        for (int raw : raws) {
            ItemStack put = cursor.clone();
            put.setAmount(each);
            // Overwrites whatever the slot held, where the game only drags into empty slots or
            // onto matching stacks.
            v.setItem(raw, put);
        }
        cursor.setAmount(cursor.getAmount() - each * raws.size());
        v.setCursor(cursor.getAmount() > 0 ? cursor : null);
    }

    public void close(String name) { player(name).closeInventory(); }

    /** The server's give: into the inventory, the rest dropped at the player's feet. */
    public void give(String name, Material m, int amount, String displayName) {
        ItemStack it = new ItemStack(m, amount);
        if (displayName != null) {
            ItemMeta meta = it.getItemMeta();
            meta.setDisplayName(displayName);
            it.setItemMeta(meta);
        }
        player(name).giveOrDrop(it);
    }

    public void hold(String name, int slot) { player(name).getInventory().setHeldItemSlot(slot); }

    /** Picks up the items lying within three blocks of the player. */
    public void pickup(String name) {
        StandinPlayer p = player(name);
        Iterator<World.DroppedItem> it = p.getWorld().dropped.iterator();
        List<ItemStack> got = new ArrayList<>();
        while (it.hasNext()) {
            World.DroppedItem d = it.next();
            // Reach is three blocks and no EntityPickupItemEvent is fired, where the server picks
            // up nearby items by itself and fires that event.
            if (d.location().distance(p.getLocation()) <= 3) { got.add(d.item()); it.remove(); }
        }
        for (ItemStack i : got) {
            server.print("[" + name + "] picked up " + i.getAmount() + " " + i.getType());
            p.giveOrDrop(i);
        }
    }

    public void look(String name, int x, int y, int z) { StandinPlayer p = player(name); p.target = p.getWorld().getBlockAt(x, y, z); }

    public void rightClick(String name, Block block) {
        StandinPlayer p = player(name);
        call(new PlayerInteractEvent(p, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                p.getInventory().getItemInMainHand(), block, EquipmentSlot.HAND));
    }

    /** Places the held item as a block; the block is set before the event and put back if it is cancelled. */
    public boolean place(String name, int x, int y, int z) {
        StandinPlayer p = player(name);
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (!hand.getType().isBlock()) { server.print("[server] " + hand.getType() + " is not a block"); return false; }
        Block b = p.getWorld().getBlockAt(x, y, z);
        Material old = b.getType();
        b.setType(hand.getType());
        if (hand.getItemMeta() instanceof BlockStateMeta bsm) p.getWorld().setState(b, bsm.getBlockState());
        BlockPlaceEvent e = new BlockPlaceEvent(b, hand, p);
        call(e);
        if (e.isCancelled()) { b.setType(old); return false; }
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
        return true;
    }

    /** Breaks a block; unless cancelled it becomes air and drops itself (a spawner drops nothing). */
    public boolean breakBlock(String name, int x, int y, int z) {
        StandinPlayer p = player(name);
        Block b = p.getWorld().getBlockAt(x, y, z);
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        call(e);
        if (e.isCancelled()) return false;
        Material m = b.getType();
        b.setType(Material.AIR);
        // Every block but a spawner drops one item of its own material whatever the tool, where
        // the server uses the block's loot table and the tool.
        if (e.isDropItems() && m != Material.SPAWNER && !m.isAir()) b.getWorld().dropItemNaturally(b.getLocation(), new ItemStack(m));
        return true;
    }

    public Entity entity(int id) {
        for (World w : server.getWorlds()) for (Entity e : w.getEntities()) if (e.getEntityId() == id) return e;
        return null;
    }

    /** Right-click on an entity: PlayerInteractAtEntityEvent, then PlayerInteractEntityEvent unless cancelled. */
    public void use(String name, int id) {
        StandinPlayer p = player(name);
        Entity target = entity(id);
        if (target == null) { server.print("[server] no entity #" + id); return; }
        PlayerInteractAtEntityEvent at = new PlayerInteractAtEntityEvent(p, target, EquipmentSlot.HAND);
        call(at);
        if (!at.isCancelled()) call(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
    }

    public Entity spawn(EntityType type, Location at, boolean bySpawner) {
        Entity e = at.getWorld().spawn(at, type, bySpawner ? CreatureSpawnEvent.SpawnReason.SPAWNER : CreatureSpawnEvent.SpawnReason.CUSTOM);
        if (e == null) server.print("[server] spawn of " + type + " cancelled");
        return e;
    }

    public void hit(String name, String other) {
        StandinPlayer p = player(name);
        StandinPlayer o = player(other);
        // Each hit deals 1.0 damage whatever the player holds, where the server's damage depends
        // on the weapon.
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p, o, 1.0);
        call(e);
        if (e.isCancelled()) { server.print("[server] " + name + "'s hit on " + other + " was cancelled"); return; }
        o.killer = p;
        o.setHealth(o.getHealth() - e.getDamage());
        if (o.getHealth() > 0) o.killer = null;
    }

    public void die(String name, String killer) {
        StandinPlayer p = player(name);
        p.killer = killer == null ? null : player(killer);
        p.die();
    }

    public void move(String name, Location to) {
        StandinPlayer p = player(name);
        PlayerMoveEvent e = new PlayerMoveEvent(p, p.getLocation(), to);
        call(e);
        // Moves to the original target, so a listener's setTo on the event is ignored, unlike the
        // server.
        if (!e.isCancelled()) p.teleport(to);
    }

    public void portal(String name) {
        StandinPlayer p = player(name);
        World nether = server.getWorld("world_nether");
        PlayerPortalEvent e = new PlayerPortalEvent(p, p.getLocation(), nether.getSpawnLocation());
        call(e);
        if (e.isCancelled()) { server.print("[server] portal cancelled for " + name); return; }
        // Goes to the nether spawn rather than e.getTo(), so a listener's setTo has no effect, and
        // no portal position is worked out as on the server.
        p.teleport(nether.getSpawnLocation());
        server.print("[server] " + name + " went through a portal to world_nether");
    }

    /** A plugin message from the player's client: each word as a length-prefixed UTF-8 string. */
    public void send(String name, String channel, List<String> words) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String w : words) out.writeUTF(w);
        if (!server.getMessenger().dispatchIncoming(player(name), channel, bytes.toByteArray())) {
            server.print("[server] no listener on channel " + channel);
        }
    }

    /** The sidebar as the player reads it, top line first: team prefix, entry, suffix, colours stripped. */
    public static List<String> sidebar(Player p) {
        List<String> lines = new ArrayList<>();
        Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (o == null) return lines;
        for (Score s : o.getSortedScores()) {
            Team t = p.getScoreboard().getEntryTeam(s.getEntry());
            lines.add(ChatColor.stripColor(t == null ? s.getEntry() : t.getPrefix() + s.getEntry() + t.getSuffix()));
        }
        return lines;
    }

    /** One line for a slot: slot, material, amount, display name, lore and skull owner. */
    public static String describe(int slot, ItemStack it) {
        StringBuilder sb = new StringBuilder("slot " + slot + ": " + it.getType() + " x" + it.getAmount());
        ItemMeta m = it.getItemMeta();
        if (m != null && m.hasDisplayName()) sb.append(" '").append(ChatColor.stripColor(m.getDisplayName())).append("'");
        if (m != null && m.hasLore()) {
            sb.append(" lore=").append(m.getLore().stream().map(ChatColor::stripColor).toList());
        }
        if (m instanceof SkullMeta sm && sm.getOwningPlayer() != null) sb.append(" owner=").append(sm.getOwningPlayer().getName());
        return sb.toString();
    }
}
