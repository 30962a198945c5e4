/*
 * A chest menu for one player. open creates the inventory with the menu's rows and title, draws it
 * and shows it; refresh draws it again. Clicks reach onClick through MenuListener, and steps that
 * leave the menu run on the viewer's next tick through later.
 */
package net.beltaza.invest.lib.gui;

import net.beltaza.invest.lib.platform.Scheduler;
import net.beltaza.invest.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

/** A chest menu that draws itself and handles its clicks. */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    protected abstract String title();

    protected abstract int rows();

    /** Fills the inventory. */
    protected abstract void draw();

    /** A click while this menu is open; the click is already cancelled. */
    protected abstract void onClick(InventoryClickEvent event);

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Creates the inventory, draws it and opens it for the viewer. */
    public void open() {
        inventory = Bukkit.createInventory(this, rows() * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    /** Clears the inventory and draws it again. */
    public void refresh() {
        inventory.clear();
        draw();
    }

    /** Runs the step on the viewer's next tick. */
    protected void later(Runnable step) {
        Scheduler.atEntity(JavaPlugin.getProvidingPlugin(getClass()), viewer, step);
    }

    /** Whether the click was in the menu's own inventory rather than the player's. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return event.getClickedInventory() == inventory;
    }
}
