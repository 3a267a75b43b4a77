import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Battle gameState;
    LevelState[] actors;
    Animation player;
    static final short INVALID_TILE = -7;
    int screenWidth;
    int screenHeight;
    int panelX;
    int panelY;
    int nextState2;
    boolean dialogOpen;
    static final byte ANIM_DELAY2 = 30;
    static final byte FRAME_LIMIT = 98;
    int stepSize;
    int amount;
    /**
     * mainQuestState[row] holds a (major, minor) pair in [0] and [1]. Every gate compares the pair with
     * major first.
     */
    byte[][] mainQuestState;
    int animFrame;
    short[][] skillCosts;
    byte[][] classStats;
    byte[][] stageFlags;
    byte cheatFlag;
    String[] textLines;
    boolean introActive;
    int heroY;
    Image background;
    String currentText;
    byte subPhase;
    int animIndex;
    String title;
    int hintWidth;
    int hintTone;
    int frameLimit;
    Image[] frames;
    Image[] effectFrames2;
    boolean pendingGoto;
    int currentSlot;
    int selectedItem;
    int cursorX2;
    int cursorY;
    byte monsterCount;
    Image[] images;
    String statusText;
    int lineHeight;
    int lineGap;
    int counter;
    Image overlayImage;
    /**
     * Indexed [row][column], with one entry per 16-pixel tile.
     */
    byte[][] groundMap;
    int mapCols;
    int mapRows;
    byte eventType;
    byte eventArg;
    /**
     * Per NPC: [0] is copied into selectedItem, [1] and [2] are the position, [3] the trigger
     * mode, [4] the progress row, [5] and [6] the required progress, and [8] is 1 to skip.
     */
    int[][] blockTable;
    byte[][] monsterStats;
    /**
     * Per entity: [0] to [2] are event data, [7] to [10] the box x, y, width and height, [11] the
     * state, [12] the progress row or -1, [13] and [14] the required progress, and [15] is 0 to
     * act.
     */
    int[][] entities;
    int[][] eventData;
    /**
     * [0] is the entity count, [5] the object count and [9] the NPC count.
     */
    byte[] buffer;
    int frame;
    int tickCount;
    int stepCount;
    int gaugeX;
    Image[] effectSprites;
    String[] dialogLines;
    boolean showDialog;
    int choiceIndex;
    int battleIndex;
    byte actionState;
    byte targetId;
    byte lastSelected;
    String[] messages;
    boolean alertShown;
    boolean gameOver;

    // Draws the timed message box; closes it when the timer runs out.
    void drawToast(Graphics graphics) {
        if (this.frameLimit > 0) {
            // Counts one tick per draw, so frameLimit counts frames. clearHint runs on the
            // frame the timer reaches 0.
            this.frameLimit--;
            graphics.setColor(2367256);
            // Everything is shifted up by gaugeX. Anchor 20 is TOP | LEFT.
            graphics.fillRoundRect(5, 40 - this.gaugeX, this.hintWidth + 8, this.lineHeight + 4, 5, 5);
            graphics.setColor(11773039);
            // The outline is one pixel larger on each side than the fill.
            graphics.drawRoundRect(4, 39 - this.gaugeX, this.hintWidth + 9, this.lineHeight + 5, 5, 5);
            this.drawBorderImages(2, 3, 38 - this.gaugeX, 4 + this.hintWidth + 10 + 1, 39 + (this.lineHeight + this.lineGap) + 5 + 1 - this.gaugeX, graphics);
            graphics.setColor(this.hintTone);
            graphics.drawString(this.title, 8, 42 - this.gaugeX, 20);
            if (this.frameLimit == 0) {
                this.clearHint();
            }
        }
    }

    void refresh() {}

    // Reads one CR-terminated line from the script file.
    String loadLine(int index) {
        String line = null;
        // Starts at -1, so the first CR-terminated line of the file is skipped and index 0 returns
        // the second line.
        int lineNo = -1;
        int length = 0;
        // An index of 100 or more returns null without opening the file. Any exception is printed
        // and also yields null.
        if (index < 100) {
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream("/script/na.txt");
                // skip the UTF-8 byte order mark
                resourceAsStream.skip(3L);
                // A line must fit in these 80 bytes, counting its leading LF and trailing CR.
                byte[] buffer = new byte[80];
                int readCount = 0;
                while (true) {
                    resourceAsStream.read(buffer, length, 1);
                    length++;
                    if (buffer[length - 1] == 13) {
                        if (index == lineNo) {
                            // Offset 1 drops the first byte of the segment, which after the first
                            // line is the LF that follows the previous CR. The count of length - 1
                            // ends on buffer[length - 1], so the returned text keeps its trailing
                            // CR.
                            line = new String(buffer, 1, length - 1, "UTF-8");
                            resourceAsStream.close();
                            return line;
                        }
                        lineNo++;
                        length = 0;
                    }
                    readCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    void select(int index) {}

    /**
     * Column 1 becomes 0 for the listed types and 1 for any other type. Only listed types set
     * columns 2 and 3, so other types keep their previous values there. Column 4 always gets
     * randomInt(3).
     */
    void setMonsterStats(int index, int type) {
        this.monsterStats[index][1] = 0;
        this.monsterStats[index][4] = (byte) this.randomInt(3);
        switch (type) {
            case 1: {
                this.monsterStats[index][2] = -11;
                this.monsterStats[index][3] = -26;
                break;
            }
            case 2: {
                this.monsterStats[index][2] = -9;
                this.monsterStats[index][3] = -28;
                break;
            }
            case 3: {
                this.monsterStats[index][2] = -9;
                this.monsterStats[index][3] = -29;
                break;
            }
            case 6: {
                this.monsterStats[index][2] = -10;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 9:
            case 36: {
                this.monsterStats[index][2] = -7;
                this.monsterStats[index][3] = -28;
                break;
            }
            case 10: {
                this.monsterStats[index][2] = -8;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 11: {
                this.monsterStats[index][2] = -10;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 12: {
                this.monsterStats[index][2] = -8;
                this.monsterStats[index][3] = -32;
                break;
            }
            case 13: {
                this.monsterStats[index][2] = -12;
                this.monsterStats[index][3] = -29;
                break;
            }
            case 14: {
                this.monsterStats[index][2] = -6;
                this.monsterStats[index][3] = -24;
                break;
            }
            case 15: {
                this.monsterStats[index][2] = -6;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 16: {
                this.monsterStats[index][2] = -10;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 17: {
                this.monsterStats[index][2] = -8;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 18: {
                this.monsterStats[index][2] = -7;
                this.monsterStats[index][3] = -28;
                break;
            }
            case 19: {
                this.monsterStats[index][2] = -8;
                this.monsterStats[index][3] = -28;
                break;
            }
            case 20: {
                this.monsterStats[index][2] = -12;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 28: {
                this.monsterStats[index][2] = -7;
                this.monsterStats[index][3] = -30;
                break;
            }
            case 30: {
                this.monsterStats[index][2] = -9;
                this.monsterStats[index][3] = -26;
                break;
            }
            case 35: {
                this.monsterStats[index][2] = -8;
                this.monsterStats[index][3] = -29;
                break;
            }
            case 37: {
                this.monsterStats[index][2] = -9;
                this.monsterStats[index][3] = -23;
                break;
            }
            default: {
                this.monsterStats[index][1] = 1;
                break;
            }
        }
    }

    /**
     * Sets blockTable[index][8]; when it is 1, checkCollision skips this NPC. In mode [3] = 1, it
     * becomes 1 once progress row [4] has reached (major [5], minor [6]). Mode 2 is the reverse,
     * and any other mode always gives 0. For example, with [5] = 3 and [6] = 2, progress (3, 1)
     * has not reached the mark, while (3, 2) and (4, 0) have.
     */
    void checkNpcTrigger(int index) {
        if (this.blockTable[index][3] == 1) {
            if (this.mainQuestState[this.blockTable[index][4]][0] > this.blockTable[index][5]) {
                this.blockTable[index][8] = 1;
            }
            else if (this.mainQuestState[this.blockTable[index][4]][0] == this.blockTable[index][5]) {
                if (this.mainQuestState[this.blockTable[index][4]][1] >= this.blockTable[index][6]) {
                    this.blockTable[index][8] = 1;
                }
                else {
                    this.blockTable[index][8] = 0;
                }
            }
            else {
                this.blockTable[index][8] = 0;
            }
        }
        else if (this.blockTable[index][3] == 2) {
            if (this.mainQuestState[this.blockTable[index][4]][0] > this.blockTable[index][5]) {
                this.blockTable[index][8] = 0;
            }
            else if (this.mainQuestState[this.blockTable[index][4]][0] == this.blockTable[index][5]) {
                if (this.mainQuestState[this.blockTable[index][4]][1] >= this.blockTable[index][6]) {
                    this.blockTable[index][8] = 0;
                }
                else {
                    this.blockTable[index][8] = 1;
                }
            }
            else {
                this.blockTable[index][8] = 1;
            }
        }
        else {
            this.blockTable[index][8] = 0;
        }
    }

    void startFight(final boolean enterBattle) {
        // The fight needs stageTable[2][0] above 0, because createPlayer builds the animation from
        // that value minus 1.
        if (this.gameState.tierBase[2][0] <= 0) {
            return;
        }
        this.cheatFlag = 27;
        // Both branches reset spriteTimer; only leaving clears bossMode.
        if (enterBattle) {
            this.createPlayer();
            this.gameState.doubled = true;
            this.gameState.entryFrame = 0;
        }
        else {
            this.gameState.active = false;
            this.gameState.doubled = false;
            this.gameState.entryFrame = 0;
        }
        this.gameState.updateBudget();
    }

    /**
     * Puts the companion 20 pixels above the hero. baseX and baseY are that point relative to the
     * camera, which gives screen coordinates.
     */
    void initPlayer2() {
        this.player.targetIndex = -1;
        this.player.timer = 0;
        this.player.targetX = this.player.baseX;
        this.player.posX = this.gameState.spawnX;
        this.player.posY = this.gameState.spawnY - 20;
        this.player.baseX = this.player.posX - this.gameState.cameraX;
        this.player.baseY = this.player.posY - this.gameState.cameraY;
    }

    void createPlayer() {
        try {
            this.player = new Animation(this.gameState.tierBase[2][0] - 1, this.screenWidth, this.screenHeight);
            if (this.gameState.tierBase[2][2] > 0) {
                // Multiplies before dividing so small bonuses are not lost to integer division.
                // For example, baseAttack 40, rate 5 and level 3 give 40 + 600 / 100 = 46.
                this.amount = this.gameState.baseN + this.gameState.baseN * this.classStats[2][1] * this.gameState.tierBase[2][2] / 100;
            }
            else {
                this.amount = this.gameState.baseN;
            }
            this.player.setupStats(this.amount, this.gameState.hitBonus, this.gameState.maxEnergy);
            this.initPlayer2();
            this.player.setFacing(this.randomInt(4));
            this.player.initAlt(this.player.nextFacing);
            // Type 0 uses 10 sprite frames, and types 1 and 2 use 8 plus 2 effect frames. Any
            // other type keeps the previous frames array.
            switch (this.player.kind) {
                case 0: {
                    this.frames = new Image[10];
                    break;
                }
                case 1:
                case 2: {
                    this.frames = new Image[8];
                    this.effectFrames2 = new Image[2];
                    loadImages(new StringBuffer().append("SoWhan/a").append(this.player.kind).append("/ef").toString(), this.effectFrames2, this.effectFrames2.length);
                    break;
                }
            }
            loadImages(new StringBuffer().append("SoWhan/a").append(this.player.kind).append("/s").append(this.player.kind).toString(), this.frames, this.frames.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Moves the hero one step; slides around corners when only one side is blocked.
    void movePlayer(final byte direction) {
        // No movement while selectedItem or battleIndex is set (both are -1 when clear) or while
        // busy is false.
        if (this.selectedItem != -1 || this.battleIndex != -1 || !this.gameState.busy) {
            return;
        }
        final int heroX = this.gameState.spawnX;
        final int heroY = this.gameState.spawnY;
        int tmpX = 0;
        int tmpY = 0;
        boolean blockedBefore = false;
        boolean blockedAfter = false;
        switch (direction) {
            case 0: {
                final int nextY = heroY - this.gameState.speed;
                // Tiles are 16 pixels square, so the column is heroX / 16 and the row the step
                // would enter is nextY / 16. For example, heroX 40, heroY 33 and moveStep 4 give
                // column 2 and row 1.
                final int col = heroX >> 4;
                final int row = nextY >> 4;
                // Checks the tiles on either side of the target tile. The map edge counts as
                // blocked.
                if (col - 1 < 0) {
                    blockedBefore = true;
                }
                else {
                    blockedBefore = this.isBlockingTile(this.groundMap[row][col - 1]);
                }
                if (col + 1 >= this.mapCols) {
                    blockedAfter = true;
                }
                else {
                    blockedAfter = this.isBlockingTile(this.groundMap[row][col + 1]);
                }
                // When only one side is free, the hero slides toward it instead of moving and
                // turns to face that way. loadRowTable takes the same direction code as
                // movePlayer: 0 up, 1 down, 2 left, 3 right.
                if (!blockedBefore && blockedAfter) {
                    this.moveX(-this.gameState.speed);
                    this.gameState.loadRowTable(2);
                    this.pendingGoto = true;
                    break;
                }
                if (blockedBefore && !blockedAfter) {
                    this.moveX(this.gameState.speed);
                    this.gameState.loadRowTable(3);
                    this.pendingGoto = true;
                    break;
                }
                // After a slide, the first press only turns back to face this direction without
                // moving. The next press moves.
                if (this.pendingGoto) {
                    this.gameState.loadRowTable(0);
                    this.pendingGoto = false;
                    break;
                }
                // With both sides free or both blocked, the hero steps straight. moveY does the
                // actual collision test on the target tile.
                this.moveY(-this.gameState.speed);
                break;
            }
            case 1: {
                final int col = heroX >> 4;
                final int row = heroY + this.gameState.speed >> 4;
                if (col - 1 < 0) {
                    blockedBefore = true;
                }
                else {
                    blockedBefore = this.isBlockingTile(this.groundMap[row][col - 1]);
                }
                if (col + 1 >= this.mapCols) {
                    blockedAfter = true;
                }
                else {
                    blockedAfter = this.isBlockingTile(this.groundMap[row][col + 1]);
                }
                if (!blockedBefore && blockedAfter) {
                    this.moveX(-this.gameState.speed);
                    this.gameState.loadRowTable(2);
                    this.pendingGoto = true;
                    break;
                }
                if (blockedBefore && !blockedAfter) {
                    this.moveX(this.gameState.speed);
                    this.gameState.loadRowTable(3);
                    this.pendingGoto = true;
                    break;
                }
                if (this.pendingGoto) {
                    this.gameState.loadRowTable(1);
                    this.pendingGoto = false;
                    break;
                }
                this.moveY(this.gameState.speed);
                break;
            }
            // Left and right mirror up and down: the neighbours checked are the tiles above and
            // below, and a slide goes up (0) or down (1).
            case 2: {
                final int col = heroX - this.gameState.speed >> 4;
                final int row = heroY >> 4;
                if (row - 1 < 0) {
                    blockedBefore = true;
                }
                else {
                    blockedBefore = this.isBlockingTile(this.groundMap[row - 1][col]);
                }
                if (row + 1 >= this.mapRows) {
                    blockedAfter = true;
                }
                else {
                    blockedAfter = this.isBlockingTile(this.groundMap[row + 1][col]);
                }
                if (!blockedBefore && blockedAfter) {
                    this.moveY(-this.gameState.speed);
                    this.gameState.loadRowTable(0);
                    this.pendingGoto = true;
                    break;
                }
                if (blockedBefore && !blockedAfter) {
                    this.moveY(this.gameState.speed);
                    this.gameState.loadRowTable(1);
                    this.pendingGoto = true;
                    break;
                }
                if (this.pendingGoto) {
                    this.gameState.loadRowTable(2);
                    this.pendingGoto = false;
                    break;
                }
                this.moveX(-this.gameState.speed);
                break;
            }
            case 3: {
                final int col = heroX + this.gameState.speed >> 4;
                final int row = heroY >> 4;
                if (row - 1 < 0) {
                    blockedBefore = true;
                }
                else {
                    blockedBefore = this.isBlockingTile(this.groundMap[row - 1][col]);
                }
                if (row + 1 >= this.mapRows) {
                    blockedAfter = true;
                }
                else {
                    blockedAfter = this.isBlockingTile(this.groundMap[row + 1][col]);
                }
                if (!blockedBefore && blockedAfter) {
                    this.moveY(-this.gameState.speed);
                    this.gameState.loadRowTable(0);
                    this.pendingGoto = true;
                    break;
                }
                if (blockedBefore && !blockedAfter) {
                    this.moveY(this.gameState.speed);
                    this.gameState.loadRowTable(1);
                    this.pendingGoto = true;
                    break;
                }
                if (this.pendingGoto) {
                    this.gameState.loadRowTable(3);
                    this.pendingGoto = false;
                    break;
                }
                this.moveX(this.gameState.speed);
                break;
            }
        }
    }

    void moveX(final int distance) {
        int tmpX = 0;
        int tmpY = 0;
        int tmpStep = 0;
        int length;
        int step;
        if (distance < 0) {
            length = -distance;
            step = -this.stepSize;
        }
        else {
            length = distance;
            step = this.stepSize;
        }
        // Moves in stepSize increments and tests collision after each one, so a long move stops at
        // the last free position. Any remainder is dropped: stepSize 4 and distance 10 move at
        // most 8. stepSize must not be 0.
        final int steps = length / this.stepSize;
        // A distance shorter than one step is applied whole, and undone whole if it collides.
        if (steps == 0) {
            this.gameState.spawnX += distance;
            // Mode 1 collision can run entity events, select an NPC or set the action target. Each
            // call here may therefore change game state beyond the position.
            if (this.collidesAnyMonster() || this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY)) {
                this.gameState.spawnX -= distance;
            }
        }
        else {
            for (byte k = 0; k < steps; ++k) {
                this.gameState.spawnX += step;
                // Only the last step is undone; earlier steps stay.
                if (this.collidesAnyMonster() || this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY)) {
                    this.gameState.spawnX -= step;
                    return;
                }
            }
        }
    }

    /**
     * Vertical counterpart of moveX, with the same stepping, remainder and undo rules.
     */
    void moveY(final int distance) {
        int tmpX = 0;
        int tmpY = 0;
        int tmpStep = 0;
        int length;
        int step;
        if (distance < 0) {
            length = -distance;
            step = -this.stepSize;
        }
        else {
            length = distance;
            step = this.stepSize;
        }
        final int steps = length / this.stepSize;
        if (steps == 0) {
            this.gameState.spawnY += distance;
            if (this.collidesAnyMonster() || this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY)) {
                this.gameState.spawnY -= distance;
            }
        }
        else {
            for (byte k = 0; k < steps; ++k) {
                this.gameState.spawnY += step;
                if (this.collidesAnyMonster() || this.checkCollision(1, this.gameState.spawnX, this.gameState.spawnY)) {
                    this.gameState.spawnY -= step;
                    return;
                }
            }
        }
    }

    void moveMonsterX(final int index, final int distance) {
        int tmpX = 0;
        int tmpY = 0;
        int tmpStep = 0;
        // Tests the full destination first in mode 0. If it is blocked, the actor does not move
        // and its state is left unchanged.
        if (this.checkCollision(0, this.actors[index].posX + distance, this.actors[index].posY)) {
            return;
        }
        int step;
        int length;
        if (distance < 0) {
            step = -5;
            length = -distance;
            // state holds the same direction codes as movePlayer: 0 up, 1 down, 2 left, 3 right.
            this.actors[index].undoIndex = 2;
        }
        else {
            step = 5;
            length = distance;
            this.actors[index].undoIndex = 3;
        }
        // Uses fixed 5-pixel steps and drops any remainder; for example, distance 12 moves at most
        // 10.
        final int steps = length / 5;
        if (steps == 0) {
            this.actors[index].posX += distance;
            // collidesMonster tests against the hero, so actors stop when they touch the hero.
            // pose is reset to 0 on any blocked step.
            if (this.checkCollision(0, this.actors[index].posX, this.actors[index].posY) || this.collidesMonster(index)) {
                this.actors[index].action = 0;
                this.actors[index].posX -= distance;
            }
        }
        else {
            for (int k = 0; k < steps; ++k) {
                this.actors[index].posX += step;
                if (this.checkCollision(0, this.actors[index].posX, this.actors[index].posY) || this.collidesMonster(index)) {
                    this.actors[index].action = 0;
                    this.actors[index].posX -= step;
                    // Returns with state still set to the direction, so a blocked actor keeps it.
                    return;
                }
            }
        }
        // state -1 marks a move that completed without being blocked.
        this.actors[index].undoIndex = -1;
    }

    void moveMonsterY(final int index, final int distance) {
        int tmpX = 0;
        int tmpY = 0;
        int tmpStep = 0;
        if (this.checkCollision(0, this.actors[index].posX, this.actors[index].posY + distance)) {
            return;
        }
        int step;
        int length;
        if (distance < 0) {
            step = -5;
            length = -distance;
            this.actors[index].undoIndex = 0;
        }
        else {
            step = 5;
            length = distance;
            this.actors[index].undoIndex = 1;
        }
        final int steps = length / 5;
        if (steps == 0) {
            this.actors[index].posY += distance;
            if (this.checkCollision(0, this.actors[index].posX, this.actors[index].posY) || this.collidesMonster(index)) {
                this.actors[index].action = 0;
                this.actors[index].posY -= distance;
            }
        }
        else {
            for (int k = 0; k < steps; ++k) {
                this.actors[index].posY += step;
                if (this.checkCollision(0, this.actors[index].posX, this.actors[index].posY) || this.collidesMonster(index)) {
                    this.actors[index].action = 0;
                    this.actors[index].posY -= step;
                    return;
                }
            }
        }
        this.actors[index].undoIndex = -1;
    }

    /**
     * Tests the hero's 4x2 box from (heroX - 2, heroY - 2) against the actor's band from posY -
     * halfH to posY, 2 * halfW wide.
     */
    boolean collidesMonster(final int index) {
        return this.intersects(this.gameState.spawnX - 2, this.gameState.spawnY - 2, 4, 2, this.actors[index].posX - this.actors[index].halfW, this.actors[index].posY - this.actors[index].halfH, this.actors[index].halfW * 2, (int)this.actors[index].halfH);
    }

    /**
     * Same test over all actors. Inactive actors and kind 8 never block the hero.
     */
    boolean collidesAnyMonster() {
        for (int i = 0; i < this.monsterCount; ++i) {
            if (this.actors[i].active && this.actors[i].spriteId != 8 && this.intersects(this.gameState.spawnX - 2, this.gameState.spawnY - 2, 4, 2, this.actors[i].posX - this.actors[i].halfW, this.actors[i].posY - this.actors[i].halfH, this.actors[i].halfW * 2, (int)this.actors[i].halfH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a fixed entry point for each stage, and facing is 109 only for stage 3. Stage 4 also
     * ends the intro and sets gameOver. Any other n changes only eventArg, facing and nextState2.
     */
    void setStage(final int n) {
        switch (n) {
            case 0: {
                this.eventType = 0;
                this.gameState.spawnX = 132;
                this.gameState.spawnY = 254;
                break;
            }
            case 1: {
                this.eventType = 1;
                this.gameState.spawnX = 120;
                this.gameState.spawnY = 80;
                break;
            }
            case 2: {
                this.eventType = 6;
                this.gameState.spawnX = 272;
                this.gameState.spawnY = 288;
                break;
            }
            case 3: {
                this.eventType = 0;
                this.gameState.spawnX = 108;
                this.gameState.spawnY = 130;
                break;
            }
            case 4: {
                this.eventType = 1;
                this.gameState.spawnX = 186;
                this.gameState.spawnY = 258;
                this.introActive = false;
                this.gameOver = true;
                break;
            }
        }
        this.eventArg = 0;
        if (n == 3) {
            this.gameState.pendingA = 109;
        }
        else {
            this.gameState.pendingA = 108;
        }
        this.nextState2 = 8;
    }

    /**
     * Entity columns 0 to 2 give the event type, its argument and the facing. nextState2 8 is what
     * checkCollision checks after the switch.
     */
    void applyEvent(final int n) {
        this.eventType = (byte)this.entities[n][0];
        this.eventArg = (byte)this.entities[n][1];
        this.gameState.pendingA = (byte)this.entities[n][2];
        this.gameState.phase = 0;
        this.nextState2 = 8;
    }

    /**
     * Entities in state 2 that have a progress row ([12] not -1) return to state 0. Those with
     * [12] = -1 stay in state 2.
     */
    void resetEvents() {
        for (int i = 0; i < this.buffer[0]; ++i) {
            if (this.entities[i][11] == 2 && this.entities[i][12] != -1) {
                this.entities[i][11] = 0;
            }
        }
    }

    /**
     * Unlocks state-3 entities (sets [11] to 0) once their progress mark is reached. It uses the
     * same rules, and the same fixed gate for stage 2, area 1, as checkCollision.
     */
    void updateEventStates(final byte stage, final byte area) {
        for (int i = 0; i < this.buffer[0]; ++i) {
            if (this.entities[i][11] == 3) {
                if (stage == 2 && area == 1) {
                    if ((this.mainQuestState[0][0] == 5 && this.mainQuestState[0][1] >= 2 || this.mainQuestState[0][0] > 5) && this.mainQuestState[1][0] >= 2) {
                        this.entities[i][11] = 0;
                    }
                }
                else if (this.mainQuestState[this.entities[i][12]][0] > this.entities[i][13]) {
                    this.entities[i][11] = 0;
                }
                else if (this.mainQuestState[this.entities[i][12]][0] == this.entities[i][13] && this.mainQuestState[this.entities[i][12]][1] >= this.entities[i][14]) {
                    this.entities[i][11] = 0;
                }
            }
        }
    }

    /**
     * Tests a 4x4 probe centred on (n, n2). Mode 0 is for actors and mode 1 is for the hero. Only
     * the hero can trigger entities, select NPC boxes or pick a target. The checks run in a fixed
     * order: entities, then NPC boxes, then objects, then tiles. The first hit returns true.
     */
    boolean checkCollision(final int mode, final int n, final int n2) {
        if (this.buffer[0] > 0) {
            for (int i = 0; i < this.buffer[0]; ++i) {
                // Any entity overlap blocks in both modes, even when the entity triggers nothing.
                if (this.intersects(n - 2, n2 - 2, 4, 4, this.entities[i][7], this.entities[i][8], this.entities[i][9], this.entities[i][10])) {
                    // The entity acts only if [15] is 0. For state [11], 0 acts at once, 1 and 3
                    // are gated by progress, and any other value only blocks.
                    if (mode > 0 && this.entities[i][15] == 0) {
                        switch (this.entities[i][11]) {
                            case 0: {
                                this.applyEvent(i);
                                break;
                            }
                            case 1: {
                                // Progress row [12] is compared as the pair (major [0], minor [1])
                                // against ([13], [14]). Past the mark, the event runs. Exactly on
                                // it, a confirm dialog opens and battleIndex holds the entity.
                                // Before it, the locked message shows.
                                if (this.mainQuestState[this.entities[i][12]][0] > this.entities[i][13]) {
                                    this.applyEvent(i);
                                }
                                else if (this.mainQuestState[this.entities[i][12]][0] == this.entities[i][13]) {
                                    if (this.mainQuestState[this.entities[i][12]][1] == this.entities[i][14]) {
                                        this.battleIndex = i;
                                        this.dialogLines = new String[] { TEXTS[46], TEXTS[47] };
                                        this.choiceIndex = 0;
                                        this.showDialog = true;
                                        this.dialogOpen = true;
                                        this.alertShown = false;
                                    }
                                    else if (this.mainQuestState[this.entities[i][12]][1] > this.entities[i][14]) {
                                        this.applyEvent(i);
                                    }
                                    else {
                                        this.messages = new String[] { TEXTS[48], TEXTS[49] };
                                        this.alertShown = true;
                                        this.dialogOpen = true;
                                    }
                                }
                                else {
                                    this.messages = new String[] { TEXTS[48], TEXTS[49] };
                                    this.alertShown = true;
                                    this.dialogOpen = true;
                                }
                                break;
                            }
                            case 3: {
                                // Stage 2, sub-stage 1 uses a fixed gate instead of the entity's
                                // own: progress[0] must be at least (5, 2) and progress[1][0] at
                                // least 2. This must match the same test in updateEventStates.
                                if (this.gameState.focusIndex == 2 && this.gameState.levelId == 1) {
                                    if ((this.mainQuestState[0][0] == 5 && this.mainQuestState[0][1] >= 2 || this.mainQuestState[0][0] > 5) && this.mainQuestState[1][0] >= 2) {
                                        this.applyEvent(i);
                                    }
                                    else {
                                        this.messages = new String[] { TEXTS[48], TEXTS[49] };
                                        this.alertShown = true;
                                        this.dialogOpen = true;
                                    }
                                }
                                else if (this.mainQuestState[this.entities[i][12]][0] > this.entities[i][13]) {
                                    this.applyEvent(i);
                                }
                                else if (this.mainQuestState[this.entities[i][12]][0] == this.entities[i][13] && this.mainQuestState[this.entities[i][12]][1] >= this.entities[i][14]) {
                                    this.applyEvent(i);
                                }
                                else {
                                    this.messages = new String[] { TEXTS[48], TEXTS[49] };
                                    this.alertShown = true;
                                    this.dialogOpen = true;
                                }
                                break;
                            }
                        }
                        // Skipped when nextState2 is 8, which applyEvent sets. Otherwise busy
                        // is cleared before loadStage runs.
                        if (this.nextState2 != 8) {
                            this.gameState.busy = false;
                            this.gameState.loadStage(this.gameState.pendingB);
                        }
                    }
                    return true;
                }
            }
        }
        if (mode == 1) {
            if (this.buffer[9] > 0) {
                for (int i = 0; i < this.buffer[9]; ++i) {
                    // NPCs whose [8] is 1 are skipped. The box is 20x20 and starts at (x - 10, y -
                    // 15).
                    if (this.blockTable[i][8] == 0 && this.intersects(n - 2, n2 - 2, 4, 4, this.blockTable[i][1] - 10, this.blockTable[i][2] - 15, 20, 20)) {
                        this.currentSlot = i;
                        this.selectedItem = this.blockTable[i][0];
                        return true;
                    }
                }
            }
            // The hero touched no NPC, so the selection and the pending battle dialog are cleared.
            // An entity hit returns earlier and keeps them.
            this.battleIndex = -1;
            this.selectedItem = -1;
        }
        for (int i = 0; i < this.buffer[5]; ++i) {
            // Objects of kind 2, or with [7] at 0, do not block.
            if (this.eventData[i][0] != 2 && this.eventData[i][7] > 0 && this.intersects(n - 2, n2 - 2, 4, 4, this.eventData[i][1] - 8, this.eventData[i][2] - 16, this.eventData[i][3], this.eventData[i][4])) {
                // When actionState is at least 1, a touched object of kind 5 or more becomes the
                // action target. Touching any other object leaves the previous target in place.
                if (mode == 1 && this.actionState >= 1 && this.eventData[i][0] >= 5) {
                    this.lastSelected = (byte)i;
                    this.targetId = (byte)this.eventData[i][0];
                }
                return true;
            }
        }
        // Reached only when no object was touched, so the target is cleared.
        if (mode == 1) {
            this.lastSelected = -1;
            this.targetId = -1;
        }
        int n3 = n >> 4;
        int n4 = n2 >> 4;

        // Positions off the map read the nearest edge tile instead of indexing out of range.
        if (n3 < 0) {
            n3 = 0;
        }
        else if (n3 >= this.mapCols) {
            n3 = this.mapCols - 1;
        }
        if (n4 < 0) {
            n4 = 0;
        }
        else if (n4 >= this.mapRows) {
            n4 = this.mapRows - 1;
        }
        return this.isBlockingTile(this.groundMap[n4][n3]);
    }

    /**
     * Blocking tile ids are inclusive ranges chosen by stageId. -1 blocks everywhere, and a
     * stageId with no case blocks only -1.
     */
    boolean isBlockingTile(final byte b) {
        boolean b2 = false;
        if (b == -1) {
            return true;
        }
        switch (this.gameState.focusIndex) {
            case 0:
            case 1: {
                if (b >= 17 && b <= 48) {
                    b2 = true;
                    break;
                }
                break;
            }
            case 2: {
                if ((b >= 15 && b <= 22) || (b >= 24 && b <= 29)) {
                    b2 = true;
                    break;
                }
                break;
            }
            case 5: {
                if ((b >= 17 && b <= 56) || b == 12) {
                    b2 = true;
                    break;
                }
                break;
            }
            case 3: {
                if (b >= 11 && b <= 50) {
                    b2 = true;
                    break;
                }
                break;
            }
            case 4: {
                if (b >= 23 && b <= 64) {
                    b2 = true;
                    break;
                }
                break;
            }
            case 6: {
                if (b >= 12 && b <= 29) {
                    b2 = true;
                    break;
                }
                break;
            }
            case 7: {
                if (b >= 9 && b <= 33) {
                    b2 = true;
                    break;
                }
                break;
            }
            // Stage 8 reuses the ranges of stages 4, 5 and 6 through subStage 0, 1 and 2. Keep
            // them in step when editing those cases.
            case 8: {
                switch (this.gameState.levelId) {
                    case 0: {
                        if (b >= 23 && b <= 64) {
                            b2 = true;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if ((b >= 17 && b <= 56) || b == 12) {
                            b2 = true;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (b >= 12 && b <= 29) {
                            b2 = true;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return b2;
    }

    void saveCursor() {
        this.cursorX2 = this.gameState.spawnX;
        this.cursorY = this.gameState.spawnY;
    }
}
