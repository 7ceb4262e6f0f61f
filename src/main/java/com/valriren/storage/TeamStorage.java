package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Teams keyed by name and stored under the "teams" section of teams.yml. Invites are kept in
 * memory only.
 */
public class TeamStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    public static class Team {
        public final String name;
        public UUID owner;
        public Set<UUID> members = new HashSet<>();
        public boolean locked = false;
        public Location home = null;
        // team display color name (e.g. RED, BLUE)
        public String displayColor = "YELLOW";
        // leader glow color name
        public String leaderGlowColor = "YELLOW";
        /**
         * The owner is put into members, so at creation the owner always counts as a member.
         */
        public Team(String name, UUID owner) {
            this.name = name; this.owner = owner; members.add(owner);
        }
    }

    private final Map<String, Team> teams = new HashMap<>();
    // pending invites: target -> team
    private final Map<UUID, String> invites = new HashMap<>();

    public TeamStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "teams.yml");
    }

    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to create teams file: " + e.getMessage());
        }
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        // A missing "teams" section yields no teams.
        Set<String> keys = cfg.getConfigurationSection("teams") == null ? Collections.emptySet() : cfg.getConfigurationSection("teams").getKeys(false);
        for (String k : keys) {
            try {
            String path = "teams." + k;
                // A missing or malformed owner throws here and skips the whole team. A bad member
                // UUID skips only that member.
                UUID owner = UUID.fromString(cfg.getString(path + ".owner"));
                Team t = new Team(k, owner);
                List<String> mem = cfg.getStringList(path + ".members");
                for (String s : mem) {
                    try { t.members.add(UUID.fromString(s)); } catch (Exception ignored) {}
                }
                t.locked = cfg.getBoolean(path + ".locked", false);
                t.displayColor = cfg.getString(path + ".displayColor", "YELLOW");
                t.leaderGlowColor = cfg.getString(path + ".leaderGlowColor", "YELLOW");
                if (cfg.contains(path + ".home.world")) {
                    String w = cfg.getString(path + ".home.world");
                    double x = cfg.getDouble(path + ".home.x");
                    double y = cfg.getDouble(path + ".home.y");
                    double z = cfg.getDouble(path + ".home.z");
                    float yaw = (float) cfg.getDouble(path + ".home.yaw");
                    float pitch = (float) cfg.getDouble(path + ".home.pitch");
                    // The world is looked up by name at load time. If it is not loaded then, the
                    // team has no home.
                    if (plugin.getServer().getWorld(w) != null) t.home = new Location(plugin.getServer().getWorld(w), x, y, z, yaw, pitch);
                }
                teams.put(k, t);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Members are written as UUID strings, and home is written only when it is set.
     */
    public void save() {
        try {
            // drop teams that were deleted since the last save
            cfg.set("teams", null);
            for (Map.Entry<String, Team> e : teams.entrySet()) {
                String path = "teams." + e.getKey();
                Team t = e.getValue();
                cfg.set(path + ".owner", t.owner.toString());
                cfg.set(path + ".members", t.members.stream().map(UUID::toString).collect(Collectors.toList()));
                cfg.set(path + ".locked", t.locked);
                cfg.set(path + ".displayColor", t.displayColor);
                cfg.set(path + ".leaderGlowColor", t.leaderGlowColor);
                if (t.home != null) {
                    cfg.set(path + ".home.world", t.home.getWorld().getName());
                    cfg.set(path + ".home.x", t.home.getX());
                    cfg.set(path + ".home.y", t.home.getY());
                    cfg.set(path + ".home.z", t.home.getZ());
                    cfg.set(path + ".home.yaw", t.home.getYaw());
                    cfg.set(path + ".home.pitch", t.home.getPitch());
                }
            }
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save teams: " + ex.getMessage());
        }
    }

    /**
     * Names are case-sensitive map keys. For a name that already exists this returns false and
     * leaves the existing team unchanged.
     */
    public boolean createTeam(String name, UUID owner) {
        if (teams.containsKey(name)) return false;
        Team t = new Team(name, owner);
        teams.put(name, t);
        return true;
    }

    public boolean deleteTeam(String name) { return teams.remove(name) != null; }

    public Team getTeam(String name) { return teams.get(name); }

    /**
     * Linear scan over all teams. If a player is in several teams, whichever team the HashMap
     * yields first is returned.
     */
    public String getTeamOfPlayer(UUID player) {
        for (Map.Entry<String, Team> e : teams.entrySet()) {
            if (e.getValue().members.contains(player)) return e.getKey();
        }
        return null;
    }

    public boolean isPlayerInTeam(UUID player) { return getTeamOfPlayer(player) != null; }

    /**
     * A new invite replaces any earlier one for the same player. This always returns true.
     */
    public boolean addInvite(UUID player, String team) {
        invites.put(player, team);
        return true;
    }

    public String getInvite(UUID player) { return invites.get(player); }

    public void removeInvite(UUID player) { invites.remove(player); }

    /**
     * A locked team rejects new members.
     */
    public boolean addMember(String teamName, UUID player) {
        Team t = teams.get(teamName);
        if (t == null) return false;
        if (t.locked) return false;
        t.members.add(player);
        return true;
    }

    /**
     * Returns true whenever the team exists, even if the player was not a member. Removing the
     * owner leaves the owner field unchanged.
     */
    public boolean removeMember(String teamName, UUID player) {
        Team t = teams.get(teamName);
        if (t == null) return false;
        t.members.remove(player);
        return true;
    }

    public boolean setHome(String teamName, Location loc) {
        Team t = teams.get(teamName);
        if (t == null) return false;
        t.home = loc;
        return true;
    }

    public Location getHome(String teamName) {
        Team t = teams.get(teamName);
        return t == null ? null : t.home;
    }

    public boolean isOwner(String teamName, UUID player) {
        Team t = teams.get(teamName);
        return t != null && t.owner.equals(player);
    }

    /**
     * Sets the lock to the given value rather than flipping it.
     */
    public boolean toggleLock(String teamName, boolean locked) {
        Team t = teams.get(teamName);
        if (t == null) return false;
        t.locked = locked;
        return true;
    }

    /**
     * Returns a copy, so changing it does not affect the stored teams.
     */
    public Set<String> getAllTeamNames() { return new HashSet<>(teams.keySet()); }
}
