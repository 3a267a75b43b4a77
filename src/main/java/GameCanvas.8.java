import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	Battle			gameState;
	Unit[]			units;
	LevelState[]	actors;
	SoundPlayer		engine;
	static final short KEY_SOFT_RIGHT = -7;
	static final short KEY_BACK = -10;
	static final byte ANIM_DELAY = 5;
	int		pauseDelay;
	int		halfWidth;		// 列表窗口中心横坐标
	int		panelX;
	int		panelY;
	int		panelWidth;
	int		panelHeight;
	int		arrowOffset;
	int		nextState2;
	static final byte STATE_IDLE = 0;
	static final byte STATE_ACTIVE = 1;
	int		tempIndex;
	int		tempOffset;
	String[] labels4;
	byte[][] layerData;
	byte[][] mainQuestState;
	byte[][] subQuestState;
	byte[]	questFlags;
	short[][] skillCosts;
	byte[][] npcTable;
	byte[][] itemTable;
	byte[][] eventTable;
	byte[][] mapTable;
	int		keyCode;
	int		keyDelay;
	int		scrollX;
	int		scrollY;
	boolean	paused2;
	byte[]	configValues;		// 音量 震动 难度
	static int	soundTimer;
	static byte	lastInput;
	byte[]	frameData;
	int[]	values;
	LevelState[]	partyActors;
	int		lastPageIndex;
	int		pageIndex;
	byte	panelState;
	boolean	hidden;
	String[] helpText;
	int		menuSelection;
	String[] menuNames;
	String[] questDetailLines;
	String[] slotHeaders;
	int		toolSlotIndex;
	int		toolCount;
	int		buildSlotIndex;
	int		buildNeeded;
	int		buildTarget;
	Image[]	buttonImages2;
	byte	loadedTab;
	byte	focusIndex;
	byte	cursor3;
	byte	subState;
	byte	gridCursor;
	boolean	inputLocked;
	Image	overlayImage;
	String	message;
	String[] lines;
	int		choiceIndex2;
	int		choiceCount;
	byte	statIndex;
	String[] lineTexts;
	Image[][] npcImages;
	Image[]	itemImages;
	Image[][] effectImages;
	String[][] dialogTable;
	String[][] questLines;
	String[] npcNames;
	byte[]	npcIds;
	byte[]	npcXs;
	byte[]	npcYs;
	byte[]	itemIds;
	byte[]	itemXs;
	byte[]	itemYs;
	byte[]	triggerFlags;
	byte[]	effectIds;
	byte[]	effectXs;
	byte[]	effectYs;
	byte[]	effectFrameIds;
	byte[]	effectTimers;
	byte[]	effectTypes;
	byte[]	effectStates;
	int		lineHeight;
	int		lineGap;
	Image[]	iconImages;
	Image[]	faceImages;
	Image[]	fontImages;
	Image[]	skillImages;
	Image[][] heroFrames;
	Image	mapImage;
	byte[]	iconIds;
	int		frameCount;
	int[][]	hitBoxes;
	Image[]	bgImages;
	Image[]	fgImages;
	Image[][] tileImages;
	Image[]	monsterImages;
	byte[][] animFrames;
	byte[]	animSequence;
	String[] textLines;
	int[]	textOffsets;
	StringBuffer lineBuffer;
	int		bufferIndex;
	boolean	textScrolling;
	Image[]	digitImages;
	int		watchMapMode;
	boolean	comboActive;
	int		comboScore;
	int		comboTimer;
	Image	comboBadge;
	Image	comboDigits;
	Image[]	weaponImages;
	Image[]	flashImages;
	byte	actionState;
	String[] messages;
	boolean	alertShown;		// 弹出提示框 任意键返回
	boolean	gameOver;
	byte	messageStep;
	byte	charLimit;

	/**
	 * Shows the timed text box. In panelState 1, nothing is drawn while an alert is open.
	 * Otherwise the state is forced into the text-box path with gameOver set, so that box stays up
	 * and the auto-dismiss below never fires.
	 */
	void drawPopup(Graphics g) {
		if (panelState == 1) {
			if (alertShown) {
				return;
			}
			panelState = 0;
			hidden = true;
			gameOver = true;
		}

		if (panelState == 0 && hidden) {
			drawTextBox(1, g);

			messageStep++;
			// messageStep counts frames shown. Once it passes charLimit, the box closes and
			// lineTexts is dropped, so a later draw must set lineTexts again before drawTextBox
			// runs.
			if (messageStep > charLimit && !gameOver) {
				messageStep = 0;
				hidden = false;
				// 9999 matches no case in the key handlers here, so a pending key press is
				// swallowed rather than acted on by the screen underneath.
				keyCode = 9999;
				keyDelay = 9999;
				lineTexts = null;
				// Later boxes are capped at 8 frames.
				if (charLimit > 8) {
					charLimit = 8;
				}
			}
		}
	}

	void drawTextBox(int advance, Graphics g) {
		if (advance == 0) {
			drawFramedBox(150, 180, g);
		} else {
			drawFramedBox(150, 160, g);
		}

		g.setColor(16634688);
		// Title row is lineTexts[0]. Body rows start at index 1, one lineHeight apart.
		g.drawString(lineTexts[0], halfWidth, advance == 0 ? panelY - 11 : panelY - 1, 17);

		int mX = halfWidth;
		int mY = 0;
		// 其他样式沿用传入值作为锚点
		int anchor = advance;
		// Style 0 draws left-aligned text 61 px left of centre, and style 1 draws centred text.
		// Any other value is used directly as the anchor, with rows measured from y = 0.
		switch (advance) {
		case 0:
			mX -= 61;
			anchor = 20;
			mY = panelY - 8;
			break;
		case 1:
			anchor = 17;
			mY = panelY + 2;
			break;
		default:
			break;
		}

		// 正文颜色 白色
		g.setColor(16777215);
		for (int i = 1; i < lineTexts.length; i++) {
			g.drawString(lineTexts[i], mX, mY + i * lineHeight, anchor);
		}
	}

	void drawPageIndicator(Graphics g) {
		drawTextBox(0, g);

		g.setColor(0);
		// Blanks the 70 px strip first so a shorter page label does not leave old digits behind.
		g.fillRect(halfWidth - 35, panelY + panelHeight + 2 + 15, 70, lineHeight + lineGap);

		// 翻页导航
		g.setColor(16634688);
		// Page numbers are shown 1-based. For example, pageIndex 0 with lastPageIndex 2 reads "←1/3→".
		if (watchMapMode > 0) {
			g.drawString("←" + (pageIndex + 1) + "/" + (lastPageIndex + 1) + "→",
					panelX + panelWidth, panelY + panelHeight - lineHeight + 15,
					Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawString("←" + (pageIndex + 1) + "/" + (lastPageIndex + 1) + "→",
					halfWidth, panelY + panelHeight + 2 + 15,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	void drawHelpPanel(Graphics g) {
		drawFramedBox(170, 155, g);

		g.setColor(16634688);
		g.drawString(lineTexts[0], halfWidth, panelY + 2, 17);

		int mX = halfWidth - 71;

		// 正文颜色 白色
		g.setColor(16777215);
		for (int i = 1; i < lineTexts.length; i++) {
			g.drawString(lineTexts[i],
					mX, panelY + 5 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0);
		g.fillRect(halfWidth - 35, panelY + panelHeight + 2 + 5, 70, lineHeight + lineGap);

		// 翻页导航
		g.setColor(16634688);
		if (watchMapMode > 0) {
			g.drawString("←" + (pageIndex + 1) + "/" + (lastPageIndex + 1) + "→",
					panelX + panelWidth, panelY + panelHeight - lineHeight + 5,
					Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawString("←" + (pageIndex + 1) + "/" + (lastPageIndex + 1) + "→",
					halfWidth, panelY + panelHeight + 2 + 5,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	void drawAboutPanel(int advance, Graphics g) {
		drawFramedBox(170, 210, g);

		g.setColor(16634688);
		g.drawString("关于游戏", halfWidth, panelY - 30, Graphics.TOP | Graphics.HCENTER);

		int mX = halfWidth;
		// 其他样式沿用传入值作为锚点
		int anchor = advance;

		switch (advance) {
		case 0:
			anchor = Graphics.TOP | Graphics.LEFT;
			mX -= 56;
			break;
		case 1:
			anchor = Graphics.TOP | Graphics.HCENTER;
			break;
		default:
			break;
		}

		// 正文颜色 白色
		g.setColor(16777215);
		for (int i = 1; i < 2; i++) {
			g.drawString("",
					mX, panelY + 5 + i * lineHeight, anchor);
		}
	}

	// 发行商，客服，开发商信息
	void drawContactInfo(Graphics g) {
		drawAboutPanel(0, g);

		g.setColor(0);
		g.fillRect(halfWidth - 35, panelY + panelHeight + 2, 70, lineHeight + lineGap);

		g.setColor(16634688);
		g.drawString("发行商：", halfWidth, panelY - 9, 17);

		g.drawString("示例游戏发行", halfWidth, panelY + 9, 17);
		g.drawString("工作室", halfWidth, panelY + 27, 17);
		g.drawString("客服电话：", halfWidth, panelY + 45, 17);
		g.drawString("000-00000000", halfWidth, panelY + 63, 17);
		g.drawString("客服邮箱：", halfWidth, panelY + 81, 17);
		g.drawString("service@mail.example", halfWidth, panelY + 99, 17);

		g.drawString("开发商：示例游戏开", halfWidth, panelY + 117, 17);
		g.drawString("发工作室", halfWidth, panelY + 135, 17);
		g.drawString("网址：wap.game.example", halfWidth, panelY + 153, 17);
	}

	/**
	 * Loads 13 entries from "etc2" starting at 26. Entries 0-2 are row labels, 3-6 volume values,
	 * 7-8 vibration values, 9-11 difficulty values and 12 the cursor marker, which matches the
	 * offsets used in drawMenuItems.
	 */
	void loadHelpText() {
		helpText = new String[13];
		loadStringData("etc2", 26, helpText.length, helpText, 0);

		menuSelection = 0;
	}

	void clearHelpText() {
		helpText = null;
	}

	void drawMenuItems(int offset, int step, Graphics g) {
		int value = 0;
		for (int i = 0; i < 3; i++) {
			if (menuSelection == i) {
				if (arrowOffset != 0) {
					g.setColor(16711680);
					g.drawString(helpText[12],
							panelX + 20 + 30 - 26, offset + i * step, 17);
				}

				g.setColor(16777215);
			} else {
				g.setColor(10066329);
			}

			g.drawString(helpText[i], panelX + 20 + 30, offset + i * step, 17);

			// 当前选项值的文本下标
			switch (i) {
			case 0:
				value = 3 + configValues[0];
				break;
			case 1:
				value = 7 + configValues[1];
				break;
			case 2:
				value = 9 + configValues[2];
				break;
			default:
				break;
			}
			g.drawString(helpText[value],
					panelX + 20 + 30 + 45, offset + i * step, 17);
		}
	}

	void handleMenuKeys() {
		switch (keyCode) {
		case -7:
			clearHelpText();

			// 返回游戏
			if (nextState2 == 22) {
				nextState2 = 3;

				if (configValues[0] != 0) {
					engine.playSound(10, 1);
				}

				break;
			}

			subState = 0;
			soundTimer = 10000;
			lastInput = 0;
			break;
		// Confirm cycles each setting: volume 0-3, vibration 0-1, difficulty 0-2.
		case -5:
		case 53:
			switch (menuSelection) {
			case 0:
				configValues[0]++;
				if (configValues[0] > 3) {
					configValues[0] = 0;
				}

				// 音量
				engine.setVolume(configValues[0]);
				if (configValues[0] > 0) {
					engine.playSound(20, 0);
				}
				break;
			case 1:
				configValues[1]++;
				if (configValues[1] > 1) {
					configValues[1] = 0;
				}

				// 震动
				engine.setVibrationEnabled(configValues[1]);
				if (configValues[1] == 1) {
					engine.startVibration(500);
				}
				break;
			case 2:
				configValues[2]++;
				if (configValues[2] > 2) {
					configValues[2] = 0;
				}
				applyDifficulty();
				break;
			default:
				break;
			}
			// Called after every confirm, whichever row is selected.
			saveRecord(1);
			break;
		case -2:
		case 56:
			menuSelection++;
			if (menuSelection > 2) {
				menuSelection = 0;
			}
			break;
		case -1:
		case 50:
			menuSelection--;
			if (menuSelection < 0) {
				menuSelection = 2;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A higher difficulty gives a shorter pauseDelay: 200, 150, 100. An out-of-range value leaves
	 * it unchanged.
	 */
	void applyDifficulty() {
		switch (configValues[2]) {
		case 0:
			pauseDelay = 200;
			break;
		case 1:
			pauseDelay = 150;
			break;
		case 2:
			pauseDelay = 100;
			break;
		default:
			break;
		}
	}

	// 快速释放资源
	void releaseResources() {
		soundTimer = 10000;
		lastInput = 0;
		comboTimer = 0;
		comboScore = 0;
		comboActive = false;
		npcTable = null;
		itemTable = null;
		eventTable = null;
		mapTable = null;
		mainQuestState = null;
		subQuestState = null;
		System.gc();
		gameState = null;
		units = null;
		actors = null;
		System.gc();
		npcIds = null;
		npcXs = null;
		npcYs = null;
		System.gc();
		itemIds = null;
		itemXs = null;
		itemYs = null;
		System.gc();
		triggerFlags = null;
		System.gc();
		effectIds = null;
		effectXs = null;
		effectYs = null;
		effectFrameIds = null;
		effectTimers = null;
		effectTypes = null;
		effectStates = null;
		System.gc();
		npcImages = null;
		itemImages = null;
		effectImages = null;
		System.gc();
		dialogTable = null;
		questLines = null;
		npcNames = null;
		System.gc();
		questFlags = null;
		textOffsets = null;
		textLines = null;
		lineBuffer = null;
		System.gc();
		animFrames = null;
		animSequence = null;
		layerData = null;
		tileImages = null;
		heroFrames = null;
		mapImage = null;
		System.gc();
		bgImages = null;
		fgImages = null;
		iconImages = null;
		faceImages = null;
		fontImages = null;
		iconIds = null;
		skillImages = null;
		weaponImages = null;
		monsterImages = null;
		flashImages = null;
		digitImages = null;
		comboBadge = null;
		comboDigits = null;
		System.gc();
		for (int i = 0; i < 100; i++) {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Keys 1 and 3 cycle the six tabs with wraparound, and loadedTab keeps the tab left behind.
	 * The same key is then passed to the newly focused tab's handler.
	 */
	void handleNavKeys() {
		switch (keyCode) {
		case -7:
			if (subState == 0 && !inputLocked) {
				nextState2 = 15;
			}
			break;
		case 49:
			if (subState == 0 && !inputLocked) {
				loadedTab = focusIndex;
				focusIndex--;
				if (focusIndex < 0) {
					focusIndex = 5;
				}
				loadPanel(focusIndex);
			}
			break;
		case 51:
			if (subState == 0 && !inputLocked) {
				loadedTab = focusIndex;
				focusIndex++;
				if (focusIndex > 5) {
					focusIndex = 0;
				}
				loadPanel(focusIndex);
			}
			break;
		default:
			break;
		}

		// 事件处理
		switch (focusIndex) {
		case 0:
			handleCursorKey();
			break;
		case 1:
			handleKey();
			break;
		case 2:
			handleMenuKey();
			break;
		case 3:
			handleBuildKeys();
			break;
		case 4:
			handleShopKeys();
			break;
		case 5:
			handleState();
			break;
		default:
			break;
		}
	}

	// 放入第一个空的主技能槽
	void equipSkill(int skillId) {
		for (int i = 0; i < 2; i++) {
			if (gameState.selectionA[i] == -1) {
				gameState.selectionA[i] = (byte) skillId;
				break;
			}
		}
	}

	void activateSkill(int skillId) {
		// -1 marks an empty slot, so it must not be matched.
		if (skillId == -1) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			if (gameState.selectionA[i] == skillId) {
				gameState.selectionB[i] = 1;
				break;
			}
		}
	}

	void unequipSkill(int skillId) {
		for (int i = 0; i < 2; i++) {
			if (gameState.selectionA[i] == skillId) {
				gameState.selectionA[i] = -1;
				gameState.selectionB[i] = 0;
				break;
			}
		}
	}

	/**
	 * Slots 0-1 are main quests, text from "mq"+id+"0" at line mainQuestState[id][0]. Slots 2-4
	 * are side quests, with rows found through mapIndex. Any quest whose stage [0] has reached its
	 * limit [3] is cleared from its slot here.
	 */
	void loadSlotNames() {
		Object entry = null;
		String empty = "----";
		slotHeaders = new String[2];
		loadStringData("etc", 12, 2, slotHeaders, 0);
		menuNames = new String[5];
		// 主技能槽
		for (int i = 0; i < 2; i++) {
			if (gameState.selectionA[i] != -1) {
				if (mainQuestState[gameState.selectionA[i]][0] < mainQuestState[gameState.selectionA[i]][3]) {
					loadStringData("mq" + gameState.selectionA[i] + "0", mainQuestState[gameState.selectionA[i]][0], 1,
							menuNames, i);
				} else {
					gameState.selectionA[i] = -1;
					gameState.selectionB[i] = 0;
					menuNames[i] = empty;
				}
			} else {
				menuNames[i] = empty;
			}
		}
		// 支线技能槽
		for (int i = 2; i < 5; i++) {
			if (gameState.selectionA[i] != -1) {
				tempIndex = mapIndex(gameState.selectionA[i]);
				if (subQuestState[tempIndex][0] < subQuestState[tempIndex][3]) {
					loadStringData("sq" + tempIndex + "0", subQuestState[tempIndex][0], 1, menuNames, i);
				} else {
					gameState.selectionA[i] = -1;
					gameState.selectionB[i] = 0;
					menuNames[i] = empty;
				}
			} else {
				menuNames[i] = empty;
			}
		}
	}

	/**
	 * subState 0 is the slot list, 1 is the side-quest choice menu and 2 is the detail view.
	 * Confirm on an empty slot does nothing.
	 */
	void handleShopKeys() {
		// 是否替换技能
		final String replaceSkill = TEXTS[22];
		Object secondPage = null;

		switch (subState) {
		case 0:
			switch (keyCode) {
			case -5:
			case 53:
				if (gameState.selectionA[cursor3] != -1) {
					questDetailLines = null;
					questDetailLines = new String[6];
					if (cursor3 < 2) {
						String key = "mq" + gameState.selectionA[cursor3] + "1";
						tempIndex = mainQuestState[gameState.selectionA[cursor3]][0] * 6;
						loadStringData(key, tempIndex, 6, questDetailLines, 0);

						// 如果使用中
						if (gameState.selectionB[cursor3] != 0) {
							questDetailLines[5] = replaceSkill;
						}
						subState = 2;
					} else {
						labels4 = new String[3];
						loadStringData("etc", 8, 3, labels4, 0);
						lines = new String[] {
							labels4[0],
							labels4[1],
							labels4[2]
						};
						labels4 = null;

						choiceIndex2 = 0;
						choiceCount = (byte) lines.length;
						subState = 1;
					}
				}
				break;
			case -2:
			case 56:
				cursor3++;
				if (cursor3 > 4) {
					cursor3 = 0;
				}
				break;
			case -1:
			case 50:
				cursor3--;
				if (cursor3 < 0) {
					cursor3 = 4;
				}
				break;
			default:
				break;
			}
			break;

		case 1:
			switch (keyCode) {
			case -7:
				lines = null;
				subState = 0;
				break;

			case -5:
			case 53:
				switch (choiceIndex2) {
				case 0:
					questDetailLines = null;
					questDetailLines = new String[6];
					tempIndex = mapIndex(gameState.selectionA[cursor3]);
					tempOffset = subQuestState[tempIndex][0] * 6;
					loadStringData("sq" + tempIndex + "1", tempOffset, 6, questDetailLines, 0);

					// 如果使用中
					if (gameState.selectionB[cursor3] != 0) {
						questDetailLines[5] = replaceSkill;
					}
					subState = 2;
					break;

				case 1:
					tempIndex = mapIndex(gameState.selectionA[cursor3]);

					// A side quest can be dropped only while its state [1] is 2. Dropping sets it
					// back to 1, zeroes [2] and empties the slot.
					if (subQuestState[tempIndex][1] == 2) {
						subQuestState[tempIndex][1] = 1;
						subQuestState[tempIndex][2] = 0;

						gameState.selectionA[cursor3] = -1;
						gameState.selectionB[cursor3] = 0;

						menuNames[cursor3] = "----";
						if (actionState == 1) {
							actionState = 0;
						}

						labels4 = new String[2];
						loadStringData("etc", 25, 2, labels4, 0);
						messages = new String[] {
							labels4[0],
							labels4[1]
						};
						alertShown = true;
						labels4 = null;
					} else {
						labels4 = new String[3];
						loadStringData("etc", 28, 3, labels4, 0);
						messages = new String[] {
							labels4[0],
							labels4[1],
							labels4[2]
						};
						alertShown = true;
						labels4 = null;
					}

					subState = 0;
					break;

				// 退出
				case 2:
					subState = 0;
					break;
				default:
					break;
				}
				// The choice list is released whichever option was confirmed.
				lines = null;
				break;

			default:
				moveSelection(keyCode);
				break;
			}
			break;

		case 2:
			switch (keyCode) {
			case -7:
			case -5:
			case 53:
				questDetailLines = null;
				subState = 0;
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
	 * Four rounded boxes, each inset 1 px, build the border. Every height is extended by 18 px.
	 * questDetailLines must hold 6 entries, and null rows are skipped.
	 */
	void drawSlotPanel(Graphics g) {
		g.setColor(0);
		g.fillRoundRect(panelX + 2, panelY + 3,
				panelWidth - 4, panelHeight - 6 + 18, 5, 5);
		g.setColor(5259408);
		g.fillRoundRect(panelX + 3, panelY + 4,
				panelWidth - 6, panelHeight - 8 + 18, 5, 5);
		g.setColor(10453056);
		g.fillRoundRect(panelX + 4, panelY + 5,
				panelWidth - 8, panelHeight - 10 + 18, 5, 5);
		g.setColor(2368512);
		g.fillRoundRect(panelX + 5, panelY + 6,
				panelWidth - 10, panelHeight - 12 + 18, 5, 5);

		drawBorderImages(6, panelX + 2, panelY + 3,
				panelX + panelWidth - 2, panelY + panelHeight - 3 + 18, g);

		g.setColor(16711935);
		g.drawString(menuNames[cursor3],
				halfWidth, panelY + 10, 17);

		g.setColor(65280);
		g.drawString(questDetailLines[0],
				halfWidth, panelY + 30, 17);

		g.setColor(16777215);
		for (int k = 1; k < 6; k++) {
			if (questDetailLines[k] != null) {
				// 最后一行为替换提示
				if (k == 5) {
					g.setColor(16711680);
				} else {
					g.setColor(16777215);
				}

				g.drawString(questDetailLines[k],
						halfWidth, panelY + 50 + k * (lineHeight + lineGap),
						17);
			}
		}
	}

	void drawSlotList(Graphics g) {
		int system = lineHeight + lineGap;

		g.drawImage(buttonImages2[5], panelX + 3 - 20, panelY + 24, 20);
		fillRoundBox(panelX + 2 - 20, panelY + 35, 156, 2 * system + 4, 15126917, 11773039, g);
		fillRoundBox(panelX + 2 - 20, panelY + 37 + 2 * system + 4 + 2,
				156, 3 * system + 5, 15126917, 11773039, g);

		// 主技能槽
		for (int i = 0; i < 2; i++) {
			if (cursor3 == i) {
				fillRectColor(panelX + 5 - 20, panelY + 37 + cursor3 * system,
						152, system, 16720896, g);
			}

			g.setColor(0);
			if (gameState.selectionB[i] != 0) {
				g.drawImage(buttonImages2[7], panelX + 6 + 1 - 20, panelY + 39 + i * system, 20);
			} else {
				g.drawImage(buttonImages2[6], panelX + 6 - 20, panelY + 38 + i * system, 20);
			}
			g.drawString(menuNames[i], panelX + 20 - 13, panelY + 37 + i * system, 20);
		}

		// 支线技能槽
		int top = 37 + 2 * system + 4 + 2 + 2;
		// With lineHeight 14 and lineGap 2, system is 16 and top is 77, just below the two-row
		// main box. Highlight rows use cursor3 - 2 here.
		for (int i = 2; i < 5; i++) {
			if (cursor3 == i) {
				fillRectColor(panelX + 5 - 20, panelY + top + (cursor3 - 2) * system,
						152, system, 16720896, g);
			}
			g.setColor(255);
			if (gameState.selectionB[i] != 0) {
				g.drawImage(buttonImages2[7], panelX + 7 - 20, panelY + top + 2 + (i - 2) * system, 20);
			} else {
				g.drawImage(buttonImages2[6], panelX + 6 - 20, panelY + top + 1 + (i - 2) * system, 20);
			}

			g.drawString(menuNames[i], panelX + 20 - 13, panelY + top + (i - 2) * system, 20);
		}
	}

	void handleBuildKeys() {
		switch (keyCode) {
		case -5:
		case 53:
			if (gameState.tags16[gridCursor] != 0) {
				// Needs at least levels[..][2] of the material and one tool, plus a free slot.
				// Each failure shows its own alert, and alertShown is set on every unlocked
				// confirm.
				if (buildNeeded >= gameState.levelTable[gridCursor][2] && toolCount >= 1) {
					// 有空间建筑
					if (buildTarget != -1) {
						// 扣除建筑用料
						gameState.slots[buildSlotIndex].state -= gameState.levelTable[gridCursor][2];
						gameState.slots[toolSlotIndex].state--;

						// Emptied stacks are reset only after both deductions, so a slot used for
						// both material and tool is checked after its full count is taken.
						if (gameState.slots[buildSlotIndex].state <= 0) {
							gameState.slots[buildSlotIndex].reset();
						}
						if (gameState.slots[toolSlotIndex].state <= 0) {
							gameState.slots[toolSlotIndex].reset();
						}

						gameState.slots[buildTarget].areaX = (byte) (gameState.levelTable[gridCursor][0] + 21);
						// Level comes from levels[..][1] / 5 - 1. For example, 10 gives level 1.
						gameState.slots[buildTarget].resource = (byte) (gameState.levelTable[gridCursor][1] / 5 - 1);
						gameState.slots[buildTarget].maxSteps = 100;

						// Runs after the target slot is written, so findFreeSlot and the counts
						// reflect the new building and the spent items.
						refreshBuildSelection();

						messages = new String[] {TEXTS[23]};
					} else {
						messages = new String[] {TEXTS[24]};
					}
				} else {
					messages = new String[] {TEXTS[25]};
				}
				alertShown = true;
			}
			break;
		case -4:
		case 54:
			if (gridCursor < 14) {
				gridCursor++;
			}
			refreshBuildSelection();
			break;

		case -3:
		case 52:
			if (gridCursor > 0) {
				gridCursor--;
			}
			refreshBuildSelection();
			break;

		// Moving down adds 8, because the 15 buildings form rows of 8. Index 7 jumps to 14, since
		// 15 does not exist. For example, 3 becomes 11.
		case -2:
		case 56:
			if (gridCursor < 8) {
				if (gridCursor == 7) {
					gridCursor = 14;
				} else {
					gridCursor += 8;
				}
			}
			refreshBuildSelection();
			break;

		// Moving up subtracts 8 only from the second row. For example, 14 becomes 6.
		case -1:
		case 50:
			if (gridCursor > 7) {
				gridCursor -= 8;
			}
			refreshBuildSelection();
			break;
		default:
			break;
		}
	}

	/**
	 * Recomputes everything the build confirm checks. A locked building (flag 0) clears all of it,
	 * so confirm cannot succeed.
	 */
	void refreshBuildSelection() {
		if (gameState.tags16[gridCursor] != 0) {
			// 所需材料数量
			buildSlotIndex = gameState.findSlotByType(gameState.levelTable[gridCursor][0] + 16);
			if (buildSlotIndex == -1) {
				buildNeeded = 0;
			} else {
				buildNeeded = gameState.slots[buildSlotIndex].state;
			}

			// Tool type is gridCursor / 5 + 26. Buildings 0-4 share tool 26, 5-9 use 27 and
			// 10-14 use 28.
			toolSlotIndex = gameState.findSlotByType(gridCursor / 5 + 26);
			if (toolSlotIndex == -1) {
				toolCount = 0;
			} else {
				toolCount = gameState.slots[toolSlotIndex].state;
			}

			// 可安置的建筑位
			buildTarget = gameState.findFreeSlot();
		} else {
			buildTarget = -1;
			toolSlotIndex = -1;
			buildSlotIndex = -1;
			toolCount = 0;
			buildNeeded = 0;
		}
	}
}
