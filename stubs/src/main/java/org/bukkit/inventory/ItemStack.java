// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy to edit and set back; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Always reports success; Bukkit returns false when the meta cannot be applied to this
        // item.
        meta = itemMeta == null || itemMeta.equals(new ItemMeta()) ? null : itemMeta.clone();
        return true;
    }

    /** The stack's own fields, as configurations write it: type, amount, and the name and lore as legacy text. */
    public Map<String, Object> serialize() {
        // Bukkit also writes a data version under "v", omits the amount when it is 1, and stores
        // the meta as its own serialized object under "meta"; here the amount is always written,
        // and the name and lore are flat legacy-text entries.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("type", type.name());
        values.put("amount", amount);
        if (meta != null && meta.displayName() != null) {
            values.put("name", LEGACY.serialize(meta.displayName()));
        }
        if (meta != null && meta.lore() != null) {
            values.put("lore", meta.lore().stream().map(LEGACY::serialize).toList());
        }
        return values;
    }

    /** The stack that {@link #serialize()} wrote; throws for an unknown type. */
    public static ItemStack deserialize(Map<String, Object> values) {
        Material material = Material.matchMaterial(String.valueOf(values.get("type")));
        if (material == null) {
            throw new IllegalArgumentException("unknown item type " + values.get("type"));
        }
        ItemStack item = new ItemStack(material, values.get("amount") instanceof Number amount ? amount.intValue() : 1);
        ItemMeta meta = item.getItemMeta();
        if (values.get("name") instanceof String name) {
            meta.displayName(LEGACY.deserialize(name));
        }
        if (values.get("lore") instanceof List<?> lore) {
            meta.lore(lore.stream().map(line -> (Component) LEGACY.deserialize(String.valueOf(line))).toList());
        }
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack that && type == that.type && amount == that.amount
                && Objects.equals(meta, that.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
