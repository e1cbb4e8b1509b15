// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's open window: the top inventory above the player's own (raw slots after the top's). */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    ItemStack getCursor();

    default ItemStack getItem(int rawSlot) {
        int topSize = getTopInventory().getSize();
        return rawSlot < topSize ? getTopInventory().getItem(rawSlot) : getBottomInventory().getItem(rawSlot - topSize);
    }

    default void setItem(int rawSlot, ItemStack item) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            getTopInventory().setItem(rawSlot, item);
        } else {
            getBottomInventory().setItem(rawSlot - topSize, item);
        }
    }
}
