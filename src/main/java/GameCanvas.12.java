import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	Battle gameState;
	static final short INVALID_TILE = -7;
	static final short KEY_BACK = -10;
	int halfWidth, halfHeight, panelX, panelY, panelWidth, panelHeight, arrowOffset, subStep, dx, dy;
	short[][] shortTable;
	int keyCode;
	byte[] byteTable;
	Unit[] backgroundSprites;
	Image[] iconImages;
	Image selectFrame, selectFrameSmall;
	byte[][] cursorGrid;
	Image[] barIcons, buttonImages2, skillImages;
	byte cursor3, selectedPart, subState;
	boolean inputLocked;
	Image image;
	int[] rowColors;
	String[] rowTexts;
	String message;
	int maxScroll, amount, scrollStep, fee;
	boolean pendingFlag;
	String[] lines;
	int choiceIndex2, choiceCount;
	byte stateByte;
	byte flagByte;
	boolean animating2;
	int animIndex;
	int animLength;
	int[][] animFrames2;
	Image[] icons2;
	byte[] npcDirs, effects4;
	int lineHeight, lineGap;
	boolean bossMode;

	int getRarityColor(int rarity) {
		if (rarity == 12) return 0xE44DFF;
		if (rarity >= 8 && rarity <= 11) return 0xFF9328;
		return 0x00FF00;
	}

	int colorIfOverLimit(int color, int limit) {
		// This turns red when the required level is above the player's level.
		return limit > gameState.points ? 0xFF0000 : color;
	}

	void clearSelection() {
		inputLocked = false;
		rowColors = null;
		rowTexts = null;
	}

	void appendStatText(int slot, int[] colors, String[] texts) {
		// An offsetX of -1 means no bonus and leaves row 3 empty; a value outside 0..4 colors the
		// row but sets no text.
		if (gameState.slots[slot].offsetX == -1) return;
		colors[3] = 0xEE00C4;
		switch (gameState.slots[slot].offsetX) {
			case 0: texts[3] = "\u529B +" + gameState.slots[slot].offsetY; break;
			case 1: texts[3] = "\u654F +" + gameState.slots[slot].offsetY; break;
			case 2: texts[3] = "\u4F53 +" + gameState.slots[slot].offsetY; break;
			case 3: texts[3] = "\u667A +" + gameState.slots[slot].offsetY; break;
			case 4: texts[3] = "\u9B54 +" + gameState.slots[slot].offsetY; break;
		}
	}

	void buildDetailText(int index) {
		// An empty slot returns early and leaves the previous rowTexts and inputLocked untouched.
		if (gameState.slots[index].areaX == -1) return;
		inputLocked = true;
		String[] tmp = null;
		String PRE = new String("sa");
		byte kind = gameState.slots[index].areaX;
		rowTexts = new String[7];
		rowColors = new int[7];
		rowColors[0] = getRarityColor(gameState.slots[index].resource);
		rowColors[1] = colorIfOverLimit(0xFFFFFF, gameState.slots[index].itemIndex);
		for (int k = 2; k < 7; k++) rowColors[k] = 0xFFFFFF;
		rowTexts[0] = getItemText(gameState.slots[index].areaX, gameState.slots[index].resource);
		if (gameState.slots[index].areaY > 0)
			rowTexts[0] = rowTexts[0] + "+" + gameState.slots[index].areaY;
		if (kind < 7) {
			tmp = new String[11];
			// tmp holds 11 strings: five from the sa0 load at offset 0 and six from sa1 at offset
			// 5, so tmp[5] is the level label used on the next line.
			loadStringData(PRE + "0", 7, 5, tmp, 0);
			loadStringData(PRE + "1", 0, 6, tmp, 5);
			rowTexts[1] = tmp[5] + gameState.slots[index].itemIndex;
			switch (kind) {
				case 0:    rowTexts[2] = tmp[0]; break;
				case 1: case 6: rowTexts[2] = tmp[1]; break;
				case 2: case 3: rowTexts[2] = tmp[2]; break;
				// Only kinds 4 and 5 reach here, taking tmp[3] and tmp[4].
				default:   rowTexts[2] = tmp[kind - 1]; break;
			}
			rowTexts[2] = rowTexts[2] + gameState.slots[index].steps;
			appendStatText(index, rowColors, rowTexts);
			for (int k = 0; k < 3; k++) {
				if (gameState.slots[index].items[k] == -1)
					rowTexts[4 + k] = "---";
				else
					rowTexts[4 + k] = tmp[gameState.slots[index].items[k] - 15] + (5 + gameState.slots[index].itemRanges[k] * 5);
			}
		} else if (kind > 7 && kind < 14) {
			tmp = new String[2];
			loadStringData(PRE + "1", 6, 2, tmp, 0);
			switch (kind) {
				case 8: case 9: case 10:
					rowTexts[2] = tmp[0] + gameState.slots[index].steps;
					break;
				case 11: case 12: case 13:
					rowTexts[2] = tmp[1] + gameState.slots[index].steps;
					break;
			}
		} else if (kind == 14) {
			tmp = new String[2];
			loadStringData(PRE + "1", 8, 2, tmp, 0);
			for (int k = 0; k < 2; k++) rowTexts[k + 2] = tmp[k];
		} else if (kind == 15) {
			tmp = new String[3];
			loadStringData(PRE + "1", 11, 3, tmp, 0);
			for (int k = 0; k < 3; k++) rowTexts[k + 2] = tmp[k];
		} else if (kind >= 16 && kind <= 20) {
			tmp = new String[1];
			loadStringData(PRE + "1", kind - 1, 1, tmp, 0);
			rowTexts[2] = tmp[0];
		} else if (kind >= 21 && kind <= 25) {
			tmp = new String[3];
			loadStringData(PRE + "1", 21, 3, tmp, 0);
			for (int k = 0; k < 3; k++) rowTexts[k + 2] = tmp[k];
		} else if (kind >= 26 && kind <= 28) {
			tmp = new String[2];
			loadStringData(PRE + "1", 27, 2, tmp, 0);
			for (int k = 0; k < 2; k++) rowTexts[k + 2] = tmp[k];
		} else {
			tmp = new String[1];
			loadStringData(PRE + "1", 28, 1, tmp, 0);
			rowTexts[2] = tmp[0];
		}
		tmp = null;
	}

	void paintInfoPanel(Graphics g) {
		g.setColor(0x000000);
		// The three round rects are each inset by one pixel to form a black, tan and dark border,
		// and all are stretched 18 pixels taller than panelHeight.
		g.fillRoundRect(panelX + 2, panelY + 4, panelWidth - 4, (panelHeight - 8) + 18, 5, 5);
		g.setColor(0xB3A46F);
		g.fillRoundRect(panelX + 3, panelY + 5, panelWidth - 6, (panelHeight - 10) + 18, 5, 5);
		g.setColor(0x241F18);
		g.fillRoundRect(panelX + 4, panelY + 6, panelWidth - 8, (panelHeight - 12) + 18, 5, 5);
		drawBorderImages(6, panelX + 2, panelY + 4, panelX + panelWidth - 2, panelY + panelHeight - 4 + 18, g);
		// Null rows are skipped, but both arrays must exist, so clearSelection must not run before
		// painting unless buildDetailText runs again.
		for (int i = 0; i < 7; i++) {
			if (rowTexts[i] != null) {
				g.setColor(rowColors[i]);
				g.drawString(rowTexts[i], halfWidth, panelY + 15 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	void paintSlotGrid(int mode, byte[][] values, int x, int y, int rows, int rowHeight, Graphics g) {
		try {
			// The frame image loads once on first use; if loading fails it stays null and is
			// retried on the next paint.
			if (selectFrame == null) selectFrame = Image.createImage("/img_select.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int slot = 0, rowMark = 0, colMark = 0;
		for (int row = 0; row < rows; row++) {
			int rowY = y + row * rowHeight;
			if (subState == 1 && cursor3 == slot)
				g.drawImage(selectFrame, x - 2, rowY - 2, Graphics.LEFT | Graphics.TOP);
			// slot advances four times per row (one head plus three cells), so cursorGrid[mode]
			// needs rows * 4 entries, and each values[row] needs 4.
			g.drawImage(skillImages[cursorGrid[mode][slot++]], x, rowY, Graphics.LEFT | Graphics.TOP);
			if (mode < 2) {
				fillFramedRect(x + 20, rowY + 4, 18, 10, 0x6E674F, g);
				g.drawImage(buttonImages2[5 + values[row][0]], x + 31, rowY + 5, Graphics.LEFT | Graphics.TOP);
			}
			for (int col = 0; col < 3; col++) {
				int cellX = x + 41 + col * 27;
				if (subState == 1 && cursor3 == slot && arrowOffset != 0)
					g.drawImage(selectFrame, dx - 2, dy - 2, Graphics.LEFT | Graphics.TOP);
				g.drawImage(skillImages[cursorGrid[mode][slot++]], cellX, rowY, Graphics.LEFT | Graphics.TOP);
				fillFramedRect(cellX + 13, rowY + 4, 5, 8, 0x6E674F, g);
				// A negative value draws a placeholder icon instead of a number.
				if (values[row][col + 1] < 0)
					g.drawImage(barIcons[15], cellX, rowY, Graphics.LEFT | Graphics.TOP);
				else
					drawNumber(barIcons[17], values[row][col + 1], cellX + 13, rowY + 5, 4, 5, 0, g);
			}
		}
	}

	void paintSlotRow(Image img, int index, int x, int y, Graphics g) {
		try {
			if (selectFrameSmall == null) selectFrameSmall = Image.createImage("/img_select2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.setColor(0x898163);
		g.fillRoundRect(x, y, 65, lineHeight, 5, 5);
		for (int k = 0; k < 3; k++) {
			int slotX = x + 3 + k * 21;
			g.drawImage(img, slotX, y + 1, Graphics.LEFT | Graphics.TOP);
			// Only the first regionIndex of the three sockets get contents; the rest show the bare
			// background image.
			if (k < gameState.slots[index].regionIndex) {
				if (gameState.slots[index].items[k] != -1)
					drawItemIcon(gameState.slots[index].items[k], gameState.slots[index].itemRanges[k], slotX, y + 1, g);
				else
					fillFramedRect(slotX, y + 1, 18, 19, 0x000000, g);
				// The frame shows only while arrowOffset is non-zero.
				if (subState == 4 && selectedPart == k && arrowOffset != 0)
					g.drawImage(selectFrameSmall, slotX - 2, (y + 1) - 2, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * This resets amount and fee, so a new popup never carries over the previous count.
	 */
	void setScrollText(String text, int max, boolean pending, int step) {
		message = text;
		maxScroll = max;
		amount = 0;
		pendingFlag = pending;
		fee = 0;
		scrollStep = step;
	}

	void scrollBy(int delta) {
		amount += delta;
		// The clamp checks only the side the delta moves toward, which keeps amount within
		// 0..maxScroll.
		if (delta > 0) {
			if (amount > maxScroll)
				amount = maxScroll;
		} else if (amount < 0) {
			amount = 0;
		}
		// The fee tracks amount only while pending is set; for example, a step of 50 at amount 3
		// gives 150.
		if (pendingFlag)
			fee = scrollStep * amount;
	}

	void paintPopup(int mode, Graphics g) {
		g.setColor(0x000000);
		g.fillRect(panelX + 6 - 4, panelY + 42, 116, 59);
		fillRoundBox(panelX + 7 - 4, panelY + 43, 114, 57, 0x000000, 0x898163, g);
		// dx and dy stay in fields because paintSlotGrid draws its cell selection frame at this
		// same position.
		dx = panelX + 13 - 4;
		dy = panelY + 70;
		fillFramedRect(dx, dy, 18, 19, 0x000000, g);
		g.setColor(0xFFFFFF);
		g.drawRect(panelX + 8 - 4, panelY + 45, 111, 53);
		g.drawString("X", dx + 22, dy - 1, Graphics.LEFT | Graphics.TOP);
		switch (mode) {
			case 0:
				drawItemIcon(gameState.slots[cursor3].areaX, gameState.slots[cursor3].resource, dx, dy, g);
				g.drawImage(buttonImages2[6], dx + 32, dy - 5, Graphics.LEFT | Graphics.TOP);
				drawNumber(barIcons[18], amount, dx + 32 + 18, dy - 5 + 9, 5, 7, 1, g);
				break;
			case 1:
				drawItemIcon(gameState.slots[cursor3].areaX, gameState.slots[cursor3].resource, dx, dy, g);
				g.drawImage(iconImages[9], dx + 32, dy - 5, Graphics.LEFT | Graphics.TOP);
				drawNumber(iconImages[2], amount, dx + 32 + 18, dy - 5 + 9, 4, 5, 1, g);
				drawProgressBar(fee, dx + 59, dy, g);
				break;
			case 2:
				drawItemIcon(backgroundSprites[cursor3].areaX, gameState.slots[cursor3].resource, dx, dy, g);
				g.drawImage(iconImages[9], dx + 32, dy - 5, Graphics.LEFT | Graphics.TOP);
				drawNumber(iconImages[2], amount, dx + 32 + 18, dy - 5 + 9, 4, 5, 1, g);
				drawProgressBar(fee, dx + 59, dy, g);
				break;
		}
		g.drawString(message, halfWidth, panelY + 49, Graphics.HCENTER | Graphics.TOP);
	}

	void paintListBox(int selected, int count, int width, Graphics g) {
		// For 3 rows with lineHeight 14 and lineGap 4, boxH is 54, the frame is 61 tall, and its
		// top sits 37 above halfHeight.
		int boxH = count * (lineHeight + lineGap);
		width += 21;
		int half = width >> 1;
		int top = halfHeight - 10 - (boxH >> 1);
		g.setColor(0x000000);
		g.fillRect(halfWidth - half, top, width, boxH + 2 + 5);
		g.setColor(0x9F8040);
		g.fillRect(halfWidth - half + 1, top + 1, width - 2, (boxH + 2 + 5) - 2);
		g.setColor(0x242400);
		g.fillRect(halfWidth - half + 2, top + 2, width - 4, (boxH + 2 + 5) - 4);
		g.setColor(0x898163);
		g.fillRect(halfWidth - half + 4, top + 4 + selected * (lineHeight + lineGap), width - 8, lineHeight);
		drawBorderImages(2, halfWidth - half, top, halfWidth - half + width, top + boxH + 2 + 5, g);
		g.setColor(0xFFFFFF);
		for (byte row = 0; row < count; row++) {
			g.drawString(lines[row], halfWidth, top + 6 + row * (lineHeight + lineGap), Graphics.HCENTER | Graphics.TOP);
		}
	}

	void moveSelection(int step) {
		// Device key codes plus the '2', '4', '6' and '8' number keys
		switch (keyCode) {
			case -4: case -2: case 54: case 56:
				choiceIndex2++;
				// Both directions wrap around, which assumes choiceCount is at least 1.
				if (choiceIndex2 == choiceCount)
					choiceIndex2 = 0;
				break;
			case -3: case -1: case 50: case 52:
				choiceIndex2--;
				if (choiceIndex2 < 0)
					choiceIndex2 = choiceCount - 1;
				break;
		}
	}

	void fillRectColor(int x, int y, int w, int h, int color, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	void fillFramedRect(int x, int y, int w, int h, int color, Graphics g) {
		g.setColor(0xC5B89D);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		// Redrawing one pixel shorter leaves a light line along the bottom edge.
		g.fillRect(x, y, w, h - 1);
	}

	void fillRoundBox(int x, int y, int w, int h, int colorFill, int colorInner, Graphics g) {
		g.setColor(colorFill);
		g.fillRoundRect(x, y, w, h, 5, 5);
		g.setColor(colorInner);
		// Drawing the second fill one pixel lower leaves a colorFill line along the top.
		g.fillRoundRect(x, y + 1, w, h - 1, 5, 5);
	}

	int[][] gridCells;
	void advanceAnimation() {
		// Frames are read in pairs: row animIndex + 1 holds a counter that rises by 2 and its
		// limit, and animIndex moves on by 2 once the limit is reached.
		animFrames2[animIndex + 1][0] += 2;
		if (animFrames2[animIndex + 1][0] >= animFrames2[animIndex + 1][1])
			animIndex += 2;
		if (animIndex >= animLength) {
			// finishAnimation runs while animating2 is still true.
			finishAnimation();
			animating2 = false;
		}
	}

	void finishAnimation() {
		// Drops the finished dialog's lines and clears the flags its openers wait on, so the
		// confirm key no longer advances it.
		resetAnimation();
		dialogOpen = false;
		waitingInput = false;
	}

	void applySkill(int slot, int kind, int level, int type, int value) {
		gameState.slots[slot].areaX = (byte) kind;
		gameState.slots[slot].resource = (byte) level;
		switch (type) {
			case 10:
				gameState.slots[slot].mode = 0;
				// Only kinds below 4 get sockets: types 10, 12 and 14 give 1, 2 and 3.
				if (kind < 4)
					gameState.slots[slot].regionIndex = 1;
				break;
			case 12:
				gameState.slots[slot].mode = 1;
				if (kind < 4)
					gameState.slots[slot].regionIndex = 2;
				break;
			case 14:
				gameState.slots[slot].mode = 2;
				if (kind < 4)
					gameState.slots[slot].regionIndex = 3;
				break;
		}
		// Required level comes from the per-kind tables only for type 10; other types take the
		// value cast to byte, so values over 127 wrap negative.
		if (type == 10) {
			switch (kind) {
				case 0: gameState.slots[slot].itemIndex = effectTableA[level]; break;
				case 1: gameState.slots[slot].itemIndex = effectTableB[level]; break;
				case 2: gameState.slots[slot].itemIndex = type2Levels[level]; break;
				case 3: gameState.slots[slot].itemIndex = effectTableC[level]; break;
				case 4: gameState.slots[slot].itemIndex = npcDirs[level]; break;
				case 5: gameState.slots[slot].itemIndex = type5Levels[level]; break;
				case 6: gameState.slots[slot].itemIndex = type6Levels[level]; break;
			}
		} else {
			gameState.slots[slot].itemIndex = (byte) value;
		}
		// Kinds outside 0..6 leave the stats unchanged.
		switch (kind) {
			case 0: computeEffectStats(gameState.slots, slot, type, effectTableD); break;
			case 1: computeEffectStats(gameState.slots, slot, type, effectTableE); break;
			case 2: computeEffectStats(gameState.slots, slot, type, effectTableF); break;
			case 3: computeEffectStats(gameState.slots, slot, type, effectTableG); break;
			case 4: computeEffectStats(gameState.slots, slot, type, effects4); break;
			case 5: computeEffectStats(gameState.slots, slot, type, effects5); break;
			case 6: computeEffectStats(gameState.slots, slot, type, effects6); break;
		}
	}

	byte[] effectTableA, effectTableB, type2Levels, effectTableC;
	byte[] type5Levels, type6Levels;
	byte[] effectTableD, effectTableE, effectTableF, effectTableG;
	byte[] effects5, effects6;
	String[] messages;
	int indexTemp;
}
