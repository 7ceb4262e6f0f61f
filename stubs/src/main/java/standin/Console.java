// Part of the stand-in for the Paper server (stubs/): the console start. It starts the server in a
// folder with the plug-in jar, then runs standard input one line at a time, each followed by a tick.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.PlayerInventory;

public class Console {
    private final Host host;
    private final File jar;

    Console(File folder, File jar) { this.host = new Host(folder); this.jar = jar; }

    /** Usage: java -jar paper-standin.jar SERVER_FOLDER PLUGIN_JAR */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) { System.err.println("usage: Console <server folder> <plugin jar>"); System.exit(2); }
        Console c = new Console(new File(args[0]), new File(args[1]));
        c.host.server.setOutput(System.out::println);
        c.host.load(c.loader());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                c.run(line);
            } catch (Exception e) {
                System.out.println("[console] can't run '" + line + "': " + e.getMessage());
            }
            // Each console line is followed by exactly one scheduler tick, so delayed tasks
            // advance only as lines are read, not with wall-clock time as on a running server.
            c.host.tick(1);
        }
        c.host.disable();
    }

    /** A fresh class loader over the jar, as a new server start would have. */
    private ClassLoader loader() throws Exception {
        return new URLClassLoader(new URL[]{jar.toURI().toURL()}, Console.class.getClassLoader());
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private World world(String[] w, int at) { return at < w.length ? host.server.getWorld(w[at]) : host.server.getWorlds().get(0); }

    void run(String line) throws Exception {
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> host.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> host.quit(w[1]);
            case "op" -> host.player(w[1]).setOp(true);
            case "give" -> host.give(w[1], Material.valueOf(w[2].toUpperCase()), w.length > 3 ? i(w[3]) : 1,
                    w.length > 4 ? String.join(" ", Arrays.copyOfRange(w, 4, w.length)) : null);
            case "block" -> { World wd = world(w, 4); System.out.println("[block] " + wd.getBlockAt(i(w[1]), i(w[2]), i(w[3])).getType()); }
            case "spawn" -> {
                World wd = w.length > 5 && !w[5].equals("spawner") ? host.server.getWorld(w[5]) : host.server.getWorlds().get(0);
                host.spawn(EntityType.valueOf(w[1].toUpperCase()), new Location(wd, i(w[2]) + 0.5, i(w[3]), i(w[4]) + 0.5), line.endsWith(" spawner"));
            }
            case "tick" -> host.tick(i(w[1]));
            case "restart" -> { host.disable(); host.load(loader()); }
            case "console" -> host.consoleCommand(line.substring(line.indexOf('/')));
            default -> player(w[0], w, line);
        }
    }

    private void player(String name, String[] w, String line) throws Exception {
        if (w.length < 2) throw new IllegalArgumentException("unknown line");
        StandinPlayer p = host.player(name);
        String rest = line.substring(name.length() + 1);
        if (w[1].startsWith("/")) { host.command(name, rest); return; }
        switch (w[1]) {
            case "tab" -> System.out.println("[tab] " + host.tab(name, rest.substring(4)));
            case "chat" -> host.chat(name, rest.substring(5));
            case "click" -> host.click(name, i(w[2]), w.length > 3 && w[3].equals("shift"));
            case "drag" -> {
                Set<Integer> slots = new LinkedHashSet<>();
                for (int k = 2; k < w.length; k++) slots.add(i(w[k]));
                host.drag(name, slots);
            }
            case "close" -> host.close(name);
            case "hold" -> host.hold(name, i(w[2]));
            case "pickup" -> host.pickup(name);
            case "inv" -> {
                PlayerInventory inv = p.getInventory();
                System.out.println("[" + name + "] inventory, holding slot " + inv.getHeldItemSlot() + ":");
                for (int k = 0; k < inv.getSize(); k++) if (inv.getItem(k) != null) System.out.println("  " + Host.describe(k, inv.getItem(k)));
            }
            case "board" -> board(p);
            case "look" -> host.look(name, i(w[2]), i(w[3]), i(w[4]));
            case "rightclick" -> host.rightClick(name, w.length > 4 ? p.getWorld().getBlockAt(i(w[2]), i(w[3]), i(w[4])) : null);
            case "place" -> host.place(name, i(w[2]), i(w[3]), i(w[4]));
            case "break" -> host.breakBlock(name, i(w[2]), i(w[3]), i(w[4]));
            case "use" -> host.use(name, i(w[2]));
            case "hit" -> host.hit(name, w[2]);
            case "die" -> host.die(name, w.length > 2 ? w[2] : null);
            case "move" -> host.move(name, new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "tp" -> {
                World wd = host.server.getWorld(w[2]);
                if (wd == null) throw new IllegalArgumentException("no world " + w[2]);
                p.teleport(w.length > 5 ? new Location(wd, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])) : wd.getSpawnLocation());
                System.out.println("[server] " + name + " is in " + wd.getName() + " at " + p.getLocation().getBlockX() + " "
                        + p.getLocation().getBlockY() + " " + p.getLocation().getBlockZ());
            }
            case "portal" -> host.portal(name);
            case "sneak" -> { p.sneaking = !p.sneaking; System.out.println("[server] " + name + " sneaking: " + p.sneaking); }
            case "send" -> host.send(name, w[2], List.of(Arrays.copyOfRange(w, 3, w.length)));
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    /** The sidebar lines in order and the tab-list name. */
    private void board(StandinPlayer p) {
        List<String> lines = Host.sidebar(p);
        System.out.println("[" + p.getName() + "] sidebar:" + (lines.isEmpty() ? " none" : ""));
        for (String l : lines) System.out.println("  " + l);
        System.out.println("[" + p.getName() + "] tab name: " + ChatColor.stripColor(p.getPlayerListName()));
    }
}
