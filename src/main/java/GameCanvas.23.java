import javax.microedition.lcdui.Canvas;

/**
 * Canvas that also runs as a Runnable. It holds the LevelState entries whose animation tables
 * initAnimation fills in.
 */
public class GameCanvas extends Canvas implements Runnable {
    LevelState[] actors;
    static final byte ANIM_DELAY = 5;
    int frameCount;
    int tick;
    String message;
    byte flag;
    int level;

    /**
     * Builds the animation tables of actors[index] from its phase, its selector field sprites,
     * its variant and its charges. Java zero-fills arrays made with new byte[...], so only nonzero
     * entries are written. Phases other than 1, 2 and 4 change nothing but frameCount.
     */
    void initAnimation(int index) {
        // Every per-frame table below has frameCount rows. Row 0 needs frames of at least 1, and
        // the phase 4 branches also write row 1, so they need at least 2.
        frameCount = actors[index].commandCount;
        // Phase 1 handles only selector 4. Any other selector leaves the entry as it was.
        if (actors[index].directionCount == 1) {
            if (actors[index].spriteId == 4) {
                if (actors[index].ammo > 0) {
                    actors[index].frameLength = 7;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].resetBuffer[0] = new byte[] { 0, 1, 2, 2, 3, 3, 3 };
                    // selectFrame is written in place, not reallocated, so it must already hold at
                    // least five entries.
                    actors[index].magicList[4] = 1;
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                } else {
                    actors[index].action = 0;
                    setUnitState(index);
                }
            }
        } else if (actors[index].directionCount == 2) {
            // Every phase 2 selector runs clearBuffers before its tables are rebuilt, including
            // the charge-less paths of cases 6 and 8.
            actors[index].clearBuffers();
            switch (actors[index].spriteId) {
                case 0:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 2;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    // Only variants 2 and 3 fill mapCols[0]; any other variant leaves it null. In
                    // this case every offset stays zero.
                    switch (actors[index].dirIndex) {
                        case 2:
                            actors[index].resetBuffer[0] = new byte[] { 6, 7 };
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 8, 9 };
                            break;
                    }
                    break;

                case 1:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 2;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    // Uses the same map columns as case 0 and adds offsets for the two slots, with
                    // x mirrored between variants 2 and 3.
                    switch (actors[index].dirIndex) {
                        case 2:
                            actors[index].resetBuffer[0] = new byte[] { 6, 7 };
                            actors[index].pathMap[0][0] = -10;
                            actors[index].costMap[0][0] = -2;
                            actors[index].pathMap[0][1] = -16;
                            actors[index].costMap[0][1] = -2;
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 8, 9 };
                            actors[index].pathMap[0][0] = 10;
                            actors[index].costMap[0][0] = -2;
                            actors[index].pathMap[0][1] = 16;
                            actors[index].costMap[0][1] = 2;
                            break;
                    }
                    break;

