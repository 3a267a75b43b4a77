import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable 
{
	Battle gameState;
	static final short LEFT_LIMIT = -6;
	static final short INVALID_TILE = -7;
	static final short KEY_BACK = -10;
	static final byte EMPTY = -1;
	static final byte STATE_IDLE2 = 0;
	static final byte MODE_SHOP = 6;
	int halfWidth;
	int halfHeight;
	int panelX;
	int panelY;
	int panelWidth;
	int panelHeight;
	int animFrame3;
	int arrowOffset;
	int counter5;
	int keyValue;
	int slotX;
	int slotY;
	int offsetX;
	int offsetY;
	String[] labels4;
	byte[][] flagData;
	byte lastMenuState;
	Image selectImage;
	Image selectImage1;
	Image selectImage2;
	int[] colorPalette;
	String[] labels2;
	boolean confirmPending;
	String[] messageTexts;
	String[] slotHeaders;
	int toolCount;
	int buildNeeded;
	String[] menuLabels;
	Image[] barIcons;
	Image[] buttonImages2;
	byte focusIndex;
	byte cursor3;
	byte activeSlot;
	byte subState;
	byte gridCursor;
	boolean menuOpen;
	boolean inputLocked;
	Image leftArrowImage;
	Image rightArrowImage;
	Image uiImage0;
	Image uiImage1;
	int blinkCounter;
	int choiceIndex2;
	int choiceCount;
	byte keyDirection;
	String[] labelTexts;
	int animFrame;
	Image[] spriteImages;
	String currentText;
	int lineHeight;
	int lineSpacing;
	int scrollOffset;
	Image[] iconSheets;
	Image[][] animImages;
	int messageIndex;
	int textLength;
	boolean showDialog;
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

		graphics.fillRect(panelX - 0x14, panelY + 0x2 - 0xa, panelWidth + 0x28, panelHeight + shiftY);

		graphics.setColor(0x898163);

		graphics.fillRect(panelX + 0x1 - 0x14, panelY + 0x10 + 0x2 - 0xa, panelWidth - 0x2 + 0x28,
				0x5);

		graphics.setColor(0x332e26);

		graphics.fillRect(panelX + 0x1 - 0x1e, panelY + 0x16 + shiftY / 0x2 + 0x2 - 0x14, panelWidth
				- 0x2 + 0x3c, 0x8b);

		// barIcons 0..5 are the six tab images, 27 px apart. barIcons[focusIndex + 6] overlays the
		// active tab, right-aligned at its right edge, so focusIndex must be 0..5.
		for (int tab = 0x0; tab < 0x6; tab++)
		{
			graphics.drawImage(barIcons[tab], panelX + tab * 0x1b - 0x17, panelY - 0x14,
					Graphics.LEFT | Graphics.TOP);
		}

		graphics.drawImage(barIcons[focusIndex + 0x6], panelX + focusIndex * 0x1b + 0x1b - 0x17, panelY - 0x14,
				Graphics.RIGHT | Graphics.TOP);

		graphics.drawImage(barIcons[0xc], panelX + 0x2 - 0x21, panelY + 0x10 - 0xa,
				Graphics.LEFT | Graphics.TOP);

		graphics.drawImage(barIcons[0xd], panelX + panelWidth - 0x2 + 0x21, panelY + 0x10 - 0xa,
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
			graphics.drawImage(leftArrowImage, panelX + 0x2 - 0x27, panelY + 0x10 - 0xa,
					Graphics.LEFT | Graphics.TOP);

			graphics.drawImage(rightArrowImage, panelX + panelWidth - 0x2 + 0x28, panelY + 0x10 - 0xa,
					Graphics.RIGHT | Graphics.TOP);
		}

		graphics.setColor(0x898163);

		graphics.fillRect(panelX + 0x1 - 0x21, panelY + 0x89 + shiftY, panelWidth - 0x2 + 0x43, 0x1c);

		graphics.setColor(0x332e26);

		graphics.fillRect(panelX + 0x2 - 0x21, panelY + 0x8a + shiftY, panelWidth - 0x4 + 0x43, 0x1a);

		graphics.setColor(0xb3a46f);

		graphics.fillRect(panelX + 0x3 - 0x21, panelY + 0x8b + shiftY, panelWidth - 0x6 + 0x43, 0x18);

		graphics.setColor(0xe6d185);

		graphics.fillRect(panelX + 0x3 - 0x21, panelY + 0x8d + shiftY, panelWidth - 0x6 + 0x43, 0x14);

		switch (focusIndex)
		{
			case 0x0:
			{
				fillRoundBox(panelX + 0x2 - 0xd - 0xa, panelY + 0x19, 0x53, 0x4c,
						0xc5b89d, 0x949252, graphics);

				drawNumber(barIcons[0x11], gameState.points, panelX + 0x5 - 0xd - 0xa,
						panelY + 0x1e, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(barIcons[0xe], panelX + 0x13 - 0xa, panelY + 0x1b, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x0], panelX + 0x5 - 0xd - 0xa, panelY + 0x29, Graphics.LEFT | Graphics.TOP);

				int columnX = 0x26;

				int rowY = 0x2d;

				int rowStep = 0xc;

				// Each line pairs a value left of the separator image, which is centred at columnX
				// + 2, with its maximum on the right. The two calls differ only in x and in the
				// last argument (2 on the left, 0 on the right).
				graphics.drawImage(barIcons[0x10], panelX + columnX + 0x2, panelY + rowY, Graphics.TOP | Graphics.HCENTER);

				drawNumber(barIcons[0x11], gameState.energy, panelX + columnX, panelY + rowY, 0x4,
						0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.maxEnergy, panelX + columnX + 0x4, panelY + rowY, 0x4,
						0x5, 0x0, graphics);

				graphics.drawImage(barIcons[0x10], panelX + columnX + 0x2,
						panelY + rowY + rowStep, Graphics.TOP | Graphics.HCENTER);

				drawNumber(barIcons[0x11], gameState.rage, panelX + columnX,
						panelY + rowY + rowStep, 0x4, 0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.maxRage, panelX + columnX + 0x4,
						panelY + rowY + rowStep, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(barIcons[0x10], panelX + columnX + 0x2,
						panelY + rowY + 0x2 * rowStep, Graphics.TOP | Graphics.HCENTER);

				drawNumber(barIcons[0x11], gameState.adjustX, panelX + columnX,
						panelY + rowY + 0x2 * rowStep, 0x4, 0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.spread, panelX + columnX + 0x4,
						panelY + rowY + 0x2 * rowStep, 0x4, 0x5, 0x0, graphics);

				drawNumber(barIcons[0x11], gameState.extra, panelX + 0x18 + 0x4,
						panelY + rowY + 0x3 * rowStep, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(barIcons[0x10], panelX + 0x18,
						panelY + rowY + 0x3 * rowStep + 0x6, Graphics.TOP | Graphics.HCENTER);

				drawNumber(barIcons[0x11], gameState.lives, panelX + 0x18 + 0x4,
						panelY + rowY + 0x3 * rowStep + 0x6, 0x4, 0x5, 0x0, graphics);

				fillRoundBox(panelX + 0x41, panelY + 0x19, 0x4d, 0x4c,
						0xc5b89d, 0x949252, graphics);

				graphics.drawImage(barIcons[0x14], panelX + 0x43, panelY + 0x1b, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(panelX + 0x63 + 0xf, panelY + 0x1c, 0x19, 0x8,
						0x332e26, graphics);

				drawNumber(barIcons[0x11], gameState.statPoints, panelX + 0x70 - 0xd + 0xf + 0xf + 0xa, panelY + 0x1d,
						0x4, 0x5, 0x2, graphics);

				graphics.drawImage(buttonImages2[0x1], panelX + 0x43, panelY + 0x27, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(panelX + 0x5b + 0xf, panelY + 0x26, 0x21, 0x3c,
						0x332e26, graphics);

				// With points to spend, the red bar and the tip follow cursor3 over the five
				// stat rows, which are 12 px apart (row 2 is at panelY + 39 + 24). cursor3
				// must be 0..4, and labels4 needs at least six entries, because index 5 is the
				// tip shown when no points are left.
				if (gameState.statPoints > 0x0)
				{
					fillRectColor(panelX + 0x5b + 0xf, panelY + 0x27 + cursor3 * 0xc, 0x21, 0xb, 0xff2400, graphics);

					if (animFrame3 == 0x0)
					{
						graphics.drawImage(buttonImages2[0x4], panelX + 0x5d + 0xf + 0xa, panelY + 0x2a + cursor3 * 0xc, Graphics.LEFT | Graphics.TOP);
					}

					graphics.setColor(0x0);

					graphics.drawString(labels4[cursor3], halfWidth, panelY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					graphics.setColor(0x0);

					graphics.drawString(labels4[0x5], halfWidth, panelY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}

				drawNumber(barIcons[0x11], gameState.hpBase, panelX + 0x70 + 0xf + 0xa, panelY + 0x2a + 0x0, 0x4,
						0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.atkBase, panelX + 0x70 + 0xf + 0xa, panelY + 0x2a + 0xc, 0x4,
						0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.defBase, panelX + 0x70 + 0xf + 0xa, panelY + 0x2a + 0x18, 0x4,
						0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.spdBase, panelX + 0x70 + 0xf + 0xa, panelY + 0x2a + 0x24, 0x4,
						0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.magBase, panelX + 0x70 + 0xf + 0xa, panelY + 0x2a + 0x30, 0x4,
						0x5, 0x2, graphics);

				int lowerOffset = 0x18;

				fillRoundBox(panelX + 0x2 - 0xd - 0xa, panelY + 0x50 + lowerOffset, panelWidth - 0x4 + 0x1c + 0x14, 0x2d, 0xe6d185, 0xb3a46f, graphics);

				graphics.drawImage(buttonImages2[0x2], panelX + 0x4 - 0xd - 0xa, panelY + 0x53 + lowerOffset, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x3], panelX + 0x3e, panelY + 0x53 + lowerOffset, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(panelX + 0x27 - 0xa, panelY + 0x53 + lowerOffset, 0x1d, 0x28, 0x332e26, graphics);

				fillFramedRect(panelX + 0x60 + 0xf, panelY + 0x53 + lowerOffset, 0x1d, 0x28, 0x332e26, graphics);

				drawNumber(barIcons[0x11], gameState.attack, panelX + 0x38, panelY + 0x58 + 0x0 + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.hitBonus, panelX + 0x38, panelY + 0x58 + 0xc + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.speed, panelX + 0x38, panelY + 0x58 + 0x18 + lowerOffset, 0x4, 0x5, 0x2, graphics);

				graphics.drawImage(buttonImages2[0x5], panelX + 0x72 + 0xa, panelY + 0x58 + 0x0 + lowerOffset, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x5], panelX + 0x72 + 0xa, panelY + 0x58 + 0xc + lowerOffset, Graphics.LEFT | Graphics.TOP);

				drawNumber(barIcons[0x11], gameState.accuracy, panelX + 0x71 + 0xf + 0xa, panelY + 0x58 + 0x0 + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.armor, panelX + 0x71 + 0xf + 0xa, panelY + 0x58 + 0xc + lowerOffset, 0x4, 0x5, 0x2, graphics);

				drawNumber(barIcons[0x11], gameState.reach, panelX + 0x71 + 0xf + 0xa, panelY + 0x58 + 0x18 + lowerOffset, 0x4, 0x5, 0x2, graphics);
				break;
			}

			case 0x1:
			{
				// Adding halfShift cancels the -16 from the top, so this tab draws in unshifted
				// coordinates. Terms written "+ shiftY - halfShift" land where "+ shiftY" lands on
				// a shifted tab: the hint line is at panelY + 142 + 32 - 16 = panelY + 158 on
				// screen in both cases.
				int halfShift = shiftY / 0x2;
				graphics.translate(0x0, halfShift);
				fillRoundBox(panelX + 0x3 - 0x19, panelY + 0xf, 0xa4, 0x36, 0xe6d185,
						0xb3a46f, graphics);

				fillRoundBox(panelX + 0x3 - 0x19, panelY + 0x47, 0xa4, 0x45, 0xc5b89d,
						0x949252, graphics);

				graphics.setColor(0x898163);

				graphics.fillRect(panelX + 0x8 - 0x19, panelY + 0x12, 0x2d, 0xa);

				fillFramedRect(panelX + 0x9 - 0x19, panelY + 0x13, 0x2b, 0x8,
						0x332e26, graphics);

				graphics.drawImage(barIcons[0x13], panelX + 0x4 - 0xd - 0x15,
						panelY + 0x7d + shiftY - halfShift, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x5], panelX + 0xb - 0x19, panelY + 0x15, Graphics.LEFT | Graphics.TOP);

				drawNumber(barIcons[0x11], gameState.attackBonus, panelX + 0x12 - 0x19,
						panelY + 0x14, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImage0, panelX + 0x4 - 0x19, panelY - 0xd + shiftY - halfShift,
						Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x0], panelX + 0x8 - 0x19, panelY + 0x1e, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x1], panelX + 0x8 - 0x19, panelY + 0x31, Graphics.LEFT | Graphics.TOP);

				// Equipped slots
				for (int slot = 0x0; slot < 0x9; slot++)
				{
					byte itemId = gameState.slots[slot].areaX;

					if (slot < 0x7)
					{
						slotX = panelX + 0x8 + slot * 0x15 - 0x19;

						slotY = panelY + 0x28 - 0xa;
					}
					else
					{
						slotX = panelX + 0x8 + (slot - 0x7) * 0x15 - 0x19;

						slotY = panelY + 0x28 + 0xe - 0x5;
					}

					if (itemId != EMPTY)
					{
						fillFramedRect(slotX, slotY, 0x12, 0x13, 0x0, graphics);

						drawItemIcon(itemId, gameState.slots[slot].resource, slotX, slotY, graphics);

						if (isCollectable(itemId))
						{
							drawNumber(barIcons[0x12], gameState.slots[slot].state,
									slotX + 0x12, slotY + 0xb, 0x5, 0x7, 0x2, graphics);
						}
					}

					if (cursor3 == slot)
					{
						if (arrowOffset != 0x0)
						{
							graphics.drawImage(selectImage1, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);
						}

						// The slot row is shown for the selected item only in subState 0 and only
						// for ids 0..3.
						if (subState == 0x0 && itemId >= 0x0 && itemId <= 0x3)
						{
							paintSlotRow(barIcons[0x15], slot, panelX + 0x40, panelY + 0x30, graphics);
						}
					}

					// In subModes 3 to 5 the marked item keeps its own frame and slot row
					// alongside the moving cursor.
					switch (subState)
					{
						case 0x3:
						case 0x4:
						case 0x5:
							if (activeSlot == slot)
							{
								graphics.drawImage(selectImage2, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);

								paintSlotRow(barIcons[0x15], slot, panelX + 0x40, panelY + 0x30, graphics);
							}
							break;

						default:
							break;
					}
				}

				int index;

				// The bag shows 21 items at a time (3 rows of 7): items 9..29, or items 30..50
				// once the selection is in that range. gameState.items therefore needs at least 51
				// entries.
				if (cursor3 >= 0x1e && cursor3 <= 0x32)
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
						byte itemId = gameState.slots[index].areaX;

						slotX = panelX + 0x8 + col * 0x15 - 0x19;

						slotY = panelY + 0x4c + row * 0x15;

						fillFramedRect(slotX, slotY, 0x12, 0x13, 0x0, graphics);

						if (itemId != EMPTY)
						{
							drawItemIcon(itemId, gameState.slots[index].resource, slotX, slotY, graphics);

							// In subState 3 this overlay marks every bag item whose id is outside
							// 21..25.
							if (subState == 0x3 && (itemId < 0x15 || itemId > 0x19))
							{
								graphics.drawImage(barIcons[0xf], slotX, slotY, Graphics.LEFT | Graphics.TOP);
							}

							if (isCollectable(itemId))
							{
								drawNumber(barIcons[0x12], gameState.slots[index].state,
										slotX + 0x12, slotY + 0xb, 0x5, 0x7, 0x2, graphics);
							}
						}

						if (cursor3 == index && index >= 0x9)
						{
							if (arrowOffset != 0x0)
							{
								graphics.drawImage(selectImage1, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);
							}

							if (subState == 0x0 && itemId >= 0x0 && itemId <= 0x3)
							{
								paintSlotRow(barIcons[0x15], index, panelX + 0x40, panelY + 0x30, graphics);
							}
						}

						switch (subState)
						{
							case 0x3:
							case 0x4:
							case 0x5:
								if (activeSlot == index)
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

				switch (subState)
				{
					case 0x3:
					case 0x4:
					case 0x5:
						paintSlotRow(barIcons[0x15], activeSlot, panelX + 0x40,
								panelY + 0x30, graphics);
						break;

					default:
						break;
				}

				// The name line follows the selected item, whether it is equipped or in the bag.
				// An enhanced item shows its level after a plus sign, e.g. the name followed by
				// "+3" for level 3.
				if (gameState.slots[cursor3].areaX != EMPTY)
				{
					graphics.setColor(0x0);

					if (gameState.slots[cursor3].areaY > 0x0)
					{
						graphics.drawString(getItemText(gameState.slots[cursor3].areaX,
								gameState.slots[cursor3].resource) + "+" + gameState.slots[cursor3].areaY,
								halfWidth, panelY + panelHeight - 0x14 + shiftY - halfShift + 0xf, Graphics.TOP | Graphics.HCENTER);
					}
					else
					{
						graphics.drawString(getItemText(gameState.slots[cursor3].areaX,
								gameState.slots[cursor3].resource), halfWidth,
								panelY + panelHeight - 0x14 + shiftY - halfShift + 0xf, Graphics.TOP | Graphics.HCENTER);
					}
				}

				graphics.setColor(0x0);

				graphics.fillRect(panelX + 0x8 + 0x7e + 0x13 - 0x14, panelY + 0x4c + 0x0 + 0x3, 0x3, 0x37);

				graphics.drawImage(buttonImages2[0x2], panelX + 0x8 + 0x7e + 0x12 - 0x14, panelY + 0x4c + 0x0, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(buttonImages2[0x3], panelX + 0x8 + 0x7e + 0x12 - 0x14, panelY + 0x4c + 0x3f - 0x2, Graphics.LEFT | Graphics.BOTTOM);

				// The marker on the scroll bar sits at the bottom for the second bag page
				// (cursor3 30 and up) and at the top otherwise.
				if (cursor3 >= 0x1e)
				{
					graphics.drawImage(buttonImages2[0x4], panelX + 0x8 + 0x7e + 0x12 - 0x14, panelY + 0x4c + 0x3f - 0x2 - 0x5, Graphics.LEFT | Graphics.BOTTOM);
				}
				else
				{
					graphics.drawImage(buttonImages2[0x4], panelX + 0x8 + 0x7e + 0x12 - 0x14, panelY + 0x4c + 0x0 + 0x5, Graphics.LEFT | Graphics.TOP);
				}

				switch (subState)
				{
					case 0x1:
						paintListBox(choiceIndex2, choiceCount, 0x3e, graphics);
						break;

					case 0x2:
						paintPopup(0x0, graphics);
						break;

					default:
						break;
				}

				// The confirm dialog and the item popup come after the grid so they are drawn over
				// it.
				if (showDialog)
				{
					drawConfirmDialog(graphics);
				}

				if (inputLocked)
				{
					paintInfoPanel(graphics);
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
				// gridCursor picks the open skill group, 0..2. That group gets the tall panel, and
				// the other groups collapse to 16 px bars above or below it.
				switch (gridCursor)
				{
					case 0x0:
						drawFrame(panelX + 0x3 - 0x14, panelY + 0x19 - 0xa, 0x9a, 0x50, graphics);

						fillRoundBox(panelX + 0x3 - 0x14, panelY + 0x60, 0x9a, 0x10, colorPalette[0x0], colorPalette[0x1], graphics);

						fillRoundBox(panelX + 0x3 - 0x14, panelY + 0x71, 0x9a, 0x10, colorPalette[0x0], colorPalette[0x1], graphics);

						graphics.drawImage(buttonImages2[0x0], panelX + 0x3 + 0x2 - 0x14, panelY + 0x19 + 0x2 - 0xa, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(buttonImages2[0x1], panelX + 0x3 + 0x2 - 0x14, panelY + 0x60 + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(buttonImages2[0x2], panelX + 0x3 + 0x2 - 0x14, panelY + 0x71 + 0x1, Graphics.LEFT | Graphics.TOP);

						if (subState == 0x0 && arrowOffset != 0x0)
						{
							graphics.drawImage(buttonImages2[0x4], halfWidth, panelY + 0x60 + 0x2, Graphics.BOTTOM | Graphics.HCENTER);
						}

						paintSlotGrid(0x0, gameState.tiers, panelX + 0x7 - 0x14, panelY + 0x2a - 0xa, 0x3, 0x16, graphics);
						break;

					case 0x1:
						fillRoundBox(panelX + 0x3 - 0x14, panelY + 0x19 - 0xa, 0x9a, 0x10, colorPalette[0x0], colorPalette[0x1], graphics);

						drawFrame(panelX + 0x3 - 0x14, panelY + 0x19 + 0x7, 0x9a, 0x50, graphics);

						fillRoundBox(panelX + 0x3 - 0x14, panelY + 0x71, 0x9a, 0x10, colorPalette[0x0], colorPalette[0x1], graphics);

						graphics.drawImage(buttonImages2[0x0], panelX + 0x3 + 0x2 - 0x14, panelY + 0xf + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(buttonImages2[0x1], panelX + 0x3 + 0x2 - 0x14, panelY + 0x19 + 0x7 + 0x2, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(buttonImages2[0x2], panelX + 0x3 + 0x2 - 0x14, panelY + 0x71 + 0x1, Graphics.LEFT | Graphics.TOP);

						if (subState == 0x0 && arrowOffset != 0x0)
						{
							graphics.drawImage(buttonImages2[0x3], halfWidth, panelY + 0x19 + 0xa + 0x2, Graphics.BOTTOM | Graphics.HCENTER);

							graphics.drawImage(buttonImages2[0x4], halfWidth, panelY + 0x74 + 0x2, Graphics.BOTTOM | Graphics.HCENTER);
						}

						paintSlotGrid(0x1, gameState.tierBase, panelX + 0x7 - 0x14, panelY + 0x31, 0x3, 0x16, graphics);
						break;

					case 0x2:
						fillRoundBox(panelX + 0x3 - 0x14, panelY + 0x19 - 0xa, 0x9a, 0x10, colorPalette[0x0], colorPalette[0x1], graphics);

						fillRoundBox(panelX + 0x3 - 0x14, panelY + 0x19 + 0x7, 0x9a, 0x10, colorPalette[0x0], colorPalette[0x1], graphics);

						drawFrame(panelX + 0x3 - 0x14, panelY + 0x19 + 0x18, 0x9a, 0x64, graphics);

						graphics.drawImage(buttonImages2[0x0], panelX + 0x3 + 0x2 - 0x14, panelY + 0xf + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(buttonImages2[0x1], panelX + 0x3 + 0x2 - 0x14, panelY + 0x19 + 0x7 + 0x1, Graphics.LEFT | Graphics.TOP);

						graphics.drawImage(buttonImages2[0x2], panelX + 0x3 + 0x2 - 0x14, panelY + 0x19 + 0x18 + 0x1, Graphics.LEFT | Graphics.TOP);

						if (subState == 0x0 && arrowOffset != 0x0)
						{
							graphics.drawImage(buttonImages2[0x3], halfWidth, panelY + 0x19 + 0x14 + 0x2, Graphics.BOTTOM | Graphics.HCENTER);
						}

						paintSlotGrid(0x2, gameState.rowGrid, panelX + 0x7 - 0x14, panelY + 0x37 + 0x9, 0x4, 0x16, graphics);
						break;

					default:
						break;
				}

				// The back icon appears only while a submode is active and counter5 is set.
				if (subState != 0x0 && counter5 != 0x0)
				{
					graphics.drawImage(barIcons[0x13], panelX + 0x4 - 0x22, panelY + 0x7d + shiftY - halfShift, Graphics.LEFT | Graphics.TOP);
				}

				graphics.drawImage(barIcons[0x14], panelX + 0x69, panelY + 0x7d + shiftY - halfShift, Graphics.LEFT | Graphics.TOP);

				fillFramedRect(panelX + 0x87, panelY + 0x7d + shiftY - halfShift, 0x10, 0x8, 0x0, graphics);

				drawNumber(barIcons[0x11], gameState.skillPoints, panelX + 0x89, panelY + 0x7e + shiftY - halfShift, 0x4, 0x5, 0x0, graphics);

				graphics.drawImage(uiImage1, panelX + 0x4 - 0x14, panelY + 0x3, Graphics.LEFT | Graphics.TOP);

				graphics.setColor(0x0);

				switch (subState)
				{
					case 0x0:
						graphics.drawString(labels4[gridCursor], halfWidth, panelY + 0x8e + shiftY - halfShift, Graphics.TOP | Graphics.HCENTER);
						break;

					case 0x1:
						graphics.drawString(menuLabels[cursor3], halfWidth, panelY + 0x8e + shiftY - halfShift, Graphics.TOP | Graphics.HCENTER);
						break;

					default:
						break;
				}

				if (inputLocked)
				{
					drawInfoPanel(menuLabels[cursor3], graphics);
				}

				graphics.translate(0x0, -halfShift);
				break;
			}

			case 0x3:
			{
				int halfShift = shiftY / 0x2;
				// This tab makes no translate of its own, so it draws with the -16 shift from the
				// top still in effect.
				fillRoundBox(panelX + 0x3 - 0x1e, panelY + 0x19, 0xae,
						0x32 + lineHeight + 0x10, 0xe6d185, 0x898163, graphics);

				fillRoundBox(panelX + 0x3 - 0x1e, panelY + 0x54 - 0x5 + lineHeight + 0x10, 0xae, 0x3 + 0x2 * lineHeight, 0xe6d185, 0x898163, graphics);

				graphics.drawImage(buttonImages2[0x9], panelX + 0x5 - 0x1e, panelY + 0x1b, Graphics.LEFT | Graphics.TOP);

				int index = 0x0;

				// There are 16 recipe slots in 2 rows of 8, and index counts them in row order.
				// The detail block is drawn only for the slot equal to gridCursor, and only when
				// that recipe is unlocked.
				for (int row = 0x0; row < 0x2; row++)
				{
					for (int col = 0x0; col < 0x8; col++)
					{
						slotX = panelX + 0x5 + col * 0x15 - 0x1b;

						slotY = panelY + 0x28 + row * 0x15;

						fillFramedRect(slotX, slotY, 0x12, 0x13, 0x0, graphics);

						if (gameState.tags16[index] != 0x0)
						{
							graphics.drawImage(buttonImages2[0xa], slotX, slotY, Graphics.LEFT | Graphics.TOP);
						}
						else
						{
							graphics.drawImage(barIcons[0x15], slotX, slotY, Graphics.LEFT | Graphics.TOP);
						}

						if (gridCursor == index)
						{
							if (arrowOffset != 0x0)
							{
								graphics.drawImage(selectImage, slotX - 0x2, slotY - 0x2, Graphics.LEFT | Graphics.TOP);
							}

							if (gameState.tags16[index] != 0x0)
							{
								fillFramedRect(panelX + 0x52 - 0x8 - 0x1b, panelY + 0x67, 0x28, lineHeight + 0x2, 0x332e26, graphics);

								// levelTable[n][0] is used here as a buttonImages2 index. Below, the
								// same value plus 16 is the item id of the result, and
								// levelTable[n][1] minus 5 is its grade.
								graphics.drawImage(buttonImages2[gameState.levelTable[gridCursor][0x0]], panelX + 0x53 - 0x8 - 0x1b, panelY + 0x46 + 0x22, Graphics.LEFT | Graphics.TOP);

								graphics.drawImage(buttonImages2[0x8], panelX + 0x53 + 0x12 + 0x1 - 0x1b, panelY + 0x45 + (lineHeight + 0x2 - 0x5) / 0x2 + 0x1 + 0x22,
										Graphics.LEFT | Graphics.TOP);

								drawNumber(barIcons[0x11], gameState.levelTable[gridCursor][0x1], panelX + 0x53 + 0x15 + 0x1 - 0x1b, panelY + 0x45 + (lineHeight + 0x2 - 0x5) / 0x2 + 0x22, 0x4, 0x5,
										0x0, graphics);

								graphics.setColor(0xffffff);

								graphics.drawString(getItemText(gameState.levelTable[index][0x0] + 0x10, gameState.levelTable[index][0x1] - 0x5), panelX + 0x4 - 0x1b,
										panelY + 0x51 + lineHeight + 0x22, Graphics.LEFT | Graphics.TOP);

								graphics.drawString(gameState.levelTable[index][0x2] + TEXTS[0x1b],
										panelX + 0x26 - 0x7 - 0x1b, panelY + 0x51 + lineHeight + 0x22, Graphics.LEFT | Graphics.TOP);

								fillFramedRect(panelX + 0x4c + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + 0x22, 0x12, 0x13, 0x0, graphics);

								drawItemIcon(gameState.levelTable[index][0x0] + 0x10, gameState.levelTable[index][0x1] - 0x5, panelX + 0x4c + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + 0x22,
										graphics);

								fillFramedRect(panelX + 0x5a + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 - 0x1 + 0x22, 0x15, 0x8, 0x0, graphics);

								graphics.drawImage(barIcons[0x10], panelX + 0x63 + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 + 0x22, Graphics.LEFT | Graphics.TOP);

								// The needed count levelTable[n][2] is shown against buildNeeded.
								drawNumber(barIcons[0x11], gameState.levelTable[index][0x2], panelX + 0x62 + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 + 0x22, 0x4, 0x5, 0x2,
										graphics);

								drawNumber(barIcons[0x11], buildNeeded, panelX + 0x66 + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + 0x2 + 0x22, 0x4, 0x5, 0x0, graphics);

								graphics.setColor(0xffffff);

								// The second ingredient is item id index / 5 + 26, so one item
								// serves each group of five recipes: recipe 7 gives 7 / 5 + 26 =
								// 27. One is always required, and it is shown against toolCount.
								graphics.drawString("+" + getItemText(index / 0x5 + 0x1a, 0x0),
										panelX + 0x4 - 0x1b, panelY + 0x4f + lineHeight + (lineHeight + 0x1) + 0x22, Graphics.LEFT | Graphics.TOP);

								fillFramedRect(panelX + 0x4c + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x22, 0xb, 0xc, 0x0, graphics);

								drawItemIcon(index / 0x5 + 0x1a, 0x0, panelX + 0x4c + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x22,
										graphics);

								fillFramedRect(panelX + 0x5a + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 - 0x1 + 0xe, 0x22, 0x8, 0x0,
										graphics);

								graphics.drawImage(barIcons[0x10], panelX + 0x63 + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 + 0x22,
										Graphics.LEFT | Graphics.TOP);

								drawNumber(barIcons[0x11], 0x1, panelX + 0x62 + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 + 0x22, 0x4, 0x5, 0x2,
										graphics);

								drawNumber(barIcons[0x11], toolCount, panelX + 0x66 + 0x4 - 0x1b, panelY + 0x54 - 0x5 + lineHeight + 0x3 + (lineHeight + 0x1) + 0x2 + 0x22, 0x4, 0x5, 0x0,
										graphics);
							}
						}

						index++;
					}
				}

				graphics.setColor(0x898163);

				graphics.fillRect(panelX + 0x7d, panelY + 0x36 + 0x7, 0x15, 0x15);

				break;
			}

			case 0x4:
				drawSlotList(graphics);

				graphics.setColor(0x0);

				// The first two slots get the first hint, and all others get the second.
				if (cursor3 < 0x2)
				{
					graphics.drawString(slotHeaders[0x0], halfWidth, panelY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					graphics.drawString(slotHeaders[0x1], halfWidth, panelY + 0x8e + shiftY, Graphics.TOP | Graphics.HCENTER);
				}

				switch (subState)
				{
					case 0x1:
						paintListBox(choiceIndex2, choiceCount, 0x3e, graphics);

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
				switch (subState)
				{
					case 0x0:
					case 0x1:
						// Red highlight behind row gridCursor. Rows are lineHeight + lineSpacing
						// apart and start at panelY + 22; the bar starts one pixel above the
						// text.
						fillRectColor(halfWidth - 0x32 - 0x14, panelY + 0x15 + gridCursor * (lineHeight + lineSpacing), 0x8c,
								lineHeight + lineSpacing + 0x3, 0xff0000, graphics);

						for (int line = 0x0; line < 0x5; line++)
						{
							// Only row 1 can be greyed out, and only when confirmPending is set.
							if (line == 0x1)
							{
								if (confirmPending)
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

							graphics.drawString(labels2[line], halfWidth, panelY + 0x16 + line * (lineHeight + lineSpacing), Graphics.TOP | Graphics.HCENTER);
						}

						if (showDialog)
						{
							drawConfirmDialog(graphics);
						}
						break;

					case 0x2:
						drawMenuItems(halfHeight - 0x1e, 0x14, graphics);

						graphics.setColor(0x0);

						graphics.drawString(labels2[0x2], halfWidth, panelY + 0x8e, Graphics.TOP | Graphics.HCENTER);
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
