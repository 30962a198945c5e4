/* One test for each job in JOBS.md, through the plug-in as the stand-in server loads it. */
package net.beltaza.invest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class JobsTest extends ServerTest {

    @Test
    void startsWritesItsFilesSavesOnStopAndNeedsAnEconomy() throws Exception {
        // Start-up must log both the plug-in's ready line and the name-and-version notice.
        has(started, "[INFO] [SKInvest] Invest ready.", "SKInvest 1.0.0 started.");
        // These four files exist only because the first start wrote the bundled copies into the
        // plug-in's folder.
        for (String file : new String[] { "settings.yml", "menu-invest.yml", "menu-confirm-invest.yml", "menu-confirm-delete.yml" }) {
            assertTrue(pluginFile(file).exists(), file);
        }
        // The menu is left open when the server stops, so the next check shows that stopping
        // closed it, and the data file holds the amount as a quoted string.
        run("join Alice", "money Alice 5000", "cmd Alice invest 2000", "cmd Alice invest");
        server.stop();
        has(run("show Alice"), "Alice sees: Inventory");
        has(data(), "invested: '2000.0'");

        // Started again with no economy, the plug-in logs the reason and ends disabled.
        has(start(false, null), "[SEVERE] [SKInvest] No economy plugin answered through Vault.", "Disabling SKInvest");
        assertFalse(((JavaPlugin) server.getPlugin("SKInvest")).isEnabled());
    }

    @Test
    void mainMenuShowsValuesToPlayersWithPermission() {
        // Values are shown grouped, so a balance of 2000 reads 2,000, and slot 14 is a plain pane
        // for a player without the auto-collect permission.
        has(run("join Alice", "money Alice 2000", "cmd Alice invest", "show Alice"), "Alice sees: Invest",
            "4 BOOK Your investment | Invested: 0 of 10,000,000,000 / Pending: 0 / Income: 0 every 1s / Balance: 2,000",
            "12 EMERALD Collect 0", "14 GRAY_STAINED_GLASS_PANE");
        has(run("cmd console invest"), "console> [Invest] Only players can do that.");
        // A player who joins without skinvest.use is refused before any menu opens.
        has(run("join Bob -skinvest.use", "cmd Bob invest"), "Bob> [Invest] You do not have permission.");
    }

    @Test
    void investsByCommandOrSaysWhyNot() {
        // Income here is the amount times 0.001 per payout: 5,000 gives 0.05, and the balance
        // drops from 6,000 to 1,000. The grouped input 5,000 is accepted as typed.
        has(run("join Alice", "money Alice 6000", "cmd Alice invest 5,000", "money Alice", "papi Alice %skinvest_invested_raw%"),
            "Alice> [Invest] You invested 5,000. Your income is now 0.05 per payout.", "Alice has 1000.0", "5000.0");
        has(run("cmd Alice invest abc"), "That is not a valid amount.", "Usage: /invest <amount>", "Alice [sound]> entity.villager.no");
        has(run("cmd Alice invest 500"), "You must invest at least 1,000.", "entity.villager.no");
        // With 1,000 left the player can't pay 2,000, so nothing is withdrawn and the deny sound
        // plays.
        has(run("cmd Alice invest 2000"), "You do not have 2,000.", "entity.villager.no");
    }

    @Test
    void investsThroughTheMenus() {
        // Each click that changes menus needs a tick, since the switch runs on the viewer's next
        // tick.
        run("join Alice", "money Alice 10000", "cmd Alice invest", "click Alice 10", "tick");
        has(run("click Alice 16", "tick"), "How much do you want to invest?", "Or use /invest <amount>.");
        has(run("chat Alice abc", "tick", "show Alice"), "That is not a valid amount.", "Amount: not chosen");
        run("click Alice 10", "tick", "chat Alice 3000", "tick");
        // Opening a new chat prompt and answering cancel keeps the amount chosen before, 3,000,
        // whose income is 3,000 × 0.001 = 0.03.
        has(run("click Alice 10", "tick", "chat Alice cancel", "tick", "show Alice"), "Cancelled.",
            "4 PAPER Amount: 3,000 | New income: 0.03 every 1s / Balance: 10,000");
        has(run("click Alice 16", "tick", "show Alice"), "You invested 3,000.", "Alice sees: Invest");
        has(run("click Alice 10", "tick", "click Alice 19", "tick", "show Alice"), "Alice sees: Invest");
        // Slot 19 goes back to the main menu, while slot 26 closes the menus.
        has(run("click Alice 10", "tick", "click Alice 26", "tick", "show Alice"), "Alice sees: Inventory");
    }

    @Test
    void investmentEarnsIncomeEachInterval() {
        // With a one-second interval the first payout lands on tick 21, not tick 20, and 50,000 ×
        // 0.001 = 0.5.
        run("join Alice", "money Alice 50000", "cmd Alice invest 50000", "tick 20");
        assertEquals("0.0", run("papi Alice %skinvest_pending_raw%"));
        assertEquals("0.5", run("tick", "papi Alice %skinvest_pending_raw%"));
    }

    @Test
    void collectPaysPendingOut() {
        run("join Alice", "money Alice 50000", "cmd Alice invest 50000", "tick 21", "cmd Alice invest");
        has(run("click Alice 12", "money Alice"), "You collected 0.5.", "Alice has 0.5", "entity.experience_orb.pickup");
        // Collecting moves the whole pending 0.5 to a balance of 0, which leaves nothing for a
        // second click.
        has(run("click Alice 12"), "There is nothing to collect.");
    }

    @Test
    void autoCollectPaysIncomeAtOnce() {
        run("join Alice skinvest.autocollect", "money Alice 50000", "cmd Alice invest 50000", "cmd Alice invest");
        has(run("show Alice"), "14 GRAY_DYE Auto-collect: off");
        has(run("click Alice 14", "show Alice"), "Auto-collect is on.", "14 LIME_DYE Auto-collect: on");
        // With auto-collect on, each payout goes straight to the balance with an action-bar
        // notice, and pending stays at 0.
        has(run("tick 21", "money Alice", "papi Alice %skinvest_pending_raw%"),
            "Alice [actionbar]> +0.5 from your investment", "Alice has 0.5", "0.0");
        has(run("click Alice 14"), "Auto-collect is off.");
    }

    @Test
    void deleteRefundsItsShare() throws Exception {
        set("delete.refund-percent", 25);
        // The refund is 25 percent of 10,000, which is 2,500. Deleting then sets both invested and
        // pending to 0.
        run("join Alice", "money Alice 10000", "cmd Alice invest 10000", "tick 21", "cmd Alice invest");
        has(run("click Alice 16", "tick", "show Alice"), "Delete investment?", "Refund: 2,500");
        has(run("click Alice 10", "money Alice", "papi Alice %skinvest_invested_raw% %skinvest_pending_raw%"),
            "Your investment was deleted and 2,500 refunded.", "Alice has 2500.0", "0.0 0.0");
        has(run("tick", "click Alice 16", "tick", "click Alice 10"), "You have nothing invested.");
    }

    @Test
    void ranksAndBonusesRaiseIncomeAndMaximum() {
        has(run("join Alice skinvest.rank.vip", "money Alice 50000", "cmd Alice invest 50000", "papi Alice %skinvest_max%"),
            "Your income is now 1 per payout.", "20,000,000,000");
        // A personal bonus adds to the rank's maximum: 20,000,000,000 + 1,000.
        has(run("cmd console invest maxinvest Alice 1000", "papi Alice %skinvest_max%"), "\n20,000,001,000");
    }

    @Test
    void reloadReadsSettingsClosesMenusAndRestartsTimers() throws Exception {
        run("join Alice", "money Alice 50000", "cmd Alice invest 50000", "join Bob", "cmd Alice invest");
        has(run("cmd Bob invest reload"), "Bob> [Invest] You do not have permission.");
        has(set("income.interval-seconds", 2), "console> [Invest] Settings and menus reloaded.");
        has(run("show Alice"), "Alice sees: Inventory");
        // Reloading closes the open menu and restarts the timer on a 40-tick interval, so nothing
        // is pending 21 ticks later and the first 0.5 arrives within the next 20 ticks.
        assertEquals("0.0 2", run("tick 21", "papi Alice %skinvest_pending_raw% %skinvest_interval%"));
        assertEquals("0.5", run("tick 20", "papi Alice %skinvest_pending_raw%"));
    }

    @Test
    void resetWipesOnlineAndOfflinePlayers() {
        run("join Alice", "join Bob", "money Alice 5000", "money Bob 5000", "cmd Alice invest 5000", "cmd Bob invest 5000", "quit Bob",
            "cmd console invest maxinvest Bob 500");
        // Reset clears the investment of an offline player too, but keeps the maximum bonus of 500
        // given before it.
        has(run("cmd console invest reset Alice", "cmd console invest reset Bob", "join Bob",
            "papi Alice %skinvest_invested_raw%", "papi Bob %skinvest_invested_raw% %skinvest_max%"),
            "The investment of Alice was reset.", "The investment of Bob was reset.", "0.0\n0.0 10,000,000,500");
        has(run("cmd console invest reset Nobody", "cmd console invest reset"), "No such player.", "Usage: /invest reset <player>");
    }

    @Test
    void maxInvestRaisesOrLowersThePersonalMaximum() {
        run("join Bob", "quit Bob");
        // Bonuses add up, 500 − 200 = 300, and they reach a player who was offline when they were
        // given.
        has(run("cmd console invest maxinvest Bob 500", "cmd console invest maxinvest Bob -200", "join Bob", "papi Bob %skinvest_max%"),
            "The maximum of Bob was changed by 500.", "The maximum of Bob was changed by -200.", "10,000,000,300");
        has(run("cmd console invest maxinvest Bob", "cmd console invest maxinvest Nobody 5", "cmd console invest maxinvest Bob 0"),
            "Usage: /invest maxinvest <player> <amount>", "No such player.", "That is not a valid amount.");
    }

    @Test
    void tabCompletesAmountsCancelWordsAdminWordsAndNames() {
        run("join Alice", "money Alice 5000");
        // A player is offered the minimum, 1,000, and the balance, 5,000, while the admin words go
        // only to the console.
        assertEquals("1,000 5,000", run("tab Alice invest "));
        assertEquals("reload reset maxinvest", run("tab console invest "));
        assertEquals("Alice", run("tab console invest maxinvest "));
        assertEquals("", run("tab Alice invest reset "));
        run("cmd Alice invest", "click Alice 10", "tick", "click Alice 10", "tick");
        // While a chat prompt waits for an amount, cancel is offered as well.
        assertEquals("1,000 5,000 cancel", run("tab Alice invest "));
    }

    @Test
    void placeholdersAnswerEveryKey() {
        run("join Alice", "money Alice 50000", "cmd Alice invest 50000", "tick 21");
        // After one payout on 50,000, the formatted and raw values agree at 0.5.
        assertEquals("50,000 50000.0 0.5 0.5 0.5 0.5 10,000,000,000 false 1", run("papi Alice %skinvest_invested% %skinvest_invested_raw% "
            + "%skinvest_income% %skinvest_income_raw% %skinvest_pending% %skinvest_pending_raw% %skinvest_max% %skinvest_autocollect% %skinvest_interval%"));
    }

    @Test
    void dataOutlastsQuitAndRestart() throws Exception {
        run("join Alice", "money Alice 50000", "cmd Alice invest 50000", "tick 21", "quit Alice", "tick 6000");
        // The data file holds the invested amount and the one payout made before the player quit.
        has(data(), "invested: '50000.0'", "pending: '0.5'");
        restart(null);
        // A restart reads both values back from the data file.
        assertEquals("50000.0 0.5", run("join Alice", "papi Alice %skinvest_invested_raw% %skinvest_pending_raw%"));
    }
}
