// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event;

/** The cancelled flag shared by the cancellable events of the stand-in. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
