import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * This is the main canvas. tickState runs one step of the screen state held in nextState2, and
 * keyCode holds the pending key, 9999 meaning none.
 */
public class GameCanvas extends Canvas implements Runnable {
    Thread thread;
    Random random;
    RecordStore recordStore;
    World battle;
    Player player;
    SoundPlayer engine;
    static final short LEFT_LIMIT = -6;
    static final short INVALID_TILE = -7;
    static final short KEY_BACK = -10;
    static final byte MODE_SHOP = 6;
    static final byte SPACING = 10;
    int screenWidth;
    int screenHeight;
    int centerX;
    int centerY;
    int originY;
    int panelWidth;
    int panelHeight2;
    int handleSelectionKey;
    int animFrame3;
    int arrowOffset;
    int counter5;
    int nextState2;
    boolean dialogOpen;
    static byte lastScreenState = 50;
    static final byte ANIM_DELAY3 = 120;
    static final byte BOTTOM_Y = 98;
    int cursorX;
    int cellX;
    int cellY;
    int actorIndex;
    byte[][] tileFlags;
    byte[][] branchTable;
    byte[] flags;
    int animFrame;
    Image[] borderImages;
    short[][] tileMap;
    byte[][] byteGrid;
    /**
     * 9999 means no key is pending.
     */
    int keyCode;
    byte cursor2;
    int menuIndex;
    int depth;
    int actionTimer;
    int menuSelection2;
    int activeButton;
    Image[] pageImages;
    byte direction;
    int listStartY;
    int itemCount;
    int keyCommand;
    int countdown;
    byte[] menuCursor;
    static int soundTimer;
    static byte lastInput;
    byte cheatFlag;
    byte animId;
    byte hitFlag;
    byte nextAction;
    byte gameState;
    byte lastPlayerState;
    String[][] optionText;
    byte[] saveFlags;
    byte[] frameData;
    byte[] saveFlags2;
    int[] saveScores;
    int[] values;
    byte menuKind;
    int cycleLength;
    Sprite[] backgroundSprites;
    Image[] iconImages3;
    int animFrame4;
    Image selectFrame;
    String[] labels2;
    boolean cheatActive;
    int bonusCount;
    Image[] barIcons;
    byte cursor3;
    Image background2;
    byte flag;
    byte flagByte;
    byte cursorByte;
    String[] lineTexts;
    int frameLimit;
    String[] coinNames;
    Image[] effectFrames2;
    int bannerTimer;
    byte monsterCount;
    Image[] images;
    byte[] byteTable;
    Font font;
    int lineHeight;
    public boolean paused;
    int actorCount;
    Image[] armorImages;
    Image[][] tileImages;
    Image shadowImage;
    int mapRows;
    byte eventType;
    byte eventArg;
    int selectedIndex;
    int frame;
    byte[] battleData;
    int indexTemp;
    final int maxIndex;
    boolean needsRedraw;
    int cursorRow;
    boolean cueActive;
    int comboCount;
    int cueTimer;
    int cueDelay;
    int bonusLevel;
    String[] dialogLines;
    boolean showDialog;
    int choiceIndex;
    int battleIndex;
    int turnCount;
    String[] messages;
    boolean alertShown;
    short[] dirDeltaY;
    boolean debugMode;
    boolean bossMode;
    boolean flagG;

    /**
     * Draws a scrolling list of lineTexts inside the panel. Lines within 43 pixels of centerY are
     * white (0xFFFFFF) and the rest are gray (0x9E9E9E).
     */
    void drawTextList(int index, Graphics graphics) {
        graphics.drawImage(this.pageImages[index], this.centerX, this.centerY + this.activeButton, 3);
        graphics.setClip(0, this.originY, this.screenWidth, (this.panelHeight2 - this.lineHeight));
        for (int lineIndex = 0; lineIndex < this.itemCount; ++lineIndex) {
            int lineY = (this.listStartY + lineIndex * this.lineHeight);
            if (lineY >= this.centerY - 43 && lineY <= this.centerY + 43) graphics.setColor(16777215);
            else graphics.setColor(10395294);
            // Lines whose top falls outside the panel are skipped. The clip set above trims lines
            // that only partly overlap it.
            if (this.listStartY + lineIndex * this.lineHeight >= this.originY && this.listStartY + lineIndex * this.lineHeight <= this.originY + this.panelHeight2 - this.lineHeight)
                graphics.drawString(this.lineTexts[lineIndex], this.centerX, (this.listStartY + lineIndex * this.lineHeight), 17);
        }
        // The full-screen clip must be restored before the soft keys are drawn at the bottom edge,
        // outside the panel.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawSoftKey(this.screenWidth - 2, this.screenHeight - 15, 10395294, 24, graphics);
        graphics.drawImage(this.borderImages[10], 2, this.screenHeight - 15, 20);
    }