                case 3:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 7;
                    actors[index].resetBuffer = new byte[frameCount][];
                    // The rows stay null here because each variant below assigns a whole
                    // seven-entry row. Without a variant of 2 or 3, the adjustments after the
                    // switch have no row to change.
                    actors[index].pathMap = new byte[frameCount][];
                    actors[index].costMap = new byte[frameCount][];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    actors[index].commandIndex = 1;
                    actors[index].moveRangeMap = new byte[actors[index].commandIndex][];
                    actors[index].attackMap = new byte[actors[index].commandIndex][actors[index].frameLength];
                    actors[index].actedUnits = new byte[actors[index].commandIndex][actors[index].frameLength];
                    switch (actors[index].dirIndex) {
                        case 2:
                            actors[index].resetBuffer[0] = new byte[] { 0, 2, 2, 2, 2, 3, 3 };
                            actors[index].pathMap[0] = new byte[] { 0, -1, -1, -1, -1, -6, -6 };
                            actors[index].costMap[0] = new byte[] { 0, 0, 0, 0, 0, 9, 9 };
                            // Only slot 6 has a dirs value other than -1, and it is the only slot
                            // given an xs or ys position.
                            actors[index].moveRangeMap[0] = new byte[] { -1, -1, -1, -1, -1, -1, 0, -1 };
                            actors[index].attackMap[0][6] = -44;
                            actors[index].actedUnits[0][6] = -46;
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 1, 4, 4, 4, 4, 5, 5 };
                            actors[index].pathMap[0] = new byte[] { 0, 1, 1, 1, 1, 5, 5 };
                            actors[index].costMap[0] = new byte[] { 0, 0, 0, 0, 0, 9, 9 };
                            actors[index].moveRangeMap[0] = new byte[] { -1, -1, -1, -1, -1, -1, 1, -1 };
                            actors[index].attackMap[0][6] = 14;
                            actors[index].actedUnits[0][6] = -46;
                            break;
                    }
                    // These four steps need offsetX[0] from the variant switch above, and only
                    // variants 2 and 3 set it; any other variant leaves the row null. The steps
                    // nudge slots 1 to 4 by one pixel in alternating directions. Variant 2 ends as
                    // {0, -2, 0, -2, 0, -6, -6} and variant 3 as {0, 0, 2, 0, 2, 5, 5}.
                    actors[index].pathMap[0][1]--;
                    actors[index].pathMap[0][2]++;
                    actors[index].pathMap[0][3]--;
                    actors[index].pathMap[0][4]++;
                    break;

                case 5:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 7;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    // This case does not allocate velocity; it takes the whole array from the
                    // variant table. A variant other than 2 or 3 leaves velocity unassigned by
                    // this method. The variant 3 table is the variant 2 table negated, with seven
                    // entries to match slotCount.
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    switch (actors[index].dirIndex) {
                        case 2:
                            // Slots 3 to 5 are shifted 12 pixels horizontally, to the left for
                            // variant 2 and to the right for variant 3.
                            actors[index].resetBuffer[0] = new byte[] { 0, 1, 4, 4, 4, 5, 5 };
                            actors[index].entityLayer = new byte[] { 0, 0, -20, -15, -10, -5, 0 };
                            actors[index].pathMap[0][3] = -12;
                            actors[index].pathMap[0][4] = -12;
                            actors[index].pathMap[0][5] = -12;
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 2, 3, 6, 6, 6, 7, 7 };
                            actors[index].entityLayer = new byte[] { 0, 0, 20, 15, 10, 5, 0 };
                            actors[index].pathMap[0][3] = 12;
                            actors[index].pathMap[0][4] = 12;
                            actors[index].pathMap[0][5] = 12;
                            break;
                    }
                    break;

                case 6:
                    // Cases 6 and 8 leave flag as it was, unlike the other phase 2 cases.
                    if (actors[index].ammo > 0) {
                        actors[index].frameLength = 7;
                        actors[index].resetBuffer = new byte[frameCount][];
                        actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                        actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                        actors[index].entityLayer = new byte[actors[index].frameLength];
                        actors[index].entityBackup = new byte[actors[index].frameLength];
                        switch (actors[index].dirIndex) {
                            case 2:
                                actors[index].resetBuffer[0] = new byte[] { 4, 4, 4, 4, 4, 1, 0 };
                                break;
                            case 3:
                                actors[index].resetBuffer[0] = new byte[] { 5, 5, 5, 5, 5, 3, 2 };
                                break;
                        }
                        // Slots 0 to 3 alternate 2 and -2 vertically, and slots 4 to 6 keep zero.
                        // Case 8 applies the same pattern.
                        actors[index].costMap[0][0] = 2;
                        actors[index].costMap[0][1] = -2;
                        actors[index].costMap[0][2] = 2;
                        actors[index].costMap[0][3] = -2;
                        // selectFrame is not reallocated, so it must already hold at least three
                        // entries.
                        actors[index].magicList[2] = 1;
                    } else {
                        actors[index].action = 0;
                        setUnitState(index);
                    }
                    break;

                case 8:
                    if (actors[index].ammo > 0) {
                        actors[index].frameLength = 7;
                        actors[index].resetBuffer = new byte[frameCount][];
                        actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                        actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                        actors[index].entityLayer = new byte[actors[index].frameLength];
                        actors[index].entityBackup = new byte[actors[index].frameLength];
                        switch (actors[index].dirIndex) {
                            case 2:
                                actors[index].resetBuffer[0] = new byte[] { 4, 4, 4, 0, 1, 0, 1 };
                                break;
                            case 3:
                                actors[index].resetBuffer[0] = new byte[] { 5, 5, 5, 2, 3, 2, 3 };
                                break;
                        }
                        actors[index].costMap[0][0] = 2;
                        actors[index].costMap[0][1] = -2;
                        actors[index].costMap[0][2] = 2;
                        actors[index].costMap[0][3] = -2;
                        actors[index].magicList[2] = 1;
                    } else {
                        actors[index].action = 0;
                        setUnitState(index);
                    }
                    break;

                case 9:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 8;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    // As in case 5, velocity comes whole from the variant table, here with eight
                    // entries to match slotCount 8, and variant 3 negates variant 2. The last slot
                    // reuses the first slot's map column.
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    switch (actors[index].dirIndex) {
                        case 2:
                            actors[index].resetBuffer[0] = new byte[] { 0, 1, 2, 6, 6, 7, 7, 0 };
                            actors[index].entityLayer = new byte[] { 0, 0, -4, -25, -15, 0, 30, 25 };
                            actors[index].pathMap[0][3] = -6;
                            actors[index].pathMap[0][4] = -6;
                            actors[index].pathMap[0][5] = -5;
                            actors[index].pathMap[0][6] = -5;
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 3, 4, 5, 8, 8, 9, 9, 3 };
                            actors[index].entityLayer = new byte[] { 0, 0, 4, 25, 15, 0, -30, -25 };
                            actors[index].pathMap[0][3] = 6;
                            actors[index].pathMap[0][4] = 6;
                            actors[index].pathMap[0][5] = 5;
                            actors[index].pathMap[0][6] = 5;
                            break;
                    }
                    break;

                case 10:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 10;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    switch (actors[index].dirIndex) {
                        case 2:
                            // Ten map columns, one per slot, matching slotCount 10.
                            actors[index].resetBuffer[0] = new byte[] { 0, 1, 4, 5, 1, 4, 5, 1, 8, 8 };
                            // The cast keeps only the low eight bits, so a scaled result outside
                            // -128..127 wraps. Only slots 7 to 9 get a speed, and the other slots
                            // stay zero from the allocation. Variant 3 uses the same magnitude,
                            // negated.
                            actors[index].entityLayer[7] = (byte) scaleByLevel(40);
                            actors[index].entityLayer[8] = (byte) scaleByLevel(40);
                            actors[index].entityLayer[9] = (byte) scaleByLevel(40);
                            actors[index].pathMap[0][2] = -12;
                            actors[index].pathMap[0][3] = -12;
                            actors[index].pathMap[0][5] = 3;
                            actors[index].pathMap[0][6] = 3;
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 2, 3, 6, 7, 3, 6, 7, 2, 9, 9 };
                            actors[index].entityLayer[7] = (byte) -scaleByLevel(40);
                            actors[index].entityLayer[8] = (byte) -scaleByLevel(40);
                            actors[index].entityLayer[9] = (byte) -scaleByLevel(40);
                            actors[index].pathMap[0][2] = 12;
                            actors[index].pathMap[0][3] = 12;
                            actors[index].pathMap[0][5] = -3;
                            actors[index].pathMap[0][6] = -3;
                            break;
                    }
                    // Weights for slots 7 to 9 are drawn for either variant, after the mirrored
                    // tables are in place. The other slots keep weight 0.
                    actors[index].entityBackup[7] = (byte) randomInt(30);
                    actors[index].entityBackup[8] = (byte) randomInt(30);
                    actors[index].entityBackup[9] = (byte) randomInt(30);
                    break;

                case 11:
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 5;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    actors[index].commandIndex = 1;
                    actors[index].moveRangeMap = new byte[actors[index].commandIndex][];
                    actors[index].attackMap = new byte[actors[index].commandIndex][actors[index].frameLength];
                    actors[index].actedUnits = new byte[actors[index].commandIndex][actors[index].frameLength];
                    switch (actors[index].dirIndex) {
                        case 2:
                            actors[index].resetBuffer[0] = new byte[] { 6, 6, 6, 0, 1 };
                            // Slots 0 to 2 carry dirs values with matching xs and ys positions.
                            // Slots 3 and 4 are -1 and keep zero positions.
                            actors[index].moveRangeMap[0] = new byte[] { 0, 1, 2, -1, -1 };
                            actors[index].attackMap[0][0] = -30;
                            actors[index].actedUnits[0][0] = -32;
                            actors[index].attackMap[0][1] = -40;
                            actors[index].actedUnits[0][1] = -32;
                            actors[index].attackMap[0][2] = -42;
                            actors[index].actedUnits[0][2] = -32;
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 7, 7, 7, 3, 4 };
                            actors[index].moveRangeMap[0] = new byte[] { 3, 4, 5, -1, -1 };
                            actors[index].attackMap[0][0] = -7;
                            actors[index].actedUnits[0][0] = -32;
                            actors[index].attackMap[0][1] = 0;
                            actors[index].actedUnits[0][1] = -32;
                            actors[index].attackMap[0][2] = 0;
                            actors[index].actedUnits[0][2] = -32;
                            break;
                    }
                    break;

            }
        } else if (actors[index].directionCount == 4) {
            // Unlike phase 2, clearBuffers runs here only in the default branch. Selector 7 builds
            // over the existing buffers.
            switch (actors[index].spriteId) {
                case 7:
                    if (actors[index].ammo > 0) {
                        actors[index].frameLength = 6;
                        actors[index].resetBuffer = new byte[frameCount][];
                        actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                        actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                        actors[index].entityLayer = new byte[actors[index].frameLength];
                        actors[index].entityBackup = new byte[actors[index].frameLength];
                        switch (actors[index].dirIndex) {
                            case 0:
                                actors[index].resetBuffer[0] = new byte[] { 4, 4, 5, 5, 0, 0 };
                                // Row 1 is written, so frames must be at least 2. Variant 0 keeps
                                // its x offsets at zero and lifts every slot of row 1 by 20.
                                actors[index].resetBuffer[1] = new byte[] { 0, 0, 0, 0, 0, 0 };
                                for (int k = 0; k < 6; k++) {
                                    actors[index].costMap[1][k] = -20;
                                }
                                break;
                            case 1:
                                actors[index].resetBuffer[0] = new byte[] { 6, 6, 7, 7, 1, 1 };
                                actors[index].resetBuffer[1] = new byte[] { 1, 1, 1, 1, 1, 1 };
                                actors[index].pathMap[1][0] = -1;
                                actors[index].costMap[1][0] = -14;
                                actors[index].pathMap[1][1] = -1;
                                actors[index].costMap[1][1] = -14;
                                actors[index].pathMap[1][2] = 0;
                                actors[index].costMap[1][2] = -15;
                                actors[index].pathMap[1][3] = 0;
                                actors[index].costMap[1][3] = -15;
                                actors[index].pathMap[1][4] = -3;
                                actors[index].costMap[1][4] = -13;
                                actors[index].pathMap[1][5] = -3;
                                actors[index].costMap[1][5] = -13;
                                break;
                            case 2:
                                actors[index].resetBuffer[0] = new byte[] { 8, 8, 9, 9, 2, 2 };
                                actors[index].resetBuffer[1] = new byte[] { 2, 2, 2, 2, 2, 2 };
                                for (int k = 0; k < 6; k++) {
                                    actors[index].pathMap[1][k] = -3;
                                    actors[index].costMap[1][k] = -12;
                                }
                                break;
                            case 3:
                                actors[index].resetBuffer[0] = new byte[] { 10, 10, 11, 11, 3, 3 };
                                actors[index].resetBuffer[1] = new byte[] { 3, 3, 3, 3, 3, 3 };
                                for (int k = 0; k < 6; k++) {
                                    actors[index].pathMap[1][k] = 3;
                                    actors[index].costMap[1][k] = -13;
                                }
                                break;
                        }
                        // selectFrame is written in place, so it must already hold at least three
                        // entries.
                        actors[index].magicList[2] = 1;
                    } else {
                        actors[index].action = 0;
                        setUnitState(index);
                    }
                    break;

                // Every phase 4 selector other than 7 lands here, whatever its charges.
                default:
                    actors[index].clearBuffers();
                    actors[index].rangeShown = true;
                    actors[index].frameLength = 2;
                    actors[index].resetBuffer = new byte[frameCount][];
                    actors[index].pathMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].costMap = new byte[frameCount][actors[index].frameLength];
                    actors[index].entityLayer = new byte[actors[index].frameLength];
                    actors[index].entityBackup = new byte[actors[index].frameLength];
                    actors[index].commandIndex = 1;
                    actors[index].moveRangeMap = new byte[actors[index].commandIndex][];
                    // The xs and ys rows stay null because each variant assigns a two-entry row. A
                    // variant outside 0 to 3 leaves these rows and the mapCols rows null.
                    actors[index].attackMap = new byte[actors[index].commandIndex][];
                    actors[index].actedUnits = new byte[actors[index].commandIndex][];
                    switch (actors[index].dirIndex) {
                        case 0:
                            actors[index].resetBuffer[0] = new byte[] { 12, 13 };
                            // Row 1 is written here, so frames must be at least 2.
                            actors[index].resetBuffer[1] = new byte[] { 0, 0 };
                            actors[index].pathMap[0][0] = 2;
                            actors[index].pathMap[1][0] = -2;
                            actors[index].pathMap[1][1] = 1;
                            actors[index].costMap[1][0] = -20;
                            actors[index].costMap[1][1] = -19;
                            // Slot 0 has dirs -1 and a zero position; slot 1 carries the variant's
                            // dirs value and its position.
                            actors[index].moveRangeMap[0] = new byte[] { -1, 0 };
                            actors[index].attackMap[0] = new byte[] { 0, -12 };
                            actors[index].actedUnits[0] = new byte[] { 0, -35 };
                            break;
                        case 1:
                            actors[index].resetBuffer[0] = new byte[] { 14, 15 };
                            actors[index].resetBuffer[1] = new byte[] { 1, 1 };
                            actors[index].pathMap[0][0] = -1;
                            actors[index].pathMap[0][1] = 1;
                            actors[index].costMap[0][1] = 4;
                            actors[index].pathMap[1][0] = 1;
                            actors[index].pathMap[1][1] = 1;
                            actors[index].costMap[1][0] = -8;
                            actors[index].costMap[1][1] = -11;
                            actors[index].moveRangeMap[0] = new byte[] { -1, 1 };
                            actors[index].attackMap[0] = new byte[] { 0, -16 };
                            actors[index].actedUnits[0] = new byte[] { 0, -25 };
                            break;
                        case 2:
                            actors[index].resetBuffer[0] = new byte[] { 16, 17 };
                            actors[index].resetBuffer[1] = new byte[] { 2, 2 };
                            actors[index].pathMap[0][0] = 1;
                            actors[index].pathMap[0][1] = -1;
                            actors[index].costMap[0][1] = 3;
                            actors[index].pathMap[1][0] = -10;
                            actors[index].pathMap[1][1] = -8;
                            actors[index].costMap[1][0] = -8;
                            actors[index].costMap[1][1] = -10;
                            actors[index].moveRangeMap[0] = new byte[] { -1, 2 };
                            actors[index].attackMap[0] = new byte[] { 0, -28 };
                            actors[index].actedUnits[0] = new byte[] { 0, -34 };
                            break;
                        case 3:
                            actors[index].resetBuffer[0] = new byte[] { 18, 19 };
                            actors[index].resetBuffer[1] = new byte[] { 3, 3 };
                            actors[index].pathMap[0][0] = -1;
                            actors[index].pathMap[0][1] = 1;
                            actors[index].costMap[0][1] = 3;
                            actors[index].pathMap[1][0] = 10;
                            actors[index].pathMap[1][1] = 8;
                            actors[index].costMap[1][0] = -8;
                            actors[index].costMap[1][1] = -10;
                            actors[index].moveRangeMap[0] = new byte[] { -1, 3 };
                            actors[index].attackMap[0] = new byte[] { 0, 3 };
                            actors[index].actedUnits[0] = new byte[] { 0, -34 };
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Grows a base speed by a tenth per map level, so 40 gives 40 on level 0 and 80 on level 10.
     */
    int scaleByLevel(int base) {
        return base + base * level / 10;
    }
}
