/* Stand-in for the Bukkit API: the item materials that the menu files use. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, BARRIER, BOOK, CLOCK, EMERALD, GOLD_INGOT, GRAY_DYE, GRAY_STAINED_GLASS_PANE, LIME_DYE,
    LIME_WOOL, NAME_TAG, PAPER, RED_WOOL, TNT;

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that name, ignoring case and a minecraft: prefix, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
