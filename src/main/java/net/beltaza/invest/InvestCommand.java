/*
 * Routes /invest by its first argument. reload, reset and maxinvest need skinvest.admin and also
 * work from the console. Everything else needs skinvest.use and a player sender. With no argument
 * the main menu opens; any other word goes to investDirect, which also closes an open ChatPrompt
 * question. Tab completion offers amounts the player could invest, the cancel words while a
 * question is open, the admin words, and player names for the admin subcommands.
 */
package net.beltaza.invest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.invest.lib.economy.EconomyHook;
import net.beltaza.invest.lib.platform.Players;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /invest: opens the menu, invests a typed amount directly, and runs
 * the admin subcommands reload, reset and maxinvest.
 */
public final class InvestCommand implements CommandExecutor, TabCompleter {

    private final InvestPlugin plugin;

    public InvestCommand(InvestPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            // Admin subcommands are checked before skinvest.use, so an admin without that
            // permission can still run them.
            if (sub.equals("reload") || sub.equals("reset") || sub.equals("maxinvest")) {
                if (!sender.hasPermission("skinvest.admin")) {
                    plugin.say(sender, "no-permission");
                    return true;
                }
                return switch (sub) {
                    case "reload" -> reload(sender);
                    case "reset" -> reset(sender, args);
                    // maxinvest is the only subcommand left at this point.
                    default -> maxInvest(sender, args);
                };
            }
        }

        if (!sender.hasPermission("skinvest.use")) {
            plugin.say(sender, "no-permission");
            return true;
        }

        if (!(sender instanceof Player player)) {
            plugin.say(sender, "players-only");
            return true;
        }

        if (args.length == 0) {
            new InvestMenu(player, plugin).open();
            return true;
        }

        // A word after the command is either an amount to invest directly or
        // a cancel word for a pending chat question.
        return investDirect(player, args[0]);
    }

    /** Invests the typed amount, or cancels a pending chat question. */
    private boolean investDirect(Player player, String word) {
        // Any open chat question is dropped whatever the word is, so an amount typed here replaces
        // the chat answer.
        boolean waiting = plugin.prompt().forget(player.getUniqueId());

        // A cancel word counts as cancelling only when a question was open. Otherwise it goes on
        // to be parsed as an amount.
        if (plugin.prompt().isCancelWord(word) && waiting) {
            plugin.say(player, "ask-cancelled");
            return true;
        }

        double amount = EconomyHook.parseAmount(word);
        if (!Double.isFinite(amount) || amount <= 0) {
            plugin.say(player, "invalid-amount");
            plugin.say(player, "usage-invest");
            plugin.sounds().play(player, "deny");
            return true;
        }

        // The boolean result of invest is not used here.
        plugin.invest(player, amount);
        return true;
    }

    private boolean reload(CommandSender sender) {
        plugin.reload();
        plugin.say(sender, "reloaded");
        return true;
    }

    private boolean reset(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.say(sender, "usage-reset");
            return true;
        }
        OfflinePlayer target = find(args[1]);
        if (target == null) {
            plugin.say(sender, "player-not-found");
            return true;
        }
        plugin.store().reset(target.getUniqueId());
        // name() falls back to the typed name when the player profile has no name.
        plugin.say(sender, "reset-done", Map.of("player", name(target, args[1])));
        return true;
    }

    private boolean maxInvest(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.say(sender, "usage-maxinvest");
            return true;
        }

        OfflinePlayer target = find(args[1]);
        if (target == null) {
            plugin.say(sender, "player-not-found");
            return true;
        }

        double amount = EconomyHook.parseAmount(args[2]);
        // Negative amounts lower the bonus; zero would change nothing and is refused.
        if (!Double.isFinite(amount) || amount == 0) {
            plugin.say(sender, "invalid-amount");
            return true;
        }

        plugin.store().addExtraMax(target.getUniqueId(), amount);
        plugin.say(sender, "maxinvest-done",
                Map.of("player", name(target, args[1]), "amount", EconomyHook.format(amount)));
        return true;
    }

    /** Finds an online player by exact name first, otherwise a player who has played before. */
    private OfflinePlayer find(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        // getOfflinePlayer returns an object for any name, so hasPlayedBefore is what turns an
        // unknown name into null.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        return offline.hasPlayedBefore() ? offline : null;
    }

    private String name(OfflinePlayer player, String fallback) {
        String name = player.getName();
        return name == null ? fallback : name;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        boolean admin = sender.hasPermission("skinvest.admin");

        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            if (sender instanceof Player player && sender.hasPermission("skinvest.use")) {
                options.addAll(amountSuggestions(player));
            }
            if (admin) options.addAll(List.of("reload", "reset", "maxinvest"));
            return matching(options, args[0]);
        }

        // Past the first argument, only admins get suggestions.
        if (!admin) return List.of();

        // Player names are offered only as the second word of reset and maxinvest.
        if (args.length == 2 && (args[0].equalsIgnoreCase("reset") || args[0].equalsIgnoreCase("maxinvest"))) {
            return matching(Players.visibleNames(sender), args[1]);
        }
        return List.of();
    }

    /**
     * Amounts worth offering: the minimum investment, the most the player can
     * afford within their remaining room, and the cancel words while a chat
     * question is open.
     */
    private List<String> amountSuggestions(Player player) {
        List<String> options = new ArrayList<>();

        double minimum = plugin.minInvest();
        if (minimum > 0) options.add(EconomyHook.format(minimum));

        // The affordable amount is only offered if its formatted form still
        // parses to a valid investment.
        InvestData data = plugin.store().get(player.getUniqueId());
        // room is the part of the ceiling still unused, and affordable is the smaller of the
        // balance and room. With a ceiling of 10 000, 7 000 invested and a balance of 5 000, room
        // is 3 000 and 3 000 is offered. Once the invested amount reaches the ceiling, room is
        // zero or less and nothing is offered.
        double room = plugin.maxInvest(player) - data.invested();
        double affordable = Math.min(plugin.economy().balance(player), room);
        if (Double.isFinite(affordable) && affordable > 0) {
            String offer = EconomyHook.format(affordable);
            double expected = EconomyHook.parseAmount(offer);
            // The contains check keeps the same string from appearing twice when the affordable
            // amount formats the same as the minimum.
            if (expected >= minimum && expected > 0 && !options.contains(offer)) {
                options.add(offer);
            }
        }

        if (plugin.prompt().isWaiting(player.getUniqueId())) {
            options.addAll(plugin.prompt().cancelWords());
        }

        return options;
    }

    /** Keeps the options that start with what has been typed, ignoring case. */
    private static List<String> matching(List<String> options, String typed) {
        // An empty typed prefix matches every option.
        String want = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(want)) out.add(option);
        }
        return out;
    }
}
