import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every shipped field map, with the quest monsters and scene bosses the main quest brings in, run by the game's loop. */
public class FightTest {

    @BeforeClass
    public static void toField() throws Exception {
        Emu.newGame();
        for (int i = 0; i < 20 && (Boolean) Emu.get("messageHeld"); i++)
            Emu.key(-5);
        Emu.set(Emu.canvas, "pauseDelay", 30);
        // Volume 0: no player of the emulator's is started or stopped while the fights run.
        Emu.set(Emu.get("engine"), "muted", true);
    }

    /** The interruption screen (31) holds this game, whose thread runs on beside the next class's. */
    @AfterClass
    public static void hold() throws Exception {
        Emu.call(Emu.canvas, "hideNotify");
    }

    /** Enters the map by the game's load states with one quest row at (stage, 2), plays frames; returns what was printed. */
    static String fight(int group, int index, int row, int stage) throws Exception {
        assertEquals(10, Emu.waitState(20000, 10));
        Object hero = Emu.get("gameState");
        byte[][] quest = (byte[][]) Emu.get("mainQuestState");
        for (byte[] r : quest) r[0] = r[1] = 0;
        if (row >= 0) {
            quest[row][0] = (byte) stage;
            quest[row][1] = 2;
        }
        // Hit points past the maximum (poison takes 2% of the maximum a tick, so that stays).
        Emu.set(hero, "hp", 1000000);
        Emu.set(hero, "spawnX", 12 * 16 + 8);
        Emu.set(hero, "spawnY", 10 * 16 + 8);
        Emu.set(hero, "entryWarpId", (byte) 108);
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream tee = new PrintStream(log, true);
        System.setOut(tee);
        System.setErr(tee);
        try {
            Emu.set(Emu.canvas, "targetMapGroup", (byte) group);
            Emu.set(Emu.canvas, "targetMapIndex", (byte) index);
            Emu.set(Emu.canvas, "screenState", 8);
            // Scenes and their texts (11, 13) are skipped with #; then the fight runs.
            long end = System.currentTimeMillis() + 6000;
            while (System.currentTimeMillis() < end) {
                int s = Emu.num("screenState");
                if (s == 11 || s == 13) {
                    Emu.key(35, 100);
                    end = System.currentTimeMillis() + 6000;
                } else Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String printed = log.toString();
        out.print("=== FIGHT " + group + "_" + index + " " + row + "," + stage + "\n" + printed);
        return printed.contains("Exception") ? printed : "";
    }

    @Test
    public void everyMapAndQuestFightRunsWithoutAnException() throws Exception {
        // group, index, quest row and stage whose monsters, scene, stone or tower the map brings in (-1: none)
        int[][] fights = {
            { 0, 0, -1, 0 }, { 0, 1, -1, 0 }, { 1, 0, -1, 0 }, { 6, 0, -1, 0 }, { 5, 13, -1, 0 }, { 2, 0, -1, 0 },
            { 2, 7, -1, 0 }, { 2, 8, -1, 0 }, { 2, 8, 0, 1 }, { 2, 9, -1, 0 }, { 2, 10, -1, 0 }, { 3, 0, -1, 0 },
            { 3, 1, 3, 4 }, { 3, 2, 1, 1 }, { 3, 11, -1, 0 }, { 3, 11, 4, 7 }, { 4, 1, 2, 1 }, { 4, 10, -1, 0 },
            { 4, 14, 4, 6 }, { 5, 1, 3, 2 }, { 5, 2, 3, 7 }, { 5, 9, 3, 11 }, { 7, 11, -1, 0 }, { 7, 11, 3, 12 } };
        StringBuilder failed = new StringBuilder();
        for (int[] f : fights)
            if (fight(f[0], f[1], f[2], f[3]).length() > 0)
                failed.append(" " + f[0] + "_" + f[1] + "/" + f[2] + "," + f[3]);
        assertEquals("", failed.toString());
    }
}
