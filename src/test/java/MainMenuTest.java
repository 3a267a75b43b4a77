/*
 * Drives the title menu of one running game, test by test in name order, checking the state number
 * each key leads to. A listener registered before launch keeps every message whose text mentions a
 * URL, and start brings the game from launch to the title (state 3). row moves the cursor and
 * confirms, and each test returns to state 3 for the next one. Test e ends the MIDlet, so f calls
 * start again, and f's closing count of one message depends on the message e collected.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The main menu's rows, in one game; the two rows that end the program come last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * Shared by every test and filled from the listener's thread; a Vector keeps those adds and
     * the test's reads synchronized.
     */
    static final List<String> messages = new Vector<String>();

    @BeforeClass
    public static void toMainMenu() throws Exception {
        // Only texts containing "URL" are kept, so e can take element 0 as the message its row
        // produced.
        Message.addListener((level, title, text, t) -> {
            if (text.contains("URL")) messages.add(text);
        });
        start();
    }

    /**
     * Each step waits for one state and then presses the key that leads to the next: 1, then -6 to
     * 2, then -5 to 3. Comparing with waitState's result lets a timeout report the state that was
     * actually reached.
     */
    static void start() throws Exception {
        Emu.start();
        assertEquals(1, Emu.waitState(20000, 1));
        Emu.key(-6);
        assertEquals(2, Emu.waitState(20000, 2));
        Emu.key(-5);
        assertEquals(3, Emu.waitState(10000, 3));
    }

    static void row(int r) throws Exception {
        // The cursor wraps, so a press lost while the machine is busy is made up on the next lap.
        for (int i = 0; i < 21 && Emu.num("titleCursor") != r; i++)
            Emu.key(-2);
        // Fails if 21 presses never reached row r. For example, row(2) from cursor 0 needs two
        // presses when none is lost.
        assertEquals(r, Emu.num("titleCursor"));
        Emu.key(-5);
    }

    /** The emulator has dropped the MIDlet's context: notifyDestroyed reached it. */
    static boolean destroyed() throws Exception {
        // Polls up to 50 times, 100 ms apart, so it gives up after about 5 s.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(Emu.midlet) != null; i++)
            Thread.sleep(100);
        return MIDletBridge.getMIDletContext(Emu.midlet) == null;
    }

    static byte[] settings() throws Exception {
        // The false argument opens the store without creating it, so a store that was never saved
        // makes this throw instead of returning a record.
        RecordStore rs = RecordStore.openRecordStore("SHA", false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        return r;
    }

    @Test
    public void a_optionsApplyAndKeepEachSetting() throws Exception {
        row(2);
        assertEquals(22, Emu.waitState(3000, 22));
        Object engine = Emu.get("engine");
        byte[] cfg = (byte[]) Emu.get("configValues");
        assertArrayEquals(new byte[]{2, 1, 2}, cfg);
        assertEquals(100, Emu.num("pauseDelay"));
        Emu.key(-5);
        assertEquals(3, Emu.num(engine, "volume"));
        assertEquals(20, Emu.num(engine, "soundId"));
        Emu.key(-5);
        assertTrue((Boolean) Emu.get(engine, "muted"));
        Emu.key(-5);
        assertFalse((Boolean) Emu.get(engine, "muted"));
        assertEquals(1, Emu.num(engine, "volume"));
        Emu.key(-2);
        Emu.key(-5);
        assertTrue((Boolean) Emu.get(engine, "vibrationOff"));
        Emu.key(-5);
        assertFalse((Boolean) Emu.get(engine, "vibrationOff"));
        Emu.key(-2);
        Emu.key(-5);
        Emu.key(-5);
        assertEquals(150, Emu.num("pauseDelay"));
        assertArrayEquals(new byte[]{1, 1, 1}, settings());
        assertNotNull(Emu.paint());
        Emu.key(-7);
        assertEquals(3, Emu.waitState(3000, 3));
        assertEquals(10, Emu.num(engine, "soundId"));
    }

    @Test
    public void b_helpPagesWrapAndTheCodeSetsTheCheat() throws Exception {
        row(4);
        assertEquals(23, Emu.waitState(3000, 23));
        for (int k : new int[]{49, 56, 49, 56, 50, 49, 56})
            Emu.key(k);
        assertTrue((Boolean) Emu.get("cheatActive"));
        assertEquals(0, Emu.num("pageIndex"));
        Emu.key(-3);
        assertEquals(19, Emu.num("pageIndex"));
        String[] last = (String[]) Emu.get("lineTexts");
        Emu.key(54);
        assertEquals(0, Emu.num("pageIndex"));
        Emu.key(-4);
        Emu.key(52);
        assertEquals(0, Emu.num("pageIndex"));
        assertFalse(Arrays.equals(last, (String[]) Emu.get("lineTexts")));
        assertNotNull(Emu.paint());
        Emu.key(-7);
        assertEquals(3, Emu.waitState(3000, 3));
    }

    @Test
    public void c_aboutAndBack() throws Exception {
        row(5);
        assertEquals(28, Emu.waitState(3000, 28));
        assertNotNull(Emu.paint());
        Emu.key(-7);
        assertEquals(3, Emu.waitState(3000, 3));
    }

    @Test
    public void d_interruptionReturnsToTheScreenAndItsMusic() throws Exception {
        Player bgm = ((Player[]) Emu.get(Emu.get("engine"), "players"))[10];
        assertEquals(Player.STARTED, bgm.getState());
        Display.getDisplay(Emu.midlet).setCurrent(new Form("call"));
        assertEquals(31, Emu.waitState(3000, 31));
        assertNotEquals(Player.STARTED, bgm.getState());
        Display.getDisplay(Emu.midlet).setCurrent(Emu.canvas);
        assertNotNull(Emu.paint());
        Emu.key(53);
        assertEquals(3, Emu.waitState(3000, 3));
        assertEquals(Player.STARTED, bgm.getState());
    }

    @Test
    public void e_moreGamesRequestsTheUrlAndEnds() throws Exception {
        row(3);
        assertTrue(destroyed());
        for (int i = 0; i < 50 && messages.isEmpty(); i++)
            Thread.sleep(100);
        assertTrue(messages.toString(), messages.get(0).endsWith(
                "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel"));
    }

    @Test
    public void f_exitConfirmOfferAndLeave() throws Exception {
        start();
        row(6);
        assertEquals(98, Emu.waitState(3000, 98));
        Emu.key(-6);
        assertEquals(3, Emu.waitState(3000, 3));
        Emu.key(-5);
        assertEquals(98, Emu.waitState(3000, 98));
        assertNotNull(((Object[]) Emu.get("logoImages"))[1]);
        Emu.key(-7);
        assertEquals(99, Emu.waitState(3000, 99));
        assertNotNull(((Object[]) Emu.get("logoImages"))[2]);
        assertNotNull(Emu.paint());
        Emu.key(-7);
        assertTrue(destroyed());
        assertEquals(1, messages.size());
    }
}
