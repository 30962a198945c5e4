/*
 * Holds at most one open chat question per player, keyed by UUID, and answers it from the first
 * line that player chats before the deadline. A caller registers a handler with ask. onChat
 * removes the entry, cancels the line and runs the handler through Scheduler.atEntity, passing
 * null when the line is a cancel word. An entry leaves the map through forget, onQuit, or the next
 * chat line, whether or not that line came in time.
 */
package net.beltaza.invest;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.beltaza.invest.lib.platform.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Waits for a player's next chat line and hands it to whoever asked for it.
 *
 * <p>A line that answers a pending question is cancelled, so it is never
 * broadcast to the server.
 */
public final class ChatPrompt implements Listener {

    private final Plugin plugin;

    /** One question being asked of one player, and where to send the answer. */
    private record Pending(Consumer<String> handler, long expiresAt) {}

    /**
     * A concurrent map, because onChat runs on the async chat thread while ask, forget and onQuit
     * are called from other threads.
     */
    private final Map<UUID, Pending> waiting = new ConcurrentHashMap<>();
    private List<String> cancelWords = List.of("cancel");
    private long timeoutMillis = 60_000;

    public ChatPrompt(Plugin plugin) {
        this.plugin = plugin;
    }

    public void configure(List<String> words, int timeoutSeconds) {
        // Stored lower-cased so that isCancelWord can compare against a lower-cased message.
        cancelWords = words.stream().map(word -> word.toLowerCase(Locale.ROOT)).toList();
        // The timeout never drops below five seconds: 2 becomes 5 000 ms and 90 becomes 90 000 ms.
        // Only questions asked after this call use the new value.
        timeoutMillis = Math.max(5, timeoutSeconds) * 1_000L;
    }

    /**
     * Waits in the player's name for the line they type next. The consumer
     * receives the trimmed message, or null if they answered with a cancel word.
     */
    public void ask(Player player, Consumer<String> handler) {
        // A second question for the same player replaces the first, and the first handler is then
        // never called.
        waiting.put(player.getUniqueId(), new Pending(handler, System.currentTimeMillis() + timeoutMillis));
    }

    /** Drops whatever the player was waiting to answer. */
    public boolean forget(UUID player) {
        // Returns true even for an entry whose deadline has passed, since the map keeps it until
        // it is answered or removed.
        return waiting.remove(player) != null;
    }

    /** Whether the message is one of the configured cancel words, ignoring case and surrounding spaces. */
    public boolean isCancelWord(String message) {
        return message != null && cancelWords.contains(message.trim().toLowerCase(Locale.ROOT));
    }

    /** The words that get a player out of the question, for display. */
    public List<String> cancelWords() {
        return cancelWords;
    }

    public boolean isWaiting(UUID player) {
        Pending pending = waiting.get(player);
        // An expired entry stays in the map but counts as not waiting.
        return pending != null && System.currentTimeMillis() <= pending.expiresAt();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Removing before the deadline check gives each question one line at most. An expired
        // entry is dropped here, and the line is chatted normally.
        Pending pending = waiting.remove(id);
        if (pending == null) return;
        if (System.currentTimeMillis() > pending.expiresAt()) return;

        // The question was asked, so the line must not also be broadcast.
        event.setCancelled(true);

        String message = event.getMessage().trim();
        boolean cancelled = isCancelWord(message);

        // The chat event is async; the answer is handled on the player's own thread.
        try {
            // If scheduling throws, the handler never runs and the question is already gone.
            Scheduler.atEntity(plugin, event.getPlayer(), () -> pending.handler().accept(cancelled ? null : message));
        } catch (RuntimeException exception) {
            plugin.getLogger().fine("Invest answer dropped: " + exception);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        waiting.remove(event.getPlayer().getUniqueId());
    }
}
