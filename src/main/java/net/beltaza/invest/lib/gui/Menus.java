/* Operations on the menus players have open. */
package net.beltaza.invest.lib.gui;

import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/** Open menus across the server. */
public final class Menus {

    private Menus() {}

    /** Closes the open inventory of every online player whose top inventory's holder matches. */
    public static void closeAll(Plugin plugin, Predicate<InventoryHolder> holder) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (holder.test(player.getOpenInventory().getTopInventory().getHolder())) {
                player.closeInventory();
            }
        }
    }
}
