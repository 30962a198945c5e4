/*
 * Text for players: & colour codes turned into the server's, {key} placeholders filled in, and
 * lines sent to the action bar the Spigot way.
 */
package net.beltaza.invest.lib.text;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/** Colours and placeholders. */
public final class Text {

    private Text() {}

    /** Turns &amp; colour codes into the server's. */
    public static String chat(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    /** Replaces each {key} with its value; null text gives "". */
    public static String apply(String text, Map<String, String> values) {
        if (text == null) {
            return "";
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            text = text.replace("{" + value.getKey() + "}", value.getValue());
        }
        return text;
    }

    /** Sends the coloured text to the player's action bar. */
    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(chat(text)));
    }
}
