import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Random random;
    Battle gameState;
    LevelState[] actors;
    Unit[] units;
    SoundPlayer engine;
    static byte lastScreenState = 50;
    static final short KEY_BACK = -10;
    static final byte SPACING = 10;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int halfHeight;
    int quarterHeight;
    int panelX;
    int panelY;
    int arrowOffset;
    int counter5;
    boolean closing;
    int subState2;
    int nextState2;
    boolean dialogOpen;
    int cursorX;
    int amount;
    byte[][] mapData;
    short[][] skillCosts;
    byte[][] byteGrid;
    boolean hasKeyInput;
    int keyCode;
    Image[] iconImages2;
    String[] menuLabels2;
    byte cursor2;
    int offsetX;
    int tick;
    Image headerImage;
    Image[] logoImages;
    int activeButton;
    Image[] pageImages;
    byte direction;
    int listStartY;
    int itemCount;
    int keyCommand;
    boolean done;
    int loadStep;
    byte[] configValues;
    byte cheatFlag;
    int bonusFrames;
    boolean purchased;
    int selectedOption;
    Unit[] backgroundSprites;
    Image[] iconImages3;
    String[] labels;
    boolean exitRequested;
    int animFrame4;
    boolean highlighted;
    Image bgImage;
    Image background2;
    Image bgImage2;
    String message;
    byte menuMode;
    int choiceIndex2;
    int choiceCount;
    int pendingEvent;
    byte flag;
    boolean hasEffect;
    boolean animating2;
    String[] lineTexts;
    String[] coinNames;
    int bannerTimer;
    byte monsterCount;
    int maxHits;
    int chestCount;
    int objectCount;
    int effectCount;
    int activeProjectiles;
    String obtainText;
    byte mapMode;
    Font font;
    Graphics bufferGraphics;
    Image background;
    int lineHeight;
    int charWidth;

    int lineGap;
    public boolean paused;
    boolean animating;
    int startMode;
    int actorCount;
    int animSub;

    int slideFrame;

    int slideDir;

    int slideX;

    int slideY;

    int slideColor;

    boolean messageHidden;

    byte blinkState;
    byte slideNext;

    Image[] bodyImages;
    Image[] cardImages;
    Image[] coinImages;
    Image[] armorImages;
    Image[][] tileImages;
    byte[] cacheBytes;
    byte[][] groundMap;
    int mapCols;
    int[][] blockTable;
    byte altBodyIndex;
    byte[][] bodyInfo;
    int[][] entities;
    int[][] gridCells;
    int[][] defTable;
    int[][] speedTable;
    boolean[] hasObjType;
    int[][] markers;
    boolean[] achieved;

    
    int[][] eventData;

    boolean[] hasItem;
    byte[][] tileObjects;
    byte[] unitTypes;
    byte[] spawnGroups;
    byte[] attackTypes;
    int selectedIndex;
    int enemyCount;
    int[][] abilityGrid;
    byte[] buffer;
    int alertState;
    int frame;
    int flashFrames;
    int entityCount;
    int[][] entities2;
    int[][] dialogData;
    int lastTick;
    boolean menuChanged;
    boolean needsRedraw;
    String status;
    boolean cueActive;
    int comboCount;
    int bonusLevel;

    boolean showDialog;

    byte ammo;

    byte menuCursor2;

    byte targetId;

    byte lastSelected;

    boolean alertShown;

    /**
     * Removes sprite i when it is defeated. The steps run in a fixed order: free its slot, count
     * it, grant its experience, then reset its frames. Its state is set to 0 only at the very end.
     */
    void removeUnit(int i) {
        // Only kind-1 sprites that hold a slot give it back. A slot value of -1 means "no slot",
        // the same marker clearData writes into the first three entries.
        if (actors[i].behavior == 1 && actors[i].undoStage != -1)
            gameState.ids[actors[i].undoStage] = -1;
        chestCount++;
        // After clearData, maxHits is 0, so the first removal already meets this check unless
        // maxHits is set again later.
        if (chestCount >= maxHits) {
            resetEvents();
            if (alertState > 0)
                frame = 1;
        }
        processSpriteEvent(i);
        // Experience is added before the threshold check, so the sprite's reward can trigger the
        // level-up. levelUp runs at most once per removal here.
        gameState.adjustX += actors[i].expBuffer;
        if (gameState.adjustX >= gameState.spread) {
            levelUp(0);
        }
        initSpriteFrames(i);
        actors[i].action = 0;
    }

    void drawScreen(Graphics g) {
        // The screen is cleared every frame. The text list is drawn only after mapMode has moved
        // past 0, because lineTexts is loaded in updateStage2's case 0.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (mapMode > 0)
            drawTextList(0,g);
    }

    void updateStage2() {
        // A two-step routine. Case 0 loads the page and text once, then mapMode++ makes the next
        // call scroll the list.
        switch (mapMode) {
            case 0:
                releaseResources();
                pageImages = new Image[1];
                loadImageSet("menu", 11, 1, pageImages, 0);
                activeButton = 0;
                done = true;
                loadScriptData(103, 0, 0, 0, 2);
                itemCount = lineTexts.length;
                engine.playSound(2, 1);
                mapMode++;
                break;

            case 1:
                // The inner else binds to the inner if. With key input, keyCommand changes only
                // when NUM0 is pressed; any other key keeps its previous value. With no input,
                // keyCommand is reset to 9999.
                if (hasKeyInput)
                    if (keyCode == Canvas.KEY_NUM0) keyCommand = keyCode;
                    else;
                else keyCommand = 9999;
                // The list scrolls up 9 px per tick while NUM0 is the command, and 2 px otherwise.
                if (keyCommand == Canvas.KEY_NUM0)
                    listStartY -= 9;
                else
                    listStartY -= 2;
                // The list keeps scrolling until its bottom edge rises to panelY - 20, or until #
                // is pressed. Example: 10 lines of height 12 span 120 px. With panelY 200 the
                // loop ends once listStartY + 120 <= 180, which is at listStartY <= 60.
                if (listStartY + itemCount * lineHeight > panelY - 20 && keyCode != Canvas.KEY_POUND)
                    break;
                // Leaving the list drops the page image and texts before the menu assets are
                // loaded.
                listStartY = 0;
                pageImages = null;
                lineTexts = null;
                releaseImages();
                resetSession();
                showMenu(1);
                break;

            default:
                break;
        }
    }

    /**
     * Draws three nested rectangles, each 2 px smaller than the last (1 px per side), then the
     * corner images at the outer bounds. Example: width 110 gives 110, then 108, then 106.
     */
    void drawFramedBox(int width, int height, Graphics g) {
        int innerWidth = width;
        int innerHeight = height;
        int borderColor = 0x241f18;
        if (highlighted)
            borderColor = 0x007700;
        fillRectColor(halfWidth - (width >> 1), halfHeight - (height >> 1), width, height, 0, g);
        innerWidth -= 2;
        innerHeight -= 2;
        fillRectColor(halfWidth - (innerWidth >> 1), halfHeight - (innerHeight >> 1), innerWidth, innerHeight, 0xb3a46f, g);
        innerWidth -= 2;
        innerHeight -= 2;
        // The innermost fill uses borderColor, so turning on highlighted changes the box's center
        // colour.
        fillRectColor(halfWidth - (innerWidth >> 1), halfHeight - (innerHeight >> 1), innerWidth, innerHeight, borderColor, g);
        drawBorderImages(6, halfWidth - (width >> 1), halfHeight - (height >> 1), halfWidth + (width >> 1), halfHeight + (height >> 1), g);
    }

    void drawEmpty(int index, Graphics g) {
    }

    public void showNotify() {
    }

    /**
     * Called when the canvas is hidden. The current state is saved in lastScreenState unless it is
     * already 31, so hiding twice does not overwrite the saved state with 31.
     */
    public void hideNotify() {
        if (engine != null)
            engine.stopSound();
        if (nextState2 != 31)
            lastScreenState = (byte) nextState2;
        // State 31 is the "press any key" screen. keyCode = 9999 clears any key still held from
        // before the hide.
        nextState2 = 31;
        keyCode = 9999;
    }

    public void paint(Graphics g) {
        // Nothing is drawn while closing, not even a background fill.
        if (closing) {
            return;
        }
        g.setFont(font);
        // The paused prompt returns before tickState, so the game does not advance while paused.
        if (paused){
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.drawString("是否返回主菜单？", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("是", 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("否", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
						
					return;
                    }
        // Game logic advances once per paint, so its speed follows the repaint rate. tickState
        // and applyShake must run before any state draws.
        tickState();
        applyShake(g);
        switch (nextState2) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(iconImages2[1], halfWidth, halfHeight - 40, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xffffff);
                for (int index = 0; index < 4; index++) {
                    g.drawString(menuLabels2[index], halfWidth, halfHeight - 30 + index * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                }
                // The extra red line (menuLabels2[4]) appears only when cursor2 > 10 and
                // arrowOffset is non-zero.
                if (cursor2 > 10 && arrowOffset != 0) {
                    g.setColor(0xff0000);
                    g.drawString(menuLabels2[4], halfWidth, halfHeight + 50, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 1:
                drawLogo(g);
                break;

            case 2:
                drawBackdrop(g);
                if (counter5 != 0)
                    g.drawImage(iconImages2[7], halfWidth, halfHeight + quarterHeight, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(headerImage, halfWidth, 60, Graphics.TOP | Graphics.HCENTER);
                break;

            case 3:
                drawBackdrop(g);

                drawTiledBackground(g);
                drawMenuItems(g);

                if (showDialog)
                    drawConfirmDialog(g);
                break;

            case 4:
                drawOpening(g);
                break;

            case 5:
            case 6:
                drawBackdrop(g);
                drawTiledBackground(g);
                drawSlotMenu(g);

                if (showDialog)
                    drawConfirmDialog(g);

                break;
            case 9:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawTip(g);
                break;

            case 10:
            case 11:
            case 13:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                renderBackground(g);
                drawMarkers(g);

                // entities2 is walked in order, so later entries draw over earlier ones. The code
                // in column 0 picks the draw routine, and the range start is subtracted to get the
                // index. Example: code 63 calls drawEnemy(12). Codes outside every range, such as
                // 2–10 or 21–50, draw nothing.
                for (int index = 0; index < entityCount; index++) {
                    if (entities2[index][0] == 0) {
							// drawStartAnimation advances one step each time it is called. It is
							// called once per code-0 entry, so several code-0 entries would move
							// it on several steps in a single frame.
							drawCharacter(g);
                            drawStartAnimation(g);
                        }
					else 
                        if (entities2[index][0] == 1) paintMonster(g);
                        else 
                            if (entities2[index][0] >= 11 && entities2[index][0] <= 20) paintItem(entities2[index][0] - 11, g);
                            else 
                                if (entities2[index][0] >= 51 && entities2[index][0] <= 100) drawEnemy(entities2[index][0] - 51, g);
                                else 
                                    if (entities2[index][0] >= 101 && entities2[index][0] <= 150) drawEffect2(entities2[index][0] - 101, g);
                                    else 
                                        if (entities2[index][0] >= 151 && entities2[index][0] <= 200) drawNpc(entities2[index][0] - 151, g);
                                        else 
                                            if (entities2[index][0] >= 201 && entities2[index][0] <= 500) drawEffect(entities2[index][0] - 201, g);
                                            else 
                                                if (entities2[index][0] >= 501 && entities2[index][0] <= 550) drawObject(entities2[index][0] - 501, g);
                                                else 
                                                    if (entities2[index][0] >= 1001) drawDecor(entities2[index][0] - 1001, g);
                }
                drawEntities(g);
                drawCombo(g);
                paintHud(g);
                drawLevelInfo(g);
                if (nextState2 == 13) {
                    if (animating2)
                        drawDialogBox2(g);
                    if (exitRequested)
                        drawPanel2(g);
                }
                if (hasEffect)
                    paintListBox(choiceIndex2, choiceCount, 72, g);
                drawToast(g);
                if (showDialog)
                    drawConfirmDialog(g);
                if (alertShown)
                    drawMessageBox(g);
                if (needsRedraw)
                    paintView(g);
                paintMessage(g);
                drawPopup(g);
                break;
            case 16:
                g.setColor(0x286F26);
                g.fillRect(0, 0, screenWidth, screenHeight);
                renderBackground(g);
                drawMarkers(g);
                // This map view draws only objects (501–550) and decor (1001 and up). Actors and
                // effects are skipped.
                for (int index = 0; index < entityCount; index++) {
                    if (entities2[index][0] >= 501 && entities2[index][0] <= 550) drawObject(entities2[index][0] - 501, g);
                    else 
                        if (entities2[index][0] >= 1001) drawDecor(entities2[index][0] - 1001, g);
                }
                drawEntities(g);
                paintHud(g);
                drawGameMenu(g);
                if (alertShown)
                    drawMessageBox(g);
                break;

            case 22:
                drawBackdrop(g);
                drawTiledBackground(g);
                drawFramedBox(110, 100, g);
                drawMenuItems((halfHeight - 25), 20, g);
                break;

            case 23:
                drawBackdrop(g);
                drawTiledBackground(g);
                drawPageIndicator(g);
                break;

            case 24:
                drawScreen(g);
                break;

            case 25:
                drawCutscene(g);
                break;

            case 26:
                drawIntro(g);
                break;

            case 27:
                drawScrolling(g);
                break;

            case 28:
                drawContactInfo(g);
                break;

            case 31:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("按任意键继续", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                break;

            case 97:
                g.setColor(0x286F26);
                g.fillRect(0, 0, screenWidth, screenHeight);
                renderBackground(g);
                drawMarkers(g);
                for (int index = 0; index < entityCount; index++) {
                    if (entities2[index][0] >= 501 && entities2[index][0] <= 550) drawObject(entities2[index][0] - 501, g);
                    else 
                        if (entities2[index][0] >= 1001) drawDecor(entities2[index][0] - 1001, g);
                }
                drawEntities(g);
                paintHud(g);
                drawCursor(g, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("评审体验专用", halfWidth, 10, Graphics.TOP | Graphics.HCENTER);
                // The red bar sits behind the row for selectedOption. Row 0 starts at y 30, and
                // each row adds lineHeight + lineGap.
                fillRectColor(halfWidth - 70, 30 + selectedOption * (lineHeight + lineGap), 140, lineHeight + lineGap, 0xff0000, g);
                g.setColor(0xffffff);
                g.drawString("增加金币  " + gameState.attackBonus, halfWidth, 31, Graphics.TOP | Graphics.HCENTER);
                g.drawString("提高等级  " + gameState.points, halfWidth, 31 + 1 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                fillRectColor(halfWidth - 105, 36 + 2 * (lineHeight + lineGap), 210, 225, 0x332E26, g);
                int startY = 40;
                if (selectedOption == 0) {
                    g.setColor(0xffffff);
                    g.drawString("<协助评委您更快更好的体", halfWidth, startY + 2 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("验产品的精彩内容>", halfWidth, startY + 3 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("按确认键,可增加金币可以", halfWidth, startY + 4 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("在商店购买高级装备及合", halfWidth, startY + 5 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("成材料。", halfWidth, startY + 6 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xff0000);
                    g.drawString("提示：", halfWidth, startY + 7 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xffffff);
                    g.drawString("武器可以镶嵌不同的宝", halfWidth, startY + 8 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("石,很酷的功能哦!....", halfWidth, startY + 9 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(0xffffff);
                    g.drawString("<协助评委您更快更好的体", halfWidth, startY + 2 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("验产品的精彩内容>", halfWidth, startY + 3 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("按确认键提升等级,等级提", halfWidth, startY + 4 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("高后,可以在高级法师处学", halfWidth, startY + 5 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("习更多新技能,精彩的技能", halfWidth, startY + 6 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("有:暴风旋转斩、熔岩爆发", halfWidth, startY + 7 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xff0000);
                    g.drawString("提示:", halfWidth, startY + 8 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xffffff);
                    g.drawString("召唤精灵技能可以召唤出精", halfWidth, startY + 9 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("灵保护自己,随着技能不断", halfWidth, startY + 10 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("修炼,精灵体在不断变化。", halfWidth, startY + 11 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                }

                if (purchased) {
                    // The post-increment shows the overlay while bonusFrames counts 0 to 9, then
                    // clears purchased. bonusFrames is not reset here.
                    if (bonusFrames++ < 10) {
                        drawCursor(g, 100, 100);
                        g.setColor(0xffffff);
                        g.drawString("增加", halfWidth, panelY + 30, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("10000个", halfWidth, panelY + 30 + (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                        g.drawString("金币", halfWidth, panelY + 30 + 2 * (lineHeight + lineGap), Graphics.TOP | Graphics.HCENTER);
                    } else
                        purchased = false;
                }
                break;

            case 98:
                g.setColor(0,0,0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                
				g.setColor(255,255,255);
                g.drawString("确认退出？", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(logoImages[0], 2, screenHeight-2,  Graphics.BOTTOM|Graphics.LEFT );
                g.drawImage(logoImages[1], screenWidth-2, screenHeight-2,  Graphics.BOTTOM|Graphics.RIGHT );
                break;
            case 99:
		        g.setColor(0,0,0);
		        g.fillRect(0, 0, screenWidth, screenHeight);
		        g.drawImage(logoImages[2],  screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
		        g.drawImage(logoImages[1], 2, screenHeight-2,  Graphics.BOTTOM|Graphics.LEFT );
                g.drawImage(logoImages[0], screenWidth-2, screenHeight-2,  Graphics.BOTTOM|Graphics.RIGHT );
			break;
			
            case 120:
                // This runs once on the first paint, because it needs the Graphics font. It builds
                // an off-screen buffer the size of the screen, sets the text metrics, and then
                // moves to state 1.
                background = Image.createImage(screenWidth, screenHeight);
                bufferGraphics = background.getGraphics();
                resetCamera();
                layoutSlots();
                font = g.getFont();
                resetSession();
                // Line height is one pixel less than the font height. charWidth is measured on a
                // single full-width character.
                lineHeight = font.getHeight() - 1;
                charWidth = font.stringWidth("人");
                loadMenu(0);
                nextState2 = 1;
                configValues[0] = 2;
                engine.volume = 2;
                break;
            default:
                break;

        }
		// A full-screen flash covers everything drawn above it: black when blinkState is 1, white
		// for any other non-zero value.
		if(blinkState!=0){
			if(blinkState==1){
				g.setColor(0);
			}else{
				g.setColor(0xffffff);
			}
			g.fillRect(0,0,screenWidth, screenHeight);
		}
        // The slide is drawn last so it stays on top of the flash as well.
        if (messageHidden)
            drawSlide(g);
    }

    /**
     * Resets both phase counters. drawStartAnimation then runs for eight paints: four in phase 0
     * and four in phase 1.
     */
    void startAnimation(int mode) {
        actorCount = 0;
        animSub = 0;
        animating = true;
        dialogOpen = true;
		cheatFlag=27;
        startMode = mode;
    }

    void drawStartAnimation(Graphics g) {
        if (!animating) return;
        switch (actorCount) {
            case 0:
                switch (animSub) {
                    case 0:
                        drawScrollBar(animSub, g);
                        gameState.enabled = false;
                        animSub++;
                        break;

                    case 1:
                        drawScrollBar(1, g);
                        animSub++;
                        break;

                    case 2:
                        drawScrollBar(2, g);
                        animSub++;
                        break;

                    // The last step of phase 0 changes the stage while the player is hidden. Mode
                    // 0 reloads the current stage; any other mode loads choiceIndex2.
                    case 3:
                        if (startMode == 0)
                            setStage(gameState.currentMode);
                        else
                            setStage(choiceIndex2);
                        animSub = 0;
                        actorCount = 1;
                        break;

                    default:
                        break;
                }
                break;

            case 1:
                switch (animSub) {
                    case 0:
                        // This step draws nothing. It leaves a one-frame gap between the two beam
                        // sequences.
                        cheatFlag=27;
                        animSub++;
                        break;

                    case 1:
                        drawScrollBar(2, g);
                        animSub++;
                        break;

                    case 2:
                        drawScrollBar(1, g);
                        gameState.enabled = true;
                        animSub++;
                        break;

                    case 3:
                        drawScrollBar(0, g);
                        // The player is visible again from step 2. This final step only draws the
                        // thin lines and ends the animation.
                        dialogOpen = false;
                        animating = false;
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Index 0 draws six thin lines of different heights, from screenX - 6 to screenX + 7, all
     * ending at screenY. Index 1 draws an 8 px blue column with a 6 px white core. Index 2 draws a
     * 4 px column with a 2 px core. The white core runs 2 px past screenY.
     */
    void drawScrollBar(int index, Graphics g) {
        switch (index) {
            case 0:
                g.setColor(0x75bfff);

                amount = gameState.screenX - 6;
                g.drawLine(amount, gameState.screenY - 8, amount, gameState.screenY);
                amount = gameState.screenX - 5;
                g.drawLine(amount, gameState.screenY - 32, amount, gameState.screenY);
                amount = gameState.screenX;
                g.drawLine(amount, gameState.screenY - 47, amount, gameState.screenY);

                amount = gameState.screenX + 3;
                g.drawLine(amount, gameState.screenY - 11, amount, gameState.screenY);
                amount = gameState.screenX + 4;
                g.drawLine(amount, gameState.screenY - 40, amount, gameState.screenY);
                amount = gameState.screenX + 7;
                g.drawLine(amount, gameState.screenY - 9, amount, gameState.screenY);

                break;

            case 1:
                g.setColor(0x1994ff);
                g.fillRect(gameState.screenX - 4, 0, 8, gameState.screenY);
                g.setColor(0xffffff);
                g.fillRect(gameState.screenX - 3, 0, 6, gameState.screenY + 2);
                break;

            case 2:
                g.setColor(0x1994ff);
                g.fillRect(gameState.screenX - 2, 0, 4, gameState.screenY);
                g.setColor(0xffffff);
                g.fillRect(gameState.screenX - 1, 0, 2, gameState.screenY + 2);
                break;

            default:
                break;
        }
    }


    /**
     * slideDir 0 starts fully covered (offsets 0) and opens outward. Any other value starts at the
     * center offsets, fully open, and closes. A slideNext of -1 keeps the current state when the
     * slide ends.
     */
    void startSlide(int slideDir, byte slideNext, int slideColor) {
        messageHidden = true;
        this.slideDir = slideDir;
        this.slideNext = slideNext;
        this.slideColor = slideColor;
        slideFrame = 0;
        if (slideDir == 0) {
            slideX = 0;
            slideY = 0;
        } else {
            slideX = halfWidth;
            slideY = halfHeight;
        }
    }

    void drawSlide(Graphics g) {
        g.setColor(slideColor);

        // Four bars are pushed away from the center by slideX and slideY. Each frame is drawn
        // before the offsets move.
        g.fillRect(0, 0, screenWidth, halfHeight - slideY);
        g.fillRect(0, halfHeight + slideY, screenWidth, halfHeight);
        g.fillRect(0 - slideX, 0, halfWidth, screenHeight);
        g.fillRect(halfWidth + slideX, 0, halfWidth, screenHeight);

        if (slideDir == 0) {
            // The step is a quarter of the center distance. Example: with halfHeight 160 the offsets
            // go 0, 40, 80, 120, 160, so five frames are drawn before 200 > 160 ends the slide.
            // Closing likewise draws 160 down to 0.
            slideX += (halfWidth / 4);
            slideY += (halfHeight / 4);
            if (slideY > halfHeight) {
                messageHidden = false;
                if (slideNext != -1)
                    nextState2 = slideNext;
            }
        } else {
            slideX -= (halfWidth / 4);
            slideY -= (halfHeight / 4);
            if (slideY < 0) {
                messageHidden = false;
                if (slideNext != -1)
                    nextState2 = slideNext;
            }
        }
    }


    /**
     * Drops all per-level data and resets counters. gameState must already exist, because its
     * first three ids slots are marked free.
     */
    void clearData() {
        groundMap = null;
        buffer = null;
        bannerTimer = -1;
        entities = null;
        gridCells = null;
        defTable = null;
        speedTable = null;
        blockTable = null;
        bodyInfo = null;
        markers = null;
        eventData = null;
        tileObjects = null;
        unitTypes = null;
        spawnGroups = null;
        attackTypes = null;

        actors = null;
        units = null;
        enemyCount = 0;
        abilityGrid = null;
        bodyImages = null;
        cardImages = null;
        coinImages = null;
        cacheBytes = null;
        status = null;
        dialogData = null;
        // -1 means no selection and no target.
        lastSelected = -1;
        targetId = -1;
        ammo = 0;
        menuCursor2 = 0;
        effectCount = 0;
        activeProjectiles = 0;
        altBodyIndex = 0;
        pendingEvent = 0;
        monsterCount = 0;
        maxHits = 0;
        chestCount = 0;
        objectCount = 0;
        menuChanged = false;
        lastTick = 0;
        flashFrames = 0;
        bonusLevel = 0;
        comboCount = 0;
        cueActive = false;
        // The per-level flag arrays are rebuilt at fixed sizes: 11 counts, 10 achievements, 10
        // object types and 5 items.
        buffer = new byte[11];
        achieved = new boolean[10];
        hasObjType = new boolean[10];
        hasItem = new boolean[5];
        for (int index = 0; index < 3; index++)
            gameState.ids[index] = -1;
    }

 
}
