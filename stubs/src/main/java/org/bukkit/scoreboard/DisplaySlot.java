// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
