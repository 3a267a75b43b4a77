import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    Thread gameThread;

    Battle gameState;

    LevelState[] actors;
    Animation player;
    SoundPlayer engine;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int halfHeight;
    int quarterHeight;
    int panelX;
    int panelY;
    int panelWidth;
    int animFrame3;
    int counter5;
    boolean dialogOpen = false;
    int shakeTime;
    int shakeA;
    int shakeX;
    int shakeY;
    int shakeMode;
    int position;
    int position2;
    int charIndex;
    byte[][] mapData;
    short[][] skillCosts;
    int keyCode;
    int keyDelay;

    int timerRenderTick;

    int playerProgress;

    int bonusCount;
    String[] menuLabels;

    Image background2;
    int scrollStep;
    byte flag;
    byte cursorByte;
    int animTick;
    Image[] icons2;
    int lineHeight;
    int lineGap;
    boolean messageHidden;
    Image shadowImage;
    Image[] buttonImages;
    Image[] attackImages;
    Image[] badgeImages;
    Image[] cornerImages;
    int indexTemp;
    int comboCount;
    int cueTimer;
    int animFrame2;
    int bonusLevel;
    Image comboBadge;
    Image comboDigits;
    Image[] icons;
    Image[] bodyImages2;
    Image[] ornamentImages;
    Image[][] effectFrames;
    byte hitIndex;
    byte burstStage;
    byte attackState;
    String[] dialogLines;
    int choiceIndex;
    int[] palette;


    String[] messages;
    boolean gcPending;
    boolean alertShown;
    boolean gameOver;
    byte messageStep;
    byte charLimit;
    byte[] readBuffer;
    short[] dirDeltaX;
    short[] dirDeltaY;
    int[] angleTable;

    void drawCombo(Graphics g) {
        // 无连击
        if (comboCount <= 1) {
            return;
        }
        if (cueTimer > 0) {
            cueTimer -= 5;
        }
        // While bonusLevel counts down, animFrame2 alternates between -3 and 0 each frame.
        if (bonusLevel > 0) {
            if (bonusLevel % 2 == 0) {
                animFrame2 = -3;
            } else {
                animFrame2 = 0;
            }
            bonusLevel--;
        }
        g.drawImage(comboBadge,
                screenWidth / 2,
                80,
                Graphics.TOP | Graphics.HCENTER);
        drawNumber(comboDigits,
                comboCount,
                screenWidth / 2 - 32,
                85,
                14,
                20,
                2,
                g);
    }

    void drawCharacter(Graphics g) {
        
        // While introDelay counts down, and only on frames where animFrame3 is 0, nothing is
        // drawn.
        if (!gameState.enabled) {
            return;
        }
        if (gameState.introDelay > 0 && animFrame3 == 0) {
            gameState.introDelay--;
            return;
        }
        if (gameState.entryPhase == 1) {
            position = player.posX - gameState.cameraX;
            position2 = player.posY - gameState.cameraY;
            g.drawImage(attackImages[gameState.entryFrame],
                    position,
                    position2,
                    Graphics.BOTTOM | Graphics.HCENTER);
            gameState.entryFrame++;
            if (gameState.entryFrame == 3) {
                gameState.entryPhase = 0;
                gameState.active = true;
            }
        }
        charIndex = gameState.phase;
        g.drawImage(shadowImage,
                gameState.screenX,
                gameState.screenY + 2,
                Graphics.BOTTOM | Graphics.HCENTER);
        // -1 means no image. Icon and body are drawn together under one check, and the body index
        // is read only when the icon index is not -1.
        if (gameState.partSprite[charIndex] != -1) {
            g.drawImage(icons[gameState.partSprite[
                    charIndex]],
                    gameState.screenX + gameState.partSrcX[
                    charIndex],
                    gameState.screenY + gameState.partSrcY[
                    charIndex],
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(bodyImages2[gameState.partSrcW[
                    charIndex]],
                    gameState.screenX + gameState.partSrcX[
                    charIndex] + gameState.partX[charIndex],
                    gameState.screenY + gameState.partSrcY[
                    charIndex] + gameState.partY[charIndex],
                    Graphics.TOP | Graphics.LEFT);
        }
        if (gameState.partParent[
                charIndex] != -1) {
            g.drawImage(ornamentImages[gameState.partParent[
                    charIndex]],
                    gameState.screenX + gameState.partSrcX[
                    charIndex] + gameState.partPivotX[charIndex],
                    gameState.screenY + gameState.partSrcY[
                    charIndex] + gameState.partPivotY[charIndex],
                    Graphics.TOP | Graphics.LEFT);
        }
        if (gameState.rowGrid[0][2] > 0 && gameState.cueFrame !=
                -1) {
            if (gameState.cueFrame < 2) {
                g.drawImage(buttonImages[gameState.cueFrame],
                        gameState.rowsX - gameState.cameraX,
                        gameState.rowsY - gameState.cameraY,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            // Frames 0 and 1 show a button image and frame 2 is blank. After that the cue restarts
            // with the cursor saved when loopFlag is 1, otherwise it stops at -1.
            gameState.cueFrame++;
            if (gameState.cueFrame > 2) {
                if (gameState.loopFlag == 1) {
                    gameState.cueFrame = 0;
                    gameState.saveCursor(gameState.cursorSave);
                } else {
                    gameState.cueFrame = -1;
                }
            }


        }
        if (gameState.flashPhase == 1 && counter5 < 2) {
            g.drawImage(buttonImages[counter5 + 2],
                    gameState.screenX,
                    gameState.screenY - 3,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (gameState.attached) {
            for (int i = 0; i < gameState.attachRows; i++) {
                if (gameState.attachFrame[i][charIndex] !=
                        -1) {
                    g.drawImage(effectFrames[0][
                            gameState.attachFrame[i][charIndex]],
                            gameState.screenX + gameState.partSrcX[
                            charIndex] + gameState.attachX[i][charIndex],
                            gameState.screenY + gameState.partSrcY[
                            charIndex] + gameState.attachY[i][charIndex],
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (gameState.strikeActive) {
            g.drawImage(badgeImages[gameState.strikeFrame +
                    2],
                    gameState.screenX + randomSigned(3),
                    gameState.screenY + 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
            gameState.strikeFrame++;
            // Because strikeFrame > 1 already implies it is not 1, the strike always ends after
            // frames 0 and 1 are drawn.
            if ((gameState.strikeFrame != 1 || gameState.strikeOnce) &&
                    gameState.strikeFrame > 1) {
                gameState.strikeFrame = 0;
                gameState.strikeActive = false;
            }
        }
        
        for (int i = 0; i < 3; i++) {
            if (gameState.groupState[i] > 0) {
                g.drawImage(cornerImages[i + 5],
                        gameState.screenX + gameState.groupLevel[i],
                        gameState.screenY - 42,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (gameState.popupTimer > 0) {
            // popupTimer counts down and indexes mapData[0] from the end toward the start, so it
            // must not exceed that row's length. The same holds for ghostTimer below.
            drawNumber(cornerImages[0],
                    gameState.popupValue,
                    gameState.screenX,
                    gameState.screenY - 35 -
                    mapData[0][gameState.popupTimer - 1],
                    9,
                    15,
                    1,
                    g);
            gameState.popupTimer--;
        }
        if (gameState.ghostTimer > 0) {
            g.drawImage(cornerImages[4],
                    gameState.screenX,
                    gameState.screenY - 35 -
                    mapData[0][gameState.ghostTimer - 1],
                    Graphics.TOP | Graphics.HCENTER);
            gameState.ghostTimer--;
        }
        if (burstStage > -1) {
            // Shows three consecutive corner images starting at hitIndex, then turns off at -1.
            g.drawImage(cornerImages[hitIndex + burstStage]
                    ,
                    gameState.screenX,
                    gameState.screenY,
                    Graphics.BOTTOM |
                    Graphics.HCENTER);
            burstStage++;
            if (burstStage > 2) {
                burstStage = -1;
            }
        }
        if (attackState > -1) {
            g.drawImage(cornerImages[attackState + 1],
                    gameState.screenX,
                    gameState.screenY - 15 - 5 * attackState,
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(cornerImages[3],
                    gameState.screenX,
                    gameState.screenY - 15 - 5 * attackState,
                    Graphics.BOTTOM | Graphics.HCENTER);
            attackState++;
            if (attackState > 2) {
                attackState = -1;
            }
        }
    }

    void drawNumber(Image image, int value, int x, int y, int digitWidth, int digitHeight, int offset,
            Graphics graphics) {
        char[] digits = String.valueOf(value).toCharArray();
        int count = digits.length;
        // 1: 居中, 2: 右对齐, 其它: 左对齐
        switch (offset) {
            case 1:
                // Multiplication binds tighter than the shift. Example: 3 digits of width 9 move x
                // left by 27 >> 1 = 13.
                x -= count * digitWidth >> 1;
                break;
            case 2:
                x -= count * digitWidth;
                break;
            default:
                break;
                
      }
      if (y < 0) {
        y = 0;
      }
      for (int j = 0; j < count; j++)
      {
        int num = digits[j]-'0';
        // The digit strip holds the glyphs 0 to 9 side by side, each digitWidth wide. The clip
        // exposes one cell, and the strip is shifted left by num cells so that glyph lands in it.
        // Example: digit 5, width 14, cell at x = 72 draws the strip at 72 - 70 = 2.
        graphics.setClip(x + j * digitWidth, y, digitWidth, digitHeight);
        graphics.drawImage(image, x + j * digitWidth - num * digitWidth, y, Graphics.LEFT | Graphics.TOP);
      }
      // The clip is restored to the full screen so later drawing is not confined to the last digit
      // cell.
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    void drawBar(int maxValue, int value, int x, int y, int width, int height, int color, Graphics g) {
        // Multiplying before dividing keeps precision. A maxValue of 0 throws ArithmeticException.
        // Only the empty part is painted, starting after the filled width. Example: width 40,
        // value 3, maxValue 4 gives filled 30 and a 10-pixel block at x + 30.
        int filledWidth = width * value / maxValue;
        int emptyWidth = width - filledWidth;
        g.setColor(color);
        g.fillRect(x + filledWidth, y, emptyWidth, height);
    }

    void resetSlot(int slot) {
        // 重置槽位
        actors[slot].gameMode = -1;
        actors[slot].modeTimer = 0;
        actors[slot].modeStep = 0;
        actors[slot].modeParam = 0;
    }

    void setSlot(int slot, int type, int background, int done, int state) {
        // 设置槽位属性
        actors[slot].gameMode = type;
        actors[slot].modeTimer = background;
        actors[slot].modeStep = done;
        actors[slot].modeParam = state;
    }

    void startShake(int time, int amplitude, int mode) {
        // 开始震动
        shakeTime = time;
        shakeA = amplitude;
        shakeMode = mode;
        engine.startVibration(time * 100);
    }

    void applyShake(Graphics g) {
        // 应用震动
        if (shakeTime != 0) {
            shakeTime--;
            // Mode 0 shakes horizontally, 1 vertically, 2 both. The axis a mode does not set keeps
            // its last value.
            switch (shakeMode) {
                case 0:
                    shakeX = 5 + randomInt(shakeA);
                    break;
                case 1:
                    shakeY = 5 + randomInt(shakeA);
                    break;
                case 2:
                    shakeX = 5 + randomInt(shakeA);
                    shakeY = 5 + randomInt(shakeA);
                    break;
            }
            // Graphics.translate is relative to the current origin, so the offset adds to any
            // earlier translation and the translate(0, 0) below leaves the origin where it is.
            g.translate(shakeX, shakeY);
        } else {
            g.translate(0, 0);
        }
    }

    boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that merely touch count as overlapping. Example: a 10-wide box at x 0 and a box at
        // x 10 intersect when their vertical spans meet.
        return (x1 <= x2 && x1 + w1 >= x2 && (y1 >= y2 && y1 <= y2 + h2 || y1 <= y2 && y1 + h1 >= y2)) ||
                (x1 >= x2 && x1 <= x2 + w2 && (y1 >= y2 && y1 <= y2 + h2 || y1 <= y2 && y1 + h1 >= y2));
    }

    void setPalette(int type) {
        // 设置调色板
        palette = null;
        // Any other type leaves palette null, and drawConfirmDialog then fails on its first color
        // lookup.
        switch (type) {
            case 0:
                palette = new int[]{0, 11773039, 2367256, 11773039};
                break;
            case 1:
                palette = new int[]{0, 5259280, 10453056, 3944460};
                break;
        }
    }

    void drawConfirmDialog(Graphics g) {
        // One extra line is reserved for the choice row. Example: lineHeight 16 and 2 lines give
        // boxHalfHeight 24.
        int boxHalfHeight = lineHeight * (dialogLines.length + 1) >> 1;
        g.setColor(palette[0]);
        g.fillRect(panelX, halfHeight - boxHalfHeight - 4, panelWidth, (boxHalfHeight << 1) + 8);
        g.setColor(palette[1]);
        g.fillRect(panelX + 1, halfHeight - boxHalfHeight - 3, panelWidth - 2, (boxHalfHeight << 1) + 6);
        g.setColor(palette[2]);
        g.fillRect(panelX + 2, halfHeight - boxHalfHeight - 2, panelWidth - 4, (boxHalfHeight << 1) + 4);
        drawBorderImages(2,
                panelX,
                halfHeight - boxHalfHeight - 4,
                panelX + panelWidth,
                halfHeight - boxHalfHeight + (boxHalfHeight << 1) + 4,
                g);

        g.setColor(16777215);
        int i;
        for (i = 0; i < dialogLines.length; i++) {
            g.drawString(dialogLines[i], halfWidth, halfHeight - boxHalfHeight + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // 选项行位于所有文字行之下
        g.setColor(palette[3]);
        // choiceIndex 0 highlights the left choice; any other value highlights the right one. i
        // equals dialogLines.length here, so the row sits below all the text.
        if (choiceIndex == 0) {
            g.fillRect(halfWidth - 47, halfHeight - boxHalfHeight + i * lineHeight + 1, 40, lineHeight);
        } else {
            g.fillRect(halfWidth + 8, halfHeight - boxHalfHeight + i * lineHeight + 1, 40, lineHeight);
        }
        g.setColor(16777215);
        g.drawString("\u662f", halfWidth - 34, halfHeight - boxHalfHeight + i * lineHeight + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5426", halfWidth + 10, halfHeight - boxHalfHeight + i * lineHeight + 1, Graphics.TOP | Graphics.LEFT);

    }

    void finishMessage(int key) {
        // 消息显示完后按键可关闭消息框
        if (messageStep >= charLimit - 1 && gameOver &&
                key != 9999) {
            gameOver = false;
            keyCode = 9999;
        }
    }

    void drawMessageBox(Graphics g) {
    
    if (messageHidden) {
            return;
        }
        int deltaY = (lineHeight + lineGap) * messages.length;
        // The addition runs before the shift. Example: lineHeight 16, lineGap 4, 2 messages gives
        // deltaY 40 and h 25, a box 50 pixels tall centered on quarterHeight.
        int h = deltaY + 10 >> 1;
        int offsetY = 0;
        int y = quarterHeight;
        // Once the text has run its course without the hold, the box is drawn at half height and
        // the text is hidden, as a closing frame before the reset below.
        if (!gameOver && messageStep > charLimit - 1) {
            h >>= 1;
        }
        g.setColor(2367256);
        g.fillRect(offsetY, y - h, screenWidth, h << 1);
        g.setColor(11773039);
        g.fillRect(offsetY, y - h + 1, screenWidth, (h << 1) - 2);
        g.setColor(0);
        g.fillRect(offsetY, y - h + 2, screenWidth, (h << 1) - 4);
        // Up to charLimit - 1 the step always advances. Past that it advances only while gameOver
        // is false, so with gameOver set the text stays on screen until finishMessage clears it.
        if (messageStep <= charLimit - 2) {
            messageStep++;
        } else if (!gameOver) {
            messageStep++;
        }
        if (messageStep <= charLimit - 1) {
            g.setColor(16777215);
            for (int i = 0; i < messages.length; i++) {
                g.drawString(messages[i],
                        halfWidth,
                        y - (deltaY >> 1) + i * lineHeight,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (messageStep > charLimit) {
            if (!gameOver) {
                messageStep = 0;
                alertShown = false;
                dialogOpen = false;
                // 9999 is the "no key" value; resetting keyCode and keyDelay keeps a key held
                // during the message from acting afterwards. messages must be set again before the
                // box is next shown.
                keyCode = 9999;
                keyDelay = 9999;
                if (charLimit > 8) {
                    charLimit = 8;
                }
                messages = null;
                System.gc();
                if (gcPending) {
                    gcPending = false;
                }
            } else {
                // Pins the step at charLimit, so the box stays up with its text hidden.
                messageStep = charLimit;
            }
        }
    }

    Image loadRecoloredImage(String path, int[] fromColors, int[] toColors) throws IOException {
        InputStream is = getClass().getResourceAsStream(path);
        byte[] data =
                new byte[is.available()];
        int imgLen = is.read(data);
        // The whole resource is read once, and the image is built from the byte count that read
        // returned.
        int offset = PngReader.findPaletteOffset(data);
        int numColors = PngReader.paletteSize(data, offset);
        byte[] paletteData =
                new byte[numColors * 3];
        PngReader.readPalette(data, offset,
                0,
                numColors,
                paletteData);
        byte color1 = 0;
        byte color2 = 0;
        byte color3 = 0;
        // 将调色板中的源颜色替换为目标颜色
        for (int i = 0; i < paletteData.length; i += 3) {
            for (int j = 0; j < fromColors.length; j++) {
                color1 = (byte) ((fromColors[j] & 16711680) >> 16);
                color2 = (byte) ((fromColors[j] & 65280) >> 8);
                color3 = (byte) (fromColors[j] & 255);
                if (paletteData[i] == color1 && paletteData[i + 1] == color2 && paletteData[i + 2] ==
                        color3) {
                    paletteData[i] =
                            (byte) ((toColors[j] & 16711680) >> 16);
                    paletteData[i + 1] =
                            (byte) ((toColors[j] & 65280) >> 8);
                    paletteData[i + 2] =
                            (byte) (toColors[j] & 255);
                }
            }
        }
        PngReader.writePalette(data, offset,
                0,
                numColors,
                paletteData);
        // The palette chunk's CRC is recomputed after the edit because PNG decoders check each
        // chunk against its CRC.
        PngReader.writeChunkCrc(data, offset);
        Image image = Image.createImage(data, 0, imgLen);
        is.close();
        is = null;
        data = null;
        return image;
    }

    /**
     * Edits the caller's byte array in place; the same applies to loadTintedImage.
     */
    Image decodeRecoloredImage(byte[] data, int[] fromColors, int[] toColors) throws IOException {
        int imgLen = data.length;
        int offset = PngReader.findPaletteOffset(data);
        int numColors = PngReader.paletteSize(data, offset);
        byte[] paletteData =
                new byte[numColors * 3];
        PngReader.readPalette(data, offset,
                0,
                numColors,
                paletteData);
        byte color1 = 0;
        byte color2 = 0;
        byte color3 = 0;
        for (int i = 0; i < paletteData.length; i += 3) {
            for (int j = 0; j < fromColors.length; j++) {
                color1 = (byte) ((fromColors[j] & 16711680) >> 16);
                color2 = (byte) ((fromColors[j] & 65280) >> 8);
                color3 = (byte) (fromColors[j] & 255);
                if (paletteData[i] == color1 && paletteData[i + 1] == color2 && paletteData[i + 2] ==
                        color3) {
                    paletteData[i] =
                            (byte) ((toColors[j] & 16711680) >> 16);
                    paletteData[i + 1] =
                            (byte) ((toColors[j] & 65280) >> 8);
                    paletteData[i + 2] =
                            (byte) (toColors[j] & 255);
                }
            }
        }
        PngReader.writePalette(data, offset,
                0,
                numColors,
                paletteData);
        PngReader.writeChunkCrc(data, offset);
        Image image = Image.createImage(data, 0, imgLen);
        data = null;
        return image;
    }


    Image loadTintedImage(byte[] data, int redAdd, int greenAdd, int blueAdd) throws IOException {
        int imgLen = data.length;
        int offset = PngReader.findPaletteOffset(data);
        int numColors = PngReader.paletteSize(data, offset);
        byte[] paletteData =
                new byte[numColors * 3];
        PngReader.readPalette(data, offset,
                0,
                numColors,
                paletteData);
        for (int i = 0; i < paletteData.length; i += 3) {
            paletteData[i] = addClamped(redAdd,paletteData[i]);
            paletteData[i + 1] = addClamped(greenAdd,paletteData[i + 1]);
            paletteData[i + 2] = addClamped(blueAdd,paletteData[i + 2]);
        }
        PngReader.writePalette(data, offset,
                0,
                numColors,
                paletteData);
        PngReader.writeChunkCrc(data, offset);
        Image image = Image.createImage(data, 0, imgLen);
        data = null;
        return image;
    }


    byte addClamped(int add, int value) {
        // 矫正数值

        int result = (value & 255) + add;

        if (result > 255) {
            result = 255;
        }
        if (result < 0) {
            result = 0;
        }
        return (byte)result;
    }

    int writeInt(int value, byte[] buffer, int offset) {
        // 写
        buffer[offset++] = (byte) ((value & -16777216) >> 24);

        buffer[offset++] = (byte) ((value & 16711680) >> 16);
        buffer[offset++] = (byte) ((value & 65280) >> 8);
        buffer[offset++] = (byte) (value & 255);
        return offset;
    }

    int writeByte(byte value, byte[] buffer, int offset) {
        // 写
        buffer[offset++] = value;
        return offset;
    }

    int readInt(byte[] buffer, int offset) {
        // 读
        int value = 0;
        // Big-endian. The masks drop the sign extension of each byte. Example: bytes 0, 0, 1, -12
        // give 256 + 244 = 500.
        value |= (((int)buffer[offset++] << 24) & -16777216);

        value |= (((int)buffer[offset++] << 16) & 16711680);
        value |= (((int)buffer[offset++] << 8) & 65280);
        value |= ((int)buffer[offset++] & 255);
        return value;
    }

    short readShort(byte[] buffer, int offset) {
        // 读
        short value = 0;
        // The int result is narrowed back to short by the compound assignment, which restores the
        // sign. Example: bytes -1, -2 give 65534, stored as -2.
        value |= (((int)buffer[offset++] << 8) & 65280);
        value |= (int)buffer[offset++] & 255;
        return value;
    }

    /**
     * The .dat layout is a 4-byte big-endian entry count N, then N 4-byte lengths, then the image
     * blobs back to back. Only the first count images are created, so count must not exceed N. Any
     * exception is printed and swallowed, leaving the remaining slots of images unset.
     */
    void loadImages(String filename, Image[] images, int count) {
        // 加载图片
        try{
            StringBuffer sb = new StringBuffer("/");
            sb.append(filename);
            sb.append(".dat");
            InputStream is = getClass().getResourceAsStream(sb.toString());
            readBuffer = new byte[4];
            int imgDataLen = 0;
            is.read(readBuffer, 0, 4);
            imgDataLen = readInt(readBuffer, 0);
            int[] dataLens = new int[imgDataLen];
            for (int i = 0; i < imgDataLen; i++) {
                is.read(readBuffer, 0, 4);
                dataLens[i] = readInt(readBuffer, 0);
            }
            readBuffer = null;
            for (int i = 0; i < count; i++) {
                readBuffer = new byte[dataLens[i]];
                is.read(readBuffer, 0, dataLens[i]);
                images[i] = Image.createImage(readBuffer, 0, dataLens[i]);
                readBuffer = null;
            }
            is.close();
            is = null;
            sb = null;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    void loadTintedImages(String path, int startIndex, int count, Image[] images, int outStart, int tintR, int tintG, int tintB) {
        // 加载染色图片
        StringBuffer pathBuf = new StringBuffer("/");
        pathBuf.append(path);
        pathBuf.append(".dat");
        byte[] lenBuf = new byte[4];
        InputStream is = getClass().getResourceAsStream(pathBuf.toString());
        try {
            is.read(lenBuf, 0, 4);
            int headerDataLen = readInt(lenBuf, 0);
            int skip = 0;
            for (int i = 0; i < startIndex; i++) {
                is.read(lenBuf, 0, 4);
                skip += readInt(lenBuf, 0);
            }
            int[] dataLens = new int[count];
            for (int i = 0; i < count; i++) {
                is.read(lenBuf, 0, 4);
                dataLens[i] = readInt(lenBuf, 0);
            }
            // Skips the header lengths not yet read plus the data of every image before
            // startIndex. Example: 10 entries, startIndex 3, count 2: after 5 lengths are read, 5
            // * 4 = 20 header bytes are skipped plus the sum of the first 3 lengths. startIndex +
            // count must not exceed the entry count in the header.
            is.skip(skip +
                    (headerDataLen - startIndex - count) * 4);
            for (int i = 0; i < count; i++) {
                readBuffer = new byte[dataLens[i]];
                is.read(readBuffer);
                images[outStart + i] = loadTintedImage(readBuffer,
                        tintR,
                        tintG,
                        tintB);
            }
            is.close();
            is = null;
            pathBuf = null;
            lenBuf = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shared read buffer is cleared even when loading failed.
        readBuffer = null;
    }

    void loadRecoloredImages(String path, int startIndex, int count, Image[] images, int outStart, int[] fromColors, int[] toColors) {
        // 加载修改颜色的图片
        StringBuffer pathBuf = new StringBuffer("/");
        pathBuf.append(path);
        pathBuf.append(".dat");
        byte[] lenBuf = new byte[4];
        InputStream is = getClass().getResourceAsStream(pathBuf.toString());
        try {
            is.read(lenBuf, 0, 4);
            int headerDataLen = readInt(lenBuf, 0);
            int skip = 0;
            for (int i = 0; i < startIndex; i++) {
                is.read(lenBuf, 0, 4);
                skip += readInt(lenBuf, 0);
            }
            int[] dataLens = new int[count];
            for (int i = 0; i < count; i++) {
                is.read(lenBuf, 0, 4);
                dataLens[i] = readInt(lenBuf, 0);
            }
            is.skip(skip +
                    (headerDataLen - startIndex - count) * 4);
            for (int i = 0; i < count; i++) {
                readBuffer = new byte[dataLens[i]];
                is.read(readBuffer);
                images[outStart + i] = decodeRecoloredImage(readBuffer,
                        fromColors,
                        toColors);
            }
            is.close();
            is = null;
            pathBuf = null;
            lenBuf = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        readBuffer = null;
    }

    void loadImageSet(String path, int startIndex, int count, Image[] images, int outStart) {
        // 加载图片序列
        StringBuffer pathBuf = new StringBuffer("/");
        pathBuf.append(path);
        pathBuf.append(".dat");
        byte[] lenBuf = new byte[4];
        InputStream is = getClass().getResourceAsStream(pathBuf.toString());
        try {
            is.read(lenBuf, 0, 4);
            int headerDataLen = readInt(lenBuf, 0);
            int skip = 0;
            for (int i = 0; i < startIndex; i++) {
                is.read(lenBuf, 0, 4);
                skip += readInt(lenBuf, 0);
            }
            int[] dataLens = new int[count];
            for (int i = 0; i < count; i++) {
                is.read(lenBuf, 0, 4);
                dataLens[i] = readInt(lenBuf, 0);
            }
            is.skip(skip +
                    (headerDataLen - startIndex - count) * 4);
            for (int i = 0; i < count; i++) {
                readBuffer = new byte[dataLens[i]];
                int dataLen = is.read(readBuffer);
                images[outStart + i] = Image.createImage(readBuffer,
                        0,
                        dataLen);
            }
            is.close();
            is = null;
            pathBuf = null;
            lenBuf = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        readBuffer = null;
    }

    void loadTables() {
        // 加载三角函数表
        try{
            InputStream is = getClass().getResourceAsStream("/dat/tri.dat");
            int offset = 0;
            // The file is read as three 720-byte blocks: 360 big-endian shorts, another 360
            // shorts, then 91 ints taken from the first 364 bytes of the third block. This local
            // buffer shadows the field of the same name.
            byte[] readBuffer = new byte[720];
            is.read(readBuffer, 0, readBuffer.length);
            dirDeltaX = new short[360];
            for (int i = 0; i < 360; i++) {
                dirDeltaX[i] = readShort(readBuffer, offset);
                offset += 2;
            }
            is.read(readBuffer, 0, readBuffer.length);
            dirDeltaY = new short[360];
            offset = 0;
            for (int i = 0; i < 360; i++) {
                dirDeltaY[i] = readShort(readBuffer, offset);
                offset += 2;
            }
            is.read(readBuffer, 0, readBuffer.length);
            angleTable = new int[91];
            offset = 0;
            for (int i = 0; i < 91; i++) {
                angleTable[i] = readInt(readBuffer, offset);
                offset += 4;
            }
            is.close();
            is = null;
            readBuffer = null;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    
}
