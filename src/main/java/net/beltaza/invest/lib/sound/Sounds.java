/* Plays the sounds named in a settings section, one key an occasion (deny, success, ...). */
package net.beltaza.invest.lib.sound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** The configured sounds. */
public final class Sounds {

    private final ConfigurationSection section;

    /** A null section means no sounds. */
    public Sounds(ConfigurationSection section) {
        this.section = section;
    }

    /** Plays the sound named under key to the player; a missing key plays nothing. */
    public void play(Player player, String key) {
        String sound = section == null ? null : section.getString(key);
        if (sound != null && !sound.isEmpty()) {
            player.playSound(player, sound, 1f, 1f);
        }
    }
}
