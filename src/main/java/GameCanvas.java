import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game screen. The constructor does all setup on the calling thread and starts gameThread as
 * its last step. Whatever runs on gameThread therefore sees every field already built.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Static, so there is one midlet shared by every GameCanvas. It is assigned in the constructor
     * before any loading starts.
     */
    public static Shamun midlet;

    Thread gameThread;
    Random random;
    RecordStore recordStore;
    /**
     * K_SELECT and K_FIRE are both -5, so the two names always compare equal. The negative values
     * are device soft and navigation codes, while the digit keys use their character codes ('1' is
     * 49).
     */
    static final short K_UP = -1, K_DOWN = -2, K_LEFT = -3, K_RIGHT = -4, K_FIRE = -5, K_SOFT_LEFT = -6, K_SELECT = -5;
    static final short K_SOFT_RIGHT = -7, K_1 = 49, K_2 = 50, K_3 = 51, K_4 = 52;
    /**
     * NO_VALUE matches the 9999 written to keyCode and keyDelay in the constructor.
     */
    static final short K_5 = 53, K_6 = 54, K_7 = 55, K_8 = 56, K_9 = 57, K_0 = 48, K_STAR = 42, K_POUND = 35, K_SEND = -10, NO_VALUE = 9999;
    static final byte MODE_NONE = -1, MODE_LOGO = 0, MODE_TITLE = 1, MODE_LOADING = 2, MODE_PLAY = 3, MODE_MENU = 4, MODE_SHOP = 5;
    static final byte MODE_DIALOG = 6, MODE_MAP = 7, MODE_BATTLE = 8, MODE_OPTIONS = 9, MODE_GAME_OVER = 10;
    final int frameDelay;
    final int minFrameTime;
    int twelfthWidth;
    int configMode;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int halfHeight;
    int quarterWidth;
    int quarterHeight;
    int eighthWidth;
    int eighthHeight;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int viewBottom;
    int viewCenterY;
    int viewTop;
    int bottomBarHeight;
    int scrollOffset;
    int scrollStep;
    int scrollLimit;
    boolean scrolling;
    int frameCount;
    int tickCount;
    int idleTicks;
    int nextState2;
    int nextState;
    int subState2;
    boolean paused;
    static byte lastScreenState = 50;
    static final byte TEXT_LIMIT = 120;
    static final byte SCENE_LOGO = 0, SCENE_TITLE = 1, SCENE_NEW = 2, SCENE_LOAD = 3, SCENE_SAVE = 4, SCENE_FIELD = 5;
    static final byte SCENE_BATTLE = 6, SCENE_MENU = 7, SCENE_ITEM = 8, SCENE_EQUIP = 9, SCENE_SKILL = 10, SCENE_STATUS = 11;
    static final byte SCENE_QUEST = 12, SCENE_SHOP = 13, SCENE_TALK = 14, SCENE_HELP = 97, SCENE_SELL = 15, SCENE_BUY = 16;
    static final byte SCENE_ENHANCE = 17, SCENE_COMPOSE = 18, SCENE_WARP = 19, SCENE_ARENA = 20, SCENE_TRAIN = 21;
    static final byte SCENE_MAP = 22, SCENE_OPTION = 23, SCENE_DEATH = 24, SCENE_LEVEL_UP = 25, SCENE_EVENT = 26;
    static final byte SCENE_ENDING = 27, SCENE_CREDITS = 28, SCENE_SOUND = 30, SCENE_CONFIRM = 31, SCENE_ABOUT = 98, SCENE_EXIT = 99;
    final byte tierLow;
    final byte tierMid;
    final byte tierHigh;
    static final byte DIR_DOWN = 0, DIR_UP = 1, DIR_LEFT = 2, DIR_RIGHT = 3;
    static final byte DIR_DOWN_LEFT = 4, DIR_DOWN_RIGHT = 5, DIR_UP_LEFT = 6, DIR_UP_RIGHT = 7;
    static final byte ITEM_KINDS = 51;
    static final byte BAG_PAGES = 5;
    static final byte SAVE_SLOTS = 3;
    int colUnit;
    int rowUnit;
    int cameraX;
    int cameraY;
    int targetX;
    int moveStep;
    int menuRows;
    final String versionText = "ver 1.0.0";
    int menuTop, listIndex, listTop, listSize, pageIndex, pageCount, selectX, selectY;
    String[] menuItems;
    byte[][] itemTable;
    byte[][] mainQuestState;
    byte[][] subQuestState;
    byte[] questFlags;
    byte screenClass;
    int centerOffsetX;
    int frameOffsetY;
    Image[] borderImages;
    short[][] statGrowth;
    short[][] skillCosts;
    byte[][] classStats;
    byte[][] weaponStats;
    byte[][] rateTable;
    byte[][] mainQuestData;
    byte[][] subQuestData;
    byte[][] mainQuestGoals;
    byte[][] subQuestGoals;
    boolean questLoaded;
    int keyCode;
    int keyDelay;
    Image[] faceImages;
    String[] dialogLines;
    byte dialogSpeaker;
    byte dialogPage;
    int dialogIndex, dialogCount, dialogTimer, textWidth, textX, textY, lineHeight, lineCount;
    int[] lineStarts;
    int[] lineEnds;
    int blinkTimer;
    Image cursorImage;
    int cursorFrames;
    Image arrowImage;
    Image[] iconImages;
    int iconIndex;
    int iconCount;
    int[] effectX;
    int[] effectY;
    int[] effectTimer;
    int[] effectType;
    int effectCount;
    int shakeX;
    int shakeY;
    byte weatherType;
    byte weatherFrame;
    int weatherTimer;
    int fadeLevel;
    int fadeStep;
    boolean fading;
    int fadeColor;
    Image[] portraitImages;
    String[] npcNames;
    byte[] configValues;
    static int globalTimer;
    static byte gameSpeed;
    byte equipWeapon, equipArmor, equipHelmet, equipBoots, equipRing, equipAmulet, equipShield;
    String[][] itemDescriptions;
    byte[] itemCounts;
    byte[] itemIds;
    byte[] itemTypes;
    int[] itemPrices;
    int[] itemValues;
    byte shopType;
    int shopIndex;
    int shopTop;
    byte buyCount;
    byte sellCount;
    byte tradeMode;
    int gold;
    boolean tradeConfirm;
    int tradeTotal;
    Unit[] partyMembers;
    byte partySize;
    Image[] skillIcons;
    Image[] itemIcons;
    String[] skillNames;
    String[] skillTexts;
    boolean skillMenuOpen;
    byte skillIndex, skillLevel, skillPoints, skillCursor;
    int castTimer, castX, castY;
    Image mapImage;
    Image mapMarker;
    Image mapFrame;
    int[] mapPoints;
    byte[][] mapLinks;
    String[] mapNames;
    boolean mapOpen;
    int mapCursorX;
    int mapCursorY;
    boolean warpReady;
    byte warpTarget;
    byte[] warpPoints;
    byte warpIndex;
    boolean arenaOpen;
    boolean arenaWon;
    String[] arenaTexts;
    int arenaRound;
    String[] storyTexts;
    String[] endingTexts;
    int storyIndex, storyLine, storyTimer, storyPage, storyScroll, storyCount;
    String[] creditLines;
    String[] tipLines;
    Image[] titleImages;
    Image[] logoImages;
    Image[] backgroundImages;
    byte[] titleFrames;
    byte titleIndex, titleStep, confirmCursor, saveCursor, optionCursor, soundCursor;
    boolean soundOn;
    boolean vibrationOn;
    Image titleImage;
    Image pressKeyImage;
    Image windowImage;
    Image barImage;
    int titleTimer;
    int[] titleOffsets;
    String[] optionTexts;
    String messageText;
    int messageTimer;
    int messageColor;
    boolean messageShown;
    int popupX;
    int popupY;
    String[] popupLines;
    byte popupType;
    byte popupResult;
    boolean popupOpen;
    boolean popupBlocking;
    int composeIndex;
    int composeCount;
    int questProgress;
    byte composeLevel;
    String[] composeTexts;
    byte composeResult;
    int enhanceIndex, enhanceCost, enhanceChance;
    byte enhanceLevel, enhanceType, enhanceStep, enhanceResult;
    boolean enhanceDone;
    boolean enhanceFailed;
    int levelUpTimer, levelUpX, levelUpY;
    int[][] levelUpStats;
    String[] statNames;
    String statusText;
    int statusIndex, statusTop, statusPage;
    String[] statusLines;
    Image[] statusIcons;
    Image[] numberImages;
    boolean statusOpen;
    int hpBarWidth, mpBarWidth, expBarWidth, barX, barY;
    byte barStyle;
    int damageValue, damageTimer, damageX, damageY, comboCount, comboTimer;
    Image[] healDigits;
    Image[] criticalImages;
    String[][] questTexts;
    String[][] questRewards;
    String[] questTitles;
    byte[] dropTable;
    byte[] dropRates;
    byte[] enemyLevels;
    byte[] enemyTypes;
    byte[] enemyDrops;
    byte[] enemySkills;
    byte[] bossFlags;
    byte[] bossStages;
    byte[] chestFlags;
    byte[] chestItems;
    byte[] doorFlags;
    byte[] eventFlags;
    byte[] switchFlags;
    byte[] npcFlags;
    String obtainText;
    String bagFullText;
    final byte alignLeft;
    final byte alignCenter;
    final byte alignRight;
    byte fontStyle;
    Font font;
    Graphics bufferGraphics;
    Graphics mapGraphics;
    Image bufferImage;
    Image mapBuffer;
    int bufferX;
    int bufferY;
    int lineGap;
    public boolean active;
    int loadStep;
    Image loadingImage;
    boolean loading;
    boolean loaded;
    int loadTarget;
    int animFrame, animTimer, animSpeed, walkFrame, walkTimer, attackFrame, attackTimer;
    boolean attacking;
    byte heroClass;
    byte heroGender;
    Image[] heroImages;
    Image[] heroWeaponImages;
    Image[] heroEffectImages;
    Image[] enemyImages;
    Image[] bossImages;
    Image[] shadowImages;
    Image[] hitImages;
    Image[][] tileImages;
    Image[] objectImages;
    Image[][][] enemyFrames;
    Image[][][] bossFrames;
    Image[][] skillFrames;
    Image[][] itemFrames;
    Image shadowImage;
    int mapWidth, mapHeight, mapCols, mapRows;
    byte mapId;
    byte mapType;
    int[][] mapObjects;
    int[][] npcPositions;
    int[][] enemyPositions;
    int[][] itemPositions;
    int[][] trapPositions;
    boolean[] trapActive;
    int[][] chestPositions;
    boolean[] chestOpened;
    int[][] doorPositions;
    boolean[] doorOpened;
    byte[][] eventTable;
    byte[] eventStates;
    byte[] eventTypes;
    byte[] eventArgs;
    int eventIndex;
    int eventTimer;
    int[][] bulletData;
    byte[] bulletTypes;
    int[][] particleData;
    String mapTitle;
    int mapTitleTimer;
    int cameraShake;
    int shakeTimer;
    Image[] bulletImages;
    Image[] particleImages;
    Image[] itemDropImages;
    Image[] coinImages;
    byte[][] dropData;
    byte[] dropCounts;
    String[] systemTexts;
    int[] textColors;
    byte textAlign;
    int scrollTextX, scrollTextY, scrollTextSpeed;
    int inputIndex, inputLength, inputTimer;
    int[][] pathNodes;
    int[][] pathCosts;
    int pathLength;
    boolean pathFound;
    byte pathDir;
    final int maxPathLength;
    int followX, followY, followDir, followTimer, followStep;
    boolean following;
    boolean followStopped;
    byte autoMode;
    byte[][] autoTable;
    byte autoStep;
    byte[][] miniMapData;
    Image[] miniMapImages;
    String areaName;
    int areaTimer;
    int areaIndex;
    int hudX;
    int hudY;
    int hudWidth;
    int statusBoxX;
    int statusBoxY;
    int quickBarX;
    int quickBarY;
    int menuBoxX;
    int menuBoxY;
    int skillBoxX;
    int skillBoxY;
    int skillBoxWidth;
    boolean hudVisible;
    int hudTimer, hudAlpha, hudMode, hudFrame, hudOffset;
    Image hudImage;
    Image hudFrameImage;
    Image[] hudIcons;
    Image[] hudDigits;
    Image[] hudBars;
    Image[] hudButtons;
    Image[] hudArrows;
    Image[][] petFrames;
    Image[] petIcons;
    Image petImage;
    byte petType, petLevel, petMood;
    String[] petNames;
    boolean petActive;
    int petTimer;
    int[] petStats;
    int petX;
    int petY;
    byte rankIndex, rankLevel, rankCursor, rankPage;
    String[] rankTexts;
    boolean tutorialShown, tutorialActive, tutorialDone;
    int tutorialStep;
    byte tutorialPage;
    byte tutorialPages;
    byte[] keyStates;
    short[] keyQueue;
    short[] keyBuffer;
    int[] keyTimes;
    /**
     * Entries are looked up by position, for example 54 and 55 for obtainText and bagFullText.
     * Inserting or removing an entry shifts every later index.
     */
    private static final String[] TEXTS = {"[新游戏]", "[继续游戏]", "读取",
            "存档吗？", "已有存档件。", "要重新开始",
            "游戏吗？", "保存成功。", "确定保存吗？", "选择购买数量", "任务物品", "无法出售！", "选择出售数量",
            "强化石不足！", "体力恢复：", "魔力恢复：", "回城卷",
            "强化材料", "魔石的材料", "出售", "确定保存吗？", "保存成功.",
            "[ 完成 ]", "魔石合成成功！", "背包 爆满！！", "材料不足！！", "- 神秘 -",
            "个", "初级合成术 习得！！", "中级合成法 习得！！", "5个", "高级合成法 习得！！",
            "接受任务！", "获得", "接受任务！！", "背包 爆满！！", "< 任务完成！ >", "对话", "交易",
            "取消", "技能修练", "强化", "传送", "回城点", "竞技场", "柳克", "战斗中", "无法存档!",
            "暂时不能", "进入！", "(初)", "(中)", "(高)", "完成！", "获得", "背包 爆满！！", "< 任务完成！ >",
            "破坏！ ", "击杀！ ", "< 任务完成！ >", " 成功打败！ ", "据点的证明", "要塞防御塔", "古代监视者",
            "达克巴伦", "艾格尼丝", "死亡面具", "半尔干", "海尔", "去预言者那里！ ", "抓获最终怪！ ", "载入中", "没有数据", "等级：",
            "经验：", "(等级", "一露格"};
    int speedMultiplier;
    boolean gameStarted, loadedFromSave;
    private int exitTimer;
    private Image[] exitImages;
    boolean exitRequested;

    public GameCanvas(Shamun owner) {
        frameDelay = 250;
        minFrameTime = 40;
        tierLow = 1;
        tierMid = 2;
        tierHigh = 3;
        menuRows = 3;
        cursorFrames = 7;
        configValues = new byte[3];
        gold = 0;
        titleTimer = 0;
        obtainText = TEXTS[54];
        bagFullText = TEXTS[55];
        alignLeft = 0;
        alignCenter = 1;
        alignRight = 2;
        lineGap = 1;
        loadStep = 0;
        cameraShake = 0;
        shakeTimer = 0;
        maxPathLength = 32;
        areaIndex = 0;
        tutorialPages = 8;
        speedMultiplier = 1;
        gameStarted = false;
        setFullScreenMode(true);
        midlet = owner;
        setFullScreenMode(true);
        // The size is read after setFullScreenMode, so the layout is based on the full-screen
        // area.
        screenWidth = getWidth();
        screenHeight = getHeight();
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        quarterWidth = halfWidth >> 1;
        quarterHeight = halfHeight >> 1;
        eighthWidth = quarterWidth >> 1;
        eighthHeight = quarterHeight >> 1;
        panelWidth = 120;
        panelHeight = 146;
        // Shift binds looser than minus, so this is (screenWidth - panelWidth) >> 1. A 176-wide
        // screen gives (176 - 120) >> 1 = 28. Screens narrower than 120 give a negative X.
        panelX = screenWidth - panelWidth >> 1;
        panelY = screenHeight - panelHeight >> 1;
        viewTop = 0;
        bottomBarHeight = 0;
        // HUD layout depends on the screen width class
        if (screenWidth < 150) {
            statusBoxX = -4;
            statusBoxY = screenHeight - 24;
            quickBarX = screenWidth - 51;
            quickBarY = screenHeight - 23;
            skillBoxX = screenWidth - 25;
            skillBoxY = screenHeight - 32;
            menuBoxX = 0;
            menuBoxY = 0;
            skillBoxWidth = 20;
        } else if (screenWidth < 200) {
            screenClass = 1;
            statusBoxX = 1;
            statusBoxY = 1;
            quickBarX = 3;
            quickBarY = screenHeight - 6 - 17;
            skillBoxX = 60;
            skillBoxY = screenHeight - 15;
            menuBoxX = screenWidth - 37;
            menuBoxY = screenHeight - 6 - 17;
        } else {
            screenClass = 2;
            // This centers a 176-wide area. A 240-wide screen gives (240 - 176) >> 1 = 32. Below
            // 200 wide, centerOffsetX stays 0.
            centerOffsetX = screenWidth - 176 >> 1;
            bottomBarHeight = 32;
            statusBoxX = 3;
            statusBoxY = screenHeight - 29;
            quickBarX = 85;
            quickBarY = screenHeight - 29;
            skillBoxX = 158;
            skillBoxY = screenHeight - 21;
            menuBoxX = 191;
            menuBoxY = screenHeight - 29;
        }
        // Only the widest class reserves a bottom bar, 32 pixels, so the view ends above it there.
        viewBottom = screenHeight - bottomBarHeight;
        // This is the midpoint of the area between viewTop and the bar. For a 320-high screen with
        // a 32 bar it is 0 + (288 >> 1) = 144.
        viewCenterY = viewTop + (screenHeight - viewTop - bottomBarHeight >> 1);
        twelfthWidth = screenWidth / 12;
        // colUnit and rowUnit are sixteenths. A 176 width gives colUnit 11, and rowUnit is
        // measured from viewBottom, not from the full height.
        colUnit = screenWidth >> 4;
        rowUnit = viewBottom >> 4;
        loadCharacterImages();
        loadTables();
        initStatTables();
        loadStage(1);
        loadLogoImages();
        loadTableData();
        // random is created only here, so nothing called earlier in the constructor may use
        // randomInt.
        random = new Random();
        gameThread = new Thread(this);
        // The engine is built from configMode and configValues on the next line, so settings must
        // be loaded first.
        loadSettings();
        engine = new SoundPlayer(configMode, configValues[0], configValues[1]);
        // 9999 is NO_VALUE, meaning no key is pending.
        keyCode = 9999;
        keyDelay = 9999;
        changeScene(0);
        loadGuiImages();
        nextState2 = 120;
        // The thread starts last so the loop never observes half-initialized state.
        gameThread.start();
    }

    /**
     * If loading fails, the trace is printed and the remaining slots of borderImages stay null.
     */
    void loadGuiImages() {
        try {
            borderImages = new Image[12];
            loadImageSet("gui/gui", 14, 12, borderImages, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the settings record (record 1) and applies its difficulty, which sets the frame delay
     * of the game thread.
     */
    void loadSettings() {
        loadRecord(1);
        applyDifficulty();
    }

    /**
     * Stage data is read map by map in the loading steps of state 9, so there is nothing to load
     * for a stage before the first map.
     */
    void loadStage(int stage) {
    }

    // Selects scripted scene n for state 11 and starts it at its first step. 0 is no scene.
    void changeScene(int n) {
        nextState = n;
        subState2 = 0;
    }

    /**
     * Each table has fixed row counts: three rows for statGrowth, skillCosts and classStats, and
     * four rows for weaponStats and rateTable. Index only within those counts. Every value must
     * fit its element type; byte tops out at 127.
     */
    void initStatTables() {
        statGrowth = new short[3][];
        statGrowth[0] = new short[]{40, 2, 8, 7};
        statGrowth[1] = new short[]{65, 3, 2, 3};
        statGrowth[2] = new short[]{100, 5, 4, 15};
        skillCosts = new short[3][];
        skillCosts[0] = new short[]{0, 15, 25, 35};
        skillCosts[1] = new short[]{0, 30, 45, 60};
        skillCosts[2] = new short[]{0, 60, 85, 110};
        classStats = new byte[3][];
        classStats[0] = new byte[]{5, 1, 3};
        classStats[1] = new byte[]{5, 2, 1};
        classStats[2] = new byte[]{6, 6, 8};
        weaponStats = new byte[4][];
        weaponStats[0] = new byte[]{40, 1, 2};
        weaponStats[1] = new byte[]{5, 2, 2};
        weaponStats[2] = new byte[]{2, 10, 6};
        weaponStats[3] = new byte[]{20, 1, 6};
        rateTable = new byte[4][];
        rateTable[0] = new byte[]{16, 32, 50, 76, 90};
        rateTable[1] = new byte[]{14, 38, 58, 80, 94};
        rateTable[2] = new byte[]{12, 35, 52, 72, 96};
        rateTable[3] = new byte[]{18, 40, 62, 85, 92};
    }

    void loadLevelData() {
        // These sizes must equal the counts stored in column 3 of mainQuestState in
        // initCellTables. Change both together.
        byte[] mainSizes = {6, 2, 2, 14, 9};
        mainQuestData = new byte[5][];
        mainQuestGoals = new byte[5][];
        subQuestData = new byte[10][];
        subQuestGoals = new byte[10][];
        for (int i = 0; i < 5; i++) {
            mainQuestData[i] = new byte[mainSizes[i]];
            mainQuestGoals[i] = new byte[mainSizes[i]];
        }
        // These are in row order of mapIndex (15, 18, 17, 12, 2, 25, 22, 34, 32, 35). They must
        // equal the column-3 counts set in initCellTables.
        byte[] subSizes = {7, 2, 1, 3, 2, 2, 2, 3, 3, 3};
        for (int i = 0; i < 10; i++) {
            subQuestData[i] = new byte[subSizes[i]];
            subQuestGoals[i] = new byte[subSizes[i]];
        }
        try {
            // When the resource is absent this is null, and the read below throws. The catch then
            // leaves every table filled with zeros.
            InputStream in = getClass().getResourceAsStream("/dat/QL.dat");
            int pos = 0;
            byte[] header = new byte[2];
            in.read(header, 0, 2);
            // The 2-byte header gives the payload size. A value above 32767 reads as negative, and
            // the array allocation throws.
            short length = readShort(header, 0);
            byte[] data = new byte[length];
            in.read(data, 0, length);
            // the file holds the four tables back to back
            for (int i = 0; i < mainQuestData.length; i++) {
                for (int j = 0; j < mainQuestData[i].length; j++) {
                    mainQuestData[i][j] = data[pos++];
                }
            }
            for (int i = 0; i < subQuestData.length; i++) {
                for (int j = 0; j < subQuestData[i].length; j++) {
                    subQuestData[i][j] = data[pos++];
                }
            }
            for (int i = 0; i < mainQuestGoals.length; i++) {
                for (int j = 0; j < mainQuestGoals[i].length; j++) {
                    mainQuestGoals[i][j] = data[pos++];
                }
            }
            for (int i = 0; i < subQuestGoals.length; i++) {
                for (int j = 0; j < subQuestGoals[i].length; j++) {
                    subQuestGoals[i][j] = data[pos++];
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call rereads the quest file and replaces all quest arrays, so any progress held in
     * them is discarded.
     */
    void initCellTables() {
        loadLevelData();
        questFlags = new byte[4];
        questProgress = 0;
        mainQuestState = new byte[5][4];
        // Column 3 holds each quest's entry count and matches mainSizes in loadLevelData (6, 2, 2,
        // 14, 9).
        mainQuestState[0][3] = 6;
        mainQuestState[1][3] = 2;
        mainQuestState[2][3] = 2;
        mainQuestState[3][3] = 14;
        mainQuestState[4][3] = 9;
        mainQuestState[1][1] = 1;
        mainQuestState[2][1] = 1;
        mainQuestState[0][1] = 1;
        subQuestState = new byte[10][4];
        // Rows are addressed by code through mapIndex, never by raw row number.
        subQuestState[mapIndex(15)][1] = 1;
        subQuestState[mapIndex(15)][3] = 7;
        subQuestState[mapIndex(18)][1] = 0;
        subQuestState[mapIndex(18)][3] = 2;
        subQuestState[mapIndex(17)][3] = 1;
        subQuestState[mapIndex(12)][3] = 3;
        subQuestState[mapIndex(2)][1] = 0;
        subQuestState[mapIndex(2)][3] = 2;
        subQuestState[mapIndex(25)][1] = 0;
        subQuestState[mapIndex(25)][3] = 2;
        subQuestState[mapIndex(22)][1] = 0;
        subQuestState[mapIndex(22)][3] = 2;
        subQuestState[mapIndex(34)][1] = 0;
        subQuestState[mapIndex(34)][3] = 3;
        subQuestState[mapIndex(32)][1] = 0;
        subQuestState[mapIndex(32)][3] = 3;
        subQuestState[mapIndex(35)][1] = 1;
        subQuestState[mapIndex(35)][3] = 3;
    }

    // Maps a code to its row in subQuestState; other codes pass through unchanged.
    int mapIndex(int code) {
        switch (code) {
            case 15:
                code = 0;
                break;
            case 18:
                code = 1;
                break;
            case 17:
                code = 2;
                break;
            case 12:
                code = 3;
                break;
            case 2:
                code = 4;
                break;
            case 25:
                code = 5;
                break;
            case 22:
                code = 6;
                break;
            case 34:
                code = 7;
                break;
            case 32:
                code = 8;
                break;
            case 35:
                code = 9;
                break;
        }
        return code;
    }

    /**
     * This is wall-clock milliseconds, so it jumps if the device clock is changed.
     */
    long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The remainder lies strictly between -bound and bound, so abs gives 0 to bound - 1. A bound
     * of 0 throws ArithmeticException. A negative bound behaves like its magnitude.
     */
    int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }
}
