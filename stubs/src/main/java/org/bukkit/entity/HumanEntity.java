// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends CommandSender {
    UUID getUniqueId();

    /** With nothing open, the top inventory is the player's own small crafting inventory. */
    InventoryView getOpenInventory();

    /** Fires InventoryCloseEvent with OPEN_NEW for an inventory already open. */
    InventoryView openInventory(Inventory inventory);

    /** Fires InventoryCloseEvent with PLUGIN for an inventory that is open. */
    void closeInventory();
}
