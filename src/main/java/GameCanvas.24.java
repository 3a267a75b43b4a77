import javax.microedition.lcdui.Canvas;

/**
 * Canvas for the game that also runs as a Runnable. Sprite frame layouts and task progress
 * counters are both driven from the sprites array.
 */
public class GameCanvas extends Canvas implements Runnable {
    Battle player2;
    
    LevelState[] sprites;
    
    static final byte TOP_Y = 0;
    static final byte BOTTOM_Y = 98;
    
    byte flag;
    
    /**
     * Shared scratch value. initSpriteFrames overwrites it with the frame count of whichever
     * sprite it set up last.
     */
    int frameCount;
    
    /**
     * A byte, so battle mode 8 wraps it from 127 to -128 on the next event.
     */
    byte eventCounter;
    
    int cameraOffsetX;
    boolean dialogOpen;
    
    boolean alertShown;

    int subState2;
    int nextState;
    int nextState2;
    
    boolean needsRedraw;
    
    int mapCols;
    int mapRows;
    int originX;
    
    short[][] tileMap;

    /**
     * Rows use the same three-byte layout as branchTable and are indexed directly: 0, 1, 2, 3 and
     * 4 appear here.
     */
    byte[][] tileFlags;

    /**
     * Rows are located through findSlot(task id) and use the [type, state, count] layout described
     * above processSpriteEvent.
     */
    byte[][] branchTable;

    String[] labels6;

    String[] messages;


