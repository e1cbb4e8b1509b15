package fr.valrirex.util;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Menu items. Names and lore arrive as legacy section-sign text from MessageService. */
public final class ItemUtil {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private ItemUtil() {
    }

    public static ItemStack simple(Material material, String name, String... lore) {
        return withName(new ItemStack(material), name, lore);
    }

    /** Works on a copy, so an icon made from a stored result leaves the result unchanged. */
    public static ItemStack withName(ItemStack item, String name, String... lore) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        meta.displayName(text(name));
        meta.lore(lore.length == 0 ? null : Arrays.stream(lore).map(ItemUtil::text).toList());
        copy.setItemMeta(meta);
        return copy;
    }

    /** Every slot gets an unnamed item of the material. */
    public static void fill(Inventory inventory, Material material) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, simple(material, " "));
        }
    }

    /** The top and bottom rows and the left and right columns. */
    public static void frame(Inventory inventory, Material material) {
        int rows = inventory.getSize() / 9;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == rows - 1 || column == 0 || column == 8) {
                inventory.setItem(slot, simple(material, " "));
            }
        }
    }

    /** Item names and lore show in italics unless this is turned off. */
    private static Component text(String legacy) {
        return LEGACY.deserialize(legacy).decoration(TextDecoration.ITALIC, false);
    }
}
