/*
 * A menu file: its title, a layout of rows (one character a slot, a space an empty slot) and the
 * items that the layout's characters stand for. An unknown material or a layout character without
 * an item is logged and left empty.
 */
package net.beltaza.invest.lib.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;

/** The layout and items of a menu. */
public final class MenuConfig {

    private final String title;
    private final int rows;
    private final Map<String, ItemSpec> items;
    /** The item key in each filled slot. */
    private final Map<Integer, String> slots;

    private MenuConfig(String title, int rows, Map<String, ItemSpec> items, Map<Integer, String> slots) {
        this.title = title;
        this.rows = rows;
        this.items = items;
        this.slots = slots;
    }

    /** Reads title, the layout at layoutPath and items. */
    public static MenuConfig load(ConfigurationSection yaml, String layoutPath, Logger logger) {
        Map<String, ItemSpec> items = new LinkedHashMap<>();
        Map<Character, String> symbols = new HashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("items");
        for (String key : section == null ? List.<String>of() : section.getKeys(false)) {
            ConfigurationSection item = section.getConfigurationSection(key);
            if (item == null) {
                continue;
            }
            String symbol = item.getString("symbol", "");
            if (!symbol.isEmpty()) {
                symbols.put(symbol.charAt(0), key);
            }
            Material material = Material.matchMaterial(item.getString("material", ""));
            if (material == null) {
                logger.warning("Menu item " + key + ": unknown material " + item.getString("material", ""));
                continue;
            }
            String action = item.getString("action", "").trim();
            items.put(key, new ItemSpec(material, item.getString("name"), item.getStringList("lore"),
                action.isEmpty() ? null : action));
        }
        List<String> layout = yaml.getStringList(layoutPath);
        Map<Integer, String> slots = new TreeMap<>();
        for (int row = 0; row < layout.size(); row++) {
            String line = layout.get(row);
            for (int column = 0; column < Math.min(9, line.length()); column++) {
                char symbol = line.charAt(column);
                if (symbol == ' ') {
                    continue;
                }
                if (symbols.containsKey(symbol)) {
                    slots.put(row * 9 + column, symbols.get(symbol));
                } else {
                    logger.warning("Menu layout uses '" + symbol + "', which no item has.");
                }
            }
        }
        return new MenuConfig(yaml.getString("title", ""), Math.max(1, Math.min(6, layout.size())), items, slots);
    }

    public String title() {
        return title;
    }

    public int rows() {
        return rows;
    }

    /** Fills each slot of the layout with its item, built with these values. */
    public void render(Inventory inventory, Map<String, String> values) {
        slots.forEach((slot, key) -> {
            ItemSpec item = items.get(key);
            if (item != null && slot < inventory.getSize()) {
                inventory.setItem(slot, item.build(values, null, null));
            }
        });
    }

    /** The item under that key, or null. */
    public ItemSpec item(String name) {
        return items.get(name);
    }

    /** The slots whose item has that action. */
    public List<Integer> slotsOfAction(String action) {
        List<Integer> found = new ArrayList<>();
        slots.forEach((slot, key) -> {
            if (action.equals(actionAt(slot))) {
                found.add(slot);
            }
        });
        return found;
    }

    /** The action of the item in that slot, or null where none. */
    public String actionAt(int slot) {
        ItemSpec item = items.get(slots.get(slot));
        return item == null ? null : item.action();
    }
}
