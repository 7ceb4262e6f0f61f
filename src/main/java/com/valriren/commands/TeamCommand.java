/*
 * Handles the /team command for players. The first argument picks a subcommand; each one checks
 * membership and ownership through TeamStorage, changes the stored teams, saves, and reports back
 * in chat. Glow and team-chat toggles are stored in the plugin's player settings instead. Home
 * teleports are refused while the combat listener reports the player in combat. Static helpers
 * build chest-style inventories: a member list of player heads, and three 16-color wool pickers
 * that share one fill routine and rely on WOOL_COLORS and DYE_COLOR_NAMES being in the same order.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;
import com.valriren.storage.TeamStorage;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Every branch of onCommand returns true, so the server never prints the command's registered
 * usage text; each subcommand sends its own usage or error message instead.
 */
public class TeamCommand implements CommandExecutor {
    private final BananasPlugin plugin;
    /**
     * Fetched once in the constructor, so the plugin's TeamStorage must already exist when this
     * executor is built.
     */
    private final TeamStorage storage;

    // wool color materials that map to dye colors 0-15
    public static final Material[] WOOL_COLORS = {
            Material.WHITE_WOOL, Material.ORANGE_WOOL, Material.MAGENTA_WOOL, Material.LIGHT_BLUE_WOOL,
            Material.YELLOW_WOOL, Material.LIME_WOOL, Material.PINK_WOOL, Material.GRAY_WOOL,
            Material.LIGHT_GRAY_WOOL, Material.CYAN_WOOL, Material.PURPLE_WOOL, Material.BLUE_WOOL,
            Material.BROWN_WOOL, Material.GREEN_WOOL, Material.RED_WOOL, Material.BLACK_WOOL
    };

    /**
     * Parallel to WOOL_COLORS: index i in both arrays names the same color, and fillColorPicker
     * puts that color in inventory slot i. Reordering or resizing one array without the other
     * breaks that pairing, and both need at least 16 entries.
     */
    public static final String[] DYE_COLOR_NAMES = {
            "WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME",
            "PINK", "GRAY", "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE",
            "BROWN", "GREEN", "RED", "BLACK"
    };

