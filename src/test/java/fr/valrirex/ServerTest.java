package fr.valrirex;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.ui.CustomCraftHolder;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import paperstub.Console;
import paperstub.StubPlayer;
import paperstub.StubServer;

/** Starts CustomCraft from target/classes on the stand-in server and drives it with console lines. */
public abstract class ServerTest {
    @TempDir
    protected Path folder;
    protected StubServer server;
    protected CustomCraftPlugin plugin;
    protected Console console;
    /** What the plugin logged, as "LEVEL message". */
    protected final List<String> log = new ArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops the server and starts a new one on the same folder, as a restart does. */
    protected void restart() throws Exception {
        server.stop();
        start();
    }

    private void start() throws Exception {
        server = new StubServer(folder.toFile());
        plugin = (CustomCraftPlugin) server.loadPlugin(new File("target/classes"));
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        server.enablePlugin(plugin);
        console = new Console(server);
    }

    protected void run(String... lines) {
        for (String line : lines) {
            console.execute(line);
        }
    }

    protected StubPlayer player(String name) {
        return server.player(name);
    }

    /** The CustomCraft screen the player has open, or null. */
    protected CustomCraftHolder.Screen screen(StubPlayer player) {
        return player.getOpenInventory().getTopInventory().getHolder(false) instanceof CustomCraftHolder holder
                ? holder.screen() : null;
    }

    protected Path dataFile(String name) {
        return folder.resolve("plugins/CustomCraft/" + name);
    }

    /** A message as players see it, in the configured language. */
    protected String text(String key, String... placeholders) {
        MessageService messages = new MessageService(plugin);
        messages.reload();
        return PlainTextComponentSerializer.plainText().serialize(messages.component(key, placeholders));
    }

    protected static String last(List<String> messages) {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
