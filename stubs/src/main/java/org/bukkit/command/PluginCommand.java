// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml: its executor (the plug-in itself when none is set) and tab completer. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private final List<String> aliases;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner, String usage, List<String> aliases) {
        super(name);
        this.owner = owner;
        this.usage = usage;
        this.aliases = aliases;
    }

    public List<String> getAliases() { return aliases; }
    public String getUsage() { return usage; }
    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor == null ? owner : executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }

    /** Runs the executor; on false the usage is sent, on an exception the sender is told, as on the server. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        try {
            if (!getExecutor().onCommand(sender, this, label, args) && usage != null && !usage.isEmpty()) {
                for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
            }
            return true;
        } catch (Throwable t) {
            Bukkit.getServer().error("executing /" + label, t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completer's suggestions, or none. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer == null) return new ArrayList<>();
        List<String> r = completer.onTabComplete(sender, this, alias, args);
        return r == null ? new ArrayList<>() : r;
    }
}
