/* Logs that a plug-in has started, with its version. */
package net.beltaza.invest.lib.platform;

import org.bukkit.plugin.Plugin;

/** The start-up notice. */
public final class Startup {

    private Startup() {}

    /** Logs that the plug-in has started, with its version. */
    public static void announce(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " " + plugin.getDescription().getVersion() + " started.");
    }
}
