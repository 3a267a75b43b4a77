/*
 * Starts a game, settles it on the field and then, in each test, opens the in-game menu on one
 * tab, drives it with keys and reads the results from the hero object. hero is fetched once in
 * toField, and helpers such as put and slot write its item slots directly before the menu is
 * opened. No test order is fixed, so each test begins with open, which first calls calm, and ends
 * with close. Edits to hero persist between tests, which is why the compose test empties slots 9
 * to 50 at the end.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu (states 14 -> 16 -> 15), each tab opened from the field and driven by keys. */
public class MenuTest {

    /**
     * The object read from gameState when the class starts; every test reads and writes through
     * it, and the changes carry over.
     */
    static Object hero;

    /** Posts a key through the emulator's event queue, where paint runs too, and waits till it is taken. */
    static void key(int k) throws Exception {
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess();
        // Runs the press and release through the display, so the game handles them on the event
        // thread as a real key would.
        d.keyPressed(k);
        d.keyReleased(k);
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events already queued, so when the latch opens the key has
        // been handled. await gives up after 5 s without failing.
        Display.getDisplay(Emu.midlet).callSerially(done::countDown);
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        // Then waits up to 2 s, 20 ms at a time, for keyCode to read 9999, plus 100 ms more for
        // the game to act.
        for (int i = 0; i < 100 && Emu.num("keyCode") != 9999; i++)
            Thread.sleep(20);
        Thread.sleep(100);
    }

    static void keys(int... ks) throws Exception {
        for (int k : ks)
            key(k);
    }

    /** New game, through the opening, until the field holds with no tip waiting for a key. */
    @BeforeClass
    public static void toField() throws Exception {
        Emu.start();
        // pauseDelay is lowered before calm steps through the opening.
        Emu.set(Emu.canvas, "pauseDelay", 100);
        calm();
        hero = Emu.get("gameState");
    }

    static void calm() throws Exception {
        // Returns only after 8 polls in a row, 400 ms apart, find state 10 with no held tip, so
        // about 3.2 s of stillness is needed. Any other reading resets the count, and the whole
        // wait is limited to 120 s. Each state that waits for input gets the key that moves it on,
        // and states not listed are just waited out. The final assertion fails if time ran out
        // away from the field.
        long end = System.currentTimeMillis() + 120000;
        for (int calm = 0; calm < 8 && System.currentTimeMillis() < end; Thread.sleep(400)) {
            int s = Emu.num("screenState");
            calm = s == 10 && !(Boolean) Emu.get("messageHeld") ? calm + 1 : 0;
            if (s == 1)
                key(-7);
            else if (s == 2 || s == 3 || s == 5 || s == 13 || s == 10 && (Boolean) Emu.get("messageHeld"))
                key(-5);
            else if (s == 4)
                key(35);
            else if (s == 16)
                keys(-7, -7, -7);
        }
        assertEquals(10, Emu.num("screenState"));
    }

    static int hero(String f) throws Exception {
        return Emu.num(hero, f);
    }

    static Object slot(int i) throws Exception {
        return ((Object[]) Emu.get(hero, "slots"))[i];
    }

    /**
     * itemType and count are byte fields, so values above 127 would wrap when cast.
     */
    static void put(int i, int kind, int count) throws Exception {
        Emu.call(slot(i), "reset");
        Emu.set(slot(i), "itemType", (byte) kind);
        Emu.set(slot(i), "count", (byte) count);
    }

    static int kind(int i) throws Exception {
        return Emu.num(slot(i), "itemType");
    }

    /** Opens the menu from the field and goes to the tab with key 3. */
    static void open(int tab) throws Exception {
        // calm comes first so -6 is pressed on a settled field. The menu opens on tab 0, so for
        // example open(2) presses 51 twice.
        calm();
        key(-6);
        assertEquals(16, Emu.waitState(5000, 16));
        for (int i = 0; i < tab; i++)
            key(51);
        assertEquals(tab, Emu.num("menuTab"));
    }

    static void close() throws Exception {
        key(-7);
        assertEquals(10, Emu.waitState(5000, 10));
    }

    static String message() throws Exception {
        String[] m = (String[]) Emu.get("messages");
        // Returns null while there is no message array.
        return m == null ? null : m[0];
    }

