/* One menu item as a menu file describes it: material, name, lore and the action it stands for. */
package net.beltaza.invest.lib.gui;

import java.util.List;
import java.util.Map;

import net.beltaza.invest.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A menu item's description, built into an ItemStack on each draw. */
public record ItemSpec(Material material, String name, List<String> lore, String action) {

    public ItemStack build() {
        return build(Map.of(), null, null);
    }

    /** The item with placeholders applied and colours translated; name and material replace the spec's when not null. */
    public ItemStack build(Map<String, String> values, String name, Material material) {
        ItemStack item = new ItemStack(material != null ? material : this.material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(Text.chat(Text.apply(name != null ? name : this.name, values)));
            meta.setLore(lore.stream().map(line -> Text.chat(Text.apply(line, values))).toList());
            item.setItemMeta(meta);
        }
        return item;
    }
}
