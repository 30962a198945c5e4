/* Stand-in for the Bukkit API: a loaded plug-in. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    File getDataFolder();

    InputStream getResource(String filename);

    Logger getLogger();
}
