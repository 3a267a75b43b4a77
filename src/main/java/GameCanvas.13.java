import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A Canvas run as a Runnable that also holds the state for shop and quest reward claims. The
 * per-entry tables are indexed [entry][selection].
 */
public class GameCanvas
extends Canvas
implements Runnable {
    Battle gameState;
    static final byte ACTIVE = 1;
    int selection;
    int expGain;
    int goldGain;
    int slot;
    String[] loadedText;
    /**
     * mainQuestState[index][0] is the selected reward, and [index][2] is cleared after a successful
     * claim.
     */
    byte[][] mainQuestState;
    /**
     * subQuestState[index][0] is the selected reward.
     */
    byte[][] subQuestState;
    short[][] valueTable;
    /**
     * Reward levels per entry and selection, squared in the experience and gold formulas.
     */
    byte[][] mainQuestData;
    byte[][] subQuestData;
    /**
     * Kinds 1 and 2 need a free inventory slot for a claim to succeed.
     */
    byte[][] mainQuestGoals;
    byte[][] subQuestGoals;
    Image panelImage;
    Image backgroundImage;
    Image[] icons;
    String[] messages;
    boolean alertShown;
    boolean eventActive;

    /**
     * Grants the reward selected for shop entry index, read from subQuestState[index][0]. Returns
     * false with no change to experience, gold or slots when an item reward finds no slot.
     * Otherwise it applies the reward, fills messages and returns true. slot, expGain and
     * goldGain are left set as side state either way.
     */
    boolean claimShopReward(int index) {
        String s = "etc";
        int replace = 0;
        this.selection = this.subQuestState[index][0];
        // Experience is 2*lvl*lvl + 15 and gold is lvl*lvl/2 + 10, since * binds tighter than the
        // shifts. For level 5 that is 2*25+15 = 65 experience and 12+10 = 22 gold.
        this.expGain = (this.subQuestData[index][this.selection] * this.subQuestData[index][this.selection] << 1) + 15;
        this.goldGain = (this.subQuestData[index][this.selection] * this.subQuestData[index][this.selection] >> 1) + 10;
        // stackable rewards top up an existing stack below 95, otherwise a free slot is taken
        if (index == 1 && this.selection == 0) {
            // Slot 7 is checked first. When it is occupied it is the only candidate, and the type
            // search below is not consulted.
            if (this.gameState.slots[7].areaX != -1) {
                // A stack takes a reward of 5 only while it holds 94 or fewer, so it tops out at
                // 94+5 = 99. Above that, slot becomes -1 and the claim is refused if the kind
                // needs a slot.
                if (this.gameState.slots[7].state > 94) {
                    this.slot = -1;
                } else {
                    // replace means this.slot already holds the item, so the grant adds 5 to its
                    // count instead of setting up a new slot.
                    replace = 1;
                    this.slot = 7;
                }
            } else {
                // Type 8 is the item this reward stacks, matching the areaX written when a new
                // slot is filled.
                this.slot = this.gameState.findSlotByType(8);
                if (this.slot == -1) {
                    this.slot = this.gameState.findFreeSlot();
                } else if (this.gameState.slots[this.slot].state > 94) {
                    this.slot = -1;
                } else {
                    replace = 1;
                }
            }
        } else if (index == 6 && this.selection == 0) {
            // Type 15 is the item this reward stacks, matching the areaX written when a new
            // slot is filled.
            this.slot = this.gameState.findSlotByType(15);
            if (this.slot == -1) {
                this.slot = this.gameState.findFreeSlot();
            } else if (this.gameState.slots[this.slot].state > 94) {
                this.slot = -1;
            } else {
                replace = 1;
            }
        } else {
            this.slot = this.gameState.findFreeSlot();
        }
        // Set before the slot check, so it is true after a refused claim as well.
        this.eventActive = true;
        // The claim is refused only when the reward kind is 1 or 2 and no slot was found, so other
        // kinds go through even with a full inventory. On refusal the three lines from string 37
        // are shown and nothing is granted.
        if (!((this.subQuestGoals[index][this.selection] != 1 && this.subQuestGoals[index][this.selection] != 2 || this.slot != -1))) {
            this.loadedText = new String[3];
            this.loadStringData(s, 37, 3, this.loadedText, 0);
            this.messages = new String[]{this.loadedText[0], this.loadedText[1], this.loadedText[2]};
            this.alertShown = true;
            // loadedText only buffers loadStringData output and is cleared once its lines are copied.
            this.loadedText = null;
            return false;
        }
        this.loadedText = new String[5];
        this.messages = new String[5];
        this.loadStringData(s, 32, 5, this.loadedText, 0);
        this.alertShown = true;
        this.messages[0] = this.loadedText[0];
        this.messages[1] = this.loadedText[1];
        this.messages[2] = new StringBuffer().append(this.loadedText[2]).append(this.expGain).toString();
        this.messages[4] = "";
        // Every successful shop claim grants experience, whatever the reward. Gold is added only
        // in the branches that say so.
        this.gameState.adjustX += this.expGain;
        switch (index) {
            case 0: {
                switch (this.selection) {
                    case 2: {
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        this.messages[4] = TEXTS[28];
                        // This reward sets unlock flags 0 to 4. Entry 0 selection 5 sets 5 to 9,
                        // and entry 7 selection 0 sets 10 to 14.
                        for (int i = 0; i < 5; i++) {
                            this.gameState.tags16[i] = 1;
                        }
                        break;
                    }
                    case 3: {
                        // Requires a slot holding type 30. findSlotByType returns -1 when there is
                        // none, and slots[-1] would throw. The same precondition holds for every
                        // findSlotByType(...).reset() below.
                        this.gameState.slots[this.gameState.findSlotByType(30)].reset();
                        this.applySkill(this.slot, 0, 1, 10, -1);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 0, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(0, 1)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 4: {
                        this.applySkill(this.slot, 1, 8, 12, 14);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 3, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(1, 8)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 5: {
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        this.messages[4] = TEXTS[29];
                        for (int i = 5; i < 10; i++) {
                            this.gameState.tags16[i] = 1;
                        }
                        break;
                    }
                    case 6: {
                        this.applySkill(this.slot, 1, 9, 12, 38);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 4, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(1, 9)).append(this.loadedText[4]).toString();
                        break;
                    }
                    default: {
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                    }
                }
                break;
            }
            case 1: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.slots[this.gameState.findSlotByType(29)].reset();
                        if (replace != 0) {
                            // A top-up keeps the existing slot data. Only a new slot gets its
                            // type, a count of 5 and the effect setup.
                            this.gameState.slots[this.slot].state += 5;
                        } else {
                            this.gameState.slots[this.slot].areaX = 8;
                            this.gameState.slots[this.slot].state = 5;
                            this.initEffectTypeA(this.gameState.slots, this.slot, 0);
                        }
                        // TEXTS[30] goes between the item text and the trailing text only for
                        // the two stackable rewards.
                        this.messages[3] = new StringBuffer().append(this.getItemText(8, 0)).append(TEXTS[30]).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 1: {
                        this.gameState.slots[this.gameState.findSlotByType(31)].reset();
                        this.applySkill(this.slot, 5, 2, 10, -1);
                        this.messages[3] = new StringBuffer().append(this.getItemText(5, 2)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 2: {
                this.gameState.slots[this.gameState.findSlotByType(36)].reset();
                this.applySkill(this.slot, 1, 2, 10, -1);
                this.setUnitOffsets(this.gameState.slots, this.slot, 2, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                this.messages[3] = new StringBuffer().append(this.getItemText(1, 2)).append(this.loadedText[4]).toString();
                break;
            }
            case 3: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.applySkill(this.slot, 4, 7, 10, -1);
                        this.messages[3] = new StringBuffer().append(this.getItemText(4, 7)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 2: {
                        this.applySkill(this.slot, 3, 12, 14, 92);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 1, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(3, 12)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 4: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.gameState.slots[this.gameState.findSlotByType(39)].reset();
                        this.applySkill(this.slot, 1, 11, 12, 80);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 1, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(1, 11)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 5: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.slots[this.gameState.findSlotByType(32)].reset();
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.gameState.slots[this.gameState.findSlotByType(34)].reset();
                        this.applySkill(this.slot, 6, 4, 10, -1);
                        this.messages[3] = new StringBuffer().append(this.getItemText(6, 4)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 6: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.slots[this.gameState.findSlotByType(38)].reset();
                        if (replace != 0) {
                            this.gameState.slots[this.slot].state += 5;
                        } else {
                            this.gameState.slots[this.slot].areaX = 15;
                            this.gameState.slots[this.slot].state = 5;
                            // A new stack of type 15 starts at maxSteps 100, while a top-up
                            // leaves the current maxSteps as it is.
                            this.gameState.slots[this.slot].maxSteps = 100;
                        }
                        this.messages[3] = new StringBuffer().append(this.getItemText(15, 0)).append(TEXTS[30]).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 1: {
                        this.gameState.slots[this.gameState.findSlotByType(43)].reset();
                        this.applySkill(this.slot, 1, 10, 12, 58);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 3, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(1, 10)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 7: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        this.messages[4] = TEXTS[31];
                        for (int i = 10; i < 15; i++) {
                            this.gameState.tags16[i] = 1;
                        }
                        break;
                    }
                    case 1: {
                        this.gameState.slots[this.gameState.findSlotByType(40)].reset();
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 2: {
                        this.gameState.slots[this.gameState.findSlotByType(42)].reset();
                        this.applySkill(this.slot, 0, 11, 12, 76);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 4, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(0, 11)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 8: {
                switch (this.selection) {
                    case 0: {
                        this.gameState.slots[this.gameState.findSlotByType(35)].reset();
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.gameState.slots[this.gameState.findSlotByType(33)].reset();
                        this.gameState.attackBonus += this.goldGain;
                        this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 2: {
                        this.gameState.slots[this.gameState.findSlotByType(41)].reset();
                        this.applySkill(this.slot, 1, 12, 14, 94);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 2, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(1, 12)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 9: {
                switch (this.selection) {
                    case 0: {
                        this.applySkill(this.slot, 2, 9, 12, 35);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 0, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(2, 9)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 1: {
                        this.applySkill(this.slot, 3, 10, 12, 62);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 3, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(3, 10)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 2: {
                        this.applySkill(this.slot, 0, 12, 14, 90);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 0, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(0, 12)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Grants the reward selected for quest entry index, read from mainQuestState[index][0]. Uses the
     * same formulas and refusal rule as the shop claim, but item rewards here never stack.
     */
    boolean claimQuestReward(int index) {
        String s = "etc";
        this.selection = this.mainQuestState[index][0];
        this.expGain = (this.mainQuestData[index][this.selection] * this.mainQuestData[index][this.selection] << 1) + 15;
        this.goldGain = (this.mainQuestData[index][this.selection] * this.mainQuestData[index][this.selection] >> 1) + 10;
        // Every quest item reward needs its own free slot.
        this.slot = this.gameState.findFreeSlot();
        this.eventActive = true;
        // Kind 2 also needs a free slot to pass, even for selections that give no item.
        if (!((this.mainQuestGoals[index][this.selection] != 1 && this.mainQuestGoals[index][this.selection] != 2 || this.slot != -1))) {
            this.loadedText = new String[3];
            this.loadStringData(s, 37, 3, this.loadedText, 0);
            this.messages = new String[]{this.loadedText[0], this.loadedText[1], this.loadedText[2]};
            this.alertShown = true;
            this.loadedText = null;
            return false;
        }
        this.loadedText = new String[5];
        this.messages = new String[5];
        this.loadStringData(s, 32, 5, this.loadedText, 0);
        this.alertShown = true;
        this.messages[0] = this.loadedText[0];
        this.messages[1] = this.loadedText[1];
        this.messages[2] = new StringBuffer().append(this.loadedText[2]).append(this.expGain).toString();
        this.messages[4] = "";
        // What is granted depends on the quest kind. Kind 0 gives experience and gold. Kind 1
        // gives an item plus experience. Kind 2 gives gold and experience, plus an item for
        // selections 6 and 11.
        switch (this.mainQuestGoals[index][this.selection]) {
            case 0: {
                this.gameState.adjustX += this.expGain;
                this.gameState.attackBonus += this.goldGain;
                this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).append(this.loadedText[4]).toString();
                // Quest 0 selection 2 also clears a slot holding type 37, and such a slot must
                // exist.
                if (index == 0 && this.selection == 2) {
                    byte slotIndex = this.gameState.findSlotByType(37);
                    this.gameState.slots[slotIndex].reset();
                }
                break;
            }
            case 1: {
                switch (index) {
                    case 0: {
                        switch (this.selection) {
                            case 1: {
                                this.applySkill(this.slot, 2, 8, 12, 12);
                                this.setUnitOffsets(this.gameState.slots, this.slot, 4, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                                this.messages[3] = new StringBuffer().append(this.getItemText(2, 8)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 3: {
                                this.applySkill(this.slot, 4, 0, 10, -1);
                                this.messages[3] = new StringBuffer().append(this.getItemText(4, 0)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 4: {
                                this.applySkill(this.slot, 0, 8, 12, 16);
                                this.setUnitOffsets(this.gameState.slots, this.slot, 0, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                                this.messages[3] = new StringBuffer().append(this.getItemText(0, 8)).append(this.loadedText[4]).toString();
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.applySkill(this.slot, 3, 8, 12, 18);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 1, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(3, 8)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 2: {
                        this.applySkill(this.slot, 3, 2, 10, -1);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 3, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(3, 2)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 3: {
                        switch (this.selection) {
                            case 1: {
                                this.applySkill(this.slot, 1, 4, 10, -1);
                                this.setUnitOffsets(this.gameState.slots, this.slot, 2, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                                this.messages[3] = new StringBuffer().append(this.getItemText(1, 4)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 2: {
                                this.applySkill(this.slot, 3, 9, 12, 40);
                                this.setUnitOffsets(this.gameState.slots, this.slot, 0, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                                this.messages[3] = new StringBuffer().append(this.getItemText(3, 9)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 7: {
                                this.applySkill(this.slot, 2, 11, 12, 72);
                                this.setUnitOffsets(this.gameState.slots, this.slot, 4, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                                this.messages[3] = new StringBuffer().append(this.getItemText(2, 11)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 12: {
                                this.applySkill(this.slot, 3, 11, 12, 85);
                                this.messages[3] = new StringBuffer().append(this.getItemText(3, 11)).append(this.loadedText[4]).toString();
                            }
                        }
                        break;
                    }
                    case 4: {
                        this.applySkill(this.slot, 2, 12, 14, 96);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 4, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[3] = new StringBuffer().append(this.getItemText(2, 12)).append(this.loadedText[4]).toString();
                    }
                }
                this.gameState.adjustX += this.expGain;
                break;
            }
            case 2: {
                this.messages[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).append(this.loadedText[4]).toString();
                switch (this.selection) {
                    case 6: {
                        this.applySkill(this.slot, 5, 5, 10, -1);
                        this.messages[4] = new StringBuffer().append(this.getItemText(5, 5)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 11: {
                        this.applySkill(this.slot, 0, 7, 10, -1);
                        this.setUnitOffsets(this.gameState.slots, this.slot, 1, this.bonusRange(this.gameState.slots[this.slot].mode, this.gameState.slots[this.slot].itemIndex));
                        this.messages[4] = new StringBuffer().append(this.getItemText(0, 7)).append(this.loadedText[4]).toString();
                    }
                }
                this.gameState.adjustX += this.expGain;
                this.gameState.attackBonus += this.goldGain;
            }
        }
        // Level-up is checked once, after all experience from this claim has been added.
        if (this.gameState.adjustX >= this.gameState.spread) {
            this.levelUp(0);
        }
        // Reached only on a successful claim. A refused claim returns earlier and leaves
        // mainQuestState[index][2] unchanged.
        this.mainQuestState[index][2] = 0;
        this.loadedText = null;
        return true;
    }
}