    void drawSoftKey(int x, int y, int color, int anchor, Graphics graphics) {
        graphics.setColor(color);
        graphics.drawImage(this.borderImages[11], x, y, anchor);
    }

    /**
     * Drops the save-slot summary arrays so their memory can be reclaimed. buildSaveLabels and the
     * slot menus need loadSaveData to run again before use.
     */
    void clearData() {
        this.optionText = (String[][]) null;
        this.saveFlags = null;
        this.frameData = null;
        this.saveFlags2 = null;
        this.saveScores = null;
        this.values = null;
        freeMenuData();
    }

    /**
     * Clears the menu data and zero-fills the chosen slot record, which marks it empty, before
     * moving to state 4.
     */
    void resetOptions() {
        clearData();
        saveSlot(this.menuSelection2);
        this.direction = -1;
        this.keyCommand = 9999;
        this.nextState2 = 4;
    }

    void handleOptionKeys() {
        switch (this.keyCode) {
            case INVALID_TILE:
                if (!this.showDialog) this.nextState2 = 3;
                else {
                    this.showDialog = false;
                    this.dialogLines = null;
                }
                return;
            default:
                return;
            case -5:
            case 53:
                if (!this.showDialog) {
                    // Fire on an empty slot does nothing here; only a used slot can be loaded.
                    if (this.saveFlags[this.menuSelection2] != 0) {
                        this.choiceIndex = 0;
                        this.dialogLines = new String[]{TEXTS[2], TEXTS[3]};
                        this.showDialog = true;
                        // 9999 is the "no key" value tickState also sets after each tick. Setting
                        // it here consumes the key that opened the dialog.
                        this.keyCode = 9999;
                    }
                    return;
                }
                // In the yes/no dialog choiceIndex 0 means yes. Any other choice just closes the
                // dialog.
                switch (this.choiceIndex) {
                    case 0:
                        // Old menu data is freed and every subsystem is reset before loadSlot
                        // reads record 2 or 3 into it. State 8 then builds the level.
                        clearData();
                        resetGame();
                        resetPlayer();
                        resetMap();
                        resetSprites();
                        loadSlot(this.menuSelection2 + 2);
                        resetView();
                        resetHud();
                        this.nextState2 = 8;
                        this.battle.stageCode = 108;
                        break;
                }
                this.showDialog = false;
                this.dialogLines = null;
                return;
            case -4:
            case -2:
            case 54:
            case 56:
                if (!this.showDialog) {
                    // Both the slot cursor and the dialog choice wrap over two entries, 0 and 1.
                    this.menuSelection2++;
                    if (this.menuSelection2 > 1) this.menuSelection2 = 0;
                } else {
                    this.choiceIndex++;
                    if (this.choiceIndex > 1) this.choiceIndex = 0;
                }
                return;
            case -3:
            case -1:
            case 50:
            case 52:
                if (!this.showDialog) {
                    this.menuSelection2--;
                    if (this.menuSelection2 < 0) this.menuSelection2 = 1;
                } else {
                    this.choiceIndex--;
                    if (this.choiceIndex < 0) this.choiceIndex = 1;
                }
                return;
        }
    }

