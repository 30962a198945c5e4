/* Stand-in for the Bukkit API: an online player. */
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Entity entity, String sound, float volume, float pitch);

    boolean canSee(Player player);

    Spigot spigot();

    /** Spigot's additions: chat components. */
    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
