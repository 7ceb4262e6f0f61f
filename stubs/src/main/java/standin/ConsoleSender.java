// Part of the stand-in for the Paper server (stubs/).
package standin;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** The server console: it may run every command, and what it is sent is printed. */
public class ConsoleSender implements CommandSender {
    private final Server server;

    public ConsoleSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print("[console] " + ChatColor.stripColor(message)); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
