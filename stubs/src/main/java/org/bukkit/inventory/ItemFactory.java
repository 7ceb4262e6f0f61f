// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemFactory {
    public ItemMeta getItemMeta(Material material) { return ItemMeta.forMaterial(material); }
}
