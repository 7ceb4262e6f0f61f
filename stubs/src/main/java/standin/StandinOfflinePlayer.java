// Part of the stand-in for the Paper server (stubs/).
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/** A player who is not online: known from players.yml, or only a name. */
public record StandinOfflinePlayer(UUID id, String name, boolean playedBefore) implements OfflinePlayer {
    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return false; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
}
