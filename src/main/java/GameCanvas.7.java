import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
  Thread gameThread;
  Battle gameState;
  SoundPlayer engine;
  static final short KEY_OK = -10;
  static final byte STATE_IDLE = 0;
  int halfWidth;
  int panelX;
  int panelY;
  int panelWidth;
  int panelHeight;
  int arrowOffset;
  int animTick;
  int nextState2;
  static final byte STATE_IDLE2 = 0;
  static final byte HIDDEN_PAGE = 21;
  int cellX;
  int cellY;
  String[] labels4;
  short[][] skillCosts;
  int keyCode;
  int subStep;
  int depth;
  int menuSelection2;
  byte cheatFlag;
  int[] values;
  byte animCounter;
  Unit[] backgroundSprites;
  byte itemCount3;
  Image[] iconImages;
  Image[] iconImages3;
  String[] labels5;
  String[] labels;
  byte cursor;
  byte cursorMax;
  byte panelKind;
  int price;
  int cost;
  int animFrame;
  Image selectFrame;
  Image cursorImage;
  Image selectFrameSmall;
  int[] colorPalette;
  byte[][] cursorGrid;
  String[] labels2;
  boolean confirmPending;
  int lastPageIndex;
  int pageIndex;
  boolean cheatActive;
  byte codeIndex;
  byte[] codeBuffer;
  byte panelState;
  boolean hidden;
  boolean highlighted;
  String[] menuNames;
  String[] labels3;
  Image[] barIcons;
  Image[] buttonImages2;
  Image[] skillImages;
  byte loadedTab;
  byte focusIndex;
  byte cursor3;
  byte subState;
  byte gridCursor;
  boolean inputLocked;
  Image bgImage;
  Image rightArrow;
  Image bg1;
  Image bg2;
  int animTick2;
  byte hudStyle;
  String[] lineTexts;
  int selectedItem;
  Image[] panelImages;
  String title;
  int lineHeight;
  int charWidth;
  int lineGap;
  public boolean paused;
  int phaseTick;
  int[][] gridCells;
  int[][] abilityGrid;
  Image[] flagImages;
  String[] dialogLines;
  boolean showDialog;
  int choiceIndex;
  String[] messages;
  boolean alertShown;
  boolean gameOver;
  
  void drawItemGrid(final int i, final Graphics g) {
    try {
      // Loaded on first use and kept afterwards. A failed load leaves it null, so it is tried
      // again on the next paint.
      if (this.cursorImage == null) {
        this.cursorImage = Image.createImage("/img_select1.png");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    int n = 0;
    this.fillRoundBox(this.panelX + 3 - 20, this.panelY + 71, 154, 63, 9011555, 9736786, g);
    int n2;
    // Each page shows 3 rows of 7, which is 21 slots: cursor3 in 30..50 shows slots 30..50, and
    // any other value shows slots 9..29 (9 + 21 = 30).
    if (this.cursor3 >= 30 && this.cursor3 <= 50) {
      n2 = 30;
    } else {
      n2 = 9;
    }
    for (int j = 0; j < 3; ++j) {
      for (int k = 0; k < 7; ++k) {
        final byte itemId = this.gameState.slots[n2].areaX;
        this.cellX = this.panelX + 8 + k * 21 - 22;
        this.cellY = this.panelY + 73 + j * this.lineHeight;
        this.fillFramedRect(this.cellX, this.cellY, 18, 19, 0, g);
        if (itemId != -1) {
          this.drawItemIcon(itemId, this.gameState.slots[n2].resource, this.cellX, this.cellY, g);
          if (this.isCollectable(itemId)) {
            this.drawNumber(this.iconImages[2], this.gameState.slots[n2].state, this.cellX + 18, this.cellY, 4, 5, 2, g);
          }
          // Mode 3 accepts only item ids 0..3, so ids above 3 get the iconImages[10] overlay.
          if (i == 3 && itemId > 3) {
            g.drawImage(this.iconImages[10], this.cellX, this.cellY, 20);
          }
        }
        // The n2 >= 9 test keeps the frame off cursor values below the first shown slot. The frame
        // is drawn only while arrowOffset is nonzero.
        if (this.cursor3 == n2 && n2 >= 9) {
          if (this.arrowOffset != 0) {
            g.drawImage(this.cursorImage, this.cellX - 2, this.cellY - 2, 20);
          }
          // The slot row is painted only with no popup open (subState 0) and only for ids 0..3.
          if (this.subState == 0 && itemId >= 0 && itemId <= 3) {
            this.paintSlotRow(this.iconImages[8], n2, this.panelX + 3 - 21, this.panelY + 124 + 10, g);
          }
        }
        ++n2;
      }
    }
    g.setColor(0);
    g.fillRect(this.panelX + 8 + 126 + 19 - 21, this.panelY + 73 + n * this.lineHeight + 3, 3, 55);
    g.drawImage(this.iconImages[5], this.panelX + 8 + 126 + 18 - 21, this.panelY + 73 + n * this.lineHeight, 20);
    g.drawImage(this.iconImages[6], this.panelX + 8 + 126 + 18 - 21, this.panelY + 73 + 3 * this.lineHeight - 7, 36);
    // The scroll marker sits at the bottom of the bar on the second page (cursor3 >= 30) and at
    // the top otherwise. Anchor 36 is BOTTOM|LEFT, and 20 is TOP|LEFT.
    if (this.cursor3 >= 30) {
      g.drawImage(this.iconImages[7], this.panelX + 8 + 126 + 18 - 21, this.panelY + 73 + 3 * this.lineHeight - 2 - 5 - 5, 36);
    } else {
      g.drawImage(this.iconImages[7], this.panelX + 8 + 126 + 18 - 21, this.panelY + 73 + n * this.lineHeight + 5, 20);
    }
    this.drawProgressBar(this.gameState.attackBonus, this.panelX + 72, this.panelY + 134 + 10, g);
  }
  
  void drawTabBar(final Graphics g) {
    try {
      if (this.selectFrameSmall == null) {
        this.selectFrameSmall = Image.createImage("/img_select2.png");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    g.setColor(9011555);
    g.fillRect(this.panelX + 1 - 10, this.panelY + 21 - 5, 138, 5);
    g.drawImage(this.iconImages[3], this.panelX + 2 - 15, this.panelY + 21 - 7, 20);
    g.drawImage(this.iconImages[4], this.panelX + this.panelWidth - 2 + 15, this.panelY + 21 - 7, 24);
    try {
      // Only bgImage is tested, so rightArrow is loaded together with it and is never loaded on
      // its own.
      if (this.bgImage == null) {
        this.bgImage = Image.createImage("/12.png");
        this.rightArrow = Image.createImage("/13.png");
      }
    } catch (Exception ex2) {
      ex2.printStackTrace();
    }
    // The counter runs 0..1000 and then restarts at 0. The arrows are drawn when animTick2 % 4 is
    // 0 or 1, so they blink every two frames.
    this.animTick2 = ((this.animTick2 == 1000) ? 0 : (this.animTick2 + 1));
    if (this.animTick2 % 4 < 2) {
      g.drawImage(this.bgImage, this.panelX + 2 - 6 - 15, this.panelY + 21 - 7, 20);
      g.drawImage(this.rightArrow, this.panelX + this.panelWidth - 2 + 7 + 15, this.panelY + 21 - 7, 24);
    }
    // cursorMax sets how many tab icons are drawn; iconImages3 must hold at least that many.
    // Anchor 24 above is TOP|RIGHT.
    for (int i = 0; i < this.cursorMax; ++i) {
      g.drawImage(this.iconImages3[i], this.panelX + i * 24 - 20, this.panelY - 10, 20);
      if (this.cursor == i) {
        g.drawImage(this.selectFrameSmall, this.panelX + 4 + i * 24 - 20 - 2, this.panelY + 3 - 10 - 2, 20);
      }
    }
  }
  
  void drawPanel2(final Graphics g) {
    Object o = null;
    int n = 0;
    int n2 = 0;
    // Level 4 is taller, so the cursor sits 36 pixels lower and the panel is translated up by half
    // of that, 18.
    if (this.panelKind == 4) {
      n2 = 36;
    }
    try {
      if (this.selectFrame == null) {
        this.selectFrame = Image.createImage("/img_select.png");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    this.drawCursor(g, 170, 176 + n2);
    g.setColor(0);
    g.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
    g.setColor(3354150);
    g.fillRect(this.panelX + 1 - 20, this.panelY + 1 - 10, this.panelWidth - 2 + 40, this.panelHeight - 2 + 20);
    switch (this.panelKind) {
      case 1: {
        this.drawTabBar(g);
        this.fillRoundBox(this.panelX + 3 - 20, this.panelY + 25, 154, 49, 15126917, 11773039, g);
        // Level 1 shows 2 rows of 7, which is 14 cells. Only the first itemCount3 entries of
        // backgroundSprites are drawn; the rest stay as empty frames.
        for (int i = 0; i < 2; ++i) {
          for (int j = 0; j < 7; ++j) {
            this.cellX = this.panelX + 12 + j * 21 - 25;
            this.cellY = this.panelY + 30 + i * this.lineHeight;
            this.fillFramedRect(this.cellX, this.cellY, 20, 21, 0, g);
            if (n < this.itemCount3) {
              this.drawItemIcon(this.backgroundSprites[n].areaX, this.backgroundSprites[n].resource, this.cellX, this.cellY, g);
            }
            if (this.cursor3 == n) {
              if (this.arrowOffset != 0) {
                g.drawImage(this.selectFrame, this.cellX - 2, this.cellY - 2, 20);
              }
            }
            ++n;
          }
        }
        g.setColor(7235407);
        g.fillRect(this.panelX + 3 - 3 - 15, this.panelY + 68 + 10, 150, 63);
        g.setColor(0);
        g.fillRect(this.panelX + 4 - 4 - 15, this.panelY + 69 + 10, 150, 61);
        // Details are shown only when the cursor is on a filled cell. This guard keeps reads
        // within the populated backgroundSprites entries.
        if (this.cursor3 < this.itemCount3) {
          // Green (0x00FF00) is passed along with the rank; colorIfOverLimit decides the final
          // color.
          g.setColor(this.colorIfOverLimit(65280, this.backgroundSprites[this.cursor3].itemIndex));
          int lineHeight = 70;
          // Only ids below 7 get the rank appended in parentheses.
          if (this.backgroundSprites[this.cursor3].areaX < 7) {
            g.drawString(new StringBuffer().append(this.getItemText(this.backgroundSprites[this.cursor3].areaX, this.backgroundSprites[this.cursor3].resource)).append("(").append(this.backgroundSprites[this.cursor3].itemIndex).append("\u7ea7)").toString(), this.halfWidth, this.panelY + lineHeight + 10, 17);
          } else {
            g.drawString(this.getItemText(this.backgroundSprites[this.cursor3].areaX, this.backgroundSprites[this.cursor3].resource), this.halfWidth, this.panelY + lineHeight + 10, 17);
          }
          g.setColor(16777215);
          // For menu 18, 24 or 26 on the first tab, the second line depends on the item id group,
          // and ids outside those groups leave it blank. In all other cases it shows labels[7]
          // followed by the amount.
          if ((this.selectedItem == 18 || this.selectedItem == 24 || this.selectedItem == 26) && this.cursor == 0) {
            this.cellY = this.panelY + lineHeight + 1 * this.lineHeight + 10;
            switch (this.backgroundSprites[this.cursor3].areaX) {
              case 8:
              case 9:
              case 10: {
                g.drawString(new StringBuffer().append(TEXTS[14]).append(this.backgroundSprites[this.cursor3].steps).toString(), this.halfWidth, this.cellY, 17);
                break;
              }
              case 11:
              case 12:
              case 13: {
                g.drawString(new StringBuffer().append(TEXTS[15]).append(this.backgroundSprites[this.cursor3].steps).toString(), this.halfWidth, this.cellY, 17);
                break;
              }
              case 14: {
                g.drawString(TEXTS[16], this.halfWidth, this.cellY, 17);
                break;
              }
              case 15: {
                g.drawString(TEXTS[17], this.halfWidth, this.cellY, 17);
                break;
              }
              case 26:
              case 27:
              case 28: {
                g.drawString(TEXTS[18], this.halfWidth, this.cellY, 17);
                break;
              }
            }
          } else {
            g.drawString(new StringBuffer().append(this.labels[7]).append(this.backgroundSprites[this.cursor3].steps).toString(), this.halfWidth, this.panelY + lineHeight + 1 * this.lineHeight + 10, 17);
          }
          g.drawString(new StringBuffer().append(this.labels[0]).append(this.backgroundSprites[this.cursor3].maxSteps).toString(), this.halfWidth, this.panelY + lineHeight + 2 * this.lineHeight + 10, 17);
        }
        this.drawProgressBar(this.gameState.attackBonus, this.panelX + 72, this.panelY + 132 + 10, g);
        break;
      }
      case 2: {
        this.drawTabBar(g);
        g.setColor(7235407);
        g.fillRect(this.panelX + 3 - 20, this.panelY + 25, 154, 40);
        g.setColor(0);
        g.fillRect(this.panelX + 4 - 20, this.panelY + 26, 152, 38);
        // An areaX of -1 marks an empty slot, so nothing is described for it.
        if (this.gameState.slots[this.cursor3].areaX != -1) {
          final StringBuffer sb = new StringBuffer(this.getItemText(this.gameState.slots[this.cursor3].areaX, this.gameState.slots[this.cursor3].resource));
          if (this.gameState.slots[this.cursor3].areaY > 0) {
            sb.append(new StringBuffer().append("+").append(this.gameState.slots[this.cursor3].areaY).toString());
          }
          g.setColor(this.getRarityColor(this.gameState.slots[this.cursor3].resource));
          g.drawString(sb.toString(), this.halfWidth, this.panelY + 28, 17);
          g.setColor(16777215);
          // The price shown is value / 5 in integer division, for example 249 gives 49.
          g.drawString(new StringBuffer().append(TEXTS[19]).append(this.labels[0]).append(this.gameState.slots[this.cursor3].maxSteps / 5).toString(), this.halfWidth, this.panelY + 32 + 15, 17);
        }
        this.drawItemGrid(2, g);
        g.drawImage(this.iconImages[0], this.panelX + 72, this.panelY + 124 + 10, 20);
        break;
      }
      case 3: {
        this.drawTabBar(g);
        g.setColor(7235407);
        g.fillRect(this.panelX + 3 - 20, this.panelY + 25, 154, 40);
        g.setColor(0);
        g.fillRect(this.panelX + 4 - 20, this.panelY + 26, 152, 38);
        g.setColor(16777215);
        g.drawString(this.labels[7], this.halfWidth, this.panelY + 28, 17);
        // This mode describes only ids 0..3, matching the overlay rule in drawItemGrid.
        if (this.gameState.slots[this.cursor3].areaX != -1 && this.gameState.slots[this.cursor3].areaX < 4) {
          final StringBuffer sb2 = new StringBuffer(this.getItemText(this.gameState.slots[this.cursor3].areaX, this.gameState.slots[this.cursor3].resource));
          if (this.gameState.slots[this.cursor3].areaY > 0) {
            sb2.append(new StringBuffer().append("+").append(this.gameState.slots[this.cursor3].areaY).toString());
          }
          g.setColor(59136);
          g.drawString(sb2.toString(), this.halfWidth, this.panelY + 32 + 15, 17);
        }
        this.drawItemGrid(3, g);
        g.drawImage(this.iconImages[0], this.panelX + 72, this.panelY + 122 + 10, 20);
        break;
      }
      case 4: {
        g.translate(0, -n2 / 2);
        this.fillFramedRect(this.panelX + 2 - 20, this.panelY + 1 - 10, 4 * this.charWidth + 6, this.lineHeight + 2, 9011555, g);
        g.setColor(16777215);
        g.drawString(this.labels5[6], this.panelX + 2 - 20, this.panelY + 1 - 8, 0);
        this.drawProgressBar(this.gameState.attackBonus, this.panelX + 92, this.panelY + 2 - 10, g);
        this.fillRoundBox(this.panelX + 2 - 20, this.panelY + 2 + this.lineHeight - 8, 155, 6 * (this.lineHeight + this.lineGap) + 4, 15126917, 11773039, g);
        this.fillRectColor(this.panelX + 40 - 18, this.panelY + 2 + this.lineHeight - 7, 112, 6 * (this.lineHeight + this.lineGap), 0, g);
        this.fillRectColor(this.panelX + 3 - 20, this.panelY + 7 * (this.lineHeight + this.lineGap) + 1, 154, 2 * (this.lineHeight + this.lineGap) - 3, 7235407, g);
        this.fillRectColor(this.panelX + 4 - 20, this.panelY + 7 * (this.lineHeight + this.lineGap) + 2, 152, 2 * (this.lineHeight + this.lineGap) - 5, 0, g);
        g.drawImage(this.iconImages[0], this.panelX + 100, this.panelY + 9 * (this.lineHeight + this.lineGap) - 15, 20);
        for (int k = 0; k < 6; ++k) {
          g.drawImage(this.flagImages[k], this.panelX + 6 - 20, this.panelY + this.lineHeight - 1 + k * (this.lineHeight + this.lineGap), 20);
          this.fillFramedRect(this.panelX + 19 - 13, this.panelY + this.lineHeight + 2 + k * (this.lineHeight + this.lineGap), 10, 10, 7235407, g);
          if (this.cursor == k) {
            this.fillRectColor(this.panelX + 41 - 8 - 10, this.panelY + this.lineHeight - 4 + this.cursor * (this.lineHeight + this.lineGap), 110, this.lineHeight, 9292225, g);
          }
          if (k < 3) {
            // Rows 0..2 read tiers and rows 3..5 read tierBase[k - 3]. Only values 0..2 get
            // an icon, taken from iconImages[4..6].
            if (this.gameState.tiers[k][0] >= 0 && this.gameState.tiers[k][0] < 3) {
              g.drawImage(this.iconImages[3 + (this.gameState.tiers[k][0] + 1)], this.panelX + 19 + 2 - 13, this.panelY + this.lineHeight + 1 + k * (this.lineHeight + this.lineGap), 20);
            }
          } else if (this.gameState.tierBase[k - 3][0] >= 0 && this.gameState.tierBase[k - 3][0] < 3) {
            g.drawImage(this.iconImages[3 + (this.gameState.tierBase[k - 3][0] + 1)], this.panelX + 19 + 2 - 13, this.panelY + this.lineHeight + 4 + k * (this.lineHeight + this.lineGap), 20);
          }
          g.setColor(16777215);
          g.drawString(this.labels5[k], this.panelX + 24, this.panelY + this.lineHeight - 4 + k * (this.lineHeight + this.lineGap), 20);
        }
        // A price of -1 means no upgrade is offered, so labels5[9] replaces both cost lines.
        if (this.price == -1) {
          g.setColor(7439871);
          g.drawString(this.labels5[9], this.halfWidth, this.panelY + 7 * (this.lineHeight + this.lineGap) + 3, 17);
        } else {
          // A cost turns red (0xFF0000) when it exceeds what the player holds. Price is checked
          // against coins and cost against gold.
          if (this.price > this.gameState.attackBonus) {
            g.setColor(16711680);
          } else {
            g.setColor(16777215);
          }
          g.drawString(new StringBuffer().append(this.labels5[7]).append(this.price).toString(), this.panelX + 6 - 20, this.panelY + 7 * (this.lineHeight + this.lineGap) + 3, 20);
          if (this.cost > this.gameState.attackBonus) {
            g.setColor(16711680);
          } else {
            g.setColor(16777215);
          }
          g.drawString(new StringBuffer().append(this.labels5[8]).append(this.cost).toString(), this.panelX + 6 - 20, this.panelY + 8 * (this.lineHeight + this.lineGap) - 1, 20);
        }
        // Graphics translation accumulates, so it must be undone before the popups below are
        // drawn, or they would also be shifted up 18 pixels.
        g.translate(0, n2 / 2);
        break;
      }
    }
    // Overlays are drawn after the panel so they appear on top. subState 2 uses popup 2 only on
    // panelKind 1.
    switch (this.subState) {
      case 1: {
        this.paintListBox(this.choiceIndex2, this.choiceCount, 62, g);
        break;
      }
      case 2: {
        if (this.panelKind == 1) {
          this.paintPopup(2, g);
          break;
        }
        this.paintPopup(1, g);
        break;
      }
      case 3: {
        this.drawInfoPanel(this.labels5[this.cursor], g);
        break;
      }
    }
    if (this.inputLocked) {
      this.paintInfoPanel(g);
    }
  }
  
  /**
   * Draws a 45x10 box at (n2, n3) with an icon and the number n drawn from the iconImages[2] digit
   * sprite.
   */
  void drawProgressBar(final int n, final int n2, final int n3, final Graphics g) {
    g.setColor(9011555);
    g.fillRect(n2, n3, 45, 10);
    this.fillFramedRect(n2 + 1, n3 + 1, 43, 8, 3354150, g);
    g.drawImage(this.iconImages[1], n2 + 3, n3 + 3, 20);
    this.drawNumber(this.iconImages[2], n, n2 + 11, n3 + 2, 4, 5, 0, g);
  }
  
  void loadStatImages() {
    try {
      this.barIcons = new Image[22];
      this.loadImages(new StringBuffer().append("st/com").toString(), this.barIcons, this.barIcons.length);
      // loadedTab is set before loadPanel because loadExtImages, used by tabs 3..5, reads it.
      this.focusIndex = 0;
      this.loadedTab = this.focusIndex;
      this.loadPanel(this.focusIndex);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Drops all per-tab arrays and resets the cursors so the next panel starts on its first entry.
   * System.gc follows so the released images can be reclaimed.
   */
  void releaseMenuResources() {
    this.barIcons = null;
    this.buttonImages2 = null;
    this.skillImages = null;
    this.cursorGrid = null;
    this.colorPalette = null;
    this.labels2 = null;
    this.subState = 0;
    this.gridCursor = 0;
    this.cursor3 = 0;
    this.skillImages = null;
    this.labels4 = null;
    this.menuNames = null;
    this.labels3 = null;
    System.gc();
  }
  
  void loadSkillImages(final int i) {
    try {
      this.skillImages = null;
      switch (i) {
        case 0: {
          this.skillImages = new Image[9];
          break;
        }
        case 1: {
          this.skillImages = new Image[10];
          break;
        }
        case 2: {
          this.skillImages = new Image[16];
          break;
        }
      }
      this.loadImages(new StringBuffer().append("st/skill").append(i).toString(), this.skillImages, this.skillImages.length);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  void handleCursorKey() {
    // Key 48 is the 0 key. It works regardless of remaining points.
    if (this.cheatActive && this.keyCode == 48) {
      this.levelUp(-1);
    }
    // Spending and moving both need points above zero. Each spend costs exactly one point, so
    // points cannot go below zero here.
    if (this.gameState.statPoints > 0) {
      switch (this.keyCode) {
        case -5:
        case 53: {
          // Cursor positions 0..4 each raise one stat, and recalcStats runs after every change.
          switch (this.cursor3) {
            case 0: {
              final Battle gameState = this.gameState;
              ++gameState.hpInit;
              break;
            }
            case 1: {
              final Battle gameState3 = this.gameState;
              ++gameState3.atkInit;
              break;
            }
            case 2: {
              final Battle gameState4 = this.gameState;
              ++gameState4.defInit;
              break;
            }
            case 3: {
              final Battle gameState5 = this.gameState;
              ++gameState5.spdInit;
              break;
            }
            case 4: {
              final Battle gameState6 = this.gameState;
              ++gameState6.magInit;
              break;
            }
          }
          final Battle gameState7 = this.gameState;
          --gameState7.statPoints;
          this.recalcStats();
          break;
        }
        case -2:
        case 56: {
          // The cursor wraps within 0..4: moving down from 4 goes to 0, and moving up from 0 goes
          // to 4.
          ++this.cursor3;
          if (this.cursor3 > 4) {
            this.cursor3 = 0;
            break;
          }
          break;
        }
        case -1:
        case 50: {
          --this.cursor3;
          if (this.cursor3 < 0) {
            this.cursor3 = 4;
            break;
          }
          break;
        }
      }
    }
  }
  
  void loadPanel(final int n) {
    try {
      // Shared per-tab data is cleared first, so a tab never shows the previous tab's labels or
      // grids, and the old arrays can be collected before new ones load.
      this.subState = 0;
      this.gridCursor = 0;
      this.cursor3 = 0;
      this.skillImages = null;
      this.cursorGrid = null;
      this.colorPalette = null;
      this.labels4 = null;
      this.menuNames = null;
      this.labels3 = null;
      this.labels2 = null;
      switch (n) {
        case 0: {
          this.buttonImages2 = null;
          this.buttonImages2 = new Image[6];
          this.loadImages(new StringBuffer().append("st/stat").toString(), this.buttonImages2, this.buttonImages2.length);
          this.labels4 = new String[6];
          this.loadStringData("sa1", 30, this.labels4.length, this.labels4, 0);
          break;
        }
        case 1: {
          // The inventory cursor starts at 9, the first slot drawn by drawItemGrid.
          this.cursor3 = 9;
          this.buttonImages2 = null;
          this.buttonImages2 = new Image[7];
          this.loadImages(new StringBuffer().append("st/inven").toString(), this.buttonImages2, this.buttonImages2.length);
          this.labels4 = new String[18];
          this.loadStringData("sa0", 22, this.labels4.length, this.labels4, 0);
          break;
        }
        case 2: {
          this.buttonImages2 = null;
          this.buttonImages2 = new Image[9];
          this.loadImages(new StringBuffer().append("st/skill").toString(), this.buttonImages2, this.buttonImages2.length);
          this.loadSkillImages(0);
          // Each row maps cursor positions to image indices for one skill set. The largest entries
          // (8, 9 and 15) fit the 9, 10 and 16 images that loadSkillImages allocates for sets 0, 1
          // and 2.
          this.cursorGrid = new byte[3][];
          this.cursorGrid[0] = new byte[] { 0, 1, 2, 3, 4, 1, 5, 6, 7, 1, 5, 8 };
          this.cursorGrid[1] = new byte[] { 0, 1, 2, 3, 4, 1, 2, 5, 6, 7, 8, 9 };
          this.cursorGrid[2] = new byte[16];
          for (int i = 0; i < 16; ++i) {
            this.cursorGrid[2][i] = (byte)i;
          }
          this.colorPalette = new int[] { 12957853, 9011555, 15126917, 11773039 };
          this.labels4 = new String[12];
          // The two loads, 8 entries then 4, fill all 12 labels.
          this.loadStringData("sk0", 0, 8, this.labels4, 0);
          this.loadStringData("sk0", 52, 4, this.labels4, 8);
          break;
        }
        case 3: {
          this.loadExtImages();
          this.refreshBuildSelection();
          break;
        }
        case 4: {
          this.loadExtImages();
          this.loadSlotNames();
          break;
        }
        case 5: {
          this.labels2 = new String[5];
          this.loadStringData("etc2", 20, this.labels2.length, this.labels2, 0);
          this.loadExtImages();
          break;
        }
      }
      System.gc();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  void loadExtImages() {
    try {
      // Only tabs 2 and 0 reload the ext images; for any other loadedTab the current buttonImages2
      // is kept.
      if (this.loadedTab == 2 || this.loadedTab == 0) {
        this.buttonImages2 = null;
        this.buttonImages2 = new Image[11];
        this.loadImages(new StringBuffer().append("st/ext").toString(), this.buttonImages2, this.buttonImages2.length);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  void handleState() {
    switch (this.subState) {
      case STATE_IDLE2: {
        switch (this.keyCode) {
          case -5:
          case 53: {
            switch (this.gridCursor) {
              case 0: {
                this.nextState2 = 15;
                break;
              }
              case 1: {
                // The save prompt opens only when no confirmation is already pending.
                if (!this.confirmPending) {
                  this.dialogLines = new String[] { TEXTS[20] };
                  this.choiceIndex = 0;
                  this.showDialog = true;
                  this.subState = 1;
                  break;
                }
                break;
              }
              case 2: {
                // Sound is stopped before the help text loads.
                this.engine.stopSound();
                this.loadHelpText();
                this.subState = 2;
                break;
              }
              case 3: {
                this.beginCodeInput();
                this.subState = 3;
                break;
              }
              case 4: {
                this.paused = true;
                break;
              }
            }
            break;
          }
          case -4:
          case -2:
          case 54:
          case 56: {
            ++this.gridCursor;
            // gridCursor wraps over the labels2 entries, which loadPanel case 5 sets to 5.
            if (this.gridCursor == this.labels2.length) {
              this.gridCursor = 0;
              break;
            }
            break;
          }
          case -3:
          case -1:
          case 50:
          case 52: {
            --this.gridCursor;
            if (this.gridCursor < 0) {
              this.gridCursor = (byte)(this.labels2.length - 1);
              break;
            }
            break;
          }
        }
        break;
      }
      case 1: {
        switch (this.keyCode) {
          case K_SOFT_RIGHT: {
            this.dialogLines = null;
            this.showDialog = false;
            this.subState = 0;
            break;
          }
          case -4:
          case 54: {
            ++this.choiceIndex;
            // The two choices toggle between 0 and 1 in both directions.
            if (this.choiceIndex > 1) {
              this.choiceIndex = 0;
              break;
            }
            break;
          }
          case -5:
          case 53: {
            // Choice 0 saves to record menuSelection2 + 2 and raises an alert. Either choice closes
            // the dialog.
            if (this.choiceIndex == 0) {
              this.saveRecord(this.menuSelection2 + 2);
              this.messages = new String[] { TEXTS[21] };
              this.alertShown = true;
            }
            this.dialogLines = null;
            this.showDialog = false;
            this.subState = 0;
            break;
          }
          case -3:
          case 52: {
            --this.choiceIndex;
            if (this.choiceIndex < 0) {
              this.choiceIndex = 1;
              break;
            }
            break;
          }
        }
        break;
      }
      case 2: {
        this.handleMenuKeys();
        break;
      }
      case 3: {
        this.handleCodeInput();
        break;
      }
    }
  }
  
  void beginCodeInput() {
    this.pageIndex = 0;
    this.lastPageIndex = 19;
    this.codeIndex = 0;
    this.codeBuffer = new byte[7];
    this.loadScriptData(104, 0, 0, this.pageIndex, 2);
  }
  
  void updateVersionFlag() {
    this.highlighted = false;
    if (this.pageIndex == 20) {
      this.lineTexts[6] = "ver 1.0.0";
    } else if (this.pageIndex == 21) {
      this.highlighted = true;
    }
  }
  
  void handleCodeInput() {
    // Runs before the switch below, so BACK also writes a value into the buffer before it is
    // released.
    this.codeBuffer[this.codeIndex] = (byte)(this.keyCode - 48);
    ++this.codeIndex;
    if (this.codeIndex == this.codeBuffer.length) {
      this.codeIndex = 0;
    }
    // Each key press, including navigation and back keys, stores keyCode - 48 (a digit key 0-9
    // gives 0-9), and writes wrap over the 7 positions. The comparison reads fixed positions 0..6,
    // so the sequence matches only when its first digit lands in position 0.
    if (this.codeBuffer[0] == 1 && this.codeBuffer[1] == 8 && this.codeBuffer[2] == 1 && this.codeBuffer[3] == 8 && this.codeBuffer[4] == 2 && this.codeBuffer[5] == 1 && this.codeBuffer[6] == 8) {
      // Matching sets both the byte flag and cheatActive; handleCursorKey reads cheatActive.
      this.cheatFlag = 42;
      this.cheatActive = true;
    }
    switch (this.keyCode) {
      case K_SOFT_RIGHT: {
        this.codeBuffer = null;
        this.lineTexts = null;
        this.highlighted = false;
        // When entered with nextState2 23, BACK hands control back through nextState2 = 3 rather
        // than clearing subState.
        if (this.nextState2 == 23) {
          this.nextState2 = 3;
          break;
        }
        this.subState = 0;
        break;
      }
      case -4:
      case 54: {
        // Pages wrap over 0..mapRows; with lastPageIndex set to 19 in beginCodeInput this gives 20
        // pages, and 19 + 1 goes back to 0.
        ++this.pageIndex;
        if (this.pageIndex > this.lastPageIndex) {
          this.pageIndex = 0;
        }
        // Every page change reloads the script text and then recomputes the highlight flag, in
        // that order, because updateVersionFlag writes into lineTexts.
        this.loadScriptData(104, 0, 0, this.pageIndex, 2);
        this.updateVersionFlag();
        break;
      }
      case -3:
      case 52: {
        --this.pageIndex;
        if (this.pageIndex < 0) {
          this.pageIndex = this.lastPageIndex;
        }
        this.loadScriptData(104, 0, 0, this.pageIndex, 2);
        this.updateVersionFlag();
        break;
      }
    }
  }
  
  void handleBack() {
    switch (this.keyCode) {
      case K_SOFT_RIGHT: {
        // BACK from nextState2 28 returns through nextState2 = 3; from anywhere else it only
        // clears subState.
        if (this.nextState2 == 28) {
          this.nextState2 = 3;
          break;
        }
        this.subState = 0;
        break;
      }
    }
  }
  
  void showTip(final int n, final int n2) {
    // An alert that is already showing sets panelState to 1; otherwise the panel is hidden.
    // gameOver is set only when panelState is still 0 after this.
    if (this.alertShown) {
      this.panelState = 1;
    } else {
      this.hidden = true;
    }
    if (this.panelState == 0) {
      this.gameOver = true;
    }
    // n2 tip lines are loaded, starting at tip entry n.
    this.lineTexts = new String[n2];
    this.loadStringData("tip", n, n2, this.lineTexts, 0);
  }
}
