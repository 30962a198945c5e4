/*
 * Answers %skinvest_<key>% requests, matching the key without regard to case. interval is answered
 * for any requester, while every other key needs an online player and reads that player's
 * InvestData from the store. Each amount comes in two forms: formatted through EconomyHook.format,
 * and a _raw form that is String.valueOf of the double, such as 1500.0.
 */
package net.beltaza.invest;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.beltaza.invest.lib.economy.EconomyHook;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion providing the %skinvest_...% placeholders.
 */
final class InvestPlaceholders extends PlaceholderExpansion {

    private final InvestPlugin plugin;

    private InvestPlaceholders(InvestPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers the expansion with PlaceholderAPI.
     *
     * @return whether the registration succeeded
     */
    static boolean register(InvestPlugin plugin) {
        // The constructor is private, so this method is the only way to create and register the
        // expansion.
        return new InvestPlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "skinvest";
    }

    @Override
    public String getAuthor() {
        return "Northwind Works";
    }

    @Override
    public String getVersion() {
        // Reports the version from the plugin's own description.
        return plugin.getDescription().getVersion();
    }

    /** Keeps the expansion registered across /papi reload. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offline, String identifier) {
        String key = identifier.toLowerCase(Locale.ROOT);

        // The payout interval does not depend on the player.
        if ("interval".equals(key)) {
            return String.valueOf(plugin.intervalSeconds());
        }

        // Player values are only available for online players.
        if (!(offline instanceof Player player) || !offline.isOnline()) return "";

        InvestData data = plugin.store().get(player.getUniqueId());
        return switch (key) {
            case "invested" -> EconomyHook.format(data.invested());
            case "invested_raw" -> String.valueOf(data.invested());
            case "income" -> EconomyHook.format(plugin.income(player, data));
            case "income_raw" -> String.valueOf(plugin.income(player, data));
            case "pending" -> EconomyHook.format(data.pending());
            case "pending_raw" -> String.valueOf(data.pending());
            case "max" -> EconomyHook.format(plugin.maxInvest(player));
            case "max_raw" -> String.valueOf(plugin.maxInvest(player));
            case "autocollect" -> String.valueOf(data.autoCollect());
            // Unknown keys return null, which PlaceholderAPI treats as an unknown placeholder.
            default -> null;
        };
    }

}
