/* Stand-in for the Bukkit API: what a plugin.yml says of its plug-in. */
package org.bukkit.plugin;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
