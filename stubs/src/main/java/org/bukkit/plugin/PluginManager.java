// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Finds the @EventHandler methods of listeners and runs them by priority. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, Class<?> type) {}

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public @EventHandler is never registered;
        // Bukkit also takes the class's declared methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, m, info, m.getParameterTypes()[0]));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Drops every handler (when the plug-in is disabled). */
    public void clear() { handlers.clear(); }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (h.type() != event.getClass() && h.type() != event.handlerClass()) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                server.error("Could not pass " + event.getClass().getSimpleName() + " to " + h.listener().getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.error("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
