/*
 * Stand-in server: does a Paper server's part for the plug-in and no more. It loads the plug-in
 * from its jar (or, in tests, from the class path) beside stand-in Vault and PlaceholderAPI
 * plug-ins, ticks its scheduler on demand and runs console lines; what players see is printed.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import me.clip.placeholderapi.PlaceholderAPI;
import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, GlobalRegionScheduler {

    private record Registration(EventPriority priority, Listener listener, Method method, Plugin plugin) {}

    private record Service(Object provider, ServicePriority priority) {}

    /** A player who is not online: known when they joined before, also in an earlier run. */
    private record Offline(String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override
        public UUID getUniqueId() {
            return uuid(getName);
        }

        @Override
        public boolean isOnline() {
            return false;
        }
    }

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private Runnable body;
        private long due;
        private final long period;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable body, long due, long period) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final File folder;
    private final File knownFile;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, StandInPlayer> online = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> known = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> output = new ArrayList<>();
    private long now;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console> " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** A server in the folder, with Vault and PlaceholderAPI; Vault has an economy when asked for. */
    public StandInServer(File folder, boolean economy) throws IOException {
        this.folder = folder;
        this.knownFile = new File(folder, "known-players.txt");
        if (knownFile.exists()) {
            known.addAll(Files.readAllLines(knownFile.toPath()));
        }
        Bukkit.setServer(this);
        Plugin vault = builtIn("Vault");
        builtIn("PlaceholderAPI");
        if (economy) {
            register(Economy.class, new MemoryEconomy(), vault, ServicePriority.Normal);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: StandInServer PLUGIN.jar [FOLDER]");
            return;
        }
        StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "run"), true);
        server.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Prints a line, and keeps it for whoever runs the server from code. */
    void print(String line) {
        synchronized (output) {
            output.add(line);
        }
        System.out.println(line);
    }

    private List<String> taken() {
        synchronized (output) {
            List<String> lines = List.copyOf(output);
            output.clear();
            return lines;
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                }
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    private Plugin builtIn(String name) {
        JavaPlugin plugin = new JavaPlugin() {};
        plugin.init(this, new PluginDescriptionFile(name, "stand-in", ""), new File(folder, "plugins/" + name), logger(name));
        plugins.put(name, plugin);
        return plugin;
    }

    /**
     * Loads the plug-in as a server does, from its plugin.yml, and enables it; without a jar it
     * comes from the class path. Returns what was printed.
     */
    @SuppressWarnings("unchecked")
    public List<String> start(File jar) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        URL yml = loader.getResource("plugin.yml");
        if (jar != null) {
            URLClassLoader jarLoader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, loader);
            loader = jarLoader;
            yml = jarLoader.findResource("plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        String main = (String) description.get("main");
        ((Map<String, ?>) description.getOrDefault("commands", Map.of())).keySet()
            .forEach(command -> commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand()));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, spec) -> {
            // Only a default of true is read; defaults of op, not op and false, and child
            // permissions, which Bukkit honours, are not.
            if (Boolean.TRUE.equals(spec.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(description.get("version")), main),
            new File(folder, "plugins/" + name), logger(name));
        plugins.put(name, plugin);
        plugin.setEnabled(true);
        return taken();
    }

    /** Disables every plug-in, as a server does on shutdown, players still online. Returns what was printed. */
    public List<String> stop() {
        // Plug-ins are disabled in load order, so Vault and PlaceholderAPI go before the plug-in
        // that depends on them; Bukkit disables them in reverse order.
        new ArrayList<>(plugins.values()).forEach(this::disablePlugin);
        return taken();
    }

    /** Runs one console line and returns what was printed. */
    public List<String> run(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        try {
            switch (words[0]) {
                case "join" -> join(words[1], rest);
                case "quit" -> quit(words[1]);
                case "cmd" -> command(sender(words[1]), rest.trim().split(" +"), false);
                case "tab" -> command(sender(words[1]), rest.split(" ", -1), true);
                case "chat" -> chat(player(words[1]), rest);
                case "click" -> click(player(words[1]), Integer.parseInt(rest.trim()));
                case "show" -> show(player(words[1]));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "money" -> money(words[1], rest.trim());
                case "papi" -> print(PlaceholderAPI.setPlaceholders(getOfflinePlayer(words[1]), rest));
                case "stop" -> stop();
                case "" -> {}
                default -> print("Unknown action. Actions: join, quit, cmd, tab, chat, click, show, tick, money, papi, stop");
            }
        } catch (RuntimeException | InterruptedException exception) {
            print("Error: " + exception);
        }
        return taken();
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name, String permissions) {
        if (online.containsKey(name)) {
            throw new IllegalArgumentException(name + " is online already");
        }
        StandInPlayer player = new StandInPlayer(this, name, Set.of(permissions.trim().split(" +")), known.contains(name));
        known.add(name);
        try {
            Files.createDirectories(folder.toPath());
            Files.write(knownFile.toPath(), known);
        } catch (IOException exception) {
            print("Error: " + exception);
        }
        online.put(name, player);
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        StandInPlayer player = player(name);
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player));
        online.remove(name);
    }

    private void command(CommandSender sender, String[] words, boolean complete) {
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (complete) {
            // A null list from the completer is not replaced with online player names as Bukkit
            // does; here it ends in the printed error.
            print(String.join(" ", command.getTabCompleter().onTabComplete(sender, command, words[0], args)));
        } else {
            // The executor is called directly: the permission from plugin.yml is not checked, and
            // a false result prints no usage message, unlike Bukkit's PluginCommand.
            command.getExecutor().onCommand(sender, command, words[0], args);
        }
    }

    /** Chat events are fired off the main thread, as a server does. */
    private void chat(StandInPlayer player, String message) throws InterruptedException {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        Thread thread = new Thread(() -> callEvent(event), "Async Chat Thread");
        thread.start();
        thread.join();
        if (!event.isCancelled()) {
            // The message is printed as typed, in a fixed format, so a listener's changes to the
            // message, format or recipients never show, unlike on a server.
            print("<" + player.getName() + "> " + message);
        }
    }

    /** A slot past the open inventory's size lies in the player's own inventory. */
    private void click(StandInPlayer player, int slot) {
        Inventory top = player.getOpenInventory().getTopInventory();
        boolean inTop = slot < top.getSize();
        callEvent(new InventoryClickEvent(top, inTop ? top : player.own, inTop ? slot : slot - top.getSize(), player));
    }

    private void show(StandInPlayer player) {
        StandInInventory top = (StandInInventory) player.getOpenInventory().getTopInventory();
        print(player.getName() + " sees: " + ChatColor.stripColor(top.title));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null) {
                print(slot + " " + item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName())
                    + " | " + ChatColor.stripColor(String.join(" / ", item.getItemMeta().getLore())));
            }
        }
    }

    private void money(String name, String amount) {
        MemoryEconomy economy = (MemoryEconomy) load(Economy.class);
        OfflinePlayer player = getOfflinePlayer(name);
        if (!amount.isEmpty()) {
            economy.setBalance(player, Double.parseDouble(amount));
        }
        print(name + " has " + economy.getBalance(player));
    }

    /** Runs n ticks; the tasks due by each run in the order they were due. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            now++;
            List<Task> due;
            synchronized (tasks) {
                due = tasks.stream().filter(task -> task.due <= now).sorted(Comparator.comparingLong(task -> task.due)).toList();
            }
            for (Task task : due) {
                if (task.cancelled) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    task.cancelled = true;
                }
                try {
                    task.body.run();
                } catch (RuntimeException exception) {
                    print("[WARNING] Task of " + task.plugin.getName() + " failed: " + exception);
                }
            }
            synchronized (tasks) {
                tasks.removeIf(task -> task.cancelled);
            }
        }
    }

    boolean isDefault(String permission) {
        return defaultPermissions.contains(permission);
    }

    private void callEvent(Event event) {
        List<Registration> copy;
        synchronized (handlers) {
            copy = List.copyOf(handlers);
        }
        for (Registration handler : copy) {
            // ignoreCancelled is not read, so handlers still get events an earlier handler
            // cancelled, which Bukkit skips for them.
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                    + handler.plugin().getName() + ": " + (exception.getCause() == null ? exception : exception.getCause()));
            }
        }
    }

    // -- Server --

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // Only names from plugin.yml's commands are found, lower-cased; aliases and the
        // "plugin:name" form that Bukkit also registers are not.
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        return online.get(name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer player = online.get(name);
        return player != null ? player : new Offline(name, known.contains(name));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return this;
    }

    // -- PluginManager --

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        synchronized (handlers) {
            // getMethods finds public methods only, so a private @EventHandler is never
            // registered; Bukkit also scans declared methods.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler != null && method.getParameterCount() == 1) {
                    handlers.add(new Registration(handler.priority(), listener, method, plugin));
                }
            }
            handlers.sort(Comparator.comparing(Registration::priority));
        }
    }

    /** Disables the plug-in, then drops its listeners, tasks and services. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java && java.isEnabled()) {
            print("[INFO] Disabling " + plugin.getName());
            java.setEnabled(false);
        }
        synchronized (handlers) {
            // The plug-in's services stay registered, whereas Bukkit unregisters them when it
            // disables a plug-in.
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
        synchronized (tasks) {
            tasks.forEach(task -> task.cancelled |= task.plugin == plugin);
        }
    }

    // -- ServicesManager --

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        Service current = services.get(service);
        // One provider is kept per service: a later one of equal or higher priority replaces it
        // and a lower one is dropped, whereas Bukkit keeps every registration.
        if (current == null || current.priority().compareTo(priority) <= 0) {
            services.put(service, new Service(provider, priority));
        }
    }

    @Override
    public <T> T load(Class<T> service) {
        Service current = services.get(service);
        return current == null ? null : service.cast(current.provider());
    }

    // -- Schedulers --

    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, now + Math.max(1, delay), period);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    /** Folia's schedulers run on the same ticks. */
    ScheduledTask folia(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period) {
        Task task = schedule(plugin, null, delay, period);
        // Cancelling always reports CANCELLED_BY_CALLER, even for a task that already ran or was
        // cancelled, where Folia reports other states.
        ScheduledTask handle = () -> {
            task.cancel();
            return ScheduledTask.CancelledState.CANCELLED_BY_CALLER;
        };
        task.body = () -> body.accept(handle);
        return handle;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        // A period of 0 or less gives a single run and a delay below 1 is raised to 1; Folia
        // rejects both with an IllegalArgumentException.
        return folia(plugin, task, initialDelayTicks, periodTicks);
    }
}
