import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	static final byte MAX_ACTORS = 4;
	static final short KEY_BACK = -10;
	static final byte DEFAULT_MODE = 1;

	Battle gameState;

	byte groundMap[][];
	Image tileImages2[];
	int mapCols, mapRows;
	int panelWidth;
	byte mapId;

	Unit units[];
	Effect objects[];

	int effectCount, objectCount;

	byte spawnGroups[];
	byte slotMap[];
	int level;

	LevelState actors[];
	byte monsterCount;

	String coinNames[];

	int tick;
	byte bgmTrack;

	int waveTimer;

	int actorIndex, frameIdx, frameCount;

	byte eventCounter;
	StringBuffer logBuffer;

	boolean hasEffect;
	String labels4[];
	String messages[];
	int cost;
	int selectedItem;
	boolean dialogOpen;
	byte direction;
	boolean alertShown;
	boolean debugMode;
	String confirmLabels[];
	int price;
	String lines[];
	boolean confirmPending;
	byte returnState;
	byte cursorByte, lastSelected;
	byte tradeStep;
	boolean showDialog;
	int choiceIndex;
	int dialogType;
	String dialogLines[];
	int choiceCount, choiceIndex2;
	byte ammo, targetId;
	int mapHeight, mapWidth;

	byte attackTypes[];

	int lastTick;
	int gaugeX;
	int gaugeY;
	boolean needsRedraw;
	boolean paused;
	public boolean active;

	Image bgImage, overlayImage;
	Image iconImages[], icons[];
	String titleText;
	byte flagByte, flag;
	byte[] buffer;
	byte[] flagBytes;
	short[][] shortTable;
	byte[][] subQuestState;
	byte[][] mainQuestState;
	int nextState2;
	int[][] eventData;
	int keyCode;
	String[] labels2;

	void setupMessage() {

		String temp = TEXTS[33];
		alertShown = true;

		labels4 = new String[2];
		loadStringData("etc2", 15, 2, labels4, 0);

		if (level == 0) {

			messages = new String[] { labels4[1] };
			labels4 = null;

		} else {

			messages = new String[3];
			messages[1] = "";
			messages[2] = "";

			switch (gameState.levelId) {
			case 0:
			case 1:

				if (level > 9) {

					// From level 10 on, row 9 moves from status 2 to status 3 only when its
					// progress in column 0 equals the current map kind.
					if (gameState.levelId == 0 && subQuestState[9][0] == 0
							&& subQuestState[9][1] == 2) {
						subQuestState[9][1] = 3;
					} else if (gameState.levelId == 1 && subQuestState[9][0] == 1
							&& subQuestState[9][1] == 2) {
						subQuestState[9][1] = 3;
					}

					messages[0] = labels4[0];

				} else {

					messages[0] = labels4[1];

				}

				if (randomInt(101) > 50) {

					// The stack bonus is half the level, but at least 1: level 1 gives 1 and level
					// 9 gives 4.
					frameCount = (level / 2);

					if (frameCount == 0) {
						frameCount = 1;
					}

					actorIndex = gameState.findSlotByType(15);

					if (actorIndex != -1) {

						if ((gameState.slots[actorIndex].state + frameCount) > 99) {
							frameCount = (byte) ((gameState.slots[actorIndex].state + frameCount) - 99);
						}

						gameState.slots[actorIndex].state += frameCount;

						messages[2] = temp
								+ getItemText(15, 0)
								+ "X"
								+ frameCount;

					} else {

						actorIndex = gameState.findFreeSlot();

						if (actorIndex != -1) {

							gameState.slots[actorIndex].areaX = 15;
							gameState.slots[actorIndex].state += frameCount;

							messages[2] = temp
									+ getItemText(15, 0)
									+ "X" 
									+ frameCount;
						}
					}

				} else {

					actorIndex = gameState.findFreeSlot();

					if (actorIndex != -1) {

						frameCount = (byte) randomInt(7);
						if (gameState.levelId == 0) {

							frameIdx = (byte) randomInt(4);

						} else {

							// Map kind 1 adds 4 to the variant, so it never shares a variant with
							// map kind 0.
							frameIdx = (byte) (4 + randomInt(4));

						}

						applySkill(actorIndex, frameCount, frameIdx, 10, -1);
						messages[2] = temp + getItemText(frameCount, frameIdx);

					}

				}

				break;
			case 2:

				if (level > 9 && subQuestState[9][0] == 2
						&& subQuestState[9][1] == 2) {
					subQuestState[9][1] = 3;
				}
				messages[0] = labels4[1];

				if (randomInt(101) > 50) {

					frameCount = (level / 2);

					if (frameCount == 0) {
						frameCount = 1;
					}

					actorIndex = gameState.findSlotByType(15);

					if (actorIndex != -1) {

						if ((gameState.slots[actorIndex].state + frameCount) > 99) {
							frameCount = (byte) ((gameState.slots[actorIndex].state + frameCount) - 99);
						}

						gameState.slots[actorIndex].state += frameCount;

						messages[2] = temp
								+ getItemText(15, 0)
								+ "X" 
								+ frameCount;

					} else {

						actorIndex = gameState.findFreeSlot();

						if (actorIndex != -1) {

							gameState.slots[actorIndex].areaX = 15;
							gameState.slots[actorIndex].state += frameCount;

							messages[2] = temp
									+ getItemText(15, 0)
									+ "X" 
									+ frameCount;

						} else {

							// The gold reward grows with level: level 1 gives 83 * 6 * 5 = 2490,
							// and level 10 gives 110 * 15 * 5 = 8250.
							frameCount = (level * 3 + 80) * (level + 5) * 5;
							gameState.attackBonus += frameCount;

							messages[2] = temp + "\u91d1\u5e01" + frameCount;
						}

					}

				} else {

					frameCount = (level * 3 + 80) * (level + 5) * 5;
					gameState.attackBonus += frameCount;

					messages[2] = temp + "\u91d1\u5e01" + frameCount;

				}
				break;
			default:
				break;

			}
		}

	}

	/**
	 * Returns s*s/20 + s + 4. Strength 26 gives 33 + 26 + 4 = 63, which enterMap halves to a move
	 * range of 31.
	 */
	int computeMaxHp(int index) {
		return (((actors[index].level * actors[index].level) / 20) + actors[index].level)
				+ 4;
	}

	/**
	 * Returns s*s/50 + 2s + 12. Strength 26 gives 13 + 52 + 12 = 77.
	 */
	int computeExp(int strength) {
		return (((strength * strength) / 50) + (strength << 1)) + 12;
	}

	void initActorStats(int index) {

		int temp = actors[index].level / 6;

		actors[index].expBuffer = computeExp(actors[index].level);
		// Max HP is (s/6)^3 + 3s^2/2 + 40s + 110, with integer division. Strength 26 gives 64 +
		// 1014 + 1040 + 110 = 2228.
		actors[index].cursorOriginColor = (((temp * temp * temp)
				+ ((actors[index].level * actors[index].level * 3) / 2) + actors[index].level * 40) + 110);

		if (actors[index].spriteSet == 2) {

			// Tier 2 actors get 30% more exp, rounded down, so 77 becomes 100.
			actors[index].expBuffer = (actors[index].expBuffer * 13) / 10;

			switch (actors[index].spriteId) {
			case 18:
				actors[index].cursorOriginColor *= 20;
				break;

			default:
				// The factor reduces to unitType itself, so a tier 2 actor of type 8 gets eight
				// times the base HP.
				actors[index].cursorOriginColor *= 12 + (actors[index].spriteId - 12);
				break;
			}
		}

		// HP is filled last so that it starts at the tier-scaled maximum.
		actors[index].supplyGlow = actors[index].cursorOriginColor;
	}

	void enterMap(int newLevel) {

		try {

			waveTimer = 20;
			clearData();

			Object temp1 = null;
			Object temp2 = null;

			InputStream is = getClass().getResourceAsStream(
					new StringBuffer().append("/dat/8_").append(mapId)
							.append(".dat").toString());

			byte[] buff = new byte[3];

			// The map file starts with a two-byte header of columns and rows. One byte per tile
			// follows, row by row, and then 10 trailing bytes are read into buffer.
			is.read(buff, 0, 2);

			mapCols = buff[0];
			mapRows = buff[1];

			// This is the pixel size of the map at 16 pixels per tile, so 20 columns give 320.
			mapWidth = mapCols << 4;
			mapHeight = mapRows << 4;

			groundMap = new byte[mapRows][mapCols];

			for (int row = 0; row < mapRows; row++) {

				is.read(groundMap[row], 0, mapCols);

			}

			is.read(buffer, 0, 10);

			is.close();

			temp1 = null;
			temp2 = null;

			is = null;
			buff = null;

			System.gc();

			gameState.cameraX = 160;
			gameState.cameraY = 160;

			if (gameState.active) {

				initPlayer2();

			}

			updateCamera();

			eventCounter = 0;

			int unitType = 0;
			int baseStrength = 0;
			int rank = 0;

			// This is always 10, so the monster block below always runs.
			monsterCount = 10;
			level = newLevel;

			unitType = level;

			rank = randomInt(3);

			// A mapId outside 0 to 2 leaves baseStrength at 0.
			switch (mapId) {
			case 0:
				baseStrength = 23 + (level * 3);
				break;
			case 1:
				baseStrength = 53 + (level * 3);
				break;
			case 2:
				baseStrength = 80 + (level * 3);
				break;
			}

			// Levels wrap every 12, and values from 7 up shift by one, so type 7 is never
			// produced. Level 7 becomes 8, level 11 becomes 12 and level 12 becomes 0.
			if (unitType > 11) {
				unitType = unitType % 12;
			}

			if (unitType >= 7) {
				unitType++;
			}

			attackTypes = new byte[3];

			if (monsterCount > 0) {

				byte temp[] = new byte[8];

				slotMap = new byte[] { -1, -1, -1 };
				spawnGroups = new byte[3];

				actors = new LevelState[monsterCount];

				for (int idx = 0; idx < monsterCount; idx++) {

					actors[idx] = new LevelState();
					actors[idx].spriteSet = 0;
					actors[idx].spriteId = (byte) unitType;
					actors[idx].level = baseStrength;
					actors[idx].group = (byte) rank;
					actors[idx].variant = (byte) randomInt(3);
					// Spawn points are tile-aligned pixel coordinates at least 3 tiles in from the
					// top and left edges.
					actors[idx].posX = (3 + randomInt(12)) * 16;
					actors[idx].posY = (3 + randomInt(12)) * 16;
					actors[idx].count = 1;
					actors[idx].startX = actors[idx].posX;
					actors[idx].startY = actors[idx].posY;

					initActorStats(idx);

					actors[idx].power = (computeMaxHp(idx)) >> 1;

					slotMap[0] = (byte) unitType;
					spawnGroups[0] = (byte) rank;

					initEnemy(idx, unitType);

				}

			}

			if (objectCount > 0) {

				objects = new Effect[objectCount];

				for (int idx = 0; idx < objectCount; idx++) {
					objects[idx] = new Effect();
				}

			}

			// There are two effect slots per monster, capped at 30, so 10 monsters give 20.
			effectCount = monsterCount << 1;

			if (effectCount > 0) {

				if (effectCount > 30) {
					effectCount = 30;
				}

				units = new Unit[effectCount];

				for (int idx = 0; idx < effectCount; idx++) {
					units[idx] = new Unit();
				}

			}

			gameState.levelId = mapId;
			gameState.kind = flagByte;

			// Tile images load only on level 0 of a map, and later levels reuse tileImages2.
			if (newLevel == 0) {

				StringBuffer temp = new StringBuffer();
				temp.append("map");
				temp.append("/");

				tileImages2 = null;
				int tileIndex = 0;
				int tileCount = 0;

				switch (mapId) {
				case 0:
					tileIndex = 4;
					tileCount = 65;
					break;
				case 1:
					tileIndex = 5;
					tileCount = 58;
					break;
				case 2:
					tileIndex = 6;
					tileCount = 30;
					break;

				default:
					break;
				}

				temp.append(tileIndex);

				tileImages2 = new Image[tileCount];
				loadImages(temp.toString(), tileImages2, tileCount);

			}

			loadSprites();
			refreshStatus();

			if (mapId == 0) {
				for (int idx = 0; idx < attackTypes.length; idx++) {
					attackTypes[idx] = 0;

				}

			}

		} catch (Exception e) {
			// A failed load is only printed. updateDrawOrder and updateState below still run on
			// whatever state was set before the failure.
			e.printStackTrace();
		}

		updateDrawOrder();
		updateState();

	}

	void updateReturnState() {

		switch (returnState) {
		case 17:
			cursorByte = 0;
			updateMenuState();
			nextState2 = 17;
			break;

		case 19:

			flag = 0;
			confirmLabels = new String[3];

			loadStringData("etc2", 0, 3, confirmLabels, 0);

			hasEffect = true;

			lines = new String[] { confirmLabels[0], confirmLabels[1],
					confirmLabels[2] };
			choiceIndex2 = 0;
			choiceCount = (byte) lines.length;

			nextState2 = 19;
			break;

		default:
			break;
		}

	}

	/**
	 * When flag is 0 this handles the destination list. When flag is 1 it handles the price
	 * confirmation opened by setupPriceText.
	 */
	void handleDialogKey() {

		if (flag == 0) {

			switch (keyCode) {
			case -7:
				hasEffect = false;
				lines = null;
				confirmLabels = null;
				nextState2 = 10;
				break;
			case -5:
			case 53:
				switch (choiceIndex2) {

				case 0:

					flagByte = 8;

					mapId = 0;
					price = 200;

					flag = 1;

					setupPriceText(choiceIndex2);

					break;

				case 1:
				case 2:

					// Destinations 1 and 2 stay locked until the progress in subQuestState row 9
					// reaches the chosen index. The break leaves only the inner switch, so the
					// list is still closed below.
					if (subQuestState[9][0] < choiceIndex2) {

						labels4 = new String[4];
						loadStringData("etc2", 8, 4, labels4, 0);

						messages = new String[] {
								(confirmLabels[choiceIndex2 - 1] + labels4[0]),
								labels4[1], labels4[2], labels4[3] };

						labels4 = null;

						alertShown = true;
						confirmLabels = null;
						nextState2 = 10;

						break;
					}

					if (choiceIndex2 == 1) {
						price = 500;
					} else {
						price = 1500;
					}

					flagByte = 8;

					mapId = (byte) choiceIndex2;

					flag = 1;

					setupPriceText(choiceIndex2);

					break;

				default:
					break;

				}

				hasEffect = false;
				lines = null;
				break;

			default:
				moveSelection(keyCode);
				break;
			}

		} else if (flag == 1) {

			switch (keyCode) {
			case -7:
				flag = 0;
				nextState2 = 10;
				dialogLines = null;
				showDialog = false;
				break;
			case -5:
			case 53:
				switch (choiceIndex) {

				case 0:

					// A failed gold check breaks out of the inner switch only, so the confirmation
					// dialog is still closed below.
					if (gameState.attackBonus < price) {

						labels4 = new String[1];
						loadStringData("sa0", 1, 1, labels4, 0);
						messages = new String[] { labels4[0] };

						labels4 = null;

						alertShown = true;
						confirmLabels = null;
						nextState2 = 10;

						break;
					}

					confirmLabels = null;
					confirmLabels = new String[2];
					loadStringData("etc2", 13, 2, confirmLabels, 0);

					// Every paid trip starts at level 0, which also makes enterMap load the tile
					// images.
					level = 0;
					enterMap(level);

					confirmPending = true;
					break;
				case 1:
					flag = 0;
					nextState2 = 10;
					break;
				default:
					break;
				}

				dialogLines = null;
				showDialog = false;
				break;

			case -4:
			case 54:
				// There are two options, and the selection wraps in both directions.
				choiceIndex++;
				if (choiceIndex > 1)
					choiceIndex = 0;
				break;
			case -3:
			case 52:
				choiceIndex--;
				if (choiceIndex < 0)
					choiceIndex = 1;
				break;
			default:
				break;
			}
		}
	}

	void setupPriceText(int i) {

		labels4 = new String[3];
		loadStringData("etc2", 4, 3, labels4, 0);

		labels4[0] = new StringBuffer().append(labels4[0])
				.append("\u91d1\u5e01").append(price).toString();

		// The index i reads confirmLabels, so the three destination labels loaded for state 19
		// must still be present when this runs.
		dialogLines = new String[] { confirmLabels[i],
				labels4[0], labels4[1],
				labels4[2] };
		// The cursor starts on option 0, which is the choice handleDialogKey treats as paying.
		choiceIndex = 0;

		showDialog = true;

		labels4 = null;

	}

	boolean isAllowed(int target, int mode) {


		if (target == 0 || target == 1) {
			
			if (target == gameState.currentMode) {
				return true;
			}
			
		} else if (target == 6 && mode == 0) {
			if (gameState.currentMode == 2) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This runs in two phases. With cursorByte at 0 it builds the message or menu and advances
	 * cursorByte, and later calls handle keys. updateReturnState resets cursorByte to 0 to restart
	 * it.
	 */
	void updateMenuState() {

		if (cursorByte == 0) {

			switch (gameState.lastSelected) {
			case 1:

				labels4 = new String[4];

				loadStringData("etc", 0, 4, labels4, 0);
				messages = new String[] { labels4[0], labels4[1], labels4[2],
						labels4[3] };
				alertShown = true;

				break;
			case 2:
				labels4 = new String[2];

				loadStringData("m", 0, 2, labels4, 0);

				hasEffect = true;
				lines = new String[] { labels4[0], labels4[1] };
				choiceIndex2 = 0;
				choiceCount = (byte) lines.length;

				break;

			case 3:

				labels4 = new String[3];

				loadStringData("m", 0, 2, labels4, 0);
				loadStringData("m", 12, 1, labels4, 2);

				hasEffect = true;

				lines = new String[] { labels4[0], labels4[1],
						labels4[2] };
				choiceIndex2 = 0;
				choiceCount = (byte) lines.length;

				break;

			default:
				break;
			}

			labels4 = null;
			cursorByte++;

		} else {

			if (gameState.lastSelected == 1) {

				nextState2 = 10;

			} else {

				if (hasEffect) {

					switch (keyCode) {
					case -7:
						lines = null;
						hasEffect = false;
						// The value 9999 matches none of the key cases handled here.
						keyCode = 0x270f;
						nextState2 = 10;
						break;
					case -5:
					case 53:
						// Menu choices 0, 1 and 2 map to kinds 0, 1 and 6.
						if ((frameCount = choiceIndex2) == 2) {
							frameCount = 6;
						}

						// Choosing the current kind only sets lastTick and does not start the
						// animation.
						if (frameCount == gameState.kind) {

							lastTick = 10;

						} else {

							startAnimation(1);
						}

						lines = null;
						hasEffect = false;
						keyCode = 0x270f;
						nextState2 = 10;
						break;
					default:
						moveSelection(keyCode);
						break;
					}

				} 
			}
		}

	}

	void openInfoDialog() {
		labels4 = new String[2];
		loadStringData("etc", 18, 2, labels4, 0);
		dialogLines = new String[] {
				labels4[0], labels4[1] };
		labels4 = null;

		choiceIndex = 0;
		showDialog = true;
		dialogOpen = true;

		dialogType = 1;

	}

	void assignNpcSlot() {

		int idx = -1;

		// Only NPC slots 2 to 4 are searched. A value of -1 marks a free slot, and the first free
		// one is taken.
		for (int npcIdx = 2; npcIdx < 5; npcIdx++) {
			if (gameState.selectionA[npcIdx] == -1) {
				idx = npcIdx;
				break;
			}
		}

		if (idx != -1) {

			gameState.selectionA[idx] = (byte) selectedItem;
			// Status 2 marks this row as taken on, and advanceCellState moves it on from there.
			subQuestState[mapIndex(selectedItem)][1] = 2;

			messages = new String[] { TEXTS[34] };

			alertShown = true;

		} else {

			labels4 = new String[3];
			loadStringData("etc", 21, 3, labels4, 0);

			messages = new String[] { labels4[0], labels4[1],
					labels4[2] };

			labels4 = null;

			alertShown = true;

		}

	}

	void markNpcActive(int i) {

		// A value of -1 means no NPC. Only the first slot holding i is flagged.
		if (i == -1) {
			return;
		}

		for (int npcIdx = 2; npcIdx < 5; npcIdx++) {
			if (gameState.selectionA[npcIdx] == i) {
				gameState.selectionB[npcIdx] = 1;
				break;
			}
		}

	}

	void advanceCellState() {

		int idx = mapIndex(selectedItem);

		// The NPC slot is released before claimShopReward runs, whatever its outcome.
		for (int npcIdx = 2; npcIdx < 5; npcIdx++) {

			if (gameState.selectionA[npcIdx] == selectedItem) {

				gameState.selectionA[npcIdx] = -1;
				gameState.selectionB[npcIdx] = 0;
				break;

			}

		}

		if (claimShopReward(idx)) {

			if (gameState.adjustX >= gameState.spread) {
				levelUp(0);
			}

			// Column 0 counts completed stages. When it reaches column 3 the row gets status 5;
			// otherwise the per-row switch picks the next status and column 2 is reset.
			subQuestState[idx][0]++;

			if (subQuestState[idx][0] == subQuestState[idx][3]) {

				subQuestState[idx][1] = 5;

			} else {

				switch (idx) {
				case 4:
					subQuestState[idx][1] = 0;
					break;

				case 7:
					if(subQuestState[idx][0] == 1) {
						subQuestState[idx][1] = 0;
					} else {
						subQuestState[idx][1] = 1;
					}
					break;

				case 1:
					if (subQuestState[idx][0] == 1) {
						subQuestState[idx][1] = 0;
					} else {
						subQuestState[idx][1] = 1;
					}
					break;
				case 0:
					if (subQuestState[idx][0] == 3 || subQuestState[idx][0] == 4) {
						subQuestState[idx][1] = 0;
					} else {
						subQuestState[idx][1] = 1;
					}
					break;
				default:
					subQuestState[idx][1] = 1;
					break;
				}			

				subQuestState[idx][2] = 0;
			}

		} 
		
		else {
			// A failed claimShopReward sets status 3 without advancing progress.
			subQuestState[idx][1] = 3;
		}

	}

	/**
	 * Only rows 0 to 8 have conditions. Each one moves status from 0 to 1 once its condition holds
	 * for the stage in column 0.
	 */
	void checkUnlockConditions() {

		for (int idx = 0; idx < 10; idx++) {

			switch (idx) {
			case 0:

				if (subQuestState[idx][0] == 3 && subQuestState[idx][1] == 0) {

					// The pair of mainQuestState[0][0] and mainQuestState[0][1] must be at least (3, 3),
					// comparing the first value before the second.
					if (mainQuestState[0][0] > 3
							|| (mainQuestState[0][0] == 3 && mainQuestState[0][1] >= 3)) {

						subQuestState[idx][1] = 1;

					}

				} else if (subQuestState[idx][0] == 4 & subQuestState[idx][1] == 0) {

					if (mainQuestState[1][0] > 1 || mainQuestState[1][0] == 1
							&& mainQuestState[1][1] >= 3) {

						subQuestState[idx][1] = 1;

					}

				}
				break;

			case 1:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 3) {
						subQuestState[idx][1] = 1;
					}

				} else if (subQuestState[idx][0] == 1 && subQuestState[idx][1] == 0) {

					if (mainQuestState[1][0] > 1 || mainQuestState[1][0] == 1
							&& mainQuestState[1][1] >= 3) {

						subQuestState[idx][1] = 1;

					}

				}
				break;

			case 2:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (mainQuestState[0][0] > 3
							|| (mainQuestState[0][0] == 3 && mainQuestState[0][1] >= 3)) {

						subQuestState[idx][1] = 1;

					}

				}
				break;

			case 3:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					// The pair for row 4 must be at least (0, 2).
					if (mainQuestState[4][0] > 0
							|| (mainQuestState[4][0] == 0 && mainQuestState[4][1] >= 2)) {

						subQuestState[idx][1] = 1;

					}

				}
				break;

			case 4:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 35) {
						subQuestState[idx][1] = 1;
					}

				} else if (subQuestState[idx][0] == 1 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 75) {
						subQuestState[idx][1] = 1;
					}

				}
				break;

			case 5:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 30) {
						subQuestState[idx][1] = 1;
					}

				}
				break;

			case 6:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (mainQuestState[3][0] > 4
							|| (mainQuestState[3][0] == 4 && mainQuestState[3][1] >= 3)) {

						subQuestState[idx][1] = 1;

					}

				}
				break;

			case 7:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 60) {
						subQuestState[idx][1] = 1;
					}

				} else if (subQuestState[idx][0] == 1 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 68) {
						subQuestState[idx][1] = 1;
					}

				}
				break;

			case 8:

				if (subQuestState[idx][0] == 0 && subQuestState[idx][1] == 0) {

					if (gameState.points >= 65) {
						subQuestState[idx][1] = 1;
					}

				}
				break;

			default:
				break;
			}

		}

	}

	void handleTradeAction() {

		String error = TEXTS[35];
		// The collected item type is ammo plus 24, so ammo 5 gives 29.
		int icon = ammo + 24;

		int remWeapon = 0;
		int remArmor = 0;

		// remWeapon is how many items must be collected, and remArmor is the id passed to
		// mapIndex and markNpcActive. An ammo value outside 5 to 11 leaves both at 0.
		switch (ammo) {
		case 5:
			remArmor = 18;
			remWeapon = 15;
			break;
		case 6:
			remArmor = 15;
			remWeapon = 15;
			break;
		case 7:
			remArmor = 18;
			remWeapon = 20;
			break;
		case 8:
			remArmor = 25;
			remWeapon = 25;
			break;
		case 9:
			remArmor = 32;
			remWeapon = 25;
			break;
		case 10:
			remArmor = 25;
			remWeapon = 25;
			break;
		case 11:
			remArmor = 32;
			remWeapon = 18;
			break;

		}

		if (targetId == 15) {

			// The gold reward is 300 per unit in column 11, so 4 gives 1200.
			int temp = eventData[lastSelected][11] * 300;
			gameState.attackBonus += temp;
			// Column 14 selects which done flag to set, and column 7 is cleared on every completed
			// trade in this method.
			gameState.buffer10[eventData[lastSelected][14]] = 1;
			eventData[lastSelected][7] = 0;

			labels4 = new String[2];

			loadStringData("etc", 35, 2, labels4, 0);
			messages = new String[] { temp + labels4[0]
					+ labels4[1] };
			alertShown = true;

			labels4 = null;

			targetId = -1;
			tradeStep = 0;

		} else if (targetId == 16) {

			actorIndex = gameState.findFreeSlot();

			if (actorIndex == -1) {

				messages = new String[] { error };
				alertShown = true;

			} else {

				gameState.buffer10[eventData[lastSelected][14]] = 1;
				eventData[lastSelected][7] = 0;

				applySkill(actorIndex, eventData[lastSelected][11],
						eventData[lastSelected][12], 12,
						eventData[lastSelected][13]);

				byte type = gameState.slots[actorIndex].itemIndex;

				// Kinds 52, 50 and 32 map to 3, 0 and 1 before setUnitOffsets. Other kinds pass
				// through unchanged.
				switch (type) {

				case 52:
					type = 3;
					break;
				case 50:
					type = 0;
					break;
				case 32:
					type = 1;
					break;

				}

				setUnitOffsets(gameState.slots, actorIndex, type,
						bonusRange(gameState.slots[actorIndex].mode,
								gameState.slots[actorIndex].itemIndex));

				labels4 = new String[1];

				loadStringData("etc", 36, 1, labels4, 0);
				messages = new String[] {
						getItemText(eventData[lastSelected][11],
								eventData[lastSelected][12]) + labels4[0] };

				alertShown = true;

			}

			labels4 = null;

			targetId = -1;
			tradeStep = 0;

		} else if (tradeStep == 2) {

			byte target = gameState.findSlotByType(icon);

			if (target == -1) {

				target = gameState.findFreeSlot();

				if (target == -1) {

					messages = new String[] { error };
					alertShown = true;

				} else {

					gameState.slots[target].areaX = (byte) icon;
					// A new stack starts at 1.
					gameState.slots[target].state = 1;

					// The hint reads "name count/needed" in white, 0xFFFFFF.
					setHint(getItemText(icon, 0)
									+ gameState.slots[target].state
									+ "/"
									+ remWeapon, 15, 16777215);

					eventData[lastSelected][7] = 0;
					lastSelected = -1;

				}
			} else {

				// Stacks hold at most 99, so a full stack gets the same message as a full
				// inventory.
				if (gameState.slots[target].state >= 99) {

					messages = new String[] { error };
					alertShown = true;

				} else {

					gameState.slots[target].state++;

					// Reaching the needed count sets the row for remArmor to status 3 and flags
					// its NPC.
					if (gameState.slots[target].state >= remWeapon) {

						subQuestState[mapIndex(remArmor)][1] = 3;
						markNpcActive(remArmor);

						messages = new String[] {
								TEXTS[36],
								getItemText(icon, 0),
								gameState.slots[target].state + "/"
										+ remWeapon };

						dialogOpen = true;
						alertShown = true;

					} else {

						setHint(getItemText(icon, 0)
										+ gameState.slots[target].state + "/"
										+ remWeapon, 15, 16777215);

					}

					eventData[lastSelected][7] = 0;
					lastSelected = -1;

				}
			}

		}

	}

}
