/*
 * Stores per-player toggles and a glow colour in memory, keyed by player UUID, and persists them
 * to settings.yml. load() builds a Settings object for each UUID section and fills any missing key
 * with the same default the class field uses. save() writes every field for every player in the
 * map. All getters and setters go through getSettings, which creates a default record on first
 * access. As a result, reading a setting for an unseen player also registers that player for the
 * next save.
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

public class PlayerSettingsStorage {

    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration cfg;

    /**
     * Mutable bag of options. Callers may change fields directly on the object returned by
     * getSettings, and the change is saved just like one made through a setter.
     */
    public static class Settings {
        public boolean nightVision = false;
        public boolean tpaAuto = false;
        public boolean hideScoreboard = false;
        public boolean teamGlow = false;
        /**
         * The colour is kept as a plain string; nothing in this class checks it against a set of
         * valid names.
         */
        public String teamGlowColor = "WHITE";
        public boolean showCoordinates = false;
        public boolean hideChat = false;
        public boolean nicked = false;
        public boolean teamChat = false;
        // إعدادات إظهار/إخفاء عناصر الـ Scoreboard — true = إظهار
        public boolean sbShowServerName = true;
        public boolean sbShowMoney      = true;
        public boolean sbShowKills      = true;
        public boolean sbShowDeaths     = true;
        public boolean sbShowBananas    = true;
        public boolean sbShowPlaytime   = true;
        public boolean sbShowTeam       = true;
        public boolean showPing         = true;
        public boolean notifyTrades     = true;
    }

    /**
     * A plain HashMap, so the order of players in the saved file is not defined.
     */
    private final Map<UUID, Settings> map = new HashMap<>();

    public PlayerSettingsStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "settings.yml");
    }

    public void load() {
        // Unlike the parse failures below, a failure to create the file is logged. Loading still
        // continues and reads an empty configuration.
        try { if (!file.exists()) { plugin.getDataFolder().mkdirs(); file.createNewFile(); } }
        catch (Exception e) { plugin.getLogger().severe("Failed to create settings file: " + e.getMessage()); }
        cfg = YamlConfiguration.loadConfiguration(file);
        if (cfg == null) cfg = new YamlConfiguration();
        // A non-UUID key makes fromString throw, and that section is skipped whole. The same
        // happens to any section whose parsing fails partway, so a half-filled Settings never
        // enters the map.
        for (String k : cfg.getKeys(false)) {
            try {
                UUID id = UUID.fromString(k);
                Settings s = new Settings();
                // Each default here matches the field initialiser in Settings. A key absent from
                // the file therefore reads the same as it would for a brand-new player.
                s.nightVision     = cfg.getBoolean(k + ".nightVision",     false);
                s.tpaAuto         = cfg.getBoolean(k + ".tpaAuto",         false);
                s.hideScoreboard  = cfg.getBoolean(k + ".hideScoreboard",  false);
                s.teamGlow        = cfg.getBoolean(k + ".teamGlow",        false);
                s.teamGlowColor   = cfg.getString(k + ".teamGlowColor",   "WHITE");
                s.showCoordinates = cfg.getBoolean(k + ".showCoordinates", false);
                s.hideChat        = cfg.getBoolean(k + ".hideChat",        false);
                s.nicked              = cfg.getBoolean(k + ".nicked",             false);
                s.teamChat            = cfg.getBoolean(k + ".teamChat",           false);
                s.sbShowServerName    = cfg.getBoolean(k + ".sbShowServerName",   true);
                s.sbShowMoney         = cfg.getBoolean(k + ".sbShowMoney",        true);
                s.sbShowKills         = cfg.getBoolean(k + ".sbShowKills",        true);
                s.sbShowDeaths        = cfg.getBoolean(k + ".sbShowDeaths",       true);
                s.sbShowBananas       = cfg.getBoolean(k + ".sbShowBananas",      true);
                s.sbShowPlaytime      = cfg.getBoolean(k + ".sbShowPlaytime",     true);
                s.sbShowTeam          = cfg.getBoolean(k + ".sbShowTeam",         true);
                s.showPing            = cfg.getBoolean(k + ".showPing",           true);
                s.notifyTrades        = cfg.getBoolean(k + ".notifyTrades",       true);
                map.put(id, s);
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            if (cfg == null) cfg = new YamlConfiguration();
            // Every field is written for every player, so each section holds all eighteen keys
            // even when they are all at their defaults.
            for (UUID id : map.keySet()) {
                Settings s = map.get(id);
                String path = id.toString();
                cfg.set(path + ".nightVision",     s.nightVision);
                cfg.set(path + ".tpaAuto",         s.tpaAuto);
                cfg.set(path + ".hideScoreboard",  s.hideScoreboard);
                cfg.set(path + ".teamGlow",        s.teamGlow);
                cfg.set(path + ".teamGlowColor",   s.teamGlowColor);
                cfg.set(path + ".showCoordinates", s.showCoordinates);
                cfg.set(path + ".hideChat",        s.hideChat);
                cfg.set(path + ".nicked",             s.nicked);
                cfg.set(path + ".teamChat",           s.teamChat);
                cfg.set(path + ".sbShowServerName",   s.sbShowServerName);
                cfg.set(path + ".sbShowMoney",        s.sbShowMoney);
                cfg.set(path + ".sbShowKills",        s.sbShowKills);
                cfg.set(path + ".sbShowDeaths",       s.sbShowDeaths);
                cfg.set(path + ".sbShowBananas",      s.sbShowBananas);
                cfg.set(path + ".sbShowPlaytime",     s.sbShowPlaytime);
                cfg.set(path + ".sbShowTeam",         s.sbShowTeam);
                cfg.set(path + ".showPing",           s.showPing);
                cfg.set(path + ".notifyTrades",       s.notifyTrades);
            }
            cfg.save(file);
        } catch (IOException e) { plugin.getLogger().severe("Failed to save settings: " + e.getMessage()); }
    }

    /**
     * computeIfAbsent stores the new default object, so the returned reference is the one that
     * gets saved, and this method never returns null.
     */
    public Settings getSettings(UUID id) { return map.computeIfAbsent(id, k -> new Settings()); }

    public boolean isNightVision(UUID id)    { return getSettings(id).nightVision; }
    /**
     * Each setter creates the player's record if needed and changes memory only; nothing reaches
     * the file until save runs.
     */
    public void setNightVision(UUID id, boolean v) { getSettings(id).nightVision = v; }

    public boolean isTpaAuto(UUID id)        { return getSettings(id).tpaAuto; }
    public void setTpaAuto(UUID id, boolean v)     { getSettings(id).tpaAuto = v; }

    public boolean isHideScoreboard(UUID id) { return getSettings(id).hideScoreboard; }
    public void setHideScoreboard(UUID id, boolean v) { getSettings(id).hideScoreboard = v; }

    public boolean isTeamGlow(UUID id)       { return getSettings(id).teamGlow; }
    public void setTeamGlow(UUID id, boolean v)    { getSettings(id).teamGlow = v; }

    /**
     * Falls back to "WHITE" when the stored colour is null, for example after setTeamGlowColor(id,
     * null).
     */
    public String getTeamGlowColor(UUID id)  { String c = getSettings(id).teamGlowColor; return c == null ? "WHITE" : c; }
    public void setTeamGlowColor(UUID id, String color) { getSettings(id).teamGlowColor = color; }

    public boolean isShowCoordinates(UUID id){ return getSettings(id).showCoordinates; }
    public void setShowCoordinates(UUID id, boolean v) { getSettings(id).showCoordinates = v; }

    public boolean isHideChat(UUID id)       { return getSettings(id).hideChat; }
    public void setHideChat(UUID id, boolean v)     { getSettings(id).hideChat = v; }

    /**
     * Only the flag is stored here; this class keeps no nickname text.
     */
    public boolean isNicked(UUID id)         { return getSettings(id).nicked; }
    public void setNicked(UUID id, boolean v)      { getSettings(id).nicked = v; }

    public boolean isTeamChat(UUID id)       { return getSettings(id).teamChat; }
    public void setTeamChat(UUID id, boolean v)    { getSettings(id).teamChat = v; }

    // ── Scoreboard display settings ──
    public boolean isSbShowServerName(UUID id) { return getSettings(id).sbShowServerName; }
    public void setSbShowServerName(UUID id, boolean v) { getSettings(id).sbShowServerName = v; }

    public boolean isSbShowMoney(UUID id)      { return getSettings(id).sbShowMoney; }
    public void setSbShowMoney(UUID id, boolean v)      { getSettings(id).sbShowMoney = v; }

    public boolean isSbShowKills(UUID id)      { return getSettings(id).sbShowKills; }
    public void setSbShowKills(UUID id, boolean v)      { getSettings(id).sbShowKills = v; }

    public boolean isSbShowDeaths(UUID id)     { return getSettings(id).sbShowDeaths; }
    public void setSbShowDeaths(UUID id, boolean v)     { getSettings(id).sbShowDeaths = v; }

    public boolean isSbShowBananas(UUID id)    { return getSettings(id).sbShowBananas; }
    public void setSbShowBananas(UUID id, boolean v)    { getSettings(id).sbShowBananas = v; }

    public boolean isSbShowPlaytime(UUID id)   { return getSettings(id).sbShowPlaytime; }
    public void setSbShowPlaytime(UUID id, boolean v)   { getSettings(id).sbShowPlaytime = v; }

    public boolean isSbShowTeam(UUID id)       { return getSettings(id).sbShowTeam; }
    public void setSbShowTeam(UUID id, boolean v)       { getSettings(id).sbShowTeam = v; }

    /**
     * Like the scoreboard flags, ping display and trade notices start switched on for a player
     * with no saved record.
     */
    public boolean isShowPing(UUID id)         { return getSettings(id).showPing; }
    public void setShowPing(UUID id, boolean v)         { getSettings(id).showPing = v; }

    public boolean isNotifyTrades(UUID id)     { return getSettings(id).notifyTrades; }
    public void setNotifyTrades(UUID id, boolean v)     { getSettings(id).notifyTrades = v; }
}
