import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game: slot choice, opening, field walk, doors, map overlay; one game, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @BeforeClass
    public static void toMainMenu() throws Exception {
        Emu.toMainMenu();
    }

    static int hero(String f) throws Exception {
        return Emu.num(Emu.get("gameState"), f);
    }

    static void hold(int key, long ms) throws Exception {
        Emu.call(Emu.canvas, "keyPressed", key);
        Thread.sleep(ms);
        Emu.call(Emu.canvas, "keyReleased", key);
        Thread.sleep(150);
    }

    /** Fire through the dialogues until the field (10) shows the given map. */
    static void toField(int group, int index) throws Exception {
        for (int i = 0; i < 600; i++) {
            int s = Emu.num("screenState");
            if (s == 13) Emu.press(-5);
            else if (s == 10 && hero("mapGroup") == group && hero("levelId") == index && Emu.onField()) return;
            else Thread.sleep(100);
        }
        fail("no field " + group + "_" + index + ", state " + Emu.num("screenState"));
    }

    @Test
    public void a_slotChoiceMovesAndGoesBack() throws Exception {
        Emu.press(-5);
        assertEquals(5, Emu.waitState(3000, 5));
        Emu.press(-2);
        assertEquals(1, Emu.num("saveSlotIndex"));
        Emu.press(50);
        assertEquals(0, Emu.num("saveSlotIndex"));
        Emu.press(-7);
        assertEquals(3, Emu.waitState(3000, 3));
        Emu.press(-5);
        assertEquals(5, Emu.waitState(3000, 5));
        Emu.press(-5);
        assertEquals(4, Emu.waitState(3000, 4));
    }

    @Test
    public void b_openingEndsOnTheTrainingField() throws Exception {
        for (int d = 1; d <= 3; d++) {
            for (int i = 0; i < 100 && Emu.num("openingStep") < d; i++) Thread.sleep(100);
            assertEquals(d, Emu.num("openingStep"));
            if (d < 3) Emu.press(35);
        }
        assertEquals("神秘老人", ((String[]) Emu.get("lineTexts"))[0]);
        Emu.press(53);
        Emu.press(35);
        toField(2, 9);
        // The hero stands below the warp it came in by, not clamped into a corner.
        assertEquals(168, hero("spawnX"));
        assertEquals(24, hero("spawnY"));
        // Scene 7 marks itself played; the training monsters have their names.
        assertEquals(1, hero("queued"));
        assertNotNull(((String[]) Emu.get("monsterNames"))[0]);
        assertNotNull(Emu.paint());
        // The training tip waits for a key once its text has run.
        assertTrue((Boolean) Emu.get("messageHeld"));
        for (int i = 0; i < 20 && (Boolean) Emu.get("messageHeld"); i++) Emu.press(53);
        assertFalse((Boolean) Emu.get("messageHeld"));
    }

    /** Walks in short holds until coordinate f is past the limit, the map changes or it stops. */
    static int walk(int key, String f, int limit) throws Exception {
        int map = hero("levelId"), v = hero(f), last;
        boolean back = limit < v;
        do {
            last = v;
            hold(key, 300);
            v = hero(f);
        } while (v != last && (back ? v > limit : v < limit) && hero("levelId") == map);
        return v;
    }

    @Test
    public void c_heroWalksWhileHeldAndStopsAtTheWall() throws Exception {
        // Into the town as the return scroll goes: setStage, then the level build.
        Emu.call(Emu.canvas, "setStage", 0);
        toField(0, 0);
        assertEquals(254, hero("spawnY"));
        assertNotNull(Emu.paint()); // the town's NPCs draw
        // Up to row 14 (clear of NPCs and the door), then right to the east wall (column 23).
        assertTrue(walk(50, "spawnY", 232) <= 232);
        int x = walk(-4, "spawnX", 999);
        assertTrue(x > 350 && x < 368);
        assertEquals(384 - 176, hero("cameraX")); // the camera followed to the map's right edge
        hold(54, 500);
        assertEquals(x, hero("spawnX"));
    }

    @Test
    public void d_doorsLeadToTheNextMapAndBack() throws Exception {
        // Off the east wall first: going up beside it would run into the door's trigger.
        walk(-3, "spawnX", 340);
        walk(50, "spawnY", 200);
        walk(-4, "spawnX", 999);
        toField(0, 1);
        assertEquals(24, hero("spawnX"));
        walk(-3, "spawnX", 0);
        toField(0, 0);
        assertEquals(360, hero("spawnX"));
    }

    @Test
    public void e_mapOverlayOpensSwitchesAndCloses() throws Exception {
        Emu.press(48);
        assertTrue((Boolean) Emu.get("mapViewOpen"));
        assertEquals(0, Emu.num("mapView"));
        Emu.paint();
        Emu.press(54);
        assertEquals(1, Emu.num("mapView"));
        Emu.paint();
        Emu.press(48);
        assertFalse((Boolean) Emu.get("mapViewOpen"));
        Emu.press(48);
        Emu.press(-7);
        assertFalse((Boolean) Emu.get("mapViewOpen"));
    }

    @Test
    public void f_usedSlotAsksThenIsWiped() throws Exception {
        // Save to slot 0 in the field, then back to the title as the pause prompt does.
        Emu.press(-10);
        Emu.press(-5);
        Emu.call(Emu.canvas, "resetSession");
        Emu.call(Emu.canvas, "showMenu", 1);
        Emu.waitState(5000, 2);
        Emu.press(-5);
        assertEquals(3, Emu.waitState(5000, 3));
        assertEquals(1, Emu.num("titleCursor"));
        Emu.press(-1);
        Emu.press(-5);
        assertEquals(5, Emu.waitState(3000, 5));
        assertEquals(1, ((byte[]) Emu.get("saveFlags"))[0]);
        Emu.press(-5);
        assertTrue((Boolean) Emu.get("showDialog"));
        assertEquals(1, Emu.num("choiceIndex"));
        assertNotNull(Emu.paint());
        Emu.press(-5);
        assertFalse((Boolean) Emu.get("showDialog"));
        assertEquals(5, Emu.num("screenState"));
        Emu.press(-5);
        Emu.press(-3);
        assertEquals(0, Emu.num("choiceIndex"));
        Emu.press(-5);
        assertEquals(4, Emu.waitState(3000, 4));
        Emu.call(Emu.canvas, "loadSaveData");
        assertEquals(0, ((byte[]) Emu.get("saveFlags"))[0]);
    }
}