    @Test
    public void menuOpensCyclesTabsAndCloses() throws Exception {
        open(1);
        // From tab 1, two presses of 49 go to 0 and then wrap to 5, so 49 steps backward. The loop
        // then shows 51 stepping forward from 5 through 0 to 5, with each tab painting.
        keys(49, 49);
        assertEquals(5, Emu.num("menuTab"));
        for (int tab = 0; tab < 6; tab++) {
            key(51);
            assertEquals(tab, Emu.num("menuTab"));
            assertNotNull(Emu.paint());
        }
        close();
        assertNull(Emu.get("barIcons"));
    }

    @Test
    public void statusSpendsAPointAndRecomputes() throws Exception {
        Emu.set(hero, "statPoints", 0);
        open(0);
        int atk = hero("atkInit"), base = hero("atkBase");
        // With no points, fire and a move leave the cursor on row 0 and atkInit unchanged.
        keys(-5, -2);
        assertEquals(0, Emu.num("listCursor"));
        assertEquals(atk, hero("atkInit"));
        Emu.set(hero, "statPoints", 2);
        // With 2 points, the cursor ends on row 1 and fire spends one point. evasion must follow
        // atkBase / 8 + 10; for example, atkBase 40 gives 15.
        keys(-1, -2, -2);
        assertEquals(1, Emu.num("listCursor"));
        key(-5);
        assertEquals(atk + 1, hero("atkInit"));
        assertEquals(1, hero("statPoints"));
        assertEquals(base + 1, hero("atkBase"));
        assertEquals(hero("atkBase") / 8 + 10, hero("evasion"));
        close();
    }

    @Test
    public void bagScrollsToTownThenEquipsInlaysUnequipsUsesAndDiscards() throws Exception {
        put(12, 14, 2);
        Emu.set(hero, "mapGroup", (byte) 2);
        open(1);
        keys(-4, -4, -4, -5, -5);
        // The item in slot 12 sends the game through state 8 or 9 back to the field, with
        // currentMode equal to mapGroup 2 and one of the two items used.
        int s = Emu.waitState(20000, 8, 9);
        assertTrue(s == 8 || s == 9);
        assertEquals(10, Emu.waitState(20000, 10));
        assertEquals(hero("currentMode"), hero("mapGroup"));
        assertEquals(1, Emu.num(slot(12), "count"));
        // In town: the map under the menu has objects, whose drawing must leave the picker's count alone.
        put(9, 8, 5);
        Emu.set(slot(9), "power", 200);
        put(10, 0, 0);
        Emu.set(slot(10), "requiredLevel", (byte) (hero("heroLevel") + 1));
        Emu.set(slot(10), "socketCount", 1);
        put(11, 22, 1);
        Emu.set(slot(11), "variant", (byte) 2);
        Emu.set(hero, "hp", 10);
        open(1);
        // Using slot 9 raises hp from 10 to maxHp and leaves 4 of the 5 items.
        keys(-5, -2, -5);
        assertEquals(hero("maxHp"), hero("hp"));
        assertEquals(4, Emu.num(slot(9), "count"));
        keys(-4, -5, -5);
        assertEquals("等级不足，无法装备！", message());
        assertEquals(0, kind(10));
        Emu.set(slot(10), "requiredLevel", (byte) hero("heroLevel"));
        // With the level requirement met, the item moves from slot 10 to slot 0 and slot 10
        // becomes empty (-1).
        keys(-5, -5);
        assertEquals(0, kind(0));
        assertEquals(-1, kind(10));
        int atk = hero("atkBase");
        // This path goes through a confirm dialog, and confirming sets slot 0's first socket to
        // 22. It empties slot 11 and adds 15 to atkBase.
        keys(-1, -1, -5, -2, -5, -4, -4, -5, -5);
        assertTrue((Boolean) Emu.get("showDialog"));
        assertNotNull(Emu.paint());
        key(-5);
        assertEquals(22, ((byte[]) Emu.get(slot(0), "socketTypes"))[0]);
        assertEquals(-1, kind(11));
        assertEquals(atk + 15, hero("atkBase"));
        // Unequipping puts the item back in slot 10.
        keys(-5, -5);
        assertEquals(-1, kind(0));
        assertEquals(0, kind(10));
        // This key run leaves slot 9 with 2 of its 4 items.
        keys(-2, -2, -5, -2, -2, -5, -4, -4, -5);
        assertEquals(2, Emu.num(slot(9), "count"));
        close();
    }

