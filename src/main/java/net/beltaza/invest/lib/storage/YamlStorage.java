/*
 * Storage in one YAML file in the plug-in's folder: namespace, then key, then the row's values.
 * Rows are kept in memory; flush and close write the whole file.
 */
package net.beltaza.invest.lib.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Storage in a YAML file. */
final class YamlStorage implements Storage {

    private final File file;
    private final Logger logger;
    /**
     * Namespace to key to row. Every operation works on this map, and only flush writes the file,
     * so changes made after the last flush are lost if the process ends without one.
     */
    private final Map<String, Map<String, Map<String, String>>> rows = new HashMap<>();

    YamlStorage(File file, Logger logger) {
        this.file = file;
        this.logger = logger;
        // A missing file leaves the map empty, and the first flush creates the file.
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (String namespace : yaml.getKeys(false)) {
            ConfigurationSection keys = yaml.getConfigurationSection(namespace);
            // A namespace or key whose value is not a section is skipped. Because flush rebuilds
            // the file from the map alone, such an entry is gone after the next flush.
            if (keys == null) {
                continue;
            }
            for (String key : keys.getKeys(false)) {
                ConfigurationSection values = keys.getConfigurationSection(key);
                if (values == null) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                values.getKeys(false).forEach(field -> row.put(field, values.getString(field)));
                rows.computeIfAbsent(namespace, name -> new LinkedHashMap<>()).put(key, row);
            }
        }
    }

    @Override
    public synchronized Map<String, String> read(String namespace, String key) {
        Map<String, String> row = rows.getOrDefault(namespace, Map.of()).get(key);
        // Rows are copied on the way out here and on the way in by write, so a caller's later
        // edits to its own map never reach the stored row.
        return row == null ? Map.of() : new LinkedHashMap<>(row);
    }

    @Override
    public synchronized void write(String namespace, String key, Map<String, String> row) {
        rows.computeIfAbsent(namespace, name -> new LinkedHashMap<>()).put(key, new LinkedHashMap<>(row));
    }

    @Override
    public synchronized void delete(String namespace, String key) {
        // An unknown namespace or key changes nothing.
        rows.getOrDefault(namespace, new HashMap<>()).remove(key);
    }

    @Override
    public synchronized void flush() {
        YamlConfiguration yaml = new YamlConfiguration();
        // Each field becomes the path namespace.key.field. A row with no fields writes nothing, so
        // it is absent after a reload.
        rows.forEach((namespace, keys) -> keys.forEach((key, row) ->
            row.forEach((field, value) -> yaml.set(namespace + "." + key + "." + field, value))));
        try {
            yaml.save(file);
        } catch (IOException exception) {
            // A failed save is only logged, and the map still holds the data for the next flush.
            logger.severe("Cannot save " + file + ": " + exception.getMessage());
        }
    }

    @Override
    public void close() {
        flush();
    }
}
