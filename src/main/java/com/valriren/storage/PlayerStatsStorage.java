/*
 * Tracks per-player counters in memory, with one map per statistic keyed by player UUID, and
 * persists them all to stats.yml. The counters are kills, deaths, playtime in seconds, practice
 * kills, practice deaths, and the last milestone reached for hours, kills and money. Each
 * increment reads the current value with a default of 0 and puts back the sum, so an unseen player
 * starts from zero. save() gathers the UUIDs from all eight maps and writes a complete section for
 * each, filling absent values with zero.
 */
package com.valriren.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerStatsStorage {

    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    private final Map<UUID, Integer> kills       = new HashMap<>();
    private final Map<UUID, Integer> deaths      = new HashMap<>();
    private final Map<UUID, Integer> playtime    = new HashMap<>(); // ثواني

    public PlayerStatsStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
    }

    /**
     * The maps declared further down are already initialised when load runs, because field
     * initialisers execute during construction.
     */
    public void load() {
        try { if (!file.exists()) { plugin.getDataFolder().mkdirs(); file.createNewFile(); } }
        catch (IOException ignored) {}
        cfg = YamlConfiguration.loadConfiguration(file);
        // A key that is not a UUID is skipped. Missing fields read as 0, so every loaded player
        // gets an entry in all eight maps.
        for (String k : cfg.getKeys(false)) {
            try {
                UUID id = UUID.fromString(k);
                kills.put(id, cfg.getInt(k + ".kills", 0));
                deaths.put(id, cfg.getInt(k + ".deaths", 0));
                playtime.put(id, cfg.getInt(k + ".playtime", 0));
                lastMilestoneHours.put(id, cfg.getInt(k + ".lastMilestoneHours", 0));
                practiceKills.put(id, cfg.getInt(k + ".practiceKills", 0));
                practiceDeaths.put(id, cfg.getInt(k + ".practiceDeaths", 0));
                lastMilestoneKills.put(id, cfg.getInt(k + ".lastMilestoneKills", 0));
                lastMilestoneMoney.put(id, cfg.getDouble(k + ".lastMilestoneMoney", 0.0));
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // Clearing first makes the file mirror only the players currently held in memory.
            for (String k : cfg.getKeys(false)) cfg.set(k, null);
            // A player may appear in only some maps, such as someone with one practice kill and
            // nothing else. The union makes sure that player is still written, with zero for the
            // other seven fields.
            java.util.Set<UUID> ids = new java.util.HashSet<>(kills.keySet());
            for (Map<UUID, ?> m : java.util.List.of(deaths, playtime, lastMilestoneHours, practiceKills, practiceDeaths, lastMilestoneKills, lastMilestoneMoney)) ids.addAll(m.keySet());
            for (UUID id : ids) {
                cfg.set(id.toString() + ".kills",    kills.getOrDefault(id, 0));
                cfg.set(id.toString() + ".deaths",   deaths.getOrDefault(id, 0));
                cfg.set(id.toString() + ".playtime", playtime.getOrDefault(id, 0));
                cfg.set(id.toString() + ".lastMilestoneHours", lastMilestoneHours.getOrDefault(id, 0));
                cfg.set(id.toString() + ".practiceKills",      practiceKills.getOrDefault(id, 0));
                cfg.set(id.toString() + ".practiceDeaths",     practiceDeaths.getOrDefault(id, 0));
                cfg.set(id.toString() + ".lastMilestoneKills", lastMilestoneKills.getOrDefault(id, 0));
                // The money milestone is the only double-valued field, so its default is 0.0 to
                // keep the stored type.
                cfg.set(id.toString() + ".lastMilestoneMoney", lastMilestoneMoney.getOrDefault(id, 0.0));
            }
            cfg.save(file);
        } catch (IOException e) { plugin.getLogger().severe("Failed to save stats: " + e.getMessage()); }
    }

    public int getKills(UUID id)    { return kills.getOrDefault(id, 0); }
    public int getDeaths(UUID id)   { return deaths.getOrDefault(id, 0); }
    public int getPlaytime(UUID id) { return playtime.getOrDefault(id, 0); }

    /**
     * Plain int addition: a count already at Integer.MAX_VALUE would wrap to a negative value on
     * the next increment.
     */
    public void addKill(UUID id)               { kills.put(id, getKills(id) + 1); }
    public void addDeath(UUID id)              { deaths.put(id, getDeaths(id) + 1); }
    /**
     * sec is added exactly as given. For example, 3600 stored plus 60 gives 3660, and a negative
     * sec lowers the total.
     */
    public void addPlaytime(UUID id, int sec)  { playtime.put(id, getPlaytime(id) + sec); }

    /**
     * Each getAll method returns a copy. Callers may sort or edit it without touching stored
     * stats, and later increments do not show up in it.
     */
    public Map<UUID, Integer> getAllPlaytimes()   { return new HashMap<>(playtime); }
    public Map<UUID, Integer> getAllKills()       { return new HashMap<>(kills); }
    public Map<UUID, Integer> getAllDeaths()      { return new HashMap<>(deaths); }

    // ── PvP Practice (stored in same stats.yml) ─────────────────────────────
    private final Map<UUID, Integer> practiceKills  = new HashMap<>();
    private final Map<UUID, Integer> practiceDeaths = new HashMap<>();

    public int getPracticeKills(UUID id)  { return practiceKills.getOrDefault(id, 0); }
    public int getPracticeDeaths(UUID id) { return practiceDeaths.getOrDefault(id, 0); }
    public void addPracticeKill(UUID id)  { practiceKills.put(id, getPracticeKills(id) + 1); }
    public void addPracticeDeath(UUID id) { practiceDeaths.put(id, getPracticeDeaths(id) + 1); }
    public Map<UUID, Integer> getAllPracticeKills()  { return new HashMap<>(practiceKills); }
    public Map<UUID, Integer> getAllPracticeDeaths() { return new HashMap<>(practiceDeaths); }

    // ── Playtime milestone — آخر milestone محفوظ ──
    private final Map<UUID, Integer> lastMilestoneHours = new HashMap<>();
    public int getLastMilestoneHours(UUID id)          { return lastMilestoneHours.getOrDefault(id, 0); }
    /**
     * The setter overwrites rather than compares, so the caller decides when a milestone counts as
     * reached. For example, setting 5 after 10 stores 5.
     */
    public void setLastMilestoneHours(UUID id, int h)  { lastMilestoneHours.put(id, h); }

    // ── Kill milestone — آخر milestone محفوظ ──
    private final Map<UUID, Integer> lastMilestoneKills = new HashMap<>();
    public int getLastMilestoneKills(UUID id)            { return lastMilestoneKills.getOrDefault(id, 0); }
    public void setLastMilestoneKills(UUID id, int k)    { lastMilestoneKills.put(id, k); }

    // ── Money milestone — آخر milestone محفوظ ──
    private final Map<UUID, Double> lastMilestoneMoney = new HashMap<>();
    public double getLastMilestoneMoney(UUID id)           { return lastMilestoneMoney.getOrDefault(id, 0.0); }
    /**
     * Stored exactly as given. A player with no entry reads 0.0 until this is first called.
     */
    public void setLastMilestoneMoney(UUID id, double amt) { lastMilestoneMoney.put(id, amt); }
}
