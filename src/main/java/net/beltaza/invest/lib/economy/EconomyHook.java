/*
 * Reaches the server's economy through Vault. debit and credit answer with a Booking: done when
 * the money moved, refused with the economy's reason when it said no, and neither when there was
 * nothing to ask (the player can't pay, or there is no economy). format and parseAmount write and
 * read amounts as players see and type them.
 */
package net.beltaza.invest.lib.economy;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The economy behind Vault, as the plug-in uses it. */
public final class EconomyHook {

    /** The outcome of moving money. */
    public record Booking(boolean done, boolean refused, String reason) {}

    private static final Booking NOT_ASKED = new Booking(false, false, "");

    private final Plugin plugin;
    private Economy economy;

    public EconomyHook(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Finds Vault's Economy provider through the server's services manager. */
    public void hook() {
        economy = plugin.getServer().getServicesManager().load(Economy.class);
    }

    public boolean available() {
        return economy != null;
    }

    public double balance(Player player) {
        return economy == null ? 0 : economy.getBalance(player);
    }

    /** Takes money from the player; neither done nor refused when they can't pay. */
    public Booking debit(Player player, double amount) {
        if (economy == null || !economy.has(player, amount)) {
            return NOT_ASKED;
        }
        return booking(economy.withdrawPlayer(player, amount));
    }

    /** Gives money to the player; neither done nor refused without an economy. */
    public Booking credit(Player player, double amount) {
        if (economy == null) {
            return NOT_ASKED;
        }
        return booking(economy.depositPlayer(player, amount));
    }

    private static Booking booking(EconomyResponse response) {
        if (response.transactionSuccess()) {
            return new Booking(true, false, "");
        }
        return new Booking(false, true, response.errorMessage == null ? "" : response.errorMessage);
    }

    /** An amount for players: grouped, at most two decimals, e.g. 1,500.25. */
    public static String format(double amount) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
    }

    /** Reads a typed amount, with or without grouping as format writes it; NaN when it is no number. */
    public static double parseAmount(String text) {
        String amount = text == null ? "" : text.trim();
        if (!amount.matches("[+-]?(\\d{1,3}(,\\d{3})+|\\d+)(\\.\\d+)?")) {
            return Double.NaN;
        }
        return Double.parseDouble(amount.replace(",", ""));
    }
}
