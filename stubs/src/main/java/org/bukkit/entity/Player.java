// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();
    Block getTargetBlockExact(int maxDistance);
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
    void setCompassTarget(Location location);
    Location getCompassTarget();
    boolean isSneaking();
    Player getKiller();
    boolean performCommand(String command);
    void setDisplayName(String name);
    String getDisplayName();
    void setPlayerListName(String name);
    String getPlayerListName();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    boolean isGlowing();
    void setGlowing(boolean glowing);
    int getPing();
    void sendPlayerListHeaderAndFooter(Component header, Component footer);
    void sendActionBar(String message);
    Spigot spigot();
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    PlayerProfile getPlayerProfile();
    void setPlayerProfile(PlayerProfile profile);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);

    /** Chat sent through the BungeeCord component API. */
    class Spigot {
        private final Player player;

        public Spigot(Player player) { this.player = player; }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            StringBuilder sb = new StringBuilder();
            // Only the plain text of the components is kept, so colours and click and hover
            // actions are lost; the server sends the components themselves.
            for (BaseComponent c : components) sb.append(c.toPlainText());
            if (type == ChatMessageType.ACTION_BAR) player.sendActionBar(sb.toString());
            else player.sendMessage(sb.toString());
        }
    }
}
