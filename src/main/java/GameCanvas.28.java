import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Thread gameThread;
    Battle gameState;
    LevelState[] actors;
    Effect[] objects;
    SoundPlayer engine;
    static final short KEY_SOFT1 = -6;
    static final short KEY_SOFT2 = -10;
    static final byte MAX_ACTOR = 4;
    int animFrame3;
    int arrowOffset;
    int subState2;
    int subStep;
    int nextState;
    int nextState2;
    static final byte ANIM_DELAY3 = 120;
    static final byte KEY_NONE = 0;
    static final byte HINT_DELAY = 17;
    static final byte BOTTOM_Y = 98;
    int scrollX;
    int scrollY;
    byte[][] mapLayers;
    byte[][] mainQuestState;
    int tileCount;
    short[][] tileIndices;
    int mapWidth;
    int mapHeight;
    static byte lastInput;
    byte inputMode;
    byte[] frameData;
    int frameIndex;
    byte bgmTrack;
    int menuOffset;
    String[] labels;
    Image bgImage;
    Image background2;
    Image bgImage2;
    boolean pendingFlag;
    byte flag;
    boolean animating2;
    int animIndex;
    String title;
    int alpha;
    int selectedItem;
    int animTick;
    int cursorX2;
    int cursorY;
    byte monsterCount;
    int objectCount;
    int objStartCol;
    int animSub;
    boolean messageHidden;
    Image[] coinImages;
    Image[] effectSprites;
    Image[][][] monsterFrames;
    Image[][][] damageFrames;
    Image[][] tileImages;
    Image shadowImage;
    byte[] cacheBytes;
    int frame;
    int[][] blockTable;
    int[][] gridCells;
    byte[] unitTypes;
    byte[] attackTypes;
    int hitCounter;
    int alertState;
    int frameCounter;
    StringBuffer logBuffer;
    int newFlag;
    boolean badgeVisible;
    byte badgeFrame;
    boolean needsRedraw;
    int gcTimer;
    int spriteTick;
    int animFrame2;
    Image[] iconImages;
    byte badgeState;
    String[] messages;
    boolean alertShown;
    boolean badgeFading;
    boolean initPending;
    int pauseDelay;

    // Advances the scripted scene selected by nextState by one step.
    void updateScene() {
        needsRedraw = false;
        switch (nextState) {
            case 1: {
                switch (subState2) {
                    case 0: {
                        // 1. 初始化场景
                        gameState.pendingB = 0;
                        gameState.setupLayout(gameState.pendingB);
                        subState2++;
                        break;
                    }

                    case 1: {
                        // 2. 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short targetX = 196;
                        if (gameState.spawnY > targetX) {
                            moveY(-gameState.speed);
                        } else {
                            gameState.loadStage(gameState.pendingB);
                            gameState.phase = 0;
                            subState2++;
                        }

                        updateCamera();
                        updateDrawOrder();
                        break;
                    }

                    case 2: {
                        // 3. 启动对话框
                        byte textStartIndex = 0;
                        triggerBanner(textStartIndex);
                        break;
                    }

                    case 3: {
                        // 4. 设置提示信息
                        final byte stringId = 69;
                        byte slot = 4;
                        byte column = 1;
                        messages = new String[]{TEXTS[stringId]};
                        alertShown = true;
                        mainQuestState[slot][column] = 3;
                        activateSkill(slot);
                        exitScene();
                        nextState2 = 10;

                        break;
                    }
                };
                break;
            }

            case 2: {
                switch (subState2) {
                    case 0: {
                        // 1. 加载场景
                        selectedItem = 100;
                        byte layoutId = 0;
                        byte startIndex = 1;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;

                        resetCamera(); // 重置镜头位置
                        nextState2 = 13; // 设置下一个状态

                        break;
                    }

                    case 1: {
                        // 2. 移动到初始位置
                        gameState.enabled = false;
                        final short targetX = 206; // 目标X坐标

                        if (gameState.spawnY > targetX) {
                            gameState.spawnY -= 30; // 向左移动
                        } else {
                            resetCamera(); // 重置镜头
                            Image[] tinyImages = coinImages; // 小图标数组
                            byte tinyCount = 8;
                            String filePrefix = "";

                            loadImageSet(filePrefix, tinyCount, 1, tinyImages, 1); // 加载图片
                            gameState.loadStage(gameState.pendingB); // 加载场景
                            gameState.phase = 0; // 重置帧计时器
                            subState2++;
                        }

                        updateCamera(); // 更新镜头
                        updateDrawOrder(); // 构建事件列表

                        break;
                    }
                    case 2: {
                        // 3. 启动对话框
                        byte dialogId = 2;
                        triggerBanner(dialogId);
                        hitCounter = 0;
                        break;
                    }

                    case 3: {
                        // 4. 等待显示
                        byte animationFrame = 15;
                        waitFrames(animationFrame);
                        subState2++;

                        break;
                    }

                    case 4: {
                        // 5. 第一次进攻
                        gameState.paused = true; // 暂停游戏
                        updateCamera(); // 更新镜头
                        updateUnit(0); // 更新玩家单位

                        if (actors[0].state == 9) {
                            setUnitState(0);
                            actors[0].animFrame++;
                            if (actors[0].animFrame >= actors[0].frameLength) {
                                actors[0].animFrame = 0;
                            }
                            hitCounter++;

                            if (hitCounter == 15) {
                                badgeVisible = true;
                                badgeFrame = 0;
                            } else if (hitCounter < 20) {
                                boolean cond1 = (arrowOffset == 0);

                                if (cond1) {
                                    badgeVisible = true;
                                    badgeFrame = 0;
                                    engine.playSound(33, 0);
                                }
                            } else if (hitCounter < 30) {
                                boolean left = (animFrame3 == 0);

                                if (left) {
                                    actors[0].hitFlash = true;
                                } else {
                                    actors[0].hitFlash = false;
                                }
                            } else {
                                actors[0].state = 5;
                                actors[0].count = 0;
                                actors[0].hitFlash = false;
                                hitCounter = 0;
                                gameState.paused = false; // 停止暂停
                                gameState.enabled = true;
                                gameState.spawnY = 456;

                                resetCamera();
                                updateCamera();

                                subState2++;
                            }
                        }

                        updateDrawOrder();

                        break;
                    }

                    case 5: {
                        // 6. 启动对话
                        lastInput = KEY_NONE;
                        byte animationFrame = 3;
                        triggerBanner(animationFrame);

                        break;
                    }

                    case 6: {
                        // 7. 加载场景
                        byte layoutId = 0;
                        gameState.pendingB = layoutId;
                        gameState.setupLayout(layoutId);
                        subState2++;

                        break;
                    }

                    case 7: {
                        // 8. 移动到初始位置
                        gameState.phase++;

                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short targetX = 210;

                        if (gameState.spawnY > targetX) {
                            moveY(-gameState.speed);
                        } else {
                            resetCamera();
                            Image[] tt = coinImages;
                            byte quan = 8;
                            String si = "";

                            loadImageSet(si, quan, 1, tt, 1);
                            gameState.loadStage(gameState.pendingB);
                            gameState.phase = 0;
                            subState2++;
                        }

                        updateCamera();
                        updateDrawOrder();

                        break;
                    }
                    case 8: {
                        // 9. 启动对话
                        byte textStartIndex = 4;
                        triggerBanner(textStartIndex);
                        hitCounter = 0;
                    }
                    break;

                    case 9: {
                        // 10. 第二次进攻
                        hitCounter++;

                        if (animFrame3 == 0) {
                            blockTable[0][8] = 1;
                        } else {
                            blockTable[0][8] = 0;
                        }

                        // 超过10帧 自动下一步
                        if (hitCounter > 10) {
                            subState2++;
                            blockTable[0][8] = 1;
                        }

                        updateCamera();
                        updateDrawOrder();

                        break;
                    }

                    case 10: {
                        byte animationFrame = 8;
                        waitFrames(animationFrame);
                        byte dialogId = 5;
                        triggerBanner(dialogId);
                        break;
                    }

                    case 11: {
                        // 12. 提示内容
                        final byte stringId = 70;
                        byte slot = 4;
                        byte column = 1;

                        setHint(TEXTS[stringId], 15, 0xFFFFFF);

                        mainQuestState[slot][column] = 3;

                        exitScene();
                        nextState2 = 10;

                        break;
                    }
                };

                break;
            }

            case 3: {
                switch (subState2) {
                    case 0: {
                        actors[0].active = false;
                        actors[0].hidden = false;
                        actors[0].hitFlash = true;
                        setUnitState(0);
                        byte layoutId = 0;
                        gameState.pendingB = layoutId;
                        gameState.setupLayout(layoutId);
                        subState2++;
                        break;
                    }

                    case 1: {
                        // 2. 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short targetX = 116;
                        if (gameState.spawnY > targetX) {
                            moveY(-gameState.speed);
                        } else {
                            gameState.loadStage(gameState.pendingB);
                            gameState.phase = 0;
                            subState2++;
                        }

                        updateCamera();

                        actors[0].scrollOffsetX = actors[0].startX - gameState.offsetX;
                        actors[0].scrollOffsetY = actors[0].startY - gameState.offsetY;
                        actors[0].animFrame++;
                        if (actors[0].animFrame >= actors[0].frameLength) {
                            actors[0].animFrame = 0;
                        }

                        updateDrawOrder();
                        break;
                    }

                    case 2: {
                        // 3.启动对话
                        byte textStartIndex = 6;
                        triggerBanner(textStartIndex);
                        break;
                    }

                    case 3: {
                        // 4.设置变量
                        actors[0].resetBuffer[0] = new byte[]{};
                        actors[0].pathMap[0] = new byte[]{ 0, 0, 0, 0};
                        actors[0].costMap[0] = new byte[]{ 0, 0, 0, 0};
                        final byte FRAE=1;
                        actors[0].commandIndex =FRAE;


                        actors[0].moveRangeMap=new byte[actors[0].commandIndex][];
                        actors[0].attackMap=new byte[actors[0].commandIndex][];
                        actors[0].actedUnits=new byte[actors[0].commandIndex][];

                        actors[0].moveRangeMap[0]=new byte[]{};
                        actors[0].attackMap[0]=new byte[]{};
                        actors[0].actedUnits[0]=new byte[]{};

                        actors[0].animFrame = 0;

                        subState2++;
                        break;
                    }

                    case 4: {
                        // 5.启动动画
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }
                        updateCamera();

                        actors[0].animFrame++;
                        if (actors[0].animFrame >= actors[0].frameLength) {
                            actors[0].animFrame = 0;
                            subState2++;
                        }
                        updateDrawOrder();

                        break;
                    }

                    case 5: {
                        objectCount = 0;
                        //释放内存
                        monsterFrames = null;
                        damageFrames = null;
                        tileImages = null;
                        actors = null;
                        objects = null;
                        System.gc();
                        //重新配置

                        byte AC = 1;

                        actors = new LevelState[AC];

                        actors[0] = new LevelState();
                        actors[0].spriteSet = 2;
                        actors[0].spriteId = 12;
                        actors[0].level = 10;
                        actors[0].group = 0;
                        actors[0].variant = 0;
                        actors[0].posX = 168;
                        actors[0].posY = 64;
                        actors[0].count = 1;

                        actors[0].startX = actors[0].posX;
                        actors[0].startY = actors[0].posY;
                        initActorStats(0);
                        actors[0].power = computeMaxHp(0) >> 1;
                        unitTypes[2] = actors[0].spriteId;

                        initEnemy(0, actors[0].spriteId);

                        if (objectCount > 0) {
                            objects = new Effect[objectCount];
                            for (int i = 0; i < objectCount; i++) {
                                objects[i] = new Effect();
                            }
                        }


                        loadSprites();

                        setUnitState(0);


                        System.gc();
                        updateCamera();
                        updateDrawOrder();

                        subState2++;
                        break;
                    }

                    case 6: {
                        // 6.退出
                        updateDrawOrder();
                        subState2++;

                        exitScene();
                        nextState2 = 10;
                        break;
                    }
                };
                break;
            }

            case 4: {
                switch (subState2) {
                    case 0: {
                        if (!messageHidden) {
                            selectedItem = 99;
                            byte layoutId = 0;
                            byte startIndex = 1;
                            byte endIndex = 2;
                            loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                            animating2 = true;
                            nextState2 = 13; // 设置下一个状态
                        }
                        break;
                    }
                    case 1: {
                        // 2. 切换场景
                        updateCamera();
                        updateDrawOrder();

                        byte layoutId = 3;
                        gameState.pendingB = layoutId;
                        gameState.setupLayout(layoutId);
                        subState2++;
                        break;
                    }

                    case 2: {
                        // 3. 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        if (gameState.spawnX < 192) {
                            moveX((int) gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 1;
                            gameState.pendingB = layoutId;
                            gameState.setupLayout(layoutId);
                            subState2++;
                        }
                        break;
                    }

                    case 3: {
                        // 4. 移动到目标点
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short targetX = 166;

                        if (gameState.spawnY < targetX) {
                            moveY(gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 3;
                            gameState.pendingB = layoutId;
                            gameState.setupLayout(layoutId);
                            subState2++;
                        }

                        break;
                    }

                    case 4: {
                        // 5. 等待移动
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }
                        if (gameState.spawnX < 288) {
                            moveX((int) gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 0;
                            gameState.pendingB = layoutId;
                            gameState.loadStage(layoutId);
                            saveCursor();
                            centerCamera();
                            subState2++;
                        }
                        break;
                    }

                    case 5: {
                        byte cursorStep = 15;
                        updateCursor(cursorStep);
                        subState2++;
                        break;
                    }

                    case 6:
                    case 7:
                    case 8: {
                        centerCamera();
                        updateDrawOrder();
                        subState2++;
                        break;
                    }

                    case 9: {
                        if (cursorY > 112) {
                            cursorY -= 6;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;
                        }
                        break;
                    }

                    case 10: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 5;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }

                    case 11:
                    case 12:
                    case 13: {
                        centerCamera();
                        updateDrawOrder();
                        subState2++;
                        break;
                    }

                    case 14: {
                        if (cursorY < 166) {
                            cursorY += 6;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;
                            startSlide(1, (byte) -1, 0);
                        }
                        break;
                    }

                    case 15: {
                        if (!messageHidden) {
                            setupScene(0);
                        }
                        break;
                    }
                };

                break;
            }

            case 5: {
                switch (subState2) {
                    case 0: {
                        // 1. 切换场景
                        byte layoutId = 0;
                        gameState.pendingB = layoutId;
                        gameState.setupLayout(layoutId);
                        subState2++;
                        actors[0].active = false;
                        actors[0].hidden = false;
                        for (int i = 0; i < 3; i++) {
                            gameState.ids[i] = 88;
                        }
                        break;
                    }

                    case 1: {
                        // 4. 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short targetX = 200;
                        if (gameState.spawnY > targetX) {
                            moveY(-gameState.speed);
                        } else {
                            gameState.loadStage(gameState.pendingB);
                            gameState.phase = 0;
                            subState2++;
                        }
                        actors[0].active = false;
                        actors[0].hidden = false;

                        for (int i = 0; i < monsterCount; i++) {
                            updateUnit(i);
                        }

                        updateCamera();
                        updateDrawOrder();

                        break;
                    }

                    case 2: {
                        // 5. 启动对话
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 2;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 3: {
                        // 6.显示
                        for (int i = 0; i < 3; i++) {
                            gameState.ids[i] = -1;
                        }
                        actors[0].active = true;
                        actors[0].hidden = true;
                        updateDrawOrder();
                        subState2++;

                        exitScene();
                        nextState2 = 10;
                        break;
                    }
                };
                break;
            }

            case 6: {
                switch (subState2) {
                    case 0: {
                        gameState.loadStage(gameState.pendingB);
                        gameState.phase = 0;

                        actors[0].state = 6;

                        subState2++;
                        break;
                    }
                    case 1: {
                        updateUnit(0);

                        if (actors[0].state == 9) {
                            actors[0].active = false;
                            actors[0].hidden = false;
                            subState2++;
                        }

                        updateCamera();
                        updateDrawOrder();
                        break;
                    }

                    case 2: {
                        // 3. 启动对话
                        cacheBytes = new byte[2];
                        Image[] tt = coinImages;
                        byte quan = 3;
                        String si = "";
                        loadImageSet(si, quan, 1, tt, 1);
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 3;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 3: {
                        actors[0].state = 8;
                        subState2++;
                        break;
                    }
                    case 4: {
                        updateUnit(0);

                        if (actors[0].state == 5) {
                            subState2++;
                        }
                        updateCamera();
                        updateDrawOrder();
                        break;
                    }
                    case 5: {
                        // 6. 启动对话
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 4;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 6: {
                        updateCamera();
                        updateDrawOrder();
                        subState2++;
                        // 准备切换场景
                        exitScene();
                        gameState.phase = 0;
                        nextState2 = 10;
                        break;
                    }
                };

                break;
            }

            case 7: {
                switch (subState2) {

                    case 0: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 6;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 1: {
                        nextState2 = 10;
                        gameState.stageNumber = 1;
                        byte startIndex = 10;
                        byte addOn = 8;
                        showTip(startIndex, addOn);
                        break;
                    }
                };

                break;
            }

            case 8: {
                switch (subState2) {
                    case 0:
                    case 1:
                    case 2: {
                        subState2++;
                        break;
                    }
                    case 3: {
                        // 1. 切换场景
                        byte layoutId = gameState.pendingB;
                        gameState.setupLayout(layoutId);
                        subState2++;
                        break;
                    }
                    case 4: {
                        // 2. 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }
                        final short nextStateSwitch = 248;
                        if (gameState.spawnX > nextStateSwitch) {
                            moveX(-gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 1;
                            gameState.pendingB = layoutId;
                            gameState.setupLayout(layoutId);
                            subState2++;
                        }
                        break;
                    }

                    case 5: {
                        // 3. 移动到目标点
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short posY = 268;
                        final int nextStateSwitch = posY;

                        if (gameState.spawnY < nextStateSwitch) {
                            moveY(gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 2;
                            gameState.pendingB = layoutId;
                            gameState.loadStage(layoutId);
                            gameState.phase = 0;
                            saveCursor();
                            updateCursor(1);
                            centerCamera();
                            subState2++;
                        }

                        break;
                    }

                    case 6: {
                        if (cursorX2 > 155) {
                            cursorX2 -= 6;

                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;
                        }

                        break;
                    }
                    case 7: {
                        if (cursorX2 < 165) {
                            cursorX2 += 6;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            selectedItem = 99;
                            byte layoutId = 0;
                            byte startIndex = 7;
                            byte endIndex = 2;
                            loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                            animating2 = true;
                            nextState2 = 13; // 设置下一个状态
                        }
                        break;
                    }
                    case 8: {
                        clearCursorImage();
                        subState2++;
                        break;
                    }

                    case 9: {
                        subState2++;
                        break;
                    }

                    case 10: {
                        if (cursorX2 < 248) {
                            cursorX2 += 6;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            updateDrawOrder();
                            gameState.buffer10[0] = 1;

                            nextState2 = 10;
                        }

                        break;
                    }
                };

                break;
            }

            case 9: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        animTick = selectedItem;
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 8;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 1: {
                        gameState.buffer10[1] = 1;
                        subState2++;
                        break;
                    }
                    case 2: {
                        // 恢复
                        selectedItem = animTick;
                        setLines(new byte[]{0, 1, 2});

                        nextState2 = 13;
                        break;
                    }
                }
                break;
            }

            case 10: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        animTick = selectedItem;
                        selectedItem = 99;
                        byte layoutId = 0;
                        byte startIndex = 9;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 1: {
                        gameState.buffer10[2] = 1;
                        subState2++;
                        break;
                    }
                    case 2: {
                        // 恢复
                        selectedItem = animTick;
                        setLines(new byte[]{0, 4, 2});
                        nextState2 = 13;
                        break;
                    }
                }
                break;
            }

            case 11: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        animTick = selectedItem;
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 0;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 1: {
                        gameState.buffer10[3] = 1;
                        subState2++;
                        break;
                    }
                    case 2: {
                        // 恢复
                        selectedItem = animTick;
                        setLines(new byte[]{0, 5, 6, 2});
                        nextState2 = 13;
                        break;
                    }
                }
                break;
            }

            case 12: {
                switch (subState2) {
                    case 0: {
                        subStep = subStep + 1;
                        byte layoutId;
                        final int STEP = 3;
                        if (subStep == STEP) {
                            layoutId = 1;
                            gameState.pendingB = layoutId;
                            gameState.setupLayout(layoutId);
                            break;
                        }
                        if (subStep > 4) {
                            subStep = 10;
                            gameState.phase = gameState.phase + 1;
                            if (gameState.phase == gameState.partCount) {
                                gameState.phase = 0;
                            }
                            final short nextStateSwitch = 174;

                            if (gameState.spawnY < nextStateSwitch) {
                                moveY(gameState.speed);
                                updateCamera();
                                updateDrawOrder();
                            } else {
                                subStep = 0;
                                layoutId = 2;
                                gameState.pendingB = layoutId;
                                gameState.setupLayout(layoutId);
                                subState2++;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // 移动到目标点
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        if (gameState.spawnX > 152) {
                            moveX(-gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 2;
                            gameState.pendingB = layoutId;
                            gameState.loadStage(layoutId);

                            saveCursor();
                            subState2++;
                        }

                        break;
                    }

                    case 2:
                    case 3: {
                        centerCamera();
                        updateDrawOrder();
                        subState2++;
                        break;
                    }
                    case 4: {
                        if (cursorX2 > 100) {
                            cursorX2 -= 10;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;
                        }

                        break;
                    }

                    case 5: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 1;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 6: {
                        centerCamera();
                        updateDrawOrder();
                        subStep = subStep + 1;
                        if (subStep == 2) {
                            subStep = 0;
                            clearCursorImage();
                            subState2++;
                        }
                        break;
                    }

                    case 7: {
                        if (cursorX2 < 144) {
                            cursorX2 += 10;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;
                        }
                        break;
                    }

                    case 8: {
                        // 构建场景
                        updateCamera();
                        updateDrawOrder();

                        byte layoutId = 1;
                        gameState.pendingB = layoutId;
                        gameState.setupLayout(layoutId);
                        subState2++;
                        break;
                    }

                    case 9: {
                        // 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }
                        final short targetX = 288;
                        if (gameState.spawnY < targetX) {
                            moveY(gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            setupScene(1);
                        }
                        break;
                    }
                };

                break;
            }

            case 13: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 2;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }

                    case 1: {
                        clearCursorImage();

                        updateDrawOrder();

                        exitScene();
                        byte ci = 29;
                        byte sateCount = 5;
                        showTip(ci, sateCount);
                        nextState2 = 10;

                        break;
                    }
                };
                break;
            }

            case 14: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 3;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态

                        break;
                    }
                    case 1: {
                        alertState = alertState + 1;
                        clearCursorImage();


                        nextState2 = 10;

                        break;
                    }
                };
                break;
            }

            case 15: {
                switch (subState2) {
                    case 0: {
                        gameState.level = 1;
                        loadEffectImages();
                        byte p = 0;
                        gameState.comboStep = p;
                        gameState.actionState = p;

                        byte i = gameState.pendingB;
                        gameState.loadStage(i);
                        updateDrawOrder();
                        subState2++;
                        break;
                    }

                    case 1: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 4;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态

                        break;
                    }
                    case 2: {
                        clearCursorImage();

                        updateDrawOrder();

                        exitScene();
                        byte ci = 35;
                        byte sateCount = 5;
                        showTip(ci, sateCount);
                        nextState2 = 10;

                        break;
                    }
                };
                break;
            }

            case 16: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 5;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 1: {
                        alertState = alertState + 1;
                        clearCursorImage();
                        nextState2 = 10;
                        break;
                    }
                };
                break;
            }

            case 17: {
                switch (subState2) {
                    case 0: {
                        gameState.level = 1;
                        loadEffectImages();

                        byte p = 0;

                        gameState.comboStep = p;
                        gameState.actionState = p;

                        byte i = gameState.pendingB;
                        gameState.loadStage(i);
                        gameState.tierBase[0][0] = 1;
                        gameState.tierBase[0][0 + 1] = 0;
                        gameState.tierBase[0][0 + 2] = 0;
                        gameState.tierBase[0][0 + 3] = 0;

                        loadEffectImages();

                        updateDrawOrder();
                        subState2++;

                        break;
                    }

                    case 1: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 6;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态

                        break;
                    }

                    case 2: {
                        clearCursorImage();

                        updateDrawOrder();

                        exitScene();
                        byte ci = 41;
                        byte sateCount = 5;
                        showTip(ci, sateCount);
                        nextState2 = 10;

                        break;
                    }
                };
                break;
            }

            case 18: {
                switch (subState2) {
                    case 0: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 7;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态

                        break;
                    }
                    case 1: {
                        alertState = alertState + 1;
                        clearCursorImage();
                        nextState2 = 10;
                        break;
                    }
                };
                break;
            }

            case 19: {
                switch (subState2) {
                    case 0: {
                        // 构建场景
                        byte layoutId = 2;
                        gameState.pendingB = layoutId;
                        gameState.setupLayout(layoutId);
                        subState2++;
                        break;
                    }
                    case 1: {
                        // 移动到指定位置
                        gameState.phase++;
                        if (gameState.phase == gameState.partCount) {
                            gameState.phase = 0;
                        }

                        final short targetX = 164;
                        if (gameState.spawnX > targetX) {
                            moveX(-gameState.speed);
                            updateCamera();
                            updateDrawOrder();
                        } else {
                            byte layoutId = 2;
                            gameState.pendingB = layoutId;
                            gameState.loadStage(layoutId);

                            saveCursor();
                            centerCamera();
                            subState2++;
                        }
                        break;
                    }

                    case 2:
                    case 3: {
                        centerCamera();
                        updateDrawOrder();
                        subState2++;
                        break;
                    }
                    case 4: {
                        if (cursorX2 > 100) {
                            cursorX2 -= 10;

                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;
                        }
                        break;
                    }
                    case 5: {
                        // 启动对话
                        selectedItem = 99;
                        byte layoutId = 1;
                        byte startIndex = 8;
                        byte endIndex = 2;
                        loadScriptData(selectedItem, layoutId, layoutId, startIndex, endIndex);
                        animating2 = true;
                        nextState2 = 13; // 设置下一个状态
                        break;
                    }
                    case 6: {
                        centerCamera();
                        updateDrawOrder();

                        subStep = subStep + 1;

                        if (subStep == 2) {
                            subStep = 0;
                            clearCursorImage();
                            subState2++;
                        }
                        break;
                    }

                    case 7: {
                        if (cursorX2 < 164) {
                            cursorX2 += 10;
                            centerCamera();
                            updateDrawOrder();
                        } else {
                            subState2++;

                            startSlide(1, (byte) -1, 0);
                        }
                        break;
                    }
                    case 8: {
                        if (!messageHidden) {
                            byte i = 0;
                            gameState.level = i;
                            loadEffectImages();

                            setupScene(2);
                        }
                        break;
                    }
                };
                break;
            }
        };
    }

    // 启动对话框: opens part n of the scene script 100 and waits in state 13 until the dialog
    // is over; processEvent then counts subState2 on and returns to state 11.
    void triggerBanner(byte n) {
        selectedItem = 100;
        byte layoutId = 0;
        byte endIndex = 2;
        loadScriptData(selectedItem, layoutId, layoutId, n, endIndex);
        animating2 = true;
        nextState2 = 13;
    }

    // Holds the scene for n frames of pauseDelay each before it goes on.
    void waitFrames(byte n) {
        try {
            Thread.sleep(n * pauseDelay);
        } catch (InterruptedException e) {
        }
    }

    // Ends the scripted scene: the scene id and its steps go back to 0. The caller then sets
    // nextState2 to 10.
    void exitScene() {
        nextState = 0;
        subState2 = 0;
        subStep = 0;
    }
}
