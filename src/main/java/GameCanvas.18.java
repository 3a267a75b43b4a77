import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	Thread gameThread;

	Battle gameState;

	LevelState[] actors;

	Unit[] units;

	static final byte MAX_ACTORS = 4;

	static final byte MODE_SHOP = 6;

	int hurtCooldown;

	int counterK;

	boolean dialogOpen;

	static final byte STATE_IDLE = 0;

	int cellX;
	int cellY;

	int frameCount;

	byte[][] mainQuestState;

	byte[][] subQuestState;

	byte[] questFlags;

	int cursorX;
	int cursorY;

	byte[] frameData;

	byte flag;

	Image luminarius;

	String message;

	byte menuKind;
	byte itemCount3;

	/** 掉落物品的最大数 */
	int effectCount;
	/** 已使用的掉落物品数 */
	int activeItems;

	Image bgTiles[];

	byte[] effectTableA;
	byte[] effectTableB;
	byte[] type2Levels;
	byte[] effectTableC;
	byte[] npcDirs;
	byte[] type5Levels;
	byte[] type6Levels;

	byte[] effectTableD;
	byte[] effectTableE;
	byte[] effectTableF;
	byte[] effectTableG;
	byte[] effects4;
	byte[] effects5;
	byte[] effects6;

	String obtainText;
	String bagFullText;

	int panelWidth;

	boolean[] hasObjType;

	int[][] markers;

	int[][] eventData;

	byte[] buffer;

	int dropCooldown;

	int frame;

	String[] labels6;

	int[] hudValues;

	byte colorIndex;

	int lastTargetKind;

	int lastTargetId;

	int counter5;

	int newFlag;

	boolean running;

	byte pairCount;

	Image[] itemIcons;
	Image[] faceIcons;

	String[] messages;
	boolean alertShown;

	/**
	 * Allocates every table before opening the stream, so if "/dat/tem.dat" is missing or a read
	 * throws, the catch leaves the remaining tables zero-filled rather than null. The reads must
	 * follow the file layout: seven 8-byte tables in field order, then seven 6-byte tables.
	 */
	void loadTableData() {
		try {
			effectTableA = new byte[8];
			effectTableB = new byte[8];
			type2Levels = new byte[8];
			effectTableC = new byte[8];
			npcDirs = new byte[8];
			type5Levels = new byte[8];
			type6Levels = new byte[8];
			effectTableD = new byte[6];
			effectTableE = new byte[6];
			effectTableF = new byte[6];
			effectTableG = new byte[6];
			effects4 = new byte[6];
			effects5 = new byte[6];
			effects6 = new byte[6];

			InputStream is = getClass().getResourceAsStream("/dat/tem.dat");

			// One scratch buffer is reused, and each read overwrites it before its copy.
			byte[] tmp8 = new byte[8];
			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, effectTableA, 0, 8);

			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, effectTableB, 0, 8);

			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, type2Levels, 0, 8);

			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, effectTableC, 0, 8);

			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, npcDirs, 0, 8);

			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, type5Levels, 0, 8);

			is.read(tmp8, 0, tmp8.length);
			System.arraycopy(tmp8, 0, type6Levels, 0, 8);
			tmp8 = null;

			byte[] tmp6 = new byte[6];
			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effectTableD, 0, 6);

			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effectTableE, 0, 6);

			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effectTableF, 0, 6);

			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effectTableG, 0, 6);

			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effects4, 0, 6);

			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effects5, 0, 6);

			is.read(tmp6, 0, tmp6.length);
			System.arraycopy(tmp6, 0, effects6, 0, 6);
			tmp6 = null;

			is.close();
			is = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The casts keep only the low byte, so values outside -128..127 wrap.
	 */
	void setUnitOffsets(Unit[] el, int i, int offX, int offY) {
		el[i].offsetX = (byte) offX;
		el[i].offsetY = (byte) offY;
	}

	/** 按等级计算附加值的范围，其他等级原样返回 */
	int bonusRange(int grade, int power) {
		int range = grade;
		switch (range) {
			case 0 :
				// Multiplying before dividing keeps precision. For power 20, grades 0, 1 and 2
				// give 7, 8 and 9.
				range = power / 4 + 2;
				break;
			case 1 :
				range = power * 12 / 10 / 4 + 2;
				break;
			case 2 :
				range = power * 14 / 10 / 4 + 2;
				break;
			default :
				break;
		}
		return range;
	}

	/** 以 chance/100 的概率给物品附加值 */
	void rollBonus(int i, int chance) {
		if (randomInt(101) <= chance) {
			int value = 1 + randomInt(bonusRange(units[i].mode, units[i].itemIndex));
			setUnitOffsets(units, i, randomInt(6), value);
		}
	}

	/** 敌人掉落物品 */
	void spawnDrop(int i) {
		int slot = -1;
		// The first inactive slot is taken. A failed init clears that slot and returns without
		// dropping anything.
		if (activeItems >= effectCount) {
			return;
		}
		for (int k = 0; k < effectCount; k++) {
			if (!units[k].moved) {
				activeItems++;
				slot = k;
				break;
			}
		}
		if (slot != -1 && dropCooldown <= 0) {
			units[slot].moved = true;
			units[slot].depth = actors[i].depth - 80;
			units[slot].regionY = actors[i].posY - 6;
			units[slot].regionX = actors[i].posX - 13;
			if (!trySpecialEffect(i, slot)) {
				// Area 8 always drops coins. For example, level 10 gives (15 + 2) / 5 = 3.
				if (gameState.focusIndex == 8) {
					units[slot].areaX = 7;
					units[slot].steps = (actors[i].level * 3 / 2 + 2) / 5;
					return;
				}
				// The pick bands are 0-27 for equipment types 0 to 6 (four values each), 28-44
				// recovery items, 45-56 magic items, 57-64 type 15, and 65-94 a type chosen by the
				// actor's sprites. Anything higher gives type 14 worth 500.
				if (randomInt(101) <= 80) {
					// 金币
					units[slot].areaX = 7;
					// For example, level 10 gives 10 * 3 / 2 + 4 = 19 coins.
					units[slot].steps = actors[i].level * 3 / 2 + 4;
				} else {
					int pick = randomInt(101);
					if (pick < 4) {
						units[slot].areaX = 0;
						if (randomInt(101) <= 120) {
							if (!spawnEffectAt(slot, i, units[slot].areaX)) {
								units[slot].reset();
								return;
							}
						} else {
							if (!pickEffectFrame(slot, i, effectTableA)) {
								units[slot].reset();
								return;
							}
							computeEffectStats(units, slot, 10, effectTableD);
							rollBonus(slot, 50);
							units[slot].regionIndex = 1;
						}
					} else if (pick < 8) {
						units[slot].areaX = 1;
						if (randomInt(101) <= 120) {
							if (!spawnEffectAt(slot, i, units[slot].areaX)) {
								units[slot].reset();
								return;
							}
						} else {
							if (!pickEffectFrame(slot, i, effectTableB)) {
								units[slot].reset();
								return;
							}
							computeEffectStats(units, slot, 10, effectTableE);
							rollBonus(slot, 50);
							units[slot].regionIndex = 1;
						}
					} else if (pick < 12) {
						units[slot].areaX = 2;
						if (randomInt(101) <= 20) {
							if (!spawnEffectAt(slot, i, units[slot].areaX)) {
								units[slot].reset();
								return;
							}
						} else {
							if (!pickEffectFrame(slot, i, type2Levels)) {
								units[slot].reset();
								return;
							}
							computeEffectStats(units, slot, 10, effectTableF);
							rollBonus(slot, 50);
							units[slot].regionIndex = 1;
						}
					} else if (pick < 16) {
						units[slot].areaX = 3;
						if (randomInt(101) <= 20) {
							if (!spawnEffectAt(slot, i, units[slot].areaX)) {
								units[slot].reset();
								return;
							}
						} else {
							if (!pickEffectFrame(slot, i, effectTableC)) {
								units[slot].reset();
								return;
							}
							computeEffectStats(units, slot, 10, effectTableG);
							rollBonus(slot, 50);
							units[slot].regionIndex = 1;
						}
					} else if (pick < 20) {
						units[slot].areaX = 4;
						if (!pickEffectFrame(slot, i, npcDirs)) {
							units[slot].reset();
							return;
						}
						computeEffectStats(units, slot, 10, effects4);
					} else if (pick < 24) {
						units[slot].areaX = 5;
						if (!pickEffectFrame(slot, i, type5Levels)) {
							units[slot].reset();
							return;
						}
						computeEffectStats(units, slot, 10, effects5);
					} else if (pick < 28) {
						units[slot].areaX = 6;
						if (!pickEffectFrame(slot, i, type6Levels)) {
							units[slot].reset();
							return;
						}
						computeEffectStats(units, slot, 10, effects6);
					} else if (pick < 45) {
						// Tiers are level 0-30, 31-64 and 65 and up.
						if (actors[i].level < 31) {
							initEffectTypeA(units, slot, 0);
						} else if (actors[i].level < 65) {
							initEffectTypeA(units, slot, 1);
						} else {
							initEffectTypeA(units, slot, 2);
						}
					} else if (pick < 57) {
						if (actors[i].level < 31) {
							initEffectTypeB(units, slot, 0);
						} else if (actors[i].level < 65) {
							initEffectTypeB(units, slot, 1);
						} else {
							initEffectTypeB(units, slot, 2);
						}
					} else if (pick < 65) {
						units[slot].areaX = 15;
					} else if (pick < 95) {
						switch (actors[i].spriteId) {
							case 0 :
							case 4 :
								units[slot].areaX = 19;
								break;
							case 1 :
							case 10 :
								units[slot].areaX = 17;
								break;
							case 2 :
							case 9 :
								units[slot].areaX = 18;
								break;
							case 3 :
							case 11 :
								units[slot].areaX = 16;
								break;
							case 6 :
							case 8 :
								units[slot].areaX = 20;
								break;
							default :
								units[slot].areaX = 14;
								units[slot].maxSteps = 500;
								break;
						}
					} else {
						units[slot].areaX = 14;
						units[slot].maxSteps = 500;
					}
				}
			}
			return;
		}
	}

	/**
	 * When the slot count reaches finishValue, this marks the target slot idle, sets its
	 * subQuestState row to 3 and shows a red "done" hint. Otherwise it shows a white count/finish
	 * progress hint.
	 */
	void reportCountdown(int itemKind, int finishValue, int kindOrder, int toKindOrder) {
		if (gameState.slots[kindOrder].state >= finishValue) {
			markNpcActive(toKindOrder);
			subQuestState[mapIndex(toKindOrder)][1] = 3;
			setHint(getItemText(itemKind, gameState.slots[kindOrder].resource) + gameState.slots[kindOrder].state + "/" + finishValue + TEXTS[53], 15, 0xff0000);
		} else {
			setHint(TEXTS[54] + getItemText(itemKind, gameState.slots[kindOrder].resource) + gameState.slots[kindOrder].state + "/" + finishValue, 15, 0xffffff);
		}
	}

	/**
	 * This is the same as reportCountdown, except the target is marked active and its mainQuestState
	 * row is set to {2, 3}.
	 */
	void reportUnlock(int itemKind, int finishValue, int kindOrder, int toKindOrder) {
		if (gameState.slots[kindOrder].state >= finishValue) {
			activateSkill(toKindOrder);
			mainQuestState[toKindOrder][0] = 2;
			mainQuestState[toKindOrder][1] = 3;
			setHint(getItemText(itemKind, gameState.slots[kindOrder].resource) + gameState.slots[kindOrder].state + "/" + finishValue + TEXTS[53], 15, 0xff0000);
		} else {
			setHint(TEXTS[54] + getItemText(itemKind, gameState.slots[kindOrder].resource) + gameState.slots[kindOrder].state + "/" + finishValue, 15, 0xffffff);
		}
	}

	boolean applyBonus(int kindId, int kindOrder) {
		boolean rotateNeeded = false;
		switch (kindId) {
			case 36 :
				reportCountdown(kindId, 10, kindOrder, 17);
				rotateNeeded = true;
				break;
			case 37 :
				reportUnlock(kindId, 5, kindOrder, 0);
				rotateNeeded = true;
				break;
			case 38 :
				reportCountdown(kindId, 10, kindOrder, 22);
				rotateNeeded = true;
				break;
			case 39 :
				reportCountdown(kindId, 12, kindOrder, 2);
				rotateNeeded = true;
				break;
			case 40 :
				reportCountdown(kindId, 10, kindOrder, 34);
				rotateNeeded = true;
				break;
			case 41 :
				reportCountdown(kindId, 15, kindOrder, 32);
				rotateNeeded = true;
				break;
			case 42 :
				reportCountdown(kindId, 12, kindOrder, 34);
				rotateNeeded = true;
				break;
			case 43 :
				reportCountdown(kindId, 12, kindOrder, 22);
				rotateNeeded = true;
				break;
			default :
				break;
		}
		return rotateNeeded;
	}

	/**
	 * @return 拾取成功为 true，背包已满为 false
	 */
	boolean collectItem(int i) {
		byte type = units[i].areaX;
		int idx = -1;
		int j = 0;
		// Coins never fail and never use a bag slot.
		if (type == 7) {
			// 金币
			gameState.attackBonus += units[i].steps;

			setHint(obtainText + getItemText(type, (units[i]).steps), 10, 0x00FCFF);
			return true;
		} else if (type >= 8 && type <= 10) {
			if (gameState.slots[7].areaX == type) {
				if (gameState.slots[7].state >= 99) {
					setHint(bagFullText, 10, 0xff0000);
					return false;
				} else if (gameState.slots[7].state > 0) {
					(gameState.slots[7]).state++;

					setHint(obtainText + getItemText(type, (gameState.slots[7]).resource), 10, 0xFFFF00);
					return true;
				}
			}
		} else if (type >= 11 && type <= 13) {
			if (gameState.slots[8].areaX == type) {
				if (gameState.slots[8].state >= 99) {
					setHint(bagFullText, 10, 0xff0000);
					return false;
				} else if (gameState.slots[8].state > 0) {
					(gameState.slots[8]).state++;

					setHint(obtainText + getItemText(type, (gameState.slots[8]).resource), 10, 0xFFFF00);
					return true;
				}
			}
		}
		// Bag slots run 9 to 50, 42 in all, which is why j == 42 means the whole scan found no
		// place and the bag is full. A stackable type prefers a slot already holding it; a new
		// stack goes to the first empty slot, but only once the scan reaches slot 50.
		for (int a = 9; a < 51; a++) {
			if (isCollectable(type)) {
				// 可叠加的物品
				if (gameState.slots[a].areaX == -1 && idx == -1) {
					idx = a;
				}
				if (gameState.slots[a].areaX == type) {
					if (gameState.slots[a].state == 99) {
						setHint(bagFullText, 10, 0xff0000);
						return false;
					}
					(gameState.slots[a]).state++;

					// applyBonus returns true for the quest kinds 36 to 43, whose report already
					// set a progress hint, so the generic pickup hint is skipped.
					if (!applyBonus(type, a)) {
						setHint(obtainText + getItemText(type, (gameState.slots[a]).resource), 10, 0xFFFF00);
					}
					return true;
				}
				else if (a == 50 && idx != -1) {
					gameState.slots[idx].areaX = type;
					(gameState.slots[idx]).resource = (units[i]).resource;
					(gameState.slots[idx]).steps = (units[i]).steps;
					(gameState.slots[idx]).state++;
					if (!applyBonus(type, idx)) {
						setHint(obtainText + getItemText(type, (gameState.slots[idx]).resource), 10, 0xFFFF00);
					}
					return true;
				}
			} else if (gameState.slots[a].areaX == -1) {
				gameState.slots[a].areaX = type;
				int level_id = 0;
				gameState.slots[a].mode = units[i].mode;
				gameState.slots[a].resource = units[i].resource;
				gameState.slots[a].itemIndex = units[i].itemIndex;
				gameState.slots[a].areaY = units[i].areaY;
				gameState.slots[a].steps = units[i].steps;
				gameState.slots[a].maxSteps = units[i].maxSteps;
				gameState.slots[a].regionIndex = units[i].regionIndex;
				for (level_id = 0; level_id < 3; level_id++) {
					gameState.slots[a].items[level_id] = units[i].items[level_id];
					gameState.slots[a].itemRanges[level_id] = units[i].itemRanges[level_id];
				}
				gameState.slots[a].offsetX = units[i].offsetX;
				gameState.slots[a].offsetY = units[i].offsetY;

				setHint(obtainText + getItemText(type, (gameState.slots[a]).resource), 10, 0xFFFF00);
				return true;
			}
			j++;
		}
		if (j == 42) {
			setHint(bagFullText, 10, 0xff0000);
		}
		return false;
	}

	/**
	 * Types 8 to 20 and 26 to 43 stack by count. Other types take one slot each and copy all of
	 * their stats.
	 */
	boolean isCollectable(int type) {
		if (type >= 8 && type <= 20 || type >= 26 && type <= 43) {
			return true;
		}
		return false;
	}

	void updateTarget(int i, int j) {

		if (actors[i].spriteId == 7) {
			// 朝向主角
			cellX = Math.abs(gameState.spawnX - actors[i].posY);
			cellY = Math.abs(gameState.spawnY - actors[i].posX);
			if (cellY > cellX) {
				if (gameState.spawnY < actors[i].posX) {
					actors[i].dirIndex = 0;
				} else {
					actors[i].dirIndex = 1;
				}
			} else {
				if (gameState.spawnX < actors[i].posY) {
					actors[i].dirIndex = 2;
				} else {
					actors[i].dirIndex = 3;
				}
			}
			return;
		}
		actors[i].facingDir = (byte) j;
		// moveType 4 takes the requested direction, 1 always faces 0, and 2 turns requests 0 and 1
		// into vertical facings. Any other type leaves facing unchanged.
		switch (actors[i].directionCount) {
			case 4 :
				actors[i].dirIndex = actors[i].facingDir;
				break;
			case 1 :
				actors[i].dirIndex = 0;
				break;
			case 2 :
				switch (j) {
					case 0 :
					case 1 :
						// Fleeing picks the vertical facing away from the hero. With posY < heroY
						// it takes 2, the direction toward lower Y.
						if (actors[i].fleeing) {
							if (actors[i].posY < gameState.spawnX) {
								actors[i].dirIndex = 2;
							} else {
								actors[i].dirIndex = 3;
							}
						} else {
							actors[i].dirIndex = (byte) (2 + randomInt(2));
						}
						break;
					default :
						actors[i].dirIndex = actors[i].facingDir;
						break;
				}
				break;
			default :
				break;
		}
	}

	void updateTriggers() {
		if (hasObjType[2]) {
			for (int i = 0; i < this.buffer[4]; i++) {
				// Markers only hurt while on screen and hurtCooldown is 0. The hero box is offset
				// by (-6, -10), with size 12 by 10.
				if (this.isOnScreen(this.markers[i][1] - this.gameState.cameraX, this.markers[i][2] - this.gameState.cameraY)
						&& hurtCooldown == 0
						&& this.intersects(this.markers[i][1], this.markers[i][2], 16, 16, this.gameState.spawnX - 6, this.gameState.spawnY - 10, 12, 10)) {
					attackPlayer(this.markers[i][3], -1);
				}
			}
		}
		if (buffer[5] > 0) {
			for (int i = 0; i < buffer[5]; i++) {
				if (isOnScreen(eventData[i][5], eventData[i][6])) {
					switch (eventData[i][0]) {
						case 1 :
							// Column 7 is the on/off timer and column 8 the contact countdown.
							// While the countdown lasts, each frame of hero contact decrements it,
							// clamped at 0. Once it reaches 0, column 7 drains by one per frame
							// instead.
							if (eventData[i][7] > 0) {	// onoff
								if (eventData[i][8] > 0) {	// countdown
									if (gameState.hitPending && intersects(gameState.spawnX + gameState.matrix[gameState.vals[gameState.phase]][0],
											gameState.spawnY + gameState.matrix[gameState.vals[gameState.phase]][1],
											gameState.matrix[gameState.vals[gameState.phase]][2], gameState.matrix[gameState.vals[gameState.phase]][3],
											eventData[i][1] - 8, eventData[i][2] - 16, eventData[i][3], eventData[i][4])) {
										if (eventData[i][9] != 1) {
											eventData[i][9] = 1;
											eventData[i][10] = 0;
										}
										eventData[i][8]--;
										if (eventData[i][8] <= 0) {
											eventData[i][8] = 0;
										}
									}
								} else {
									eventData[i][7]--;
								}
								// Column 9 flags a hit and column 10 counts frames, so the flag
								// clears after two frames.
								if (eventData[i][9] == 1) {
									eventData[i][10]++;
									if (eventData[i][10] > 1) {
										eventData[i][9] = 0;
										eventData[i][10] = 0;
									}
								}
							}
							break;
						case 2 :
							// Column 7 runs from a negative delay up to column 8. The player is
							// hurt only while it is 0 or 1, which is two frames per cycle.
							eventData[i][7]++;
							if (eventData[i][7] > eventData[i][8]) {
								eventData[i][8] = 3 + randomInt(7);
								eventData[i][7] = -(3 + randomInt(10));
							}
							if (eventData[i][7] == 0 || eventData[i][7] == 1) {
								if (this.intersects(eventData[i][1] - 8, eventData[i][2] - 8, 16, 16, this.gameState.spawnX - 6, this.gameState.spawnY - 10, 12,
										10)) {
									attackPlayer(eventData[i][9], -1);
								}
							}
							break;
						case 3 :
							if (eventData[i][7] > 0) {	// onoff
								if (eventData[i][8] > 0) {	// countdown
									// This acts only while the linked mainQuestState row still matches
									// columns 12 and 13. Completing the event changes that row, so
									// it does not fire again.
									if (mainQuestState[eventData[i][11]][0] == eventData[i][12] && mainQuestState[eventData[i][11]][1] == eventData[i][13]) {
										if (gameState.hitPending && intersects(gameState.spawnX + gameState.matrix[gameState.vals[gameState.phase]][0],
												gameState.spawnY + gameState.matrix[gameState.vals[gameState.phase]][1],
												gameState.matrix[gameState.vals[gameState.phase]][2], gameState.matrix[gameState.vals[gameState.phase]][3],
												eventData[i][1] - 8, eventData[i][2] - 16, eventData[i][3], eventData[i][4])) {
									
											// The HUD values are set only on the first contact
											// frame of a hit.
											if (eventData[i][9] != 1) {
												eventData[i][9] = 1;
												eventData[i][10] = 0;
												counter5 = 5;
												lastTargetKind = 3;
												lastTargetId = 0;
												hudValues[0] = eventData[i][8];
												hudValues[1] = eventData[i][14];
												colorIndex = 0;
											}
											eventData[i][8]--;
											if (eventData[i][8] <= 0) {
												switch (eventData[i][12]) {
													case 6 :
													case 5 :
													case 4 :
														messages = new String[] { TEXTS[56], labels6[3] + TEXTS[57] };
														alertShown = true;
														dialogOpen = true;
														mainQuestState[eventData[i][11]][1] = 3;
														activateSkill(eventData[i][11]);
														break;
													case 11 :
														// Requires stageIndex to be at least 7 and within
														// questFlags. The event completes only when four stages
														// have been recorded.
														questFlags[gameState.levelId - 7] = 1;
														frameCount = countNonZero(questFlags, questFlags.length);
														if (frameCount == 4) {
															messages = new String[] { TEXTS[56], labels6[3] + TEXTS[60] };
															mainQuestState[eventData[i][11]][1] = 3;
															activateSkill(eventData[i][11]);
														} else {
															messages = new String[] { labels6[3] + TEXTS[57], frameCount + "/4" };
														}
														
														alertShown = true;
														dialogOpen = true;
														break;
												}
												eventData[i][8] = 0;
											}
										}
									}
								} else {
									eventData[i][7]--;
									startShake(5, 15,randomInt(3));
									if (eventData[i][7] == 0) {
										labels6[3] = null;
										System.gc();
									}
								}
								if (eventData[i][9] == 1) {
									eventData[i][10]++;
									if (eventData[i][10] > 1) {
										eventData[i][9] = 0;
										eventData[i][10] = 0;
									}
								}
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Counts only the first len entries, so len must not exceed data.length.
	 */
	int countNonZero(byte[] data, int len) {
		int count = 0;
		for (int i = 0; i < len; i++) {
			if(data[i] != 0) {
				count++;
			}
		}
		return count;
	}
}
