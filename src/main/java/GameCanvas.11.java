import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable 
{
	Battle battle;
	static final short LEFT_LIMIT = -6;
	static final short INVALID_TILE = -7;
	static final short KEY_BACK = -10;
	static final byte EMPTY = -1;
	static final byte STATE_IDLE2 = 0;
	static final byte MODE_SHOP = 6;
	int centerX;
	int centerY;
	int originX;
	int originY;
	int panelWidth;
	int panelHeight;
	int arrowFlash;
	int cursorFlash;
	int backIconFlag;
	int keyValue;
	int slotX;
	int slotY;
	int offsetX;
	int offsetY;
	String[] tipTexts;
	byte[][] tileData;
	short[][] objectData;
	byte[][] flagData;
	int gameState;
	byte menuState;
	byte lastMenuState;
	Image selectImage;
	Image selectImage1;
	Image selectImage2;
	int[] boxColors;
	String[] menuItems;
	boolean menuItemDisabled;
	String[] messageTexts;
	String[] slotHints;
	int ownedStones;
	int ownedMaterials;
	String[] skillTexts;
	Image[] uiImages;
	Image[] iconImages;
	byte currentTab;
	byte selectedIndex;
	byte markedIndex;
	byte subMode;
	byte subIndex;
	boolean menuOpen;
	boolean popupShown;
	Image leftArrowImage;
	Image rightArrowImage;
	Image uiImage0;
	Image uiImage1;
	int blinkCounter;
	int listX;
	int listY;
	byte keyDirection;
	String[] labelTexts;
	Image[] effectImages;
	int animFrame;
	Image[] spriteImages;
	String[][] dialogLines;
	String currentText;
	int lineHeight;
	int lineSpacing;
	int scrollOffset;
	Image[] iconSheets;
	Image[][] animImages;
	int messageIndex;
	StringBuffer textBuffer;
	int textLength;
	boolean confirmShown;
	String[] confirmTexts;

	// Draws the tabbed in-game menu for the currently selected tab.
	void drawGameMenu(Graphics graphics)
	{
		int offset = 0x0;
		int shiftY = 0x20;

		// Drawn before the translate below, so the cursor is not moved by shiftY.
		drawCursor(graphics, 0xc8, 0xc4 + shiftY);

		// Shifts everything drawn below up by half of shiftY (16 px). The translate at the end of
		// the method undoes it, so every path through the switch must leave the translation as it
		// found it, or later drawing is off by that amount.
		graphics.translate(0x0, -shiftY / 0x2);

		graphics.setColor(0x0);

		graphics.fillRect(originX - 0x14, originY + 0x2 - 0xa, panelWidth + 0x28, panelHeight + shiftY);

		graphics.setColor(0x898163);

		graphics.fillRect(originX + 0x1 - 0x14, originY + 0x10 + 0x2 - 0xa, panelWidth - 0x2 + 0x28,
				0x5);

		graphics.setColor(0x332e26);

		graphics.fillRect(originX + 0x1 - 0x1e, originY + 0x16 + shiftY / 0x2 + 0x2 - 0x14, panelWidth
				- 0x2 + 0x3c, 0x8b);

		// uiImages 0..5 are the six tab images, 27 px apart. uiImages[currentTab + 6] overlays the
		// active tab, right-aligned at its right edge, so currentTab must be 0..5.
		for (int tab = 0x0; tab < 0x6; tab++)
		{
			graphics.drawImage(uiImages[tab], originX + tab * 0x1b - 0x17, originY - 0x14,
					Graphics.LEFT | Graphics.TOP);
		}

		graphics.drawImage(uiImages[currentTab + 0x6], originX + currentTab * 0x1b + 0x1b - 0x17, originY - 0x14,
				Graphics.RIGHT | Graphics.TOP);

		graphics.drawImage(uiImages[0xc], originX + 0x2 - 0x21, originY + 0x10 - 0xa,
				Graphics.LEFT | Graphics.TOP);

		graphics.drawImage(uiImages[0xd], originX + panelWidth - 0x2 + 0x21, originY + 0x10 - 0xa,
				Graphics.RIGHT | Graphics.TOP);

		try
		{
			// All four images are loaded once, on first draw, and only leftArrowImage gates them.
			// A failed load is only printed, and the method goes on drawing.
			if (leftArrowImage == null)
			{
				leftArrowImage = Image.createImage("/12.png");
				rightArrowImage = Image.createImage("/13.png");
				uiImage0 = Image.createImage("/me_ui0.png");
				uiImage1 = Image.createImage("/me_ui1.png");
			}

			if (selectImage == null)
			{
				selectImage = Image.createImage("/img_select.png");
			}

			if (selectImage1 == null)
			{
				selectImage1 = Image.createImage("/img_select1.png");
			}

			if (selectImage2 == null)
			{
				selectImage2 = Image.createImage("/img_select2.png");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Blinking tab arrows
		blinkCounter = blinkCounter == 0x3e8 ? 0x0 : blinkCounter + 0x1;

		if (blinkCounter % 0x4 < 0x2)
		{
			graphics.drawImage(leftArrowImage, originX + 0x2 - 0x27, originY + 0x10 - 0xa,
					Graphics.LEFT | Graphics.TOP);

			graphics.drawImage(rightArrowImage, originX + panelWidth - 0x2 + 0x28, originY + 0x10 - 0xa,
					Graphics.RIGHT | Graphics.TOP);
		}

		graphics.setColor(0x898163);

		graphics.fillRect(originX + 0x1 - 0x21, originY + 0x89 + shiftY, panelWidth - 0x2 + 0x43, 0x1c);

		graphics.setColor(0x332e26);

		graphics.fillRect(originX + 0x2 - 0x21, originY + 0x8a + shiftY, panelWidth - 0x4 + 0x43, 0x1a);

		graphics.setColor(0xb3a46f);

		graphics.fillRect(originX + 0x3 - 0x21, originY + 0x8b + shiftY, panelWidth - 0x6 + 0x43, 0x18);

		graphics.setColor(0xe6d185);

		graphics.fillRect(originX + 0x3 - 0x21, originY + 0x8d + shiftY, panelWidth - 0x6 + 0x43, 0x14);

		switch (currentTab)
		{
			case 0x0:
			{
				fillRoundBox(originX + 0x2 - 0xd - 0xa, originY + 0x19, 0x53, 0x4c,
						0xc5b89d, 0x949252, graphics);

				drawSelectorBox(uiImages[0x11], battle.level, originX + 0x5 - 0xd - 0xa,
						originY + 0x1e, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImages[0xe], originX + 0x13 - 0xa, originY + 0x1b, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x0], originX + 0x5 - 0xd - 0xa, originY + 0x29, Graphics.LEFT | Graphics.TOP);

				int columnX = 0x26;

				int rowY = 0x2d;

				int rowStep = 0xc;

				// Each line pairs a value left of the separator image, which is centred at columnX
				// + 2, with its maximum on the right. The two calls differ only in x and in the
				// last argument (2 on the left, 0 on the right).
				graphics.drawImage(uiImages[0x10], originX + columnX + 0x2, originY + rowY, Graphics.TOP | Graphics.HCENTER);

				drawSelectorBox(uiImages[0x11], battle.hp, originX + columnX, originY + rowY, 0x4,
						0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.maxHp, originX + columnX + 0x4, originY + rowY, 0x4,
						0x5, 0x0, graphics);

				graphics.drawImage(uiImages[0x10], originX + columnX + 0x2,
						originY + rowY + rowStep, Graphics.TOP | Graphics.HCENTER);

				drawSelectorBox(uiImages[0x11], battle.mp, originX + columnX,
						originY + rowY + rowStep, 0x4, 0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.maxMp, originX + columnX + 0x4,
						originY + rowY + rowStep, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImages[0x10], originX + columnX + 0x2,
						originY + rowY + 0x2 * rowStep, Graphics.TOP | Graphics.HCENTER);

				drawSelectorBox(uiImages[0x11], battle.exp, originX + columnX,
						originY + rowY + 0x2 * rowStep, 0x4, 0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.nextExp, originX + columnX + 0x4,
						originY + rowY + 0x2 * rowStep, 0x4, 0x5, 0x0, graphics);

				drawSelectorBox(uiImages[0x11], battle.honor, originX + 0x18 + 0x4,
						originY + rowY + 0x3 * rowStep, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImages[0x10], originX + 0x18,
						originY + rowY + 0x3 * rowStep + 0x6, Graphics.TOP | Graphics.HCENTER);

				drawSelectorBox(uiImages[0x11], battle.maxHonor, originX + 0x18 + 0x4,
						originY + rowY + 0x3 * rowStep + 0x6, 0x4, 0x5, 0x0, graphics);

				fillRoundBox(originX + 0x41, originY + 0x19, 0x4d, 0x4c,
						0xc5b89d, 0x949252, graphics);

				graphics.drawImage(uiImages[0x14], originX + 0x43, originY + 0x1b, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(originX + 0x63 + 0xf, originY + 0x1c, 0x19, 0x8,
						0x332e26, graphics);

				drawSelectorBox(uiImages[0x11], battle.statPoints, originX + 0x70 - 0xd + 0xf + 0xf + 0xa, originY + 0x1d,
						0x4, 0x5, 0x2, graphics);

				graphics.drawImage(iconImages[0x1], originX + 0x43, originY + 0x27, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(originX + 0x5b + 0xf, originY + 0x26, 0x21, 0x3c,
						0x332e26, graphics);

				// With points to spend, the red bar and the tip follow selectedIndex over the five
				// stat rows, which are 12 px apart (row 2 is at originY + 39 + 24). selectedIndex
				// must be 0..4, and tipTexts needs at least six entries, because index 5 is the
				// tip shown when no points are left.
				if (battle.statPoints > 0x0)
				{
					fillRectColor(originX + 0x5b + 0xf, originY + 0x27 + selectedIndex * 0xc, 0x21, 0xb, 0xff2400, graphics);

					if (arrowFlash == 0x0)
					{
						graphics.drawImage(iconImages[0x4], originX + 0x5d + 0xf + 0xa, originY + 0x2a + selectedIndex * 0xc, Graphics.LEFT | Graphics.TOP);
					}

					graphics.setColor(0x0);

					graphics.drawString(tipTexts[selectedIndex], centerX, originY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					graphics.setColor(0x0);

					graphics.drawString(tipTexts[0x5], centerX, originY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}

				drawSelectorBox(uiImages[0x11], battle.strength, originX + 0x70 + 0xf + 0xa, originY + 0x2a + 0x0, 0x4,
						0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.dexterity, originX + 0x70 + 0xf + 0xa, originY + 0x2a + 0xc, 0x4,
						0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.vitality, originX + 0x70 + 0xf + 0xa, originY + 0x2a + 0x18, 0x4,
						0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.intelligence, originX + 0x70 + 0xf + 0xa, originY + 0x2a + 0x24, 0x4,
						0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.luck, originX + 0x70 + 0xf + 0xa, originY + 0x2a + 0x30, 0x4,
						0x5, 0x2, graphics);

				int lowerOffset = 0x18;

				fillRoundBox(originX + 0x2 - 0xd - 0xa, originY + 0x50 + lowerOffset, panelWidth - 0x4 + 0x1c + 0x14, 0x2d, 0xe6d185, 0xb3a46f, graphics);

				graphics.drawImage(iconImages[0x2], originX + 0x4 - 0xd - 0xa, originY + 0x53 + lowerOffset, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x3], originX + 0x3e, originY + 0x53 + lowerOffset, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(originX + 0x27 - 0xa, originY + 0x53 + lowerOffset, 0x1d, 0x28, 0x332e26, graphics);

				fillFramedRect(originX + 0x60 + 0xf, originY + 0x53 + lowerOffset, 0x1d, 0x28, 0x332e26, graphics);

				drawSelectorBox(uiImages[0x11], battle.attack, originX + 0x38, originY + 0x58 + 0x0 + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.defense, originX + 0x38, originY + 0x58 + 0xc + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.speed, originX + 0x38, originY + 0x58 + 0x18 + lowerOffset, 0x4, 0x5, 0x2, graphics);

				graphics.drawImage(iconImages[0x5], originX + 0x72 + 0xa, originY + 0x58 + 0x0 + lowerOffset, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x5], originX + 0x72 + 0xa, originY + 0x58 + 0xc + lowerOffset, Graphics.LEFT | Graphics.TOP);

				drawSelectorBox(uiImages[0x11], battle.critRate, originX + 0x71 + 0xf + 0xa, originY + 0x58 + 0x0 + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.dodgeRate, originX + 0x71 + 0xf + 0xa, originY + 0x58 + 0xc + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawSelectorBox(uiImages[0x11], battle.blockRate, originX + 0x71 + 0xf + 0xa, originY + 0x58 + 0x18 + lowerOffset, 0x4, 0x5, 0x2, graphics);
				break;
			}

			case 0x1:
			{
				// Adding halfShift cancels the -16 from the top, so this tab draws in unshifted
				// coordinates. Terms written "+ shiftY - halfShift" land where "+ shiftY" lands on
				// a shifted tab: the hint line is at originY + 142 + 32 - 16 = originY + 158 on
				// screen in both cases.
				int halfShift = shiftY / 0x2;
				graphics.translate(0x0, halfShift);
				fillRoundBox(originX + 0x3 - 0x19, originY + 0xf, 0xa4, 0x36, 0xe6d185,
						0xb3a46f, graphics);

				fillRoundBox(originX + 0x3 - 0x19, originY + 0x47, 0xa4, 0x45, 0xc5b89d,
						0x949252, graphics);

				graphics.setColor(0x898163);

				graphics.fillRect(originX + 0x8 - 0x19, originY + 0x12, 0x2d, 0xa);

				fillFramedRect(originX + 0x9 - 0x19, originY + 0x13, 0x2b, 0x8,
						0x332e26, graphics);

				graphics.drawImage(uiImages[0x13], originX + 0x4 - 0xd - 0x15,
						originY + 0x7d + shiftY - halfShift, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x5], originX + 0xb - 0x19, originY + 0x15, Graphics.LEFT | Graphics.TOP);

				drawSelectorBox(uiImages[0x11], battle.gold, originX + 0x12 - 0x19,
						originY + 0x14, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImage0, originX + 0x4 - 0x19, originY - 0xd + shiftY - halfShift,
						Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x0], originX + 0x8 - 0x19, originY + 0x1e, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x1], originX + 0x8 - 0x19, originY + 0x31, Graphics.LEFT | Graphics.TOP);

				// Equipped slots
				for (int slot = 0x0; slot < 0x9; slot++)
				{
					byte itemId = battle.items[slot].id;

					if (slot < 0x7)
					{
						slotX = originX + 0x8 + slot * 0x15 - 0x19;

						slotY = originY + 0x28 - 0xa;
					}
					else
					{
						slotX = originX + 0x8 + (slot - 0x7) * 0x15 - 0x19;

						slotY = originY + 0x28 + 0xe - 0x5;
					}

					if (itemId != EMPTY)
					{
						fillFramedRect(slotX, slotY, 0x12, 0x13, 0x0, graphics);

						drawItemIcon(itemId, battle.items[slot].grade, slotX, slotY, graphics);

						if (isCollectable(itemId))
						{
							drawSelectorBox(uiImages[0x12], battle.items[slot].count,
									slotX + 0x12, slotY + 0xb, 0x5, 0x7, 0x2, graphics);
						}
					}

					if (selectedIndex == slot)
					{
						if (cursorFlash != 0x0)
						{
							graphics.drawImage(selectImage1, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);
						}

						// The slot row is shown for the selected item only in subMode 0 and only
						// for ids 0..3.
						if (subMode == 0x0 && itemId >= 0x0 && itemId <= 0x3)
						{
							drawSlotRow(uiImages[0x15], slot, originX + 0x40, originY + 0x30, graphics);
						}
					}

					// In subModes 3 to 5 the marked item keeps its own frame and slot row
					// alongside the moving cursor.
					switch (subMode)
					{
						case 0x3:
						case 0x4:
						case 0x5:
							if (markedIndex == slot)
							{
								graphics.drawImage(selectImage2, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);

								drawSlotRow(uiImages[0x15], slot, originX + 0x40, originY + 0x30, graphics);
							}
							break;

						default:
							break;
					}
				}

				int index;

				// The bag shows 21 items at a time (3 rows of 7): items 9..29, or items 30..50
				// once the selection is in that range. battle.items therefore needs at least 51
				// entries.
				if (selectedIndex >= 0x1e && selectedIndex <= 0x32)
				{
					index = 0x1e;
				}
				else
				{
					index = 0x9;
				}

				// Bag grid
				for (int row = 0x0; row < 0x3; row++)
				{
					for (int col = 0x0; col < 0x7; col++)
					{
						byte itemId = battle.items[index].id;

						slotX = originX + 0x8 + col * 0x15 - 0x19;

						slotY = originY + 0x4c + row * 0x15;

						fillFramedRect(slotX, slotY, 0x12, 0x13, 0x0, graphics);

						if (itemId != EMPTY)
						{
							drawItemIcon(itemId, battle.items[index].grade, slotX, slotY, graphics);

							// In subMode 3 this overlay marks every bag item whose id is outside
							// 21..25.
							if (subMode == 0x3 && (itemId < 0x15 || itemId > 0x19))
							{
								graphics.drawImage(uiImages[0xf], slotX, slotY, Graphics.LEFT | Graphics.TOP);
							}

							if (isCollectable(itemId))
							{
								drawSelectorBox(uiImages[0x12], battle.items[index].count,
										slotX + 0x12, slotY + 0xb, 0x5, 0x7, 0x2, graphics);
							}
						}

						if (selectedIndex == index && index >= 0x9)
						{
							if (cursorFlash != 0x0)
							{
								graphics.drawImage(selectImage1, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);
							}

							if (subMode == 0x0 && itemId >= 0x0 && itemId <= 0x3)
							{
								drawSlotRow(uiImages[0x15], index, originX + 0x40, originY + 0x30, graphics);
							}
						}

						switch (subMode)
						{
							case 0x3:
							case 0x4:
							case 0x5:
								if (markedIndex == index)
								{
									graphics.drawImage(selectImage2, slotX - 0x2,
											slotY - 0x2, Graphics.LEFT | Graphics.TOP);
								}
								break;

							default:
								break;
						}

						index++;
					}
				}

				switch (subMode)
				{
					case 0x3:
					case 0x4:
					case 0x5:
						drawSlotRow(uiImages[0x15], markedIndex, originX + 0x40,
								originY + 0x30, graphics);
						break;

					default:
						break;
				}

				// The name line follows the selected item, whether it is equipped or in the bag.
				// An enhanced item shows its level after a plus sign, e.g. the name followed by
				// "+3" for level 3.
				if (battle.items[selectedIndex].id != EMPTY)
				{
					graphics.setColor(0x0);

					if (battle.items[selectedIndex].enhanceLevel > 0x0)
					{
						graphics.drawString(getItemText(battle.items[selectedIndex].id,
								battle.items[selectedIndex].grade) + "+" + battle.items[selectedIndex].enhanceLevel,
								centerX, originY + panelHeight - 0x14 + shiftY - halfShift + 0xf, Graphics.TOP | Graphics.HCENTER);
					}
					else
					{
						graphics.drawString(getItemText(battle.items[selectedIndex].id,
								battle.items[selectedIndex].grade), centerX,
								originY + panelHeight - 0x14 + shiftY - halfShift + 0xf, Graphics.TOP | Graphics.HCENTER);
					}
				}

				graphics.setColor(0x0);

				graphics.fillRect(originX + 0x8 + 0x7e + 0x13 - 0x14, originY + 0x4c + 0x0 + 0x3, 0x3, 0x37);

				graphics.drawImage(iconImages[0x2], originX + 0x8 + 0x7e + 0x12 - 0x14, originY + 0x4c + 0x0, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(iconImages[0x3], originX + 0x8 + 0x7e + 0x12 - 0x14, originY + 0x4c + 0x3f - 0x2, Graphics.LEFT | Graphics.BOTTOM);

				// The marker on the scroll bar sits at the bottom for the second bag page
				// (selectedIndex 30 and up) and at the top otherwise.
				if (selectedIndex >= 0x1e)
				{
					graphics.drawImage(iconImages[0x4], originX + 0x8 + 0x7e + 0x12 - 0x14, originY + 0x4c + 0x3f - 0x2 - 0x5, Graphics.LEFT | Graphics.BOTTOM);
				}
				else
				{
					graphics.drawImage(iconImages[0x4], originX + 0x8 + 0x7e + 0x12 - 0x14, originY + 0x4c + 0x0 + 0x5, Graphics.LEFT | Graphics.TOP);
				}

				switch (subMode)
				{
					case 0x1:
						drawListBox(listX, listY, 0x3e, graphics);
						break;

					case 0x2:
						drawDialog(0x0, graphics);
						break;

					default:
						break;
				}

				// The confirm dialog and the item popup come after the grid so they are drawn over
				// it.
				if (confirmShown)
				{
					drawConfirmDialog(graphics);
				}

				if (popupShown)
				{
					drawItemPopup(graphics);
				}

				// Puts the -16 shift back so that the closing translate leaves the net translation
				// at zero.
				graphics.translate(0x0, -halfShift);
				break;
			}

			case 0x2:
			{
				int halfShift = shiftY / 0x2;
				graphics.translate(0x0, halfShift);
				// subIndex picks the open skill group, 0..2. That group gets the tall panel, and
				// the other groups collapse to 16 px bars above or below it.
				switch (subIndex)
				{
					case 0x0:
						drawPanel(originX + 0x3 - 0x14, originY + 0x19 - 0xa, 0x9a, 0x50, graphics);

						fillRoundBox(originX + 0x3 - 0x14, originY + 0x60, 0x9a, 0x10, boxColors[0x0], boxColors[0x1], graphics);

						fillRoundBox(originX + 0x3 - 0x14, originY + 0x71, 0x9a, 0x10, boxColors[0x0], boxColors[0x1], graphics);

						graphics.drawImage(iconImages[0x0], originX + 0x3 + 0x2 - 0x14, originY + 0x19 + 0x2 - 0xa, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(iconImages[0x1], originX + 0x3 + 0x2 - 0x14, originY + 0x60 + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(iconImages[0x2], originX + 0x3 + 0x2 - 0x14, originY + 0x71 + 0x1, Graphics.LEFT | Graphics.TOP);

						if (subMode == 0x0 && cursorFlash != 0x0)
						{
							graphics.drawImage(iconImages[0x4], centerX, originY + 0x60 + 0x2, Graphics.BOTTOM | Graphics.HCENTER);
						}

						drawSkillList(0x0, battle.activeSkills, originX + 0x7 - 0x14, originY + 0x2a - 0xa, 0x3, 0x16, graphics);
						break;

					case 0x1:
						fillRoundBox(originX + 0x3 - 0x14, originY + 0x19 - 0xa, 0x9a, 0x10, boxColors[0x0], boxColors[0x1], graphics);

						drawPanel(originX + 0x3 - 0x14, originY + 0x19 + 0x7, 0x9a, 0x50, graphics);

						fillRoundBox(originX + 0x3 - 0x14, originY + 0x71, 0x9a, 0x10, boxColors[0x0], boxColors[0x1], graphics);

						graphics.drawImage(iconImages[0x0], originX + 0x3 + 0x2 - 0x14, originY + 0xf + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(iconImages[0x1], originX + 0x3 + 0x2 - 0x14, originY + 0x19 + 0x7 + 0x2, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(iconImages[0x2], originX + 0x3 + 0x2 - 0x14, originY + 0x71 + 0x1, Graphics.LEFT | Graphics.TOP);

						if (subMode == 0x0 && cursorFlash != 0x0)
						{
							graphics.drawImage(iconImages[0x3], centerX, originY + 0x19 + 0xa + 0x2, Graphics.BOTTOM | Graphics.HCENTER);

							graphics.drawImage(iconImages[0x4], centerX, originY + 0x74 + 0x2, Graphics.BOTTOM | Graphics.HCENTER);
						}

						drawSkillList(0x1, battle.passiveSkills, originX + 0x7 - 0x14, originY + 0x31, 0x3, 0x16, graphics);
						break;

					case 0x2:
						fillRoundBox(originX + 0x3 - 0x14, originY + 0x19 - 0xa, 0x9a, 0x10, boxColors[0x0], boxColors[0x1], graphics);

						fillRoundBox(originX + 0x3 - 0x14, originY + 0x19 + 0x7, 0x9a, 0x10, boxColors[0x0], boxColors[0x1], graphics);

						drawPanel(originX + 0x3 - 0x14, originY + 0x19 + 0x18, 0x9a, 0x64, graphics);

						graphics.drawImage(iconImages[0x0], originX + 0x3 + 0x2 - 0x14, originY + 0xf + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(iconImages[0x1], originX + 0x3 + 0x2 - 0x14, originY + 0x19 + 0x7 + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(iconImages[0x2], originX + 0x3 + 0x2 - 0x14, originY + 0x19 + 0x18 + 0x1, Graphics.LEFT | Graphics.TOP);

						if (subMode == 0x0 && cursorFlash != 0x0)
						{
							graphics.drawImage(iconImages[0x3], centerX, originY + 0x19 + 0x14 + 0x2, Graphics.BOTTOM | Graphics.HCENTER);
						}

						drawSkillList(0x2, battle.specialSkills, originX + 0x7 - 0x14, originY + 0x37 + 0x9, 0x4, 0x16, graphics);
						break;

					default:
						break;
				}

				// The back icon appears only while a submode is active and backIconFlag is set.
				if (subMode != 0x0 && backIconFlag != 0x0)
				{
					graphics.drawImage(uiImages[0x13], originX + 0x4 - 0x22, originY + 0x7d + shiftY - halfShift, Graphics.LEFT | Graphics.TOP);
				}

				graphics.drawImage(uiImages[0x14], originX + 0x69, originY + 0x7d + shiftY - halfShift, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(originX + 0x87, originY + 0x7d + shiftY - halfShift, 0x10, 0x8, 0x0, graphics);

				drawSelectorBox(uiImages[0x11], battle.skillPoints, originX + 0x89, originY + 0x7e + shiftY - halfShift, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImage1, originX + 0x4 - 0x14, originY + 0x3, Graphics.LEFT | Graphics.TOP);

				graphics.setColor(0x0);

				switch (subMode)
				{
					case 0x0:
						graphics.drawString(tipTexts[subIndex], centerX, originY + 0x8e + shiftY - halfShift, Graphics.TOP | Graphics.HCENTER);
						break;

					case 0x1:
						graphics.drawString(skillTexts[selectedIndex], centerX, originY + 0x8e + shiftY - halfShift, Graphics.TOP | Graphics.HCENTER);
						break;

					default:
						break;
				}

				if (popupShown)
				{
					drawInfoPanel(skillTexts[selectedIndex], graphics);
				}

				graphics.translate(0x0, -halfShift);
				break;
			}

			case 0x3:
			{
				int halfShift = shiftY / 0x2;
				// This tab makes no translate of its own, so it draws with the -16 shift from the
				// top still in effect.
				fillRoundBox(originX + 0x3 - 0x1e, originY + 0x19, 0xae,
						0x32 + lineHeight + 0x10, 0xe6d185, 0x898163, graphics);

				fillRoundBox(originX + 0x3 - 0x1e, originY + 0x54 - 0x5 + lineHeight + 0x10, 0xae, 0x3 + 0x2 * lineHeight, 0xe6d185, 0x898163, graphics);

				graphics.drawImage(iconImages[0x9], originX + 0x5 - 0x1e, originY + 0x1b, Graphics.LEFT | Graphics.TOP);

				int index = 0x0;

				// There are 16 recipe slots in 2 rows of 8, and index counts them in row order.
				// The detail block is drawn only for the slot equal to subIndex, and only when
				// that recipe is unlocked.
				for (int row = 0x0; row < 0x2; row++)
				{
					for (int col = 0x0; col < 0x8; col++)
					{
						slotX = originX + 0x5 + col * 0x15 - 0x1b;

						slotY = originY + 0x28 + row * 0x15;

						fillFramedRect(slotX, slotY, 0x12, 0x13, 0x0, graphics);

						if (battle.recipeUnlocked[index] != 0x0)
						{
							graphics.drawImage(iconImages[0xa], slotX, slotY, Graphics.LEFT | Graphics.TOP);
						}
						else
						{
							graphics.drawImage(uiImages[0x15], slotX, slotY, Graphics.LEFT | Graphics.TOP);
						}

						if (subIndex == index)
						{
							if (cursorFlash != 0x0)
							{
								graphics.drawImage(selectImage, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);
							}

							if (battle.recipeUnlocked[index] != 0x0)
							{
								fillFramedRect(originX + 0x52 - 0x8 - 0x1b, originY + 0x67, 0x28, lineHeight + 0x2, 0x332e26, graphics);

								// recipes[n][0] is used here as an iconImages index. Below, the
								// same value plus 16 is the item id of the result, and
								// recipes[n][1] minus 5 is its grade.
								graphics.drawImage(iconImages[battle.recipes[subIndex][0x0]], originX + 0x53 - 0x8 - 0x1b, originY + 0x46 + 0x22, Graphics.LEFT | Graphics.TOP);

								graphics.drawImage(iconImages[0x8], originX + 0x53 + 0x12 + 0x1 - 0x1b, originY + 0x45 + (lineHeight + 0x2 - 0x5) / 0x2 + 0x1 + 0x22,
										Graphics.LEFT | Graphics.TOP);

								drawSelectorBox(uiImages[0x11], battle.recipes[subIndex][0x1], originX + 0x53 + 0x15 + 0x1 - 0x1b, originY + 0x45 + (lineHeight + 0x2 - 0x5) / 0x2 + 0x22, 0x4, 0x5,
										0x0, graphics);

								graphics.setColor(0xffffff);

								graphics.drawString(getItemText(battle.recipes[index][0x0] + 0x10, battle.recipes[index][0x1] - 0x5), originX + 0x4 - 0x1b,
										originY + 0x51 + lineHeight + 0x22, Graphics.LEFT | Graphics.TOP);

								graphics.drawString(battle.recipes[index][0x2] + TEXTS[0x1b],
										originX + 0x26 - 0x7 - 0x1b, originY + 0x51 + lineHeight + 0x22, Graphics.LEFT | Graphics.TOP);

								fillFramedRect(originX + 0x4c + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + 0x22, 0x12, 0x13, 0x0, graphics);

								drawItemIcon(battle.recipes[index][0x0] + 0x10, battle.recipes[index][0x1] - 0x5, originX + 0x4c + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + 0x22,
										graphics);

								fillFramedRect(originX + 0x5a + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 - 0x1 + 0x22, 0x15, 0x8, 0x0, graphics);

								graphics.drawImage(uiImages[0x10], originX + 0x63 + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 + 0x22, Graphics.LEFT | Graphics.TOP);

								// The needed count recipes[n][2] is shown against ownedMaterials.
								drawSelectorBox(uiImages[0x11], battle.recipes[index][0x2], originX + 0x62 + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 + 0x22, 0x4, 0x5, 0x2,
										graphics);

								drawSelectorBox(uiImages[0x11], ownedMaterials, originX + 0x66 + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 + 0x22, 0x4, 0x5, 0x0, graphics);

								graphics.setColor(0xffffff);

								// The second ingredient is item id index / 5 + 26, so one item
								// serves each group of five recipes: recipe 7 gives 7 / 5 + 26 =
								// 27. One is always required, and it is shown against ownedStones.
								graphics.drawString("+" + getItemText(index / 0x5 + 0x1a, 0x0),
										originX + 0x4 - 0x1b, originY + 0x4f + lineHeight + (lineHeight + 0x1) + 0x22, Graphics.LEFT | Graphics.TOP);

								fillFramedRect(originX + 0x4c + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x22, 0xb, 0xc, 0x0, graphics);

								drawItemIcon(index / 0x5 + 0x1a, 0x0, originX + 0x4c + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x22,
										graphics);

								fillFramedRect(originX + 0x5a + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 - 0x1 + 0xe, 0x22, 0x8, 0x0,
										graphics);

								graphics.drawImage(uiImages[0x10], originX + 0x63 + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 + 0x22,
										Graphics.LEFT | Graphics.TOP);

								drawSelectorBox(uiImages[0x11], 0x1, originX + 0x62 + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 + 0x22, 0x4, 0x5, 0x2,
										graphics);

								drawSelectorBox(uiImages[0x11], ownedStones, originX + 0x66 + 0x4 - 0x1b, originY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 + 0x22, 0x4, 0x5, 0x0,
										graphics);
							}
						}

						index++;
					}
				}

				graphics.setColor(0x898163);

				graphics.fillRect(originX + 0x7d, originY + 0x36 + 0x7, 0x15, 0x15);

				break;
			}

			case 0x4:
				drawSlotList(graphics);

				graphics.setColor(0x0);

				// The first two slots get the first hint, and all others get the second.
				if (selectedIndex < 0x2)
				{
					graphics.drawString(slotHints[0x0], centerX, originY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					graphics.drawString(slotHints[0x1], centerX, originY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}

				switch (subMode)
				{
					case 0x1:
						drawListBox(listX, listY, 0x3e, graphics);

						// Tab 4 returns here instead of breaking, so this translate stands in for
						// the one at the end of the method. Anything added after the switch will
						// not run for this tab.
						graphics.translate(0x0, shiftY / 0x2);

						return;

					case 0x2:
						drawSlotPanel(graphics);

						graphics.translate(0x0, shiftY / 0x2);

						return;

					default:
						graphics.translate(0x0, shiftY / 0x2);

						return;
				}

			case 0x5:
			{
				int halfShift = shiftY / 0x2;
				graphics.translate(0x0, halfShift);
				switch (subMode)
				{
					case 0x0:
					case 0x1:
						// Red highlight behind row subIndex. Rows are lineHeight + lineSpacing
						// apart and start at originY + 22; the bar starts one pixel above the
						// text.
						fillRectColor(centerX - 0x32 - 0x14, originY + 0x15 + subIndex * (lineHeight + lineSpacing), 0x8c,
								lineHeight + lineSpacing + 0x3, 0xff0000, graphics);

						for (int line = 0x0; line < 0x5; line++)
						{
							// Only row 1 can be greyed out, and only when menuItemDisabled is set.
							if (line == 0x1)
							{
								if (menuItemDisabled)
								{
									graphics.setColor(0x575757);
								}
								else
								{
									graphics.setColor(0xffffff);
								}
							}
							else
							{
								graphics.setColor(0xffffff);
							}

							graphics.drawString(menuItems[line], centerX, originY + 0x16 + line * (lineHeight + lineSpacing), Graphics.TOP | Graphics.HCENTER);
						}

						if (confirmShown)
						{
							drawConfirmDialog(graphics);
						}
						break;

					case 0x2:
						drawMenuItems(centerY - 0x1e, 0x14, graphics);

						graphics.setColor(0x0);

						graphics.drawString(menuItems[0x2], centerX, originY + 0x8e, Graphics.TOP | Graphics.HCENTER);
						break;

					case 0x3:
						// The page indicator is drawn 15 px lower, and the shift is undone
						// straight after.
						graphics.translate(0x0, 0xf);
						drawPageIndicator(graphics);
						graphics.translate(0x0, -0xf);
						break;

					default:
						break;
				}

				graphics.translate(0x0, -halfShift);
				break;
			}

			default:
				break;
		}

		graphics.translate(0x0, shiftY / 0x2);
	}
}
