// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin loaded from its jar (or class folder) by the server, which calls {@link #init} first. */
public abstract class JavaPlugin implements Plugin {
    /**
     * The messages go straight to standard output as "[LEVEL] [name] message", plus any stack
     * trace, rather than through the server's logger as Bukkit's own plugin logger does.
     */
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader classLoader;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;

    /** Called by the server's loader, before onEnable. */
    public final void init(Server server, String name, File dataFolder, URLClassLoader classLoader,
                           Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.commands = commands;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringWriter text = new StringWriter();
                text.append('[').append(record.getLevel().getName()).append("] [").append(name).append("] ")
                        .append(record.getMessage()).append(System.lineSeparator());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(new PrintWriter(text));
                }
                System.out.print(text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Called by the server: enabling runs onEnable, disabling runs onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /** A command of plugin.yml, or null. */
    public final PluginCommand getCommand(String command) {
        // The name is matched exactly as plugin.yml declares it; Bukkit lower-cases it and also
        // finds aliases and the plugin-prefixed form through the server.
        return commands.get(command);
    }

    /** A file of the plugin jar, or null. */
    public final InputStream getResource(String path) {
        URL url = classLoader.findResource(path);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException exception) {
            return null;
        }
    }

    /** Copies a file of the jar into the data folder; an existing file stays unless replace is set. */
    public final void saveResource(String path, boolean replace) {
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            File target = new File(dataFolder, path);
            // An existing file is kept silently; Bukkit logs a warning that it already exists.
            if (target.exists() && !replace) {
                return;
            }
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            logger.severe("Could not save " + path + ": " + exception);
        }
    }

    public final void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public final void reloadConfig() {
        // Only the data folder's file is read; Bukkit also sets the jar's config.yml as its
        // defaults, so a key missing from the file here gets the getter's fallback instead.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public final YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
