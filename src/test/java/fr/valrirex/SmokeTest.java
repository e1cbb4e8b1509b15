package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SmokeTest extends ServerTest {
    @Test
    void enables() {
        run("join Steve op", "Steve /cc");
        assertEquals(fr.valrirex.ui.CustomCraftHolder.Screen.MENU, screen(player("Steve")));
        assertEquals("INFO CustomCraft enabled: 0 recipe(s), 0 skipped.", last(log));
    }
}
