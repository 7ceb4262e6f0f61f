/*
 * Suggests tab completions for the plugin's commands by branching on the lowercased command name
 * and on how many arguments have been typed. Each branch filters a candidate list against the
 * last, partly typed argument. The candidates are a fixed word list, online player names, team
 * names from team storage, or item material names. onlinePlayers and filterPrefix lowercase only
 * the candidate, so the prefix they get must already be lowercase, which holds for `last`. Any
 * command or position not matched falls through to an empty list.
 */
package com.valriren.commands;

import com.valriren.BananasPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MainTabCompleter implements TabCompleter {
    private final BananasPlugin plugin;
    public MainTabCompleter(BananasPlugin plugin){this.plugin=plugin;}

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args){
        // An empty args array returns no suggestions, which also keeps the args[0] and
        // args[args.length-1] reads below in range.
        if(args==null||args.length==0) return Collections.emptyList();
        String cmd = command.getName().toLowerCase();
        // `sub` is the first argument and picks the second-level list, while `last` is the word
        // being completed. For "/team invite St", args is ["invite","St"], so sub is "invite" and
        // last is "st".
        String sub = args[0].toLowerCase();
        String last = args[args.length-1].toLowerCase();

        // Player completions for common player-targeted commands
        if((cmd.equals("tpa")||cmd.equals("tpaccept")||cmd.equals("pay")||cmd.equals("rank")||cmd.equals("bounty")) && args.length==1){
            return onlinePlayers(last);
        }

        if(cmd.equals("money")){
            // The first slot is the currency word and the second is a player. This mirrors the
            // argument order MoneyCommand parses.
            if(args.length==1) return filterPrefix(Arrays.asList("money","bananas"), last);
            if(args.length==2) return onlinePlayers(last);
        }

        if(cmd.equals("sell") && args.length==1){
            return filterPrefix(Arrays.asList("hand","all","only"), last);
        }

        if(cmd.equals("ah")){
            if(args.length==1) return filterPrefix(Arrays.asList("sell","search"), last);
            // The "<price>" placeholder only survives the filter while the typed word is empty or
            // a prefix of it such as "<". Typing digits makes it disappear, so the hint only shows
            // before input starts.
            if(args.length==2 && sub.equals("sell")) return filterPrefix(Arrays.asList("<price>"), last);
        }

        if(cmd.equals("rtp") && args.length==1){
            return filterPrefix(Arrays.asList("overworld","nether","end"), last);
        }

        if(cmd.equals("show") && args.length==1){
            return filterPrefix(Arrays.asList("coordinates"), last);
        }

        if(cmd.equals("redem") && args.length==1){
            return filterPrefix(Arrays.asList("time"), last);
        }

        // Duel: /duel accept [player] OR /duel [player]
        if(cmd.equals("duel")){
            if(args.length==1){
                // The first duel argument can be "accept" or any online player except the sender.
                // The sender is excluded by an exact, case-sensitive name comparison.
                List<String> opts = new ArrayList<>(Arrays.asList("accept"));
                for(Player op : Bukkit.getOnlinePlayers()){
                    if(!op.getName().equals(sender.getName())) opts.add(op.getName());
                }
                return filterPrefix(opts, last);
            }
            // After "accept", every online player is suggested, the sender included.
            if(args.length==2 && sub.equals("accept")){
                return onlinePlayers(last);
            }
        }

        // Trade offer: /offer accept [player] OR /offer [player] [yourOffer] [theirOffer]
        if(cmd.equals("offer")){
            if(args.length==1){
                List<String> opts = new ArrayList<>(Arrays.asList("accept"));
                for(Player op : Bukkit.getOnlinePlayers()){
                    if(!op.getName().equals(sender.getName())) opts.add(op.getName());
                }
                return filterPrefix(opts, last);
            }
            if(args.length==2 && sub.equals("accept")) return onlinePlayers(last);
            // Any first word other than "accept" is taken to be a player name, so the second slot
            // shows the offer placeholder no matter what that word was.
            if(args.length==2 && !sub.equals("accept")) return filterPrefix(Arrays.asList("<yourOffer>"), last);
            if(args.length==3) return filterPrefix(Arrays.asList("<theirOffer>"), last);
        }

        // Coinflip
        if(cmd.equals("coinflip")){
            if(args.length==1) return onlinePlayers(last);
            if(args.length==2) return filterPrefix(Arrays.asList("accept"), last);
        }

        // kit subcommands
        if(cmd.equals("kit")){
            if(args.length==1){
                // The top-level kit list mixes subcommand names with the numbers 1 to 4, and all
                // are filtered together.
                List<String> opts = new ArrayList<>(Arrays.asList("redem","kitblock","1","2","3","4"));
                return filterPrefix(opts, last);
            }
            if(args.length==2){
                if(sub.equals("kitblock")) return filterPrefix(Arrays.asList("1","2","3","4"), last);
                if(sub.equals("redem")) return filterPrefix(Arrays.asList("base","media","staff","owner"), last);
            }
        }

        // team commands
        if(cmd.equals("team")){
            if(args.length==1){
                return filterPrefix(Arrays.asList("create","invite","join","leave","kick","del","sethome","home","list","glow","color"), last);
            }
            if(args.length==2){
                if(sub.equals("invite") || sub.equals("kick")){
                    return onlinePlayers(last);
                }
                if(sub.equals("join") || sub.equals("del") || sub.equals("home") || sub.equals("glow")){
                    // suggest team names
                    List<String> teams = new ArrayList<>(plugin.getTeamStorage().getAllTeamNames());
                    return filterPrefix(teams, last);
                }
                if(sub.equals("color")){
                    return filterPrefix(Arrays.asList("RED","BLUE","GREEN","YELLOW","ORANGE","PURPLE","WHITE","BLACK","CYAN","PINK"), last);
                }
            }
        }

        // Buying orders: /order <item> <amount> <pricePerItem>
        if(cmd.equals("order")){
            if(args.length==1){
                // Suggest material names (item materials only)
                List<String> mats = new ArrayList<>();
                // Material enum names are uppercase, so the typed prefix is uppercased here
                // instead of going through filterPrefix. Matches come back lowercased: "dia"
                // becomes "DIA", matches DIAMOND, and is suggested as "diamond".
                String prefix = last.toUpperCase();
                for(Material m : Material.values()){
                    if(m.isItem() && !m.isAir() && m.name().startsWith(prefix)){
                        mats.add(m.name().toLowerCase());
                    }
                }
                // Limit to first 20 matches
                if(mats.size()>20) mats = mats.subList(0,20);
                return mats;
            }
            if(args.length==2) return filterPrefix(Arrays.asList("<amount>"), last);
            if(args.length==3) return filterPrefix(Arrays.asList("<price_per_item>"), last);
        }

        // default: no suggestions
        return Collections.emptyList();
    }

    /**
     * Returns names in their original case. An empty prefix matches every online player.
     */
    private List<String> onlinePlayers(String prefix){
        List<String> out = new ArrayList<>();
        for(Player p : Bukkit.getOnlinePlayers()){
            if(p.getName().toLowerCase().startsWith(prefix)) out.add(p.getName());
        }
        return out;
    }

    private List<String> filterPrefix(List<String> src, String prefix){
        // A null or empty prefix returns a copy of the whole list, duplicates included. Otherwise
        // duplicates are dropped after filtering.
        if(prefix==null||prefix.isEmpty()) return new ArrayList<>(src);
        return src.stream().filter(s->s.toLowerCase().startsWith(prefix)).distinct().collect(Collectors.toList());
    }
}
