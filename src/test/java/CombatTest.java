import static org.junit.Assert.*;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Fighting on the training field after New game; one game, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    static final StringBuffer out = new StringBuffer();
    static int stat0, skill0;
    static boolean tipSeen, refilled;

    @BeforeClass
    public static void toTrainingField() throws Exception {
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
        Emu.toMainMenu();
        press(-5);
        assertEquals(5, Emu.waitState(3000, 5));
        press(-5);
        // Skip the opening pages, fire through its dialogues, close the training tip.
        for (int i = 0; i < 300 && !(Emu.num("screenState") == 10 && hero("levelId") == 9 && !messageHeld() && Emu.onField()); i++) {
            int s = Emu.num("screenState");
            if (s == 4) press(35);
            else if (s == 13 || messageHeld()) press(53);
            else Thread.sleep(100);
        }
        assertEquals(2, hero("mapGroup"));
        assertEquals(9, hero("levelId"));
    }

    /** Keeps what the program prints, so a test can see that no exception was printed. */
    static PrintStream tee(final PrintStream to) {
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                to.write(b);
                out.append((char) b);
            }
        }, true);
    }

    /** No exception printed, leaving out the emulator's MIDI player stopped just as it closes at its end. */
    static void noException() {
        for (String line : out.toString().split("\n"))
            assertFalse(line, line.contains("Exception") && !line.contains("sequencer not open"));
    }

    /** Keys go through the emulator's display, which runs them between paints as a device does. */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess();
    }

    /** A key with a shorter settle, so fire presses keep up with a fight. */
    static void press(int key) throws Exception {
        Emu.key(key, 150);
    }

    static boolean messageHeld() throws Exception {
        return (Boolean) Emu.get("messageHeld");
    }

    static int hero(String f) throws Exception {
        return Emu.num(Emu.get("gameState"), f);
    }

    static int mon(int i, String f) throws Exception {
        return Emu.num(((Object[]) Emu.get("actors"))[i], f);
    }

    /**
     * A tip holds the field until a key; the level-2 one (tip.txt 19-27) comes with the level up
     * and is noted before the key closes it.
     */
    static void tip() throws Exception {
        if (messageHeld() && hero("heroLevel") == 2 && !tipSeen) {
            tipSeen = ((String[]) Emu.get("lineTexts")).length == 9;
            refilled = hero("hp") == hero("maxHp");
            assertNotNull(Emu.paint());
        }
    }

    static void hold(int key, long ms) throws Exception {
        tip();
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(100);
    }

    /** Walks toward (x, y) until the hero is within dx, dy of it; true once there. */
    static boolean near(int x, int y, int dx, int dy) throws Exception {
        int hx = hero("spawnX"), hy = hero("spawnY");
        if (hy - y > dy || y - hy > dy) hold(y < hy ? -1 : -2, 120);
        else if (hx - x > dx || x - hx > dx) hold(x < hx ? -3 : -4, 120);
        else return true;
        return false;
    }

    /** Faces the way key k walks (0 up, 1 down, 2 left, 3 right) with a tap, then fires. */
    static void strike(int k) throws Exception {
        if (hero("facing") != -1 - k) hold(k, 30);
        tip();
        press(-5);
    }

    /** Goes to monster m, faces it and fires until it falls; returns its hp after the first swing that hit. */
    static int fight(int m) throws Exception {
        int hp = mon(m, "hp"), hit = -1;
        for (int i = 0; i < 300 && mon(m, "hp") > 0; i++) {
            int dx = mon(m, "posX") - hero("spawnX"), dy = mon(m, "posY") - hero("spawnY");
            if (dx >= -25 && dx <= 25 && dy >= -50 && dy <= 35) strike(dy < 0 ? -1 : -2);
            else if (dy >= -28 && dy <= 12 && dx >= -50 && dx <= 50) strike(dx < 0 ? -3 : -4);
            else if (Math.abs(dx) > Math.abs(dy)) hold(dx < 0 ? -3 : -4, 120);
            else hold(dy < 0 ? -1 : -2, 120);
            if (hit < 0 && mon(m, "hp") < hp) hit = mon(m, "hp");
        }
        assertEquals(0, mon(m, "hp"));
        return hit;
    }

    @Test
    public void a_hitLowersMonsterHpAndKillGivesExperience() throws Exception {
        // A new monster waits (5), appears at its spawn point and blinks (6), then acts (9).
        for (int i = 0; i < 50 && mon(0, "state") != 9; i++) Thread.sleep(100);
        assertEquals(9, mon(0, "state"));
        stat0 = hero("statPoints");
        skill0 = hero("skillPoints");
        Emu.set(Emu.get("gameState"), "hp", hero("maxHp") - 20);
        // Side quest 15 (five of monster type 0 in world 2), as taken from its NPC.
        byte[] quest = ((byte[][]) Emu.get("subQuestState"))[0];
        quest[1] = 2;
        int hp = mon(0, "hp"), exp = hero("exp");
        int hit = fight(0);
        // A hit takes its damage off the hp (one swing may take it all).
        assertTrue(hit >= 0 && hit < hp);
        assertTrue(mon(0, "damageValue") > 0);
        // Its experience is added (a hit may also have felled a neighbour and levelled up).
        assertTrue(hero("exp") >= exp + mon(0, "exp") || hero("heroLevel") == 2);
        assertTrue(quest[2] >= 1);
        // Dying (8) drops its item, uses up its one life and waits (5) for good.
        for (int i = 0; i < 50 && mon(0, "state") != 5; i++) {
            tip();
            if (messageHeld()) press(53);
            Thread.sleep(100);
        }
        assertEquals(0, mon(0, "lives"));
        assertNotNull(Emu.paint());
        noException();
    }

    @Test
    public void b_levelUpRefillsAndShowsTheTip() throws Exception {
        // Two kills of 16 pass the first threshold, 24.
        for (int m = 1; m < 3 && hero("heroLevel") < 2; m++)
            if (mon(m, "hp") > 0) fight(m);
        for (int i = 0; i < 10 && !tipSeen; i++) {
            tip();
            Thread.sleep(100);
        }
        assertEquals(2, hero("heroLevel"));
        assertEquals(stat0 + 3, hero("statPoints"));
        assertEquals(skill0 + 1, hero("skillPoints"));
        assertEquals(51, hero("nextLevelExp"));
        assertTrue(hero("exp") < 51);
        assertTrue(tipSeen);
        assertTrue(refilled);
        for (int i = 0; i < 10 && messageHeld(); i++) press(53);
        assertFalse(messageHeld());
        noException();
    }

    static int far(Object drop) throws Exception {
        return Math.abs(Emu.num(drop, "posX") - hero("spawnX")) + Math.abs(Emu.num(drop, "posY") - hero("spawnY"));
    }

    @Test
    public void c_dropIsPickedUpIntoTheBag() throws Exception {
        // The last monster falls too, so none stands in the way.
        for (int m = 0; m < 3; m++)
            if (mon(m, "hp") > 0) fight(m);
        Object[] units = (Object[]) Emu.get("units");
        Object drop = null;
        for (int i = 0; i < 50 && drop == null; i++) {
            for (Object u : units)
                if ((Boolean) Emu.get(u, "active") && (drop == null || far(u) < far(drop))) drop = u;
            Thread.sleep(100);
        }
        assertNotNull(drop);
        assertTrue(Emu.num(drop, "lifetime") > 0);
        // Coins (most drops) go to the purse; this one is made a bag item, kind 15.
        Emu.set(drop, "itemType", (byte) 15);
        int x = Emu.num(drop, "posX") + 6, y = Emu.num(drop, "posY") + 14;
        for (int i = 0; i < 100 && (Boolean) Emu.get(drop, "active"); i++) near(x, y, 9, 11);
        assertFalse((Boolean) Emu.get(drop, "active"));
        boolean inBag = false;
        Object[] slots = (Object[]) Emu.get(Emu.get("gameState"), "slots");
        for (int i = 9; i < 51; i++) inBag |= Emu.num(slots[i], "itemType") == 15;
        assertTrue(inBag);
        noException();
    }

    static void idle() throws Exception {
        for (int i = 0; i < 40 && hero("actionState") != 0; i++) Thread.sleep(100);
    }

    @Test
    public void d_skillKeysCastTheLearnedSkills() throws Exception {
        Object gs = Emu.get("gameState");
        // The first level of skills 1 and 2 in both modes, as the skills tab teaches them.
        for (int lane = 0; lane < 2; lane++) {
            ((byte[]) ((Object[]) Emu.get(gs, "spSkillLevels"))[lane])[0] = 1;
            ((byte[]) ((Object[]) Emu.get(gs, "mpSkillLevels"))[lane])[0] = 1;
        }
        // Mode 0 pays in sp (40 and 65) and plays the skill's frames.
        int sp = hero("sp");
        press(49);
        assertEquals(sp - 40, hero("sp"));
        assertEquals(1, hero("subState"));
        idle();
        press(51);
        assertEquals(sp - 105, hero("sp"));
        assertEquals(2, hero("subState"));
        idle();
        // Mode 1 pays in mp (15 and 30); skill 2 throws eight shots.
        press(57);
        int mp = hero("mp");
        press(49);
        assertEquals(mp - 15, hero("mp"));
        idle();
        press(51);
        assertEquals(mp - 45, hero("mp"));
        for (int i = 0; i < 20 && hero("effectCount") < 8; i++) Thread.sleep(50);
        assertTrue(hero("effectCount") >= 8);
        idle();
        press(57);
        assertEquals(0, hero("attackMode"));
        noException();
    }

    @Test
    public void e_companionIsSummonedAndFollows() throws Exception {
        press(57);
        assertEquals(1, hero("attackMode"));
        // The summon skill is learned on the skills tab; mp is full again, as after a potion.
        ((byte[]) ((Object[]) Emu.get(Emu.get("gameState"), "mpSkillLevels"))[2])[0] = 1;
        Emu.set(Emu.get("gameState"), "mp", hero("maxMp"));
        int rage = hero("mp");
        press(55);
        Object companion = Emu.get("companion");
        assertNotNull(companion);
        assertTrue(hero("mp") < rage);
        assertNotNull(((Object[]) Emu.get("companionFrames"))[0]);
        // The entry effect plays three frames, then the companion is live.
        for (int i = 0; i < 30 && !(Boolean) Emu.get(Emu.get("gameState"), "companionActive"); i++) Thread.sleep(100);
        assertTrue((Boolean) Emu.get(Emu.get("gameState"), "companionActive"));
        for (int i = 0; i < 30; i++) near(hero("spawnX") > 160 ? 60 : 260, hero("spawnY"), 8, 400);
        Thread.sleep(2000);
        assertTrue(Math.abs(Emu.num(companion, "posX") - hero("spawnX")) <= 90);
        // Back to mode 0 releases it; the key's handler runs on after keyCode is cleared (a gc call).
        press(57);
        for (int i = 0; i < 40 && (Boolean) Emu.get(Emu.get("gameState"), "companionActive"); i++) Thread.sleep(50);
        assertNull(Emu.get("companion"));
        assertFalse((Boolean) Emu.get(Emu.get("gameState"), "companionActive"));
        noException();
    }

    @Test
    public void f_defeatLeadsToThePenaltySceneAndBackToTown() throws Exception {
        Emu.set(Emu.get("gameState"), "hp", 1);
        // The training monsters are spent; one more life brings monster 2 back (5, 6, then 9).
        int m = 2;
        Emu.set(((Object[]) Emu.get("actors"))[m], "lives", 1);
        // Stand by the monster until its attack lands.
        for (int i = 0; i < 400 && Emu.num("screenState") == 10; i++) {
            if (mon(m, "state") == 9) near(mon(m, "posX") + 12, mon(m, "posY"), 6, 6);
            else Thread.sleep(100);
        }
        assertEquals(25, Emu.waitState(3000, 25));
        assertEquals(hero("maxHp"), hero("hp"));
        assertNotNull(((Object[]) Emu.get("titleMenuImages"))[0]);
        for (int i = 0; i < 30 && Emu.num("slideTick") < 10; i++) Thread.sleep(100);
        assertNotNull(Emu.paint());
        press(53);
        for (int i = 0; i < 100 && !(Emu.num("screenState") == 10 && hero("mapGroup") == 0); i++) Thread.sleep(100);
        assertEquals(10, Emu.num("screenState"));
        assertEquals(0, hero("levelId"));
        assertNull(Emu.get("titleMenuImages"));
        noException();
    }

    @Test
    public void g_townBlocksAttacksAndSlowEndsAtFullSpeed() throws Exception {
        press(-5);
        assertEquals(0, hero("actionState"));
        int speed = hero("speed");
        byte[] status = (byte[]) Emu.get(Emu.get("gameState"), "statusTimers");
        status[0] = 3;
        for (int i = 0; i < 30 && status[0] > 0; i++) Thread.sleep(100);
        assertEquals(speed, hero("speed"));
        assertTrue(speed > 0);
        noException();
    }

    @Test
    public void h_quickSlotsRestoreHpAndMp() throws Exception {
        Object gs = Emu.get("gameState");
        Object[] slots = (Object[]) Emu.get(gs, "slots");
        // * uses slot 7 (a herb, kind 8, two of them), # slot 8 (a potion, kind 11, the last one).
        Emu.set(slots[7], "itemType", (byte) 8);
        Emu.set(slots[7], "count", (byte) 2);
        Emu.set(slots[7], "power", 30);
        Emu.set(slots[8], "itemType", (byte) 11);
        Emu.set(slots[8], "count", (byte) 1);
        Emu.set(slots[8], "power", 30);
        Emu.set(gs, "hp", 10);
        Emu.set(gs, "mp", 10);
        press(42);
        assertEquals(40, hero("hp"));
        assertEquals(1, Emu.num(slots[7], "count"));
        press(35);
        assertTrue(hero("mp") >= 40);
        assertEquals(-1, Emu.num(slots[8], "itemType"));
        noException();
    }
}
