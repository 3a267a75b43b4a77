import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class GameCanvas extends Canvas implements Runnable {
    //////////////////////// 变量声明
    Battle gameState;
    Effect objects[];
    int screenWidth;
    int screenHeight;
    int layoutOffset;
    int viewBottom;
    int animFrame3;
    int arrowOffset;
    int cellX;
    int cellY;
    int amount;
    int itemType;
    int actorIndex;
    byte mainQuestState[][];
    byte subQuestState[][];
    short Animation[][];
    int tick;
    byte screenClass;
    Image background2;
    Image bgImage2;
    String title;
    byte flag;
    int objectCount;
    Graphics bufferGraphics;
    Image background;
    Image tileImages2[];
    Image bodyImages[];
    Image cardImages[];
    Image bonusImages[];
    Image itemImages[];
    Image buildingImages[];
    Image markerImages[];
    Image npcImages[][];
    Image armorImages[];
    Image tileImages[][];
    Image shadowImage;
    byte groundMap[][];
    int mapCols;
    int mapRows;
    int blockTable[][];
    byte altBodyIndex;
    byte bodyInfo[][];
    int entities[][];
    int markers[][];
    int eventData[][];
    byte tileObjects[][];
    int abilityGrid[][];
    byte buffer[];
    int alertState;
    Image badgeImages[];
    int dialogData[][];
    int indexTemp;
    boolean badgeVisible;
    byte badgeFrame;
    int lastCamX;
    int lastCamY;
    boolean needsRedraw;

    /*
     * Drawing - Markers
     */
    void drawMarkers(Graphics g) {
        for (int i = 0; i < buffer[4]; i++) {
            cellX = markers[i][1] - gameState.cameraX;
            cellY = markers[i][2] - gameState.cameraY;
            if (!isOnScreen(cellX, cellY))
                continue;
            switch (markers[i][0]) {
            case 0:
                // Anchor 3 centres the image on the point; 20 is top-left and 33 is bottom-centre.
                g.drawImage(markerImages[0], cellX, cellY, 3);
                break;

            case 1:
                // markerImages needs an entry for every value animFrame3 takes.
                g.drawImage(markerImages[animFrame3], cellX, cellY, 3);
                break;

            default:
                break;
            }
        }

    }

    /*
     * Drawing - NPCs
     */
    void drawNpc(int index, Graphics g) {
        switch (eventData[index][0]) {
        default:
            break;

        case 1:
            // Below 10 the NPC shows a shadow and blinks, drawn only on animFrame3 0; from 10 up
            // it shows its steady image without a shadow.
            if (eventData[index][7] < 10) {
                g.drawImage(shadowImage, eventData[index][5], eventData[index][6], 33);
                if (animFrame3 == 0)
                    g.drawImage(npcImages[0][1], eventData[index][5], eventData[index][6], 33);
            } else {
                g.drawImage(npcImages[0][0], eventData[index][5], eventData[index][6], 33);
            }
            if (eventData[index][9] == 1)
                g.drawImage(badgeImages[eventData[index][10]], eventData[index][5] + randomSigned(3), eventData[index][6] + 2, 33);
            break;

        case 3:
            if (eventData[index][7] < 10) {
                g.drawImage(shadowImage, eventData[index][5], eventData[index][6], 33);
                if (animFrame3 == 0)
                    g.drawImage(npcImages[2][1], eventData[index][5], eventData[index][6], 33);
            } else {
                g.drawImage(npcImages[2][0], eventData[index][5], eventData[index][6], 33);
            }
            if (eventData[index][9] == 1)
                g.drawImage(badgeImages[eventData[index][10]], eventData[index][5] + randomSigned(3), eventData[index][6] + 2, 33);
            break;

        case 2:
            // Values 0 and 1 give the first image and anything above 1 the second; a negative
            // value draws nothing.
            if (eventData[index][7] >= 0 && eventData[index][7] <= 1) {
                g.drawImage(npcImages[1][0], eventData[index][5], eventData[index][6], 33);
                break;
            }
            if (eventData[index][7] > 1)
                g.drawImage(npcImages[1][1], eventData[index][5], eventData[index][6], 33);
            break;

        case 4:
            g.drawImage(shadowImage, eventData[index][5], eventData[index][6], 33);
            if (gameState.focusIndex == 4 && (gameState.levelId == 14 || gameState.levelId == 10))
                actorIndex = 0;
            else if (gameState.focusIndex == 5 && gameState.levelId == 13) {
                // In chapter 5, stage 13, the figure animates while mainQuestState[4][0] is below
                // 5, or is 5 with step other than 4; from then on it holds frame 0.
                if (mainQuestState[4][0] <= 5 && (mainQuestState[4][0] != 5 || mainQuestState[4][1] != 4))
                    actorIndex = animFrame3;
                else
                    actorIndex = 0;
            } else {
                actorIndex = animFrame3;
            }
            // The figure is raised 10 px above its shadow; actorIndex is a shared field and is
            // overwritten on every call.
            g.drawImage(npcImages[3][actorIndex], eventData[index][5], eventData[index][6] - 10, 33);
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            // NPC types 5 to 11 share one image, and 15 and 16 another; other types draw nothing.
            g.drawImage(npcImages[4][0], eventData[index][5], eventData[index][6], 33);
            break;

        case 15:
        case 16:
            g.drawImage(npcImages[5][0], eventData[index][5], eventData[index][6], 33);
            break;
        }
    }

    /*
     * Drawing - Particle effects
     */
    void drawParticles(int x, int y, Graphics g) {
        // At offset 0 the particle positions are rolled anew
        if (arrowOffset == 0) {
            // indexTemp and dialogData are shared fields, so every object drawing particles in a
            // frame uses the last roll. dialogData needs at least as many rows as the largest
            // count randomInt can give here.
            indexTemp = 5 + randomInt(5);
            for (int i2 = 0; i2 < indexTemp; i2++) {
                dialogData[i2][0] = randomSigned(10);
                dialogData[i2][1] = 12 + randomSigned(12);
            }

        } else {
            g.setColor(0xffff00);
            for (int j2 = 0; j2 < indexTemp; j2++)
                g.fillRect(x + dialogData[j2][0], y - dialogData[j2][1] - (arrowOffset << 2), 1, 3);

        }
    }

    /*
     * Drawing - Objects
     */
    void drawObject(int index, Graphics g) {
        int i2 = 0;
        // cellX, cellY, amount and itemType are scratch fields shared by the draw methods; they
        // hold only until the next call overwrites them.
        amount = blockTable[index][7];
        cellX = blockTable[index][9];
        cellY = blockTable[index][10];
        g.drawImage(shadowImage, cellX, cellY + 2, 33);
        if (bodyInfo[amount][1] == 0) {
            // The body bobs down 1 px on the animation step matching bodyInfo[amount][4].
            if (bodyInfo[amount][4] == arrowOffset)
                itemType = 1;
            else
                itemType = 0;
            g.drawImage(cardImages[amount], cellX, cellY, 33);
            g.drawImage(bodyImages[amount], cellX + bodyInfo[amount][2], cellY + bodyInfo[amount][3] + itemType, 20);
        } else {
            g.drawImage(bodyImages[amount], cellX, cellY, 33);
        }
        // Type 29 adds an overlay that blinks on even frames.
        if (blockTable[index][0] == 29 && animFrame3 == 0)
            g.drawImage(bodyImages[altBodyIndex], cellX, cellY, 33);
        if (badgeVisible) {
            // badgeFrame advances once per drawObject call, not per frame; after frames 0 and 1
            // the badge hides itself and badgeFrame returns to 0.
            g.drawImage(badgeImages[badgeFrame], cellX + randomSigned(4), cellY + 2 + randomSigned(4), 33);
            badgeFrame++;
            if (badgeFrame > 1) {
                badgeFrame = 0;
                badgeVisible = false;
            }
        }
        switch (blockTable[index][0]) {
        case 12:
            // Both the bonus icon and the hint can be drawn at the same spot.
            if (mainQuestState[2][1] == 3)
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 17:
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 32:
            drawParticles(cellX, cellY, g);
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 31:
        case 28:
            drawParticles(cellX, cellY, g);
            break;

        case 18:
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 22:
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 25:
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 35:
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 34:
            drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 11:
            if (mainQuestState[4][0] == 0) {
                switch (mainQuestState[4][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 2:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
            }
            break;

        default:
            break;

        case 13:
            switch (mainQuestState[3][0]) {
            case 3:
            case 9:
                if (mainQuestState[3][1] == 3)
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
            case 12:
                switch (mainQuestState[3][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 2:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
                break;

            case 8:
            case 13:
                if (mainQuestState[3][1] == 1)
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            break;

        case 10:
            switch (mainQuestState[3][0]) {
            case 3:
            case 9:
                if (mainQuestState[3][1] == 1)
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 2:
                switch (mainQuestState[3][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 2:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
                break;

            case 8:
            case 13:
                if (mainQuestState[3][1] == 3)
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            break;

        case 15:
            // The hint shows only while alertState is 0.
            if (alertState == 0)
                drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 9:
            if (mainQuestState[3][0] <= 1) {
                switch (mainQuestState[3][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 2:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
            }
            break;

        case 8:
            if (mainQuestState[2][0] == 1 && mainQuestState[2][1] == 1)
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
            break;

        case 2:
            if (mainQuestState[0][0] == 5 && mainQuestState[0][1] == 3)
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
            else
                drawHint(mapIndex(blockTable[index][0]), cellX, (cellY - 32) + animFrame3, g);
            break;

        case 5:
            switch (mainQuestState[4][1]) {
            case 1:
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 2:
                // Step 2 jumps straight to image 2; image 1 is never shown for this type.
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            break;

        case 6:
            switch (mainQuestState[4][0]) {
            case 5:
                if (mainQuestState[4][1] == 2)
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 6:
                switch (mainQuestState[4][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 2:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
                break;

            case 7:
                switch (mainQuestState[4][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                // Steps 2 and 3 share the middle icon, so step 4 is the last one.
                case 2:
                case 3:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 4:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
                break;
            }
            break;

        case 0:
            if (mainQuestState[0][0] == 0 && mainQuestState[0][1] == 1)
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
            break;

        case 14:
            switch (mainQuestState[2][1]) {
            case 1:
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 2:
                g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 3:
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            break;

        case 4:
            switch (mainQuestState[4][0]) {
            case 1:
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 0:
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 3:
            case 5:
                switch (mainQuestState[4][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 2:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
                break;

            case 4:
                if (mainQuestState[4][1] == 3)
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            break;

        case 1:
            if (mainQuestState[4][0] == 8 && mainQuestState[4][1] == 3) {
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            // The ownership of stage 0 icons is split across object types: type 0 shows (0,1),
            // type 1 skips step 1 while mainQuestState[0][0] is 0, and type 2 takes over (5,3),
            // which type 1 skips for step 3.
            if (mainQuestState[0][0] != 0 && mainQuestState[0][1] == 1)
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
            else if (mainQuestState[0][1] == 2)
                g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
            else if (mainQuestState[0][0] != 5 && mainQuestState[0][1] == 3)
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
            break;

        case 3:
            // While mainQuestState[4][0] is 8 this branch replaces the mainQuestState[1] icons, and
            // step 2 shows no icon.
            if (mainQuestState[4][0] == 8) {
                switch (mainQuestState[4][1]) {
                case 1:
                    g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
                break;
            }
            switch (mainQuestState[1][1]) {
            case 1:
                g.drawImage(bonusImages[0], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 2:
                g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                break;

            case 3:
                g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                break;
            }
            break;

        case 30:
            if (mainQuestState[3][0] == 10) {
                switch (mainQuestState[3][1]) {
                // The icons run in reverse here: step 2 gives image 2 and step 3 gives image 1.
                case 2:
                    g.drawImage(bonusImages[2], cellX, cellY - 32 + animFrame3, 33);
                    break;

                case 3:
                    g.drawImage(bonusImages[1], cellX, cellY - 32 + animFrame3, 33);
                    break;
                }
            }
            break;
        }
    }

    void drawHint(int index, int x, int y, Graphics g) {
        // Hint levels 1 to 3 map to bonusImages 0 to 2; any other value draws nothing.
        if (subQuestState[index][1] == 1)
            g.drawImage(bonusImages[0], x, y, 33);
        else if (subQuestState[index][1] == 2)
            g.drawImage(bonusImages[1], x, y, 33);
        else if (subQuestState[index][1] == 3)
            g.drawImage(bonusImages[2], x, y, 33);
    }

    /*
     * Drawing - Decorations
     */
    void drawDecor(int index, Graphics g) {
        // Decorations are not tested with isOnScreen; off-screen draws are left to clipping.
        cellX = abilityGrid[index][1] - gameState.cameraX;
        cellY = abilityGrid[index][2] - gameState.cameraY;
        switch (abilityGrid[index][0]) {
        case 2:
        case 3:
        case 4:
        case 5:
            // Types 2 to 5 map to buildingImages 4 to 7.
            g.drawImage(buildingImages[abilityGrid[index][0] + 2], cellX, cellY, 33);
            break;

        case 1:
        case 6:
            // With animFrame3 0 this draws image 3, with 1 image 2.
            g.drawImage(buildingImages[3 - animFrame3], cellX, cellY, 33);
            break;

        case 0:
            g.drawImage(buildingImages[0], cellX, cellY, 33);
            // Two-part buildings: the top is stacked 18 px up for type 0 and 23 px up for type 7.
            g.drawImage(buildingImages[1], cellX, cellY - 18, 33);
            break;

        case 7:
            g.drawImage(buildingImages[8], cellX, cellY, 33);
            g.drawImage(buildingImages[9], cellX, cellY - 23, 33);
            break;
        }
    }

    /*
     * Drawing - Entities
     */
    void drawEntities(Graphics g) {
        for (int i = 0; i < objectCount; i++) {
            if (!objects[i].active)
                continue;
            amount = objects[i].frame;
            itemType = objects[i].extra[amount];
            // Objects carry screen coordinates already, so no camera offset or on-screen test is
            // applied.
            g.drawImage(tileImages[objects[i].kind][itemType], objects[i].x, objects[i].y, 3);
        }

        if (buffer[0] > 0) {
            for (int i = 0; i < buffer[0]; i++) {
                if (entities[i][15] == 1)
                    continue;
                // Entity positions are in 16 px tiles; tile (3,2) with camera (10,0) lands at (38,
                // 32 - animFrame3).
                cellX = (entities[i][4] << 4) - gameState.cameraX;
                cellY = (entities[i][5] << 4) - gameState.cameraY - animFrame3;
                // Entities flagged 1 in slot 15 and item type 4 are never drawn.
                if (!isOnScreen(cellX, cellY) || entities[i][11] == 4)
                    continue;
                g.drawImage(itemImages[entities[i][11]], cellX, cellY, 20);
            }

        }
        if (buffer[6] > 0) {
            for (int i = 0; i < buffer[6]; i++) {
                actorIndex = tileObjects[i][0];
                cellX = (tileObjects[i][1] << 4) - gameState.cameraX;
                cellY = (tileObjects[i][2] << 4) - gameState.cameraY;
                if (!isOnScreen(cellX, cellY))
                    continue;
                switch (actorIndex) {
                default:
                    break;

                case 1:
                    // The offset of 8 centres the image on the 16 px tile; only effect type 1 has
                    // an image.
                    g.drawImage(armorImages[0], cellX + 8, cellY + 2, 33);
                    break;
                }
            }

        }
    }

    boolean isOnScreen(int x, int y) {
        // The 16 px margin, one tile, keeps partly visible tiles and sprites from popping at the
        // edges.
        if (x >= -16 && x <= screenWidth + 16 && y >= -16 && y <= viewBottom + 16)
            return true;
        else
            return false;
    }

    boolean isInVerticalRange(int x, int y) {
        if (x >= -16 && x <= screenWidth + 16 && y >= -32 && y <= 32)
            return true;
        else
            return false;
    }

    boolean isNearScreenY(int x, int y) {
        // The lower bound uses screenHeight while the upper uses viewBottom.
        if (x >= -16 && x <= screenWidth + 16 && y >= screenHeight - 32 && y <= viewBottom + 32)
            return true;
        else
            return false;
    }

    boolean isInSideStrip(int x, int y) {
        if (x >= -32 && x <= 32 && y >= -16 && y <= viewBottom + 16)
            return true;
        else
            return false;
    }

    boolean isInCenterStrip(int x, int y) {
        // Despite the name, this is the band within 32 px of the right edge.
        if (x >= screenWidth - 32 && x <= screenWidth + 32 && y >= -16 && y <= viewBottom + 16)
            return true;
        else
            return false;
    }

    void resetCamera() {
        // -1 forces a full redraw on the next renderBackground unless a camera coordinate is
        // itself -1.
        lastCamX = -1;
        lastCamY = -1;
    }

    void renderBackground(Graphics g) {
        // A full redraw is needed only when both axes changed since the last frame; a change on
        // one axis goes to the cheaper scroll path.
        if (lastCamX != gameState.cameraX && lastCamY != gameState.cameraY) {
            redrawAll(g);
            return;
        }
        if (lastCamX != gameState.cameraX) {
            scrollBackground(0, g);
            return;
        }
        if (lastCamY != gameState.cameraY) {
            scrollBackground(1, g);
            return;
        } else {
            g.drawImage(background, 0, 0, 20);
            return;
        }
    }

    void scrollBackground(int direction, Graphics g) {
        int scrollCase = -1;
        int offset = -1000;
        switch (direction) {
        case 0:
            // With lastCamX 100 and cameraX 104, offset is -4: the camera moved right, so the
            // cached image is shifted 4 px left and only the right edge is repainted.
            offset = lastCamX - gameState.cameraX;
            if (offset < 0)
                scrollCase = 3;
            else
                scrollCase = 2;
            // lastCamX is updated before the tiles are placed, so the repainted edge uses the new
            // camera position.
            lastCamX = gameState.cameraX;
            break;

        case 1:
            offset = lastCamY - gameState.cameraY;
            if (offset < 0)
                scrollCase = 1;
            else
                scrollCase = 0;
            lastCamY = gameState.cameraY;
            break;
        }
        // Moving down or right shifts the buffer and redraws only the new edge;
        // moving up or left redraws the whole buffer
        switch (scrollCase) {
        default:
            break;

        case 1:
            bufferGraphics.drawImage(background, 0, offset, 20);
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    cellX = (col << 4) - lastCamX;
                    cellY = (row << 4) - lastCamY;
                    // The same 32 px limit applies vertically: only the band from screenHeight -
                    // 32 down is repainted after the shift up.
                    if (!isNearScreenY(cellX, cellY) || groundMap[row][col] == -1)
                        continue;
                    bufferGraphics.drawImage(tileImages2[groundMap[row][col]], cellX, cellY, 20);
                }

            }

            g.drawImage(background, 0, 0, 20);
            break;

        case 0:
        case 2:
            redrawAll(g);
            break;

        case 3:
            bufferGraphics.drawImage(background, offset, 0, 20);
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    cellX = (col << 4) - lastCamX;
                    cellY = (row << 4) - lastCamY;
                    // Only tiles whose top-left lies within 32 px of the right edge are repainted,
                    // so the exposed strip is fully covered only when the camera moved at most 32
                    // px since the last call.
                    if (!isInCenterStrip(cellX, cellY) || groundMap[row][col] == -1)
                        continue;
                    bufferGraphics.drawImage(tileImages2[groundMap[row][col]], cellX, cellY, 20);
                }

            }

            g.drawImage(background, 0, 0, 20);
            break;
        }
    }

    void redrawAll(Graphics g) {
        lastCamX = gameState.cameraX;
        lastCamY = gameState.cameraY;
        // The buffer is cleared to black first, so cells marked -1 in groundMap stay black.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        // Every map cell is visited on each full redraw, whatever the map size.
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                cellX = (col << 4) - lastCamX;
                cellY = (row << 4) - lastCamY;
                if (!isOnScreen(cellX, cellY) || groundMap[row][col] == -1)
                    continue;
                bufferGraphics.drawImage(tileImages2[groundMap[row][col]], cellX, cellY, 20);
            }

        }

        g.drawImage(background, 0, 0, 20);
    }

    /*
     * Constants
     */
    static final short LEFT_LIMIT = -6;
}
