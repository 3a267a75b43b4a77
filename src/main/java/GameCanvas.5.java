import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen and loop state. handleKey reacts to one key press for the current nextState2, and
 * update advances the game by one tick.
 */
public class GameCanvas extends Canvas
        implements Runnable {

    Image[] logoImages;

    Image[] frames;
    Image[][] effectFrames;

    Battle gameState;

    String title;
    String[] labels3;
    String message;
    Image backgroundImage;
    Image overlayImage;

    int alertState;
    byte hitFlag;
    boolean alertShown;
    boolean gameOver;
    byte ammo;
    boolean needsRedraw;
    boolean dialogOpen;
    boolean pendingGoto;
    byte nextAction;
    byte lastSelected;
    byte burstStage;
    byte hitIndex;
    int choiceIndex;
    int selectedIndex;
    int turnCount;
    byte exitCode;
    boolean animating;
    byte flag;
    int animFrame3;
    int animFrame4;
    int bannerTimer;
    byte cursorByte;
    byte bgmTrack;
    String[] dialogLines;
    boolean showDialog;

    boolean purchased;
    int selectedOption;
    int bonusFrames;
    int keyDelay;
    int keyCode;
    boolean hasKeyInput;
    int arrowOffset;
    int nextState2;
    int actorCount;

    int frameCount;
    int depth;
    Animation player;
    int counter;
    boolean confirmPending;
    byte[][] mapData;
    int animFrame;
    short[][] skillCosts;
    byte[][] classStats;
    /**
     * -1 is the "nothing here" value that the code compares against, as with slot itemId and
     * lastSelected.
     */
    static final byte EMPTY = (byte) -1;
    Thread gameThread;
    int animFrame2;
    public static Shamun midlet;

    /**
     * k is the key passed in for this press. Screens 97, 98 and 99 read the stored keyCode field
     * instead of k.
     */
    void handleKey(int k) {
        switch (this.nextState2) {
            // selectedOption only ever holds 0 or 1, so both direction keys just flip it.
            case 97:
                switch (this.keyCode) {
                    case -7:
                        this.nextState2 = 15;
                        this.selectedOption = 0;
                        break;
                    case -1:case 50:
                        this.selectedOption = this.selectedOption == 0? 1 : 0;
                        break;
                    case -2:case 56:
                        this.selectedOption = this.selectedOption == 0? 1 : 0;
                        break;
                    case 53:case -5:
                        // Option 0 adds 10000 to money and sets purchased. Option 1 calls
                        // levelUp(0) instead.
                        if (this.selectedOption == 0) {
                            this.gameState.attackBonus += 10000;
                            this.bonusFrames = 0;
                            this.purchased = true;
                        } else if (this.selectedOption == 1) {
                            this.levelUp(0);
                        }
                        break;
                    default:break;
                }
                break;
            case 98:
                switch (this.keyCode) {
                    case -6:
                        // The logo images are dropped before leaving this screen so they can be
                        // reclaimed.
                        this.logoImages = null;
                        this.nextState2 = 3;
                        break;
                    case -7:
                        this.logoImages = null;
                        // Loads "/logo/14", "/logo/15" and "/logo/16" into the three slots before
                        // switching to screen 99.
                        this.logoImages = new Image[3];
                        for (int i = 0; i < logoImages.length; i++) {
                            this.logoImages[i] = this.loadImage("/logo/" + (14 + i));
                        }
                        this.nextState2 = 99;
                        break;
                    default:break;
                }
                break;
            case 99:
                switch (this.keyCode) {
                    case -6:
                        this.openLink();
                        break;
                    case -7:
                        midlet.exit();
                        break;
                    default:break;
                }
                break;
            case 10:
            case 20:
                // The key is stored before the guards below, so a press made mid-attack is still
                // seen when the attack animation ends in update.
                if (this.gameState.actionState == 2) {
                    this.keyDelay = k;
                }
                // Input is ignored while a dialog is open, a redraw is pending, or the game is
                // lost or over.
                if (this.dialogOpen || this.needsRedraw || this.gameState.defeated || this.gameOver) {
                    break;
                }
                if (this.alertState > 0) {
                    this.handleKeyPress(k);
                    break;
                }
                // 9999 acts as "no key", so the stored key is not handled a second time.
                this.keyCode = 9999;
                if (k == -6) {
                    this.nextState2 = 14;
                    return;
                }
                // 48 to 57 are the MIDP Canvas KEY_NUM0 to KEY_NUM9 codes, 42 is KEY_STAR and 35
                // is KEY_POUND. Each negative code shares a branch with a number key.
                switch (k) {
                    case -1:
                    case 50:
                        // Any state except 3 starts a walk, including an attack in progress. In
                        // state 3 only autoMove lets the direction be changed.
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = 0;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = 0;
                        }
                        break;
                    case -3:
                    case 52:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = 2;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = 2;
                        }
                        break;
                    case -2:
                    case 56:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = 1;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = 1;
                        }
                        break;
                    case -4:
                    case 54:
                        if (this.gameState.actionState != 3) {
                            this.gameState.pendingB = 3;
                            this.gameState.actionState = 1;
                            this.gameState.setupLayout(this.gameState.pendingB);
                        } else if (this.gameState.autoMove) {
                            this.gameState.pendingB = 3;
                        }
                        break;
                    case 48:
                        this.needsRedraw = true;
                        this.exitCode = 0;
                        break;
                    case 49:
                        if (!this.isBusy()) {
                            if (this.gameState.level == 0) {
                                this.tryCastSpell(0);
                            } else {
                                this.tryAttackSlot(0);
                            }
                        }
                        break;
                    case 51:
                        if (!this.isBusy()) {
                            if (this.gameState.level == 0) {
                                this.tryCastSpell(1);
                            } else {
                                this.tryAttackSlot(1);
                            }
                        }
                        break;
                    case 55:
                        if (!this.isBusy()) {
                            if (this.gameState.level == 0) {
                                this.tryCastSpell(2);
                            } else {
                                if (this.gameState.rowTable[0][5] == 0) {
                                    // frameCount is reused here as the energy cost. The base cost
                                    // is reduced by rate × level percent. For example, a base of
                                    // 40 with rate 5 and level 2 gives 40 - 40*5*2/100 = 36. The
                                    // division truncates.
                                    this.frameCount = this.skillCosts[2][this.gameState.tierBase[2][0]];
                                    if (this.gameState.tierBase[2][1] > 0) {
                                        this.frameCount -= this.frameCount * this.classStats[2][0] * this.gameState.tierBase[2][1] / 100;
                                    }
                                    if (this.gameState.rage >= this.frameCount) {
                                        this.gameState.rage -= this.frameCount;
                                        this.startFight(true);
                                        // The live cooldown in row 0 is reloaded from its length
                                        // in row 1. update counts row 0 back down to zero.
                                        this.gameState.rowTable[0][5] = this.gameState.rowTable[1][5];
                                    }
                                }
                            }
                        }
                        break;
                    case 57:
                        // The mode cycles 0, 1, 0 and the combo restarts, but only in states 0 and
                        // 1. The code below still runs in every state.
                        if (this.gameState.actionState == 0) {
                            this.gameState.comboStep = 0;
                            this.gameState.level++;
                            if (this.gameState.level > 1) {
                                this.gameState.level = 0;
                            }
                            this.loadEffectImages();
                        } else if (this.gameState.actionState == 1) {
                            this.gameState.comboStep = 0;
                            this.gameState.level++;
                            if (this.gameState.level > 1) {
                                this.gameState.level = 0;
                            }
                            this.loadEffectImages();
                        }
                        if (this.gameState.level == 0) {
                            // The extra animation is disposed before its references are cleared,
                            // and gc is requested before startFight so its memory can be reused.
                            if (this.gameState.doubled) {
                                this.player.reset();
                                this.player = null;
                                this.frames = null;
                                System.gc();
                            }
                            this.startFight(false);
                        }
                        // Every press of this key leaves the player idle, facing the current
                        // direction.
                        this.gameState.actionState = 0;
                        this.gameState.loadStage(this.gameState.pendingB);
                        break;
                    case -5:
                    case 53:
                        // During a combo, a fire press in frames 0 or 1 is buffered as -5 so
                        // update chains the next hit. With no combo running, the buffer is cleared
                        // to 9999.
                        if (this.gameState.comboStep != 0) {
                            if (this.gameState.phase >= 0 && this.gameState.phase <= 1) {
                                this.keyDelay = -5;
                            }
                        } else {
                            this.keyDelay = 9999;
                        }
                        // States 2 and 3 never start a new action here. The buffered keyDelay
                        // above is what continues an attack.
                        if (this.gameState.actionState == 2 || this.gameState.actionState == 3) {
                            break;
                        } else {
                            // While bannerTimer is not -1, fire advances the script instead of
                            // attacking.
                            if (this.bannerTimer == -1) {
                                if (!this.isBusy()) {
                                    // Holding ammo with a selected item uses the item in place of
                                    // an attack.
                                    if (this.ammo >= 1 && this.lastSelected != -1) {
                                        this.handleTradeAction();
                                    } else {
                                        this.gameState.actionState = 2;
                                        this.gameState.subState = 0;
                                        switch (this.gameState.level) {
                                            case 0:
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
                                                    default:break;
                                                }
                                                // comboStep always names the next hit, so it is
                                                // advanced as soon as a hit starts. It wraps after 3
                                                // hits in mode 0 and after 2 in mode 1.
                                                this.gameState.comboTimeout = 3;
                                                this.gameState.comboStep++;
                                                if (this.gameState.comboStep > 2) {
                                                    this.gameState.comboStep = 0;
                                                }
                                                break;
                                            case 1:
                                                switch (this.gameState.comboStep) {
                                                    case 0:
                                                        this.gameState.setupUnitA(this.gameState.pendingB);
                                                        break;
                                                    case 1:
                                                        this.gameState.setupUnitB(this.gameState.pendingB);
                                                        break;
                                                    default:break;
                                                }
                                                this.gameState.comboTimeout = 3;
                                                this.gameState.comboStep++;
                                                if (this.gameState.comboStep > 1) {
                                                    this.gameState.comboStep = 0;
                                                }
                                                break;
                                            default: break;
                                        }
                                    }
                                }
                            } else {
                                this.advanceScript();
                            }
                        }
                        break;
                    case 35:
                        // Slot 8 belongs to KEY_POUND and slot 7 to KEY_STAR. itemValue is read
                        // before clearSlot runs.
                        if (this.gameState.slots[8].areaX != -1) {
                            this.gameState.addCapped(this.gameState.slots[8].steps, 1);
                            this.gameState.releaseRef(8);
                            this.hitIndex = 13;
                            this.burstStage = 0;
                            this.nextAction = 41;
                        }
                        break;
                    case 42:
                        if (this.gameState.slots[7].areaX != -1) {
                            this.gameState.addCapped(this.gameState.slots[7].steps, 0);
                            this.gameState.releaseRef(7);
                            this.hitIndex = 10;
                            this.burstStage = 0;
                            this.nextAction = 41;
                        }
                        break;
                    case -10:
                        if (!this.confirmPending && !this.alertShown) {
                            // Opens a one-line dialog. It is not reopened while a confirmation or
                            // alert is already showing.
                            this.dialogLines = new String[] { GameCanvas.TEXTS[8] };
                            this.choiceIndex = 0;
                            this.turnCount = 2;
                            this.showDialog = true;
                            this.dialogOpen = true;
                        }
                        break;
                    default:break;
                }
            break;
            case 16:
                this.handleNavKeys();
                this.keyCode = 9999;
        }
    }

    boolean isBusy() {
        // && binds tighter than ||, so subPhase only matters for phase 6. Phases 0 and 1 are
        // always busy.
        if (this.gameState.scenePhase == 0 || this.gameState.scenePhase == 1 || this.gameState.scenePhase == 6 && this.gameState.subPhase == 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs in place of update while the hero is down. deathTimer, set to 5 by the fatal hit, counts
     * the ticks the fall stays on screen. At 0 the flag is cleared and initBattleScene restores the
     * pools and takes the cost of the defeat.
     */
    void handleDefeat() {
        if (this.gameState.deathTimer > 0) {
            --this.gameState.deathTimer;
            return;
        }
        this.gameState.defeated = false;
        this.initBattleScene();
    }

    void update() {
        if (this.gameState.defeated) {
            this.handleDefeat();
            return;
        }
        // finishMessage receives the key before the gameOver and -6 checks, so it sees every key,
        // including the one that leaves the screen.
        this.finishMessage(this.keyCode);
        if (this.gameOver) {
            return;
        }
        if (this.keyCode == -6) {
            this.nextState2 = 14;
            return;
        }
        // frame is advanced first, so shakeFrame, triggerFrame and animLength are compared against
        // the new value.
        this.gameState.phase++;

        if(this.gameState.unitId==this.gameState.phase) {
            this.startShake(this.gameState.unitX, this.gameState.unitY, this.gameState.unitState);
            // Clearing the shake right after starting it makes it fire once.
            this.gameState.resetCounters();
        }
        if (this.gameState.gauge == this.gameState.phase) {
            this.gameState.done = true;
        }
        // energy regenerates only while nothing is paused
        if (this.counter == 0 && this.animFrame3 == 0) {
            this.gameState.rage += this.gameState.energyRegen;
            if (this.gameState.rage > this.gameState.maxRage) {
                this.gameState.rage = this.gameState.maxRage;
            }
        }
        // Only row 0, the six live cooldowns, ticks down. It pauses while counter is nonzero.
        for (int i = 0; i < 6; ++i) {
            if (this.gameState.rowTable[0][i] > 0 && this.counter == 0) {
                --this.gameState.rowTable[0][i];
            }
        }
        if (this.gameState.autoMove) {
            // Directions move 0 to -y, 1 to +y, 2 to -x and 3 to +x, by speed per tick. A blocked
            // step is skipped without feedback.
            switch (this.gameState.pendingB) {
                case 0: {
                    if (!this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY - this.gameState.speed)) {
                        this.moveY(-this.gameState.speed);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (!this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY + this.gameState.speed)) {
                        this.moveY(this.gameState.speed);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (!this.checkCollision(1, this.gameState.spawnX - this.gameState.speed, this.gameState.spawnY)) {
                        this.moveX(-this.gameState.speed);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (!this.checkCollision(1, this.gameState.spawnX + this.gameState.speed, this.gameState.spawnY)) {
                        this.moveX(this.gameState.speed);
                        break;
                    }
                    break;
                }
                default:break;
            }
        }

        switch (this.gameState.actionState) {
            case 0: {
                if (this.gameState.phase == this.gameState.partCount) {
                    this.gameState.phase = 0;
                }
                break;
            }
            case 1: {
                // Releasing the key ends the walk, restores the idle stage and clears pendingGoto.
                if (this.hasKeyInput) {
                    this.gameState.busy = true;
                    if (this.gameState.phase == this.gameState.partCount) {
                        this.gameState.phase = 0;
                    }
                    switch (this.gameState.pendingB) {
                        case 0:
                            if (!this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY - this.gameState.speed)) {
                                this.moveY(-this.gameState.speed);
                                // pendingGoto applies faceDirection only after the first step that
                                // is not blocked.
                                if (this.pendingGoto) {
                                    this.gameState.loadRowTable(0);
                                    this.pendingGoto = false;
                                }
                            } else {
                                // A blocked step is handed to movePlayer with the same direction.
                                this.movePlayer((byte) 0);
                            }
                            break;
                        case 1:
                            if (!this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY + this.gameState.speed)) {
                                this.moveY(this.gameState.speed);
                                if (this.pendingGoto) {
                                    this.gameState.loadRowTable(1);
                                    this.pendingGoto = false;
                                }
                            } else {
                                this.movePlayer((byte) 1);
                            }
                            break;
                        case 2:
                            if (!this.checkCollision(1, this.gameState.spawnX - this.gameState.speed, this.gameState.spawnY)) {
                                this.moveX(-this.gameState.speed);
                                if (this.pendingGoto) {
                                    this.gameState.loadRowTable(2);
                                    this.pendingGoto = false;
                                }
                            } else {
                                this.movePlayer((byte) 2);
                            }
                            break;
                        case 3:
                            if (!this.checkCollision(1, this.gameState.spawnX + this.gameState.speed, this.gameState.spawnY)) {
                                this.moveX(this.gameState.speed);
                                if (this.pendingGoto) {
                                    this.gameState.loadRowTable(3);
                                    this.pendingGoto = false;
                                }
                            } else {
                                this.movePlayer((byte) 3);
                            }
                            break;
                        default:break;
                    }
                    break;
                } else {
                    this.pendingGoto = false;
                    this.gameState.loadStage(this.gameState.pendingB);
                    this.gameState.actionState = 0;
                }
                break;
            }
            case 2: {
                // Because comboStep was already advanced when the hit began, step 0 here means the
                // last hit of the chain just ended, so the player returns to idle.
                if (this.gameState.phase == this.gameState.partCount) {
                    // a held fire key chains the next combo step
                    if (this.keyDelay == -5 || this.keyDelay == 53) {
                        switch (this.gameState.level) {
                            case 0: {
                                switch (this.gameState.comboStep) {
                                    case 0:
                                        this.gameState.loadStage(this.gameState.pendingB);
                                        this.gameState.actionState = 0;
                                        break;
                                    case 1:
                                        this.gameState.setupUnitE(this.gameState.pendingB);
                                        this.gameState.phase = 0;
                                        this.gameState.comboTimeout = 3;
                                        ++this.gameState.comboStep;
                                        if (this.gameState.comboStep > 2) {
                                            this.gameState.comboStep = 0;
                                        }
                                        // frame was reset to 0, so this tick's hit frame is
                                        // checked here. The else branch that normally checks it is
                                        // skipped.
                                        if (this.gameState.vals[this.gameState.phase] != -1) {
                                            this.gameState.hitPending = true;
                                        }
                                        break;
                                    case 2:
                                        this.gameState.setupUnitF(this.gameState.pendingB);
                                        this.gameState.phase = 0;
                                        this.gameState.comboTimeout = 3;
                                        ++this.gameState.comboStep;
                                        if (this.gameState.comboStep > 2) {
                                            this.gameState.comboStep = 0;
                                        }
                                        if (this.gameState.vals[this.gameState.phase] != -1) {
                                            this.gameState.hitPending = true;
                                        }
                                        break;
                                    default:break;
                                }
                                break;
                            }
                            case 1: {
                                // In mode 1, step 2 is never wrapped here. It is cleared at the
                                // next chain attempt or when comboTimeout runs out.
                                if (this.gameState.comboStep > 1) {
                                    this.gameState.comboStep = 0;
                                    this.gameState.loadStage(this.gameState.pendingB);
                                    this.gameState.actionState = 0;
                                    break;
                                } else if (this.gameState.comboStep == 1) {
                                    this.gameState.setupUnitB(this.gameState.pendingB);
                                    this.gameState.phase = 0;
                                    this.gameState.comboTimeout = 3;
                                    ++this.gameState.comboStep;
                                    break;
                                } else {
                                    this.gameState.loadStage(this.gameState.pendingB);
                                    this.gameState.actionState = 0;
                                }
                                break;
                            }
                            default:break;
                        }
                    } else {
                        this.gameState.loadStage(this.gameState.pendingB);
                        this.gameState.actionState = 0;
                    }
                    // The buffered key is cleared once per animation end, so one press chains at
                    // most one hit.
                    this.keyDelay = 9999;
                    break;
                } else {
                    if (this.gameState.vals[this.gameState.phase] != -1) {
                        this.gameState.hitPending = true;
                    }
                    // Frames with no step do not move, and x and y are only applied together after
                    // passing one combined collision test.
                    if ((this.gameState.partShiftY[this.gameState.phase] == 0 && this.gameState.partShiftX[this.gameState.phase] == 0) || this.checkCollision(1, this.gameState.spawnX + this.gameState.partShiftY[this.gameState.phase], this.gameState.spawnY + this.gameState.partShiftX[this.gameState.phase])) {
                        break;
                    } else {
                        this.moveX(this.gameState.partShiftY[this.gameState.phase]);
                        this.moveY(this.gameState.partShiftX[this.gameState.phase]);
                        break;
                    }
                }
            }
            case 3: {
                switch (this.gameState.level) {
                    case 0: {
                        if (this.gameState.phase == this.gameState.partCount) {
                            this.gameState.loadStage(this.gameState.pendingB);
                            this.gameState.actionState = 0;
                        } else {
                            if (this.gameState.vals[this.gameState.phase] != -1) {
                                this.gameState.hitPending = true;
                            }
                            if ((this.gameState.partShiftY[this.gameState.phase] != 0 || this.gameState.partShiftX[this.gameState.phase] != 0) && !this.checkCollision(1, this.gameState.spawnX + this.gameState.partShiftY[this.gameState.phase], this.gameState.spawnY + this.gameState.partShiftX[this.gameState.phase])) {
                                this.moveX(this.gameState.partShiftY[this.gameState.phase]);
                                this.moveY(this.gameState.partShiftX[this.gameState.phase]);
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Projectiles are spawned only when frame is 0. The break skips the
                        // end-of-animation check on that tick.
                        if (this.gameState.phase == 0) {
                            byte m = 0;
                            int count = 0;
                            switch (this.gameState.specialType) {
                                case 0: {
                                    m = 20;
                                    byte[] f = new byte[] { 12, 12, 14, 16 };
                                    // skillLevels[0][0] must be 0 to 3 to index the table. For
                                    // example, attackPower 25 at level 2 gives 25*14/10 = 35.
                                    count=this.gameState.baseN*f[this.gameState.tierBase[0][0]]/10;
                                    this.gameState.spawnEffect(0, m, this.gameState.pendingB, count);
                                    break;
                                }
                                case 1: {
                                    m = 15;
                                    byte[] b = new byte[] { 30, 30, 35, 40 };
                                    count=this.gameState.baseN*b[this.gameState.tierBase[1][0]]/10;
                                    // Eight projectiles are spawned with the same damage:
                                    // directions 0 to 3 get 15 and directions 4 to 7 get 10.
                                    this.gameState.spawnEffect(1, m, 0, count);
                                    this.gameState.spawnEffect(1, m, 1, count);
                                    this.gameState.spawnEffect(1, m, 2, count);
                                    this.gameState.spawnEffect(1, m, 3, count);
                                    m = 10;
                                    this.gameState.spawnEffect(1, m, 4, count);
                                    this.gameState.spawnEffect(1, m, 5, count);
                                    this.gameState.spawnEffect(1, m, 6, count);
                                    this.gameState.spawnEffect(1, m, 7, count);
                                    break;
                                }
                                default: break;
                            }
                            // -1 keeps the same special from spawning again.
                            this.gameState.specialType = -1;
                            break;
                        }
                        if (this.gameState.phase == this.gameState.partCount) {
                            this.gameState.loadStage(this.gameState.pendingB);
                            this.gameState.actionState = 0;
                        }
                        break;
                    }
                    default:break;
                }
                break;
            }
            default:break;
        }

        // Ten effect slots. Each advances one step every tickLength updates and is released when
        // remaining reaches 0. The screen position is recomputed every tick from the current
        // camera.
        for (int i = 0; i < 10; ++i) {
            if (this.gameState.effects[i].active) {
                this.gameState.effects[i].frame++;
                if (this.gameState.effects[i].frame >= this.gameState.effects[i].frameCount) {
                    this.gameState.effects[i].frame = 0;
                    this.gameState.effects[i].remaining--;
                    this.gameState.effects[i].advance();
                }
                this.gameState.effects[i].screenX = this.gameState.effects[i].x - this.gameState.cameraX;
                this.gameState.effects[i].screenY = this.gameState.effects[i].y - this.gameState.cameraY;
                if (this.gameState.effects[i].remaining == 0) {
                    this.gameState.releaseEffect(i);
                }
            }
        }
        for (int i = 0; i < 3; ++i) {
            // Status timers pause while arrowOffset is nonzero.
            if (this.gameState.groupState[i] > 0 && this.arrowOffset == 0) {
                --this.gameState.groupState[i];
                switch (i) {
                    case 0: {
                        if (this.gameState.groupState[i] == 0) {
                            this.gameState.speed = this.gameState.baseSpeed;
                        } else {
                            // Slowed to two thirds, truncated. For example, baseSpeed 6 gives 4
                            // and baseSpeed 4 gives 2. Speed goes back to baseSpeed on the tick
                            // the timer reaches 0.
                            this.gameState.speed = (byte) (this.gameState.baseSpeed * 2 / 3);
                        }
                        break;
                    }
                    case 2: {
                        if (this.counter == 0 && !this.animating) {
                            // The base damage is 2% of maxHealth, so 500 gives 10, before the
                            // random extra is added. It is skipped while counter is nonzero or an
                            // animation is playing.
                            this.selectedIndex = (this.gameState.maxEnergy << 1) / 100;
                            this.gameState.strikeActive = true;
                            this.gameState.popupTimer = 5;
                            this.gameState.popupValue = this.selectedIndex + this.randomInt(5);
                            this.hitFlag = 1;
                            this.gameState.energy -= this.gameState.popupValue;
                            // Only a drop below zero ends the fight here. The timer is zeroed
                            // first so resetStatusOffsets runs below.
                            if (this.gameState.energy < 0) {
                                this.gameState.groupState[i] = 0;
                                this.gameState.energy = 0;
                                this.gameState.deathTimer = 5;
                                this.gameState.defeated = true;
                            }
                        }
                        break;
                    }
                    default:break;
                }
                if (this.gameState.groupState[i] == 0) {
                    this.resetStatusOffsets();
                }
            }
        }
        this.updateCamera();
        // The check runs before the decrement. A timeout of 3 keeps comboStep for three updates
        // and clears it on the fourth, leaving the value at -1.
        if (this.gameState.comboTimeout <= 0) {
            this.gameState.comboTimeout = 0;
            this.gameState.comboStep = 0;
        }
        --this.gameState.comboTimeout;
    }

}