    void handleConfirmKeys() {
        switch (this.keyCode) {
            case INVALID_TILE:
                if (!this.showDialog) this.nextState2 = 3;
                else {
                    this.showDialog = false;
                    this.dialogLines = null;
                }
                return;
            default:
                return;
            case -5:
            case 53:
                if (!this.showDialog) {
                    // An empty slot starts at once. A used slot first asks for confirmation, with
                    // the cursor on choice 1 so that a stray fire press does not overwrite it.
                    if (this.saveFlags[this.menuSelection2] == 0) resetOptions();
                    else {
                        this.choiceIndex = 1;
                        this.dialogLines = new String[]{TEXTS[4], TEXTS[5], TEXTS[6]};
                        this.showDialog = true;
                        this.keyCode = 9999;
                    }
                    return;
                }
                switch (this.choiceIndex) {
                    case 0:
                        resetOptions();
                        break;
                }
                this.showDialog = false;
                this.dialogLines = null;
                return;
            case -4:
            case -2:
            case 54:
            case 56:
                if (!this.showDialog) {
                    this.menuSelection2++;
                    if (this.menuSelection2 > 1) this.menuSelection2 = 0;
                } else {
                    this.choiceIndex++;
                    if (this.choiceIndex > 1) this.choiceIndex = 0;
                }
                return;
            case -3:
            case -1:
            case 50:
            case 52:
                if (!this.showDialog) {
                    this.menuSelection2--;
                    if (this.menuSelection2 < 0) this.menuSelection2 = 1;
                } else {
                    this.choiceIndex--;
                    if (this.choiceIndex < 0) this.choiceIndex = 1;
                }
                return;
        }
    }

