import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    LevelState  actors[];  //all unit states
    Effect      objects[];   //all drawable effects
    int frameCount;         //number of parts of the unit being set up
    int tick;
    String footerLines[];
    String message;
    byte flag;
    int objectCount;         //number of slots in objects[]
    int frame;
    Image effectFrames[][];

    //rebuilds a unit's part tables; every type but 1 and 17 is then reduced to a single frame
    void setUnitState(int unitIndex) {
        // The switch tests unitType only, not kind, so a type 1 or type 17 unit of any kind keeps
        // its full frame count. All other types keep their rows at the built length, but
        // frameLength drops to 1.
        initUnitPoses(unitIndex);
        switch(actors[unitIndex].spriteId) {
            case 1:
            case 17:
            break;
            default          :
            actors[unitIndex].frameLength = 1;
            break;
        }
    }

    //fills a unit's pose table and per-part offset tables by kind, type and team
    void initUnitPoses(int unitIndex) {
        // clearBuffers() runs before any table is written here. A kind other than 1, 2 or 4 gets
        // nothing past this reset and the frameCount update.
        actors[unitIndex].clearBuffers();
        // frameCount is a shared field and keeps this unit's part count after return.
        // startDefaultAttack sizes its tables from it without reading partCount again.
        frameCount = actors[unitIndex].commandCount;
        if (actors[unitIndex].directionCount == 1) {
            switch(actors[unitIndex].spriteId) {
                case 4:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                // Rows allocated with a length come zero-filled, so every part of this type sits
                // at 0,0. Only part 0 gets a pose row, and the other pose rows stay null.
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].resetBuffer[0] = new byte[] {
                    0, 0, 1, 1
                };
                break;

                case 12:
                actors[unitIndex].frameLength = 4;
                // Rows here start null and are filled one by one. This type writes parts 0 to 3,
                // so partCount must be at least 4 or the writes throw
                // ArrayIndexOutOfBoundsException, and any part past 3 keeps null rows.
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][];
                actors[unitIndex].costMap = new byte[frameCount][];
                actors[unitIndex].resetBuffer[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[1] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[2] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[3] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].pathMap[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].pathMap[1] = new byte[] {
                    -20, -20, -20, -20
                };
                actors[unitIndex].costMap[1] = new byte[] {
                    -3, -2, -3, -2
                };
                actors[unitIndex].pathMap[2] = new byte[] {
                    20, 20, 20, 20
                };
                actors[unitIndex].costMap[2] = new byte[] {
                    5, 6, 5, 6
                };
                actors[unitIndex].pathMap[3] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[3] = new byte[] {
                    -11, -9, -11, -12
                };
                break;

                case 13:
                actors[unitIndex].frameLength = 2;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].resetBuffer[0] = new byte[] {
                    0, 1
                };
                break;

                case 14:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][];
                actors[unitIndex].costMap = new byte[frameCount][];
                actors[unitIndex].resetBuffer[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[1] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[2] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[3] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].pathMap[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].pathMap[1] = new byte[] {
                    -25, -25, -25, -25
                };
                actors[unitIndex].costMap[1] = new byte[] {
                    15, 16, 16, 16
                };
                actors[unitIndex].pathMap[2] = new byte[] {
                    23, 23, 23, 23
                };
                actors[unitIndex].costMap[2] = new byte[] {
                    -6, -5, -6, -5
                };
                actors[unitIndex].pathMap[3] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[3] = new byte[] {
                    -13, -12, -13, -12
                };
                break;

                case 15:
                actors[unitIndex].frameLength = 4;
                // Part indices reach 4 in this case, so partCount must be at least 5.
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][];
                actors[unitIndex].costMap = new byte[frameCount][];
                actors[unitIndex].resetBuffer[0] = new byte[] {
                    0, 1, 0, 1
                };
                actors[unitIndex].resetBuffer[1] = new byte[] {
                    0, 1, 0, 1
                };
                actors[unitIndex].resetBuffer[2] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[3] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[4] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].pathMap[0] = new byte[actors[unitIndex].frameLength];
                actors[unitIndex].costMap[0] = new byte[actors[unitIndex].frameLength];
                // Part 0 holds the fixed offset 21,-9 on every frame, and part 1 gets zero-filled
                // rows.
                for(int k = 0; k < actors[unitIndex].frameLength; k++) {
                    actors[unitIndex].pathMap[0][k] = 21;
                    actors[unitIndex].costMap[0][k] = -9;
                }

                actors[unitIndex].pathMap[1] = new byte[actors[unitIndex].frameLength];
                actors[unitIndex].costMap[1] = new byte[actors[unitIndex].frameLength];
                actors[unitIndex].pathMap[2] = new byte[] {
                    -19, -19, -19, -19
                };
                actors[unitIndex].costMap[2] = new byte[] {
                    0, 1, 0, 2
                };
                actors[unitIndex].pathMap[3] = new byte[] {
                    19, 19, 19, 19
                };
                actors[unitIndex].costMap[3] = new byte[] {
                    0, 1, 0, 2
                };
                actors[unitIndex].pathMap[4] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[4] = new byte[] {
                    -36, -35, -36, -35
                };
                break;

                case 16:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][];
                actors[unitIndex].costMap = new byte[frameCount][];
                // Only this branch sets state 1 and counter 10, and it rerolls variant as 1 +
                // randomInt(2) after poses[0] is already chosen.
                if(randomInt(100) > 70) {
                    actors[unitIndex].action = 1;
                    actors[unitIndex].actionTimer = 10;
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        2, 3, 2, 3
                    };
                    actors[unitIndex].variant = (byte)(1 + randomInt(2));
                } else
                switch(actors[unitIndex].variant) {
                    case 0:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 0, 0, 0
                    };
                    break;

                    case 1:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        1, 1, 1, 1
                    };
                    break;

                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 0, 0, 0
                    };
                    break;

                    default:
                    break;
                }
                actors[unitIndex].resetBuffer[1] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].resetBuffer[2] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].pathMap[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[0] = new byte[] {
                    0, -2, 0, 2
                };
                actors[unitIndex].pathMap[1] = new byte[actors[unitIndex].frameLength];
                actors[unitIndex].costMap[1] = new byte[actors[unitIndex].frameLength];
                actors[unitIndex].pathMap[2] = new byte[actors[unitIndex].frameLength];
                actors[unitIndex].costMap[2] = new byte[actors[unitIndex].frameLength];
                // Parts 1 and 2 sit on bases -28 and 28 with a fresh randomSigned(4) added on every
                // frame, so each rebuild places them a little differently. If randomSigned(4)
                // returned 3, that frame would read -25,18 for part 1 and 31,18 for part 2.
                for(int k = 0; k < actors[unitIndex].frameLength; k++) {
                    actors[unitIndex].pathMap[1][k] = (byte)(-28 + randomSigned(4));
                    actors[unitIndex].costMap[1][k] = (byte)(15 + randomSigned(4));
                    actors[unitIndex].pathMap[2][k] = (byte)(28 + randomSigned(4));
                    actors[unitIndex].costMap[2][k] = (byte)(15 + randomSigned(4));
                }
                break;

                case 17:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].resetBuffer[0] = new byte[] {
                    0, 1, 0, 1
                };
                break;

                case 18:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][];
                actors[unitIndex].costMap = new byte[frameCount][];
                // Only parts 0 to 2 get rows here, so partCount must be at least 3.
                for(int k = 0; k < 3; k++)
                    actors[unitIndex].resetBuffer[k] = new byte[] {
                        0, 0, 0, 0
                    };

                actors[unitIndex].pathMap[0] = new byte[] {
                    0, 0, 0, 0
                };
                actors[unitIndex].costMap[0] = new byte[] {
                    0, 0, 0, 1
                };
                actors[unitIndex].pathMap[1] = new byte[] {
                    -1, -1, -1, -1
                };
                actors[unitIndex].costMap[1] = new byte[] {
                    -35, -34, -34, -33
                };
                actors[unitIndex].pathMap[2] = new byte[] {
                    -2, -2, -2, -2
                };
                actors[unitIndex].costMap[2] = new byte[] {
                    -19, -18, -17, -17
                };
                //four extra parts with slightly randomized offsets
                actors[unitIndex].commandIndex = 4;
                actors[unitIndex].moveRangeMap = new byte[4][];
                actors[unitIndex].attackMap = new byte[4][];
                actors[unitIndex].actedUnits = new byte[4][];
                actors[unitIndex].attackMap[0] = new byte[4];
                actors[unitIndex].actedUnits[0] = new byte[4];
                actors[unitIndex].attackMap[1] = new byte[4];
                actors[unitIndex].actedUnits[1] = new byte[4];
                actors[unitIndex].attackMap[2] = new byte[4];
                actors[unitIndex].actedUnits[2] = new byte[4];
                actors[unitIndex].attackMap[3] = new byte[4];
                actors[unitIndex].actedUnits[3] = new byte[4];
                // Both tables are indexed [part][frame], and this loop walks frames k while the
                // four parts are written out by hand. That only lines up because parts and frames
                // are both 4. If randomSigned(3) gave 2, part 3 would sit at 12,-78 on that frame.
                for(int k = 0; k < 4; k++) {
                    actors[unitIndex].moveRangeMap[k] = new byte[] {
                        0, 0, 0, 0
                    };
                    actors[unitIndex].attackMap[0][k] = (byte)(-36 + randomSigned(3));
                    actors[unitIndex].actedUnits[0][k] = (byte)(-62 + randomSigned(3));
                    actors[unitIndex].attackMap[1][k] = (byte)(-33 + randomSigned(3));
                    actors[unitIndex].actedUnits[1][k] = (byte)(-9 + randomSigned(3));
                    actors[unitIndex].attackMap[2][k] = (byte)(23 + randomSigned(3));
                    actors[unitIndex].actedUnits[2][k] = (byte)(-17 + randomSigned(3));
                    actors[unitIndex].attackMap[3][k] = (byte)(10 + randomSigned(3));
                    actors[unitIndex].actedUnits[3][k] = (byte)(-80 + randomSigned(3));
                }
                break;
            }
        } else if (actors[unitIndex].directionCount == 2) {
            switch(actors[unitIndex].spriteId) {
                case 3:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                // Only teams 2 and 3 get a pose row; for any other team poses[0] stays null. Team
                // 3 shows frame 1 where team 2 shows frame 0.
                switch(actors[unitIndex].dirIndex) {
                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 0, 0, 0
                    };
                    break;

                    case 3:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        1, 1, 1, 1
                    };
                    break;
                }
                // Frame 0 keeps the zero fill, so part 0 bobs 0,-1,-2,-1 over the cycle.
                actors[unitIndex].costMap[0][1] = -1;
                actors[unitIndex].costMap[0][2] = -2;
                actors[unitIndex].costMap[0][3] = -1;
                break;

                case 5:
                case 6:
                case 10:
                actors[unitIndex].frameLength = 3;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                // Team 3 frames are team 2's shifted by two, so 0,0,1 becomes 2,2,3.
                switch(actors[unitIndex].dirIndex) {
                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 0, 1
                    };
                    break;

                    case 3:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        2, 2, 3
                    };
                    break;
                }
                // Type 10 lifts its middle frame by 3, while types 5 and 6 keep every offset at
                // zero.
                if(actors[unitIndex].spriteId == 10)
                    actors[unitIndex].costMap[0][1] = -3;
                break;

                case 8:
                actors[unitIndex].frameLength = 2;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                switch(actors[unitIndex].dirIndex) {
                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 1
                    };
                    break;

                    case 3:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        2, 3
                    };
                    break;
                }
                break;

                default:
                actors[unitIndex].frameLength = 3;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                // Each team owns three consecutive frames: team 2 uses 0 to 2 and team 3 uses 3 to
                // 5.
                switch(actors[unitIndex].dirIndex) {
                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 1, 2
                    };
                    break;

                    case 3:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        3, 4, 5
                    };
                    break;
                }
                // Type 1 rises 0,-3,-4 over its three frames, and setUnitState keeps all three
                // frames for type 1.
                if(actors[unitIndex].spriteId == 1) {
                    actors[unitIndex].costMap[0][1] = -3;
                    actors[unitIndex].costMap[0][2] = -4;
                }
                break;
            }
        } else if (actors[unitIndex].directionCount == 4) {
            switch(actors[unitIndex].spriteId) {
                case 7:
                actors[unitIndex].frameLength = 1;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                // Both parts show the frame numbered like the team, 0 to 3, and only part 1 is
                // moved, by a per-team offset such as -3,-13 for team 1. Part 1 is written, so
                // partCount must be at least 2.
                switch(actors[unitIndex].dirIndex) {
                    case 0:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        0
                    };

                    actors[unitIndex].costMap[1][0] = -20;
                    break;

                    case 1:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        1
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        1
                    };

                    actors[unitIndex].pathMap[1][0] = -3;
                    actors[unitIndex].costMap[1][0] = -13;
                    break;

                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        2
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        2
                    };

                    actors[unitIndex].pathMap[1][0] = -3;
                    actors[unitIndex].costMap[1][0] = -12;
                    break;

                    case 3:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        3
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        3
                    };

                    actors[unitIndex].pathMap[1][0] = 3;
                    actors[unitIndex].costMap[1][0] = -13;
                    break;
                }
                break;

                default:
                actors[unitIndex].frameLength = 4;
                actors[unitIndex].resetBuffer = new byte[frameCount][];
                actors[unitIndex].pathMap = new byte[frameCount][actors[unitIndex].frameLength];
                actors[unitIndex].costMap = new byte[frameCount][actors[unitIndex].frameLength];
                // Team n uses frames 3n, 3n+1, 3n, 3n+2 for part 0 and frame n for part 1; team 2,
                // for example, gives 6,7,6,8 and 2. Offsets not written below keep the zero fill,
                // so team 0's part 1 stays at x 0. A team outside 0 to 3 leaves both pose rows
                // null.
                switch(actors[unitIndex].dirIndex) {
                    case 0:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        0, 1, 0, 2
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        0, 0, 0, 0
                    };

                    actors[unitIndex].costMap[1][0] = -21;
                    actors[unitIndex].costMap[1][1] = -20;
                    actors[unitIndex].costMap[1][2] = -21;
                    actors[unitIndex].costMap[1][3] = -20;
                    break;

                    case 1:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        3, 4, 3, 5
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        1, 1, 1, 1
                    };
                    for(int k = 0; k < 4; k++)
                        actors[unitIndex].pathMap[1][k] = 1;

                    actors[unitIndex].costMap[1][0] = -9;
                    actors[unitIndex].costMap[1][1] = -10;
                    actors[unitIndex].costMap[1][2] = -9;
                    actors[unitIndex].costMap[1][3] = -10;
                    break;

                    case 2:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        6, 7, 6, 8
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        2, 2, 2, 2
                    };

                    actors[unitIndex].pathMap[1][0] = -8;
                    actors[unitIndex].pathMap[1][1] = -9;
                    actors[unitIndex].pathMap[1][2] = -8;
                    actors[unitIndex].pathMap[1][3] = -9;
                    actors[unitIndex].costMap[1][0] = -9;
                    actors[unitIndex].costMap[1][1] = -8;
                    actors[unitIndex].costMap[1][2] = -9;
                    actors[unitIndex].costMap[1][3] = -8;
                    break;

                    case 3:
                    actors[unitIndex].resetBuffer[0] = new byte[] {
                        9, 10, 9, 11
                    };
                    actors[unitIndex].resetBuffer[1] = new byte[] {
                        3, 3, 3, 3
                    };
                    actors[unitIndex].pathMap[1][0] = 8;
                    actors[unitIndex].pathMap[1][1] = 7;
                    actors[unitIndex].pathMap[1][2] = 8;
                    actors[unitIndex].pathMap[1][3] = 9;
                    actors[unitIndex].costMap[1][0] = -9;
                    actors[unitIndex].costMap[1][1] = -8;
                    actors[unitIndex].costMap[1][2] = -9;
                    actors[unitIndex].costMap[1][3] = -8;
                    break;
                }
                break;
            }
        }
    }

    //returns the index of the first free slot in objects[], or -1 if all are in use
    int findFreeSlot() {
        // Status -1 marks a free slot, and the lowest free index wins. Only the first objectCount
        // entries are scanned, so objectCount must not exceed objects.length. With objectCount of 0
        // or less, -1 comes back at once, and callers must test for -1 before indexing objects.
        int slot = -1;
        for(int i = 0; i < objectCount; i++) {
            if(objects[i].kind != -1)
                continue;
            slot = i;
            break;
        }
        return slot;
    }

    //sets up an eight-frame animation, then by chance and rank either starts an action or falls back to the normal state
    void startDefaultAttack(int unitIndex) {
        // state 2 is set before clearBuffers() and is set again to 0 on both fallback branches below.
        actors[unitIndex].action = 2;
        actors[unitIndex].clearBuffers();
        actors[unitIndex].frameLength = 8;
        // These tables are sized from the shared frameCount field, not from this unit's partCount,
        // so initUnitPoses must have last run for this same unit. Parts 0 to 3 are written below,
        // so frameCount must be at least 4.
        actors[unitIndex].resetBuffer = new byte[frameCount][];
        actors[unitIndex].pathMap = new byte[frameCount][];
        actors[unitIndex].costMap = new byte[frameCount][];
        // Both per-frame arrays are zero-filled, with one entry for each of the eight frames.
        actors[unitIndex].entityLayer = new byte[actors[unitIndex].frameLength];
        actors[unitIndex].entityBackup = new byte[actors[unitIndex].frameLength];
        // Part 0 stays still. Parts 1 to 3 switch to pose 1 after the first frame, and at that
        // step part 3 moves from 0,-11 to 1,-8.
        actors[unitIndex].resetBuffer[0] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        actors[unitIndex].resetBuffer[1] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        actors[unitIndex].resetBuffer[2] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        actors[unitIndex].resetBuffer[3] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        actors[unitIndex].pathMap[0] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        actors[unitIndex].costMap[0] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        actors[unitIndex].pathMap[1] = new byte[] {
            -22, -22, -22, -22, -22, -22, -22, -22
        };
        actors[unitIndex].costMap[1] = new byte[] {
            -7, -7, -7, -7, -7, -7, -7, -7
        };
        actors[unitIndex].pathMap[2] = new byte[] {
            22, 22, 22, 22, 22, 22, 22, 22
        };
        actors[unitIndex].costMap[2] = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        actors[unitIndex].pathMap[3] = new byte[] {
            0, 1, 1, 1, 1, 1, 1, 1
        };
        actors[unitIndex].costMap[3] = new byte[] {
            -11, -8, -8, -8, -8, -8, -8, -8
        };
        // The else further down pairs with this outer if, because the inner if already has its own
        // else. On a roll under 50, a rank above 10 queues action 6 with argument 1. On a roll of
        // 50 or more, a rank above 7 queues action 10 with argument 7. actionArgs must hold at
        // least two entries.
        if(randomInt(100) < 50)
            if(actors[unitIndex].power > 10) {
                actors[unitIndex].spawnInterval = 6;
                actors[unitIndex].magicList[1] = 1;
            } else {
                // Falling back calls setUnitState, which runs clearBuffers() and rebuilds the unit's
                // normal tables, so the eight-frame setup above is replaced.
                actors[unitIndex].action = 0;
                setUnitState(unitIndex);
            }
        else
        if(actors[unitIndex].power > 7) {
            actors[unitIndex].spawnInterval = 10;
            actors[unitIndex].magicList[1] = 7;
        } else {
            actors[unitIndex].action = 0;
            setUnitState(unitIndex);
        }
    }
}
