// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    public enum Reason {
        /** The player closed it. */
        PLAYER,
        /** Another inventory was opened over it. */
        OPEN_NEW,
        /** A plugin called closeInventory. */
        PLUGIN
    }

    private final InventoryView view;
    private final Reason reason;

    public InventoryCloseEvent(InventoryView view, Reason reason) {
        this.view = view;
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    public HumanEntity getPlayer() {
        return view.getPlayer();
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