    @Test
    public void skillCursorFramesTheCellItIsOn() throws Exception {
        open(2);
        keys(-5, -4);
        assertEquals(1, Emu.num("listCursor"));
        // Row 0's first cell; the frame (img_select.png, its edge D0C080) starts 2 px before it.
        int[] tops = { 32, 49, 64 };
        // The cell frame's corner is taken as panelX - 13 + 41 - 2 and panelY + the row's top - 2.
        // For example, gridCursor 1 with panelY 100 gives y = 100 + 49 - 2 = 147.
        int x = Emu.num("panelX") - 13 + 41 - 2, y = Emu.num("panelY") + tops[Emu.num("gridCursor")] - 2;
        int[] px = new int[1];
        // The frame blinks with blinkPhase.
        for (int i = 0; i < 20 && (px[0] & 0xffffff) != 0xD0C080; i++, Thread.sleep(30))
            Emu.paint().getRGB(px, 0, 1, x, y, 1, 1);
        assertEquals(0xD0C080, px[0] & 0xffffff);
        key(-7);
        close();
    }

    @Test
    public void skillsUpgradeWithPointsAndRefuseLockedOnes() throws Exception {
        Emu.set(hero, "skillPoints", 1);
        open(2);
        int hp = hero("maxHp");
        // One point raises passiveLevels[0][1] to 1, uses up the point and increases maxHp.
        keys(-4, -4, -5, -4, -5);
        assertEquals(1, ((byte[][]) Emu.get(hero, "passiveLevels"))[0][1]);
        assertEquals(0, hero("skillPoints"));
        assertTrue(hero("maxHp") > hp);
        // On the other list, the locked skill must stay at -1 and report the message about
        // learning another skill first.
        keys(-7, -3, -3, -5, -4, -5);
        assertEquals(-1, ((byte[][]) Emu.get(hero, "spSkillLevels"))[0][1]);
        assertEquals("需要先学会", message());
        key(-7);
        close();
    }

    @Test
    public void composeMakesAStoneOrSaysWhy() throws Exception {
        ((byte[]) Emu.get(hero, "recipeUnlocked"))[0] = 1;
        // Recipe 0 is unlocked with 4 items of kind 16 and 2 of kind 26. Success uses 3 and 1 of
        // them and puts kind 21 in the target slot, so a second try lacks materials.
        put(13, 16, 4);
        put(14, 26, 2);
        open(3);
        int target = Emu.num("buildTarget");
        key(-5);
        assertEquals("魔石合成成功！", message());
        assertEquals(1, Emu.num(slot(13), "count"));
        assertEquals(1, Emu.num(slot(14), "count"));
        assertEquals(21, kind(target));
        key(-5);
        assertEquals("材料不足！！", message());
        put(13, 16, 4);
        // Slot 13 is refilled and every empty slot from 9 to 50 is given kind 7, so the next
        // attempt must report a full bag.
        for (int i = 9; i < 51; i++)
            if (kind(i) == -1)
                Emu.set(slot(i), "itemType", (byte) 7);
        close();
        open(3);
        key(-5);
        assertEquals("背包 爆满！！", message());
        close();
        // Empties slots 9 to 50, including those the test used, so later tests start with free
        // space.
        for (int i = 9; i < 51; i++)
            Emu.set(slot(i), "itemType", (byte) -1);
    }

    @Test
    public void systemTabResumesAndTheCodeOpensTheCheats() throws Exception {
        open(0);
        // 49 wraps from tab 0 to tab 5, where three -2 presses and fire choose an entry. The code
        // keys then set cheatActive.
        keys(49, -2, -2, -2, -5, 49, 56, 49, 56, 50, 49, 56, -7);
        assertTrue((Boolean) Emu.get("cheatActive"));
        int level = hero("heroLevel"), points = hero("statPoints"), gold = hero("gold");
        // With the cheat on, 51 then 48 adds one level and 3 stat points, and 51 then 35 adds
        // 10000 gold. Resuming to the field turns the cheat off.
        keys(51, 48);
        assertEquals(level + 1, hero("heroLevel"));
        assertEquals(points + 3, hero("statPoints"));
        keys(51, 35);
        assertEquals(gold + 10000, hero("gold"));
        keys(49, 49, -5);
        assertEquals(10, Emu.waitState(5000, 10));
        assertFalse((Boolean) Emu.get("cheatActive"));
    }
}
