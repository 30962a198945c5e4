/*
 * Runs a savings-interest feature: players move money into an investment, and each timer tick adds
 * income to a pending balance or, with auto-collect, pays it out at once. start loads the three
 * menu files, builds storage and the store, caches settings, registers the chat prompt, listeners
 * and command, warms the cache for online players and starts the income and save timers. stop
 * closes menus, cancels timers, saves everything and closes storage, and reload repeats the
 * settings steps before restarting the timers. Cached config values drive the income, limit and
 * refund formulas, and rank permissions can raise per-add and max-invest.
 */
package net.beltaza.invest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.invest.lib.config.ConfigFile;
import net.beltaza.invest.lib.economy.EconomyHook;
import net.beltaza.invest.lib.gui.MenuConfig;
import net.beltaza.invest.lib.gui.MenuListener;
import net.beltaza.invest.lib.gui.Menus;
import net.beltaza.invest.lib.platform.Scheduler;
import net.beltaza.invest.lib.sound.Sounds;
import net.beltaza.invest.lib.storage.Storage;
import net.beltaza.invest.lib.storage.StorageFactory;
import net.beltaza.invest.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** The Skinvest plugin - an interest model: your savings earn money for you. */
public final class InvestPlugin extends InvestBase implements Listener {

    private Storage storage;
    private InvestStore store;
    private ChatPrompt prompt;
    private Sounds sounds;

    private ConfigFile investMenuFile;
    private ConfigFile confirmInvestFile;
    private ConfigFile confirmDeleteFile;
    private MenuConfig investMenu;
    private MenuConfig confirmInvestMenu;
    private MenuConfig confirmDeleteMenu;

    /**
     * Income per tick is invested divided by per, times per-add; applySettings keeps per at least
     * 1, so the division never uses zero or a negative divisor.
     */
    private double per;
    private double perAdd;
    private int intervalSeconds;
    private double minInvest;
    private double maxInvest;
    private double refundPercent;
    private boolean ranksEnabled;
    private boolean autoCollectNeedsPermission;

    /**
     * Timer handles kept so stopTimers can cancel them before reload starts new ones.
     */
    private Scheduler.Task incomeTask;
    private Scheduler.Task saveTask;
    /**
     * Players whose auto-collect is paused after a credit failed. award fills it, and collect,
     * toggleAutoCollect and onQuit clear it. It is a concurrent set because award runs from tasks
     * queued through Scheduler.atEntity.
     */
    private final Set<UUID> autoCollectHeld = ConcurrentHashMap.newKeySet();

    @Override
    protected void start() {
        // The menu files must be loaded before applySettings turns their yaml into MenuConfig
        // objects.
        this.investMenuFile = new ConfigFile(this, "menu-invest.yml").load(true);
        this.confirmInvestFile = new ConfigFile(this, "menu-confirm-invest.yml").load(true);
        this.confirmDeleteFile = new ConfigFile(this, "menu-confirm-delete.yml").load(true);

        // applySettings has to run before the listener setup below, because it creates the Sounds
        // instance that MenuListener.useSounds receives.
        this.storage = StorageFactory.create(this, config().yaml().getConfigurationSection("storage"));
        this.store = new InvestStore(storage);
        applySettings();

        this.prompt = new ChatPrompt(this);
        configurePrompt();
        getServer().getPluginManager().registerEvents(prompt, this);
        getServer().getPluginManager().registerEvents(this, this);
        MenuListener.useSounds(this, sounds);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);

