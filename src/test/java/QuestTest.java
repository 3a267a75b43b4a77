import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPC talk, quests and the quest log, scenes, the ending; one game from the town on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

    static Object hero;

    @BeforeClass
    public static void toTown() throws Exception {
        Emu.newGame();
        hero = Emu.get("gameState");
        settle();
        Emu.call(Emu.canvas, "setStage", 0);
        assertEquals(10, Emu.waitState(10000, 10));
        Thread.sleep(300);
        settle();
    }

    /** Presses k and returns the first line of the message box it opens (it closes soon). */
    static String message(int k) throws Exception {
        Object before = Emu.get("messages");
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(k);
        String[] m = null;
        for (int i = 0; i < 300 && ((m = (String[]) Emu.get("messages")) == null || m == before); i++) Thread.sleep(10);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(k);
        Thread.sleep(250);
        return m == null || m == before ? null : m[0];
    }

    /** Closes a tip that waits for a key and waits out a message box. */
    static void settle() throws Exception {
        for (int i = 0; i < 20 && (Boolean) Emu.get("messageHeld"); i++) Emu.key(53);
        for (int i = 0; i < 100 && (Boolean) Emu.get("alertShown"); i++) Thread.sleep(50);
    }

    static byte[] row(String table, int i) throws Exception {
        return ((byte[][]) Emu.get(table))[i];
    }

    static byte[] log() throws Exception {
        return (byte[]) Emu.get(hero, "questLog");
    }

    /** Walks with the key from (x, y) until the hero touches npc; fire then opens its talk. */
    static void talk(int npc, int x, int y, int k) throws Exception {
        assertEquals(10, Emu.waitState(10000, 10));
        Emu.set(hero, "spawnX", x);
        Emu.set(hero, "spawnY", y);
        for (int i = 0; i < 20 && Emu.num("talkNpcId") != npc; i++) {
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(k);
            Thread.sleep(250);
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(k);
            Thread.sleep(100);
        }
        assertEquals(npc, Emu.num("talkNpcId"));
        Emu.key(-5);
        assertEquals(13, Emu.waitState(3000, 13));
    }

    /** Fire through the open dialogue; returns its lines. */
    static String[] read() throws Exception {
        String[] lines = (String[]) Emu.get("lineTexts");
        for (int i = 0; i < 20 && (Boolean) Emu.get("scriptPlaying"); i++) Emu.key(-5);
        return lines;
    }

    /** Through the door at the map's west (-3) or east (-4) edge, to map group_index. */
    static void door(int k, int x, int group, int index) throws Exception {
        settle();
        Emu.set(hero, "spawnX", x);
        Emu.set(hero, "spawnY", 200);
        for (int i = 0; i < 20 && Emu.num("screenState") == 10; i++) {
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(k);
            Thread.sleep(250);
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(k);
            Thread.sleep(100);
        }
        for (int i = 0; i < 100 && Emu.num(hero, "levelId") != index; i++) Thread.sleep(100);
        assertEquals(10, Emu.waitState(10000, 10));
        assertEquals(group, Emu.num(hero, "mapGroup"));
        assertEquals(index, Emu.num(hero, "levelId"));
    }

    @Test
    public void a_npcMenuTalkAndSideQuestAccepted() throws Exception {
        talk(15, 296, 124, -1);
        // The trainer's menu: talk, skill training, cancel; -7 closes it.
        assertArrayEquals(new String[] { "对话", "技能修练", "取消" }, (String[]) Emu.get("lines"));
        Emu.key(-7);
        assertEquals(10, Emu.waitState(3000, 10));
        talk(15, 296, 124, -1);
        Emu.key(-5);
        assertTrue((Boolean) Emu.get("scriptPlaying"));
        assertEquals(2, ((byte[]) Emu.get("dialogFaceIds"))[1]); // the trainer's portrait
        assertNotNull(((Object[]) Emu.get("dialogFaces"))[1]);
        Emu.key(53);
        assertEquals(2, Emu.num("scriptLine")); // 5 moves on to the hero's answer
        assertEquals("接受任务！！", message(-5));
        assertEquals(10, Emu.waitState(3000, 10));
        assertEquals(15, log()[2]);
        assertArrayEquals(new byte[] { 0, 2, 0, 7 }, row("subQuestState", 0));
    }

    @Test
    public void b_killsCountAndTheReportPays() throws Exception {
        door(-3, 24, 2, 0);
        Object[] actors = (Object[]) Emu.get("actors");
        for (int n = 1; n <= 5; n++) {
            Emu.call(Emu.canvas, "defeatMonster", (n - 1) % actors.length);
            if (n < 5) assertTrue(((String) Emu.get("hintText")).endsWith(n + "/5"));
            settle();
        }
        assertArrayEquals(new byte[] { 0, 3, 5, 7 }, row("subQuestState", 0));
        assertEquals(1, ((byte[]) Emu.get(hero, "questGoalMet"))[2]); // marked done in the log
        door(-4, 360, 0, 0);
        int gold = Emu.num(hero, "gold");
        talk(15, 296, 124, -1);
        Emu.key(-5);
        assertEquals("做得好！这是奖励。", read()[1]);
        assertEquals(10, Emu.waitState(3000, 10));
        assertEquals(gold + 14, Emu.num(hero, "gold")); // 3 * 3 / 2 + 10
        assertArrayEquals(new byte[] { 1, 1, 0, 7 }, row("subQuestState", 0));
        assertEquals(-1, log()[2]);
    }

    @Test
    public void c_mainQuestFromHeadmanToCaptainWithItsScene() throws Exception {
        settle();
        talk(0, 104, 96, -1);
        assertEquals("村长", read()[0]);
        // Taken, so in the log; the headman blinks and speaks again: this stage is done.
        for (int i = 0; i < 100 && !(Boolean) Emu.get("scriptPlaying"); i++) Thread.sleep(50);
        assertEquals(0, log()[0]);
        assertEquals(3, row("mainQuestState", 0)[1]);
        assertEquals(1, ((byte[]) Emu.get(hero, "questGoalMet"))[0]);
        read();
        // The slide takes the hero to 0_1, where the captain's scene (8) plays once.
        assertEquals(11, Emu.waitState(10000, 11));
        assertEquals(8, Emu.num("nextState"));
        assertEquals(13, Emu.waitState(20000, 13));
        assertEquals("卫队长", read()[0]);
        assertEquals(10, Emu.waitState(20000, 10));
        assertEquals(1, ((byte[]) Emu.get(hero, "eventFlags"))[0]);
        int gold = Emu.num(hero, "gold");
        talk(1, 168, 268, -3);
        read();
        assertEquals(10, Emu.waitState(3000, 10));
        assertArrayEquals(new byte[] { 1, 1, 0, 6 }, row("mainQuestState", 0));
        assertEquals(gold + 14, Emu.num(hero, "gold"));
        assertEquals(-1, log()[0]); // the rewarded stage leaves the log
    }

    @Test
    public void d_questLogShowsDetailsAndDropsASideQuest() throws Exception {
        settle();
        talk(1, 168, 268, -3); // the captain's next stage
        read();
        door(-3, 24, 0, 0);
        talk(15, 296, 124, -1); // the trainer's next stage
        Emu.key(-5);
        read();
        assertEquals(10, Emu.waitState(3000, 10));
        settle();
        Emu.key(-6);
        assertEquals(16, Emu.waitState(3000, 16));
        Emu.key(49);
        Emu.key(49);
        assertEquals(4, Emu.num("menuTab"));
        assertArrayEquals(new String[] { "调查森林", "----", "讨伐毒花", "----", "----" }, (String[]) Emu.get("menuNames"));
        Emu.key(-5);
        assertEquals("卫队长让我去", ((String[]) Emu.get("questDetailLines"))[0]);
        Emu.key(-5);
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-5);
        assertArrayEquals(new String[] { "查看任务", "放弃任务", "取消" }, (String[]) Emu.get("lines"));
        Emu.key(-5);
        assertEquals("打倒15只毒花。", ((String[]) Emu.get("questDetailLines"))[0]);
        Emu.key(-5);
        Emu.key(-5);
        Emu.key(-2);
        assertEquals("已放弃该任务。", message(-5));
        assertEquals(-1, log()[2]);
        assertArrayEquals(new byte[] { 1, 1, 0, 7 }, row("subQuestState", 0));
        settle();
        Emu.key(-7);
        assertEquals(10, Emu.waitState(3000, 10));
    }

    @Test
    public void e_smithsFirstVisitPlaysItsSceneThenTheMenu() throws Exception {
        talk(16, 72, 290, -1); // scene 10 (state 11) opens its dialogue (13)
        assertEquals(10, Emu.num("nextState"));
        assertEquals(99, Emu.num("talkNpcId"));
        assertEquals("铁匠", read()[0]);
        for (int i = 0; i < 60 && !(Boolean) Emu.get("choiceOpen"); i++) Thread.sleep(50);
        assertArrayEquals(new String[] { "对话", "强化", "取消" }, (String[]) Emu.get("lines"));
        assertEquals(1, ((byte[]) Emu.get(hero, "eventFlags"))[2]);
        Emu.key(-7);
        talk(16, 72, 290, -1);
        assertTrue((Boolean) Emu.get("choiceOpen")); // the scene does not play again
        Emu.key(-7);
    }

    /** Waits for the ending to load its text, checks that its first line starts in the panel, skips it (#). */
    static void ending() throws Exception {
        assertEquals(24, Emu.waitState(5000, 24));
        for (int i = 0; i < 3000 && Emu.num("mapMode") == 0; i++) Thread.sleep(20);
        assertEquals("怪物终于被击退，", ((String[]) Emu.get("lineTexts"))[0]);
        assertTrue(Emu.num("listStartY") >= Emu.num("panelY"));
        Emu.key(35);
        assertEquals(2, Emu.waitState(5000, 2));
    }

    @Test
    public void f_theFinalReportRollsTheEndingAndReturnsToTheTitle() throws Exception {
        assertEquals(10, Emu.waitState(3000, 10));
        door(-4, 360, 0, 1);
        row("mainQuestState", 4)[0] = 8;
        row("mainQuestState", 4)[1] = 3;
        Emu.key(-10); // saved before the last talk
        Emu.key(-5);
        settle();
        talk(1, 168, 268, -3);
        read();
        ending();
        // Continue that save and report again: the ending rolls again from its first line.
        Emu.key(-5);
        assertEquals(3, Emu.waitState(10000, 3));
        Emu.key(-5);
        assertEquals(6, Emu.waitState(5000, 6));
        Emu.key(-5);
        Emu.key(-5);
        for (int i = 0; i < 100 && !Emu.onField(); i++) Thread.sleep(100);
        hero = Emu.get("gameState");
        settle();
        talk(1, 168, 268, -3);
        read();
        ending();
    }
}
