/*
 * Supplies localized text for chat and menus. reload copies the default config and bundled
 * language files into the data folder, builds an English table from the jar resource overlaid with
 * the on-disk en.yml, then picks the configured language file or falls back to English. Each
 * lookup tries the selected table, then English, then a built-in missing-message template, applies
 * SmallCaps, fills {name} placeholders, and can turn the section-sign coded result into an
 * Adventure component. Until reload runs, both tables are empty and every lookup yields the
 * missing-message text.
 */
package fr.valrirex.i18n;

import fr.valrirex.util.SmallCaps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageService {
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Section-sign codes match the "§c" fallback template used in legacy.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final JavaPlugin plugin;
    private YamlConfiguration english = new YamlConfiguration();
    private YamlConfiguration selected = new YamlConfiguration();
    private String language = "en";

    public MessageService(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    public void reload() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        saveBundledLanguage("en");
        saveBundledLanguage("fr");

        File messagesDirectory = new File(plugin.getDataFolder(), "messages");
        // Overlaying the disk file on the jar copy means keys an admin deleted from en.yml still
        // resolve, while edited keys win.
        english = loadBundledEnglish();
        overlay(english, YamlConfiguration.loadConfiguration(
                new File(messagesDirectory, "en.yml")
        ));

        // For example "fr-FR" normalizes to "fr" and is looked up as messages/fr.yml.
        String configured = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        String normalized = normalizeLanguage(configured);
        File selectedFile = new File(messagesDirectory, normalized + ".yml");
        if (!selectedFile.isFile()) {
            plugin.getLogger().warning("Unknown CustomCraft language '" + configured
                    + "'; falling back to English.");
            normalized = DEFAULT_LANGUAGE;
            selectedFile = new File(messagesDirectory, "en.yml");
        }
        language = normalized;
        // For English the merged table is reused, so selected and english are the same object;
        // another language is loaded alone and its missing keys fall through to english in legacy.
        selected = normalized.equals(DEFAULT_LANGUAGE)
                ? english
                : YamlConfiguration.loadConfiguration(selectedFile);
    }

    public String language() {
        return language;
    }

    public String legacy(String key) {
        return legacy(key, Map.of());
    }

    public String legacy(String key, Map<String, ?> placeholders) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(placeholders, "placeholders");
        String template = selected.getString(key);
        if (template == null) {
            template = english.getString(key);
        }
        if (template == null) {
            plugin.getLogger().warning("Missing CustomCraft message key: " + key);
            // The fallback text carries a {key} placeholder, filled with the missing key unless
            // the caller already passed a "key" value.
            template = "§cMissing message: {key}";
            placeholders = withMissingKey(placeholders, key);
        }
        // Conversion runs on the template before substitution, so placeholder values are inserted
        // unconverted.
        String formatted = SmallCaps.convert(template);
        for (Map.Entry<String, ?> entry : placeholders.entrySet()) {
            // Null values become empty text; e.g. "{id}" with id mapped to "stone_axe" becomes
            // "stone_axe", and a placeholder with no matching token is ignored.
            String replacement = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            formatted = formatted.replace("{" + entry.getKey() + "}", replacement);
        }
        return formatted;
    }

    public String legacy(String key, String... keyValuePairs) {
        return legacy(key, placeholders(keyValuePairs));
    }

    public Component component(String key) {
        return component(key, Map.of());
    }

    public Component component(String key, Map<String, ?> placeholders) {
        // Italic is switched off explicitly because item names and lore render italic by default
        // in the client.
        return LEGACY.deserialize(legacy(key, placeholders))
                .decoration(TextDecoration.ITALIC, false);
    }

    public Component component(String key, String... keyValuePairs) {
        return component(key, placeholders(keyValuePairs));
    }

    public void send(CommandSender recipient, String key, String... keyValuePairs) {
        Objects.requireNonNull(recipient, "recipient");
        recipient.sendMessage(component(key, keyValuePairs));
    }

    private void saveBundledLanguage(String locale) {
        File target = new File(plugin.getDataFolder(), "messages/" + locale + ".yml");
        // An existing file is never overwritten, so admin edits survive reloads.
        if (target.isFile()) {
            return;
        }
        try {
            plugin.saveResource("messages/" + locale + ".yml", false);
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().log(Level.SEVERE,
                    "Bundled CustomCraft language is missing: " + locale, exception);
        }
    }

    private YamlConfiguration loadBundledEnglish() {
        InputStream resource = plugin.getResource("messages/en.yml");
        if (resource == null) {
            plugin.getLogger().severe("Bundled CustomCraft English messages are missing.");
            return new YamlConfiguration();
        }
        // The reader is closed by try-with-resources; an IOException here leaves English empty
        // rather than aborting reload.
        try (InputStreamReader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE,
                    "Could not close the English message resource.", exception);
            return new YamlConfiguration();
        }
    }

    private static void overlay(YamlConfiguration target, YamlConfiguration overrides) {
        // getKeys(true) lists nested paths too; sections are skipped so only leaf values are
        // copied and sibling keys in the target survive.
        for (String key : overrides.getKeys(true)) {
            if (!overrides.isConfigurationSection(key)) {
                target.set(key, overrides.get(key));
            }
        }
    }

    /**
     * Null or blank gives "en"; "pt_BR" becomes "pt"; "x1" fails the pattern and also gives "en".
     */
    private static String normalizeLanguage(String configured) {
        if (configured == null || configured.isBlank()) {
            return DEFAULT_LANGUAGE;
        }
        String normalized = configured.trim().toLowerCase(Locale.ROOT)
                .replace('-', '_');
        int separator = normalized.indexOf('_');
        if (separator >= 0) {
            normalized = normalized.substring(0, separator);
        }
        // The pattern allows two to eight lowercase letters, so the file name built from the
        // result holds letters only.
        return normalized.matches("[a-z]{2,8}") ? normalized : DEFAULT_LANGUAGE;
    }

    private static Map<String, ?> withMissingKey(Map<String, ?> placeholders, String key) {
        Map<String, Object> complete = new LinkedHashMap<>(placeholders);
        complete.putIfAbsent("key", key);
        return complete;
    }

    /**
     * Arguments alternate key, value: ("id", "a", "count", "2") gives {id=a, count=2}. An odd
     * count or a null key throws, a null value is kept and later rendered empty, and a repeated
     * key keeps its last value.
     */
    private static Map<String, Object> placeholders(String... keyValuePairs) {
        Objects.requireNonNull(keyValuePairs, "keyValuePairs");
        if (keyValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("Placeholders must be supplied as key/value pairs.");
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (int index = 0; index < keyValuePairs.length; index += 2) {
            String rawKey = Objects.requireNonNull(keyValuePairs[index],
                    "Placeholder key at index " + index);
            values.put(rawKey, keyValuePairs[index + 1]);
        }
        return values;
    }
}
