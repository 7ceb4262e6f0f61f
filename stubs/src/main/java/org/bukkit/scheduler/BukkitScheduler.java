// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Tasks run by server ticks: a delay of 0 runs at the next tick. */
public class BukkitScheduler {
    private final class Task implements BukkitTask {
        final Runnable body;
        long next;
        final long period;
        boolean cancelled;

        Task(Runnable body, long delay, long period) { this.body = body; this.next = tick + Math.max(1, delay); this.period = period; }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public long getCurrentTick() { return tick; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(task, 0, -1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(task, delay, Math.max(1, period)); }

    private BukkitTask add(Runnable body, long delay, long period) {
        Task t = new Task(body, delay, period);
        tasks.add(t);
        return t;
    }

    /** Cancels every task (when the plug-in is disabled). */
    public void cancelAll() { tasks.forEach(Task::cancel); tasks.clear(); }

    /** One server tick: runs each task that is due. */
    public void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            try {
                t.body.run();
            } catch (Throwable e) {
                Bukkit.getServer().error("Task threw", e);
            }
            if (t.period > 0) t.next = tick + t.period; else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
