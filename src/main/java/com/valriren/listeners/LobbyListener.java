package com.valriren.listeners;

import com.valriren.BananasPlugin;
import com.valriren.storage.LobbyInventoryStorage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The lobby's rank items. They carry the lobby_item mark, so the sell and auction paths refuse
 * them. A world change into the lobby stores the inventory and gives the rank items; one out of
 * it, except into the arena, gives the stored inventory back.
 */
public class LobbyListener implements Listener {
    private final BananasPlugin plugin;

    public LobbyListener(BananasPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();
        String toWorld = p.getWorld().getName();
        LobbyInventoryStorage lis = plugin.getLobbyInventoryStorage();
        if (lis == null) return;
        if (toWorld.equalsIgnoreCase("world_lobby")) {
            storeAndGiveRankItems(plugin, p);
        } else if (e.getFrom().getName().equalsIgnoreCase("world_lobby") && !toWorld.equalsIgnoreCase("world_arena") && lis.hasSaved(p.getUniqueId())) {
            giveBackInventory(plugin, p);
        }
    }

    /**
     * Only the first snapshot is kept, so entering the lobby again cannot overwrite the stored
     * inventory with lobby items. Cleared after saving so the rank items replace the inventory
     * rather than mixing with it.
     */
    static void storeAndGiveRankItems(BananasPlugin plugin, Player p) {
        LobbyInventoryStorage lis = plugin.getLobbyInventoryStorage();
        if (!lis.hasSaved(p.getUniqueId())) {
            lis.saveInventory(p.getUniqueId(), p.getInventory().getContents());
            lis.save();
        }
        p.getInventory().clear();
        giveRankItems(plugin, p);
    }

    /** The stored copy is removed after restoring so it is never applied twice. */
    static void giveBackInventory(BananasPlugin plugin, Player p) {
        LobbyInventoryStorage lis = plugin.getLobbyInventoryStorage();
        p.getInventory().clear();
        p.getInventory().setContents(lis.getInventory(p.getUniqueId()));
        lis.removeInventory(p.getUniqueId());
        lis.save();
    }

    public static boolean isLobbyItem(ItemStack it) {
        if (it == null || it.getType().isAir()) return false;
        ItemMeta im = it.getItemMeta();
        return im != null && im.getPersistentDataContainer().has(new NamespacedKey(BananasPlugin.getInstance(), "lobby_item"), PersistentDataType.INTEGER);
    }

    /**
     * Called after the inventory was stored and cleared on a lobby join. A player without a rank
     * gets the Member tag.
     */
    public static void giveRankItems(BananasPlugin plugin, Player p) {
        String rank = plugin.getRankStorage().getRank(p.getUniqueId());
        boolean ranked = rank != null && !rank.isEmpty();
        ItemStack tag = new ItemStack(Material.NAME_TAG);
        ItemMeta im = tag.getItemMeta();
        im.setDisplayName((ranked ? PlayerListener.rankColor(rank) + "[" + rank.toUpperCase().replace("+", "") + "]" : ChatColor.WHITE + "[MEMBER]") + ChatColor.GRAY + " Rank");
        im.getPersistentDataContainer().set(new NamespacedKey(plugin, "lobby_item"), PersistentDataType.INTEGER, 1);
        tag.setItemMeta(im);
        p.getInventory().addItem(tag);
    }
}
