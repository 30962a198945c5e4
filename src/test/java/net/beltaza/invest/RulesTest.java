/* The rules that the jobs rest on: limits, refused payments, chat questions and damaged data. */
package net.beltaza.invest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;
import standin.MemoryEconomy;

class RulesTest extends ServerTest {

    /** An economy that refuses payments to players while told to. */
    static final class Refusing extends MemoryEconomy {
        /**
         * volatile so that a change made by the test thread is seen by the thread that calls
         * depositPlayer.
         */
        volatile boolean refuse;

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            // A refusal leaves the balance as it is and gives bank closed as the reason.
            return refuse ? new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, "bank closed")
                : super.depositPlayer(player, amount);
        }
    }

    @Test
    void maximumIsTheBestRankPlusThePersonalExtra() throws Exception {
        set("limits.max-invest", 10000);
        set("ranks.vip.max-invest", 20000);
        run("join Alice", "join Vip skinvest.rank.vip", "money Alice 30000", "money Vip 30000");
        has(run("cmd Alice invest 10001"), "Your investment may not exceed 10,000.");
        has(run("cmd console invest maxinvest Alice 500", "cmd Alice invest 10500"), "You invested 10,500.");
        has(run("cmd Vip invest 20001"), "Your investment may not exceed 20,000.");
        has(run("cmd Vip invest 15000", "cmd Vip invest 5001"), "You invested 15,000.", "Your investment may not exceed 20,000.");
    }

    @Test
    void refusedPaymentsKeepTheMoneyWhereItWas() throws Exception {
        Refusing economy = new Refusing();
        restart(economy);
        set("delete.refund-percent", 50);
        run("join Alice skinvest.autocollect", "money Alice 50000", "cmd Alice invest 50000", "cmd Alice invest", "click Alice 14");
        // While payments are refused, the 0.5 due stays pending. Once they are allowed again, the
        // next 20 ticks still pay nothing and the pending sum grows to 1.0. Clicking slot 12 then
        // collects it, and auto-collect pays 0.5 again.
        economy.refuse = true;
        has(run("tick 21", "papi Alice %skinvest_pending_raw%"), "Auto-collect of 0.5 was refused (bank closed)", "\n0.5");
        economy.refuse = false;
        String held = run("tick 20", "papi Alice %skinvest_pending_raw%");
        assertFalse(held.contains("[actionbar]"), held);
        has(held, "1.0");
        has(run("click Alice 12", "tick 20"), "You collected 1.", "Alice [actionbar]> +0.5");

        // The refund is 50 percent of 50,000, so 25,000; when it is refused, the invested sum
        // stays 50000.0.
        economy.refuse = true;
        has(run("click Alice 16", "tick", "click Alice 10", "papi Alice %skinvest_invested_raw%"),
            "The refund of 25,000 was refused (bank closed); your investment is kept.", "50000.0");
    }

    @Test
    void chatQuestionTakesConfiguredCancelWordsAndExpires() throws Exception {
        set("input.cancel-words", List.of("Stop"));
        set("input.timeout-seconds", 1);
        run("join Alice", "money Alice 5000", "cmd Alice invest", "click Alice 10", "tick", "click Alice 10", "tick");
        // Cancel words match regardless of case and surrounding spaces, and only the configured
        // list counts, so cancel is then read as a bad amount.
        has(run("chat Alice  STOP ", "tick", "show Alice"), "Cancelled.", "Amount: not chosen");
        has(run("click Alice 10", "tick", "chat Alice cancel", "tick"), "That is not a valid amount.");
        run("click Alice 10", "tick");
        // Waits well past the one-second timeout, after which 3000 is ordinary chat rather than an
        // answer.
        Thread.sleep(5_100);
        has(run("chat Alice 3000", "tick", "show Alice"), "<Alice> 3000", "Alice sees: Inventory");
    }

    @Test
    void damagedRowLoadsAsZeros() throws Exception {
        server.stop();
        // The name-based UUID of OfflinePlayer:Alice; it must match Alice's id for this row to be
        // read.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)).toString();
        Files.writeString(pluginFile("data.yml").toPath(),
            "invest:\n  " + uuid + ":\n    invested: 'abc'\n    pending: '7.5'\n    extra-max: ''\n");
        start(true, null);
        // Unreadable invested text gives 0.0, quoted numeric text still reads as 7.5, and with the
        // empty extra-max the maximum shows as 10,000,000,000.
        assertEquals("0.0 7.5 10,000,000,000", run("join Alice", "papi Alice %skinvest_invested_raw% %skinvest_pending_raw% %skinvest_max%"));
    }
}
