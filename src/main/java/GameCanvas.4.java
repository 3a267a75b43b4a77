import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Battle screen. It restores saved games from the record store, turns keys into spell, slot attack
 * and target actions, and draws the item reward cutscene.
 */
public class GameCanvas extends Canvas implements Runnable {
    RecordStore recordStore;

    Battle gameState;

    Animation player;

    SoundPlayer engine;
    static final byte EMPTY = -1;

    static final byte DEFAULT_MODE = 1;

    static final byte SPACING = 10;

    int screenWidth;

    int screenHeight;

    int halfWidth;

    int halfHeight;

    int nextState2;

    static final byte STATE_ACTIVE = 1;

    int frameCount;

    int frameIdx;

    byte[][] mainQuestState;

    byte[][] subQuestState;

    byte[] questFlags;

    /**
     * Spell lanes, indexed [lane][0 base cost, 1 cost cut per level, 2 cooldown cut per level].
     */
    short[][] statGrowth;

    /**
     * Slot-attack cost, indexed [lane][slot level].
     */
    short[][] skillCosts;

    /**
     * Slot attacks, indexed [lane][0 percent discount per level, 1 cooldown cut per level].
     */
    byte[][] classStats;

    byte[][] weaponStats;

    int keyCode;

    Image[] iconImages2;

    String[] menuLabels2;

    int depth;

    byte[] configValues;

    byte animId;

    byte hitFlag;

    byte nextAction;

    byte menuKind;

    int itemKind;

    int cycleLength;

    byte slideTick;

    byte slideIndex;

    byte bandHeight;

    String[] labels;

    int animFrame4;

    Image background2;

    String message;

    byte flag;

    Image[] frames;

    Image[] icons2;

    int actorCount;

    Image shadowImage;

    byte eventType;

    byte eventArg;

    int alertState;

    int frame;

    byte[] battleData;