    void tickState() {
        switch (this.nextState2) {
            case 0:
                // cursor2 counts up for 11 ticks and is then held at 15, so it cannot overflow.
                // From then on any key press moves on to state 1.
                this.cursor2++;
                if (this.cursor2 > 10) this.cursor2 = 15;
                if (this.cursor2 > 10 && this.keyCode != 9999) {
                    this.cursor2 = 0;
                    this.nextState2 = 1;
                }
                break;
            case 1:
                // Both keys set flagG; bossMode is true only for key -6.
                if (this.keyCode == -6 || this.keyCode == INVALID_TILE) {
                    this.flagG = true;
                    if (this.keyCode == -6) this.bossMode = true;
                    else this.bossMode = false;
                }
                break;
            case 2:
                beginPlay();
                break;
            case 3:
                handleMenuKey2();
                break;
            case 4:
                updateStage();
                break;
            case 5:
                handleConfirmKeys();
                break;
            case 6:
                handleOptionKeys();
                break;
            case 8:
                update();
                prepareLevel();
                this.countdown = 10;
                startLevel();
                this.nextState2 = 9;
                break;
            case 9:
                runEvent(this.eventType, this.eventArg);
                break;
            case 10:
            case 20:
                if (this.dialogOpen) {
                    if (this.showDialog) {
                        switch (this.keyCode) {
                            default:
                                break;
                            case INVALID_TILE:
                                this.turnCount = 0;
                                this.dialogLines = null;
                                this.showDialog = false;
                                this.dialogOpen = false;
                                break;
                            case -5:
                            case 53:
                                // turnCount picks what "yes" does: 0 starts battleIndex, 1 exits,
                                // 2 saves to record menuSelection2 + 2 and shows a notice. Yes, no
                                // and back all close the dialog and reset turnCount.
                                if (this.choiceIndex == 0) switch (this.turnCount) {
                                    case 0:
                                        startBattle(this.battleIndex);
                                        break;
                                    case 1:
                                        confirmExit();
                                        break;
                                    case 2:
                                        saveRecord(this.menuSelection2 + 2);
                                        this.messages = new String[]{TEXTS[7]};
                                        this.alertShown = true;
                                        break;
                                }
                                this.turnCount = 0;
                                this.dialogLines = null;
                                this.showDialog = false;
                                this.dialogOpen = false;
                                break;
                            case -4:
                            case 54:
                                this.choiceIndex++;
                                if (this.choiceIndex > 1) this.choiceIndex = 0;
                                break;
                            case -3:
                            case 52:
                                this.choiceIndex--;
                                if (this.choiceIndex < 0) this.choiceIndex = 1;
                                break;
                        }
                    }
                } else {
                    if (!this.needsRedraw) {
                        updatePlayer();
                        updateNpcs();
                        for (int i = 0; i < this.monsterCount; i++) updateMonster(i);
                        updateEffects();
                        // The first cue starts a combo with a 15-tick cueTimer. Each later cue
                        // refreshes the 10-tick window, and sets bonusLevel 5 once cueTimer has
                        // run out. When cueDelay reaches 0 the combo and bonus reset.
                        if (this.cueActive) {
                            if (this.comboCount <= 0) {
                                this.comboCount++;
                                this.cueTimer = 15;
                                this.cueDelay = 8;
                            } else {
                                this.cueDelay = 10;
                                this.comboCount++;
                                if (this.cueTimer <= 0) this.bonusLevel = 5;
                            }
                            this.cueActive = false;
                        }
                        if (this.cueDelay > 0) {
                            this.cueDelay--;
                            if (this.cueDelay <= 0) {
                                this.bonusLevel = 0;
                                this.comboCount = 0;
                                this.cueActive = false;
                            }
                        }
                        updateTriggers();
                        updateCamera();
                        this.battle.debugMode = false;
                    } else updateTransition();
                    buildEventList();
                    // Once frame is set to 1 it counts up every tick. After 6 ticks it passes 6
                    // and onFrameTimeout is called.
                    if (this.frame > 0) {
                        this.frame++;
                        if (this.frame > 6) onFrameTimeout();
                    }
                }
                updateSound();
                break;
            case 11:
                updateScene();
                updateSound();
                break;
            case 13:
                handleState13();
                buildEventList();
                updateSound();
                break;
            case 14:
                handleState14();
                this.nextState2 = 16;
                break;
            case 15:
                handleState15();
                this.cheatActive = false;
                this.nextState2 = 10;
                break;
            case 16:
                if (this.nextState2 != 2) updateSound();
                break;
            case 17:
                handleState17();
                break;
            case 18:
                handleState18();
                break;
            case 19:
                handleState19();
                break;
            case 21:
                handleState21();
                break;
            case 22:
                handleState22();
                break;
            case 23:
                handleState23();
                break;
            case 24:
                updateStage2();
                break;
            case 25:
                handleState25();
                break;
            case 28:
                handleState28();
                break;
            case 31:
                // Any key returns to the screen saved in lastScreenState. The current sound is
                // resumed only if its ID is between 1 and 19.
                if (this.keyCode != 9999) {
                    this.nextState2 = lastScreenState;
                    if (this.engine != null && this.engine.currentSound < 20 && this.engine.currentSound > 0)
                        this.engine.playSound(this.engine.currentSound, 1);
                }
                break;
        }
        // The key is consumed so each press is handled in one tick only. These counters cycle 0-1,
        // 0-2 and 0-4 for animations.
        this.keyCode = 9999;
        this.animFrame3++;
        if (this.animFrame3 > 1) this.animFrame3 = 0;
        this.arrowOffset++;
        if (this.arrowOffset > 2) this.arrowOffset = 0;
        this.counter5++;
        if (this.counter5 > 4) this.counter5 = 0;
    }

    void updateSound() {
        // Sound requests are checked in a fixed order and only the first one set plays this tick.
        // Every request, including the skipped ones, is cleared at the end.
        if (this.battle.soundMuted) return;
        if (this.cheatFlag != -1) {
            this.engine.playSound(this.cheatFlag, 0);
            soundTimer = 0;
            lastInput = 0;
        } else if (this.animId != -1) {
            this.engine.playSound(this.animId, 0);
            soundTimer = 0;
            lastInput = 0;
        } else if (this.battle.soundQueue[this.battle.soundQueueIndex] != 0) {
            this.engine.playSound(this.battle.soundQueue[this.battle.soundQueueIndex], 0);
            this.battle.soundQueue[this.battle.soundQueueIndex] = 0;
            soundTimer = 0;
            lastInput = 0;
        } else if (this.hitFlag != -1) {
            // hitFlag only selects that a hit sound is due; it always plays sound 34, whatever its
            // value.
            this.engine.playSound(34, 0);
            soundTimer = 0;
            lastInput = 0;
        } else if (this.nextAction != -1) {
            this.engine.playSound(this.nextAction, 0);
            soundTimer = 0;
            lastInput = 0;
        } else if (soundTimer < 1500) soundTimer += 20;
        else if (lastInput == 0) {
            lastInput = 1;
            if (this.menuCursor[0] > 0) this.engine.playSound(this.gameState, 1);
        }
        clearSoundRequests();
    }

