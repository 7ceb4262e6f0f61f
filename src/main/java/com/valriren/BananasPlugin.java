/*
 * Starts the plug-in in a fixed order: it loads the lobby and arena worlds if their folders exist,
 * loads each storage from its file, and builds the shared handlers. It then binds commands and
 * registers listeners, all of which reach the storages through this object's getters. While
 * enabled, two repeating tasks run: one each second for lobby countdowns and coordinate bars, and
 * one each minute for spawner rounds and money block balances. Session start times feed the
 * displayed playtime and the milestone checks. On disable they are folded into stored playtime
 * before every storage and the kit block file are written back.
 */
package com.valriren;

import com.valriren.commands.AFKCommand;
import com.valriren.commands.AHCommand;
import com.valriren.commands.BananaItemsCommand;
import com.valriren.commands.BananasAboutCommand;
import com.valriren.commands.BananashopCommand;
import com.valriren.commands.BountyCommand;
import com.valriren.commands.CoinflipCommand;
import com.valriren.commands.DeliveredCommand;
import com.valriren.commands.DimensionCommand;
import com.valriren.commands.DuelCommand;
import com.valriren.commands.HomeCommand;
import com.valriren.commands.KitCommand;
import com.valriren.commands.LeaderboardsCommand;
import com.valriren.commands.ListedCommand;
import com.valriren.commands.LobbyCommand;
import com.valriren.commands.MainTabCompleter;
import com.valriren.commands.MenuCommand;
import com.valriren.commands.MoneyCommand;
import com.valriren.commands.OfferCommand;
import com.valriren.commands.OpenBlockUICommand;
import com.valriren.commands.OrderCommand;
import com.valriren.commands.PayCommand;
import com.valriren.commands.RTPCommand;
import com.valriren.commands.RankCommand;
import com.valriren.commands.RedemCommand;
import com.valriren.commands.RulesCommand;
import com.valriren.commands.SellCommand;
import com.valriren.commands.SettingsCommand;
import com.valriren.commands.ShopCommand;
import com.valriren.commands.ShowCommand;
import com.valriren.commands.SpawnFakeBaseCommand;
import com.valriren.commands.SpawnNpcCommand;
import com.valriren.commands.SpawnerCommand;
import com.valriren.commands.TPACommand;
import com.valriren.commands.TeamCommand;
import com.valriren.commands.TransactionsCommand;
import com.valriren.listeners.AHListener;
import com.valriren.listeners.AhSellUIHandler;
import com.valriren.listeners.BananaBucketListener;
import com.valriren.listeners.BananaCompassListener;
import com.valriren.listeners.BananaShopListener;
import com.valriren.listeners.CombatListener;
import com.valriren.listeners.InventoryClickListener;
import com.valriren.listeners.KillListener;
import com.valriren.listeners.KitListener;
import com.valriren.listeners.LobbyListener;
import com.valriren.listeners.MoneyBlockListener;
import com.valriren.listeners.NpcListener;
import com.valriren.listeners.PlayerListener;
import com.valriren.listeners.PortalListener;
import com.valriren.listeners.SellUIHandler;
import com.valriren.listeners.ShopListener;
import com.valriren.listeners.SpawnerListener;
import com.valriren.listeners.StorageBlockListener;
import com.valriren.storage.AfkManager;
import com.valriren.storage.AuctionStorage;
import com.valriren.storage.BananaStorage;
import com.valriren.storage.BountyStorage;
import com.valriren.storage.CosmeticsServerManager;
import com.valriren.storage.CosmeticsStorage;
import com.valriren.storage.DeliveryStorage;
import com.valriren.storage.EconomyStorage;
import com.valriren.storage.HomeColorStorage;
import com.valriren.storage.HomesStorage;
import com.valriren.storage.KitBlockEntry;
import com.valriren.storage.KitStorage;
import com.valriren.storage.LobbyInventoryStorage;
import com.valriren.storage.LobbyStorage;
import com.valriren.storage.MoneyBlockStorage;
import com.valriren.storage.NpcStorage;
import com.valriren.storage.OrderStorage;
import com.valriren.storage.PlayerSettingsStorage;
import com.valriren.storage.PlayerStatsStorage;
import com.valriren.storage.RankStorage;
import com.valriren.storage.RedemptionStorage;
import com.valriren.storage.SpawnerStorage;
import com.valriren.storage.StorageBlockStorage;
import com.valriren.storage.TeamStorage;
import com.valriren.storage.TpaManager;
import com.valriren.storage.TransactionStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: creates and loads the storages, wires every command and listener,
 * and runs the repeating work (lobby countdowns, spawner and money block income, coordinate bars).
 */
