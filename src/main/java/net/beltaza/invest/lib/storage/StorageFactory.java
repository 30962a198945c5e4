/* Builds the plug-in's storage from its settings section. */
package net.beltaza.invest.lib.storage;

import java.io.File;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/** Chooses and opens the storage. */
public final class StorageFactory {

    private StorageFactory() {}

    /** A YAML file storage on the section's file (data.yml by default; a null section means the defaults). */
    public static Storage create(Plugin plugin, ConfigurationSection section) {
        String file = section == null ? "data.yml" : section.getString("file", "data.yml");
        return new YamlStorage(new File(plugin.getDataFolder(), file), plugin.getLogger());
    }
}
