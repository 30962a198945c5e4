/* Stand-in for a server's player: keeps permissions and an open inventory, and prints what it is sent. */
package standin;

import java.util.Set;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final Set<String> permissions;
    private final boolean playedBefore;
    /** The player's own inventory, open whenever no other is. */
    final StandInInventory own = new StandInInventory(null, 36, "Inventory");
    private Inventory open = own;

    StandInPlayer(StandInServer server, String name, Set<String> permissions, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
        this.playedBefore = playedBefore;
    }

    private void print(String kind, String text) {
        server.print(name + kind + "> " + ChatColor.stripColor(text));
    }

    @Override
    public UUID getUniqueId() {
        return StandInServer.uuid(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    /** "op" grants every permission, "-name" takes one away; plugin.yml's defaults apply to everyone. */
    @Override
    public boolean hasPermission(String permission) {
        return !permissions.contains("-" + permission)
            && (permissions.contains("op") || permissions.contains(permission) || server.isDefault(permission));
    }

    @Override
    public void sendMessage(String message) {
        print("", message);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print(" [title]", title + " | " + subtitle);
    }

    @Override
    public void playSound(Entity entity, String sound, float volume, float pitch) {
        print(" [sound]", sound);
    }

    @Override
    public boolean canSee(Player player) {
        // Every player sees every other here; in Bukkit, canSee is false for a player hidden with
        // hidePlayer.
        return true;
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                print(position == ChatMessageType.ACTION_BAR ? " [actionbar]" : "", BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public InventoryView getOpenInventory() {
        return () -> open;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, nor an InventoryCloseEvent in closeInventory,
        // though Bukkit fires both.
        open = inventory;
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        open = own;
    }

    @Override
    public EntityScheduler getScheduler() {
        // The retired callback is ignored, so the task still runs on the next tick after the
        // player quits; Paper skips it and runs the retired callback instead.
        return (plugin, task, retired) -> server.folia(plugin, task, 1, 0);
    }
}