public class BananasPlugin extends JavaPlugin {

    /**
     * Set at the very start of onEnable, so getInstance returns null only before the plug-in is
     * enabled.
     */
    private static BananasPlugin instance;

    /** Join time per online player, for the running session's playtime. */
    public Map<UUID, Long> sessionStartTimes = new HashMap<>();

    private EconomyStorage economy;
    private BananaStorage bananaStorage;
    private BountyStorage bountyStorage;
    private HomesStorage homes;
    private AuctionStorage auctionStorage;
    private TransactionStorage transactionStorage;
    private DeliveryStorage deliveryStorage;
    private OrderStorage orderStorage;
    private KitStorage kitStorage;
    private RedemptionStorage redemptionStorage;
    private RankStorage rankStorage;
    private TeamStorage teamStorage;
    private PlayerSettingsStorage playerSettings;
    private PlayerStatsStorage playerStats;
    private LobbyStorage lobbyStorage;
    private LobbyInventoryStorage lobbyInventoryStorage;
    private HomeColorStorage homeColorStorage;
    private NpcStorage npcStorage;
    private SpawnerStorage spawnerStorage;
    private StorageBlockStorage storageBlockStorage;
    private MoneyBlockStorage moneyBlockStorage;
    private CosmeticsStorage cosmeticsStorage;
    private CosmeticsServerManager cosmeticsServerManager;

    /**
     * Built once in onEnable and never registered as a listener here; other code reaches it
     * through getScoreboardManager.
     */
    private ScoreboardManager scoreboardManager;
    /**
     * The same instance is both registered as a listener and handed out by getCombatListener, so
     * whatever it tracks is shared between the events it receives and its callers.
     */
    private CombatListener combatListener;
    /**
     * Like the combat listener, this single instance serves both as a registered listener and as
     * the object returned by its getter.
     */
    private SellUIHandler sellUIHandler;
    private AhSellUIHandler ahSellUIHandler;

    /**
     * Keyed by the "world:x:y:z" string read from kitblocks.yml. getKitBlocks hands out this live
     * map, so changes made through it are what saveKitBlocksNow writes.
     */
    private final Map<String, KitBlockEntry> kitBlocks = new HashMap<>();
    private File kitBlocksFile;
    /**
     * One boss bar per player who turned coordinates on. The one-second task retitles each bar,
     * and onDisable detaches them all.
     */
    private final Map<UUID, BossBar> coordinateBars = new HashMap<>();
    /**
     * Players with a delayed teleport still pending. An entry is added when the teleport is
     * scheduled and dropped when the task fires, whether or not the player is still online.
     */
    private final Set<UUID> teleporting = new HashSet<>();

    /**
     * The three dimension switches are held in memory only: onDisable does not write them, so each
     * enable starts with all three true.
     */
    private boolean netherEnabled = true;
    private boolean endEnabled = true;
    private boolean portalsEnabled = true;

