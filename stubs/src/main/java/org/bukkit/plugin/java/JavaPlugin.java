/* Stand-in for the Bukkit API: the base class of a plug-in, set up by the stand-in server. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    /** The plug-in each class loader provides; the last one set up wins. */
    private static final Map<ClassLoader, JavaPlugin> PROVIDERS = new ConcurrentHashMap<>();

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /** Called by the stand-in server before the plug-in is enabled. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
        PROVIDERS.put(getClass().getClassLoader(), this);
    }

    public void onEnable() {}

    public void onDisable() {}

    public final boolean isEnabled() {
        return enabled;
    }

    /** Enables or disables the plug-in, calling onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    /**
     * Returns whatever command the server holds under that name, whichever plug-in declared it;
     * Bukkit's JavaPlugin also tries "plugin:name" and gives null for a command owned by another
     * plug-in.
     */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public static JavaPlugin getProvidingPlugin(Class<?> type) {
        JavaPlugin plugin = PROVIDERS.get(type.getClassLoader());
        if (plugin == null) {
            throw new IllegalArgumentException(type + " is not provided by a plug-in");
        }
        return plugin;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }
}
