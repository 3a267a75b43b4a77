import javax.microedition.lcdui.Canvas;

/**
 * Canvas that also runs as a Runnable. It holds the LevelState entries whose animation tables
 * initAnimation fills in.
 */
public class GameCanvas extends Canvas implements Runnable {
    LevelState[] sprites;
    static final byte ANIM_DELAY = 5;
    int frameCount;
    int tick;
    byte gameState;
    String message;
    byte flag;

    /**
     * Builds the animation tables of sprites[index] from its phase, its selector field sprites,
     * its variant and its charges. Java zero-fills arrays made with new byte[...], so only nonzero
     * entries are written. Phases other than 1, 2 and 4 change nothing but frameCount.
     */
    void initAnimation(int index) {
        // Every per-frame table below has frameCount rows. Row 0 needs frames of at least 1, and
        // the phase 4 branches also write row 1, so they need at least 2.
        frameCount = sprites[index].frames;
        // Phase 1 handles only selector 4. Any other selector leaves the entry as it was.
        if (sprites[index].phase == 1) {
            if (sprites[index].sprites == 4) {
                if (sprites[index].charges > 0) {
                    sprites[index].slotCount = 7;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].mapCols[0] = new byte[] { 0, 1, 2, 2, 3, 3, 3 };
                    // selectFrame is written in place, not reallocated, so it must already hold at
                    // least five entries.
                    sprites[index].selectFrame[4] = 1;
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                } else {
                    sprites[index].cursor = 0;
                    setUnitState(index);
                }
            }
        } else if (sprites[index].phase == 2) {
            // Every phase 2 selector runs clearBuffers before its tables are rebuilt, including
            // the charge-less paths of cases 6 and 8.
            sprites[index].clearBuffers();
            switch (sprites[index].sprites) {
                case 0:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 2;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    // Only variants 2 and 3 fill mapCols[0]; any other variant leaves it null. In
                    // this case every offset stays zero.
                    switch (sprites[index].variant) {
                        case 2:
                            sprites[index].mapCols[0] = new byte[] { 6, 7 };
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 8, 9 };
                            break;
                    }
                    break;

                case 1:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 2;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    // Uses the same map columns as case 0 and adds offsets for the two slots, with
                    // x mirrored between variants 2 and 3.
                    switch (sprites[index].variant) {
                        case 2:
                            sprites[index].mapCols[0] = new byte[] { 6, 7 };
                            sprites[index].offsetX[0][0] = -10;
                            sprites[index].offsetY[0][0] = -2;
                            sprites[index].offsetX[0][1] = -16;
                            sprites[index].offsetY[0][1] = -2;
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 8, 9 };
                            sprites[index].offsetX[0][0] = 10;
                            sprites[index].offsetY[0][0] = -2;
                            sprites[index].offsetX[0][1] = 16;
                            sprites[index].offsetY[0][1] = 2;
                            break;
                    }
                    break;