    void loadRecord(int index) {
        try {
            this.recordStore = RecordStore.openRecordStore("SHA", true);
            // With no records, the store is opened (created if absent) and closed again without
            // touching any field. A read that fails part way leaves the fields read so far in
            // place.
            if (this.recordStore.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(this.recordStore.getRecord(index));
                DataInputStream inputStream = new DataInputStream(bais);
                // Record 1 holds the menu cursor; records 2 and 3 hold a saved game
                switch (index) {
                    case 1:
                        this.configValues = new byte[3];
                        this.configValues[0] = inputStream.readByte();
                        this.configValues[1] = inputStream.readByte();
                        this.configValues[2] = inputStream.readByte();
                        break;

                    // Saved-game layout, read in this exact order as big-endian DataInputStream
                    // values: 3 bytes, 27 ints, 6 bytes, 24 interleaved unit and slot level bytes,
                    // 16 upgrade bytes, 16 spell bytes, 5 item bytes, 10 gem bytes, 51 slots of 35
                    // bytes each, then 20 + 40 + 4 + 5 + 1 + 5 bytes. That is 2048 bytes in total.
                    // Reordering or resizing any read shifts every later field.
                    case 2:
                    case 3:
                        this.menuKind = inputStream.readByte();
                        // selectedSlot stays EMPTY after a load. initBattleScene then takes its
                        // reward cutscene branch rather than the slot 8 branch.
                        this.gameState.selectedSlot = EMPTY;
                        this.eventType = inputStream.readByte();
                        // One byte feeds both eventArg and modeIndex.
                        this.eventArg = this.gameState.levelId = inputStream.readByte();
                        this.gameState.points = inputStream.readInt();
                        this.gameState.adjustX = inputStream.readInt();
                        this.gameState.adjustY = inputStream.readInt();
                        this.gameState.jump = inputStream.readInt();
                        this.gameState.velocity = inputStream.readInt();
                        this.gameState.delay = inputStream.readInt();
                        this.gameState.attackBonus = inputStream.readInt();
                        this.gameState.defenseBonus = inputStream.readInt();
                        this.gameState.energy = inputStream.readInt();
                        this.gameState.extra = inputStream.readInt();
                        this.gameState.rage = inputStream.readInt();
                        this.gameState.eliteBase = inputStream.readInt();
                        this.gameState.baseN = inputStream.readInt();
                        this.gameState.hitBonus = inputStream.readInt();
                        this.gameState.accuracy = inputStream.readInt();
                        this.gameState.armor = inputStream.readInt();
                        this.gameState.upkeep = inputStream.readInt();
                        this.gameState.maxEnergy = inputStream.readInt();
                        this.gameState.lives = inputStream.readInt();
                        this.gameState.maxRage = inputStream.readInt();
                        this.gameState.offsetX = inputStream.readInt();
                        this.gameState.offsetY = inputStream.readInt();
                        this.gameState.spread = inputStream.readInt();
                        this.gameState.range = inputStream.readInt();
                        this.gameState.angle = inputStream.readInt();
                        this.gameState.origin = inputStream.readInt();
                        this.gameState.eventStep = inputStream.readInt();
                        this.gameState.currentMode = inputStream.readByte();
                        this.gameState.selected = inputStream.readByte();
                        this.gameState.level = inputStream.readByte();
                        this.gameState.pendingA = inputStream.readByte();
                        this.gameState.pendingB = inputStream.readByte();
                        this.gameState.pickedIndex = inputStream.readByte();
                        // Unit and slot levels alternate per entry: each unitLevels[i][i2] byte is
                        // followed by the slotLevels[i][i2] byte.
                        for (int i = 0; i < 3; i++) {
                            for (int i2 = 0; i2 < 4; i2++) {
                                this.gameState.tiers[i][i2] = inputStream.readByte();
                                this.gameState.tierBase[i][i2] = inputStream.readByte();
                            }
                        }
                        for (int i3 = 0; i3 < 4; i3++) {
                            for (int i4 = 0; i4 < 4; i4++) {
                                this.gameState.rowGrid[i3][i4] = inputStream.readByte();
                            }
                        }
                        for (int i5 = 0; i5 < 16; i5++) {
                            this.gameState.tags16[i5] = inputStream.readByte();
                        }
                        for (int i6 = 0; i6 < 5; i6++) {
                            this.gameState.selectionA[i6] = inputStream.readByte();
                        }
                        for (int i7 = 0; i7 < 10; i7++) {
                            this.gameState.buffer10[i7] = inputStream.readByte();
                        }
                        // Each slot is 35 bytes: six single bytes, three effect pairs of one type
                        // byte and one int value, three int costs, then two bytes. 51 * 35 = 1785.
                        for (int i8 = 0; i8 < 51; i8++) {
                            this.gameState.slots[i8].areaX = inputStream.readByte();
                            this.gameState.slots[i8].mode = inputStream.readByte();
                            this.gameState.slots[i8].resource = inputStream.readByte();
                            this.gameState.slots[i8].state = inputStream.readByte();
                            this.gameState.slots[i8].itemIndex = inputStream.readByte();
                            this.gameState.slots[i8].areaY = inputStream.readByte();
                            for (int i9 = 0; i9 < 3; i9++) {
                                this.gameState.slots[i8].items[i9] = inputStream.readByte();
                                this.gameState.slots[i8].itemRanges[i9] = inputStream.readInt();
                            }
                            this.gameState.slots[i8].steps = inputStream.readInt();
                            this.gameState.slots[i8].maxSteps = inputStream.readInt();
                            this.gameState.slots[i8].regionIndex = inputStream.readInt();
                            this.gameState.slots[i8].offsetX = inputStream.readByte();
                            this.gameState.slots[i8].offsetY = inputStream.readByte();
                        }
                        for (int i10 = 0; i10 < 5; i10++) {
                            for (int i11 = 0; i11 < 4; i11++) {
                                this.mainQuestState[i10][i11] = inputStream.readByte();
                            }
                        }
                        for (int i12 = 0; i12 < 10; i12++) {
                            for (int i13 = 0; i13 < 4; i13++) {
                                this.subQuestState[i12][i13] = inputStream.readByte();
                            }
                        }
                        for (int i14 = 0; i14 < 4; i14++) {
                            this.questFlags[i14] = inputStream.readByte();
                        }
                        for (int i15 = 0; i15 < 5; i15++) {
                            this.gameState.selectionB[i15] = inputStream.readByte();
                        }
                        this.gameState.zoom = inputStream.readByte();
                        for (int i16 = 0; i16 < 5; i16++) {
                            this.gameState.options[i16] = inputStream.readByte();
                        }
                        break;
                }
            }
            // The store is closed on every path and the reference dropped, so it is not held open
            // between loads.
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                handleStoreError(-1);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            } catch (Exception e3) {
                e3.printStackTrace();
                handleStoreError(-1);
            }
        } catch (Throwable th) {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            } catch (Exception e4) {
                e4.printStackTrace();
                handleStoreError(-1);
            }
            throw th;
        }
    }

    /**
     * Called with -1 when the record store cannot be closed. The reference is dropped anyway, so
     * the next load opens the store afresh.
     */
    void handleStoreError(int code) {
        this.recordStore = null;
    }

    /**
     * Adds to points unless attackMode is 1, capping at maxPoints. Only the upper bound is
     * applied, so a negative value can take points below zero.
     */
    void addPoints(int value) {
        if (this.gameState.level == 1) {
            return;
        }
        this.gameState.extra += value;
        if (this.gameState.lives < this.gameState.extra) {
            this.gameState.extra = this.gameState.lives;
        }
    }

    /**
     * Spends points to cast the lane's spell. It needs a state other than 3, unitLevels[lane][0]
     * above 0, and no cooldown left in cooldowns[0][lane]. The cost is statGrowth[lane][0] less
     * statGrowth[lane][1] per level in unitLevels[lane][1]. For example, base 30 with a cut of 4
     * at level 2 costs 22.
     */
    void tryCastSpell(int lane) {
        if (this.gameState.actionState != 3 && this.gameState.tiers[lane][0] > 0 && this.gameState.rowTable[0][lane] <= 0) {
            int i = this.statGrowth[lane][0];
            if (this.gameState.tiers[lane][1] > 0) {
                i -= this.statGrowth[lane][1] * this.gameState.tiers[lane][1];
            }
            if (this.gameState.extra >= i) {
                this.gameState.extra -= i;
                this.gameState.actionState = 3;
                this.gameState.specialType = 0;
                switch (lane) {
                    case 0:
                        this.gameState.setupBossUnit(this.gameState.pendingB);
                        this.gameState.subState = 1;
                        return;
                    case 1:
                        this.gameState.setupLargeUnit(this.gameState.pendingB);
                        this.gameState.subState = 2;
                        // The cooldown restarts from the base in cooldowns[1], shortened by
                        // statGrowth[lane][2] per level of unitLevels[lane][2]: 40 - 3 * 5 = 25.
                        // The byte cast wraps results outside -128..127. Lane 0 leaves its
                        // cooldown unchanged.
                        this.gameState.rowTable[0][lane] = (byte) (this.gameState.rowTable[1][lane] - (this.gameState.tiers[lane][2] * this.statGrowth[1][2]));
                        return;
                    case 2:
                        this.gameState.setupFinalUnit();
                        this.gameState.subState = 3;
                        this.gameState.rowTable[0][lane] = (byte) (this.gameState.rowTable[1][lane] - (this.gameState.tiers[lane][2] * this.statGrowth[2][2]));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Like tryCastSpell, but for slot lanes and paid from budget. Slot lanes keep their cooldowns
     * at index lane + 3, so they never share a counter with spell lanes 0 to 2. Any exception is
     * printed and the attempt dropped.
     */
    void tryAttackSlot(int lane) {
        try {
            if (this.gameState.tierBase[lane][0] <= 0 || this.gameState.rowTable[0][lane + 3] > 0) {
                return;
            }
            switch (lane) {
                case 0:
                    // The cost comes from skillCosts by lane and current slot level. It then drops by
                    // classStats[lane][0] percent per discount level: 200 at 5 percent and level 2
                    // gives 200 - 200 * 5 * 2 / 100 = 180. Integer division truncates.
                    int i = this.skillCosts[0][this.gameState.tierBase[lane][0]];
                    if (this.gameState.tierBase[lane][1] > 0) {
                        i -= i * this.classStats[0][0] * this.gameState.tierBase[lane][1] / 100;
                    }
                    if (this.gameState.rage >= i) {
                        // Part of the cost comes back as charge: upgradeLevels[3][3] * cost *
                        // weaponStats[3][2] / 100, capped at maxCharge here.
                        this.gameState.energy += ((this.gameState.rowGrid[3][3] * i) * this.weaponStats[3][2]) / 100;
                        if (this.gameState.energy > this.gameState.maxEnergy) {
                            this.gameState.energy = this.gameState.maxEnergy;
                        }
                        this.gameState.rage -= i;
                        this.gameState.actionState = 3;
                        this.gameState.specialType = 0;
                        this.gameState.setupUnitC(this.gameState.pendingB);
                        this.gameState.partFlags[0] = 25;
                        this.gameState.subState = 1;
                        // The cooldown is the base in cooldowns[1] minus classStats[lane][1] per
                        // level of slotLevels[lane][2].
                        this.gameState.rowTable[0][lane + 3] = (byte) (this.gameState.rowTable[1][lane + 3] - (this.gameState.tierBase[lane][2] * this.classStats[0][1]));
                        return;
                    }
                    return;
                case 1:
                    int i2 = this.skillCosts[1][this.gameState.tierBase[lane][0]];
                    if (this.gameState.tierBase[lane][1] > 0) {
                        i2 -= i2 * this.classStats[1][0] * this.gameState.tierBase[lane][1] / 100;
                    }
                    if (this.gameState.rage >= i2) {
                        this.gameState.energy += ((this.gameState.rowGrid[3][3] * i2) * this.weaponStats[3][2]) / 100;
                        this.gameState.rage -= i2;
                        this.gameState.actionState = 3;
                        this.gameState.specialType = 1;
                        this.gameState.setupUnitC(this.gameState.pendingB);
                        this.gameState.partFlags[0] = 26;
                        this.gameState.subState = 2;
                        this.gameState.rowTable[0][lane + 3] = (byte) (this.gameState.rowTable[1][lane + 3] - (this.gameState.tierBase[lane][2] * this.classStats[1][1]));
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One frame of the reward cutscene. Tick 1 plays sound 14. From tick 3 the band grows by
     * SPACING up to 20 (2, 12, 20). From tick 8, slideIndex counts down from 4 to 0.
     */
    void updateCutscene() {
        this.slideTick++;
        if (this.slideTick == 1) {
            this.engine.playSound(14, 1);
        }
        if (this.slideTick > 2) {
            this.bandHeight += SPACING;
        }
        if (this.slideTick > 7) {
            this.slideIndex--;
        }
        if (this.bandHeight > 20) {
            this.bandHeight = (byte) 20;
        }
        if (this.slideIndex < 0) {
            this.slideIndex = (byte) 0;
        }
        // After tick 10 the tick is pinned at 10, so every later call sees tick 11 again. The
        // clamps above then hold bandHeight at 20 and slideIndex at 0. While keyCode is 9999, the
        // value handleKeyPress stores, the scene stays. Otherwise the cutscene data is dropped and
        // setStage returns to gameState.stage.
        if (this.slideTick > 10) {
            this.gameState.showBanner = false;
            this.slideTick = (byte) 10;
            if (this.keyCode != 9999) {
                this.iconImages2 = null;
                this.menuLabels2 = null;
                setStage(this.gameState.currentMode);
            }
        }
    }

    /**
     * Needs iconImages2 (1 image) and menuLabels2 (5 labels) as loaded by initBattleScene;
     * updateCutscene clears both when it leaves. Anchor 3 centers an image on its point. Anchors
     * 17 and 33 place text or images by their top or bottom center.
     */
    void drawCutscene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(9764864);
        // The band reaches bandHeight above and below halfHeight, so it is 2 * bandHeight high.
        g.fillRect(0, this.halfHeight - this.bandHeight, this.screenWidth, this.bandHeight << 1);
        g.drawImage(this.shadowImage, this.halfWidth - 2, this.halfHeight + 5, 3);
        g.drawImage(this.iconImages2[0], this.halfWidth, this.halfHeight, 3);
        // Text appears only once the band is fully open at 20.
        if (this.bandHeight >= 20) {
            g.setColor(16777215);
            g.drawString(this.menuLabels2[3], this.halfWidth, (this.halfHeight - 25) - 30, 17);
            g.drawString(this.menuLabels2[4], this.halfWidth, (this.halfHeight - 25) - 15, 17);
            g.setColor(16776960);
            g.drawString(this.menuLabels2[0], this.halfWidth, this.halfHeight + 22, 17);
        }
        // itemKind -1 means no reward was found. battleData[slideIndex] lifts the icon, so
        // battleData needs at least 5 entries for slideIndex 0 to 4.
        if (this.slideTick > 7 && this.itemKind != -1) {
            g.drawImage(this.shadowImage, this.halfWidth + 25, this.halfHeight + 13, 33);
            drawItemIcon(this.itemKind, this.cycleLength, this.halfWidth + 20, this.halfHeight - this.battleData[this.slideIndex], g);
            g.setColor(16711680);
            g.drawString(new StringBuffer().append(getItemText(this.itemKind, this.cycleLength)).append(this.menuLabels2[1]).toString(), this.halfWidth, (this.halfHeight + 25) + 15, 17);
            g.drawString(this.menuLabels2[2], this.halfWidth, (this.halfHeight + 25) + 30, 17);
        }
    }

    /**
     * Acts only while initStep is 0. Refills charge, budget and points to their maxima and resets
     * targetLimit to targetBase.
     */
    void initBattleScene() {
        if (this.gameState.initStep == 0) {
            this.hitFlag = EMPTY;
            this.animId = EMPTY;
            this.nextAction = EMPTY;
            this.gameState.energy = this.gameState.maxEnergy;
            this.gameState.rage = this.gameState.maxRage;
            this.gameState.extra = this.gameState.lives;
            this.gameState.pickedIndex = this.gameState.targetBase;
            // The old animation is released before its reference and frames are dropped.
            // startFight(false) runs after the collection.
            if (this.gameState.doubled) {
                this.player.reset();
                this.player = null;
                this.frames = null;
                System.gc();
                startFight(false);
            }
            for (int i = 0; i < 3; i++) {
                this.gameState.groupState[i] = 0;
            }
            // selectedSlot 8 skips the reward cutscene and goes straight to stage 4.
            if (this.gameState.selectedSlot != 8) {
                this.iconImages2 = new Image[1];
                this.menuLabels2 = new String[5];
                loadImageSet("menu", 12, 1, this.iconImages2, 0);
                loadStringData("etc", 41, 5, this.menuLabels2, 0);
                // Up to three tries to pick a random slot holding a reward item
                for (int i2 = 0; i2 < 3; i2++) {
                    this.frameCount = 9 + randomInt(42);
                    // A slot qualifies only if it is not EMPTY, its type is below 7 and its tier
                    // is below 8. The chosen slot is cleared. Its type and tier are kept in
                    // itemKind and cycleLength for drawing.
                    if (this.gameState.slots[this.frameCount].areaX != EMPTY && this.gameState.slots[this.frameCount].areaX < 7 && this.gameState.slots[this.frameCount].resource < 8) {
                        this.itemKind = this.gameState.slots[this.frameCount].areaX;
                        this.cycleLength = this.gameState.slots[this.frameCount].resource;
                        this.gameState.slots[this.frameCount].reset();
                        // Entering costs speed / 5 hp, floored at 0, whether or not an item was
                        // found. For example, speed 23 costs 4.
                        this.frameIdx = this.gameState.spread / 5;
                        Battle battle = this.gameState;
                        battle.adjustX -= this.frameIdx;
                        if (this.gameState.adjustX < 0) {
                            this.gameState.adjustX = 0;
                        }
                        // The start values match updateCutscene: slideIndex counts down from 4 and
                        // bandHeight grows from 2.
                        this.slideIndex = (byte) 4;
                        this.bandHeight = (byte) 2;
                        this.slideTick = 0;
                        this.nextState2 = 25;
                        return;
                    }
                    // Marks no reward for drawCutscene. A later successful try overwrites it.
                    this.itemKind = -1;
                }
                this.frameIdx = this.gameState.spread / 5;
                Battle battle2 = this.gameState;
                battle2.adjustX -= this.frameIdx;
                if (this.gameState.adjustX < 0) {
                    this.gameState.adjustX = 0;
                }
                this.slideIndex = (byte) 4;
                this.bandHeight = (byte) 2;
                this.slideTick = 0;
                this.nextState2 = 25;
                return;
            }
            resetBattleData();
            setStage(4);
        }
    }

    /**
     * The slot 8 path has no reward cutscene, so it leaves what the end of the cutscene would:
     * no reward item, the band closed and the banner off.
     */
    void resetBattleData() {
        this.itemKind = -1;
        this.slideIndex = (byte) 0;
        this.bandHeight = (byte) 0;
        this.slideTick = 0;
        this.gameState.showBanner = false;
    }

    /**
     * keyCode is set to 9999 before the frame check, so even ignored presses mark a key for
     * updateCutscene. While frame is above 0, all keys are ignored. Codes 49 to 57 are the MIDP
     * codes for number keys 1 to 9.
     */
    void handleKeyPress(int key) {
        this.keyCode = 9999;
        if (this.frame > 0) {
            return;
        }
        switch (key) {
            // Key 1 needs alertState above 5. budget is refilled to maxBudget after every press,
            // whether or not the attack went through.
            case 49:
                if (this.alertState > 5) {
                    if (this.gameState.level == 0) {
                        tryCastSpell(0);
                    } else {
                        tryAttackSlot(0);
                    }
                    this.gameState.rage = this.gameState.maxRage;
                    return;
                }
                return;
            // Targets are picked as follows: key 2 and code -1 pick 0, key 8 and -2 pick 1, key 4
            // and -3 pick 2, key 6 and -4 pick 3. Outside state 3 a pick also enters state 1 and
            // redoes the layout. In state 3 it only changes the target, and only while canAttack
            // is true.
            case 50:
                if (this.gameState.actionState != 3) {
                    this.gameState.pendingB = (byte) 0;
                    this.gameState.actionState = 1;
                    this.gameState.setupLayout(this.gameState.pendingB);
                    return;
                } else if (this.gameState.autoMove) {
                    this.gameState.pendingB = (byte) 0;
                    return;
                } else {
                    return;
                }
            case 52:
                if (this.gameState.actionState != 3) {
                    this.gameState.pendingB = (byte) 2;
                    this.gameState.actionState = 1;
                    this.gameState.setupLayout(this.gameState.pendingB);
                    return;
                } else if (this.gameState.autoMove) {
                    this.gameState.pendingB = (byte) 2;
                    return;
                } else {
                    return;
                }
            // Key 5 and code -5 behave the same. Outside states 2 and 3 they enter state 2 with
            // the unit for the current tab, then advance tabIndex. The tab cycles 0..1 in
            // attackMode 1 and 0..2 in attackMode 0.
            case 53:
                if (this.gameState.actionState != 2 && this.gameState.actionState != 3) {
                    switch (this.gameState.level) {
                        case 1:
                            this.gameState.actionState = 2;
                            this.gameState.subState = 0;
                            switch (this.gameState.comboStep) {
                                case 0:
                                    this.gameState.setupUnitA(this.gameState.pendingB);
                                    break;
                                case 1:
                                    this.gameState.setupUnitB(this.gameState.pendingB);
                                    break;
                            }
                            this.gameState.comboTimeout = (byte) 3;
                            this.gameState.comboStep++;
                            if (this.gameState.comboStep > 1) {
                                this.gameState.comboStep = 0;
                                return;
                            }
                            return;
                        case 0:
                            this.gameState.actionState = 2;
                            this.gameState.subState = 0;
                            switch (this.gameState.comboStep) {
                                case 0:
                                    this.gameState.setupUnitD(this.gameState.pendingB);
                                    break;
                                case 1:
                                    this.gameState.setupUnitE(this.gameState.pendingB);
                                    break;
                                case 2:
                                    this.gameState.setupUnitF(this.gameState.pendingB);
                                    break;
                            }
                            this.gameState.comboTimeout = (byte) 3;
                            this.gameState.comboStep++;
                            if (this.gameState.comboStep > 2) {
                                this.gameState.comboStep = 0;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 54:
                if (this.gameState.actionState != 3) {
                    this.gameState.pendingB = (byte) 3;
                    this.gameState.actionState = 1;
                    this.gameState.setupLayout(this.gameState.pendingB);
                    return;
                } else if (this.gameState.autoMove) {
                    this.gameState.pendingB = (byte) 3;
                    return;
                } else {
                    return;
                }
            case 56:
                if (this.gameState.actionState != 3) {
                    this.gameState.pendingB = (byte) 1;
                    this.gameState.actionState = 1;
                    this.gameState.setupLayout(this.gameState.pendingB);
                    return;
                } else if (this.gameState.autoMove) {
                    this.gameState.pendingB = (byte) 1;
                    return;
                } else {
                    return;
                }
            // Key 9 needs alertState above 3. In states 0 and 1 it flips attackMode between 0 and
            // 1 and reloads effect images. From any state it then returns to state 0 and reloads
            // the stage for the pending target.
            case 57:
                if (this.alertState > 3) {
                    if (this.gameState.actionState == 0) {
                        this.gameState.comboStep = 0;
                        this.gameState.level++;
                        if (this.gameState.level > 1) {
                            this.gameState.level = 0;
                        }
                        loadEffectImages();
                    } else if (this.gameState.actionState == 1) {
                        this.gameState.comboStep = 0;
                        this.gameState.level++;
                        if (this.gameState.level > 1) {
                            this.gameState.level = 0;
                        }
                        loadEffectImages();
                    }
                    this.gameState.actionState = 0;
                    this.gameState.loadStage(this.gameState.pendingB);
                    return;
                }
                return;
            // Negative key codes are handled in this inner switch.
            default:
                switch (key) {
                    case -5:
                        if (this.gameState.actionState != 2 && this.gameState.actionState != 3) {
                            switch (this.gameState.level) {
                                case 1:
                                    this.gameState.actionState = 2;
                                    this.gameState.subState = 0;
                                    switch (this.gameState.comboStep) {
                                        case 0:
                                            this.gameState.setupUnitA(this.gameState.pendingB);
                                            break;
                                        case 1:
                                            this.gameState.setupUnitB(this.gameState.pendingB);
                                            break;
                                    }
                                    this.gameState.comboTimeout = (byte) 3;
                                    this.gameState.comboStep++;
                                    if (this.gameState.comboStep > 1) {
                                        this.gameState.comboStep = 0;
                                        return;
                                    }
                                    return;
                                case 0:
                                    this.gameState.actionState = 2;
                                    this.gameState.subState = 0;
                                    switch (this.gameState.comboStep) {
                                        case 0:
                                            this.gameState.setupUnitD(this.gameState.pendingB);
                                            break;
                                        case 1:
                                            this.gameState.setupUnitE(this.gameState.pendingB);
                                            break;
                                        case 2:
                                            this.gameState.setupUnitF(this.gameState.pendingB);
                                            break;
                                    }
                                    this.gameState.comboTimeout = (byte) 3;
                                    this.gameState.comboStep++;
                                    if (this.gameState.comboStep > 2) {
                                        this.gameState.comboStep = 0;
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            return;
                        }
                    case -4:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = (byte) 3;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                            return;
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = (byte) 3;
                            return;
                        } else {
                            return;
                        }
                    case -3:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = (byte) 2;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                            return;
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = (byte) 2;
                            return;
                        } else {
                            return;
                        }
                    case -2:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = (byte) 1;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                            return;
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = (byte) 1;
                            return;
                        } else {
                            return;
                        }
                    case -1:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = (byte) 0;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                            return;
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = (byte) 0;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
        }
    }
}
