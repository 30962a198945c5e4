/*
 * One YAML file in the plug-in's folder. load writes the bundled copy from the jar when the file is
 * missing and reads the file; with defaults, every key the bundled copy has and the file lacks is
 * added and saved, except under the sections the admin owns (named on the first load and kept for
 * later ones), so that a rank the admin removed does not come back.
 */
package net.beltaza.invest.lib.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A configuration file of the plug-in, with the jar's copy as its defaults. */
public final class ConfigFile {

    private final Plugin plugin;
    private final String name;
    private List<String> ownSections = List.of();
    private YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(Plugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    /**
     * Reads the file, first writing the bundled copy when it is missing. With defaults, adds what
     * the bundled copy has and the file lacks, outside ownSections.
     */
    public ConfigFile load(boolean defaults, String... ownSections) {
        if (ownSections.length > 0) {
            this.ownSections = List.of(ownSections);
        }
        File file = new File(plugin.getDataFolder(), name);
        try {
            byte[] bundled = bundled();
            if (!file.exists() && bundled != null) {
                Files.createDirectories(plugin.getDataFolder().toPath());
                Files.write(file.toPath(), bundled);
            }
            yaml = YamlConfiguration.loadConfiguration(file);
            if (defaults && bundled != null && addDefaults(bundled)) {
                yaml.save(file);
            }
        } catch (IOException exception) {
            plugin.getLogger().warning("Cannot write " + realPath() + ": " + exception.getMessage());
        }
        return this;
    }

    private byte[] bundled() throws IOException {
        try (InputStream in = plugin.getResource(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private boolean addDefaults(byte[] bundled) {
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
            new InputStreamReader(new ByteArrayInputStream(bundled), StandardCharsets.UTF_8));
        boolean added = false;
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key) || yaml.contains(key) || owned(key)) {
                continue;
            }
            yaml.set(key, defaults.get(key));
            added = true;
        }
        return added;
    }

    private boolean owned(String key) {
        return ownSections.stream().anyMatch(section -> key.equals(section) || key.startsWith(section + "."));
    }

    public YamlConfiguration yaml() {
        return yaml;
    }

    /** The file's path inside the plug-in's folder. */
    public String realPath() {
        return name;
    }
}
