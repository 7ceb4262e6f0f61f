// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event;

public abstract class Event {
    /** The event class whose handlers receive this event (its own, unless it shares its parent's). */
    public Class<? extends Event> handlerClass() { return getClass(); }
}
