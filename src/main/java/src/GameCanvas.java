import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	Battle gameState;
	LevelState[] actors;
	Effect[] objects;
	Unit[] units;
	Animation player;
	static final short LEFT_LIMIT = -6;
	static final byte KIND_INN = 4;
	static final byte MODE_SHOP = 6;
	static final byte SPACING = 10;
	int screenWidth;
	int screenHeight;
	int halfWidth;

	int panelWidth;
	int viewBottom;

	int viewCenterY;

	int animFrame3;

	static final byte ONE = 1;
	int actorIndex;

	byte[][] mapData;

	byte[][] mainQuestState;

	byte[][] subQuestState;

	short[][] statGrowth;
	short[][] skillCosts;

	byte[][] classStats;
	byte[][] weaponStats;
	byte[][] byteGrid;

	int phaseTick;
	int actionTimer;
	int tick;

	byte hitFlag;

	Image[] iconImages3;
	byte bgmTrack;

	Image background2;
	String message;

	byte flag;

	byte cursorByte;

	int animIndex;

	Image[] frames;

	int cursorX2;
	int cursorY;

	int objectCount;

	int activeProjectiles2;

	Image[] icons2;
	Image[] effectIconsB;
	Image[] effectIconsC;

	String[][] itemData;
	String[][] helpTexts;

	String[] extraNames;
	byte[] effectTableA;
	byte[] effectTableB;
	byte[] effectTableC;
	byte[] effectTableD;
	byte[] effectTableE;
	byte[] effectTableF;
	byte[] effectTableG;

	boolean animating;

	Image shadowImage;

	int mapWidth;

	int mapHeight;
	byte[] attackTypes;

	int selectedIndex;

	int[][] abilityGrid;

	int cooldown;

	int frame;

	byte[] battleData;

	boolean needsRedraw;

	Image[][] effectFrames;

	Image[] effectSprites;

	boolean gameOver;

	boolean bossMode;

	/**
	 * Keeps the cursor 6 pixels inside the map, then clamps the view offset to [0, mapWidth -
	 * screenWidth] horizontally and [0, mapHeight - viewBottom] vertically. Tiles are 16 pixels, so x
	 * 37 is tile 2.
	 */
	void centerCamera() {
		if (cursorX2 <= 0)
			cursorX2 = 6;
		else if (cursorX2 >= mapWidth)
			cursorX2 = mapWidth - 6;
		if (cursorY <= 0)
			cursorY = 6;
		else if (cursorY >= mapHeight)
			cursorY = mapHeight - 6;
		gameState.offsetX = cursorX2 - halfWidth;
		gameState.offsetY = cursorY - viewCenterY;
		if (gameState.offsetX <= 0)
			gameState.offsetX = 0;
		else if (gameState.offsetX + screenWidth >= mapWidth)
			gameState.offsetX = mapWidth - screenWidth;
		if (gameState.offsetY <= 0)
			gameState.offsetY = 0;
		else if (gameState.offsetY + viewBottom >= mapHeight)
			gameState.offsetY = mapHeight - viewBottom;
		gameState.tileX = gameState.spawnX >> 4;
		gameState.tileY = gameState.spawnY >> 4;
		gameState.screenX = gameState.spawnX - gameState.offsetX;
		gameState.screenY = gameState.spawnY - gameState.offsetY;
	}

	void updateCamera() {
		if (gameState.spawnX <= 0)
			gameState.spawnX = 6;
		else if (gameState.spawnX >= mapWidth)
			gameState.spawnX = mapWidth - 6;
		if (gameState.spawnY <= 0)
			gameState.spawnY = 6;
		else if (gameState.spawnY >= mapHeight)
			gameState.spawnY = mapHeight - 6;
		gameState.cameraX = gameState.spawnX - halfWidth;
		gameState.cameraY = gameState.spawnY - viewCenterY;
		// While the camera can scroll, the actor is drawn at the fixed centre. At a map edge the
		// camera stops and the actor's drawn position comes from its real offset.
		if (gameState.cameraX <= 0) {
			gameState.cameraX = 0;
			gameState.screenX = gameState.spawnX;
		} else if (gameState.cameraX + screenWidth >= mapWidth) {
			gameState.cameraX = mapWidth - screenWidth;
			gameState.screenX = gameState.spawnX - gameState.cameraX;
		} else
			gameState.screenX = halfWidth;
		if (gameState.cameraY <= 0) {
			gameState.cameraY = 0;
			gameState.screenY = gameState.spawnY;
		} else if (gameState.cameraY + viewBottom >= mapHeight) {
			gameState.cameraY = mapHeight - viewBottom;
			gameState.screenY = gameState.spawnY - gameState.cameraY;
		} else
			gameState.screenY = viewCenterY;
		gameState.tileX = gameState.spawnX >> 4;
		gameState.tileY = gameState.spawnY >> 4;
		// Copies the camera into offsetX/Y, which every draw and hit routine subtracts from world
		// positions.
		gameState.offsetX = gameState.cameraX;
		gameState.offsetY = gameState.cameraY;
	}

	void updateProjectiles() {
		activeProjectiles2 = 0;
		for (int i = 0; i < objectCount; i++) {
			if (objects[i].active) {
				activeProjectiles2++;
				objects[i].frame++;
				if (objects[i].frame >= objects[i].frameCount)
					objects[i].frame = 0;
				objects[i].advance();
				objects[i].screenX = objects[i].x - gameState.offsetX;
				objects[i].screenY = objects[i].y - gameState.offsetY;
				// Projectile w and h are half-extents, so its box is doubled around the centre.
				// The player box below is 12x28 with its bottom at gameState.y, the feet.
				if (gameState.active
						&& intersects(objects[i].x - objects[i].width, objects[i].y - objects[i].height, objects[i].width << 1,
								objects[i].height << 1, player.posX - player.width, player.posY - player.height,
								player.width * 2, player.height)) {
					attackTarget(objects[i].power);

					// Every way a projectile leaves play gives one unit of ammo back to its owner
					// and lowers the active count, so the owner's ammo stays in step with its live
					// shots.
					actors[objects[i].owner].ammo++;

					objects[i].reset();
					activeProjectiles2--;
				} else if (intersects(objects[i].x - objects[i].width, objects[i].y - objects[i].height, objects[i].width << 1,
						objects[i].height << 1, gameState.spawnX - 6, gameState.spawnY - 28, 12, 28)) {
					actorIndex = objects[i].owner;
					attackPlayer(objects[i].power, actors[actorIndex].spriteSet);

					actors[actorIndex].ammo++;

					objects[i].reset();
					activeProjectiles2--;
				} else if (!isOnScreen(objects[i].screenX, objects[i].screenY)) {
					actors[objects[i].owner].ammo++;

					objects[i].reset();
					activeProjectiles2--;
				}
			}
		}
	}

	void attackPlayer(int i, int i1) {
		if (gameState.armor < randomInt(101) && !animating) {
			int i2 = 0;
			gameState.strikeActive = true;
			int i3 = i - gameState.hitBonus;

			if (gameState.level == 0 && gameState.rowGrid[2][3] > 0) {
				i3 -= i3 * gameState.rowGrid[2][3] * weaponStats[2][2] / 100;
			}

			if (gameState.level == 0 && gameState.subState == 3) {
				i3 -= i3 * (gameState.tiers[2][3] * statGrowth[2][3]) / 100;
			}

			if (i3 <= 0) {
				i3 = 3;
			}

			// Damage is attack minus defense, cut by percentage reductions. The result is raised
			// to 3 if it falls to zero or below, then 0..4 is added at random. Example: 20 attack,
			// 8 defense, skill 2, rate 10 gives 12 - 240/100 = 10 before the random part.
			int i4 = i3 + randomInt(5);

			// During cooldown the hit still counts and plays its animation, but deals no damage.
			if (cooldown > 0) {
				i4 = 0;
			}

			gameState.energy -= i4;

			hitFlag = 1;
			if (gameState.energy < 0) {
				gameState.energy = 0;
				gameState.deathTimer = 5;
				gameState.defeated = true;
			}

			// The status chance falls by 2 points per skill level, for example 15% at level 0 and
			// 9% at level 3. attackTypes 1..3 pick timers 0..2, and 4 picks one of the three at
			// random.
			if (i1 != -1 && attackTypes[i1] > 0 && randomInt(100) < 15 - (gameState.rowGrid[1][3] << 1)) {
				if (attackTypes[i1] == 4) {
					gameState.groupState[randomInt(3)] = 25;
				} else {
					gameState.groupState[attackTypes[i1] - 1] = 25;
				}
				resetStatusOffsets();
			}
			gameState.popupTimer = 5;
			gameState.popupValue = i4;
			playSound(4);
		} else {
			gameState.ghostTimer = 5;
		}
	}

	/**
	 * Spreads the icons of active status effects horizontally: two active get -5 and +5, three get
	 * -5, 0 and +5, and fewer than two are centred.
	 */
	void resetStatusOffsets() {
		int i = 0;
		int i1 = 0;
		int[] is = new int[3];
		for (int i2 = 0; i2 < 3; i2++) {
			if (gameState.groupState[i2] > 0) {
				i1++;
				is[i] = i2;
				i++;
			}
		}
		switch (i1) {
		case 0:
		case 1:
			for (int i2 = 0; i2 < 3; i2++) {
				gameState.groupLevel[i2] = 0;
			}
			break;
		case 2:
			gameState.groupLevel[is[0]] = -5;
			gameState.groupLevel[is[1]] = 5;
			break;
		case 3:
			for (int i2 = 0; i2 < 3; i2++) {
				gameState.groupLevel[i2] = (byte) (-5 + i2 * 5);
			}
			break;
		}
	}

	void attackTarget(int i) {
		if (gameState.armor < randomInt(101)) {
			int i1 = 0;
			player.blinking = true;
			int i2 = i - player.attackRange;

			if (gameState.tierBase[2][3] > 0) {
				i2 -= i2 * classStats[2][2] * gameState.tierBase[2][3] / 100;
			}

			if (i2 <= 0) {
				i2 = 3;
			}

			int i3 = i2 + randomInt(5);

			player.hp -= i3;
			playSound(4);
			player.damageTimer = 5;
			player.damageValue = i3;
			// The player is cleared before startFight(false) runs, so nothing after this point may
			// read player or frames.
			if (player.hp <= 0) {
				player.hp = 0;
				player.reset();
				player = null;
				frames = null;
				startFight(false);
			}
		} else {
			player.status = 5;
		}
	}

	/**
	 * Frees a unit that overlaps a monster by trying 16-pixel nudges from its start cell: up, then
	 * down, then left, then right. Y is not reset between the vertical and horizontal tries, so
	 * the horizontal tries sit one cell below the start. If every try fails, the unit stays at
	 * (startX+16, startY+16).
	 */
	void tryUnitMove(int i) {
		if (collidesMonster(i)) {
			actors[i].posY -= 16;
			if (checkCollision(0, actors[i].posX, actors[i].posY) || collidesMonster(i)) {

				actors[i].posY = actors[i].startY;
				actors[i].posY += 16;
				if (checkCollision(0, actors[i].posX, actors[i].posY) || collidesMonster(i)) {

					actors[i].posX -= 16;
					if (checkCollision(0, actors[i].posX, actors[i].posY) || collidesMonster(i)) {

						actors[i].posX = actors[i].startX;
						actors[i].posX += 16;
						if (checkCollision(0, actors[i].posX, actors[i].posY) || collidesMonster(i)) {

						}
					}
				}
			}
		}
	}

	void updateUnit(int i) {
		if (gameOver) {
			return;
		}
		switch (actors[i].state) {
		// Waiting to respawn: with count at zero the timer just restarts. Otherwise the unit
		// returns to its start, is nudged clear of monsters and blinks in state 6.
		case 5:
			actors[i].timer++;
			if (actors[i].timer >= actors[i].duration) {
				if (actors[i].count <= 0) {
					actors[i].timer = 0;
				} else {
					actors[i].duration = actors[i].maxTimer;
					actors[i].timer = 0;
					actors[i].resetState();

					actors[i].posX = actors[i].startX;
					actors[i].posY = actors[i].startY;
					tryUnitMove(i);
					actors[i].scrollOffsetX = actors[i].posX - gameState.offsetX;
					actors[i].scrollOffsetY = actors[i].posY - gameState.offsetY;
					actors[i].facingDir = (byte) randomInt(4);
					setUnitState(i);
					actors[i].animFrame = 0;
					actors[i].state = 6;
				}
			}
			break;
		case 6:
			if (animFrame3 == 0) {
				actors[i].active = false;
			} else if (isOnScreen(actors[i].posX - gameState.offsetX, actors[i].posY - gameState.offsetY)) {
				actors[i].active = true;
			}
			// After eight blinking ticks the unit is forced visible and begins acting in state 9.
			actors[i].counter++;
			if (actors[i].counter > 7) {
				actors[i].counter = 0;
				actors[i].active = true;
				actors[i].action = 0;
				actors[i].actionTimer = 0;
				actors[i].state = 9;
			}
			actors[i].scrollOffsetX = actors[i].posX - gameState.offsetX;
			actors[i].scrollOffsetY = actors[i].posY - gameState.offsetY;
			break;
		// Knockback: step is incremented before it is used, so the moves run at steps 1..7 and
		// push 14, 13, ..., 8 pixels (77 in all) along facing. Facing 0 and 2 move toward negative
		// Y and X, and 1 and 3 toward positive. The step value also indexes the eight-entry bs
		// table.
		case 7:
			actors[i].animFrame++;
			if (actors[i].animFrame >= actors[i].frameLength) {
				actors[i].animFrame = 0;
			}
			actors[i].actionTimer++;
			if (actors[i].actionTimer > 7) {
				actors[i].phaseCount = actors[i].initialPhase;
				if (actors[i].supplyGlow <= 0) {
					actors[i].supplyGlow = 0;
					removeUnit(i);
					actors[i].state = 8;
				} else {
					setUnitState(i);
					actors[i].animFrame = 0;
					actors[i].state = 9;

					actors[i].action = 0;
					actors[i].actionTimer = 0;
				}
			} else {
				switch (actors[i].lastFacing) {
				case 0:
					moveMonsterY(i, -(15 - actors[i].actionTimer));
					break;
				case 1:
					moveMonsterY(i, 15 - actors[i].actionTimer);
					break;
				case 2:
					moveMonsterX(i, -(15 - actors[i].actionTimer));
					break;
				case 3:
					moveMonsterX(i, 15 - actors[i].actionTimer);
					break;
				}
				byte[] bs = {0, 20, 15, 0, 10, 0, 5, 0};
				actors[i].phaseCount = bs[actors[i].actionTimer];
			}
			actors[i].scrollOffsetX = actors[i].posX - gameState.offsetX;
			actors[i].scrollOffsetY = actors[i].posY - gameState.offsetY;
			break;
		case 8:
			actors[i].anim++;
			actors[i].animFrame++;
			if (actors[i].animFrame > actors[i].frameLength - 1) {
				actors[i].animFrame = 0;
			}
			if (animFrame3 == 0) {
				actors[i].active = true;
			} else {
				actors[i].active = false;
			}
			// The death flash lasts six ticks. Then the drop spawns, one life is used and the unit
			// waits in state 5.
			if (actors[i].anim > 5) {
				spawnDrop(i);
				actors[i].anim = 0;
				actors[i].count--;
				actors[i].active = false;
				actors[i].state = 5;
			}
			actors[i].scrollOffsetX = actors[i].posX - gameState.offsetX;
			actors[i].scrollOffsetY = actors[i].posY - gameState.offsetY;
			break;
		case 9:
			updateEnemy(i);
			break;
		case 10:
			if (actors[i].action == 2) {
				// The frame indexes the movement tables before it is incremented, so each table
				// needs frameCount entries.
				actors[i].posX += actors[i].entityLayer[actors[i].animFrame];
				actors[i].posY += actors[i].entityBackup[actors[i].animFrame];
			}
			if (isOnScreen(actors[i].posX - gameState.offsetX, actors[i].posY - gameState.offsetY)) {
				actors[i].active = true;
			} else {
				actors[i].active = false;
			}
			if (actors[i].action == 2) {
				checkEnemyAttack(i, actors[i].animFrame);
			}
			actors[i].animFrame++;
			if (actors[i].gameMode == actors[i].animFrame) {
				startShake(actors[i].modeTimer, actors[i].modeStep, actors[i].modeParam);
				resetSlot(i);
			}

			switch (actors[i].activeIndex) {
			case 1:
				if (actors[i].selectedCommand == actors[i].animFrame) {
					actors[i].activeIndex = 0;
					actors[i].posX = gameState.spawnX;
					actors[i].posY = gameState.spawnY - 16;
				}
				break;
			case 2:
				if (actors[i].selectedCommand == actors[i].animFrame) {
					actors[i].activeIndex = 0;
					actors[i].posX = player.posX + randomSigned(16);
					actors[i].posY = player.posY + randomSigned(16);
				}
				break;
			}
			if (actors[i].animFrame >= actors[i].frameLength) {
				if (actors[i].action == 2) {
					actors[i].action = 0;
					actors[i].actionTimer = 0;
					actors[i].rangeShown = false;
					setUnitState(i);
				}

				actors[i].animFrame = 0;
				actors[i].state = 9;
			}
			actors[i].scrollOffsetX = actors[i].posX - gameState.offsetX;
			actors[i].scrollOffsetY = actors[i].posY - gameState.offsetY;
			break;
		}
	}

	void drawItemIcon(int i, int i1, int i2, int i3, Graphics graphics) {
		if (i3 < 0) {
			return;
		}
		int i4 = 0;
		// Icons sit in sheets of 18-pixel cells. The clip exposes one cell, and the sheet is
		// shifted left by column*18. Anchor 20 is TOP|LEFT. Example: kind 23 is column 2 of
		// effectIconsC[1].
		graphics.setClip(i2, i3, 18, 18);
		if (i >= 0 && i <= 6) {
			if (i1 <= 7) {
				graphics.drawImage(icons2[i1], i2 - i * 18, i3, 20);
			} else {
				graphics.drawImage(effectIconsB[i1 - 8], i2 - i * 18, i3, 20);
			}
		} else if (i >= 7 && i <= 20) {
			graphics.drawImage(effectIconsC[0], i2 - (i - 7) * 18, i3, 20);
		} else if (i >= 21 && i <= 28) {
			graphics.drawImage(effectIconsC[1], i2 - (i - 21) * 18, i3, 20);
		} else if (i >= 29 && i <= 35) {
			graphics.drawImage(effectIconsC[2], i2 - (i - 29) * 18, i3, 20);
		} else if (i >= 36 && i <= 43) {
			graphics.drawImage(effectIconsC[3], i2 - (i - 36) * 18, i3, 20);
		}
		// Restores the full-screen clip so later drawing is not confined to the icon cell.
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Kinds 0..3 read itemData and 4..6 read helpTexts. Kind 7 prefixes the count i1, 21..25 add a
	 * suffix chosen by i1, and any other kind reads extraNames[i - 7].
	 */
	String getItemText(int i, int i1) {
		if (i >= 0 && i <= 3) {
			return itemData[i][i1];
		}
		if (i >= 4 && i <= 6) {
			return helpTexts[i - 4][i1];
		}
		if (i == 7) {
			return new StringBuffer().append(i1).append(extraNames[i - 7]).toString();
		}
		if (i >= 21 && i <= 25) {
			if (i1 == 0) {
				return new StringBuffer().append(extraNames[i - 7]).append(TEXTS[50]).toString();
			}
			if (i1 == 1) {
				return new StringBuffer().append(extraNames[i - 7]).append(TEXTS[51]).toString();
			}
			return new StringBuffer().append(extraNames[i - 7]).append(TEXTS[52]).toString();
		}
		return extraNames[i - 7];
	}

	void drawEffect2(int i, Graphics graphics) {
		// Blinking: up to age 10, even ages are skipped; from 11 to 21, every third age is
		// skipped; older effects are always drawn. needsRedraw forces a draw every time.
		if (!needsRedraw) {
			if (units[i].lifetime <= SPACING) {
				if (units[i].lifetime % 2 == 0) {
					return;
				}
			} else if (units[i].lifetime <= 21) {
				if (units[i].lifetime % 3 == 0) {
					return;
				}
			}
		}
		// Anchor 33 is HCENTER|BOTTOM, which puts the shadow under the icon.
		graphics.drawImage(shadowImage, units[i].pathNode + 6, units[i].exitNode + 13, 33);
		drawItemIcon(units[i].areaX, units[i].resource, units[i].pathNode, units[i].exitNode - battleData[units[i].areaType], graphics);
	}

	void setupEffectKind(int i, int i1) {
		int i2 = 0;
		int i3 = 0;
		switch (actors[i].spriteId) {
		case 12:
			units[i1].areaX = 3;
			units[i1].resource = 1;
			units[i1].itemIndex = effectTableC[units[i1].resource];
			units[i1].mode = 0;
			i3 = 2;
			break;
		case 13:
			units[i1].areaX = 0;
			units[i1].resource = 8;
			units[i1].itemIndex = 16;
			units[i1].mode = 1;
			i3 = 1;
			break;
		case 14:
			units[i1].areaX = 1;
			units[i1].resource = 3;
			units[i1].itemIndex = effectTableB[units[i1].resource];
			units[i1].mode = 0;
			i3 = 4;
			break;
		case 15:
			units[i1].areaX = 0;
			units[i1].resource = 3;
			units[i1].itemIndex = effectTableA[units[i1].resource];
			units[i1].mode = 0;
			i3 = 0;
			break;
		case 16:
			units[i1].areaX = 1;
			units[i1].resource = 10;
			units[i1].itemIndex = 58;
			units[i1].mode = 1;
			i3 = 0;
			break;
		case 17:
			units[i1].areaX = 1;
			units[i1].resource = 11;
			units[i1].itemIndex = 80;
			units[i1].mode = 1;
			i3 = 4;
			break;
		case 18:
			units[i1].areaX = 0;
			units[i1].resource = 12;
			units[i1].itemIndex = 90;
			units[i1].mode = 2;
			i3 = 2;
			break;
		}
		// Level is always state+1. The state also picks a multiplier of 10, 12 or 14, which
		// becomes x1.0, x1.2 or x1.4 in computeEffectStats.
		units[i1].regionIndex = (byte) (units[i1].mode + 1);
		switch (units[i1].mode) {
		case 0:
			i2 = SPACING;
			break;
		case 1:
			i2 = 12;
			break;
		case 2:
			i2 = 14;
			break;
		}
		switch (units[i1].areaX) {
		case 0:
			computeEffectStats(units, i1, i2, effectTableD);
			break;
		case 1:
			computeEffectStats(units, i1, i2, effectTableE);
			break;
		case 2:
			computeEffectStats(units, i1, i2, effectTableF);
			break;
		case 3:
			computeEffectStats(units, i1, i2, effectTableG);
			break;
		}
		setUnitOffsets(units, i1, i3, bonusRange(units[i1].mode, units[i1].itemIndex));
	}

	boolean trySpecialEffect(int i, int i1) {
		// Category 2 actors always drop their fixed item. Other actors drop here only if the
		// random roll passes and the area is not 8.
		if (actors[i].spriteSet == 2) {
			setupEffectKind(i, i1);
			return true;
		}
		if (randomInt(101) > 31 || gameState.focusIndex == 8) {
			return false;
		}
		switch (gameState.focusIndex) {
		case 2:
			if ((gameState.scenePhase == 5 || gameState.scenePhase == 7) && actors[i].spriteId == 1 && mainQuestState[0][0] == 2
					&& mainQuestState[0][1] == 2) {
				units[i1].areaX = 37;
				return true;
			}
			break;
		case 3:
			if (actors[i].spriteId == 3) {
				if (subQuestState[2][0] == 0 && subQuestState[2][1] == 2) {
					units[i1].areaX = 36;
					return true;
				}
			} else if (actors[i].spriteId == 8 && subQuestState[8][0] == 2 && subQuestState[8][1] == 2) {
				units[i1].areaX = 41;
				return true;
			}
			break;
		case 4:
			if ((gameState.scenePhase == 6 || gameState.scenePhase == 7) && actors[i].spriteId == 0 && subQuestState[4][0] == 1
					&& subQuestState[4][1] == 2) {
				units[i1].areaX = 39;
				return true;
			}
			break;
		default:
			break;
		case 6:
			if (actors[i].spriteId == 6 && subQuestState[6][0] == 0 && subQuestState[6][1] == 2) {
				units[i1].areaX = 38;
				return true;
			} else if (actors[i].spriteId == 2 && subQuestState[6][0] == 1 && subQuestState[6][1] == 2) {
				units[i1].areaX = 43;
				return true;
			}
			break;
		case 7:
			if (actors[i].spriteId == 10 && subQuestState[7][0] == 1 && subQuestState[7][1] == 2) {
				units[i1].areaX = 40;
				return true;
			} else if (actors[i].spriteId == 7
					&& (gameState.scenePhase == 3 || gameState.scenePhase == 4 || gameState.scenePhase == 5 || gameState.scenePhase == 6)
					&& subQuestState[7][0] == 2 && subQuestState[7][1] == 2) {
				units[i1].areaX = 42;
				return true;
			}
			break;
		}
		return false;
	}

	boolean spawnEffectAt(int i, int i1, int i2) {
		boolean z = false;
		for (int i3 = 0; i3 < 4; i3++) {
			// Takes the first of four entries within eight levels below the actor's level
			// (inclusive). Its column picks frame 8..11.
			if (byteGrid[i2][i3] >= actors[i1].level - 8 && byteGrid[i2][i3] <= actors[i1].level) {
				units[i].itemIndex = byteGrid[i2][i3];
				units[i].resource = (byte) (8 + i3);
				units[i].mode = 1;
				units[i].regionIndex = 2;
				switch (i2) {
				case 0:
					computeEffectStats(units, i, 12, effectTableD);
					break;
				case 1:
					computeEffectStats(units, i, 12, effectTableE);
					break;
				case 2:
					computeEffectStats(units, i, 12, effectTableF);
					break;
				case 3:
					computeEffectStats(units, i, 12, effectTableG);
					break;
				}
				rollBonus(i, 100);
				z = true;
				int i4 = 100;
				break;
			}
		}
		return z;
	}

	boolean pickEffectFrame(int i, int i1, byte[] bs) {
		boolean z = false;
		for (int i2 = 0; i2 < 8; i2++) {
			// Same level window as spawnEffectAt, over eight entries. The first match wins.
			if (bs[i2] >= actors[i1].level - 8 && bs[i2] <= actors[i1].level) {
				units[i].resource = (byte) i2;
				units[i].itemIndex = bs[i2];
				z = true;
				int i3 = 100;
				break;
			}
		}
		return z;
	}

	/**
	 * Scales a unit's power and duration from its value and a six-entry table: [0]/[1] is a ratio
	 * on value (so [1] must be nonzero), [2] is added, and the sum is scaled by i1/10. [3], [4]
	 * and [5] weight (value/6) cubed, value and a constant. Example: value 30, table
	 * {3,2,5,1,4,20}, i1 12 gives power (45+5)*12/10 = 60 and duration 125+120+20 = 265.
	 */
	void computeEffectStats(Unit[] lds, int i, int i1, byte[] bs) {
		int i2 = lds[i].itemIndex / 6;
		lds[i].steps = (lds[i].itemIndex * bs[0] / bs[1] + bs[2]) * i1 / 10;
		lds[i].maxSteps = i2 * i2 * i2 * bs[3] + lds[i].itemIndex * bs[4] + bs[5];
	}

	/**
	 * Tiers 0..2 only. Any other tier leaves the unit unchanged.
	 */
	void initEffectTypeA(Unit[] lds, int i, int i1) {
		switch (i1) {
		case 0:
			lds[i].areaX = 8;
			lds[i].steps = 200;
			lds[i].maxSteps = 50;
			break;
		case 1:
			lds[i].areaX = 9;
			lds[i].steps = 600;
			lds[i].maxSteps = 180;
			break;
		case 2:
			lds[i].areaX = 10;
			lds[i].steps = 1200;
			lds[i].maxSteps = 400;
			break;
		}
	}

	void initEffectTypeB(Unit[] lds, int i, int i1) {
		switch (i1) {
		case 0:
			lds[i].areaX = 11;
			lds[i].steps = 100;
			lds[i].maxSteps = 80;
			break;
		case 1:
			lds[i].areaX = 12;
			lds[i].steps = 300;
			lds[i].maxSteps = 250;
			break;
		case 2:
			lds[i].areaX = 13;
			lds[i].steps = 600;
			lds[i].maxSteps = 600;
			break;
		}
	}

}