    @Override
    public void onEnable() {
        // Assigned before anything else so that code running during loading can already call
        // getInstance.
        instance = this;
        // Writes the bundled config.yml into the data folder only when none exists there.
        saveDefaultConfig();

        // Worlds come first: TeamStorage and NpcStorage look them up while loading.
        for (String w : new String[]{"world_lobby", "world_arena"}) {
            // A missing folder is never created. Only worlds already on disk are loaded, and
            // anything that looks up world_lobby or world_arena gets null when its folder is
            // absent.
            if (new File(Bukkit.getWorldContainer(), w).isDirectory()) new WorldCreator(w).createWorld();
        }

        // Each storage is loaded right after it is built, before any command or listener exists,
        // so no handler can read a storage that has not loaded yet.
        economy = new EconomyStorage(this); economy.load();
        bananaStorage = new BananaStorage(this); bananaStorage.load();
        bountyStorage = new BountyStorage(this); bountyStorage.load();
        homes = new HomesStorage(this); homes.load();
        auctionStorage = new AuctionStorage(this); auctionStorage.load();
        transactionStorage = new TransactionStorage(this); transactionStorage.load();
        deliveryStorage = new DeliveryStorage(this); deliveryStorage.load();
        orderStorage = new OrderStorage(this); orderStorage.load();
        kitStorage = new KitStorage(this); kitStorage.load();
        redemptionStorage = new RedemptionStorage(this); redemptionStorage.load();
        rankStorage = new RankStorage(this); rankStorage.load();
        teamStorage = new TeamStorage(this); teamStorage.load();
        playerSettings = new PlayerSettingsStorage(this); playerSettings.load();
        playerStats = new PlayerStatsStorage(this); playerStats.load();
        lobbyStorage = new LobbyStorage(this); lobbyStorage.load();
        lobbyInventoryStorage = new LobbyInventoryStorage(this); lobbyInventoryStorage.load();
        homeColorStorage = new HomeColorStorage(this); homeColorStorage.load();
        npcStorage = new NpcStorage(this); npcStorage.load();
        spawnerStorage = new SpawnerStorage(this); spawnerStorage.load();
        storageBlockStorage = new StorageBlockStorage(this); storageBlockStorage.load();
        moneyBlockStorage = new MoneyBlockStorage(this); moneyBlockStorage.load();
        cosmeticsStorage = new CosmeticsStorage(this); cosmeticsStorage.load();
        // Unlike the storages above it, this manager gets no load call.
        cosmeticsServerManager = new CosmeticsServerManager(this);
        // Besides filling kitBlocks, this sets kitBlocksFile, which saveKitBlocksNow in onDisable
        // writes to.
        loadKitBlocks();

        // These four are built before the registration loop because those same instances are
        // registered there and returned by the getters below.
        scoreboardManager = new ScoreboardManager(this);
        combatListener = new CombatListener(this);
        sellUIHandler = new SellUIHandler(this);
        ahSellUIHandler = new AhSellUIHandler(this);

        // Kept in a local so that the one-second task ticks the countdowns on the very instance
        // that handles /lobby.
        LobbyCommand lobby = new LobbyCommand(this);
        // Each name must be declared in plugin.yml. setExecutor calls getCommand, which returns
        // null for an undeclared name, and that makes enabling fail with an exception.
        setExecutor("afk", new AFKCommand(this));
        setExecutor("ah", new AHCommand(this));
        setExecutor("bananaitems", new BananaItemsCommand(this));
        setExecutor("bananasnpabout", new BananasAboutCommand(this));
        setExecutor("bananashop", new BananashopCommand(this));
        setExecutor("bounty", new BountyCommand(this));
        setExecutor("coinflip", new CoinflipCommand(this));
        setExecutor("delivered", new DeliveredCommand(this));
        setExecutor("dimension", new DimensionCommand(this));
        setExecutor("duel", new DuelCommand(this));
        setExecutor("home", new HomeCommand(this));
        setExecutor("kit", new KitCommand(this));
        setExecutor("leaderboards", new LeaderboardsCommand(this));
        setExecutor("listed", new ListedCommand(this));
        setExecutor("lobby", lobby);
        setExecutor("menu", new MenuCommand(this));
        setExecutor("money", new MoneyCommand(this));
        setExecutor("offer", new OfferCommand(this));
        setExecutor("openblockui", new OpenBlockUICommand(this));
        setExecutor("order", new OrderCommand(this));
        setExecutor("pay", new PayCommand(this));
        setExecutor("rtp", new RTPCommand(this));
        setExecutor("rank", new RankCommand(this));
        setExecutor("redem", new RedemCommand(this));
        setExecutor("rules", new RulesCommand());
        setExecutor("sell", new SellCommand(this));
        setExecutor("settings", new SettingsCommand(this));
        setExecutor("shop", new ShopCommand(this));
        setExecutor("show", new ShowCommand(this));
        setExecutor("spawnfakebase", new SpawnFakeBaseCommand());
        setExecutor("spawnnpc", new SpawnNpcCommand(this));
        setExecutor("spawner", new SpawnerCommand(this));
        setExecutor("tpa", new TPACommand(this));
        setExecutor("team", new TeamCommand(this));
        setExecutor("transactions", new TransactionsCommand(this));
        // A single completer serves every command in the list below, including tpaccept, which has
        // no executor class and is handled by onCommand.
        MainTabCompleter completer = new MainTabCompleter(this);
        for (String c : new String[]{"tpa", "tpaccept", "pay", "rank", "bounty", "money", "sell", "ah", "rtp",
                "show", "redem", "duel", "offer", "coinflip", "kit", "team", "order"}) {
            // The same plugin.yml rule applies here: getCommand must find every listed name.
            getCommand(c).setTabCompleter(completer);
        }

        // PlayerListener counts a kill before KillListener checks the killer's milestones, and gives
        // the arena's stored inventory back before LobbyListener stores one on entering the lobby.
        for (Listener l : new Listener[]{new PlayerListener(this), new AHListener(this), ahSellUIHandler, new BananaBucketListener(this),
                new BananaCompassListener(), new BananaShopListener(this), combatListener, new InventoryClickListener(this),
                new KillListener(this), new KitListener(this), new LobbyListener(this), new MoneyBlockListener(this),
                new NpcListener(this), new PortalListener(this), sellUIHandler,
                new ShopListener(this), new SpawnerListener(this), new StorageBlockListener(this)}) {
            // Every listener is registered under this plug-in, so the server unregisters them all
            // when the plug-in is disabled.
            getServer().getPluginManager().registerEvents(l, this);
        }

        // Once a second: lobby countdowns and the coordinate bars.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Timer arguments are in ticks: 20 ticks is one second at the normal rate, and the
            // first run comes one second after enabling.
            lobby.tickCountdowns();
            for (Map.Entry<UUID, BossBar> e : coordinateBars.entrySet()) {
                // A bar whose player is offline is neither updated nor removed here. It stays in
                // the map until removeCoordinatesBossBar or onDisable drops it.
                Player p = Bukkit.getPlayer(e.getKey());
                if (p != null) e.getValue().setTitle(coordinatesText(p));
            }
        }, 20L, 20L);
        // Once a minute: each spawner produces a round, and each money or banana block earns its level.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // 1200 ticks is sixty seconds at the normal rate, so each stored spawner produces once
            // a minute.
            for (SpawnerStorage.SpawnerData d : spawnerStorage.getAll()) spawnerStorage.produceAt(d);
            for (MoneyBlockStorage.MoneyBlockData d : moneyBlockStorage.getAll()) {
                // The level is added as raw balance. A level 3 block gains 3 per minute, which is
                // 180 per hour.
                moneyBlockStorage.addBalance(d.world, d.x, d.y, d.z, d.level);
            }
        }, 1200L, 1200L);
        // After a reload no join event comes for the players already online: their sessions start now.
        for (Player p : Bukkit.getOnlinePlayers()) sessionStartTimes.put(p.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void onDisable() {
        // A server disables its plug-ins before its players leave, so running sessions count here.
        for (UUID id : sessionStartTimes.keySet()) playerStats.addPlaytime(id, getSessionSeconds(id));
        // Cleared right after the folding loop, so a later getSessionSeconds returns 0 and the
        // same session cannot be added to playtime twice.
        sessionStartTimes.clear();
        // The saves come after the playtime folding, so the playtime just added is included in
        // what is written.
        economy.save(); bananaStorage.save(); bountyStorage.save(); homes.save();
        auctionStorage.save(); transactionStorage.save(); deliveryStorage.save(); orderStorage.save();
        kitStorage.save(); redemptionStorage.save(); rankStorage.save(); teamStorage.save();
        playerSettings.save(); playerStats.save(); lobbyStorage.save(); lobbyInventoryStorage.save();
        homeColorStorage.save(); npcStorage.save(); spawnerStorage.save(); storageBlockStorage.save();
        moneyBlockStorage.save(); cosmeticsStorage.save();
        // Kit blocks live in their own file, kitblocks.yml, outside every storage class.
        saveKitBlocksNow();
        // Detaching each bar from its players stops them seeing a bar the plug-in no longer
        // updates.
        for (BossBar bar : coordinateBars.values()) bar.removeAll();
        coordinateBars.clear();
    }

    /**
     * Commands that never get an executor this way fall back to the plug-in itself, which is how
     * tpaccept, afkstop, sethome and delhome reach onCommand below.
     */
    private void setExecutor(String name, CommandExecutor executor) { getCommand(name).setExecutor(executor); }

    /** /tpaccept, /afkstop, /sethome and /delhome, which have no executor class of their own. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // For a non-player sender, returning true after the message stops the server from also
        // printing the usage text.
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players"); return true; }
        switch (command.getName()) {
            case "tpaccept" -> {
                // Returning false makes the server show the command's usage text from plugin.yml.
                if (args.length < 1) return false;
                // Looks up the name among online players only, so a requester who has gone offline
                // yields null and gets the same "no request" reply.
                Player requester = Bukkit.getPlayer(args[0]);
                if (requester == null || !TpaManager.hasRequest(requester.getUniqueId(), p.getUniqueId())) {
                    p.sendMessage(ChatColor.RED + "No pending teleport request from " + args[0] + ".");
                    return true;
                }
                // The requester is not sent to the accepter's exact position but to the safe spot
                // of the accepter's column. An accepter in a cave at y=20 under a hill brings the
                // requester to the hilltop, and in the Nether to the first open floor under the
                // roof.
                Location safe = findSafeLocation(p.getWorld(), p.getLocation().getBlockX(), p.getLocation().getBlockZ());
                requester.teleport(safe);
                requester.sendMessage("TPA accepted by " + p.getName());
                p.sendMessage(requester.getName() + " teleported to you.");
                // The request is cleared only after a successful teleport. The failure branch
                // above returns early and leaves any request in place.
                TpaManager.clearRequest(requester.getUniqueId());
            }
            case "afkstop" -> {
                if (!AfkManager.isAfk(p.getUniqueId())) { p.sendMessage("You are not AFK."); return true; }
                AfkManager.setAfk(p.getUniqueId(), false);
                p.sendMessage(ChatColor.YELLOW + "You are no longer AFK.");
            }
            case "sethome" -> {
                if (args.length < 1) return false;
                // Saved at once, so the new home is on disk even if the server stops without a
                // clean disable.
                homes.setHome(p.getUniqueId(), args[0], p.getLocation());
                homes.save();
                p.sendMessage(ChatColor.GREEN + "Home '" + args[0] + "' set.");
            }
            case "delhome" -> {
                if (args.length < 1) return false;
                // A false result from removeHome means the player has no home by that name;
                // nothing is saved in that case.
                if (!homes.removeHome(p.getUniqueId(), args[0])) { p.sendMessage(ChatColor.RED + "No such home."); return true; }
                homes.save();
                p.sendMessage(ChatColor.GREEN + "Home '" + args[0] + "' deleted.");
            }
            // Any other command routed here is reported as a usage error.
            default -> { return false; }
        }
        return true;
    }

    public static BananasPlugin getInstance() { return instance; }

    /**
     * The world name is compared without regard to case.
     */
    public static boolean isArenaWorld(Player p) { return p.getWorld().getName().equalsIgnoreCase("world_arena"); }

    public EconomyStorage getEconomy() { return economy; }
    public BananaStorage getBananaStorage() { return bananaStorage; }
    public BountyStorage getBountyStorage() { return bountyStorage; }
    public HomesStorage getHomes() { return homes; }
    public AuctionStorage getAuctionStorage() { return auctionStorage; }
    public TransactionStorage getTransactionStorage() { return transactionStorage; }
    public DeliveryStorage getDeliveryStorage() { return deliveryStorage; }
    public OrderStorage getOrderStorage() { return orderStorage; }
    public KitStorage getKitStorage() { return kitStorage; }
    public RedemptionStorage getRedemptionStorage() { return redemptionStorage; }
    public RankStorage getRankStorage() { return rankStorage; }
    public TeamStorage getTeamStorage() { return teamStorage; }
    public PlayerSettingsStorage getPlayerSettings() { return playerSettings; }
    public PlayerStatsStorage getPlayerStats() { return playerStats; }
    public LobbyStorage getLobbyStorage() { return lobbyStorage; }
    public LobbyInventoryStorage getLobbyInventoryStorage() { return lobbyInventoryStorage; }
    public HomeColorStorage getHomeColorStorage() { return homeColorStorage; }
    public NpcStorage getNpcStorage() { return npcStorage; }
    public SpawnerStorage getSpawnerStorage() { return spawnerStorage; }
    public StorageBlockStorage getStorageBlockStorage() { return storageBlockStorage; }
    public MoneyBlockStorage getMoneyBlockStorage() { return moneyBlockStorage; }
    public CosmeticsStorage getCosmeticsStorage() { return cosmeticsStorage; }
    public CosmeticsServerManager getCosmeticsServerManager() { return cosmeticsServerManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public CombatListener getCombatListener() { return combatListener; }
    public SellUIHandler getSellUIHandler() { return sellUIHandler; }
    public AhSellUIHandler getAhSellUIHandler() { return ahSellUIHandler; }
    public Map<String, KitBlockEntry> getKitBlocks() { return kitBlocks; }

    public boolean isNetherEnabled() { return netherEnabled; }
    public void setNetherEnabled(boolean b) { netherEnabled = b; }
    public boolean isEndEnabled() { return endEnabled; }
    public void setEndEnabled(boolean b) { endEnabled = b; }
    public boolean isPortalsEnabled() { return portalsEnabled; }
    public void setPortalsEnabled(boolean b) { portalsEnabled = b; }

    /** Stored playtime plus the running session, in seconds. */
    public int getDisplayPlaytime(UUID id) { return playerStats.getPlaytime(id) + getSessionSeconds(id); }

    /** Whole seconds of the running session; 0 without one. */
    private int getSessionSeconds(UUID id) {
        Long start = sessionStartTimes.get(id);
        // Integer division truncates, so a session of 1999 ms counts as 1 second.
        return start == null ? 0 : (int) ((System.currentTimeMillis() - start) / 1000L);
    }

    /**
     * Tells the player of each new milestone and records it: every hour played, every 10 kills
     * and every $10,000 held.
     */
    public void checkMilestones(Player p) {
        UUID id = p.getUniqueId();
        // Playtime is truncated to whole hours: 7600 seconds gives 2.
        int hours = getDisplayPlaytime(id) / 3600;
        // Only a value above the recorded one is announced. A jump from 2 to 5 hours gives one
        // message for 5, not one for each hour in between.
        if (hours > playerStats.getLastMilestoneHours(id)) {
            playerStats.setLastMilestoneHours(id, hours);
            p.sendMessage(ChatColor.GOLD + "Milestone: " + hours + " hours played!");
        }
        // Kills are rounded down to a multiple of ten: 27 gives 20.
        int kills = playerStats.getKills(id) / 10 * 10;
        if (kills > playerStats.getLastMilestoneKills(id)) {
            playerStats.setLastMilestoneKills(id, kills);
            p.sendMessage(ChatColor.GOLD + "Milestone: " + kills + " kills!");
        }
        // The balance is rounded down to a multiple of 10,000: 25,300 gives 20,000. A balance that
        // falls and climbs back is not announced again, because the recorded value only ever grows
        // here.
        double money = Math.floor(economy.getBalance(id) / 10000) * 10000;
        if (money > playerStats.getLastMilestoneMoney(id)) {
            playerStats.setLastMilestoneMoney(id, money);
            // The value is already a whole multiple of 10,000, so the cast to long only drops the
            // ".0".
            p.sendMessage(ChatColor.GOLD + "Milestone: $" + (long) money + " balance!");
        }
    }

    /** Runs the teleport after the delay; until then the player counts as teleporting. */
    public void scheduleDelayedTeleport(Player p, Runnable action, int seconds) {
        // The player is marked first, so isTeleporting is true during the whole wait.
        teleporting.add(p.getUniqueId());
        p.sendMessage(ChatColor.YELLOW + "Teleporting in " + seconds + " seconds.");
        // The delay is seconds times 20 ticks, so 5 seconds becomes 100 ticks.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // The mark is cleared before the online check, so a player who left is not left
            // marked.
            teleporting.remove(p.getUniqueId());
            // The action is skipped for a player who went offline during the wait, so their
            // teleport is simply dropped.
            if (p.isOnline()) action.run();
        }, seconds * 20L);
    }

    /**
     * True only while a scheduled teleport is still waiting to fire.
     */
    public boolean isTeleporting(UUID id) { return teleporting.contains(id); }

    /**
     * Feet on the block above the top block of the column. In the Nether, whose top block is the
     * roof, feet above the first solid block under it with two free blocks over it. Null only
     * without a world.
     */
    public Location findSafeLocation(World w, int x, int z) {
        // The only case that returns null; every other path builds a location.
        if (w == null) return null;
        // The top block of the column; in the Nether that is normally the bedrock roof.
        int y = w.getHighestBlockYAt(x, z);
        if (w.getEnvironment() == World.Environment.NETHER) {
            // The scan starts one block below the top block and goes down to the world's minimum
            // height.
            for (int floor = y - 1; floor >= w.getMinHeight(); floor--) {
                // A floor only qualifies with two air blocks above it, which is the room a
                // standing player needs.
                if (w.getBlockAt(x, floor, z).getType().isSolid() && w.getBlockAt(x, floor + 1, z).getType().isAir()
                        && w.getBlockAt(x, floor + 2, z).getType().isAir()) return new Location(w, x + 0.5, floor + 1, z + 0.5);
            }
        }
        // This is used outside the Nether, and also in the Nether when no qualifying floor exists.
        // The added 0.5 centres the player on the block.
        return new Location(w, x + 0.5, y + 1, z + 0.5);
    }

    public void enableCoordinatesBossBar(Player p) {
        // Any existing bar is removed first, so enabling twice leaves exactly one bar attached.
        removeCoordinatesBossBar(p);
        BossBar bar = Bukkit.createBossBar(coordinatesText(p), BarColor.WHITE, BarStyle.SOLID);
        bar.addPlayer(p);
        // Once stored, the bar is retitled each second by the repeating task in onEnable.
        coordinateBars.put(p.getUniqueId(), bar);
    }

    public void removeCoordinatesBossBar(Player p) {
        // remove returns null when the player had no bar, which makes this a no-op for them.
        BossBar bar = coordinateBars.remove(p.getUniqueId());
        if (bar != null) bar.removeAll();
    }

    private String coordinatesText(Player p) {
        Location l = p.getLocation();
        // Uses block coordinates, producing text such as "X: 12  Y: 64  Z: -5".
        return ChatColor.GOLD + "X: " + ChatColor.WHITE + l.getBlockX() + ChatColor.GOLD + "  Y: " + ChatColor.WHITE + l.getBlockY()
                + ChatColor.GOLD + "  Z: " + ChatColor.WHITE + l.getBlockZ();
    }

    /** Kit blocks in kitblocks.yml: <world:x:y:z>.level/.owner/.lastGenerated. */
    private void loadKitBlocks() {
        // A missing file loads as an empty configuration, which leaves kitBlocks empty.
        kitBlocksFile = new File(getDataFolder(), "kitblocks.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(kitBlocksFile);
        // Only top-level keys are read; each one is a block position.
        for (String k : cfg.getKeys(false)) {
            try {
                // A missing owner stays null rather than failing.
                String owner = cfg.getString(k + ".owner");
                // An entry without a level gets 1, and one without lastGenerated gets 0. An entry
                // whose owner is not a valid UUID throws and is skipped by the catch.
                kitBlocks.put(k, new KitBlockEntry(cfg.getInt(k + ".level", 1), owner == null ? null : UUID.fromString(owner),
                        cfg.getLong(k + ".lastGenerated", 0L)));
            } catch (Exception ignored) {}
        }
    }

    public void saveKitBlocksNow() {
        // The file is built from a fresh configuration, so a block removed from the map also
        // disappears from the file.
        FileConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<String, KitBlockEntry> e : kitBlocks.entrySet()) {
            KitBlockEntry ke = e.getValue();
            cfg.set(e.getKey() + ".level", ke.level);
            // Setting null removes the owner key, and loading reads that back as a null owner.
            cfg.set(e.getKey() + ".owner", ke.owner == null ? null : ke.owner.toString());
            cfg.set(e.getKey() + ".lastGenerated", ke.lastGenerated);
        }
        // A failed write is only logged; the map in memory is left unchanged.
        try { cfg.save(kitBlocksFile); } catch (IOException ex) { getLogger().severe("Failed to save kitblocks.yml: " + ex.getMessage()); }
    }
}
