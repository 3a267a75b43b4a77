import javax.microedition.lcdui.Canvas;

/**
 * Canvas for the game that also runs as a Runnable. Sprite frame layouts and task progress
 * counters are both driven from the actors array.
 */
public class GameCanvas extends Canvas implements Runnable {
    Battle gameState;
    
    LevelState[] actors;
    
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
    int panelX;
    
    short[][] skillCosts;

    /**
     * Rows use the same three-byte layout as subQuestState and are indexed directly: 0, 1, 2, 3 and
     * 4 appear here.
     */
    byte[][] mainQuestState;

    /**
     * Rows are located through mapIndex(task id) and use the [type, state, count] layout described
     * above processSpriteEvent.
     */
    byte[][] subQuestState;

    String[] labels6;

    String[] messages;


    /**
     * Rebuilds the cell and offset tables of actors[i] from its kind, sprites code, variant and
     * tier. clearBuffers runs first, and frameCount is read after it. Every table is sized by
     * frameCount, so each case needs enough frames for the highest index it writes.
     */
    void initSpriteFrames(int i) {
        actors[i].clearBuffers();
        frameCount = actors[i].commandCount;

        if(actors[i].directionCount == 1) {
            switch(actors[i].spriteId) {
            case 16:
                actors[i].frameLength = 1;

                // Rows are allocated per frame here. Frames this case does not list keep null cell
                // and offset rows.
                actors[i].resetBuffer = new byte[frameCount][];
                actors[i].pathMap = new byte[frameCount][];
                actors[i].costMap = new byte[frameCount][];

                // Only variants 1 and 2 give frame 0 a cell; any other variant leaves cellIds[0]
                // null.
                switch(actors[i].variant) {
                case 1:
                    actors[i].resetBuffer[0] = new byte[] { 1 };
                    break;

                case 2:
                    actors[i].resetBuffer[0] = new byte[] { 0 };
                    break;

                default:
                    break;
                }

                // Writes indices 1 and 2, so this case needs frameCount of at least 3.
                actors[i].resetBuffer[1] = new byte[] { 0 };
                actors[i].resetBuffer[2] = new byte[] { 0 };

                actors[i].pathMap[0] = new byte[] { 0 };
                actors[i].costMap[0] = new byte[] { 0 };

                actors[i].pathMap[1] = new byte[actors[i].frameLength];
                actors[i].costMap[1] = new byte[actors[i].frameLength];

                actors[i].pathMap[2] = new byte[actors[i].frameLength];
                actors[i].costMap[2] = new byte[actors[i].frameLength];

                // The int result needs the byte cast because it is not a compile-time constant. It
                // is -28 plus randomSigned(4); frame 2 mirrors it at +28.
                actors[i].pathMap[1][0] = (byte) (-28 + randomSigned(4));
                actors[i].costMap[1][0] = (byte) (15 + randomSigned(4));

                actors[i].pathMap[2][0] = (byte) (28 + randomSigned(4));
                actors[i].costMap[2][0] = (byte) (15 + randomSigned(4));
                break;


            case 15:
                actors[i].frameLength = 1;

                // Writes cellIds up to index 4, so this case needs frameCount of at least 5.
                actors[i].resetBuffer = new byte[frameCount][];
                actors[i].pathMap = new byte[frameCount][];
                actors[i].costMap = new byte[frameCount][];
                
                actors[i].resetBuffer[0] = new byte[] { 1 };

                actors[i].resetBuffer[1] = new byte[] { 0 };
                actors[i].resetBuffer[2] = new byte[] { 0 };
                actors[i].resetBuffer[3] = new byte[] { 0 };
                actors[i].resetBuffer[4] = new byte[] { 1 };

                actors[i].pathMap[0] = new byte[actors[i].frameLength];
                actors[i].costMap[0] = new byte[actors[i].frameLength];

                for(int si = 0; si < actors[i].frameLength; ++si) {
                    // The constant 42 / 2 = 21 fits in a byte, so no cast is needed. The loop runs
                    // once because slotCount is 1.
                    actors[i].pathMap[0][si] = (42 / 2);
                    actors[i].costMap[0][si] = -9;
                }

                actors[i].pathMap[1] = new byte[actors[i].frameLength];
                actors[i].costMap[1] = new byte[actors[i].frameLength];

                // -(38 / 2) = -19, and frame 3 uses +19.
                actors[i].pathMap[2] = new byte[] { -(38 / 2) };
                actors[i].costMap[2] = new byte[] { 2 };

                actors[i].pathMap[3] = new byte[] { (38 / 2) };
                actors[i].costMap[3] = new byte[] { 0 };

                actors[i].pathMap[4] = new byte[] { 0 };
                actors[i].costMap[4] = new byte[] { -36 };
                break;


            case 18:
                actors[i].frameLength = 1;

                actors[i].resetBuffer = new byte[frameCount][];
                actors[i].pathMap = new byte[frameCount][];
                actors[i].costMap = new byte[frameCount][];

                // Frames 0 to 2 all use cell 0, so frameCount must be at least 3.
                for(int si = 0; si < 3; ++si)
                    actors[i].resetBuffer[si] = new byte[] { 0 };

                actors[i].pathMap[0] = new byte[] { 0 };
                actors[i].costMap[0] = new byte[] { 0 };

                actors[i].pathMap[1] = new byte[] { -1 };
                actors[i].costMap[1] = new byte[] { -35 };

                // -(4 / 2) = -2 and -(38 / 2) = -19.
                actors[i].pathMap[2] = new byte[] { -(4 / 2) };
                actors[i].costMap[2] = new byte[] { -(38 / 2)};
                break;

            case 14:
                actors[i].frameLength = 1;

                // Writes indices up to 3, so frameCount must be at least 4.
                actors[i].resetBuffer = new byte[frameCount][];
                actors[i].pathMap = new byte[frameCount][];
                actors[i].costMap = new byte[frameCount][];

                actors[i].resetBuffer[0] = new byte[] { 0 };

                actors[i].resetBuffer[1] = new byte[] { 0 };
                actors[i].resetBuffer[2] = new byte[] { 0 };
                actors[i].resetBuffer[3] = new byte[] { 1 };

                actors[i].pathMap[0] = new byte[] { 0 };
                actors[i].costMap[0] = new byte[] { 0 };

                actors[i].pathMap[1] = new byte[] { -25 };
                actors[i].costMap[1] = new byte[] { -15 };

                actors[i].pathMap[2] = new byte[] { 23 };
                // Integer division truncates: -(13 / 2) = -6.
                actors[i].costMap[2] = new byte[] { -(13 / 2)};

                actors[i].pathMap[3] = new byte[] { 0 };
                // -(26 / 2) = -13.
                actors[i].costMap[3] = new byte[] { -(26 / 2)};
                break;

            case 12:
                actors[i].frameLength = 1;

                // Writes indices up to 3, so frameCount must be at least 4.
                actors[i].resetBuffer = new byte[frameCount][];
                actors[i].pathMap = new byte[frameCount][];
                actors[i].costMap = new byte[frameCount][];

                actors[i].resetBuffer[0] = new byte[] { 0 };
                actors[i].resetBuffer[1] = new byte[] { 0 };
                actors[i].resetBuffer[2] = new byte[] { 0 };
                actors[i].resetBuffer[3] = new byte[] { 0 };

                actors[i].pathMap[0] = new byte[] { 0 };
                actors[i].costMap[0] = new byte[] { 0 };

                // -(41 / 2) = -20 and -(7 / 2) = -3. Frame 2 below gives 20 and 11 / 2 = 5.
                actors[i].pathMap[1] = new byte[] { -(41 / 2) };
                actors[i].costMap[1] = new byte[] { -(7 / 2) };

                actors[i].pathMap[2] = new byte[] { (41 / 2) };
                actors[i].costMap[2] = new byte[] { (11 / 2)};

                actors[i].pathMap[3] = new byte[] { 0 };
                // -(23 / 2) = -11.
                actors[i].costMap[3] = new byte[] { -(23 / 2)};
                break;

            case 13:
                actors[i].frameLength = 1;

                actors[i].resetBuffer = new byte[frameCount][];
                // The two-dimensional allocation gives every frame one zeroed offset pair. Only
                // frame 0 gets a cell list; the other cell rows stay null.
                actors[i].pathMap = new byte[frameCount][actors[i].frameLength];
                actors[i].costMap = new byte[frameCount][actors[i].frameLength];

                actors[i].resetBuffer[0] = new byte[] { 2 };
                break;

            case 17:
                actors[i].frameLength = 1;

                actors[i].resetBuffer = new byte[frameCount][];
                actors[i].pathMap = new byte[frameCount][actors[i].frameLength];
                actors[i].costMap = new byte[frameCount][actors[i].frameLength];

                actors[i].resetBuffer[0] = new byte[] { 0 };
                break;

            case 4:
                actors[i].frameLength = 1;

                // Here cellIds is allocated before the offset tables, unlike cases 13 and 17. The
                // result is the same: one cell list for frame 0 and zeroed offsets for every
                // frame.
                actors[i].resetBuffer = new byte[frameCount][];

                actors[i].resetBuffer[0] = new byte[] { 4 };

                actors[i].pathMap = new byte[frameCount][actors[i].frameLength];
                actors[i].costMap = new byte[frameCount][actors[i].frameLength];

                break;
            }
        } else if(actors[i].directionCount == 2) {
            actors[i].frameLength = 1;

            actors[i].resetBuffer = new byte[frameCount][];
            actors[i].pathMap = new byte[frameCount][actors[i].frameLength];
            actors[i].costMap = new byte[frameCount][actors[i].frameLength];

            // Sprites codes not listed here leave cellIds[0] null.
            switch(actors[i].spriteId) {
            case 0:
                actors[i].resetBuffer[0] = new byte[] { 10 };
                break;


            case 3:
            case 6:
            case 8:
                // Tiers other than 2 and 3 leave cellIds[0] null. The same holds for the two
                // groups below.
                switch (actors[i].dirIndex) {
                case 2:
                    actors[i].resetBuffer[0] = new byte[] { 6 };
                    break;
                case 3:
                    actors[i].resetBuffer[0] = new byte[] { 7 };
                    break;
                }
                break;


            case 1:
            case 9:
                switch (actors[i].dirIndex) {
                case 2:
                    actors[i].resetBuffer[0] = new byte[] { 10 };
                    break;
                case 3:
                    actors[i].resetBuffer[0] = new byte[] { 11 };
                    break;
                }

                break;

            case 5:
            case 10:
            case 11:
                switch (actors[i].dirIndex) {
                case 2:
                    actors[i].resetBuffer[0] = new byte[] { 8 };
                    break;
                case 3:
                    actors[i].resetBuffer[0] = new byte[] { 9 };
                    break;
                }
                break;
            }
        } else if(actors[i].directionCount == 4) {
            // Kind 4 writes cellIds[1], so frameCount must be at least 2. Offsets start at zero,
            // and each tier only overwrites the entries it needs.
            actors[i].frameLength = 1;

            actors[i].resetBuffer = new byte[frameCount][];

            actors[i].pathMap = new byte[frameCount][actors[i].frameLength];
            actors[i].costMap = new byte[frameCount][actors[i].frameLength];

            // Every sprites code except 7 takes the default table. Case 7 uses the same offsets
            // and differs only in the frame 0 cells, 12 to 15 instead of 20 to 23. Tiers outside 0
            // to 3 leave both cell lists null.
            switch(actors[i].spriteId) {
            default:
                switch (actors[i].dirIndex) {
                case 0:
                    actors[i].resetBuffer[0] = new byte[] { 20 };
                    actors[i].resetBuffer[1] = new byte[] { 4 };

                    // -(34 / 2) = -17.
                    actors[i].costMap[1][0] = -(34 / 2);
                    break;
                case 1:
                    actors[i].resetBuffer[0] = new byte[] { 21 };
                    actors[i].resetBuffer[1] = new byte[] { 5 };
                    actors[i].costMap[0][0] = -1;

                    actors[i].pathMap[1][0] = 1;

                    // Java division truncates toward zero: -21 / 2 = -10.
                    actors[i].costMap[1][0] = -21 / 2;
                    break;
                case 2:
                    actors[i].resetBuffer[0] = new byte[] { 22 };
                    actors[i].resetBuffer[1] = new byte[] { 6 };
                    actors[i].pathMap[0][0] = 2;
                    actors[i].costMap[0][0] = -1;

                    actors[i].pathMap[1][0] = -5;
                    // -23 / 2 = -11.
                    actors[i].costMap[1][0] = -23 / 2;
                    break;
                case 3:
                    actors[i].resetBuffer[0] = new byte[] { 23 };
                    actors[i].resetBuffer[1] = new byte[] { 7 };
                    actors[i].pathMap[0][0] = 1;
                    // (18 / 2) / 6 = 9 / 6 = 1.
                    actors[i].costMap[0][0] = (18 / 2) / 6;

                    actors[i].pathMap[1][0] = 2;
                    actors[i].costMap[1][0] = -23 / 2;
                    break;
                }
                break;
            case 7:
                switch (actors[i].dirIndex) {
                case 0:
                    actors[i].resetBuffer[0] = new byte[] { 12 };
                    actors[i].resetBuffer[1] = new byte[] { 4 };

                    actors[i].costMap[1][0] = -(34 / 2);
                    break;
                case 1:
                    actors[i].resetBuffer[0] = new byte[] { 13 };
                    actors[i].resetBuffer[1] = new byte[] { 5 };
                    actors[i].costMap[0][0] = -1;

                    actors[i].pathMap[1][0] = 1;

                    actors[i].costMap[1][0] = -21 / 2;
                    break;
                case 2:
                    actors[i].resetBuffer[0] = new byte[] { 14 };
                    actors[i].resetBuffer[1] = new byte[] { 6 };
                    actors[i].pathMap[0][0] = 2;
                    actors[i].costMap[0][0] = -1;

                    actors[i].pathMap[1][0] = -5;
                    actors[i].costMap[1][0] = -23 / 2;
                    break;
                case 3:
                    actors[i].resetBuffer[0] = new byte[] { 15 };
                    actors[i].resetBuffer[1] = new byte[] { 7 };
                    actors[i].pathMap[0][0] = 1;
                    actors[i].costMap[0][0] = (18 / 2) / 6;

                    actors[i].pathMap[1][0] = 2;
                    actors[i].costMap[1][0] = -23 / 2;
                    break;
                }
                break;
            }
        }
    }