                case 3:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 7;
                    sprites[index].mapCols = new byte[frameCount][];
                    // The rows stay null here because each variant below assigns a whole
                    // seven-entry row. Without a variant of 2 or 3, the adjustments after the
                    // switch have no row to change.
                    sprites[index].offsetX = new byte[frameCount][];
                    sprites[index].offsetY = new byte[frameCount][];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    sprites[index].layers = 1;
                    sprites[index].dirs = new byte[sprites[index].layers][];
                    sprites[index].xs = new byte[sprites[index].layers][sprites[index].slotCount];
                    sprites[index].ys = new byte[sprites[index].layers][sprites[index].slotCount];
                    switch (sprites[index].variant) {
                        case 2:
                            sprites[index].mapCols[0] = new byte[] { 0, 2, 2, 2, 2, 3, 3 };
                            sprites[index].offsetX[0] = new byte[] { 0, -1, -1, -1, -1, -6, -6 };
                            sprites[index].offsetY[0] = new byte[] { 0, 0, 0, 0, 0, 9, 9 };
                            // Only slot 6 has a dirs value other than -1, and it is the only slot
                            // given an xs or ys position.
                            sprites[index].dirs[0] = new byte[] { -1, -1, -1, -1, -1, -1, 0, -1 };
                            sprites[index].xs[0][6] = -44;
                            sprites[index].ys[0][6] = -46;
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 1, 4, 4, 4, 4, 5, 5 };
                            sprites[index].offsetX[0] = new byte[] { 0, 1, 1, 1, 1, 5, 5 };
                            sprites[index].offsetY[0] = new byte[] { 0, 0, 0, 0, 0, 9, 9 };
                            sprites[index].dirs[0] = new byte[] { -1, -1, -1, -1, -1, -1, 1, -1 };
                            sprites[index].xs[0][6] = 14;
                            sprites[index].ys[0][6] = -46;
                            break;
                    }
                    // These four steps need offsetX[0] from the variant switch above, and only
                    // variants 2 and 3 set it; any other variant leaves the row null. The steps
                    // nudge slots 1 to 4 by one pixel in alternating directions. Variant 2 ends as
                    // {0, -2, 0, -2, 0, -6, -6} and variant 3 as {0, 0, 2, 0, 2, 5, 5}.
                    sprites[index].offsetX[0][1]--;
                    sprites[index].offsetX[0][2]++;
                    sprites[index].offsetX[0][3]--;
                    sprites[index].offsetX[0][4]++;
                    break;

                case 5:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 7;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    // This case does not allocate velocity; it takes the whole array from the
                    // variant table. A variant other than 2 or 3 leaves velocity unassigned by
                    // this method. The variant 3 table is the variant 2 table negated, with seven
                    // entries to match slotCount.
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    switch (sprites[index].variant) {
                        case 2:
                            // Slots 3 to 5 are shifted 12 pixels horizontally, to the left for
                            // variant 2 and to the right for variant 3.
                            sprites[index].mapCols[0] = new byte[] { 0, 1, 4, 4, 4, 5, 5 };
                            sprites[index].velocity = new byte[] { 0, 0, -20, -15, -10, -5, 0 };
                            sprites[index].offsetX[0][3] = -12;
                            sprites[index].offsetX[0][4] = -12;
                            sprites[index].offsetX[0][5] = -12;
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 2, 3, 6, 6, 6, 7, 7 };
                            sprites[index].velocity = new byte[] { 0, 0, 20, 15, 10, 5, 0 };
                            sprites[index].offsetX[0][3] = 12;
                            sprites[index].offsetX[0][4] = 12;
                            sprites[index].offsetX[0][5] = 12;
                            break;
                    }
                    break;

                case 6:
                    // Cases 6 and 8 leave flag as it was, unlike the other phase 2 cases.
                    if (sprites[index].charges > 0) {
                        sprites[index].slotCount = 7;
                        sprites[index].mapCols = new byte[frameCount][];
                        sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                        sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                        sprites[index].velocity = new byte[sprites[index].slotCount];
                        sprites[index].weight = new byte[sprites[index].slotCount];
                        switch (sprites[index].variant) {
                            case 2:
                                sprites[index].mapCols[0] = new byte[] { 4, 4, 4, 4, 4, 1, 0 };
                                break;
                            case 3:
                                sprites[index].mapCols[0] = new byte[] { 5, 5, 5, 5, 5, 3, 2 };
                                break;
                        }
                        // Slots 0 to 3 alternate 2 and -2 vertically, and slots 4 to 6 keep zero.
                        // Case 8 applies the same pattern.
                        sprites[index].offsetY[0][0] = 2;
                        sprites[index].offsetY[0][1] = -2;
                        sprites[index].offsetY[0][2] = 2;
                        sprites[index].offsetY[0][3] = -2;
                        // selectFrame is not reallocated, so it must already hold at least three
                        // entries.
                        sprites[index].selectFrame[2] = 1;
                    } else {
                        sprites[index].cursor = 0;
                        setUnitState(index);
                    }
                    break;

                case 8:
                    if (sprites[index].charges > 0) {
                        sprites[index].slotCount = 7;
                        sprites[index].mapCols = new byte[frameCount][];
                        sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                        sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                        sprites[index].velocity = new byte[sprites[index].slotCount];
                        sprites[index].weight = new byte[sprites[index].slotCount];
                        switch (sprites[index].variant) {
                            case 2:
                                sprites[index].mapCols[0] = new byte[] { 4, 4, 4, 0, 1, 0, 1 };
                                break;
                            case 3:
                                sprites[index].mapCols[0] = new byte[] { 5, 5, 5, 2, 3, 2, 3 };
                                break;
                        }
                        sprites[index].offsetY[0][0] = 2;
                        sprites[index].offsetY[0][1] = -2;
                        sprites[index].offsetY[0][2] = 2;
                        sprites[index].offsetY[0][3] = -2;
                        sprites[index].selectFrame[2] = 1;
                    } else {
                        sprites[index].cursor = 0;
                        setUnitState(index);
                    }
                    break;

                case 9:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 8;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    // As in case 5, velocity comes whole from the variant table, here with eight
                    // entries to match slotCount 8, and variant 3 negates variant 2. The last slot
                    // reuses the first slot's map column.
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    switch (sprites[index].variant) {
                        case 2:
                            sprites[index].mapCols[0] = new byte[] { 0, 1, 2, 6, 6, 7, 7, 0 };
                            sprites[index].velocity = new byte[] { 0, 0, -4, -25, -15, 0, 30, 25 };
                            sprites[index].offsetX[0][3] = -6;
                            sprites[index].offsetX[0][4] = -6;
                            sprites[index].offsetX[0][5] = -5;
                            sprites[index].offsetX[0][6] = -5;
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 3, 4, 5, 8, 8, 9, 9, 3 };
                            sprites[index].velocity = new byte[] { 0, 0, 4, 25, 15, 0, -30, -25 };
                            sprites[index].offsetX[0][3] = 6;
                            sprites[index].offsetX[0][4] = 6;
                            sprites[index].offsetX[0][5] = 5;
                            sprites[index].offsetX[0][6] = 5;
                            break;
                    }
                    break;

                case 10:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 10;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    switch (sprites[index].variant) {
                        case 2:
                            // Ten map columns, one per slot, matching slotCount 10.
                            sprites[index].mapCols[0] = new byte[] { 0, 1, 4, 5, 1, 4, 5, 1, 8, 8 };
                            // The cast keeps only the low eight bits, so a scaled result outside
                            // -128..127 wraps. Only slots 7 to 9 get a speed, and the other slots
                            // stay zero from the allocation. Variant 3 uses the same magnitude,
                            // negated.
                            sprites[index].velocity[7] = (byte) scaleByLevel(40);
                            sprites[index].velocity[8] = (byte) scaleByLevel(40);
                            sprites[index].velocity[9] = (byte) scaleByLevel(40);
                            sprites[index].offsetX[0][2] = -12;
                            sprites[index].offsetX[0][3] = -12;
                            sprites[index].offsetX[0][5] = 3;
                            sprites[index].offsetX[0][6] = 3;
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 2, 3, 6, 7, 3, 6, 7, 2, 9, 9 };
                            sprites[index].velocity[7] = (byte) -scaleByLevel(40);
                            sprites[index].velocity[8] = (byte) -scaleByLevel(40);
                            sprites[index].velocity[9] = (byte) -scaleByLevel(40);
                            sprites[index].offsetX[0][2] = 12;
                            sprites[index].offsetX[0][3] = 12;
                            sprites[index].offsetX[0][5] = -3;
                            sprites[index].offsetX[0][6] = -3;
                            break;
                    }
                    // Weights for slots 7 to 9 are drawn for either variant, after the mirrored
                    // tables are in place. The other slots keep weight 0.
                    sprites[index].weight[7] = (byte) randomInt(30);
                    sprites[index].weight[8] = (byte) randomInt(30);
                    sprites[index].weight[9] = (byte) randomInt(30);
                    break;

                case 11:
                    sprites[index].flag = true;
                    sprites[index].slotCount = 5;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    sprites[index].layers = 1;
                    sprites[index].dirs = new byte[sprites[index].layers][];
                    sprites[index].xs = new byte[sprites[index].layers][sprites[index].slotCount];
                    sprites[index].ys = new byte[sprites[index].layers][sprites[index].slotCount];
                    switch (sprites[index].variant) {
                        case 2:
                            sprites[index].mapCols[0] = new byte[] { 6, 6, 6, 0, 1 };
                            // Slots 0 to 2 carry dirs values with matching xs and ys positions.
                            // Slots 3 and 4 are -1 and keep zero positions.
                            sprites[index].dirs[0] = new byte[] { 0, 1, 2, -1, -1 };
                            sprites[index].xs[0][0] = -30;
                            sprites[index].ys[0][0] = -32;
                            sprites[index].xs[0][1] = -40;
                            sprites[index].ys[0][1] = -32;
                            sprites[index].xs[0][2] = -42;
                            sprites[index].ys[0][2] = -32;
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 7, 7, 7, 3, 4 };
                            sprites[index].dirs[0] = new byte[] { 3, 4, 5, -1, -1 };
                            sprites[index].xs[0][0] = -7;
                            sprites[index].ys[0][0] = -32;
                            sprites[index].xs[0][1] = 0;
                            sprites[index].ys[0][1] = -32;
                            sprites[index].xs[0][2] = 0;
                            sprites[index].ys[0][2] = -32;
                            break;
                    }
                    break;

            }
        } else if (sprites[index].phase == 4) {
            // Unlike phase 2, clearBuffers runs here only in the default branch. Selector 7 builds
            // over the existing buffers.
            switch (sprites[index].sprites) {
                case 7:
                    if (sprites[index].charges > 0) {
                        sprites[index].slotCount = 6;
                        sprites[index].mapCols = new byte[frameCount][];
                        sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                        sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                        sprites[index].velocity = new byte[sprites[index].slotCount];
                        sprites[index].weight = new byte[sprites[index].slotCount];
                        switch (sprites[index].variant) {
                            case 0:
                                sprites[index].mapCols[0] = new byte[] { 4, 4, 5, 5, 0, 0 };
                                // Row 1 is written, so frames must be at least 2. Variant 0 keeps
                                // its x offsets at zero and lifts every slot of row 1 by 20.
                                sprites[index].mapCols[1] = new byte[] { 0, 0, 0, 0, 0, 0 };
                                for (int k = 0; k < 6; k++) {
                                    sprites[index].offsetY[1][k] = -20;
                                }
                                break;
                            case 1:
                                sprites[index].mapCols[0] = new byte[] { 6, 6, 7, 7, 1, 1 };
                                sprites[index].mapCols[1] = new byte[] { 1, 1, 1, 1, 1, 1 };
                                sprites[index].offsetX[1][0] = -1;
                                sprites[index].offsetY[1][0] = -14;
                                sprites[index].offsetX[1][1] = -1;
                                sprites[index].offsetY[1][1] = -14;
                                sprites[index].offsetX[1][2] = 0;
                                sprites[index].offsetY[1][2] = -15;
                                sprites[index].offsetX[1][3] = 0;
                                sprites[index].offsetY[1][3] = -15;
                                sprites[index].offsetX[1][4] = -3;
                                sprites[index].offsetY[1][4] = -13;
                                sprites[index].offsetX[1][5] = -3;
                                sprites[index].offsetY[1][5] = -13;
                                break;
                            case 2:
                                sprites[index].mapCols[0] = new byte[] { 8, 8, 9, 9, 2, 2 };
                                sprites[index].mapCols[1] = new byte[] { 2, 2, 2, 2, 2, 2 };
                                for (int k = 0; k < 6; k++) {
                                    sprites[index].offsetX[1][k] = -3;
                                    sprites[index].offsetY[1][k] = -12;
                                }
                                break;
                            case 3:
                                sprites[index].mapCols[0] = new byte[] { 10, 10, 11, 11, 3, 3 };
                                sprites[index].mapCols[1] = new byte[] { 3, 3, 3, 3, 3, 3 };
                                for (int k = 0; k < 6; k++) {
                                    sprites[index].offsetX[1][k] = 3;
                                    sprites[index].offsetY[1][k] = -13;
                                }
                                break;
                        }
                        // selectFrame is written in place, so it must already hold at least three
                        // entries.
                        sprites[index].selectFrame[2] = 1;
                    } else {
                        sprites[index].cursor = 0;
                        setUnitState(index);
                    }
                    break;

                // Every phase 4 selector other than 7 lands here, whatever its charges.
                default:
                    sprites[index].clearBuffers();
                    sprites[index].flag = true;
                    sprites[index].slotCount = 2;
                    sprites[index].mapCols = new byte[frameCount][];
                    sprites[index].offsetX = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].offsetY = new byte[frameCount][sprites[index].slotCount];
                    sprites[index].velocity = new byte[sprites[index].slotCount];
                    sprites[index].weight = new byte[sprites[index].slotCount];
                    sprites[index].layers = 1;
                    sprites[index].dirs = new byte[sprites[index].layers][];
                    // The xs and ys rows stay null because each variant assigns a two-entry row. A
                    // variant outside 0 to 3 leaves these rows and the mapCols rows null.
                    sprites[index].xs = new byte[sprites[index].layers][];
                    sprites[index].ys = new byte[sprites[index].layers][];
                    switch (sprites[index].variant) {
                        case 0:
                            sprites[index].mapCols[0] = new byte[] { 12, 13 };
                            // Row 1 is written here, so frames must be at least 2.
                            sprites[index].mapCols[1] = new byte[] { 0, 0 };
                            sprites[index].offsetX[0][0] = 2;
                            sprites[index].offsetX[1][0] = -2;
                            sprites[index].offsetX[1][1] = 1;
                            sprites[index].offsetY[1][0] = -20;
                            sprites[index].offsetY[1][1] = -19;
                            // Slot 0 has dirs -1 and a zero position; slot 1 carries the variant's
                            // dirs value and its position.
                            sprites[index].dirs[0] = new byte[] { -1, 0 };
                            sprites[index].xs[0] = new byte[] { 0, -12 };
                            sprites[index].ys[0] = new byte[] { 0, -35 };
                            break;
                        case 1:
                            sprites[index].mapCols[0] = new byte[] { 14, 15 };
                            sprites[index].mapCols[1] = new byte[] { 1, 1 };
                            sprites[index].offsetX[0][0] = -1;
                            sprites[index].offsetX[0][1] = 1;
                            sprites[index].offsetY[0][1] = 4;
                            sprites[index].offsetX[1][0] = 1;
                            sprites[index].offsetX[1][1] = 1;
                            sprites[index].offsetY[1][0] = -8;
                            sprites[index].offsetY[1][1] = -11;
                            sprites[index].dirs[0] = new byte[] { -1, 1 };
                            sprites[index].xs[0] = new byte[] { 0, -16 };
                            sprites[index].ys[0] = new byte[] { 0, -25 };
                            break;
                        case 2:
                            sprites[index].mapCols[0] = new byte[] { 16, 17 };
                            sprites[index].mapCols[1] = new byte[] { 2, 2 };
                            sprites[index].offsetX[0][0] = 1;
                            sprites[index].offsetX[0][1] = -1;
                            sprites[index].offsetY[0][1] = 3;
                            sprites[index].offsetX[1][0] = -10;
                            sprites[index].offsetX[1][1] = -8;
                            sprites[index].offsetY[1][0] = -8;
                            sprites[index].offsetY[1][1] = -10;
                            sprites[index].dirs[0] = new byte[] { -1, 2 };
                            sprites[index].xs[0] = new byte[] { 0, -28 };
                            sprites[index].ys[0] = new byte[] { 0, -34 };
                            break;
                        case 3:
                            sprites[index].mapCols[0] = new byte[] { 18, 19 };
                            sprites[index].mapCols[1] = new byte[] { 3, 3 };
                            sprites[index].offsetX[0][0] = -1;
                            sprites[index].offsetX[0][1] = 1;
                            sprites[index].offsetY[0][1] = 3;
                            sprites[index].offsetX[1][0] = 10;
                            sprites[index].offsetX[1][1] = 8;
                            sprites[index].offsetY[1][0] = -8;
                            sprites[index].offsetY[1][1] = -10;
                            sprites[index].dirs[0] = new byte[] { -1, 3 };
                            sprites[index].xs[0] = new byte[] { 0, 3 };
                            sprites[index].ys[0] = new byte[] { 0, -34 };
                            break;
                    }
                    break;

            }
        }
    }
}
