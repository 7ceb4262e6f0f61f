// Part of the stand-in for the Paper server (stubs/).
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.text.Component;

/** An online player. What the player is sent is kept in the public lists and printed as it happens. */
public class StandinPlayer extends StandinEntity implements Player {
    private final String name;
    private boolean op;
    private final boolean playedBefore;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView crafting;
    private InventoryView view;
    private String displayName;
    private String listName;
    private Scoreboard scoreboard;
    private boolean glowing;
    public boolean sneaking;
    private Location compassTarget;
    public Player killer;
    public Block target;
    private PlayerProfile profile;
    private final Set<UUID> hidden = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    public final List<String> pluginMessages = new ArrayList<>();
    public final List<byte[]> pluginMessageBytes = new ArrayList<>();
    public Component listHeader, listFooter;

    public StandinPlayer(Server server, String name, boolean op, Location at) {
        super(server, EntityType.PLAYER, at, Server.offlineUuid(name));
        this.name = name;
        this.op = op;
        this.playedBefore = server.hasPlayedBefore(getUniqueId());
        this.displayName = name;
        this.listName = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
        this.profile = new PlayerProfile(getUniqueId(), name);
        this.crafting = new InventoryView(this, new Inventory(null, 5, "Crafting"), "Crafting");
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * True only for operators; Bukkit also grants non-operators permissions whose default is true
     * or that an attachment gives.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public void sendActionBar(String message) {
        actionBars.add(message);
        server.print("[" + name + "] actionbar: " + ChatColor.stripColor(message));
    }

    @Override public Spigot spigot() { return new Spigot(this); }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Throws IllegalArgumentException where Bukkit throws ChannelNotRegisteredException, and
        // sets no limit on the message size.
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel '" + channel + "'.");
        }
        pluginMessages.add(channel);
        pluginMessageBytes.add(message.clone());
        server.print("[" + name + "] plugin message on " + channel + ": " + message.length + " bytes");
    }

    @Override public void sendPlayerListHeaderAndFooter(Component header, Component footer) { listHeader = header; listFooter = footer; }

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view != null ? view : crafting; }
    @Override public void updateInventory() {}

    @Override
    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired, so unlike Bukkit no listener can cancel the opening.
        if (view != null) closeInventory();
        view = new InventoryView(this, inv, inv.getTitle());
        server.print("[" + name + "] opened '" + ChatColor.stripColor(inv.getTitle()) + "' (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) server.print("  " + Host.describe(i, inv.getItem(i)));
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == null) return;
        InventoryView closing = view;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (view == closing) view = null;
        if (closing.getCursor() != null) { giveOrDrop(closing.getCursor()); closing.setCursor(null); }
        server.print("[" + name + "] closed '" + ChatColor.stripColor(closing.getTitle()) + "'");
    }

    /** Puts the item into the inventory; what does not fit is dropped at the player's feet. */
    public void giveOrDrop(ItemStack it) {
        for (ItemStack left : inventory.addItem(it).values()) getWorld().dropItemNaturally(getLocation(), left);
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired, so the move cannot be cancelled.
        World from = getWorld();
        location = to.clone();
        if (from != to.getWorld()) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    @Override
    public Block getTargetBlockExact(int max) {
        // A block set by Host.look stands in for Bukkit's ray trace along the view.
        if (target == null || target.getWorld() != getWorld() || target.getType().isAir()) return null;
        return target.getLocation().add(0.5, 0.5, 0.5).distance(getLocation()) <= max + 1 ? target : null;
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int max) {
        Block b = getTargetBlockExact(max);
        // Ignores the transparent set; with no target it gives the block above the feet, not
        // Bukkit's last block in sight.
        return b != null ? b : getWorld().getBlockAt(getLocation().getBlockX(), getLocation().getBlockY() + 1, getLocation().getBlockZ());
    }

    @Override public void setCompassTarget(Location l) { compassTarget = l == null ? null : l.clone(); }
    @Override public Location getCompassTarget() { return compassTarget; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public Player getKiller() { return killer; }

    @Override public boolean performCommand(String command) { return server.dispatch(this, command); }

    @Override public void setDisplayName(String n) { displayName = n == null ? name : n; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setPlayerListName(String n) { listName = n == null ? name : n; }
    @Override public String getPlayerListName() { return listName; }
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard s) { scoreboard = s; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean g) { glowing = g; }
    /** A player on this machine answers at once. */
    @Override public int getPing() { return 0; }
    @Override public PlayerProfile getPlayerProfile() { return profile.copy(); }
    @Override public void setPlayerProfile(PlayerProfile p) { profile = p.copy(); }
    /**
     * The plug-in argument is ignored, so one plug-in's showPlayer undoes every plug-in's hide.
     */
    @Override public void hidePlayer(Plugin plugin, Player p) { hidden.add(p.getUniqueId()); }
    @Override public void showPlayer(Plugin plugin, Player p) { hidden.remove(p.getUniqueId()); }
    @Override public boolean canSee(Player p) { return !hidden.contains(p.getUniqueId()); }

    @Override
    public void setHealth(double h) {
        boolean alive = getHealth() > 0;
        super.setHealth(h);
        if (alive && h <= 0) die();
    }

    /** Death: PlayerDeathEvent with the inventory as drops, the drops on the ground, then respawn at the world spawn. */
    public void die() {
        closeInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack it : inventory.getContents()) if (it != null) drops.add(it);
        Location at = getLocation();
        server.print("[server] " + name + " died" + (killer != null ? ", killed by " + killer.getName() : ""));
        server.getPluginManager().callEvent(new PlayerDeathEvent(this, drops));
        inventory.clear();
        for (ItemStack it : drops) at.getWorld().dropItemNaturally(at, it);
        killer = null;
        // Respawns at once without PlayerRespawnEvent; a Bukkit player stays dead until the client
        // respawns.
        super.setHealth(20);
        teleport(server.getWorlds().get(0).getSpawnLocation());
    }
}
