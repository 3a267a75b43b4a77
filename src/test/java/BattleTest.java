import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {

    @Test
    public void freeSlotSearchSkipsTheFixedSlotsAndReportsAFullBag() {
        Battle b = new Battle();
        b.slots[3].areaX = 1;
        assertEquals(9, b.findFreeSlot());
        b.slots[9].areaX = 5;
        assertEquals(10, b.findFreeSlot());
        for (int i = 9; i < 51; i++)
            b.slots[i].areaX = 2;
        assertEquals(-1, b.findFreeSlot());
    }

    @Test
    public void typeSearchLooksAtTheQuickSlotsOnlyForTypes8To13() {
        Battle b = new Battle();
        b.slots[7].areaX = 9;
        b.slots[20].areaX = 9;
        assertEquals(7, b.findSlotByType(9));
        b.slots[8].areaX = 5;
        b.slots[30].areaX = 5;
        assertEquals(30, b.findSlotByType(5));
        assertEquals(-1, b.findSlotByType(40));
    }

    @Test
    public void releaseEmptiesASlotOnlyWhenItsCountRunsOut() {
        Battle b = new Battle();
        b.slots[12].areaX = 8;
        b.slots[12].state = 2;
        b.releaseRef(12);
        assertEquals(8, b.slots[12].areaX);
        assertEquals(1, b.slots[12].state);
        b.releaseRef(12);
        assertEquals(-1, b.slots[12].areaX);
        b.slots[13].areaX = 4;
        b.releaseSlot(13);
        assertEquals(-1, b.slots[13].areaX);
    }

    @Test
    public void swapExchangesEveryItemFieldButKeepsTheObjects() {
        Battle b = new Battle();
        Unit first = b.slots[9], second = b.slots[10];
        first.areaX = 3;
        first.state = 4;
        first.offsetX = 2;
        first.offsetY = 7;
        first.items[1] = 5;
        first.itemRanges[1] = 60;
        b.swapSlots(9, 10);
        assertSame(first, b.slots[9]);
        assertEquals(-1, first.areaX);
        assertEquals(-1, first.items[1]);
        assertEquals(3, second.areaX);
        assertEquals(4, second.state);
        assertEquals(2, second.offsetX);
        assertEquals(7, second.offsetY);
        assertEquals(5, second.items[1]);
        assertEquals(60, second.itemRanges[1]);
    }

    @Test
    public void gainsStopAtTheirCaps() {
        Battle b = new Battle();
        b.maxEnergy = 50;
        b.energy = 45;
        b.addCapped(10, 0);
        assertEquals(50, b.energy);
        b.maxRage = 30;
        b.rage = 5;
        b.addCapped(10, 1);
        assertEquals(15, b.rage);
        b.addCapped(100, 2);
        assertEquals(50, b.energy);
        assertEquals(15, b.rage);
    }
}