    void setPendingSound(int i) {
        this.gameState = (byte) i;
        // A soundTimer of 2000 is already past the 1500 limit, so the next idle updateSound starts
        // this track at once. Setting lastPlayerState to -1 makes the next updateSoundState treat
        // the area as new.
        soundTimer = 2000;
        lastInput = 0;
        this.lastPlayerState = -1;
    }

    void clearSoundRequests() {
        this.cheatFlag = -1;
        this.animId = -1;
        this.hitFlag = -1;
        this.nextAction = -1;
    }

    void updateSoundState() {
        clearSoundRequests();
        // This lets the area track start on the next idle tick. lastInput is cleared only on an
        // area change, so staying in the same area does not restart the music.
        soundTimer = 2000;
        if (this.lastPlayerState != this.battle.area) {
            this.lastPlayerState = this.battle.area;
            lastInput = 0;
        }
        // This maps each area to its music track. Some rooms override it through setPendingSound,
        // and areas not listed keep the previous gameState.
        switch (this.battle.area) {
            case 0:
                this.gameState = 12;
                break;
            case 1:
                this.gameState = 1;
                break;
            case 2:
                this.gameState = 3;
                if (this.battle.areaRoom == 8) setPendingSound(9);
                break;
            case 3:
                this.gameState = 4;
                if (this.battle.areaRoom == 5 || this.battle.areaRoom == 12) setPendingSound(9);
                break;
            case 4:
                this.gameState = 5;
                if (this.battle.areaRoom == 5) setPendingSound(9);
                break;
            case 5:
                this.gameState = 6;
                if (this.battle.areaRoom == 9) setPendingSound(9);
                break;
            case 6:
                this.gameState = 7;
                if (this.battle.areaRoom == 0) setPendingSound(2);
                else if (this.battle.areaRoom == 11) setPendingSound(9);
                break;
            case 7:
                this.gameState = 8;
                if (this.battle.areaRoom == 11) setPendingSound(9);
                break;
            case 8:
            case 18:
            case 19:
            case 20:
                this.gameState = 15;
                break;
        }
    }

