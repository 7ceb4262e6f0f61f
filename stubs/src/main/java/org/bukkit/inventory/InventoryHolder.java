// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

public interface InventoryHolder {}
