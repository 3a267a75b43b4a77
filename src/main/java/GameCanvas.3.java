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
    Thread gameThread;
    Random random;
    RecordStore recordStore;
    Battle gameState;
    Animation player;
    SoundPlayer engine;
    static final short LEFT_LIMIT = -6;
    static final short INVALID_TILE = -7;
    static final short KEY_BACK = -10;
    static final byte MODE_SHOP = 6;
    static final byte SPACING = 10;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int halfHeight;
    int panelY;
    int panelWidth;
    int panelHeight;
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
    byte[][] mainQuestState;
    byte[][] subQuestState;
    byte[] questFlags;
    int animFrame;
    Image[] borderImages;
    short[][] skillCosts;
    byte[][] byteGrid;
    /**
     * 9999 means no key is pending.
     */
    int keyCode;
    byte cursor2;
    int depth;
    int actionTimer;
    int menuSelection2;
    int activeButton;
    Image[] pageImages;
    byte direction;
    int listStartY;
    int itemCount;
    int keyCommand;
    int loadStep;
    byte[] configValues;
    static int soundTimer;
    static byte lastInput;
    byte cheatFlag;
    byte animId;
    byte hitFlag;
    byte nextAction;
    byte bgmTrack;
    byte lastPlayerState;
    String[][] optionText;
    byte[] saveFlags;
    byte[] frameData;
    byte[] saveFlags2;
    int[] saveScores;
    int[] values;
    byte menuKind;
    int cycleLength;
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
    int indexTemp;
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
     * Draws a scrolling list of lineTexts inside the panel. Lines within 43 pixels of halfHeight are
     * white (0xFFFFFF) and the rest are gray (0x9E9E9E).
     */
    void drawTextList(int index, Graphics graphics) {
        graphics.drawImage(this.pageImages[index], this.halfWidth, this.halfHeight + this.activeButton, 3);
        graphics.setClip(0, this.panelY, this.screenWidth, (this.panelHeight - this.lineHeight));
        for (int lineIndex = 0; lineIndex < this.itemCount; ++lineIndex) {
            int lineY = (this.listStartY + lineIndex * this.lineHeight);
            if (lineY >= this.halfHeight - 43 && lineY <= this.halfHeight + 43) graphics.setColor(16777215);
            else graphics.setColor(10395294);
            // Lines whose top falls outside the panel are skipped. The clip set above trims lines
            // that only partly overlap it.
            if (this.listStartY + lineIndex * this.lineHeight >= this.panelY && this.listStartY + lineIndex * this.lineHeight <= this.panelY + this.panelHeight - this.lineHeight)
                graphics.drawString(this.lineTexts[lineIndex], this.halfWidth, (this.listStartY + lineIndex * this.lineHeight), 17);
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
    void clearSaveSlotData() {
        this.optionText = (String[][]) null;
        this.saveFlags = null;
        this.frameData = null;
        this.saveFlags2 = null;
        this.saveScores = null;
        this.values = null;
        freeMenu();
    }

    /**
     * Clears the menu data and zero-fills the chosen slot record, which marks it empty, before
     * moving to state 4.
     */
    void resetOptions() {
        clearSaveSlotData();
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
                        // Old menu data is freed and every subsystem is reset before loadRecord
                        // reads record 2 or 3 into it. State 8 then builds the level.
                        clearSaveSlotData();
                        initCellTables();
                        initPlayer();
                        clearData();
                        resetSprites();
                        loadRecord(this.menuSelection2 + 2);
                        resetCamera();
                        resetMenu();
                        this.nextState2 = 8;
                        this.gameState.pendingA = 108;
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

    /**
     * Drops the companion of the last game and its overlay images, then loads the field's sprite
     * image sets again, as the new-game loading does at its step 30.
     */
    void resetSprites() {
        this.player = null;
        this.effectFrames2 = null;
        loadResources();
    }

    /**
     * Runs before every map load (state 8) and at the end of the new-game loading. The first step
     * of loadMap (clearData) resets every per-level field, so nothing is left to do here.
     */
    void startLevel() {
    }

    /**
     * "Yes" at a gate entity: its event runs, as checkCollision runs it once the gate's mark is
     * passed, and battleIndex is cleared so that the hero can move again.
     */
    void startBattle(int index) {
        this.battleIndex = -1;
        applyEvent(index);
    }

    /**
     * "Yes" to leaving the game: the game data is dropped and the title menu comes back, as the
     * left soft key does on the pause screen.
     */
    void confirmExit() {
        releaseResources();
        clearImages();
        resetSession();
        showMenu(1);
    }

    /**
     * Ends the short wait after the last monster of an alert fight falls: the counter stops and
     * updateState picks the next screen, which for an alert is its scene, 11 + alertState.
     */
    void onFrameTimeout() {
        this.frame = 0;
        updateState();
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
                updateOpening();
                break;
            case 5:
                handleConfirmKeys();
                break;
            case 6:
                handleOptionKeys();
                break;
            case 8:
                update();
                loadTip();
                this.loadStep = 10;
                startLevel();
                this.nextState2 = 9;
                break;
            case 9:
                loadMap(this.eventType, this.eventArg);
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
                        update();
                        updateHero();
                        for (int i = 0; i < this.monsterCount; i++) updateUnit(i);
                        updateProjectiles();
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
                        this.gameState.hitPending = false;
                    } else handleKeyPress();
                    updateDrawOrder();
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
                processEvent();
                updateDrawOrder();
                updateSound();
                break;
            case 14:
                loadStatImages();
                this.nextState2 = 16;
                break;
            case 15:
                releaseMenuResources();
                this.cheatActive = false;
                this.nextState2 = 10;
                break;
            case 16:
                if (this.nextState2 != 2) updateSound();
                break;
            case 17:
                updateMenuState();
                break;
            case 18:
                updateReturnState();
                break;
            case 19:
                handleDialogKey();
                break;
            case 21:
                nextStage();
                break;
            case 22:
                handleMenuKeys();
                break;
            case 23:
                handleCodeInput();
                break;
            case 24:
                updateStage2();
                break;
            case 25:
                updateCutscene();
                break;
            case 28:
                handleBack();
                break;
            case 31:
                // Any key returns to the screen saved in lastScreenState. The current sound is
                // resumed only if its ID is between 1 and 19.
                if (this.keyCode != 9999) {
                    this.nextState2 = lastScreenState;
                    if (this.engine != null && this.engine.soundId < 20 && this.engine.soundId > 0)
                        this.engine.playSound(this.engine.soundId, 1);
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
        if (this.gameState.soundMuted) return;
        if (this.cheatFlag != -1) {
            this.engine.playSound(this.cheatFlag, 0);
            soundTimer = 0;
            lastInput = 0;
        } else if (this.animId != -1) {
            this.engine.playSound(this.animId, 0);
            soundTimer = 0;
            lastInput = 0;
        } else if (this.gameState.partFlags[this.gameState.phase] != 0) {
            this.engine.playSound(this.gameState.partFlags[this.gameState.phase], 0);
            this.gameState.partFlags[this.gameState.phase] = 0;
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
            if (this.configValues[0] > 0) this.engine.playSound(this.bgmTrack, 1);
        }
        clearSoundRequests();
    }

    void setPendingSound(int i) {
        this.bgmTrack = (byte) i;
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
        if (this.lastPlayerState != this.gameState.focusIndex) {
            this.lastPlayerState = this.gameState.focusIndex;
            lastInput = 0;
        }
        // This maps each area to its music track. Some rooms override it through setPendingSound,
        // and areas not listed keep the previous bgmTrack.
        switch (this.gameState.focusIndex) {
            case 0:
                this.bgmTrack = 12;
                break;
            case 1:
                this.bgmTrack = 1;
                break;
            case 2:
                this.bgmTrack = 3;
                if (this.gameState.levelId == 8) setPendingSound(9);
                break;
            case 3:
                this.bgmTrack = 4;
                if (this.gameState.levelId == 5 || this.gameState.levelId == 12) setPendingSound(9);
                break;
            case 4:
                this.bgmTrack = 5;
                if (this.gameState.levelId == 5) setPendingSound(9);
                break;
            case 5:
                this.bgmTrack = 6;
                if (this.gameState.levelId == 9) setPendingSound(9);
                break;
            case 6:
                this.bgmTrack = 7;
                if (this.gameState.levelId == 0) setPendingSound(2);
                else if (this.gameState.levelId == 11) setPendingSound(9);
                break;
            case 7:
                this.bgmTrack = 8;
                if (this.gameState.levelId == 11) setPendingSound(9);
                break;
            case 8:
            case 18:
            case 19:
            case 20:
                this.bgmTrack = 15;
                break;
        }
    }

    void saveRecord(int slot) {
        try {
            String storeName = "SHA";
            if (slot == -1) {
                // On a new store the three addRecord calls below get record IDs 1, 2 and 3. Record
                // 1 holds the settings in configValues, and records 2 and 3 are the two save slots.
                // setRecord on slots 1 to 3 relies on this order.
                this.recordStore = RecordStore.openRecordStore(storeName, true);
                this.configValues = new byte[3];
                this.configValues[0] = 1;
                this.configValues[1] = 1;
                this.configValues[2] = 2;
                this.recordStore.addRecord(this.configValues, 0, this.configValues.length);
                byte[] emptyRecord = new byte[2200];
                this.recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                this.recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
            } else {
                int offset = 0;
                switch (slot) {
                    case 1:
                        this.recordStore = RecordStore.openRecordStore(storeName, true);
                        this.recordStore.setRecord(slot, this.configValues, 0, this.configValues.length);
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
                        offset = writeByte(this.menuKind, buffer, offset);
                        offset = writeByte(this.gameState.focusIndex, buffer, offset);
                        offset = writeByte(this.gameState.levelId, buffer, offset);
                        offset = writeInt(this.gameState.points, buffer, offset);
                        offset = writeInt(this.gameState.adjustX, buffer, offset);
                        offset = writeInt(this.gameState.adjustY, buffer, offset);
                        offset = writeInt(this.gameState.jump, buffer, offset);
                        offset = writeInt(this.gameState.velocity, buffer, offset);
                        offset = writeInt(this.gameState.delay, buffer, offset);
                        offset = writeInt(this.gameState.attackBonus, buffer, offset);
                        offset = writeInt(this.gameState.defenseBonus, buffer, offset);
                        offset = writeInt(this.gameState.energy, buffer, offset);
                        offset = writeInt(this.gameState.extra, buffer, offset);
                        offset = writeInt(this.gameState.rage, buffer, offset);
                        offset = writeInt(this.gameState.eliteBase, buffer, offset);
                        offset = writeInt(this.gameState.baseN, buffer, offset);
                        offset = writeInt(this.gameState.hitBonus, buffer, offset);
                        offset = writeInt(this.gameState.accuracy, buffer, offset);
                        offset = writeInt(this.gameState.armor, buffer, offset);
                        offset = writeInt(this.gameState.upkeep, buffer, offset);
                        offset = writeInt(this.gameState.maxEnergy, buffer, offset);
                        offset = writeInt(this.gameState.lives, buffer, offset);
                        offset = writeInt(this.gameState.maxRage, buffer, offset);
                        offset = writeInt(this.gameState.offsetX, buffer, offset);
                        offset = writeInt(this.gameState.offsetY, buffer, offset);
                        offset = writeInt(this.gameState.spread, buffer, offset);
                        offset = writeInt(this.gameState.range, buffer, offset);
                        offset = writeInt(this.gameState.angle, buffer, offset);
                        offset = writeInt(this.gameState.origin, buffer, offset);
                        offset = writeInt(this.gameState.eventStep, buffer, offset);
                        offset = writeByte(this.gameState.currentMode, buffer, offset);
                        offset = writeByte(this.gameState.selected, buffer, offset);
                        offset = writeByte(this.gameState.level, buffer, offset);
                        offset = writeByte(this.gameState.pendingA, buffer, offset);
                        offset = writeByte(this.gameState.pendingB, buffer, offset);
                        offset = writeByte(this.gameState.pickedIndex, buffer, offset);
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 4; j++) {
                                offset = writeByte(this.gameState.tiers[i][j], buffer, offset);
                                offset = writeByte(this.gameState.tierBase[i][j], buffer, offset);
                            }
                        }
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++)
                                offset = writeByte(this.gameState.rowGrid[i][j], buffer, offset);
                        }
                        for (int i = 0; i < 16; i++)
                            offset = writeByte(this.gameState.tags16[i], buffer, offset);
                        for (int i = 0; i < 5; i++)
                            offset = writeByte(this.gameState.selectionA[i], buffer, offset);
                        for (int i = 0; i < 10; i++)
                            offset = writeByte(this.gameState.buffer10[i], buffer, offset);
                        for (int i = 0; i < 51; i++) {
                            offset = writeByte(this.gameState.slots[i].areaX, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].mode, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].resource, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].state, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].itemIndex, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].areaY, buffer, offset);
                            for (int j = 0; j < 3; j++) {
                                offset = writeByte(this.gameState.slots[i].items[j], buffer, offset);
                                offset = writeInt(this.gameState.slots[i].itemRanges[j], buffer, offset);
                            }
                            offset = writeInt(this.gameState.slots[i].steps, buffer, offset);
                            offset = writeInt(this.gameState.slots[i].maxSteps, buffer, offset);
                            offset = writeInt(this.gameState.slots[i].regionIndex, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].offsetX, buffer, offset);
                            offset = writeByte(this.gameState.slots[i].offsetY, buffer, offset);
                        }
                        for (int i = 0; i < 5; i++) {
                            for (int j = 0; j < 4; j++)
                                offset = writeByte(this.mainQuestState[i][j], buffer, offset);
                        }
                        for (int i = 0; i < 10; i++) {
                            for (int j = 0; j < 4; j++)
                                offset = writeByte(this.subQuestState[i][j], buffer, offset);
                        }
                        for (int i = 0; i < 4; i++)
                            offset = writeByte(this.questFlags[i], buffer, offset);
                        for (int i = 0; i < 5; i++)
                            offset = writeByte(this.gameState.selectionB[i], buffer, offset);
                        offset = writeByte(this.gameState.zoom, buffer, offset);
                        for (int i = 0; i < 5; i++)
                            offset = writeByte(this.gameState.options[i], buffer, offset);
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
                this.configValues = new byte[3];
                this.configValues[0] = 1;
                this.configValues[1] = 1;
                this.configValues[2] = 2;
                this.recordStore.addRecord(this.configValues, 0, this.configValues.length);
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
