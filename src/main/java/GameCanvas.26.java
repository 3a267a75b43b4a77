import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Battle gameState;
    LevelState[] actors;
    Effect[] objects;
    Unit[] units;
    static final short SOFT_KEY = -7;
    int npcSprite;
    byte[][] mainQuestState;
    byte[][] subQuestState;
    byte[] mapFlags;
    short[][] mapArray;
    int timer;
    byte subState;
    int loadStep;
    Image[] images;
    byte viewMode;
    boolean ok;
    Image panelImage;
    Image frameImage;
    String message;
    byte cursor;
    String caption;
    byte monsterCount;
    int maxHits;
    int chestCount;
    int objectCount;
    int effectCount;
    Image[] iconImages;
    String title;
    Image[] tileImages2;
    Image[] bodyImages;
    Image[] cardImages;
    Image[] coinImages;
    Image[] itemImages;
    Image[] buildingImages;
    Image[] markerImages;
    Image[][] npcImages;
    Image[] armorImages;
    byte[] cacheBytes;
    byte[][] groundMap;
    int mapWidth;
    int mapHeight;
    int mapCols;
    int mapRows;
    int[][] blockTable;
    byte altBodyIndex;
    byte[][] bodyInfo;
    int[][] entities;
    boolean[] hasObjType;
    int[][] markers;
    boolean[] achieved;
    int[][] eventData;
    boolean[] hasItem;
    byte[][] tileObjects;
    byte[] slotMap;
    byte[] spawnGroups;
    byte[] attackTypes;
    int decorCount;
    int[][] abilityGrid;
    byte[] buffer;
    int[][] colorMap;
    int[][] dialogData;
    String[] labels;
    int[][] npcTrigger;
    int scrollOffset;
    boolean enabled;
    int stepCount;
    byte couldStore;
    byte questItemId;
    boolean visible;

    // loads a map in several steps; loadStep tells which step runs next
    void loadMap(byte mapGroup, byte mapIndex) {
        // Each call runs one step and then sets the next one, in the order 10, 40, 60, 70, 80,
        // 100. Any other value does nothing.
        switch (loadStep) {
        case 10:
            try {
                clearData();
                InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(mapGroup).append("_").append(mapIndex).append(".dat").toString());
                byte[] header = new byte[3];
                inputStream.read(header, 0, 2);
                // One tile is 16 pixels, so << 4 multiplies by 16; 20 columns give 320. Both sizes
                // are signed bytes, so each stays within 127 tiles.
                mapWidth = header[0] << 4;
                mapHeight = header[1] << 4;
                mapCols = header[0];
                mapRows = header[1];
                // The ground map is stored row by row, with mapCols bytes per row.
                groundMap = new byte[mapRows][mapCols];
                for (int i = 0; i < mapRows; i++) {
                    inputStream.read(groundMap[i], 0, mapCols);
                }
                //fine lettura mappa
                // header: number of entries in each of the following sections
                inputStream.read(buffer, 0, 10);
                if (buffer[0] > 0) {
                    entities = new int[buffer[0]][16];
                    byte[] deltaData = new byte[11];
                    for (int i = 0; i < buffer[0]; i++) {
                        inputStream.read(deltaData, 0, 11);
                        for (int j = 0; j < 7; j++) {
                            entities[i][j] = deltaData[j];
                        }
                        for (int j = 7; j < 11; j++) {
                            entities[i][j + 4] = deltaData[j];
                        }
                        // Slots 7 to 10 are the trigger rectangle in pixels (x, y, width, height),
                        // three tiles long. Orientation 0 runs it along [4], starting one tile
                        // before it; any other value runs it along [5]. For example, tile (5, 3)
                        // with orientation 0 gives x 64, y 48, width 48, height 16, covering tiles
                        // 4 to 6.
                        if (entities[i][3] == 0) {
                            entities[i][7] = (entities[i][4] - 1) << 4;
                            entities[i][8] = entities[i][5] << 4;
                            entities[i][9] = 48;
                            entities[i][10] = 16;
                        } else {
                            entities[i][7] = entities[i][4] << 4;
                            entities[i][8] = (entities[i][5] - 1) << 4;
                            entities[i][9] = 16;
                            entities[i][10] = 48;
                        }
                        if (gameState.pendingA != 108 && gameState.pendingA != 109) {
                            if (gameState.pendingA == entities[i][2]) {
                                // Clearing the id stops a later warp record in the same file from
                                // matching again.
                                gameState.pendingA = -1;
                                gameState.pendingB = (byte) entities[i][6];
                                gameState.phase = 0;
                                gameState.loadStage(gameState.pendingB);
                                // The entry point is the centre (+8) of the tile next to the warp,
                                // on the side given by slot 6. For example, [4] = 5, [5] = 3 with
                                // slot 6 = 0 gives heroY 88 and animIndex 40.
                                switch (entities[i][6]) {
                                    case 0:
                                        gameState.spawnX = (entities[i][4] << 4) + 8;
                                        gameState.spawnY = ((entities[i][5] - 1) << 4) + 8;
                                        break;
                                    case 1:
                                        gameState.spawnX = (entities[i][4] << 4) + 8;
                                        gameState.spawnY = ((entities[i][5] + 1) << 4) + 8;
                                        break;
                                    case 2:
                                        gameState.spawnX = ((entities[i][4] - 1) << 4) + 8;
                                        gameState.spawnY = (entities[i][5] << 4) + 8;
                                        break;
                                    case 3:
                                        gameState.spawnX = ((entities[i][4] + 1) << 4) + 8;
                                        gameState.spawnY = (entities[i][5] << 4) + 8;
                                        break;
                                }
                                if (gameState.doRandomSpawn) {
                                    randomSpawn();
                                }
                                updateCamera();
                            }
                        } else {
                            // Warp ids 108 and 109 ignore the record's own target and always enter
                            // at cut 1. Only 108 is cleared, so with 109 this branch runs again
                            // for every warp record in the file.
                            gameState.autoMove = false;
                            if (gameState.pendingA == 108) {
                                gameState.pendingA = -1;
                            }
                            gameState.pendingB = 1;
                            gameState.phase = 0;
                            gameState.loadStage(gameState.pendingB);
                            if (gameState.doRandomSpawn) {
                                randomSpawn();
                            }
                            updateCamera();
                        }
                    }
                }
                updateEventStates(mapGroup, mapIndex);
                if (buffer[4] > 0) {
                    byte[] byArray = new byte[4];
                    markers = new int[buffer[4]][4];
                    for (int i = 0; i < buffer[4]; i++) {
                        inputStream.read(byArray, 0, 1);
                        // Marker types 0 to 2 differ in where the point sits inside the tile. Type
                        // 0 uses the left edge and vertical centre, type 1 the centre and type 2
                        // the top-left corner. Any other type reads no payload and leaves its row
                        // as zeros.
                        switch (byArray[0]) {
                            case 0:
                                inputStream.read(byArray, 1, 2);
                                markers[i][0] = byArray[0];
                                markers[i][1] = (byArray[1] << 4);
                                markers[i][2] = (byArray[2] << 4) + 8;
                                hasObjType[0] = true;
                                break;
                            case 1:
                                inputStream.read(byArray, 1, 2);
                                markers[i][0] = byArray[0];
                                markers[i][1] = (byArray[1] << 4) + 8;
                                markers[i][2] = (byArray[2] << 4) + 8;
                                hasObjType[1] = true;
                                break;
                            case 2:
                                inputStream.read(byArray, 1, 3);
                                markers[i][0] = byArray[0];
                                markers[i][1] = (byArray[1] << 4);
                                markers[i][2] = (byArray[2] << 4);
                                markers[i][3] = scaledValue(byArray[3]) + randomInt(10);
                                hasObjType[2] = true;
                                break;
                        }
                    }
                }
                if (buffer[5] > 0) {
                    eventData = new int[buffer[5]][];
                    byte[] byArray = new byte[10];
                    for (int i = 0; i < buffer[5]; i++) {
                        inputStream.read(byArray, 0, 1);
                        // Each event starts with a type byte, followed by 6, 3, 9, 2, 6 or 5 bytes
                        // depending on the type. The read lengths must match these or every later
                        // record shifts. achieved records which image sets step 70 has to
                        // load.
                        switch (byArray[0]) {
                            case 1:
                                inputStream.read(byArray, 1, 6);
                                eventData[i] = new int[11];
                                eventData[i][0] = byArray[0];
                                eventData[i][1] = (byArray[1] << 4) + 8;
                                eventData[i][2] = (byArray[2] << 4) + 16;
                                eventData[i][3] = 16;
                                eventData[i][4] = 16;
                                eventData[i][7] = 10;
                                eventData[i][8] = readInt(byArray, 3);
                                achieved[0] = true;
                                break;
                            case 2:
                                inputStream.read(byArray, 1, 3);
                                eventData[i] = new int[11];
                                eventData[i][0] = byArray[0];
                                eventData[i][1] = (byArray[1] << 4) + 8;
                                eventData[i][2] = (byArray[2] << 4) + 8;
                                eventData[i][3] = 10;
                                eventData[i][4] = 22;
                                eventData[i][7] = 0;
                                eventData[i][8] = 3 + randomInt(7);
                                eventData[i][9] = scaledValue(byArray[3]) + randomInt(10);
                                achieved[1] = true;
                                break;

                            case 15:
                            case 16:
                                inputStream.read(byArray, 1, 6);
                                eventData[i] = new int[15];
                                eventData[i][0] = byArray[0];
                                eventData[i][1] = (byArray[1] << 4) + 8;
                                eventData[i][2] = (byArray[2] << 4) + 16;
                                eventData[i][3] = 16;
                                eventData[i][4] = 16;
                                eventData[i][11] = byArray[3];
                                eventData[i][12] = byArray[4];
                                eventData[i][13] = byArray[5];
                                eventData[i][14] = byArray[6];
                                // Byte 6 indexes gameState.flags. A zero flag makes the event active
                                // and raises couldStore to at least 1, without lowering a value of
                                // 2.
                                if (gameState.buffer10[byArray[6]] == 0) {
                                    eventData[i][7] = 10;
                                    eventData[i][8] = 10;
                                    if (couldStore <= 0) {
                                        couldStore = 1;
                                    }
                                } else {
                                    eventData[i][7] = 0;
                                }
                                achieved[5] = true;
                                break;

                            case 3:
                                inputStream.read(byArray, 1, 9);
                                // the event is skipped once the quest has passed the stored level and entry
                                if ((mainQuestState[byArray[7]][0] > byArray[8]) ||
                                        ((mainQuestState[byArray[7]][0] == byArray[8]) &&
                                        (mainQuestState[byArray[7]][1] > byArray[9]))) {
                                    // A skipped record still consumes its 9 bytes, so the records
                                    // after it stay aligned. Its row is all zeros, and
                                    // achieved[2] is left unset.
                                    eventData[i] = new int[15];
                                    eventData[i][7] = 0;
                                    eventData[i][8] = 0;
                                } else {
                                    eventData[i] = new int[15];
                                    eventData[i][0] = byArray[0];
                                    eventData[i][1] = (byArray[1] << 4) + 8;
                                    eventData[i][2] = (byArray[2] << 4) + 16;
                                    eventData[i][3] = 20;
                                    eventData[i][4] = 20;
                                    eventData[i][7] = 10;
                                    eventData[i][8] = readInt(byArray, 3);
                                    eventData[i][8] = 200;
                                    eventData[i][11] = byArray[7];
                                    eventData[i][12] = byArray[8];
                                    eventData[i][13] = byArray[9];
                                    eventData[i][14] = eventData[i][8];
                                    switch (byArray[8]) {
                                        case 4:
                                        case 5:
                                        case 6:
                                            labels[3] = TEXTS[61];
                                            break;

                                        case 11:
                                            labels[3] = TEXTS[62];
                                            // Stage 11 reads mapFlags at mapIndex - 7, so it needs
                                            // mapIndex of 7 or more.
                                            if (mapFlags[mapIndex - 7] == 1) {
                                                eventData[i][8] = 0;
                                                eventData[i][7] = 0;
                                            }
                                            break;
                                    }
                                    achieved[2] = true;
                                }
                                break;
                            case 4:
                                inputStream.read(byArray, 1, 2);
                                eventData[i] = new int[11];
                                eventData[i][0] = byArray[0];
                                eventData[i][1] = (byArray[1] << 4) + 8;
                                eventData[i][2] = (byArray[2] << 4) + 16;
                                eventData[i][3] = 16;
                                eventData[i][4] = 16;
                                eventData[i][7] = 10;
                                eventData[i][8] = 100;
                                achieved[3] = true;
                                break;
                            default:
                                inputStream.read(byArray, 1, 5);
                                eventData[i] = new int[15];
                                eventData[i][0] = byArray[0];
                                // questItemId keeps the type of the last such event. Step 70 loads
                                // q_item image questItemId - 5, so these types are expected to be
                                // at least 5.
                                questItemId = byArray[0];
                                eventData[i][1] = (byArray[1] << 4) + 8;
                                eventData[i][2] = (byArray[2] << 4) + 16;
                                eventData[i][3] = 16;
                                eventData[i][4] = 16;
                                eventData[i][11] = byArray[3];
                                eventData[i][12] = byArray[4];
                                eventData[i][13] = byArray[5];
                                eventData[i][14] = eventData[i][8];
                                if (subQuestState[mapIndex(byArray[3])][0] == byArray[4] && subQuestState[mapIndex(byArray[3])][1] == byArray[5]) {
                                    couldStore = 2;
                                }
                                if (randomInt(101) < 30) {
                                    eventData[i][7] = 10;
                                    eventData[i][8] = 10;
                                } else {
                                    eventData[i][7] = 0;
                                }
                                achieved[4] = true;
                                break;
                        }
                    }

                }
                if (buffer[6] > 0) {
                    this.tileObjects = new byte[buffer[6]][3];
                    for (int i = 0; i < buffer[6]; i++) {
                        inputStream.read(this.tileObjects[i], 0, 3);
                        // Tile object ids start at 1. Step 80 checks only the first five entries
                        // of hasItem.
                        hasItem[this.tileObjects[i][0] - 1] = true;
                    }
                }
                attackTypes = new byte[3];
                if (buffer[7] > 0) {
                    byte[] byArray = new byte[8];
                    slotMap = new byte[]{-1, -1, -1};
                    spawnGroups = new byte[3];
                    monsterCount = buffer[7];
                    actors = new LevelState[monsterCount];

                    for (int i = 0; i < monsterCount; i++) {
                        inputStream.read(byArray, 0, 8);
                        actors[i] = new LevelState();
                        actors[i].spriteSet = byArray[0];
                        actors[i].spriteId = byArray[1];
                        actors[i].level = byArray[2];
                        actors[i].group = byArray[3];
                        actors[i].variant = byArray[4];
                        // x is the tile centre and y the tile's bottom edge. For example, tile (2,
                        // 3) gives x 40, y 64.
                        actors[i].startX = (byArray[5] << 4) + 8;
                        actors[i].startY = (byArray[6] << 4) + 16;
                        actors[i].count = byArray[7];
                        maxHits += actors[i].count;

                        actors[i].posX = actors[i].startX;
                        actors[i].posY = actors[i].startY;
                        initActorStats(i);

                        actors[i].power = computeMaxHp(i) >> 1;

                        // Byte 0 indexes three-entry arrays, so it must be 0, 1 or 2. When two
                        // monsters share a slot, the later one wins.
                        slotMap[byArray[0]] = byArray[1];
                        spawnGroups[byArray[0]] = byArray[3];
                        initEnemy(i, byArray[1]);
                    }
                }
                ok = false;
                if (buffer[8] > 0) {
                    if (slotMap == null) {
                        slotMap = new byte[]{-1, -1, -1};
                    }
                    byte[] byArray = new byte[10];
                    monsterCount = buffer[8];
                    // This replaces any array built from section 7, but maxHits keeps the counts
                    // already added there.
                    actors = new LevelState[monsterCount];
                    for (int i = 0; i < monsterCount; i++) {
                        inputStream.read(byArray, 0, 10);
                        if ((mainQuestState[byArray[7]][0] == byArray[8]) && (mainQuestState[byArray[7]][1] == byArray[9])) {
                            actors[i] = new LevelState();
                            actors[i].spriteSet = 2;
                            actors[i].spriteId = byArray[0];
                            actors[i].level = byArray[1];
                            actors[i].group = byArray[2];
                            actors[i].variant = byArray[3];
                            actors[i].startX = (byArray[4] << 4) + 8;
                            actors[i].startY = (byArray[5] << 4) + 16;
                            actors[i].posX = actors[i].startX;
                            actors[i].posY = actors[i].startY;
                            actors[i].count = 1;
                            maxHits += actors[i].count;
                            initActorStats(i);

                            actors[i].power = computeMaxHp(i) >> 1;

                            slotMap[2] = byArray[0];
                            initEnemy(i, byArray[0]);
                            if (!((gameState.focusIndex == 3) && (gameState.levelId == 11))) {
                                ok = true;
                            }
                        } else {
                            // A record whose quest stage does not match sets monsterCount to 0,
                            // which also ends this loop. The remaining quest-monster records stay
                            // unread, and buffer[8] drops to 0, so effectCount below
                            // ignores this section.
                            monsterCount = 0;
                            buffer[8] = 0;
                            chestCount = 0;
                            maxHits = 0;
                            resetMonsters();
                        }
                    }
                }
                if (objectCount > 0) {
                    objects = new Effect[objectCount];
                    for (int i = 0; i < objectCount; i++) {
                        objects[i] = new Effect();
                    }
                }
                // Each regular monster takes 2 slots and each quest monster 6, capped at 30. For
                // example, 5 regular and 2 quest monsters give 10 + 12 = 22, while 9 and 3 give
                // 36, which is cut to 30.
                effectCount = (buffer[7] << 1) + buffer[8] * 6;
                if (effectCount > 0) {
                    if (effectCount > 30) {
                        effectCount = 30;
                    }
                    units = new Unit[effectCount];
                    for (int i = 0; i < effectCount; i++) {
                        units[i] = new Unit();
                    }

                }

                if (buffer[9] > 0) {
                    byte[] byArray = new byte[7];
                    this.blockTable = new int[buffer[9]][11];
                    this.bodyInfo = new byte[buffer[9]][5];
                    // The trigger table has a fixed 10 rows, whatever the npc count.
                    this.npcTrigger = new int[10][2];
                    for (int i = 0; i < buffer[9]; i++) {
                        inputStream.read(byArray, 0, 7);
                        this.blockTable[i][0] = byArray[0];
                        // The npc x is the tile centre, and y sits 14 pixels below the tile top.
                        this.blockTable[i][1] = (byArray[1] << 4) + 8;
                        this.blockTable[i][2] = (byArray[2] << 4) + 14;
                        for (int j = 3; j < 7; j++) {
                            this.blockTable[i][j] = byArray[j];
                        }

                        // link each npc to an entry of the npc type table, adding a new type when needed
                        if (i != 0) {
                            boolean found = false;
                            for (int j = 0; j < altBodyIndex; j++) {
                                if (this.bodyInfo[j][0] == byArray[0]) {
                                    this.blockTable[i][7] = j;
                                    found = true;
                                    break;
                                }
                            }

                            if (found == false) {
                                this.bodyInfo[altBodyIndex][0] = (byte) remapTileId(byArray[0]);

                                setMonsterStats(altBodyIndex, bodyInfo[altBodyIndex][0]);

                                this.blockTable[i][7] = altBodyIndex;
                                altBodyIndex++;
                            }
                        } else {
                            this.bodyInfo[altBodyIndex][0] = (byte) remapTileId(byArray[0]);

                            setMonsterStats(altBodyIndex, bodyInfo[altBodyIndex][0]);

                            this.blockTable[i][7] = altBodyIndex;
                            altBodyIndex++;
                        }
                        checkNpcTrigger(i);
                    }
                }

                // Only groups 0, 1 and 7 end with an exit block: a count byte, then 3 bytes per
                // exit. Exit x is the tile centre and y the tile top.
                if ((mapGroup == 0) || (mapGroup == 1) || (mapGroup == 7)) {
                    byte[] byArray = new byte[3];
                    inputStream.read(byArray, 0, 1);
                    decorCount = byArray[0];
                    abilityGrid = new int[decorCount][3];
                    for (int i = 0; i < decorCount; i++) {
                        inputStream.read(byArray, 0, 3);
                        abilityGrid[i][0] = byArray[0];
                        abilityGrid[i][1] = (byArray[1] << 4) + 8;
                        abilityGrid[i][2] = byArray[2] << 4;
                    }
                }

                inputStream.close();
                // This frees the parse buffers before the image steps allocate.
                System.gc();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Loading moves on even when reading failed. A missing file makes getResourceAsStream
            // return null, so the first read throws; the error is only printed, and the later
            // steps run with whatever data had been filled in.
            loadStep = 40;
            break;

        case 40:
            gameState.levelId = mapIndex;
            // Tile images are reloaded only when the group changes. A group outside 0 to 7 leaves
            // count at 0 and gets an empty image array.
            if (gameState.focusIndex != mapGroup) {
                StringBuffer stringBuffer = new StringBuffer().append("map/");
                gameState.focusIndex = mapGroup;

                this.tileImages2 = null;
                int count = 0;
                switch (mapGroup) {

                    case 0:
                    case 1:
                        if ((mapGroup == 1) && (gameState.portalMap == 1)) {
                            gameState.portalMap = 2;
                        }
                        // From here on, group 1 uses the folder number 10 for its tiles and
                        // objects. gameState.mapGroup was already set, so it still holds 1.
                        if (mapGroup == 1) {
                            mapGroup = 10;
                        }
                        count = 49;

                        this.buildingImages = new Image[10];
                        loadImages(new StringBuffer().append("obj/mal").append(mapGroup).toString(), this.buildingImages, this.buildingImages.length);
                        break;

                    case 2:
                        count = 30;
                        break;

                    case 3:
                        count = 51;
                        break;

                    case 4:
                        count = 65;
                        break;

                    case 5:
                        count = 58;
                        break;
                    case 6:
                        count = 30;
                        // Entering map 0 of group 6 lifts portalMap to 3 but never lowers it.
                        if ((gameState.portalMap < 3) && (mapIndex == 0)) {
                            gameState.portalMap = 3;
                        }
                        break;
                    case 7:
                        count = 35;
                        this.buildingImages = new Image[10];
                        loadImages("obj/mal0", this.buildingImages, this.buildingImages.length);
                        break;
                }
                stringBuffer.append(mapGroup);
                this.tileImages2 = new Image[count];
                loadImages(stringBuffer.toString(), this.tileImages2, count);
            }
            loadStep = 60;
            break;

        case 60:
            try {
                this.itemImages = new Image[4];
                loadImages("obj/potal", this.itemImages, this.itemImages.length);
                this.markerImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    if (hasObjType[i]) {
                        // Marker type 1 has two frames and fills image slots 0 and 1.
                        if (i == 1) {
                            this.markerImages[0] = Image.createImage("/obj/bObj_1.png");
                            this.markerImages[1] = Image.createImage("/obj/bObj_2.png");
                        } else {
                            this.markerImages[i] = Image.createImage(new StringBuffer().append("/obj/bObj_").append(i).append(".png").toString());
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            loadStep = 70;
            break;

        case 70:
            this.npcImages = new Image[6][2];
            if (achieved[0]) {
                loadImageSet("obj/obj", 0, 2, this.npcImages[0], 0);
            }
            if (achieved[1]) {
                loadImageSet("obj/obj", 2, 2, this.npcImages[1], 0);
            }
            if (achieved[2]) {
                if (mapGroup == 6) {
                    loadImageSet("obj/obj", 4, 2, this.npcImages[2], 0);
                } else {
                    loadImageSet("obj/obj", 6, 2, this.npcImages[2], 0);
                }
            }
            if (achieved[3]) {
                if ((mapGroup == 5) && (mapIndex == 13)) {

                    if ((mainQuestState[4][0] > 5) || ((mainQuestState[4][0] == 5) && (mainQuestState[4][1] == 4))) {
                        loadImageSet("obj/obj", 10, 1, this.npcImages[3], 0);
                    } else {
                        loadImageSet("obj/obj", 8, 2, this.npcImages[3], 0);
                    }
                } else {
                    loadImageSet("obj/obj", 10, 1, this.npcImages[3], 0);
                }
            }
            if (achieved[4]) {
                // Quest item images are numbered from 0 for event type 5.
                loadImageSet("obj/q_item", questItemId - 5, 1, this.npcImages[4], 0);
            }
            if (achieved[5]) {
                loadImageSet("obj/q_item", 7, 1, this.npcImages[5], 0);
            }

            loadStep = 80;
            break;

        case 80:
            try {
                this.armorImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    if (hasItem[i]) {
                        // In group 1, tile object 0 uses its own file, t_obj010.
                        if ((i == 0) && (gameState.focusIndex == 1)) {
                            this.armorImages[i] = Image.createImage(new StringBuffer().append("/obj/t_obj").append(i).append(10).append(".png").toString());
                        } else if (hasItem[i]) {
                            this.armorImages[i] = Image.createImage(new StringBuffer().append("/obj/t_obj").append(i).append(".png").toString());
                        }
                    }
                }

                this.coinImages = new Image[2];
                this.cacheBytes = new byte[2];

                loadImageSet("npc/fa", 0, 1, this.coinImages, 0);
                // The second face image is loaded only for these two maps; otherwise slot 1 stays
                // null.
                if (((mapGroup == 2) && (mapIndex == 8)) || ((mapGroup == 7) && (mapIndex == 11))) {
                    loadImageSet("npc/fa", 3, 1, this.coinImages, 1);

                }
                if (altBodyIndex > 0) {
                    // The extra last slot holds the second image of sprite 29 (npc 34).
                    this.bodyImages = new Image[altBodyIndex + 1];
                    this.cardImages = new Image[altBodyIndex + 1];
                    for (int i = 0; i < altBodyIndex; i++) {
                        npcSprite = this.bodyInfo[i][0];
                        loadImageSet("npc/npc", npcSprite, 1, this.bodyImages, i);
                        if (this.bodyInfo[i][1] == 0) {
                            loadImageSet("npc/npc2", npcSprite, 1, this.cardImages, i);
                        }
                        // sprite 29 has an extra image stored after the last npc type
                        if (npcSprite == 29) {
                            loadImageSet("npc/npc", npcSprite + 5, 1, this.bodyImages, altBodyIndex);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            loadStep = 100;
            break;

        // The last step leaves loadStep at 100, so a further call runs this step again.
        case 100:
            freeTip();
            loadAssets();
            loadSprites();
            refreshStatus();
            updateDrawOrder();
            updateState();
            break;

        }
    }

    /**
     * Several npc ids share the sprite of another id; for example, 24 and 26 both use 18. Ids not
     * listed are returned unchanged.
     */
    int remapTileId(int id) {
        switch (id) {
            case 22:
                return 16;
            case 23:
                return 17;
            case 24:
            case 26:
                return 18;
            case 25:
            case 27:
                return 19;
            case 32:
            case 31:
                return 28;
            case 34:
                return 20;
            case 33:
                return 9;
            case 4:
                return 3;
        }
        return id;
    }

    void loadTables(int index) {
        try {
            InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/dat/j/").append(index).append(".dat").toString());
            byte[] buffer = new byte[4];
            inputStream.read(buffer, 0, 1);
            byte step = buffer[0];
            // The file has one count byte, then three tables of that many 4-byte values. A count
            // of 5 gives 1 + 3 × 5 × 4 = 61 bytes. The count is a signed byte, so it stays within
            // 127.
            colorMap = new int[3][step];
            for (int s = 0; s < 3; s++) {
                for (int i = 0; i < step; i++) {
                    inputStream.read(buffer, 0, 4);
                    colorMap[s][i] = readInt(buffer, 0);
                }
            }
            inputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // puts the hero on a random tile that does not block, in place of the warp's entry point
    void randomSpawn() {
        int col;
        int row;
        do {
            col = randomInt(mapCols);
            row = randomInt(mapRows);
        } while (isBlockingTile(groundMap[row][col]));
        gameState.spawnX = (col << 4) + 8;
        gameState.spawnY = (row << 4) + 8;
    }

    // Strength of a trap from its map byte, on the s*s/20 + s + 4 curve that computeMaxHp gives
    // a monster's strength, so 20 gives 44.
    int scaledValue(byte strength) {
        return strength * strength / 20 + strength + 4;
    }

    // Level assets the map file does not name: the particle rows drawParticles fills (up to 9),
    // and the hero's effect and weapon images for the current attack mode (also after a load).
    void loadAssets() {
        dialogData = new int[10][2];
        loadEffectImages();
    }

    // drops the quest monsters once a record does not match the quest state
    void resetMonsters() {
        actors = null;
    }
}
