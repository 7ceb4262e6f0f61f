/*
 * Exchanges cosmetic selections with client mods over two plugin-message channels, which are
 * registered in the constructor. Outgoing packets are INIT (the recipient's rank plus every online
 * player's wing, hat and aura), UPDATE (one player's three slots, sent to everyone) and REMOVE (a
 * departing player's UUID). Incoming SET packets are checked against rank-based allow lists, then
 * stored in CosmeticsStorage, saved, and rebroadcast as an UPDATE. Strings travel as a 16-bit
 * length followed by UTF-8 bytes.
 */
package com.valriren.storage;

import com.valriren.BananasPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class CosmeticsServerManager implements PluginMessageListener {
    private static final String CHANNEL_S2C = "valriren:cosmetics"; // cosmetics info to clients
    private static final String CHANNEL_C2S = "valriren:cosmetics_c2s"; // client->server actions
    private final BananasPlugin plugin; private final CosmeticsStorage storage;

    /**
     * The tiers are cumulative: staff lists include the media ids, and owner lists include both.
     */
    private static final List<String> MEDIA_W = List.of("base_wings", "media_wings");
    private static final List<String> STAFF_W = List.of("base_wings", "media_wings", "staff_wings");
    private static final List<String> OWNER_W = List.of("base_wings", "media_wings", "staff_wings", "owner_wings");
    private static final List<String> MEDIA_H = List.of("base_hat", "media_hat");
    private static final List<String> STAFF_H = List.of("base_hat", "media_hat", "staff_hat");
    private static final List<String> OWNER_H = List.of("base_hat", "media_hat", "staff_hat", "owner_hat");
    private static final List<String> MEDIA_A = List.of("base_aura", "media_aura");
    private static final List<String> STAFF_A = List.of("base_aura", "media_aura", "staff_aura");
    private static final List<String> OWNER_A = List.of("base_aura", "media_aura", "staff_aura", "owner_aura");

    public CosmeticsServerManager(BananasPlugin plugin) {
        this.plugin = plugin;
        this.storage = plugin.getCosmeticsStorage();
        Bukkit.getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL_S2C);
        Bukkit.getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_C2S, this);
    }

    /**
     * Payload order is "INIT", rank, a 4-byte player count, then for each online player their
     * UUID, wing, hat and aura. The recipient is included in the list.
     */
    public void sendInitTo(Player p) {
        String rank = plugin.getRankStorage().getRank(p.getUniqueId());
        if (rank == null) rank = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            writeString(dos, "INIT");
            writeString(dos, rank);
            // The player list is copied once, so the count written matches the number of entries
            // written after it.
            List<? extends Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
            dos.writeInt(online.size());
            for (Player op : online) {
                // storage.get creates a default "none" entry for any player without a record.
                CosmeticsStorage.PlayerCosm pc = storage.get(op.getUniqueId());
                writeString(dos, op.getUniqueId().toString());
                writeString(dos, pc.wing); writeString(dos, pc.hat); writeString(dos, pc.aura);
            }
            // Any exception while encoding or sending is swallowed, so nothing is sent to this
            // player.
            p.sendPluginMessage(plugin, CHANNEL_S2C, baos.toByteArray());
        } catch (Exception ignored) {}
    }

    public void broadcastUpdate(Player changed) {
        CosmeticsStorage.PlayerCosm pc = storage.get(changed.getUniqueId());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            writeString(dos, "UPDATE");
            writeString(dos, changed.getUniqueId().toString());
            writeString(dos, pc.wing); writeString(dos, pc.hat); writeString(dos, pc.aura);
            // The payload is encoded once and sent to every online player, including the one who
            // changed.
            byte[] payload = baos.toByteArray();
            for (Player p : Bukkit.getOnlinePlayers()) p.sendPluginMessage(plugin, CHANNEL_S2C, payload);
        } catch (Exception ignored) {}
    }

    public void broadcastRemove(Player leaving) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            writeString(dos, "REMOVE");
            writeString(dos, leaving.getUniqueId().toString());
            byte[] payload = baos.toByteArray();
            // Every online player except the leaving one receives the REMOVE.
            for (Player p : Bukkit.getOnlinePlayers()) if (!p.equals(leaving)) p.sendPluginMessage(plugin, CHANNEL_S2C, payload);
        } catch (Exception ignored) {}
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!channel.equals(CHANNEL_C2S)) return;
        try {
            DataInputStream dis = new DataInputStream(new java.io.ByteArrayInputStream(message));
            String type = readString(dis);
            // Only SET messages are handled; any other type is ignored without a reply.
            if (!"SET".equals(type)) return;
            String slot = readString(dis);
            String cosmeticId = readString(dis);
            // "none" is accepted for any slot string without a rank check. Other ids must be in
            // the sender's allowed list.
            if (cosmeticId.equals("none") || isAllowed(player, slot, cosmeticId)) {
                storage.setSlot(player.getUniqueId(), slot, cosmeticId);
                storage.save();
                broadcastUpdate(player);
            } else { player.sendMessage(ChatColor.RED + "You do not have access to that cosmetic."); }
        } catch (Exception ignored) {}
    }

    private boolean isAllowed(Player p, String slot, String id) {
        String rank = plugin.getRankStorage().getRank(p.getUniqueId()); if (rank == null) rank = "";
        List<String> allowed;
        // An unknown slot name gives an empty list, so only "none" can pass for it.
        switch (slot) {
            case "wing" -> allowed = allowedForRank(rank, MEDIA_W, STAFF_W, OWNER_W);
            case "hat" -> allowed = allowedForRank(rank, MEDIA_H, STAFF_H, OWNER_H);
            case "aura" -> allowed = allowedForRank(rank, MEDIA_A, STAFF_A, OWNER_A);
            default -> allowed = List.of();
        }
        return allowed.contains(id);
    }
    private static List<String> allowedForRank(String rank, List<String> media, List<String> staff, List<String> owner) {
        // The rank is lower-cased and "+" signs are removed, so "Staff+" matches the staff list.
        // Any other rank, including an empty one, gets an empty list.
        switch (rank.toLowerCase().replace("+", "")) {
            case "owner" -> { return owner; }
            case "staff" -> { return staff; }
            case "media" -> { return media; }
            default -> { return List.of(); }
        }
    }
    /**
     * The byte length is written as a short before the UTF-8 bytes.
     */
    private static void writeString(DataOutputStream dos, String s) throws Exception { byte[] bytes = s.getBytes(StandardCharsets.UTF_8); dos.writeShort(bytes.length); dos.write(bytes); }
    /**
     * Masking with 0xFFFF reads the length as unsigned, from 0 to 65535.
     */
    private static String readString(DataInputStream dis) throws Exception { int len = dis.readShort() & 0xFFFF; byte[] bytes = new byte[len]; dis.readFully(bytes); return new String(bytes, StandardCharsets.UTF_8); }
}
