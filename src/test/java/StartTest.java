/*
 * Starts the game from nothing and steps through the logo, the sound prompt (declined with -7) and
 * the title to the main menu, checking how the title cursor moves and wraps.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoTitleAndMainMenuWithWrappingCursor() throws Exception {
        Emu.start();
        assertEquals(1, Emu.waitState(20000, 1));
        Emu.press(-7);
        assertFalse((Boolean) Emu.get("enableSound"));
        assertEquals(2, Emu.waitState(20000, 2));
        Emu.press(-5);
        assertEquals(3, Emu.waitState(10000, 3));
        assertEquals(0, Emu.num("titleCursor"));
        Emu.press(-1);
        assertEquals(6, Emu.num("titleCursor"));
        // From row 6, down wraps to 0, key 56 and down take it to 2, and key 50 then moves it up
        // to 1.
        Emu.press(-2);
        Emu.press(56);
        Emu.press(-2);
        assertEquals(2, Emu.num("titleCursor"));
        Emu.press(50);
        assertEquals(1, Emu.num("titleCursor"));
        assertNotNull(Emu.paint());
        assertEquals(3, Emu.num("screenState"));
    }
}
