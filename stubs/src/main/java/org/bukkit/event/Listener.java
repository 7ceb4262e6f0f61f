// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.event;

public interface Listener {}
