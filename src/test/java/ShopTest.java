import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPC services: shops, enhance, training, warp, return point, arena; one game in the town. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static Object hero;

    @BeforeClass
    public static void toTown() throws Exception {
        Emu.newGame();
        hero = Emu.get("gameState");
        for (int i = 0; i < 20 && (Boolean) Emu.get("messageHeld"); i++) Emu.press(53);
        // Message boxes stay 8 frames once a popup has set messageFrames; none has yet.
        Emu.set(Emu.canvas, "messageFrames", (byte) 8);
        Emu.call(Emu.canvas, "setStage", 0);
        assertEquals(10, Emu.waitState(10000, 10));
    }

    /** The NPC's menu (talk, service, ...) open on the field, the cursor on row. */
    static void menu(int npc, int row) throws Exception {
        assertEquals(10, Emu.waitState(5000, 10));
        Emu.set(Emu.canvas, "talkNpcId", npc);
        Emu.set(Emu.canvas, "lines", new String[] { "对话", "交易", "回城点", "取消" });
        Emu.set(Emu.canvas, "choiceCount", (byte) 4);
        Emu.set(Emu.canvas, "listChoiceIndex", 0);
        Emu.set(Emu.canvas, "choiceOpen", true);
        Emu.set(Emu.canvas, "screenState", 13);
        // A press lost on a busy machine is pressed again.
        for (int i = 0; i < 3 * row && Emu.num("listChoiceIndex") != row; i++) Emu.press(-2);
        assertEquals(row, Emu.num("listChoiceIndex"));
    }

    static void service(int npc, int row) throws Exception {
        menu(npc, row);
        Emu.press(-5);
    }

    static Object slot(int i) throws Exception {
        return ((Object[]) Emu.get(hero, "slots"))[i];
    }

    static void put(int i, int type, int count) throws Exception {
        Emu.call(slot(i), "reset");
        Emu.set(slot(i), "itemType", (byte) type);
        Emu.set(slot(i), "count", (byte) count);
    }

    static int gold() throws Exception {
        return Emu.num(hero, "gold");
    }

    /** Presses a key and returns the first line of the message box it opens, once the box has closed. */
    static String message(int key) throws Exception {
        Object before = Emu.get("messages");
        Emu.call(Emu.canvas, "keyPressed", key);
        String[] m = null;
        for (int i = 0; i < 300 && ((m = (String[]) Emu.get("messages")) == null || m == before); i++) Thread.sleep(10);
        Emu.call(Emu.canvas, "keyReleased", key);
        for (int i = 0; i < 100 && Emu.num("keyCode") != 9999; i++) Thread.sleep(20);
        // Keys pressed while the box is up are not taken.
        for (int i = 0; i < 300 && (Boolean) Emu.get("alertShown"); i++) Thread.sleep(10);
        Thread.sleep(250);
        return m == null || m == before ? null : m[0];
    }

    @Test
    public void a_weaponShopSellsAndBuysBack() throws Exception {
        Emu.set(hero, "gold", 1000);
        put(10, -1, 0);
        service(17, 1);
        assertTrue((Boolean) Emu.get("inShop"));
        assertEquals(1, Emu.num("shopKind"));
        assertEquals(14, Emu.num("shopItemCount"));
        int price = Emu.num(((Object[]) Emu.get("shopItems"))[0], "price");
        Emu.press(-5);
        assertEquals("选择购买数量", Emu.get("message"));
        Emu.press(-4);
        Emu.press(-5);
        assertEquals(1000 - price, gold());
        assertEquals(0, Emu.num(slot(10), "itemType"));
        assertNotNull(Emu.paint());
        // Sell tab: the bag from slot 9; the bought sword is slot 10, worth a fifth.
        Emu.press(51);
        assertEquals(2, Emu.num("shopKind"));
        Emu.press(-4);
        Emu.press(-5);
        assertEquals("选择出售数量", Emu.get("message"));
        Emu.press(-4);
        assertNotNull(Emu.paint());
        Emu.press(-5);
        assertEquals(1000 - price + price / 5, gold());
        assertEquals(-1, Emu.num(slot(10), "itemType"));
        Emu.press(-7);
        assertEquals(10, Emu.waitState(3000, 10));
        assertFalse((Boolean) Emu.get("inShop"));
    }

    @Test
    public void b_shopRefusesWithoutGoldRoomOrForQuestItems() throws Exception {
        // Potion shop: a potion stacks on the bag's potions.
        Emu.set(hero, "gold", 100);
        put(9, 8, 5);
        service(18, 1);
        Emu.press(-5);
        Emu.press(-4);
        Emu.press(-4);
        Emu.press(-5);
        assertEquals(0, gold());
        assertEquals(7, Emu.num(slot(9), "count"));
        assertEquals("金币不足！", message(-5));
        // A full bag takes no sword.
        Emu.press(-7);
        Emu.set(hero, "gold", 1000);
        for (int i = 10; i < 51; i++) put(i, 2, 0);
        service(17, 1);
        Emu.press(-5);
        Emu.press(-4);
        assertEquals("背包 爆满！！", message(-5));
        assertEquals(1000, gold());
        // A quest item (type 37) is not sold.
        put(9, 37, 1);
        Emu.press(51);
        assertEquals("任务物品", message(-5));
        assertEquals(37, Emu.num(slot(9), "itemType"));
        Emu.press(-7);
        for (int i = 9; i < 51; i++) put(i, -1, 0);
    }

    @Test
    public void c_smithEnhancesEquipmentWithStones() throws Exception {
        put(9, 8, 5);
        put(10, 2, 0);
        service(16, 1);
        assertEquals(3, Emu.num("shopKind"));
        assertEquals(9, Emu.num("listCursor"));
        // A potion is not equipment: nothing happens.
        Emu.press(-5);
        assertNull(Emu.get("messages"));
        Emu.press(-4);
        assertEquals("强化石不足！", message(-5));
        put(11, 15, 2);
        Emu.press(-5);
        assertEquals(1, Emu.num(slot(10), "enhanceLevel"));
        assertEquals(1, Emu.num(slot(11), "count"));
        assertNotNull(Emu.paint());
        Emu.press(-5);
        assertEquals(2, Emu.num(slot(10), "enhanceLevel"));
        assertEquals(-1, Emu.num(slot(11), "itemType"));
        Emu.press(-7);
    }

    @Test
    public void d_trainerRaisesALaneForGoldUpToLevelThree() throws Exception {
        Emu.set(hero, "gold", 3000);
        service(15, 1);
        assertEquals(4, Emu.num("shopKind"));
        assertEquals(600, Emu.num("price"));
        assertEquals(2000, Emu.num("cost"));
        assertNotNull(Emu.paint());
        Emu.press(-5);
        byte[][] tiers = (byte[][]) Emu.get(hero, "spSkillLevels");
        assertEquals(1, tiers[0][0]);
        assertEquals(400, gold());
        assertEquals("金币不足！", message(-5));
        assertEquals(1, tiers[0][0]);
        // Lane 3 is mpSkillLevels[0]; at level 3 it is done.
        ((byte[][]) Emu.get(hero, "mpSkillLevels"))[0][0] = 3;
        for (int i = 0; i < 3; i++) Emu.press(-2);
        assertEquals(-1, Emu.num("price"));
        Emu.press(-5);
        assertEquals(400, gold());
        Emu.press(-7);
    }

    @Test
    public void e_warpListsKnownTownsAndBeamsThere() throws Exception {
        menu(28, 1);
        assertEquals("现在还没有", message(-5));
        assertEquals(10, Emu.waitState(3000, 10));
        // A visit to the port town makes it known.
        Emu.call(Emu.canvas, "setStage", 1);
        for (int i = 0; i < 100 && Emu.num(hero, "mapGroup") != 1; i++) Thread.sleep(100);
        assertEquals(10, Emu.waitState(10000, 10));
        Emu.call(Emu.canvas, "setStage", 0);
        for (int i = 0; i < 100 && Emu.num(hero, "mapGroup") != 0; i++) Thread.sleep(100);
        assertEquals(2, Emu.num(hero, "portalMap"));
        service(28, 1);
        assertEquals(17, Emu.waitState(3000, 17));
        assertArrayEquals(new String[] { "边境小镇", "港口城" }, (String[]) Emu.get("lines"));
        Emu.press(-7);
        assertEquals(10, Emu.waitState(3000, 10));
        // The return point: the trader's town becomes the town setStage returns to.
        Emu.set(hero, "currentMode", (byte) 1);
        menu(28, 2);
        assertEquals("回城点已设为", message(-5));
        assertEquals(0, Emu.num(hero, "currentMode"));
        service(28, 1);
        Emu.waitState(3000, 17);
        Emu.press(-2);
        Emu.press(-5);
        assertTrue((Boolean) Emu.get("animating"));
        for (int i = 0; i < 100 && Emu.num(hero, "mapGroup") != 1; i++) Thread.sleep(100);
        assertEquals(10, Emu.waitState(10000, 10));
        assertEquals(1, Emu.num(hero, "mapGroup"));
        assertEquals(120, Emu.num(hero, "spawnX"));
    }

    /**
     * Every arena monster falls as a hit does it (hp 0 at the end of its knock-back); returns the
     * first line of the round's message in state 21.
     */
    static String killAll() throws Exception {
        // A tip (the level-up one) holds the field until a key.
        for (int i = 0; i < 20 && (Boolean) Emu.get("messageHeld"); i++) Emu.press(53);
        for (Object a : (Object[]) Emu.get("actors")) {
            Emu.set(a, "hp", 0);
            Emu.set(a, "actionTimer", (byte) 7);
            Emu.set(a, "state", 7);
        }
        Object prompt = Emu.get("messages");
        String[] m = null;
        for (int i = 0; i < 6000 && (Emu.num("screenState") != 21 || (m = (String[]) Emu.get("messages")) == null || m == prompt); i++)
            Thread.sleep(10);
        return m == null || m == prompt ? null : m[0];
    }

    @Test
    public void f_arenaChargesFightsRoundsAndSendsTheHeroBack() throws Exception {
        service(35, 1);
        assertEquals(19, Emu.waitState(3000, 19));
        assertEquals(3, ((String[]) Emu.get("lines")).length);
        // The second arena is locked until the first is won.
        Emu.press(-2);
        assertEquals("新手竞技场的挑战", message(-5));
        Emu.set(hero, "gold", 100);
        service(35, 1);
        Emu.waitState(3000, 19);
        Emu.press(-5);
        assertEquals("入场费：金币200", ((String[]) Emu.get("dialogLines"))[1]);
        assertEquals("金币不足！", message(-5));
        Emu.set(hero, "gold", 1000);
        // A drop left lying in town (spawnDrop counts it) must not hold the arena's rounds.
        Emu.set(Emu.canvas, "activeItems", 1);
        service(35, 1);
        Emu.waitState(3000, 19);
        Emu.press(-5);
        Emu.press(-5);
        assertEquals(20, Emu.waitState(30000, 20));
        assertEquals(800, gold());
        assertEquals(8, Emu.num(hero, "mapGroup"));
        assertEquals(10, ((Object[]) Emu.get("actors")).length);
        assertEquals("本回合胜利！", killAll());
        assertEquals(1, Emu.num("level"));
        Emu.press(53);
        // Loading a round takes a while: every new Unit asks for a collection.
        assertEquals(20, Emu.waitState(30000, 20));
        // The tenth round won ends the first arena: back to the return point.
        Emu.set(Emu.canvas, "level", 9);
        assertEquals("竞技场挑战成功！", killAll());
        Emu.press(53);
        assertEquals(10, Emu.waitState(30000, 10));
        assertEquals(0, Emu.num(hero, "mapGroup"));
        assertFalse((Boolean) Emu.get("confirmPending"));
    }
}
