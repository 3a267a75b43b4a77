import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the game state and image sets. This file sets nextState2 to 8 after scene setup, 11 on a
 * stage change, 13 for a message and 21 once the clear delay runs out.
 */
public class GameCanvas extends Canvas implements Runnable {
    Battle gameState;
    LevelState[] actors;
    Effect[] objects;
    Unit[] units;
    Animation player;
    int screenWidth;
    int screenHeight;
    int iconOffset;
    int timer;
    int nextState;
    int nextState2;
    int entryIndex;
    int frameIndex;
    int imageIndex;
    int currentFrame;
    int entryCapacity;
    byte[][] mapData;
    byte screenClass;
    int groundLevel;
    int baseX;
    int baseY;
    boolean paused;
    byte pickupFlash;
    Unit[] itemBuffer;
    String[] texts;
    String title;
    int clearedCount;
    int clearDelay;
    byte enemyLimit;
    boolean messageShown;
    int messageTimer;
    byte monsterCount;
    int weightTotal;
    int effectCount;
    int activeItems;
    Image[] icons2;
    Image[] effectIconsB;
    Image[] effectIconsC;
    Font font;
    int lineHeight;
    Image[] bonusImages;
    Image[][][] monsterFrames;
    Image[][][] damageFrames;
    Image[][] effectImages;
    Image[][] damageDigits;
    Image shadowImage;
    byte eventType;
    byte eventArg;
    int[][] blockTable;
    int[][] eventData;
    int decorCount;
    int[][] abilityGrid;
    byte[] buffer;
    int stage;
    int stageStep;
    Image[] buttonImages;
    Image[] attackImages;
    Image[] badgeImages;
    Image[] cornerImages;
    byte[][] digitSizes;
    byte[] menuOffsets;
    String[] levelNames;
    int[] expValues;
    byte levelColor;
    int levelNameIndex;
    int level;
    int levelInfoTimer;
    StringBuffer levelText;
    int levelTextWidth;
    int expBarWidth;
    int entityCount;
    /**
     * Draw list rebuilt by updateDrawOrder and sorted by y. Ids: 0 player, 1 partner, 11 to 20
     * summons, 51+ enemies, 101+ items, 151+ objects, 501+ npcs, 1001+ decor. The ranges stay
     * apart only while enemies and items each stay under 50, objects under 350 and npcs under 500.
     */
    int[][] entities2;
    Image[] miniImages;
    Image comboBadge;
    Image comboDigits;
    Image[] bgTiles;
    Image[] flagImages;
    boolean enabled;
    byte charLimit;

    void setupScene(int scene) {
        eventType = 2;
        switch (scene) {
            case 0:
                eventArg = 9;
                gameState.pendingA = 7;
                stage = 1;
                break;
            case 1:
                eventArg = 10;
                gameState.pendingA = 1;
                stage = 2;
                break;
            case 2:
                // Scene 2 resets stage progress and places the player at (288, 160).
                // showTip(0, 9) runs after action is set to 108.
                stage = 0;
                stageStep = 0;
                eventType = 0;
                eventArg = 0;
                gameState.pendingA = 108;
                gameState.spawnX = 288;
                gameState.spawnY = 160;
                showTip(0, 9);
                break;
            default:
                break;
        }
        // Every scene number, even an unknown one, ends in nextState2 8.
        nextState2 = 8;
    }

    void nextStage() {
        timer = 0;
        stageStep = 0;
        stage++;
        // nextState is taken after the increment, so going from stage 1 to 2 gives scene 13.
        nextState = 11 + stage;
        setPendingSound(15);
        nextState2 = 11;
    }

    void showMessage(int messageId) {
        messageTimer = 100;
        openPopup(messageTimer, 0, 0, messageId, 2);
        messageShown = true;
        nextState2 = 13;
    }

    /**
     * Shows lineCount tip lines from entry messageId in the timed text box for timer frames. The
     * box is drawn centred, so x and y are not used.
     */
    void openPopup(int timer, int x, int y, int messageId, int lineCount) {
        showTip(messageId, lineCount);
        charLimit = (byte) timer;
    }

