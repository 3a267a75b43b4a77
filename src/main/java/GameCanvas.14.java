import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	Battle gameState;
	static final short KEY_SOFT_RIGHT = -7;
	static final byte STEP_OFFERED = 1;
	static final byte STEP_REPORTED = 4;
	static final byte STEP_FINAL = 6;
	int workValue;
	int animFrame3;
	int subState2;
	int nextState2;
	static final byte STEP_NONE = 0;
	int eventIndex;
	String[] textBuffer;
	// per quest: [0] = stage, [1] = status, [2] = progress
	byte[][] mainQuestState;
	// per event: [0] = stage, [1] = status
	byte[][] subQuestState;
	int keyCode;
	int auxIndex;
	byte viewMode;
	byte pendingScene;
	byte[] questFlags;
	Image[] images;
	String[] labels;
	boolean inShop;
	byte shopType;
	byte shopCategory;
	boolean redrawFlag;
	Image backImage;
	String[] lines;
	int choiceIndex2;
	int blinkCount;
	byte returnState;
	String[] messages;
	byte direction;
	int scriptId;
	boolean hasEffect;
	boolean animating2;
	int currentSlot;
	int selectedItem;
	byte cutsceneStep;
	Image frameImage;
	byte eventType;
	byte eventArg;
	int[][] blockTable;
	boolean loaded;
	int resultCode;
	byte sceneId;
	byte sceneStep;
	String[] choiceTexts;
	boolean choiceOpen;
	boolean choiceFromEvent;
	// the shop panel: goods on the buy page, tab, page kind, popup and training prices
	Unit[] backgroundSprites;
	byte itemCount3;
	Image[] iconImages;
	Image[] iconImages3;
	String[] labels5;
	byte cursor;
	byte cursorMax;
	byte panelKind;
	byte cursor3;
	byte subState;
	int price;
	int cost;
	boolean exitRequested;
	String message;
	int amount;
	int fee;
	boolean alertShown;
	byte[] effectTableA;
	byte[] effectTableB;
	byte[] type2Levels;
	byte[] effectTableC;
	byte[] effectTableD;
	byte[] effectTableE;
	byte[] effectTableF;
	byte[] effectTableG;

	/**
	 * One pass of input and event logic. Dialog keys are checked first, then menu keys. After that
	 * the shop is updated if one is open; otherwise the current event advances, but only with no
	 * dialog or menu open and nextState2 not 18.
	 */
	void processEvent() {
		if (animating2) {
			switch (keyCode) {
				// 53 is Canvas.KEY_NUM5; both codes advance the dialog.
				case -5:
				case 53:
					advanceAnimation();
					break;
				// 35 is Canvas.KEY_POUND, which closes the dialog at once.
				case 35:
					resetAnimation();
					animating2 = false;
					break;
				default:
					break;
			}
		} else if (hasEffect) {
			switch (keyCode) {
				// -7 matches KEY_SOFT_RIGHT; the menu closes without a choice.
				case -7:
					hasEffect = false;
					lines = null;
					nextState2 = 10;
					break;
				case -5:
				case 53:
					switch (selectedItem) {
						case 15:
							switch (choiceIndex2) {
								case 0:
									eventIndex = mapIndex(selectedItem);
									// Status 3 is raised to 4 before the text is shown, so the
									// text uses status 4. The event step further down then sees 4
									// and can call advanceCellState once the dialog has closed.
									if (subQuestState[eventIndex][1] == 3) {
										subQuestState[eventIndex][1]++;
									}
									loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									animating2 = true;
									break;
								case 1:
									shopType = 4;
									shopCategory = 4;
									openShop();
									inShop = true;
									// Clears the confirm press before updateShop runs further down
									// in this same call.
									keyCode = -1;
									break;
								case 2:
									// Choosing leave sets nextState2 to 10. The event step below
									// checks for 10 and then skips assignNpcSlot and
									// advanceCellState on this visit.
									nextState2 = 10;
									break;
								default:
									break;
							}
							break;
						case 16:
						// Only event 22 keeps quest state in subQuestState; event 16 always gets its
						// text with stage and status 0.
						case 22:
							switch (choiceIndex2) {
								case 0:
									if (selectedItem == 22) {
										eventIndex = mapIndex(selectedItem);
										if (subQuestState[eventIndex][1] == 3) {
											subQuestState[eventIndex][1]++;
										}
										loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									} else {
										loadScriptData(selectedItem, 0, 0, 0, 2);
									}
									animating2 = true;
									break;
								case 1:
									shopType = 3;
									shopCategory = 3;
									openShop();
									inShop = true;
									keyCode = -1;
									break;
								case 2:
									nextState2 = 10;
									break;
								default:
									break;
							}
							break;
						case 17:
						case 23:
							switch (choiceIndex2) {
								case 0:
									if (selectedItem == 17) {
										eventIndex = mapIndex(selectedItem);
										if (subQuestState[eventIndex][1] == 3) {
											subQuestState[eventIndex][1]++;
										}
										loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									} else {
										loadScriptData(selectedItem, 0, 0, 0, 2);
									}
									animating2 = true;
									break;
								case 1:
									shopType = 1;
									shopCategory = 1;
									openShop();
									inShop = true;
									keyCode = -1;
									break;
								case 2:
									nextState2 = 10;
									break;
								default:
									break;
							}
							break;
						case 18:
						case 24:
						case 26:
							switch (choiceIndex2) {
								case 0:
									if (selectedItem == 18) {
										eventIndex = mapIndex(selectedItem);
										if (subQuestState[eventIndex][1] == 3) {
											subQuestState[eventIndex][1]++;
										}
										loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									} else {
										loadScriptData(selectedItem, 0, 0, 0, 2);
									}
									animating2 = true;
									break;
								case 1:
									shopType = 1;
									shopCategory = 1;
									openShop();
									inShop = true;
									keyCode = -1;
									break;
								case 2:
									nextState2 = 10;
									break;
								default:
									break;
							}
							break;
						case 19:
						case 25:
						case 27:
							switch (choiceIndex2) {
								case 0:
									if (selectedItem == 25) {
										eventIndex = mapIndex(selectedItem);
										if (subQuestState[eventIndex][1] == 3) {
											subQuestState[eventIndex][1]++;
										}
										loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									} else {
										loadScriptData(selectedItem, 0, 0, 0, 2);
									}
									animating2 = true;
									break;
								case 1:
									shopType = 1;
									shopCategory = 1;
									openShop();
									inShop = true;
									keyCode = -1;
									break;
								case 2:
									nextState2 = 10;
									break;
								default:
									break;
							}
							break;
						case 28:
						case 31:
						case 32:
							switch (choiceIndex2) {
								case 0:
									if (selectedItem == 32) {
										eventIndex = mapIndex(selectedItem);
										if (subQuestState[eventIndex][1] == 3) {
											subQuestState[eventIndex][1]++;
										}
										loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									} else {
										// Events 28 and 31, and 32 on this path, all show event
										// 28's text.
										loadScriptData(28, 0, 0, 0, 2);
									}
									animating2 = true;
									break;
								case 1:
									// nextState2 18 stops the event step below from running.
									// returnState is set with it: 17 here, 19 for event 35.
									nextState2 = 18;
									returnState = 17;
									break;
								case 2:
									if (selectedItem == 28) {
										// Events 28, 31 and 32 map to trader types 0, 1 and 2.
										gameState.currentMode = 0;
									} else if (selectedItem == 31) {
										gameState.currentMode = 1;
									} else if (selectedItem == 32) {
										gameState.currentMode = 2;
									}
									textBuffer = new String[2];
									loadStringData("etc", 5, 2, textBuffer, 0);
									// The two loaded strings are copied out so the shared buffer
									// can be dropped straight away.
									choiceTexts = new String[]{textBuffer[0], textBuffer[1]};
									textBuffer = null;
									choiceOpen = true;
									break;
								case 3:
									nextState2 = 10;
									break;
								default:
									break;
							}
							break;
						case 35:
							switch (choiceIndex2) {
								case 0:
									eventIndex = mapIndex(selectedItem);
									if (subQuestState[eventIndex][1] == 3) {
										subQuestState[eventIndex][1]++;
									}
									loadScriptData(selectedItem, 0, subQuestState[eventIndex][0], subQuestState[eventIndex][1], 2);
									animating2 = true;
									break;
								case 1:
									nextState2 = 18;
									returnState = 19;
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					// The menu closes after any confirm, even for an event or cursor value with no
					// branch above.
					hasEffect = false;
					lines = null;
					break;
				default:
					// Any other key is passed on for cursor movement.
					moveSelection(keyCode);
					break;
			}
		}
		if (inShop) {
			updateShop();
		} else if (!animating2 && !hasEffect && nextState2 != 18) {
			String notice = TEXTS[32];
			switch (selectedItem) {
				case 0:
					{
						int quest = 0;
						if (mainQuestState[quest][1] == 1) {
							mainQuestState[quest][1]++;
							equipSkill(quest);
							setHint(notice, 20, 12516781);
							break;
						}
						if (mainQuestState[quest][1] == 2) {
							// blink the NPC for a few frames before the quest step is done
							blinkCount++;
							if (animFrame3 == 0) {
								blockTable[currentSlot][8] = 1;
							} else {
								blockTable[currentSlot][8] = 0;
							}
							// blinkCount is raised before this test, so the wait ends on the
							// eleventh pass. blockTable index 8 follows animFrame3 until then and is
							// left at 1 afterwards.
							if (blinkCount > 10) {
								blinkCount = 0;
								mainQuestState[quest][1] = 3;
								activateSkill(quest);
								blockTable[currentSlot][8] = 1;
								loadScriptData(selectedItem, quest, mainQuestState[quest][0], mainQuestState[quest][1], 2);
								animating2 = true;
							}
							break;
						}
						if (mainQuestState[quest][1] == 3) {
							removeNpc(currentSlot);
							selectedItem = -1;
							gameState.groupFlags[0] = 3;
							eventType = 0;
							eventArg = 1;
							gameState.pendingA = 9;
							startSlide(1, (byte) 8, 0);
							nextState2 = 10;
						}
						break;
					}
				case 1:
					// Quest 4 at stage 8, status 4 takes priority here and starts mode 24 instead
					// of quest 0 handling.
					if (mainQuestState[4][0] == 8 && mainQuestState[4][1] == 4) {
						selectedItem = -1;
						cutsceneStep = 0;
						startSlide(1, (byte) 24, 0);
					} else {
						int quest = 0;
						if (mainQuestState[quest][0] >= 1 && mainQuestState[quest][1] == 1) {
							mainQuestState[quest][1]++;
							equipSkill(quest);
							setHint(notice, 20, 12516781);
							// At stage 5 the quest is started and finished in the same pass, so
							// status goes 1 to 3 at once.
							if (mainQuestState[quest][0] == 5) {
								mainQuestState[quest][1] = 3;
								activateSkill(quest);
							}
						} else if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
							// A reward moves to the next stage, with status back to 1 and progress
							// reset to 0.
							claimQuestReward(quest);
							mainQuestState[quest][0]++;
							mainQuestState[quest][1] = 1;
							mainQuestState[quest][2] = 0;
						}
					}
					nextState2 = 10;
					break;
				case 2:
					{
						int quest = 0;
						// Beyond stage 5, quest 0 is done and this NPC follows its subQuestState
						// entry instead.
						if (mainQuestState[quest][0] > 5) {
							if (subQuestState[mapIndex(selectedItem)][1] == 1) {
								assignNpcSlot();
							} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
								advanceCellState();
							}
						} else if (mainQuestState[quest][0] == 5 && hasQuestItems(quest)) {
							claimQuestReward(quest);
							mainQuestState[quest][0] = 6;
							mainQuestState[quest][1] = 0;
							// Finishing quest 0 at stage 5 opens quest 3 at stage 0, status 1.
							mainQuestState[3][0] = 0;
							mainQuestState[3][1] = 1;
							mainQuestState[3][2] = 0;
						}
						nextState2 = 10;
						break;
					}
				case 3:
					{
						int lastQuest = 4;
						// Quest 4 at stage 8 overrides quest 1 here; it is started and finished in
						// one pass.
						if (mainQuestState[lastQuest][0] == 8) {
							if (mainQuestState[lastQuest][1] == 1) {
								equipSkill(lastQuest);
								setHint(notice, 20, 12516781);
								mainQuestState[lastQuest][1] = 3;
								activateSkill(lastQuest);
							}
							nextState2 = 10;
							break;
						}
						int quest = 1;
						if (mainQuestState[quest][1] == 1) {
							mainQuestState[quest][1]++;
							equipSkill(quest);
							setHint(notice, 20, 12516781);
							nextState2 = 10;
							break;
						}
						if (mainQuestState[quest][1] == 2) {
							nextState2 = 10;
							break;
						}
						if (mainQuestState[quest][1] == 4) {
							if (hasQuestItems(quest)) {
								claimQuestReward(quest);
								// Stage 1 ends differently from later stages: status drops to 0
								// and the event is cleared, not set back to 1.
								if (mainQuestState[quest][0] == 1) {
									selectedItem = -1;
									mainQuestState[quest][0] = 2;
									mainQuestState[quest][1] = 0;
								} else {
									mainQuestState[quest][0]++;
									mainQuestState[quest][1] = 1;
									mainQuestState[quest][2] = 0;
								}
							}
							nextState2 = 10;
							break;
						}
						if (mainQuestState[quest][0] == 1 && mainQuestState[quest][1] == 3) {
							blinkCount++;
							if (animFrame3 == 0) {
								blockTable[currentSlot][8] = 1;
							} else {
								blockTable[currentSlot][8] = 0;
							}
							if (blinkCount > 10) {
								blinkCount = 0;
								mainQuestState[quest][1]++;
								blockTable[currentSlot][8] = 1;
								loadScriptData(selectedItem, quest, mainQuestState[quest][0], mainQuestState[quest][1], 2);
								animating2 = true;
							}
						}
						break;
					}
				case 4:
					{
						int quest = 4;
						switch (mainQuestState[quest][0]) {
							case 0:
								{
									// The result is ignored; the reward is given on the first
									// visit whether or not the items are held.
									hasQuestItems(quest);
									claimQuestReward(quest);
									mainQuestState[quest][0] = 1;
									mainQuestState[quest][1] = 1;
									nextState2 = 10;
									break;
								}
							case 1:
							case 2:
								// Each talk at stages 1 and 2 moves one stage on, so two visits
								// reach stage 3.
								mainQuestState[quest][0]++;
								loadScriptData(selectedItem, quest, mainQuestState[quest][0], mainQuestState[quest][1], 2);
								animating2 = true;
								break;
							case 3:
								// The notice is shown only the first time; status is forced to 2
								// either way.
								if (mainQuestState[quest][1] < 2) {
									equipSkill(quest);
									setHint(notice, 20, 12516781);
								}
								mainQuestState[quest][1] = 2;
								nextState2 = 10;
								break;
							case 4:
								if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
									claimQuestReward(quest);
									mainQuestState[quest][0] = 5;
									mainQuestState[quest][1] = 1;
								}
								nextState2 = 10;
								break;
							case 5:
								if (mainQuestState[quest][1] == 1) {
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									mainQuestState[quest][1] = 2;
								}
								nextState2 = 10;
								break;
							default:
								nextState2 = 10;
								break;
						}
						break;
					}
				case 5:
					{
						int quest = 4;
						switch (mainQuestState[quest][0]) {
							case 3:
								if (mainQuestState[quest][1] == 4) {
									if (hasQuestItems(quest)) {
										claimQuestReward(quest);
										mainQuestState[quest][0] = 4;
										mainQuestState[quest][1] = 1;
										// Resets the counter so the blink at stage 4 starts from
										// zero.
										blinkCount = 0;
									}
									nextState2 = 10;
								}
								break;
							case 4:
								if (mainQuestState[quest][1] == 1) {
									blinkCount++;
									if (animFrame3 == 0) {
										blockTable[currentSlot][8] = 1;
									} else {
										blockTable[currentSlot][8] = 0;
									}
									if (blinkCount > 10) {
										blinkCount = 0;
										mainQuestState[quest][1] = 3;
										activateSkill(quest);
										blockTable[currentSlot][8] = 1;
										loadScriptData(selectedItem, quest, mainQuestState[quest][0], mainQuestState[quest][1], 2);
										animating2 = true;
									}
									break;
								}
								if (mainQuestState[quest][1] == 3) {
									removeNpc(currentSlot);
									selectedItem = -1;
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									nextState2 = 10;
								}
								break;
							default:
								break;
						}
						break;
					}
				case 6:
					{
						int quest = 4;
						if (mainQuestState[quest][0] >= 5 && mainQuestState[quest][0] <= 6) {
							if (mainQuestState[quest][1] == 1) {
								mainQuestState[quest][1] = 2;
								equipSkill(quest);
								setHint(notice, 20, 12516781);
							} else if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
								claimQuestReward(quest);
								mainQuestState[quest][0]++;
								mainQuestState[quest][1] = 1;
							}
						} else if (mainQuestState[quest][0] == 7) {
							if (mainQuestState[quest][1] == 1) {
								mainQuestState[quest][1] = 2;
								equipSkill(quest);
								setHint(notice, 20, 12516781);
							} else if (mainQuestState[quest][1] == 5 && hasQuestItems(quest)) {
								claimQuestReward(quest);
								mainQuestState[quest][0]++;
								mainQuestState[quest][1] = 1;
								selectedItem = -1;
								eventType = 7;
								eventArg = 11;
								gameState.pendingA = 48;
								startSlide(1, (byte) 8, 0);
							}
						}
						nextState2 = 10;
						break;
					}
				case 8:
					{
						int quest = 2;
						if (mainQuestState[quest][0] == 1 && mainQuestState[quest][1] == 1) {
							mainQuestState[quest][1] = 2;
							equipSkill(quest);
							setHint(notice, 20, 12516781);
						}
						nextState2 = 10;
						break;
					}
				case 9:
					{
						int quest = 3;
						if (mainQuestState[quest][0] <= 1) {
							switch (mainQuestState[quest][1]) {
								case 1:
									mainQuestState[quest][1] = 2;
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									break;
								case 4:
									if (hasQuestItems(quest)) {
										claimQuestReward(quest);
										mainQuestState[quest][0]++;
										mainQuestState[quest][1] = 1;
									}
									break;
								default:
									break;
							}
						}
						nextState2 = 10;
						break;
					}
				case 10:
					{
						int quest = 3;
						switch (mainQuestState[quest][0]) {
							case 2:
								if (mainQuestState[quest][1] == 1) {
									mainQuestState[quest][1] = 2;
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									break;
								}
								if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
									claimQuestReward(quest);
									mainQuestState[quest][0] = 3;
									mainQuestState[quest][1] = 1;
								}
								break;
							case 3:
							case 9:
								if (mainQuestState[quest][1] == 1) {
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									mainQuestState[quest][1] = 3;
									activateSkill(quest);
								}
								break;
							case 8:
								if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
									claimQuestReward(quest);
									mainQuestState[quest][0] = 9;
									mainQuestState[quest][1] = 1;
									// Finishing quest 3 at stage 8 opens quest 4 at stage 0,
									// status 1.
									mainQuestState[4][0] = 0;
									mainQuestState[4][1] = 1;
								}
								break;
							case 13:
								if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
									claimQuestReward(quest);
									// Stage 14 with status 0 is where quest 3 stops; no branch
									// here handles it.
									mainQuestState[quest][0] = 14;
									mainQuestState[quest][1] = 0;
								}
								break;
							default:
								break;
						}
						nextState2 = 10;
						break;
					}
				case 11:
					{
						int quest = 4;
						if (mainQuestState[quest][0] == 0 && mainQuestState[quest][1] == 1) {
							mainQuestState[quest][1] = 2;
							equipSkill(quest);
							setHint(notice, 20, 12516781);
						}
						nextState2 = 10;
						break;
					}
				case 12:
					{
						int quest = 2;
						if (mainQuestState[quest][0] > 1) {
							if (subQuestState[mapIndex(selectedItem)][1] == 1) {
								assignNpcSlot();
							} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
								advanceCellState();
							}
						} else if (mainQuestState[quest][0] == 1 && mainQuestState[quest][1] == 4) {
							if (hasQuestItems(quest)) {
								claimQuestReward(quest);
								mainQuestState[quest][0] = 2;
								mainQuestState[quest][1] = 0;
							} else {
								mainQuestState[quest][1] = 3;
								activateSkill(quest);
							}
						}
						nextState2 = 10;
						break;
					}
				case 13:
					{
						int quest = 3;
						switch (mainQuestState[quest][0]) {
							case 3:
								if (hasQuestItems(quest)) {
									claimQuestReward(quest);
									mainQuestState[quest][0] = 4;
									mainQuestState[quest][1] = 1;
								}
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 12:
								if (mainQuestState[quest][1] == 1) {
									mainQuestState[quest][1] = 2;
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									break;
								}
								if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
									claimQuestReward(quest);
									mainQuestState[quest][0]++;
									mainQuestState[quest][1] = 1;
								}
								break;
							case 8:
							case 13:
								if (mainQuestState[quest][1] == 1) {
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									mainQuestState[quest][1] = 3;
									activateSkill(quest);
								}
								break;
							case 9:
								if (mainQuestState[quest][1] == 4 && hasQuestItems(quest)) {
									claimQuestReward(quest);
									mainQuestState[quest][0]++;
									mainQuestState[quest][1] = 1;
								}
								break;
							default:
								break;
						}
						nextState2 = 10;
						break;
					}
				case 14:
					{
						int quest = 2;
						if (mainQuestState[quest][0] == 0) {
							switch (mainQuestState[quest][1]) {
								case 1:
									mainQuestState[quest][1] = 2;
									equipSkill(quest);
									setHint(notice, 20, 12516781);
									nextState2 = 10;
									break;
								case 2:
									nextState2 = 10;
									break;
								case 3:
									blinkCount++;
									if (animFrame3 == 0) {
										blockTable[currentSlot][8] = 1;
									} else {
										blockTable[currentSlot][8] = 0;
									}
									if (blinkCount > 10) {
										blinkCount = 0;
										mainQuestState[quest][1]++;
										blockTable[currentSlot][8] = 1;
										loadScriptData(selectedItem, quest, mainQuestState[quest][0], mainQuestState[quest][1], 2);
										animating2 = true;
									}
									break;
								case 4:
									if (hasQuestItems(quest)) {
										claimQuestReward(quest);
										mainQuestState[quest][0]++;
										mainQuestState[quest][1] = 1;
										// The event and nextState2 are cleared only when the reward
										// is given. Without the items, nextState2 is left as it
										// was.
										selectedItem = -1;
										nextState2 = 10;
									}
									break;
								default:
									break;
							}
						}
						break;
					}
				case 15:
					if (nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 16:
				case 22:
					if (selectedItem == 22 && nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 17:
				case 23:
					if (selectedItem == 17 && nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 18:
				case 24:
				case 26:
					if (selectedItem == 18 && nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 19:
				case 25:
				case 27:
					if (selectedItem == 25 && nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 20:
					nextState2 = 10;
					break;
				case 28:
				case 31:
				case 32:
					// Only event 32 keeps quest state. It is stepped only when the talk option,
					// cursor 0, was chosen.
					if (selectedItem == 32 && choiceIndex2 == 0 && nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 29:
					textBuffer = new String[2];
					loadStringData("etc", 15, 2, textBuffer, 0);
					choiceTexts = new String[]{textBuffer[0], textBuffer[1]};
					textBuffer = null;
					choiceOpen = true;
					choiceFromEvent = true;
					pendingScene = 41;
					// remember the current position to return to
					gameState.savedMap = gameState.map;
					gameState.savedX = gameState.spawnX;
					gameState.savedY = gameState.spawnY;
					sceneId = 13;
					sceneStep = 0;
					nextState2 = 10;
					break;
				case 30:
					{
						int quest = 3;
						// Quest 3 at stage 10 goes from status 2 to 3 just by reaching this event.
						if (mainQuestState[quest][0] == 10 && mainQuestState[quest][1] == 2) {
							mainQuestState[quest][1] = 3;
							activateSkill(quest);
						}
						nextState2 = 10;
						break;
					}
				case 33:
				case 36:
					nextState2 = 10;
					break;
				case 34:
					if (nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 35:
					if (nextState2 != 10) {
						if (subQuestState[mapIndex(selectedItem)][1] == 1) {
							assignNpcSlot();
						} else if (subQuestState[mapIndex(selectedItem)][1] == 4) {
							advanceCellState();
						}
					}
					nextState2 = 10;
					break;
				case 99:
					// Events 99 and 100 both count a stage and switch to state 11.
					subState2++;
					selectedItem = -1;
					nextState2 = 11;
					break;
				case 100:
					subState2++;
					selectedItem = -1;
					nextState2 = 11;
					break;
				default:
					break;
			}
		}
		// In state 13 the view is not updated on this pass.
		if (nextState2 != 13) {
			updateCamera();
		}
	}

	/**
	 * With fewer than two members, scripts above 9 do not run; the script is stopped and phase 4
	 * is set instead.
	 */
	void startScript() {
		// Script ids 0 to 9 always run, whatever the member count.
		if (gameState.zoom < 2 && scriptId > 9) {
			stopScript();
			setPhase(4);
		} else {
			selectedItem = scriptId;
			advanceScript();
		}
	}

	void stopScript() {
		scriptId = -1;
	}

	void setPhase(int phase) {
		gameState.scenePhase = phase;
	}

	/**
	 * Hides the NPC in row index of blockTable for good: checkCollision and the draw list skip a
	 * row whose column 8 is 1.
	 */
	void removeNpc(int index) {
		blockTable[index][8] = 1;
	}

	/**
	 * Only quest 0 at stage 2 asks for an item: type 37, which claimQuestReward takes out of the
	 * bag. Every other stage needs nothing.
	 */
	boolean hasQuestItems(int quest) {
		if (quest == 0 && mainQuestState[quest][0] == 2) {
			return gameState.findSlotByType(37) != -1;
		}
		return true;
	}

	/**
	 * Opens the shop for shopType: 1 trades (buy and sell tabs), 3 enhances equipment with type 15
	 * stones, 4 trains the six lanes. The goods depend on the NPC in selectedItem: 18, 24 and 26
	 * sell potions, the scroll and materials, 17 and 23 equipment types 0 and 1, the others types 2
	 * and 3.
	 */
	void openShop() {
		iconImages = new Image[11];
		loadImages("st/shop", iconImages, iconImages.length);
		labels = new String[8];
		loadStringData("shop", 0, 8, labels, 0);
		panelKind = shopType;
		cursor = 0;
		cursor3 = 0;
		subState = 0;
		switch (shopType) {
			case 1:
				cursorMax = 2;
				iconImages3 = new Image[2];
				loadImageSet("st/shop", 11, 2, iconImages3, 0);
				backgroundSprites = new Unit[14];
				for (int i = 0; i < backgroundSprites.length; i++) {
					backgroundSprites[i] = new Unit();
				}
				itemCount3 = 0;
				switch (selectedItem) {
					case 18:
					case 24:
					case 26:
						for (int tier = 0; tier < 3; tier++) {
							initEffectTypeA(backgroundSprites, itemCount3++, tier);
						}
						for (int tier = 0; tier < 3; tier++) {
							initEffectTypeB(backgroundSprites, itemCount3++, tier);
						}
						// The scroll is worth 500 as a drop; the stone and the materials keep the
						// price reset() gives.
						backgroundSprites[itemCount3].areaX = 14;
						backgroundSprites[itemCount3++].maxSteps = 500;
						backgroundSprites[itemCount3++].areaX = 15;
						for (int type = 26; type <= 28; type++) {
							backgroundSprites[itemCount3++].areaX = (byte) type;
						}
						break;
					case 17:
					case 23:
						addEquipment(0, effectTableA, effectTableD);
						addEquipment(1, effectTableB, effectTableE);
						break;
					default:
						addEquipment(2, type2Levels, effectTableF);
						addEquipment(3, effectTableC, effectTableG);
						break;
				}
				break;
			case 3:
				cursorMax = 1;
				iconImages3 = new Image[1];
				loadImageSet("st/shop", 13, 1, iconImages3, 0);
				cursor3 = 9;
				break;
			case 4:
				labels5 = new String[10];
				loadStringData("shop", 8, 10, labels5, 0);
				updatePrice();
				break;
			default:
				break;
		}
		exitRequested = true;
	}

	/**
	 * One row of the buy page: sub-ids 0 to 6 of equipment type, at the levels of its drop table and
	 * with the stats a tier 0 drop gets.
	 */
	void addEquipment(int type, byte[] levels, byte[] stats) {
		for (int id = 0; id < 7; id++) {
			backgroundSprites[itemCount3].areaX = (byte) type;
			backgroundSprites[itemCount3].resource = (byte) id;
			backgroundSprites[itemCount3].itemIndex = levels[id];
			computeEffectStats(backgroundSprites, itemCount3, 10, stats);
			itemCount3++;
		}
	}

	/**
	 * Price and cost of raising the lane under cursor one level: lanes 0 to 2 are tiers, 3 to 5
	 * tierBase. A lane at level 2 is done, and price -1 says so.
	 */
	void updatePrice() {
		int level;
		if (cursor < 3) {
			level = gameState.tiers[cursor][0];
		} else {
			level = gameState.tierBase[cursor - 3][0];
		}
		if (level >= 2) {
			price = -1;
			cost = 0;
		} else {
			price = (level + 2) * 300;
			cost = (level + 2) * (level + 2) * 500;
		}
	}

	/**
	 * One pass of shop input. subState 0 moves over the page, subState 2 is the quantity popup
	 * opened by a buy or a sell. -7 closes the popup, or the shop from the page; 1 and 3 switch
	 * tabs.
	 */
	void updateShop() {
		if (subState == 2) {
			switch (keyCode) {
				case -7:
					message = null;
					subState = 0;
					break;
				case -5:
				case 53:
					if (amount > 0) {
						if (panelKind == 1) {
							Unit goods = backgroundSprites[cursor3];
							int slot = -1;
							if (isCollectable(goods.areaX)) {
								slot = gameState.findSlotByType(goods.areaX);
								if (slot != -1 && gameState.slots[slot].state + amount > 99) {
									slot = -1;
								}
							}
							if (slot == -1) {
								slot = gameState.findFreeSlot();
							}
							if (slot == -1) {
								messages = new String[] { TEXTS[24] };
								alertShown = true;
							} else {
								if (gameState.slots[slot].areaX == -1) {
									gameState.slots[slot].areaX = goods.areaX;
									gameState.slots[slot].resource = goods.resource;
									gameState.slots[slot].mode = goods.mode;
									gameState.slots[slot].itemIndex = goods.itemIndex;
									gameState.slots[slot].steps = goods.steps;
									gameState.slots[slot].maxSteps = goods.maxSteps;
								}
								gameState.slots[slot].state += amount;
								gameState.attackBonus -= fee;
							}
						} else {
							gameState.attackBonus += fee;
							gameState.slots[cursor3].state -= amount;
							if (gameState.slots[cursor3].state <= 0 || !isCollectable(gameState.slots[cursor3].areaX)) {
								gameState.releaseSlot(cursor3);
							}
						}
					}
					message = null;
					subState = 0;
					break;
				case -4:
				case 54:
					scrollBy(1);
					break;
				case -3:
				case 52:
					scrollBy(-1);
					break;
				case -1:
				case 50:
					scrollBy(10);
					break;
				case -2:
				case 56:
					scrollBy(-10);
					break;
				default:
					break;
			}
			return;
		}
		switch (keyCode) {
			case -7:
				inShop = false;
				exitRequested = false;
				backgroundSprites = null;
				iconImages = null;
				iconImages3 = null;
				labels = null;
				labels5 = null;
				nextState2 = 10;
				break;
			case 49:
			case 51:
				// Only the trade shop has a second tab: the sell page shows the bag from slot 9.
				if (cursorMax > 1) {
					cursor = (byte) (1 - cursor);
					panelKind = (byte) (cursor + 1);
					cursor3 = (byte) (cursor * 9);
				}
				break;
			case -5:
			case 53:
				switch (panelKind) {
					case 1:
						if (cursor3 < itemCount3) {
							price = backgroundSprites[cursor3].maxSteps;
							if (gameState.attackBonus < price) {
								messages = new String[1];
								loadStringData("sa0", 1, 1, messages, 0);
								alertShown = true;
							} else if (isCollectable(backgroundSprites[cursor3].areaX)) {
								setScrollText(TEXTS[9], Math.min(99, gameState.attackBonus / price), true, price);
								subState = 2;
							} else {
								setScrollText(TEXTS[9], 1, true, price);
								subState = 2;
							}
						}
						break;
					case 2:
						// Quest items, types 29 and up, cannot be sold.
						if (gameState.slots[cursor3].areaX >= 29) {
							messages = new String[] { TEXTS[10], TEXTS[11] };
							alertShown = true;
						} else if (gameState.slots[cursor3].areaX != -1) {
							if (isCollectable(gameState.slots[cursor3].areaX)) {
								setScrollText(TEXTS[12], gameState.slots[cursor3].state, true, gameState.slots[cursor3].maxSteps / 5);
							} else {
								setScrollText(TEXTS[12], 1, true, gameState.slots[cursor3].maxSteps / 5);
							}
							subState = 2;
						}
						break;
					case 3:
						// Each level costs one more type 15 stone than the last: +0 to +1 takes one.
						if (gameState.slots[cursor3].areaX >= 0 && gameState.slots[cursor3].areaX <= 3) {
							int stones = gameState.findSlotByType(15);
							if (stones == -1 || gameState.slots[stones].state < gameState.slots[cursor3].areaY + 1) {
								messages = new String[] { TEXTS[13] };
								alertShown = true;
							} else {
								gameState.slots[stones].state -= gameState.slots[cursor3].areaY + 1;
								if (gameState.slots[stones].state <= 0) {
									gameState.releaseSlot(stones);
								}
								gameState.slots[cursor3].areaY++;
							}
						}
						break;
					case 4:
						if (price != -1) {
							if (gameState.attackBonus < price + cost) {
								messages = new String[1];
								loadStringData("sa0", 1, 1, messages, 0);
								alertShown = true;
							} else {
								gameState.attackBonus -= price + cost;
								if (cursor < 3) {
									gameState.tiers[cursor][0]++;
								} else {
									gameState.tierBase[cursor - 3][0]++;
								}
								updatePrice();
							}
						}
						break;
					default:
						break;
				}
				break;
			case -1:
			case 50:
				if (panelKind == 4) {
					cursor--;
					if (cursor < 0) {
						cursor = 5;
					}
					updatePrice();
				} else if (cursor3 >= (panelKind == 1 ? 7 : 16)) {
					cursor3 -= 7;
				}
				break;
			case -2:
			case 56:
				if (panelKind == 4) {
					cursor++;
					if (cursor > 5) {
						cursor = 0;
					}
					updatePrice();
				} else if (cursor3 <= (panelKind == 1 ? 6 : 43)) {
					cursor3 += 7;
				}
				break;
			case -3:
			case 52:
				if (panelKind != 4 && cursor3 > (panelKind == 1 ? 0 : 9)) {
					cursor3--;
				}
				break;
			case -4:
			case 54:
				if (panelKind != 4 && cursor3 < (panelKind == 1 ? 13 : 50)) {
					cursor3++;
				}
				break;
			default:
				break;
		}
	}
}
