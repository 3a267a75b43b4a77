/*
 * Checks Effect movement: a linear setup in each of nine directions and a setup by velocity, then
 * reset.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EffectTest {

    @Test
    public void linearSetupTakesItsFirstStepAndMovesByDirection() {
        // Per-step offsets for speed 5, by direction 0 to 8; direction 8 does not move.
        int[][] expected = {{0, -5}, {0, 5}, {-5, 0}, {5, 0}, {-5, -5}, {5, -5}, {-5, 5}, {5, 5}, {0, 0}};
        for (int dir = 0; dir < expected.length; dir++) {
            Effect e = new Effect();
            // The setup already takes one step, so direction 3 gives x 105, and advance brings it
            // to 110.
            e.setupLinear(1, dir, 100, 100, 5, 3, 2);
            assertTrue(e.active);
            assertEquals("dir " + dir, 100 + expected[dir][0], e.x);
            assertEquals("dir " + dir, 100 + expected[dir][1], e.y);
            e.advance();
            assertEquals("dir " + dir, 100 + 2 * expected[dir][0], e.x);
            assertEquals("dir " + dir, 100 + 2 * expected[dir][1], e.y);
        }
    }

    @Test
    public void timedSetupMovesByVelocityInThousandthsAndResetFreesTheSlot() {
        Effect e = new Effect();
        e.setupVelocity(-500, 250, 40, 60, 20, 1);
        assertEquals(40, e.x);
        assertEquals(60, e.y);
        e.advance();
        // Velocity is in thousandths per unit of 20: 250 moves x by 5 and -500 moves y by -10.
        assertEquals(40 + 250 * 20 / 1000, e.x);
        assertEquals(60 - 500 * 20 / 1000, e.y);
        e.reset();
        assertFalse(e.active);
        assertEquals(-1, e.kind);
    }
}
