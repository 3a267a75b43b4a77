import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Battle gameState;
    LevelState[] actors;
    Effect[] objects;
    Animation player;
    static final short KEY_POUND = 35;
    static final byte ANIM_DELAY = 5;
    static final byte SPACING = 10;
    int screenWidth;
    int screenHeight;
    int counter5;
    static final byte STATE_PLAY = 1;
    int cellX;
    int cellY;
    int tempValue;
    int frameIdx;
    int angleIndex;
    int actorIndex;
    byte[][] mapData;
    short[][] statGrowth;
    byte[][] classStats;
    byte[][] weaponStats;
    int offsetX;
    int offsetY;
    byte animId;
    Image[] images;
    String[] menuItems;
    String[] messages;
    Image image;
    String text;
    byte menuCount;
    byte monsterCount;
    int itemCount;
    int frameTimer;
    int[] hudValues;
    byte colorIndex;
    int lastTargetKind;
    int lastTargetId;
    int flashFrames;
    boolean cueActive;
    // Per-angle step tables used when launching projectiles
    short[] dirDeltaX;
    short[] dirDeltaY;

    // Companion AI: heads back toward the hero when out of range, otherwise picks and approaches the nearest enemy.
    void updateHero() {
        if (!gameState.active) {
            return;
        }
        this.cellX = Math.abs(gameState.spawnX - this.player.posX);
        this.cellY = Math.abs(gameState.spawnY - this.player.posY);
        // cellX and cellY stay as hero-to-companion distances through the else branch, and the
        // axis choice below reads them there.
        if (this.cellX <= this.player.gaugeWidth && this.cellY <= this.player.gaugeHeight) {
            this.player.pauseTimer = 0;
            this.player.status = 0;
            this.player.speed = this.player.pace;
            if (this.player.targetIndex == -1) {
                this.tempValue = 0;
                this.actorIndex = 10000000;
                for (int j = 0; j < this.monsterCount; j++) {
                    if (this.actors[j].active && this.actors[j].supplyGlow > 0) {
                        this.cellX = Math.abs(gameState.spawnX - this.actors[j].posX);
                        this.cellY = Math.abs(gameState.spawnY - this.actors[j].posY);
                        // The nearest target is chosen by Manhattan distance from the hero, not
                        // from the companion. actorIndex serves as the running minimum, and
                        // 10000000 is larger than any real distance.
                        if (this.actorIndex > this.cellX + this.cellY) {
                            this.tempValue = 999;
                            this.actorIndex = this.cellX + this.cellY;
                            this.player.targetIndex = (byte) j;
                        }
                    }
                }
            } else {
                // The target box is halfW*2 wide and halfH tall and ends at posY, so it covers
                // only the upper half above the feet. When the companion's first frame box
                // overlaps it, the companion stops walking and restarts its motion.
                if (!this.player.special && intersects(this.player.posX + this.player.frames[this.player.nextFacing][0][0], this.player.posY + this.player.frames[this.player.nextFacing][0][1], this.player.frames[this.player.nextFacing][0][2], this.player.frames[this.player.nextFacing][0][3], this.actors[this.player.targetIndex].posX - this.actors[this.player.targetIndex].halfW, this.actors[this.player.targetIndex].posY - this.actors[this.player.targetIndex].halfH, this.actors[this.player.targetIndex].halfW * 2, this.actors[this.player.targetIndex].halfH)) {
                    this.player.initDetailed(this.player.nextFacing);
                    this.player.moving = false;
                }
                if (!this.actors[this.player.targetIndex].active || this.actors[this.player.targetIndex].supplyGlow < 0) {
                    this.player.targetIndex = -1;
                }
            }
        } else {
            this.player.pauseTimer--;
            this.player.speed = this.player.size;
            if (this.player.pauseTimer <= 0) {
                // The axis code is stored in actorIndex. 30 means both axes are out of range, 10
                // means X only and 20 means Y only. One of them must hold, because this branch
                // runs only when the range test above failed.
                if (this.cellX > this.player.gaugeWidth && this.cellY > this.player.gaugeHeight) {
                    this.actorIndex = 30;
                } else {
                    if (this.cellX > this.player.gaugeWidth) {
                        this.actorIndex = 10;
                    }
                    if (this.cellY > this.player.gaugeHeight) {
                        this.actorIndex = 20;
                    }
                }
                switch (this.actorIndex) {
                    case 10:
                        if (gameState.spawnX > this.player.posX) {
                            this.player.setFacing(3);
                            break;
                        }
                        this.player.setFacing(2);
                        break;
                    case 20:
                        if (gameState.spawnY > this.player.posY) {
                            this.player.setFacing(1);
                            break;
                        }
                        this.player.setFacing(0);
                        break;
                    case 30:
                        // When both axes are out of range, randomInt(101) > 50 chooses horizontal on
                        // about 50 of 101 rolls.
                        if (randomInt(101) > 50) {
                            if (gameState.spawnX > this.player.posX) {
                                this.player.setFacing(3);
                                break;
                            }
                            this.player.setFacing(2);
                            break;
                        }
                        if (gameState.spawnY > this.player.posY) {
                            this.player.setFacing(1);
                            break;
                        }
                        this.player.setFacing(0);
                        break;
                }
                this.player.initSimple(this.player.nextFacing);
                this.player.moving = true;
                this.player.moveTimer = 0;
                this.player.targetIndex = -1;
                // Gives 3 or 4 frames of running before the direction is chosen again.
                this.player.pauseTimer = (byte) (3 + randomInt(2));
            }
            // State 100 blocks the chase and wander logic below, which runs only in state 0.
            this.player.status = 100;
        }
        this.player.moveTimer--;
        if (this.player.moveTimer <= 0 && this.player.status == 0) {
            this.player.moveTimer = 0;
            if (this.player.targetIndex != -1) {
                if (!this.player.special) {
                    if (randomInt(2) == 0) {
                        // A 4 px window on X counts as lined up, so the companion then closes in
                        // vertically. The 10 px window on Y below does the same for horizontal
                        // moves.
                        if (this.actors[this.player.targetIndex].posX > this.player.posX - 4 && this.actors[this.player.targetIndex].posX < this.player.posX + 4) {
                            if (this.actors[this.player.targetIndex].posY < this.player.posY) {
                                this.player.setFacing(0);
                            } else {
                                this.player.setFacing(1);
                            }
                        } else if (this.actors[this.player.targetIndex].posX < this.player.posX) {
                            this.player.setFacing(2);
                        } else {
                            this.player.setFacing(3);
                        }
                    } else if (this.actors[this.player.targetIndex].posY > this.player.posY - 10 && this.actors[this.player.targetIndex].posY < this.player.posY + 10) {
                        if (this.actors[this.player.targetIndex].posX < this.player.posX) {
                            this.player.setFacing(2);
                        } else {
                            this.player.setFacing(3);
                        }
                    } else if (this.actors[this.player.targetIndex].posY < this.player.posY) {
                        this.player.setFacing(0);
                    } else {
                        this.player.setFacing(1);
                    }
                    // Each step lasts 3 to 7 frames before the next decision.
                    this.player.moveTimer = (byte) (3 + randomInt(5));
                    this.player.initSimple(this.player.nextFacing);
                    this.player.moving = true;
                }
            } else {
                this.player.setFacing(randomInt(4));
                this.player.initSimple(this.player.nextFacing);
                this.player.moveTimer = (byte) (3 + randomInt(5));
                this.player.moving = true;
            }
        }
        this.player.current++;
        // When an attack cycle ends, moveTimer is zeroed so the next frame makes a fresh move
        // decision.
        if (this.player.current >= this.player.groupId) {
            if (this.player.special) {
                this.player.special = false;
                this.player.initSimple(this.player.nextFacing);
                this.player.moveTimer = 0;
            }
            this.player.current = 0;
        }
        if (this.player.moving) {
            // Direction codes used throughout: 0 is up (y decreases), 1 down, 2 left, 3 right.
            switch (this.player.facing) {
                case 0:
                    this.player.posY -= this.player.speed;
                    break;
                case 1:
                    this.player.posY += this.player.speed;
                    break;
                case 2:
                    this.player.posX -= this.player.speed;
                    break;
                case 3:
                    this.player.posX += this.player.speed;
                    break;
            }
        }
        this.player.baseX = this.player.posX - gameState.cameraX;
        this.player.baseY = this.player.posY - gameState.cameraY;
    }

    void checkEnemyAttack(int index, int seq) {
        int isHit = 0;
        // -1 in attackIdx marks a frame with no hitbox.
        if (this.actors[index].attackRangeCoords[seq] != -1) {
            this.frameIdx = this.actors[index].attackRangeCoords[seq];
            // The hero's hurt box is fixed at 12x28, centred on targetX and ending at targetY. A
            // single attack frame can hit both the hero and the companion.
            if (intersects(this.actors[index].posX + this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][0], this.actors[index].posY + this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][1], this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][2], this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][3], gameState.spawnX - 6, gameState.spawnY - 28, 12, 28)) {
                attackPlayer(this.actors[index].power, this.actors[index].spriteSet);
            }
            if (gameState.active && intersects(this.actors[index].posX + this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][0], this.actors[index].posY + this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][1], this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][2], this.actors[index].animLayout[this.actors[index].dirIndex][this.frameIdx][3], this.player.posX - this.player.width, this.player.posY - this.player.height, this.player.width * 2, this.player.height)) {
                attackTarget(this.actors[index].power);
            }
        }
    }

    void updateEnemy(int index) {
        // The stun decrements only on frames where counter5 is zero, and this happens before the
        // stopped check, so stuns keep wearing off while the game is stopped.
        if (this.actors[index].nodeState > 0 && this.counter5 == 0) {
            this.actors[index].nodeState--;
        }
        if (gameState.paused) {
            return;
        }
        // Enemies are simulated only within 30 px of the visible area. Outside it they drop to the
        // idle reset at the end of this method.
        if (this.actors[index].posX >= gameState.cameraX - 30 && this.actors[index].posX <= gameState.cameraX + this.screenWidth + 30 && this.actors[index].posY >= gameState.cameraY - 30 && this.actors[index].posY <= gameState.cameraY + this.screenHeight + 30) {
            this.actors[index].active = true;
            if (this.actors[index].behavior == 1 && this.actors[index].undoStage == -1) {
                // A type 1 enemy turns aggressive only after claiming a free chase slot.
                // randomInt(3) picks one of three slots, so at most three such enemies chase at
                // once. A taken slot is retried on the next frame.
                int slotIndex = randomInt(3);
                if (gameState.ids[slotIndex] == -1) {
                    this.actors[index].animating = true;
                    this.actors[index].shotGlowGreen = this.actors[index].baseSpeed;
                    gameState.ids[slotIndex] = index;
                    this.actors[index].undoStage = (byte) slotIndex;
                }
            } else if (this.actors[index].behavior == 2) {
                this.actors[index].animating = true;
                this.actors[index].shotGlowGreen = this.actors[index].baseSpeed;
            }
            int flag = 0;
            // A hit from the hero's selected slot counts only while attackReady is set and the
            // slot's hitbox id is above -1. flag is set only when applyDamage returns true, which
            // happens when the enemy was already dead, was blown away, or died. A hit the enemy
            // survives still lets it move and animate this frame.
            if (gameState.hitPending && gameState.vals[gameState.phase] > -1 && intersects(gameState.spawnX + gameState.matrix[gameState.vals[gameState.phase]][0], gameState.spawnY + gameState.matrix[gameState.vals[gameState.phase]][1], gameState.matrix[gameState.vals[gameState.phase]][2], gameState.matrix[gameState.vals[gameState.phase]][3], this.actors[index].posX - this.actors[index].halfW, this.actors[index].posY - this.actors[index].halfH, this.actors[index].halfW * 2, this.actors[index].halfH) && applyDamage(index, gameState.stats[gameState.vals[gameState.phase]], 0)) {
                flag = 1;
            }
            // Without a living companion, the enemy falls back to targeting the hero (targetKind
            // 0).
            if (gameState.active && this.actors[index].supplyGlow > 0) {
                if (this.player.special) {
                    this.actorIndex = this.player.current;
                    // The companion hits only on frames of its attack where hitFrames at frameTick
                    // is not -1.
                    if (this.player.offsets[this.actorIndex] != -1 && intersects(this.player.posX + this.player.frames[this.player.nextFacing][this.player.offsets[this.actorIndex]][0], this.player.posY + this.player.frames[this.player.nextFacing][this.player.offsets[this.actorIndex]][1], this.player.frames[this.player.nextFacing][this.player.offsets[this.actorIndex]][2], this.player.frames[this.player.nextFacing][this.player.offsets[this.actorIndex]][3], this.actors[index].posX - this.actors[index].halfW, this.actors[index].posY - this.actors[index].halfH, this.actors[index].halfW * 2, this.actors[index].halfH) && applyDamage(index, this.player.elapsed, 1)) {
                        flag = 1;
                    }
                }
            } else {
                this.actors[index].selection = 0;
            }
            if (gameState.effectCount > 0 && this.actors[index].supplyGlow > 0) {
                // Scans all 10 effect slots. Only effects whose timer has reached 0 deal damage,
                // over a box 2*width wide that ends at endY.
                for (int j = 0; j < 10; j++) {
                    if (gameState.effects[j].active && gameState.effects[j].timer == 0) {
                        this.cellX = gameState.effects[j].x - gameState.effects[j].width;
                        this.cellY = gameState.effects[j].y - gameState.effects[j].height;
                        this.tempValue = gameState.effects[j].width << 1;
                        this.frameIdx = gameState.effects[j].height;
                        if (intersects(this.cellX, this.cellY, this.tempValue, this.frameIdx, this.actors[index].posX - this.actors[index].halfW, this.actors[index].posY - this.actors[index].halfH, this.actors[index].halfW * 2, this.actors[index].halfH) && applyDamage(index, gameState.effects[j].power + randomSigned(5), 0)) {
                            flag = 1;
                        }
                    }
                }
            }
            if (flag > 0) {
                return;
            }
            if (this.actors[index].action == 2) {
                // While casting, each animation frame can carry its own hitbox and a lunge of
                // moveDx and moveDy.
                if (this.actors[index].rangeShown) {
                    this.tempValue = this.actors[index].animFrame;
                    checkEnemyAttack(index, this.tempValue);
                    if (this.actors[index].entityLayer[this.tempValue] != 0) {
                        moveMonsterX(index, this.actors[index].entityLayer[this.tempValue]);
                    }
                    if (this.actors[index].entityBackup[this.tempValue] != 0) {
                        moveMonsterY(index, this.actors[index].entityBackup[this.tempValue]);
                    }
                    this.actors[index].action = 2;
                    this.actors[index].undoIndex = -1;
                }
            } else if (this.actors[index].animating && this.actors[index].nodeState == 0) {
                if (this.actors[index].spriteSet == 2) {
                    chooseActorAction(index);
                } else if (intersects(this.actors[index].posX + this.actors[index].unitPositions[this.actors[index].dirIndex][0], this.actors[index].posY + this.actors[index].unitPositions[this.actors[index].dirIndex][1], this.actors[index].unitPositions[this.actors[index].dirIndex][2], this.actors[index].unitPositions[this.actors[index].dirIndex][3], gameState.spawnX - 6, gameState.spawnY - 28, 12, 28)) {
                    // The attack chance falls as resistance rises. For example, a resistance of 70
                    // attacks on about 30 of 101 rolls.
                    if (randomInt(101) > this.actors[index].resistance) {
                        this.actors[index].action = 2;
                        startDefaultAttack(index);
                    }
                } else if (gameState.active && intersects(this.actors[index].posX + this.actors[index].unitPositions[this.actors[index].dirIndex][0], this.actors[index].posY + this.actors[index].unitPositions[this.actors[index].dirIndex][1], this.actors[index].unitPositions[this.actors[index].dirIndex][2], this.actors[index].unitPositions[this.actors[index].dirIndex][3], this.player.posX - this.player.width, this.player.posY - this.player.height, this.player.width * 2, this.player.height) && randomInt(101) > 50) {
                    this.actors[index].action = 2;
                    startDefaultAttack(index);
                }
                if (!this.actors[index].rangeShown) {
                    this.actors[index].actionTimer--;
                    if (this.actors[index].actionTimer <= 0) {
                        // aimDir holds a direction to avoid. It is cleared after attacks and after
                        // each idle decision.
                        if (this.actors[index].undoIndex != -1) {
                            // Pick any direction other than the blocked one
                            byte[] tempList = null;
                            switch (this.actors[index].undoIndex) {
                                case 0:
                                    tempList = new byte[]{1, 2, 3};
                                    break;
                                case 1:
                                    tempList = new byte[]{0, 2, 3};
                                    break;
                                case 2:
                                    tempList = new byte[]{0, 1, 3};
                                    break;
                                case 3:
                                    tempList = new byte[]{0, 1, 2};
                                    break;
                            }
                            updateTarget(index, tempList[randomInt(3)]);
                        } else if (this.actors[index].selection == 0) {
                            if (randomInt(2) == 0) {
                                if (this.actors[index].posX > gameState.spawnX - 4 && this.actors[index].posX < gameState.spawnX + 4) {
                                    if (this.actors[index].posY < gameState.spawnY) {
                                        updateTarget(index, 1);
                                    } else {
                                        updateTarget(index, 0);
                                    }
                                } else if (this.actors[index].posX < gameState.spawnX) {
                                    updateTarget(index, 3);
                                } else {
                                    updateTarget(index, 2);
                                }
                            } else if (this.actors[index].posY > gameState.spawnY - 10 && this.actors[index].posY < gameState.spawnY + 10) {
                                if (this.actors[index].posX < gameState.spawnX) {
                                    updateTarget(index, 3);
                                } else {
                                    updateTarget(index, 2);
                                }
                            } else if (this.actors[index].posY < gameState.spawnY) {
                                updateTarget(index, 1);
                            } else {
                                updateTarget(index, 0);
                            }
                        } else if (randomInt(2) == 0) {
                            if (this.actors[index].posX > this.player.posX - 4 && this.actors[index].posX < this.player.posX + 4) {
                                if (this.actors[index].posY < this.player.posY) {
                                    updateTarget(index, 1);
                                } else {
                                    updateTarget(index, 0);
                                }
                            } else if (this.actors[index].posX < this.player.posX) {
                                updateTarget(index, 3);
                            } else {
                                updateTarget(index, 2);
                            }
                        } else if (this.actors[index].posY > this.player.posY - 10 && this.actors[index].posY < this.player.posY + 10) {
                            if (this.actors[index].posX < this.player.posX) {
                                updateTarget(index, 3);
                            } else {
                                updateTarget(index, 2);
                            }
                        } else if (this.actors[index].posY < this.player.posY) {
                            updateTarget(index, 1);
                        } else {
                            updateTarget(index, 0);
                        }
                        this.actors[index].action = 1;
                        initAnimation(index);
                        // A walk leg lasts at least one full animation cycle plus 0 to 4 frames.
                        this.actors[index].actionTimer = (byte) (this.actors[index].frameLength + randomInt(5));
                    }
                }
            } else {
                this.actors[index].actionTimer--;
                if (this.actors[index].actionTimer <= 0) {
                    // Non-aggressive enemies either stand facing a random way for frameTotal +
                    // 0..2 frames or walk for frameTotal + 0..10 frames.
                    switch (randomInt(2)) {
                        case 0:
                            this.actors[index].action = 0;
                            updateTarget(index, randomInt(4));
                            setUnitState(index);
                            this.actors[index].actionTimer = (byte) (this.actors[index].frameLength + randomInt(3));
                            break;
                        case 1:
                            if (this.actors[index].undoIndex != -1) {
                                byte[] tempList2 = null;
                                switch (this.actors[index].undoIndex) {
                                    case 0:
                                        tempList2 = new byte[]{1, 2, 3};
                                        break;
                                    case 1:
                                        tempList2 = new byte[]{0, 2, 3};
                                        break;
                                    case 2:
                                        tempList2 = new byte[]{0, 1, 3};
                                        break;
                                    case 3:
                                        tempList2 = new byte[]{0, 1, 2};
                                        break;
                                }
                                updateTarget(index, tempList2[randomInt(3)]);
                            } else {
                                updateTarget(index, randomInt(4));
                            }
                            this.actors[index].action = 1;
                            initAnimation(index);
                            this.actors[index].actionTimer = (byte) (this.actors[index].frameLength + randomInt(11));
                            break;
                    }
                    this.actors[index].undoIndex = -1;
                }
            }
            this.actors[index].animFrame++;
            // A script entry of -1 fires nothing. Any other value is the number of shots spawned
            // on that frame.
            this.actorIndex = this.actors[index].magicList[this.actors[index].animFrame];
            if (this.actorIndex != -1) {
                spawnShots(index, this.actorIndex);
            }
            // Reaching endFrame shakes the screen with this enemy's settings, and resetSlot clears the
            // trigger so the shake fires once.
            if (this.actors[index].gameMode == this.actors[index].animFrame) {
                startShake(this.actors[index].modeTimer, this.actors[index].modeStep, this.actors[index].modeParam);
                resetSlot(index);
            }
            // A pending move teleports the enemy once, on moveFrame. Mode 1 lands 16 px above the
            // hero's position, and mode 2 lands within a random offset of the companion.
            switch (this.actors[index].activeIndex) {
                case 1:
                    if (this.actors[index].selectedCommand == this.actors[index].animFrame) {
                        this.actors[index].activeIndex = 0;
                        this.actors[index].posX = gameState.spawnX;
                        this.actors[index].posY = gameState.spawnY - 16;
                    }
                    break;
                case 2:
                    if (this.actors[index].selectedCommand == this.actors[index].animFrame) {
                        this.actors[index].activeIndex = 0;
                        this.actors[index].posX = this.player.posX + randomSigned(16);
                        this.actors[index].posY = this.player.posY + randomSigned(16);
                    }
                    break;
            }
            // The animation loops. Finishing an attack cycle returns the enemy to idle with
            // actionTimer 0, so a new decision follows next frame.
            if (this.actors[index].animFrame >= this.actors[index].frameLength) {
                if (this.actors[index].action == 2) {
                    this.actors[index].action = 0;
                    this.actors[index].actionTimer = 0;
                    this.actors[index].rangeShown = false;
                    setUnitState(index);
                }
                this.actors[index].animFrame = 0;
            }
            if (this.actors[index].action == 1 && this.actors[index].nodeState == 0) {
                switch (this.actors[index].facingDir) {
                    case 0:
                        moveMonsterY(index, -this.actors[index].shotGlowGreen);
                        break;
                    case 1:
                        moveMonsterY(index, this.actors[index].shotGlowGreen);
                        break;
                    case 2:
                        moveMonsterX(index, -this.actors[index].shotGlowGreen);
                        break;
                    case 3:
                        moveMonsterX(index, this.actors[index].shotGlowGreen);
                        break;
                }
            }
            this.actors[index].scrollOffsetX = this.actors[index].posX - gameState.cameraX;
            this.actors[index].scrollOffsetY = this.actors[index].posY - gameState.cameraY;
            return;
        }
        // Off screen: release the chase slot and go idle
        if (this.actors[index].behavior == 1 && this.actors[index].undoStage != -1) {
            gameState.ids[this.actors[index].undoStage] = -1;
        }
        this.actors[index].animating = false;
        this.actors[index].undoStage = -1;
        this.actors[index].active = false;
        this.actors[index].shotGlowGreen = this.actors[index].shotGlowInitial;
        this.actors[index].action = 0;
    }

    void spawnShots(int monsterIndex, int shotIndex) {
        if (this.actors[monsterIndex].nodeState > 0) {
            return;
        }
        // The count is capped at 7 by the angle tables, one entry per shot.
        int[] idxA = new int[shotIndex];
        // Horizontal offsets added to the aim point fan a volley out symmetrically: 0, then ±80,
        // ±200 and ±300 px.
        int[] shotAngle = {0, 80, -80, 200, -200, 300, -300};
        int[] toward = {0, 80, -80, 200, -200, 300, -300};
        for (int i = 0; i < shotIndex; i++) {
            // lastShot keeps the slot of the most recent shot, and shotsLeft drops by one per
            // shot.
            idxA[i] = this.actors[monsterIndex].lastShot = findFreeSlot();
            this.actors[monsterIndex].ammo--;
            this.objects[idxA[i]].kind = this.actors[monsterIndex].spriteSet;
            this.objects[idxA[i]].active = true;
            this.objects[idxA[i]].power = this.actors[monsterIndex].power;
            // Shape 4 chooses its frame pair by dirIndex and sprite 18 by facingDir. Every other
            // sprite uses frames 0 and 1.
            if (this.actors[monsterIndex].directionCount == 4) {
                switch (this.actors[monsterIndex].dirIndex) {
                    case 0:
                        this.objects[idxA[i]].extra[0] = 0;
                        this.objects[idxA[i]].extra[1] = 1;
                        break;
                    case 1:
                        this.objects[idxA[i]].extra[0] = 2;
                        this.objects[idxA[i]].extra[1] = 3;
                        break;
                    case 2:
                        this.objects[idxA[i]].extra[0] = 4;
                        this.objects[idxA[i]].extra[1] = 5;
                        break;
                    case 3:
                        this.objects[idxA[i]].extra[0] = 6;
                        this.objects[idxA[i]].extra[1] = 7;
                        break;
                }
            } else if (this.actors[monsterIndex].spriteId == 18) {
                switch (this.actors[monsterIndex].facingDir) {
                    case 0:
                        this.objects[idxA[i]].extra[0] = 0;
                        this.objects[idxA[i]].extra[1] = 1;
                        break;
                    case 1:
                        this.objects[idxA[i]].extra[0] = 2;
                        this.objects[idxA[i]].extra[1] = 3;
                        break;
                    case 2:
                        this.objects[idxA[i]].extra[0] = 4;
                        this.objects[idxA[i]].extra[1] = 5;
                        break;
                    case 3:
                        this.objects[idxA[i]].extra[0] = 6;
                        this.objects[idxA[i]].extra[1] = 7;
                        break;
                }
            } else {
                this.objects[idxA[i]].extra[0] = 0;
                this.objects[idxA[i]].extra[1] = 1;
            }
            this.objects[idxA[i]].owner = (byte) monsterIndex;
            this.objects[idxA[i]].width = 8;
            this.objects[idxA[i]].height = 8;
            // Shots aim at whichever character the enemy is currently targeting.
            switch (this.actors[monsterIndex].selection) {
                case 0:
                    this.cellX = gameState.spawnX + shotAngle[i];
                    this.cellY = gameState.spawnY;
                    break;
                case 1:
                    this.cellX = this.player.posX + shotAngle[i];
                    this.cellY = this.player.posY;
                    break;
            }
            // Shots launch from heightOffset above the enemy's feet. computeAngle yields the index
            // into the dirDeltaX and dirDeltaY step tables.
            this.angleIndex = computeAngle(this.actors[monsterIndex].posX, this.actors[monsterIndex].posY - this.actors[monsterIndex].heightOffset, this.cellX, this.cellY);
            this.objects[idxA[i]].setupTimed(this.dirDeltaY[this.angleIndex], this.dirDeltaX[this.angleIndex], this.actors[monsterIndex].posX, this.actors[monsterIndex].posY - this.actors[monsterIndex].heightOffset, this.actors[monsterIndex].spawnInterval, monsterIndex);
            this.objects[idxA[i]].frameCount = 2;
        }
    }

    void chooseAnimation(int type) {
        switch (type) {
            case 0:
                // Unit kinds not listed here leave animId at its previous value.
                switch (gameState.partFlags[gameState.phase]) {
                    case 21:
                        this.animId = 31;
                        return;
                    case 22:
                    case 24:
                        this.animId = 33;
                        return;
                    case 23:
                    case 28:
                        this.animId = 32;
                        return;
                    default:
                        return;
                }
            case 1:
                // Companion hits pick animation 32 or 33 at random.
                this.animId = (byte) (32 + randomInt(2));
                break;
        }
    }

    // Returns true when the enemy should skip the rest of this frame's update.
    boolean applyDamage(int monsterIndex, int damage, int targetKind) {
        int i = damage;
        int critChance = gameState.accuracy + this.weaponStats[2][0];
        // An already dead enemy reports true, so the caller skips its update without playing sound
        // or setting state.
        if (this.actors[monsterIndex].supplyGlow <= 0) {
            return true;
        }
        // A roll of 71..100 on randomInt(101), about 30%, blocks the hit. No damage is dealt, the
        // state is left unchanged, and false lets the caller carry on.
        if (gameState.groupState[1] > 0 && randomInt(101) > 70) {
            this.actors[monsterIndex].markTimer = 5;
            return false;
        }
        if (!this.cueActive) {
            this.cueActive = true;
        }
        playSound(4);
        chooseAnimation(targetKind);
        this.actors[monsterIndex].animating = true;
        // The enemy turns aggressive, targets whoever hit it and drops into state 2 with a zero
        // timer.
        this.actors[monsterIndex].selection = (byte) targetKind;
        this.actors[monsterIndex].shotGlowGreen = this.actors[monsterIndex].baseSpeed;
        this.actors[monsterIndex].hitFlash = true;
        this.actors[monsterIndex].hitFlashFrame = 0;
        this.actors[monsterIndex].action = 2;
        this.actors[monsterIndex].actionTimer = 0;
        switch (gameState.level) {
            case 0:
                if (this.actors[monsterIndex].attackType == 1) {
                    // A matching attackType replaces the damage rather than adding to it, and
                    // integer division truncates. Example: damage 40, levelStats 2, weaponStats 25
                    // gives 10 + 40*2*25/100 = 30.
                    i = (damage >> 2) + damage * gameState.rowGrid[1][1] * this.weaponStats[1][0] / 100;
                }
                switch (gameState.subState) {
                    case 1:
                        i += damage * (gameState.tiers[0][2] * this.statGrowth[0][2]) / 100;
                        critChance += this.statGrowth[0][3] * gameState.tiers[0][3];
                        break;
                    case 2:
                        i += damage * (gameState.tiers[1][2] * this.statGrowth[1][2]) / 100;
                        break;
                }
                break;
            case 1:
                if (this.actors[monsterIndex].attackType == 2) {
                    i = (damage >> 2) + damage * gameState.rowGrid[1][1] * this.weaponStats[1][0] / 100;
                }
                // Weapon bonuses in this mode apply only to hits credited to the hero (targetKind
                // 0), never to the companion's.
                if (targetKind == 0) {
                    switch (gameState.subState) {
                        case 1:
                            i += damage * (gameState.tierBase[0][3] * this.classStats[0][2]) / 100;
                            break;
                        case 2:
                            // Weapon 2 trades damage for a stun. Example: i 40 becomes 1 + 5 = 6,
                            // and the stun lasts 2 plus the ability-times-rate product.
                            i = 1 + (i >> 3);
                            this.actors[monsterIndex].nodeState = 2 + gameState.tierBase[1][3] * this.classStats[1][2];
                            break;
                    }
                }
                break;
        }
        if (randomInt(101) <= critChance && i > 0) {
            playSound(3);
            startShake(2, 8, 2);
            this.actors[monsterIndex].damageType = 1;
            // A critical doubles the damage and adds a percentage on top. Example: i 30,
            // levelStats 3, weaponStats 10 gives 60 + 30*3*10/100 = 69. The i > 0 check on the
            // roll means zero damage never crits.
            i = i * 2 + i * gameState.rowGrid[2][2] * this.weaponStats[2][1] / 100;
        } else {
            this.actors[monsterIndex].damageType = 0;
        }
        this.actors[monsterIndex].damageTimer = 5;
        this.actors[monsterIndex].damageValue = i;
        this.actors[monsterIndex].supplyGlow -= i;
        // hp is clamped so the HUD never shows a negative value.
        if (this.actors[monsterIndex].supplyGlow <= 0) {
            this.actors[monsterIndex].supplyGlow = 0;
        }
        this.flashFrames = 5;
        this.lastTargetKind = this.actors[monsterIndex].spriteSet;
        this.lastTargetId = this.actors[monsterIndex].monsterId;
        this.hudValues[0] = this.actors[monsterIndex].supplyGlow;
        this.hudValues[1] = this.actors[monsterIndex].cursorOriginColor;
        this.colorIndex = this.actors[monsterIndex].attackType;
        // In rage mode a mobile enemy is knocked away and reports true even if its hp is still
        // above zero.
        if (gameState.done && !this.actors[monsterIndex].immobile) {
            blowAway(monsterIndex);
            this.actors[monsterIndex].state = 7;
            return true;
        }
        if (!this.actors[monsterIndex].immobile) {
            if (randomInt(2) == 0) {
                startHurt(monsterIndex);
            }
            // Knock the enemy back along the hero's facing
            this.tempValue = 5 + randomInt(20);
            switch (gameState.pendingB) {
                case 0:
                    moveMonsterY(monsterIndex, -this.tempValue);
                    break;
                case 1:
                    moveMonsterY(monsterIndex, this.tempValue);
                    break;
                case 2:
                    moveMonsterX(monsterIndex, -this.tempValue);
                    break;
                case 3:
                    moveMonsterX(monsterIndex, this.tempValue);
                    break;
            }
        }
        // The screen position is refreshed here because a true return makes the caller exit before
        // its own refresh.
        this.actors[monsterIndex].scrollOffsetX = this.actors[monsterIndex].posX - gameState.cameraX;
        this.actors[monsterIndex].scrollOffsetY = this.actors[monsterIndex].posY - gameState.cameraY;
        // hp was already clamped to 0 above, so this test means the hit was lethal.
        if (this.actors[monsterIndex].supplyGlow <= 0) {
            this.actors[monsterIndex].supplyGlow = 0;
            removeUnit(monsterIndex);
            this.actors[monsterIndex].state = 8;
            return true;
        }
        return false;
    }

    // Queues a one-shot sound for updateSound through animId. chooseAnimation may then replace it
    // with the weapon's own hit sound.
    void playSound(int id) {
        this.animId = (byte) id;
    }

    // A hit cuts the current action short: its steps and hit boxes stop and the standing pose
    // restarts from frame 0. action is left as the caller set it, so the enemy holds still until
    // the pose has played through.
    void startHurt(int index) {
        this.actors[index].rangeShown = false;
        setUnitState(index);
        this.actors[index].animFrame = 0;
    }

    void blowAway(int index) {
        // Keeps the hero's facing at the moment of the hit and restarts the enemy's animation from
        // frame 0.
        this.actors[index].lastFacing = gameState.pendingB;
        startHurt(index);
        this.actors[index].actionTimer = 0;
        this.actors[index].animFrame = 0;
    }
}