    /**
     * Rebuilds the cell and offset tables of sprites[i] from its kind, sprites code, variant and
     * tier. clearBuffers runs first, and frameCount is read after it. Every table is sized by
     * frameCount, so each case needs enough frames for the highest index it writes.
     */
    void initSpriteFrames(int i) {
        sprites[i].clearBuffers();
        frameCount = sprites[i].frameCount;

        if(sprites[i].kind == 1) {
            switch(sprites[i].sprites) {
            case 16:
                sprites[i].slotCount = 1;

                // Rows are allocated per frame here. Frames this case does not list keep null cell
                // and offset rows.
                sprites[i].cellIds = new byte[frameCount][];
                sprites[i].xOffsets = new byte[frameCount][];
                sprites[i].yOffsets = new byte[frameCount][];

                // Only variants 1 and 2 give frame 0 a cell; any other variant leaves cellIds[0]
                // null.
                switch(sprites[i].variant) {
                case 1:
                    sprites[i].cellIds[0] = new byte[] { 1 };
                    break;

                case 2:
                    sprites[i].cellIds[0] = new byte[] { 0 };
                    break;

                default:
                    break;
                }

                // Writes indices 1 and 2, so this case needs frameCount of at least 3.
                sprites[i].cellIds[1] = new byte[] { 0 };
                sprites[i].cellIds[2] = new byte[] { 0 };

                sprites[i].xOffsets[0] = new byte[] { 0 };
                sprites[i].yOffsets[0] = new byte[] { 0 };

                sprites[i].xOffsets[1] = new byte[sprites[i].slotCount];
                sprites[i].yOffsets[1] = new byte[sprites[i].slotCount];

                sprites[i].xOffsets[2] = new byte[sprites[i].slotCount];
                sprites[i].yOffsets[2] = new byte[sprites[i].slotCount];

                // The int result needs the byte cast because it is not a compile-time constant. It
                // is -28 plus randomInt(4); frame 2 mirrors it at +28.
                sprites[i].xOffsets[1][0] = (byte) (-28 + randomInt(4));
                sprites[i].yOffsets[1][0] = (byte) (15 + randomInt(4));

                sprites[i].xOffsets[2][0] = (byte) (28 + randomInt(4));
                sprites[i].yOffsets[2][0] = (byte) (15 + randomInt(4));
                break;


            case 15:
                sprites[i].slotCount = 1;

                // Writes cellIds up to index 4, so this case needs frameCount of at least 5.
                sprites[i].cellIds = new byte[frameCount][];
                sprites[i].xOffsets = new byte[frameCount][];
                sprites[i].yOffsets = new byte[frameCount][];
                
                sprites[i].cellIds[0] = new byte[] { 1 };

                sprites[i].cellIds[1] = new byte[] { 0 };
                sprites[i].cellIds[2] = new byte[] { 0 };
                sprites[i].cellIds[3] = new byte[] { 0 };
                sprites[i].cellIds[4] = new byte[] { 1 };

                sprites[i].xOffsets[0] = new byte[sprites[i].slotCount];
                sprites[i].yOffsets[0] = new byte[sprites[i].slotCount];

                for(int si = 0; si < sprites[i].slotCount; ++si) {
                    // The constant 42 / 2 = 21 fits in a byte, so no cast is needed. The loop runs
                    // once because slotCount is 1.
                    sprites[i].xOffsets[0][si] = (42 / 2);
                    sprites[i].yOffsets[0][si] = -9;
                }

                sprites[i].xOffsets[1] = new byte[sprites[i].slotCount];
                sprites[i].yOffsets[1] = new byte[sprites[i].slotCount];

                // -(38 / 2) = -19, and frame 3 uses +19.
                sprites[i].xOffsets[2] = new byte[] { -(38 / 2) };
                sprites[i].yOffsets[2] = new byte[] { 2 };

                sprites[i].xOffsets[3] = new byte[] { (38 / 2) };
                sprites[i].yOffsets[3] = new byte[] { 0 };

                sprites[i].xOffsets[4] = new byte[] { 0 };
                sprites[i].yOffsets[4] = new byte[] { -36 };
                break;


            case 18:
                sprites[i].slotCount = 1;

                sprites[i].cellIds = new byte[frameCount][];
                sprites[i].xOffsets = new byte[frameCount][];
                sprites[i].yOffsets = new byte[frameCount][];

                // Frames 0 to 2 all use cell 0, so frameCount must be at least 3.
                for(int si = 0; si < 3; ++si)
                    sprites[i].cellIds[si] = new byte[] { 0 };

                sprites[i].xOffsets[0] = new byte[] { 0 };
                sprites[i].yOffsets[0] = new byte[] { 0 };

                sprites[i].xOffsets[1] = new byte[] { -1 };
                sprites[i].yOffsets[1] = new byte[] { -35 };

                // -(4 / 2) = -2 and -(38 / 2) = -19.
                sprites[i].xOffsets[2] = new byte[] { -(4 / 2) };
                sprites[i].yOffsets[2] = new byte[] { -(38 / 2)};
                break;

            case 14:
                sprites[i].slotCount = 1;

                // Writes indices up to 3, so frameCount must be at least 4.
                sprites[i].cellIds = new byte[frameCount][];
                sprites[i].xOffsets = new byte[frameCount][];
                sprites[i].yOffsets = new byte[frameCount][];

                sprites[i].cellIds[0] = new byte[] { 0 };

                sprites[i].cellIds[1] = new byte[] { 0 };
                sprites[i].cellIds[2] = new byte[] { 0 };
                sprites[i].cellIds[3] = new byte[] { 1 };

                sprites[i].xOffsets[0] = new byte[] { 0 };
                sprites[i].yOffsets[0] = new byte[] { 0 };

                sprites[i].xOffsets[1] = new byte[] { -25 };
                sprites[i].yOffsets[1] = new byte[] { -15 };

                sprites[i].xOffsets[2] = new byte[] { 23 };
                // Integer division truncates: -(13 / 2) = -6.
                sprites[i].yOffsets[2] = new byte[] { -(13 / 2)};

                sprites[i].xOffsets[3] = new byte[] { 0 };
                // -(26 / 2) = -13.
                sprites[i].yOffsets[3] = new byte[] { -(26 / 2)};
                break;

            case 12:
                sprites[i].slotCount = 1;

                // Writes indices up to 3, so frameCount must be at least 4.
                sprites[i].cellIds = new byte[frameCount][];
                sprites[i].xOffsets = new byte[frameCount][];
                sprites[i].yOffsets = new byte[frameCount][];

                sprites[i].cellIds[0] = new byte[] { 0 };
                sprites[i].cellIds[1] = new byte[] { 0 };
                sprites[i].cellIds[2] = new byte[] { 0 };
                sprites[i].cellIds[3] = new byte[] { 0 };

                sprites[i].xOffsets[0] = new byte[] { 0 };
                sprites[i].yOffsets[0] = new byte[] { 0 };

                // -(41 / 2) = -20 and -(7 / 2) = -3. Frame 2 below gives 20 and 11 / 2 = 5.
                sprites[i].xOffsets[1] = new byte[] { -(41 / 2) };
                sprites[i].yOffsets[1] = new byte[] { -(7 / 2) };

                sprites[i].xOffsets[2] = new byte[] { (41 / 2) };
                sprites[i].yOffsets[2] = new byte[] { (11 / 2)};

                sprites[i].xOffsets[3] = new byte[] { 0 };
                // -(23 / 2) = -11.
                sprites[i].yOffsets[3] = new byte[] { -(23 / 2)};
                break;

            case 13:
                sprites[i].slotCount = 1;

                sprites[i].cellIds = new byte[frameCount][];
                // The two-dimensional allocation gives every frame one zeroed offset pair. Only
                // frame 0 gets a cell list; the other cell rows stay null.
                sprites[i].xOffsets = new byte[frameCount][sprites[i].slotCount];
                sprites[i].yOffsets = new byte[frameCount][sprites[i].slotCount];

                sprites[i].cellIds[0] = new byte[] { 2 };
                break;

            case 17:
                sprites[i].slotCount = 1;

                sprites[i].cellIds = new byte[frameCount][];
                sprites[i].xOffsets = new byte[frameCount][sprites[i].slotCount];
                sprites[i].yOffsets = new byte[frameCount][sprites[i].slotCount];

                sprites[i].cellIds[0] = new byte[] { 0 };
                break;

            case 4:
                sprites[i].slotCount = 1;

                // Here cellIds is allocated before the offset tables, unlike cases 13 and 17. The
                // result is the same: one cell list for frame 0 and zeroed offsets for every
                // frame.
                sprites[i].cellIds = new byte[frameCount][];

                sprites[i].cellIds[0] = new byte[] { 4 };

                sprites[i].xOffsets = new byte[frameCount][sprites[i].slotCount];
                sprites[i].yOffsets = new byte[frameCount][sprites[i].slotCount];

                break;
            }
        } else if(sprites[i].kind == 2) {
            sprites[i].slotCount = 1;

            sprites[i].cellIds = new byte[frameCount][];
            sprites[i].xOffsets = new byte[frameCount][sprites[i].slotCount];
            sprites[i].yOffsets = new byte[frameCount][sprites[i].slotCount];

            // Sprites codes not listed here leave cellIds[0] null.
            switch(sprites[i].sprites) {
            case 0:
                sprites[i].cellIds[0] = new byte[] { 10 };
                break;


            case 3:
            case 6:
            case 8:
                // Tiers other than 2 and 3 leave cellIds[0] null. The same holds for the two
                // groups below.
                switch (sprites[i].tier) {
                case 2:
                    sprites[i].cellIds[0] = new byte[] { 6 };
                    break;
                case 3:
                    sprites[i].cellIds[0] = new byte[] { 7 };
                    break;
                }
                break;


            case 1:
            case 9:
                switch (sprites[i].tier) {
                case 2:
                    sprites[i].cellIds[0] = new byte[] { 10 };
                    break;
                case 3:
                    sprites[i].cellIds[0] = new byte[] { 11 };
                    break;
                }

                break;

            case 5:
            case 10:
            case 11:
                switch (sprites[i].tier) {
                case 2:
                    sprites[i].cellIds[0] = new byte[] { 8 };
                    break;
                case 3:
                    sprites[i].cellIds[0] = new byte[] { 9 };
                    break;
                }
                break;
            }
        } else if(sprites[i].kind == 4) {
            // Kind 4 writes cellIds[1], so frameCount must be at least 2. Offsets start at zero,
            // and each tier only overwrites the entries it needs.
            sprites[i].slotCount = 1;

            sprites[i].cellIds = new byte[frameCount][];

            sprites[i].xOffsets = new byte[frameCount][sprites[i].slotCount];
            sprites[i].yOffsets = new byte[frameCount][sprites[i].slotCount];

            // Every sprites code except 7 takes the default table. Case 7 uses the same offsets
            // and differs only in the frame 0 cells, 12 to 15 instead of 20 to 23. Tiers outside 0
            // to 3 leave both cell lists null.
            switch(sprites[i].sprites) {
            default:
                switch (sprites[i].tier) {
                case 0:
                    sprites[i].cellIds[0] = new byte[] { 20 };
                    sprites[i].cellIds[1] = new byte[] { 4 };

                    // -(34 / 2) = -17.
                    sprites[i].yOffsets[1][0] = -(34 / 2);
                    break;
                case 1:
                    sprites[i].cellIds[0] = new byte[] { 21 };
                    sprites[i].cellIds[1] = new byte[] { 5 };
                    sprites[i].yOffsets[0][0] = -1;

                    sprites[i].xOffsets[1][0] = 1;

                    // Java division truncates toward zero: -21 / 2 = -10.
                    sprites[i].yOffsets[1][0] = -21 / 2;
                    break;
                case 2:
                    sprites[i].cellIds[0] = new byte[] { 22 };
                    sprites[i].cellIds[1] = new byte[] { 6 };
                    sprites[i].xOffsets[0][0] = 2;
                    sprites[i].yOffsets[0][0] = -1;

                    sprites[i].xOffsets[1][0] = -5;
                    // -23 / 2 = -11.
                    sprites[i].yOffsets[1][0] = -23 / 2;
                    break;
                case 3:
                    sprites[i].cellIds[0] = new byte[] { 23 };
                    sprites[i].cellIds[1] = new byte[] { 7 };
                    sprites[i].xOffsets[0][0] = 1;
                    // (18 / 2) / 6 = 9 / 6 = 1.
                    sprites[i].yOffsets[0][0] = (18 / 2) / 6;

                    sprites[i].xOffsets[1][0] = 2;
                    sprites[i].yOffsets[1][0] = -23 / 2;
                    break;
                }
                break;
            case 7:
                switch (sprites[i].tier) {
                case 0:
                    sprites[i].cellIds[0] = new byte[] { 12 };
                    sprites[i].cellIds[1] = new byte[] { 4 };

                    sprites[i].yOffsets[1][0] = -(34 / 2);
                    break;
                case 1:
                    sprites[i].cellIds[0] = new byte[] { 13 };
                    sprites[i].cellIds[1] = new byte[] { 5 };
                    sprites[i].yOffsets[0][0] = -1;

                    sprites[i].xOffsets[1][0] = 1;

                    sprites[i].yOffsets[1][0] = -21 / 2;
                    break;
                case 2:
                    sprites[i].cellIds[0] = new byte[] { 14 };
                    sprites[i].cellIds[1] = new byte[] { 6 };
                    sprites[i].xOffsets[0][0] = 2;
                    sprites[i].yOffsets[0][0] = -1;

                    sprites[i].xOffsets[1][0] = -5;
                    sprites[i].yOffsets[1][0] = -23 / 2;
                    break;
                case 3:
                    sprites[i].cellIds[0] = new byte[] { 15 };
                    sprites[i].cellIds[1] = new byte[] { 7 };
                    sprites[i].xOffsets[0][0] = 1;
                    sprites[i].yOffsets[0][0] = (18 / 2) / 6;

                    sprites[i].xOffsets[1][0] = 2;
                    sprites[i].yOffsets[1][0] = -23 / 2;
                    break;
                }
                break;
            }
        }
    }

