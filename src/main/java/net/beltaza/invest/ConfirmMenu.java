/*
 * Shows a confirmation menu whose layout comes from one of two menu configs, picked by Mode. Its
 * placeholders include the chosen amount and the income that amount would bring. Clicks map a slot
 * to an action, and the actions that leave set done and pass the next step to later. The
 * amount is final, so a chat answer builds a new ConfirmMenu that carries the parsed amount. A
 * cancelled or unparsable answer reopens the menu with the previous amount.
 */
package net.beltaza.invest;

import java.util.Map;

import net.beltaza.invest.lib.economy.EconomyHook;
import net.beltaza.invest.lib.gui.Menu;
import net.beltaza.invest.lib.gui.MenuConfig;
import net.beltaza.invest.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Asks the player to confirm an investment or the deletion of their investment.
 */
public final class ConfirmMenu extends Menu {

    /** Whether the question is about paying in or about leaving. */
    public enum Mode { INVEST, DELETE }

    private final InvestPlugin plugin;
    private final Mode mode;
    private final MenuConfig config;

    /** The amount chosen so far. Zero until the player answers the amount question. */
    private final double amount;

    /** Set once the player has made a choice, so further clicks are ignored. */
    private boolean done;

    public ConfirmMenu(Player viewer, InvestPlugin plugin, Mode mode) {
        this(viewer, plugin, mode, 0);
    }

    private ConfirmMenu(Player viewer, InvestPlugin plugin, Mode mode, double amount) {
        super(viewer);
        this.plugin = plugin;
        this.mode = mode;
        this.amount = amount;
        // The mode is fixed for each instance, so the config is chosen once, here.
        this.config = mode == Mode.INVEST ? plugin.confirmInvestMenu() : plugin.confirmDeleteMenu();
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
        // Delete confirmations use only the shared values. The amount and new_income keys are
        // filled in for INVEST only.
        if (mode != Mode.INVEST) return values;

        InvestData data = plugin.store().get(viewer.getUniqueId());
        String unset = plugin.confirmInvestFile().yaml().getString("unset", "");

        values.put("amount", amount > 0 ? EconomyHook.format(amount) : unset);
        // new_income is the income for what is already invested plus the chosen amount. With 1 000
        // invested and no amount chosen yet, it is the income for 1 000.
        values.put("new_income", EconomyHook.format(plugin.incomeFor(viewer, data.invested() + Math.max(0, amount))));
        return values;
    }

    @Override
    protected void draw() {
        config.render(getInventory(), values());
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (done) return;
        if (!clickedTopInventory(event)) return;

        String action = config.actionAt(event.getSlot());
        if (action == null) return;

        switch (action) {
            case "amount" -> leave(this::askAmount);
            case "confirm" -> confirm();
            case "cancel" -> leave(() -> new InvestMenu(viewer, plugin).open());
            case "close" -> leave(viewer::closeInventory);
            default -> {}
        }
    }

    /** Marks the menu as finished and schedules whatever comes next. */
    private void leave(Runnable next) {
        done = true;
        later(next);
    }

    /** Closes the menu and waits for the amount to be typed in chat. */
    private void askAmount() {
        viewer.closeInventory();

        // Tells the player about both ways to answer: chat and the command.
        plugin.messageLines(viewer, "ask-amount", values());
        plugin.messageLines(viewer, "ask-amount-command", values());

        // The handler gets null when the player typed a cancel word; any other line arrives
        // trimmed.
        plugin.prompt().ask(viewer, message -> {
            if (message == null) {
                plugin.say(viewer, "ask-cancelled");
                new ConfirmMenu(viewer, plugin, Mode.INVEST, amount).open();
                return;
            }

            double parsed = EconomyHook.parseAmount(message);
            // Non-finite results and results of zero or less are refused, and the previous amount
            // is kept.
            if (!Double.isFinite(parsed) || parsed <= 0) {
                plugin.say(viewer, "invalid-amount");
                plugin.sounds().play(viewer, "deny");
                new ConfirmMenu(viewer, plugin, Mode.INVEST, amount).open();
                return;
            }

            new ConfirmMenu(viewer, plugin, Mode.INVEST, parsed).open();
        });
    }

    private void confirm() {
        if (mode == Mode.DELETE) {
            // The deletion runs inside the click, before done is set by leave.
            plugin.delete(viewer);
            leave(() -> new InvestMenu(viewer, plugin).open());
            return;
        }

        // Confirming before an amount is chosen asks for one instead of investing.
        if (amount <= 0) {
            leave(this::askAmount);
            return;
        }

        // done stays false on this path, so the player can click again after the redraw.
        if (!plugin.invest(viewer, amount)) {
            // The investment was refused; stay on this menu and redraw it.
            refresh();
            return;
        }

        leave(() -> new InvestMenu(viewer, plugin).open());
    }
}
