/* Starts the stand-in server with the plug-in from the class path in a temporary folder, and drives it. */
package net.beltaza.invest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

abstract class ServerTest {

    @TempDir
    File folder;
    StandInServer server;
    String started;

    @BeforeEach
    void boot() throws Exception {
        // started keeps the start-up output as one text, with the lines joined by newlines.
        started = start(true, null);
    }

    @AfterEach
    void shutDown() {
        // Stops whichever server is current, including one that a test restarted.
        server.stop();
    }

    /** Starts a server, with the stand-in economy or none, and an economy of the test's over it. */
    String start(boolean economy, Economy own) throws Exception {
        server = new StandInServer(folder, economy);
        if (own != null) {
            server.register(Economy.class, own, null, ServicePriority.Highest);
        }
        return String.join("\n", server.start(null));
    }

    String restart(Economy own) throws Exception {
        // The folder is reused, so settings.yml and data.yml from the first run carry over.
        server.stop();
        return start(true, own);
    }

    String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return String.join("\n", out);
    }

    File pluginFile(String name) {
        return new File(folder, "plugins/SKInvest/" + name);
    }

    String data() throws IOException {
        return Files.readString(pluginFile("data.yml").toPath());
    }

    /** Changes settings.yml and reloads. */
    String set(String path, Object value) throws IOException {
        // The file is read from disk on each call, and the console reload command that follows
        // applies the change; the reload's output is returned.
        YamlConfiguration settings = YamlConfiguration.loadConfiguration(pluginFile("settings.yml"));
        settings.set(path, value);
        settings.save(pluginFile("settings.yml"));
        return run("cmd console invest reload");
    }

    static void has(String out, String... expected) {
        for (String line : expected) {
            // The failure message is built only when an expected line is missing.
            assertTrue(out.contains(line), () -> "missing \"" + line + "\" in:\n" + out);
        }
    }
}
