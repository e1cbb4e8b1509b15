// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration read from and written to YAML with SnakeYAML. */
public class YamlConfiguration extends ConfigurationSection {
    private static final String ITEM = ItemStack.class.getName();

    /** An unreadable or broken file is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            if (file.exists()) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, exception);
            }
        }
        return configuration;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            configuration.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load configuration from stream", exception);
        }
        return configuration;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Invalid YAML: " + exception.getMessage(), exception);
        }
        if (root != null && !(root instanceof Map<?, ?>)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        values().clear();
        if (root != null) {
            values().putAll((Map<String, Object>) loaded(root));
        }
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        // Comments in a loaded file are not kept and never written back, unlike Bukkit's
        // YamlConfiguration, which by default reads comments and saves them again.
        String text = new Yaml(new Representer(options), options).dump(written(values()));
        return values().isEmpty() ? "" : text;
    }

    /**
     * Keys that YAML read as numbers or booleans become strings, as paths are strings, and a map
     * marked {@code ==: org.bukkit.inventory.ItemStack} becomes the item, or null with a logged error.
     */
    private static Object loaded(Object value) {
        if (value instanceof List<?> list) {
            return list.stream().map(YamlConfiguration::loaded).toList();
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((key, nested) -> copy.put(String.valueOf(key), loaded(nested)));
        // Only the full ItemStack class name is rebuilt as an object; Bukkit's serialization also
        // rebuilds its other registered classes and their aliases, which this loader leaves as
        // plain maps.
        if (!ITEM.equals(copy.get("=="))) {
            return copy;
        }
        try {
            return ItemStack.deserialize(copy);
        } catch (RuntimeException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Could not deserialize " + map + ": " + exception.getMessage());
            return null;
        }
    }

    /** Items anywhere in the tree are written as maps marked with their class. */
    private static Object written(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", ITEM);
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof List<?> list) {
            return list.stream().map(YamlConfiguration::written).toList();
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<Object, Object> copy = new LinkedHashMap<>();
        map.forEach((key, nested) -> copy.put(key, written(nested)));
        return copy;
    }
}
