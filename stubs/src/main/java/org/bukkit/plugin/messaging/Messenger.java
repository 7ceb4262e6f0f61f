// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The registered plugin channels: outgoing ones may be sent to players, incoming ones are handed to their listener. */
public class Messenger {
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(channel); }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) { incoming.put(channel, listener); }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(channel); }

    /** A message from a player's client; false when no listener has the channel. */
    public boolean dispatchIncoming(Player from, String channel, byte[] message) {
        PluginMessageListener l = incoming.get(channel);
        if (l == null) return false;
        l.onPluginMessageReceived(channel, from, message);
        return true;
    }

    public void clear() { outgoing.clear(); incoming.clear(); }
}
