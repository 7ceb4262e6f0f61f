// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
    boolean isCancelled();
}
