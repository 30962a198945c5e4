/* Stand-in for the Bukkit API: a click in an open inventory view. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event implements Cancellable {

    private final Inventory top;
    private final Inventory clicked;
    private final int slot;
    private final HumanEntity who;
    private boolean cancelled;

    /**
     * The top and clicked inventories come in unchecked; Bukkit derives both from the view and the
     * raw slot.
     */
    public InventoryClickEvent(Inventory top, Inventory clicked, int slot, HumanEntity who) {
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.who = who;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
