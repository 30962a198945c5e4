/*
 * Builds the main menu from plugin.investMenu(). Its placeholders are the plugin's shared values
 * plus a status text read through investMenuFile. After the config renders every item, draw
 * rewrites the autocollect slots. They show filler when mayAutoCollect is false, and otherwise the
 * toggle, built with the material-on material while auto-collect is on. Clicks map a slot to an
 * action. collect and autocollect act at once and redraw this menu, while invest, delete and close
 * go through later.
 */
package net.beltaza.invest;

import java.util.Locale;
import java.util.Map;

import net.beltaza.invest.lib.gui.ItemSpec;
import net.beltaza.invest.lib.gui.Menu;
import net.beltaza.invest.lib.gui.MenuConfig;
import net.beltaza.invest.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The main Invest menu: invest, delete, collect and the auto-collect toggle.
 */
public final class InvestMenu extends Menu {

    private final InvestPlugin plugin;
    private final MenuConfig config;

    public InvestMenu(Player viewer, InvestPlugin plugin) {
        super(viewer);
        this.plugin = plugin;
        this.config = plugin.investMenu();
    }

    @Override
    protected String title() {
        return Text.apply(config.title(), values());
    }

    @Override
    protected int rows() {
        return config.rows();
    }

    private Map<String, String> values() {
        Map<String, String> values = plugin.values(viewer);
        boolean on = plugin.store().get(viewer.getUniqueId()).autoCollect();

        values.put("status", plugin.investMenuFile().yaml().getString(
                on ? "status.switched-on" : "status.switched-off", ""));
        return values;
    }

    @Override
    protected void draw() {
        Map<String, String> values = values();
        // Rendering first and then overwriting the autocollect slots lets the toggle or filler
        // replace whatever the config put there.
        config.render(getInventory(), values);

        // Players who may not auto-collect get filler instead of the toggle.
        if (!plugin.mayAutoCollect(viewer)) {
            hide("autocollect");
        } else {
            drawToggle(values);
        }
    }

    /**
     * Draws the toggle, using the material-on material while auto-collect
     * is switched on.
     */
    private void drawToggle(Map<String, String> values) {
        ItemSpec spec = config.item("autocollect");
        if (spec == null) return;

        Material override = plugin.store().get(viewer.getUniqueId()).autoCollect()
                ? onMaterial() : null;

        for (int slot : config.slotsOfAction("autocollect")) {
            // Slots outside the inventory are skipped rather than written.
            if (slot < 0 || slot >= getInventory().getSize()) continue;
            getInventory().setItem(slot, spec.build(values, null, override));
        }
    }

    /**
     * The material-on setting of the first item whose action is autocollect,
     * or null if it is missing or not a known material.
     */
    private Material onMaterial() {
        var items = plugin.investMenuFile().yaml().getConfigurationSection("items");
        if (items == null) return null;

        // Only the first item whose action is autocollect is consulted. A blank material-on there
        // ends the search with null, even if later items match too.
        for (String name : items.getKeys(false)) {
            var section = items.getConfigurationSection(name);
            if (section == null) continue;
            if (!"autocollect".equalsIgnoreCase(section.getString("action", ""))) continue;

            String raw = section.getString("material-on", "");
            if (raw == null || raw.isEmpty()) return null;
            try {
                // The name is trimmed and upper-cased, so " diamond_block " resolves to
                // DIAMOND_BLOCK.
                return Material.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // Logged on every draw while auto-collect is on and the name stays unknown.
                plugin.getLogger().warning("menu-invest.yml: material-on names "
                        + raw + ", which this server does not have.");
                return null;
            }
        }
        return null;
    }

    /** Fills the slots of an action with the filler item. */
    private void hide(String action) {
        ItemSpec filler = config.item("filler");
        for (int slot : config.slotsOfAction(action)) {
            if (slot < 0 || slot >= getInventory().getSize()) continue;
            // A missing filler item also leaves the slot empty.
            ItemStack item = filler == null ? null : filler.build();
            // An air filler leaves the slot empty.
            getInventory().setItem(slot, item == null || item.getType().isAir() ? null : item);
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Only clicks in the menu itself count.
        if (!clickedTopInventory(event)) return;

        String action = config.actionAt(event.getSlot());
        if (action == null) return;

        switch (action) {
            case "invest" -> later(() -> new ConfirmMenu(viewer, plugin, ConfirmMenu.Mode.INVEST).open());
            case "delete" -> later(() -> new ConfirmMenu(viewer, plugin, ConfirmMenu.Mode.DELETE).open());
            case "collect" -> {
                // The menu stays open and is redrawn so that the new amounts and status show at
                // once.
                plugin.collect(viewer);
                refresh();
            }
            case "autocollect" -> {
                plugin.toggleAutoCollect(viewer);
                refresh();
            }
            case "refresh" -> refresh();
            case "close" -> later(viewer::closeInventory);
            default -> {}
        }
    }
}
