import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main quest's places: every map that a door, the warp list or a scene names, and the NPC scripts its stages load. */
public class ChainTest {

    @BeforeClass
    public static void toField() throws Exception {
        Emu.newGame();
        // The interruption screen (31) holds the game while the test builds maps under it.
        Emu.call(Emu.canvas, "hideNotify");
        Thread.sleep(500);
    }

    /** Runs the game's map build step that reads the file; returns what it printed, empty if it loaded. */
    static String build(int group, int index) throws Exception {
        if (Emu.canvas.getClass().getResourceAsStream("/dat/" + group + "_" + index + ".dat") == null)
            return "no file";
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            Emu.set(Emu.canvas, "loadStep", 10);
            Emu.call(Emu.canvas, "loadMap", (byte) group, (byte) index);
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** Reads an NPC's script block (npc, quest row, stage, status); false if the read has not ended in 3 s. */
    static boolean read(int... k) throws Exception {
        // A read that does not end holds its own thread, not the suite.
        Thread t = new Thread(() -> {
            try {
                Emu.call(Emu.canvas, "loadScriptData", k[0], k[1], k[2], k[3], 2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        t.join(3000);
        return !t.isAlive();
    }

    @Test
    public void everyMapADoorTheWarpListOrASceneNamesLoads() throws Exception {
        // The towns setStage warps to, and the maps whose scenes updateState starts.
        int[][] named = { { 0, 0 }, { 1, 0 }, { 6, 0 }, { 2, 8 }, { 4, 14 }, { 3, 11 }, { 7, 11 } };
        ArrayDeque<int[]> todo = new ArrayDeque<>();
        Set<String> seen = new HashSet<>();
        for (int[] m : named) todo.add(m);
        while (!todo.isEmpty()) {
            int[] m = todo.poll();
            if (!seen.add(m[0] + "_" + m[1])) continue;
            assertEquals("map " + m[0] + "_" + m[1], "", build(m[0], m[1]));
            int[][] doors = (int[][]) Emu.get("warps");
            for (int i = 0; doors != null && i < ((byte[]) Emu.get("sectionCounts"))[0]; i++)
                todo.add(new int[] { doors[i][0], doors[i][1] });
        }
        assertTrue(seen.toString(), seen.size() >= 19);
    }

    @Test
    public void everyScriptAStageLoadsHasItsKey() throws Exception {
        // npc, quest row, stage, status: the keys the stages' talks and scenes ask for.
        int[][] keys = {
            { 1, 0, 1, 1 }, { 1, 0, 1, 4 }, { 1, 0, 2, 1 }, { 1, 0, 2, 4 }, { 1, 0, 3, 1 }, { 1, 0, 3, 4 }, { 1, 0, 4, 1 },
            { 1, 0, 4, 4 }, { 1, 0, 5, 1 }, { 1, 0, 6, 0 }, { 1, 4, 8, 4 }, { 2, 0, 5, 4 }, { 2, 0, 6, 0 },
            { 3, 1, 0, 1 }, { 3, 1, 0, 4 }, { 3, 1, 1, 1 }, { 3, 1, 1, 3 }, { 3, 1, 1, 4 }, { 3, 4, 8, 1 }, { 3, 4, 8, 3 },
            { 14, 2, 0, 1 }, { 14, 2, 0, 3 }, { 14, 2, 0, 4 }, { 8, 2, 1, 1 }, { 12, 2, 1, 4 },
            { 9, 3, 0, 1 }, { 9, 3, 0, 4 }, { 9, 3, 1, 1 }, { 9, 3, 1, 4 },
            { 10, 3, 2, 1 }, { 10, 3, 2, 4 }, { 10, 3, 3, 1 }, { 10, 3, 8, 4 }, { 10, 3, 9, 1 }, { 10, 3, 13, 4 }, { 10, 3, 14, 0 },
            { 13, 3, 3, 4 }, { 13, 3, 4, 1 }, { 13, 3, 5, 4 }, { 13, 3, 6, 4 }, { 13, 3, 7, 4 }, { 13, 3, 8, 1 },
            { 13, 3, 9, 4 }, { 13, 3, 10, 1 }, { 13, 3, 11, 4 }, { 13, 3, 12, 4 }, { 13, 3, 13, 1 }, { 30, 3, 10, 2 },
            { 11, 4, 0, 1 }, { 4, 4, 0, 4 }, { 4, 4, 1, 1 }, { 4, 4, 2, 1 }, { 4, 4, 3, 1 }, { 4, 4, 4, 4 }, { 4, 4, 5, 1 },
            { 5, 4, 3, 4 }, { 5, 4, 4, 1 }, { 5, 4, 4, 3 }, { 6, 4, 5, 4 }, { 6, 4, 6, 1 }, { 6, 4, 6, 4 }, { 6, 4, 7, 1 },
            { 6, 4, 7, 5 }, { 99, 0, 0, 2 }, { 99, 0, 0, 4 }, { 99, 0, 0, 7 }, { 100, 0, 0, 0 }, { 100, 0, 0, 5 }, { 100, 0, 0, 6 } };
        for (final int[] k : keys) {
            Emu.set(Emu.canvas, "lineTexts", null);
            String name = "script " + k[0] + " key " + k[1] + k[2] + k[3];
            assertTrue(name, read(k));
            String[] lines = (String[]) Emu.get("lineTexts");
            assertTrue(name, lines != null && lines.length >= 2);
        }
    }

    @Test
    public void aKeyMissingFromItsFileEndsTheTalk() throws Exception {
        assertTrue(read(1, 0, 9, 9));
        assertEquals(10, Emu.num("screenState"));
        // Back to the interruption screen, which holds the game for the other tests.
        Emu.call(Emu.canvas, "hideNotify");
        Thread.sleep(500);
    }
}
