// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.boss;

public enum BarStyle { SOLID }