    // Counters: [0] is the task type, [1] its state (2 counts up, 3 is done), [2] the count.
    void processSpriteEvent(int index) {
        // Stays -1 when no mainQuestState row finishes. activateSkill runs on every path and gets this
        // value either way.
        int activeSlot = -1;

        // For labelIndex 2, the matching mainQuestState row is marked finished directly, whatever its
        // count. The dialog flag is not set on this path, and markNpcActive is never called.
        if(actors[index].spriteSet == 2) {
            messages = new String[]{ TEXTS[58] };
            alertShown = true;

            switch(actors[index].spriteId) {
            case 16:
                activeSlot = 3;
                mainQuestState[3][1] = 3;
                break;

            case 15:
                activeSlot = 3;
                mainQuestState[3][1] = 3;
                break;

            case 18:
                // This row gets state 4, not the 3 the other cases store.
                activeSlot = 4;
                mainQuestState[4][1] = 4;
                break;

            case 14:
                activeSlot = 2;
                mainQuestState[2][1] = 3;
                break;

            case 12:
                activeSlot = 0;
                mainQuestState[0][1] = 3;
                break;

            case 13:
                activeSlot = 1;
                mainQuestState[1][1] = 3;
                break;

            // Besides marking row 3, this case switches stages. loadStage runs on gameState before
            // setStage(10), and nextState2 is set after setStage.
            case 17:
                activeSlot = 3;
                mainQuestState[3][1] = 3;

                subState2 = 0;
                nextState = 6;
                gameState.busy = false;

                gameState.loadStage(gameState.pendingB);

                setStage(10);
                nextState2 = 11;
                break;

            default:
                break;
            }
        } else {
            // Holds the task id passed to mapIndex, not the row it returned. It stays -1 when no
            // subQuestState task finishes.
            int releasedSlot = -1;
            int pendingCount = 0;
            int reservedCount = 0;

            // Battle modes with no case only reach markNpcActive(-1) and activateSkill(-1).
            switch (gameState.focusIndex) {
            default:
                break;
            case 2:
                if(actors[index].spriteId == 0) {
                    int slot = mapIndex(15);
                    // The counter advances only when both the row's task type and the sprites code
                    // match and the state is 2. Moving to state 3 at the target stops further
                    // counting. The byte count therefore never passes its target; the largest is
                    // 45, well inside byte range.
                    if(subQuestState[slot][0] == 0) {
                        int target = 5;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 15;

                                subQuestState[slot][1] = 3;

                                // Two-line message. The second line is the sprite's label followed
                                // by TEXTS[60].
                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                // Progress hint such as label + "3/5". It is shown only while the
                                // count is below the target.
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(actors[index].spriteId == 4) {
                    int slot = mapIndex(15);
                    if(subQuestState[slot][0] == 1) {
                        int target = 15;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 15;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(actors[index].spriteId == 1) {
                    int slot = mapIndex(15);
                    if(subQuestState[slot][0] == 2) {
                        int target = 20;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 15;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 6:
                if(actors[index].spriteId == 5) {
                    int slot = mapIndex(34);
                    if(subQuestState[slot][0] == 0) {
                        int target = 30;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 34;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 5:
                // The mainQuestState check here and the subQuestState chain below are independent, so one
                // event can advance a task in each.
                if(mainQuestState[3][0] == 0) {
                    if(mainQuestState[3][1] == 2) {
                        int target = 20;
                        // Row 3 counts sprites 8 toward 20 when its type is 0, and sprites 9
                        // toward 25 when its type is 1.
                        if(actors[index].spriteId == 8) {
                            ++mainQuestState[3][2];
                            if(mainQuestState[3][2] >= target) {
                                activeSlot = 3;

                                mainQuestState[3][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + mainQuestState[3][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(mainQuestState[3][0] == 1 && mainQuestState[3][1] == 2) {
                    int target = 25;
                    if(actors[index].spriteId == 9) {
                     ++mainQuestState[3][2];
                     if(mainQuestState[3][2] >= target) {
                         activeSlot = 3;
                         mainQuestState[3][1] = 3;
                         messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                         alertShown = true;
                         dialogOpen = true;
                     } else {
                         setHint(labels6[actors[index].spriteSet] + mainQuestState[3][2] + "/" + target, 15, 0xffffff);
                     }
                 }
                }

                // Only one branch of this chain runs per event, chosen by the sprites code. Each
                // branch checks its own task id and type.
                if(actors[index].spriteId == 1) {
                    int slot = mapIndex(15);
                    if(subQuestState[slot][0] == 5) {
                        int target = 24;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 15;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(actors[index].spriteId == 3) {
                    int slot = mapIndex(15);
                    if(subQuestState[slot][0] == 6) {
                        int target = 20;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 15;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (actors[index].spriteId == 4) {
                    // Task id 2 is counted here, and task 12 in the next branch. releasedSlot
                    // reports whichever finished.
                    int slot = mapIndex(2);
                    if(subQuestState[slot][0] == 0) {
                        int target = 20;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 2;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (actors[index].spriteId == 11) {
                    int slot = mapIndex(12);
                    if(subQuestState[slot][0] == 0) {
                        int target = 30;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 12;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 4:
                // Independent of the subQuestState chain below, which can also count the same event.
                if(mainQuestState[2][0] == 0) {
                    if(mainQuestState[2][1] == 2) {
                        int target = 20;
                        if(actors[index].spriteId == 5) {
                            ++mainQuestState[2][2];
                            if(mainQuestState[2][2] >= target) {
                                activeSlot = 2;

                                mainQuestState[2][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + mainQuestState[2][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }

                if(actors[index].spriteId == 0) {
                    int slot = mapIndex(15);
                    if(subQuestState[slot][0] == 4) {
                        int target = 18;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 15;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (actors[index].spriteId == 3) {
                    int slot = mapIndex(12);
                    if(subQuestState[slot][0] == 1) {
                        int target = 30;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 12;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if(actors[index].spriteId == 11) {
                    int slot = mapIndex(12);
                    if(subQuestState[slot][0] == 2) {
                        int target = 45;
                        if(subQuestState[slot][1] == 2) {
                            ++subQuestState[slot][2];
                            if(subQuestState[slot][2] >= target) {
                                releasedSlot = 12;

                                subQuestState[slot][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                dialogOpen = true;
                                alertShown = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + subQuestState[slot][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 3:
                // Row 0 accepts two task types: type 3 counts sprites 10 toward 15, and type 4
                // counts sprites 3 toward 20.
                if(mainQuestState[0][0] == 3) {
                    if(mainQuestState[0][1] == 2) {
                        if(actors[index].spriteId == 10) {
                            int target = 15;
                            ++mainQuestState[0][2];
                            if(mainQuestState[0][2] >= target) {
                                activeSlot = 0;

                                mainQuestState[0][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + mainQuestState[0][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                } else if (mainQuestState[0][0] == 4) {
                    if(mainQuestState[0][1] == 2) {
                        if(actors[index].spriteId == 3) {
                            int target = 20;
                            ++mainQuestState[0][2];
                            if(mainQuestState[0][2] >= target) {
                                activeSlot = 0;

                                mainQuestState[0][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + mainQuestState[0][2] + "/" + target, 15, 0xffffff);
                            }
                        }
                    }
                }

                // Checked even when row 0 just finished. If both finish on one event, activeSlot
                // ends as 1, and row 1's message replaces row 0's.
                if (mainQuestState[1][0] == 0) {
                    if(mainQuestState[1][1] == 2) {
                        int target = 15;
                        if(actors[index].spriteId == 6) {
                            ++mainQuestState[1][2];
                            if(mainQuestState[1][2] >= target) {
                                activeSlot = 1;

                                mainQuestState[1][1] = 3;

                                messages = new String[] { TEXTS[59], labels6[actors[index].spriteSet] + TEXTS[60] };
                                alertShown = true;
                                dialogOpen = true;
                            } else {
                                setHint(labels6[actors[index].spriteSet] + mainQuestState[1][2] + "/" + target, 15, 0xffffff);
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
            markNpcActive(releasedSlot);
        }

        activateSkill(activeSlot);
    }
}