    /**
     * Moving the clip origin by dx and dy and shrinking the size by the same amount keeps the
     * right and bottom edges fixed. For example, x 10 with width 100 shifted by 5 becomes x 15
     * with width 95, still ending at 110.
     */
    void shiftView(int dx, int dy) {
        gameState.clipX += dx;
        gameState.clipY += dy;
        gameState.clipWidth -= dx;
        gameState.clipHeight -= dy;
    }

    /**
     * All loading shares one try block. The first failing file stops the rest, leaving later
     * arrays and images null, and the error is only printed.
     */
    void loadResources() {
        try {
            loadTableData();
            loadCharacterImages();
            this.icons2 = new Image[8];
            effectIconsB = new Image[5];
            effectIconsC = new Image[4];
            buttonImages = new Image[4];
            loadImages("ha", buttonImages, buttonImages.length);
            loadImages("item/set/set", this.icons2, this.icons2.length);
            loadImages("item/red/red", effectIconsB, effectIconsB.length);
            loadImageSet("item/item", 0, 1, effectIconsC, 0);
            loadImageSet("item/item", 1, 1, effectIconsC, 1);
            loadImageSet("item/item", 2, 1, effectIconsC, 2);
            loadImageSet("item/item", 3, 1, effectIconsC, 3);
            loadSprites();
            loadItemData();
            expValues = new int[4];
            levelNames = new String[4];
            // One row per damage type. Both values are passed as the two size arguments of
            // drawNumber.
            digitSizes = new byte[2][2];
            digitSizes[0][0] = 9;
            digitSizes[0][1] = 14;
            digitSizes[1][0] = 14;
            digitSizes[1][1] = 20;
            menuOffsets = new byte[]{0, 8, 12, 3};
            // One row per damage type, indexed by timer minus one. The values fall toward the end
            // of a row, so a timer counting down moves the number upward, fast at first and slower
            // at the end.
            mapData = new byte[2][5];
            mapData[1][0] = 32;
            mapData[1][1] = 31;
            mapData[1][2] = 30;
            mapData[1][3] = 25;
            mapData[1][4] = 20;
            mapData[0][0] = 19;
            mapData[0][1] = 18;
            mapData[0][2] = 17;
            mapData[0][3] = 15;
            mapData[0][4] = 10;
            badgeImages = new Image[4];
            // the last two hit images are recoloured copies of the first two
            for (int i = 2; i < 4; i++) {
                badgeImages[i] = loadRecoloredImage(new StringBuffer().append("/h").append(i - 2).append(".png").toString(),
                        new int[]{16214784, 16749056, 16760576, 16767744, 16250671},
                        new int[]{37631, 46847, 9751039, 7208959, 11993087});
            }
            damageDigits = new Image[2][2];
            for (int i = 0; i < 2; i++) {
                badgeImages[i] = Image.createImage(new StringBuffer().append("/h").append(i).append(".png").toString());
                for (int j = 0; j < 2; j++) {
                    damageDigits[i][j] = Image.createImage(new StringBuffer().append("/dmg_").append(i).append("").append(j)
                            .append(".png").toString());
                }
            }
            shadowImage = Image.createImage("/shadow.png");
            attackImages = new Image[3];
            loadImages("SoWhan/sov", attackImages, attackImages.length);
            bonusImages = new Image[3];
            loadImages("npc/m/m", bonusImages, bonusImages.length);
            // Slots 0 to 12 come from gui/gui and slots 13 and 14 from st/com. Slot 15 is loaded
            // only in screenClass 2 and stays null otherwise.
            bgTiles = new Image[16];
            loadImages("gui/gui", bgTiles, 13);
            loadImageSet("st/com", 17, 1, bgTiles, 13);
            loadImageSet("st/com", 15, 1, bgTiles, 14);
            if (screenClass == 2) {
                loadImageSet("gui/gui", 13, 1, bgTiles, 15);
            }
            cornerImages = new Image[20];
            loadImages("gui/gi", cornerImages, 13);
            // Slots 13 to 15 are built from gi images 10 to 12 with two colours replaced.
            loadRecoloredImages("gui/gi", 10, 3, cornerImages, 13, new int[]{16749056, 16767744}, new int[]{2415615, 7208959});
            loadImageSet("gui/gi", 13, 4, cornerImages, 16);
            flagImages = new Image[7];
            loadImageSet("st/skill0", 0, 1, flagImages, 0);
            loadImageSet("st/skill0", 4, 1, flagImages, 1);
            loadImageSet("st/skill0", 7, 1, flagImages, 2);
            loadImageSet("st/skill1", 0, 1, flagImages, 3);
            loadImageSet("st/skill1", 4, 1, flagImages, 4);
            loadImageSet("st/skill1", 6, 1, flagImages, 5);
            loadImageSet("st/com", 14, 1, flagImages, 6);
            miniImages = new Image[15];
            loadImages("mini/mini", miniImages, miniImages.length);
            comboBadge = Image.createImage("/hit.png");
            // This is the same file as damageDigits[1][1], loaded as a separate image.
            comboDigits = Image.createImage("/dmg_11.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every numeric value is cast to byte, so it must fit in -128 to 127. unused is ignored. Each
     * box goes into boxSets[k][0] at its own length and into the four-slot boxes[k], so a box
     * longer than four values throws. A null box leaves boxSets[k][0] null and boxes[k] all zero.
     */
    void setupEnemy(int index, int partCount, int directionCount, int width, int height, int baseLift, int delay,
            int unused, int[] actionFrames, int[] box0, int[] box1, int[] box2, int[] box3) {
        actors[index].commandCount = (byte) partCount;
        actors[index].directionCount = (byte) directionCount;
        actors[index].halfW = (byte) width;
        actors[index].halfH = (byte) height;
        actors[index].initialPhase = (byte) baseLift;
        actors[index].shotGlowInitial = (byte) delay;
        actors[index].baseSpeed = (byte) delay;
        actors[index].attackRangeCoords = new int[actionFrames.length];
        System.arraycopy(actionFrames, 0, actors[index].attackRangeCoords, 0, actionFrames.length);
        actors[index].animLayout = new int[4][1][];
        actors[index].unitPositions = new int[4][4];
        if (box0 != null) {
            actors[index].animLayout[0][0] = new int[box0.length];
            System.arraycopy(box0, 0, actors[index].animLayout[0][0], 0, box0.length);
            System.arraycopy(box0, 0, actors[index].unitPositions[0], 0, box0.length);
        }
        if (box1 != null) {
            actors[index].animLayout[1][0] = new int[box1.length];
            System.arraycopy(box1, 0, actors[index].animLayout[1][0], 0, box1.length);
            System.arraycopy(box1, 0, actors[index].unitPositions[1], 0, box1.length);
        }
        if (box2 != null) {
            actors[index].animLayout[2][0] = new int[box2.length];
            System.arraycopy(box2, 0, actors[index].animLayout[2][0], 0, box2.length);
            System.arraycopy(box2, 0, actors[index].unitPositions[2], 0, box2.length);
        }
        if (box3 != null) {
            actors[index].animLayout[3][0] = new int[box3.length];
            System.arraycopy(box3, 0, actors[index].animLayout[3][0], 0, box3.length);
            System.arraycopy(box3, 0, actors[index].unitPositions[3], 0, box3.length);
        }
    }

    void setupObject(int index, int imageSet, int weight, int partCount, int width, int height, int baseLift,
            int baseDelay, int delay, int directionCount, int[] box) {
        // Objects get a single box, so only boxes[0] exists for them.
        actors[index].immobile = true;
        actors[index].isArmored = true;
        actors[index].category = 6;
        actors[index].imageSet = (byte) imageSet;
        actors[index].weight = (byte) weight;
        // weightTotal grows by the weight of every object and weighted enemy set up, and is never
        // reduced here.
        weightTotal += (byte) actors[index].weight;
        actors[index].commandCount = (byte) partCount;
        actors[index].halfW = (byte) width;
        actors[index].halfH = (byte) height;
        actors[index].initialPhase = (byte) baseLift;
        actors[index].shotGlowInitial = (byte) baseDelay;
        actors[index].baseSpeed = (byte) delay;
        actors[index].directionCount = (byte) directionCount;
        actors[index].unitPositions = new int[1][4];
        System.arraycopy(box, 0, actors[index].unitPositions[0], 0, 4);
    }

    void initEnemy(int index, int type) {
        // Every type starts as kind 1. Types 4 and 7 change it to 2.
        actors[index].behavior = 1;
        switch (type) {
            case 0:
                setupEnemy(index, 1, 2, 13, 15, 0, 3, 5, new int[]{-1, 0}, null, null, new int[]{-19, -21, 20, 20},
                        new int[]{0, -21, 20, 20});
                actors[index].resistance = 90;
                break;
            case 1:
                setupEnemy(index, 1, 2, 12, 23, 7, 4, 5, new int[]{0, -1}, null, null, new int[]{-22, -21, 22, 24},
                        new int[]{1, -21, 22, 24});
                actors[index].resistance = 90;
                break;
            case 2:
                setupEnemy(index, 2, 4, 10, 25, 0, 4, 5, new int[]{-1, 0}, new int[]{-10, -45, 20, 20},
                        new int[]{-10, -5, 20, 25}, new int[]{-30, -23, 20, 23}, new int[]{10, -23, 20, 23});
                actors[index].resistance = 80;
                break;
            case 3:
                actors[index].isArmored = true;
                setupEnemy(index, 1, 2, 18, 34, 4, 1, 4, new int[]{-1, -1, -1, -1, -1, 0, -1}, null, null,
                        new int[]{-50, -45, 50, 50}, new int[]{0, -45, 50, 50});
                break;
            case 4:
                actors[index].behavior = 2;
                actors[index].immobile = true;
                actors[index].isArmored = true;
                actors[index].category = 6;
                actors[index].imageSet = 26;
                actors[index].weight = 1;
                weightTotal += actors[index].weight;
                setupEnemy(index, 1, 1, 15, 26, 0, 0, 0, new int[]{-1, -1, -1, -1, -1, 0, -1, -1},
                        new int[]{-70, -80, 140, 140}, null, null, null);
                break;
            case 5:
                actors[index].isArmored = false;
                setupEnemy(index, 1, 2, 12, 33, 0, 4, 10, new int[]{-1, -1, 0, 0, 0, -1, -1}, null, null,
                        new int[]{-36, -37, 36, 37}, new int[]{0, -37, 36, 37});
                // These replace boxes 2 and 3 after setupEnemy, so boxSets keeps the narrower
                // boxes while boxes holds the wider ones.
                actors[index].unitPositions[2] = new int[]{-80, -37, 80, 37};
                actors[index].unitPositions[3] = new int[]{0, -37, 80, 37};
                break;
            case 6:
                actors[index].immobile = false;
                actors[index].isArmored = false;
                actors[index].category = 7;
                actors[index].imageSet = 18;
                actors[index].weight = 1;
                weightTotal += actors[index].weight;
                setupEnemy(index, 1, 2, 11, 30, 6, 2, 2, new int[]{-1, -1, -1, -1, 0, -1, -1}, null, null,
                        new int[]{-120, -150, 120, 240}, new int[]{0, -150, 120, 240});
                break;
            case 7:
                actors[index].behavior = 2;
                actors[index].immobile = true;
                actors[index].isArmored = true;
                actors[index].category = 13;
                actors[index].imageSet = 13;
                actors[index].weight = 1;
                weightTotal += actors[index].weight;
                setupEnemy(index, 2, 4, 10, 25, 0, 0, 0, new int[]{-1, -1, 0, -1, -1, -1}, new int[]{-4, -80, 8, 80},
                        new int[]{-5, 0, 8, 80}, new int[]{-80, -8, 80, 8}, new int[]{0, -8, 80, 8});
                break;
            case 8:
                actors[index].immobile = false;
                actors[index].isArmored = false;
                actors[index].category = 5;
                actors[index].imageSet = 15;
                actors[index].weight = 1;
                weightTotal += actors[index].weight;
                setupEnemy(index, 1, 2, 11, 25, 6, 2, 3, new int[]{-1, 0, -1, -1, -1, -1, -1}, null, null,
                        new int[]{-120, -150, 120, 240}, new int[]{0, -150, 120, 240});
                break;
            case 9:
                actors[index].isArmored = false;
                setupEnemy(index, 1, 2, 11, 33, 3, 3, 5, new int[]{-1, -1, -1, 0, 0, -1, -1, -1}, null, null,
                        new int[]{-28, -23, 28, 25}, new int[]{0, -23, 28, 25});
                // As in type 5, boxes 2 and 3 are widened after setupEnemy while boxSets keeps the
                // originals.
                actors[index].unitPositions[2] = new int[]{-58, -23, 58, 25};
                actors[index].unitPositions[3] = new int[]{0, -23, 58, 25};
                break;
            case 10:
                actors[index].isArmored = false;
                setupEnemy(index, 1, 2, 11, 29, 5, 4, 10, new int[]{-1, -1, 0, -1, -1, 0, -1, -1, -1, -1}, null, null,
                        new int[]{-41, -24, 58, 24}, new int[]{-17, -24, 58, 24});
                break;
            case 11:
                actors[index].isArmored = false;
                setupEnemy(index, 1, 2, 17, 44, 6, 3, 5, new int[]{0, 0, 0, -1, -1}, null, null,
                        new int[]{-30, -32, 49, 46}, new int[]{-7, -32, 49, 46});
                break;
            case 12:
                setupObject(index, 16, 13, 4, 10, 26, 0, 0, 0, 1, new int[]{-42, -34, 77, 54});
                break;
            case 13:
                setupObject(index, 21, 5, 1, 20, 40, 4, 3, 3, 1, new int[]{-60, -70, 120, 120});
                break;
            case 14:
                setupObject(index, 16, 13, 4, 10, 26, 0, 0, 0, 1, new int[]{-31, -11, 61, 35});
                break;
            case 15:
                setupObject(index, 16, 13, 5, 22, 55, 0, 4, 7, 1, new int[]{-42, -34, 77, 54});
                break;
            case 16:
                actors[index].special = 1;
                setupObject(index, 16, 9, 3, 15, 30, 20, 2, 4, 1, new int[]{-42, -34, 77, 54});
                break;
            case 17:
                setupObject(index, 16, 9, 1, 15, 30, 0, 0, 0, 1, new int[]{-25, -10, 50, 68});
                break;
            case 18:
                setupObject(index, 16, 15, 3, 15, 30, 0, 0, 0, 1, new int[]{-25, -10, 50, 68});
                break;
            default:
                break;
        }
        // This runs for every type, including an unknown one that set nothing above. life is taken
        // from maxLife, which this method does not set.
        actors[index].phaseCount = actors[index].initialPhase;
        actors[index].supplyGlow = actors[index].cursorOriginColor;
        actors[index].shotGlowGreen = actors[index].shotGlowInitial;
        updateTarget(index, randomInt(4));
        // Enemies set up after stage 0 give no reward.
        if (stage > 0) {
            actors[index].reward = 0;
        }
    }

    void drawEffect(int index, Graphics graphics) {
        frameIndex = objects[index].frame;
        imageIndex = objects[index].extra[frameIndex];
        // extra maps the effect's frame to an image index in effectImages[kind]. Anchor 3 centres
        // the image on screenX and screenY.
        graphics.drawImage(effectImages[objects[index].kind][imageIndex], objects[index].screenX, objects[index].screenY, 3);
    }

    void updateLevelText() {
        // The text is rebuilt only while the box is shown.
        if (levelInfoTimer > 0) {
            levelText = null;
            levelText = new StringBuffer("\u7b49\u7ea7");
            levelText.append(level);
            levelText.append(".");
            levelText.append(levelNames[levelNameIndex]);
            levelTextWidth = font.stringWidth(levelText.toString());
            // expValues[1] must be nonzero. The bar scales to the text width: 30 of 120 with an 80
            // pixel text gives a 20 pixel bar.
            expBarWidth = expValues[0] * levelTextWidth / expValues[1];
        }
    }

    void drawLevelInfo(Graphics graphics) {
        if (levelInfoTimer > 0) {
            graphics.setColor(0);
            // Three rectangles, each inset by one pixel, draw a black edge, a light frame and a
            // dark fill.
            graphics.fillRect(screenWidth - levelTextWidth - 5, 0, levelTextWidth + 10, lineHeight + 12);
            graphics.setColor(11773039);
            graphics.fillRect(screenWidth - levelTextWidth - 4, 1, levelTextWidth + 8, lineHeight + 10);
            graphics.setColor(2367256);
            graphics.fillRect(screenWidth - levelTextWidth - 3, 2, levelTextWidth + 6, lineHeight + 8);
            graphics.setColor(16777215);
            graphics.drawString(levelText.toString(), screenWidth - levelTextWidth - 2, 2, 20);
            // The grey track spans the full text width and the coloured fill on top is expBarWidth
            // wide. A levelColor outside 0 to 4 leaves the fill grey, so the bar looks empty.
            graphics.setColor(6908265);
            graphics.fillRect(screenWidth - levelTextWidth - 2, lineHeight + 4, levelTextWidth, 3);
            switch (levelColor) {
                case 0:
                    graphics.setColor(16776960);
                    break;
                case 1:
                    graphics.setColor(16711680);
                    break;
                case 2:
                    graphics.setColor(65535);
                    break;
                case 3:
                    graphics.setColor(65280);
                    break;
                case 4:
                    graphics.setColor(16711935);
                    break;
                default:
                    break;
            }
            graphics.fillRect(screenWidth - levelTextWidth - 2, lineHeight + 4, expBarWidth, 3);
            // The box shows for as many draws as levelInfoTimer starts with.
            levelInfoTimer--;
        }
    }

    void drawEnemy(int index, Graphics graphics) {
        currentFrame = actors[index].animFrame;
        // The shadow ignores lift, so a lifted enemy rises away from its shadow. Anchor 33 is
        // bottom centre.
        graphics.drawImage(shadowImage, actors[index].scrollOffsetX, actors[index].scrollOffsetY + 2, 33);
        for (int part = 0; part < actors[index].commandCount; part++) {
            frameIndex = actors[index].resetBuffer[part][currentFrame];
            // A frame index of -1 hides that part for the current frame.
            if (frameIndex != -1) {
                graphics.drawImage(monsterFrames[actors[index].spriteSet][part][frameIndex],
                        actors[index].scrollOffsetX + actors[index].pathMap[part][currentFrame],
                        actors[index].scrollOffsetY + actors[index].costMap[part][currentFrame] - actors[index].phaseCount, 33);
            }
        }
        for (int part = 0; part < actors[index].commandIndex; part++) {
            frameIndex = actors[index].moveRangeMap[part][currentFrame];
            if (frameIndex != -1) {
                // Overlays anchor at the top left (20) while body parts anchor at the bottom
                // centre, so their offsets are measured from different corners.
                graphics.drawImage(damageFrames[actors[index].spriteSet][part][frameIndex],
                        actors[index].scrollOffsetX + actors[index].attackMap[part][currentFrame],
                        actors[index].scrollOffsetY + actors[index].actedUnits[part][currentFrame] - actors[index].phaseCount,
                        20);
            }
        }
        // The flash lasts two draws, showing badgeImages[0] and then badgeImages[1].
        if (actors[index].hitFlash) {
            graphics.drawImage(badgeImages[actors[index].hitFlashFrame], actors[index].scrollOffsetX + randomSigned(3),
                    actors[index].scrollOffsetY + 2, 33);
            actors[index].hitFlashFrame++;
            if (actors[index].hitFlashFrame > 1) {
                actors[index].hitFlashFrame = 0;
                actors[index].hitFlash = false;
            }
        }
        if (actors[index].markTimer > 0) {
            // markTimer indexes mapData[0][markTimer - 1], so it must stay between 1 and 5. As
            // it counts down, the icon climbs from 10 to 19 pixels above the head.
            graphics.drawImage(cornerImages[4], actors[index].scrollOffsetX, actors[index].scrollOffsetY - actors[index].halfH
                    - actors[index].phaseCount - mapData[0][actors[index].markTimer - 1], 17);
            actors[index].markTimer--;
        }
        // damageType must be 0 or 1 and damageTimer at most 5. For type 1 the number starts 20
        // pixels above the head at timer 5 and ends 32 above at timer 1. Timers 5 and 4 use the
        // first digit image, and 3 to 1 use the second.
        if (actors[index].damageTimer > 0) {
            byte damageType = actors[index].damageType;
            int step = actors[index].damageTimer - 1;
            // the damage number rises above the enemy, switching digit images after the first frames
            if (actors[index].damageTimer > 3) {
                drawNumber(damageDigits[damageType][0], actors[index].damageValue, actors[index].scrollOffsetX,
                        actors[index].scrollOffsetY - actors[index].halfH - actors[index].phaseCount
                                - mapData[damageType][step],
                        digitSizes[damageType][0], digitSizes[damageType][1], 1, graphics);
            } else {
                drawNumber(damageDigits[damageType][1], actors[index].damageValue, actors[index].scrollOffsetX,
                        actors[index].scrollOffsetY - actors[index].halfH - actors[index].phaseCount
                                - mapData[damageType][step],
                        digitSizes[damageType][0], digitSizes[damageType][1], 1, graphics);
            }
            actors[index].damageTimer--;
        }
        // statusTimer is only read here. iconOffset + 8 must stay below 20, the size of cornerImages.
        if (actors[index].nodeState > 0) {
            graphics.drawImage(cornerImages[iconOffset + 8], actors[index].scrollOffsetX,
                    actors[index].scrollOffsetY - actors[index].phaseCount - actors[index].halfH, 33);
        }
    }

    void updateDrawOrder() {
        // The capacity counts gameState.budget once for the player, the partner and every active
        // summon, so those entries must not outnumber budget or the writes below run past the
        // array. entryCapacity is reset right after, so it only holds the size for this
        // allocation.
        entryCapacity = gameState.budget + monsterCount + buffer[5] + decorCount + buffer[9] + effectCount;
        entities2 = new int[entryCapacity][2];
        entryCapacity = 0;
        entryIndex = 0;
        entityCount = 0;
        // each entry holds a drawable's id and its y coordinate
        entities2[entityCount][0] = 0;
        entities2[entityCount][1] = gameState.spawnY;
        entityCount++;
        if (gameState.active) {
            entities2[entityCount][0] = 1;
            entities2[entityCount][1] = player.posY;
            entityCount++;
        }
        if (gameState.effectCount > 0) {
            for (int i = 0; i < 10; i++) {
                if (gameState.effects[i].active) {
                    entities2[entityCount][0] = 11 + i;
                    entities2[entityCount][1] = gameState.effects[i].y;
                    entityCount++;
                }
            }
        }
        for (int i = 0; i < monsterCount; i++) {
            if (actors[i].active) {
                entities2[entityCount][0] = i + 51;
                entities2[entityCount][1] = actors[i].posY;
                entityCount++;
            }
        }
        // Columns 5 and 6 cache the screen position. Only objects with column 7 above zero are
        // drawn.
        for (int i = 0; i < buffer[5]; i++) {
            eventData[i][5] = eventData[i][1] - gameState.cameraX;
            eventData[i][6] = eventData[i][2] - gameState.cameraY;
            if (eventData[i][7] > 0 && isOnScreen(eventData[i][5], eventData[i][6])) {
                entities2[entityCount][0] = i + 151;
                entities2[entityCount][1] = eventData[i][2];
                entityCount++;
            }
        }
        for (int i = 0; i < decorCount; i++) {
            if (isOnScreen(abilityGrid[i][1] - gameState.cameraX, abilityGrid[i][2] - gameState.cameraY)) {
                entities2[entityCount][0] = i + 1001;
                entities2[entityCount][1] = abilityGrid[i][2];
                entityCount++;
            }
        }
        // Columns 9 and 10 cache the screen position. Only npcs with column 8 at zero are drawn.
        for (int i = 0; i < buffer[9]; i++) {
            blockTable[i][9] = blockTable[i][1] - gameState.cameraX;
            blockTable[i][10] = blockTable[i][2] - gameState.cameraY;
            if (blockTable[i][8] == 0 && isOnScreen(blockTable[i][9], blockTable[i][10])) {
                entities2[entityCount][0] = i + 501;
                entities2[entityCount][1] = blockTable[i][2];
                entityCount++;
            }
        }
        // Items age on every call, so lifetime and pickupDelay count calls of this method.
        // Off-screen items still age and expire, but they are neither picked up nor drawn.
        for (int i = 0; i < effectCount; i++) {
            if (units[i].moved) {
                units[i].pickupDelay--;
                units[i].lifetime--;
                if (units[i].pickupDelay <= 0) {
                    units[i].pickupDelay = 0;
                }
                if (units[i].lifetime <= 0) {
                    activeItems--;
                    units[i].reset();
                } else {
                    units[i].pathNode = units[i].regionX - gameState.cameraX;
                    units[i].exitNode = units[i].regionY - gameState.cameraY;
                    if (isOnScreen(units[i].pathNode, units[i].exitNode)) {
                        // The player box is 10 by 15, ending at the feet (x - 5, y - 15). The item
                        // box is 13 by 13 from the item's x and y.
                        if (intersects(gameState.spawnX - 5, gameState.spawnY - 15, 10, 15, units[i].regionX, units[i].regionY, 13, 13)) {
                            // An item touched before its delay ends, or refused by collectItem,
                            // stays on the ground and is drawn.
                            if (units[i].pickupDelay == 0 && collectItem(i)) {
                                pickupFlash = 40;
                                activeItems--;
                                units[i].reset();
                            } else {
                                entities2[entityCount][0] = i + 101;
                                entities2[entityCount][1] = units[i].regionY;
                                entityCount++;
                            }
                        } else {
                            entities2[entityCount][0] = i + 101;
                            entities2[entityCount][1] = units[i].regionY;
                            entityCount++;
                        }
                    }
                }
            }
        }
        // The stage counts as cleared only with the player in state 8, no item left and monsterCount
        // at enemyLimit. clearDelay then counts down once per call before nextState2 21 is set.
        if (gameState.actionState == 8 && activeItems == 0 && monsterCount == enemyLimit) {
            clearDelay--;
            if (clearDelay <= 0) {
                clearedCount++;
                nextState2 = 21;
            }
        }
        // sort the entries by y with an iterative quicksort
        int start = 0;
        int end = entityCount - 1;
        int[] lowStack = new int[entityCount];
        int[] highStack = new int[entityCount];
        int top = 0;
        lowStack[top] = start;
        highStack[top] = end;
        nextRange: while (true) {
            int low = lowStack[top];
            int high = highStack[top];
            top--;
            while (true) {
                int left = low;
                int right = high;
                int pivot = entities2[(low + high) / 2][1];
                while (true) {
                    if (entities2[left][1] < pivot) {
                        left++;
                        continue;
                    }
                    for (; entities2[right][1] > pivot; right--) {}
                    if (left <= right) {
                        int swapId = entities2[left][0];
                        int swapY = entities2[left][1];
                        entities2[left][0] = entities2[right][0];
                        entities2[left][1] = entities2[right][1];
                        entities2[right][0] = swapId;
                        entities2[right][1] = swapY;
                        left++;
                        right--;
                    }
                    if (left > right) {
                        // The right part is pushed for later and the loop goes on with the left
                        // part.
                        if (left < high) {
                            top++;
                            lowStack[top] = left;
                            highStack[top] = high;
                        }
                        high = right;
                        if (low >= high) {
                            // A top of -1 means no ranges are left on the stack.
                            if (top == -1) {
                                return;
                            }
                            continue nextRange;
                        }
                        break;
                    }
                }
            }
        }
    }
}
