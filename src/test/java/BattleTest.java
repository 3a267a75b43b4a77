/*
 * Checks a Battle's inventory slots and stat gains directly, with no emulator: the free-slot and
 * by-type searches, emptying a slot, swapping two slots' contents, and capped hp and mp gains.
 * Each test builds its own Battle, so nothing carries between tests.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {

    @Test
    public void freeSlotSearchSkipsTheFixedSlotsAndReportsAFullBag() {
        Battle b = new Battle();
        // Slot 3 lies below 9, where the search starts, so filling it leaves the answer at 9.
        b.slots[3].itemType = 1;
        assertEquals(9, b.findFreeSlot());
        b.slots[9].itemType = 5;
        assertEquals(10, b.findFreeSlot());
        // Slots 9 to 50 are the whole bag; once all 42 are taken the search reports -1.
        for (int i = 9; i < 51; i++)
            b.slots[i].itemType = 2;
        assertEquals(-1, b.findFreeSlot());
    }

    @Test
    public void typeSearchLooksAtTheQuickSlotsOnlyForTypes8To13() {
        Battle b = new Battle();
        // Type 9 is in the 8 to 13 range, so quick slot 7 is found ahead of slot 20.
        b.slots[7].itemType = 9;
        b.slots[20].itemType = 9;
        assertEquals(7, b.findSlotByType(9));
        // Type 5 is outside that range, so slot 8 is passed over and slot 30 is returned.
        b.slots[8].itemType = 5;
        b.slots[30].itemType = 5;
        assertEquals(30, b.findSlotByType(5));
        assertEquals(-1, b.findSlotByType(40));
    }

    @Test
    public void releaseEmptiesASlotOnlyWhenItsCountRunsOut() {
        Battle b = new Battle();
        b.slots[12].itemType = 8;
        b.slots[12].count = 2;
        // At count 2 a release only lowers the count to 1; the next release empties the slot.
        b.releaseRef(12);
        assertEquals(8, b.slots[12].itemType);
        assertEquals(1, b.slots[12].count);
        b.releaseRef(12);
        assertEquals(-1, b.slots[12].itemType);
        b.slots[13].itemType = 4;
        b.releaseSlot(13);
        assertEquals(-1, b.slots[13].itemType);
    }

    @Test
    public void swapExchangesEveryItemFieldButKeepsTheObjects() {
        Battle b = new Battle();
        Unit first = b.slots[9], second = b.slots[10];
        first.itemType = 3;
        first.count = 4;
        first.bonusStat = 2;
        first.bonusValue = 7;
        first.socketTypes[1] = 5;
        first.socketGrades[1] = 60;
        // The slot objects stay where they are; only their fields trade, so first takes second's
        // empty -1 values.
        b.swapSlots(9, 10);
        assertSame(first, b.slots[9]);
        assertEquals(-1, first.itemType);
        assertEquals(-1, first.socketTypes[1]);
        assertEquals(3, second.itemType);
        assertEquals(4, second.count);
        assertEquals(2, second.bonusStat);
        assertEquals(7, second.bonusValue);
        assertEquals(5, second.socketTypes[1]);
        assertEquals(60, second.socketGrades[1]);
    }

    @Test
    public void gainsStopAtTheirCaps() {
        Battle b = new Battle();
        b.maxHp = 50;
        b.hp = 45;
        // 45 + 10 = 55 is cut back to maxHp 50.
        b.addCapped(10, 0);
        assertEquals(50, b.hp);
        b.maxMp = 30;
        b.mp = 5;
        b.addCapped(10, 1);
        assertEquals(15, b.mp);
        // Mode 2 changes neither hp nor mp.
        b.addCapped(100, 2);
        assertEquals(50, b.hp);
        assertEquals(15, b.mp);
    }
}
