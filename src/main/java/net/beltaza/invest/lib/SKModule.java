/*
 * The base of a plug-in module: a JavaPlugin that can switch itself off, for example when a
 * plug-in it needs is missing.
 */
package net.beltaza.invest.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** A plug-in that can disable itself. */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plug-in through the server's plugin manager. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