        InvestCommand command = new InvestCommand(this);
        // Bukkit returns null from getCommand when the command is not declared in plugin.yml, so
        // the plugin only warns and keeps running without the command.
        if (getCommand("invest") == null) {
            getLogger().warning("Command /invest is missing from plugin.yml.");
        } else {
            getCommand("invest").setExecutor(command);
            getCommand("invest").setTabCompleter(command);
        }
        // Loads data for players already online when the plugin starts, so they are cached before
        // the first tick.
        for (Player player : Bukkit.getOnlinePlayers()) {
            store.get(player.getUniqueId());
        }
        startTimers();
        // Placeholders are registered only when PlaceholderAPI is installed.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            InvestPlaceholders.register(this);
        }
        getLogger().info("Invest ready" + (Scheduler.folia() ? " (Folia)" : "") + ".");
    }

    @Override
    protected void stop() {
        // Open invest and confirm menus are closed first, so none stays open after the final save
        // and the storage close.
        Menus.closeAll(this, holder -> holder instanceof InvestMenu || holder instanceof ConfirmMenu);
        stopTimers();
        // The null checks cover a start that failed before the store or storage was built.
        if (store != null) {
            store.saveAll();
        }
        if (storage != null) {
            storage.close();
        }
    }

    /** Reads values from the plugin config and the menu files. */
    private void applySettings() {
        YamlConfiguration yaml = config().yaml();
        // The default per is 100,000. Math.max keeps it at least 1.
        this.per = Math.max(1, yaml.getDouble("income.per", 100_000));
        this.perAdd = yaml.getDouble("income.per-add", 1);
        // The interval is at least one second, so the timer period is never zero ticks.
        this.intervalSeconds = Math.max(1, yaml.getInt("income.interval-seconds", 1));
        this.minInvest = Math.max(0, yaml.getDouble("limits.min-invest", 1_000));
        this.maxInvest = Math.max(0, yaml.getDouble("limits.max-invest", 10_000_000_000d));
        // The refund percent is clamped to 0 through 100, so a configured 150 becomes 100 and -5
        // becomes 0.
        this.refundPercent = Math.min(100, Math.max(0, yaml.getDouble("delete.refund-percent", 0)));
        this.ranksEnabled = yaml.getBoolean("ranks.enabled", true);
        this.autoCollectNeedsPermission = yaml.getBoolean("auto-collect.permission-required", true);
        this.sounds = new Sounds(yaml.getConfigurationSection("sounds"));
        this.investMenu = MenuConfig.load(investMenuFile.yaml(), "menu.layout", getLogger());
        this.confirmInvestMenu = MenuConfig.load(confirmInvestFile.yaml(), "menu.layout", getLogger());
        this.confirmDeleteMenu = MenuConfig.load(confirmDeleteFile.yaml(), "menu.layout", getLogger());
    }

    /** Hands the current <code>input.*</code> settings to the chat prompt. */
    private void configurePrompt() {
        prompt.configure(
            config().yaml().getStringList("input.cancel-words"),
            config().yaml().getInt("input.timeout-seconds", 60));
    }

    /** Re-reads config values, menus and sounds. */
    public void reload() {
        // Menus are closed before the menu files are re-read, so none keeps running on the old
        // layouts.
        Menus.closeAll(this,
            holder -> holder instanceof InvestMenu || holder instanceof ConfirmMenu);
        config().load(true);
        investMenuFile.load(true);
        confirmInvestFile.load(true);
        confirmDeleteFile.load(true);
        applySettings();
        configurePrompt();
        MenuListener.useSounds(this, sounds);
        // startTimers cancels the running tasks first, so a changed interval or save period takes
        // effect without duplicate timers.
        startTimers();
    }

    private void startTimers() {
        stopTimers();
        // 20 ticks per second: an interval of 5 seconds gives 100 ticks, which is used both as the
        // first delay and as the period.
        long intervalTicks = intervalSeconds * 20L;
        this.incomeTask = Scheduler.timer(this, this::tick, intervalTicks, intervalTicks);
        // The save period has a floor of 30 seconds: a setting of 10 gives 600 ticks, and the
        // default 300 gives 6000 ticks.
        long saveTicks = Math.max(30, config().yaml().getInt("data.save-interval-seconds", 300)) * 20L;
        this.saveTask = Scheduler.timer(this, () -> store.saveAll(), saveTicks, saveTicks);
    }

    private void stopTimers() {
        for (Scheduler.Task task : new Scheduler.Task[] { incomeTask, saveTask }) {
            if (task != null) {
                task.cancel();
            }
        }
        this.incomeTask = null;
        this.saveTask = null;
    }

    /** One income tick for every online player. */
    private void tick() {
        // Each player's award is queued through Scheduler.atEntity for that player rather than run
        // inside this loop.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Scheduler.atEntity(this, player, () -> award(player));
        }
    }

    private void award(Player player) {
        InvestData data = store.get(player.getUniqueId());
        // Players with nothing invested are skipped. So is zero income, for example when the best
        // per-add is 0.
        if (data.invested() <= 0) {
            return;
        }
        double income = income(player, data);
        if (income <= 0) {
            return;
        }
        // Auto-collect needs three things: the stored flag, permission when one is required, and
        // no current hold. On a completed credit the income is paid directly and never reaches
        // pending.
        if (data.autoCollect() && mayAutoCollect(player)
            && !autoCollectHeld.contains(player.getUniqueId())) {
            EconomyHook.Booking booking = economy().credit(player, income);
            if (booking.done()) {
                notifyIncome(player, income);
                return;
            }
            // Stop auto-collecting until the player collects, toggles or rejoins;
            // the income goes to pending meanwhile.
            autoCollectHeld.add(player.getUniqueId());
            // Only a refusal gets a message. A booking that is neither done nor refused still sets
            // the hold, and the income falls through to pending.
            if (booking.refused()) {
                message(player, "autocollect-refused", Map.of(
                    "amount", EconomyHook.format(income),
                    "reason", booking.reason()));
            }
        }
        // Reached when auto-collect is off, not permitted, held, or has just failed. The new
        // pending is persisted by the next save timer or action.
        data.addPending(income);
    }

    // -- Income --

    /** Income per tick for the provided invested amount. */
    public double income(Player player, InvestData data) {
        return incomeFor(player, data.invested());
    }

    /** Income per tick for any invested amount. */
    public double incomeFor(Player player, double invested) {
        // Example: invested 1,000,000, per 100,000 and per-add 1.5 give 15 per tick. A negative
        // invested amount counts as 0.
        return Math.max(0d, invested) / per * perAddOf(player);
    }

    /** Income per tick for a player. */
    public double income(Player player) {
        return income(player, store.get(player.getUniqueId()));
    }

    /** The best <code>per-add</code> value the player qualifies for. */
    private double perAddOf(Player player) {
        return best(player, "per-add", perAdd);
    }

    /** The maximum amount the player may have invested. */
    public double maxInvest(Player player) {
        // Rank max-invest plus the player's personal extraMax: a rank value of 5,000,000 and an
        // extra of 1,000,000 allow 6,000,000.
        return best(player, "max-invest", maxInvest) + store.get(player.getUniqueId()).extraMax();
    }

    /** Highest value of a setting among the ranks the player has permission for. */
    private double best(Player player, String key, double fallback) {
        // Returns the plain config value when ranks are disabled or there is no ranks section.
        if (!ranksEnabled) {
            return fallback;
        }
        ConfigurationSection section = config().yaml().getConfigurationSection("ranks");
        if (section == null) {
            return fallback;
        }
        double best = fallback;
        // Each child key of ranks is a rank that applies only with permission skinvest.rank.<key>.
        // A rank without the setting yields the fallback, so ranks can only raise the value.
        // Example: fallback 1, vip 2, mvp 3, with both permissions, gives 3.
        for (String rankName : section.getKeys(false)) {
            ConfigurationSection rank = section.getConfigurationSection(rankName);
            if (rank == null || !player.hasPermission("skinvest.rank." + rankName)) {
                continue;
            }
            best = Math.max(best, rank.getDouble(key, fallback));
        }
        return best;
    }

    // -- Actions --

    /** Tells the player about an income booking. */
    private void notifyIncome(Player player, double amount) {
        Map<String, String> values = Map.of("amount", EconomyHook.format(amount));
        YamlConfiguration yaml = config().yaml();
        // The action bar is on by default; the chat and title notices are off unless enabled.
        if (yaml.getBoolean("notify.actionbar.enabled", true)) {
            Text.actionBar(player, Text.apply(yaml.getString("notify.actionbar.text", ""), values));
        }
        if (yaml.getBoolean("notify.chat.enabled", false)) {
            player.sendMessage(Text.chat(Text.apply(yaml.getString("notify.chat.text", ""), values)));
        }
        if (yaml.getBoolean("notify.title.enabled", false)) {
            // Title timing: fade-in 0, stay 20 ticks, fade-out 10 ticks.
            player.sendTitle(
                Text.chat(Text.apply(yaml.getString("notify.title.text", ""), values)),
                Text.chat(Text.apply(yaml.getString("notify.title.subtitle", ""), values)),
                0, 20, 10);
        }
    }

    /** Moves money into the investment. */
    public boolean invest(Player player, double amount) {
        InvestData data = store.get(player.getUniqueId());
        // Rejects NaN, infinity, zero and negative amounts before any limit is compared.
        if (!Double.isFinite(amount) || amount <= 0) {
            message(player, "invalid-amount");
            sounds.play(player, "deny");
            return false;
        }
        if (amount < minInvest) {
            message(player, "below-minimum", Map.of("min", EconomyHook.format(minInvest)));
            sounds.play(player, "deny");
            return false;
        }
        double max = maxInvest(player);
        // The limit covers the total after investing: invested 9,000 plus 2,000 against a max of
        // 10,000 is refused.
        if (data.invested() + amount > max) {
            message(player, "above-maximum", Map.of("max", EconomyHook.format(max)));
            sounds.play(player, "deny");
            return false;
        }
        // Money is debited before the investment grows, and any failed debit leaves the data
        // unchanged. A refusal reports its reason; any other failure is shown as not enough money.
        EconomyHook.Booking booking = economy().debit(player, amount);
        if (!booking.done()) {
            if (booking.refused()) {
                message(player, "economy-refused", Map.of("reason", booking.reason()));
            } else {
                message(player, "not-enough-money", Map.of("amount", EconomyHook.format(amount)));
            }
            sounds.play(player, "deny");
            return false;
        }
        // The new total is saved right away rather than waiting for the save timer.
        data.setInvested(data.invested() + amount);
        store.save(player.getUniqueId());
        message(player, "invested", Map.of(
            "amount", EconomyHook.format(amount),
            "income", EconomyHook.format(income(player, data))));
        sounds.play(player, "success");
        return true;
    }

    /** Pays out everything the investment has earned so far. */
    public void collect(Player player) {
        InvestData data = store.get(player.getUniqueId());
        // The pending value read here is the amount credited, and it is reset to 0 only after the
        // credit completes.
        double pending = data.pending();
        if (pending <= 0) {
            message(player, "nothing-to-collect");
            sounds.play(player, "deny");
            return;
        }
        EconomyHook.Booking booking = economy().credit(player, pending);
        if (!booking.done()) {
            if (booking.refused()) {
                message(player, "economy-refused", Map.of("reason", booking.reason()));
            } else {
                message(player, "no-economy");
            }
            sounds.play(player, "deny");
            return;
        }
        data.setPending(0);
        store.save(player.getUniqueId());
        // A successful collect lifts any auto-collect hold.
        autoCollectHeld.remove(player.getUniqueId());
        message(player, "collected", Map.of("amount", EconomyHook.format(pending)));
        sounds.play(player, "collect");
    }

    /** Empties the investment, refunding the configured percentage. */
    public void delete(Player player) {
        InvestData data = store.get(player.getUniqueId());
        if (data.invested() <= 0) {
            message(player, "nothing-to-delete");
            sounds.play(player, "deny");
            return;
        }
        // Example: 50,000 invested at 25 percent refunds 12,500. At 0 percent the refund is 0 and
        // the economy is never called.
        double refund = data.invested() * refundPercent / 100d;
        boolean paid = false;
        if (refund > 0) {
            EconomyHook.Booking booking = economy().credit(player, refund);
            // A refusal returns before anything is cleared, so the investment stays intact.
            if (booking.refused()) {
                // Report the held refund instead of claiming the investment was deleted.
                message(player, "delete-refused", Map.of(
                    "amount", EconomyHook.format(refund),
                    "reason", booking.reason()));
                sounds.play(player, "deny");
                return;
            }
            // paid only chooses the message: a booking that is neither done nor refused still lets
            // the deletion go ahead.
            paid = booking.done();
        }
        // Pending is cleared along with the investment, so uncollected income is dropped, not
        // paid.
        data.setInvested(0);
        data.setPending(0);
        store.save(player.getUniqueId());
        if (paid) {
            message(player, "deleted-refund", Map.of("amount", EconomyHook.format(refund)));
        } else {
            message(player, "deleted");
        }
        sounds.play(player, "success");
    }

    /** Switches automatic collection on or off. */
    public void toggleAutoCollect(Player player) {
        if (!mayAutoCollect(player)) {
            message(player, "autocollect-denied");
            sounds.play(player, "deny");
            return;
        }
        InvestData data = store.get(player.getUniqueId());
        // The flag is flipped and saved, and the hold is cleared, so enabling auto-collect again
        // tries crediting on the next tick.
        data.setAutoCollect(!data.autoCollect());
        store.save(player.getUniqueId());
        autoCollectHeld.remove(player.getUniqueId());
        message(player, data.autoCollect() ? "autocollect-on" : "autocollect-off");
        sounds.play(player, "click");
    }

    /** Whether the player may use automatic collection. */
    public boolean mayAutoCollect(Player player) {
        // When permission-required is false, every player may auto-collect.
        return !autoCollectNeedsPermission || player.hasPermission("skinvest.autocollect");
    }

    // -- Listeners --

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Loads the player's data on join, so it is cached before their first tick.
        store.get(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // On quit the pending chat prompt is dropped, the entry is saved and evicted, and the hold
        // is cleared, so a rejoin starts with auto-collect active again.
        prompt.forget(event.getPlayer().getUniqueId());
        store.unload(event.getPlayer().getUniqueId());
        autoCollectHeld.remove(event.getPlayer().getUniqueId());
    }

    // -- Accessors --

    public InvestStore store() {
        return store;
    }

    public ChatPrompt prompt() {
        return prompt;
    }

    public Sounds sounds() {
        return sounds;
    }

    public MenuConfig investMenu() {
        return investMenu;
    }

    public MenuConfig confirmInvestMenu() {
        return confirmInvestMenu;
    }

    public MenuConfig confirmDeleteMenu() {
        return confirmDeleteMenu;
    }

    public ConfigFile investMenuFile() {
        return investMenuFile;
    }

    public ConfigFile confirmInvestFile() {
        return confirmInvestFile;
    }

    public ConfigFile confirmDeleteFile() {
        return confirmDeleteFile;
    }

    public double minInvest() {
        return minInvest;
    }

    public int intervalSeconds() {
        return intervalSeconds;
    }

    public double refundPercent() {
        return refundPercent;
    }

    /** Placeholder values for a player's investment. */
    public Map<String, String> values(Player player) {
        // Builds the placeholder values from the same formulas the actions use, for example refund
        // matches delete.
        InvestData data = store.get(player.getUniqueId());
        Map<String, String> values = new HashMap<>();
        values.put("player", player.getName());
        values.put("invested", EconomyHook.format(data.invested()));
        values.put("pending", EconomyHook.format(data.pending()));
        values.put("max", EconomyHook.format(maxInvest(player)));
        values.put("min", EconomyHook.format(minInvest));
        values.put("income", EconomyHook.format(income(player, data)));
        values.put("interval", String.valueOf(intervalSeconds));
        // The balance is queried from the economy on every call.
        values.put("balance", EconomyHook.format(economy().balance(player)));
        // room is never negative: a max of 10,000 with 12,000 invested gives 0.
        values.put("room", EconomyHook.format(Math.max(0, maxInvest(player) - data.invested())));
        values.put("refund", EconomyHook.format(data.invested() * refundPercent / 100d));
        return values;
    }

    /** Sends a configured message to a sender. */
    public void say(CommandSender sender, String key) {
        message(sender, key);
    }

    /** Sends a configured message with values to a sender. */
    public void say(CommandSender sender, String key, Map<String, String> values) {
        message(sender, key, values);
    }
}
