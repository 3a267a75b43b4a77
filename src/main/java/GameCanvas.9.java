import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable{
    Battle gameState;
    static final short POUND_KEY_CODE = 35;
    static final short PAGE_DOWN_STEP = -10;
    static final byte FIRST_INDEX = 0;
    int counter;
    int index;
    int nextState2;
    boolean dialogOpen;
    static final byte ITEM_LIMIT = 26;
    String[] labels4;
    short[][] table;
    int keyCode;
    int offset;
    boolean enabled;
    byte[][] cursorGrid;
    int position;
    boolean cheatActive;
    String[] menuLabels;
    String[] infoLines;
    /**
     * This is the slot index into gameState.slots, from 0 to 50. In the skill screen it is the cell
     * index within the current category.
     */
    byte cursor3;
    byte activeSlot;
    byte selectedPart;
    /**
     * Inventory states: 0 browsing, 1 choice list, 2 quantity picker, 3 picking a part, 4 picking
     * a part position, 5 confirming. The skill screen uses only 0 and 1.
     */
    byte subState;
    byte gridCursor;
    boolean inputLocked;
    String message;
    int amount;
    String[] lines;
    int choiceIndex2;
    int choiceCount;
    byte cursorByte;
    String text;
    int[][] gridCells;
    Image[] images;
    String[] dialogLines;
    boolean showDialog;
    int choiceIndex;
    String[] messages;
    boolean alertShown;
    boolean active;

    // Negative key codes are the handset's soft keys and directional pad:
    // -1 up, -2 down, -3 left, -4 right, -5 fire, -7 right soft key.
    void handleKey(){
        // This runs before the key switch, so the pound key still reaches the switch afterwards
        // and falls to the default case.
        if(this.cheatActive && this.keyCode == KEY_POUND){
            this.gameState.attackBonus += 10000;
        }
        switch(this.keyCode){
        // The right soft key backs out one level. From the quantity picker (state 2) it returns to
        // the choice list still held in lines; from any other state it resets to browsing.
        case -7:{
            if(this.inputLocked){
                this.clearSelection();
            }
            if(this.subState == 2){
                this.message = null;
                this.subState = 1;
                break;
            }
            this.resetState();
            break;
        }
        case -5:
        case KEY_NUM5:{
            // Slots 0 to 3 are equipped items with three choices: move to inventory, attach parts,
            // or cancel.
            if(this.cursor3 < 4){
                switch(this.subState){
                case 0:
                    if(this.gameState.slots[this.cursor3].areaX != -1){
                        this.subState = 1;
                        this.lines = new String[]{this.labels4[1], this.labels4[3], this.labels4[5]};
                        this.choiceIndex2 = 0;
                        this.choiceCount = (byte)this.lines.length;
                    }
                    break;
                case 1:
                    switch(this.choiceIndex2){
                    case 0:{
                        // A return of -1 means the inventory is full. Stats are recalculated and
                        // the state reset either way.
                        byte slotIndex = this.gameState.findFreeSlot();
                        if(slotIndex == -1){
                            this.messages = new String[]{this.labels4[11]};
                            this.alertShown = true;
                            this.dialogOpen = true;
                        }else{
                            this.gameState.swapSlots(this.cursor3, slotIndex);
                            this.gameState.releaseSlot(this.cursor3);
                            // Slots 0 and 1 have their own images, which are reloaded whenever
                            // their content changes.
                            if(this.cursor3 == 0 || this.cursor3 == 1){
                                this.loadWeaponImages();
                            }
                        }
                        this.recalcStats();
                        this.resetState();
                        break;
                    }
                    case 1:
                        if(this.gameState.slots[this.cursor3].regionIndex > 0){
                            this.message = null;
                            this.messages = new String[]{this.labels4[7]};
                            this.alertShown = true;
                            this.activeSlot = this.cursor3;
                            // Part attaching begins. The equipped slot is remembered in activeSlot
                            // and the cursor jumps to 9, the first inventory cell, so the player
                            // can pick the part to fit.
                            this.cursor3 = 9;
                            this.subState = 3;
                        }
                        break;
                    case 2:
                        this.resetState();
                        break;
                    default:
                        break;
                    }
                    break;
                case 3:
                    // Only kinds 21 to 25 can be attached as parts. Any other kind leaves the
                    // state unchanged, so the player stays in part selection.
                    if(this.gameState.slots[this.cursor3].areaX >= 21 && this.gameState.slots[this.cursor3].areaX <= 25){
                        this.messages = new String[]{this.labels4[8]};
                        this.alertShown = true;
                        this.selectedPart = 0;
                        this.subState = 4;
                    }
                    break;
                case 4:
                    if(this.gameState.slots[this.activeSlot].items[this.selectedPart] == -1){
                        this.dialogLines = new String[]{this.labels4[9]};
                    }else{
                        this.dialogLines = new String[]{this.labels4[10]};
                    }
                    this.choiceIndex = 0;
                    this.showDialog = true;
                    this.subState = 5;
                    break;
                case 5:
                    if(this.choiceIndex == 0){
                        // Kind and value are copied into the chosen position before the inventory
                        // slot is released. In the reverse order they would be read from a slot
                        // that has already been released.
                        this.gameState.slots[this.activeSlot].items[this.selectedPart] = this.gameState.slots[this.cursor3].areaX;
                        this.gameState.slots[this.activeSlot].itemRanges[this.selectedPart] = this.gameState.slots[this.cursor3].resource;
                        this.gameState.releaseSlot(this.cursor3);
                    }
                    this.recalcStats();
                    this.resetState();
                    break;
                default:
                    break;
                }
                break;
            }
            // Slots 4 to 6 offer only move-to-inventory or cancel. Any choice other than 0 simply
            // resets.
            if(this.cursor3 >= 4 && this.cursor3 <= 6){
                switch(this.subState){
                case 0:
                    if(this.gameState.slots[this.cursor3].areaX != -1){
                        this.subState = 1;
                        this.lines = new String[]{this.labels4[1], this.labels4[5]};
                        this.choiceIndex2 = 0;
                        this.choiceCount = (byte)this.lines.length;
                    }
                    break;
                case 1:
                    if(this.choiceIndex2 == 0){
                        byte slotIndex = this.gameState.findFreeSlot();
                        if(slotIndex == -1){
                            this.messages = new String[]{this.labels4[11]};
                            this.alertShown = true;
                            this.dialogOpen = true;
                        }else{
                            this.gameState.swapSlots(this.cursor3, slotIndex);
                            this.gameState.releaseSlot(this.cursor3);
                        }
                    }
                    this.recalcStats();
                    this.resetState();
                    break;
                default:
                    break;
                }
                break;
            }
            // Slots 7 and 8 hold stackable items and open a menu only while amount is above zero.
            // The menu offers use, move to inventory, or cancel.
            if(this.cursor3 >= 7 && this.cursor3 <= 8){
                switch(this.subState){
                case 0:
                    if(this.gameState.slots[this.cursor3].state > 0){
                        this.subState = 1;
                        this.lines = new String[]{this.labels4[2], this.labels4[1], this.labels4[5]};
                        this.choiceIndex2 = 0;
                        this.choiceCount = (byte)this.lines.length;
                    }
                    break;
                case 1:
                    switch(this.choiceIndex2){
                    case 0:
                        if(this.cursor3 == 7){
                            // Slot 7 applies its effect to target 0 and slot 8 to target 1. After
                            // the effect is applied, the slot's reference is given up through
                            // releaseRef.
                            this.gameState.addCapped(this.gameState.slots[this.cursor3].steps, 0);
                        }else{
                            this.gameState.addCapped(this.gameState.slots[this.cursor3].steps, 1);
                        }
                        this.gameState.releaseRef(this.cursor3);
                        break;
                    case 1:{
                        byte slotIndex = this.gameState.findFreeSlot();
                        if(slotIndex == -1){
                            this.messages = new String[]{this.labels4[11]};
                            this.alertShown = true;
                            this.dialogOpen = true;
                            // When the inventory is full this break leaves only the inner switch,
                            // so resetState below still runs.
                            break;
                        }
                        this.gameState.swapSlots(this.cursor3, slotIndex);
                        this.gameState.releaseSlot(this.cursor3);
                        this.recalcStats();
                        break;
                    }
                    default:
                        break;
                    }
                    this.resetState();
                    break;
                default:
                    break;
                }
                break;
            }
            // From here on the cursor is at 9 or beyond, in the inventory. The choices offered
            // depend on the item's kind.
            switch(this.subState){
            case 0:
                // Choice order matters, because choiceIndex2 is matched by position in the state-1
                // handler below. For kinds 0 to 3 the order is equip, parts, discard, cancel.
                switch(this.gameState.slots[this.cursor3].areaX){
                case 0:
                case 1:
                case 2:
                case 3:
                    this.subState = 1;
                    this.lines = new String[]{this.labels4[0], this.labels4[3], this.labels4[4], this.labels4[5]};
                    this.choiceIndex2 = 0;
                    this.choiceCount = (byte)this.lines.length;
                    break;
                case 4:
                case 5:
                case 6:
                    this.subState = 1;
                    this.lines = new String[]{this.labels4[0], this.labels4[4], this.labels4[5]};
                    this.choiceIndex2 = 0;
                    this.choiceCount = (byte)this.lines.length;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    this.subState = 1;
                    this.lines = new String[]{this.labels4[0], this.labels4[2], this.labels4[4], this.labels4[5]};
                    this.choiceIndex2 = 0;
                    this.choiceCount = (byte)this.lines.length;
                    break;
                case 14:
                    this.subState = 1;
                    this.lines = new String[]{this.labels4[2], this.labels4[4], this.labels4[5]};
                    this.choiceIndex2 = 0;
                    this.choiceCount = (byte)this.lines.length;
                    break;
                default:
                    // Kind -1 (empty) and kinds 29 and above open no menu. Every other unlisted
                    // kind, including 7, gets only cancel or discard.
                    if(this.gameState.slots[this.cursor3].areaX != -1 && this.gameState.slots[this.cursor3].areaX < 29){
                        this.subState = 1;
                        this.lines = new String[]{this.labels4[5], this.labels4[4]};
                        this.choiceIndex2 = 0;
                        this.choiceCount = (byte)this.lines.length;
                    }
                    break;
                }
                break;
            case 1:{
                // The kind is read once, before any swap, because swapSlots changes what sits at
                // cursor3. For kinds 0 to 6 the kind also serves as the destination slot index, so
                // a kind-2 item equips into slot 2.
                byte lastKind = this.gameState.slots[this.cursor3].areaX;
                switch(lastKind){
                case 0:
                case 1:
                case 2:
                case 3:
                    switch(this.choiceIndex2){
                    case 0:
                        // Equipping costs gold and is checked against the item's cost. If the
                        // destination is empty, the source is released after the swap; otherwise
                        // the two items trade places.
                        if(this.gameState.attackBonus >= this.gameState.slots[this.cursor3].itemIndex){
                            if(this.gameState.slots[lastKind].areaX == -1){
                                this.gameState.swapSlots(this.cursor3, lastKind);
                                this.gameState.releaseSlot(this.cursor3);
                            }else{
                                this.gameState.swapSlots(this.cursor3, lastKind);
                            }
                            if(lastKind == 0 || lastKind == 1){
                                this.loadWeaponImages();
                            }
                        }else{
                            this.messages = new String[]{this.labels4[12]};
                            this.alertShown = true;
                        }
                        this.recalcStats();
                        this.resetState();
                        break;
                    case 1:
                        if(this.gameState.slots[this.cursor3].regionIndex > 0){
                            this.message = null;
                            this.messages = new String[]{this.labels4[7]};
                            this.alertShown = true;
                            this.dialogOpen = true;
                            this.activeSlot = this.cursor3;
                            this.cursor3 = 9;
                            this.subState = 3;
                        }
                        break;
                    case 2:
                        this.gameState.releaseSlot(this.cursor3);
                        this.resetState();
                        break;
                    case 3:
                        this.resetState();
                        break;
                    default:
                        break;
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    switch(this.choiceIndex2){
                    case 0:
                        if(this.gameState.attackBonus >= this.gameState.slots[this.cursor3].itemIndex){
                            if(this.gameState.slots[lastKind].areaX == -1){
                                this.gameState.swapSlots(this.cursor3, lastKind);
                                this.gameState.releaseSlot(this.cursor3);
                            }else{
                                this.gameState.swapSlots(this.cursor3, lastKind);
                            }
                        }else{
                            this.messages = new String[]{this.labels4[12]};
                            this.alertShown = true;
                        }
                        this.recalcStats();
                        break;
                    case 1:
                        this.gameState.releaseSlot(this.cursor3);
                        break;
                    default:
                        break;
                    }
                    this.resetState();
                    break;
                case 8:
                case 9:
                case 10:
                    switch(this.choiceIndex2){
                    case 0:
                        // Kinds 8 to 10 stack into slot 7 and kinds 11 to 13 into slot 8. Use
                        // applies the effect to target 0 or 1 to match.
                        if(this.gameState.slots[7].areaX == -1){
                            this.gameState.swapSlots(this.cursor3, 7);
                            this.gameState.releaseSlot(this.cursor3);
                        }else{
                            this.gameState.swapSlots(this.cursor3, 7);
                        }
                        this.resetState();
                        break;
                    case 1:
                        this.gameState.addCapped(this.gameState.slots[this.cursor3].steps, 0);
                        this.gameState.releaseRef(this.cursor3);
                        this.resetState();
                        break;
                    case 2:
                        // Discarding a stack first asks how many through the scroll picker. State
                        // 2 then subtracts the chosen amount.
                        this.setScrollText(this.labels4[13], this.gameState.slots[this.cursor3].state, false, 0);
                        this.subState = 2;
                        break;
                    case 3:
                        this.resetState();
                        break;
                    default:
                        break;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                    switch(this.choiceIndex2){
                    case 0:
                        if(this.gameState.slots[8].areaX == -1){
                            this.gameState.swapSlots(this.cursor3, 8);
                            this.gameState.releaseSlot(this.cursor3);
                        }else{
                            this.gameState.swapSlots(this.cursor3, 8);
                        }
                        this.resetState();
                        break;
                    case 1:
                        this.gameState.addCapped(this.gameState.slots[this.cursor3].steps, 1);
                        this.gameState.releaseRef(this.cursor3);
                        this.resetState();
                        break;
                    case 2:
                        this.setScrollText(this.labels4[13], this.gameState.slots[this.cursor3].state, false, 0);
                        this.subState = 2;
                        break;
                    default:
                        break;
                    }
                    break;
                case 14:
                    switch(this.choiceIndex2){
                    case 0:
                        // Use is refused when focusIndex is already 8 or when isAllowed returns true.
                        // Otherwise the item is consumed, and nextState2 and the animation begin
                        // the transition.
                        if(this.gameState.focusIndex == 8){
                            this.messages = new String[]{this.labels4[14], this.labels4[15]};
                            this.alertShown = true;
                            this.resetState();
                            break;
                        }
                        if(this.isAllowed(this.gameState.focusIndex, this.gameState.levelId)){
                            this.messages = new String[]{this.labels4[16], this.labels4[17]};
                            this.alertShown = true;
                            this.resetState();
                            break;
                        }
                        this.gameState.releaseRef(this.cursor3);
                        this.resetState();
                        this.nextState2 = 15;
                        this.startAnimation(0);
                        break;
                    case 1:
                        this.setScrollText(this.labels4[13], this.gameState.slots[this.cursor3].state, false, 0);
                        this.subState = 2;
                        break;
                    case 2:
                        this.resetState();
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    switch(this.choiceIndex2){
                    case 0:
                        this.resetState();
                        break;
                    case 1:
                        // Collectable items ask for a quantity. Other items in this group are
                        // discarded whole.
                        if(this.isCollectable(this.gameState.slots[this.cursor3].areaX)){
                            this.setScrollText(this.labels4[13], this.gameState.slots[this.cursor3].state, false, 0);
                            this.subState = 2;
                            break;
                        }
                        this.gameState.releaseSlot(this.cursor3);
                        this.resetState();
                        break;
                    default:
                        break;
                    }
                    break;
                }
                break;
            }
            case 2:
                // The chosen amount is subtracted. A stack at zero or below is released rather
                // than left with a non-positive amount.
                this.gameState.slots[this.cursor3].state -= this.amount;
                if(this.gameState.slots[this.cursor3].state <= 0){
                    this.gameState.releaseSlot(this.cursor3);
                }
                this.message = null;
                this.resetState();
                break;
            case 3:
                if(this.gameState.slots[this.cursor3].areaX >= 21 && this.gameState.slots[this.cursor3].areaX <= 25){
                    this.messages = new String[]{this.labels4[8]};
                    this.alertShown = true;
                    this.selectedPart = 0;
                    this.subState = 4;
                }
                break;
            case 4:
                if(this.gameState.slots[this.activeSlot].items[this.selectedPart] == -1){
                    this.dialogLines = new String[]{this.labels4[9]};
                }else{
                    this.dialogLines = new String[]{this.labels4[10]};
                }
                this.choiceIndex = 0;
                this.showDialog = true;
                this.subState = 5;
                break;
            case 5:
                if(this.choiceIndex == 0){
                    this.gameState.slots[this.activeSlot].items[this.selectedPart] = this.gameState.slots[this.cursor3].areaX;
                    this.gameState.slots[this.activeSlot].itemRanges[this.selectedPart] = this.gameState.slots[this.cursor3].resource;
                    this.gameState.releaseSlot(this.cursor3);
                }
                this.recalcStats();
                this.resetState();
                break;
            default:
                break;
            }
            break;
        }
        case -4:
        case KEY_NUM6:{
            if(!this.inputLocked){
                switch(this.subState){
                case 0:
                case 3:
                    // The cursor is clamped to 0 to 50 and does not wrap. The choice list, part
                    // position and yes/no choice all wrap around.
                    if(this.cursor3 < 50){
                        ++this.cursor3;
                    }
                    break;
                case 1:
                    ++this.choiceIndex2;
                    if(this.choiceIndex2 > this.choiceCount - 1){
                        this.choiceIndex2 = 0;
                    }
                    break;
                case 2:
                    // In the quantity picker, left and right step by 1, down steps by -10
                    // (PAGE_DOWN_STEP) and up by +10.
                    this.scrollBy(1);
                    break;
                case 4:
                    ++this.selectedPart;
                    // Part positions run from 0 to the active slot's regionIndex minus 1.
                    if(this.selectedPart > this.gameState.slots[this.activeSlot].regionIndex - 1){
                        this.selectedPart = 0;
                    }
                    break;
                case 5:
                    ++this.choiceIndex;
                    // The confirm dialog has just two answers: 0 confirms and 1 declines.
                    if(this.choiceIndex > 1){
                        this.choiceIndex = 0;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case -3:
        case KEY_NUM4:{
            if(!this.inputLocked){
                switch(this.subState){
                case 0:
                case 3:
                    if(this.cursor3 > 0){
                        --this.cursor3;
                    }
                    break;
                case 1:
                    --this.choiceIndex2;
                    if(this.choiceIndex2 < 0){
                        this.choiceIndex2 = this.choiceCount - 1;
                    }
                    break;
                case 2:
                    this.scrollBy(-1);
                    break;
                case 4:
                    --this.selectedPart;
                    if(this.selectedPart < 0){
                        this.selectedPart = (byte)(this.gameState.slots[this.activeSlot].regionIndex - 1);
                    }
                    break;
                case 5:
                    --this.choiceIndex;
                    if(this.choiceIndex < 0){
                        this.choiceIndex = 1;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case -2:
        case KEY_NUM8:{
            if(!this.inputLocked){
                switch(this.subState){
                // Slots 0 to 6 share one row, slots 7 and 8 the next, and from 9 on the inventory
                // is a grid seven wide. Down from row 0 lands on 7, down from 7 or 8 lands on 9,
                // and further down adds 7 only while the result stays below 50, so 16 goes to 23
                // but 44 stays put.
                case 0:
                case 3:
                    if(this.cursor3 < 7){
                        this.cursor3 = 7;
                        break;
                    }
                    if(this.cursor3 < 9){
                        this.cursor3 = 9;
                        break;
                    }
                    if(this.cursor3 + 7 < 50){
                        this.cursor3 += 7;
                    }
                    break;
                case 1:
                    ++this.choiceIndex2;
                    if(this.choiceIndex2 > this.choiceCount - 1){
                        this.choiceIndex2 = 0;
                    }
                    break;
                case 2:
                    this.scrollBy(-10);
                    break;
                case 4:
                    ++this.selectedPart;
                    if(this.selectedPart > this.gameState.slots[this.activeSlot].regionIndex - 1){
                        this.selectedPart = 0;
                    }
                    break;
                case 5:
                    ++this.choiceIndex;
                    if(this.choiceIndex > 1){
                        this.choiceIndex = 0;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case -1:
        case KEY_NUM2:{
            if(!this.inputLocked){
                switch(this.subState){
                // This is the inverse of the down-arrow layout. Row 0 does not move, 7 and 8 go to
                // 0, the first inventory row (9 to 15) goes to 7, and anything further back steps
                // 7 cells up, so 23 becomes 16.
                case 0:
                case 3:
                    if(this.cursor3 < 7){
                        break;
                    }
                    if(this.cursor3 >= 7 && this.cursor3 <= 8){
                        this.cursor3 = 0;
                        break;
                    }
                    if(this.cursor3 >= 9 && this.cursor3 <= 15){
                        this.cursor3 = 7;
                        break;
                    }
                    this.cursor3 -= 7;
                    break;
                case 1:
                    --this.choiceIndex2;
                    if(this.choiceIndex2 < 0){
                        this.choiceIndex2 = this.choiceCount - 1;
                    }
                    break;
                case 2:
                    this.scrollBy(10);
                    break;
                case 4:
                    --this.selectedPart;
                    if(this.selectedPart < 0){
                        this.selectedPart = (byte)(this.gameState.slots[this.activeSlot].regionIndex - 1);
                    }
                    break;
                case 5:
                    --this.choiceIndex;
                    if(this.choiceIndex < 0){
                        this.choiceIndex = 1;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        // With input unlocked, NUM0 shows the details of the cell under the cursor, but only while
        // browsing. With input locked it clears the selection instead.
        case KEY_NUM0:{
            if(!this.inputLocked){
                if(this.subState == 0){
                    this.buildDetailText(this.cursor3);
                }
                break;
            }
            this.clearSelection();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Closes any choice list or dialog and returns to browsing. From the part-attach states (3 to
     * 5) the cursor is returned to the slot the part was being fitted to, because cursor3 was
     * moved into the inventory when those states began.
     */
    void resetState(){
        this.lines = null;
        this.dialogLines = null;
        this.showDialog = false;
        // This must run before subState is cleared, or the comparison would never hold.
        if(this.subState >= 3){
            this.cursor3 = this.activeSlot;
        }
        this.subState = 0;
    }

    /**
     * This is the skill screen. State 0 picks one of three categories and state 1 moves across
     * that category's grid, four cells to a row.
     */
    void handleMenuKey(){
        switch(this.keyCode){
        case -7:{
            switch(this.subState){
            case 1:
                // While the info text is open, the soft key closes only the text. Otherwise it
                // leaves the grid for category selection.
                if(this.inputLocked){
                    this.inputLocked = false;
                    this.clearInfo();
                    break;
                }
                this.menuLabels = null;
                this.subState = 0;
                break;
            default:
                break;
            }
            break;
        }
        case -5:
        case KEY_NUM5:{
            switch(this.subState){
            case 0:
                this.subState = 1;
                this.cursor3 = 0;
                this.buildMenu(this.gridCursor);
                break;
            case 1:
                if(!this.inputLocked){
                    switch(this.gridCursor){
                    case 0:
                        // Each category upgrades its own level table from gameState.
                        this.upgradeStat(this.gameState.tiers);
                        break;
                    case 1:
                        this.upgradeStat(this.gameState.tierBase);
                        break;
                    case 2:
                        this.upgradeStat(this.gameState.rowGrid);
                        break;
                    default:
                        break;
                    }
                }
                break;
            default:
                break;
            }
            break;
        }
        case -4:
        case KEY_NUM6:{
            if(!this.inputLocked){
                switch(this.subState){
                case 0:
                    ++this.gridCursor;
                    // Categories wrap around within 0 to 2. The images are reloaded on every
                    // change.
                    if(this.gridCursor > 2){
                        this.gridCursor = 0;
                    }
                    this.loadSkillImages(this.gridCursor);
                    break;
                case 1:
                    if(this.cursor3 < this.cursorGrid[this.gridCursor].length - 1){
                        ++this.cursor3;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case -3:
        case KEY_NUM4:{
            if(!this.inputLocked){
                switch(this.subState){
                case 0:
                    --this.gridCursor;
                    if(this.gridCursor < 0){
                        this.gridCursor = 2;
                    }
                    this.loadSkillImages(this.gridCursor);
                    break;
                case 1:
                    if(this.cursor3 > 0){
                        --this.cursor3;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case -2:
        case KEY_NUM8:{
            if(!this.inputLocked){
                switch(this.subState){
                case 0:
                    ++this.gridCursor;
                    if(this.gridCursor > 2){
                        this.gridCursor = 0;
                    }
                    this.loadSkillImages(this.gridCursor);
                    break;
                case 1:
                    // A step of 4 moves one grid row, and only when the target still lies inside
                    // this category's cursorGrid row.
                    if(this.cursor3 < this.cursorGrid[this.gridCursor].length - 4){
                        this.cursor3 += 4;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case -1:
        case KEY_NUM2:{
            if(!this.inputLocked){
                switch(this.subState){
                case 0:
                    --this.gridCursor;
                    if(this.gridCursor < 0){
                        this.gridCursor = 2;
                    }
                    this.loadSkillImages(this.gridCursor);
                    break;
                case 1:
                    if(this.cursor3 > 3){
                        this.cursor3 -= 4;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        case KEY_NUM0:{
            // NUM0 toggles the skill description. inputLocked blocks movement and upgrades while
            // the description is shown.
            if(this.subState == 1){
                if(!this.inputLocked){
                    this.inputLocked = true;
                    this.buildSkillText(this.gridCursor, this.cursor3, 0);
                    break;
                }
                this.inputLocked = false;
                this.clearInfo();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Cells 0, 4, 8 and 12 are the first column of each row and cannot be upgraded. Any other cell
     * maps to grid[row][column], so cursor 6 reads grid[1][2].
     */
    void upgradeStat(byte[][] grid){
        int resultCode = 0;
        switch(this.cursor3){
        case 0:
        case 4:
        case 8:
        case 12:
            resultCode = -1;
            break;
        case 1:
        case 2:
        case 3:
            // A negative level means locked. Levels rise by one per skill point up to 5; a level
            // of 5 or more is maximal.
            if(grid[0][this.cursor3] < 0){
                resultCode = 1;
            }else if(grid[0][this.cursor3] < 5){
                if(this.gameState.skillPoints > 0){
                    ++grid[0][this.cursor3];
                    --this.gameState.skillPoints;
                    resultCode = 3;
                }
            }else{
                resultCode = 2;
            }
            break;
        case 5:
        case 6:
        case 7:
            if(grid[1][this.cursor3 - 4] < 0){
                resultCode = 1;
            }else if(grid[1][this.cursor3 - 4] < 5){
                if(this.gameState.skillPoints > 0){
                    ++grid[1][this.cursor3 - 4];
                    --this.gameState.skillPoints;
                    resultCode = 3;
                }
            }else{
                resultCode = 2;
            }
            break;
        case 9:
        case 10:
        case 11:
            if(grid[2][this.cursor3 - 8] < 0){
                resultCode = 1;
            }else if(grid[2][this.cursor3 - 8] < 5){
                if(this.gameState.skillPoints > 0){
                    ++grid[2][this.cursor3 - 8];
                    --this.gameState.skillPoints;
                    resultCode = 3;
                }
            }else{
                resultCode = 2;
            }
            break;
        case 13:
        case 14:
        case 15:
            if(grid[3][this.cursor3 - 12] < 0){
                resultCode = 1;
            }else if(grid[3][this.cursor3 - 12] < 5){
                if(this.gameState.skillPoints > 0){
                    ++grid[3][this.cursor3 - 12];
                    --this.gameState.skillPoints;
                    resultCode = 3;
                }
            }else{
                resultCode = 2;
            }
            break;
        default:
            break;
        }
        // Result code 0 means no point was spent: either no points were left, or the cursor was
        // past 15. Code -1 produces no message.
        switch(resultCode){
        case 0:
            this.messages = new String[]{this.labels4[8]};
            this.alertShown = true;
            break;
        case 1:
            this.messages = new String[]{this.labels4[9], this.labels4[10]};
            this.alertShown = true;
            break;
        case 2:
            this.messages = new String[]{this.labels4[11]};
            this.alertShown = true;
            break;
        case 3:
            // Only a successful upgrade changes stats, so only that path recalculates them.
            this.recalcStats();
            break;
        default:
            break;
        }
    }

    void clearInfo(){
        this.infoLines = null;
    }

    /**
     * Each category reads its own run of rows from the "sk0" string data: 12 from 9, 12 from 22,
     * or 16 from 35. Any other index yields an empty array.
     */
    void buildMenu(int categoryIndex){
        int rowCount = 0;
        int dataBase = 0;
        switch(categoryIndex){
        case 0:
            rowCount = 12;
            dataBase = 9;
            break;
        case 1:
            rowCount = 12;
            dataBase = 22;
            break;
        case 2:
            rowCount = 16;
            dataBase = 35;
            break;
        default:
            break;
        }
        this.menuLabels = new String[rowCount];
        this.loadStringData("sk0", dataBase, this.menuLabels.length, this.menuLabels, 0);
    }

    // Maps a skill-grid index (4 rows of 4) to {row, column}.
    byte[] indexToCell(int si){
        byte[] result = null;
        if(si == 0){
            result = new byte[]{0, 0};
        }else if(si == 4){
            result = new byte[]{1, 0};
        }else if(si == 8){
            result = new byte[]{2, 0};
        }else if(si == 12){
            result = new byte[]{3, 0};
        }else if(si >= 1 && si <= 3){
            result = new byte[]{0, (byte)si};
        }else if(si >= 5 && si <= 7){
            result = new byte[]{1, (byte)(si - 4)};
        }else if(si >= 9 && si <= 11){
            result = new byte[]{2, (byte)(si - 8)};
        }else if(si >= 13 && si <= 15){
            result = new byte[]{3, (byte)(si - 12)};
        }else{
            result = new byte[]{0, 0};
        }
        return result;
    }
}
