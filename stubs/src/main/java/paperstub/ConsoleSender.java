// Stand-in for the Paper server (not served by any registry here): runs CustomCraft from a console.
package paperstub;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

/** The server console: it holds every permission and prints what it is sent. */
public final class ConsoleSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[" + getName() + "] " + text);
    }

    /** Every message sent so far, as plain text. */
    public List<String> messages() {
        return messages;
    }
}
