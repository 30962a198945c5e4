/*
 * Runs start-up in a fixed order. settings.yml is loaded, then the economy is hooked through
 * EconomyHook. Only if the economy is available does the subclass's start run, followed by
 * Startup.announce when it succeeds. Either failure logs the reason and calls disableSelf. onEnable
 * and onDisable are final, so subclasses join only through start and stop, and the message helpers
 * read their text from the same config.
 */
package net.beltaza.invest;

import java.util.List;
import java.util.Map;

import net.beltaza.invest.lib.SKModule;
import net.beltaza.invest.lib.config.ConfigFile;
import net.beltaza.invest.lib.economy.EconomyHook;
import net.beltaza.invest.lib.platform.Startup;
import net.beltaza.invest.lib.text.Text;

import org.bukkit.command.CommandSender;

/**
 * Plugin base: loads settings.yml, hooks the economy and then hands over to
 * the subclass. Also sends the configured messages.
 */
public abstract class InvestBase extends SKModule {

    private ConfigFile config;
    private EconomyHook economy;

    /**
     * Starts the plugin proper. Throwing disables the plugin after the reason
     * has been logged.
     */
    protected abstract void start() throws Exception;

    /** Called when the plugin is disabled. */
    protected void stop() {}

    @Override
    public final void onEnable() {
        // Loaded first so that the failure message below can name config.realPath().
        config = new ConfigFile(this, "settings.yml").load(true, "ranks");

        economy = new EconomyHook(this);
        economy.hook();

        // Without an economy plugin there is no money to invest.
        if (!economy.available()) {
            getLogger().severe("No economy plugin answered through Vault. "
                    + "SKInvest moves server money and has nothing to move without one.");
            disableSelf();
            return;
        }

        try {
            start();
            // Reached only when start returned without throwing.
            Startup.announce(this);
        } catch (Exception exception) {
            getLogger().severe("Startup failed - check plugins/" + getName()
                    + "/" + config.realPath());
            exception.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    protected ConfigFile config() {
        return config;
    }

    public EconomyHook economy() {
        return economy;
    }

    /** The prefix put in front of every single-line message. */
    protected String prefix() {
        String prefix = config.yaml().getString("prefix", "");
        // Guards a null value at prefix, so message never joins null into a line.
        return prefix == null ? "" : prefix;
    }

    /** Sends the message under messages.&lt;key&gt;, with prefix and placeholders; empty messages are skipped. */
    public void message(CommandSender to, String key, Map<String, String> placeholders) {
        String line = config.yaml().getString("messages." + key, "");
        if (line == null || line.isEmpty()) return;
        // The prefix is joined before placeholders are applied, so any placeholders in the prefix
        // are replaced too.
        to.sendMessage(Text.chat(Text.apply(prefix() + line, placeholders)));
    }

    public void message(CommandSender to, String key) {
        message(to, key, Map.of());
    }

    /** Like message, for the long ones that are a list rather than a line. */
    public void messageLines(CommandSender to, String key, Map<String, String> placeholders) {
        // These lines get no prefix. A missing or empty list sends nothing.
        for (String line : config.yaml().getStringList("messages." + key)) {
            to.sendMessage(Text.chat(Text.apply(line, placeholders)));
        }
    }
}