    // Counters: [0] is the task type, [1] its state (2 counts up, 3 is done), [2] the count.
    void processSpriteEvent(int index) {
        // Stays -1 when no tileFlags row finishes. markSlotActive runs on every path and gets this
        // value either way.
        int activeSlot = -1;

        // For labelIndex 2, the matching tileFlags row is marked finished directly, whatever its
        // count. The dialog flag is not set on this path, and releaseSlot is never called.
        if(sprites[index].labelIndex == 2) {
            messages = new String[]{ stringTable[58] };
            alertShown = true;

            switch(sprites[index].sprites) {
            case 16:
                activeSlot = 3;
                tileFlags[3][1] = 3;
                break;

            case 15:
                activeSlot = 3;
                tileFlags[3][1] = 3;
                break;

            case 18:
                // This row gets state 4, not the 3 the other cases store.
                activeSlot = 4;
                tileFlags[4][1] = 4;
                break;

            case 14:
                activeSlot = 2;
                tileFlags[2][1] = 3;
                break;

            case 12:
                activeSlot = 0;
                tileFlags[0][1] = 3;
                break;

            case 13:
                activeSlot = 1;
                tileFlags[1][1] = 3;
                break;

            // Besides marking row 3, this case switches stages. loadStage runs on player2 before
            // setStage(10), and nextState2 is set after setStage.
            case 17:
                activeSlot = 3;
                tileFlags[3][1] = 3;

                subState2 = 0;
                nextState = 6;
                player2.turn = 0;

                player2.loadStage(player2.pendingFlag);

                setStage(10);
                nextState2 = 11;
                break;

            default:
                break;
            }
        } else {
            // Holds the task id passed to findSlot, not the row it returned. It stays -1 when no
            // branchTable task finishes.
            int releasedSlot = -1;
            int pendingCount = 0;
            int reservedCount = 0;

            // Battle modes with no case only reach releaseSlot(-1) and markSlotActive(-1).
            switch (player2.battleMode) {
            default:
                break;
            case 2:
                if(sprites[index].sprites == 0) {
                    int slot = findSlot(15);
                    // The counter advances only when both the row's task type and the sprites code
                    // match and the state is 2. Moving to state 3 at the target stops further
                    // counting. The byte count therefore never passes its target; the largest is
                    // 45, well inside byte range.
                    if(branchTable[slot][0] == 0) {
                        int target = 5;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 15;

                                branchTable[slot][1] = 3;

                                // Two-line message. The second line is the sprite's label followed
                                // by stringTable[60].
                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                // Progress hint such as label + "3/5". It is shown only while the
                                // count is below the target.
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(sprites[index].sprites == 4) {
                    int slot = findSlot(15);
                    if(branchTable[slot][0] == 1) {
                        int target = 15;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 15;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(sprites[index].sprites == 1) {
                    int slot = findSlot(15);
                    if(branchTable[slot][0] == 2) {
                        int target = 20;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 15;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 6:
                if(sprites[index].sprites == 5) {
                    int slot = findSlot(34);
                    if(branchTable[slot][0] == 0) {
                        int target = 30;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 34;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 5:
                // The tileFlags check here and the branchTable chain below are independent, so one
                // event can advance a task in each.
                if(tileFlags[3][0] == 0) {
                    if(tileFlags[3][1] == 2) {
                        int target = 20;
                        // Row 3 counts sprites 8 toward 20 when its type is 0, and sprites 9
                        // toward 25 when its type is 1.
                        if(sprites[index].sprites == 8) {
                            ++tileFlags[3][2];
                            if(tileFlags[3][2] >= target) {
                                activeSlot = 3;

                                tileFlags[3][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + tileFlags[3][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(tileFlags[3][0] == 1 && tileFlags[3][1] == 2) {
                    int target = 25;
                    if(sprites[index].sprites == 9) {
                     ++tileFlags[3][2];
                     if(tileFlags[3][2] >= target) {
                         activeSlot = 3;
                         tileFlags[3][1] = 3;
                         messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                         alertShown = true;
                         dialogOpen = true;
                     } else {
                         setHint(labels6[sprites[index].labelIndex] + tileFlags[3][2] + "/" + target, 15, 0xffffff);
                     }
                 }
                }

                // Only one branch of this chain runs per event, chosen by the sprites code. Each
                // branch checks its own task id and type.
                if(sprites[index].sprites == 1) {
                    int slot = findSlot(15);
                    if(branchTable[slot][0] == 5) {
                        int target = 24;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 15;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(sprites[index].sprites == 3) {
                    int slot = findSlot(15);
                    if(branchTable[slot][0] == 6) {
                        int target = 20;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 15;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (sprites[index].sprites == 4) {
                    // Task id 2 is counted here, and task 12 in the next branch. releasedSlot
                    // reports whichever finished.
                    int slot = findSlot(2);
                    if(branchTable[slot][0] == 0) {
                        int target = 20;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 2;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (sprites[index].sprites == 11) {
                    int slot = findSlot(12);
                    if(branchTable[slot][0] == 0) {
                        int target = 30;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 12;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 4:
                // Independent of the branchTable chain below, which can also count the same event.
                if(tileFlags[2][0] == 0) {
                    if(tileFlags[2][1] == 2) {
                        int target = 20;
                        if(sprites[index].sprites == 5) {
                            ++tileFlags[2][2];
                            if(tileFlags[2][2] >= target) {
                                activeSlot = 2;

                                tileFlags[2][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + tileFlags[2][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }

                if(sprites[index].sprites == 0) {
                    int slot = findSlot(15);
                    if(branchTable[slot][0] == 4) {
                        int target = 18;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 15;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (sprites[index].sprites == 3) {
                    int slot = findSlot(12);
                    if(branchTable[slot][0] == 1) {
                        int target = 30;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 12;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(sprites[index].sprites == 11) {
                    int slot = findSlot(12);
                    if(branchTable[slot][0] == 2) {
                        int target = 45;
                        if(branchTable[slot][1] == 2) {
                            ++branchTable[slot][2];
                            if(branchTable[slot][2] >= target) {
                                releasedSlot = 12;

                                branchTable[slot][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + branchTable[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 3:
                // Row 0 accepts two task types: type 3 counts sprites 10 toward 15, and type 4
                // counts sprites 3 toward 20.
                if(tileFlags[0][0] == 3) {
                    if(tileFlags[0][1] == 2) {
                        if(sprites[index].sprites == 10) {
                            int target = 15;
                            ++tileFlags[0][2];
                            if(tileFlags[0][2] >= target) {
                                activeSlot = 0;

                                tileFlags[0][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + tileFlags[0][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (tileFlags[0][0] == 4) {
                    if(tileFlags[0][1] == 2) {
                        if(sprites[index].sprites == 3) {
                            int target = 20;
                            ++tileFlags[0][2];
                            if(tileFlags[0][2] >= target) {
                                activeSlot = 0;

                                tileFlags[0][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + tileFlags[0][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }

                // Checked even when row 0 just finished. If both finish on one event, activeSlot
                // ends as 1, and row 1's message replaces row 0's.
                if (tileFlags[1][0] == 0) {
                    if(tileFlags[1][1] == 2) {
                        int target = 15;
                        if(sprites[index].sprites == 6) {
                            ++tileFlags[1][2];
                            if(tileFlags[1][2] >= target) {
                                activeSlot = 1;

                                tileFlags[1][1] = 3;

                                messages = new String[] { stringTable[59], labels6[sprites[index].labelIndex] + stringTable[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[sprites[index].labelIndex] + tileFlags[1][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 8:
                // This mode only counts events. No task state or message changes.
                eventCounter++;
                break;
            }
            // Called for every battle mode outside the labelIndex 2 path, with -1 when nothing
            // finished.
            releaseSlot(releasedSlot);
        }

        markSlotActive(activeSlot);
    }
}
