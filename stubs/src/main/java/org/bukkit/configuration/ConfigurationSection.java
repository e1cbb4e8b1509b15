// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Values under dotted paths ("a.b.c") into nested maps. A nested map read through a path is a
 * section; maps inside lists stay plain maps.
 */
public class ConfigurationSection {
    private final Map<String, Object> values;

    public ConfigurationSection() {
        this(new LinkedHashMap<>());
    }

    protected ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    protected final Map<String, Object> values() {
        return values;
    }

    public Object get(String path) {
        Object current = values;
        // An empty path is split into one empty key and looked up like any other key, whereas
        // Bukkit returns the section itself for an empty path.
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(part);
        }
        // Every nested map reads back as a section here, even a plain Map passed to set; in Bukkit
        // such a Map stays a Map, and getConfigurationSection gives null for it until it is saved
        // and loaded again.
        return current instanceof Map<?, ?> map ? new ConfigurationSection(sectionMap(map)) : current;
    }

    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> current = values;
        for (int index = 0; index < parts.length - 1; index++) {
            if (!(current.get(parts[index]) instanceof Map<?, ?>)) {
                if (value == null) {
                    return;
                }
                current.put(parts[index], new LinkedHashMap<String, Object>());
            }
            current = sectionMap((Map<?, ?>) current.get(parts[index]));
        }
        if (value == null) {
            current.remove(parts[parts.length - 1]);
        } else {
            current.put(parts[parts.length - 1], value instanceof ConfigurationSection section ? section.values : value);
        }
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Keys of this section; deep adds every path below, sections and values alike. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof Map<?, ?> map) {
                for (String child : new ConfigurationSection(sectionMap(map)).getKeys(true)) {
                    keys.add(entry.getKey() + "." + child);
                }
            }
        }
        return keys;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        // A section at the path gives the default here, while Bukkit returns the section's
        // toString.
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }

    /** Loaded maps have string keys (YamlConfiguration turns numbers and booleans into strings). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> sectionMap(Map<?, ?> map) {
        return (Map<String, Object>) map;
    }
}
