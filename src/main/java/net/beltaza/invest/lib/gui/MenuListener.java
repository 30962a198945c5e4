/*
 * Hands clicks to the open Menu. A click while a Menu is the top inventory is cancelled, so no item
 * moves; a click inside the menu plays the click sound of the plug-in's menus.
 */
package net.beltaza.invest.lib.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.invest.lib.sound.Sounds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;

/** Routes inventory clicks to menus. */
public final class MenuListener implements Listener {

    private static final Map<Plugin, Sounds> SOUNDS = new ConcurrentHashMap<>();

    private final Plugin plugin;

    public MenuListener(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Sets the sounds that the plug-in's menus use; replaced on reload. */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        SOUNDS.put(plugin, sounds);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) {
            return;
        }
        event.setCancelled(true);
        Sounds sounds = SOUNDS.get(plugin);
        if (sounds != null && menu.clickedTopInventory(event) && event.getWhoClicked() instanceof Player player) {
            sounds.play(player, "click");
        }
        menu.onClick(event);
    }
}
