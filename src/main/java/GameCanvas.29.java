import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the game state and image sets. This file sets gameState to 8 after scene setup, 11 on a
 * stage change, 13 for a message and 21 once the clear delay runs out.
 */
public class GameCanvas extends Canvas implements Runnable {
    Player player;
    Enemy[] enemies;
    Effect[] effects;
    Item[] items;
    Partner partner;
    int screenWidth;
    int screenHeight;
    int iconOffset;
    int timer;
    int nextScene;
    int gameState;
    int entryIndex;
    int frameIndex;
    int imageIndex;
    int currentFrame;
    int entryCapacity;
    byte[][] riseOffsets;
    byte mode;
    int groundLevel;
    short[][] mapData;
    int baseX;
    int baseY;
    boolean paused;
    byte pickupFlash;
    Item[] itemBuffer;
    String[] texts;
    Image buffer;
    String title;
    byte menuIndex;
    int clearedCount;
    int clearDelay;
    byte enemyLimit;
    boolean messageShown;
    int messageTimer;
    byte enemyCount;
    int weightTotal;
    int itemCount;
    int activeItems;
    Image[] setImages;
    Image[] redImages;
    Image[] itemImages;
    Font font;
    int fontHeight;
    Image[] npcImages;
    Image[][][] enemyPartImages;
    Image[][][] enemyOverlayImages;
    Image[][] effectImages;
    Image[][] damageDigits;
    Image shadow;
    byte transition;
    byte sceneIndex;
    int[][] npcData;
    int[][] objectData;
    int decorCount;
    int[][] decorData;
    byte[] counts;
    int stage;
    int stageStep;
    Image[] auraImages;
    Image[] sovImages;
    Image[] hitImages;
    Image[] guiIcons;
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
    int entryCount;
    /**
     * Draw list rebuilt by updateDrawOrder and sorted by y. Ids: 0 player, 1 partner, 11 to 20
     * summons, 51+ enemies, 101+ items, 151+ objects, 501+ npcs, 1001+ decor. The ranges stay
     * apart only while enemies and items each stay under 50, objects under 350 and npcs under 500.
     */
    int[][] entries;
    Image[] miniImages;
    Image hitImage;
    Image damageImage;
    Image[] guiImages;
    Image[] skillIcons;
    boolean enabled;

    void setupScene(int scene) {
        transition = 2;
        switch (scene) {
            case 0:
                sceneIndex = 9;
                player.action = 7;
                stage = 1;
                break;
            case 1:
                sceneIndex = 10;
                player.action = 1;
                stage = 2;
                break;
            case 2:
                // Scene 2 resets stage progress and places the player at (288, 160).
                // setPlayerAction(0, 9) runs after action is set to 108.
                stage = 0;
                stageStep = 0;
                transition = 0;
                sceneIndex = 0;
                player.action = 108;
                player.x = 288;
                player.y = 160;
                setPlayerAction(0, 9);
                break;
            default:
                break;
        }
        // Every scene number, even an unknown one, ends in gameState 8.
        gameState = 8;
    }

    void nextStage() {
        timer = 0;
        stageStep = 0;
        stage++;
        // nextScene is taken after the increment, so going from stage 1 to 2 gives scene 13.
        nextScene = 11 + stage;
        prepareScene(15);
        gameState = 11;
    }

    void showMessage(int messageId) {
        messageTimer = 100;
        openPopup(messageTimer, 0, 0, messageId, 2);
        messageShown = true;
        gameState = 13;
    }

    /**
     * Moving the clip origin by dx and dy and shrinking the size by the same amount keeps the
     * right and bottom edges fixed. For example, x 10 with width 100 shifted by 5 becomes x 15
     * with width 95, still ending at 110.
     */
    void shiftView(int dx, int dy) {
        player.clipX += dx;
        player.clipY += dy;
        player.clipWidth -= dx;
        player.clipHeight -= dy;
    }

