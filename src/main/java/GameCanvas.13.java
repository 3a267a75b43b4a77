import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A Canvas run as a Runnable that also holds the state for shop and quest reward claims. The
 * per-entry tables are indexed [entry][selection].
 */
public class GameCanvas
extends Canvas
implements Runnable {
    Battle battle;
    static final byte ACTIVE = 1;
    int selection;
    int expGain;
    int goldGain;
    int slot;
    String[] loadedText;
    /**
     * questState[index][0] is the selected reward, and [index][2] is cleared after a successful
     * claim.
     */
    byte[][] questState;
    /**
     * shopState[index][0] is the selected reward.
     */
    byte[][] shopState;
    short[][] valueTable;
    /**
     * Reward levels per entry and selection, squared in the experience and gold formulas.
     */
    byte[][] questLevels;
    byte[][] shopLevels;
    /**
     * Kinds 1 and 2 need a free inventory slot for a claim to succeed.
     */
    byte[][] questKinds;
    byte[][] shopKinds;
    Image panelImage;
    Image backgroundImage;
    byte state;
    Image[] icons;
    String[] messageLines;
    boolean showMessage;
    boolean eventActive;

    /**
     * Grants the reward selected for shop entry index, read from shopState[index][0]. Returns
     * false with no change to experience, gold or slots when an item reward finds no slot.
     * Otherwise it applies the reward, fills messageLines and returns true. slot, expGain and
     * goldGain are left set as side state either way.
     */
    boolean claimShopReward(int index) {
        String s = "etc";
        int replace = 0;
        this.selection = this.shopState[index][0];
        // Experience is 2*lvl*lvl + 15 and gold is lvl*lvl/2 + 10, since * binds tighter than the
        // shifts. For level 5 that is 2*25+15 = 65 experience and 12+10 = 22 gold.
        this.expGain = (this.shopLevels[index][this.selection] * this.shopLevels[index][this.selection] << 1) + 15;
        this.goldGain = (this.shopLevels[index][this.selection] * this.shopLevels[index][this.selection] >> 1) + 10;
        // stackable rewards top up an existing stack below 95, otherwise a free slot is taken
        if (index == 1 && this.selection == 0) {
            // Slot 7 is checked first. When it is occupied it is the only candidate, and the type
            // search below is not consulted.
            if (this.battle.slots[7].itemType != -1) {
                // A stack takes a reward of 5 only while it holds 94 or fewer, so it tops out at
                // 94+5 = 99. Above that, slot becomes -1 and the claim is refused if the kind
                // needs a slot.
                if (this.battle.slots[7].count > 94) {
                    this.slot = -1;
                } else {
                    // replace means this.slot already holds the item, so the grant adds 5 to its
                    // count instead of setting up a new slot.
                    replace = 1;
                    this.slot = 7;
                }
            } else {
                // Type 8 is the item this reward stacks, matching the itemType written when a new
                // slot is filled.
                this.slot = this.battle.findSlotByType(8);
                if (this.slot == -1) {
                    this.slot = this.battle.findFreeSlot();
                } else if (this.battle.slots[this.slot].count > 94) {
                    this.slot = -1;
                } else {
                    replace = 1;
                }
            }
        } else if (index == 6 && this.selection == 0) {
            // Type 15 is the item this reward stacks, matching the itemType written when a new
            // slot is filled.
            this.slot = this.battle.findSlotByType(15);
            if (this.slot == -1) {
                this.slot = this.battle.findFreeSlot();
            } else if (this.battle.slots[this.slot].count > 94) {
                this.slot = -1;
            } else {
                replace = 1;
            }
        } else {
            this.slot = this.battle.findFreeSlot();
        }
        // Set before the slot check, so it is true after a refused claim as well.
        this.eventActive = true;
        // The claim is refused only when the reward kind is 1 or 2 and no slot was found, so other
        // kinds go through even with a full inventory. On refusal the three lines from string 37
        // are shown and nothing is granted.
        if (!((this.shopKinds[index][this.selection] != 1 && this.shopKinds[index][this.selection] != 2 || this.slot != -1))) {
            this.loadedText = new String[3];
            this.loadStrings(s, 37, 3, this.loadedText, 0);
            this.messageLines = new String[]{this.loadedText[0], this.loadedText[1], this.loadedText[2]};
            this.showMessage = true;
            // loadedText only buffers loadStrings output and is cleared once its lines are copied.
            this.loadedText = null;
            return false;
        }
        this.loadedText = new String[5];
        this.messageLines = new String[5];
        this.loadStrings(s, 32, 5, this.loadedText, 0);
        this.showMessage = true;
        this.messageLines[0] = this.loadedText[0];
        this.messageLines[1] = this.loadedText[1];
        this.messageLines[2] = new StringBuffer().append(this.loadedText[2]).append(this.expGain).toString();
        this.messageLines[4] = "";
        // Every successful shop claim grants experience, whatever the reward. Gold is added only
        // in the branches that say so.
        this.battle.experience += this.expGain;
        switch (index) {
            case 0: {
                switch (this.selection) {
                    case 2: {
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        this.messageLines[4] = MESSAGES[28];
                        // This reward sets unlock flags 0 to 4. Entry 0 selection 5 sets 5 to 9,
                        // and entry 7 selection 0 sets 10 to 14.
                        for (int i = 0; i < 5; i++) {
                            this.battle.unlockFlags[i] = 1;
                        }
                        break;
                    }
                    case 3: {
                        // Requires a slot holding type 30. findSlotByType returns -1 when there is
                        // none, and slots[-1] would throw. The same precondition holds for every
                        // findSlotByType(...).reset() below.
                        this.battle.slots[this.battle.findSlotByType(30)].reset();
                        this.applySkill(this.slot, 0, 1, 10, -1);
                        this.setSlotEffect(this.battle.slots, this.slot, 0, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(0, 1)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 4: {
                        this.applySkill(this.slot, 1, 8, 12, 14);
                        this.setSlotEffect(this.battle.slots, this.slot, 3, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 8)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 5: {
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        this.messageLines[4] = MESSAGES[29];
                        for (int i = 5; i < 10; i++) {
                            this.battle.unlockFlags[i] = 1;
                        }
                        break;
                    }
                    case 6: {
                        this.applySkill(this.slot, 1, 9, 12, 38);
                        this.setSlotEffect(this.battle.slots, this.slot, 4, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 9)).append(this.loadedText[4]).toString();
                        break;
                    }
                    default: {
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                    }
                }
                break;
            }
            case 1: {
                switch (this.selection) {
                    case 0: {
                        this.battle.slots[this.battle.findSlotByType(29)].reset();
                        if (replace != 0) {
                            // A top-up keeps the existing slot data. Only a new slot gets its
                            // type, a count of 5 and the effect setup.
                            this.battle.slots[this.slot].count += 5;
                        } else {
                            this.battle.slots[this.slot].itemType = 8;
                            this.battle.slots[this.slot].count = 5;
                            this.initEffectTypeA(this.battle.slots, this.slot, 0);
                        }
                        // MESSAGES[30] goes between the item text and the trailing text only for
                        // the two stackable rewards.
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(8, 0)).append(MESSAGES[30]).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 1: {
                        this.battle.slots[this.battle.findSlotByType(31)].reset();
                        this.applySkill(this.slot, 5, 2, 10, -1);
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(5, 2)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 2: {
                this.battle.slots[this.battle.findSlotByType(36)].reset();
                this.applySkill(this.slot, 1, 2, 10, -1);
                this.setSlotEffect(this.battle.slots, this.slot, 2, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 2)).append(this.loadedText[4]).toString();
                break;
            }
            case 3: {
                switch (this.selection) {
                    case 0: {
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.applySkill(this.slot, 4, 7, 10, -1);
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(4, 7)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 2: {
                        this.applySkill(this.slot, 3, 12, 14, 92);
                        this.setSlotEffect(this.battle.slots, this.slot, 1, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(3, 12)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 4: {
                switch (this.selection) {
                    case 0: {
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.battle.slots[this.battle.findSlotByType(39)].reset();
                        this.applySkill(this.slot, 1, 11, 12, 80);
                        this.setSlotEffect(this.battle.slots, this.slot, 1, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 11)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 5: {
                switch (this.selection) {
                    case 0: {
                        this.battle.slots[this.battle.findSlotByType(32)].reset();
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.battle.slots[this.battle.findSlotByType(34)].reset();
                        this.applySkill(this.slot, 6, 4, 10, -1);
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(6, 4)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 6: {
                switch (this.selection) {
                    case 0: {
                        this.battle.slots[this.battle.findSlotByType(38)].reset();
                        if (replace != 0) {
                            this.battle.slots[this.slot].count += 5;
                        } else {
                            this.battle.slots[this.slot].itemType = 15;
                            this.battle.slots[this.slot].count = 5;
                            // A new stack of type 15 starts at durability 100, while a top-up
                            // leaves the current durability as it is.
                            this.battle.slots[this.slot].durability = 100;
                        }
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(15, 0)).append(MESSAGES[30]).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 1: {
                        this.battle.slots[this.battle.findSlotByType(43)].reset();
                        this.applySkill(this.slot, 1, 10, 12, 58);
                        this.setSlotEffect(this.battle.slots, this.slot, 3, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 10)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 7: {
                switch (this.selection) {
                    case 0: {
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        this.messageLines[4] = MESSAGES[31];
                        for (int i = 10; i < 15; i++) {
                            this.battle.unlockFlags[i] = 1;
                        }
                        break;
                    }
                    case 1: {
                        this.battle.slots[this.battle.findSlotByType(40)].reset();
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 2: {
                        this.battle.slots[this.battle.findSlotByType(42)].reset();
                        this.applySkill(this.slot, 0, 11, 12, 76);
                        this.setSlotEffect(this.battle.slots, this.slot, 4, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(0, 11)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 8: {
                switch (this.selection) {
                    case 0: {
                        this.battle.slots[this.battle.findSlotByType(35)].reset();
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 1: {
                        this.battle.slots[this.battle.findSlotByType(33)].reset();
                        this.battle.gold += this.goldGain;
                        this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).toString();
                        break;
                    }
                    case 2: {
                        this.battle.slots[this.battle.findSlotByType(41)].reset();
                        this.applySkill(this.slot, 1, 12, 14, 94);
                        this.setSlotEffect(this.battle.slots, this.slot, 2, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 12)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
            case 9: {
                switch (this.selection) {
                    case 0: {
                        this.applySkill(this.slot, 2, 9, 12, 35);
                        this.setSlotEffect(this.battle.slots, this.slot, 0, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(2, 9)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 1: {
                        this.applySkill(this.slot, 3, 10, 12, 62);
                        this.setSlotEffect(this.battle.slots, this.slot, 3, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(3, 10)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 2: {
                        this.applySkill(this.slot, 0, 12, 14, 90);
                        this.setSlotEffect(this.battle.slots, this.slot, 0, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(0, 12)).append(this.loadedText[4]).toString();
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Grants the reward selected for quest entry index, read from questState[index][0]. Uses the
     * same formulas and refusal rule as the shop claim, but item rewards here never stack.
     */
    boolean claimQuestReward(int index) {
        String s = "etc";
        this.selection = this.questState[index][0];
        this.expGain = (this.questLevels[index][this.selection] * this.questLevels[index][this.selection] << 1) + 15;
        this.goldGain = (this.questLevels[index][this.selection] * this.questLevels[index][this.selection] >> 1) + 10;
        // Every quest item reward needs its own free slot.
        this.slot = this.battle.findFreeSlot();
        this.eventActive = true;
        // Kind 2 also needs a free slot to pass, even for selections that give no item.
        if (!((this.questKinds[index][this.selection] != 1 && this.questKinds[index][this.selection] != 2 || this.slot != -1))) {
            this.loadedText = new String[3];
            this.loadStrings(s, 37, 3, this.loadedText, 0);
            this.messageLines = new String[]{this.loadedText[0], this.loadedText[1], this.loadedText[2]};
            this.showMessage = true;
            this.loadedText = null;
            return false;
        }
        this.loadedText = new String[5];
        this.messageLines = new String[5];
        this.loadStrings(s, 32, 5, this.loadedText, 0);
        this.showMessage = true;
        this.messageLines[0] = this.loadedText[0];
        this.messageLines[1] = this.loadedText[1];
        this.messageLines[2] = new StringBuffer().append(this.loadedText[2]).append(this.expGain).toString();
        this.messageLines[4] = "";
        // What is granted depends on the quest kind. Kind 0 gives experience and gold. Kind 1
        // gives an item plus experience. Kind 2 gives gold and experience, plus an item for
        // selections 6 and 11.
        switch (this.questKinds[index][this.selection]) {
            case 0: {
                this.battle.experience += this.expGain;
                this.battle.gold += this.goldGain;
                this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).append(this.loadedText[4]).toString();
                // Quest 0 selection 2 also clears a slot holding type 37, and such a slot must
                // exist.
                if (index == 0 && this.selection == 2) {
                    byte slotIndex = this.battle.findSlotByType(37);
                    this.battle.slots[slotIndex].reset();
                }
                break;
            }
            case 1: {
                switch (index) {
                    case 0: {
                        switch (this.selection) {
                            case 1: {
                                this.applySkill(this.slot, 2, 8, 12, 12);
                                this.setSlotEffect(this.battle.slots, this.slot, 4, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(2, 8)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 3: {
                                this.applySkill(this.slot, 4, 0, 10, -1);
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(4, 0)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 4: {
                                this.applySkill(this.slot, 0, 8, 12, 16);
                                this.setSlotEffect(this.battle.slots, this.slot, 0, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(0, 8)).append(this.loadedText[4]).toString();
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.applySkill(this.slot, 3, 8, 12, 18);
                        this.setSlotEffect(this.battle.slots, this.slot, 1, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(3, 8)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 2: {
                        this.applySkill(this.slot, 3, 2, 10, -1);
                        this.setSlotEffect(this.battle.slots, this.slot, 3, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(3, 2)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 3: {
                        switch (this.selection) {
                            case 1: {
                                this.applySkill(this.slot, 1, 4, 10, -1);
                                this.setSlotEffect(this.battle.slots, this.slot, 2, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(1, 4)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 2: {
                                this.applySkill(this.slot, 3, 9, 12, 40);
                                this.setSlotEffect(this.battle.slots, this.slot, 0, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(3, 9)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 7: {
                                this.applySkill(this.slot, 2, 11, 12, 72);
                                this.setSlotEffect(this.battle.slots, this.slot, 4, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(2, 11)).append(this.loadedText[4]).toString();
                                break;
                            }
                            case 12: {
                                this.applySkill(this.slot, 3, 11, 12, 85);
                                this.messageLines[3] = new StringBuffer().append(this.getItemText(3, 11)).append(this.loadedText[4]).toString();
                            }
                        }
                        break;
                    }
                    case 4: {
                        this.applySkill(this.slot, 2, 12, 14, 96);
                        this.setSlotEffect(this.battle.slots, this.slot, 4, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[3] = new StringBuffer().append(this.getItemText(2, 12)).append(this.loadedText[4]).toString();
                    }
                }
                this.battle.experience += this.expGain;
                break;
            }
            case 2: {
                this.messageLines[3] = new StringBuffer().append(this.goldGain).append(this.loadedText[3]).append(this.loadedText[4]).toString();
                switch (this.selection) {
                    case 6: {
                        this.applySkill(this.slot, 5, 5, 10, -1);
                        this.messageLines[4] = new StringBuffer().append(this.getItemText(5, 5)).append(this.loadedText[4]).toString();
                        break;
                    }
                    case 11: {
                        this.applySkill(this.slot, 0, 7, 10, -1);
                        this.setSlotEffect(this.battle.slots, this.slot, 1, this.computeRange(this.battle.slots[this.slot].x, this.battle.slots[this.slot].y));
                        this.messageLines[4] = new StringBuffer().append(this.getItemText(0, 7)).append(this.loadedText[4]).toString();
                    }
                }
                this.battle.experience += this.expGain;
                this.battle.gold += this.goldGain;
            }
        }
        // Level-up is checked once, after all experience from this claim has been added.
        if (this.battle.experience >= this.battle.nextLevelExp) {
            this.levelUp(0);
        }
        // Reached only on a successful claim. A refused claim returns earlier and leaves
        // questState[index][2] unchanged.
        this.questState[index][2] = 0;
        this.loadedText = null;
        return true;
    }
}