    public TeamCommand(BananasPlugin plugin) {
        this.plugin = plugin;
        this.storage = plugin.getTeamStorage();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand needs a UUID, a location or an inventory to open, so console and
        // command-block senders are turned away here.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use team commands");
            return true;
        }
        Player p = (Player) sender;
        if (args.length == 0) {
            p.sendMessage(ChatColor.YELLOW + "Team commands: /team <create|invite|join|leave|kick|del|sethome|home|list|glow|color|chat>");
            return true;
        }
        // The subcommand is lower-cased, but later arguments such as team names are passed on
        // exactly as typed.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create":
                if (args.length < 2) { p.sendMessage("Usage: /team create <name>"); return true; }
                // Membership is checked before createTeam, so a player can own or belong to at
                // most one team through this path. A false result from createTeam is reported as a
                // duplicate name.
                if (storage.isPlayerInTeam(p.getUniqueId())) { p.sendMessage(ChatColor.RED + "You are already in a team."); return true; }
                if (!storage.createTeam(args[1], p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Team name already exists."); return true; }
                storage.save();
                p.sendMessage(ChatColor.GREEN + "Team " + args[1] + " created!");
                return true;

            case "invite":
                // /team invite accept [teamname]  OR  /team invite <playername> (owner only)
                if (args.length >= 2 && args[1].equalsIgnoreCase("accept")) {
                    if (args.length < 3) { p.sendMessage("Usage: /team invite accept <team>"); return true; }
                    // getInvite yields a single team name per player, and it is compared with
                    // equals, so the team name must match in case as well. For example, an invite
                    // to "Red" is not accepted by "/team invite accept red".
                    String invitedFor = storage.getInvite(p.getUniqueId());
                    if (invitedFor == null || !invitedFor.equals(args[2])) { p.sendMessage(ChatColor.RED + "No invite for that team."); return true; }
                    if (storage.isPlayerInTeam(p.getUniqueId())) { p.sendMessage(ChatColor.RED + "You are already in a team."); return true; }
                    if (!storage.addMember(args[2], p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Failed to join team (locked or not found)."); return true; }
                    // The invite is cleared only after addMember succeeds, so a failed join leaves
                    // the invite in place for another try.
                    storage.removeInvite(p.getUniqueId());
                    storage.save();
                    p.sendMessage(ChatColor.GREEN + "Joined team " + args[2] + "!");
                    return true;
                }

                if (args.length < 2) { p.sendMessage("Usage: /team invite <player>"); return true; }
                String myTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (myTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                if (!storage.isOwner(myTeam, p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Only the team owner can invite."); return true; }
                // Invites go only to players who are online under exactly that name. The inviter
                // is not checked for inviting a current teammate or someone who is already in
                // another team; those checks happen when the invite is accepted.
                Player inviteTarget = Bukkit.getPlayerExact(args[1]);
                if (inviteTarget == null) { p.sendMessage(ChatColor.RED + "Player not online."); return true; }
                storage.addInvite(inviteTarget.getUniqueId(), myTeam);
                inviteTarget.sendMessage(ChatColor.YELLOW + p.getName() + " invited you to join team " + myTeam + ". Use /team invite accept " + myTeam);
                p.sendMessage(ChatColor.GREEN + "Invite sent to " + inviteTarget.getName() + ".");
                return true;

            case "join":
                if (args.length < 2) { p.sendMessage("Usage: /team join <team>"); return true; }
                // player must have received an invite to join via /team join
                String joinInvite = storage.getInvite(p.getUniqueId());
                if (joinInvite == null || !joinInvite.equals(args[1])) { p.sendMessage(ChatColor.RED + "No invite for that team."); return true; }
                if (storage.isPlayerInTeam(p.getUniqueId())) { p.sendMessage(ChatColor.RED + "You are already in a team."); return true; }
                if (!storage.addMember(args[1], p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Failed to join (locked or not found)."); return true; }
                storage.removeInvite(p.getUniqueId());
                storage.save();
                p.sendMessage(ChatColor.GREEN + "Joined team " + args[1] + "!");
                return true;

            case "leave":
                String leaveTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (leaveTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                // Owners cannot leave, so a team is never left without its owner through this
                // path; disbanding goes through del.
                if (storage.isOwner(leaveTeam, p.getUniqueId())) {
                    p.sendMessage(ChatColor.RED + "You are the owner. Use /team del to disband the team.");
                    return true;
                }
                storage.removeMember(leaveTeam, p.getUniqueId());
                storage.save();
                p.sendMessage(ChatColor.YELLOW + "You left team " + leaveTeam + ".");
                return true;

            case "kick":
                if (args.length < 2) { p.sendMessage("Usage: /team kick <player>"); return true; }
                String kickTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (kickTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                if (!storage.isOwner(kickTeam, p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Only the owner can kick members."); return true; }
                // find target UUID by name of team member
                Player kickTarget = Bukkit.getPlayerExact(args[1]);
                UUID kickUUID = kickTarget != null ? kickTarget.getUniqueId() : null;
                if (kickUUID == null) {
                    // search stored team members by name
                    TeamStorage.Team kt = storage.getTeam(kickTeam);
                    if (kt != null) {
                        for (UUID m : kt.members) {
                            if (Bukkit.getOfflinePlayer(m).getName() != null &&
                                    Bukkit.getOfflinePlayer(m).getName().equalsIgnoreCase(args[1])) {
                                kickUUID = m;
                                break;
                            }
                        }
                    }
                }
                // The membership test also rejects an online player with the given name who
                // belongs to another team or to none.
                if (kickUUID == null || !storage.getTeam(kickTeam).members.contains(kickUUID)) { p.sendMessage(ChatColor.RED + "Player not found in team."); return true; }
                // A kick would otherwise let the owner remove themselves from their own team and
                // leave it ownerless.
                if (kickUUID.equals(p.getUniqueId())) { p.sendMessage(ChatColor.RED + "You can't kick yourself."); return true; }
                storage.removeMember(kickTeam, kickUUID);
                storage.save();
                p.sendMessage(ChatColor.GREEN + "Kicked " + args[1] + " from the team.");
                // Only an online target is told about the kick; an offline one gets no message.
                if (kickTarget != null) kickTarget.sendMessage(ChatColor.RED + "You were kicked from team " + kickTeam + ".");
                return true;

            case "del":
            case "delete":
                if (args.length < 2) { p.sendMessage("Usage: /team del <name>"); return true; }
                // The owner check runs against the team named in the argument, not against the
                // sender's own team.
                if (!storage.isOwner(args[1], p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Only the owner can delete the team."); return true; }
                storage.deleteTeam(args[1]);
                storage.save();
                p.sendMessage(ChatColor.GREEN + "Deleted team " + args[1] + ".");
                return true;

            case "sethome":
                String shTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (shTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                if (!storage.isOwner(shTeam, p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Only the owner can set the team home."); return true; }
                storage.setHome(shTeam, p.getLocation());
                storage.save();
                p.sendMessage(ChatColor.GREEN + "Team home set for " + shTeam + ".");
                return true;

            case "home":
                String homeTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (homeTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                Location homeLoc = storage.getHome(homeTeam);
                if (homeLoc == null) { p.sendMessage(ChatColor.RED + "Team home not set."); return true; }
                // The combat check comes after the home lookup, so a player with no home set sees
                // that message first, even while in combat.
                if (plugin.getCombatListener().isInCombat(p.getUniqueId())) { p.sendMessage(ChatColor.RED + "You cannot teleport while in combat."); return true; }
                p.teleport(homeLoc);
                p.sendMessage(ChatColor.GREEN + "Teleported to team home.");
                return true;

            case "list":
                String listTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (listTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                openTeamList(p, listTeam);
                return true;

            case "glow":
                if (args.length < 2) { p.sendMessage("Usage: /team glow <true|false|color>"); return true; }
                if (args[1].equalsIgnoreCase("color")) {
                    openGlowColorPicker(p);
                } else {
                    // Boolean.parseBoolean is true only for "true", ignoring case. Any other word,
                    // such as "on" or "yes", turns glow off.
                    boolean glowOn = Boolean.parseBoolean(args[1]);
                    plugin.getPlayerSettings().setTeamGlow(p.getUniqueId(), glowOn);
                    plugin.getPlayerSettings().save();
                    p.sendMessage(ChatColor.GREEN + "Team glow " + (glowOn ? "enabled" : "disabled") + ".");
                }
                return true;

            case "chat":
                String chatTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (chatTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                // Chat mode is a toggle: the new value is the negation of the stored one and is
                // saved right away.
                boolean chatOn = !plugin.getPlayerSettings().isTeamChat(p.getUniqueId());
                plugin.getPlayerSettings().setTeamChat(p.getUniqueId(), chatOn);
                plugin.getPlayerSettings().save();
                p.sendMessage(chatOn
                        ? ChatColor.GREEN + "Team chat ON — your messages will only go to teammates."
                        : ChatColor.YELLOW + "Team chat OFF — your messages go to everyone.");
                return true;

            case "color":
                String colorTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (colorTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                if (!storage.isOwner(colorTeam, p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Only the owner can set the team color."); return true; }
                openTeamColorPicker(p, colorTeam);
                return true;

            case "leaderglow":
                String lgTeam = storage.getTeamOfPlayer(p.getUniqueId());
                if (lgTeam == null) { p.sendMessage(ChatColor.RED + "You are not in a team."); return true; }
                if (!storage.isOwner(lgTeam, p.getUniqueId())) { p.sendMessage(ChatColor.RED + "Only the team owner can set the leader glow color."); return true; }
                openLeaderGlowPicker(p, lgTeam);
                return true;

            default:
                p.sendMessage(ChatColor.RED + "Unknown subcommand. Try /team create|invite|join|leave|kick|del|sethome|home|list|glow|color|chat|leaderglow");
                return true;
        }
    }

    // ──────────────────── Team list GUI ────────────────────────────────────

    public static void openTeamList(Player p, String teamName) {
        // Reached through the plugin singleton because this method is static and can be called
        // from outside a command instance.
        BananasPlugin plugin = BananasPlugin.getInstance();
        TeamStorage.Team team = plugin.getTeamStorage().getTeam(teamName);
        // An unknown team name opens nothing and sends no message.
        if (team == null) return;

        // The inventory has one more row than full rows of members, minimum 9 slots, capped at 54
        // (six rows). For example, 0 members gives 9 slots, 9 members gives 18, and 50 gives 54.
        // At 60 members the cap applies, and the loop below stops at slot 54, so members beyond
        // the 54th are not shown.
        int size = Math.max(9, ((team.members.size() / 9) + 1) * 9);
        if (size > 54) size = 54;
        Inventory inv = Bukkit.createInventory(null, size, "Team: " + teamName);

        int slot = 0;
        for (UUID memberId : team.members) {
            if (slot >= size) break;
            OfflinePlayer op = Bukkit.getOfflinePlayer(memberId);
            String name = op.getName() != null ? op.getName() : "Unknown";
            boolean online = op.isOnline();
            // Ownership is taken from team.owner, so the star and the "Owner" lore mark exactly
            // one member, the one whose UUID equals the owner.
            boolean isOwner = team.owner.equals(memberId);

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            // getItemMeta can return null, and then the head is added without a name, lore or
            // skin.
            if (meta != null) {
                meta.setOwningPlayer(op);
                ChatColor nameColor = online ? ChatColor.GREEN : ChatColor.GRAY;
                meta.setDisplayName(nameColor + (isOwner ? "★ " : "") + name);
                meta.setLore(Arrays.asList(
                        isOwner ? ChatColor.GOLD + "Owner" : ChatColor.GRAY + "Member",
                        online ? ChatColor.GREEN + "Online" : ChatColor.DARK_GRAY + "Offline"
                ));
                skull.setItemMeta(meta);
            }
            inv.setItem(slot++, skull);
        }

        // Opening is deferred through the scheduler to a later server tick instead of happening
        // inside the command call.
        Bukkit.getScheduler().runTask(plugin, () -> p.openInventory(inv));
    }

    // ──────────────────── Glow color picker GUI ────────────────────────────

    public static void openGlowColorPicker(Player p) {
        // Twenty-seven slots (three rows): fillColorPicker fills slots 0 to 15, and slots 16 to 26
        // stay empty.
        Inventory inv = Bukkit.createInventory(null, 27, "Team Glow Color");
        fillColorPicker(inv, "Pick glow color for teammates");
        Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
    }

    // ──────────────────── Team color picker (owner sets scoreboard color) ──

    public static void openTeamColorPicker(Player p, String teamName) {
        // The team name is carried only in the inventory title, because the picker items
        // themselves are identical to the glow picker's.
        Inventory inv = Bukkit.createInventory(null, 27, "Team Color - " + teamName);
        fillColorPicker(inv, "Pick scoreboard team color");
        Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
    }

    // ──────────────────── Leader glow color picker ─────────────────────────

    public static void openLeaderGlowPicker(Player p, String teamName) {
        // Like the team color picker, the target team is identified only by the title text after
        // "Leader Glow - ".
        Inventory inv = Bukkit.createInventory(null, 27, "Leader Glow - " + teamName);
        fillColorPicker(inv, "Pick glow color for team leader");
        Bukkit.getScheduler().runTask(BananasPlugin.getInstance(), () -> p.openInventory(inv));
    }

    /**
     * Slot i receives WOOL_COLORS[i], named after DYE_COLOR_NAMES[i], so a clicked slot index maps
     * straight back to a color name. All three pickers share this layout and differ only in title
     * and hint.
     */
    private static void fillColorPicker(Inventory inv, String hint) {
        for (int i = 0; i < 16; i++) {
            ItemStack wool = new ItemStack(WOOL_COLORS[i]);
            ItemMeta m = wool.getItemMeta();
            if (m != null) {
                m.setDisplayName(colorNameDisplay(DYE_COLOR_NAMES[i]));
                m.setLore(Arrays.asList(ChatColor.GRAY + hint));
                wool.setItemMeta(m);
            }
            inv.setItem(i, wool);
        }
    }

    /**
     * Underscores become spaces and everything after the first character is lower-cased, with
     * white text in front. For example, "LIGHT_BLUE" becomes "LIGHT BLUE" and then "Light blue".
     */
    private static String colorNameDisplay(String dyeName) {
        String s = dyeName.replace("_", " ");
        return String.valueOf(ChatColor.WHITE) + s.charAt(0) + s.substring(1).toLowerCase();
    }

    /** Maps a DYE_COLOR_NAMES entry to a Bukkit ChatColor for scoreboard use */
    public static org.bukkit.ChatColor dyeNameToChatColor(String dyeName) {
        // A missing name falls back to yellow, the same as an unrecognised one in the default
        // branch.
        if (dyeName == null) return org.bukkit.ChatColor.YELLOW;
        // The match ignores case, so "light_blue" and "LIGHT_BLUE" both give AQUA.
        switch (dyeName.toUpperCase()) {
            case "WHITE":      return org.bukkit.ChatColor.WHITE;
            case "ORANGE":     return org.bukkit.ChatColor.GOLD;
            // Chat has fewer colors than dyes, so MAGENTA and PINK both map to LIGHT_PURPLE, and a
            // chat color alone cannot tell which dye was picked.
            case "MAGENTA":    return org.bukkit.ChatColor.LIGHT_PURPLE;
            case "LIGHT_BLUE": return org.bukkit.ChatColor.AQUA;
            case "YELLOW":     return org.bukkit.ChatColor.YELLOW;
            case "LIME":       return org.bukkit.ChatColor.GREEN;
            case "PINK":       return org.bukkit.ChatColor.LIGHT_PURPLE;
            case "GRAY":       return org.bukkit.ChatColor.DARK_GRAY;
            case "LIGHT_GRAY": return org.bukkit.ChatColor.GRAY;
            case "CYAN":       return org.bukkit.ChatColor.DARK_AQUA;
            case "PURPLE":     return org.bukkit.ChatColor.DARK_PURPLE;
            case "BLUE":       return org.bukkit.ChatColor.DARK_BLUE;
            case "BROWN":      return org.bukkit.ChatColor.DARK_RED;
            case "GREEN":      return org.bukkit.ChatColor.DARK_GREEN;
            case "RED":        return org.bukkit.ChatColor.RED;
            case "BLACK":      return org.bukkit.ChatColor.BLACK;
            default:           return org.bukkit.ChatColor.YELLOW;
        }
    }
}
