// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.util;

public record EulerAngle(double x, double y, double z) {}