    /**
     * All loading shares one try block. The first failing file stops the rest, leaving later
     * arrays and images null, and the error is only printed.
     */
    void loadResources() {
        try {
            initData();
            initGraphics();
            this.setImages = new Image[8];
            redImages = new Image[5];
            itemImages = new Image[4];
            auraImages = new Image[4];
            loadImages("ha", auraImages, auraImages.length);
            loadImages("item/set/set", this.setImages, this.setImages.length);
            loadImages("item/red/red", redImages, redImages.length);
            loadImageRange("item/item", 0, 1, itemImages, 0);
            loadImageRange("item/item", 1, 1, itemImages, 1);
            loadImageRange("item/item", 2, 1, itemImages, 2);
            loadImageRange("item/item", 3, 1, itemImages, 3);
            loadSprites();
            initTexts();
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
            riseOffsets = new byte[2][5];
            riseOffsets[1][0] = 32;
            riseOffsets[1][1] = 31;
            riseOffsets[1][2] = 30;
            riseOffsets[1][3] = 25;
            riseOffsets[1][4] = 20;
            riseOffsets[0][0] = 19;
            riseOffsets[0][1] = 18;
            riseOffsets[0][2] = 17;
            riseOffsets[0][3] = 15;
            riseOffsets[0][4] = 10;
            hitImages = new Image[4];
            // the last two hit images are recoloured copies of the first two
            for (int i = 2; i < 4; i++) {
                hitImages[i] = loadRecolored(new StringBuffer().append("/h").append(i - 2).append(".png").toString(),
                        new int[]{16214784, 16749056, 16760576, 16767744, 16250671},
                        new int[]{37631, 46847, 9751039, 7208959, 11993087});
            }
            damageDigits = new Image[2][2];
            for (int i = 0; i < 2; i++) {
                hitImages[i] = Image.createImage(new StringBuffer().append("/h").append(i).append(".png").toString());
                for (int j = 0; j < 2; j++) {
                    damageDigits[i][j] = Image.createImage(new StringBuffer().append("/dmg_").append(i).append("").append(j)
                            .append(".png").toString());
                }
            }
            shadow = Image.createImage("/shadow.png");
            sovImages = new Image[3];
            loadImages("SoWhan/sov", sovImages, sovImages.length);
            npcImages = new Image[3];
            loadImages("npc/m/m", npcImages, npcImages.length);
            // Slots 0 to 12 come from gui/gui and slots 13 and 14 from st/com. Slot 15 is loaded
            // only in mode 2 and stays null otherwise.
            guiImages = new Image[16];
            loadImages("gui/gui", guiImages, 13);
            loadImageRange("st/com", 17, 1, guiImages, 13);
            loadImageRange("st/com", 15, 1, guiImages, 14);
            if (mode == 2) {
                loadImageRange("gui/gui", 13, 1, guiImages, 15);
            }
            guiIcons = new Image[20];
            loadImages("gui/gi", guiIcons, 13);
            // Slots 13 to 15 are built from gi images 10 to 12 with two colours replaced.
            loadRecoloredRange("gui/gi", 10, 3, guiIcons, 13, new int[]{16749056, 16767744}, new int[]{2415615, 7208959});
            loadImageRange("gui/gi", 13, 4, guiIcons, 16);
            skillIcons = new Image[7];
            loadImageRange("st/skill0", 0, 1, skillIcons, 0);
            loadImageRange("st/skill0", 4, 1, skillIcons, 1);
            loadImageRange("st/skill0", 7, 1, skillIcons, 2);
            loadImageRange("st/skill1", 0, 1, skillIcons, 3);
            loadImageRange("st/skill1", 4, 1, skillIcons, 4);
            loadImageRange("st/skill1", 6, 1, skillIcons, 5);
            loadImageRange("st/com", 14, 1, skillIcons, 6);
            miniImages = new Image[15];
            loadImages("mini/mini", miniImages, miniImages.length);
            hitImage = Image.createImage("/hit.png");
            // This is the same file as damageDigits[1][1], loaded as a separate image.
            damageImage = Image.createImage("/dmg_11.png");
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
        enemies[index].partCount = (byte) partCount;
        enemies[index].directionCount = (byte) directionCount;
        enemies[index].width = (byte) width;
        enemies[index].height = (byte) height;
        enemies[index].baseLift = (byte) baseLift;
        enemies[index].baseDelay = (byte) delay;
        enemies[index].delay = (byte) delay;
        enemies[index].actionFrames = new int[actionFrames.length];
        System.arraycopy(actionFrames, 0, enemies[index].actionFrames, 0, actionFrames.length);
        enemies[index].boxSets = new int[4][1][];
        enemies[index].boxes = new int[4][4];
        if (box0 != null) {
            enemies[index].boxSets[0][0] = new int[box0.length];
            System.arraycopy(box0, 0, enemies[index].boxSets[0][0], 0, box0.length);
            System.arraycopy(box0, 0, enemies[index].boxes[0], 0, box0.length);
        }
        if (box1 != null) {
            enemies[index].boxSets[1][0] = new int[box1.length];
            System.arraycopy(box1, 0, enemies[index].boxSets[1][0], 0, box1.length);
            System.arraycopy(box1, 0, enemies[index].boxes[1], 0, box1.length);
        }
        if (box2 != null) {
            enemies[index].boxSets[2][0] = new int[box2.length];
            System.arraycopy(box2, 0, enemies[index].boxSets[2][0], 0, box2.length);
            System.arraycopy(box2, 0, enemies[index].boxes[2], 0, box2.length);
        }
        if (box3 != null) {
            enemies[index].boxSets[3][0] = new int[box3.length];
            System.arraycopy(box3, 0, enemies[index].boxSets[3][0], 0, box3.length);
            System.arraycopy(box3, 0, enemies[index].boxes[3], 0, box3.length);
        }
    }

    void setupObject(int index, int imageSet, int weight, int partCount, int width, int height, int baseLift,
            int baseDelay, int delay, int directionCount, int[] box) {
        // Objects get a single box, so only boxes[0] exists for them.
        enemies[index].isStatic = true;
        enemies[index].isArmored = true;
        enemies[index].category = 6;
        enemies[index].imageSet = (byte) imageSet;
        enemies[index].weight = (byte) weight;
        // weightTotal grows by the weight of every object and weighted enemy set up, and is never
        // reduced here.
        weightTotal += (byte) enemies[index].weight;
        enemies[index].partCount = (byte) partCount;
        enemies[index].width = (byte) width;
        enemies[index].height = (byte) height;
        enemies[index].baseLift = (byte) baseLift;
        enemies[index].baseDelay = (byte) baseDelay;
        enemies[index].delay = (byte) delay;
        enemies[index].directionCount = (byte) directionCount;
        enemies[index].boxes = new int[1][4];
        System.arraycopy(box, 0, enemies[index].boxes[0], 0, 4);
    }

    void initEnemy(int index, int type) {
        // Every type starts as kind 1. Types 4 and 7 change it to 2.
        enemies[index].kind = 1;
        switch (type) {
            case 0:
                setupEnemy(index, 1, 2, 13, 15, 0, 3, 5, new int[]{-1, 0}, null, null, new int[]{-19, -21, 20, 20},
                        new int[]{0, -21, 20, 20});
                enemies[index].sightRange = 90;
                break;
            case 1:
                setupEnemy(index, 1, 2, 12, 23, 7, 4, 5, new int[]{0, -1}, null, null, new int[]{-22, -21, 22, 24},
                        new int[]{1, -21, 22, 24});
                enemies[index].sightRange = 90;
                break;
            case 2:
                setupEnemy(index, 2, 4, 10, 25, 0, 4, 5, new int[]{-1, 0}, new int[]{-10, -45, 20, 20},
                        new int[]{-10, -5, 20, 25}, new int[]{-30, -23, 20, 23}, new int[]{10, -23, 20, 23});
                enemies[index].sightRange = 80;
                break;
            case 3:
                enemies[index].isArmored = true;
                setupEnemy(index, 1, 2, 18, 34, 4, 1, 4, new int[]{-1, -1, -1, -1, -1, 0, -1}, null, null,
                        new int[]{-50, -45, 50, 50}, new int[]{0, -45, 50, 50});
                break;
            case 4:
                enemies[index].kind = 2;
                enemies[index].isStatic = true;
                enemies[index].isArmored = true;
                enemies[index].category = 6;
                enemies[index].imageSet = 26;
                enemies[index].weight = 1;
                weightTotal += enemies[index].weight;
                setupEnemy(index, 1, 1, 15, 26, 0, 0, 0, new int[]{-1, -1, -1, -1, -1, 0, -1, -1},
                        new int[]{-70, -80, 140, 140}, null, null, null);
                break;
            case 5:
                enemies[index].isArmored = false;
                setupEnemy(index, 1, 2, 12, 33, 0, 4, 10, new int[]{-1, -1, 0, 0, 0, -1, -1}, null, null,
                        new int[]{-36, -37, 36, 37}, new int[]{0, -37, 36, 37});
                // These replace boxes 2 and 3 after setupEnemy, so boxSets keeps the narrower
                // boxes while boxes holds the wider ones.
                enemies[index].boxes[2] = new int[]{-80, -37, 80, 37};
                enemies[index].boxes[3] = new int[]{0, -37, 80, 37};
                break;
            case 6:
                enemies[index].isStatic = false;
                enemies[index].isArmored = false;
                enemies[index].category = 7;
                enemies[index].imageSet = 18;
                enemies[index].weight = 1;
                weightTotal += enemies[index].weight;
                setupEnemy(index, 1, 2, 11, 30, 6, 2, 2, new int[]{-1, -1, -1, -1, 0, -1, -1}, null, null,
                        new int[]{-120, -150, 120, 240}, new int[]{0, -150, 120, 240});
                break;
            case 7:
                enemies[index].kind = 2;
                enemies[index].isStatic = true;
                enemies[index].isArmored = true;
                enemies[index].category = 13;
                enemies[index].imageSet = 13;
                enemies[index].weight = 1;
                weightTotal += enemies[index].weight;
                setupEnemy(index, 2, 4, 10, 25, 0, 0, 0, new int[]{-1, -1, 0, -1, -1, -1}, new int[]{-4, -80, 8, 80},
                        new int[]{-5, 0, 8, 80}, new int[]{-80, -8, 80, 8}, new int[]{0, -8, 80, 8});
                break;
            case 8:
                enemies[index].isStatic = false;
                enemies[index].isArmored = false;
                enemies[index].category = 5;
                enemies[index].imageSet = 15;
                enemies[index].weight = 1;
                weightTotal += enemies[index].weight;
                setupEnemy(index, 1, 2, 11, 25, 6, 2, 3, new int[]{-1, 0, -1, -1, -1, -1, -1}, null, null,
                        new int[]{-120, -150, 120, 240}, new int[]{0, -150, 120, 240});
                break;
            case 9:
                enemies[index].isArmored = false;
                setupEnemy(index, 1, 2, 11, 33, 3, 3, 5, new int[]{-1, -1, -1, 0, 0, -1, -1, -1}, null, null,
                        new int[]{-28, -23, 28, 25}, new int[]{0, -23, 28, 25});
                // As in type 5, boxes 2 and 3 are widened after setupEnemy while boxSets keeps the
                // originals.
                enemies[index].boxes[2] = new int[]{-58, -23, 58, 25};
                enemies[index].boxes[3] = new int[]{0, -23, 58, 25};
                break;
            case 10:
                enemies[index].isArmored = false;
                setupEnemy(index, 1, 2, 11, 29, 5, 4, 10, new int[]{-1, -1, 0, -1, -1, 0, -1, -1, -1, -1}, null, null,
                        new int[]{-41, -24, 58, 24}, new int[]{-17, -24, 58, 24});
                break;
            case 11:
                enemies[index].isArmored = false;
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
                enemies[index].special = 1;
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
        enemies[index].lift = enemies[index].baseLift;
        enemies[index].life = enemies[index].maxLife;
        enemies[index].delayCounter = enemies[index].baseDelay;
        setEnemyDirection(index, randomInt(4));
        // Enemies set up after stage 0 give no reward.
        if (stage > 0) {
            enemies[index].reward = 0;
        }
    }

    void drawEffect(int index, Graphics graphics) {
        frameIndex = effects[index].frame;
        imageIndex = effects[index].frames[frameIndex];
        // frames maps the effect's frame to an image index in effectImages[kind]. Anchor 3 centres
        // the image on x and y.
        graphics.drawImage(effectImages[effects[index].kind][imageIndex], effects[index].x, effects[index].y, 3);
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
            graphics.fillRect(screenWidth - levelTextWidth - 5, 0, levelTextWidth + 10, fontHeight + 12);
            graphics.setColor(11773039);
            graphics.fillRect(screenWidth - levelTextWidth - 4, 1, levelTextWidth + 8, fontHeight + 10);
            graphics.setColor(2367256);
            graphics.fillRect(screenWidth - levelTextWidth - 3, 2, levelTextWidth + 6, fontHeight + 8);
            graphics.setColor(16777215);
            graphics.drawString(levelText.toString(), screenWidth - levelTextWidth - 2, 2, 20);
            // The grey track spans the full text width and the coloured fill on top is expBarWidth
            // wide. A levelColor outside 0 to 4 leaves the fill grey, so the bar looks empty.
            graphics.setColor(6908265);
            graphics.fillRect(screenWidth - levelTextWidth - 2, fontHeight + 4, levelTextWidth, 3);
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
            graphics.fillRect(screenWidth - levelTextWidth - 2, fontHeight + 4, expBarWidth, 3);
            // The box shows for as many draws as levelInfoTimer starts with.
            levelInfoTimer--;
        }
    }

    void drawEnemy(int index, Graphics graphics) {
        currentFrame = enemies[index].frame;
        // The shadow ignores lift, so a lifted enemy rises away from its shadow. Anchor 33 is
        // bottom centre.
        graphics.drawImage(shadow, enemies[index].screenX, enemies[index].screenY + 2, 33);
        for (int part = 0; part < enemies[index].partCount; part++) {
            frameIndex = enemies[index].partFrames[part][currentFrame];
            // A frame index of -1 hides that part for the current frame.
            if (frameIndex != -1) {
                graphics.drawImage(enemyPartImages[enemies[index].spriteSet][part][frameIndex],
                        enemies[index].screenX + enemies[index].partOffsetX[part][currentFrame],
                        enemies[index].screenY + enemies[index].partOffsetY[part][currentFrame] - enemies[index].lift, 33);
            }
        }
        for (int part = 0; part < enemies[index].overlayCount; part++) {
            frameIndex = enemies[index].overlayFrames[part][currentFrame];
            if (frameIndex != -1) {
                // Overlays anchor at the top left (20) while body parts anchor at the bottom
                // centre, so their offsets are measured from different corners.
                graphics.drawImage(enemyOverlayImages[enemies[index].spriteSet][part][frameIndex],
                        enemies[index].screenX + enemies[index].overlayOffsetX[part][currentFrame],
                        enemies[index].screenY + enemies[index].overlayOffsetY[part][currentFrame] - enemies[index].lift,
                        20);
            }
        }
        // The flash lasts two draws, showing hitImages[0] and then hitImages[1].
        if (enemies[index].hitFlash) {
            graphics.drawImage(hitImages[enemies[index].hitFlashFrame], enemies[index].screenX + randomOffset(3),
                    enemies[index].screenY + 2, 33);
            enemies[index].hitFlashFrame++;
            if (enemies[index].hitFlashFrame > 1) {
                enemies[index].hitFlashFrame = 0;
                enemies[index].hitFlash = false;
            }
        }
        if (enemies[index].markTimer > 0) {
            // markTimer indexes riseOffsets[0][markTimer - 1], so it must stay between 1 and 5. As
            // it counts down, the icon climbs from 10 to 19 pixels above the head.
            graphics.drawImage(guiIcons[4], enemies[index].screenX, enemies[index].screenY - enemies[index].height
                    - enemies[index].lift - riseOffsets[0][enemies[index].markTimer - 1], 17);
            enemies[index].markTimer--;
        }
        // damageType must be 0 or 1 and damageTimer at most 5. For type 1 the number starts 20
        // pixels above the head at timer 5 and ends 32 above at timer 1. Timers 5 and 4 use the
        // first digit image, and 3 to 1 use the second.
        if (enemies[index].damageTimer > 0) {
            byte damageType = enemies[index].damageType;
            int step = enemies[index].damageTimer - 1;
            // the damage number rises above the enemy, switching digit images after the first frames
            if (enemies[index].damageTimer > 3) {
                drawNumber(damageDigits[damageType][0], enemies[index].damageValue, enemies[index].screenX,
                        enemies[index].screenY - enemies[index].height - enemies[index].lift
                                - riseOffsets[damageType][step],
                        digitSizes[damageType][0], digitSizes[damageType][1], 1, graphics);
            } else {
                drawNumber(damageDigits[damageType][1], enemies[index].damageValue, enemies[index].screenX,
                        enemies[index].screenY - enemies[index].height - enemies[index].lift
                                - riseOffsets[damageType][step],
                        digitSizes[damageType][0], digitSizes[damageType][1], 1, graphics);
            }
            enemies[index].damageTimer--;
        }
        // statusTimer is only read here. iconOffset + 8 must stay below 20, the size of guiIcons.
        if (enemies[index].statusTimer > 0) {
            graphics.drawImage(guiIcons[iconOffset + 8], enemies[index].screenX,
                    enemies[index].screenY - enemies[index].lift - enemies[index].height, 33);
        }
    }

    void updateDrawOrder() {
        // The capacity counts player.drawSlots once for the player, the partner and every active
        // summon, so those entries must not outnumber drawSlots or the writes below run past the
        // array. entryCapacity is reset right after, so it only holds the size for this
        // allocation.
        entryCapacity = player.drawSlots + enemyCount + counts[5] + decorCount + counts[9] + itemCount;
        entries = new int[entryCapacity][2];
        entryCapacity = 0;
        entryIndex = 0;
        entryCount = 0;
        // each entry holds a drawable's id and its y coordinate
        entries[entryCount][0] = 0;
        entries[entryCount][1] = player.y;
        entryCount++;
        if (player.partnerActive) {
            entries[entryCount][0] = 1;
            entries[entryCount][1] = partner.y;
            entryCount++;
        }
        if (player.summonCount > 0) {
            for (int i = 0; i < 10; i++) {
                if (player.summons[i].active) {
                    entries[entryCount][0] = 11 + i;
                    entries[entryCount][1] = player.summons[i].y;
                    entryCount++;
                }
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active) {
                entries[entryCount][0] = i + 51;
                entries[entryCount][1] = enemies[i].depthY;
                entryCount++;
            }
        }
        // Columns 5 and 6 cache the screen position. Only objects with column 7 above zero are
        // drawn.
        for (int i = 0; i < counts[5]; i++) {
            objectData[i][5] = objectData[i][1] - player.cameraX;
            objectData[i][6] = objectData[i][2] - player.cameraY;
            if (objectData[i][7] > 0 && isOnScreen(objectData[i][5], objectData[i][6])) {
                entries[entryCount][0] = i + 151;
                entries[entryCount][1] = objectData[i][2];
                entryCount++;
            }
        }
        for (int i = 0; i < decorCount; i++) {
            if (isOnScreen(decorData[i][1] - player.cameraX, decorData[i][2] - player.cameraY)) {
                entries[entryCount][0] = i + 1001;
                entries[entryCount][1] = decorData[i][2];
                entryCount++;
            }
        }
        // Columns 9 and 10 cache the screen position. Only npcs with column 8 at zero are drawn.
        for (int i = 0; i < counts[9]; i++) {
            npcData[i][9] = npcData[i][1] - player.cameraX;
            npcData[i][10] = npcData[i][2] - player.cameraY;
            if (npcData[i][8] == 0 && isOnScreen(npcData[i][9], npcData[i][10])) {
                entries[entryCount][0] = i + 501;
                entries[entryCount][1] = npcData[i][2];
                entryCount++;
            }
        }
        // Items age on every call, so lifetime and pickupDelay count calls of this method.
        // Off-screen items still age and expire, but they are neither picked up nor drawn.
        for (int i = 0; i < itemCount; i++) {
            if (items[i].active) {
                items[i].pickupDelay--;
                items[i].lifetime--;
                if (items[i].pickupDelay <= 0) {
                    items[i].pickupDelay = 0;
                }
                if (items[i].lifetime <= 0) {
                    activeItems--;
                    items[i].remove();
                } else {
                    items[i].screenX = items[i].x - player.cameraX;
                    items[i].screenY = items[i].y - player.cameraY;
                    if (isOnScreen(items[i].screenX, items[i].screenY)) {
                        // The player box is 10 by 15, ending at the feet (x - 5, y - 15). The item
                        // box is 13 by 13 from the item's x and y.
                        if (intersects(player.x - 5, player.y - 15, 10, 15, items[i].x, items[i].y, 13, 13)) {
                            // An item touched before its delay ends, or refused by pickUpItem,
                            // stays on the ground and is drawn.
                            if (items[i].pickupDelay == 0 && pickUpItem(i)) {
                                pickupFlash = 40;
                                activeItems--;
                                items[i].remove();
                            } else {
                                entries[entryCount][0] = i + 101;
                                entries[entryCount][1] = items[i].y;
                                entryCount++;
                            }
                        } else {
                            entries[entryCount][0] = i + 101;
                            entries[entryCount][1] = items[i].y;
                            entryCount++;
                        }
                    }
                }
            }
        }
        // The stage counts as cleared only with the player in state 8, no item left and enemyCount
        // at enemyLimit. clearDelay then counts down once per call before gameState 21 is set.
        if (player.state == 8 && activeItems == 0 && enemyCount == enemyLimit) {
            clearDelay--;
            if (clearDelay <= 0) {
                clearedCount++;
                gameState = 21;
            }
        }
        // sort the entries by y with an iterative quicksort
        int start = 0;
        int end = entryCount - 1;
        int[] lowStack = new int[entryCount];
        int[] highStack = new int[entryCount];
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
                int pivot = entries[(low + high) / 2][1];
                while (true) {
                    if (entries[left][1] < pivot) {
                        left++;
                        continue;
                    }
                    for (; entries[right][1] > pivot; right--) {}
                    if (left <= right) {
                        int swapId = entries[left][0];
                        int swapY = entries[left][1];
                        entries[left][0] = entries[right][0];
                        entries[left][1] = entries[right][1];
                        entries[right][0] = swapId;
                        entries[right][1] = swapY;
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
