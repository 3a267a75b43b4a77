import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable //游戏UI类
{
    Battle gameState;
    Animation player;

    int screenWidth;
    int screenHeight;
    int halfWidth;
    int halfHeight;
    int quarterHeight;
    int panelWidth;
    int viewBottom;
    int bottomBarHeight;
    int arrowOffset;
    int counter5;
    int cellX;
    int cellY;
    int frameCount;
    int actorIndex;
    String[] messages;
    byte[][] mapData;
    byte screenClass;
    int hudX;
    short[][] skillCosts;
    byte[][] classStats;
    byte[][] weaponStats;
    int keyCode;
    int spareX;
    int mapHeight;
    int depth;
    byte cheatFlag;
    byte flag;
    byte[] frameData;
    Image[] spriteImages;
    boolean hidden;
    Image background2;
    Image bgImage2;
    byte cursorByte;
    byte gameStateFlag;
    Image[] frames;
    Image[] effectFrames2;
    Image[] extraImages;
    byte[] effectTableG;
    int lineHeight;
    int actorCount;
    Image shadowImage;
    byte[][] groundMap;
    int actionTimer;
    int mapCols;
    int mapRows;
    int[][] entities;
    byte[] buffer;
    int counter;
    Image[] cornerImages;
    int lastTick;
    int newMenuState;
    int menuState;
    boolean menuChanged;
    boolean needsRedraw;
    byte exitCode;
    byte[][] layoutGrid;
    byte pairCount;
    byte[][] pairTable;
    Image[] miniImages;
    String status;
    int stage2;
    int difficulty;
    int statusBoxX;
    int statusBoxY;
    int quickBarX;
    int quickBarY;
    int menuBoxX;
    int menuBoxY;
    int skillBoxX;
    int skillBoxY;
    int animFrame2;
    Image[] bgTiles;
    Image[] flagImages;
    Image[] icons;
    Image[] bodyImages2;
    Image[] ornamentImages;
    Image[][] effectFrames;
    Image[] effectSprites;
    byte burstStage;
    byte attackState;

    void handleKeyPress()
    {
        // negative values are device-specific key codes
        switch (keyCode) {
            case KEY_NUM6:
            case -4:
                // exitCode wraps within 0..1, so left and right both toggle between the two map
                // views.
                if (gameState.focusIndex != 8) {
                    exitCode++;
                    if (exitCode > 1) exitCode = 0;
                }
                break;
            case KEY_NUM4:
            case -3:
                if (gameState.focusIndex != 8) {
                    exitCode--;
                    if (exitCode < 0) exitCode = 1;
                }
                break;
            case KEY_NUM0:
            case -7:
                // Clearing needsRedraw is the only effect of this key.
                needsRedraw = false;
                break;
        }
    }

    void paintView(Graphics g)
    {
        int originX = 0, originY = 0;
        // Tiles the whole screen with a 10 px background image. Anchor 20 is TOP|LEFT.
        for (int y = 0; y < screenHeight; y += 10) {
            for (int x = 0; x < screenWidth; x += 10) {
                g.drawImage(bgTiles[14], x, y, 20);
            }
        }
        switch (exitCode) {
            case 0:
                int cellSize, startX, startY;
                if (screenWidth < 150) {
                    // Each cell is 2 px, so subtracting mapCols centres the 2*mapCols-wide grid.
                    startX = halfWidth - mapCols;
                    startY = halfHeight - mapRows;
                    cellSize = 2;
                } else {
                    // Integer halving first. For example, mapCols 15 gives 7*3 = 21, not the exact
                    // 22.5, so odd sizes sit up to 1.5 px off centre.
                    startX = halfWidth - (mapCols / 2 * 3);
                    startY = halfHeight - (mapRows / 2 * 3);
                    cellSize = 3;
                }
                g.setColor(0);
                // The black fill extends 1 px beyond the grid on every side to form a border.
                g.fillRect(startX - 1, startY - 1, mapCols * cellSize + 2, mapRows * cellSize + 2);
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        // Captures the player's cell for the red marker. If the player is off the
                        // map, the marker stays at 0,0.
                        if (gameState.tileX == col && gameState.tileY == row) {
                            originX = startX + col * cellSize;
                            originY = startY + row * cellSize;
                        }
                        if (isBlockingTile(groundMap[row][col])) {
                            g.setColor(0);
                        } else {
                            g.setColor(0x666666);
                        }
                        g.fillRect(startX + col * cellSize, startY + row * cellSize, cellSize, cellSize);
                    }
                }
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        // buffer[0] is the entity count. An entity's column is at index 4 and its
                        // row at index 5.
                        for (int entityIdx = 0; entityIdx < buffer[0]; entityIdx++) {
                            if (row == entities[entityIdx][5] && col == entities[entityIdx][4]) {
                                g.setColor(0xFF00);
                                // Index 3 of 0 draws a three-cell horizontal span centred on the
                                // entity. Any other value draws a vertical one.
                                if (entities[entityIdx][3] == 0) {
                                    g.fillRect(startX + col * cellSize - cellSize, startY + row * cellSize, cellSize + cellSize * 2, cellSize);
                                } else {
                                    g.fillRect(startX + col * cellSize, startY + row * cellSize - cellSize, cellSize, cellSize + cellSize * 2);
                                }
                            }
                        }
                    }
                }
                if (counter5 != 0) {
                    g.setColor(0xFF0000);
                    g.fillRect(originX - 1, originY - 1, cellSize + 2, cellSize + 2);
                }
                break;
            default:
                int mapOffsetX = halfWidth - 35;
                int mapOffsetY = halfHeight - 35;
                g.setColor(0);
                g.fillRect(mapOffsetX, mapOffsetY, lineHeight * 5, lineHeight * 5);
                int worldCounter2 = 0;

                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 5; col++) {
                        // A value of -1 marks an empty cell. Any other value indexes miniImages.
                        if (layoutGrid[row][col] != -1) {
                            // Columns step a fixed 14 px while rows step lineHeight. The backing
                            // fill is square only when lineHeight is 14.
                            cellX = mapOffsetX + col * 14;
                            cellY = mapOffsetY + row * lineHeight;

                            g.drawImage(miniImages[layoutGrid[row][col]], cellX, cellY, 20);
                            // pairTable is indexed by a counter that advances only on occupied
                            // cells, so its entries follow the row-major order of the non -1 cells
                            // in layoutGrid, and it needs at least that many entries.
                            if (gameState.focusIndex == pairTable[worldCounter2][0] && gameState.levelId == pairTable[worldCounter2][1] && counter5 != 0) {

                                fillRectColor(cellX + 2, cellY + 2, 10, 10, 0xFF0000, g);
                            }
                            worldCounter2++;
                        }
                    }
                }
                break;
        }
        g.setColor(0);
        g.fillRoundRect(halfWidth - 60, 5, 120, 21, 7, 7);
        g.setColor(0xFFFF00);
        // Arrows are hidden in world 8, matching handleKeyPress, which locks exitCode there.
        if (gameState.focusIndex != 8) {
            g.drawString("<<", halfWidth - 60 - arrowOffset, 8, Graphics.TOP | Graphics.LEFT);
            g.drawString(">>", halfWidth + 60 + arrowOffset, 8, Graphics.TOP | Graphics.RIGHT);
        }
        g.setColor(0xffffff);
        g.drawString(status, halfWidth, 8, Graphics.TOP | Graphics.HCENTER);
    }

    void levelUp(int type)
    {

        attackState = 0;
        gameState.points++;
        gameState.skillPoints++;
        gameState.statPoints += 3;
        // Type 0 carries the surplus experience over. Any other type discards it.
        if (type == 0) {
            gameState.adjustX = gameState.adjustX - gameState.spread;
        } else {
            gameState.adjustX = 0;
        }
        // Next threshold is 9*level^2 + 15. Reaching level 2 needs 51, level 3 needs 96.
        gameState.spread = (gameState.points * gameState.points) * 9 + 15;
        gameState.energy = gameState.maxEnergy;
        gameState.rage = gameState.maxRage;
        gameState.extra = gameState.lives;
        if (gameState.points == 2) {
            showTip(19, 9);
        }
        cheatFlag = 42;
    }

    void initPlayer()
    {
        attackState = -1;
        burstStage = -1;
        gameState = new Battle();
        gameState.points = 1 + difficulty;

        // Every starting stat scales with difficulty. For example, difficulty 1 starts at level 2
        // with 3000 gold.
        gameState.attackBonus = 0 + difficulty * 3000;
        gameState.skillPoints = 0 + difficulty;
        gameState.statPoints = 0 + difficulty;
        gameState.hpInit = (5 + difficulty) + 10;
        gameState.atkInit = 5 + difficulty;
        gameState.defInit = 5 + difficulty;
        gameState.spdInit = 5 + difficulty;
        gameState.magInit = 5 + difficulty;

        // recalcStats must run before hp, mp and sp are filled, because it sets the maxima.
        recalcStats();
        gameState.energy = gameState.maxEnergy;
        gameState.rage = gameState.maxRage;
        gameState.extra = gameState.lives;
        // At level 1 this gives 24.
        gameState.spread = (gameState.points * gameState.points) * 9 + 15;
        gameState.adjustX = 0;

        gameState.slots[9].areaX = 8;
        gameState.slots[9].state = 5;

        initEffectTypeA(gameState.slots, 9, 0);

        gameState.originX = halfWidth;
        gameState.originY = halfHeight;

        gameState.timer = 0;
    }

    void recalcStats()
    {
        // Each recalculation restarts from the init stats, so repeated calls never stack bonuses.
        gameState.hpBase = gameState.hpInit;
        gameState.atkBase = gameState.atkInit;
        gameState.defBase = gameState.defInit;
        gameState.spdBase = gameState.spdInit;
        gameState.magBase = gameState.magInit;
        int itemAttrCount;
        int slot;
        for (slot = 0; slot < 4; slot++) {
            if (gameState.slots[slot].areaX != -1) {
                itemAttrCount = gameState.slots[slot].regionIndex;
                for (int k = 0; k < itemAttrCount; k++) {
                    switch (gameState.slots[slot].items[k]) {
                        case 21:
                            // Each effect point is worth 5 plus a flat 5. For example, a value of
                            // 2 adds 15.
                            gameState.hpBase += gameState.slots[slot].itemRanges[k] * 5 + 5;
                            break;
                        case 22:
                            gameState.atkBase += gameState.slots[slot].itemRanges[k] * 5 + 5;
                            break;
                        case 23:
                            gameState.defBase += gameState.slots[slot].itemRanges[k] * 5 + 5;
                            break;
                        case 24:
                            gameState.spdBase += gameState.slots[slot].itemRanges[k] * 5 + 5;
                            break;
                        case 25:
                            gameState.magBase += gameState.slots[slot].itemRanges[k] * 5 + 5;
                            break;
                    }
                }
            }
            // This is applied for slots 0-3 whether or not the slot holds an item.
            switch (gameState.slots[slot].offsetX) {
                case 0:
                    gameState.hpBase += gameState.slots[slot].offsetY;
                    break;
                case 1:
                    gameState.atkBase += gameState.slots[slot].offsetY;
                    break;
                case 2:
                    gameState.defBase += gameState.slots[slot].offsetY;
                    break;
                case 3:
                    gameState.spdBase += gameState.slots[slot].offsetY;
                    break;
                case 4:
                    gameState.magBase += gameState.slots[slot].offsetY;
                    break;
            }
        }
        gameState.eliteBase = gameState.hpBase * 4;

        // The added amount is a percentage: statBonus[1][2] * weaponStats[1][1] percent,
        // truncated. For example, a pool of 80 at 10% becomes 88. mpPool uses the same percentage.
        gameState.eliteBase += (gameState.eliteBase * (gameState.rowGrid[1][2] * weaponStats[1][1])) / 100;

        gameState.baseN = gameState.magBase * 4;
        gameState.baseN += (gameState.baseN * (gameState.rowGrid[1][2] * weaponStats[1][1])) / 100;

        gameState.hitBonus = gameState.defBase * 1;
        gameState.accuracy = ((gameState.atkBase + 3) / 8 + 4 + gameState.rowGrid[0][3] * weaponStats[0][2]);
        gameState.armor = (gameState.atkBase / 8 + 10) + gameState.rowGrid[2][1] * 2;
        gameState.maxEnergy = (gameState.defBase * 20 + 50) + gameState.rowGrid[0][1] * weaponStats[0][0];
        gameState.lives = 200;
        gameState.maxRage = (gameState.spdBase * 10 + 50) + gameState.rowGrid[3][1] * weaponStats[3][0];
        gameState.speed = gameState.spdBase / 8 + 2 + gameState.rowGrid[3][2] * weaponStats[3][1];
        // hp and mp are clamped to the new maxima. sp is not clamped; maxSp is fixed at 200.
        if (gameState.energy > gameState.maxEnergy) {
            gameState.energy = gameState.maxEnergy;
        }
        if (gameState.rage > gameState.maxRage) {
            gameState.rage = gameState.maxRage;
        }
        // Slot extras are added after the maxima are computed, so they change pools, defense,
        // accuracy and evasion but never maxHp or maxMp.
        if (gameState.slots[0].areaX != -1) {
            gameState.eliteBase += gameState.slots[0].steps;
        }
        if (gameState.slots[1].areaX != -1) {
            gameState.baseN += gameState.slots[1].steps;
        }
        if (gameState.slots[2].areaX != -1) {
            gameState.hitBonus += gameState.slots[2].steps;
        }
        if (gameState.slots[3].areaX != -1) {
            gameState.hitBonus += gameState.slots[3].steps;
        }
        if (gameState.slots[4].areaX != -1) {
            gameState.accuracy += gameState.slots[4].steps;
        }
        if (gameState.slots[5].areaX != -1) {
            gameState.armor += gameState.slots[5].steps;
        }
        if (gameState.slots[6].areaX != -1) {
            gameState.baseN += gameState.slots[6].steps;
        }
        // Levels 0-2 give 12 and levels 3-5 give 15. Any other level leaves attack and reach as
        // they were, so buffs[0] would then halve the previous value again.
        setCapacity(gameState.rowGrid[0][2] * weaponStats[0][1]);
        // This must run after setCapacity, which overwrites attack. For example, 15 halves to 7
        // under integer division.
        if (gameState.groupState[0] > 0) {
            gameState.attack /= 2;
        }
        if (gameState.doubled) {
            if (gameState.tierBase[2][2] > 0) {
                // frameCount serves here as a scratch value for the shielded stats passed to the
                // animation.
                frameCount = gameState.baseN + gameState.baseN * classStats[2][1] * gameState.tierBase[2][2] / 100;
            } else {
                frameCount = gameState.baseN;
            }
            player.setupStats(frameCount, gameState.hitBonus, gameState.maxEnergy);
        }
    }

    void setCapacity(int level)
    {
        switch (level) {
            case 0:
            case 1:
            case 2:
                gameState.attack = gameState.reach = 12;
                break;
            case 3:
            case 4:
            case 5:
                gameState.attack = gameState.reach = 15;
                break;
        }
    }

    void loadCharacterImages()
    {
        try {

            icons = new Image[34];
            bodyImages2 = new Image[47];
            loadImages("H_Leg/H_Leg", icons, icons.length);
            loadImages("H_Body/H_Body", bodyImages2, bodyImages2.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void reserved()
    {
    }

    void loadEffectImages()
    {
        try {
            effectFrames = (Image[][]) null;
            switch (gameState.level) {
                case 0:
                    effectFrames = new Image[1][76];
                    loadImages("H_Ef0/H_Ef0", effectFrames[0], effectFrames[0].length);
                    break;
                case 1:
                    effectFrames = new Image[1][8];
                    effectSprites = new Image[5];
                    loadImages("H_Ef1/H_Ef1", effectFrames[0], effectFrames[0].length);
                    // Skill level 1, 2 or 3 selects offset 0, 2 or 4. Any other level loads
                    // nothing here, leaving those sprites unset.
                    switch (gameState.tierBase[0][0]) {
                        case 1:
                            loadImageSet("H_Ef1/0", 0, 2, effectSprites, 0);
                            break;
                        case 2:
                            loadImageSet("H_Ef1/0", 2, 2, effectSprites, 0);
                            break;
                        case 3:
                            loadImageSet("H_Ef1/0", 4, 2, effectSprites, 0);
                            break;
                    }
                    loadImageSet("H_Ef1/0", 6, 3, effectSprites, 2);
                    break;
            }
            // This lies inside the same try block, so an exception while loading effects also
            // skips the weapon images.
            loadWeaponImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadWeaponImages()
    {
        try {
            ornamentImages = (Image[]) null;
            switch (gameState.level) {
                case 0:
                    ornamentImages = new Image[10];
                    break;
                case 1:
                    ornamentImages = new Image[14];
                    break;
            }
            // Builds a path such as "wp1/3" for weaponType 1 when that slot's spriteIndex is 3.
            loadImages(new StringBuffer().append("wp").append(gameState.level).append("/").append(gameState.slots[gameState.level].resource).toString(), ornamentImages, ornamentImages.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void paintMonster(Graphics g)
    {

        if (!gameState.active) return;
        actorIndex = player.current;
        // Anchor 33 is BOTTOM|HCENTER, so baseX/baseY is the actor's foot point.
        g.drawImage(shadowImage, player.baseX, player.baseY + 2, 33); // 绘制角色阴影

        g.drawImage(frames[player.frameSet[actorIndex]], player.baseX + player.colorsR[actorIndex], player.baseY + player.colorsG[actorIndex], 33);
        if (player.looping && player.frameC[actorIndex] != -1) {
            g.drawImage(effectFrames2[player.frameC[actorIndex]], player.baseX + player.colorsR[actorIndex] + player.frameB[actorIndex], player.baseY + player.colorsG[actorIndex] + player.frameA[actorIndex], 20);
        }

        if (player.blinking) {
            player.blinkTimer++;
            // The two tests together mean blinkTimer <= 1. Blinking therefore ends once the timer
            // reaches 2, and the timer is reset for the next blink.
            if (player.blinkTimer == 1 || player.blinkTimer <= 1) {

            } else {
                player.blinkTimer = 0;
                player.blinking = false;
            }
        }
        if (player.damageTimer > 0) {
            // The number rises by a per-tick offset taken from mapData[0]. Because the timer
            // counts down, mapData[0] must be at least as long as the timer's starting value.
            drawNumber(cornerImages[0], player.damageValue, player.baseX, player.baseY - player.spawnTime - mapData[0][player.damageTimer - 1], 9, 15, 1, g); // 绘制受到的攻击显示
            --player.damageTimer;
        }
        if (player.healTimer > 0) {
            g.drawImage(cornerImages[4], player.baseX, player.baseY - player.spawnTime - mapData[0][player.healTimer - 1], 17);
            --player.healTimer;
        }
        // 绘制角色血条
        cellY = player.baseY - player.spawnTime;
        g.setColor(0xff0000);
        // A red full-width strip sits under drawBar, so the unfilled part of the bar shows red.
        g.fillRect(player.baseX - 15, cellY, 30, 2);
        drawBar(player.mp, player.hp, player.baseX - 15, cellY, 30, 2, 0, g);
    }

    void paintItem(int idx, Graphics g)
    {
        frameCount = gameState.effects[idx].frame;
        // Flipped variants sit two indices after the unflipped frame.
        if (gameState.effects[idx].flipped != 0) frameCount += 2;
        g.drawImage(effectSprites[frameCount], gameState.effects[idx].screenX, gameState.effects[idx].screenY, 33);
    }

    void paintMessage(Graphics g)
    {
        if (!hidden && lastTick > 0) {
            int halfHeight = lineHeight;
            int originX = 0;
            int originY = quarterHeight;
            // On the final tick the bar shrinks to a 12 px strip and no text is drawn, giving a
            // closing frame.
            if (lastTick < 2) {
                halfHeight = 6;
            }
            // Three nested fills, each 1 px smaller per edge, draw a two-tone border around a
            // black band.
            int barHeight = halfHeight << 1;
            g.setColor(0x241F18);
            g.fillRect(originX, originY - halfHeight, screenWidth, barHeight);
            g.setColor(0xB3A46F);
            g.fillRect(originX, originY - halfHeight + 1, screenWidth, barHeight - 2);
            g.setColor(0);
            g.fillRect(originX, originY - halfHeight + 2, screenWidth, barHeight - 4);
            if (lastTick >= 2) {
                g.setColor(0xffffff);
                g.drawString(status, halfWidth, originY - 7, 17);
            }
            // This counts down from the 10 set in refreshStatus, so the banner lasts that many
            // paints.
            lastTick--;
        }
    }

    void paintHud(Graphics g)
    {
        switch (screenClass) {
            case 0:
                // 绘制经验值
                g.setColor(0x92FFFF);
                g.fillRect(23, screenHeight - 4, 95, 2);
                drawBar(gameState.spread, gameState.adjustX, 23, screenHeight - 4, 95, 2, 0, g);
                break;

            case 1:
                g.setColor(0x92FFFF);
                g.fillRect(5, screenHeight - 5, screenWidth - 10, 2);
                drawBar(gameState.spread, gameState.adjustX, 5, screenHeight - 5, screenWidth - 10, 2, 0, g);
                break;
            case 2:
                fillRectColor(0, viewBottom - 2, screenWidth, 34, 0, g);
                g.setColor(0x949254);
                g.fillRoundRect(hudX + 1, viewBottom + 1 - 2, 78, bottomBarHeight - 2 + 2, 5, 5);
                g.fillRoundRect(hudX + 81, viewBottom + 1 - 2, 158, bottomBarHeight - 2 + 2, 5, 5);
                g.setColor(0x1A1803);
                g.fillRoundRect(hudX + 2, viewBottom + 2 - 2, 76, bottomBarHeight - 4 + 2, 5, 5);
                g.fillRoundRect(hudX + 82, viewBottom + 2 - 2, 156, bottomBarHeight - 4 + 2, 5, 5);
                g.setColor(0x342E24);
                g.fillRoundRect(hudX + 3, viewBottom + 3 - 2, 74, bottomBarHeight - 6 + 2, 5, 5);
                g.fillRoundRect(hudX + 83, viewBottom + 3 - 2, 154, bottomBarHeight - 6 + 2, 5, 5);
                switch (gameState.level) {
                    case 1:
                        drawNumber(bgTiles[13], gameState.rage, hudX + 95, screenHeight - 20, 4, 5, 2, g);
                        break;
                }
                // 绘制经验值
                g.setColor(0x92FFFF);
                g.fillRect(hudX + 108, screenHeight - 8, 127, 2);
                drawBar(gameState.spread, gameState.adjustX, hudX + 108, screenHeight - 8, 127, 2, 0, g);
                g.drawImage(bgTiles[15], hudX + 56, screenHeight - 13, 20);
                break;
        }
        // 绘制状态条
        g.drawImage(bgTiles[0], hudX + statusBoxX, statusBoxY, 20);
        g.drawImage(bgTiles[1], hudX + statusBoxX + 25, statusBoxY + 2, 20);
        g.drawImage(bgTiles[5 + gameState.level], hudX + statusBoxX + 5, statusBoxY + 5, 20);
        g.drawImage(bgTiles[2 + gameState.level], hudX + statusBoxX + 25, statusBoxY + 10, 20);
        drawBar(gameState.maxEnergy, gameState.energy, hudX + statusBoxX + 25, statusBoxY + 4, 45, 3, 0, g);
        // Weapon type 0 shows sp on the main bar and mp on the thin one. Type 1 swaps them.
        switch (gameState.level) {
            case 0:
                drawBar(gameState.lives, gameState.extra, hudX + statusBoxX + 25, statusBoxY + 10, 45, 3, 0, g);

                g.setColor(0x6DDBFF);
                g.fillRect(hudX + statusBoxX + 25, statusBoxY + 16, 25, 1);
                drawBar(gameState.maxRage, gameState.rage, hudX + statusBoxX + 25, statusBoxY + 16, 25, 1, 0, g);
                break;

            case 1:
                drawBar(gameState.maxRage, gameState.rage, hudX + statusBoxX + 25, statusBoxY + 10, 45, 3, 0, g);
                g.setColor(0xff0000);
                g.fillRect(hudX + statusBoxX + 25, statusBoxY + 16, 25, 1);
                drawBar(gameState.lives, gameState.extra, hudX + statusBoxX + 25, statusBoxY + 16, 25, 1, 0, g);
                break;
        }
        for (int slot = 0; slot < 3; slot++) {
            g.drawImage(bgTiles[4], hudX + quickBarX + slot * 22, quickBarY, 20);
            // Type 0 uses flag images 0-2 and ammo entries 0-2. Type 1 uses images 3-5 and entries
            // 3-5.
            switch (gameState.level) {
                case 0:
                    if (gameState.tiers[slot][0] > 0) {
                        g.drawImage(flagImages[slot], hudX + quickBarX + slot * 22 + 3, quickBarY + 3, 20);
                        if (gameState.rowTable[0][slot] > 0) {
                            drawNumber(bgTiles[12], gameState.rowTable[0][slot], hudX + quickBarX + slot * 22 + 8, quickBarY + 6, 7, 9, 1, g);
                        }
                    }
                    break;

                case 1:
                    if (gameState.tierBase[slot][0] > 0) {
                        g.drawImage(flagImages[slot + 3], hudX + quickBarX + slot * 22 + 3, quickBarY + 3, 20);
                        if (gameState.rowTable[0][slot + 3] > 0) {
                            drawNumber(bgTiles[12], gameState.rowTable[0][slot + 3], hudX + quickBarX + slot * 22 + 8, quickBarY + 6, 7, 9, 1, g);
                        }
                    }
                    break;
            }
            // The slot frame is drawn last so it overlays the icon and count.
            g.drawImage(bgTiles[7 + slot], hudX + quickBarX + slot * 22, quickBarY, 20);
        }
        // 绘制玩家等级
        g.setColor(0xC4BA9C);
        g.fillRect(hudX + skillBoxX, skillBoxY - 2 - 5, 30, 16);
        g.setColor(0x7A6043);
        g.fillRect(hudX + skillBoxX + 1, skillBoxY - 1 - 5, 28, 14);
        g.drawImage(flagImages[6], hudX + skillBoxX + 16, skillBoxY - 5, 20);
        drawNumber(bgTiles[13], gameState.points, hudX + skillBoxX + 13, skillBoxY - 1, 4, 5, 2, g);

        for (int slot = 0; slot < 2; slot++) {
            g.drawImage(bgTiles[4], hudX + menuBoxX + slot * 22, menuBoxY, 20);
            g.drawImage(bgTiles[10 + slot], hudX + menuBoxX + slot * 22, menuBoxY, 20);
        }
        // Quick slots 7 and 8 are shown only when they hold an item.
        if (gameState.slots[7].areaX != -1) {
            drawItemIcon(gameState.slots[7].areaX, gameState.slots[7].resource, hudX + menuBoxX + 4, menuBoxY + 4, g);

            drawNumber(bgTiles[13], gameState.slots[7].state, hudX + menuBoxX + 14, menuBoxY + 3, 4, 5, 2, g);
        }
        if (gameState.slots[8].areaX != -1) {
            drawItemIcon(gameState.slots[8].areaX, gameState.slots[8].resource, hudX + menuBoxX + 21, menuBoxY + 4, g);
            drawNumber(bgTiles[13], gameState.slots[8].state, hudX + menuBoxX + 31, menuBoxY + 3, 4, 5, 2, g);
        }
    }

    String getStageLabel(int worldId, int levelId)
    {
        String[] texts;
        // This also catches negative ids. A worldId above 8 leaves stage2 at its previous value.
        if (worldId <= 2) {
            stage2 = worldId;
        } else if (worldId == 3) {
            if (levelId <= 5) {
                stage2 = 3;
            } else {
                stage2 = 4;
            }
        } else if (worldId == 4) {
            if (levelId <= 5) {
                stage2 = 5;
            } else if (levelId >= 6 && levelId <= 10) {
                stage2 = 6;
            } else if (levelId >= 11 && levelId <= 14) {
                stage2 = 11;
            } else {
                stage2 = 10;
            }
        } else if (worldId == 5) {
            if (levelId < 10) {
                stage2 = 7;
            } else {
                stage2 = 8;
            }
        } else if (worldId == 6) {
            if (levelId == 0) {
                stage2 = 12;
            } else {
                stage2 = 9;
            }
        } else if (worldId == 7) {
            stage2 = 10;
        } else if (worldId == 8) {
            // World 8 stages continue from 13 upward by levelId.
            stage2 = 13 + levelId;
        }
        newMenuState = stage2;
        // The banner is flagged only when the mapped stage differs from the last one, so moving
        // between levels of one stage shows no banner.
        if (newMenuState != menuState) {
            menuState = newMenuState;
            menuChanged = true;
        }
        texts = new String[1];
        loadStringData("m", stage2, 1, texts, 0);
        return texts[0];
    }

    void resetMenu()
    {
        menuChanged = false;
        lastTick = 0;
        // Setting both to -1 guarantees the next getStageLabel call registers a change, so the
        // banner appears after a reset.
        newMenuState = menuState = -1;
    }

    void refreshStatus()
    {
        status = getStageLabel(gameState.focusIndex, gameState.levelId);
        // World 8 loads no layout and shows no banner.
        if (gameState.focusIndex != 8) {
            loadLayout();
            if (menuChanged) {
                lastTick = 10;
                menuChanged = false;
            }
        }
    }

    void loadLayout()
    {
        try {
            // Stage 12 reuses layout 9. The label was already loaded with 12, so world 6 level 0
            // keeps its own name. The stage2 field is left at 9 afterwards.
            if (stage2 == 12) {
                stage2 = 9;
            }
            InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/dat/m/").append(stage2).append(".dat").toString());
            byte[] bytes = new byte[3];
            // The file holds 2 leading bytes that are skipped, then 25 grid bytes row by row, then
            // one count byte, then count (world, level) pairs.
            inputStream.read(bytes, 0, 2);
            layoutGrid = new byte[5][5];
            for (int i = 0; i < 5; i++) inputStream.read(layoutGrid[i], 0, 5);
            inputStream.read(bytes, 0, 1);
            pairCount = bytes[0];
            pairTable = new byte[pairCount][2];
            for (int i = 0; i < pairCount; i++) {
                inputStream.read(pairTable[i], 0, 2);
            }
            inputStream.close();
            bytes = null;
            inputStream = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
