import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    LevelState  sprites[];  //all unit states
    Effect      chests[];   //all drawable effects
    int frameCount;         //number of parts of the unit being set up
    int tick;
    byte gameState;
    String footerLines[];
    String message;
    byte flag;
    int chestSlots;         //number of slots in chests[]
    int frame;
    Image effectFrames[][];

    //rebuilds a unit's part tables; every type but 1 and 17 is then reduced to a single frame
    void setUnitState(int unitIndex) {
        // The switch tests unitType only, not kind, so a type 1 or type 17 unit of any kind keeps
        // its full frame count. All other types keep their rows at the built length, but
        // frameLength drops to 1.
        initUnitPoses(unitIndex);
        switch(sprites[unitIndex].unitType) {
            case 1:
            case 17:
            break;
            default          :
            sprites[unitIndex].frameLength = 1;
            break;
        }
    }

    //fills a unit's pose table and per-part offset tables by kind, type and team
    void initUnitPoses(int unitIndex) {
        // reset() runs before any table is written here. A kind other than 1, 2 or 4 gets nothing
        // past this reset and the frameCount update.
        sprites[unitIndex].reset();
        // frameCount is a shared field and keeps this unit's part count after return.
        // setupUnitAnimation sizes its tables from it without reading partCount again.
        frameCount = sprites[unitIndex].partCount;
        if (sprites[unitIndex].kind == 1) {
            switch(sprites[unitIndex].unitType) {
                case 4:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                // Rows allocated with a length come zero-filled, so every part of this type sits
                // at 0,0. Only part 0 gets a pose row, and the other pose rows stay null.
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].poses[0] = new byte[] {
                    0, 0, 1, 1
                };
                break;

                case 12:
                sprites[unitIndex].frameLength = 4;
                // Rows here start null and are filled one by one. This type writes parts 0 to 3,
                // so partCount must be at least 4 or the writes throw
                // ArrayIndexOutOfBoundsException, and any part past 3 keeps null rows.
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][];
                sprites[unitIndex].offsetY = new byte[frameCount][];
                sprites[unitIndex].poses[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[1] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[2] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[3] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetX[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetX[1] = new byte[] {
                    -20, -20, -20, -20
                };
                sprites[unitIndex].offsetY[1] = new byte[] {
                    -3, -2, -3, -2
                };
                sprites[unitIndex].offsetX[2] = new byte[] {
                    20, 20, 20, 20
                };
                sprites[unitIndex].offsetY[2] = new byte[] {
                    5, 6, 5, 6
                };
                sprites[unitIndex].offsetX[3] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[3] = new byte[] {
                    -11, -9, -11, -12
                };
                break;

                case 13:
                sprites[unitIndex].frameLength = 2;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].poses[0] = new byte[] {
                    0, 1
                };
                break;

                case 14:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][];
                sprites[unitIndex].offsetY = new byte[frameCount][];
                sprites[unitIndex].poses[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[1] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[2] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[3] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetX[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetX[1] = new byte[] {
                    -25, -25, -25, -25
                };
                sprites[unitIndex].offsetY[1] = new byte[] {
                    15, 16, 16, 16
                };
                sprites[unitIndex].offsetX[2] = new byte[] {
                    23, 23, 23, 23
                };
                sprites[unitIndex].offsetY[2] = new byte[] {
                    -6, -5, -6, -5
                };
                sprites[unitIndex].offsetX[3] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[3] = new byte[] {
                    -13, -12, -13, -12
                };
                break;

                case 15:
                sprites[unitIndex].frameLength = 4;
                // Part indices reach 4 in this case, so partCount must be at least 5.
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][];
                sprites[unitIndex].offsetY = new byte[frameCount][];
                sprites[unitIndex].poses[0] = new byte[] {
                    0, 1, 0, 1
                };
                sprites[unitIndex].poses[1] = new byte[] {
                    0, 1, 0, 1
                };
                sprites[unitIndex].poses[2] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[3] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[4] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetX[0] = new byte[sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY[0] = new byte[sprites[unitIndex].frameLength];
                // Part 0 holds the fixed offset 21,-9 on every frame, and part 1 gets zero-filled
                // rows.
                for(int k = 0; k < sprites[unitIndex].frameLength; k++) {
                    sprites[unitIndex].offsetX[0][k] = 21;
                    sprites[unitIndex].offsetY[0][k] = -9;
                }

                sprites[unitIndex].offsetX[1] = new byte[sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY[1] = new byte[sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetX[2] = new byte[] {
                    -19, -19, -19, -19
                };
                sprites[unitIndex].offsetY[2] = new byte[] {
                    0, 1, 0, 2
                };
                sprites[unitIndex].offsetX[3] = new byte[] {
                    19, 19, 19, 19
                };
                sprites[unitIndex].offsetY[3] = new byte[] {
                    0, 1, 0, 2
                };
                sprites[unitIndex].offsetX[4] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[4] = new byte[] {
                    -36, -35, -36, -35
                };
                break;

                case 16:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][];
                sprites[unitIndex].offsetY = new byte[frameCount][];
                // Only this branch sets state 1 and counter 10, and it rerolls variant as 1 +
                // nextRandom(2) after poses[0] is already chosen.
                if(nextRandom(100) > 70) {
                    sprites[unitIndex].state = 1;
                    sprites[unitIndex].counter = 10;
                    sprites[unitIndex].poses[0] = new byte[] {
                        2, 3, 2, 3
                    };
                    sprites[unitIndex].variant = (byte)(1 + nextRandom(2));
                } else
                switch(sprites[unitIndex].variant) {
                    case 0:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 0, 0, 0
                    };
                    break;

                    case 1:
                    sprites[unitIndex].poses[0] = new byte[] {
                        1, 1, 1, 1
                    };
                    break;

                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 0, 0, 0
                    };
                    break;

                    default:
                    break;
                }
                sprites[unitIndex].poses[1] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].poses[2] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetX[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[0] = new byte[] {
                    0, -2, 0, 2
                };
                sprites[unitIndex].offsetX[1] = new byte[sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY[1] = new byte[sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetX[2] = new byte[sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY[2] = new byte[sprites[unitIndex].frameLength];
                // Parts 1 and 2 sit on bases -28 and 28 with a fresh randomInt(4) added on every
                // frame, so each rebuild places them a little differently. If randomInt(4)
                // returned 3, that frame would read -25,18 for part 1 and 31,18 for part 2.
                for(int k = 0; k < sprites[unitIndex].frameLength; k++) {
                    sprites[unitIndex].offsetX[1][k] = (byte)(-28 + randomInt(4));
                    sprites[unitIndex].offsetY[1][k] = (byte)(15 + randomInt(4));
                    sprites[unitIndex].offsetX[2][k] = (byte)(28 + randomInt(4));
                    sprites[unitIndex].offsetY[2][k] = (byte)(15 + randomInt(4));
                }
                break;

                case 17:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].poses[0] = new byte[] {
                    0, 1, 0, 1
                };
                break;

                case 18:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][];
                sprites[unitIndex].offsetY = new byte[frameCount][];
                // Only parts 0 to 2 get rows here, so partCount must be at least 3.
                for(int k = 0; k < 3; k++)
                    sprites[unitIndex].poses[k] = new byte[] {
                        0, 0, 0, 0
                    };

                sprites[unitIndex].offsetX[0] = new byte[] {
                    0, 0, 0, 0
                };
                sprites[unitIndex].offsetY[0] = new byte[] {
                    0, 0, 0, 1
                };
                sprites[unitIndex].offsetX[1] = new byte[] {
                    -1, -1, -1, -1
                };
                sprites[unitIndex].offsetY[1] = new byte[] {
                    -35, -34, -34, -33
                };
                sprites[unitIndex].offsetX[2] = new byte[] {
                    -2, -2, -2, -2
                };
                sprites[unitIndex].offsetY[2] = new byte[] {
                    -19, -18, -17, -17
                };
                //four extra parts with slightly randomized offsets
                sprites[unitIndex].buffer = 4;
                sprites[unitIndex].extraPoses = new byte[4][];
                sprites[unitIndex].extraOffsetX = new byte[4][];
                sprites[unitIndex].intData = new byte[4][];
                sprites[unitIndex].extraOffsetX[0] = new byte[4];
                sprites[unitIndex].intData[0] = new byte[4];
                sprites[unitIndex].extraOffsetX[1] = new byte[4];
                sprites[unitIndex].intData[1] = new byte[4];
                sprites[unitIndex].extraOffsetX[2] = new byte[4];
                sprites[unitIndex].intData[2] = new byte[4];
                sprites[unitIndex].extraOffsetX[3] = new byte[4];
                sprites[unitIndex].intData[3] = new byte[4];
                // Both tables are indexed [part][frame], and this loop walks frames k while the
                // four parts are written out by hand. That only lines up because parts and frames
                // are both 4. If randomInt(3) gave 2, part 3 would sit at 12,-78 on that frame.
                for(int k = 0; k < 4; k++) {
                    sprites[unitIndex].extraPoses[k] = new byte[] {
                        0, 0, 0, 0
                    };
                    sprites[unitIndex].extraOffsetX[0][k] = (byte)(-36 + randomInt(3));
                    sprites[unitIndex].intData[0][k] = (byte)(-62 + randomInt(3));
                    sprites[unitIndex].extraOffsetX[1][k] = (byte)(-33 + randomInt(3));
                    sprites[unitIndex].intData[1][k] = (byte)(-9 + randomInt(3));
                    sprites[unitIndex].extraOffsetX[2][k] = (byte)(23 + randomInt(3));
                    sprites[unitIndex].intData[2][k] = (byte)(-17 + randomInt(3));
                    sprites[unitIndex].extraOffsetX[3][k] = (byte)(10 + randomInt(3));
                    sprites[unitIndex].intData[3][k] = (byte)(-80 + randomInt(3));
                }
                break;
            }
        } else if (sprites[unitIndex].kind == 2) {
            switch(sprites[unitIndex].unitType) {
                case 3:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                // Only teams 2 and 3 get a pose row; for any other team poses[0] stays null. Team
                // 3 shows frame 1 where team 2 shows frame 0.
                switch(sprites[unitIndex].team) {
                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 0, 0, 0
                    };
                    break;

                    case 3:
                    sprites[unitIndex].poses[0] = new byte[] {
                        1, 1, 1, 1
                    };
                    break;
                }
                // Frame 0 keeps the zero fill, so part 0 bobs 0,-1,-2,-1 over the cycle.
                sprites[unitIndex].offsetY[0][1] = -1;
                sprites[unitIndex].offsetY[0][2] = -2;
                sprites[unitIndex].offsetY[0][3] = -1;
                break;

                case 5:
                case 6:
                case 10:
                sprites[unitIndex].frameLength = 3;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                // Team 3 frames are team 2's shifted by two, so 0,0,1 becomes 2,2,3.
                switch(sprites[unitIndex].team) {
                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 0, 1
                    };
                    break;

                    case 3:
                    sprites[unitIndex].poses[0] = new byte[] {
                        2, 2, 3
                    };
                    break;
                }
                // Type 10 lifts its middle frame by 3, while types 5 and 6 keep every offset at
                // zero.
                if(sprites[unitIndex].unitType == 10)
                    sprites[unitIndex].offsetY[0][1] = -3;
                break;

                case 8:
                sprites[unitIndex].frameLength = 2;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                switch(sprites[unitIndex].team) {
                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 1
                    };
                    break;

                    case 3:
                    sprites[unitIndex].poses[0] = new byte[] {
                        2, 3
                    };
                    break;
                }
                break;

                default:
                sprites[unitIndex].frameLength = 3;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                // Each team owns three consecutive frames: team 2 uses 0 to 2 and team 3 uses 3 to
                // 5.
                switch(sprites[unitIndex].team) {
                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 1, 2
                    };
                    break;

                    case 3:
                    sprites[unitIndex].poses[0] = new byte[] {
                        3, 4, 5
                    };
                    break;
                }
                // Type 1 rises 0,-3,-4 over its three frames, and setUnitState keeps all three
                // frames for type 1.
                if(sprites[unitIndex].unitType == 1) {
                    sprites[unitIndex].offsetY[0][1] = -3;
                    sprites[unitIndex].offsetY[0][2] = -4;
                }
                break;
            }
        } else if (sprites[unitIndex].kind == 4) {
            switch(sprites[unitIndex].unitType) {
                case 7:
                sprites[unitIndex].frameLength = 1;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                // Both parts show the frame numbered like the team, 0 to 3, and only part 1 is
                // moved, by a per-team offset such as -3,-13 for team 1. Part 1 is written, so
                // partCount must be at least 2.
                switch(sprites[unitIndex].team) {
                    case 0:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        0
                    };

                    sprites[unitIndex].offsetY[1][0] = -20;
                    break;

                    case 1:
                    sprites[unitIndex].poses[0] = new byte[] {
                        1
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        1
                    };

                    sprites[unitIndex].offsetX[1][0] = -3;
                    sprites[unitIndex].offsetY[1][0] = -13;
                    break;

                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        2
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        2
                    };

                    sprites[unitIndex].offsetX[1][0] = -3;
                    sprites[unitIndex].offsetY[1][0] = -12;
                    break;

                    case 3:
                    sprites[unitIndex].poses[0] = new byte[] {
                        3
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        3
                    };

                    sprites[unitIndex].offsetX[1][0] = 3;
                    sprites[unitIndex].offsetY[1][0] = -13;
                    break;
                }
                break;

                default:
                sprites[unitIndex].frameLength = 4;
                sprites[unitIndex].poses = new byte[frameCount][];
                sprites[unitIndex].offsetX = new byte[frameCount][sprites[unitIndex].frameLength];
                sprites[unitIndex].offsetY = new byte[frameCount][sprites[unitIndex].frameLength];
                // Team n uses frames 3n, 3n+1, 3n, 3n+2 for part 0 and frame n for part 1; team 2,
                // for example, gives 6,7,6,8 and 2. Offsets not written below keep the zero fill,
                // so team 0's part 1 stays at x 0. A team outside 0 to 3 leaves both pose rows
                // null.
                switch(sprites[unitIndex].team) {
                    case 0:
                    sprites[unitIndex].poses[0] = new byte[] {
                        0, 1, 0, 2
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        0, 0, 0, 0
                    };

                    sprites[unitIndex].offsetY[1][0] = -21;
                    sprites[unitIndex].offsetY[1][1] = -20;
                    sprites[unitIndex].offsetY[1][2] = -21;
                    sprites[unitIndex].offsetY[1][3] = -20;
                    break;

                    case 1:
                    sprites[unitIndex].poses[0] = new byte[] {
                        3, 4, 3, 5
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        1, 1, 1, 1
                    };
                    for(int k = 0; k < 4; k++)
                        sprites[unitIndex].offsetX[1][k] = 1;

                    sprites[unitIndex].offsetY[1][0] = -9;
                    sprites[unitIndex].offsetY[1][1] = -10;
                    sprites[unitIndex].offsetY[1][2] = -9;
                    sprites[unitIndex].offsetY[1][3] = -10;
                    break;

                    case 2:
                    sprites[unitIndex].poses[0] = new byte[] {
                        6, 7, 6, 8
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        2, 2, 2, 2
                    };

                    sprites[unitIndex].offsetX[1][0] = -8;
                    sprites[unitIndex].offsetX[1][1] = -9;
                    sprites[unitIndex].offsetX[1][2] = -8;
                    sprites[unitIndex].offsetX[1][3] = -9;
                    sprites[unitIndex].offsetY[1][0] = -9;
                    sprites[unitIndex].offsetY[1][1] = -8;
                    sprites[unitIndex].offsetY[1][2] = -9;
                    sprites[unitIndex].offsetY[1][3] = -8;
                    break;

                    case 3:
                    sprites[unitIndex].poses[0] = new byte[] {
                        9, 10, 9, 11
                    };
                    sprites[unitIndex].poses[1] = new byte[] {
                        3, 3, 3, 3
                    };
                    sprites[unitIndex].offsetX[1][0] = 8;
                    sprites[unitIndex].offsetX[1][1] = 7;
                    sprites[unitIndex].offsetX[1][2] = 8;
                    sprites[unitIndex].offsetX[1][3] = 9;
                    sprites[unitIndex].offsetY[1][0] = -9;
                    sprites[unitIndex].offsetY[1][1] = -8;
                    sprites[unitIndex].offsetY[1][2] = -9;
                    sprites[unitIndex].offsetY[1][3] = -8;
                    break;
                }
                break;
            }
        }
    }

    //returns the index of the first free slot in chests[], or -1 if all are in use
    int findFreeSlot() {
        // Status -1 marks a free slot, and the lowest free index wins. Only the first chestSlots
        // entries are scanned, so chestSlots must not exceed chests.length. With chestSlots of 0
        // or less, -1 comes back at once, and callers must test for -1 before indexing chests.
        int slot = -1;
        for(int i = 0; i < chestSlots; i++) {
            if(chests[i].status != -1)
                continue;
            slot = i;
            break;
        }
        return slot;
    }

    //sets up an eight-frame animation, then by chance and rank either starts an action or falls back to the normal state
    void setupUnitAnimation(int unitIndex) {
        // state 2 is set before reset() and is set again to 0 on both fallback branches below.
        sprites[unitIndex].state = 2;
        sprites[unitIndex].reset();
        sprites[unitIndex].frameLength = 8;
        // These tables are sized from the shared frameCount field, not from this unit's partCount,
        // so initUnitPoses must have last run for this same unit. Parts 0 to 3 are written below,
        // so frameCount must be at least 4.
        sprites[unitIndex].poses = new byte[frameCount][];
        sprites[unitIndex].offsetX = new byte[frameCount][];
        sprites[unitIndex].offsetY = new byte[frameCount][];
        // Both per-frame arrays are zero-filled, with one entry for each of the eight frames.
        sprites[unitIndex].frameFlags = new byte[sprites[unitIndex].frameLength];
        sprites[unitIndex].frameEffects = new byte[sprites[unitIndex].frameLength];
        // Part 0 stays still. Parts 1 to 3 switch to pose 1 after the first frame, and at that
        // step part 3 moves from 0,-11 to 1,-8.
        sprites[unitIndex].poses[0] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        sprites[unitIndex].poses[1] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        sprites[unitIndex].poses[2] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        sprites[unitIndex].poses[3] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        sprites[unitIndex].offsetX[0] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        sprites[unitIndex].offsetY[0] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        sprites[unitIndex].offsetX[1] = new byte[] {
            -22, -22, -22, -22, -22, -22, -22, -22
        };
        sprites[unitIndex].offsetY[1] = new byte[] {
            -7, -7, -7, -7, -7, -7, -7, -7
        };
        sprites[unitIndex].offsetX[2] = new byte[] {
            22, 22, 22, 22, 22, 22, 22, 22
        };
        sprites[unitIndex].offsetY[2] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        sprites[unitIndex].offsetX[3] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        sprites[unitIndex].offsetY[3] = new byte[] {
            -11, -8, -8, -8, -8, -8, -8, -8
        };
        // The else further down pairs with this outer if, because the inner if already has its own
        // else. On a roll under 50, a rank above 10 queues action 6 with argument 1. On a roll of
        // 50 or more, a rank above 7 queues action 10 with argument 7. actionArgs must hold at
        // least two entries.
        if(nextRandom(100) < 50)
            if(sprites[unitIndex].rank > 10) {
                sprites[unitIndex].pendingAction = 6;
                sprites[unitIndex].actionArgs[1] = 1;
            } else {
                // Falling back calls setUnitState, which runs reset() and rebuilds the unit's
                // normal tables, so the eight-frame setup above is replaced.
                sprites[unitIndex].state = 0;
                setUnitState(unitIndex);
            }
        else
        if(sprites[unitIndex].rank > 7) {
            sprites[unitIndex].pendingAction = 10;
            sprites[unitIndex].actionArgs[1] = 7;
        } else {
            sprites[unitIndex].state = 0;
            setUnitState(unitIndex);
        }
    }
}
