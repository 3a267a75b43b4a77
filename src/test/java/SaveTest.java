/*
 * Checks saving and loading end to end by driving the game through the Emu helper, with tests run
 * in name order because each one relies on the state the previous one leaves behind. The class
 * setup starts a new game. Test a saves on the field and through the in-game menu, b goes back to
 * the main menu, and the continue test reloads the slot and checks the hero. The failing-save test
 * then rebuilds the store for d, which compares a save of filled values with a save made after
 * reloading them. Records are read straight from the "SHA" store in the order the game writes
 * them.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save on the field and from the menu, return to the main menu, continue the saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /** Skips openings and dialogue (#) until the field shows, then closes its notice. */
    static void toField() throws Exception {
        // Runs at most 600 rounds: states 4 and 13 get key 35 to skip ahead, and any other state
        // waits 200 ms, so a game that never reaches the field fails the assertion below after
        // about two minutes.
        for (int i = 0; i < 600 && !Emu.onField(); i++) {
            int s = Emu.num("screenState");
            if (s == 4 || s == 13) Emu.key(35);
            else Thread.sleep(200);
        }
        assertEquals(10, Emu.num("screenState"));
        // A held message keeps the field waiting, so key -5 is pressed up to 20 times to clear it.
        for (int i = 0; i < 20 && (Boolean) Emu.get("messageHeld"); i++)
            Emu.key(-5);
        assertFalse((Boolean) Emu.get("messageHeld"));
    }

    static byte[] bytes(int id) throws Exception {
        // Opening with false does not create the store, so if "SHA" is missing the call throws
        // instead of returning an empty store.
        RecordStore rs = RecordStore.openRecordStore("SHA", false);
        byte[] b = rs.getRecord(id);
        rs.closeRecordStore();
        return b;
    }

    /**
     * Wraps a record so the tests read its fields with the same widths and order the game writes
     * them.
     */
    static DataInputStream record(int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(bytes(id)));
    }

    static Object hero() throws Exception {
        return Emu.get("gameState");
    }

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.toMainMenu();
        Emu.key(-5);
        assertEquals(5, Emu.waitState(5000, 5));
        Emu.key(-5);
        toField();
    }

    /**
     * The spawn point read from the save in a, checked against the reloaded hero in the continue
     * test.
     */
    static int x, y;

    @Test
    public void a_saveOnTheFieldAndFromTheSystemTab() throws Exception {
        // Gives the hero values a fresh game would not have (level 7, exp 33, gold 4321, three of
        // item type 9 in slot 10), so both the record and the reloaded hero can be checked against
        // them.
        Object h = hero();
        Emu.set(h, "heroLevel", 7);
        Emu.set(h, "exp", 33);
        Emu.set(h, "gold", 4321);
        Object bag = ((Object[]) Emu.get(h, "slots"))[10];
        Emu.set(bag, "itemType", (byte) 9);
        Emu.set(bag, "count", (byte) 3);
        Emu.key(-10);
        assertTrue((Boolean) Emu.get("showDialog"));
        assertNotNull(Emu.paint());
        Emu.key(-5);
        assertFalse((Boolean) Emu.get("showDialog"));
        // The notice stays up for some frames.
        assertTrue((Boolean) Emu.get("alertShown"));
        assertEquals(((String[]) Emu.get("TEXTS"))[7], ((String[]) Emu.get("messages"))[0]);
        // Record 2 begins with the byte 1, then map group and level as bytes, then hero level and
        // exp as ints.
        DataInputStream r = record(2);
        assertEquals(1, r.readByte());
        assertEquals(Emu.num(h, "mapGroup"), r.readByte());
        assertEquals(Emu.num(h, "levelId"), r.readByte());
        assertEquals(7, r.readInt());
        assertEquals(33, r.readInt());
        // The in-game menu's system tab (1/3 cycle the tabs), row 1, yes.
        Emu.set(h, "gold", 5000);
        Emu.key(-6);
        assertEquals(16, Emu.waitState(5000, 16));
        for (int i = 0; i < 6 && Emu.num("menuTab") != 5; i++)
            Emu.key(51);
        Emu.key(-2);
        Emu.key(-5);
        assertTrue((Boolean) Emu.get("showDialog"));
        Emu.key(-5);
        r = record(2);
        // Skips the three header bytes and the level and exp ints to reach the spawn ints; two
        // more ints are skipped before gold.
        r.skipBytes(3 + 2 * 4);
        assertEquals(x = Emu.num(h, "spawnX"), r.readInt());
        assertEquals(y = Emu.num(h, "spawnY"), r.readInt());
        r.skipBytes(2 * 4);
        assertEquals(5000, r.readInt());
    }

    @Test
    public void b_returnToMainMenuAsksAndGoesEitherWay() throws Exception {
        // Three presses of -2 move the grid cursor to entry 4, which opens the return prompt.
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-2);
        assertEquals(4, Emu.num("gridCursor"));
        Emu.key(-5);
        assertTrue((Boolean) Emu.get("paused"));
        // Key -7 declines the prompt and leaves the game running in state 16 with the hero kept;
        // the second prompt is accepted with -6.
        Emu.key(-7);
        assertFalse((Boolean) Emu.get("paused"));
        assertEquals(16, Emu.num("screenState"));
        assertNotNull(hero());
        Emu.key(-5);
        assertTrue((Boolean) Emu.get("paused"));
        Emu.key(-6);
        // Freeing the game runs a hundred garbage collections.
        assertEquals(2, Emu.waitState(90000, 2));
        assertNull(hero());
    }

    @Test
    public void c_continueListsTheSlotAndLoadsIt() throws Exception {
        Emu.key(-5);
        assertEquals(3, Emu.waitState(10000, 3));
        assertEquals(1, Emu.num("titleCursor"));
        Emu.key(-5);
        assertEquals(6, Emu.waitState(5000, 6));
        String[] texts = (String[]) Emu.get("TEXTS");
        String[][] labels = (String[][]) Emu.get("saveSlotLabels");
        // Slot 0 shows the stage label for map group 2, level 9, then TEXTS 73 and 74 joined to
        // the saved level 7 and exp 33, while slot 1 shows only TEXTS 72.
        assertEquals(Emu.call(Emu.canvas, "getStageLabel", 2, 9), labels[0][0]);
        assertEquals(texts[73] + 7, labels[0][1]);
        assertEquals(texts[74] + 33, labels[0][2]);
        assertEquals(texts[72], labels[1][0]);
        // Backs out to the title once to show that the list can be opened again; the second time,
        // -5 picks the slot and confirms its dialog.
        Emu.key(-7);
        assertEquals(3, Emu.waitState(5000, 3));
        Emu.key(-5);
        assertEquals(6, Emu.waitState(5000, 6));
        Emu.key(-5);
        assertTrue((Boolean) Emu.get("showDialog"));
        assertNotNull(Emu.paint());
        Emu.key(-5);
        assertEquals(9, Emu.waitState(5000, 9, 10, 11, 13));
        toField();
        // The values set in a all come back, with gold at the 5000 of the later menu save.
        Object h = hero();
        assertEquals(2, Emu.num(h, "mapGroup"));
        assertEquals(9, Emu.num(h, "levelId"));
        assertEquals(7, Emu.num(h, "heroLevel"));
        assertEquals(33, Emu.num(h, "exp"));
        assertEquals(x, Emu.num(h, "spawnX"));
        assertEquals(y, Emu.num(h, "spawnY"));
        assertEquals(5000, Emu.num(h, "gold"));
        Object bag = ((Object[]) Emu.get(h, "slots"))[10];
        assertEquals(9, Emu.num(bag, "itemType"));
        assertEquals(3, Emu.num(bag, "count"));
    }

    @Test
    public void c_saveThatCannotBeWrittenSaysSo() throws Exception {
        // With the store gone, the save opens a new empty one, which has no record to set.
        RecordStore.deleteRecordStore("SHA");
        try {
            // A field save is tried on the store that is now empty, and TEXTS 47 must be the
            // message shown.
            Emu.key(-10);
            Emu.key(-5);
            assertEquals(((String[]) Emu.get("TEXTS"))[47], ((String[]) Emu.get("messages"))[0]);
        } finally {
            // A new store, as the game makes at its first start, for d.
            RecordStore.deleteRecordStore("SHA");
            // Runs in finally so that d finds a store even if the assertion above fails.
            Emu.call(Emu.canvas, "saveRecord", -1);
        }
    }

    /**
     * Shared counter that keeps rising across calls: ints get seed times 7919 and bytes get the
     * seed cast to byte, so seed 1 gives 7919 and then 2 for the next byte.
     */
    static int seed = 1;

    /** Gives every int and byte (and their arrays) of o its own value. */
    static void fill(Object o) throws Exception {
        // Only fields declared by o's own class are filled, and static ones are skipped; arrays
        // are filled in place, and null arrays match none of the checks.
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            f.setAccessible(true);
            Object v = f.get(o);
            if (f.getType() == int.class) f.setInt(o, seed++ * 7919);
            else if (f.getType() == byte.class) f.setByte(o, (byte) seed++);
            else if (v instanceof byte[][]) for (byte[] row : (byte[][]) v) fillBytes(row);
            else if (v instanceof byte[]) fillBytes((byte[]) v);
            else if (v instanceof int[]) for (int i = 0; i < ((int[]) v).length; i++) ((int[]) v)[i] = seed++ * 7919;
        }
    }

    static void fillBytes(byte[] b) {
        // The guard skips null rows, which byte[][] tables may contain.
        for (int i = 0; b != null && i < b.length; i++)
            b[i] = (byte) seed++;
    }

    @Test
    public void d_everySavedValueIsReadBackIntoItsMember() throws Exception {
        // Paused, the game thread does not tick on the filled values.
        Emu.set(Emu.canvas, "paused", true);
        Object h = hero();
        fill(h);
        for (Object u : (Object[]) Emu.get(h, "slots"))
            fill(u);
        // The quest tables and flags are written into the same record, so they get distinct values
        // as well.
        for (String q : new String[]{"mainQuestState", "subQuestState"})
            for (byte[] row : (byte[][]) Emu.get(q)) fillBytes(row);
        fillBytes((byte[]) Emu.get("questFlags"));
        Emu.set(h, "queued", 1); // the training-room scene (7) has played
        String[] points = {"statPoints", "skillPoints", "hpInit", "atkInit", "defInit", "spdInit", "magInit", "queued"};
        int[] saved = new int[points.length];
        for (int i = 0; i < points.length; i++)
            saved[i] = Emu.num(h, points[i]);
        // Saves to record 3 and resets the hero and quest tables before loading, so a value can
        // only match afterwards if loadRecord restored it.
        Emu.call(Emu.canvas, "saveRecord", 3);
        Emu.call(Emu.canvas, "initPlayer");
        Emu.call(Emu.canvas, "initQuestTables");
        Emu.call(Emu.canvas, "loadRecord", 3);
        // The points spent and unspent and the played scene come back, not a fresh start's.
        for (int i = 0; i < points.length; i++)
            assertEquals(points[i], saved[i], Emu.num(hero(), points[i]));
        // The world byte is read into targetMapGroup; loadMap makes it the hero's world.
        Emu.set(hero(), "mapGroup", Emu.get("targetMapGroup"));
        // Re-saving the loaded state must give record 3's bytes exactly, which shows that every
        // written value was read back into the member it came from.
        Emu.call(Emu.canvas, "saveRecord", 2);
        assertArrayEquals(bytes(3), bytes(2));
    }
}