    void saveRecord(int slot) {
        try {
            String storeName = "SHA";
            if (slot == -1) {
                // On a new store the three addRecord calls below get record IDs 1, 2 and 3. Record
                // 1 holds the settings in menuCursor, and records 2 and 3 are the two save slots.
                // setRecord on slots 1 to 3 relies on this order.
                this.recordStore = RecordStore.openRecordStore(storeName, true);
                this.menuCursor = new byte[3];
                this.menuCursor[0] = 1;
                this.menuCursor[1] = 1;
                this.menuCursor[2] = 2;
                this.recordStore.addRecord(this.menuCursor, 0, this.menuCursor.length);
                byte[] emptyRecord = new byte[2200];
                this.recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                this.recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
            } else {
                int offset = 0;
                switch (slot) {
                    case 1:
                        this.recordStore = RecordStore.openRecordStore(storeName, true);
                        this.recordStore.setRecord(slot, this.menuCursor, 0, this.menuCursor.length);
                        break;
                    case 2:
                    case 3:
                        // Serialize the game state into a fixed-size record, field by field
                        byte[] buffer = new byte[2200];
                        // A nonzero first byte marks the slot as used; loadSaveData and the load
                        // and overwrite menus treat a first byte of 0 as an empty slot.
                        this.menuKind = 1;
                        // loadSaveData reads the head of this record as a byte flag, two bytes and
                        // two ints, so the first five writes here must keep that order and width,
                        // or the slot summaries come out wrong.
                        offset = writeValue(this.menuKind, buffer, offset);
                        offset = writeValue(this.battle.area, buffer, offset);
                        offset = writeValue(this.battle.areaRoom, buffer, offset);
                        offset = writeValue(this.battle.playerX, buffer, offset);
                        offset = writeValue(this.battle.playerY, buffer, offset);
                        offset = writeValue(this.battle.playerDir, buffer, offset);
                        offset = writeValue(this.battle.hp, buffer, offset);
                        offset = writeValue(this.battle.maxHp, buffer, offset);
                        offset = writeValue(this.battle.mp, buffer, offset);
                        offset = writeValue(this.battle.maxMp, buffer, offset);
                        offset = writeValue(this.battle.level, buffer, offset);
                        offset = writeValue(this.battle.exp, buffer, offset);
                        offset = writeValue(this.battle.gold, buffer, offset);
                        offset = writeValue(this.battle.attack, buffer, offset);
                        offset = writeValue(this.battle.defense, buffer, offset);
                        offset = writeValue(this.battle.agility, buffer, offset);
                        offset = writeValue(this.battle.luck, buffer, offset);
                        offset = writeValue(this.battle.playTime, buffer, offset);
                        offset = writeValue(this.battle.steps, buffer, offset);
                        offset = writeValue(this.battle.battles, buffer, offset);
                        offset = writeValue(this.battle.victories, buffer, offset);
                        offset = writeValue(this.battle.escapes, buffer, offset);
                        offset = writeValue(this.battle.kills, buffer, offset);
                        offset = writeValue(this.battle.weapon, buffer, offset);
                        offset = writeValue(this.battle.armor, buffer, offset);
                        offset = writeValue(this.battle.shield, buffer, offset);
                        offset = writeValue(this.battle.helmet, buffer, offset);
                        offset = writeValue(this.battle.accessory, buffer, offset);
                        offset = writeValue(this.battle.storyStep, buffer, offset);
                        offset = writeValue(this.battle.eventStep, buffer, offset);
                        offset = writeValue(this.battle.questStep, buffer, offset);
                        offset = writeValue(this.battle.chapter, buffer, offset);
                        offset = writeValue(this.battle.bossStep, buffer, offset);
                        offset = writeValue(this.battle.stageCode, buffer, offset);
                        offset = writeValue(this.battle.checkpoint, buffer, offset);
                        offset = writeValue(this.battle.saveCount, buffer, offset);
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 4; j++) {
                                offset = writeValue(this.battle.partyStats[i][j], buffer, offset);
                                offset = writeValue(this.battle.partyStatCaps[i][j], buffer, offset);
                            }
                        }
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++)
                                offset = writeValue(this.battle.skillTable[i][j], buffer, offset);
                        }
                        for (int i = 0; i < 16; i++)
                            offset = writeValue(this.battle.itemCounts[i], buffer, offset);
                        for (int i = 0; i < 5; i++)
                            offset = writeValue(this.battle.equipIds[i], buffer, offset);
                        for (int i = 0; i < 10; i++)
                            offset = writeValue(this.battle.switchFlags[i], buffer, offset);
                        for (int i = 0; i < 51; i++) {
                            offset = writeValue(this.battle.entities[i].kind, buffer, offset);
                            offset = writeValue(this.battle.entities[i].posX, buffer, offset);
                            offset = writeValue(this.battle.entities[i].posY, buffer, offset);
                            offset = writeValue(this.battle.entities[i].state, buffer, offset);
                            offset = writeValue(this.battle.entities[i].hp, buffer, offset);
                            offset = writeValue(this.battle.entities[i].maxHp, buffer, offset);
                            for (int j = 0; j < 3; j++) {
                                offset = writeValue(this.battle.entities[i].stats[j], buffer, offset);
                                offset = writeValue(this.battle.entities[i].statCaps[j], buffer, offset);
                            }
                            offset = writeValue(this.battle.entities[i].level, buffer, offset);
                            offset = writeValue(this.battle.entities[i].exp, buffer, offset);
                            offset = writeValue(this.battle.entities[i].alive, buffer, offset);
                            offset = writeValue(this.battle.entities[i].direction, buffer, offset);
                            offset = writeValue(this.battle.entities[i].flags, buffer, offset);
                        }
                        for (int i = 0; i < 5; i++) {
                            for (int j = 0; j < 4; j++)
                                offset = writeValue(this.tileFlags[i][j], buffer, offset);
                        }
                        for (int i = 0; i < 10; i++) {
                            for (int j = 0; j < 4; j++)
                                offset = writeValue(this.branchTable[i][j], buffer, offset);
                        }
                        for (int i = 0; i < 4; i++)
                            offset = writeValue(this.flags[i], buffer, offset);
                        for (int i = 0; i < 5; i++)
                            offset = writeValue(this.battle.partyIds[i], buffer, offset);
                        offset = writeValue(this.battle.partySize, buffer, offset);
                        for (int i = 0; i < 5; i++)
                            offset = writeValue(this.battle.partyLevels[i], buffer, offset);
                        this.recordStore = RecordStore.openRecordStore(storeName, true);
                        this.recordStore.setRecord(slot, buffer, 0, buffer.length);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
    }

    void saveSlot(int slot) {
        byte[] buffer = new byte[2200];
        // Menu slot 0 or 1 maps to record 2 or 3. Any other value is used as a record ID directly.
        switch (slot) {
            case 0:
                slot = 2;
                break;
            case 1:
                slot = 3;
                break;
        }
        try {
            this.recordStore = RecordStore.openRecordStore("SHA", true);
            // A store with no records gets the settings record and both empty slots first, so the
            // setRecord below finds its record ID.
            if (this.recordStore.getNumRecords() < 1) {
                this.menuCursor = new byte[3];
                this.menuCursor[0] = 1;
                this.menuCursor[1] = 1;
                this.menuCursor[2] = 2;
                this.recordStore.addRecord(this.menuCursor, 0, this.menuCursor.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
            }
            // An all-zero buffer has a first byte of 0, so writing it marks the slot empty;
            // resetOptions uses this to wipe a slot before a new game.
            this.recordStore.setRecord(slot, buffer, 0, buffer.length);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
    }

    void loadSaveData() {
        try {
            // The old arrays are dropped before the gc call, so their memory can be reclaimed
            // before the new ones are made.
            this.saveFlags = null;
            this.frameData = null;
            this.saveScores = null;
            this.values = null;
            System.gc();
            this.recordStore = RecordStore.openRecordStore("SHA", true);
            this.saveFlags = new byte[2];
            this.frameData = new byte[2];
            this.saveFlags2 = new byte[2];
            this.saveScores = new int[2];
            this.values = new int[2];
            int[] recordIds = new int[]{2, 3};
            // An empty store leaves all arrays at 0, so both slots show as empty.
            if (this.recordStore.getNumRecords() > 0) {
                for (int slotIndex = 0; slotIndex < 2; slotIndex++) {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(this.recordStore.getRecord(recordIds[slotIndex]));
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    this.saveFlags[slotIndex] = dataStream.readByte();
                    // An empty slot reads only its flag byte; the other arrays keep 0 for it.
                    if (this.saveFlags[slotIndex] == 0) {
                        dataStream.close();
                        byteStream = null;
                        dataStream = null;
                        System.gc();
                    } else {
                        this.frameData[slotIndex] = dataStream.readByte();
                        this.saveFlags2[slotIndex] = dataStream.readByte();
                        this.saveScores[slotIndex] = dataStream.readInt();
                        this.values[slotIndex] = dataStream.readInt();
                        dataStream.close();
                        byteStream = null;
                        dataStream = null;
                        System.gc();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
    }

    /**
     * Needs loadSaveData first, since it reads saveFlags. Each slot gets three labels: a title and
     * two prefixed numbers, or TEXTS[72] and dashes when the slot is empty.
     */
    void buildSaveLabels() {
        this.optionText = (String[][]) null;
        System.gc();
        this.optionText = new String[2][3];
        for (byte slotIndex = 0; slotIndex < 2; slotIndex++) {
            if (this.saveFlags[slotIndex] == 0) {
                this.optionText[slotIndex][0] = TEXTS[72];
                for (byte column = 1; column < 3; column++)
                    this.optionText[slotIndex][column] = "-";

            } else {
                this.optionText[slotIndex][0] = getStageLabel(this.frameData[slotIndex], this.saveFlags2[slotIndex]);
                this.optionText[slotIndex][1] = new StringBuffer().append(TEXTS[73]).append(this.saveScores[slotIndex]).toString();
                this.optionText[slotIndex][2] = new StringBuffer().append(TEXTS[74]).append(this.values[slotIndex]).toString();
            }
        }
    }

}
