/* Rules of the lib parts: amounts as players type them, and menu layouts. */
package net.beltaza.invest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.logging.Logger;

import net.beltaza.invest.lib.economy.EconomyHook;
import net.beltaza.invest.lib.gui.MenuConfig;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PartsTest {

    @Test
    void parseAmountReadsFormatsOwnOutputAndNothingElse() {
        assertEquals("1,234,567.89", EconomyHook.format(1234567.891));
        assertEquals(1234567.89, EconomyHook.parseAmount(EconomyHook.format(1234567.891)));
        assertEquals(-500, EconomyHook.parseAmount(" -500 "));
        for (String text : new String[] { "1e3", "12abc", "1,50", "NaN", "", null }) {
            assertTrue(Double.isNaN(EconomyHook.parseAmount(text)), text);
        }
    }

    @Test
    void layoutMapsSlotsToItemsAndActions() {
        // Each layout string is one row of nine slots: 'ab c' puts a at 0 and c at 3, and ' ?a'
        // puts a at 11 (9 + 2). No action comes from b, which has none, or from ?, which has no
        // item. None comes from c either, whose material is unknown and whose item is dropped.
        MenuConfig menu = MenuConfig.load(YamlConfiguration.loadConfiguration(new StringReader("""
            title: Test
            layout: ['ab c', ' ?a']
            items:
              one: {symbol: a, material: PAPER, action: go}
              two: {symbol: b, material: BOOK}
              three: {symbol: c, material: NO_SUCH_THING, action: lost}
            """)), "layout", Logger.getAnonymousLogger());
        assertEquals(2, menu.rows());
        assertEquals(List.of(0, 11), menu.slotsOfAction("go"));
        assertEquals("go", menu.actionAt(11));
        assertNull(menu.actionAt(1));
        assertNull(menu.actionAt(3));
        assertNull(menu.actionAt(10));
        assertNull(menu.item("three"));
    }
}
